package com.zaltatro.android.mymusic.localmusic.backupRecovery.protocol;

import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.mymusic.localmusic.backupRecovery.bean.SongsResult;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.protocol.AbstractNetRequest;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.utils.DebugLog;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Asks the server for one page of the songs that a device of the user backed up (blocking: call
 * it off the main thread). The fee source of the songs goes with the request, so that each song
 * comes with its status for that source (1: it may be downloaded).
 */
public class LocalSongsRequest {

    public static final ConfigKey URL = new ConfigKey("listen.localmusic.backup_device_songs_url");
    /** The songs a page holds. */
    public static final int PAGE_SIZE = 100;

    /** The page (from 1) of the device's songs; null when the request failed or no answer came. */
    public SongsResult execute(String deviceId, int page, int feeSourceType, String feeModule, String feeSource,
                               String entrance) {
        final List<BasicNameValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("userid", String.valueOf(UserPrefs.getValidUserId())));
        pairs.add(new BasicNameValuePair("device_id", deviceId));
        pairs.add(new BasicNameValuePair("page", String.valueOf(page)));
        pairs.add(new BasicNameValuePair("pagesize", String.valueOf(PAGE_SIZE)));
        pairs.add(new BasicNameValuePair("source_type", String.valueOf(feeSourceType)));
        pairs.add(new BasicNameValuePair("module", feeModule));
        pairs.add(new BasicNameValuePair("source", feeSource));
        pairs.add(new BasicNameValuePair("entrance", entrance));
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
                    return new UrlEncodedFormEntity(pairs, "UTF-8");
                } catch (java.io.UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
        };
        final byte[][] content = new byte[1][];
        try {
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
            return content[0] == null ? null : parse(new JSONObject(new String(content[0], StandardCharsets.UTF_8)));
        } catch (Exception e) {
            DebugLog.logException(e);
            return null;
        }
    }

    private static SongsResult parse(JSONObject json) {
        SongsResult result = new SongsResult();
        result.setStatus(json.optInt("status"));
        JSONObject data = json.optJSONObject("data");
        if (data == null) {
            return result;
        }
        result.setTotalCount(data.optInt("total"));
        JSONArray list = data.optJSONArray("info");
        ArrayList<KGSong> songs = new ArrayList<>();
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            if (item == null) {
                continue;
            }
            KGSong song = new KGSong();
            song.setHashValue(item.optString("hash"));
            song.setDisplayName(item.optString("filename"));
            song.setSongName(item.optString("songname"));
            song.setSingerName(item.optString("singername"));
            song.setMixId(item.optLong("mixsongid"));
            song.setDuration(item.optLong("duration"));
            song.setSize(item.optLong("filesize"));
            song.setSortOrder(item.optInt("sort"));
            song.setStatus(item.optInt("status"));
            songs.add(song);
        }
        result.setSongs(songs);
        return result;
    }
}
