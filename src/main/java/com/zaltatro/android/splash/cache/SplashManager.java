/*
 * Reads cached splash ads from a SplashCache and returns only those allowed to show, through one
 * shared instance. getSplashes loads the list for a "what" key and passes it to filterSplashes.
 * filterSplashes checks SplashAllConfig, resolves local file paths and applies the small-screen
 * adjustments, then keeps the ads that still report themselves available.
 */
package com.zaltatro.android.splash.cache;

import com.zaltatro.android.app.splash.SplashAllConfig;
import com.zaltatro.android.splash.model.SplashAd;
import com.zaltatro.android.splash.util.SplashUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SplashManager {
    /**
     * volatile, so the double-checked locking in getInstance hands out only a fully built
     * instance.
     */
    private static volatile SplashManager instance = null;
    private SplashCache store = SplashCache.create();

    private SplashManager() {
    }

    public static SplashManager getInstance() {
        if (instance == null) {
            synchronized (SplashManager.class) {
                if (instance == null) {
                    instance = new SplashManager();
                }
            }
        }
        return instance;
    }

    public List<SplashAd> getSplashes(int what) {
        List<SplashAd> allSplashes = this.store.loadSplashes(what);
        return filterSplashes(allSplashes, what);
    }

    /**
     * Returns an immutable empty list for null or empty input, otherwise a new list. Accepted ads
     * are changed in place by path resolution and the small-screen calls before isAvailable runs,
     * so that check sees the adjusted state.
     */
    public List<SplashAd> filterSplashes(List<SplashAd> splashes, int what) {
        if (splashes == null || splashes.size() <= 0) {
            return Collections.emptyList();
        }
        List<SplashAd> avialableList = new ArrayList<>();
        for (SplashAd splash : splashes) {
            if (SplashAllConfig.canShowSplash(splash, what)) {
                SplashUtil.resolveFilePath(splash);
                splash.ignoreGifOnSmallScreen();
                splash.ignoreCachedVideoOnSmallScreen();
                splash.ignoreVideoOnSmallScreen();
                if (splash.isAvailable()) {
                    avialableList.add(splash);
                }
            }
        }
        return avialableList;
    }
}
