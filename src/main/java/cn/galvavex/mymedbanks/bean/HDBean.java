/*
 * Holds a reply whose data block pairs a total count with the list of project rows for the current
 * page. Each row has an int id, a name, a bid name and a color string.
 */
package cn.galvavex.mymedbanks.bean;

import cn.galvavex.mymedbanks.net.Response;

import java.util.List;

/**
 * @desc One page of the projects of one health level
 */

public class HDBean implements Response {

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
         * total and list are separate values, and nothing here ties total to list.size(); an unset
         * total reads 0.
         */
        private int total;
        private List<ListBean> list;

        public int getTotal() {
            return total;
        }

        public List<ListBean> getList() {
            return list;
        }

        public static class ListBean {

            private int id;
            private String project_name;
            private String bid_name;
            /**
             * The color is kept as a string exactly as set; nothing here parses it.
             */
            private String bgColor;

            public int getId() {
                return id;
            }

            public String getProject_name() {
                return project_name;
            }

            public String getBid_name() {
                return bid_name;
            }

            public String getBgColor() {
                return bgColor;
            }
        }
    }
}
