/* Stand-in for the dual-SIM SDK's public API package (dualsim.common), which is not in the first commit: the types through which the host app and the SDK talk. */
package dualsim.common;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** A call back from the SDK's service process to a client, across processes. */
public interface IIpcCallback extends IInterface {
    void callback(int serviceId, int methodId, Bundle args, Bundle ret);

    abstract class Stub extends Binder implements IIpcCallback {
        static final String DESCRIPTOR = "dualsim.common.IIpcCallback";
        static final int TRANSACTION_callback = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IIpcCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IIpcCallback ? (IIpcCallback) local : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != TRANSACTION_callback) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            int serviceId = data.readInt();
            int methodId = data.readInt();
            Bundle args = data.readBundle(getClass().getClassLoader());
            Bundle ret = new Bundle();
            callback(serviceId, methodId, args, ret);
            reply.writeNoException();
            reply.writeBundle(ret);
            return true;
        }

        private static final class Proxy implements IIpcCallback {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void callback(int serviceId, int methodId, Bundle args, Bundle ret) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(serviceId);
                    data.writeInt(methodId);
                    data.writeBundle(args);
                    remote.transact(TRANSACTION_callback, data, reply, 0);
                    reply.readException();
                    Bundle out = reply.readBundle(getClass().getClassLoader());
                    if (ret != null && out != null) {
                        ret.putAll(out);
                    }
                } catch (RemoteException e) {
                    throw new IllegalStateException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
