package com.zaltatro.framework.service.ipc.client.msg;

import android.os.RemoteException;

import com.zaltatro.framework.service.ipc.core.IpcHelper;
import com.zaltatro.framework.service.ipc.core.push.IMessagePusher;
import com.zaltatro.framework.service.ipc.core.socket.SocketStateHelper;

/**
 * The message service's realtime push as the chat pages see it: the state of its socket
 * (PushConfig.STATE_*) and the push type (version) of its channel; -1 while the push module
 * is not published or does not answer.
 */
public class MsgServiceState {

    public static int getState() {
        return SocketStateHelper.getSocketState();
    }

    public static int getVersion() {
        IMessagePusher pusher = IMessagePusher.Stub.asInterface(IpcHelper.getService(IMessagePusher.KEY));
        if (pusher == null) {
            return -1;
        }
        try {
            return pusher.getRealtimeMode();
        } catch (RemoteException e) {
            return -1;
        }
    }
}
