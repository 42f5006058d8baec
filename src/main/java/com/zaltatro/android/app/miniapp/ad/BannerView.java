package com.zaltatro.android.app.miniapp.ad;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The view a mini app's banner ad shows in, placed by its page at the position the app asks for.
 * The ad SDK that would fill it is not part of the build, so a banner stays empty until destroyed.
 */
public class BannerView extends FrameLayout {

    public BannerView(Context context) {
        super(context);
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Releases the banner: its content goes and it leaves the page. */
    public void destroy() {
        removeAllViews();
        setVisibility(GONE);
    }
}
