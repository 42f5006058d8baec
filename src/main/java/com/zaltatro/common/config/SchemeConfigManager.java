/*
 * Singleton manager for third-party scheme config that keeps values as string pairs in the
 * inherited configMap. init sets the config and temp file locations, copies every top-level entry
 * of the bundled configscheme resource into the map, then runs the base class's local load.
 * loadPluginConfig later adds entries from a second raw resource, whose id is read by reflection
 * from a plugin class inside a plugin-framework callback. Remote updates are off.
 */
package com.zaltatro.common.config;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.android.support.dexfail.DeviceInfoUtils;
import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.setting.comment.SettingPreferences;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * 第三方scheme配置管理类
 */
public class SchemeConfigManager extends AbstractConfigManager {

    private static volatile SchemeConfigManager instance = null;

    public static SchemeConfigManager getInstance() {
        if (instance == null) {
            synchronized (SchemeConfigManager.class) {
                if (instance == null)
                    instance = new SchemeConfigManager();
            }
        }
        return instance;
    }

    @Override
    protected boolean isEnabled() {
        return DisplayUtils.isEnabled(KGCommonApplication.getContext())
                || SettingPreferences.getInstance().isCover();
    }

    @Override
    protected Context getContext() {
        return KGCommonApplication.getContext();
    }

    @Override
    protected String getDexFailInfo() {
        return DeviceInfoUtils.getChannel(getContext());
    }

    private static final int rawResId = R.raw.configscheme;


    /**
     * Ignores the call when the map is not yet set, the value is null, or the key is null or
     * empty; otherwise a repeated key replaces the earlier value.
     */
    protected void putConfig(String key, String value) {
        if (configMap == null || value == null) {
            return;
        }
        if (!TextUtils.isEmpty(key)) {
            configMap.put(key, value);
        }
    }

    @Override
    protected void init() {
        // Files live in the app's private files directory, created first if it does not exist.
        File dir = getContext().getFilesDir();
        if (!dir.exists()) {
            dir.mkdirs();
        }

        // The file fields are set before either load runs, so the local load can see them.
        configFile = new File(dir, getConfigName());
        tmpFile = new File(dir, getTmpFileName());

        // Raw defaults go into the map first, then the inherited local load runs.
        loadConfigFromRaw();
        loadLocalConfig();
    }

    protected void loadConfigFromRaw() {
        try {
            InputStream in = KGCommonApplication.getContext().getResources().openRawResource(rawResId);
            // The buffer is sized from available() and filled by a single read call.
            byte[] buffer = new byte[in.available()];
            in.read(buffer);
            // Bytes are decoded with the platform default charset before JSON parsing.
            String configJson = new String(buffer);
            JSONObject configObj = new JSONObject(configJson);
            in.close();
            Iterator<String> keys = configObj.keys();
            String key = "";//key值
            while (keys.hasNext()) {
                key = keys.next();
                DebugLog.debug("siganid-fixgson", "updateConfig: key：" + key + "value:" + configObj.get(key).toString());
                // Each value is stored as its toString text, so the number 5 becomes "5" and a
                // nested object becomes its JSON text.
                putConfig(key, configObj.get(key).toString());

            }
            DebugLog.debug("siganid-fixgson", "KGConfigSchemeManager init success");
        } catch (Exception e) {
            DebugLog.debug("siganid-fixgson", "KGConfigSchemeManager init error:" + e.toString());
            DebugLog.printException(e);
        }
    }

    /**
     * 加载配置给插件
     */
    public void loadPluginConfig() {

        // Registers an anonymous callback with the plugin framework for ANDROIDSCHEME; its a
        // method does the loading and its b method does nothing.
        net.wequick.small.a.f_2.a(KGCommonApplication.getContext()).b(net.wequick.small.g_2.ANDROIDSCHEME, new net.wequick.small.h.a_2() {
            @Override
            public void a() {
                try {
                    // The plugin class is looked up by name at run time, so this code holds no
                    // compile-time link to it.
                    Class localClass = Class.forName("com.zaltatro.scheme.KgConfig");
                    Field scheme = localClass.getDeclaredField("configId");
                    // configId is read as a static field, so the object passed to get is not used;
                    // the unboxed int is then opened as a raw resource id.
                    int configInt = (Integer) scheme.get(localClass);
                    DebugLog.debug("siganid-fixgson-plugin", " configId:" + configInt + "threadid:" + Thread.currentThread().getId());
                    InputStream in_schem = KGCommonApplication.getContext().getResources().openRawResource(configInt);
                    byte[] buffer_schem = new byte[in_schem.available()];
                    in_schem.read(buffer_schem);
                    String configJson_schem = new String(buffer_schem);
                    JSONObject configObj_schem = new JSONObject(configJson_schem);
                    in_schem.close();
                    Iterator<String> keys_schem = configObj_schem.keys();
                    String key_schem = "";//key值
                    while (keys_schem.hasNext()) {
                        key_schem = keys_schem.next();
                        DebugLog.debug("siganid-fixgson-plugin", " updateConfig: key：" + key_schem + "value:" + configObj_schem.get(key_schem).toString());
                        // Entries go through putConfig with the same toString conversion as the
                        // bundled load, on whatever thread the callback runs, whose id is logged
                        // above.
                        putConfig(key_schem, configObj_schem.get(key_schem).toString());
                    }
                    DebugLog.debug("siganid-fixgson-plugin", "KGConfigSchemeManager init success");
                } catch (Exception e) {
                    // Errors are printed and logged only; the map keeps whatever was added before
                    // the failure.
                    e.printStackTrace();
                    DebugLog.debug("siganid-fixgson-plugin", "KGConfigSchemeManager init error" + e.toString());
                }
            }

            @Override
            public void b() {

            }
        });

    }

    @Override
    protected int getRawResId() {
        return rawResId;
    }

    @Override
    protected String getConfigName() {
        return "configscheme";
    }

    @Override
    protected String getTmpFileName() {
        return "configscheme.tmp";
    }

    @Override
    public boolean supportsRemoteUpdate() {
        return false;
    }
}
