package com.zaltatro.fanxing.ums.core;

import android.content.Context;

import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.fanxing.config.FanxingKeys;
import com.zaltatro.fanxing.ums.UmsConfig;
import com.zaltatro.fanxing.ums.util.UmsRequester;

import java.util.LinkedHashMap;
import java.util.Map;

/** Sends one live-service statistics event (id, label and extra fields) to the event address of the config. */
public class UmsEventSender {

    public static UmsRequester.UmsResponse send(Context context, String eventId, String label,
                                                Map<String, String> extraParams, UmsRequester.UmsCallback callback) {
        Map<String, String> params = new LinkedHashMap<>();
        if (extraParams != null) {
            params.putAll(extraParams);
        }
        params.put("eventid", eventId);
        params.put("label", label == null ? "" : label);
        params.put("userid", String.valueOf(UmsConfig.userId));
        params.put("time", String.valueOf(System.currentTimeMillis() / 1000));
        String url = ConfigManager.getInstance().getString(FanxingKeys.eventUrlKey);
        return UmsRequester.send(url, params, callback);
    }
}
