/*
 * Keeps the process Application once it is set and exposes device and network facts derived from
 * it. The Android ID, mid, IMEI and hardware level are computed on first request and then reused
 * from static fields. Network state is read fresh on each call, and only the ConnectivityManager
 * is cached. setApplication must run first, because the device and network lookups depend on
 * getApplication.
 */
package com.zaltatro.svapm.init;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zaltatro.svapm.SdkConfig;
import com.zaltatro.svapm.common.utils.DeviceIdProvider;
import com.zaltatro.svapm.common.utils.DeviceIds;
import com.zaltatro.svapm.common.utils.SystemInfo;

/**
 * 用于保存Application对象
 * 用于获取一些各app都存在的物理信息
 */

public final class AppEnvironment {
    private static Application application;
    private static boolean networkChecked;
    private static String cachedBuildVersion;
    private static String imei;
    private static int cachedHardwareLevel;
    private static String cachedSerial;
    private static String cachedBoard;
    private static ConnectivityManager connectivityManager;
    public static String defaultValue = "";
    private static String cachedNetworkName;
    private static String umsMid;
    private static String androidId;

    private AppEnvironment() {
    }

    public static void setApplication(Application app) {
        // The first non-null Application is kept, and later calls are ignored.
        if (application == null && app != null) {
            application = app;
        }
    }

    public static Application getApplication() {
        return application;
    }

    public static String getAndroidId() {
        if (androidId == null) {
            androidId = DeviceIdProvider.getDeviceId(getApplication());
        }
        return androidId;
    }

    public static String getUmsMid() {
        // A null result is stored as "", so the lookup is not repeated. getImei does the same.
        if (umsMid == null) {
            umsMid = DeviceIds.getUmsMid(getApplication());
            if (umsMid == null) {
                umsMid = "";
            }
        }
        return umsMid;
    }


    public static int getHardwareLevel() {
        // Zero doubles as "not yet computed", so the check is repeated under the class lock. If
        // SystemInfo returns 0, the lookup runs again on every call.
        if (cachedHardwareLevel == 0) {
            synchronized (AppEnvironment.class) {
                if (cachedHardwareLevel == 0) {
                    cachedHardwareLevel = SystemInfo.getHardwareLevel(getApplication());
                }
            }
        }
        return cachedHardwareLevel;
    }

    public static String getImei() {
        if (imei == null) {
            imei = DeviceIds.getPhoneImei();
            if (imei == null) {
                imei = "";
            }
        }
        return imei;
    }

    public static NetworkInfo getActiveNetworkInfo() {
        // Without an Application, this returns null and caches nothing, so a later call can retry.
        // If getSystemService fails, the manager stays null and the result is also null.
        if (connectivityManager == null) {
            Context app = getApplication();
            if (app != null) {
                try {
                    connectivityManager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                return null;
            }
        }

        if (connectivityManager != null) {
            try {
                return connectivityManager.getActiveNetworkInfo();
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    public static boolean isNetworkAvailable() {
        NetworkInfo info = getActiveNetworkInfo();
        // The network counts as usable only if an active network exists and reports both available
        // and connected.
        return info != null && info.isAvailable() && info.isConnected();
    }

    public static String getSdkChannel() {
        return SdkConfig.getChannel();
    }

    public static String getSdkGitVersion() {
        return SdkConfig.getGitVersion();
    }
}
