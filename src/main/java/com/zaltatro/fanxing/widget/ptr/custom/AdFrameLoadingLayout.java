package com.zaltatro.fanxing.widget.ptr.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The pull-to-refresh header of the live home page that carries an activity banner: pulled past
 * the refresh point it offers to open the activity. It holds the tips the fake loading header
 * shows for that: the activity's name while pulling, and the text shown once released.
 */
public class AdFrameLoadingLayout extends FrameLayout {

    private String pullToEndTips;
    private String releaseToEndTips;

    public AdFrameLoadingLayout(Context context) {
        super(context);
    }

    public AdFrameLoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets the activity's name shown while pulling and the text shown once released. */
    public void setEndTips(String pullToEndTips, String releaseToEndTips) {
        this.pullToEndTips = pullToEndTips;
        this.releaseToEndTips = releaseToEndTips;
    }

    public String getPullToEndTips() {
        return pullToEndTips;
    }

    public String getReleaseToEndTips() {
        return releaseToEndTips;
    }
}
