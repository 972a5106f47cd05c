/*
 * Carries four int counts, which the class comment describes as new and completed case and course
 * counts for a center up to a date, next to the code and message for Response. Every count is a
 * primitive int, so a missing count reads 0 and never null.
 */
package cn.galvavex.mymedbanks.bean;

import cn.galvavex.mymedbanks.net.Response;

/**
 * @desc New and completed case and course counts of a center up to a date
 */

public class GetPidNumBean implements Response {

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

        private int addPid;
        private int addForm;
        private int perfectPid;
        private int perfectForm;

        public int getAddPid() {
            return addPid;
        }

        public int getAddForm() {
            return addForm;
        }

        public int getPerfectPid() {
            return perfectPid;
        }

        public int getPerfectForm() {
            return perfectForm;
        }
    }
}
