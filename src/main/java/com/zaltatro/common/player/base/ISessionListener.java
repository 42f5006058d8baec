/*
 * Defines a binder interface that delivers a player session entity to a listener, possibly in
 * another process. Stub is the receiving side. asInterface hands back the local object when the
 * binder lives in the same process, and otherwise wraps it in Proxy2, which marshals the call.
 * Both sides must use the same descriptor string and the same write order: an int presence flag
 * followed by the entity. Both sides bracket the transaction with StackTraceHelper calls.
 */
package com.zaltatro.common.player.base;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.zaltatro.common.player.manager.KGPlayerSessionEntity;
import com.zaltatro.framework.common.utils.stacktrace.StackTraceHelper;

public interface ISessionListener extends IInterface {

    abstract class Stub extends Binder implements ISessionListener {
        private static class Proxy2 implements ISessionListener {
            private IBinder remote;

            Proxy2(IBinder remote2) {
                this.remote = remote2;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void onSessionChanged(KGPlayerSessionEntity session) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                // Stays -1 until beforeClientTransact returns a handle; the finally block passes
                // it on even when writing or transacting fails before that point.
                int satellitePushHandle = -1;
                try {
                    data.writeInterfaceToken("com.zaltatro.common.player.manager.IKGPlayerSessionListener");
                    if (session != null) {
                        // The 1/0 flag lets a null session cross the binder; the stub reads it
                        // back before deciding whether to build an entity.
                        data.writeInt(1);
                        session.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    satellitePushHandle = StackTraceHelper.beforeClientTransact(data);
                    // Flags 0 makes this a synchronous call that waits for the reply;
                    // readException rethrows any exception the remote side recorded in it.
                    remote.transact(1, data, reply, 0);
                    reply.readException();
                } finally {
                    StackTraceHelper.afterClientTransact(reply, satellitePushHandle);
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        public Stub() {
            attachInterface(this, "com.zaltatro.common.player.manager.IKGPlayerSessionListener");
        }

        public static ISessionListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface queryLocalInterface = obj.queryLocalInterface("com.zaltatro.common.player.manager.IKGPlayerSessionListener");
            // With no matching local interface the binder belongs to another process, so calls go
            // through the proxy.
            if (queryLocalInterface == null || !(queryLocalInterface instanceof ISessionListener)) {
                return new Proxy2(obj);
            }
            return (ISessionListener) queryLocalInterface;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // onCallHandled runs after every code, including unknown ones passed up to Binder.
            boolean result = handleTransaction(code, data, reply, flags);
            StackTraceHelper.onCallHandled(code, reply);
            return result;
        }

        private boolean handleTransaction(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            KGPlayerSessionEntity _arg0;
            switch (code) {
                case 1:
                    data.enforceInterface("com.zaltatro.common.player.manager.IKGPlayerSessionListener");
                    // Must mirror the proxy's write order, flag first and then the parcelled
                    // entity, or the fields would be read misaligned.
                    if (data.readInt() != 0) {
                        _arg0 = KGPlayerSessionEntity.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    StackTraceHelper.finishRead(data);
                    onSessionChanged(_arg0);
                    reply.writeNoException();
                    return true;
                // Answers with the descriptor only and reads nothing from data.
                case 1598968902:
                    reply.writeString("com.zaltatro.common.player.manager.IKGPlayerSessionListener");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }

    void onSessionChanged(KGPlayerSessionEntity kGPlayerSessionEntity) throws RemoteException;
}
