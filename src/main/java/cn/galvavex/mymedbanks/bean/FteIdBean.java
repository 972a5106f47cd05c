/*
 * Carries the reply to saving an FTE form: a code and a message for Response, plus a DataBean
 * whose fte string holds the saved record's id.
 */
package cn.galvavex.mymedbanks.bean;

import cn.galvavex.mymedbanks.net.Response;

/**
 * @desc Reply to saving an FTE form: the record's id
 */

public class FteIdBean implements Response {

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
         * The id is kept as text, so use Integer.parseInt wherever an int id is needed.
         */
        private String fte;

        public String getFte() {
            return fte;
        }
    }
}
