package com.zaltatro.common.push;

import android.content.Context;

/**
 * The phone maker's own push channel (preferred over the others when the device has it). Its SDK
 * is not part of this build, so no device supports it and the message service's push is used.
 */
public class PushManager {

    public static boolean isSupported() {
        return false;
    }

    public static void init(Context context) {
    }

    public static void release() {
    }
}
