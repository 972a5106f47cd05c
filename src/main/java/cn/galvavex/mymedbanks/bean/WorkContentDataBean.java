/*
 * Shapes the answer as a list of DataBean, one per date, each with date_time as text, plan_hours
 * as an int and actual as a double. So actual can hold a fraction such as 1.5 while plan_hours
 * cannot.
 */
package cn.galvavex.mymedbanks.bean;

import cn.galvavex.mymedbanks.net.Response;

import java.util.List;

/**
 * @desc Planned and actual hours per date for one work content
 */

public class WorkContentDataBean implements Response {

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

        private String date_time;
        private int plan_hours;
        private double actual;

        public String getDate_time() {
            return date_time;
        }

        public int getPlan_hours() {
            return plan_hours;
        }

        public double getActual() {
            return actual;
        }
    }
}
