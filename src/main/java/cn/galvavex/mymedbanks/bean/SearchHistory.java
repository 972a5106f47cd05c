/*
 * Wraps the recent searches as a list of DataBean, each holding only search_title as text, in the
 * order the answer lists them.
 */
package cn.galvavex.mymedbanks.bean;

import cn.galvavex.mymedbanks.net.Response;

import java.util.List;

/**
 * @desc Recent searches
 */

public class SearchHistory implements Response {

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

        private String search_title;

        public String getSearch_title() {
            return search_title;
        }
    }
}
