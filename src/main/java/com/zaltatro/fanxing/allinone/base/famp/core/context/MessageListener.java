/*
 * Callback through which an IpcChannel hands each dispatched message to its subscribers.
 */
package com.zaltatro.fanxing.allinone.base.famp.core.context;

import android.os.Message;

public interface MessageListener {

    void onMessage(Message message);

}
