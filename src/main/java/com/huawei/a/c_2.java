/*
 * Binder IPC contract for a remote card service, with both ends of the call. The proxy a_3 writes
 * the interface descriptor token and then each argument into a Parcel, sends it under a fixed
 * transaction code from 1 to 5, and reads back any exception and result. The stub a_2 reads the
 * same values in the same order in onTransact and forwards them to the abstract methods. A
 * nullable Bundle or RemoteViews is sent as a flag, 1 followed by its contents or 0 alone.
 * StackTraceHelper hooks run around every outgoing transaction and after each incoming argument
 * read and dispatch.
 */
package com.huawei.a;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.widget.RemoteViews;

import com.zaltatro.framework.common.utils.stacktrace.StackTraceHelper;

/**
 * Transaction codes follow the declaration order below, from 1 for a(String, Bundle) to 5 for
 * b(int); proxy and stub must keep the same mapping.
 */
public interface c_2 extends IInterface {
    int a(String intent, Bundle data) throws RemoteException;

    void a(int cardId, RemoteViews view, Bundle extras) throws RemoteException;

    void a(int cardId) throws RemoteException;

    void a(int cardId, Bundle extras) throws RemoteException;

    Bundle b(int cardId) throws RemoteException;


    /**
     * A service subclasses this and implements the five methods; each incoming transaction is
     * decoded and routed to one of them.
     */
    public static abstract class a_2 extends Binder implements c_2 {
        /**
         * Client-side proxy around a remote IBinder; every method writes the token first and then
         * the arguments in exactly the order the stub reads them.
         */
        private static class a_3 implements c_2 {
            private IBinder a;

            a_3(IBinder remote) {
                this.a = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the wrapped remote binder, so the proxy can be handed back across IPC as
                // that binder.
                return this.a;
            }

            @Override
            public int a(String intent, Bundle extra) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                // Stays -1 if writing the parcel throws before beforeTransact runs, so
                // afterTransact in finally still gets a defined id.
                int stackTraceId = -1;
                try {
                    // The stub's enforceInterface checks this token, and a call with a different
                    // token is rejected on the remote side.
                    data.writeInterfaceToken("com.huawei.hicar.IRemoteCardService");
                    data.writeString(intent);
                    // Writes a presence flag first; e.g. a null bundle writes only 0, and a
                    // non-null one writes 1 followed by the bundle's contents.
                    if (extra != null) {
                        data.writeInt(1);
                        extra.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    stackTraceId = StackTraceHelper.beforeTransact(data);
                    // Flags 0 make this a synchronous call, so the thread blocks until the reply
                    // parcel is filled.
                    this.a.transact(1, data, reply, 0);
                    // Must come before readInt: it consumes the exception header and rethrows any
                    // remote failure, so the header is never read as the result.
                    reply.readException();
                    return reply.readInt();
                } finally {
                    StackTraceHelper.afterTransact(reply, stackTraceId);
                    reply.recycle();
                    // The finally block recycles both parcels on every path, including when
                    // transact or readException throws.
                    data.recycle();
                }
            }

            @Override
            public void a(int cardId, RemoteViews remoteViews, Bundle extra) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int stackTraceId = -1;
                try {
                    data.writeInterfaceToken("com.huawei.hicar.IRemoteCardService");
                    data.writeInt(cardId);
                    // Two independent flags are written, views first and then the bundle; e.g.
                    // null views with a non-null bundle gives cardId, 0, 1, then the bundle data.
                    if (remoteViews != null) {
                        data.writeInt(1);
                        remoteViews.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (extra != null) {
                        data.writeInt(1);
                        extra.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    stackTraceId = StackTraceHelper.beforeTransact(data);
                    this.a.transact(2, data, reply, 0);
                    // Nothing is returned, but reading the header still turns a remote failure
                    // into an exception here.
                    reply.readException();
                } finally {
                    StackTraceHelper.afterTransact(reply, stackTraceId);
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void a(int cardId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int stackTraceId = -1;
                try {
                    data.writeInterfaceToken("com.huawei.hicar.IRemoteCardService");
                    data.writeInt(cardId);
                    stackTraceId = StackTraceHelper.beforeTransact(data);
                    // Code 3 carries only the card id.
                    this.a.transact(3, data, reply, 0);
                    reply.readException();
                } finally {
                    StackTraceHelper.afterTransact(reply, stackTraceId);
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void a(int cardId, Bundle extra) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int stackTraceId = -1;
                try {
                    data.writeInterfaceToken("com.huawei.hicar.IRemoteCardService");
                    data.writeInt(cardId);
                    if (extra != null) {
                        data.writeInt(1);
                        extra.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    stackTraceId = StackTraceHelper.beforeTransact(data);
                    // Code 4 sends the card id plus an optional bundle.
                    this.a.transact(4, data, reply, 0);
                    reply.readException();
                } finally {
                    StackTraceHelper.afterTransact(reply, stackTraceId);
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public Bundle b(int cardId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int stackTraceId = -1;
                try {
                    data.writeInterfaceToken("com.huawei.hicar.IRemoteCardService");
                    data.writeInt(cardId);
                    stackTraceId = StackTraceHelper.beforeTransact(data);
                    this.a.transact(5, data, reply, 0);
                    reply.readException();
                    // A flag of 0 means the service returned null, so no Bundle follows in the
                    // reply.
                    Bundle result = reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(reply) : null;
                    return result;
                } finally {
                    StackTraceHelper.afterTransact(reply, stackTraceId);
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        /**
         * Returns null for a null binder. When the binder's local interface is a c_2 in this
         * process it is returned directly, so calls skip parceling; otherwise the binder is
         * wrapped in a proxy.
         */
        public static c_2 a(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("com.huawei.hicar.IRemoteCardService");
            if (iin == null || !(iin instanceof c_2)) {
                return new a_3(obj);
            }
            return (c_2) iin;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // onTransactFinished runs only after dispatch returns normally, whether the code was
            // handled here or passed to Binder.
            boolean handled = a(code, data, reply, flags);
            StackTraceHelper.onTransactFinished(code, reply);
            return handled;
        }

        /**
         * Code 1 is handled at the bottom, codes 2 to 5 in the inner branches, and any other code
         * reaches the descriptor check or Binder's default handling.
         */
        private boolean a(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != 1) {
                Bundle extras;
                int cardId;
                if (code != 2) {
                    if (code != 3) {
                        if (code != 4) {
                            if (code != 5) {
                                // Interface descriptor query
                                if (code == 1598968902) {
                                    reply.writeString("com.huawei.hicar.IRemoteCardService");
                                    return true;
                                }
                                return super.onTransact(code, data, reply, flags);
                            }
                            // Each branch checks the token before reading arguments, then reads
                            // them in the order the proxy wrote them.
                            data.enforceInterface("com.huawei.hicar.IRemoteCardService");
                            cardId = data.readInt();
                            // Called once all arguments are read and before the implementation
                            // runs.
                            StackTraceHelper.onArgumentsRead(data);
                            Bundle result = b(cardId);
                            // The no-exception header goes first, so the proxy's readException
                            // finds it ahead of the flag and payload.
                            reply.writeNoException();
                            if (result != null) {
                                reply.writeInt(1);
                                // Flag 1 is Parcelable.PARCELABLE_WRITE_RETURN_VALUE, marking the
                                // bundle as a return value.
                                result.writeToParcel(reply, 1);
                            } else {
                                reply.writeInt(0);
                            }
                            return true;
                        }
                        data.enforceInterface("com.huawei.hicar.IRemoteCardService");
                        cardId = data.readInt();
                        // Mirrors the proxy: the 1 or 0 flag decides whether a Bundle follows the
                        // card id.
                        extras = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                        StackTraceHelper.onArgumentsRead(data);
                        a(cardId, extras);
                        reply.writeNoException();
                        return true;
                    }
                    data.enforceInterface("com.huawei.hicar.IRemoteCardService");
                    cardId = data.readInt();
                    StackTraceHelper.onArgumentsRead(data);
                    a(cardId);
                    reply.writeNoException();
                    return true;
                }
                data.enforceInterface("com.huawei.hicar.IRemoteCardService");
                cardId = data.readInt();
                RemoteViews views;
                // Reads the views flag before the bundle flag, matching the proxy; reading them in
                // the other order would misparse the parcel.
                if (data.readInt() != 0) {
                    views = RemoteViews.CREATOR.createFromParcel(data);
                } else {
                    views = null;
                }
                if (data.readInt() != 0) {
                    extras = Bundle.CREATOR.createFromParcel(data);
                } else {
                    extras = null;
                }
                StackTraceHelper.onArgumentsRead(data);
                a(cardId, views, extras);
                reply.writeNoException();
                return true;
            }
            data.enforceInterface("com.huawei.hicar.IRemoteCardService");
            String intent = data.readString();
            Bundle extras;
            if (data.readInt() != 0) {
                extras = Bundle.CREATOR.createFromParcel(data);
            } else {
                extras = null;
            }
            StackTraceHelper.onArgumentsRead(data);
            int result = a(intent, extras);
            reply.writeNoException();
            // The int result follows the header, where the proxy's readInt expects it.
            reply.writeInt(result);
            return true;
        }
    }
}
