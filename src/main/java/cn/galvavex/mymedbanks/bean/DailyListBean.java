/*
 * Carries one page of daily reports: a code and a message for Response, then a DataBean with an
 * is_add flag, the people that can serve as a filter (crc_list) and the reports themselves (list).
 * Each report also holds its own list of events. Every type has getters only, so unfilled ints
 * read 0 and unfilled references read null.
 */
package cn.galvavex.mymedbanks.bean;

import cn.galvavex.mymedbanks.net.Response;

import java.util.List;

/**
 * @desc One page of daily reports with the people one may filter by
 */

public class DailyListBean implements Response {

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
         * is_add is an int rather than a boolean, so compare it with a number.
         */
        private int is_add;
        /**
         * Each entry pairs a display name with a phone number kept as text.
         */
        private List<CrcListBean> crc_list;
        private List<ListBean> list;

        public int getIs_add() {
            return is_add;
        }

        public List<CrcListBean> getCrc_list() {
            return crc_list;
        }

        public List<ListBean> getList() {
            return list;
        }

        public static class CrcListBean {

            private String realname;
            private String crc_phone;

            public String getRealname() {
                return realname;
            }

            public String getCrc_phone() {
                return crc_phone;
            }
        }

        /**
         * approval_type is the status text, e.g. "待审核".
         */
        public static class ListBean {

            private int id;
            private String date;
            private String hospital_name;
            private String pi_name;
            private String project_name;
            private String remark;
            /**
             * Here approval_type is text, unlike the int approval_type in
             * DailyPreviewBean.InfoBean, so the two values can't be compared directly.
             */
            private String approval_type;
            private String realname;
            private String headimg;
            private String bgColor;
            /**
             * event is null if it was never filled, so check it before looping.
             */
            private List<EventBean> event;

            public int getId() {
                return id;
            }

            public String getDate() {
                return date;
            }

            public String getHospital_name() {
                return hospital_name;
            }

            public String getPi_name() {
                return pi_name;
            }

            public String getProject_name() {
                return project_name;
            }

            public String getRemark() {
                return remark;
            }

            public String getApproval_type() {
                return approval_type;
            }

            public String getRealname() {
                return realname;
            }

            public String getHeadimg() {
                return headimg;
            }

            public String getBgColor() {
                return bgColor;
            }

            public List<EventBean> getEvent() {
                return event;
            }

            public static class EventBean {

                private String name;
                /**
                 * time is kept as text, so parse it before doing any arithmetic with it.
                 */
                private String time;

                public String getName() {
                    return name;
                }

                public String getTime() {
                    return time;
                }
            }
        }
    }
}
