package com.zaltatro.common.service;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started by KGMessageService before it goes to the foreground: it takes the same notification id
 * and leaves at once, taking the notification with it, so the message service runs in the
 * foreground without a notification showing.
 */
public class GrayInnerService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startForeground(1001, new Notification());
        stopForeground(true);
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
