package com.zaltatro.common.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.SystemUtils;

/**
 * The app's broadcasts. Its own events go through the in-process LocalBroadcastManager; system
 * broadcasts (and app events sent to every process) through the Context.
 */
public final class BroadcastHelper {

    private BroadcastHelper() {
    }

    private static Context context() {
        return SystemUtils.getApplicationContext();
    }

    /** True once the application is up, so that broadcasts can be sent. */
    public static boolean canSend() {
        return context() != null;
    }

    public static void sendBroadcast(Intent intent) {
        Context context = context();
        if (context == null || intent == null) {
            return;
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /** With global true the intent also reaches the app's other processes. */
    public static void sendBroadcast(Intent intent, boolean global) {
        sendBroadcast(intent);
        Context context = context();
        if (global && context != null && intent != null) {
            Intent copy = new Intent(intent).setPackage(context.getPackageName());
            context.sendBroadcast(copy);
        }
    }

    /** Within the app's own process only. */
    public static void sendInnerBroadcast(Intent intent) {
        sendBroadcast(intent);
    }

    public static void send(Intent intent) {
        sendBroadcast(intent);
    }

    /** With global true the intent also reaches the app's other processes. */
    public static void send(Intent intent, boolean global) {
        sendBroadcast(intent, global);
    }

    public static void a(Intent intent) {
        sendBroadcast(intent);
    }

    public static void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        Context context = context();
        if (context == null || receiver == null || filter == null) {
            return;
        }
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
    }

    public static void unregisterReceiver(BroadcastReceiver receiver) {
        Context context = context();
        if (context == null || receiver == null) {
            return;
        }
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    public static void register(BroadcastReceiver receiver, IntentFilter filter) {
        registerReceiver(receiver, filter);
    }

    public static void unregister(BroadcastReceiver receiver) {
        unregisterReceiver(receiver);
    }

    public static void registerLocalReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        registerReceiver(receiver, filter);
    }

    public static void unregisterLocalReceiver(BroadcastReceiver receiver) {
        unregisterReceiver(receiver);
    }

    /** For broadcasts of the system (headset, network, screen...). */
    public static void registerSysReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        Context context = context();
        if (context != null && receiver != null) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        }
    }

    public static void unregisterSysReceiver(BroadcastReceiver receiver) {
        Context context = context();
        if (context == null || receiver == null) {
            return;
        }
        try {
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            DebugLog.e(e);
        }
    }
}
