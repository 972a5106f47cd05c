/*
 * Holds a server reply listing projects, each with an id, project and bid names, and a colour
 * string, plus the reply's code and message.
 */
package cn.galvavex.mymedbanks.bean;

import cn.galvavex.mymedbanks.net.Response;

import java.util.List;

/**
 * @desc Projects one can write a daily report for
 */

public class AddDailyProListBean implements Response {

    private int code;
    private String message;
    /**
     * One entry per project offered for a daily report.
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
         * The project's id, as an int.
         */
        private int id;
        private String project_name;
        private String bid_name;
        /**
         * A colour value kept as text, exactly as the server sends it.
         */
        private String bgColor;

        public int getId() {
            return id;
        }

        public String getProject_name() {
            return project_name;
        }

        public String getBid_name() {
            return bid_name;
        }

        public String getBgColor() {
            return bgColor;
        }
    }
}
