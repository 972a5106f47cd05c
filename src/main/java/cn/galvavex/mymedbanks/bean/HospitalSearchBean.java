/*
 * Holds a reply whose data is a list of hospitals. Each hospital has string id, name, alias and
 * level fields and its own list of departments, each with an id and a name, so the lists nest two
 * deep.
 */
package cn.galvavex.mymedbanks.bean;

import cn.galvavex.mymedbanks.net.Response;

import java.util.List;

/**
 * @desc Hospitals found by a search, each with its departments
 */

public class HospitalSearchBean implements Response {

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

        private String id;
        private String name;
        private String alias;
        /**
         * level is kept as a string, so callers comparing levels must convert it themselves.
         */
        private String level;
        /**
         * Null if no departments were set on this hospital; null and an empty list are distinct
         * cases.
         */
        private List<DepartmentBean> department;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getAlias() {
            return alias;
        }

        public String getLevel() {
            return level;
        }

        public List<DepartmentBean> getDepartment() {
            return department;
        }

        public static class DepartmentBean {

            private String id;
            private String name;

            public String getId() {
                return id;
            }

            public String getName() {
                return name;
            }
        }
    }
}
