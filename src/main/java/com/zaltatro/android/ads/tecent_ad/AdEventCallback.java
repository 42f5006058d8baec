package com.zaltatro.android.ads.tecent_ad;

import com.qq.e.comm.util.AdError;

/**
 * Hears what happens to a native ad bound by TecentNativeUnifiedAdLayout. Each method does nothing
 * by default, so a caller overrides only those it needs. The dislike button gives negative
 * feedback, which closes the ad.
 */
public class AdEventCallback {

    public void onADExposed() {
    }

    public void onADClicked() {
    }

    public void onADError(AdError error) {
    }

    public void onADStatusChanged() {
    }

    /** The user disliked the ad: it is closed. */
    public void onNegativeFeedback() {
        onADClosed();
    }

    public void onADClosed() {
    }
}
