/*
 * Builds a Message from Android's message pool whose data Bundle, created on demand by getData,
 * already holds the given sender id under "ipc_sender_id".
 */
package com.zaltatro.fanxing.allinone.base.famp.core.ipc.crash;

import android.os.Bundle;
import android.os.Message;

public class MessageFactory {

    public static Message obtainMessage(String senderId) {
        Message message = Message.obtain();
        Bundle bundle = message.getData();
        bundle.putString("ipc_sender_id", senderId);
        return message;
    }

}
