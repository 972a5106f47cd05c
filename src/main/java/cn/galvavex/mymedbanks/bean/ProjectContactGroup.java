/*
 * Holds a reply whose data block lists contact groups; each group has a name, a count, a selected
 * flag and its people as SearchDetailData records. count and is_selected have setters, so the
 * groups can be changed after the reply is read.
 */
package cn.galvavex.mymedbanks.bean;

import cn.galvavex.mymedbanks.net.Response;
import cn.galvavex.mymedbanks.greendao.entity.SearchDetailData;

import java.util.List;

/**
 * @desc A project's contacts, in groups
 */

public class ProjectContactGroup implements Response {

    private int code;
    private String message;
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

        private List<ListBeanX> list;

        public List<ListBeanX> getList() {
            return list;
        }

        public static class ListBeanX {

            private String sub_name;
            /**
             * count has a setter and is stored apart from list, so after list changes it does not
             * follow list.size() unless set again.
             */
            private int count;
            private boolean is_selected;
            private List<SearchDetailData> list;

            public String getSub_name() {
                return sub_name;
            }

            public int getCount() {
                return count;
            }

            public void setCount(int count) {
                this.count = count;
            }

            public boolean isIs_selected() {
                return is_selected;
            }

            public void setIs_selected(boolean is_selected) {
                this.is_selected = is_selected;
            }

            public List<SearchDetailData> getList() {
                return list;
            }
        }
    }
}
