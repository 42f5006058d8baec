package com.zaltatro.common.app;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.zaltatro.common.utils.DebugLog;

import java.lang.ref.WeakReference;

/**
 * What the app's start does once its code is loaded, in the app's own processes: the common set-up,
 * the set-up that needs the basic permissions, and the app-wide services that KGCommonApplication
 * hands on (messages, exit, watching objects for leaks).
 */
public class AppDelegate {

    private static final String TAG = "AppDelegate";
    /** The key under which the foreground state (1 in front, 0 behind) is kept for other processes. */
    public static final String FOREGROUND_STATE = "app_foreground_state";
    private static final String PREFS = "app_delegate";
    private static final String KEY_BASIC_PERMISSION = "has_basic_permission";
    private static final String[] BASIC_PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static final long LEAK_CHECK_DELAY_MS = 5000;

    private static Boolean hasBasicPermission;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private KGCommonApplication commonApplication;
    private Toast lastLongToast;
    private boolean commonInitialized;
    private boolean permissionInitialized;

    /** The basic permissions are granted; the answer is kept once known or set. */
    public static boolean hasBasicPermissionInFore() {
        if (hasBasicPermission == null) {
            Context context = KGCommonApplication.getContext();
            if (context == null) {
                return false;
            }
            boolean granted = true;
            for (String permission : BASIC_PERMISSIONS) {
                granted &= context.checkPermission(permission, Process.myPid(), Process.myUid())
                        == PackageManager.PERMISSION_GRANTED;
            }
            hasBasicPermission = granted;
        }
        return hasBasicPermission;
    }

    /** Other processes read what the main process last stored. */
    public static boolean hasBasicPermissionInOtherProcess() {
        Context context = KGCommonApplication.getContext();
        return context != null && prefs(context).getBoolean(KEY_BASIC_PERMISSION, false);
    }

    public static void setHasBasicPermission(boolean granted) {
        hasBasicPermission = granted;
        Context context = KGCommonApplication.getContext();
        if (context != null) {
            prefs(context).edit().putBoolean(KEY_BASIC_PERMISSION, granted).apply();
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_MULTI_PROCESS);
    }

    /** A window could not be added (a token of a finished activity): the launch is dropped. */
    public static void onBadTokenException(WindowManager.BadTokenException e) {
        Log.e(TAG, "window not added: " + e.getMessage());
    }

    public void attach(KGCommonApplication application) {
        commonApplication = application;
    }

    private Application getApplication() {
        return commonApplication == null ? null : commonApplication.getApplication();
    }

    public void onCreate() {
        if (DebugLog.isDebugEnabled()) {
            DebugLog.debug(TAG, "onCreate in process " + KGCommonApplication.getProcessName());
        }
        if (KGCommonApplication.isForeProcess()) {
            // the Flutter bridge, which MediaActivity's restore path sets up again
            com.zaltatro.android.app.remixflutter.bridge2.FlutterInitializer.init(getApplication());
            // the link to the support process, which Android starts for this bind
            com.zaltatro.framework.service.ipc.peripheral.ServiceRouter.newConnector().connect(getApplication());
        }
    }

    /** The set-up that every app process needs, with or without permissions. */
    public void initCommon() {
        if (commonInitialized) {
            return;
        }
        commonInitialized = true;
        if (DebugLog.isDebugEnabled()) {
            DebugLog.debug(TAG, "initCommon " + getApplication());
        }
        // the numbered services that this process serves to IpcClient calls (ServiceLocator's keys)
        com.zaltatro.framework.service.ipc.remote.IpcClient.setServices(
                new com.zaltatro.common.ipc.CommonIpcProvider().getIpcService());
    }

    /** The set-up that needs the basic permissions. */
    public void initWithPermission() {
        if (permissionInitialized) {
            return;
        }
        permissionInitialized = true;
        if (KGCommonApplication.isForeProcess()) {
            setHasBasicPermission(true);
        }
    }

    public void initFinish() {
        if (KGCommonApplication.sTimeMonitor != null) {
            KGCommonApplication.sTimeMonitor.mark("AppDelegate.initFinish");
        }
    }

    public void showMsg(String msg) {
        showToast(msg, Toast.LENGTH_SHORT, false);
    }

    /** flag: 0 shows a short message, anything else a long one. */
    public void showMsg(String msg, int flag) {
        showToast(msg, flag == 0 ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG, false);
    }

    public void showLongMsg(String msg) {
        showToast(msg, Toast.LENGTH_LONG, false);
    }

    /** A long message that takes the place of the one still showing, so that they never pile up. */
    public void showNoRepeatLongMsg(String msg) {
        showToast(msg, Toast.LENGTH_LONG, true);
    }

    private void showToast(final String msg, final int duration, final boolean replace) {
        final Context context = KGCommonApplication.getContext();
        if (context == null || msg == null) {
            return;
        }
        Runnable show = new Runnable() {
            @Override
            public void run() {
                if (replace && lastLongToast != null) {
                    lastLongToast.cancel();
                }
                Toast toast = Toast.makeText(context, msg, duration);
                if (replace) {
                    lastLongToast = toast;
                }
                toast.show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            mainHandler.post(show);
        }
    }

    /** Ends the app: its services are told to stop, and the app marks itself as exiting. */
    public void exit() {
        KGCommonApplication.isExiting = true;
        Context context = KGCommonApplication.getContext();
        if (context != null) {
            context.sendBroadcast(new Intent(KGCommonApplication.INTENT_ACTION_STOP_SERVICES)
                    .setPackage(context.getPackageName()));
        }
    }

    /** In debug builds, logs the object when it is still held a while after it should have gone. */
    public void watchRef(Object obj) {
        if (obj == null || !DebugLog.isDebugEnabled()) {
            return;
        }
        final WeakReference<Object> ref = new WeakReference<>(obj);
        final String name = obj.getClass().getName();
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Runtime.getRuntime().gc();
                if (ref.get() != null) {
                    DebugLog.debug(TAG, "still held after release: " + name);
                }
            }
        }, LEAK_CHECK_DELAY_MS);
    }

    /** Every message of the main thread's activity handler passes here after it is handled. */
    public void onMainMessage(Message msg) {
    }
}
