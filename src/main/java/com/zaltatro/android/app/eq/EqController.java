package com.zaltatro.android.app.eq;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zaltatro.common.utils.SystemUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The singers' own EQ presets, switched on by themselves when a song of such a singer plays. The
 * presets are read from {@code singer_eq.json} in the app's files: an array of
 * {@code {"name", "singerIds": [..], "singerNames": [..]}}.
 */
public class EqController {

    static final String PRESETS_FILE = "singer_eq.json";
    private static final String PREFS = "eq_settings";
    private static final String KEY_AUTO_SWITCH = "singer_eq_auto_switch";

    private static final EqController INSTANCE = new EqController();

    private List<EqPreset> presets;

    public static EqController getInstance() {
        return INSTANCE;
    }

    /**
     * Gets the presets ready. True when singer presets may be switched to now: the user keeps the
     * automatic switch on (or {@code force}), and presets are known.
     *
     * @param autoSwitch the call comes from a song change, not from the user
     */
    public synchronized boolean prepareEq(boolean autoSwitch, boolean force) {
        Context context = SystemUtils.getApplicationContext();
        if (autoSwitch && !force && !context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .getBoolean(KEY_AUTO_SWITCH, true)) {
            return false;
        }
        if (presets == null) {
            presets = readPresets(new File(context.getFilesDir(), PRESETS_FILE));
        }
        return !presets.isEmpty();
    }

    public synchronized EqPreset findPresetBySingerIds(List<?> singerIds) {
        if (presets == null || singerIds == null) {
            return null;
        }
        for (EqPreset preset : presets) {
            for (Object id : singerIds) {
                if (id != null && preset.singerIds.contains(String.valueOf(id))) {
                    return preset;
                }
            }
        }
        return null;
    }

    public synchronized EqPreset findPresetBySingerNames(List<String> singerNames) {
        if (presets == null || singerNames == null) {
            return null;
        }
        for (EqPreset preset : presets) {
            for (String name : singerNames) {
                if (!TextUtils.isEmpty(name) && preset.singerNames.contains(name.trim())) {
                    return preset;
                }
            }
        }
        return null;
    }

    /** Forgets the presets; the next prepareEq reads them again. */
    public synchronized void release() {
        presets = null;
    }

    static List<EqPreset> readPresets(File file) {
        if (!file.isFile()) {
            return Collections.emptyList();
        }
        List<EqPreset> result = new ArrayList<>();
        try (InputStream in = new FileInputStream(file)) {
            byte[] bytes = new byte[(int) file.length()];
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            JSONArray array = new JSONArray(new String(bytes, 0, read, "UTF-8"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                EqPreset preset = new EqPreset(item.optString("name"));
                addAll(preset.singerIds, item.optJSONArray("singerIds"));
                addAll(preset.singerNames, item.optJSONArray("singerNames"));
                result.add(preset);
            }
        } catch (IOException | JSONException e) {
            return Collections.emptyList();
        }
        return result;
    }

    private static void addAll(List<String> target, JSONArray values) {
        if (values != null) {
            for (int i = 0; i < values.length(); i++) {
                target.add(values.optString(i).trim());
            }
        }
    }

    /** A singer's EQ preset and the singers it belongs to. */
    public static class EqPreset {
        public final String name;
        final List<String> singerIds = new ArrayList<>();
        final List<String> singerNames = new ArrayList<>();

        public EqPreset(String name) {
            this.name = name;
        }
    }
}
