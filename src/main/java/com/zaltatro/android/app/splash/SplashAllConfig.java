/*
 * Reads splash settings from two configuration stores and keeps them within usable ranges:
 * ConfigManager values with in-code defaults, and MiniConfigManager values that include a JSON
 * timeout map parsed on each call. canShowSplash matches a splash's type and length against the
 * display position. The playback checks ask the music, FM and Kuqun services whether anything is
 * playing. A static flag records whether a splash has been shown in this process.
 */
package com.zaltatro.android.app.splash;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.common.utils.TimeCostMonitor;
import com.zaltatro.android.splash.model.SplashAd;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.config.MiniConfigManager;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.service.fm.KGFmPlaybackServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashAllConfig {
    public static final String[] LIVE_ROOM_ACTIVITIES =
        {"FALiveRoomInOneActivity", "PkLiveRoomActivity", "GameRoomActivity", "KugouliveReviewPlayActivity"};

    public static int getSplashInterval() {
        // The second argument is the fallback when the key is unset: 1800 here, 1740 for the retry
        // interval and 1800 for expiry.
        return ConfigManager.getInstance().getInt(AppConstants.SPLASH_INTERVAL, 1800);
    }

    public static int getSplashRetryInterval() {
        return ConfigManager.getInstance().getInt(AppConstants.SPLASH_RETRY_INTERVAL, 1740);
    }

    public static int getSplashExpireSeconds() {
        return ConfigManager.getInstance().getInt(AppConstants.SPLASH_EXPIRE_SECONDS, 1800);
    }

    public static boolean isSplashEnabled() {
        // Splashes are enabled only when the switch reads exactly 1; any other value, such as 0 or
        // 2, turns them off.
        return 1 == MiniConfigManager.getInstance().getInt(ConfigKeys.Splash.SPLASH_SWITCH);
    }

    public static int getApiTimeout() {
        // Expects a JSON object with the keys api, img, fore_api and fore_img, and each of the
        // four timeout getters parses the whole string again.
        String str = MiniConfigManager.getInstance().getString(ConfigKeys.Splash.SPLASH_TIMEOUT_CONFIG);
        int i = 1000;
        try {
            JSONObject jsonObject = new JSONObject(str);
            i = jsonObject.optInt("api", 1000);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Values outside 0 to 4000 fall back to 1000, so {"api":5000} gives 1000 while
        // {"api":3000} gives 3000.
        if (i < 0 || i > 4000) {
            i = 1000;
        }
        return i;
    }

    public static int getImgTimeout() {
        String str = MiniConfigManager.getInstance().getString(ConfigKeys.Splash.SPLASH_TIMEOUT_CONFIG);
        int i = 1000;
        try {
            JSONObject jsonObject = new JSONObject(str);
            i = jsonObject.optInt("img", 1000);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (i < 0 || i > 4000) {
            i = 1000;
        }
        return i;
    }

    public static int getForeApiTimeout() {
        String str = MiniConfigManager.getInstance().getString(ConfigKeys.Splash.SPLASH_TIMEOUT_CONFIG);
        int i = 1000;
        try {
            JSONObject jsonObject = new JSONObject(str);
            // A missing fore_api key yields 500, while unparsable text keeps 1000, so the two
            // fallbacks differ for the foreground timeouts.
            i = jsonObject.optInt("fore_api", 500);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (i < 0 || i > 4000) {
            i = 1000;
        }
        return i;
    }

    public static int getForeImgTimeout() {
        String str = MiniConfigManager.getInstance().getString(ConfigKeys.Splash.SPLASH_TIMEOUT_CONFIG);
        int i = 1000;
        try {
            JSONObject jsonObject = new JSONObject(str);
            i = jsonObject.optInt("fore_img", 500);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (i < 0 || i > 4000) {
            i = 1000;
        }
        return i;
    }

    public static boolean isFeatureEnabled() {
        // Defaults to 1, so the feature counts as on when the key is unset.
        return 1 == ConfigManager.getInstance().getInt(AppConstants.SPLASH_FEATURE_SWITCH, 1);
    }

    public static int getGdtSplashReqTimeout() {
        // Clamped to the range 100 to 2000: 0 becomes 100 and 3000 becomes 2000.
        int v = MiniConfigManager.getInstance().getInt(ConfigKeys.Splash.GDT_SPLASH_REQ_TIMEOUT);
        if (v < 100) {
            if (DebugLog.DEBUG) {
                DebugLog.e("SplashAllConfig", "getGdtSplashReqTimeOut,value adjust to 100");
            }
            v = 100;
        }
        if (v > 2000) {
            if (DebugLog.DEBUG) {
                DebugLog.e("SplashAllConfig", "getGdtSplashReqTimeOut,value adjust to 2000");
            }
            v = 2000;
        }
        return v;
    }

    public static long getGdtResTermOfValidityMillis() {
        int v = ConfigManager.getInstance().getIntValue(AppConstants.GDT_RES_TERM_OF_VALIDITY);
        if (v < 1) {
            if (DebugLog.DEBUG) {
                DebugLog.e("SplashAllConfig", "getGdtResTermOfValidity,value adjust to 1");
            }
            v = 1;
        }
        // Counted in whole days: 0 or less becomes 1, and 3 gives 259,200,000 ms.
        return TimeUnit.DAYS.toMillis(v);
    }

    /**
     * How long an animated (GIF) splash stays valid after its time stamp: stored in hours, 24 when
     * unset, at least 1.
     */
    public static long getDynamicImageExpireMillis() {
        int hours = ConfigManager.getInstance().getInt(AppConstants.SPLASH_DYNAMIC_IMAGE_EXPIRE_HOURS, 24);
        // A stored count of 0 or less still gives 3,600,000 ms.
        return TimeUnit.HOURS.toMillis(Math.max(1, hours));
    }


    /**
     * Position 1 accepts only a front splash of at most 6 seconds, and position 0 only a boot
     * splash. Position 2 accepts any ad, even null. Every other position returns false.
     */
    public static boolean canShowSplash(SplashAd splashAd, int currentPosition) {
        boolean canShow = false;
        if (isTypeFront(currentPosition)) {
            canShow = SplashTypeChecks.isFrontSplash(splashAd)
                    && splashAd.getDuration() <= 6;
        }else if (currentPosition == 0) {
            canShow = SplashTypeChecks.isBootSplashCheck(splashAd);
        }else if (currentPosition == 2) {
            canShow = true;
        }
        return canShow;
    }

    public static boolean isTypeFront(int v) {
        return 1 == v;
    }

    public static boolean isAnyMusicPlaying() {
        TimeCostMonitor monitor = new TimeCostMonitor("SplashAllConfig");
        monitor.start();
        // Later services are queried only while the earlier ones report nothing playing, and the
        // monitor times the whole check.
        boolean isPlaying = PlaybackServiceUtil.isPlaying()
                || KGFmPlaybackServiceUtil.isKGFmPlaying()
                || PlaybackServiceUtil.isKuqunPlaying();
        if (!isPlaying) {
            monitor.logTotalCost("isPlaying.false");
            return false;
        }
        monitor.logTotalCost("isPlaying.true");
        return true;
    }

    public static boolean isMusicPlaying() {
        TimeCostMonitor monitor = new TimeCostMonitor("SplashAllConfig");
        monitor.start();
        // Same check as isAnyMusicPlaying, but without the Kuqun query.
        boolean isPlaying = PlaybackServiceUtil.isPlaying() || KGFmPlaybackServiceUtil.isKGFmPlaying();
        if (!isPlaying) {
            monitor.logTotalCost("isPlayingMusic.false");
            return false;
        }
        monitor.logTotalCost("isPlayingMusic.true");
        return true;
    }

    /**
     * Process-wide flag that stays false until setSplashShown changes it; nothing in this class
     * resets it.
     */
    private static boolean splashShown = false;

    public static boolean isSplashShown() {
        return splashShown;
    }

    public static void setSplashShown(boolean splashShown) {
        SplashAllConfig.splashShown = splashShown;
    }
}
