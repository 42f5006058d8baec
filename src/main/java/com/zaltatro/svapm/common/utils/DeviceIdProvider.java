/*
 * Delegates to DeviceIds for the hashed Android ID that is kept in preferences.
 */
package com.zaltatro.svapm.common.utils;

import android.content.Context;

public class DeviceIdProvider {
    public static String getDeviceId(Context context) {
        return DeviceIds.getAndroidId(context);
    }
}
