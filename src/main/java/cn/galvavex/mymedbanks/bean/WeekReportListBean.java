/*
 * Shapes the answer as a list of DataBean, one per weekly report. Each has its id, hostipal and
 * pi_name as text, add_time, week and the two plan counts.
 */
package cn.galvavex.mymedbanks.bean;

import cn.galvavex.mymedbanks.net.Response;

import java.util.List;

/**
 * @desc A project's weekly reports
 */

public class WeekReportListBean implements Response {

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
     * add_time is in seconds; 999 means not filled.
     */
    public static class DataBean {

        private int id;
        private String hostipal;
        private String pi_name;
        /**
         * A long count of seconds: multiply by 1000 to get the milliseconds java.util.Date takes,
         * so 60 becomes 60000.
         */
        private long add_time;
        private int week;
        /**
         * Ints, like counum_plan below, so the 999 marker is compared as a number.
         */
        private int pidnum_plan;
        private int counum_plan;

        public int getId() {
            return id;
        }

        public String getHostipal() {
            return hostipal;
        }

        public String getPi_name() {
            return pi_name;
        }

        public long getAdd_time() {
            return add_time;
        }

        public int getWeek() {
            return week;
        }

        public int getPidnum_plan() {
            return pidnum_plan;
        }

        public int getCounum_plan() {
            return counum_plan;
        }
    }
}
