/*
 * Holds a reply whose data is a list of groups, each with a time, a hospital string, a pi_name and
 * a list of rows. Each row carries an int id, a string core_id, a pid string with its int
 * pid_type, and an int counum with its int cou_type.
 */
package cn.galvavex.mymedbanks.bean;

import cn.galvavex.mymedbanks.net.Response;

import java.util.List;

/**
 * @desc A project's input detail entries, one group per center and date
 */

public class InputDetailListBean implements Response {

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
     * add_time is in seconds.
     */
    public static class DataBean {

        /**
         * A long; multiply by 1000 for the milliseconds java.util.Date takes, e.g. 1 700 000 000 s
         * becomes 1 700 000 000 000 ms.
         */
        private long add_time;
        /**
         * The field and its getter are both spelled hostipal; renaming one means renaming the
         * other and every caller.
         */
        private String hostipal;
        private String pi_name;
        private List<InfoBean> info;

        public long getAdd_time() {
            return add_time;
        }

        public String getHostipal() {
            return hostipal;
        }

        public String getPi_name() {
            return pi_name;
        }

        public List<InfoBean> getInfo() {
            return info;
        }

        /**
         * One PID row; pid "999" and the numbers 999 mean not filled.
         */
        public static class InfoBean {

            private int id;
            /**
             * core_id is a string while id is an int, so compare core_id as text or parse it
             * first.
             */
            private String core_id;
            private String pid;
            private int pid_type;
            private int counum;
            private int cou_type;

            public int getId() {
                return id;
            }

            public String getCore_id() {
                return core_id;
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
        }
    }
}
