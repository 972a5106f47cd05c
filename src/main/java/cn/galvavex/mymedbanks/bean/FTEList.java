/*
 * Carries a year of FTE by month: a code and a message for Response, then one DataBean per month
 * with its FTE and a list of days. Each day holds its day, weekday, hours and start time, and
 * every one of these values is a string, so any arithmetic needs parsing first.
 */
package cn.galvavex.mymedbanks.bean;

import cn.galvavex.mymedbanks.net.Response;

import java.util.List;

/**
 * @desc A year of FTE by month, with the hours of each day
 */

public class FTEList implements Response {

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

    public static class DataBean {

        private String month;
        /**
         * Here fte is a String, unlike the double fte in FTEChart.DataBean.
         */
        private String fte;
        private List<ListBean> list;

        public String getMonth() {
            return month;
        }

        public String getFte() {
            return fte;
        }

        public List<ListBean> getList() {
            return list;
        }

        /**
         * start_time is the day in seconds, as text.
         */
        public static class ListBean {

            private String day;
            private String week;
            private String hours;
            /**
             * Parse this with Long.parseLong, for example "1500000000" becomes 1500000000L, so
             * that a later multiplication by 1000 stays in range.
             */
            private String start_time;

            public String getDay() {
                return day;
            }

            public String getWeek() {
                return week;
            }

            public String getHours() {
                return hours;
            }

            public String getStart_time() {
                return start_time;
            }
        }
    }
}
