package com.zaltatro.android.ksplugin;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the face-detection service (KSService): preDetect starts one detection flow
 * for the token, and the service calls the callback back when the flow has ended.
 */
public interface KSDetectService extends IInterface {

    void preDetect(String token, int type, String name, String idCard, KSDetectCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements KSDetectService {
        private static final String DESCRIPTOR = "com.zaltatro.android.ksplugin.KSDetectService";
        static final int TRANSACTION_preDetect = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static KSDetectService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof KSDetectService) {
                return (KSDetectService) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_preDetect) {
                data.enforceInterface(DESCRIPTOR);
                String token = data.readString();
                int type = data.readInt();
                String name = data.readString();
                String idCard = data.readString();
                KSDetectCallback callback = KSDetectCallback.Stub.asInterface(data.readStrongBinder());
                preDetect(token, type, name, idCard, callback);
                reply.writeNoException();
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements KSDetectService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void preDetect(String token, int type, String name, String idCard, KSDetectCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(token);
                    data.writeInt(type);
                    data.writeString(name);
                    data.writeString(idCard);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(TRANSACTION_preDetect, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
