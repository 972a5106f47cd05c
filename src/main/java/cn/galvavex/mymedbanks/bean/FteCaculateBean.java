/*
 * Carries the calculated hours for each month of a year: a code and a message for Response, then
 * one DataBean per month. Each month lists projects with their id, center, PI name, total hours
 * and a breakdown of events, and each event has a name, a percentage text and a time. The shapes
 * match FteDetailBean, but these are separate nested classes, so an object of one type can't be
 * passed where the other is expected.
 */
package cn.galvavex.mymedbanks.bean;

import cn.galvavex.mymedbanks.net.Response;

import java.util.List;

/**
 * @desc Calculated hours per month of one year, by project and center
 */

public class FteCaculateBean implements Response {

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

        /**
         * year and month are strings, so parse them before comparing them as numbers.
         */
        private String year;
        private String month;
        private List<ListBean> list;

        public String getYear() {
            return year;
        }

        public String getMonth() {
            return month;
        }

        public List<ListBean> getList() {
            return list;
        }

        public static class ListBean {

            private int project_id;
            private String project_name;
            private String hospital_name;
            private String pi_name;
            /**
             * hours is text. Parse it before adding months together, for example "40.5" and "39.5"
             * give 80.0.
             */
            private String hours;
            private List<EventBean> event;

            public int getProject_id() {
                return project_id;
            }

            public String getProject_name() {
                return project_name;
            }

            public String getHospital_name() {
                return hospital_name;
            }

            public String getPi_name() {
                return pi_name;
            }

            public String getHours() {
                return hours;
            }

            public List<EventBean> getEvent() {
                return event;
            }

            /**
             * event_pct is a percentage text, e.g. "12.5%".
             */
            public static class EventBean {

                private String name;
                /**
                 * To get a number, drop the trailing "%" and parse the rest, so "12.5%" becomes
                 * 12.5.
                 */
                private String event_pct;
                private String time;

                public String getName() {
                    return name;
                }

                public String getEvent_pct() {
                    return event_pct;
                }

                public String getTime() {
                    return time;
                }
            }
        }
    }
}
