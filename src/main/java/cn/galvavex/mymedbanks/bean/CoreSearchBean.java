/*
 * Holds a reply of centers matched by a search, with the same center fields as the full center
 * list but only a flat list of CRC names.
 */
package cn.galvavex.mymedbanks.bean;

import cn.galvavex.mymedbanks.net.Response;

import java.util.List;

/**
 * @desc Centers found by a search
 */

public class CoreSearchBean implements Response {

    private int code;
    private String message;
    /**
     * An empty or missing list means nothing matched.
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

    public static class DataBean {

        /**
         * The center id as an int, as in the full center list.
         */
        private int core_id;
        private String hospital_name;
        private String hospital_class;
        private String pi_name;
        private String dept_name;
        private String post_name;
        /**
         * A flat list of names, whereas the full center list groups people under titles.
         */
        private List<String> crc_name;

        public int getCore_id() {
            return core_id;
        }

        public String getHospital_name() {
            return hospital_name;
        }

        public String getHospital_class() {
            return hospital_class;
        }

        public String getPi_name() {
            return pi_name;
        }

        public String getDept_name() {
            return dept_name;
        }

        public String getPost_name() {
            return post_name;
        }

        public List<String> getCrc_name() {
            return crc_name;
        }
    }
}
