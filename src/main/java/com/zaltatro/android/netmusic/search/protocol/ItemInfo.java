package com.zaltatro.android.netmusic.search.protocol;

import android.net.Uri;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.framework.netmusic.entity.PlaylistDetail;
import com.zaltatro.framework.netmusic.entity.SearchItemData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The singer search: a page of the singers whose names match a keyword, from the address of the
 * config key search_singer_url.
 */
public class ItemInfo {
    private static final ConfigKey SEARCH_SINGER_URL = new ConfigKey("search_singer_url");
    private static final int PAGE_SIZE = 20;
    private static final OkHttpClient CLIENT = new OkHttpClient();

    /**
     * Blocks until the server answers; page counts from 1, and correct lets the server correct a
     * misspelled keyword. Throws when the server can't be reached or its answer can't be read.
     */
    public static PlaylistDetail search(String keyword, int page, boolean correct) throws IOException, JSONException {
        String url = Uri.parse(NetworkUtils.resolveUrl(SEARCH_SINGER_URL, "http://singersearch.example/v1/search/singer"))
                .buildUpon()
                .appendQueryParameter("keyword", keyword)
                .appendQueryParameter("page", String.valueOf(page))
                .appendQueryParameter("pagesize", String.valueOf(PAGE_SIZE))
                .appendQueryParameter("iscorrect", correct ? "1" : "0")
                .build().toString();
        String body;
        try (Response response = CLIENT.newCall(new Request.Builder().url(url).get().build()).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("HTTP " + response.code());
            }
            body = response.body().string();
        }
        return parse(body);
    }

    /** Reads {"status":1,"data":{"offset":n,"lists":[{"singerid","singername","imgurl","songcount"}]}}. */
    static PlaylistDetail parse(String body) throws JSONException {
        JSONObject root = new JSONObject(body);
        PlaylistDetail detail = new PlaylistDetail();
        detail.setStatus(root.optInt("status"));
        JSONObject data = root.optJSONObject("data");
        if (data == null) {
            return detail;
        }
        detail.setOffset(data.optInt("offset"));
        JSONArray lists = data.optJSONArray("lists");
        ArrayList<SearchItemData> items = new ArrayList<>();
        for (int i = 0; lists != null && i < lists.length(); i++) {
            JSONObject obj = lists.optJSONObject(i);
            if (obj == null) {
                continue;
            }
            SearchItemData item = new SearchItemData();
            item.setSingerId(obj.optInt("singerid"));
            item.setSingerName(obj.optString("singername"));
            item.setCoverUrl(obj.optString("imgurl"));
            item.setSongCount(obj.optInt("songcount"));
            items.add(item);
        }
        detail.setItems(items);
        return detail;
    }
}
