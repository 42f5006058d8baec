package com.zaltatro.framework.service.ipc.impl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.zaltatro.framework.service.ipc.core.ItemInfo;
import com.zaltatro.framework.service.ipc.core.RemoteConnector;
import com.zaltatro.framework.service.ipc.peripheral.ServiceRouter;

/**
 * The connector that ServiceRouter.newConnector makes for the fore and the support process: it
 * binds the other process's service with auto-create, so that Android starts that process, whose
 * services publish themselves when it starts (SupportService: AppManager.initialize).
 */
public class DefaultConnector implements ItemInfo, ServiceConnection {

    @Override
    public void connect(Context context) {
        Class<? extends RemoteConnector.AdhesiveService> service = ServiceRouter.getServiceClass();
        if (service != null) {
            context.bindService(new Intent(context, service), this, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }
}
