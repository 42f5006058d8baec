package com.zaltatro.android.ads.feev4.presenter;

import com.zaltatro.android.common.delegate.DelegateFragment;

/**
 * Stand-in for the ad service of the reward-video page: which videos or network ad the page
 * shows comes from the ad server, which the project doesn't carry, so no ad is handed out and
 * the page is told so.
 */
public class FeeV4Presenter {

    private final FeeV4View view;
    private final DelegateFragment fragment;

    public FeeV4Presenter(FeeV4View view, DelegateFragment fragment) {
        this.view = view;
        this.fragment = fragment;
    }

    /** Asks for what the page shows; the answer reaches the view on the main thread. */
    public void loadVideos() {
        if (fragment.isAlive()) {
            view.onNoAd();
        }
    }
}
