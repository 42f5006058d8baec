package com.zaltatro.android.app.fanxing.api;

import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.fanxing.spv.entity.FanxingRoomInfo;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.NetworkUtils;

import java.io.IOException;
import java.util.Hashtable;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;

/**
 * One page of a short-video channel from the recommend service (the config's video_recommend_url):
 * the request names the asking method, the screen, the room the list stands at, the page and its
 * size, the classify and category, and the room and hash the list came from; the answer is read
 * as FanxingApi reads it.
 */
public class MainTaskRunner extends FanxingApi {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    /** The service could not be reached or answered with an error. */
    public static class ApiException extends FanxingApiException {
        public final int code;

        public ApiException(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    public FanxingRoomInfo requestRoomInfo(int method, int screenWidth, int screenHeight, long roomId, int page,
            int size, int classifyId, int category, int flag, boolean qhd, long oldRoomId, String oldHashId)
            throws ApiException, JSONException, DataException {
        String[] urls = NetworkUtils.getConfigValues(AppConstants.VIDEO_RECOMMEND_URL);
        if (urls == null || urls.length == 0 || TextUtils.isEmpty(urls[0])) {
            throw new ApiException(0, "no video_recommend_url configured");
        }
        Hashtable<String, Object> params = buildFanxingParams(1, screenWidth, screenHeight, 0, roomId, size, page,
                method, category);
        params.put("classifyId", classifyId);
        params.put("flag", flag);
        params.put("qhd", qhd ? 1 : 0);
        params.put("userId", UserPrefs.getValidUserId());
        if (oldRoomId > 0) {
            params.put("oldRoomId", oldRoomId);
        }
        if (!TextUtils.isEmpty(oldHashId)) {
            params.put("oldHash", oldHashId);
        }
        RequestBuilder request = new RequestBuilder();
        request.setParams(params);
        String body;
        try (Response response = CLIENT.newCall(new Request.Builder()
                .url(urls[0] + request.getGetRequestParams()).get().build()).execute()) {
            if (!response.isSuccessful()) {
                throw new ApiException(response.code(), "HTTP " + response.code());
            }
            body = response.body() == null ? null : response.body().string();
        } catch (IOException e) {
            throw new ApiException(0, String.valueOf(e.getMessage()));
        }
        FanxingRoomInfo info = new FanxingRoomInfo();
        parseResponse(page, info, body, method, false);
        if (info.getState() != 1) {
            throw new ApiException(info.getErrorCode(), "status " + info.getState());
        }
        return info;
    }
}
