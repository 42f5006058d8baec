package com.zaltatro.android.mymusic.playlist.label;

import com.zaltatro.android.common.entity.KGMusicForUI;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.NetworkUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Loads the songs the label service (setting playlist_label_songs_url) suggests for a playlist,
 * from the ids of the songs it holds, a page at a time. Synchronous: call it off the main thread.
 */
public class LabelSongLoader {
    static final ConfigKey LABEL_SONGS_URL = new ConfigKey("playlist_label_songs_url");
    private static final String DEFAULT_LABEL_SONGS_URL = "http://playlist.music.example/label/songs";

    /** The page the next fetch asks for, as the last answer gave it; it stays when an answer has none. */
    public static volatile int nextPageIndex;

    /**
     * One page (of pageSize songs) of suggestions for the playlist named playlistName whose song
     * ids are songIds (comma separated); the songs play from sourcePath. Empty when the service has
     * none; IOException when it can't be reached or its answer can't be read.
     */
    public static ArrayList<KGMusicForUI> fetch(String sourcePath, String playlistName, String songIds, int pageIndex,
                                                int pageSize) throws IOException {
        HttpUrl base = HttpUrl.parse(NetworkUtils.getConfigOrDefault(LABEL_SONGS_URL, DEFAULT_LABEL_SONGS_URL));
        if (base == null) {
            throw new IOException("no label songs address");
        }
        HttpUrl url = base.newBuilder()
                .addQueryParameter("name", playlistName == null ? "" : playlistName)
                .addQueryParameter("songids", songIds == null ? "" : songIds)
                .addQueryParameter("page", String.valueOf(pageIndex))
                .addQueryParameter("pagesize", String.valueOf(pageSize))
                .build();
        OkHttpClient client = new OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS).build();
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("label songs answered " + response.code());
            }
            JSONObject json = new JSONObject(response.body().string());
            ArrayList<KGMusicForUI> songs = new ArrayList<KGMusicForUI>();
            JSONObject data = json.optJSONObject("data");
            if (json.optInt("status") != 1 || data == null) {
                return songs;
            }
            if (data.has("next_page")) {
                nextPageIndex = data.optInt("next_page");
            }
            JSONArray list = data.optJSONArray("songs");
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject item = list.optJSONObject(i);
                if (item == null) {
                    continue;
                }
                KGMusicForUI song = new KGMusicForUI();
                song.setHashValue(item.optString("hash"));
                song.setTrackName(item.optString("songname"));
                song.setArtistName(item.optString("singername"));
                song.setDisplayName(item.optString("singername") + " - " + item.optString("songname"));
                song.setSongId(item.optLong("songid"));
                song.setMixId(item.optLong("mixsongid"));
                song.setDuration(item.optLong("duration"));
                song.setSource(sourcePath);
                songs.add(song);
            }
            return songs;
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }
}
