/*
 * Holds a reply whose data block describes one person with mostly string fields for contact and
 * workplace details, plus two int values, type and is_show_fte. There are no setters, so the
 * values can only be read.
 */
package cn.galvavex.mymedbanks.bean;

import cn.galvavex.mymedbanks.net.Response;

/**
 * @desc A person's card
 */

public class OwnUser implements Response {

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
         * type is an int whose meanings are not defined here; unset it reads 0.
         */
        private int type;
        private String realname;
        private String phone;
        private String headimg;
        private String bgColor;
        private String unit;
        private String email;
        private String work_area;
        private String post_name;
        private String dept_name;
        /**
         * is_show_fte is an int, not a boolean, so callers compare it to a number; an unset value
         * reads 0.
         */
        private int is_show_fte;
        /**
         * identifier is a separate string from phone and email; nothing here links them.
         */
        private String identifier;

        public int getType() {
            return type;
        }

        public String getRealname() {
            return realname;
        }

        public String getPhone() {
            return phone;
        }

        public String getHeadimg() {
            return headimg;
        }

        public String getBgColor() {
            return bgColor;
        }

        public String getUnit() {
            return unit;
        }

        public String getEmail() {
            return email;
        }

        public String getWork_area() {
            return work_area;
        }

        public String getPost_name() {
            return post_name;
        }

        public String getDept_name() {
            return dept_name;
        }

        public int getIs_show_fte() {
            return is_show_fte;
        }

        public String getIdentifier() {
            return identifier;
        }
    }
}
