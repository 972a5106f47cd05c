/*
 * Wraps one SharedPreferences file named after the app package with static read and save helpers;
 * init must run once before any other call, since all of them use the static preferences and
 * editor it sets. Each save commits at once, and reads return 0, 0L, null or the caller's default
 * when a key is missing.
 */
package cn.galvavex.mymedbanks.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsStore {

    private static SharedPreferences mPreferences;
    private static SharedPreferences.Editor mEditor;

    public static void init(Context context) {
        String PackageName = context.getPackageName();
        mPreferences = context.getSharedPreferences(PackageName, Context.MODE_PRIVATE);
        mEditor = mPreferences.edit();
        // One editor is kept and reused by every save method, each of which commits right away.
        mEditor.commit();
    }

    /**
     * Missing keys read as 0, the same as a stored 0.
     */
    public static int readInt(String key) {
        return mPreferences.getInt(key, 0);
    }

    public static void saveInt(String key, int num) {
        mEditor.putInt(key, num);
        mEditor.commit();
    }
    public static void saveLong(String key, long num) {
        mEditor.putLong(key, num);
        mEditor.commit();
    }
    
    public static void saveString(String key, String str) {
        mEditor.putString(key, str);
        mEditor.commit();
    }
    public static void saveBoolean(String key, boolean value) {
        mEditor.putBoolean(key, value);
        mEditor.commit();
    }

    public static long readLong(String key) {
        return mPreferences.getLong(key, 0L);
    }
    
    public static String readString(String key) {
        // Returns null when the key has never been saved.
        String value = mPreferences.getString(key, null);
        return value;
    }
    
    public static boolean readBoolean(String key, boolean defaultValue) {
        boolean value = mPreferences.getBoolean(key, defaultValue);
        return value;
    }
}
