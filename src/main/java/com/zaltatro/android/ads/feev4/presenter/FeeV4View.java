package com.zaltatro.android.ads.feev4.presenter;

import com.zaltatro.android.ads.feev4.model.FeeV4Models;

import java.util.List;

/** The reward-video page, as its presenter tells it what to show. */
public interface FeeV4View {

    /** In-house videos to play, starting at index. */
    void onVideoListLoaded(List<FeeV4Models.AdResult.VideoItem> videos, int index);

    /** A network rewarded ad to show. */
    void showGdtAd(FeeV4Models.AdResult.AdItem adInfo);

    /** Nothing to show. */
    void onNoAd();

    /** The request failed. */
    void onDataError();
}
