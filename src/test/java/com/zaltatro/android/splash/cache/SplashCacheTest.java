package com.zaltatro.android.splash.cache;

import static org.junit.Assert.assertEquals;

import com.zaltatro.android.splash.model.SplashAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** The splash keeps the splashes it received in its cache and picks the start-up splashes from it. */
@RunWith(RobolectricTestRunner.class)
public class SplashCacheTest {

    private static SplashAd ad(int id, String type) {
        SplashAd ad = new SplashAd();
        ad.setId(id);
        ad.setSplashType(type);
        return ad;
    }

    @Test
    public void storedSplashesComeBackAndTheStartListKeepsOnlyStartSplashes() {
        SplashCache cache = SplashCache.getInstance();
        cache.saveSplashList(Arrays.asList(ad(7, "boot"), ad(8, "front")), 0);

        List<SplashAd> start = cache.querySplashList(0);
        assertEquals(1, start.size());
        assertEquals(7, start.get(0).getId());

        cache.clearSplashList(0);
        assertEquals(0, cache.querySplashList(0).size());
    }
}
