package com.zaltatro.android.app.fanxing.api;

import android.content.Context;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.fanxing.pro.net.DataCallback;
import com.zaltatro.fanxing.pro.net.HttpRequest;

/**
 * Asks whether the user is among those the follow feature is rolled out to: the answer's JSON
 * carries isGray, 1 for yes.
 */
public class GrayStatusRequest extends HttpRequest {

    private static final ConfigKey GRAY_STATUS_KEY = new ConfigKey("fanxing.subscribe_gray_status");
    private static final String GRAY_STATUS_URL = "https://live-status.example/live-home/subscribe/gray_status";

    public GrayStatusRequest(Context context) {
        super(context);
    }

    public void request(long kugouId, DataCallback callback) {
        put("kugouId", kugouId);
        setGetMethod(true);
        request(GRAY_STATUS_KEY, GRAY_STATUS_URL, callback);
    }
}
