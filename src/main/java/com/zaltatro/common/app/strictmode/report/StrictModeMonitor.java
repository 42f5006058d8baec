package com.zaltatro.common.app.strictmode.report;

import android.util.Log;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Counts the strict mode violations of this process (debug builds only turn strict mode on).
 */
public class StrictModeMonitor {

    private static final AtomicInteger violations = new AtomicInteger();

    public static void onViolation() {
        Log.w("StrictModeMonitor", "strict mode violation #" + violations.incrementAndGet());
    }
}
