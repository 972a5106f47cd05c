/*
 * Holds company contacts grouped by department, along with a total and a list of projects. Each
 * department entry can be renamed, recounted, marked selected or given a new contact list, because
 * only the department type has setters.
 */
package cn.galvavex.mymedbanks.bean;

import cn.galvavex.mymedbanks.greendao.entity.SearchDetailData;
import cn.galvavex.mymedbanks.net.Response;

import java.util.List;

/**
 * @desc Company contacts grouped by department, with the projects one may add them to
 */

public class CompanyContactGroup implements Response {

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

        /**
         * An int sent by the server; nothing shown here checks it against the sizes of the lists.
         */
        private int total;
        /**
         * One element per department.
         */
        private List<ListBeanX> list;
        /**
         * The project choices, as id and name pairs.
         */
        private List<ListBeanY> project_list;

        public int getTotal() {
            return total;
        }

        public List<ListBeanX> getList() {
            return list;
        }

        public List<ListBeanY> getProject_list() {
            return project_list;
        }

        /**
         * One department and its contacts.
         */
        public static class ListBeanX {

            private String sub_name;
            private int count;
            /**
             * The only flag in this reply, it starts false if the server omits it and can be
             * changed later through setIs_selected.
             */
            private boolean is_selected;
            /**
             * The department's contacts, held as the greendao SearchDetailData entity type.
             */
            private List<SearchDetailData> list;

            public String getSub_name() {
                return sub_name;
            }

            public void setSub_name(String sub_name) {
                this.sub_name = sub_name;
            }

            public int getCount() {
                return count;
            }

            public void setCount(int count) {
                this.count = count;
            }

            /**
             * The getter keeps the field's name, is_selected(), rather than following the isX
             * pattern.
             */
            public boolean is_selected() {
                return is_selected;
            }

            public void setIs_selected(boolean is_selected) {
                this.is_selected = is_selected;
            }

            public List<SearchDetailData> getList() {
                return list;
            }

            public void setList(List<SearchDetailData> list) {
                this.list = list;
            }
        }

        /**
         * One project.
         */
        public static class ListBeanY {

            /**
             * Unlike most ids in these replies, this one is a string.
             */
            private String id;
            private String project_name;

            public String getId() {
                return id;
            }

            public String getProject_name() {
                return project_name;
            }
        }
    }
}
