/*
 * Holds a reply describing one contact as rows arranged in groups. Each row has a key, label,
 * value, type, edit flag and optional choices; only the value can be changed after parsing.
 */
package cn.galvavex.mymedbanks.bean;

import cn.galvavex.mymedbanks.net.Response;

import java.util.List;

/**
 * @desc One contact's details as groups of rows
 */

public class ContactInfoDetail implements Response {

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
         * A type code for the whole contact, separate from each row's own type.
         */
        private int type;
        private String bgColor;
        /**
         * The outer list holds the groups and each inner list holds that group's rows in order.
         */
        private List<List<ListBean>> list;

        public int getType() {
            return type;
        }

        public String getBgColor() {
            return bgColor;
        }

        public List<List<ListBean>> getList() {
            return list;
        }

        /**
         * One row; item holds the choices of a picker row.
         */
        public static class ListBean {

            private String key;
            private String name;
            private String value;
            private int type;
            /**
             * The edit flag is an int, not a boolean.
             */
            private int is_edit;
            private List<String> item;

            public String getKey() {
                return key;
            }

            public String getName() {
                return name;
            }

            public String getValue() {
                return value;
            }

            /**
             * The only setter on a row, so an edit can be written back into the row object itself.
             */
            public void setValue(String value) {
                this.value = value;
            }

            public int getType() {
                return type;
            }

            public int getIs_edit() {
                return is_edit;
            }

            public List<String> getItem() {
                return item;
            }
        }
    }
}
