package com.zaltatro.android.netmusic.discovery.network;

import android.text.TextUtils;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.protocol.AbstractNetRequest;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.utils.DebugLog;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fetches the play counts of playlists and videos with one blocking POST; it must run off the
 * main thread. Each key is "&lt;owner id&gt;-&lt;item key&gt;"; the answer maps the item key
 * (without the owner) to its count.
 */
public class PlayCountFetcher {
    static final ConfigKey KEY_PLAY_COUNT_URL = new ConfigKey("discovery.play_count_url");
    static final String DEFAULT_URL = "https://pubsongscdn.musicapp.example/v1/playlist/play_count";

    /** The counts found, or null when the request or its answer failed. */
    public HashMap<String, Long> fetchPlayCounts(List<String> keys) {
        if (keys == null || keys.isEmpty()) {
            return new HashMap<>();
        }
        final String body = buildBody(keys);
        final String[] answer = new String[1];
        try {
            NetworkManager.getInstance().request(new CountRequest(body), new ResponseHandler<Object>() {
                @Override
                public void setContext(byte[] content) {
                    if (content != null && content.length > 0) {
                        answer[0] = new String(content);
                    }
                }

                @Override
                public void getResponseData(Object data) {
                }

                @Override
                public void onHeaderException(int errorType, String message, int statusCode, Header[] headers) {
                }

                @Override
                public void onContentException(int errorType, String message, int statusCode, byte[] content) {
                }
            });
        } catch (Exception e) {
            DebugLog.e(e);
            return null;
        }
        return answer[0] == null ? null : parse(answer[0]);
    }

    /** {"data":[{"owner":"12","key":"abc"},...]}; a key without "-" goes with an empty owner. */
    static String buildBody(List<String> keys) {
        JSONObject json = new JSONObject();
        JSONArray data = new JSONArray();
        try {
            for (String key : keys) {
                if (key == null) {
                    continue;
                }
                int dash = key.indexOf('-');
                JSONObject item = new JSONObject();
                item.put("owner", dash < 0 ? "" : key.substring(0, dash));
                item.put("key", dash < 0 ? key : key.substring(dash + 1));
                data.put(item);
            }
            json.put("data", data);
        } catch (JSONException e) {
            // put fails only on a non-finite number; none is put here.
        }
        return json.toString();
    }

    /** {"status":1,"data":[{"key":"abc","count":123},...]}; another status gives null. */
    static HashMap<String, Long> parse(String text) {
        try {
            JSONObject json = new JSONObject(text);
            if (json.optInt("status") != 1) {
                return null;
            }
            HashMap<String, Long> counts = new HashMap<>();
            JSONArray data = json.optJSONArray("data");
            for (int i = 0; data != null && i < data.length(); i++) {
                JSONObject item = data.optJSONObject(i);
                if (item != null && !TextUtils.isEmpty(item.optString("key"))) {
                    counts.put(item.optString("key"), item.optLong("count"));
                }
            }
            return counts;
        } catch (JSONException e) {
            DebugLog.e(e);
            return null;
        }
    }

    static class CountRequest extends AbstractNetRequest {
        private final String body;

        CountRequest(String body) {
            this.body = body;
        }

        @Override
        public String getRequestType() {
            return "POST";
        }

        @Override
        public String getRequestModuleName() {
            return "PlayCountFetcher";
        }

        @Override
        public ConfigKey getConfigKey() {
            return KEY_PLAY_COUNT_URL;
        }

        @Override
        public String getUrl() {
            String url = ConfigManager.getInstance().getString(KEY_PLAY_COUNT_URL);
            return TextUtils.isEmpty(url) ? DEFAULT_URL : url;
        }

        @Override
        public String getGetRequestParams() {
            Map<String, String> params = ApiParams.create().signWithExtra(body).getParams();
            StringBuilder query = new StringBuilder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                query.append(query.length() == 0 ? '?' : '&').append(entry.getKey()).append('=')
                        .append(entry.getValue());
            }
            return query.toString();
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            try {
                return new StringEntity(body, "UTF-8");
            } catch (Exception e) {
                return null;
            }
        }
    }
}
