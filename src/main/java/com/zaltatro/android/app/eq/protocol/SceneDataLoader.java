package com.zaltatro.android.app.eq.protocol;

import com.zaltatro.android.app.eq.entity.SceneSoundEntry;
import com.zaltatro.android.app.eq.entity.SoundScene;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.utils.DebugLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Asks the sound effect service for the counters of the virtual-surround page:
 * {"status":1,"data":[{"code":"A8","comment":n,"share":n}...]}. Runs on the calling thread.
 */
public class SceneDataLoader {
    public static final ConfigKey SCENE_LIST_URL = new ConfigKey("eq.vir_surround_scene_list_url");
    private static final String DEFAULT_URL = "http://soundeffect.service.example/v1/vir_surround_scenes";

    public static class Response {
        public static class SceneListResult {
            public List<SceneSoundEntry> entries;
        }
    }

    /** The counters, or null when they did not arrive. */
    public static Response.SceneListResult load() {
        HttpUrl url = SoundScene.serverUrl(SCENE_LIST_URL, DEFAULT_URL);
        if (url == null) {
            return null;
        }
        try (okhttp3.Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                return null;
            }
            JSONObject o = new JSONObject(response.body().string());
            if (o.optInt("status") != 1) {
                return null;
            }
            Response.SceneListResult result = new Response.SceneListResult();
            result.entries = new ArrayList<>();
            JSONArray data = o.optJSONArray("data");
            for (int i = 0; data != null && i < data.length(); i++) {
                JSONObject e = data.getJSONObject(i);
                SceneSoundEntry entry = new SceneSoundEntry();
                entry.code = e.optString("code");
                entry.primaryValue = e.optLong("comment");
                entry.secondaryValue = e.optLong("share");
                result.entries.add(entry);
            }
            return result;
        } catch (IOException | JSONException e) {
            DebugLog.e(e);
            return null;
        }
    }
}
