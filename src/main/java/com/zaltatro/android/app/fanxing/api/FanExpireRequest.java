package com.zaltatro.android.app.fanxing.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zaltatro.fanxing.pro.net.DataCallback;
import com.zaltatro.fanxing.pro.net.ErrorType;
import com.zaltatro.fanxing.pro.net.HttpRequest;

/**
 * Asks for the user's fan-club membership that runs out soonest, for the live home's reminder.
 * The callback hears on the main thread, as the reminder is drawn from it.
 */
public class FanExpireRequest extends HttpRequest {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public FanExpireRequest(Context context) {
        super(context);
        setGetMethod(true);
    }

    @SuppressWarnings("unchecked")
    public void requestExpire(long kugouId, final DataCallback callback) {
        put("kugouId", kugouId);
        request(null, "http://service1.live.music.example/fans/expire/homepage",
                new DataCallback(callback.getDataClass()) {
                    @Override
                    public void success(final Object data, final long time) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.success(data, time);
                            }
                        });
                    }

                    @Override
                    public void fail(final int errorCode, final String errorMsg, final ErrorType errorType) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.fail(errorCode, errorMsg, errorType);
                            }
                        });
                    }
                });
    }
}
