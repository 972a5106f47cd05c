/*
 * Holds a reply about one center: two int flags for edit and delete rights, an update title, and a
 * block of project and staff details. Staff come in two lists, crc and pa, that share the
 * StaffBean type. Most detail values, counts and times among them, are strings, so callers must
 * parse them before any arithmetic.
 */
package cn.galvavex.mymedbanks.bean;

import cn.galvavex.mymedbanks.net.Response;

import java.util.List;

/**
 * @desc One center's details and the user's rights on it
 */

public class IndexCoreBean implements Response {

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
         * isEdit and isDele are ints, not booleans; the values meaning yes are not fixed here, and
         * an unset flag reads 0.
         */
        private int isEdit;
        private int isDele;
        /**
         * A single string, returned as set; null when unset.
         */
        private String show_update_title;
        /**
         * Despite its name, list holds one ListBean, not a collection.
         */
        private ListBean list;

        public int getIsEdit() {
            return isEdit;
        }

        public int getIsDele() {
            return isDele;
        }

        public String getShow_update_title() {
            return show_update_title;
        }

        public ListBean getList() {
            return list;
        }

        public static class ListBean {

            private String hospital_name;
            private String subject_name;
            private String new_hospital_id;
            private String pi_name;
            /**
             * crc and pa share StaffBean, so code that reads one list can read the other; each is
             * null when unset.
             */
            private List<StaffBean> crc;
            private List<StaffBean> pa;
            /**
             * These values are strings whatever they hold, so numeric use needs parsing first.
             */
            private String patients_num;
            private String project_cycle;
            /**
             * Both start times are strings; this class does not check their format.
             */
            private String work_start_time;
            private String project_start_time;
            private String fte_estimate;
            private String person_claim;
            private String core_number;
            private String project_referee;
            private String pt_price;

            public String getHospital_name() {
                return hospital_name;
            }

            public String getSubject_name() {
                return subject_name;
            }

            public String getNew_hospital_id() {
                return new_hospital_id;
            }

            public String getPi_name() {
                return pi_name;
            }

            public List<StaffBean> getCrc() {
                return crc;
            }

            public List<StaffBean> getPa() {
                return pa;
            }

            public String getPatients_num() {
                return patients_num;
            }

            public String getProject_cycle() {
                return project_cycle;
            }

            public String getWork_start_time() {
                return work_start_time;
            }

            public String getProject_start_time() {
                return project_start_time;
            }

            public String getFte_estimate() {
                return fte_estimate;
            }

            public String getPerson_claim() {
                return person_claim;
            }

            public String getCore_number() {
                return core_number;
            }

            public String getProject_referee() {
                return project_referee;
            }

            public String getPt_price() {
                return pt_price;
            }

            /**
             * One CRC or PA.
             */
            public static class StaffBean {

                private String name;
                /**
                 * headimg and bgColor are plain strings; nothing here loads or checks them.
                 */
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
        }
    }
}
