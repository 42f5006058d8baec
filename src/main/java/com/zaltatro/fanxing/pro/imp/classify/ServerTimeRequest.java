/*
 * Sends a timestamp to the server-time address read from ConfigManager under
 * FanxingKeys.SERVER_TIME and passes the reply to the caller's DataCallback.
 */
package com.zaltatro.fanxing.pro.imp.classify;

import android.content.Context;

import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.fanxing.config.FanxingKeys;
import com.zaltatro.fanxing.pro.net.DataCallback;
import com.zaltatro.fanxing.pro.net.HttpRequest;

public class ServerTimeRequest extends HttpRequest {
    public ServerTimeRequest(Context context) {
        super(context);
        enableEncryptParams();
    }

    public void requestTimestamp(int timestamp, DataCallback callback) {
        // Clears the base class's get-method flag before sending; the raw variant leaves that flag
        // as it is.
        setGetMethod(false);
        // Zero or negative means the current time in epoch seconds, narrowed to int.
        if (timestamp <= 0) {
            timestamp = (int) (System.currentTimeMillis() / 1000);
        }
        put("timestamp", timestamp);
        super.request(FanxingKeys.SERVER_TIME, ConfigManager.getInstance().getString(FanxingKeys.SERVER_TIME), callback);
    }

    public void requestTimestampRaw(int timestamp, DataCallback callback) {
        // Only negative values are clamped to 0; unlike requestTimestamp, 0 is sent as is.
        if (timestamp < 0) {
            timestamp = 0;
        }
        put("timestamp", timestamp);
        super.request(FanxingKeys.SERVER_TIME, ConfigManager.getInstance().getString(FanxingKeys.SERVER_TIME), callback);
    }
}
