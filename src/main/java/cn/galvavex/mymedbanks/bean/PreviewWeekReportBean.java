/*
 * Holds a reply whose data block has two parts: a list of centers, each with a name, an int
 * core_id and a select string, and one info block with the report's own values. The info block
 * mixes types: the plan values are strings while the added and per values are ints, so the same
 * kind of count is text in one field and a number in another.
 */
package cn.galvavex.mymedbanks.bean;

import cn.galvavex.mymedbanks.net.Response;

import java.util.List;

/**
 * @desc One weekly report with the centers it may belong to
 */

public class PreviewWeekReportBean implements Response {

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
         * To find the selected center, scan dbs and check select, since no field points to it
         * directly.
         */
        private List<DbsBean> dbs;
        private InfoBean info;

        public List<DbsBean> getDbs() {
            return dbs;
        }

        public InfoBean getInfo() {
            return info;
        }

        /**
         * One center; select "1" for the report's own.
         */
        public static class DbsBean {

            private String name;
            private int core_id;
            private String select;

            public String getName() {
                return name;
            }

            public int getCore_id() {
                return core_id;
            }

            public String getSelect() {
                return select;
            }
        }

        /**
         * add_time is "yyyy-MM-dd"; "999" and 999 mean not filled.
         */
        public static class InfoBean {

            private String add_time;
            /**
             * week is an int and add_time a string; neither is derived from the other here.
             */
            private int week;
            /**
             * The plan values are strings, so their "999" check compares text, while the int
             * fields compare against 999 as a number.
             */
            private String pidnum_plan;
            private String counum_plan;
            private int pidnum_add;
            private int counum_add;
            private int pidnum_per;
            private int counum_per;
            private String remark;

            public String getAdd_time() {
                return add_time;
            }

            public int getWeek() {
                return week;
            }

            public String getPidnum_plan() {
                return pidnum_plan;
            }

            public String getCounum_plan() {
                return counum_plan;
            }

            public int getPidnum_add() {
                return pidnum_add;
            }

            public int getCounum_add() {
                return counum_add;
            }

            public int getPidnum_per() {
                return pidnum_per;
            }

            public int getCounum_per() {
                return counum_per;
            }

            public String getRemark() {
                return remark;
            }
        }
    }
}
