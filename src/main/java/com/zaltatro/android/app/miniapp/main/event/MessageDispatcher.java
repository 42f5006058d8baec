package com.zaltatro.android.app.miniapp.main.event;

import android.os.Message;
import android.os.RemoteException;

import com.zaltatro.android.app.miniapp.main.hostmgr.MiniAppProcessManager;
import com.zaltatro.android.app.miniapp.main.hostmgr.dispatcher.HostMessageDispatcher;
import com.zaltatro.android.app.miniapp.main.process.MessageCallback;

/**
 * Sends a message built by {@link MessageBuilder} from the host to the mini-app process whose
 * activity class is kmaClassName. The message's callback, if any, gets the process's answer (on a
 * binder thread).
 */
public class MessageDispatcher {

    /** True when the process is bound and took the message. */
    public static boolean send(String kmaClassName, Message message) {
        final MessageCallback callback = message.obj instanceof MessageCallback ? (MessageCallback) message.obj : null;
        message.obj = null;
        MiniAppCallback answer = callback == null ? null : new MiniAppCallback.Stub() {
            @Override
            public boolean handleMsg(Message reply) throws RemoteException {
                return callback.handleMessage(reply);
            }
        };
        return MiniAppProcessManager.getInstance().sendKMAMessage(kmaClassName,
                HostMessageDispatcher.wrap(message, answer));
    }
}
