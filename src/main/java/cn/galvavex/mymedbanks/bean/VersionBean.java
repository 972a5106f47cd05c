/*
 * Shapes the version answer as one DataBean: the int upgrade and five text fields, app_title,
 * app_comment, app_cancel, app_enter and downurl.
 */
package cn.galvavex.mymedbanks.bean;

import cn.galvavex.mymedbanks.net.Response;

/**
 * @desc The newest app version
 */

public class VersionBean implements Response {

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

    /**
     * upgrade 2 forces the update.
     */
    public static class DataBean {

        /**
         * Compared as an int: any value other than 2 does not force the update, and that includes
         * 0 when the key is missing.
         */
        private int upgrade;
        private String app_title;
        private String app_comment;
        private String app_cancel;
        private String app_enter;
        /**
         * Kept as the text of a URL; nothing here parses or checks it.
         */
        private String downurl;

        public int getUpgrade() {
            return upgrade;
        }

        public String getApp_title() {
            return app_title;
        }

        public String getApp_comment() {
            return app_comment;
        }

        public String getApp_cancel() {
            return app_cancel;
        }

        public String getApp_enter() {
            return app_enter;
        }

        public String getDownurl() {
            return downurl;
        }
    }
}
