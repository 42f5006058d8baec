package com.zaltatro.android.netmusic.discovery.video.upload;

import android.text.TextUtils;

import com.zaltatro.android.netmusic.discovery.flow.zone.model.BaseFlowBean;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.VideoBean;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.utils.DebugLog;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The videos that a user uploaded: a page of them, and taking one down. The addresses are the
 * config keys "video.upload.list_url" and "video.upload.delete_url", unset by default (no request).
 * An answer has a status (1 is success) and, for the list, data.list and data.offset.
 */
public class VideoUploadApi {
    private static final ConfigKey LIST_URL = new ConfigKey("video.upload.list_url");
    private static final ConfigKey DELETE_URL = new ConfigKey("video.upload.delete_url");
    private static final OkHttpClient CLIENT = new OkHttpClient();

    /** A page of the user's videos; nextOffset is where the next page starts. */
    public static class Result {
        public int status;
        public List<BaseFlowBean> items;
        public int nextOffset;
    }

    /** The answer to taking a video down; status 1 when it is gone. */
    public static class UploadResult {
        public int status;
        public int errorCode;
    }

    /** Null without an address or when no answer came. */
    public Result fetchVideos(long userId, int page, int limit) {
        JSONObject root = execute(LIST_URL, new FormBody.Builder()
                .add("userid", String.valueOf(userId))
                .add("page", String.valueOf(page))
                .add("pagesize", String.valueOf(limit)).build());
        if (root == null) {
            return null;
        }
        Result result = new Result();
        result.status = root.optInt("status");
        result.items = new ArrayList<>();
        JSONObject data = root.optJSONObject("data");
        if (data == null) {
            return result;
        }
        result.nextOffset = data.optInt("offset");
        JSONArray list = data.optJSONArray("list");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject json = list.optJSONObject(i);
            if (json == null) {
                continue;
            }
            VideoBean bean = new VideoBean();
            bean.ugcId = json.optLong("ugc_id");
            bean.videoId = json.optLong("video_id");
            bean.hash = json.optString("hash");
            bean.title = json.optString("title");
            bean.cover = json.optString("cover");
            bean.duration = json.optLong("duration");
            bean.playCount = json.optLong("play_count");
            bean.check_status = json.optInt("check_status");
            bean.refuseReason = json.optString("refuse_reason");
            bean.publishTime = json.optLong("publish_time");
            bean.userId = userId;
            bean.isNetBean = true;
            result.items.add(bean);
        }
        return result;
    }

    /** Null without an address or when no answer came. */
    public UploadResult deleteVideo(long userId, long ugcId) {
        JSONObject root = execute(DELETE_URL, new FormBody.Builder()
                .add("userid", String.valueOf(userId))
                .add("ugc_id", String.valueOf(ugcId)).build());
        if (root == null) {
            return null;
        }
        UploadResult result = new UploadResult();
        result.status = root.optInt("status");
        result.errorCode = root.optInt("error_code");
        return result;
    }

    private static JSONObject execute(ConfigKey key, FormBody body) {
        String address = NetworkUtils.getConfigUrl(key, "");
        HttpUrl url = TextUtils.isEmpty(address) ? null : HttpUrl.parse(address);
        if (url == null) {
            return null;
        }
        try (Response response = CLIENT.newCall(new Request.Builder().url(url).post(body).build()).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                return null;
            }
            return new JSONObject(response.body().string());
        } catch (Exception e) {
            DebugLog.printException(e);
            return null;
        }
    }
}
