package com.zaltatro.android.app.tabting.protocol;

import android.net.Uri;

import com.zaltatro.android.app.tabting.x.feed.data.response.NewSongResponse;
import com.zaltatro.android.netmusic.bills.classfication.fetch.AlbumSongListApi;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.NetworkContext;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.network.useragent.UserAgentHelper;
import com.zaltatro.common.utils.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The request of the listen tab's new-songs card, sent through the rec-all endpoint: the songs
 * published since a time, a page of them at an offset, filtered by the chosen language (title)
 * and style (artist) tags; volume asks for the loudness-balanced version. The answer is a song
 * list, read like an album's.
 */
public class NewSongProtocolHelper extends BaseProtocolHelper {

    private static final ConfigKey NEW_SONG_URL = new ConfigKey("listen_new_song_url");

    /**
     * Builds the card's request descriptor (url, body, method, module and headers). After a
     * JSONException a partly filled object is returned.
     */
    public JSONObject getRequestJson(int id, long timestamp, int offset, int limit, String title,
            String artist, int volume) {
        JSONObject requestJson = new JSONObject();
        try {
            url = buildUrl(id, timestamp, offset, limit, title, artist, volume);
            body = "";
            method = "GET";
            module = getModule();
            requestJson.put("url", url);
            requestJson.put("body", body);
            requestJson.put("method", method);
            requestJson.put("module", module);
            requestJson.putOpt("headers", getHeaders());
        } catch (JSONException e) {
            DebugLog.e(e);
        }
        return requestJson;
    }

    private String buildUrl(int id, long timestamp, int offset, int limit, String title,
            String artist, int volume) {
        Uri.Builder builder = Uri.parse(NetworkUtils.getKeyValuesOrDefault(NEW_SONG_URL,
                "https://newsong.musicapp.example/v1/song/newsong")[0]).buildUpon();
        builder.appendQueryParameter("id", String.valueOf(id))
                .appendQueryParameter("since", String.valueOf(timestamp))
                .appendQueryParameter("offset", String.valueOf(offset))
                .appendQueryParameter("limit", String.valueOf(limit))
                .appendQueryParameter("volume", String.valueOf(volume))
                .appendQueryParameter("userid", String.valueOf(UserPrefs.getValidUserId()));
        if (title != null) {
            builder.appendQueryParameter("lang", title);
        }
        if (artist != null) {
            builder.appendQueryParameter("style", artist);
        }
        return builder.build().toString();
    }

    /** Reads the answer's songs into response.data; a null response is ignored. */
    public void parseResponse(NewSongResponse response) {
        if (response == null) {
            return;
        }
        response.data = AlbumSongListApi.parseAlbumSongs(response.responseBody, "新歌", "");
    }

    public String getModule() {
        return "newsong";
    }

    public JSONObject getHeaders() {
        headers = new JSONObject();
        try {
            headers.put("User-Agent", UserAgentHelper.build(NetworkContext.getBaseUserAgent(), getModule()));
        } catch (JSONException e) {
            DebugLog.e(e);
        }
        return headers;
    }
}
