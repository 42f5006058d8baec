package com.zaltatro.android.appwidget;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Pending intents of the widget buttons: each starts the command service named in its intent
 * (see CommandIntentAcceptor). From Android 6 the intent is made immutable, since a button's
 * command never changes.
 */
public class PendingIntentHelper {

    private PendingIntentHelper() {
    }

    /** The pending intent, or null when the system refuses to make one. */
    public static PendingIntent create(Context context, int requestCode, Intent intent, int flags) {
        if (context == null || intent == null) {
            return null;
        }
        int allFlags = flags;
        if (Build.VERSION.SDK_INT >= 23) {
            allFlags |= PendingIntent.FLAG_IMMUTABLE;
        }
        try {
            return PendingIntent.getService(context, requestCode, intent, allFlags);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
