/*
 * Holds the reply to creating a project: a code, a message and one data object with the new
 * project's id and name.
 */
package cn.galvavex.mymedbanks.bean;

import cn.galvavex.mymedbanks.net.Response;

/**
 * @desc Reply to creating a project: the new project's id and name
 */

public class AddProjectBean implements Response {

    private int code;
    private String message;
    /**
     * A single object rather than a list, because one call creates one project.
     */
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
         * The id as an int, next to the name in project_name.
         */
        private int project_id;
        private String project_name;

        public int getProject_id() {
            return project_id;
        }

        public String getProject_name() {
            return project_name;
        }
    }
}
