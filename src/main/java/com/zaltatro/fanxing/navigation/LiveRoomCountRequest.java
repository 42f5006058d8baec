package com.zaltatro.fanxing.navigation;

import android.content.Context;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.fanxing.base.global.GlobalUser;
import com.zaltatro.fanxing.pro.net.DataCallback;
import com.zaltatro.fanxing.pro.net.ErrorType;
import com.zaltatro.fanxing.pro.net.HttpRequest;

/** Asks the live service how many of a kind of the user's live rooms ("follow": followed) are on air. */
public class LiveRoomCountRequest extends HttpRequest {
    private static final ConfigKey COUNT_URL = new ConfigKey("fanxing.myLiveRoomCount");
    private static final String DEFAULT_URL = "https://live-service.example/room/mine/live/count";

    public interface LiveRoomCountCallback {
        /** message: the {@link SMyLiveRoomCount}. */
        void success(Object message);

        void fail(int errCode, String errMsg, ErrorType errorType);
    }

    public LiveRoomCountRequest(Context context) {
        super(context);
        enableEncryptParams();
    }

    /** Asynchronous; callback may be null when the answer is not wanted. */
    public void requestLiveRoomCount(String type, final LiveRoomCountCallback callback) {
        setGetMethod(true);
        put("type", type);
        put("kugouId", String.valueOf(GlobalUser.getKugouUserId()));
        request(COUNT_URL, DEFAULT_URL, new DataCallback<SMyLiveRoomCount>(SMyLiveRoomCount.class) {
            @Override
            public void success(SMyLiveRoomCount data, long time) {
                if (callback != null) {
                    callback.success(data);
                }
            }

            @Override
            public void fail(int errorCode, String errorMsg, ErrorType errorType) {
                if (callback != null) {
                    callback.fail(errorCode, errorMsg, errorType);
                }
            }
        });
    }
}
