/*
 * Queries the status of several rooms in one GET call, sending their ids as a comma-separated
 * roomIds parameter. The JSON array reply goes to a StreamDataSource network callback together
 * with the ids and the send time. Logged-out users get onNetworkIdsChanged and no request is made.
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

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 房间状态查询
 */
public class RoomStatusBatchProtocol extends HttpRequest {
    public RoomStatusBatchProtocol(Context context) {
        super(context);
    }

    public void requestRoomStatuses(final List<Integer> roomIds, final StreamDataSource.NetworkListener.NetworkCallback callback) {
        if (!KtvLoginChecker.isLoggedIn(context)) {
            if (callback != null) {
                callback.onNetworkIdsChanged(roomIds);
            }
            return;
        }
        // Uses switchKey as its config key, where the single-room status query uses staticKey.
        ConfigKey configKey = FanxingKeys.switchKey;

        // Same join as the batch address request: [7, 8] becomes 7,8, and an empty list sends an
        // empty value.
        StringBuilder roomlist = new StringBuilder();
        for (int i = 0; i < roomIds.size(); i++) {
            roomlist.append(roomIds.get(i));
            if (i != roomIds.size() - 1) {
                roomlist.append(",");
            }
        }

        put("roomIds", roomlist.toString());

        setGetMethod(true);

        // parseResponse reports this send time rather than the value passed to success.
        final long startTime = System.currentTimeMillis();
        super.request(configKey, "http://service1.fanxing.zaltatro.com/roomcen/room/batchGetRoomStatus", new DataCallback(String.class) {

            @Override
            public void success(Object param, long startTime) {
                parseResponse((String) param, startTime);
            }

            @Override
            public void fail(int errorCode, String errorMessage, ErrorType type) {
                if (callback != null) {
                    callback.onNetworkFail(roomIds, errorCode, errorMessage);
                }
            }

            // A body that is not a JSON array goes to onNetworkFail with code -1, the same method
            // used for transport failures.
            public void parseResponse(String response, long l) {
                JSONArray jSONArray = null;
                try {
                    jSONArray = new JSONArray(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (callback != null) {
                    if (jSONArray != null) {
                        callback.onNetworkArray(roomIds, startTime, jSONArray);
                    } else {
                        callback.onNetworkFail(roomIds, -1, "parse error");
                    }
                }
            }
        });
    }
}
