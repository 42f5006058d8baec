package com.zaltatro.ktv.framework.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Told by the KTV player when a seek has completed.
 */
public interface KtvStateListener extends IInterface {
    void onSeekComplete() throws RemoteException;

    /**
     * The binder side of the listener: the one call travels as code FIRST_CALL_TRANSACTION.
     */
    abstract class Stub extends Binder implements KtvStateListener {
        static final String DESCRIPTOR = "com.zaltatro.ktv.framework.service.KtvStateListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The listener itself in this process, else a proxy that calls it over binder. */
        public static KtvStateListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof KtvStateListener) {
                return (KtvStateListener) local;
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
            onSeekComplete();
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements KtvStateListener {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onSeekComplete() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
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
