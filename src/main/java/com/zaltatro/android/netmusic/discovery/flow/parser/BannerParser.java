package com.zaltatro.android.netmusic.discovery.flow.parser;

import com.zaltatro.android.netmusic.discovery.flow.model.BannerData;

import org.json.JSONException;
import org.json.JSONObject;

/** Reads the banners that the discovery flow and the ad timeline deliver as JSON. */
public class BannerParser {

    /**
     * A banner of the flow: its id, title, image and jump url ("extra.jump_url" when the server
     * nests it). A missing title or id throws, so a broken banner is not shown empty.
     */
    public static BannerData parseBannerData(JSONObject json) throws JSONException {
        BannerData data = new BannerData();
        data.setId(json.getInt("id"));
        data.setTitle(json.getString("title"));
        data.setImageUrl(json.optString("imgurl", json.optString("image")));
        String url = json.optString("url");
        JSONObject extra = json.optJSONObject("extra");
        if (url.isEmpty() && extra != null) {
            url = extra.optString("jump_url");
        }
        data.setUrl(url);
        data.setSortIndex(json.optInt("sort"));
        return data;
    }
}
