/* Stand-in for the ad banner below a list (the ad service's view, with its own ad controller and
 * exposure report), which this build doesn't rebuild: it keeps the ads handed to it and shows none
 * of them, and reports nothing. Members are the ones the app calls. */
package com.zaltatro.android.netmusic.discovery.advertise.widget;

import android.content.Context;
import android.widget.FrameLayout;

import com.bumptech.glide.RequestManager;
import com.zaltatro.android.netmusic.discovery.advertise.entity.DiscoveryAdItem;

import java.util.ArrayList;
import java.util.List;

/** The ad banner below a list. */
public class DiscoveryBottomAdLayout extends FrameLayout {

    /** Told when the banner is closed or tapped. */
    public interface AdListener {
        void onClose();

        void onClick();
    }

    /** The banner's ads: which one it stands at, its style and its exposure report. */
    public static class AdController {
        private final List<DiscoveryAdItem> ads = new ArrayList<>();
        private int style;

        public void setStyle(int style) {
            this.style = style;
        }

        /** The ad the banner stands at; null without ads. */
        public DiscoveryAdItem getCurrentAd() {
            return ads.isEmpty() ? null : ads.get(0);
        }

        public void reportExposure() {
        }
    }

    private final AdController adController = new AdController();
    private AdListener adListener;
    private GlobalVisibilityObserver visibilityObserver;
    private RequestManager imageLoader;

    public DiscoveryBottomAdLayout(Context context) {
        super(context);
    }

    public void setLayoutBackgroudColor(int color) {
        setBackgroundColor(color);
    }

    public void setImageLoader(RequestManager imageLoader) {
        this.imageLoader = imageLoader;
    }

    public AdController getAdController() {
        return adController;
    }

    public void setGlobalVisibilityObserver(GlobalVisibilityObserver observer) {
        this.visibilityObserver = observer;
    }

    public void setDiscoveryBottomAdListener(AdListener listener) {
        this.adListener = listener;
    }

    public void setAdData(List<DiscoveryAdItem> data) {
        adController.ads.clear();
        if (data != null) {
            adController.ads.addAll(data);
        }
    }

    public void release() {
        adController.ads.clear();
        adListener = null;
        visibilityObserver = null;
        imageLoader = null;
    }
}
