package com.zaltatro.datacollect.net;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;

/**
 * Tells whether this is the app's main process (the one named after the package).
 */
public class ProcessUtils {
    private static volatile String processName;

    public static String getProcessName() {
        if (processName == null) {
            if (Build.VERSION.SDK_INT >= 28) {
                processName = Application.getProcessName();
            } else {
                Context context = AppContext.getContext();
                ActivityManager am = context == null ? null : (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                if (am != null && am.getRunningAppProcesses() != null) {
                    for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                        if (info.pid == Process.myPid()) {
                            processName = info.processName;
                        }
                    }
                }
            }
        }
        return processName;
    }

    public static boolean isMainProcess() {
        Context context = AppContext.getContext();
        String name = getProcessName();
        return context == null || name == null || name.equals(context.getPackageName());
    }
}
