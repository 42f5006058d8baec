package com.zaltatro.android.notify;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

import com.zaltatro.common.notify.listener.NotifBuilder;
import com.zaltatro.framework.service.notification.NotificationChannels;

/** The app's message notification: title and text on the general channel, gone once tapped. */
public class KGMsgNotifBuilder implements NotifBuilder {
    @Override
    public Notification build(Context context, String title, String content, PendingIntent contentIntent) {
        NotificationChannels.createChannel(context, NotificationChannels.NORMAL, false);
        return new NotificationCompat.Builder(context, NotificationChannels.NORMAL)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(title)
                .setContentText(content)
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .build();
    }
}
