/*
 * Shapes the answer as a list of DataBean records, each with work_name, add_time and
 * work_load_url, all three text. So add_time, unlike the long seconds in WeekReportListBean, needs
 * its own parsing.
 */
package cn.galvavex.mymedbanks.bean;

import cn.galvavex.mymedbanks.net.Response;

import java.util.List;

/**
 * @desc The user's workload records
 */

public class WorkLoadListBean implements Response {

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

        private String work_name;
        private String add_time;
        private String work_load_url;

        public String getWork_name() {
            return work_name;
        }

        public String getAdd_time() {
            return add_time;
        }

        public String getWork_load_url() {
            return work_load_url;
        }
    }
}
