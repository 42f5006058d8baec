package com.zaltatro.android.recentweek.util;

import android.text.TextUtils;

import com.zaltatro.android.recentweek.model.DefaultRankListener;
import com.zaltatro.android.recentweek.model.RankSongItem;
import com.zaltatro.common.utils.DebugLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Reads the rank list answer {"status": 1, "data": {"lists": [song...]}} (any other status carries
 * "error_code"). A successful answer is also kept as the user's cache.
 */
public final class RankListParser {

    private RankListParser() {
    }

    /** The cached or received answer as a result; null when the text is empty or not JSON. */
    public static DefaultRankListener parse(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        DefaultRankListener result = new DefaultRankListener();
        try {
            fill(new JSONObject(json), result);
        } catch (JSONException e) {
            DebugLog.logException(e);
            return null;
        }
        return result;
    }

    /**
     * Fills the result from the answer, and on success keeps the answer as the cache of the user's
     * list (the whole list when isPrivate, else the week's); the list is kept whole whatever
     * showAll asked the server for. Unreadable JSON gives status 0 with error code 10000.
     */
    public static void parse(String json, DefaultRankListener result, long targetUserId, boolean showAll,
            boolean isPrivate) {
        try {
            fill(new JSONObject(json), result);
        } catch (JSONException e) {
            DebugLog.logException(e);
            result.setStatus(0);
            result.setErrorCode(RecentWeekConstant.ERROR_PARSE);
            return;
        }
        if (result.getStatus() == 1) {
            CacheTextCodec.writeText(RecentWeekConstant.getRankListCachePath(targetUserId, isPrivate), json);
        }
    }

    private static void fill(JSONObject response, DefaultRankListener result) {
        if (response.optInt("status") != 1) {
            result.setStatus(0);
            result.setErrorCode(response.optInt("error_code"));
            return;
        }
        result.setStatus(1);
        ArrayList<RankSongItem> songs = new ArrayList<>();
        JSONObject data = response.optJSONObject("data");
        JSONArray lists = data == null ? null : data.optJSONArray("lists");
        if (lists != null) {
            for (int i = 0; i < lists.length(); i++) {
                JSONObject item = lists.optJSONObject(i);
                if (item != null) {
                    songs.add(RankSongItem.fromJson(item));
                }
            }
        }
        result.setSongList(songs);
    }
}
