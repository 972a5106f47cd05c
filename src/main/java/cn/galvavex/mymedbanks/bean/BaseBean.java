package cn.galvavex.mymedbanks.bean;

import cn.galvavex.mymedbanks.net.Response;

/**
 * @desc A server result with only a status code and a message
 */

public class BaseBean implements Response {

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
