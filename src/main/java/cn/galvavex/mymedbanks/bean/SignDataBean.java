/*
 * Wraps a single DataBean whose only field, sig, holds the signature as text; data stays null if
 * the answer carries none, so getData() needs a null check before getSig().
 */
package cn.galvavex.mymedbanks.bean;

import cn.galvavex.mymedbanks.net.Response;

/**
 * @desc The user's IM signature
 */

public class SignDataBean implements Response {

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

        private String sig;

        public String getSig() {
            return sig;
        }
    }
}
