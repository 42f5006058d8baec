/*
 * Wraps one CircleDetailBannerComb, set at construction and read through getBannerComb; no null
 * check is made, so a null passes straight through.
 */
package com.zaltatro.android.musiccircle.event;

import com.zaltatro.android.musiccircle.bean.CircleDetailBannerComb;

public class CircleDetailBannerHolder {

    private CircleDetailBannerComb bannerComb;

    public CircleDetailBannerHolder(CircleDetailBannerComb bannerComb) {
        this.bannerComb = bannerComb;
    }

    public CircleDetailBannerComb getBannerComb() {
        return bannerComb;
    }
}
