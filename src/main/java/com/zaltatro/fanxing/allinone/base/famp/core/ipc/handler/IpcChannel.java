/*
 * Per-receiver messaging endpoint: send stamps and transmits a message, dispatch delivers one to
 * registered listeners, and callApi asks the other side to run a named API.
 */
package com.zaltatro.fanxing.allinone.base.famp.core.ipc.handler;

import android.os.Message;

import com.zaltatro.fanxing.allinone.base.famp.core.context.MessageListener;
import com.zaltatro.fanxing.allinone.base.famp.sdk.api.ApiCallback;

import org.json.JSONObject;

public interface IpcChannel {

    void send(Message message);

    void addListener(MessageListener listener);

    void removeListener(MessageListener listener);

    void dispatch(Message message);

    void callApi(String apiName, JSONObject params, ApiCallback apiCallback);

}
