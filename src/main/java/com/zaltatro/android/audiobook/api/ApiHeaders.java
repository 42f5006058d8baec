package com.zaltatro.android.audiobook.api;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The long-audio servers' module headers and signing keys. Each module pairs its id (the code) with
 * the key that signs its requests (the message); both come from the app's config, the key falling
 * back to the app key.
 */
public class ApiHeaders {
    private static final String MODULE_ID = "module_id";
    private static final ConfigKey AUDIO_MODULE_ID = new ConfigKey("longaudio_audio_module_id");
    private static final ConfigKey AUDIO_MODULE_KEY = new ConfigKey("longaudio_audio_module_key");
    private static final ConfigKey ALBUM_MODULE_ID = new ConfigKey("longaudio_album_module_id");
    private static final ConfigKey ALBUM_MODULE_KEY = new ConfigKey("longaudio_album_module_key");

    /** The listen (program) pages. */
    public static final IntStringPair audioAppConfig = moduleConfig(AUDIO_MODULE_ID, AUDIO_MODULE_KEY);
    /** The album and category pages. */
    public static final IntStringPair albumAppConfig = moduleConfig(ALBUM_MODULE_ID, ALBUM_MODULE_KEY);

    private static IntStringPair moduleConfig(ConfigKey idKey, ConfigKey signKey) {
        ConfigManager config = ConfigManager.getInstance();
        String key = config.getString(signKey, "");
        if (key == null || key.length() == 0) {
            key = config.getString(ConfigKeys.APP_KEY, "");
        }
        return new IntStringPair(config.getInt(idKey, 0), key);
    }

    /** The headers that route a request to the module. */
    public static Map<String, String> getModuleHeaders(IntStringPair module) {
        Map<String, String> headers = new HashMap<>();
        headers.put(MODULE_ID, String.valueOf(module.getCode()));
        return headers;
    }

    /** The headers that name the tab (tid) a request is for. */
    public static Map<String, String> createTidHeaders(String tid) {
        Map<String, String> headers = new HashMap<>();
        headers.put("tid", tid);
        return headers;
    }

    public static void putModuleId(JSONObject headers, int moduleId) throws JSONException {
        headers.put(MODULE_ID, moduleId);
    }
}
