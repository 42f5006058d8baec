package com.zaltatro.android.cpm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The picture of a paid (CPM) banner. A tap goes first to the view's click listener (which opens
 * the banner's page), then to the click callback, which lets the holder close the banner.
 */
public class FxCommonCPMBannerImageView extends ImageView {

    /** Hears that the banner was tapped and its click handled. */
    public interface ClickCallback {
        void onBannerClick();
    }

    private ClickCallback clickCallback;

    public FxCommonCPMBannerImageView(Context context) {
        super(context);
    }

    public FxCommonCPMBannerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FxCommonCPMBannerImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setClickCallback(ClickCallback callback) {
        this.clickCallback = callback;
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        if (clickCallback != null) {
            clickCallback.onBannerClick();
        }
        return handled;
    }
}
