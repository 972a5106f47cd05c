/*
 * Shapes the answer as a two-level tree: a list of DataBean groups, each with an id, a
 * content_name and a list of ChildBean entries of the same id/content_name shape. ChildBean has no
 * children field, so the tree stops at two levels. children is null when the answer omits it.
 */
package cn.galvavex.mymedbanks.bean;

import cn.galvavex.mymedbanks.net.Response;

import java.util.List;

/**
 * @desc The work contents of a project, in groups
 */

public class WorkContentGroup implements Response {

    private int code;
    private String message;
    private List<DataBean> data;

    @Override
    public int getCode() {
        return code;
    }

    @Override
    public String getMessage() {
        return message;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private int id;
        private String content_name;
        private List<ChildBean> children;

        public int getId() {
            return id;
        }

        public String getContent_name() {
            return content_name;
        }

        public List<ChildBean> getChildren() {
            return children;
        }

        public static class ChildBean {

            private int id;
            private String content_name;

            public int getId() {
                return id;
            }

            public String getContent_name() {
                return content_name;
            }
        }
    }
}
