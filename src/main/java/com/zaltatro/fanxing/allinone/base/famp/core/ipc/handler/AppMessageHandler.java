/*
 * Handles messages addressed to a mini-program instance, meaning any receiver id other than
 * CONTAINER_ID. Commands 3, 4, 9 and 11 are switched on, and each handler reads ipc_receiver_id
 * and looks that instance up in ContainerHolder's container. It then removes the instance or
 * dispatches a new or rewritten message on the instance's own IpcChannel. Missing data or ids end
 * a command silently, and any exception is swallowed in handle.
 */
package com.zaltatro.fanxing.allinone.base.famp.core.ipc.handler;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.zaltatro.fanxing.allinone.base.famp.AppInstance;
import com.zaltatro.fanxing.allinone.base.famp.ContainerHolder;
import com.zaltatro.fanxing.allinone.base.famp.core.ipc.crash.MessageFactory;
import com.zaltatro.fanxing.allinone.base.famp.ui.container.DelegateManager;
import com.zaltatro.fanxing.allinone.base.a.a.Logger;

public class AppMessageHandler implements MessageHandler {

    @Override
    public void handle(Message message) {
        Logger.debug("FAMP", "MPAPPMessengerHandler handleMessage");
        try {
            dispatch(message);
        } catch (Exception e) {
            //ignore
        }
    }

    private void dispatch(Message message) {
        switch (message.what) {
            case 3:
                attemptShowing(message);
                break;
            case 4:
                attemptClose(message);
                break;
            case 11:
                forwardLocalMessage(message);
                break;
            case 9:
                forwardState(message);
                break;
            default:
                break;
        }
    }

    private void attemptShowing(Message message) {
        Logger.debug("FAMP", "MPContainerMessengerHandler attemptShowing");
        Bundle data = message.getData();
        if (data == null) {
            return;
        }
        // Both receiver and sender ids must be present, though only the receiver is used
        // afterwards.
        String receiverId = data.getString("ipc_receiver_id");
        if (TextUtils.isEmpty(receiverId)) {
            return;
        }
        String senderId = data.getString("ipc_sender_id");
        if (TextUtils.isEmpty(senderId)) {
            return;
        }
        // A missing flag reads as false, so an absent value also triggers the what 8 message to
        // the instance.
        boolean foreground = data.getBoolean("ipc_isForeground", false);
        if (!foreground) {
            AppInstance appInstance = ContainerHolder.getContainer().getAppInstance(receiverId);
            if (appInstance != null) {
                Message fgMessage = MessageFactory.obtainMessage(receiverId);
                fgMessage.what = 8;
                fgMessage.obj = receiverId;
                appInstance.getIpc().dispatch(fgMessage);
            }
        }
    }

    private void attemptClose(Message message) {
        Logger.debug("FAMP", "MPContainerMessengerHandler attemptClose");
        Bundle data = message.getData();
        if (data == null) {
            return;
        }
        String receiverId = data.getString("ipc_receiver_id");
        if (TextUtils.isEmpty(receiverId)) {
            return;
        }
        // Both the delegate and the instance registered under the receiver id are dropped.
        DelegateManager.getInstance().remove(receiverId);
        ContainerHolder.getContainer().removeAppInstance(receiverId);
    }

    private void forwardState(Message message) {
        Bundle data = message.getData();
        if (data == null) {
            return;
        }
        String receiverId = data.getString("ipc_receiver_id");
        if (TextUtils.isEmpty(receiverId)) {
            return;
        }
        AppInstance appInstance = ContainerHolder.getContainer().getAppInstance(receiverId);
        if (appInstance != null) {
            Message forwardMessage = MessageFactory.obtainMessage(receiverId);
            // A fresh message is sent, so none of the incoming bundle reaches the instance.
            forwardMessage.what = 15;
            appInstance.getIpc().dispatch(forwardMessage);
        }
    }

    private void forwardLocalMessage(Message message) {
        Bundle data = message.getData();
        if (data == null) {
            return;
        }
        String receiverId = data.getString("ipc_receiver_id");
        if (TextUtils.isEmpty(receiverId)) {
            return;
        }
        // Example: a message relayed as 11 with origin 7 is dispatched as 7. A value of 0 means
        // the key is absent, and the message is dropped.
        int originCmd = data.getInt("ipc_local_msg_origin_cmd");
        if (originCmd == 0) {
            return;
        }
        // The origin key stays in the bundle, so LocalIpcChannel.dispatch sees it as nonzero and
        // does not relay the message back.
        message.what = originCmd;
        AppInstance appInstance = ContainerHolder.getContainer().getAppInstance(receiverId);
        if (appInstance != null) {
            appInstance.getIpc().dispatch(message);
        }

    }
}
