package cn.galvavex.mymedbanks.utils;

import android.util.LruCache;

/**
 * In-memory cache shared through the application, keeping at most maxSize entries.
 */
public class DataCache extends LruCache<String, Object> {

    public DataCache(int maxSize) {
        super(maxSize);
    }
}
