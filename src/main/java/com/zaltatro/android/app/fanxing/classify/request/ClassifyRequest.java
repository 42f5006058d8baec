package com.zaltatro.android.app.fanxing.classify.request;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zaltatro.fanxing.pro.net.DataCallback;
import com.zaltatro.fanxing.pro.net.ErrorType;
import com.zaltatro.fanxing.pro.net.HttpRequest;

/**
 * The rank list of a live category (1006: the hour rank of the whole hall), read into the
 * callback's data class. The callback hears on the main thread, as the pages draw the answer.
 */
public class ClassifyRequest extends HttpRequest {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ClassifyRequest(Context context) {
        super(context);
        setGetMethod(true);
    }

    @SuppressWarnings("unchecked")
    public void request(int classifyId, final DataCallback callback) {
        put("cid", classifyId);
        request(null, "http://live-api.example/live-home/cdn/mo/classify/rank",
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
