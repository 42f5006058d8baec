package com.zaltatro.ktv.framework.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Info callback of the KTV player or recorder: what and extra as the engine reports them.
 */
public interface KtvInfoListener extends IInterface {
    void onInfo(int what, int extra) throws RemoteException;

    /**
     * The binder side of the listener: its one call is code FIRST_CALL_TRANSACTION, its
     * arguments in order.
     */
    abstract class Stub extends Binder implements KtvInfoListener {
        static final String DESCRIPTOR = "com.zaltatro.ktv.framework.service.KtvInfoListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The listener itself in this process, else a proxy that calls it over binder. */
        public static KtvInfoListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof KtvInfoListener) {
                return (KtvInfoListener) local;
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
            int what = data.readInt();
            int extra = data.readInt();
            onInfo(what, extra);
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements KtvInfoListener {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onInfo(int what, int extra) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(what);
                    data.writeInt(extra);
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
