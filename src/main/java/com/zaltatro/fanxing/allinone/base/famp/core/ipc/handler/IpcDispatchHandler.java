/*
 * Handler behind IpcHub's local Messenger that routes each message by the ipc_receiver_id in its
 * data. CONTAINER_ID goes to ContainerMessageHandler and any other non-empty id to
 * AppMessageHandler, while messages without data or a receiver id are dropped.
 */
package com.zaltatro.fanxing.allinone.base.famp.core.ipc.handler;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.zaltatro.fanxing.allinone.base.famp.core.ipc.entity.AIDLDataTransporter;

public class IpcDispatchHandler extends Handler {

    private MessageHandler containerHandler;
    private MessageHandler appHandler;

    public IpcDispatchHandler() {
        containerHandler = new ContainerMessageHandler();
        appHandler = new AppMessageHandler();
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg == null) {
            return;
        }
        try {
            dispatch(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void dispatch(Message message) {
        Bundle data = message.getData();
        if (data == null) return;
        // Set before any read so the handlers can unpack AIDLDataTransporter parcelables from the
        // bundle.
        data.setClassLoader(AIDLDataTransporter.class.getClassLoader());
        String receiverId = data.getString("ipc_receiver_id");
        if (TextUtils.isEmpty(receiverId)) return;
        if (receiverId.equals("CONTAINER_ID")) {
            containerHandler.handle(message);
        } else {
            appHandler.handle(message);
        }
    }
}
