package com.zaltatro.svplayer.videocache;

/**
 * Told how far the cache download of a url has come: the percentage cached and the speed, in
 * bytes per second.
 */
public interface DownLoadProgressListener {
    void onProgress(String url, int cachePercentage, float downloadSpeed);
}
