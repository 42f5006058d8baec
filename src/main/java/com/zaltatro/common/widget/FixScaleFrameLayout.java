package com.zaltatro.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The frame of a banner: as tall as its width times the banner's height-to-width ratio, whatever
 * height the layout asks, so that the pictures inside keep their shape on every screen width.
 */
public class FixScaleFrameLayout extends FrameLayout {
    /** The banners' shape: 1013 x 380 pictures. */
    static final float BANNER_RATIO = 380f / 1013f;

    public FixScaleFrameLayout(Context context) {
        super(context);
    }

    public FixScaleFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixScaleFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** The width the height is taken from. */
    protected int scaledWidth(int width) {
        return width;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        if (View.MeasureSpec.getMode(widthMeasureSpec) == View.MeasureSpec.UNSPECIFIED || width <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int height = Math.round(Math.max(0, scaledWidth(width)) * BANNER_RATIO);
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
    }
}
