/*
 * Groups app-wide settings: a search type enum with an int mapping, the debug logging switch and a
 * key for Intent jump markers.
 */
package cn.galvavex.mymedbanks.utils.constant;

/**
 * desc:可修改配置
 */
public class Const {
    public enum SearchType{
        CONTACT,PROJECT;
        /**
         * Maps 1 to CONTACT and 2 to PROJECT; any other number, such as 0 or 3, also gives
         * CONTACT.
         */
        public static SearchType valueOf(int value) {
            switch(value) {
                case 1:
                    return CONTACT;
                case 2:
                    return PROJECT;
                default:
                    return CONTACT;
            }
        }
    }

    //开启debug功能
    public static boolean debugEnabled = false;
    //通过Intent跳转的标识
    public static String jumpKey = "JUMP_FROM_PROJECT";
}
