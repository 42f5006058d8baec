package com.zaltatro.android.app.eq;

import com.zaltatro.android.app.eq.entity.SoundScene;
import com.zaltatro.common.prefs.AudioEffectPreferences;
import com.zaltatro.common.utils.DebugLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The virtual-surround scenes on this device: each scene's pack is the scene.json of its folder
 * (SoundScene.getDirectory), which saveScene rewrites with the user's choice of sounds. It also
 * keeps which scene is on and the last preset scene.
 */
public class SceneManager {
    private static final String KEY_CURRENT = "vir_surround_current_scene";
    private static final String KEY_LAST = "vir_surround_last_scene";
    private static final String DEFAULT_SCENE = "sea";
    private static final SceneManager INSTANCE = new SceneManager();

    public static SceneManager getInstance() {
        return INSTANCE;
    }

    /** A scene per id, each loaded from its pack where the pack is here. */
    public Map<String, SoundScene> loadScenes(String[] ids) {
        Map<String, SoundScene> scenes = new LinkedHashMap<>();
        for (String id : ids) {
            SoundScene scene = new SoundScene(id);
            loadScene(scene);
            scenes.put(id, scene);
        }
        return scenes;
    }

    /** Reads the scene's pack into it; false when the pack is missing or unreadable. */
    public synchronized boolean loadScene(SoundScene scene) {
        if (scene == null) {
            return false;
        }
        File file = new File(SoundScene.getDirectory(scene.getId()), "scene.json");
        if (!file.isFile()) {
            return false;
        }
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            byte[] data = new byte[(int) in.length()];
            in.readFully(data);
            return scene.fromJson(new String(data, "UTF-8"));
        } catch (IOException e) {
            DebugLog.e(e);
            return false;
        }
    }

    public synchronized void saveScene(SoundScene scene) {
        File dir = new File(SoundScene.getDirectory(scene.getId()));
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "scene.json"))) {
            out.write(scene.toJson().getBytes("UTF-8"));
        } catch (IOException e) {
            DebugLog.e(e);
        }
    }

    public String getCurrentSceneId() {
        return AudioEffectPreferences.getInstance().readString(KEY_CURRENT, DEFAULT_SCENE);
    }

    public void setCurrentSceneId(String id) {
        AudioEffectPreferences.getInstance().writeString(KEY_CURRENT, id);
    }

    public String getLastSceneId() {
        return AudioEffectPreferences.getInstance().readString(KEY_LAST, DEFAULT_SCENE);
    }

    public void setLastSceneId(String id) {
        AudioEffectPreferences.getInstance().writeString(KEY_LAST, id);
    }
}
