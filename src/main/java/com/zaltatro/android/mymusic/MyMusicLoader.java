package com.zaltatro.android.mymusic;

import android.content.Context;

import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.NetworkUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the songs of "my music" (the personal FM picked for the user) from the server. The query
 * names the list ({@link MyMusicHelper#configure}, {@link MyMusicHelper#register}); with the user's
 * own playlists on (enabled), the request also carries them, the sources of earlier picks and the
 * singers the user blocked, so that the picks follow the user's taste. Runs where it is called:
 * call it off the main thread. The address is the configuration's "my_music_songs_url".
 */
public class MyMusicLoader {

    public static final ConfigKey MY_MUSIC_SONGS_URL = new ConfigKey("my_music_songs_url");
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /** Which list to load, and how many songs. */
    public static class Query {
        public String listKey;
        public int count = 30;
    }

    /** A query that a caller registered with {@link MyMusicHelper#register}. */
    public static class LoadListener extends Query {
    }

    /** The songs loaded. */
    public static class SongList {
        private final List<KGSong> songs;

        public SongList(List<KGSong> songs) {
            this.songs = songs;
        }

        public List<KGSong> getSongList() {
            return songs;
        }

        public List<KGSong> getSongs() {
            return songs;
        }
    }

    /** Status 1 with the songs, or another status (0 failed) without them. */
    public static class Result {
        public int status;
        public String error;
        public SongList songs;
    }

    public static class LoadResult extends Result {
        public SongList data;
    }

    private final Context context;
    private final String source;
    private boolean withClientData;
    private JSONArray playLists;
    private JSONArray recommendSources;
    private JSONArray blackSingers;

    public MyMusicLoader(Context context, String source) {
        this.context = context;
        this.source = source;
    }

    /** The request carries the user's playlists, pick sources and blocked singers. */
    public void setEnabled(boolean enabled) {
        this.withClientData = enabled;
    }

    public void setAutoLoad(boolean autoLoad) {
        setEnabled(autoLoad);
    }

    public void setPlayLists(JSONArray playLists) {
        this.playLists = playLists;
    }

    public void setClientPlaylists(JSONArray playLists) {
        setPlayLists(playLists);
    }

    public void setRecommendSources(JSONArray recommendSources) {
        this.recommendSources = recommendSources;
    }

    public void setBlackSingers(JSONArray blackSingers) {
        this.blackSingers = blackSingers;
    }

    public Result load(Query query) {
        Result result = new Result();
        result.songs = request(query, result);
        return result;
    }

    public LoadResult load(LoadListener listener) {
        LoadResult result = new LoadResult();
        result.data = request(listener, result);
        result.songs = result.data;
        return result;
    }

    private SongList request(Query query, Result result) {
        try {
            JSONObject body = new JSONObject();
            body.put("userid", UserPrefs.getValidUserId());
            body.put("list_key", query == null ? "" : query.listKey);
            body.put("count", query == null ? 30 : query.count);
            body.put("source", source == null ? "" : source);
            if (withClientData) {
                body.put("client_playlist", playLists == null ? new JSONArray() : playLists);
                body.put("recommend_source", recommendSources == null ? new JSONArray() : recommendSources);
                body.put("black_singer_ids", blackSingers == null ? new JSONArray() : blackSingers);
            }
            String url = NetworkUtils.getKeyValuesOrDefault(MY_MUSIC_SONGS_URL,
                    "https://fm.musicapp.example/v1/my_music/songs")[0];
            OkHttpClient client = new OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(10, TimeUnit.SECONDS).build();
            Request request = new Request.Builder().url(url).post(RequestBody.create(JSON, body.toString())).build();
            try (Response response = client.newCall(request).execute()) {
                if (!response.isSuccessful() || response.body() == null) {
                    result.status = 0;
                    result.error = "http " + response.code();
                    return null;
                }
                return parse(new JSONObject(response.body().string()), result);
            }
        } catch (IOException | JSONException e) {
            result.status = 0;
            result.error = e.getMessage();
            return null;
        }
    }

    /** {"status":1,"data":{"songs":[{"hash","filename","filesize","timelength","bitrate","extname","album_audio_id"}]}} */
    static SongList parse(JSONObject json, Result result) {
        result.status = json.optInt("status", 0);
        if (result.status != 1) {
            result.error = json.optString("error");
            return null;
        }
        JSONObject data = json.optJSONObject("data");
        JSONArray array = data == null ? null : data.optJSONArray("songs");
        List<KGSong> songs = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item == null || item.optString("hash").length() == 0) {
                continue;
            }
            KGSong song = new KGSong("我的音乐");
            song.setHash(item.optString("hash"));
            song.setDisplayName(item.optString("filename"));
            song.setSize(item.optLong("filesize"));
            song.setDuration(item.optLong("timelength"));
            song.setBitrate(item.optInt("bitrate"));
            song.setExtName(item.optString("extname", "mp3"));
            song.setAlbumAudioId(item.optLong("album_audio_id"));
            songs.add(song);
        }
        return new SongList(songs);
    }
}
