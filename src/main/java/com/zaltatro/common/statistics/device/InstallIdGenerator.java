package com.zaltatro.common.statistics.device;

import android.content.Context;

import java.util.UUID;

/**
 * Makes the id of this install of the app: random, so that it tells installs apart without naming
 * the device. UserPrefs keeps it until it is cleared.
 */
public class InstallIdGenerator {

    public static String generate(Context context) {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
