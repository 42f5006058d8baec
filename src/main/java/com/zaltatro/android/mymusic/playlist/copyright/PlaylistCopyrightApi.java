package com.zaltatro.android.mymusic.playlist.copyright;

import android.text.TextUtils;

import com.zaltatro.android.common.entity.CloudMusicItem;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.netmusic.discovery.dailybills.DailyBillsParser;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.utils.DebugLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Asks the server for playable versions of songs that lost their copyright. The songs go as a
 * list (hash, mix id, name); the answer's "list" holds the replacements, each with the "index" of
 * the song it replaces. Requests run on the calling (worker) thread; null means no answer.
 */
public class PlaylistCopyrightApi {
    private static final String TAG = "PlaylistCopyrightApi";
    /** The config key of the service's address; a setting points it elsewhere. */
    public static final ConfigKey COPYRIGHT_REPLACE_URL = new ConfigKey("playlist_copyright_replace_url");
    private static final String DEFAULT_URL = "http://openapi.musicapp.example/v1/copyright/replace";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final OkHttpClient CLIENT = new OkHttpClient();

    /** The replacement of one song of a list (the dialog takes the entry under key 0). */
    public CopyrightResponse fetchRecommendSong(CloudMusicItem item) {
        ArrayList<CloudMusicItem> items = new ArrayList<>(1);
        items.add(item);
        return fetchRecommendSongs(items, false);
    }

    /**
     * The replacements of the tracks, keyed by their index in tracks; withMv asks for MV versions
     * too.
     */
    public CopyrightResponse fetchRecommendSongs(ArrayList<CloudMusicItem> tracks, boolean withMv) {
        List<KGMusic> musics = new ArrayList<>();
        for (CloudMusicItem item : tracks) {
            musics.add(item == null ? null : item.getMusic());
        }
        JSONObject answer = request(musics, withMv);
        if (answer == null) {
            return null;
        }
        CopyrightResponse response = new CopyrightResponse();
        response.setStatus(answer.optInt("status"));
        JSONObject data = answer.optJSONObject("data");
        response.setType(data == null ? 0 : data.optInt("type"));
        HashMap<Integer, KGMusic> map = parseReplacements(data);
        response.setMusicMap(map);
        CopyrightResponse.CopyrightData copyrightData = new CopyrightResponse.CopyrightData();
        copyrightData.setMusicList(new ArrayList<>(map.values()));
        response.setData(copyrightData);
        return response;
    }

    /** The album versions of the songs, keyed by their index in songs. */
    public CopyrightSongData fetchRecommendAlbumAudios(List<KGMusic> songs) {
        JSONObject answer = request(songs, false);
        if (answer == null || answer.optInt("status") != 1) {
            return null;
        }
        HashMap<Integer, KGMusic> map = parseReplacements(answer.optJSONObject("data"));
        CopyrightSongData songData = new CopyrightSongData();
        songData.setSongMap(map);
        songData.setSongList(new ArrayList<>(map.values()));
        songData.setTotalCount(map.size());
        songData.setPendingCount(songs.size() - map.size());
        return songData;
    }

    private JSONObject request(List<KGMusic> musics, boolean withMv) {
        try {
            JSONArray list = new JSONArray();
            for (KGMusic music : musics) {
                JSONObject song = new JSONObject();
                if (music != null) {
                    song.put("hash", music.getHashValue());
                    song.put("album_audio_id", music.getMixId());
                    song.put("filename", music.getDisplayName());
                }
                list.put(song);
            }
            JSONObject body = new JSONObject();
            body.put("userid", UserPrefs.getUserId());
            body.put("with_mv", withMv ? 1 : 0);
            body.put("list", list);
            String url = NetworkUtils.getKeyValuesOrDefault(COPYRIGHT_REPLACE_URL, DEFAULT_URL)[0];
            Request request = new Request.Builder().url(url).post(RequestBody.create(JSON, body.toString())).build();
            try (Response response = CLIENT.newCall(request).execute()) {
                if (!response.isSuccessful() || response.body() == null) {
                    return null;
                }
                String text = response.body().string();
                return TextUtils.isEmpty(text) ? null : new JSONObject(text);
            }
        } catch (IOException | JSONException | IllegalArgumentException e) {
            DebugLog.e(TAG, e);
            return null;
        }
    }

    private static HashMap<Integer, KGMusic> parseReplacements(JSONObject data) {
        HashMap<Integer, KGMusic> map = new HashMap<>();
        JSONArray list = data == null ? null : data.optJSONArray("list");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            if (item == null || !item.has("index") || TextUtils.isEmpty(item.optString("hash"))) {
                continue;
            }
            map.put(item.optInt("index"), DailyBillsParser.parseSong(item, true, null).toKGMusic());
        }
        return map;
    }
}
