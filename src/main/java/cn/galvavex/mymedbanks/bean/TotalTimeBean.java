/*
 * Shapes the hours answer in three levels: one DataBean for the project, a list of ListBeanX with
 * one per category, and in each of those an ItemsBean with a sub_name and a list of people. The
 * project summary TotalItemBean and each ListBeanX carry the same four values, health_degree,
 * contract_hours, plan_hours and actual, so the totals row and a category row are read through
 * getters with the same names. Contracted and planned hours are whole ints, while actual is a
 * double.
 */
package cn.galvavex.mymedbanks.bean;

import cn.galvavex.mymedbanks.net.Response;

import java.util.List;

/**
 * @desc A project's hours per work category
 */

public class TotalTimeBean implements Response {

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
         * An int, not a boolean; 0 when the answer omits it.
         */
        private int is_contract_hours;
        private TotalItemBean total_item;
        private List<ListBeanX> list;

        public int getIs_contract_hours() {
            return is_contract_hours;
        }

        public TotalItemBean getTotal_item() {
            return total_item;
        }

        public List<ListBeanX> getList() {
            return list;
        }

        public static class TotalItemBean {

            private String health_degree;
            private int contract_hours;
            private int plan_hours;
            /**
             * A double, so fractional hours such as 7.5 keep their fraction; the two hour counts
             * above are whole ints.
             */
            private double actual;

            public String getHealth_degree() {
                return health_degree;
            }

            public int getContract_hours() {
                return contract_hours;
            }

            public int getPlan_hours() {
                return plan_hours;
            }

            public double getActual() {
                return actual;
            }
        }

        /**
         * One category; key is its work content id.
         */
        public static class ListBeanX {

            private int key;
            private String name;
            private int contract_hours;
            private int plan_hours;
            private double actual;
            private String health_degree;
            /**
             * A single object, not a list; the people sit one level down, in its list.
             */
            private ItemsBean items;

            public int getKey() {
                return key;
            }

            public String getName() {
                return name;
            }

            public int getContract_hours() {
                return contract_hours;
            }

            public int getPlan_hours() {
                return plan_hours;
            }

            public double getActual() {
                return actual;
            }

            public String getHealth_degree() {
                return health_degree;
            }

            public ItemsBean getItems() {
                return items;
            }

            public static class ItemsBean {

                private String sub_name;
                /**
                 * The people for this category, each with a name, a headimg and a bgColor, all
                 * held as text.
                 */
                private List<ListBean> list;

                public String getSub_name() {
                    return sub_name;
                }

                public List<ListBean> getList() {
                    return list;
                }

                public static class ListBean {

                    private String name;
                    private String headimg;
                    private String bgColor;

                    public String getName() {
                        return name;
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
}
