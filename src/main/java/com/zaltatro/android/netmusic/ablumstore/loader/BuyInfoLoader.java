package com.zaltatro.android.netmusic.ablumstore.loader;

import com.zaltatro.android.netmusic.ablumstore.protocol.PurchasedListRequest;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.musicfees.mediastore.entity.MediaStoreBuyInfo;
import com.zaltatro.common.utils.DebugLog;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * How many copies of each bought album the signed-in user holds, as the album store answers it:
 * {"status":1,"data":[{"album_id":..,"buy_count":..}]}. Blocking; null when the request or its
 * answer failed.
 */
public class BuyInfoLoader {
    static final ConfigKey KEY_URL = new ConfigKey("ablumstore.buy_count_url");
    static final String DEFAULT_URL = "https://mediastore.musicapp.example/v1/user/album_buy_count";

    public static MediaStoreBuyInfo load() {
        String text = new PurchasedListRequest(KEY_URL, DEFAULT_URL, "AlbumBuyCount").fetch(0, 0);
        if (text == null) {
            return null;
        }
        try {
            JSONObject root = new JSONObject(text);
            MediaStoreBuyInfo info = new MediaStoreBuyInfo();
            info.setStatus(root.optInt("status"));
            JSONArray data = root.optJSONArray("data");
            for (int i = 0; data != null && i < data.length(); i++) {
                JSONObject item = data.optJSONObject(i);
                if (item != null) {
                    info.putBuyCount(item.optString("album_id"), item.optInt("buy_count"));
                }
            }
            return info;
        } catch (Exception e) {
            DebugLog.e(e);
            return null;
        }
    }
}
