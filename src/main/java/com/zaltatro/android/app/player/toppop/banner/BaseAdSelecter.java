package com.zaltatro.android.app.player.toppop.banner;

import com.zaltatro.android.ads.model.bean.PlayerBannerResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/** What the player page's ad selectors share: an even draw among banners and their summed CPM. */
public class BaseAdSelecter {
    private final Random random = new Random();

    /** One of the non-null banners, each as likely as the others; null when there is none. */
    protected PlayerBannerResult.PlayerBannerBean chooseBanner(List<PlayerBannerResult.PlayerBannerBean> banners) {
        if (banners == null || banners.isEmpty()) {
            return null;
        }
        List<PlayerBannerResult.PlayerBannerBean> candidates = new ArrayList<>(banners.size());
        for (PlayerBannerResult.PlayerBannerBean banner : banners) {
            if (banner != null) {
                candidates.add(banner);
            }
        }
        return candidates.isEmpty() ? null : candidates.get(random.nextInt(candidates.size()));
    }

    /** The CPM of the non-null banners added up. */
    protected int sumCpm(List<PlayerBannerResult.PlayerBannerBean> banners) {
        int sum = 0;
        if (banners != null) {
            for (PlayerBannerResult.PlayerBannerBean banner : banners) {
                if (banner != null) {
                    sum += banner.getCpm();
                }
            }
        }
        return sum;
    }
}
