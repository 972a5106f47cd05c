/*
 * Holds a reply listing a project's centers. Each center has a hospital and its class, a PI, a
 * department and a post, plus groups of people's names, each group under a title.
 */
package cn.galvavex.mymedbanks.bean;

import cn.galvavex.mymedbanks.net.Response;

import java.util.List;

/**
 * @desc A project's centers with their people
 */

public class CoreListBean implements Response {

    private int code;
    private String message;
    /**
     * One element per center.
     */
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

        /**
         * The center id as an int.
         */
        private int core_id;
        private String hospital_name;
        private String hospital_class;
        private String pi_name;
        private String dept_name;
        private String post_name;
        /**
         * Each element pairs a title with a plain list of names under it.
         */
        private List<PeopleListBean> people_list;

        public int getCore_id() {
            return core_id;
        }

        public String getHospital_name() {
            return hospital_name;
        }

        public String getHospital_class() {
            return hospital_class;
        }

        public String getPi_name() {
            return pi_name;
        }

        public String getDept_name() {
            return dept_name;
        }

        public String getPost_name() {
            return post_name;
        }

        public List<PeopleListBean> getPeople_list() {
            return people_list;
        }

        /**
         * One role and the names holding it.
         */
        public static class PeopleListBean {

            private String title;
            /**
             * Names only, as strings, with no ids.
             */
            private List<String> list;

            public String getTitle() {
                return title;
            }

            public List<String> getList() {
                return list;
            }
        }
    }
}
