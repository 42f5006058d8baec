/*
 * Requests one page of the red-packet square list for an area code and an optional location. The
 * parsed SRoomRedSquareList, or the failure status and message, is passed to a
 * RedPacketSquareCallback. As in RedPacketCountRequest, results are delivered on the main thread:
 * from other threads they are posted through a lazily created main-looper handler. The packet type
 * comes from RedPacketCountRequest.getRedPacketType, so both requests ask for the same kind of
 * packet.
 */
package com.zaltatro.android.app.fanxing.classify.request;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zaltatro.fanxing.config.FanxingKeys;
import com.zaltatro.fanxing.pro.net.DataCallback;
import com.zaltatro.fanxing.pro.net.ErrorType;
import com.zaltatro.fanxing.pro.net.HttpRequest;
import com.zaltatro.fanxing.pro.imp.SRoomRedSquareList;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

/**
 * 红包广场
 *
 */

public class RedPacketSquareRequest extends HttpRequest {

    private Handler mainHandler;

    public RedPacketSquareRequest(Context context) {
        super(context);
    }

    /**
     * address is sent as the gaodeCode parameter. Coordinates are optional, and passing NaN for
     * either one leaves both out.
     */
    public void requestRedPacketSquare(String address, double longitude, double latitude, int pageIndex,
                                       int pageSize, final RedPacketSquareCallback callback) {
        try {
            put("page", pageIndex);
            put("pageSize", pageSize);
            put("gaodeCode", address);
            put("redPacketType", RedPacketCountRequest.getRedPacketType());
            // luckyRoom is always sent as 1.
            put("luckyRoom", 1);
            // If either value is NaN, neither coordinate is sent, so the server never gets only
            // one of them.
            if (!Double.isNaN(longitude) && !Double.isNaN(latitude)) {
                // Formats to two decimals with '.' as the separator whatever the device locale.
                // Example: 22.5 becomes "22.50".
                DecimalFormat df = new DecimalFormat("#.00");
                DecimalFormatSymbols symbols = new DecimalFormatSymbols();
                symbols.setDecimalSeparator('.');
                df.setDecimalFormatSymbols(symbols);
                put("longitude", df.format(longitude));
                put("latitude", df.format(latitude));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        request(FanxingKeys.RED_PACKET_SQUARE_LIST,
                "http://live-api.example/live-home/cdn/redpacket-square/list_v2",
                new DataCallback<SRoomRedSquareList>(SRoomRedSquareList.class) {
                    @Override
                    public void success(final SRoomRedSquareList info, final long requestTime) {
                        deliverSuccess(info, requestTime);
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

                    // The requestTime from the network layer reaches the callback as
                    // backVerifyCodeCreatetime.
                    public void deliverSuccess(final SRoomRedSquareList info, final long requestTime) {
                        runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onSuccess(info, requestTime);
                                }
                            }
                        });
                    }
                });
    }

    /**
     * Both methods are always called on the main thread. status is boxed to Integer on failure.
     */
    public interface RedPacketSquareCallback {
        void onSuccess(SRoomRedSquareList response, long backVerifyCodeCreatetime);

        void onFail(Integer status, String message);
    }

    /**
     * Code already on the main thread runs at once. Any other thread posts the work to the main
     * looper, creating the handler the first time it is needed.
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
}
