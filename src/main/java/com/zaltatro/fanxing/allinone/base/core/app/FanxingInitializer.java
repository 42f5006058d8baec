package com.zaltatro.fanxing.allinone.base.core.app;

import android.app.Application;

import com.zaltatro.fanxing.ums.UmsInitHelper;

/**
 * The live module's one-time start, run when its first page opens: its statistics session
 * starts then. Later calls do nothing.
 */
public class FanxingInitializer {

    private static volatile boolean initialized;

    public static synchronized void init(Application application) {
        if (initialized || application == null) {
            return;
        }
        UmsInitHelper.initialize(application);
        initialized = true;
    }
}
