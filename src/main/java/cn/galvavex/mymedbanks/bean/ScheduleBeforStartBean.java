/*
 * Shapes the answer as a list of DataBean, one per center, each naming the center, its pi_name and
 * its crc_list names, plus key/value pairs. Both show_type and the entries of list reuse ListBean,
 * so a single pair and a list of pairs are read with the same getters.
 */
package cn.galvavex.mymedbanks.bean;

import cn.galvavex.mymedbanks.net.Response;

import java.util.List;

/**
 * @desc Each center's preparation items before the start
 */

public class ScheduleBeforStartBean implements Response {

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

        private String core;
        private String pi_name;
        private List<String> crc_list;
        /**
         * A single pair, not a list, though it has the same key and value as each item of list.
         */
        private ListBean show_type;
        private List<ListBean> list;

        public String getCore() {
            return core;
        }

        public String getPi_name() {
            return pi_name;
        }

        public List<String> getCrc_list() {
            return crc_list;
        }

        public ListBean getShow_type() {
            return show_type;
        }

        public List<ListBean> getList() {
            return list;
        }

        public static class ListBean {

            private String key;
            private String value;

            public String getKey() {
                return key;
            }

            public String getValue() {
                return value;
            }
        }
    }
}
