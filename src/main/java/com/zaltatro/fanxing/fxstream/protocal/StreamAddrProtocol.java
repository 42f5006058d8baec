/*
 * Requests the pull addresses for one room and passes the JSON object reply to a StreamDataSource
 * result callback. streamId and isRetry are never sent to the server; they are only carried into
 * every callback so the caller can match a reply to its attempt. Logged-out users get
 * onResultError and no request is made.
 */
package com.zaltatro.fanxing.fxstream.protocal;

import android.content.Context;
import android.os.Build;

import com.zaltatro.common.business.unicom.UnicomFlowHelper;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.fanxing.allinone.base.fastream.core.source.StreamDataSource;
import com.zaltatro.fanxing.config.FanxingKeys;
import com.zaltatro.fanxing.pro.net.DataCallback;
import com.zaltatro.fanxing.pro.net.ErrorType;
import com.zaltatro.fanxing.pro.net.HttpRequest;
import com.zaltatro.fanxing.pro.getstream.StreamUaHelper;
import com.zaltatro.ktv.util.login.KtvLoginChecker;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取拉流地址
 */
public class StreamAddrProtocol extends HttpRequest {
    public StreamAddrProtocol(Context context) {
        super(context);
    }

    public void requestStreamAddr(final long roomId, final int streamId, final boolean isRetry, final StreamDataSource.ResultListener.ResultCallback callback) {
        if (!KtvLoginChecker.isLoggedIn(context)) {
            if (callback != null) {
                callback.onResultError(roomId, streamId, isRetry);
            }
            return;
        }
        // Uses nativeKey as its config key. Unlike the batch request, it does not call
        // enableEncryptParams.
        ConfigKey configKey = FanxingKeys.nativeKey;
        setGetMethod(true);
        put("streamType", "1-2");
        put("targetLiveTypes", "1-4-5-6");
        put("ua", StreamUaHelper.getUa());
        put("freeType", UnicomFlowHelper.isFree(false) ? 1 : 0);
        put("network", NetworkUtils.getNetworkType(context));
        put("deviceModel", getDeviceModel());
        // Sends the same device and network parameters as the batch request, plus
        // supportEncryptMode 1. The room id goes in through the standard stream parameters rather
        // than a rids list.
        put("supportEncryptMode", 1);
        putStreamStdParams(roomId);

        // The callback receives this send time, not the value handed to success.
        final long startTime = System.currentTimeMillis();
        super.request(configKey, "http://service1.fanxing.zaltatro.com/video/mo/live/pull/mutiline/streamaddr.json", new DataCallback(String.class) {
            @Override
            public void success(Object param, long startTime) {
                parseResponse((String) param, startTime);
            }

            @Override
            public void fail(int errorCode, String errorMessage, ErrorType type) {
                if (callback != null) {
                    callback.onResultFail(roomId, streamId, isRetry, errorCode, errorMessage);
                }
            }

            // Nothing is parsed when there is no callback. Otherwise a body that is not a JSON
            // object becomes onResultFail with code -1, the method also used for transport
            // failures.
            public void parseResponse(String response, long l) {
                if (callback != null) {
                    JSONObject jSONObject;
                    try {
                        jSONObject = new JSONObject(response);
                    } catch (JSONException e) {
                        jSONObject = null;
                        e.printStackTrace();
                    }
                    if (callback != null) {
                        if (jSONObject != null) {
                            callback.onResultInfo(roomId, startTime, streamId, isRetry, jSONObject);
                        } else {
                            callback.onResultFail(roomId, streamId, isRetry, -1, "parse json error");
                        }
                    }
                }
            }
        });
    }


    /**
     * Same format as the batch request: trimmed manufacturer and model joined by an underscore,
     * with nulls treated as empty.
     */
    private String getDeviceModel() {
        String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.trim();
        String model = Build.MODEL == null ? "" : Build.MODEL.trim();
        return manufacturer + "_" + model;
    }
}
