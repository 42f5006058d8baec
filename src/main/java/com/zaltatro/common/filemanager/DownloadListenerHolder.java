package com.zaltatro.common.filemanager;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.zaltatro.common.filemanager.entity.KGDownloadingInfo;

/** The file manager's download listener, across processes: progress and changes of state of a job. */
public interface DownloadListenerHolder extends IInterface {
    void onProgressChanged(long jobId, KGDownloadingInfo info) throws RemoteException;

    /** errorCode 0 for none */
    void onStateChanged(long jobId, KGDownloadingInfo info, int errorCode) throws RemoteException;

    /** The listener's own side: listeners extend this. */
    abstract class DownloadListener2 extends Binder implements DownloadListenerHolder {
        private static final String DESCRIPTOR = "com.zaltatro.common.filemanager.DownloadListenerHolder";
        static final int TRANSACTION_onProgressChanged = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_onStateChanged = IBinder.FIRST_CALL_TRANSACTION + 1;

        public DownloadListener2() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The listener itself in its own process, else a proxy that calls it; null for null. */
        public static DownloadListenerHolder asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof DownloadListenerHolder) {
                return (DownloadListenerHolder) local;
            }
            return new Proxy(obj);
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
                case TRANSACTION_onProgressChanged: {
                    data.enforceInterface(DESCRIPTOR);
                    long jobId = data.readLong();
                    KGDownloadingInfo info = data.readInt() != 0 ? KGDownloadingInfo.CREATOR.createFromParcel(data) : null;
                    onProgressChanged(jobId, info);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onStateChanged: {
                    data.enforceInterface(DESCRIPTOR);
                    long jobId = data.readLong();
                    KGDownloadingInfo info = data.readInt() != 0 ? KGDownloadingInfo.CREATOR.createFromParcel(data) : null;
                    int errorCode = data.readInt();
                    onStateChanged(jobId, info, errorCode);
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements DownloadListenerHolder {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onProgressChanged(long jobId, KGDownloadingInfo info) throws RemoteException {
                send(TRANSACTION_onProgressChanged, jobId, info, null);
            }

            @Override
            public void onStateChanged(long jobId, KGDownloadingInfo info, int errorCode) throws RemoteException {
                send(TRANSACTION_onStateChanged, jobId, info, errorCode);
            }

            private void send(int code, long jobId, KGDownloadingInfo info, Integer errorCode) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeLong(jobId);
                    if (info != null) {
                        data.writeInt(1);
                        info.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (errorCode != null) {
                        data.writeInt(errorCode);
                    }
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
