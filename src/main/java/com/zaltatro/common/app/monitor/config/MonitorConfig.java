package com.zaltatro.common.app.monitor.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.app.monitor.MonitorLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileUtils2;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The monitor's config: where the monitor service is (its package and action), the monitor's
 * folder, what the reports say of the app, and the settings (name to number) that the service
 * reads. It is read from config.json in the monitor's folder, which saveConfig writes back; what
 * the file lacks comes from the app itself.
 */
public class MonitorConfig {
    private static final String KEY_SETTINGS = "settings";
    private static MonitorConfig instance;

    private final Map<String, String> values = new HashMap<>();
    private final HashMap<String, Integer> settings = new HashMap<>();

    public static synchronized MonitorConfig getInstance() {
        if (instance == null) {
            instance = new MonitorConfig();
        }
        return instance;
    }

    private MonitorConfig() {
        Context context = getContext();
        values.put("rootPath", new File(context.getFilesDir(), "monitor").getAbsolutePath() + File.separator);
        values.put("mainProcessName", context.getPackageName());
        values.put("versionName", DisplayUtils.getVersionName(context));
        values.put("channel", DisplayUtils.getChannel(context));
        values.put("appName", String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager())));
        values.put("buildType", (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0 ? "debug" : "release");
        PackageInfo packageInfo = MonitorLog.getPackageInfo(context);
        values.put("buildTime", packageInfo == null ? "" : String.valueOf(packageInfo.lastUpdateTime));
        String json = FileUtils2.readText(getRootPath() + "config.json");
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject object = new JSONObject(json);
                for (Iterator<String> it = object.keys(); it.hasNext(); ) {
                    String key = it.next();
                    if (!KEY_SETTINGS.equals(key)) {
                        values.put(key, object.optString(key));
                    }
                }
                JSONObject saved = object.optJSONObject(KEY_SETTINGS);
                for (Iterator<String> it = saved == null ? null : saved.keys(); it != null && it.hasNext(); ) {
                    String key = it.next();
                    settings.put(key, saved.optInt(key));
                }
            } catch (JSONException e) {
                MonitorLog.log("bad config.json: " + e.getMessage());
            }
        }
    }

    private String get(String key) {
        String value = values.get(key);
        return value == null ? "" : value;
    }

    public Context getContext() {
        return KGCommonApplication.getContext();
    }

    /** The monitor app's package. */
    public String getTargetPackage() {
        return get("targetPackage");
    }

    /** The action of the monitor app's service. */
    public String getServiceAction() {
        return get("serviceAction");
    }

    /** Ends with a separator. */
    public String getRootPath() {
        return get("rootPath");
    }

    public String getMainProcessName() {
        return get("mainProcessName");
    }

    public String getGitVersion() {
        return get("gitVersion");
    }

    public String getVersionName() {
        return get("versionName");
    }

    public String getAppName() {
        return get("appName");
    }

    public String getChannel() {
        return get("channel");
    }

    public String getBuildType() {
        return get("buildType");
    }

    public String getBuildTime() {
        return get("buildTime");
    }

    public synchronized void putInt(String name, int value) {
        settings.put(name, value);
    }

    /** The setting's value, or null when it was never set. */
    public synchronized String getConfig(String name) {
        Integer value = settings.get(name);
        return value == null ? null : String.valueOf(value);
    }

    public synchronized int getInt(String name, int defValue) {
        Integer value = settings.get(name);
        return value == null ? defValue : value;
    }

    public synchronized Map<String, Integer> getSettings() {
        return new HashMap<>(settings);
    }

    public void setAutoPage(boolean autoPage) {
        putInt("autoPage", autoPage ? 1 : 0);
    }

    public void setHookEnabled(boolean enabled) {
        putInt("hookEnabled", enabled ? 1 : 0);
    }

    public void setFps(int fps) {
        putInt("fps", fps);
    }

    /** Milliseconds a message of the main thread may take before it counts as a block. */
    public void setBlockInterval(int interval) {
        putInt("blockInterval", interval);
    }

    public void setAnrInterval(int interval) {
        putInt("anrInterval", interval);
    }

    public synchronized String toJson() {
        JSONObject object = new JSONObject();
        try {
            for (Map.Entry<String, String> entry : values.entrySet()) {
                object.put(entry.getKey(), entry.getValue());
            }
            object.put(KEY_SETTINGS, new JSONObject(settings));
        } catch (JSONException e) {
            MonitorLog.log("config to json: " + e.getMessage());
        }
        return object.toString();
    }
}
