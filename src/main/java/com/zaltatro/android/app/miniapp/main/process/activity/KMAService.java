package com.zaltatro.android.app.miniapp.main.process.activity;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.zaltatro.android.app.miniapp.main.process.HostBinderEvent;
import com.zaltatro.framework.service.ipc.peripheral.BinderCarrier;

import de.greenrobot.event.EventBus;

/**
 * The service of one mini app process: when the host process starts it again with its binder
 * (after the link between the two broke), the process's activity links to that binder.
 */
public abstract class KMAService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle extras = intent != null ? intent.getExtras() : null;
        if (extras != null) {
            extras.setClassLoader(BinderCarrier.class.getClassLoader());
            BinderCarrier host = extras.getParcelable("key_host_binder");
            if (host != null && host.getBinder() != null) {
                EventBus.getDefault().post(new HostBinderEvent(host.getBinder()));
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
