package com.zaltatro.framework.service.ipc.client.command;

import android.content.Intent;

import com.zaltatro.common.app.KGCommonApplication;

/**
 * Sends a numbered command to the background service process as a broadcast: the command id, a
 * flag and a value ride as extras.
 */
public class ServiceCommand {

    public static final String ACTION = "com.zaltatro.android.action.service_command";

    public static void send(int command, boolean flag, long value) {
        Intent intent = new Intent(ACTION);
        intent.putExtra("command", command);
        intent.putExtra("flag", flag);
        intent.putExtra("value", value);
        if (KGCommonApplication.getContext() != null) {
            intent.setPackage(KGCommonApplication.getContext().getPackageName());
            KGCommonApplication.getContext().sendBroadcast(intent);
        }
    }
}
