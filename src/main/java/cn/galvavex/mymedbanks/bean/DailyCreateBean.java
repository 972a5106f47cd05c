/*
 * Carries the choices shown when writing a daily report: a code and a message for Response, then a
 * DataBean with two lists, the centers (core) and the stages (gradation). Only the nested entry
 * beans have setters, so a caller can mark an entry as chosen by calling setSelect on the objects
 * it read. The two select fields differ in type: a center is marked with the text "1" and a stage
 * with the int 1.
 */
package cn.galvavex.mymedbanks.bean;

import cn.galvavex.mymedbanks.net.Response;

import java.util.List;

/**
 * @desc The centers and stages offered when writing a daily report
 */

public class DailyCreateBean implements Response {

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
         * Either list is null if it was never filled, so check both before looping.
         */
        private List<CoreBean> core;
        private List<GradationBean> gradation;

        public List<CoreBean> getCore() {
            return core;
        }

        public List<GradationBean> getGradation() {
            return gradation;
        }

        /**
         * One center; select "1" when chosen.
         */
        public static class CoreBean {

            private int core_id;
            private String name;
            /**
             * select has a setter but no getter, so nothing in this class ever reads the chosen
             * mark back.
             */
            private String select;

            public int getCore_id() {
                return core_id;
            }

            public void setCore_id(int core_id) {
                this.core_id = core_id;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setSelect(String select) {
                this.select = select;
            }
        }

        /**
         * One stage; select 1 when chosen.
         */
        public static class GradationBean {

            private int val;
            private String title;
            /**
             * This is an int, while CoreBean.select is a String, so the same "chosen" mark is
             * written differently in the two lists.
             */
            private int select;

            public int getVal() {
                return val;
            }

            public void setVal(int val) {
                this.val = val;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public void setSelect(int select) {
                this.select = select;
            }
        }
    }
}
