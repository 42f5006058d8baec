package com.zaltatro.ktv.framework.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Told by the KTV player when the stream must fall back to a lower quality; the argument is the level to fall back to.
 */
public interface KtvVolumeListener extends IInterface {
    void onFallback(int level) throws RemoteException;

    /**
     * The binder side of the listener: its one call is code FIRST_CALL_TRANSACTION, its
     * arguments in order.
     */
    abstract class Stub extends Binder implements KtvVolumeListener {
        static final String DESCRIPTOR = "com.zaltatro.ktv.framework.service.KtvVolumeListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The listener itself in this process, else a proxy that calls it over binder. */
        public static KtvVolumeListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof KtvVolumeListener) {
                return (KtvVolumeListener) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != FIRST_CALL_TRANSACTION) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            int level = data.readInt();
            onFallback(level);
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements KtvVolumeListener {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onFallback(int level) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(level);
                    remote.transact(FIRST_CALL_TRANSACTION, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
