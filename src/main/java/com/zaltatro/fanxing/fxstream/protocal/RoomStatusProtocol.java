/*
 * Queries one room's status with a GET call and passes the JSON object reply to a StreamDataSource
 * network callback. The call's timeout comes from the preload manager's stream info settings.
 * Logged-out users get onNetworkTick for the room and no request is made.
 */
package com.zaltatro.fanxing.fxstream.protocal;

import android.content.Context;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.fanxing.allinone.base.fastream.agent.PreloadManager;
import com.zaltatro.fanxing.allinone.base.fastream.core.source.StreamDataSource;
import com.zaltatro.fanxing.config.FanxingKeys;
import com.zaltatro.fanxing.pro.net.DataCallback;
import com.zaltatro.fanxing.pro.net.ErrorType;
import com.zaltatro.fanxing.pro.net.HttpRequest;
import com.zaltatro.ktv.util.login.KtvLoginChecker;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 房间状态查询
 */
public class RoomStatusProtocol extends HttpRequest {
    public RoomStatusProtocol(Context context) {
        super(context);
    }

    public void requestRoomStatus(final long roomId, final StreamDataSource.NetworkListener.NetworkCallback callback) {
        if (!KtvLoginChecker.isLoggedIn(context)) {
            if (callback != null) {
                callback.onNetworkTick(roomId);
            }
            return;
        }
        ConfigKey configKey = FanxingKeys.staticKey;
        put("roomId", roomId);

        // Takes the status value of the stream info query as the timeout. Zero or a negative value
        // falls back to 3 * 1000, so an unset 0 becomes 3000.
        int timeout = PreloadManager.getInstance().getStreamInfoQuery().getStatus();
        if (timeout <= 0) {
            timeout = 3 * 1000;
        }
        setGetMethod(true);
        // Set after the fallback, so the request never runs with a non-positive timeout.
        setTimeOut(timeout);

        // This send time is what onNetworkInfo receives, not the value handed to success.
        final long startTime = System.currentTimeMillis();
        super.request(configKey, "http://service1.fanxing.zaltatro.com/roomcen/room/roomStatus", new DataCallback(String.class) {

            @Override
            public void success(Object param, long startTime) {
                parseResponse((String) param, startTime);
            }

            @Override
            public void fail(int errorCode, String errorMessage, ErrorType type) {
                if (callback != null) {
                    callback.onNetworkError(roomId, errorCode, errorMessage);
                }
            }


            // A body that is not a JSON object goes to onNetworkError with code -1, alongside
            // transport errors.
            public void parseResponse(String response, long l) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (callback != null) {
                    if (jsonObject != null) {
                        callback.onNetworkInfo(roomId, startTime, jsonObject);
                    } else {
                        callback.onNetworkError(roomId, -1, "parse error");
                    }
                }
            }


        });
    }
}
