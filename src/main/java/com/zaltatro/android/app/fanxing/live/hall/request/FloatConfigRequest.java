package com.zaltatro.android.app.fanxing.live.hall.request;

import android.content.Context;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.fanxing.base.global.GlobalUser;
import com.zaltatro.fanxing.pro.net.DataCallback;
import com.zaltatro.fanxing.pro.net.HttpRequest;

/** Asks for the live hall's floating web view (a {@link com.zaltatro.android.app.fanxing.live.bean.FloatViewConfig}). */
public class FloatConfigRequest extends HttpRequest {

    private static final ConfigKey FLOAT_CONFIG_KEY = new ConfigKey("fanxing.live_hall_float_config");
    private static final String FLOAT_CONFIG_URL = "https://live-status.example/live-home/float/config";

    public FloatConfigRequest(Context context) {
        super(context);
    }

    public void send(DataCallback callback) {
        put("kugouId", GlobalUser.getKugouUserId() > 0 ? GlobalUser.getKugouUserId() : 0);
        setGetMethod(true);
        request(FLOAT_CONFIG_KEY, FLOAT_CONFIG_URL, callback);
    }
}
