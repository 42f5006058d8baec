package com.zaltatro.common.skinpro.report;

import android.util.Log;

/** Writes the steps and failures of a skin change to the log, for tracing skin problems. */
public final class SkinErrorReporter {

    private static final String TAG = "SkinError";

    private SkinErrorReporter() {
    }

    /**
     * @param info      what happened
     * @param scene     where in the skin flow it happened
     * @param important whether it is a failure rather than a step
     */
    public static void report(String info, String scene, boolean important) {
        String line = scene + ": " + info;
        if (important) {
            Log.w(TAG, line);
        } else {
            Log.i(TAG, line);
        }
    }
}
