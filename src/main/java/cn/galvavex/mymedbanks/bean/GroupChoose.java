/*
 * Carries a reply: its code and message through Response, plus a list of groups whose entries each
 * pair a string id with a sub_name. Nothing inside this class fills the fields, so an unset list
 * reads as null.
 */
package cn.galvavex.mymedbanks.bean;

import cn.galvavex.mymedbanks.net.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * @desc The contact groups to choose from: roles first, then relations
 */

public class GroupChoose implements Response {

    private int code;
    private String message;
    /**
     * Declared as ArrayList, so callers get the concrete type without a cast.
     */
    private ArrayList<GroupChoseData> data;

    @Override
    public int getCode() {
        return code;
    }

    @Override
    public String getMessage() {
        return message;
    }

    public ArrayList<GroupChoseData> getData() {
        return data;
    }

    public static class GroupChoseData {

        private List<GroupValues> values;

        public List<GroupValues> getValues() {
            return values;
        }

        public static class GroupValues {

            private String id;
            private String sub_name;

            public String getId() {
                return id;
            }

            public String getSub_name() {
                return sub_name;
            }
        }
    }
}
