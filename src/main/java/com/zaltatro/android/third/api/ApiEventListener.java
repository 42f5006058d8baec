package com.zaltatro.android.third.api;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The listener a client app registers with IKGMusicApi.registerEventListener: it hears the app's
 * events by name ("API_EVENT_PLAY_STATE_CHANGED", "API_EVENT_PLAY_SONG_CHANGED"...) with their
 * arguments. A binder interface; two listeners are the same when they stand for the same binder,
 * so that unregistering finds the one registered.
 */
public interface ApiEventListener extends IInterface {

    void onEvent(String name, Bundle args) throws RemoteException;

    abstract class Stub extends Binder implements ApiEventListener {
        static final String DESCRIPTOR = "com.zaltatro.android.third.api.ApiEventListener";
        static final int TRANSACTION_onEvent = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The local listener itself in the same process, else a proxy that calls the binder. */
        public static ApiEventListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ApiEventListener) {
                return (ApiEventListener) local;
            }
            return new Proxy(obj);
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
                case TRANSACTION_onEvent:
                    data.enforceInterface(DESCRIPTOR);
                    String name = data.readString();
                    onEvent(name, data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements ApiEventListener {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onEvent(String name, Bundle args) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(name);
                    if (args != null) {
                        data.writeInt(1);
                        args.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_onEvent, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean equals(Object o) {
                return o instanceof Proxy && ((Proxy) o).remote.equals(remote);
            }

            @Override
            public int hashCode() {
                return remote.hashCode();
            }
        }
    }
}
