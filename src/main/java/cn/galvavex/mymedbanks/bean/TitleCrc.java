/*
 * Wraps a single DataBean whose only field, core_staff, holds that name as text; when the answer
 * has no data, getData() returns null and must be checked before getCore_staff().
 */
package cn.galvavex.mymedbanks.bean;

import cn.galvavex.mymedbanks.net.Response;

/**
 * @desc The name of the center staff role
 */

public class TitleCrc implements Response {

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

        private String core_staff;

        public String getCore_staff() {
            return core_staff;
        }
    }
}
