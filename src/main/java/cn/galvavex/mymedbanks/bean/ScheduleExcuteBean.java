/*
 * Shapes the answer as one DataBean holding project totals and a list of per-center rows. The
 * totals and each center's num_list use the same NumListBean key/value type, so a count under one
 * key in total can be matched by key in every center's num_list.
 */
package cn.galvavex.mymedbanks.bean;

import cn.galvavex.mymedbanks.net.Response;

import java.util.List;

/**
 * @desc A project's execution totals and per-center counts
 */

public class ScheduleExcuteBean implements Response {

    private int code;
    private String message;
    private DataBean data;

    @Override
    public int getCode() {
        return code;
    }

    @Override
    public String getMessage() {
        return message;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        /**
         * Typed by the nested NumListBean, the same type each ListBean keeps in num_list.
         */
        private List<ListBean.NumListBean> total;
        private List<ListBean> list;

        public List<ListBean.NumListBean> getTotal() {
            return total;
        }

        public List<ListBean> getList() {
            return list;
        }

        public static class ListBean {

            private String core;
            private String pi_name;
            private List<String> crc_list;
            private List<NumListBean> num_list;

            public String getCore() {
                return core;
            }

            public String getPi_name() {
                return pi_name;
            }

            public List<String> getCrc_list() {
                return crc_list;
            }

            public List<NumListBean> getNum_list() {
                return num_list;
            }

            public static class NumListBean {

                private String key;
                /**
                 * An int here, unlike the text values of the other key/value beans, so a missing
                 * value reads as 0.
                 */
                private int value;

                public String getKey() {
                    return key;
                }

                public int getValue() {
                    return value;
                }
            }
        }
    }
}
