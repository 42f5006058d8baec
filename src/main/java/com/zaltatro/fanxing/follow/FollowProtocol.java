package com.zaltatro.fanxing.follow;

import android.content.Context;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.fanxing.pro.net.DataCallback;
import com.zaltatro.fanxing.pro.net.ErrorType;
import com.zaltatro.fanxing.pro.net.HttpRequest;

/**
 * Follows a live-service user: sends the id of the user to follow (userId, as FollowStateProtocol
 * asks for the state) and the caller's type of follow to the address the config names.
 */
public class FollowProtocol extends HttpRequest {

    /** The config key of the follow address. */
    public static final ConfigKey URL = new ConfigKey("fanxing.follow");

    /** How the follow ended: the service took it, or the failure with its code and kind. */
    public interface FollowCallback {
        void onSuccess();

        void onFail(int statusCode, String errorMsg, ErrorType errorType);
    }

    public FollowProtocol(Context context) {
        super(context);
    }

    /** Follows followUserId; the callback (may be null) hears the answer on the request's thread. */
    public void follow(long followUserId, int type, final FollowCallback callback) {
        put("userId", followUserId);
        put("type", type);
        request(URL, ConfigManager.getInstance().getConfig(URL), new DataCallback<String>() {
            @Override
            public void success(String data, long time) {
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void fail(int errorCode, String errorMsg, ErrorType errorType) {
                if (callback != null) {
                    callback.onFail(errorCode, errorMsg, errorType);
                }
            }
        });
    }
}
