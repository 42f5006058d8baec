package com.zaltatro.fanxing.pro.imp;

import android.content.Context;

import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.fanxing.pro.base.callback.EntityCallback;
import com.zaltatro.fanxing.pro.net.HttpRequest;

/** Fetches the live service's system config: a JSON object of switches and settings. */
public class SystemConfigProtocol extends HttpRequest {

    public SystemConfigProtocol(Context context) {
        super(context);
    }

    public void request(EntityCallback<String> callback) {
        setGetMethod(true);
        put("platform", 5);
        put("version", DisplayUtils.getAppVersion(context));
        super.request(null, "http://service1.fanxing.zaltatro.com/platform/system/config", callback);
    }
}
