/*
 * Shapes one input detail as a DataBean with the entry's date, week and remark, a list of InfoBean
 * rows and a list of DbsBean centers. Each InfoBean carries its own week as well as the entry's.
 * The marker in DbsBean.select is text, so it is compared as the string "1", not as a number.
 */
package cn.galvavex.mymedbanks.bean;

import cn.galvavex.mymedbanks.net.Response;

import java.util.List;

/**
 * @desc One input detail entry with the centers it may belong to
 */

public class ViewInputDetailBean implements Response {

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
     * add_time is "yyyy-MM-dd".
     */
    public static class DataBean {

        private String add_time;
        private int week;
        private String remark;
        /**
         * One row per PID; null when the answer omits info, so iterate only after a null check.
         */
        private List<InfoBean> info;
        private List<DbsBean> dbs;

        public String getAdd_time() {
            return add_time;
        }

        public int getWeek() {
            return week;
        }

        public String getRemark() {
            return remark;
        }

        public List<InfoBean> getInfo() {
            return info;
        }

        public List<DbsBean> getDbs() {
            return dbs;
        }

        /**
         * One PID row; pid "999" and the numbers 999 mean not filled.
         */
        public static class InfoBean {

            private int id;
            private String pid;
            private int pid_type;
            /**
             * An int, like cou_type and pid_type; a missing key reads as 0, which differs from the
             * 999 marker.
             */
            private int counum;
            private int cou_type;
            private String many_remark;
            private int week;

            public int getId() {
                return id;
            }

            public String getPid() {
                return pid;
            }

            public int getPid_type() {
                return pid_type;
            }

            public int getCounum() {
                return counum;
            }

            public int getCou_type() {
                return cou_type;
            }

            public String getMany_remark() {
                return many_remark;
            }

            public int getWeek() {
                return week;
            }
        }

        /**
         * One center; select "1" for the entry's own.
         */
        public static class DbsBean {

            private String name;
            private int core_id;
            /**
             * Text, not a boolean; any value other than "1", null included, marks a center that is
             * not the entry's own.
             */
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
    }
}
