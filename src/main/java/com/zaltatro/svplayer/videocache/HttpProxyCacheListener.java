package com.zaltatro.svplayer.videocache;

import java.io.File;

/**
 * Told when the cache has the whole file of a url.
 */
public interface HttpProxyCacheListener {
    void onCacheAvailable(File cacheFile, String url);
}
