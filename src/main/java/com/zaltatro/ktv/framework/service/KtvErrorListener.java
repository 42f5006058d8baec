package com.zaltatro.ktv.framework.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.zaltatro.framework.service.util.PlaybackServiceUtil;

/**
 * Told by the KTV recorder when recording has started.
 */
public interface KtvErrorListener extends IInterface {
    void onStartRecord() throws RemoteException;

    /** The song that the playback service plays now, or null. */
    static Object getCurrentMusic() {
        return PlaybackServiceUtil.getCurKGMusicWrapper();
    }

    /**
     * The binder side of the listener: the one call travels as code FIRST_CALL_TRANSACTION.
     */
    abstract class Stub extends Binder implements KtvErrorListener {
        static final String DESCRIPTOR = "com.zaltatro.ktv.framework.service.KtvErrorListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The listener itself in this process, else a proxy that calls it over binder. */
        public static KtvErrorListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof KtvErrorListener) {
                return (KtvErrorListener) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != FIRST_CALL_TRANSACTION) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            onStartRecord();
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements KtvErrorListener {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onStartRecord() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(FIRST_CALL_TRANSACTION, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
