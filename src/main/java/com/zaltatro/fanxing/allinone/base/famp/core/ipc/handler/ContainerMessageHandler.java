/*
 * Handles messages addressed to CONTAINER_ID: 1 installs the other process's binder in IpcHub, 2
 * runs a named API, 3 records an instance's foreground state, 9999 reports a crash and 11 unwraps
 * a relayed local message. Every handler except the one for command 1 acts through
 * ContainerHolder's container, either on the instance found by the sender id or on the container's
 * own IpcChannel. Malformed messages are dropped and exceptions swallowed.
 */
package com.zaltatro.fanxing.allinone.base.famp.core.ipc.handler;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.zaltatro.fanxing.allinone.base.famp.AppInstance;
import com.zaltatro.fanxing.allinone.base.famp.ContainerHolder;
import com.zaltatro.fanxing.allinone.base.famp.core.ipc.IpcHub;
import com.zaltatro.fanxing.allinone.base.famp.core.ipc.crash.CrashReporter;
import com.zaltatro.fanxing.allinone.base.famp.core.ipc.crash.MessageFactory;
import com.zaltatro.fanxing.allinone.base.famp.core.ipc.entity.AIDLDataTransporter;
import com.zaltatro.fanxing.allinone.base.famp.core.ipc.entity.MpAidlCallback;
import com.zaltatro.fanxing.allinone.base.famp.core.ipc.entity.MpSdkCallbackWrapper;
import com.zaltatro.fanxing.allinone.base.a.a.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class ContainerMessageHandler implements MessageHandler {


    @Override
    public void handle(Message message) {
        if (message == null) {
            return;
        }
        try {
            dispatch(message);
        } catch (Exception e) {
            //ignore
        }
    }

    private void dispatch(Message message) {
        switch (message.what) {
            case 1:
                bindProcessBinder(message);
                break;
            case 2:
                callApi(message);
                break;
            case 3:
                setForeground(message);
                break;
            case 9999:
                onMpCrash(message);
                break;
            case 11:
                forwardLocalMessage(message);
                break;
            default:
                break;
        }
    }

    private void bindProcessBinder(Message message) {
        Logger.debug("FAMP", "MPContainerMessengerHandler bindMPProcessBinder");
        Bundle data = message.getData();
        if (data == null) {
            return;
        }
        // The class loader must be set before getParcelable so the AIDLDataTransporter can be
        // unmarshalled.
        data.setClassLoader(AIDLDataTransporter.class.getClassLoader());
        AIDLDataTransporter transporter = data.getParcelable("ipc_iBinder");
        if (transporter == null) {
            return;
        }
        if (transporter.getValue() instanceof IBinder) {
            // From here on, IpcHub.sendMessage routes through the other process instead of the
            // local handler.
            IpcHub.getInstance().setRemoteBinder((IBinder) transporter.getValue());
        }
    }

    /**
     * Counterpart of LocalIpcChannel.callApi, which packs the what 2 message with the API name,
     * the JSON text and an optional callback binder.
     */
    private void callApi(Message message) {
        Logger.debug("FAMP", "MPContainerMessengerHandler callApi");
        Bundle data = message.getData();
        if (data == null) {
            return;
        }
        data.setClassLoader(AIDLDataTransporter.class.getClassLoader());
        String senderId = data.getString("ipc_sender_id");
        // Only senders with a registered instance may call APIs.
        AppInstance appInstance = ContainerHolder.getContainer().getAppInstance(senderId);
        if (appInstance == null) {
            return;
        }
        String apiName = data.getString("ipc_api_name");
        if (TextUtils.isEmpty(apiName)) {
            return;
        }
        String apiParam = data.getString("ipc_api_param");
        JSONObject paramObj = null;
        if (!TextUtils.isEmpty(apiParam)) {
            try {
                // Invalid JSON is only logged; the API is still invoked with null params.
                paramObj = new JSONObject(apiParam);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        AIDLDataTransporter callbackTrans = data.getParcelable("ipc_api_callback");

        MpAidlCallback callback = null;
        if (callbackTrans != null) {
            if (callbackTrans.getValue() instanceof IBinder) {
                // The raw binder becomes an MpAidlCallback proxy, so results are delivered back to
                // the calling process.
                callback = MpAidlCallback.Stub.asInterface((IBinder) callbackTrans.getValue());
            }
        }

        ContainerHolder.getContainer().getRegistry().getHandlerOrDefault(apiName)
                .invoke(paramObj, callback != null ? new MpSdkCallbackWrapper(callback) : null);
    }

    private void setForeground(Message message) {
        Logger.debug("FAMP", "MPContainerMessengerHandler setForeground");
        Bundle data = message.getData();
        if (data == null) {
            return;
        }
        String senderId = data.getString("ipc_sender_id");
        AppInstance appInstance = ContainerHolder.getContainer().getAppInstance(senderId);
        if (appInstance == null) {
            return;
        }
        // Stores the flag on the instance's context; going to the background also sends what 8 on
        // the container's own channel.
        boolean foreground = data.getBoolean("ipc_isForeground");
        Logger.debug("FAMP", "MPContainerMessengerHandler setForeground:" + foreground);
        appInstance.getContext().setForeground(foreground);

        if (!foreground) {
            Message fgMessage = MessageFactory.obtainMessage("CONTAINER_ID");
            fgMessage.what = 8;
            ContainerHolder.getContainer().getIpc().dispatch(fgMessage);
        }
    }

    private void onMpCrash(Message message) {
        Logger.debug("FAMP", "MPContainerMessengerHandler onMPCrash");
        Bundle data = message.getData();
        if (data == null) {
            return;
        }
        String senderId = data.getString("ipc_sender_id");
        AppInstance appInstance = ContainerHolder.getContainer().getAppInstance(senderId);
        if (appInstance == null) {
            return;
        }
        // A missing crash type reads as 0; the crash is reported before the instance is removed.
        int crashCode = data.getInt("ipc_crash_type");
        CrashReporter.reportContainerCrash(crashCode);
        ContainerHolder.getContainer().removeAppInstance(senderId);
    }


    /**
     * No receiver check is needed because IpcDispatchHandler routed this message by CONTAINER_ID;
     * the restored command goes to the container's own channel.
     */
    private void forwardLocalMessage(Message message) {
        Bundle data = message.getData();
        if (data == null) {
            return;
        }
        int originCmd = data.getInt("ipc_local_msg_origin_cmd");
        if (originCmd == 0) {
            return;
        }
        message.what = originCmd;
        ContainerHolder.getContainer().getIpc().dispatch(message);
    }
}
