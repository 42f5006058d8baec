/*
 * Holds a splash ad together with an index and a count, both -1 until set.
 */
package com.zaltatro.android.splash.model;

public class SplashSlot {
    private int index = -1;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    private SplashAd ad;

    public SplashAd getAd() {
        return ad;
    }

    public void setAd(SplashAd ad) {
        this.ad = ad;
    }

    private int count = -1;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
