package com.zaltatro.android.app;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.widget.Toast;

import com.tencent.tinker.loader.app.TinkerApplication;
import com.zaltatro.common.app.TimeMonitor;

/**
 * The app's Application, the one the manifest names. It hands its whole life cycle to the app's start
 * code, {@code com.zaltatro.common.app.KGCommonApplication}, through the hot-patch loader, and gives
 * the rest of the app the application context.
 */
public class KGApplication extends TinkerApplication {

    private static final int TINKER_ENABLE_ALL = 0x7;
    private static final TimeMonitor BOOT_TIME_MONITOR = new TimeMonitor(100);
    private static Application application;

    public KGApplication() {
        super(TINKER_ENABLE_ALL, "com.zaltatro.common.app.KGCommonApplication");
    }

    @Override
    protected void attachBaseContext(Context base) {
        application = this;
        super.attachBaseContext(base);
    }

    /** Marks the steps of the app's start, from the Application to the main screen. */
    public static TimeMonitor getBootTimeMonitor() {
        return BOOT_TIME_MONITOR;
    }

    /** The main screen drew its first frame: the start's time up to it is marked. */
    public static void doAfterFirstFace() {
        BOOT_TIME_MONITOR.mark("first_face");
    }

    public static Context getContext() {
        return application;
    }

    public static Application getAttachApplication() {
        return application;
    }

    public static String getAppPackageName() {
        return application.getPackageName();
    }

    /** Shows a short message; callable from any thread. */
    public static void showMsg(final String msg) {
        if (application == null || msg == null) {
            return;
        }
        Runnable show = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(application, msg, Toast.LENGTH_SHORT).show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }

    /**
     * Shows a short message with an icon (a drawable resource) before it; callable from any
     * thread.
     */
    public static void showMsg(final String msg, final int iconRes) {
        if (application == null || msg == null) {
            return;
        }
        Runnable show = new Runnable() {
            @Override
            public void run() {
                int padding = Math.round(12 * application.getResources().getDisplayMetrics().density);
                android.widget.TextView text = new android.widget.TextView(application);
                text.setText(msg);
                text.setTextColor(0xFFFFFFFF);
                text.setBackgroundColor(0xCC000000);
                text.setPadding(padding, padding, padding, padding);
                text.setCompoundDrawablePadding(padding / 2);
                text.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
                Toast toast = new Toast(application);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.setView(text);
                toast.show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }

    /** This process is the app's main (foreground) process, the one named as the package. */
    public static boolean isForeProcess() {
        if (application == null) {
            return false;
        }
        ActivityManager am = (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null && am.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == Process.myPid()) {
                    return application.getPackageName().equals(info.processName);
                }
            }
        }
        return true;
    }
}
