package com.zaltatro.ktv.framework.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Info callback of the KTV player that carries a data string beside what and extra.
 */
public interface KtvRecordListener extends IInterface {
    void onInfoData(int what, int extra, String data) throws RemoteException;

    /**
     * The binder side of the listener: its one call is code FIRST_CALL_TRANSACTION, its
     * arguments in order.
     */
    abstract class Stub extends Binder implements KtvRecordListener {
        static final String DESCRIPTOR = "com.zaltatro.ktv.framework.service.KtvRecordListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The listener itself in this process, else a proxy that calls it over binder. */
        public static KtvRecordListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof KtvRecordListener) {
                return (KtvRecordListener) local;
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
            String text = data.readString();
            onInfoData(what, extra, text);
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements KtvRecordListener {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onInfoData(int what, int extra, String data) throws RemoteException {
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    request.writeInterfaceToken(DESCRIPTOR);
                    request.writeInt(what);
                    request.writeInt(extra);
                    request.writeString(data);
                    remote.transact(FIRST_CALL_TRANSACTION, request, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    request.recycle();
                }
            }
        }
    }
}
