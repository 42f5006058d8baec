/*
 * Asks for the number of new red packets since a given start time with a GET request. The raw
 * String response is passed to a RedPacketCountCallback. Success and failure are both delivered on
 * the Android main thread: from a worker thread they are posted to a lazily created main-looper
 * handler, and on the main thread they run at once. The packet type sent here comes from
 * getRedPacketType, which RedPacketSquareRequest also uses.
 */
package com.zaltatro.android.app.fanxing.classify.request;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zaltatro.fanxing.config.FanxingKeys;
import com.zaltatro.fanxing.pro.net.DataCallback;
import com.zaltatro.fanxing.pro.net.ErrorType;
import com.zaltatro.fanxing.pro.net.HttpRequest;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;

/**
 * 红包个数请求
 *
 */

public class RedPacketCountRequest extends HttpRequest {

    /**
     * Created on the first delivery that happens off the main thread and reused after that. It
     * stays null while every delivery already runs on the main thread.
     */
    private Handler mainHandler;

    public RedPacketCountRequest(Context context) {
        super(context);
        setGetMethod(true);
    }

    /**
     * startTime is sent to the server. The callback's second argument is the request time reported
     * by the network layer, not this startTime.
     */
    public void requestRedPacketCount(long startTime, final RedPacketCountCallback callback) {
        try {
            put("startTime", startTime);
            put("redPacketType", getRedPacketType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        request(FanxingKeys.RED_PACKET_NEW_NUM,
                "http://live-api.example/live-home/cdn/mo/redpacket/newNum_v2",
                new DataCallback<String>(String.class) {
                    @Override
                    public void success(final String res, final long requestTime) {
                        deliverSuccess(res, requestTime);
                    }

                    @Override
                    public void fail(final int status, final String message, final ErrorType errorType) {
                        runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onFail(status, message);
                                }
                            }
                        });
                    }

                    // The parameter named startTime holds the requestTime passed from success. It
                    // is what reaches onSuccess as backVerifyCodeCreatetime.
                    public void deliverSuccess(final String res, final long startTime) {
                        runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onSuccess(res, startTime);
                                }
                            }
                        });
                    }
                });
    }

    /**
     * Both methods are always called on the main thread. status is boxed to Integer on failure.
     */
    public interface RedPacketCountCallback {
        void onSuccess(String response, long backVerifyCodeCreatetime);

        void onFail(Integer status, String message);
    }

    /**
     * Posting keeps delivery order on the main thread. Code already on the main thread gets the
     * callback at once, before this method returns.
     */
    private void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            if (mainHandler == null) {
                mainHandler = new SafeHandler(Looper.getMainLooper());
            }
            mainHandler.post(runnable);
        } else {
            runnable.run();
        }
    }

    /**
     * Both the count and the square requests send this same packet type.
     */
    public static int getRedPacketType() {
        return 5;
    }
}
