package com.zaltatro.framework.service.ipc.core.push;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.zaltatro.common.push.PushCallback;
import com.zaltatro.common.push.PushListener;

/**
 * The push module's service (MessagePusher), reached by PushIpcFacade under KEY: the pull
 * interval, the realtime channel and the callbacks that modules subscribe per push domain.
 */
public interface IMessagePusher extends IInterface {

    String KEY = "@2:@manual:MessagePusher";

    void setPullInterval(int interval) throws RemoteException;

    void setRealtimeChannel(int pushTypeId, boolean firehose, long expireSec) throws RemoteException;

    int getRealtimeStatus() throws RemoteException;

    int getRealtimeMode() throws RemoteException;

    String getRealtimeInfo() throws RemoteException;

    void registerCallback(String domain, PushCallback pushCallback) throws RemoteException;

    void unregisterCallback(String domain, PushCallback pushCallback) throws RemoteException;

    void registerMessageCallback(String domain, PushCallback pushCallback) throws RemoteException;

    void unregisterMessageCallback(String domain, PushCallback pushCallback) throws RemoteException;

    void registerStatusCallback(String domain, PushCallback pushCallback) throws RemoteException;

    void unregisterStatusCallback(String domain, PushCallback pushCallback) throws RemoteException;

    void registerAckCallback(String domain, PushCallback pushCallback) throws RemoteException;

    void unregisterAckCallback(String domain, PushCallback pushCallback) throws RemoteException;

    /** Hands the pulled messages of the push channel named pushTypeName to listener. */
    void registerHandlerByName(String pushTypeName, PushListener listener) throws RemoteException;

    void unregisterHandlerByName(String pushTypeName) throws RemoteException;

    /** The service side. The push module runs in the app's process, so only its local binder is answered. */
    abstract class Stub extends Binder implements IMessagePusher {
        private static final String DESCRIPTOR = "com.zaltatro.framework.service.ipc.core.push.IMessagePusher";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The pusher behind binder, or null when binder is null or not the push module's. */
        public static IMessagePusher asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IMessagePusher ? (IMessagePusher) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
