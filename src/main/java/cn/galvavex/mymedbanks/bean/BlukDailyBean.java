/*
 * Holds a reply with one entry per project for a day, each listing named events with their hours.
 */
package cn.galvavex.mymedbanks.bean;

import cn.galvavex.mymedbanks.net.Response;

import java.util.List;

/**
 * @desc One user's daily reports of one day, one entry per project
 */

public class BlukDailyBean implements Response {

    private int code;
    private String message;
    /**
     * One element per project.
     */
    private List<DataBean> data;

    @Override
    public int getCode() {
        return code;
    }

    @Override
    public String getMessage() {
        return message;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        /**
         * The entry's own id, kept separate from project_id.
         */
        private int id;
        private int project_id;
        private String project_name;
        /**
         * The tasks logged under this project, each with a name and its hours as text.
         */
        private List<EventBean> event;

        public int getId() {
            return id;
        }

        public int getProject_id() {
            return project_id;
        }

        public String getProject_name() {
            return project_name;
        }

        public List<EventBean> getEvent() {
            return event;
        }

        /**
         * Hours are a number in text, e.g. "1.5".
         */
        public static class EventBean {

            private String name;
            private String time;

            public String getName() {
                return name;
            }

            public String getTime() {
                return time;
            }
        }
    }
}
