/* Stand-in for the dual-SIM SDK's public API package (dualsim.common), which is not in the first commit: the types through which the host app and the SDK talk. */
package dualsim.common;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The SDK service's calls, across processes: a call to a service's method (waiting for the answer
 * or not) and callbacks that a client registers. Each call carries the protocol version.
 */
public interface IIpcConnect extends IInterface {
    int ipcCallAsync(int version, int serviceId, int methodId, Bundle args, IIpcCallback callback);

    int ipcCallSync(int version, int serviceId, int methodId, Bundle args, Bundle ret);

    int registerCallback(int version, int serviceId, int methodId, IIpcCallback callback);

    int unregisterCallback(int version, int serviceId, int methodId, IIpcCallback callback);

    abstract class Stub extends Binder implements IIpcConnect {
        static final String DESCRIPTOR = "dualsim.common.IIpcConnect";
        static final int CALL_ASYNC = IBinder.FIRST_CALL_TRANSACTION;
        static final int CALL_SYNC = CALL_ASYNC + 1;
        static final int REGISTER = CALL_ASYNC + 2;
        static final int UNREGISTER = CALL_ASYNC + 3;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IIpcConnect asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IIpcConnect ? (IIpcConnect) local : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code < CALL_ASYNC || code > UNREGISTER) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            int version = data.readInt();
            int serviceId = data.readInt();
            int methodId = data.readInt();
            int result;
            if (code == CALL_SYNC) {
                Bundle args = data.readBundle(getClass().getClassLoader());
                Bundle ret = new Bundle();
                result = ipcCallSync(version, serviceId, methodId, args, ret);
                reply.writeNoException();
                reply.writeInt(result);
                reply.writeBundle(ret);
                return true;
            }
            if (code == CALL_ASYNC) {
                Bundle args = data.readBundle(getClass().getClassLoader());
                result = ipcCallAsync(version, serviceId, methodId, args, IIpcCallback.Stub.asInterface(data.readStrongBinder()));
            } else {
                IIpcCallback callback = IIpcCallback.Stub.asInterface(data.readStrongBinder());
                result = code == REGISTER ? registerCallback(version, serviceId, methodId, callback)
                        : unregisterCallback(version, serviceId, methodId, callback);
            }
            reply.writeNoException();
            reply.writeInt(result);
            return true;
        }

        private static final class Proxy implements IIpcConnect {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            private int call(int code, int version, int serviceId, int methodId, Bundle args, boolean withArgs,
                    IIpcCallback callback, Bundle ret) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(version);
                    data.writeInt(serviceId);
                    data.writeInt(methodId);
                    if (withArgs) {
                        data.writeBundle(args);
                    }
                    if (code != CALL_SYNC) {
                        data.writeStrongBinder(callback == null ? null : callback.asBinder());
                    }
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                    int result = reply.readInt();
                    if (code == CALL_SYNC) {
                        Bundle out = reply.readBundle(getClass().getClassLoader());
                        if (ret != null && out != null) {
                            ret.putAll(out);
                        }
                    }
                    return result;
                } catch (RemoteException e) {
                    throw new IllegalStateException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int ipcCallAsync(int version, int serviceId, int methodId, Bundle args, IIpcCallback callback) {
                return call(CALL_ASYNC, version, serviceId, methodId, args, true, callback, null);
            }

            @Override
            public int ipcCallSync(int version, int serviceId, int methodId, Bundle args, Bundle ret) {
                return call(CALL_SYNC, version, serviceId, methodId, args, true, null, ret);
            }

            @Override
            public int registerCallback(int version, int serviceId, int methodId, IIpcCallback callback) {
                return call(REGISTER, version, serviceId, methodId, null, false, callback, null);
            }

            @Override
            public int unregisterCallback(int version, int serviceId, int methodId, IIpcCallback callback) {
                return call(UNREGISTER, version, serviceId, methodId, null, false, callback, null);
            }
        }
    }
}
