package com.zaltatro.common.app.monitor;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The binder that the monitor service hands out when the client binds: it gives each process of
 * the app its own link to the service.
 */
public interface RemoteBinder extends IInterface {

    RemoteMonitorService getService(String processName, int pid) throws RemoteException;

    final class Stub {
        static final String DESCRIPTOR = "com.zaltatro.common.app.monitor.RemoteBinder";
        static final int TRANSACTION_getService = IBinder.FIRST_CALL_TRANSACTION;

        private Stub() {
        }

        public static RemoteBinder asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof RemoteBinder) {
                return (RemoteBinder) local;
            }
            return new Proxy(obj);
        }

        private static class Proxy implements RemoteBinder {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public RemoteMonitorService getService(String processName, int pid) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(processName);
                    data.writeInt(pid);
                    remote.transact(TRANSACTION_getService, data, reply, 0);
                    reply.readException();
                    return RemoteMonitorService.Stub.asInterface(reply.readStrongBinder());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
