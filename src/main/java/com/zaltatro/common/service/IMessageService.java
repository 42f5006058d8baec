/*
 * Defines a Binder contract of five calls that take and return nothing, with a stub that the
 * serving side extends and a proxy that callers reach through asInterface. A call through the
 * proxy writes the interface token and then a track id from StackTraceHelper into a parcel and
 * transacts synchronously. The stub reads the token and the id in that same order, runs the
 * implementation and writes a success header, which the proxy reads back to rethrow any remote
 * failure. Around each call both sides hand the reply to StackTraceHelper, so the write and read
 * order of token and id must stay the same on both sides.
 */
package com.zaltatro.common.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.zaltatro.framework.common.utils.stacktrace.StackTraceHelper;

public interface IMessageService extends IInterface {

    abstract class MessageServiceStub extends Binder implements IMessageService {

        public MessageServiceStub() {
            // Registering the descriptor is what lets queryLocalInterface in asInterface return
            // this object itself when the caller is in the same process.
            attachInterface(this, "com.zaltatro.common.service.IMessageService");
        }

        /**
         * A null binder gives null. A binder holding a local IMessageService is returned as it is,
         * so calls become plain method calls with no parcels. Any other binder is wrapped in a new
         * proxy on every call.
         */
        public static IMessageService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("com.zaltatro.common.service.IMessageService");
            if (iin != null && iin instanceof IMessageService) {
                return (IMessageService) iin;
            }
            return new MessageServiceProxy(obj);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The implementation runs first, so StackTraceHelper.onTransactFinished sees the reply
            // after it has been written. This happens for every code, including codes passed on to
            // the Binder default.
            boolean ret = dispatchTransact(code, data, reply, flags);
            StackTraceHelper.onTransactFinished(code, reply);
            return ret;
        }

        private boolean dispatchTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // The descriptor query answers without checking a token, so a caller can learn the
                // interface name before making any call.
                case INTERFACE_TRANSACTION: {
                    reply.writeString("com.zaltatro.common.service.IMessageService");
                    return true;
                }
                case TRANSACTION_notifyLoginSuccess: {
                    // The token that the proxy wrote first is checked here. readTrackId then
                    // consumes the value that writeTrackId added, so changing the order on only
                    // one side would shift every later read.
                    data.enforceInterface("com.zaltatro.common.service.IMessageService");
                    StackTraceHelper.readTrackId(data);
                    notifyLoginSuccess();
                    // writeNoException records success, so the proxy's readException returns
                    // normally.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_notifyLogout: {
                    data.enforceInterface("com.zaltatro.common.service.IMessageService");
                    StackTraceHelper.readTrackId(data);
                    notifyLogout();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_initPush: {
                    data.enforceInterface("com.zaltatro.common.service.IMessageService");
                    StackTraceHelper.readTrackId(data);
                    initPush();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_releasePush: {
                    data.enforceInterface("com.zaltatro.common.service.IMessageService");
                    StackTraceHelper.readTrackId(data);
                    releasePush();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_reserved: {
                    data.enforceInterface("com.zaltatro.common.service.IMessageService");
                    StackTraceHelper.readTrackId(data);
                    reserved();
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes this interface doesn't define fall through to Binder's own handling of system
            // transactions.
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Client side of the contract. It holds only the remote binder, and every call turns into
         * one transaction on it.
         */
        private static class MessageServiceProxy implements IMessageService {

            private IBinder remote;

            MessageServiceProxy(IBinder obj) {
                remote = obj;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void notifyLoginSuccess() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                // Starts at -1 so the finally block still has a value to pass if writing the token
                // or the id throws before writeTrackId returns.
                int _ferraShieldTrackId = -1;
                try {
                    _data.writeInterfaceToken("com.zaltatro.common.service.IMessageService");
                    _ferraShieldTrackId = StackTraceHelper.writeTrackId(_data);
                    // Flag 0 makes the call synchronous: this thread blocks until the stub returns
                    // and the reply is filled.
                    remote.transact(TRANSACTION_notifyLoginSuccess, _data, _reply, 0);
                    // Rethrows the exception that the serving side wrote into the reply, if there
                    // is one.
                    _reply.readException();
                } finally {
                    // Runs on success and on failure, so the helper always sees the reply with its
                    // id and both pooled parcels are always recycled.
                    StackTraceHelper.onReplyReceived(_reply, _ferraShieldTrackId);
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void notifyLogout() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _ferraShieldTrackId = -1;
                try {
                    _data.writeInterfaceToken("com.zaltatro.common.service.IMessageService");
                    _ferraShieldTrackId = StackTraceHelper.writeTrackId(_data);
                    remote.transact(TRANSACTION_notifyLogout, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    StackTraceHelper.onReplyReceived(_reply, _ferraShieldTrackId);
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void initPush() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _ferraShieldTrackId = -1;
                try {
                    _data.writeInterfaceToken("com.zaltatro.common.service.IMessageService");
                    _ferraShieldTrackId = StackTraceHelper.writeTrackId(_data);
                    remote.transact(TRANSACTION_initPush, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    StackTraceHelper.onReplyReceived(_reply, _ferraShieldTrackId);
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void releasePush() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _ferraShieldTrackId = -1;
                try {
                    _data.writeInterfaceToken("com.zaltatro.common.service.IMessageService");
                    _ferraShieldTrackId = StackTraceHelper.writeTrackId(_data);
                    remote.transact(TRANSACTION_releasePush, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    StackTraceHelper.onReplyReceived(_reply, _ferraShieldTrackId);
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void reserved() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _ferraShieldTrackId = -1;
                try {
                    _data.writeInterfaceToken("com.zaltatro.common.service.IMessageService");
                    _ferraShieldTrackId = StackTraceHelper.writeTrackId(_data);
                    remote.transact(TRANSACTION_reserved, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    StackTraceHelper.onReplyReceived(_reply, _ferraShieldTrackId);
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Codes are numbered from FIRST_CALL_TRANSACTION in declaration order. Both processes must
         * use the same numbering, because a code reaching a server with other numbers invokes a
         * different method.
         */
        static final int TRANSACTION_notifyLoginSuccess = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_notifyLogout = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_initPush = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_releasePush = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_reserved = IBinder.FIRST_CALL_TRANSACTION + 4;
    }

    /**
     * Through a proxy each of these calls blocks the caller until the serving side returns, and
     * can throw RemoteException.
     */
    void notifyLoginSuccess() throws RemoteException;

    void notifyLogout() throws RemoteException;

    void initPush() throws RemoteException;

    void releasePush() throws RemoteException;

    void reserved() throws RemoteException;
}
