/*
 * Carries a project's saved form: a code and a message for Response, then a DataBean with the
 * isEdit and isDele rights, an approval_type, a show_update_title text and a list of saved fields.
 * Each FormBean has members for every kind of field: a single value, several values, options, an
 * others entry, child fields, contacts and an approval list. Which of them are filled depends on
 * its type. Approval shows up at two levels: DataBean.approval_type for the whole form and
 * ListBean.approver_type for each step.
 */
package cn.galvavex.mymedbanks.bean;

import cn.galvavex.mymedbanks.net.Response;

import java.util.List;

/**
 * @desc A project's saved form, the user's rights and its approval state
 */

public class GetProjectBean implements Response {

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
     * approval_type 2 approved, 3 refused.
     */
    public static class DataBean {

        private int isEdit;
        private int isDele;
        /**
         * The class comment names only 2 and 3. Any other value is, as far as this class says,
         * neither approved nor refused.
         */
        private int approval_type;
        /**
         * This is text to show as is. It is null if it was never filled.
         */
        private String show_update_title;
        private List<FormBean> form;

        public int getIsEdit() {
            return isEdit;
        }

        public int getIsDele() {
            return isDele;
        }

        public int getApproval_type() {
            return approval_type;
        }

        public String getShow_update_title() {
            return show_update_title;
        }

        public List<FormBean> getForm() {
            return form;
        }

        /**
         * One saved field; which members are filled depends on type.
         */
        public static class FormBean {

            private int type;
            private String key;
            private String name;
            /**
             * val holds a single value, while val_multi below holds a list of strings for fields
             * with several values. Read the one that matches the type.
             */
            private String val;
            private List<String> val_multi;
            /**
             * is_empty and is_approver are ints, so compare them with numbers. A missing flag
             * reads 0.
             */
            private int is_empty;
            private int is_approver;
            /**
             * The option pairs here are read-only, unlike GetProjectFiledBean.ValueBean, which has
             * setters.
             */
            private List<ValueBean> value;
            private OthersBean others;
            /**
             * Each child carries its own key, name and val, so one field can hold several saved
             * values.
             */
            private List<ChildrenBean> children;
            /**
             * contact_val lists people with a name, an avatar, a phone and a color, in the same
             * shape as GetProjectFiledBean.ListBean.
             */
            private List<ContactValBean> contact_val;
            /**
             * The steps of the approval trail. Their codes 2 and 3 match DataBean.approval_type
             * (agreed or approved, and refused), while 0 and 1 occur only per step.
             */
            private List<ListBean> list;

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

            public List<String> getVal_multi() {
                return val_multi;
            }

            public int getIs_empty() {
                return is_empty;
            }

            public int getIs_approver() {
                return is_approver;
            }

            public List<ValueBean> getValue() {
                return value;
            }

            public OthersBean getOthers() {
                return others;
            }

            public List<ChildrenBean> getChildren() {
                return children;
            }

            public List<ContactValBean> getContact_val() {
                return contact_val;
            }

            public List<ListBean> getList() {
                return list;
            }

            public static class ValueBean {

                private String k;
                private String v;

                public String getK() {
                    return k;
                }

                public String getV() {
                    return v;
                }
            }

            /**
             * Has a name and a val but no key, the reverse of GetProjectFiledBean.OthersBean.
             */
            public static class OthersBean {

                private String name;
                private String val;

                public String getName() {
                    return name;
                }

                public String getVal() {
                    return val;
                }
            }

            public static class ChildrenBean {

                private String key;
                private String name;
                private String val;

                public String getKey() {
                    return key;
                }

                public String getName() {
                    return name;
                }

                public String getVal() {
                    return val;
                }
            }

            public static class ContactValBean {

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

            /**
             * One approval step; approver_type 0 pending, 1 started, 2 agreed, 3 refused.
             */
            public static class ListBean {

                private String name;
                private String title;
                private String time;
                private String comment;
                /**
                 * An int, so a step that was never filled reads 0, which is the same as pending.
                 */
                private int approver_type;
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

                public int getApprover_type() {
                    return approver_type;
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
}
