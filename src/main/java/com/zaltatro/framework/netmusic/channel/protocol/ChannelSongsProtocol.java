package com.zaltatro.framework.netmusic.channel.protocol;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.Time;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.common.dynamicentry.BaseHttpCallback;
import com.zaltatro.android.common.entity.Channel;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.netmusic.radio.protocol.fm.FmListLoader;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.NetworkResponseTypes;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.Md5Utils;
import com.zaltatro.framework.netmusic.channel.entity.ChannelSongsResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Fetches the next songs of radio channels from the radio service, signed like the station list
 * request ({@link FmListLoader}): a POST of the client's fields and one entry per channel. Runs on
 * the caller's (worker) thread.
 */
public class ChannelSongsProtocol {
    /** The radio service's song address, set by the online config. */
    private static final ConfigKey CHANNEL_SONGS_URL = new ConfigKey("fm_song_request_url");
    private static final String SOURCE = "电台";

    private final Context context;

    public ChannelSongsProtocol(Context context) {
        this.context = context;
    }

    /**
     * count songs for each channel. refresh and scene go with the request as the callers give them
     * (whether the channel is being restarted, and the page that asks). Null when the request
     * failed or the answer was refused; the channels without songs are left out.
     */
    public ArrayList<ChannelSongsResult> requestSongs(ArrayList<Channel> channels, int count, boolean refresh, int scene) {
        if (channels == null || channels.isEmpty()) {
            return null;
        }
        String url = ConfigManager.getInstance().getValue(CHANNEL_SONGS_URL.key);
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String body = buildBody(channels, count, refresh, scene);
        if (TextUtils.isEmpty(body)) {
            return null;
        }
        SongsCallback callback = new SongsCallback();
        try {
            NetworkManager.getInstance().request(new FmListLoader.FmListRequest(url, body, true), (ResponseHandler) callback);
            return parse(callback.getText());
        } catch (Exception e) {
            DebugLog.printException(e);
            return null;
        }
    }

    private String buildBody(ArrayList<Channel> channels, int count, boolean refresh, int scene) {
        JSONObject request = new JSONObject();
        try {
            String appid = ConfigManager.getInstance().getConfig(AppConstants.APP_ID);
            String appkey = ConfigManager.getInstance().getConfig(AppConstants.APP_KEY);
            String clientver = String.valueOf(DisplayUtils.getVersionCode(context));
            Time now = new Time();
            now.setToNow();
            String clienttime = String.valueOf(now.toMillis(false));
            request.put("appid", appid);
            request.put("clientver", clientver);
            request.put("mid", DisplayUtils.getMid(context));
            request.put("clienttime", clienttime);
            request.put("key", new Md5Utils().getMd5(appid + appkey + clientver + clienttime));
            request.put("area_code", scene);
            JSONArray data = new JSONArray();
            for (Channel channel : channels) {
                if (channel == null) {
                    continue;
                }
                JSONObject item = new JSONObject();
                item.put("fmid", channel.getCategoryId());
                item.put("fmtype", channel.getSourceType());
                item.put("size", count);
                item.put("refresh", refresh ? 1 : 0);
                data.put(item);
            }
            request.put("data", data);
        } catch (JSONException e) {
            DebugLog.printException(e);
            return null;
        }
        return request.toString();
    }

    /** Reads the channels of an answer with status 1; null for any other answer. */
    static ArrayList<ChannelSongsResult> parse(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject root = new JSONObject(json);
            if (root.optInt("status") != 1) {
                return null;
            }
            JSONArray data = root.optJSONArray("data");
            ArrayList<ChannelSongsResult> results = new ArrayList<>();
            if (data == null) {
                return results;
            }
            for (int i = 0; i < data.length(); i++) {
                JSONObject item = data.optJSONObject(i);
                if (item == null) {
                    continue;
                }
                ArrayList<KGSong> songs = new ArrayList<>();
                JSONArray list = item.optJSONArray("songs");
                if (list != null) {
                    for (int j = 0; j < list.length(); j++) {
                        JSONObject song = list.optJSONObject(j);
                        if (song != null && !TextUtils.isEmpty(song.optString("hash"))) {
                            songs.add(parseSong(song));
                        }
                    }
                }
                if (!songs.isEmpty()) {
                    results.add(new ChannelSongsResult(item.optInt("fmid"), item.optInt("fmtype"),
                            item.optString("imgurl"), songs));
                }
            }
            return results;
        } catch (JSONException e) {
            DebugLog.printException(e);
            return null;
        }
    }

    private static KGSong parseSong(JSONObject json) {
        KGSong song = new KGSong(SOURCE);
        String hash = json.optString("hash");
        song.setHash(hash);
        song.setHashValue(hash);
        String songName = json.optString("songname");
        String singerName = json.optString("singername");
        String displayName = json.optString("filename");
        if (TextUtils.isEmpty(displayName)) {
            displayName = TextUtils.isEmpty(singerName) ? songName : singerName + " - " + songName;
        }
        song.setSongName(songName);
        song.setSingerName(singerName);
        song.setDisplayName(displayName);
        long mixId = json.optLong("album_audio_id");
        song.setMixId(mixId);
        song.setAlbumAudioId(mixId);
        song.setAlbumId(json.optString("album_id"));
        song.setDuration(json.optLong("time_length"));
        song.setFileSize(json.optLong("filesize"));
        song.setPrivilege(json.optInt("privilege"));
        return song;
    }

    private static class SongsCallback extends BaseHttpCallback {
        String getText() {
            return getResponseString();
        }

        @Override
        public void getResponseData(Object data) {
        }

        @Override
        public NetworkResponseTypes.ResponseType getResponseType() {
            return NetworkResponseTypes.ResponseType.STRING;
        }
    }
}
