package com.zaltatro.android.third.api;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * The music API that KGMusicApiService binds for client apps: calls by name with a bundle of
 * arguments (answered at once, or later through a PlayerStateCallback), and the registering of
 * event listeners. A binder interface, so that other processes call it.
 */
public interface IKGMusicApi extends IInterface {

    Bundle callApi(String type, Bundle args) throws RemoteException;

    void callApiAsync(String type, Bundle args, PlayerStateCallback callback) throws RemoteException;

    Bundle registerEventListener(List<String> types, ApiEventListener listener) throws RemoteException;

    Bundle unregisterEventListener(List<String> types, ApiEventListener listener) throws RemoteException;

    abstract class Stub extends Binder implements IKGMusicApi {
        static final String DESCRIPTOR = "com.zaltatro.android.third.api.IKGMusicApi";
        static final int TRANSACTION_callApi = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_callApiAsync = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_registerEventListener = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_unregisterEventListener = IBinder.FIRST_CALL_TRANSACTION + 3;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The local API itself in the same process, else a proxy that calls the binder. */
        public static IKGMusicApi asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IKGMusicApi) {
                return (IKGMusicApi) local;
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
                case TRANSACTION_callApi: {
                    data.enforceInterface(DESCRIPTOR);
                    String type = data.readString();
                    Bundle result = callApi(type, readBundle(data));
                    reply.writeNoException();
                    writeBundle(reply, result);
                    return true;
                }
                case TRANSACTION_callApiAsync: {
                    data.enforceInterface(DESCRIPTOR);
                    String type = data.readString();
                    Bundle args = readBundle(data);
                    callApiAsync(type, args, PlayerStateCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_registerEventListener:
                case TRANSACTION_unregisterEventListener: {
                    data.enforceInterface(DESCRIPTOR);
                    List<String> types = data.createStringArrayList();
                    ApiEventListener listener = ApiEventListener.Stub.asInterface(data.readStrongBinder());
                    Bundle result = code == TRANSACTION_registerEventListener
                            ? registerEventListener(types, listener) : unregisterEventListener(types, listener);
                    reply.writeNoException();
                    writeBundle(reply, result);
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /** A bundle goes as a presence flag (1 or 0) and, when present, its parcel. */
        static void writeBundle(Parcel parcel, Bundle bundle) {
            if (bundle != null) {
                parcel.writeInt(1);
                bundle.writeToParcel(parcel, 0);
            } else {
                parcel.writeInt(0);
            }
        }

        static Bundle readBundle(Parcel parcel) {
            return parcel.readInt() != 0 ? Bundle.CREATOR.createFromParcel(parcel) : null;
        }

        private static class Proxy implements IKGMusicApi {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public Bundle callApi(String type, Bundle args) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(type);
                    writeBundle(data, args);
                    remote.transact(TRANSACTION_callApi, data, reply, 0);
                    reply.readException();
                    return readBundle(reply);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void callApiAsync(String type, Bundle args, PlayerStateCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(type);
                    writeBundle(data, args);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(TRANSACTION_callApiAsync, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public Bundle registerEventListener(List<String> types, ApiEventListener listener) throws RemoteException {
                return callListener(TRANSACTION_registerEventListener, types, listener);
            }

            @Override
            public Bundle unregisterEventListener(List<String> types, ApiEventListener listener) throws RemoteException {
                return callListener(TRANSACTION_unregisterEventListener, types, listener);
            }

            private Bundle callListener(int code, List<String> types, ApiEventListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStringList(types);
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                    return readBundle(reply);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
