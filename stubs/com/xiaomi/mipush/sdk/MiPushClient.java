/*
 * Stand-in for the Mi push SDK's client (com.xiaomi.mipush.sdk, shipped obfuscated): the SDK and
 * its push server are not part of this build, so registering gives no id; the aliases asked for
 * are only kept for this process.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class MiPushClient {

    private static final Set<String> ALIASES = new LinkedHashSet<>();

    /** Registers the app for pushes (app id and key); no id comes back without the SDK. */
    public static void a(Context context, String appId, String appKey) {
    }

    /** Drops the push configuration. */
    public static void a(Context context, String config) {
    }

    /** The registration id; null, as nothing registers. */
    public static String i(Context context) {
        return null;
    }

    /** Leaves a topic. */
    public static void e(Context context, String topic, String category) {
    }

    /** Unregisters the app. */
    public static void g(Context context) {
        synchronized (ALIASES) {
            ALIASES.clear();
        }
    }

    /** The aliases set for this device. */
    public static List<String> b(Context context) {
        synchronized (ALIASES) {
            return new ArrayList<>(ALIASES);
        }
    }

    /** Sets an alias. */
    public static void b(Context context, String alias, String category) {
        synchronized (ALIASES) {
            ALIASES.add(alias);
        }
    }

    /** Removes an alias. */
    public static void c(Context context, String alias, String category) {
        synchronized (ALIASES) {
            ALIASES.remove(alias);
        }
    }
}
