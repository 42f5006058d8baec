package com.zaltatro.android.splash.cache;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zaltatro.android.splash.model.SplashAd;
import com.zaltatro.android.splash.util.SplashUtil;
import com.zaltatro.common.constant.StoragePaths;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The splash's upkeep deletes the cached files that no stored splash names any more. */
@RunWith(RobolectricTestRunner.class)
public class SplashUpdatorTest {

    private static File cached(String url) throws Exception {
        File file = new File(StoragePaths.splashFxRecommendDir, SplashUtil.toImageFileName(url));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
        return file;
    }

    @Test
    public void aSingleShowSplashKeepsItsImageAndItsTagImages() throws Exception {
        SplashAd ad = new SplashAd();
        ad.setId(9);
        ad.setShowMode(1);
        ad.setImage("http://img.example/splash/main.jpg");
        SplashAd.SplashTag tag = new SplashAd.SplashTag();
        tag.name = "新歌";
        tag.value = "http://img.example/splash/tag.png";
        ad.setTags(Collections.singletonList(tag));
        SplashCache.getInstance().saveSplashList(Collections.singletonList(ad), 1);
        File image = cached(ad.getImage());
        File tagImage = cached(tag.value);
        File orphan = cached("http://img.example/splash/old.jpg");

        new SplashUpdator().updateLocalSplashes();

        assertTrue(image.exists());
        assertTrue(tagImage.exists());
        assertFalse(orphan.exists());
    }
}
