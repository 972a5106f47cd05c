/*
 * Holds a reply with a code and a message for the Response interface, plus a list of critical-time
 * entries for one project. No constructor or setter writes the fields, so a value that was never
 * filled reads as 0 for an int and as null for a string or the list.
 */
package cn.galvavex.mymedbanks.bean;

import cn.galvavex.mymedbanks.net.Response;

import java.util.List;

/**
 * @desc A project's critical-time entries
 */

public class CriticalTimeList implements Response {

    private int code;
    private String message;
    /**
     * getData can return null if no list was filled, so check it before iterating.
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

    /**
     * finish_time is seconds, 0 when not filled.
     */
    public static class DataBean {

        private int id;
        private int finish_time;
        private String currentProgress;
        private String core_content;
        private String core_crc;

        public int getId() {
            return id;
        }

        public int getFinish_time() {
            return finish_time;
        }

        public String getCurrentProgress() {
            return currentProgress;
        }

        public String getCore_content() {
            return core_content;
        }

        public String getCore_crc() {
            return core_crc;
        }
    }
}
