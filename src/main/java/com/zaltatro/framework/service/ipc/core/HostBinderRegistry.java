package com.zaltatro.framework.service.ipc.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.service.ipc.remote.IpcClient;

/**
 * Lets a mini-app (KMA) process reach the services that the host process reaches. The host hands
 * the KMA its fetcher ({@link #getFetcher()}), a binder that answers a service key with the binder
 * the host has for it; the KMA keeps the fetcher ({@link #setBinder}) and publishes, in its own
 * {@link IpcHelper}, the host's binders of the fore and support services and of playback, so that
 * its {@link IpcClient} calls go to the same services as the host's.
 */
public class HostBinderRegistry {

    private static final int TRANSACTION_FETCH = IBinder.FIRST_CALL_TRANSACTION;
    private static final String DESCRIPTOR = "com.zaltatro.framework.service.ipc.core.HostBinderRegistry";
    private static final String[] SHARED_KEYS = {
            IpcClient.FORE_SANDS_KEY, IpcClient.SUPPORT_SANDS_KEY, RemoteConnector.PLAYBACK_KEY};

    private static IBinder fetcher;
    private static IBinder ownSands;

    private static class InstanceHolder {
        static final HostBinderRegistry INSTANCE = new HostBinderRegistry();
    }

    private IBinder hostFetcher;

    public static HostBinderRegistry getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /** Host side: the fetcher handed to the KMA processes. */
    public static synchronized IBinder getFetcher() {
        if (fetcher == null) {
            fetcher = new Binder() {
                @Override
                protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                    if (code != TRANSACTION_FETCH) {
                        return super.onTransact(code, data, reply, flags);
                    }
                    data.enforceInterface(DESCRIPTOR);
                    String key = data.readString();
                    reply.writeNoException();
                    reply.writeStrongBinder(hostBinderFor(key));
                    return true;
                }
            };
        }
        return fetcher;
    }

    /** The host's binder for key: the one published to it, or its own for its own services. */
    private static synchronized IBinder hostBinderFor(String key) {
        IBinder binder = IpcHelper.getService(key);
        if (binder == null && IpcClient.FORE_SANDS_KEY.equals(key) && KGCommonApplication.isForeProcess()) {
            if (ownSands == null) {
                ownSands = IpcClient.newBinder();
            }
            binder = ownSands;
        }
        return binder;
    }

    /** KMA side: keeps the host's fetcher and publishes the host's binders here. */
    public void setBinder(IBinder binder) {
        hostFetcher = binder;
        if (binder == null) {
            return;
        }
        for (String key : SHARED_KEYS) {
            IBinder service = fetch(key);
            if (service != null) {
                IpcHelper.publish(key, service);
            }
        }
    }

    /** The host's binder for the service key; null when the host has none or is gone. */
    public IBinder fetch(String key) {
        IBinder binder = hostFetcher;
        if (binder == null || !binder.isBinderAlive()) {
            return null;
        }
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeString(key);
            binder.transact(TRANSACTION_FETCH, data, reply, 0);
            reply.readException();
            return reply.readStrongBinder();
        } catch (RemoteException e) {
            DebugLog.printException(e);
            return null;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
