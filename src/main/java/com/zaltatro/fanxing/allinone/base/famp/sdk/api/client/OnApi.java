/*
 * Turns IPC messages for one app into events for a single subscriber. invoke stores the caller's
 * callback and replaces any earlier one. onMessage maps message codes 4, 18 to 21, 31 and 32 to
 * named events; each event is built as a JSONObject, tagged with eventType and passed as a string
 * to onSuccess, so one callback can fire many times. Codes 1 and 30 drop the callback, and every
 * other code is ignored.
 */
package com.zaltatro.fanxing.allinone.base.famp.sdk.api.client;

import android.os.Bundle;
import android.os.Message;

import com.zaltatro.fanxing.allinone.base.a.a.Logger;
import com.zaltatro.fanxing.allinone.base.famp.AppInstance;
import com.zaltatro.fanxing.allinone.base.famp.ContainerHolder;
import com.zaltatro.fanxing.allinone.base.famp.core.context.MessageListener;
import com.zaltatro.fanxing.allinone.base.famp.core.mic.MPVolumeLevel;
import com.zaltatro.fanxing.allinone.base.famp.sdk.api.ApiCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnApi extends AppScopedApi implements MessageListener {
    private ApiCallback callback;

    public OnApi(String appId) {
        super(appId);
        Logger.debug("FAMP", "MPClientOnApi create appId:" + appId);
        AppInstance appInstance = ContainerHolder.getContainer().getAppInstance(appId);
        // Registration happens only here; if the app instance is missing at this point, this
        // object never receives messages.
        if (appInstance != null) {
            appInstance.getIpc().addListener(this);
        }
    }

    @Override // com.zaltatro.fanxing.allinone.base.famp.sdk.api.SdkApi
    public void invoke(JSONObject paramJsonObj, ApiCallback callback) {
        // Both arguments must be non-null; otherwise any earlier subscriber stays in place.
        if (paramJsonObj != null && callback != null) {
            this.callback = callback;
        }
    }

    @Override // com.zaltatro.fanxing.allinone.base.famp.core.context.MessageListener
    public void onMessage(Message msg) {
        Logger.debug("FAMP", "MPClientOnApi onReceive what:" + msg.what);
        switch (msg.what) {
            case 1:
            case 30:
                this.callback = null;
                return;
            case 2:
            case 3:
            case 5:
            case 6:
            case 7:
            case 8:
            case 14:
            case 15:
            case 16:
            case 17:
            case 22:
            case 23:
            case 24:
            case 25:
            case 27:
            case 28:
            case 29:
            default:
                return;
            case 4:
                dispatchEvent("backTo", null);
                return;
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
                return;
            case 18:
                notifySocketEvent("onSocketOpen", msg);
                return;
            case 19:
                notifySocketMessage(msg);
                return;
            case 20:
                notifySocketEvent("onSocketClose", msg);
                return;
            case 21:
                notifySocketEvent("onSocketError", msg);
                return;
            case 26:
                return;
            case 31:
                notifyVoiceMicConnectStatus(msg);
                return;
            case 32:
                notifyMicVolumeChange(msg);
                return;
        }
    }

    private void notifyMicVolumeChange(Message msg) {
        JSONObject result = new JSONObject();
        try {
            Bundle bundle = msg.getData();
            result.put("channelId", bundle.getString("ipc_param"));
            ArrayList<MPVolumeLevel> data = bundle.getParcelableArrayList("ipc_param_2");
            // Unlike the other notifiers, an absent or empty list sends no event at all.
            if (data == null || data.isEmpty()) {
                return;
            }
            JSONArray list = new JSONArray();
            for (MPVolumeLevel volume : data) {
                JSONObject item = new JSONObject();
                item.put("u", volume.u);
                // The cast truncates toward zero: 37.9 becomes 37 and -0.5 becomes 0.
                item.put("v", (int) volume.v);
                list.put(item);
            }
            result.put("list", list);
            dispatchEvent("onMicVolumeChange", result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void notifyVoiceMicConnectStatus(Message msg) {
        JSONObject result = new JSONObject();
        try {
            Bundle bundle = msg.getData();
            String channelId = bundle.getString("ipc_param");
            String type = bundle.getString("ipc_param_2");
            // A missing status reads as 0; a missing channelId or type is left out, because
            // JSONObject.put with a null value removes the key.
            int statusCode = bundle.getInt("ipc_param_3", 0);
            result.put("channelId", channelId);
            result.put("type", type);
            result.put("statusCode", statusCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Dispatch runs even after a JSON failure, so the event may carry only some of its fields.
        dispatchEvent("onVoiceMicConnectStatus", result);
    }

    private void notifySocketEvent(String type, Message msg) {
        JSONObject result = new JSONObject();
        try {
            String socketId = msg.getData().getString("ipc_socket_msg_id");
            result.put("socketId", socketId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        dispatchEvent(type, result);
    }

    private void notifySocketMessage(Message msg) {
        Bundle bundle = msg.getData();
        String data = bundle.getString("ipc_socket_msg_data");
        String socketId = msg.getData().getString("ipc_socket_msg_id");
        int msgType = bundle.getInt("ipc_socket_msg_type");
        // Only type 2 maps to "ArrayBuffer"; any other value, including 0 for a missing entry,
        // reports "String".
        String type = msgType == 2 ? "ArrayBuffer" : "String";
        JSONObject result = new JSONObject();
        try {
            result.put("data", data);
            result.put("type", type);
            result.put("socketId", socketId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        dispatchEvent("onSocketMessage", result);
    }

    private void dispatchEvent(String event, JSONObject result) {
        // With no subscriber the event is thrown away, not queued.
        if (this.callback != null) {
            if (result == null) {
                result = new JSONObject();
            }
            try {
                result.put("eventType", event);
                // Example: code 4 yields the string {"eventType":"backTo"}, and a socket-open
                // event adds socketId next to it.
                this.callback.onSuccess(result.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override // com.zaltatro.fanxing.allinone.base.famp.sdk.api.SdkApi
    public String getName() {
        return "on";
    }
}
