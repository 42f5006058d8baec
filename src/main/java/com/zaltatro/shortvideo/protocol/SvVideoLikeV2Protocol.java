package com.zaltatro.shortvideo.protocol;

import android.content.Context;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.fanxing.pro.net.DataCallback;
import com.zaltatro.fanxing.pro.net.HttpRequest;

/**
 * Likes a short video (type 1) or takes the like back (type 0). The answer goes to the callback.
 */
public class SvVideoLikeV2Protocol extends HttpRequest {

    private static final ConfigKey LIKE_V2_KEY = new ConfigKey("shortvideo.video_like_v2");
    private static final String LIKE_V2_URL = "https://live-status.example/shortvideo/video/like_v2";

    public SvVideoLikeV2Protocol(Context context) {
        super(context);
    }

    public void request(String videoId, int type, String mhPack, DataCallback callback) {
        put("video_id", videoId);
        put("type", type);
        put("mhpack", mhPack == null ? "" : mhPack);
        request(LIKE_V2_KEY, LIKE_V2_URL, callback);
    }
}
