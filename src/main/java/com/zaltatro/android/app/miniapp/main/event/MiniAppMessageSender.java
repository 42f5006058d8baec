package com.zaltatro.android.app.miniapp.main.event;

import android.os.Message;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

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

    /** How long a synchronous message waits for the host's reply. */
    private static final long REPLY_TIMEOUT_MS = 5000;

    /**
     * Sends the message and waits (on a worker thread) for the host's reply: its object, or its
     * data when it has none; null when no host took the message or no reply came in time.
     */
    public static Object sendForResult(Message message) {
        final CountDownLatch replied = new CountDownLatch(1);
        final Object[] result = new Object[1];
        final int what = message.what;
        message.obj = new MessageCallback() {
            private boolean answered;

            @Override
            public boolean handleMessage(Message reply) {
                if (answered || reply.what != what) {
                    return false;
                }
                answered = true;
                result[0] = reply.obj != null ? reply.obj : reply.getData();
                replied.countDown();
                return true;
            }
        };
        if (!send(message)) {
            return null;
        }
        try {
            replied.await(REPLY_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return result[0];
    }
}
