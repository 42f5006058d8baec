package com.zaltatro.common.filemanager;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.zaltatro.common.filemanager.downloadengine.entity.DownloadStatistics;
import com.zaltatro.common.filemanager.entity.KGFile;

/** A callback of another process that listens to the file manager's files (FileManagerService.register...). */
public interface FileListener extends IInterface {
    /** A download of the file at path started; holderTypes are the holders it is kept for. */
    void onStart(String path, KGFile file, int type, int[] holderTypes) throws RemoteException;

    /** The file grew by updatedLength to downLength bytes. */
    void onUpdated(String path, KGFile file, int downLength, int[] holderTypes, int updatedLength,
                   DownloadStatistics statistics) throws RemoteException;

    /** The download reached length bytes. */
    void onProgress(String path, KGFile file, int length, int resultCode, DownloadStatistics statistics)
            throws RemoteException;

    /** The download of the file ended well. */
    void onFinished(String path, KGFile file, int fileId, int[] holderTypes, int state,
                    DownloadStatistics statistics) throws RemoteException;

    /** The download failed with errorCode; lastState is the engine's last error state. */
    void onFailed(String path, KGFile file, int errorCode, int[] holderTypes, int lastState, int extraCode,
                  DownloadStatistics statistics) throws RemoteException;

    /** The downloaded file's hash changed from oldHash to newHash. */
    void onHashChanged(String path, KGFile file, String filePath, String newHash, String oldHash,
                       int[] holderTypes, int fileId, int state, DownloadStatistics statistics)
            throws RemoteException;

    /** The file at path is done for the holder of type holderType (restored: from a copy kept before). */
    default void onFileDone(String path, KGFile file, int[] holderTypes, int holderType, boolean restored)
            throws RemoteException {
    }

    /** The file's paths (conflictPath) were taken by other files; it moves to newPath. */
    default void onConflict(int fileId, String[] conflictPath, String[] newPath) throws RemoteException {
    }

    /** The callback's own side. */
    abstract class Stub extends Binder implements FileListener {
        private static final String DESCRIPTOR = "com.zaltatro.common.filemanager.FileListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The callback itself in its own process, else a handle on its binder; null for null. */
        public static FileListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof FileListener) {
                return (FileListener) local;
            }
            return new Proxy(obj);
        }

        static final int TRANSACTION_onStart = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_onUpdated = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onProgress = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_onFinished = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_onFailed = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_onHashChanged = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_onFileDone = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_onConflict = IBinder.FIRST_CALL_TRANSACTION + 7;

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static KGFile readFile(Parcel data) {
            return data.readInt() != 0 ? KGFile.CREATOR.createFromParcel(data) : null;
        }

        private static DownloadStatistics readStatistics(Parcel data) {
            return data.readInt() != 0 ? DownloadStatistics.CREATOR.createFromParcel(data) : null;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onStart:
                    data.enforceInterface(DESCRIPTOR);
                    onStart(data.readString(), readFile(data), data.readInt(), data.createIntArray());
                    break;
                case TRANSACTION_onUpdated:
                    data.enforceInterface(DESCRIPTOR);
                    onUpdated(data.readString(), readFile(data), data.readInt(), data.createIntArray(),
                            data.readInt(), readStatistics(data));
                    break;
                case TRANSACTION_onProgress:
                    data.enforceInterface(DESCRIPTOR);
                    onProgress(data.readString(), readFile(data), data.readInt(), data.readInt(), readStatistics(data));
                    break;
                case TRANSACTION_onFinished:
                    data.enforceInterface(DESCRIPTOR);
                    onFinished(data.readString(), readFile(data), data.readInt(), data.createIntArray(),
                            data.readInt(), readStatistics(data));
                    break;
                case TRANSACTION_onFailed:
                    data.enforceInterface(DESCRIPTOR);
                    onFailed(data.readString(), readFile(data), data.readInt(), data.createIntArray(),
                            data.readInt(), data.readInt(), readStatistics(data));
                    break;
                case TRANSACTION_onHashChanged:
                    data.enforceInterface(DESCRIPTOR);
                    onHashChanged(data.readString(), readFile(data), data.readString(), data.readString(),
                            data.readString(), data.createIntArray(), data.readInt(), data.readInt(),
                            readStatistics(data));
                    break;
                case TRANSACTION_onFileDone:
                    data.enforceInterface(DESCRIPTOR);
                    onFileDone(data.readString(), readFile(data), data.createIntArray(), data.readInt(),
                            data.readInt() != 0);
                    break;
                case TRANSACTION_onConflict:
                    data.enforceInterface(DESCRIPTOR);
                    onConflict(data.readInt(), data.createStringArray(), data.createStringArray());
                    break;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements FileListener {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            private static Parcel begin(String path, KGFile file) {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeString(path);
                if (file != null) {
                    data.writeInt(1);
                    file.writeToParcel(data, 0);
                } else {
                    data.writeInt(0);
                }
                return data;
            }

            private static void writeStatistics(Parcel data, DownloadStatistics statistics) {
                if (statistics != null) {
                    data.writeInt(1);
                    statistics.writeToParcel(data, 0);
                } else {
                    data.writeInt(0);
                }
            }

            private void call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onStart(String path, KGFile file, int type, int[] holderTypes) throws RemoteException {
                Parcel data = begin(path, file);
                data.writeInt(type);
                data.writeIntArray(holderTypes);
                call(TRANSACTION_onStart, data);
            }

            @Override
            public void onUpdated(String path, KGFile file, int downLength, int[] holderTypes, int updatedLength,
                                  DownloadStatistics statistics) throws RemoteException {
                Parcel data = begin(path, file);
                data.writeInt(downLength);
                data.writeIntArray(holderTypes);
                data.writeInt(updatedLength);
                writeStatistics(data, statistics);
                call(TRANSACTION_onUpdated, data);
            }

            @Override
            public void onProgress(String path, KGFile file, int length, int resultCode, DownloadStatistics statistics)
                    throws RemoteException {
                Parcel data = begin(path, file);
                data.writeInt(length);
                data.writeInt(resultCode);
                writeStatistics(data, statistics);
                call(TRANSACTION_onProgress, data);
            }

            @Override
            public void onFinished(String path, KGFile file, int fileId, int[] holderTypes, int state,
                                   DownloadStatistics statistics) throws RemoteException {
                Parcel data = begin(path, file);
                data.writeInt(fileId);
                data.writeIntArray(holderTypes);
                data.writeInt(state);
                writeStatistics(data, statistics);
                call(TRANSACTION_onFinished, data);
            }

            @Override
            public void onFailed(String path, KGFile file, int errorCode, int[] holderTypes, int lastState,
                                 int extraCode, DownloadStatistics statistics) throws RemoteException {
                Parcel data = begin(path, file);
                data.writeInt(errorCode);
                data.writeIntArray(holderTypes);
                data.writeInt(lastState);
                data.writeInt(extraCode);
                writeStatistics(data, statistics);
                call(TRANSACTION_onFailed, data);
            }

            @Override
            public void onHashChanged(String path, KGFile file, String filePath, String newHash, String oldHash,
                                      int[] holderTypes, int fileId, int state, DownloadStatistics statistics)
                    throws RemoteException {
                Parcel data = begin(path, file);
                data.writeString(filePath);
                data.writeString(newHash);
                data.writeString(oldHash);
                data.writeIntArray(holderTypes);
                data.writeInt(fileId);
                data.writeInt(state);
                writeStatistics(data, statistics);
                call(TRANSACTION_onHashChanged, data);
            }

            @Override
            public void onFileDone(String path, KGFile file, int[] holderTypes, int holderType, boolean restored)
                    throws RemoteException {
                Parcel data = begin(path, file);
                data.writeIntArray(holderTypes);
                data.writeInt(holderType);
                data.writeInt(restored ? 1 : 0);
                call(TRANSACTION_onFileDone, data);
            }

            @Override
            public void onConflict(int fileId, String[] conflictPath, String[] newPath) throws RemoteException {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeInt(fileId);
                data.writeStringArray(conflictPath);
                data.writeStringArray(newPath);
                call(TRANSACTION_onConflict, data);
            }
        }
    }
}
