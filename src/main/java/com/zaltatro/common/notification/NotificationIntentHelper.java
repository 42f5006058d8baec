package com.zaltatro.common.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.zaltatro.framework.service.CommandIntentAcceptor;

/**
 * The pending intents of the playback notification's buttons: each starts the command service
 * (CommandIntentAcceptor) with its action, as the service's dispatchCommand reads it.
 */
public class NotificationIntentHelper {

    private static NotificationIntentHelper instance;

    private final Context context;

    private NotificationIntentHelper(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized NotificationIntentHelper getInstance(Context context) {
        if (instance == null) {
            instance = new NotificationIntentHelper(context);
        }
        return instance;
    }

    public PendingIntent getPendingIntent(String action) {
        Intent intent = new Intent(action).putExtra("com.zaltatro.android.STATUSBAR_FLAG", true);
        intent.setComponent(CommandIntentAcceptor.getComponentName());
        return PendingIntent.getService(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
