/*
 * Declares the calls a player page makes on its ad holder: showing or hiding the page, querying ad
 * state, refreshing, binding an ad entry, and click and load notices.
 */
package com.zaltatro.android.app.player.musicpage;

import com.zaltatro.android.app.player.domain.ad.entity.PlayerAdEntity;

public interface PlayerAdCallback {
    void onPageShow();

    void onPageHide();

    boolean isAdShowing();

    boolean isAdVisible();

    boolean isAdEnabled();

    void refreshAd();

    void bindAdData(PlayerAdEntity.ADBean adBean);

    void onAdClick();

    void onAdLoaded();
}
