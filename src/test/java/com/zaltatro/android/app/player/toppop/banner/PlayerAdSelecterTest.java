package com.zaltatro.android.app.player.toppop.banner;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.zaltatro.android.ads.model.bean.PlayerBannerResult;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The player page's banner pick, over the show records that the app keeps. */
@RunWith(RobolectricTestRunner.class)
public class PlayerAdSelecterTest {

    /** A banner the user has just closed stays away for its display interval of three days. */
    @Test
    public void aBannerClosedJustNowIsNotPickedAgain() throws Exception {
        PlayerBannerResult.PlayerBannerBean banner = new PlayerBannerResult.PlayerBannerBean();
        banner.setId(7);
        banner.setTitle("Night concert");
        banner.setDisplay_interval(3);
        List<PlayerBannerResult.PlayerBannerBean> stored = Collections.singletonList(banner);
        assertSame(banner, PlayerAdSelecter.getInstance().selectBanner(null, stored,
                PlayerAdStorageDealer.getInstance().getRecords()));

        // the close button's record, kept off the main thread as the page's click does
        Thread close = new Thread(() -> PlayerAdStorageDealer.getInstance().recordClickClose(banner));
        close.start();
        close.join();

        assertNull(PlayerAdSelecter.getInstance().selectBanner(null, stored,
                PlayerAdStorageDealer.getInstance().getRecords()));
    }
}
