/*
 * Stand-in for the Mi push SDK's pause and resume calls (com.xiaomi.mipush.sdk, shipped
 * obfuscated): the SDK and its push server are not part of this build, so nothing is delivered
 * either way; the paused state is only kept for this process.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class b_2 {

    private static volatile boolean paused;

    /** Pauses the pushes (of a category; null: all). */
    public static void a(Context context, String category) {
        paused = true;
    }

    /** Resumes the pushes (of a category; null: all). */
    public static void b(Context context, String category) {
        paused = false;
    }

    /** Whether the pushes are paused. */
    public static boolean c() {
        return paused;
    }
}
