package com.zaltatro.android.splash.model;

import java.util.List;

/**
 * The answer to a splash query: the ads to show, and the ids of stored ads the server withdrew
 * (they are marked discarded).
 */
public class SplashAdData {

    private List<SplashAd> ads;
    private List<Integer> discardTypes;

    public List<SplashAd> getAds() {
        return ads;
    }

    public void setAds(List<SplashAd> ads) {
        this.ads = ads;
    }

    public List<Integer> getDiscardTypes() {
        return discardTypes;
    }

    public void setDiscardTypes(List<Integer> discardTypes) {
        this.discardTypes = discardTypes;
    }
}
