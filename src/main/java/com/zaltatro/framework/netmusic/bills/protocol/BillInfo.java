package com.zaltatro.framework.netmusic.bills.protocol;

import android.content.Context;

import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.netmusic.discovery.dailybills.DailyBillsParser;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.framework.netmusic.bills.entity.SingerAlbum;
import com.zaltatro.framework.netmusic.bills.entity.SingerMvEntry;
import com.zaltatro.framework.netmusic.bills.entity.SingerProgram;
import com.zaltatro.framework.netmusic.bills.protocol.model.ListResult;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The answers of the bill (program list) requests, and the singer page's album and MV list
 * requests. Each request is one blocking GET (run it off the main thread) whose address comes
 * from a config key; the answer is {"status":1,"data":{"total":n,"info":[..]}}.
 */
public class BillInfo {

    private static final ConfigKey SINGER_ALBUM_LIST_URL = new ConfigKey("singer_album_list_url");
    private static final ConfigKey SINGER_MV_LIST_URL = new ConfigKey("singer_mv_list_url");
    private static final ConfigKey SINGER_SONG_LIST_URL = new ConfigKey("singer_song_list_url");
    private static final ConfigKey SINGER_AUDIO_LIST_URL = new ConfigKey("singer_audio_list_url");
    private static final int PAGE_SIZE = 30;

    /** A page of a singer's or user's programs: whether it loaded, the total and the raw answer. */
    public static class BillsResult {
        public boolean success;
        public int total;
        public String rawJson;
        public ArrayList<SingerProgram> programs;
        /** The page (from 1) that the answer is for. */
        public int page;
    }

    /** A page of a singer's albums: whether it loaded, how many albums there are in all. */
    public static class AlbumResponse {
        public boolean success;
        public int total;
        public ArrayList<SingerAlbum> albums = new ArrayList<>();
    }

    /** A list of playlists (e.g. the hot ones holding a song): whether it loaded, and the playlists. */
    public static class Section {
        public boolean success;
        public ArrayList<com.zaltatro.android.netmusic.bills.classfication.entity.AlbumSong> songs;
    }

    /** A page of a singer's MVs: whether it loaded, how many MVs there are in all. */
    public static class Result {
        public boolean success;
        public int total;
        public ArrayList<SingerMvEntry> items = new ArrayList<>();
    }

    /** The albums of the singer on page (from 1); a failed call throws. */
    public static AlbumResponse fetchBillData(long singerId, int page) throws Exception {
        JSONObject root = get(SINGER_ALBUM_LIST_URL, "http://bills.example/v1/singer/album_list",
                ApiParams.create().putParam("singerid", String.valueOf(singerId))
                        .putParam("page", String.valueOf(page))
                        .putParam("pagesize", String.valueOf(PAGE_SIZE)).getParams());
        AlbumResponse result = new AlbumResponse();
        result.success = root.optInt("status") == 1;
        JSONObject data = root.optJSONObject("data");
        if (data == null) {
            return result;
        }
        result.total = data.optInt("total");
        JSONArray info = data.optJSONArray("info");
        for (int i = 0; info != null && i < info.length(); i++) {
            JSONObject item = info.optJSONObject(i);
            if (item == null || item.isNull("albumid")) {
                continue;
            }
            SingerAlbum album = new SingerAlbum();
            album.setAlbumId(item.optLong("albumid"));
            album.setAlbumName(item.optString("albumname"));
            album.setSingerName(item.optString("singername"));
            album.setSingerId(item.optInt("singerid", (int) singerId));
            album.setImgUrl(item.optString("img"));
            album.setIntro(item.optString("intro"));
            album.setPublishTime(item.optString("publish_time"));
            album.songCount = item.optInt("songcount");
            result.albums.add(album);
        }
        return result;
    }

    /** The MVs of the singer (by id and name) on page (from 1); a failed call throws. */
    public static Result fetchBillDataByTag(long singerId, String singerName, int page) throws Exception {
        JSONObject root = get(SINGER_MV_LIST_URL, "http://bills.example/v1/singer/mv_list",
                ApiParams.create().putParam("singerid", String.valueOf(singerId))
                        .putParam("singername", singerName == null ? "" : singerName)
                        .putParam("page", String.valueOf(page))
                        .putParam("pagesize", String.valueOf(PAGE_SIZE)).getParams());
        Result result = new Result();
        result.success = root.optInt("status") == 1;
        JSONObject data = root.optJSONObject("data");
        if (data == null) {
            return result;
        }
        result.total = data.optInt("total");
        JSONArray info = data.optJSONArray("info");
        for (int i = 0; info != null && i < info.length(); i++) {
            JSONObject item = info.optJSONObject(i);
            if (item == null || item.optString("filename").length() == 0) {
                continue;
            }
            SingerMvEntry mv = new SingerMvEntry();
            mv.fileName = item.optString("filename");
            mv.songName = item.optString("songname");
            mv.singerName = item.optString("singername", singerName);
            mv.genre = item.optString("genre");
            mv.hash = item.optString("hash");
            mv.imgUrl = item.optString("img");
            result.items.add(mv);
        }
        return result;
    }

    /**
     * A page (from 1) of the singer's songs (by id and name) in the given sort and category; each
     * song keeps sourcePath as its play source. A failed call throws.
     */
    public static ListResult fetchDynamicPage(Context context, long singerId, String singerName, int page,
                                              String sourcePath, String statisSource, int sort, int category) throws Exception {
        return fetchSongs(SINGER_SONG_LIST_URL, "http://bills.example/v1/singer/song_list", ApiParams.create()
                .putParam("singerid", String.valueOf(singerId))
                .putParam("singername", singerName == null ? "" : singerName)
                .putParam("sort", String.valueOf(sort))
                .putParam("category", String.valueOf(category))
                .putParam("page", String.valueOf(page))
                .putParam("pagesize", String.valueOf(PAGE_SIZE)).getParams(), sourcePath);
    }

    /** A page (from 1) of pageSize of the singer's audios (their hot songs); a failed call throws. */
    public static ListResult fetchSingerAudios(long singerId, int page, int pageSize, String sourcePath) throws Exception {
        return fetchSongs(SINGER_AUDIO_LIST_URL, "http://bills.example/v1/singer/audio_list", ApiParams.create()
                .putParam("singerid", String.valueOf(singerId))
                .putParam("page", String.valueOf(page))
                .putParam("pagesize", String.valueOf(pageSize)).getParams(), sourcePath);
    }

    private static ListResult fetchSongs(ConfigKey key, String defaultUrl, Map<String, String> query,
                                         String sourcePath) throws Exception {
        JSONObject root = get(key, defaultUrl, query);
        ListResult result = new ListResult();
        result.success = root.optInt("status") == 1;
        JSONObject data = root.optJSONObject("data");
        if (data == null) {
            return result;
        }
        result.totalCount = data.optInt("total");
        JSONArray info = data.optJSONArray("info");
        for (int i = 0; info != null && i < info.length(); i++) {
            JSONObject item = info.optJSONObject(i);
            if (item == null || item.optString("hash").length() == 0) {
                continue;
            }
            KGSong song = DailyBillsParser.parseSong(item, true, null);
            song.setSourcePath(sourcePath);
            result.songs.add(song);
        }
        return result;
    }

    private static JSONObject get(ConfigKey key, String defaultUrl, Map<String, String> query) throws Exception {
        HttpUrl base = HttpUrl.parse(NetworkUtils.resolveUrl(key, defaultUrl));
        if (base == null) {
            throw new IllegalStateException("bad address for " + key);
        }
        HttpUrl.Builder url = base.newBuilder();
        for (Map.Entry<String, String> entry : query.entrySet()) {
            url.addQueryParameter(entry.getKey(), entry.getValue());
        }
        Response response = new OkHttpClient().newCall(new Request.Builder().url(url.build()).build()).execute();
        try {
            if (!response.isSuccessful() || response.body() == null) {
                throw new IllegalStateException("request failed: " + response.code());
            }
            return new JSONObject(response.body().string());
        } finally {
            response.close();
        }
    }
}
