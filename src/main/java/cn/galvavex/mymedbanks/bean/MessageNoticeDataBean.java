/*
 * Holds a reply whose data is a list of rows, each tying a project id and name to an unread count,
 * the latest title and content, a time and a color. The project id is a string, while num is an
 * int.
 */
package cn.galvavex.mymedbanks.bean;

import cn.galvavex.mymedbanks.net.Response;

import java.util.List;

/**
 * @desc Unread work notices, one row per project
 */

public class MessageNoticeDataBean implements Response {

    private int code;
    private String message;
    private List<MessageData> data;

    @Override
    public int getCode() {
        return code;
    }

    @Override
    public String getMessage() {
        return message;
    }

    public List<MessageData> getData() {
        return data;
    }

    /**
     * num is the unread count; add_time is in seconds.
     */
    public static class MessageData {

        private String project_id;
        private String project_name;
        /**
         * A primitive int, so a missing count reads 0, the same as no unread notices.
         */
        private int num;
        private String title;
        private String content;
        /**
         * Seconds as a long; e.g. 1 600 000 000 times 1000 gives the milliseconds java.util.Date
         * expects.
         */
        private long add_time;
        private String bgColor;

        public String getProject_id() {
            return project_id;
        }

        public String getProject_name() {
            return project_name;
        }

        public int getNum() {
            return num;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public long getAdd_time() {
            return add_time;
        }

        public String getBgColor() {
            return bgColor;
        }
    }
}
