/*
 * Receives a concurrent map from string keys to raw lists once loaded.
 */
package cn.galvavex.mymedbanks.net;

import java.util.List;
import java.util.concurrent.ConcurrentMap;

public interface CacheCallback {

    void onCacheLoaded(ConcurrentMap<String, List> classMap);

}
