package com.zaltatro.android.app.fanxing.api;

import android.text.TextUtils;

import com.zaltatro.android.app.fanxing.spv.entity.FanxingRoomInfo;
import com.zaltatro.android.app.fanxing.spv.entity.FanxingRoomItem;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.utils.DebugLog;

import java.util.ArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The operation's promoted short videos, from the config key "video_operation_url" (unset by
 * default: no videos), read as FanxingApi reads a video list, with the time of the answer.
 */
public class RecommendSource {
    private static final ConfigKey OPERATION_URL = new ConfigKey("video_operation_url");
    private static final OkHttpClient CLIENT = new OkHttpClient();

    public static class RecommendResult {
        private final ArrayList<FanxingRoomItem> videos;
        private final long timestamp;

        public RecommendResult(ArrayList<FanxingRoomItem> videos, long timestamp) {
            this.videos = videos;
            this.timestamp = timestamp;
        }

        public ArrayList<FanxingRoomItem> getVideos() {
            return videos;
        }

        public long getTimestamp() {
            return timestamp;
        }
    }

    /** The promoted videos, or null when none are configured or the request fails. */
    public RecommendResult queryOperationVideo() {
        String url = NetworkUtils.getConfigUrl(OPERATION_URL, "");
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        try (Response response = CLIENT.newCall(new Request.Builder().url(url).get().build()).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                return null;
            }
            long timestamp = System.currentTimeMillis();
            FanxingRoomInfo info = new FanxingRoomInfo();
            new FanxingApi().parseResponse(1, info, response.body().string(), 0, false);
            return info.getState() == 1 ? new RecommendResult(info.getItems(), timestamp) : null;
        } catch (Exception e) {
            DebugLog.printException(e);
            return null;
        }
    }
}
