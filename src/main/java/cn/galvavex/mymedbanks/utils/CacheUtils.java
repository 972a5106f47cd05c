package cn.galvavex.mymedbanks.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small key/value cache kept in SharedPreferences. Values are read back with the type of the
 * default value passed to {@link #get}.
 */
public class CacheUtils {

    private static final String CACHE_NAME = "cache";

    public static SharedPreferences getCache(Context context) {
        return context.getSharedPreferences(CACHE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Stores a Long or a String value; any other value is stored as its text.
     */
    public static void put(SharedPreferences cache, String key, Object value) {
        SharedPreferences.Editor editor = cache.edit();
        if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            editor.putString(key, value == null ? null : value.toString());
        }
        editor.apply();
    }

    /**
     * Returns the stored value as a Long when defaultValue is a Long, else as a String.
     */
    public static Object get(SharedPreferences cache, String key, Object defaultValue) {
        if (defaultValue instanceof Long) {
            return cache.getLong(key, (Long) defaultValue);
        }
        return cache.getString(key, defaultValue == null ? null : defaultValue.toString());
    }
}
