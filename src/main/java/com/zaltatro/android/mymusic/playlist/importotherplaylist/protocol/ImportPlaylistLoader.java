package com.zaltatro.android.mymusic.playlist.importotherplaylist.protocol;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.mymusic.playlist.importotherplaylist.entity.ImportPlaylistResult;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.protocol.AbstractNetRequest;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.utils.DebugLog;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Reads the playlist behind another app's share link: the link is sent to the import service,
 * which answers the playlist's name, its song count there and the songs it matched.
 */
public class ImportPlaylistLoader {

    public static final ConfigKey URL = new ConfigKey("listen.playlist.import_link_url");

    /** Never null: a failed request gives status 0 with no songs. */
    public ImportPlaylistResult load(String link) {
        ImportPlaylistResult result = new ImportPlaylistResult();
        result.setUrl(link);
        try {
            JSONObject body = new JSONObject();
            body.put("userid", UserPrefs.getValidUserId());
            body.put("url", link);
            JSONObject json = send(body.toString());
            if (json == null) {
                return result;
            }
            result.setStatus(json.optInt("status"));
            result.setErrorCode(json.optInt("error_code"));
            result.setErrorMessage(json.optString("error_msg", ""));
            JSONObject data = json.optJSONObject("data");
            if (data == null) {
                return result;
            }
            result.setPlaylistName(data.optString("name"));
            result.setCount(data.optInt("count"));
            JSONArray songs = data.optJSONArray("songs");
            for (int i = 0; songs != null && i < songs.length(); i++) {
                JSONObject item = songs.optJSONObject(i);
                if (item == null || item.optString("hash").length() == 0) {
                    continue;
                }
                KGMusic music = new KGMusic();
                music.setHashValue(item.optString("hash"));
                music.setSongName(item.optString("songname"));
                music.setSingerName(item.optString("singername"));
                music.setDisplayName(item.optString("singername") + " - " + item.optString("songname"));
                music.setMixId(item.optLong("mixsongid"));
                music.setDuration(item.optLong("duration"));
                result.getList().add(music);
            }
        } catch (Exception e) {
            DebugLog.logException(e);
        }
        return result;
    }

    private static JSONObject send(final String body) throws Exception {
        AbstractNetRequest request = new AbstractNetRequest() {
            @Override
            public ConfigKey getConfigKey() {
                return URL;
            }

            @Override
            public String getRequestType() {
                return "POST";
            }

            @Override
            public HttpEntity getPostRequestEntity() {
                try {
                    StringEntity entity = new StringEntity(body, "UTF-8");
                    entity.setContentType("application/json");
                    return entity;
                } catch (java.io.UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
        };
        final byte[][] content = new byte[1][];
        NetworkManager.getInstance().execute(request, new ResponseHandler<Object>() {
            @Override
            public void setContext(byte[] bytes) {
                content[0] = bytes;
            }

            @Override
            public void getResponseData(Object data) {
            }

            @Override
            public void onHeaderException(int errorType, String message, int statusCode, Header[] headers) {
            }

            @Override
            public void onContentException(int errorType, String message, int statusCode, byte[] bytes) {
            }
        });
        return content[0] == null ? null : new JSONObject(new String(content[0], StandardCharsets.UTF_8));
    }
}
