/*
 * IpcChannel bound to one receiver id that sends through IpcHub and fans dispatched messages out
 * to listeners. callApi packs an API request as a what 2 message, and send stamps the receiver id
 * on every outgoing message. When a remote binder exists, dispatch also relays each locally
 * originated message to the other process wrapped as command 11, and the handler there unwraps it
 * and dispatches it on the matching channel.
 */
package com.zaltatro.fanxing.allinone.base.famp.core.ipc.handler;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.zaltatro.fanxing.allinone.base.famp.core.context.MessageListener;
import com.zaltatro.fanxing.allinone.base.famp.core.ipc.IpcHub;
import com.zaltatro.fanxing.allinone.base.famp.core.ipc.crash.MessageFactory;
import com.zaltatro.fanxing.allinone.base.famp.core.ipc.entity.AIDLDataTransporter;
import com.zaltatro.fanxing.allinone.base.famp.core.ipc.entity.MpAidlCallbackWrapper;
import com.zaltatro.fanxing.allinone.base.famp.sdk.api.ApiCallback;
import com.zaltatro.fanxing.allinone.base.a.a.Logger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class LocalIpcChannel implements IpcChannel {

    private String receiverId;
    private List<MessageListener> listeners;

    public LocalIpcChannel(String receiverId) {
        this.receiverId = receiverId;
    }

    @Override
    public void callApi(String apiName, JSONObject params, ApiCallback callback) {
        Logger.debug("FAMP", "call sendCallApiMessage apiName:" + apiName);
        if (TextUtils.isEmpty(apiName)) {
            return;
        }
        // The app id in params, not this channel's id, is passed to MessageFactory, and a request
        // without it is not sent.
        String appId = params == null ? null : params.optString("api_app_id");
        if (TextUtils.isEmpty(appId)) return;
        Message message = MessageFactory.obtainMessage(appId);
        message.what = 2;
        Bundle data = message.getData();
        data.putString("ipc_api_name", apiName);
        data.putString("ipc_api_param", params == null ? null : params.toString());
        if (callback != null) {
            // The callback crosses processes as a binder inside the transporter;
            // ContainerMessageHandler.callApi turns it back into a proxy.
            AIDLDataTransporter transporter = new AIDLDataTransporter(new MpAidlCallbackWrapper(callback).asBinder());
            data.putParcelable("ipc_api_callback", transporter);
        }
        send(message);
    }

    @Override
    public void send(Message message) {
        if (message == null) {
            return;
        }
        Bundle data = message.getData();
        // Overwrites any receiver id already in the bundle with this channel's own.
        data.putString("ipc_receiver_id", getReceiverId());
        IpcHub.getInstance().sendMessage(message);
    }

    @Override
    public void addListener(MessageListener listener) {
        if (listeners == null) {
            // Created lazily; the copy-on-write list lets listeners add or remove themselves while
            // dispatch iterates.
            listeners = new CopyOnWriteArrayList<>();
        }
        // The same listener is never registered twice.
        if (listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
    }

    @Override
    public void removeListener(MessageListener listener) {
        if (listeners == null) {
            return;
        }
        listeners.remove(listener);
    }

    @Override
    public void dispatch(Message message) {
        if (message == null) {
            return;
        }
        if (listeners != null && !listeners.isEmpty()) {
            for (MessageListener l : listeners) {
                try {
                    // A throwing listener is logged and does not stop the remaining ones.
                    l.onMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Without a remote binder, the message stays local.
        if (IpcHub.getInstance().getRemoteBinder() == null) {
            return;
        }
        // Messages already relayed from the other process are not sent back again
        Bundle data = message.getData();
        int originCmd = data.getInt("ipc_local_msg_origin_cmd");
        // A nonzero origin marks a message that already came from the other process, which stops
        // it from bouncing back and forth.
        if (originCmd != 0) {
            return;
        }
        // The copy is rewritten, so listeners' message keeps its what. Example: what 7 is sent as
        // 11 carrying origin 7.
        Message ipcMessage = Message.obtain(message);
        originCmd = ipcMessage.what;
        ipcMessage.what = 11;
        ipcMessage.getData().putInt("ipc_local_msg_origin_cmd", originCmd);
        send(ipcMessage);
    }

    public String getReceiverId() {
        return receiverId;
    }
}
