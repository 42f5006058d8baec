package com.zaltatro.android.netmusic.discovery.video.upload;

import com.zaltatro.android.netmusic.discovery.flow.zone.model.BaseFlowBean;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.VideoBean;
import com.zaltatro.android.netmusic.discovery.flow.zone.parser.FlowBeanParser;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.utils.DebugLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Asks the video service for a page of the videos a user published:
 * {"status":1,"data":{"total":N,"info":[flow entries of type 6...]}}. Answers are kept per user
 * and page until clearCache (a new upload changes the list). The request blocks.
 */
public class VideoListRequest {
    static final String URL = "http://ugc.musicapp.example/v1/video/user_list";
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final Map<String, Result> CACHE = new HashMap<String, Result>();

    public static class Result {
        /** 1: the service answered the page. */
        public int code;
        public int total;
        /** The page's videos (server rows), null when no answer came. */
        public List<BaseFlowBean> list;
    }

    public static synchronized void clearCache() {
        CACHE.clear();
    }

    public Result fetchPage(long userId, int page, int pageSize) {
        String key = userId + "_" + page + "_" + pageSize;
        synchronized (VideoListRequest.class) {
            if (CACHE.containsKey(key)) {
                return CACHE.get(key);
            }
        }
        HttpUrl url = NetworkManager.applyBaseSetting(HttpUrl.parse(URL)).newBuilder()
                .addQueryParameter("userid", String.valueOf(userId))
                .addQueryParameter("page", String.valueOf(page))
                .addQueryParameter("pagesize", String.valueOf(pageSize)).build();
        Result result = new Result();
        try (Response response = CLIENT.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                return result;
            }
            JSONObject root = new JSONObject(response.body().string());
            result.code = root.optInt("status");
            JSONObject data = root.optJSONObject("data");
            if (result.code != 1 || data == null) {
                return result;
            }
            result.total = data.optInt("total");
            result.list = new ArrayList<BaseFlowBean>();
            JSONArray info = data.optJSONArray("info");
            for (int i = 0; info != null && i < info.length(); i++) {
                BaseFlowBean bean = FlowBeanParser.parse(info.optJSONObject(i));
                if (bean instanceof VideoBean) {
                    ((VideoBean) bean).isNetBean = true;
                    result.list.add(bean);
                }
            }
            synchronized (VideoListRequest.class) {
                CACHE.put(key, result);
            }
        } catch (IOException | JSONException e) {
            DebugLog.e(e);
        }
        return result;
    }
}
