package cn.galvavex.mymedbanks.bean;

import cn.galvavex.mymedbanks.net.Response;

/**
 * @desc Reply to saving a search word; nothing of it is read
 */

public class AddSearchHistory implements Response {

    private int code;
    private String message;

    @Override
    public int getCode() {
        return code;
    }

    @Override
    public String getMessage() {
        return message;
    }
}
