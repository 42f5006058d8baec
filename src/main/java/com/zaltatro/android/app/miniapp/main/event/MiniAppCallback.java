/*
 * Carries one call, handleMsg, across a Binder boundary: it takes an optional android.os.Message
 * and returns a boolean. Stub is the receiving side, where onTransact unpacks the parcel and calls
 * the subclass's handleMsg. asInterface gives callers either the local Stub or a Proxy2 that turns
 * each call into a transaction. Both sides must agree on the descriptor, transaction code 1 and
 * the parcel layout: the request carries the interface token, a presence int and then the Message
 * if present, and the reply carries the exception status and then an int result.
 */
package com.zaltatro.android.app.miniapp.main.event;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Message;
import android.os.Parcel;
import android.os.RemoteException;

public interface MiniAppCallback extends IInterface {
    abstract class Stub extends Binder implements MiniAppCallback {
        /**
         * Code 1 equals IBinder.FIRST_CALL_TRANSACTION; Proxy2 sends it and onTransact matches it.
         */
        static final int TRANSACTION_handleMsg_0 = 1;
        private static final String DESCRIPTOR = "com.zaltatro.android.app.miniapp.main.ipc.IMiniAppCallback";

        public Stub() {
            // Registering under DESCRIPTOR lets queryLocalInterface in asInterface return this
            // object in the same process, so no parceling happens there.
            attachInterface(this, DESCRIPTOR);
        }

        public static MiniAppCallback asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            } else {
                IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
                // A remote binder, or a local object under this descriptor that does not implement
                // the interface, is wrapped in a proxy.
                if (queryLocalInterface == null || !(queryLocalInterface instanceof MiniAppCallback)) {
                    return new Proxy2(iBinder);
                }
                return (MiniAppCallback) queryLocalInterface;
            }
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            Message message;
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_handleMsg_0:
                    // Checks the token written by writeInterfaceToken in the proxy and throws
                    // SecurityException on mismatch.
                    data.enforceInterface(DESCRIPTOR);
                    // A leading 0 means a null Message and any other value means a Message
                    // follows, mirroring the write in Proxy2.handleMsg.
                    message = data.readInt() != 0 ? Message.CREATOR.createFromParcel(data) : null;
                    boolean handleMsg = handleMsg(message);
                    // The exception status must come before the result because the proxy calls
                    // readException before readInt.
                    reply.writeNoException();
                    reply.writeInt(handleMsg ? 1 : 0);
                    return true;
            }
            // Unknown codes fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy2 implements MiniAppCallback {
            private IBinder remote;

            Proxy2(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public boolean handleMsg(Message message) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    // This literal must stay identical to DESCRIPTOR or enforceInterface on the
                    // receiving side rejects the call.
                    obtain.writeInterfaceToken("com.zaltatro.android.app.miniapp.main.ipc.IMiniAppCallback");
                    if (message != null) {
                        obtain.writeInt(1);
                        message.writeToParcel(obtain, 0);
                    } else {
                        obtain.writeInt(0);
                    }
                    // Flags 0 make the call synchronous, so it blocks until the reply is filled.
                    this.remote.transact(Stub.TRANSACTION_handleMsg_0, obtain, obtain2, 0);
                    // Rethrows an exception that the receiving side wrote into the reply.
                    obtain2.readException();
                    return obtain2.readInt() != 0;
                } finally {
                    // Both parcels go back to the pool on every path, including when transact
                    // throws.
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
        }
    }

    boolean handleMsg(Message message) throws RemoteException;
}
