package com.zaltatro.framework.service.ipc.remote;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.framework.service.ipc.core.IpcHelper;
import com.zaltatro.framework.service.ipc.peripheral.IpcException;

/**
 * Calls a numbered service (ServiceLocator's keys) in the process that hosts it: keys below 2000
 * live in the fore process, keys from 2000 in the support process, the one that runs
 * SupportService. A service of this process is called directly; one of the other process goes
 * through the SandsManager binder that the other process published (see {@link #newBinder()}).
 */
public class IpcClient {

    public static final String FORE_SANDS_KEY = "@1:@manual:SandsManager";
    public static final String SUPPORT_SANDS_KEY = "@2:@manual:SandsManager";
    private static final String SUPPORT_SERVICE =
            "com.zaltatro.framework.service.ipc.peripheral.connect.SupportService";

    private static volatile IpcService services;

    /** Sets the services of this process (the app's ServiceLocator). */
    public static void setServices(IpcService ipcService) {
        services = ipcService;
    }

    /** True when the process that hosts the service key is this process. */
    public static boolean isLocalService(int serviceKey) {
        Context context = KGCommonApplication.getContext();
        if (context == null) {
            return true;
        }
        String current = KGCommonApplication.getProcessName();
        if (current == null) {
            current = context.getApplicationInfo().processName;
        }
        return hostProcess(context, serviceKey).equals(current);
    }

    private static String hostProcess(Context context, int serviceKey) {
        if (serviceKey < 2000) {
            return context.getApplicationInfo().processName;
        }
        try {
            return context.getPackageManager()
                    .getServiceInfo(new ComponentName(context, SUPPORT_SERVICE), 0).processName;
        } catch (PackageManager.NameNotFoundException e) {
            return KGCommonApplication.SUPPORT_PROCESS_NAME;
        }
    }

    /** Calls a method of the service and waits; the results are put into args. */
    public static void call(int serviceKey, int methodKey, Bundle args)
            throws IpcException, RemoteException {
        if (isLocalService(serviceKey)) {
            local(serviceKey).onRemoteCall(methodKey, args);
        } else {
            remote(serviceKey).invokeWithResult(serviceKey, methodKey, args);
        }
    }

    /** Calls a method of the service without waiting for it; a failure is only logged. */
    public static void callOneWay(int serviceKey, int methodKey, Bundle args) {
        try {
            if (isLocalService(serviceKey)) {
                local(serviceKey).onRemoteCall(methodKey, args);
            } else {
                remote(serviceKey).invokeOneWay(serviceKey, methodKey, args);
            }
        } catch (IpcException | RemoteException e) {
            e.printStackTrace();
        }
    }

    private static IpcCallback local(int serviceKey) throws IpcException {
        IpcService ipcService = services;
        IpcCallback callback = ipcService == null ? null : ipcService.getService(serviceKey);
        if (callback == null) {
            throw new IpcException("no service " + serviceKey + " in this process");
        }
        return callback;
    }

    private static SandsManager remote(int serviceKey) throws IpcException {
        IBinder binder = IpcHelper.getService(serviceKey < 2000 ? FORE_SANDS_KEY : SUPPORT_SANDS_KEY);
        if (binder == null || !binder.isBinderAlive()) {
            throw new IpcException("process of service " + serviceKey + " is not connected");
        }
        return SandsManager.SandsManagerStub.asInterface(binder);
    }

    /** The binder through which the other process calls this process's services. */
    public static IBinder newBinder() {
        return new SandsManager.SandsManagerStub() {
            @Override
            public void invokeWithResult(int serviceKey, int methodKey, Bundle args) throws RemoteException {
                try {
                    local(serviceKey).onRemoteCall(methodKey, args);
                } catch (IpcException e) {
                    throw new RemoteException(e.getMessage());
                }
            }

            @Override
            public void invokeOneWay(int serviceKey, int methodKey, Bundle args) {
                callOneWay(serviceKey, methodKey, args);
            }
        };
    }
}
