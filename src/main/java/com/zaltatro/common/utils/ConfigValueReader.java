package com.zaltatro.common.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/** Reads the values that the build writes into the manifest's meta-data (channel, git version ...). */
public class ConfigValueReader {

    /** The meta-data value under the key; "" without one. */
    public static String read(Context context, String key) {
        return readStringConfig(context, key);
    }

    public static String readStringConfig(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            Object value = meta == null ? null : meta.get(key);
            return value == null ? "" : String.valueOf(value);
        } catch (Exception e) {
            DebugLog.e(e);
            return "";
        }
    }

    /** The release channel (meta-data "channel"); the given default without one. */
    public static String readChannelConfig(Context context, String defValue) {
        String channel = readStringConfig(context, "channel");
        return channel.isEmpty() ? defValue : channel;
    }
}
