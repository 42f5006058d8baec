/*
 * Loads a DeviceInfo2 once and keeps it in a static field for later calls. getInfo is synchronized
 * on the class and returns the cached instance, or calls loadInfo. Under the lock, loadInfo reads
 * the stored id through IdFileStore and cuts one trailing newline. It then adds the primary and
 * alternate ids and the current time, and stamps an Adler-32 checksum over those fields. A null
 * result is not cached, so a later call tries the load again.
 */
package com.g.core.device;

import android.content.Context;

import com.g.crypto.util.DeviceIds;
import com.g.crypto.util.StringUtils;

import java.util.zip.Adler32;

import sdk.SdkLoadIndicator_54;
import sdk.SdkMark;

@SdkMark(code = 54)
public class DeviceInfoCache {

    static {
        SdkLoadIndicator_54.trigger();
    }

    private static DeviceInfo2 cachedInfo = null;

    static final Object lock = new Object();

    static long computeChecksum(DeviceInfo2 deviceInfo) {
        long checksum = 0L;
        if (deviceInfo != null) {
            // The order is data, primary id, timestamp, alternate id, then the String returned by
            // getDeviceId. Changing this order or these fields changes every checksum. The
            // timestamp always prints at least one digit, so this string is never empty.
            String tmpStr = String.format("%s%s%s%s%s",
                    new Object[] { deviceInfo.getData(), deviceInfo.getPrimaryId(), Long.valueOf(deviceInfo.getTimestamp()), deviceInfo.getAlternateId(),
                            deviceInfo.getDeviceId() });
            if (!StringUtils.isEmpty(tmpStr)) {
                Adler32 adler = new Adler32();
                adler.reset();
                // getBytes uses the platform default charset.
                adler.update(tmpStr.getBytes());
                checksum = adler.getValue();
            }
        }
        return checksum;
    }

    private static DeviceInfo2 loadInfo(Context context) {
        if (context != null) {
            synchronized (lock) {
                String deviceId = IdFileStore.getInstance(context).readDeviceId();
                if (!StringUtils.isEmpty(deviceId)) {
                    if (deviceId.endsWith("\n")) {
                        deviceId = deviceId.substring(0, deviceId.length() - 1);
                    }
                    DeviceInfo2 result = new DeviceInfo2();
                    long timestamp = System.currentTimeMillis();
                    String primaryId = DeviceIds.getPrimaryId(context);
                    String alternateId = DeviceIds.getAlternateId(context);
                    result.setPrimaryId(primaryId);
                    // The primary id also fills the String field that getDeviceId returns. This
                    // must be set before computeChecksum runs, because the checksum includes it.
                    result.setDeviceId(primaryId);
                    result.setTimestamp(timestamp);
                    result.setAlternateId(alternateId);
                    result.setData(deviceId);
                    result.setChecksum(computeChecksum(result));
                    return result;
                }
            }
        }
        return null;
    }

    public static synchronized DeviceInfo2 getInfo(Context context) {
        if (cachedInfo != null) {
            return cachedInfo;
        }
        if (context != null) {
            cachedInfo = loadInfo(context);
            return cachedInfo;
        }
        return null;
    }
}
