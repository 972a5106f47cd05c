/*
 * Carries a year of FTE figures: a code and a message for Response, then one DataBean per month.
 * Each month holds its total fte and a list of per-project entries with names, a foot_fte number,
 * a ready-made percentage text and a color. The numbers are doubles while the percentage is
 * already formatted, so a display can show foot_fteper as it is and use foot_fte for any
 * calculation.
 */
package cn.galvavex.mymedbanks.bean;

import cn.galvavex.mymedbanks.net.Response;

import java.util.List;

/**
 * @desc A year of monthly FTE, each month split by project
 */

public class FTEChart implements Response {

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
     * year has 4 characters and month 2, e.g. "2017" and "03".
     */
    public static class DataBean {

        /**
         * year and month are text. Integer.parseInt("03") gives 3, so the leading zero does not
         * stop parsing.
         */
        private String year;
        private String month;
        /**
         * A primitive double, so a month with no value reads 0.0.
         */
        private double fte;
        private List<ListBean> list;

        public String getYear() {
            return year;
        }

        public String getMonth() {
            return month;
        }

        public double getFte() {
            return fte;
        }

        public List<ListBean> getList() {
            return list;
        }

        /**
         * foot_fteper is a percentage text, e.g. "25%"; color is "#RRGGBB".
         */
        public static class ListBean {

            private String project_name;
            private String hospital_name;
            private String pi_name;
            /**
             * A double, while the matching percentage below is text, so do any sums or sizing with
             * this field.
             */
            private double foot_fte;
            private String foot_fteper;
            private String color;

            public String getProject_name() {
                return project_name;
            }

            public String getHospital_name() {
                return hospital_name;
            }

            public String getPi_name() {
                return pi_name;
            }

            public double getFoot_fte() {
                return foot_fte;
            }

            public String getFoot_fteper() {
                return foot_fteper;
            }

            public String getColor() {
                return color;
            }
        }
    }
}
