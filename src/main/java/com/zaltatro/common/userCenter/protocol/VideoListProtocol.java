package com.zaltatro.common.userCenter.protocol;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zaltatro.android.share.countersign.protocol.PanelConfigRequest;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.userCenter.VideoListResult;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.fanxing.entity.OpusInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A page of a user's short videos from the server (setting user_video_list_url). The answer reads
 * {status, data: {total, list: [video...]}}; its text is kept in the result so that the owner's
 * first page can be cached and parsed again offline.
 */
public class VideoListProtocol {
    private static final ConfigKey URL = new ConfigKey("user_video_list_url");

    /** The page (from 1) of the user's videos; null when no answer came. Call it off the main thread. */
    public static VideoListResult fetchVideoList(long userId, int page, int pageSize) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("kugouid", userId);
        params.put("page", page);
        params.put("pagesize", pageSize);
        PanelConfigRequest request = new PanelConfigRequest(params, "GET", URL);
        try {
            NetworkManager.getInstance().execute(request, request);
        } catch (Exception e) {
            DebugLog.logException(e);
            return null;
        }
        String body = request.getResponse();
        if (TextUtils.isEmpty(body)) {
            return null;
        }
        VideoListResult result = new VideoListResult();
        parse(result, body);
        return result;
    }

    /** Fills result from the answer's text; a text that can't be read leaves status 0. */
    public static void parse(VideoListResult result, String json) {
        if (result == null || TextUtils.isEmpty(json)) {
            return;
        }
        result.rawJson = json;
        try {
            JSONObject root = new JSONObject(json);
            result.setStatus(root.optInt("status"));
            JSONObject data = root.optJSONObject("data");
            if (data == null) {
                return;
            }
            result.setTotal(data.optInt("total"));
            JSONArray list = data.optJSONArray("list");
            if (list != null) {
                List<OpusInfo> videos = new Gson().fromJson(list.toString(), new TypeToken<ArrayList<OpusInfo>>() {
                }.getType());
                result.setList(videos);
            }
        } catch (Exception e) {
            result.setStatus(0);
            DebugLog.logException(e);
        }
    }
}
