/*
 * Static front for one process-wide HttpProxyCacheServer. getProxy builds it lazily from
 * VideoCacheEntry.sAppContext and the current mMaxCacheSize. releaseProxy shuts it down and drops
 * it, so the next call builds a fresh one. Every listener, cache-file, pre-download and proxy-URL
 * method goes through getProxy, so any of them may create the server. Separately the class keeps a
 * free-flow pair of phone number and type behind the class lock.
 */
package com.zaltatro.svplayer.api;

import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.zaltatro.svplayer.VideoCacheEntry;
import com.zaltatro.framework.service.util.PlayerLog;
import com.zaltatro.svplayer.statistics.UserAgentConfig;
import com.zaltatro.svplayer.videocache.DownLoadProgressListener;
import com.zaltatro.svplayer.videocache.HttpProxyCacheListener;
import com.zaltatro.svplayer.videocache.HttpProxyCacheServer;
import com.zaltatro.svplayer.videocache.HttpUtils;

import java.io.File;

public class MediaDownload {
    private static final String TAG = "MediaDownload";
    private static HttpProxyCacheServer proxy;
    public static final int KB = 1024;
    public static final int MB = 1024 * KB;
    /**
     * setMaxCacheSize accepts sizes from DEFAULT_MIN_SIZE to MAX_SIZE inclusive. DEFAULT_MAX_SIZE
     * is both the starting cache limit and the size preDownload(String) passes on.
     */
    private static final long MAX_SIZE = 800 * MB;
    private static final long DEFAULT_MIN_SIZE = 200 * MB;
    private static final long DEFAULT_MAX_SIZE = 512 * MB;
    private static long mMaxCacheSize = DEFAULT_MAX_SIZE;


    /**
     * The value is read only inside newProxy, so it takes effect on the next server built: before
     * the first getProxy call, or after releaseProxy. For example, 300 * MB is accepted while 100
     * * MB throws.
     */
    public static void setMaxCacheSize(long maxSize) {
        if (maxSize > MAX_SIZE || DEFAULT_MIN_SIZE > maxSize)
            throw new IllegalArgumentException(" maxCacheSize must be >= 200 M " + " and <= 800 M");
        mMaxCacheSize = maxSize;
    }

    public static void setUserId(String userId) {
        if (!TextUtils.isEmpty(userId))
            UserAgentConfig.getInstance().setUserId(userId);
    }

    /**
     * Synchronized so that concurrent first calls build a single server.
     */
    public static synchronized HttpProxyCacheServer getProxy() {
        if (proxy == null) {
            PlayerLog.i(TAG, "getProxy() proxy == null");
            proxy = (proxy == null) ? newProxy() : proxy;
        }else {
            PlayerLog.i(TAG, "getProxy() proxy != null");
        }
        return proxy;
    }

    public static void registerProgressListener(DownLoadProgressListener listener, String url) {
        getProxy().registerProgressListener(listener, url);
    }

    public static void unregisterProgressListener(DownLoadProgressListener listener) {
        getProxy().unregisterCacheListener(listener);
    }

    public static void registerHttpProxyCacheListener(HttpProxyCacheListener listener, String url) {
        getProxy().registerHttpProxyCacheListener(listener, url);
    }

    public static void unregisterHttpProxyCacheListener(HttpProxyCacheListener listener) {
        getProxy().unregisterHttpProxyCacheListener(listener);
    }

    /**
     * Returns the absolute path only when the cache file for url exists on disk, otherwise null.
     */
    public static String getDownloadFinishFilePath(String url) {
        File file = getProxy().getCacheFile(url);
        if (file.exists()) {
            return getProxy().getCacheFile(url).getAbsolutePath();
        }
        return null;
    }

    /**
     * Deletes the in-progress sibling named after the cache file plus ".download" (a.mp4 gives
     * a.mp4.download), not the cache file itself. Returns false if that sibling is absent.
     */
    public static boolean deleteDownloadCacheFilePath(String url) {
        File finishFile = getProxy().getCacheFile(url);
        if (finishFile != null) {
            Log.e(TAG, "deleteDownloadCacheFilePath: finishFile= " + finishFile.getAbsolutePath());
            File file = new File(finishFile.getParentFile(), finishFile.getName() + ".download");
            if (file.exists()) {
                Log.e(TAG, "deleteDownloadCacheFilePath: file= " + file.getAbsolutePath());
                return file.delete();
            }
        }
        return false;
    }

    public static void shutdownClient(String url){
        getProxy().shutdownClient(url);
        Log.i(TAG, "shutdownClient url:" + url);
    }

    public static void preDownload(String url, long downLoadMaxSize) {
        getProxy().preDownload(url,downLoadMaxSize);
    }

    public static void preDownload(String url) {
        getProxy().preDownload(url,DEFAULT_MAX_SIZE);
    }

    private static HttpProxyCacheServer newProxy() {
        PlayerLog.i(TAG, "newProxy " + (VideoCacheEntry.sAppContext==null? " SVPlayerEntry.sAppContext空 ":" 非空 "));
        return new HttpProxyCacheServer.Builder(VideoCacheEntry.sAppContext)
                .maxCacheSize(mMaxCacheSize)
                .build();
    }

    /**
     * Phone number and flow type stored by setFreeFlow; null means free flow is disabled.
     */
    private static Pair<String, Integer> mFreeFlow = null;
    /**
     * 设置免流的信息
     */
    public static synchronized void setFreeFlow(String phoneNum, int flowType) {
        // A null phone number leaves the previous pair in place.
        if (phoneNum != null) {
            mFreeFlow = new Pair<>(phoneNum, flowType);
        }
    }

    /**
     * 关闭免流
     */
    public static synchronized void disableFreeFlow() {
        mFreeFlow = null;
    }

    /**
     * 获取免流信息
     */
    public static synchronized Pair<String, Integer> getFreeFlow() {
        return mFreeFlow;
    }

    public static synchronized void releaseProxy() {
        if (proxy != null) {
            proxy.shutdown();
            proxy = null;
        }
    }

    /**
     * 获取缓存的url地址
     */
    public static String getProxyPath(String url) {
        // Only HTTP sources are rewritten to the proxy's URL; any other string is returned
        // unchanged.
        return HttpUtils.isHTTPSource(url) ? MediaDownload.getProxy().getProxyUrl(url) : url;
    }

}
