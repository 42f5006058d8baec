package com.zaltatro.android.app.fanxing.service;

import android.content.Context;

import com.zaltatro.fanxing.FanxingEnvironment;

/** The live services of the live main page: set up when the page is created, released when it goes. */
public class LiveServiceHelper {
    private static final LiveServiceHelper INSTANCE = new LiveServiceHelper();

    private boolean running;

    public static LiveServiceHelper getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context) {
        FanxingEnvironment.init(context);
        running = true;
    }

    public synchronized void release() {
        running = false;
    }

    public synchronized boolean isRunning() {
        return running;
    }
}
