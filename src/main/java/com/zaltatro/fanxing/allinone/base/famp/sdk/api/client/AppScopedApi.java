/*
 * Base for APIs tied to one app id; it gives subclasses that id and a way to post a Message to the
 * IPC of the matching app instance.
 */
package com.zaltatro.fanxing.allinone.base.famp.sdk.api.client;

import android.os.Message;

import com.zaltatro.fanxing.allinone.base.famp.AppInstance;
import com.zaltatro.fanxing.allinone.base.famp.ContainerHolder;
import com.zaltatro.fanxing.allinone.base.famp.sdk.api.BaseApi2;

public abstract class AppScopedApi extends BaseApi2 {
    private String appId;

    public AppScopedApi(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return this.appId;
    }

    protected void sendMessage(String appId, Message message) {
        AppInstance appInstance = ContainerHolder.getContainer().getAppInstance(appId);
        // When no app instance exists for the id, the message is dropped without any error being
        // reported.
        if (appInstance == null) {
            return;
        }
        appInstance.getIpc().send(message);
    }
}
