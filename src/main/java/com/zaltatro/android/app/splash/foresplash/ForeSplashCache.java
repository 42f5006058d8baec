/*
 * Holds two ad slots shared across the foreground splash flow and turns the second one into a
 * hot-start preload once the splash ends. ForeSplashActivity fills the second slot when its flow
 * starts. showCachedSplash reads it, or falls back to ForeSplashManager's fallback ad, then
 * empties the slot and posts the manager's finish task.
 */
package com.zaltatro.android.app.splash.foresplash;

import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.android.app.splash.SplashAllConfig;
import com.zaltatro.android.splash.SplashManager;
import com.zaltatro.android.splash.model.SplashAd;
import com.zaltatro.android.splash.preload.SplashGdtPreloader;
import com.zaltatro.android.splash.util.SplashUtil;

import java.util.Collections;

public class ForeSplashCache {

    /**
     * It is volatile, paired with the double-checked lock in getInstance, so other threads see the
     * fully built instance.
     */
    private static volatile ForeSplashCache instance;

    //第一广告
    private SplashAd firstSplash = null;
    //第二广告
    private SplashAd secondSplash = null;

    private ForeSplashCache() {

    }

    public static ForeSplashCache getInstance() {
        if (instance == null) {
            synchronized (ForeSplashCache.class) {
                if (instance == null) {
                    instance = new ForeSplashCache();
                }
            }
        }
        return instance;
    }

    public SplashAd getFirstSplash() {
        return firstSplash;
    }

    public void setFirstSplash(SplashAd firstSplash) {
        this.firstSplash = firstSplash;
    }

    public SplashAd getSecondSplash() {
        return secondSplash;
    }

    public void setSecondSplash(SplashAd secondSplash) {
        this.secondSplash = secondSplash;
    }

    /**
     * 0 clears the first slot, 1 the second, and any other value, such as -1, clears both.
     */
    public void clearSplash(int position) {
        if (position == 0) {
            firstSplash = null;
        } else if (1 == position) {
            secondSplash = null;
        } else {
            firstSplash = null;
            secondSplash = null;
        }
    }

    /**
     * 执行展示广告逻辑
     */
    public void onMediaActivityStart(MediaActivity activity) {
        // 如果没有显示广告, 则什么也不做
        if (SplashAllConfig.isSplashShown()) {
            // The flag is set only by ForeSplashActivity.onAdTimeout after a click. It is cleared
            // first so a later start of MediaActivity does not repeat this step.
            SplashAllConfig.setSplashShown(false);//重置默认值
            ForeSplashManager.getInstance().showAd(activity);
            showCachedSplash();
        }
    }

    /**
     * 获取并展示缓存广告
     */
    public void showCachedSplash() {
        SplashAd splash = ForeSplashCache.getInstance().getSecondSplash();
        // A special-type second ad wins. Otherwise the fallback ad is preloaded only if it is
        // downloaded, and when neither holds nothing is preloaded.
        if (splash != null && splash.isSpecialType()) {
            SplashGdtPreloader.getInstance().preloadHotStart(Collections.singletonList(splash));
        } else if (SplashUtil.isDownloaded(ForeSplashManager.getInstance().getFallbackSplashAd())) {
            SplashGdtPreloader.getInstance().preloadHotStart(Collections.singletonList(ForeSplashManager.getInstance().getFallbackSplashAd()));
        }

        // This runs even when splash is null. Slot 1 is then cleared so the same ad is not handed
        // on twice.
        SplashManager.updateDisplayCountAsync(splash);
        ForeSplashCache.getInstance().clearSplash(1);
        ForeSplashManager.getInstance().postFinishTask();
    }
}
