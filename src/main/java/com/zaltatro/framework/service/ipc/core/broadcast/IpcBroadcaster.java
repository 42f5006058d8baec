package com.zaltatro.framework.service.ipc.core.broadcast;

import android.content.Context;
import android.content.Intent;

import com.zaltatro.common.utils.SystemUtils;

/**
 * Tells the app's other processes that something changed: a broadcast within the app naming the
 * class and the change, for their receivers to act on.
 */
public class IpcBroadcaster {
    public static final String ACTION = "com.zaltatro.android.action.ipc_broadcast";

    public static void broadcast(String className, String event) {
        Context context = SystemUtils.getApplicationContext();
        if (context == null) {
            return;
        }
        Intent intent = new Intent(ACTION);
        intent.setPackage(context.getPackageName());
        intent.putExtra("class", className);
        intent.putExtra("event", event);
        context.sendBroadcast(intent);
    }
}
