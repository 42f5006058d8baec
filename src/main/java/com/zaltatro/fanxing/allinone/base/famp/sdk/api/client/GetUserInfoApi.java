/*
 * Fetches user info through the routed call, allowing only one pending request and a cooldown
 * after each answer. The constructor subscribes to the app's messages so that some of them clear
 * both limits. The pending caller's callback and the next allowed time are shared by invoke, the
 * wrapping callback and onMessage.
 */
package com.zaltatro.fanxing.allinone.base.famp.sdk.api.client;

import android.os.Message;
import android.os.SystemClock;

import com.zaltatro.fanxing.allinone.base.a.a.Logger;
import com.zaltatro.fanxing.allinone.base.famp.AppInstance;
import com.zaltatro.fanxing.allinone.base.famp.ContainerHolder;
import com.zaltatro.fanxing.allinone.base.famp.core.context.MessageListener;
import com.zaltatro.fanxing.allinone.base.famp.sdk.api.ApiCallback;

import org.json.JSONObject;

public class GetUserInfoApi extends AppScopedApi implements MessageListener {
    private ApiCallback callback;
    private long lastCallTime;

    public GetUserInfoApi(String str) {
        super(str);
        AppInstance appInstance = ContainerHolder.getContainer().getAppInstance(str);
        // If no app instance exists at construction, the listener is never added, so message-based
        // resets never happen for this object.
        if (appInstance != null) {
            appInstance.getIpc().addListener(this);
        }
    }

    @Override // com.zaltatro.fanxing.allinone.base.famp.sdk.api.SdkApi
    public void invoke(JSONObject paramJsonObj, ApiCallback callback) {
        Logger.debug("FAMP", "MPClientGetUserInfoApi call");
        // Only one request at a time, and none within a second of the last answer
        if (this.callback != null || SystemClock.elapsedRealtime() < this.lastCallTime) {
            if (callback != null) {
                callback.onError(100001, "操作太频繁");
                return;
            }
            return;
        }
        // A call with a null callback leaves this field null, so it does not block the next call
        // while it is still pending.
        this.callback = callback;
        dispatchCall(paramJsonObj, new ApiCallback() {
            @Override // com.zaltatro.fanxing.allinone.base.famp.sdk.api.ApiCallback
            public void onSuccess(Object data) {
                ApiCallback apiCallback = takeCallbackAndReset();
                if (apiCallback != null) {
                    apiCallback.onSuccess(data);
                }
            }

            @Override // com.zaltatro.fanxing.allinone.base.famp.sdk.api.ApiCallback
            public void onError(int code, String msg) {
                ApiCallback apiCallback = takeCallbackAndReset();
                if (apiCallback != null) {
                    apiCallback.onError(code, msg);
                }
            }

            // Runs on success and on error alike, so every answer frees the slot and starts the
            // cooldown.
            private ApiCallback takeCallbackAndReset() {
                ApiCallback apiCallback = GetUserInfoApi.this.callback;
                // Example: an answer at elapsedRealtime 5000 sets this to 6000; a call at 5999 is
                // rejected with 100001, and a call at 6000 passes because the test is strict.
                GetUserInfoApi.this.lastCallTime = SystemClock.elapsedRealtime() + 1000;
                GetUserInfoApi.this.callback = null;
                return apiCallback;
            }
        });
    }

    @Override // com.zaltatro.fanxing.allinone.base.famp.core.context.MessageListener
    public void onMessage(Message msg) {
        int i = msg.what;
        // Messages 1, 8 and 30 drop the pending callback, so a later answer to that request
        // reaches no one. They also zero the cooldown, so the next call passes.
        if (i == 1 || i == 8 || i == 30) {
            resetState();
        }
    }

    private void resetState() {
        this.callback = null;
        this.lastCallTime = 0L;
    }

    @Override // com.zaltatro.fanxing.allinone.base.famp.sdk.api.SdkApi
    public String getName() {
        return "getUserInfo";
    }
}
