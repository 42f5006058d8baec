package com.zaltatro.android.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ApplicationExitInfo;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.zaltatro.common.utils.DebugLog;

import java.util.List;

/**
 * Looks, once the main screen is up, at how the app's earlier processes ended, and logs those that
 * ended abnormally (a crash, a native crash, a freeze, the system's low memory) since the last look.
 */
public class AbnormalReporter {
    private static final String TAG = "AbnormalReporter";
    private static final String PREFS = "abnormal_report";
    private static final String KEY_LAST_TIME = "last_exit_time";

    public void report(Activity activity) {
        if (activity == null || Build.VERSION.SDK_INT < 30) {
            return;
        }
        ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return;
        }
        SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        long lastTime = prefs.getLong(KEY_LAST_TIME, 0);
        long newest = lastTime;
        List<ApplicationExitInfo> exits = manager.getHistoricalProcessExitReasons(activity.getPackageName(), 0, 0);
        for (ApplicationExitInfo exit : exits) {
            if (exit.getTimestamp() <= lastTime) {
                continue;
            }
            newest = Math.max(newest, exit.getTimestamp());
            if (isAbnormal(exit.getReason())) {
                DebugLog.e(TAG, "process " + exit.getProcessName() + " ended abnormally: reason "
                        + exit.getReason() + " at " + exit.getTimestamp() + " " + exit.getDescription());
            }
        }
        if (newest != lastTime) {
            prefs.edit().putLong(KEY_LAST_TIME, newest).apply();
        }
    }

    static boolean isAbnormal(int reason) {
        return reason == ApplicationExitInfo.REASON_CRASH
                || reason == ApplicationExitInfo.REASON_CRASH_NATIVE
                || reason == ApplicationExitInfo.REASON_ANR
                || reason == ApplicationExitInfo.REASON_LOW_MEMORY;
    }
}
