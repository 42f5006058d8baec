package com.zaltatro.android.app.splash;

import android.text.TextUtils;

import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.MiniConfigManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The countdown of an ad splash: the "ad_delay" field (milliseconds) of the splash timeout
 * config, or the caller's default when it is missing or outside 1..10 seconds.
 */
public class SplashDelayHelper {
    private static final SplashDelayHelper instance = new SplashDelayHelper();

    public static SplashDelayHelper getInstance() {
        return instance;
    }

    public long getDelay(long defaultDelay) {
        String config = MiniConfigManager.getInstance().getString(ConfigKeys.Splash.SPLASH_TIMEOUT_CONFIG);
        if (TextUtils.isEmpty(config)) {
            return defaultDelay;
        }
        try {
            long delay = new JSONObject(config).optLong("ad_delay", defaultDelay);
            return delay < 1000 || delay > 10000 ? defaultDelay : delay;
        } catch (JSONException e) {
            return defaultDelay;
        }
    }
}
