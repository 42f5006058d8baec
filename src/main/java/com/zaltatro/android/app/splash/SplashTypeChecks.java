package com.zaltatro.android.app.splash;

import com.zaltatro.android.splash.model.SplashAd;

public class SplashTypeChecks {

    public static boolean isFrontSplash(SplashAd splashAd) {
        return null != splashAd && "front".equals(splashAd.getSplashType());
    }

    public static boolean isBootSplash(SplashAd splashAd) {
        return null != splashAd && "boot".equals(splashAd.getSplashType());
    }

    public static boolean isBootSplashCheck(SplashAd splashAd) {
        return null != splashAd && "boot".equals(splashAd.getSplashType());
    }

    /**
     * Returns 1 only for a front splash. Null and every other type give 0, matching isTypeFront.
     */
    public static int getSplashTypeCode(SplashAd splashAd) {
        return isFrontSplash(splashAd) ? 1 : 0;
    }

    /**
     * Null is tested first so the later calls never see null. The 6-second front limit matches
     * canShowSplash.
     */
    public static boolean shouldSkipSplash(SplashAd splashAd) {
        return splashAd == null
                || splashAd.isEmptySplash()
                || !splashAd.isAvailable()
                // 前台开屏时长超过6秒则跳过
                || (isFrontSplash(splashAd) && splashAd.getDuration() > 6);
    }

    /**
     * Null gives false.
     */
    public static boolean isSplashDisplayable(SplashAd splashAd) {
        return null != splashAd && (splashAd.getMediaType() == 3 ||
                splashAd.getMediaType() == 4 || splashAd.isWidgetAd());
    }

    /** A splash that may still be shown: not the empty one, and within its show time. */
    public static boolean isValid(SplashAd splashAd) {
        return splashAd != null && !splashAd.isEmptySplash() && splashAd.isInShowTime();
    }

    /** A valid splash whose files are on disk, so it can be shown now. */
    public static boolean isReady(SplashAd splashAd) {
        return isValid(splashAd) && splashAd.isAvailable();
    }
}
