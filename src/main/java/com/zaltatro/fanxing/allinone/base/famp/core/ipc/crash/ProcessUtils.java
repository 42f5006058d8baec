/*
 * Finds the current process's name and classifies the process as the main one or the famp one.
 * isFampProcess fills a static cache through updateProcessType, which compares the name from
 * getProcessName with the package name. getProcessName tries three sources in turn, each only when
 * the one before gave nothing: the ActivityThread via reflection, /proc/<pid>/cmdline, and then
 * the ActivityManager list of running processes.
 */
package com.zaltatro.fanxing.allinone.base.famp.core.ipc.crash;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

public class ProcessUtils {

    // 0: 未知, 1: 主进程, 2: famp 进程
    private static int processType;

    public static boolean isFampProcess(Context context) {
        updateProcessType(context);
        return processType == 2;
    }

    private static void updateProcessType(Context context) {
        // Only a positive result is cached; a process matching neither name keeps 0, so every
        // later call computes it again.
        if (processType > 0) {
            return;
        }
        String packageName = context.getPackageName();
        String processName = getProcessName(context);
        if (packageName.equals(processName)) {
            processType = 1;
        } else if ((packageName + ".famp").equals(processName)) {
            processType = 2;
        }
    }

    public static String getProcessName(Context context) {
        String processName = null;
        try {
            Object o = getActivityThread(context);
            if (null != o) {
                // Reflective call on the ActivityThread object; any failure is printed and leaves
                // processName null so the fallbacks below run.
                Method method = o.getClass().getDeclaredMethod("getProcessName");
                method.setAccessible(true);
                processName = (String) method.invoke(o);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(processName)) {
            BufferedReader cmdlineReader = null;
            try {
                int pid = android.os.Process.myPid();
                // ISO-8859-1 maps every byte to exactly one char, so the raw cmdline bytes come
                // through unchanged.
                cmdlineReader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/" + pid + "/cmdline"), "iso-8859-1"));
                int c;
                StringBuilder processNameBuilder = new StringBuilder();
                // The name in cmdline ends with a NUL byte, so reading stops at the first 0 or at
                // end of file (-1).
                while ((c = cmdlineReader.read()) > 0) {
                    processNameBuilder.append((char) c);
                }
                processName = processNameBuilder.toString().trim();
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                if (null != cmdlineReader) {
                    try {
                        cmdlineReader.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        if (TextUtils.isEmpty(processName)) {
            try {
                int pid = android.os.Process.myPid();
                ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningAppProcessInfo> appProcessInfos = activityManager.getRunningAppProcesses();
                if (null != appProcessInfos && appProcessInfos.size() > 0) {
                    for (ActivityManager.RunningAppProcessInfo processInfo : appProcessInfos) {
                        // Picks the entry whose pid matches this process; the list may be null or
                        // lack it, which leaves the name empty.
                        if (processInfo.pid == pid) {
                            processName = processInfo.processName;
                            break;
                        }
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        // Never returns null; an empty string means all three sources failed.
        return processName == null ? "" : processName.trim();
    }

    /**
     * Returns the current ActivityThread, or null when it cannot be reached; every exception is
     * swallowed.
     */
    public static Object getActivityThread(Context context) {
        Object activityThread = null;
        try {
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
            Method m = activityThreadClass.getMethod("currentActivityThread");
            m.setAccessible(true);
            activityThread = m.invoke(null);
            // Fallback when the static accessor gives null: reaches the ActivityThread through the
            // Application's mLoadedApk field and that object's mActivityThread field; an
            // application context that is not an Application ends in the swallowed exception.
            if (activityThread == null && context != null) {
                Application app = (Application) context.getApplicationContext();
                Field mLoadedApkField = app.getClass().getField("mLoadedApk");
                mLoadedApkField.setAccessible(true);
                Object apk = mLoadedApkField.get(app);
                Field mActivityThreadField = apk.getClass().getDeclaredField("mActivityThread");
                mActivityThreadField.setAccessible(true);
                activityThread = mActivityThreadField.get(apk);
            }
        } catch (Exception e) {
        }
        return activityThread;
    }

}
