/*
 * Carries one daily report for viewing: a code and a message for Response, then a DataBean that
 * bundles the report's info and work items, the centers and stages with their selection marks, and
 * the approval trail. The flags have mixed types: is_edit is an int, check_approval a boolean and
 * last_data_type a string, so each needs its own kind of test. InfoBean.approval_type has stated
 * codes 0 to 2, but ApprovalListBean.approval_type is a separate int that this class gives no
 * meaning.
 */
package cn.galvavex.mymedbanks.bean;

import cn.galvavex.mymedbanks.net.Response;

import java.util.List;

/**
 * @desc One daily report with its centers, stages and approval trail
 */

public class DailyPreviewBean implements Response {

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

    /**
     * last_data_type is "true" when no report is left to approve.
     */
    public static class DataBean {

        private int is_edit;
        /**
         * This is a primitive boolean, so a missing value reads as false.
         */
        private boolean check_approval;
        /**
         * Because this is a String, test it with "true".equals(value) and not with ==. That test
         * also treats null as not true.
         */
        private String last_data_type;
        private InfoBean info;
        private List<CoreBean> core;
        private List<GradationBean> gradation;
        private List<ApprovalListBean> approval_list;

        public int getIs_edit() {
            return is_edit;
        }

        public boolean isCheck_approval() {
            return check_approval;
        }

        public String getLast_data_type() {
            return last_data_type;
        }

        public InfoBean getInfo() {
            return info;
        }

        public List<CoreBean> getCore() {
            return core;
        }

        public List<GradationBean> getGradation() {
            return gradation;
        }

        public List<ApprovalListBean> getApproval_list() {
            return approval_list;
        }

        /**
         * start_time is seconds; approval_type 0 none, 1 approved, 2 refused.
         */
        public static class InfoBean {

            private int id;
            private int project_id;
            private String project_name;
            /**
             * A long in seconds. Converting to milliseconds multiplies by 1000, so 1500000000 s
             * becomes 1500000000000 ms, which is beyond the int range. Keep that arithmetic in
             * long.
             */
            private long start_time;
            /**
             * hours is text, so parse it before adding it up.
             */
            private String hours;
            private int approval_type;
            private String remark;
            private List<EventBean> event;

            public int getId() {
                return id;
            }

            public int getProject_id() {
                return project_id;
            }

            public String getProject_name() {
                return project_name;
            }

            public long getStart_time() {
                return start_time;
            }

            public String getHours() {
                return hours;
            }

            public int getApproval_type() {
                return approval_type;
            }

            public String getRemark() {
                return remark;
            }

            public List<EventBean> getEvent() {
                return event;
            }

            /**
             * One work item; time is hours in text, e.g. "1.5".
             */
            public static class EventBean {

                private int id;
                /**
                 * content_id is a String while id is an int, so the two kinds of id can't be
                 * compared without converting one of them.
                 */
                private String content_id;
                private String name;
                /**
                 * To total a report, parse each event's time and add the results. For example,
                 * "1.5" and "2" give 3.5.
                 */
                private String time;
                private String detail;

                public int getId() {
                    return id;
                }

                public String getContent_id() {
                    return content_id;
                }

                public String getName() {
                    return name;
                }

                public String getTime() {
                    return time;
                }

                public String getDetail() {
                    return detail;
                }
            }
        }

        /**
         * One center; select "1" when chosen.
         */
        public static class CoreBean {

            private int core_id;
            private String name;
            /**
             * select is a String here, so a chosen center is the one where "1".equals(select)
             * holds. An unfilled value is null.
             */
            private String select;

            public int getCore_id() {
                return core_id;
            }

            public String getName() {
                return name;
            }

            public String getSelect() {
                return select;
            }
        }

        /**
         * One stage; select 1 when chosen.
         */
        public static class GradationBean {

            private int val;
            private String title;
            /**
             * An int, so a stage that was never filled reads 0, which is the same as not chosen.
             */
            private int select;

            public int getVal() {
                return val;
            }

            public String getTitle() {
                return title;
            }

            public int getSelect() {
                return select;
            }
        }

        public static class ApprovalListBean {

            private String name;
            private String title;
            private String time;
            private String comment;
            /**
             * Nothing in this class gives a meaning to these values, so don't assume they follow
             * InfoBean's 0, 1 and 2 codes.
             */
            private int approval_type;
            private String headimg;
            private String bgColor;

            public String getName() {
                return name;
            }

            public String getTitle() {
                return title;
            }

            public String getTime() {
                return time;
            }

            public String getComment() {
                return comment;
            }

            public int getApproval_type() {
                return approval_type;
            }

            public String getHeadimg() {
                return headimg;
            }

            public String getBgColor() {
                return bgColor;
            }
        }
    }
}
