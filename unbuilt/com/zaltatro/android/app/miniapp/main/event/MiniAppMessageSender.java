package com.zaltatro.android.app.miniapp.main.event;

import android.os.Message;

import com.zaltatro.android.app.miniapp.main.process.KmaMessenger;
import com.zaltatro.android.app.miniapp.main.process.MessageCallback;

/**
 * Sends a message built by {@link MessageBuilder} from the mini-app process to the host process,
 * registering the message's callback for the reply first.
 */
public class MiniAppMessageSender {

    /** True when the host took the message; false when no host is bound or it is gone. */
    public static boolean send(Message message) {
        MessageCallback callback = message.obj instanceof MessageCallback ? (MessageCallback) message.obj : null;
        message.obj = null;
        return KmaMessenger.getInstance().sendWithCallback(message, callback);
    }
}
