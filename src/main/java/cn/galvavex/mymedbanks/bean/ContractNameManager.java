/*
 * Holds a reply whose data object wraps a list of projects, each with an id, a name and a colour
 * string.
 */
package cn.galvavex.mymedbanks.bean;

import cn.galvavex.mymedbanks.net.Response;

import java.util.List;

/**
 * @desc The projects listed on the contacts tab
 */

public class ContractNameManager implements Response {

    private int code;
    private String message;
    /**
     * A wrapper object; the projects sit one level deeper, in data.project.
     */
    private DataBean data;

    @Override
    public int getCode() {
        return code;
    }

    @Override
    public String getMessage() {
        return message;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        /**
         * One element per project.
         */
        private List<ProjectBean> project;

        public List<ProjectBean> getProject() {
            return project;
        }

        public static class ProjectBean {

            private int id;
            private String project_name;
            /**
             * A colour kept as the server's text.
             */
            private String bgColor;

            public int getId() {
                return id;
            }

            public String getProject_name() {
                return project_name;
            }

            public String getBgColor() {
                return bgColor;
            }
        }
    }
}
