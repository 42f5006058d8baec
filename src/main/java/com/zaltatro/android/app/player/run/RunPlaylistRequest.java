package com.zaltatro.android.app.player.run;

import android.text.TextUtils;

import com.zaltatro.android.common.dynamicentry.BaseHttpCallback;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.protocol.AbstractNetRequest;
import com.zaltatro.common.utils.DebugLog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Loads a running playlist (a list that the running page plays) by its id: its name, its author,
 * its cover, its date and its songs. A blocking call: the result is never null, and keeps no
 * songs when the list can't be had.
 */
public class RunPlaylistRequest {
    /** The address of the running playlists, as the config names it. */
    public static final ConfigKey RUN_PLAYLIST_URL = new ConfigKey("run_playlist_url");

    public static class Result {
        public ArrayList<KGMusic> musics = new ArrayList<>();
        public String name = "";
        public String userName = "";
        public String imgUrl = "";
        public String date = "";
    }

    public Result request(int runListId) {
        Result result = new Result();
        Hashtable<String, Object> params = new Hashtable<>();
        params.put("listid", runListId);
        Request request = new Request();
        request.setParams(params);
        Response response = new Response();
        try {
            NetworkManager.getInstance().request(request, response);
            parse(response.text(), result);
        } catch (Exception e) {
            if (DebugLog.DEBUG) {
                DebugLog.logThrowable("RunPlaylistRequest", e);
            }
        }
        return result;
    }

    /** {"status":1,"data":{"name","nickname","imgurl","publish_date","songs":[{hash,songname,singername,duration,mixsongid}]}} */
    static void parse(String text, Result result) throws Exception {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        JSONObject root = new JSONObject(text);
        JSONObject data = root.optJSONObject("data");
        if (root.optInt("status") != 1 || data == null) {
            return;
        }
        result.name = data.optString("name");
        result.userName = data.optString("nickname");
        result.imgUrl = data.optString("imgurl");
        result.date = data.optString("publish_date");
        JSONArray songs = data.optJSONArray("songs");
        for (int i = 0; songs != null && i < songs.length(); i++) {
            JSONObject song = songs.optJSONObject(i);
            if (song == null || TextUtils.isEmpty(song.optString("hash"))) {
                continue;
            }
            KGMusic music = new KGMusic("跑步歌单");
            music.setHashValue(song.optString("hash"));
            music.setSongName(song.optString("songname"));
            music.setSingerName(song.optString("singername"));
            music.setDisplayName(song.optString("singername") + " - " + song.optString("songname"));
            music.setDuration(song.optLong("duration") * 1000L);
            music.setMixId(song.optLong("mixsongid"));
            result.musics.add(music);
        }
    }

    private static class Request extends AbstractNetRequest {
        @Override
        public ConfigKey getConfigKey() {
            return RUN_PLAYLIST_URL;
        }

        @Override
        public String getRequestModuleName() {
            return "RunPlaylist";
        }
    }

    private static class Response extends BaseHttpCallback {
        @Override
        public void getResponseData(Object data) {
        }

        String text() {
            return responseText;
        }
    }
}
