package com.zaltatro.android.mymusic.playlist.cover;

import android.content.Context;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.DebugLog;

import org.json.JSONArray;
import org.json.JSONObject;

/** Asks the server which covers it recommends for the user's playlists. */
public class RecommendIconListProtocol {

    public static final ConfigKey URL = new ConfigKey("listen.playlist.recommend_icon_list_url");

    private final Context context;

    public RecommendIconListProtocol(Context context) {
        this.context = context;
    }

    /**
     * The recommended covers; null when the request failed or the server refused it (status other
     * than 1). Entries without an address are left out.
     */
    public RecommendIconListResult request() {
        try {
            JSONObject json = RecommendIconRequest.post(URL, "userid", String.valueOf(UserPrefs.getValidUserId()));
            if (json == null || json.optInt("status") != 1) {
                return null;
            }
            RecommendIconListResult result = new RecommendIconListResult();
            JSONObject data = json.optJSONObject("data");
            JSONArray list = data != null ? data.optJSONArray("info") : json.optJSONArray("data");
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject item = list.optJSONObject(i);
                if (item == null || item.optString("url").length() == 0) {
                    continue;
                }
                result.getIcons().add(new RecommendIconItem(item.optInt("id"), item.optString("url")));
            }
            return result;
        } catch (Exception e) {
            DebugLog.logException(e);
            return null;
        }
    }
}
