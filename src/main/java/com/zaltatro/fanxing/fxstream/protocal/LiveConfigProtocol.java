/*
 * Requests the multi-line pull configuration and passes the reply, parsed as a JSONObject, to a
 * StreamDataSource server callback. When the user is not logged in, no request is sent and the
 * callback gets onReset instead.
 */
package com.zaltatro.fanxing.fxstream.protocal;

import android.content.Context;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.fanxing.allinone.base.fastream.core.source.StreamDataSource;
import com.zaltatro.fanxing.config.FanxingKeys;
import com.zaltatro.fanxing.pro.net.DataCallback;
import com.zaltatro.fanxing.pro.net.ErrorType;
import com.zaltatro.fanxing.pro.net.HttpRequest;
import com.zaltatro.ktv.util.login.KtvLoginChecker;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 配置信息获取
 */
public class LiveConfigProtocol extends HttpRequest {
    public LiveConfigProtocol(Context context) {
        super(context);
    }

    public void requestLiveConfig(final StreamDataSource.ServerListener.ServerCallback callback) {
        // The early return happens before any parameter is added, so a logged-out call leaves the
        // request untouched.
        if (!KtvLoginChecker.isLoggedIn(context)) {
            if (callback != null) {
                callback.onReset();
            }
            return;
        }
        ConfigKey configKey = FanxingKeys.returnKey;
        setGetMethod(true);
        // The standard stream parameters get 0L here, whereas StreamAddrProtocol passes its room
        // id.
        putStreamStdParams(0L);
        super.request(configKey, "http://service1.fanxing.zaltatro.com/video/mo/live/pull/mutiline/cfg", new DataCallback(String.class) {
            @Override
            public void success(Object param, long startTime) {
                parseResponse((String) param, startTime);
            }

            // Transport failures pass their error code and message straight through to onError.
            @Override
            public void fail(int errorCode, String errorMessage, ErrorType type) {
                if (callback != null) {
                    callback.onError(errorCode, errorMessage);
                }
            }

            // A body that is not a JSON object is reported as onError with code -1, so parse
            // errors and network errors reach the caller through the same method.
            public void parseResponse(String response, long l) {
                JSONObject jSONObject = null;
                try {
                    jSONObject = new JSONObject(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (callback != null) {
                    if (jSONObject != null) {
                        callback.onInfo(jSONObject);
                    } else {
                        callback.onError(-1, "parse error");
                    }
                }
            }
        });
    }
}
