package com.zaltatro.android.netmusic.discovery.flow.ui.subview;

import android.content.Context;
import android.view.ViewGroup;

import com.bumptech.glide.RequestManager;
import com.zaltatro.android.app.tabting.ImageSlideshow;
import com.zaltatro.android.netmusic.discovery.flow.banner.BannerContract;
import com.zaltatro.android.remix.R;

/**
 * The main banner of a flow page: the top banner whose slideshow tells a listener when a
 * sideways swipe starts and ends, so the page can keep its parents off the swipe's touches.
 */
public class BannerView extends TopBannerView {

    /** Hears the banner ask its parents to keep off its touches (true) or to take them again (false). */
    public interface TouchDisallowListener {
        void onTouchDisallow(boolean disallow);
    }

    private TouchDisallowListener touchDisallowListener;

    public BannerView(Context context, int type) {
        super(context, type);
    }

    public void setTouchDisallowListener(TouchDisallowListener listener) {
        this.touchDisallowListener = listener;
    }

    @Override
    public void bindView(BannerContract.PlayFlowListener host, ViewGroup parent, RequestManager glide) {
        super.bindView(host, parent, glide);
        ImageSlideshow slideshow = (ImageSlideshow) getView().findViewById(R.id.iwn);
        if (slideshow != null) {
            slideshow.setSlideTouchListener(new ImageSlideshow.SlideTouchListener() {
                @Override
                public void onSlideStateChanged(boolean horizontalSwipe) {
                    if (touchDisallowListener != null) {
                        touchDisallowListener.onTouchDisallow(horizontalSwipe);
                    }
                }
            });
        }
    }
}
