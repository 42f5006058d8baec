package com.zaltatro.android.app.miniapp.engine.player;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface through which the mini-app player in the main process tells the mini-app
 * process how playback goes. Each call is one-way and carries the mix id of the current song.
 */
public interface PlaybackCallback extends IInterface {

    void onError(long mixId) throws RemoteException;

    void onPlay(long mixId) throws RemoteException;

    void onPause(long mixId) throws RemoteException;

    void onSeeked(long mixId) throws RemoteException;

    void onComplete(long mixId) throws RemoteException;

    /**
     * A callback under the event names the mini app's music API reports: a finished song is
     * "ended"; a seek is not reported.
     */
    abstract class PlayerEventListener extends Stub {

        public abstract void onStop(long mixId);

        public abstract void onEnded(long mixId);

        @Override
        public abstract void onError(long mixId);

        @Override
        public abstract void onPlay(long mixId);

        @Override
        public abstract void onPause(long mixId);

        @Override
        public void onSeeked(long mixId) {
        }

        @Override
        public void onComplete(long mixId) {
            onEnded(mixId);
        }
    }

    abstract class Stub extends Binder implements PlaybackCallback {

        private static final String DESCRIPTOR = "com.zaltatro.android.app.miniapp.engine.player.PlaybackCallback";

        static final int TRANSACTION_onError = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_onPlay = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onPause = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_onSeeked = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_onComplete = IBinder.FIRST_CALL_TRANSACTION + 4;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The local object within the same process; a proxy for a binder of another process. */
        public static PlaybackCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof PlaybackCallback) {
                return (PlaybackCallback) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code < TRANSACTION_onError || code > TRANSACTION_onComplete) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            long mixId = data.readLong();
            switch (code) {
                case TRANSACTION_onError:
                    onError(mixId);
                    break;
                case TRANSACTION_onPlay:
                    onPlay(mixId);
                    break;
                case TRANSACTION_onPause:
                    onPause(mixId);
                    break;
                case TRANSACTION_onSeeked:
                    onSeeked(mixId);
                    break;
                default:
                    onComplete(mixId);
                    break;
            }
            return true;
        }

        private static class Proxy implements PlaybackCallback {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            private void send(int code, long mixId) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeLong(mixId);
                    remote.transact(code, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onError(long mixId) throws RemoteException {
                send(TRANSACTION_onError, mixId);
            }

            @Override
            public void onPlay(long mixId) throws RemoteException {
                send(TRANSACTION_onPlay, mixId);
            }

            @Override
            public void onPause(long mixId) throws RemoteException {
                send(TRANSACTION_onPause, mixId);
            }

            @Override
            public void onSeeked(long mixId) throws RemoteException {
                send(TRANSACTION_onSeeked, mixId);
            }

            @Override
            public void onComplete(long mixId) throws RemoteException {
                send(TRANSACTION_onComplete, mixId);
            }
        }
    }
}
