package com.zaltatro.android.common.utils.upload;

import android.text.TextUtils;

import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.utils.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The file-upload services that the app's config names (such as "mobileservice"): each is a JSON
 * object under the service's name, telling whether uploads to it are on, the app id that its
 * uploads go under, the domain that an uploaded file's path is put after and the upload token.
 */
public class ServiceConfigManager {

    /** The config of the named service; null when the config has none or it can't be read. */
    public static ServiceConfig getConfig(String service) {
        String value = ConfigManager.getInstance().getValue(service);
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(value);
            ServiceConfig config = new ServiceConfig();
            config.enabled = json.optBoolean("enabled", false);
            config.appId = json.optString("appid");
            config.domain = json.optString("domain");
            config.token = json.optString("token");
            return config;
        } catch (JSONException e) {
            DebugLog.e(e);
            return null;
        }
    }

    public static class ServiceConfig {
        private boolean enabled;
        private String appId;
        private String domain;
        private String token;

        public boolean isEnabled() {
            return enabled;
        }

        public String getAppId() {
            return appId;
        }

        public String getDomain() {
            return domain;
        }

        public String getToken() {
            return token;
        }
    }
}
