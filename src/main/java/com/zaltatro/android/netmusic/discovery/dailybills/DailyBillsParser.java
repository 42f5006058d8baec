package com.zaltatro.android.netmusic.discovery.dailybills;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.protocol.AbstractNetRequest;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.utils.DebugLog;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Fetches the signed-in user's recommended songs of the day (blocking; off the main thread) and
 * reads the song objects of the daily recommendation answers, which {@link DailyBillStore} also
 * writes. A song object: hash, 320hash, sqhash, filename ("singer - song"), songname,
 * author_name, album_id, album_name, album_audio_id (the mix id), audio_id, mvhash, time_length
 * (ms), filesize, privilege, sizable_cover.
 */
public class DailyBillsParser {
    static final ConfigKey KEY_DAILY_BILLS_URL = new ConfigKey("dailybills.recommend_url");
    static final String DEFAULT_URL = "https://everydayrec.musicapp.example/v2/everyday_song_recommend";
    static final String SOURCE = "每日推荐";

    private final Context context;
    private final DailyBillTrace trace = new DailyBillTrace();

    public DailyBillsParser(Context context) {
        this.context = context;
    }

    /** The trace of the last fetch: state 1 once an answer arrived, the error otherwise. */
    public DailyBillTrace getTrace() {
        return trace;
    }

    /**
     * Today's list as one batch under today's key, or null when the request or the answer failed
     * (the trace tells why). forceRefresh asks the server for a new list instead of today's.
     */
    public DailyBillData fetch(boolean forceRefresh) {
        final String[] body = new String[1];
        try {
            NetworkManager.getInstance().request(new DailyRequest(forceRefresh), new ResponseHandler<Object>() {
                @Override
                public void setContext(byte[] content) {
                    if (content != null && content.length > 0) {
                        body[0] = new String(content);
                    }
                }

                @Override
                public void getResponseData(Object data) {
                }

                @Override
                public void onHeaderException(int errorType, String message, int statusCode, Header[] headers) {
                    trace.getErrorInfo().setHttpCode(statusCode);
                }

                @Override
                public void onContentException(int errorType, String message, int statusCode, byte[] content) {
                    trace.getErrorInfo().setHttpCode(statusCode);
                    trace.getErrorInfo().setErrorCode(message);
                }
            });
        } catch (Exception e) {
            DebugLog.e(e);
            trace.getErrorInfo().setErrorType("E1");
            trace.getErrorInfo().setErrorCode(e.getClass().getSimpleName());
            return null;
        }
        if (body[0] == null) {
            trace.getErrorInfo().setErrorType("E1");
            return null;
        }
        try {
            JSONObject json = new JSONObject(body[0]);
            if (json.optInt("status") != 1) {
                trace.getErrorInfo().setErrorType("E2");
                trace.getErrorInfo().setErrorCode(String.valueOf(json.optInt("error_code")));
                return null;
            }
            JSONObject data = json.optJSONObject("data");
            JSONArray list = data == null ? null : data.optJSONArray("song_list");
            if (list == null) {
                trace.getErrorInfo().setErrorType("E3");
                return null;
            }
            String olexpIds = data.optString("OlexpIds");
            List<KGSong> songs = new ArrayList<>();
            for (int i = 0; i < list.length(); i++) {
                JSONObject item = list.optJSONObject(i);
                if (item != null) {
                    KGSong song = parseSong(item, true, olexpIds);
                    song.setSource(SOURCE);
                    songs.add(song);
                }
            }
            DailyBillsData.SongsResult result = new DailyBillsData.SongsResult();
            result.setSongs(songs);
            DailyBillData bill = new DailyBillData(DailyBillStore.buildKey(System.currentTimeMillis()));
            bill.addBundle(result);
            return bill;
        } catch (JSONException e) {
            trace.getErrorInfo().setErrorType("E4");
            DebugLog.e(e);
            return null;
        }
    }

    /**
     * A recommended song. withFeeInfo reads its pay marks (privilege) too; olexpIds, the
     * experiment ids of the answer, go with the song's reports as its extra.
     */
    public static KGSong parseSong(JSONObject json, boolean withFeeInfo, String olexpIds) {
        KGSong song = new KGSong(SOURCE);
        String hash = json.optString("hash");
        song.setHash(hash);
        song.setHashValue(hash);
        song.setHqHash(json.optString("320hash"));
        song.setSqHash(json.optString("sqhash"));
        String songName = json.optString("songname");
        String singerName = json.optString("author_name");
        String displayName = json.optString("filename");
        if (TextUtils.isEmpty(displayName)) {
            displayName = TextUtils.isEmpty(singerName) ? songName : singerName + " - " + songName;
        }
        song.setSongName(songName);
        song.setSingerName(singerName);
        song.setDisplayName(displayName);
        song.setAlbumId(json.optString("album_id"));
        song.setAlbumName(json.optString("album_name"));
        long mixId = json.optLong("album_audio_id");
        song.setMixId(mixId);
        song.setAlbumAudioId(mixId);
        song.setSongId(json.optLong("audio_id"));
        song.setMvHash(json.optString("mvhash"));
        song.setDuration(json.optLong("time_length"));
        song.setFileSize(json.optLong("filesize"));
        if (withFeeInfo) {
            song.setPrivilege(json.optInt("privilege"));
        }
        if (!TextUtils.isEmpty(olexpIds)) {
            song.setExtra(olexpIds);
        }
        return song;
    }

    /** The song as {@link #parseSong} reads it back. */
    public static JSONObject toJson(KGSong song) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("hash", song.getHashValue());
        json.put("320hash", song.getHqHash());
        json.put("sqhash", song.getSqHash());
        json.put("filename", song.getDisplayName());
        json.put("songname", song.getSongName());
        json.put("author_name", song.getSingerName());
        json.put("album_id", song.getAlbumId());
        json.put("album_name", song.getAlbumName());
        json.put("album_audio_id", song.getMixId());
        json.put("audio_id", song.getSongId());
        json.put("mvhash", song.getMvHash());
        json.put("time_length", song.getDuration());
        json.put("filesize", song.getFileSize());
        json.put("privilege", song.getPrivilege());
        return json;
    }

    class DailyRequest extends AbstractNetRequest {
        private final boolean forceRefresh;

        DailyRequest(boolean forceRefresh) {
            this.forceRefresh = forceRefresh;
        }

        @Override
        public String getRequestModuleName() {
            return "DailyBills";
        }

        @Override
        public ConfigKey getConfigKey() {
            return KEY_DAILY_BILLS_URL;
        }

        @Override
        public String getUrl() {
            String url = ConfigManager.getInstance().getString(KEY_DAILY_BILLS_URL);
            return TextUtils.isEmpty(url) ? DEFAULT_URL : url;
        }

        @Override
        public String getGetRequestParams() {
            Map<String, String> params = ApiParams.create()
                    .putUid("userid")
                    .putToken("token")
                    .putParamObject("refresh", forceRefresh ? 1 : 0)
                    .signWithExtra((String) null)
                    .getParams();
            StringBuilder query = new StringBuilder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                query.append(query.length() == 0 ? '?' : '&').append(entry.getKey()).append('=')
                        .append(entry.getValue());
            }
            return query.toString();
        }
    }
}
