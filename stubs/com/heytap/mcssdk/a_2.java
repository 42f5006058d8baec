/*
 * Stand-in for the OPPO push SDK's entry (com.heytap.mcssdk, shipped obfuscated): the SDK is not
 * part of this build, so no device supports it and a registration never answers.
 */
package com.heytap.mcssdk;

import android.content.Context;

import com.heytap.mcssdk.c.b_2;

public class a_2 {
    private static final a_2 INSTANCE = new a_2();

    public static a_2 do__2() {
        return INSTANCE;
    }

    /** Whether the device's push service can be used; never, without the SDK. */
    public static boolean for__2(Context context) {
        return false;
    }

    /** Registers with the app key and secret; the callback is not called without the SDK. */
    public void do__11(Context context, String appKey, String appSecret, b_2 callback) {
    }
}
