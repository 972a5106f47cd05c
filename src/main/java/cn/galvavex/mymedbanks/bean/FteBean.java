/*
 * Carries a project's FTE form: a code and a message for Response, then the isEdit and isDele
 * rights as ints and a list of rows. Each row has a type, a title and a list of values. ValueBean
 * is the only type here with a setter, on val, so edited values can be written back into the same
 * objects that were read.
 */
package cn.galvavex.mymedbanks.bean;

import cn.galvavex.mymedbanks.net.Response;

import java.util.List;

/**
 * @desc A project's FTE form and the user's rights on it
 */

public class FteBean implements Response {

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
         * Both rights are ints, so compare them with a number. A missing value reads 0.
         */
        private int isEdit;
        private int isDele;
        private List<ListBean> list;

        public int getIsEdit() {
            return isEdit;
        }

        public int getIsDele() {
            return isDele;
        }

        public List<ListBean> getList() {
            return list;
        }

        /**
         * fteType 1 is a row of two values, 2 a row of one.
         */
        public static class ListBean {

            /**
             * The class comment says a row of type 1 has two values and type 2 has one. Nothing
             * here checks the size of value, so check it before calling value.get(1).
             */
            private int fteType;
            private String keyTitle;
            private List<ValueBean> value;

            public int getFteType() {
                return fteType;
            }

            public String getKeyTitle() {
                return keyTitle;
            }

            public List<ValueBean> getValue() {
                return value;
            }

            public static class ValueBean {

                private String name;
                private String key;
                private String val;

                public String getName() {
                    return name;
                }

                public String getKey() {
                    return key;
                }

                public String getVal() {
                    return val;
                }

                /**
                 * This is the only setter in the file. It overwrites the value that was read.
                 */
                public void setVal(String val) {
                    this.val = val;
                }
            }
        }
    }
}
