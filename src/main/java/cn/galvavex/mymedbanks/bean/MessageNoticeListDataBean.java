/*
 * Holds a reply whose data is a list of notices for one project, each with type codes, a title,
 * content, two times, a project id, a daily_id and a person's name and phone.
 */
package cn.galvavex.mymedbanks.bean;

import cn.galvavex.mymedbanks.net.Response;

import java.util.List;

/**
 * @desc The work notices of one project
 */

public class MessageNoticeListDataBean implements Response {

    private int code;
    private String message;
    private List<NoticeListData> data;

    @Override
    public int getCode() {
        return code;
    }

    @Override
    public String getMessage() {
        return message;
    }

    public List<NoticeListData> getData() {
        return data;
    }

    /**
     * add_time is in seconds; start_time is "yyyy-MM-dd".
     */
    public static class NoticeListData {

        /**
         * show_type, action_type and add_time use wrapper types, so an unset value is null rather
         * than 0, and unboxing one without a null check throws NullPointerException.
         */
        private Integer show_type;
        private Integer action_type;
        private String title;
        private String content;
        private Long add_time;
        private String project_id;
        /**
         * start_time and add_time differ in form, so each needs its own parsing: a date pattern
         * for start_time, seconds times 1000 for add_time.
         */
        private String start_time;
        private String daily_id;
        private String realname;
        private String phone;

        public Integer getShow_type() {
            return show_type;
        }

        public Integer getAction_type() {
            return action_type;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public Long getAdd_time() {
            return add_time;
        }

        public String getProject_id() {
            return project_id;
        }

        public String getStart_time() {
            return start_time;
        }

        public String getDaily_id() {
            return daily_id;
        }

        public String getRealname() {
            return realname;
        }

        public String getPhone() {
            return phone;
        }
    }
}
