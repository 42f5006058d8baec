package com.zaltatro.svplayer;

import android.content.Context;

/**
 * The video cache's start: keeps the application context that the cache's local proxy server
 * (MediaDownload.newProxy) is built with.
 */
public class VideoCacheEntry {
    public static Context sAppContext;

    public static void init(Context context) {
        if (context != null) {
            sAppContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }
}
