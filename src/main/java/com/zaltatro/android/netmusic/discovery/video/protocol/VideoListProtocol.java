package com.zaltatro.android.netmusic.discovery.video.protocol;

import android.text.TextUtils;

import c.Call;
import c.Response;
import c.Retrofit;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

import com.zaltatro.android.netmusic.discovery.flow.zone.model.BaseFlowBean;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.VideoBean;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

/**
 * One page of the videos a user published, blocking: run it off the main thread. The answer is
 * {status, errcode, data: {total, list: [{video_id, title, cover, hash, duration, play_count,
 * width, height, check_status, refuse_reason, publish_time}]}}. The address comes from the online
 * config; {@link TalentVideoListProtocol} asks for a talent's videos instead.
 */
public class VideoListProtocol {
    static final ConfigKey VIDEO_LIST_URL = new ConfigKey("ugc.video_list_url");
    static final int PAGE_SIZE = 30;

    interface VideoApi {
        @GET
        Call<ResponseBody> request(@QueryMap Map<String, String> params);
    }

    /** status 1 on success; the user's videos in all and this page's rows. */
    public static class VideoListResult {
        public int status;
        public int errorCode;
        public int totalCount;
        public List<BaseFlowBean> list;
    }

    protected ConfigKey getUrlKey() {
        return VIDEO_LIST_URL;
    }

    protected String getDefaultUrl() {
        return "http://ugc.service.example/v1/video/user_list";
    }

    /** page counts from 1; null when the request fails. */
    public VideoListResult fetchVideos(long userId, int page) {
        return fetchVideos(userId, page, PAGE_SIZE);
    }

    /** page counts from 1, pageSize rows a page; null when the request fails. */
    public VideoListResult fetchVideos(long userId, int page, int pageSize) {
        Map<String, String> params = ApiParams.create().putCommonParams()
                .putParam("kguid", String.valueOf(userId))
                .putParam("page", String.valueOf(page))
                .putParam("pagesize", String.valueOf(pageSize))
                .getParams();
        String text = requestText(getUrlKey(), getDefaultUrl(), params);
        return text == null ? null : parse(text);
    }

    /** The body of a signed GET to the configured address, or null when it fails. */
    static String requestText(ConfigKey key, String defaultUrl, Map<String, String> params) {
        VideoApi api = new Retrofit.Builder()
                .b("ugc_video")
                .a(NetworkUtils.getKeyValuesOrDefault(key, defaultUrl))
                .a()
                .b()
                .a(VideoApi.class);
        params.put("signature", NetworkUtils.signUrl(DisplayUtils.getAppKey(), params));
        try {
            Response<ResponseBody> response = api.request(params).execute();
            ResponseBody body = response == null ? null : response.body();
            return body == null ? null : body.string();
        } catch (Exception e) {
            DebugLog.logError(e);
            return null;
        }
    }

    static VideoListResult parse(String text) {
        VideoListResult result = new VideoListResult();
        if (TextUtils.isEmpty(text)) {
            return result;
        }
        try {
            JSONObject json = new JSONObject(text);
            result.status = json.optInt("status");
            result.errorCode = json.optInt("errcode");
            JSONObject data = json.optJSONObject("data");
            if (result.status != 1 || data == null) {
                return result;
            }
            result.totalCount = data.optInt("total");
            JSONArray rows = data.optJSONArray("list");
            result.list = new ArrayList<>();
            for (int i = 0; rows != null && i < rows.length(); i++) {
                JSONObject row = rows.optJSONObject(i);
                if (row == null) {
                    continue;
                }
                VideoBean bean = new VideoBean();
                bean.videoId = row.optLong("video_id");
                bean.title = row.optString("title");
                bean.cover = row.optString("cover");
                bean.hash = row.optString("hash");
                bean.duration = row.optLong("duration");
                bean.playCount = row.optLong("play_count");
                bean.width = row.optInt("width");
                bean.height = row.optInt("height");
                bean.check_status = row.optInt("check_status");
                bean.refuseReason = row.optString("refuse_reason");
                bean.publish_time = row.optString("publish_time");
                // Rows from the server take the published-video path on clicks and deletes.
                bean.isNetBean = true;
                result.list.add(bean);
            }
        } catch (Exception e) {
            DebugLog.logError(e);
        }
        return result;
    }
}
