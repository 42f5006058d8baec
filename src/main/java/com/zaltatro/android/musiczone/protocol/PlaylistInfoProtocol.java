package com.zaltatro.android.musiczone.protocol;

import android.text.TextUtils;

import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.NetworkUtils;

import org.json.JSONObject;

import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Asks the playlist service (setting playlist_info_url) for a playlist's info: its name, cover,
 * creation time, order, version, cloud list id, creator and song count. Synchronous: call it off
 * the main thread. null when the service gives no readable answer.
 */
public class PlaylistInfoProtocol {
    static final ConfigKey PLAYLIST_INFO_URL = new ConfigKey("playlist_info_url");
    private static final String DEFAULT_PLAYLIST_INFO_URL = "http://playlist.music.example/info";

    /** The info of the list with the id: its cloud list id for type 1, the id the page holds it under for type 0. */
    public Playlist request(int listId, int type) {
        HttpUrl base = HttpUrl.parse(NetworkUtils.getConfigOrDefault(PLAYLIST_INFO_URL, DEFAULT_PLAYLIST_INFO_URL));
        if (base == null) {
            return null;
        }
        HttpUrl url = base.newBuilder()
                .addQueryParameter("listid", String.valueOf(listId))
                .addQueryParameter("type", String.valueOf(type))
                .build();
        OkHttpClient client = new OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS).build();
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                return null;
            }
            JSONObject json = new JSONObject(response.body().string());
            JSONObject data = json.optJSONObject("data");
            if (json.optInt("status") != 1 || data == null || TextUtils.isEmpty(data.optString("name"))) {
                return null;
            }
            Playlist playlist = new Playlist();
            playlist.setListName(data.optString("name"));
            playlist.setIconUrl(data.optString("pic"));
            playlist.setCreateTime(data.optLong("create_time"));
            playlist.setOrderType(data.optInt("sort"));
            playlist.setVersion(data.optInt("version"));
            playlist.setCloudListId(data.optInt("listid"));
            playlist.setUserName(data.optString("list_create_username"));
            playlist.setCreateUserId(data.optLong("list_create_userid"));
            playlist.setSongCount(data.optInt("count"));
            return playlist;
        } catch (Exception e) {
            return null;
        }
    }
}
