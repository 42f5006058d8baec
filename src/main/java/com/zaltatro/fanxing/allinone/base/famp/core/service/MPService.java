/*
 * Runs the process setup each time the service is started and undoes it when the service is
 * destroyed, ending its own process if ProcessUtils reports that it is the dedicated one.
 */
package com.zaltatro.fanxing.allinone.base.famp.core.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Process;

import com.zaltatro.fanxing.allinone.base.a.a.Logger;
import com.zaltatro.fanxing.allinone.base.famp.core.process.ProcessInitializer;
import com.zaltatro.fanxing.allinone.base.famp.core.ipc.crash.ProcessUtils;

public class MPService extends Service {
    @Override // android.app.Service
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so every bind request is refused.
        return null;
    }

    @Override // android.app.Service
    public void onCreate() {
        super.onCreate();
        Logger.debug("FAMP", "MPService onCreate");
    }

    @Override // android.app.Service
    public int onStartCommand(Intent intent, int i, int i2) {
        Logger.debug("FAMP", "MPService onStartCommand");
        Logger.debug("FAMP", "MPService MPProcessInitializer.init:" + ProcessInitializer.init(getApplicationContext(), intent));
        // 2 is Service.START_NOT_STICKY, so after the system kills the process the service is not
        // recreated unless new start requests are pending.
        return 2;
    }

    @Override // android.app.Service
    public void onDestroy() {
        super.onDestroy();
        // Release has to run before killProcess, because nothing after the kill executes.
        ProcessInitializer.release(getApplicationContext());
        if (ProcessUtils.isFampProcess(getApplicationContext())) {
            Process.killProcess(Process.myPid());
        }
    }
}
