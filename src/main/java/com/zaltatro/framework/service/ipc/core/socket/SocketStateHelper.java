package com.zaltatro.framework.service.ipc.core.socket;

import android.os.RemoteException;

import com.zaltatro.framework.service.ipc.core.IpcHelper;
import com.zaltatro.framework.service.ipc.core.push.IMessagePusher;

/**
 * The state of the realtime push socket, as the push module (IMessagePusher) reports it; -1
 * while the push module is not published or does not answer.
 */
public class SocketStateHelper {

    public static int getSocketState() {
        IMessagePusher pusher = IMessagePusher.Stub.asInterface(IpcHelper.getService(IMessagePusher.KEY));
        if (pusher == null) {
            return -1;
        }
        try {
            return pusher.getRealtimeStatus();
        } catch (RemoteException e) {
            return -1;
        }
    }
}
