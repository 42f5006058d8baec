package com.zaltatro.framework.service.player.common;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The caller's listener on the support process's common player: told when its load is replaced by
 * a newer one (the replaced session token and the position that playback had reached, ms).
 */
public interface IDataSourceListener extends IInterface {
    void onDataSourceChange(int token, int pos) throws RemoteException;

    abstract class Stub extends Binder implements IDataSourceListener {
        private static final String DESCRIPTOR = "com.zaltatro.framework.service.player.common.IDataSourceListener";
        static final int TRANSACTION_onDataSourceChange = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IDataSourceListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IDataSourceListener) {
                return (IDataSourceListener) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_onDataSourceChange) {
                data.enforceInterface(DESCRIPTOR);
                onDataSourceChange(data.readInt(), data.readInt());
                reply.writeNoException();
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IDataSourceListener {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onDataSourceChange(int token, int pos) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(token);
                    data.writeInt(pos);
                    remote.transact(TRANSACTION_onDataSourceChange, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
