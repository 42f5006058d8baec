package com.zaltatro.android.mymusic.playlist.addmusictoplaylist;

import android.text.TextUtils;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends the ids of a playlist's fee-limited songs (those that aren't favourites) to the server that
 * offers other songs to add in their place. The address is the config value add_music_fee_songs_url;
 * while it is unset (the default) nothing is sent.
 */
public class AddMusicUploader {

    public static final ConfigKey UPLOAD_URL = new ConfigKey("add_music_fee_songs_url");

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /** Posts {"songids": [...]} without waiting; true when a request went out. */
    public static boolean upload(List<Long> songIds) {
        String url = ConfigManager.getInstance().getConfigValue(UPLOAD_URL);
        if (TextUtils.isEmpty(url) || songIds == null || songIds.isEmpty()) {
            return false;
        }
        String body;
        try {
            JSONArray ids = new JSONArray();
            for (Long id : songIds) {
                ids.put(id.longValue());
            }
            body = new JSONObject().put("songids", ids).toString();
        } catch (Exception e) {
            return false;
        }
        Request request = new Request.Builder().url(url).post(RequestBody.create(JSON, body)).build();
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) {
                response.close();
            }
        });
        return true;
    }
}
