/*
 * Keeps a callback for one app and subscribes to that app's IPC messages at construction. invoke
 * stores the callback when both arguments are non-null and replaces any earlier one. onMessage
 * clears it on codes 1 and 30 and leaves it unchanged for every other code.
 */
package com.zaltatro.fanxing.allinone.base.famp.sdk.api.client;

import android.os.Message;

import com.zaltatro.fanxing.allinone.base.a.a.Logger;
import com.zaltatro.fanxing.allinone.base.famp.AppInstance;
import com.zaltatro.fanxing.allinone.base.famp.ContainerHolder;
import com.zaltatro.fanxing.allinone.base.famp.core.context.MessageListener;
import com.zaltatro.fanxing.allinone.base.famp.sdk.api.ApiCallback;

import org.json.JSONObject;

public class OnExitApi extends AppScopedApi implements MessageListener {
    private ApiCallback callback;

    public OnExitApi(String appId) {
        super(appId);
        AppInstance appInstance = ContainerHolder.getContainer().getAppInstance(appId);
        // If no app instance exists at this point, the listener is never added, and messages never
        // clear the stored callback.
        if (appInstance != null) {
            appInstance.getIpc().addListener(this);
        }
    }

    @Override // com.zaltatro.fanxing.allinone.base.famp.sdk.api.SdkApi
    public void invoke(JSONObject paramJsonObj, ApiCallback callback) {
        // A call with a null parameter object or a null callback is ignored, and the previous
        // callback is kept.
        if (paramJsonObj != null && callback != null) {
            this.callback = callback;
        }
    }

    @Override // com.zaltatro.fanxing.allinone.base.famp.core.context.MessageListener
    public void onMessage(Message msg) {
        Logger.debug("FAMP", "MPClientOnExitApi onReceive what:" + msg.what);
        switch (msg.what) {
            // Codes 1 and 30 are the only ones acted on; the long case list and the default all
            // return without doing anything.
            case 1:
            case 30:
                this.callback = null;
                return;
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 31:
            case 32:
            default:
                return;
        }
    }

    @Override // com.zaltatro.fanxing.allinone.base.famp.sdk.api.SdkApi
    public String getName() {
        return "onExit";
    }
}
