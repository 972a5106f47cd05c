package cn.galvavex.mymedbanks.bean;

import cn.galvavex.mymedbanks.net.Response;

/**
 * @desc Reply to checking the old password
 */

public class CheckOldPwdBean implements Response {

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
