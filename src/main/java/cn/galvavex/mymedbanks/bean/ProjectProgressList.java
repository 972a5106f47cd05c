/*
 * Holds the answer listing progress entries: the code and message every Response bean carries, and
 * data as a list of DataBean rows, one per entry. The fields have no setters, so they are filled
 * only by parsing an answer. A key absent from the answer leaves its field at the Java default, 0
 * or null.
 */
package cn.galvavex.mymedbanks.bean;

import cn.galvavex.mymedbanks.net.Response;

import java.util.List;

/**
 * @desc A project's progress reports
 */

public class ProjectProgressList implements Response {

    private int code;
    private String message;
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

    /**
     * day_time is in seconds.
     */
    public static class DataBean {

        private int id;
        private String core_content;
        private String core_crc;
        private String week;
        /**
         * Held as text, so it has to be parsed to a number before it can be used as a time.
         */
        private String day_time;
        private String screening_num;
        private String random_num;
        private String sae_num;

        public int getId() {
            return id;
        }

        public String getCore_content() {
            return core_content;
        }

        public String getCore_crc() {
            return core_crc;
        }

        public String getWeek() {
            return week;
        }

        public String getDay_time() {
            return day_time;
        }

        public String getScreening_num() {
            return screening_num;
        }

        public String getRandom_num() {
            return random_num;
        }

        public String getSae_num() {
            return sae_num;
        }
    }
}
