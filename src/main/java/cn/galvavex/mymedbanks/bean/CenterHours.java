/*
 * Holds a reply of monthly entries; each gives the year, month and total hours as text, plus a
 * per-hospital breakdown.
 */
package cn.galvavex.mymedbanks.bean;

import cn.galvavex.mymedbanks.net.Response;

import java.util.List;

/**
 * @desc Hours per center, one entry per month
 */

public class CenterHours implements Response {

    private int code;
    private String message;
    /**
     * One element per month.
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

        private String year;
        private String month;
        /**
         * The month's total, kept as a string like the per-hospital hours.
         */
        private String total;
        /**
         * One element per hospital for that month.
         */
        private List<ListBean> list;

        public String getYear() {
            return year;
        }

        public String getMonth() {
            return month;
        }

        public String getTotal() {
            return total;
        }

        public List<ListBean> getList() {
            return list;
        }

        /**
         * percent is the share of the month, 0 to 1.
         */
        public static class ListBean {

            private String hospital_name;
            private String hours;
            /**
             * Unlike hours, which stay text, this is a float, so it can feed a share or chart
             * directly.
             */
            private float percent;

            public String getHospital_name() {
                return hospital_name;
            }

            public String getHours() {
                return hours;
            }

            public float getPercent() {
                return percent;
            }
        }
    }
}
