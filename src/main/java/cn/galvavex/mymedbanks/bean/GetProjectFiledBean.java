/*
 * Carries the field definitions of the project form: a code and a message for Response, then one
 * DataBean per field. Each field has a type, a key, a name, a preset val, the is_empty and is_edit
 * flags, option pairs, child fields, a list of people and an others entry. Which members are
 * filled depends on type, as in GetProjectBean.FormBean. Here ValueBean has setters on k and v, so
 * options can be built or changed in code, while the other nested types are read-only.
 */
package cn.galvavex.mymedbanks.bean;

import cn.galvavex.mymedbanks.net.Response;

import java.util.List;

/**
 * @desc The fields of the project form
 */

public class GetProjectFiledBean implements Response {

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
     * One field; its type decides the row drawn.
     */
    public static class DataBean {

        private int type;
        private String key;
        private String name;
        private String val;
        /**
         * is_empty and is_edit are ints, so compare them with numbers. A missing flag reads 0.
         */
        private int is_empty;
        private int is_edit;
        /**
         * The only mutable part of the field. Changing k or v alters the option where it is stored
         * and does not make a new one.
         */
        private List<ValueBean> value;
        /**
         * Each child carries its own type and is_edit, so a child can be drawn or locked
         * differently from its parent field.
         */
        private List<ChildrenBean> children;
        /**
         * Same shape as GetProjectBean.FormBean.ContactValBean but a separate class, so convert
         * between them field by field.
         */
        private List<ListBean> list;
        /**
         * Has only a key and a type, while GetProjectBean.FormBean.OthersBean has a name and a
         * val.
         */
        private OthersBean others;

        public int getType() {
            return type;
        }

        public String getKey() {
            return key;
        }

        public String getName() {
            return name;
        }

        public String getVal() {
            return val;
        }

        public int getIs_empty() {
            return is_empty;
        }

        public int getIs_edit() {
            return is_edit;
        }

        public List<ValueBean> getValue() {
            return value;
        }

        public List<ChildrenBean> getChildren() {
            return children;
        }

        public List<ListBean> getList() {
            return list;
        }

        public OthersBean getOthers() {
            return others;
        }

        public static class ValueBean {

            private String k;
            private String v;

            public String getK() {
                return k;
            }

            public void setK(String k) {
                this.k = k;
            }

            public String getV() {
                return v;
            }

            public void setV(String v) {
                this.v = v;
            }
        }

        public static class ChildrenBean {

            private String key;
            private String name;
            /**
             * An int, so a child with no type reads 0.
             */
            private int type;
            private int is_edit;

            public String getKey() {
                return key;
            }

            public String getName() {
                return name;
            }

            public int getType() {
                return type;
            }

            public int getIs_edit() {
                return is_edit;
            }
        }

        public static class ListBean {

            private String name;
            private String headimg;
            private String phone;
            private String bgColor;

            public String getName() {
                return name;
            }

            public String getHeadimg() {
                return headimg;
            }

            public String getPhone() {
                return phone;
            }

            public String getBgColor() {
                return bgColor;
            }
        }

        public static class OthersBean {

            private String key;
            private int type;

            public String getKey() {
                return key;
            }

            public int getType() {
                return type;
            }
        }
    }
}
