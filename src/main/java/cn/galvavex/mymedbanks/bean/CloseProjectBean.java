/*
 * Holds a project's closing record (status, three money amounts and remarks) together with three
 * flags for the user's edit, delete and add rights.
 */
package cn.galvavex.mymedbanks.bean;

import cn.galvavex.mymedbanks.net.Response;

/**
 * @desc A project's closing record and the user's rights on it
 */

public class CloseProjectBean implements Response {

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
         * The edit, delete and add rights arrive as ints rather than booleans.
         */
        private int isEdit;
        private int isDele;
        private int isAdd;
        /**
         * Despite its name, this is a single ListBean, not a collection.
         */
        private ListBean list;

        public int getIsEdit() {
            return isEdit;
        }

        public int getIsDele() {
            return isDele;
        }

        public int getIsAdd() {
            return isAdd;
        }

        public ListBean getList() {
            return list;
        }

        public static class ListBean {

            private String project_status;
            /**
             * The sign, vote and payment amounts are strings, so any arithmetic needs parsing
             * first.
             */
            private String sign_money;
            private String vote_money;
            private String payment_money;
            private String remarks;

            public String getProject_status() {
                return project_status;
            }

            public String getSign_money() {
                return sign_money;
            }

            public String getVote_money() {
                return vote_money;
            }

            public String getPayment_money() {
                return payment_money;
            }

            public String getRemarks() {
                return remarks;
            }
        }
    }
}
