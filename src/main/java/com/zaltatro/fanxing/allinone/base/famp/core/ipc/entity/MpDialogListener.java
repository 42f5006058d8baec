/*
 * Defines a cross-process listener with two notifications that take no arguments, onShow and
 * onDismiss, in the AIDL Binder layout. A Proxy2 that asInterface returns for a remote binder
 * writes only the interface token and transacts the matching code; the Stub on the other side
 * checks the token and calls its own onShow or onDismiss. Neither call sends data or returns
 * anything beyond a possible exception.
 */
package com.zaltatro.fanxing.allinone.base.famp.core.ipc.entity;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface MpDialogListener extends IInterface {

    public void onShow() throws RemoteException;

    public void onDismiss() throws RemoteException;

    public static abstract class Stub extends Binder implements MpDialogListener {

        /**
         * Both processes must use this same token, or enforceInterface rejects the call.
         */
        private static final String DESCRIPTOR = "com.zaltatro.fanxing.allinone.base.famp.core.ipc.entity.IMPAIDLDialogListener";

        /**
         * onShow is the first call code and onDismiss the next one; both ends must agree on them.
         */
        static final int TRANSACTION_onShow = IBinder.FIRST_CALL_TRANSACTION;

        static final int TRANSACTION_onDismiss= IBinder.FIRST_CALL_TRANSACTION + 1;

        public static MpDialogListener asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // A local object found under DESCRIPTOR is returned directly and skips marshalling;
            // otherwise a remote proxy is made.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof MpDialogListener))) {
                return ((MpDialogListener) iin);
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
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onShow: {
                    // Rejects the call when the token does not match DESCRIPTOR.
                    data.enforceInterface(DESCRIPTOR);
                    this.onShow();
                    // Tells the proxy the call finished without an exception.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onDismiss: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onDismiss();
                    reply.writeNoException();
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy2 implements MpDialogListener {

            private IBinder remote;

            Proxy2(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onShow() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Synchronous call: blocks until the remote onShow returns, then readException
                    // rethrows any error it reported.
                    remote.transact(Stub.TRANSACTION_onShow, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    // Recycles both pooled parcels even if the transaction fails.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onDismiss() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Same pattern as onShow, using the dismiss code.
                    remote.transact(Stub.TRANSACTION_onDismiss, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

        }

    }

}
