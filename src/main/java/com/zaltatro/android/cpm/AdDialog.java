package com.zaltatro.android.cpm;

import android.app.Activity;

import com.zaltatro.android.cpm.model.MobileWindowResult;

/**
 * Stand-in for the main page's pop-up ad window: the ad service isn't part of this build, so this
 * window shows no ad. Loading the ad's picture or video always fails (the listener hears
 * onLoadFailed), so the window never shows and the day's shown count never grows.
 */
public class AdDialog {

    /** What the window tells its presenter. */
    public interface Listener {
        void onDismiss();

        void onAdClick();

        void onShow();

        void onLoadFailed();

        void onShownTimesIncrement();
    }

    private final Activity activity;
    private MobileWindowResult.AdsBean ad;
    private Listener listener;
    private boolean showing;
    private boolean shown;

    public AdDialog(Activity activity) {
        this.activity = activity;
    }

    public void setAd(MobileWindowResult.AdsBean ad) {
        this.ad = ad;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** Nothing to set up: no ad view is built. */
    public void prepare() {
    }

    /** No ad picture is fetched; the load fails at once. */
    public void loadImage(String bannerUrl) {
        failLoad();
    }

    /** No ad video is fetched; the load fails at once. */
    public void loadVideo(String bannerUrl, String videoUrl) {
        failLoad();
    }

    private void failLoad() {
        if (listener != null) {
            listener.onLoadFailed();
        }
    }

    /** Never reached with a loaded ad, since no ad loads; shows nothing. */
    public void showAd() {
    }

    public boolean isShowing() {
        return showing;
    }

    public boolean hasShown() {
        return shown;
    }

    public void pause() {
    }

    public void dismiss() {
        showing = false;
        if (listener != null) {
            listener.onDismiss();
        }
    }
}
