/*
 * Holds a reply whose data is a list of module groups, each with a module type name and a list of
 * modules. Each module has an int id, a name, an int auth, a string data_id and two more ints,
 * user_identity and is_edit.
 */
package cn.galvavex.mymedbanks.bean;

import cn.galvavex.mymedbanks.net.Response;

import java.util.List;

/**
 * @desc A project's modules, grouped by module type
 */

public class ProjectBean implements Response {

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

        private String module_type_name;
        private List<ValueBean> value;

        public String getModule_type_name() {
            return module_type_name;
        }

        public List<ValueBean> getValue() {
            return value;
        }

        /**
         * One module; auth 1 opens it, data_id "1" when one has a center in it.
         */
        public static class ValueBean {

            private int module_id;
            private String module_name;
            /**
             * auth is an int while data_id is a string, so the checks differ: auth == 1 against
             * "1".equals(data_id).
             */
            private int auth;
            private String data_id;
            /**
             * user_identity and is_edit are ints whose meanings are not fixed here; unset they
             * read 0.
             */
            private int user_identity;
            private int is_edit;

            public int getModule_id() {
                return module_id;
            }

            public String getModule_name() {
                return module_name;
            }

            public int getAuth() {
                return auth;
            }

            public String getData_id() {
                return data_id;
            }

            public int getUser_identity() {
                return user_identity;
            }

            public int getIs_edit() {
                return is_edit;
            }
        }
    }
}
