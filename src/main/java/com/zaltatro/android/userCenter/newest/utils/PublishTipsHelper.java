/*
 * Holds a single process-wide configuration for a publish hint. It starts from a default text with
 * a 7-day interval and switches to a remote JSON value when that value parses with non-empty text.
 * The remote value is read once, in the private constructor reached through getInstance, so the
 * instance does not see later changes. markTipShown saves the version of the active config
 * together with the user id and the current time.
 */
package com.zaltatro.android.userCenter.newest.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zaltatro.android.common.entity.INotObfuscateEntity;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.musicfees.feeconfig.FeeConfigKey;
import com.zaltatro.framework.musicfees.feeconfig.FeeConfigManager;

public class PublishTipsHelper {
    private static volatile PublishTipsHelper instance = null;

    /**
     * Double-checked locking. The volatile field lets callers skip the lock once the instance
     * exists, and the second null check inside the lock stops two racing callers from each
     * creating one.
     */
    public static PublishTipsHelper getInstance() {
        if (instance == null) {
            synchronized (PublishTipsHelper.class) {
                if (instance == null) {
                    instance = new PublishTipsHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Field initializers run before the constructor body, so this is ready when the constructor
     * makes it the starting config.
     */
    private final SimpleConfigBean defaultConfig = new SimpleConfigBean();

    private PublishTipsHelper() {
        defaultConfig.setInterval_days(7);
        defaultConfig.setTxt("多发有趣的动态，涨粉超容易哦！");
        config = defaultConfig;
        loadConfig();
    }


    private SimpleConfigBean config;

    private void loadConfig() {
        String Key = "multiplatform_newest_user_center_publish_hint";
        String valueStr = FeeConfigManager.getInstance().getValue(new FeeConfigKey(Key));
        // An empty or missing remote value keeps the default config.
        if (TextUtils.isEmpty(valueStr)){
            DebugLog.e("PublishTipsHelper", "parseConfig valueStr null");
            return;
        }
        // JSON that parses but has no txt is also rejected. Fields absent from the JSON keep Java
        // defaults, so a value holding only txt gives ver 0 and interval_days 0.
        try {
            SimpleConfigBean bean = new Gson().fromJson(valueStr, SimpleConfigBean.class);
            if (bean != null && !TextUtils.isEmpty(bean.getTxt()))
                config = bean;
        } catch (JsonSyntaxException e) {
            // Malformed JSON is logged and the current config is kept.
            DebugLog.e(e);
        }
    }

    /**
     * Saves the given version with the current user id and the current time in milliseconds.
     */
    public void recordShownVersion(int version) {
        long time = System.currentTimeMillis();
        PreferenceManager2.getInstance().savePublishTipsShown(UserPrefs.getUserId(), version, time);
    }

    public void markTipShown() {
        // The default config leaves ver at 0, so without a usable remote value this records
        // version 0.
        recordShownVersion(config.getVer());
    }

    /**
     * Gson maps the JSON keys txt, interval_days and ver onto the fields of the same names, and
     * uses the no-argument constructor to create instances.
     */
    public static class SimpleConfigBean implements INotObfuscateEntity{
        public SimpleConfigBean(String txt, int interval_days, int ver) {
            this.txt = txt;
            this.interval_days = interval_days;
            this.ver = ver;
        }

        public SimpleConfigBean() {
        }

        private int ver;
        private String txt;
        private int interval_days;

        public int getVer() {
            return ver;
        }

        public void setVer(int ver) {
            this.ver = ver;
        }

        public String getTxt() {
            return txt;
        }

        public void setTxt(String txt) {
            this.txt = txt;
        }

        public int getInterval_days() {
            return interval_days;
        }

        public void setInterval_days(int interval_days) {
            this.interval_days = interval_days;
        }

        @Override
        public String toString() {
            return "SimpleConfigBean{" +
                    "txt='" + txt + '\'' +
                    ", interval_days=" + interval_days +
                    ", ver=" + ver +
                    '}';
        }
    }
}
