/*
 * Wraps the search answer's data as a list of SearchDetailData, the same type SearchDataManager
 * stores and returns for phone book entries, so server and local matches share one shape.
 */
package cn.galvavex.mymedbanks.greendao.entity;

import cn.galvavex.mymedbanks.net.Response;

import java.util.List;

/**
 * Contacts found by a search on the server.
 */
public class SearchBean implements Response {

    private int code;
    private String message;
    private List<SearchDetailData> data;

    @Override
    public int getCode() {
        return code;
    }

    @Override
    public String getMessage() {
        return message;
    }

    public List<SearchDetailData> getData() {
        return data;
    }
}
