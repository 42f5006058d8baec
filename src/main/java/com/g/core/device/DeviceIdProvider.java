/*
 * Returns the stored device id. getDeviceId passes the call to loadDeviceId, which reads the
 * DeviceInfo2 from DeviceInfoCache and returns its data string.
 */
package com.g.core.device;

import android.content.Context;

import com.g.crypto.util.StringUtils;

import sdk.SdkLoadIndicator_54;
import sdk.SdkMark;

@SdkMark(code = 54)
public class DeviceIdProvider {

    static {
        SdkLoadIndicator_54.trigger();
    }

    @Deprecated
    public static String getDeviceId(Context context) {
        return loadDeviceId(context);
    }

    // Falls back to a fixed placeholder id when no stored id is available.
    private static String loadDeviceId(Context context) {
        DeviceInfo2 deviceInfo = DeviceInfoCache.getInfo(context);
        // getInfo returns null in two cases: a null context with nothing cached, or an empty
        // stored id. Either case, or empty data, leads to the placeholder.
        return (deviceInfo == null || StringUtils.isEmpty(deviceInfo.getData()))
                ? "ffffffffffffffffffffffff"
                : deviceInfo.getData();
    }

}
