/*
 * Wraps a list of DataBean matches in the common code/message/data answer; each match has only the
 * int k and the text v.
 */
package cn.galvavex.mymedbanks.bean;

import cn.galvavex.mymedbanks.net.Response;

import java.util.List;

/**
 * @desc Applicants matching a word
 */

public class SearchBidBean implements Response {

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

        /**
         * When the answer omits it, k stays 0.
         */
        private int k;
        private String v;

        public int getK() {
            return k;
        }

        public String getV() {
            return v;
        }
    }
}
