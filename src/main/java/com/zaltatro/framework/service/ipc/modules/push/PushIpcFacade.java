package com.zaltatro.framework.service.ipc.modules.push;

import android.os.RemoteException;

import com.zaltatro.common.push.PushCallback;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.service.ipc.core.IpcHelper;
import com.zaltatro.framework.service.ipc.core.push.IMessagePusher;
import com.zaltatro.framework.service.ipc.peripheral.IpcException;

/**
 * Static facade over the push module's service: subscribes and cancels a module's callback for a
 * push tag. A subscription made before the push module runs waits until it is published.
 */
public class PushIpcFacade {

    private static IMessagePusher getOperator() throws IpcException {
        IMessagePusher pusher = IMessagePusher.Stub.asInterface(IpcHelper.getService(IMessagePusher.KEY));
        if (pusher == null) {
            throw new IpcException(IMessagePusher.KEY);
        }
        return pusher;
    }

    public static void addPushCallback(final String tag, final PushCallback callback) {
        IpcHelper.post(IMessagePusher.KEY, new Runnable() {
            @Override
            public void run() {
                try {
                    getOperator().registerCallback(tag, callback);
                } catch (IpcException | RemoteException e) {
                    DebugLog.printStackTrace(e);
                }
            }
        });
    }

    public static void removePushCallback(String tag, PushCallback callback) {
        try {
            getOperator().unregisterCallback(tag, callback);
        } catch (IpcException | RemoteException e) {
            if (DebugLog.DEBUG) {
                e.printStackTrace();
            }
        }
    }
}
