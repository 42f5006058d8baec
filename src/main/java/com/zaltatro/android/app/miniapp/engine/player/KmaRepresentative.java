/*
 * Defines a one-method binder interface whose getName returns a String from whichever process
 * implements it. Stub is the receiving side: it registers under the descriptor string, and
 * onTransact dispatches TRANSACTION_getName to the local getName. asInterface returns the local
 * object when the binder lives in the same process. Otherwise it wraps the binder in Proxy2, which
 * writes the descriptor token, sends the call and reads back either an exception or the String.
 * Both sides must use the same descriptor and transaction code for a call to match.
 */
package com.zaltatro.android.app.miniapp.engine.player;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface KmaRepresentative extends IInterface {
    String getName() throws RemoteException;

    abstract class Stub extends Binder implements KmaRepresentative {

        public Stub() {
            // Registering the descriptor lets queryLocalInterface find this object inside its own
            // process, so asInterface can skip the proxy.
            attachInterface(this, "com.zaltatro.android.app.miniapp.engine.player.IKmaRepresentative");
        }

        public static KmaRepresentative asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("com.zaltatro.android.app.miniapp.engine.player.IKmaRepresentative");
            if (((iin != null) && (iin instanceof KmaRepresentative))) {
                return ((KmaRepresentative) iin);
            }
            return new KmaRepresentative.Stub.Proxy2(obj);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString("com.zaltatro.android.app.miniapp.engine.player.IKmaRepresentative");
                    return true;
                }
                case TRANSACTION_getName: {
                    // Throws SecurityException unless the parcel starts with the same token that
                    // Proxy2 writes.
                    data.enforceInterface("com.zaltatro.android.app.miniapp.engine.player.IKmaRepresentative");
                    String _result = this.getName();
                    // The exception header goes before the result because Proxy2 reads them back
                    // in that order.
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy2 implements KmaRepresentative {
            private IBinder remote;

            Proxy2(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public String getName() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken("com.zaltatro.android.app.miniapp.engine.player.IKmaRepresentative");
                    // Flags 0 make a blocking call, which returns only after the other side's
                    // onTransact has filled the reply.
                    this.remote.transact(Stub.TRANSACTION_getName, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }

        static final int TRANSACTION_getName = (IBinder.FIRST_CALL_TRANSACTION + 0);
    }
}
