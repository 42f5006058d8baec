package com.zaltatro.fanxing.pro.imp.subscribe;

import android.content.Context;

import com.zaltatro.fanxing.base.global.GlobalUser;
import com.zaltatro.fanxing.config.FanxingKeys;
import com.zaltatro.fanxing.livehall.logic.ResultCallback;
import com.zaltatro.fanxing.pro.net.DataCallback;
import com.zaltatro.fanxing.pro.net.ErrorType;
import com.zaltatro.fanxing.pro.net.HttpRequest;

/**
 * Subscribes the user to an anchor's live notices, or cancels the subscription. The answer's data
 * goes to the callback as text.
 */
public class SubscribeRequest extends HttpRequest {
    private final boolean cancel;

    public SubscribeRequest(Context context, boolean cancel) {
        super(context);
        this.cancel = cancel;
        setGetMethod(false);
    }

    public void send(long starKugouId, final ResultCallback<String> callback) {
        put("kugouId", GlobalUser.getKugouUserId());
        put("starKugouId", starKugouId);
        put("type", cancel ? 0 : 1);
        request(FanxingKeys.STAR_SUBSCRIBE, "http://mo.live-service.example/mfx/user/star/subscribe",
                new DataCallback<String>(String.class) {
            @Override
            public void success(String data, long time) {
                if (callback != null) {
                    callback.onSuccess(data);
                }
            }

            @Override
            public void fail(int errorCode, String errorMsg, ErrorType errorType) {
                if (callback != null) {
                    callback.onFail(errorCode, errorMsg);
                }
            }
        });
    }
}
