/*
 * Static entry point: init runs once to store the context, set up crash monitoring, seed
 * DataConfig through the manager and start collectors, while the other setters write straight into
 * DataConfig, BiConfig or the crash monitor. setDeviceId here fills DataConfig.machineId, whereas
 * init puts the app id into DataConfig.deviceId.
 */
package com.zaltatro.datacollect;

import android.content.Context;

import com.zaltatro.common.network.NetConfig;
import com.zaltatro.common.player.kugouplayer.JniGlobal;
import com.zaltatro.datacollect.bi.senter.BiConfig;
import com.zaltatro.datacollect.crash.CrashMonitor;
import com.zaltatro.datacollect.net.AppContext;

public class DataCollectSdk {
    public static String processName = "";
    static boolean initialized;

    public static void init(final Context context, String version, int appId) {
        // Later calls return at once, so a second init with other arguments changes nothing.
        if (initialized) {
            return;
        }
        initialized = true;
        // Stored first, because setNetworkCallback later reads the context back from AppContext.
        AppContext.setContext(context);
        CrashMonitor.getInstance(context);
        // The int is turned into text, so appId 10033 becomes "10033" in DataConfig.deviceId.
        DataCollectManager.getInstance().setDeviceId(appId + "");
        DataCollectManager.getInstance().setAppVersion(version);
        JniGlobal.setEventListen(CrashMonitor.getInstance(context));
        DataCollectManager.getInstance().flush();
        MvPageLoader.getInstance().init();
        processName = String.valueOf(appId);
    }

    public static void setUserId(String userId) {
        DataCollectManager.getInstance().setUserId(userId);
    }

    public static void setSessionId(String channel) {
        DataCollectManager.getInstance().setSessionId(channel);
    }

    /**
     * Sets DataConfig.channel to the empty string.
     */
    public static void clearSession() {
        DataCollectManager.getInstance().setSessionId("");
    }

    public static void setEnabled(boolean enabled) {
        DataCollectManager.getInstance().setEnabled(enabled);
    }

    public static void setNetworkCallback(NetConfig config) {
        CrashMonitor.getInstance(AppContext.getContext()).setNetConfig(config);
    }

    public static void setBiAppId(String appId) {
        BiConfig.appId = appId;
    }

    public static void setBiChannel(String channel) {
        BiConfig.channel = channel;
    }

    public static void setVersion(String version) {
        DataCollectManager.getInstance().setAppVersion(version);
    }

    public static void setProductCode(int productCode) {
        DataConfig.productCode = productCode;
    }

    public static void setGitVersion(String gitVersion) {
        DataConfig.gitVersion = gitVersion;
    }

    public static void setDeviceId(String deviceId) {
        DataConfig.machineId = deviceId;
    }

    public static void setNetworkType(String networkType) {
        DataConfig.networkType = networkType;
    }

    /**
     * Sets only DataConfig.debugMode; setEnabled instead toggles the manager flag and DebugLog.
     */
    public static void setDebugEnabled(boolean enabled) {
        DataConfig.debugMode = enabled;
    }

    public static void setAppId(int appId) {
        DataConfig.appId = appId;
    }
}
