/*
 * Defines a two-method success and failure callback that works across processes over Binder, in
 * the layout AIDL generates. Stub is the receiving side: onTransact decodes each call and
 * dispatches it to its own onSuccess or onFail. Proxy2 is the sending side: it packs the arguments
 * into a Parcel and transacts them to the remote Stub. asInterface picks between the two, and both
 * ends must share DESCRIPTOR and the transaction codes.
 */
package com.zaltatro.fanxing.allinone.base.famp.core.ipc.entity;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface MpAidlCallback extends IInterface {

    public static abstract class Stub extends Binder implements MpAidlCallback {

        /**
         * Interface token; enforceInterface rejects calls whose token differs, so both processes
         * must use the same string.
         */
        private static final String DESCRIPTOR = "com.zaltatro.fanxing.allinone.base.famp.core.ipc.entity.IMPAIDLCallback";

        /**
         * Both ends must use the same codes: onSuccess is the first call code and onFail the next
         * one.
         */
        static final int TRANSACTION_onSuccess = IBinder.FIRST_CALL_TRANSACTION;

        static final int TRANSACTION_onFail = IBinder.FIRST_CALL_TRANSACTION + 1;

        /**
         * Registers this object under DESCRIPTOR so queryLocalInterface finds it within the same
         * process.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static MpAidlCallback asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // Same-process callers get the Stub itself and skip marshalling; otherwise a Proxy2
            // wraps the remote binder.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof MpAidlCallback))) {
                return ((MpAidlCallback) iin);
            }
            return new Proxy2(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    // Answers the standard descriptor query with DESCRIPTOR.
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onSuccess: {
                    data.enforceInterface(DESCRIPTOR);
                    AIDLDataTransporter _arg0;
                    // A leading int says whether a transporter follows; 0 means the argument is
                    // null.
                    if ((0 != data.readInt())) {
                        _arg0 = AIDLDataTransporter.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.onSuccess(_arg0);
                    reply.writeNoException();
                    // Writes the argument back after the call so the proxy can copy any changes
                    // into the caller's object, giving it in-out behaviour.
                    if ((_arg0 != null)) {
                        reply.writeInt(1);
                        _arg0.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_onFail: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    // Arguments are read in the order Proxy2.onFail wrote them: code first, then
                    // message.
                    _arg0 = data.readInt();
                    String _arg1;
                    _arg1 = data.readString();
                    this.onFail(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                default: {
                    // Unknown codes go to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy2 implements MpAidlCallback {

            private IBinder remote;

            Proxy2(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onSuccess(AIDLDataTransporter dataTransporter) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((dataTransporter != null)) {
                        _data.writeInt(1);
                        dataTransporter.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Flags 0 makes the call synchronous: the thread blocks until the remote
                    // onSuccess returns.
                    remote.transact(Stub.TRANSACTION_onSuccess, _data, _reply, 0);
                    // Rethrows an exception reported by the remote side.
                    _reply.readException();
                    // Copies the returned transporter over the caller's object.
                    if ((0 != _reply.readInt())) {
                        dataTransporter.readFromParcel(_reply);
                    }
                } finally {
                    // Parcels come from a pool and are returned to it even when the call throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onFail(int errorCode, String errorMsg) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(errorCode);
                    _data.writeString(errorMsg);
                    remote.transact(Stub.TRANSACTION_onFail, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    public void onSuccess(AIDLDataTransporter dataTransporter) throws RemoteException;

    public void onFail(int errorCode, String errorMsg) throws RemoteException;

}
