/*
 * Wraps one DataBean holding the core_id of the saved center as an int. If the answer has no
 * core_id, it reads 0; if it has no data, getData() returns null.
 */
package cn.galvavex.mymedbanks.bean;

import cn.galvavex.mymedbanks.net.Response;

/**
 * @desc Reply to saving a center
 */

public class UpCoreBean implements Response {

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

        private int core_id;

        public int getCore_id() {
            return core_id;
        }
    }
}
