package com.zaltatro.android.app.fanxing.fxshortvideo.protocol;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.zaltatro.fanxing.base.global.GlobalUser;
import com.zaltatro.fanxing.config.FanxingKeys;
import com.zaltatro.fanxing.livehall.logic.ResultCallback;
import com.zaltatro.fanxing.pro.net.DataCallback;
import com.zaltatro.fanxing.pro.net.ErrorType;
import com.zaltatro.fanxing.pro.net.HttpRequest;
import com.zaltatro.fanxing.tingtab.TingSvVideoEntity;

/**
 * Loads one short video's details (by its id and the token the list gave it) for the page of the
 * activity; the answer reaches the callback on the main thread.
 */
public class ShortVideoDetailLoader {

    private final Activity activity;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ShortVideoDetailLoader(Activity activity) {
        this.activity = activity;
    }

    public void requestVideoDetail(String videoId, String videoToken, final ResultCallback<TingSvVideoEntity> callback) {
        HttpRequest request = new HttpRequest(activity);
        request.put("video_id", videoId);
        request.put("token", videoToken);
        request.put("kugouId", GlobalUser.getKugouUserId() > 0 ? GlobalUser.getKugouUserId() : 0L);
        request.request(FanxingKeys.SHORT_VIDEO_DETAIL, "http://show-api.example/shortvideo/video/detail",
                new DataCallback<TingSvVideoEntity>(TingSvVideoEntity.class) {
            @Override
            public void success(final TingSvVideoEntity data, long time) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onSuccess(data);
                        }
                    }
                });
            }

            @Override
            public void fail(final int errorCode, final String errorMsg, ErrorType errorType) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onFail(errorCode, errorMsg);
                        }
                    }
                });
            }
        });
    }
}
