/*
 * Holds a reply whose data is a list of form rows: each has an int type, a key, a display name, a
 * string value, an int is_required flag and, for some types, a list of centers. The type decides
 * which other fields apply, so readers check type before using value or item.
 */
package cn.galvavex.mymedbanks.bean;

import cn.galvavex.mymedbanks.net.Response;

import java.util.List;

/**
 * @desc The rows of one project progress report
 */

public class ProjectProgress implements Response {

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
     * type 6 lists the centers, 4 is a date (value in seconds, "0" if none), 2 a text field.
     */
    public static class DataBean {

        private int type;
        private String key;
        private String name;
        /**
         * value is a string even for dates, so a type 4 value goes through Long.parseLong and
         * times 1000 to reach milliseconds; "0" parses to 0.
         */
        private String value;
        private int is_required;
        /**
         * item belongs to type 6 rows; other rows may leave it unset, as null.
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

        public int getIs_required() {
            return is_required;
        }

        public List<ItemBean> getItem() {
            return item;
        }

        /**
         * One center of a type 6 row; select "1" when chosen.
         */
        public static class ItemBean {

            private int core_id;
            private String name;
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
