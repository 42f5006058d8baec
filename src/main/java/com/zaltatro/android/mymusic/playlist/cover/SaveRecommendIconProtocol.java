package com.zaltatro.android.mymusic.playlist.cover;

import android.content.Context;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.utils.DebugLog;

import org.json.JSONObject;

/** Makes one of the recommended covers the cover of a user's playlist. */
public class SaveRecommendIconProtocol {

    public static final ConfigKey URL = new ConfigKey("listen.playlist.save_recommend_icon_url");

    private final Context context;

    public SaveRecommendIconProtocol(Context context) {
        this.context = context;
    }

    /** The answer of a save: whether it took, and the address of the playlist's cover now. */
    public static class Result {
        private boolean success;
        private String iconUrl;

        public boolean isSuccess() {
            return success;
        }

        public String getIconUrl() {
            return iconUrl;
        }
    }

    /**
     * Saves the cover iconId for the playlist rid (the user's own list id) of user uid; null when
     * the request failed.
     */
    public Result save(String uid, String rid, String iconId) {
        try {
            JSONObject json = RecommendIconRequest.post(URL, "userid", uid, "listid", rid, "iconid", iconId);
            if (json == null) {
                return null;
            }
            Result result = new Result();
            result.success = json.optInt("status") == 1;
            JSONObject data = json.optJSONObject("data");
            result.iconUrl = data != null ? data.optString("url", "") : "";
            return result;
        } catch (Exception e) {
            DebugLog.logException(e);
            return null;
        }
    }
}
