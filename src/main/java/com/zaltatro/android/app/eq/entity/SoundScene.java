package com.zaltatro.android.app.eq.entity;

import android.text.TextUtils;

import com.zaltatro.android.app.eq.EqFileHelper;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.utils.DebugLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * A virtual-surround scene pack: its sounds (.vis files in the scene's folder, each placed by x, y,
 * z and gain), the effect elements it turns on and the effect parameters it is played with. The
 * pack is the folder's scene.json (see SceneManager), fetched by download.
 * Category 0 is a preset scene, 1 the user's own ("custom"); mode 0 shows a preset scene, 1 the
 * custom one.
 */
public class SoundScene {
    /** The config key of the scene packs' address; a setting points it elsewhere. */
    public static final ConfigKey SCENE_URL = new ConfigKey("eq.vir_surround_scene_url");
    private static final String DEFAULT_URL = "http://soundeffect.service.example/v1/vir_surround_scene";
    private static final float[] DEFAULT_SOUND_PARAMS = {0f, 0f, 0f, 1f};

    private final String id;
    private String name;
    private int category;
    private int mode;
    private int selectedLimit = 5;
    private boolean loaded;
    private float[] effectParams = new float[0];
    private final Set<Integer> effects = new HashSet<>();
    private final LinkedHashMap<String, SoundItem> sounds = new LinkedHashMap<>();
    private final Map<String, float[]> soundParams = new HashMap<>();

    public SoundScene(String id) {
        this.id = id;
        this.name = getSceneName(id);
        this.category = "custom".equals(id) ? 1 : 0;
        this.mode = category;
    }

    public String getId() {
        return id;
    }

    public String getSceneId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getCategory() {
        return category;
    }

    public int getMode() {
        return mode;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public int getSelectedLimit() {
        return selectedLimit;
    }

    public boolean hasEffect(int element) {
        return effects.contains(element);
    }

    /** True while the scene has no sound chosen, so that the user picks its sounds first. */
    public boolean isSupported() {
        return getSelectedCount() == 0;
    }

    public float[] getEffectParams() {
        return effectParams;
    }

    /** One row (x, y, z, gain) per path, in the paths' order. */
    public float[][] getSoundParams(String[] paths) {
        if (paths == null) {
            return null;
        }
        float[][] rows = new float[paths.length][];
        for (int i = 0; i < paths.length; i++) {
            float[] row = soundParams.get(paths[i]);
            rows[i] = row != null ? row : DEFAULT_SOUND_PARAMS;
        }
        return rows;
    }

    public String[] getSelectedSoundPaths() {
        List<String> paths = new ArrayList<>();
        for (SoundItem item : sounds.values()) {
            if (item.selected) {
                paths.add(item.path);
            }
        }
        return paths.toArray(new String[0]);
    }

    public int getSelectedCount() {
        int count = 0;
        for (SoundItem item : sounds.values()) {
            if (item.selected) {
                count++;
            }
        }
        return count;
    }

    /** The first chosen sound, or null. */
    public SoundItem getSoundItem() {
        for (SoundItem item : sounds.values()) {
            if (item.selected) {
                return item;
            }
        }
        return null;
    }

    /** The sound of that path or id. */
    public SoundItem getSound(String pathOrId) {
        SoundItem item = sounds.get(pathOrId);
        if (item == null && pathOrId != null) {
            for (SoundItem e : sounds.values()) {
                if (pathOrId.equals(e.soundId)) {
                    return e;
                }
            }
        }
        return item;
    }

    public Collection<SoundItem> getSounds() {
        return sounds.values();
    }

    /** Adds the item as chosen in place of the sound of path (or at the end); false when the scene is full. */
    public boolean addSound(String path, SoundItem item) {
        if (getSelectedCount() >= selectedLimit) {
            return false;
        }
        item.selected = true;
        LinkedHashMap<String, SoundItem> copy = new LinkedHashMap<>(sounds);
        sounds.clear();
        boolean placed = false;
        for (Map.Entry<String, SoundItem> e : copy.entrySet()) {
            if (!placed && e.getKey().equals(path) && !e.getValue().selected) {
                sounds.put(item.path, item);
                placed = true;
            } else {
                sounds.put(e.getKey(), e.getValue());
            }
        }
        if (!placed) {
            sounds.put(item.path, item);
        }
        return true;
    }

    public void removeSound(String path) {
        SoundItem item = getSound(path);
        if (item != null) {
            sounds.remove(item.path);
        }
    }

    /** Puts item in the slot of path, keeping the order. */
    public void replaceSound(String path, SoundItem item) {
        LinkedHashMap<String, SoundItem> copy = new LinkedHashMap<>(sounds);
        sounds.clear();
        for (Map.Entry<String, SoundItem> e : copy.entrySet()) {
            if (e.getKey().equals(path)) {
                sounds.put(item.path, item);
            } else {
                sounds.put(e.getKey(), e.getValue());
            }
        }
        float[] params = soundParams.remove(path);
        if (params != null) {
            soundParams.put(item.path, params);
        }
    }

    public SoundScene copy() {
        SoundScene scene = new SoundScene(id);
        scene.fromJson(toJson());
        scene.loaded = loaded;
        return scene;
    }

    /** Reads the pack; false when the JSON is not a scene. */
    public boolean fromJson(String json) {
        try {
            JSONObject o = new JSONObject(json);
            name = o.optString("name", getSceneName(id));
            category = o.optInt("category", category);
            mode = o.optInt("mode", mode);
            selectedLimit = o.optInt("limit", selectedLimit);
            effects.clear();
            JSONArray effectArray = o.optJSONArray("effects");
            for (int i = 0; effectArray != null && i < effectArray.length(); i++) {
                effects.add(effectArray.getInt(i));
            }
            effectParams = toFloats(o.optJSONArray("params"));
            sounds.clear();
            soundParams.clear();
            JSONArray soundArray = o.optJSONArray("sounds");
            for (int i = 0; soundArray != null && i < soundArray.length(); i++) {
                JSONObject s = soundArray.getJSONObject(i);
                String path = s.has("path") ? s.getString("path") : getFilePath(id, s.getString("file"), "vis");
                sounds.put(path, new SoundItem(s.optString("id"), s.optString("title"), path, s.optBoolean("selected")));
                if (s.has("params")) {
                    soundParams.put(path, toFloats(s.getJSONArray("params")));
                }
            }
            loaded = true;
            return true;
        } catch (JSONException e) {
            DebugLog.e(e);
            return false;
        }
    }

    public String toJson() {
        try {
            JSONObject o = new JSONObject();
            o.put("name", name).put("category", category).put("mode", mode).put("limit", selectedLimit);
            o.put("effects", new JSONArray(effects));
            JSONArray params = new JSONArray();
            for (float f : effectParams) {
                params.put((double) f);
            }
            o.put("params", params);
            JSONArray soundArray = new JSONArray();
            for (SoundItem item : sounds.values()) {
                JSONObject s = new JSONObject().put("id", item.soundId).put("title", item.title)
                        .put("path", item.path).put("selected", item.selected);
                float[] row = soundParams.get(item.path);
                if (row != null) {
                    JSONArray r = new JSONArray();
                    for (float f : row) {
                        r.put((double) f);
                    }
                    s.put("params", r);
                }
                soundArray.put(s);
            }
            o.put("sounds", soundArray);
            return o.toString();
        } catch (JSONException e) {
            return "{}";
        }
    }

    private static float[] toFloats(JSONArray array) throws JSONException {
        if (array == null) {
            return new float[0];
        }
        float[] values = new float[array.length()];
        for (int i = 0; i < values.length; i++) {
            values[i] = (float) array.getDouble(i);
        }
        return values;
    }

    /** Equal scenes have the same id and the same chosen sounds. */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SoundScene)) {
            return false;
        }
        SoundScene other = (SoundScene) o;
        return id.equals(other.id) && java.util.Arrays.equals(getSelectedSoundPaths(), other.getSelectedSoundPaths());
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    public static String getDirectory(String sceneId) {
        return EqFileHelper.EQ_DIR + "scene/" + sceneId + "/";
    }

    public static String getFilePath(String sceneId, String fileName, String ext) {
        return getDirectory(sceneId) + fileName + "." + ext;
    }

    public static String getSceneName(String sceneId) {
        if ("sea".equals(sceneId)) {
            return "海边";
        } else if ("night_sky".equals(sceneId)) {
            return "星空";
        } else if ("windrain".equals(sceneId) || "windrainv2".equals(sceneId)) {
            return "风雨";
        } else if ("custom".equals(sceneId)) {
            return "自定义";
        }
        return sceneId;
    }

    public static String getReportName(String sceneId) {
        return getSceneName(sceneId);
    }

    /**
     * Fetches the pack of sceneId: its scene.json ({"sounds":[{"file":..,"url":..}...]}) and each
     * sound's file from its url, into the scene's folder. Runs on the calling thread.
     */
    public static boolean download(String sceneId) {
        HttpUrl base = serverUrl(SCENE_URL, DEFAULT_URL);
        if (base == null || TextUtils.isEmpty(sceneId)) {
            return false;
        }
        OkHttpClient client = new OkHttpClient();
        HttpUrl url = base.newBuilder().addQueryParameter("id", sceneId).build();
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                return false;
            }
            String json = response.body().string();
            JSONArray soundArray = new JSONObject(json).optJSONArray("sounds");
            new File(getDirectory(sceneId)).mkdirs();
            for (int i = 0; soundArray != null && i < soundArray.length(); i++) {
                JSONObject s = soundArray.getJSONObject(i);
                String fileName = s.getString("file");
                if (fileName.contains("/") || fileName.contains("\\") || fileName.contains("..")) {
                    return false;
                }
                HttpUrl soundUrl = rebase(HttpUrl.parse(s.optString("url")));
                if (soundUrl == null) {
                    continue;
                }
                try (Response r = client.newCall(new Request.Builder().url(soundUrl).build()).execute()) {
                    if (!r.isSuccessful() || r.body() == null) {
                        return false;
                    }
                    write(r.body().byteStream(), new File(getFilePath(sceneId, fileName, "vis")));
                }
            }
            try (InputStream in = new java.io.ByteArrayInputStream(json.getBytes("UTF-8"))) {
                write(in, new File(getDirectory(sceneId), "scene.json"));
            }
            return true;
        } catch (IOException | JSONException e) {
            DebugLog.e(e);
            return false;
        }
    }

    /** The key's address, at the server that the setting remix.http.base points to when it is set. */
    public static HttpUrl serverUrl(ConfigKey key, String defaultUrl) {
        return rebase(HttpUrl.parse(NetworkUtils.getConfigUrl(key, defaultUrl)));
    }

    private static HttpUrl rebase(HttpUrl url) {
        String base = System.getProperty(NetworkManager.BASE_URL_SETTING);
        HttpUrl override = TextUtils.isEmpty(base) ? null : HttpUrl.parse(base);
        if (url == null || override == null) {
            return url;
        }
        return url.newBuilder().scheme(override.scheme()).host(override.host()).port(override.port()).build();
    }

    private static void write(InputStream in, File file) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
    }
}
