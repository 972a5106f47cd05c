/*
 * Holds a reply whose data is an ArrayList of projects, each with a string id, name, bid name and
 * color.
 */
package cn.galvavex.mymedbanks.bean;

import cn.galvavex.mymedbanks.net.Response;

import java.util.ArrayList;

/**
 * @desc One page of projects to choose from
 */

public class ProjectChoose implements Response {

    private int code;
    private String message;
    /**
     * Declared as ArrayList, so callers can pass it where an ArrayList is needed.
     */
    private ArrayList<ProjectChooseData> data;

    @Override
    public int getCode() {
        return code;
    }

    @Override
    public String getMessage() {
        return message;
    }

    public ArrayList<ProjectChooseData> getData() {
        return data;
    }

    public static class ProjectChooseData {

        /**
         * id is a string here, unlike the int id in HDBean and ProjectListBean rows, so ids must
         * be converted before comparing.
         */
        private String id;
        private String project_name;
        private String bid_name;
        private String bgColor;

        public String getId() {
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
