/*
 * Shapes the user answer as one DataBean with profile and IM strings, an int company_id and a
 * companyList of id/company_name pairs. Every field is filled by parsing. Only headimg and im_sig
 * have setters, so these two alone can be changed on a loaded bean; any other change means parsing
 * a new answer.
 */
package cn.galvavex.mymedbanks.bean;

import cn.galvavex.mymedbanks.net.Response;

import java.util.List;

/**
 * @desc The signed-in user, kept as JSON in the preferences
 */

public class UserInfoBean implements Response {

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
     * company_id is -1 until a company is chosen.
     */
    public static class DataBean {

        private String username;
        private String realname;
        private String phone;
        private String role;
        private String headimg;
        private String post_name;
        private String work_area;
        private String im_identifier;
        private String im_sig;
        private int company_id;
        /**
         * A list of CompanyListBean; null when the answer lacks the key, so check it before
         * iterating.
         */
        private List<CompanyListBean> companyList;

        public String getUsername() {
            return username;
        }

        public String getRealname() {
            return realname;
        }

        public String getPhone() {
            return phone;
        }

        public String getRole() {
            return role;
        }

        public String getHeadimg() {
            return headimg;
        }

        /**
         * Replaces the headimg text in place; it changes only this object, and nothing here
         * persists it.
         */
        public void setHeadimg(String headimg) {
            this.headimg = headimg;
        }

        public String getPost_name() {
            return post_name;
        }

        public String getWork_area() {
            return work_area;
        }

        public String getIm_identifier() {
            return im_identifier;
        }

        public String getIm_sig() {
            return im_sig;
        }

        /**
         * The same in-place replacement as setHeadimg, for im_sig.
         */
        public void setIm_sig(String im_sig) {
            this.im_sig = im_sig;
        }

        public int getCompany_id() {
            return company_id;
        }

        public List<CompanyListBean> getCompanyList() {
            return companyList;
        }

        public static class CompanyListBean {

            /**
             * An int, the same type as company_id.
             */
            private int id;
            private String company_name;

            public int getId() {
                return id;
            }

            public String getCompany_name() {
                return company_name;
            }
        }
    }
}
