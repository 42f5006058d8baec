package com.zaltatro.android.zego;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder callback that the stream service answers once its player is loaded:
 * {@link #onResult(boolean)} says whether a player is now available. The stub side reads the
 * boolean as an int (1 for true), the proxy side writes it so.
 */
public interface ZegoCallback extends IInterface {

    String DESCRIPTOR = "com.zaltatro.android.zego.IZegoCallback";

    void onResult(boolean success) throws RemoteException;

    /** Server side: receives onResult calls from another process, or is called directly in-process. */
    abstract class ZegoCallbackStub extends Binder implements ZegoCallback {

        static final int TRANSACTION_onResult = IBinder.FIRST_CALL_TRANSACTION;

        public ZegoCallbackStub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The in-process callback behind the binder, else a proxy to it; null for a null binder. */
        public static ZegoCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ZegoCallback) {
                return (ZegoCallback) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onResult:
                    data.enforceInterface(DESCRIPTOR);
                    boolean success = data.readInt() != 0;
                    onResult(success);
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements ZegoCallback {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onResult(boolean success) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(success ? 1 : 0);
                    remote.transact(TRANSACTION_onResult, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
