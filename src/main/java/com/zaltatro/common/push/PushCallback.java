package com.zaltatro.common.push;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * What the push module tells a module that subscribed to a push tag (MsgCenterManager
 * .addPushCallback, MessagePusher.registerCallback): whether the server took the tag, or that the
 * subscription was cancelled. It travels as a binder to the push module's process; the app
 * implements it through Stub.
 */
public interface PushCallback extends IInterface {

    /** The server answered the tag's subscription: success, or the error code it gave. */
    void onTagResponsed(boolean success, String errorCode) throws RemoteException;

    void onCancelled() throws RemoteException;

    abstract class Stub extends Binder implements PushCallback {
        private static final String DESCRIPTOR = "com.zaltatro.common.push.PushCallback";
        static final int ON_TAG_RESPONSED = 1;
        static final int ON_CANCELLED = 2;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The local callback for a binder of this process, else a Proxy to the remote one; null for null. */
        public static PushCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof PushCallback) {
                return (PushCallback) local;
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
                case ON_TAG_RESPONSED:
                    data.enforceInterface(DESCRIPTOR);
                    onTagResponsed(data.readInt() != 0, data.readString());
                    reply.writeNoException();
                    return true;
                case ON_CANCELLED:
                    data.enforceInterface(DESCRIPTOR);
                    onCancelled();
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements PushCallback {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onTagResponsed(boolean success, String errorCode) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(success ? 1 : 0);
                    data.writeString(errorCode);
                    remote.transact(ON_TAG_RESPONSED, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onCancelled() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(ON_CANCELLED, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
