package com.zaltatro.datacollect.net;

import android.content.Context;

import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.c.FlowZoneUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.datacollect.DataConfig;

/**
 * The device and install facts that the data collect SDK puts in each trace.
 */
public final class DeviceInfo2 {

    private DeviceInfo2() {
    }

    public static String getVersionName(Context context) {
        return DisplayUtils.getVersionName(context);
    }

    /** The app install's uuid. */
    public static String getUuid(Context context) {
        return UserPrefs.getUuid();
    }

    /** The machine id the server knows this device by. */
    public static String getMid(Context context) {
        return DisplayUtils.getMid(context);
    }

    /** The session the SDK was given (DataCollectSdk.setSessionId). */
    public static String getSid(Context context) {
        return DataConfig.channel;
    }

    /** The session the SDK was given, as the collect engine keeps it. */
    public static String getSessionId() {
        return DataConfig.channel;
    }

    /** The connection type: "wifi", "2G", "3G", "4G", "5G" or "nonet". */
    public static String getNetworkType(Context context) {
        return FlowZoneUtils.getNetworkType(context);
    }
}
