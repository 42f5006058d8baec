/*
 * Contract for the per-receiver handlers that IpcDispatchHandler routes each incoming message to.
 */
package com.zaltatro.fanxing.allinone.base.famp.core.ipc.handler;

import android.os.Message;

public interface MessageHandler {

    void handle(Message message);

}
