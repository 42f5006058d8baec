package com.zaltatro.common.notify.listener;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

/** Makes the notification that shows a title and a text and opens contentIntent when tapped. */
public interface NotifBuilder {
    Notification build(Context context, String title, String content, PendingIntent contentIntent);
}
