/*
 * Singleton config manager for the mini window. It supplies the base manager with its context, the
 * configmini raw resource, its file names and an enabled check, and it turns off remote updates.
 * Each config passed to applyConfig is first narrowed to the keys listed in
 * ConfigKeys.AnimEndCallback.keys plus two fixed keys, then applied by the superclass.
 */
package com.zaltatro.common.config;

import android.content.Context;

import com.zaltatro.android.support.dexfail.DeviceInfoUtils;
import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.setting.comment.SettingPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class MiniConfigManager extends AbstractConfigManager {

    private static volatile MiniConfigManager instance = null;

    /**
     * Double-checked locking: the volatile field and the second null check inside the lock keep
     * two threads from building separate instances.
     */
    public static MiniConfigManager getInstance() {
        if (instance == null) {
            synchronized (MiniConfigManager.class) {
                if (instance == null)
                    instance = new MiniConfigManager();
            }
        }
        return instance;
    }

    @Override
    protected boolean isEnabled() {
        // The manager is on when either DisplayUtils reports the context enabled or the cover
        // setting is set.
        return DisplayUtils.isEnabled(KGCommonApplication.getContext())
            || SettingPreferences.getInstance().isCover();
    }

    @Override
    protected Context getContext() {
        return KGCommonApplication.getContext();
    }

    @Override
    protected String getDexFailInfo() {
        return DeviceInfoUtils.getChannelId(getContext());
    }

    private static final int rawResId = R.raw.configmini;

    @Override
    protected int getRawResId() {
        return rawResId;
    }

    @Override
    protected String getConfigName() {
        return "configmini";
    }

    @Override
    protected String getTmpFileName() {
        return "configmini.tmp";
    }

    @Override
    public boolean supportsRemoteUpdate() {
        // Returning false keeps this manager on its bundled and local config only.
        return false;
    }

    /**
     * 小窗只保留如下ConfigKey列表里的KEY以及另外两个固定KEY
     */
    private JSONObject filterConfig(JSONObject input) throws JSONException {
        JSONObject output = new JSONObject();

        // A null key list skips the loop, so only the two fixed keys below reach the output.
        if (ConfigKeys.AnimEndCallback.keys != null) {
            for (ConfigKey info : ConfigKeys.AnimEndCallback.keys) {
                String key = info.name;
                // Keys missing from the input are skipped rather than copied as empty entries.
                if (input.has(key)) {
                    output.put(key, input.opt(key));
                }
            }
        }

        // The two fixed keys are put whether or not they exist; opt returns null for a missing
        // key, and org.json put with null removes the mapping, so an absent key stays absent.
        output.put(ConfigKeys.MINI_PRIMARY_KEY.name, input.opt(ConfigKeys.MINI_PRIMARY_KEY.name));
        output.put(ConfigKeys.MINI_SECONDARY_KEY.name, input.opt(ConfigKeys.MINI_SECONDARY_KEY.name));

        return output;
    }

    //重写此方法，只应用小窗需要的配置
    @Override
    public boolean applyConfig(JSONObject input) throws Exception {
        // The superclass sees only the filtered object, so other keys in the input are never
        // applied here.
        return super.applyConfig(filterConfig(input));
    }
}
