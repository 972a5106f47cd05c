/*
 * Forwards debug, error and info messages to the Android log only while Const.debugEnabled is
 * true. The switch is read on every call, so changing it takes effect for the next message.
 */
package cn.galvavex.mymedbanks.utils.toast;

import android.util.Log;

import cn.galvavex.mymedbanks.utils.constant.Const;

/**
 * 日志功能类
 */
public class LogUtils {
    public static void debug(String tag, String log){
        if (Const.debugEnabled) {
            Log.d(tag, log);
        }
    }

    public static void error(String tag, String log){
        if (Const.debugEnabled) {
            Log.e(tag, log);
        }
    }

    public static void info(String tag, String log){
        if (Const.debugEnabled) {
            Log.i(tag, log);
        }
    }
    /**
     * Works like info, but always writes under one fixed tag.
     */
    public static void infoWithDefaultTag(String log){
        if (Const.debugEnabled) {
            Log.i("aaaaa", log);
        }
    }
}
