/*
 * Stand-in for the Mi push SDK's service (com.xiaomi.push.service): the SDK is not part of this
 * build, so the service holds no connection and stops when asked to do anything.
 */
package com.xiaomi.push.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class XMPushService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
