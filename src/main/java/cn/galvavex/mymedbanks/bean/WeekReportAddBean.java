/*
 * Shapes the answer as one DataBean holding dbs, the list of DbsBean centers. DbsBean has setters,
 * so a center row can be built or changed on the device as well as parsed.
 */
package cn.galvavex.mymedbanks.bean;

import cn.galvavex.mymedbanks.net.Response;

import java.util.List;

/**
 * @desc The centers one may write a weekly report for
 */

public class WeekReportAddBean implements Response {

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

        private List<DbsBean> dbs;

        public List<DbsBean> getDbs() {
            return dbs;
        }

        /**
         * One center; select "1" when chosen.
         */
        public static class DbsBean {

            private String name;
            /**
             * An int id next to the text name; setCore_id and setName replace them in place.
             */
            private int core_id;
            private String select;

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public int getCore_id() {
                return core_id;
            }

            public void setCore_id(int core_id) {
                this.core_id = core_id;
            }

            /**
             * Takes the marker as text; pass "1" to choose the center.
             */
            public void setSelect(String select) {
                this.select = select;
            }
        }
    }
}
