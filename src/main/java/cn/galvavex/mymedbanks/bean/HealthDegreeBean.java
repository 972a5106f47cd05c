/*
 * Holds a reply whose data block is four int counts, one each for danger, abnormal, healthy and
 * good.
 */
package cn.galvavex.mymedbanks.bean;

import cn.galvavex.mymedbanks.net.Response;

/**
 * @desc How many projects are at each health level
 */

public class HealthDegreeBean implements Response {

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
         * Each count is a primitive int, so a missing value reads as 0 and cannot be told apart
         * from a real zero.
         */
        private int danger;
        private int abnormal;
        private int healthy;
        private int good;

        public int getDanger() {
            return danger;
        }

        public int getAbnormal() {
            return abnormal;
        }

        public int getHealthy() {
            return healthy;
        }

        public int getGood() {
            return good;
        }
    }
}
