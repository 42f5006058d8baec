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

    /** Whether the device registered with the maker's push; never without its SDK. */
    public static boolean isEnabled() {
        return isSupported();
    }

    /** Whether the user left the maker's push notifications on; never without its SDK. */
    public static boolean isPushSwitchOn() {
        return isSupported();
    }

    public static void init(Context context) {
    }

    public static void release() {
    }
}
