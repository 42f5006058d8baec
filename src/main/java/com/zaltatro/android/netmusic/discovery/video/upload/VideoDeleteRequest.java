package com.zaltatro.android.netmusic.discovery.video.upload;

import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.utils.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** Asks the video service to delete one of the user's published videos: {"status":1} when deleted. The request blocks. */
public class VideoDeleteRequest {
    static final String URL = "http://ugc.musicapp.example/v1/video/delete";
    private static final OkHttpClient CLIENT = new OkHttpClient();

    public static class Result {
        /** 1: the video was deleted. */
        public int code;
    }

    public Result deleteVideo(long userId, long ugcId) {
        Result result = new Result();
        HttpUrl url = NetworkManager.applyBaseSetting(HttpUrl.parse(URL));
        FormBody body = new FormBody.Builder().add("userid", String.valueOf(userId))
                .add("ugc_id", String.valueOf(ugcId)).build();
        try (Response response = CLIENT.newCall(new Request.Builder().url(url).post(body).build()).execute()) {
            if (response.isSuccessful() && response.body() != null) {
                result.code = new JSONObject(response.body().string()).optInt("status");
                if (result.code == 1) {
                    VideoListRequest.clearCache();
                }
            }
        } catch (IOException | JSONException e) {
            DebugLog.e(e);
        }
        return result;
    }
}
