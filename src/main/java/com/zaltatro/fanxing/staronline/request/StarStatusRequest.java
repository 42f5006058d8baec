/*
 * Sends a GET request carrying a kugouId parameter and forwards the parsed StartStatusEntity, or
 * the failure, to a StatusCallback. The two fetch methods build the same parameters and differ
 * only in calling request or syncRequest(false, ...). Both pass the config key starOnlineStatusUrl
 * together with the url field. A null callback means the results are discarded.
 */
package com.zaltatro.fanxing.staronline.request;

import android.content.Context;

import com.zaltatro.fanxing.config.FanxingKeys;
import com.zaltatro.fanxing.pro.net.DataCallback;
import com.zaltatro.fanxing.pro.net.ErrorType;
import com.zaltatro.fanxing.pro.net.HttpRequest;
import com.zaltatro.fanxing.staronline.entity.StartStatusEntity;

public class StarStatusRequest extends HttpRequest {
    private String url = "https://live-service.example/room/aggregation/cdn/online/star";

    public StarStatusRequest(Context context) {
        super(context);
        // enableEncryptParams is applied once here, for every fetch made through this instance.
        enableEncryptParams();
    }

    public void fetchLiveStatus(long kugouId, final StatusCallback callback) {
        setGetMethod(true);
        try {
            // The id is sent as its decimal string, so 123456 becomes "123456". Any exception from
            // put is printed, and the request is still sent.
            put("kugouId", String.valueOf(kugouId));
        } catch (Exception e) {
            e.printStackTrace();
        }
        request(FanxingKeys.starOnlineStatusUrl,url, new DataCallback<StartStatusEntity>(StartStatusEntity.class) {
            @Override
            public void success(StartStatusEntity entity, long serverTime) {
                if (callback != null) {
                    callback.onSuccess(entity);
                }
            }

            @Override
            public void fail(int errCode, String errMessage, ErrorType errorType) {
                if (callback != null) {
                    // The error code, message and ErrorType pass through unchanged, so callers get
                    // the network layer's values as they are.
                    callback.onFail(errCode, errMessage, errorType);
                }
            }
        });
    }

    public void syncFetchLiveStatus(long kugouId, final StatusCallback callback) {
        setGetMethod(true);
        try {
            put("kugouId", String.valueOf(kugouId));
        } catch (Exception e) {
            e.printStackTrace();
        }
        syncRequest(false,FanxingKeys.starOnlineStatusUrl,url, new DataCallback<StartStatusEntity>(StartStatusEntity.class) {
            @Override
            public void success(StartStatusEntity entity, long serverTime) {
                if (callback != null) {
                    callback.onSuccess(entity);
                }
            }

            @Override
            public void fail(int errCode, String errMessage, ErrorType errorType) {
                if (callback != null) {
                    callback.onFail(errCode, errMessage, errorType);
                }
            }
        });
    }

    public interface StatusCallback {
        void onSuccess(StartStatusEntity entity);

        void onFail(int code, String message, ErrorType errorType);
    }

}
