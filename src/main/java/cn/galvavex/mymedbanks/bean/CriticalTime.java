/*
 * Holds a reply listing the rows of one critical-time entry. Each row carries a type, key, name
 * and string value; a row may also list centers, each with a select flag.
 */
package cn.galvavex.mymedbanks.bean;

import cn.galvavex.mymedbanks.net.Response;

import java.util.List;

/**
 * @desc The rows of one critical-time entry: type 6 the centers, 3 the remark, others dates
 */

public class CriticalTime implements Response {

    private int code;
    private String message;
    /**
     * One element per row, in the server's order.
     */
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
     * value is "0" or seconds for date rows.
     */
    public static class DataBean {

        /**
         * This number decides how the row is read, as the class note says.
         */
        private int type;
        private String key;
        private String name;
        /**
         * Always a string, so date rows need converting from text before use.
         */
        private String value;
        /**
         * Filled for the centers row; each element is one center and whether it is chosen.
         */
        private List<ItemBean> item;

        public int getType() {
            return type;
        }

        public String getKey() {
            return key;
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }

        public List<ItemBean> getItem() {
            return item;
        }

        /**
         * One center; select "1" when chosen.
         */
        public static class ItemBean {

            private int core_id;
            private String name;
            /**
             * A string rather than a boolean, so it must be compared as text against "1".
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
    }
}
