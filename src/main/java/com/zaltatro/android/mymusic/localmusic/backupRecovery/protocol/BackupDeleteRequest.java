package com.zaltatro.android.mymusic.localmusic.backupRecovery.protocol;

import com.zaltatro.android.mymusic.localmusic.backupRecovery.presenter.BackupPresenterImpl;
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
 * Removes backed-up songs of one device from the user's backup on the server, or the whole device
 * entry with all its songs (blocking: call it off the main thread).
 */
public class BackupDeleteRequest {

    public static final ConfigKey URL = new ConfigKey("listen.localmusic.backup_device_delete_url");

    /**
     * Whether the server took the delete (status 1); false when the request failed or no answer
     * came. wholeDevice removes the device entry itself, otherwise only the given songs go.
     */
    public boolean execute(String deviceId, List<BackupPresenterImpl.BackupSongInfo> songs, boolean wholeDevice) {
        final List<BasicNameValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("userid", String.valueOf(UserPrefs.getValidUserId())));
        pairs.add(new BasicNameValuePair("device_id", deviceId));
        pairs.add(new BasicNameValuePair("type", wholeDevice ? "1" : "0"));
        try {
            JSONArray list = new JSONArray();
            if (songs != null) {
                for (BackupPresenterImpl.BackupSongInfo song : songs) {
                    JSONObject item = new JSONObject();
                    item.put("songid", song.songId);
                    item.put("audio_id", song.audioId);
                    item.put("album_audio_id", song.albumAudioId);
                    list.put(item);
                }
            }
            pairs.add(new BasicNameValuePair("songs", list.toString()));
        } catch (Exception e) {
            DebugLog.logException(e);
            return false;
        }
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
            return content[0] != null
                    && new JSONObject(new String(content[0], StandardCharsets.UTF_8)).optInt("status") == 1;
        } catch (Exception e) {
            DebugLog.logException(e);
            return false;
        }
    }
}
