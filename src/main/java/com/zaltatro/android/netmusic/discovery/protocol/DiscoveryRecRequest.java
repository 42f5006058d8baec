package com.zaltatro.android.netmusic.discovery.protocol;

import android.text.TextUtils;

import com.zaltatro.android.netmusic.discovery.CategorySpecialResult;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.protocol.AbstractNetRequest;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.utils.DebugLog;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * The playlists recommended for the user ("guess you like" playlists) of one module, fetched with
 * a blocking GET: {@link #fetch(int, int)} must run off the main thread.
 */
public class DiscoveryRecRequest {
    static final ConfigKey KEY_REC_PLAYLIST_URL = new ConfigKey("discovery.rec_playlist_url");
    static final String DEFAULT_URL = "https://everydayrec.musicapp.example/v1/rec/playlist";

    private final int moduleId;

    public DiscoveryRecRequest(int moduleId) {
        this.moduleId = moduleId;
    }

    public int getModuleId() {
        return moduleId;
    }

    /**
     * Asks for pageSize playlists and keeps at most max of them. A failed request or body gives
     * status 0 and no items; the response is never null.
     */
    public DiscoveryRecResponse fetch(int pageSize, int max) {
        final DiscoveryRecResponse response = new DiscoveryRecResponse();
        final String[] body = new String[1];
        try {
            NetworkManager.getInstance().request(new RecRequest(pageSize), new ResponseHandler<Object>() {
                @Override
                public void setContext(byte[] content) {
                    if (content != null && content.length > 0) {
                        body[0] = new String(content);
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
        }
        if (body[0] != null) {
            parse(body[0], max, response);
        }
        return response;
    }

    static void parse(String text, int max, DiscoveryRecResponse response) {
        try {
            JSONObject json = new JSONObject(text);
            response.status = json.optInt("status");
            response.errorCode = json.optInt("error_code");
            JSONObject data = json.optJSONObject("data");
            JSONArray list = data == null ? null : data.optJSONArray("special_list");
            if (list == null) {
                return;
            }
            for (int i = 0; i < list.length() && (max <= 0 || response.items.size() < max); i++) {
                JSONObject obj = list.optJSONObject(i);
                if (obj != null) {
                    response.items.add(RecPlaylistItem.fromServer(obj));
                }
            }
        } catch (JSONException e) {
            response.status = 0;
            DebugLog.e(e);
        }
    }

    class RecRequest extends AbstractNetRequest {
        private final int pageSize;

        RecRequest(int pageSize) {
            this.pageSize = pageSize;
        }

        @Override
        public String getRequestModuleName() {
            return "DiscoveryRecPlaylist";
        }

        @Override
        public ConfigKey getConfigKey() {
            return KEY_REC_PLAYLIST_URL;
        }

        @Override
        public String getUrl() {
            String url = ConfigManager.getInstance().getString(KEY_REC_PLAYLIST_URL);
            return TextUtils.isEmpty(url) ? DEFAULT_URL : url;
        }

        @Override
        public String getGetRequestParams() {
            Map<String, String> params = ApiParams.create()
                    .putUid("userid")
                    .putParamObject("module_id", moduleId)
                    .putParamObject("pagesize", pageSize)
                    .signWithExtra((String) null)
                    .getParams();
            StringBuilder query = new StringBuilder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                query.append(query.length() == 0 ? '?' : '&').append(entry.getKey()).append('=')
                        .append(entry.getValue());
            }
            return query.toString();
        }
    }

    /** status 1 when the server answered; the playlists in the server's order. */
    public static class DiscoveryRecResponse {
        public int status;
        public int errorCode;
        public List<RecPlaylistItem> items = new ArrayList<>();
    }

    /**
     * One recommended playlist. It is a special item, so the recommendation-reason dialog shows it
     * as it is; the cover is kept under both names that the lists read.
     */
    public static class RecPlaylistItem extends CategorySpecialResult.SpecialItem {
        public String coverUrl;
        public String author;
        /** The item's place among the recommendations that the mine list shows. */
        public int recIndex;
        /** Whether the user has collected this playlist (1) or not (0). */
        public int collectState;

        static RecPlaylistItem fromServer(JSONObject obj) {
            RecPlaylistItem item = new RecPlaylistItem();
            item.specialId = obj.optInt("specialid");
            item.globalCollectionId = obj.optString("global_collection_id");
            item.name = obj.optString("specialname");
            item.specialName = item.name;
            item.imgUrl = obj.optString("imgurl");
            item.coverUrl = item.imgUrl;
            item.playCount = obj.optLong("play_count");
            item.collectCount = obj.optInt("collect_count");
            item.userId = obj.optLong("suid");
            item.suid = item.userId;
            item.author = obj.optString("nickname");
            item.userName = item.author;
            item.show = obj.optString("show");
            item.reason = obj.optString("reason");
            item.intro = obj.optString("intro");
            item.specialTag = obj.optString("special_tag");
            item.reportInfo = obj.optString("report_info");
            return item;
        }

        /** The item as the mine list caches it; {@link #fromJson} reads it back. */
        @Override
        public JSONObject toJson() {
            JSONObject json = new JSONObject();
            try {
                json.put("specialid", specialId);
                json.put("global_collection_id", globalCollectionId);
                json.put("specialname", name);
                json.put("imgurl", imgUrl);
                json.put("play_count", playCount);
                json.put("collect_count", collectCount);
                json.put("suid", userId);
                json.put("nickname", author);
                json.put("show", show);
                json.put("reason", reason);
                json.put("intro", intro);
                json.put("special_tag", specialTag);
                json.put("report_info", reportInfo);
            } catch (JSONException e) {
                // put fails only on a non-finite number; none is put here.
            }
            return json;
        }

        public static RecPlaylistItem fromJson(JSONObject json) {
            return json == null ? new RecPlaylistItem() : fromServer(json);
        }
    }
}
