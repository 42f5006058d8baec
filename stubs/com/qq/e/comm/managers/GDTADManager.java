/* Stand-in for part of the bundled ad SDK (its click-action framework), which is not in the first commit: a plain replacement that lets the SDK's own click handlers run. */
package com.qq.e.comm.managers;

import android.content.Context;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import com.qq.e.comm.managers.plugin.PM;
import com.qq.e.comm.managers.setting.SM;
import com.qq.e.comm.managers.status.DeviceStatus;

/** The ad SDK's process-wide state; initWith gives it the application context. */
public class GDTADManager {
    /** Runs the ad SDK's start-up work off the main thread. */
    public static final Executor INIT_EXECUTOR = Executors.newSingleThreadExecutor();
    private static final GDTADManager INSTANCE = new GDTADManager();
    private final PM pluginManager = new PM();
    private volatile Context appContext;
    private volatile String appId;
    private final SM settings = new SM();

    public static GDTADManager getInstance() {
        return INSTANCE;
    }

    public synchronized boolean initWith(Context context, String appId) {
        if (context == null) {
            return false;
        }
        this.appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.appId = appId;
        return true;
    }

    public boolean isInitialized() {
        return appContext != null;
    }

    public Context getAppContext() {
        return appContext;
    }

    public String getAppId() {
        return appId;
    }

    public PM getPM() {
        return pluginManager;
    }

    public SM getSM() {
        return settings;
    }

    public DeviceStatus getDeviceStatus() {
        return new DeviceStatus(appContext);
    }
}
