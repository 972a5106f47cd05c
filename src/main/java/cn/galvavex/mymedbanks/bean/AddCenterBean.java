package cn.galvavex.mymedbanks.bean;

import cn.galvavex.mymedbanks.net.Response;

/**
 * @desc Reply to adding a center; only the code and message are read
 */

public class AddCenterBean implements Response {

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
