/*
 * Adds skin tinting to LoadingImageView using the common-widget color. updateSkin reads the color
 * from SkinManager2 and builds a filter, and every drawable-state change passes the stored filter
 * to setColorFilter again.
 */
package com.zaltatro.fanxing.util;

import android.content.Context;
import android.graphics.ColorFilter;
import android.util.AttributeSet;

import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.widget.LoadingImageView;

/**
 * desc: 支持换肤颜色的LoadingImageView
 */

public class FxSkinLoadingImageView extends LoadingImageView implements SkinAware {
    /**
     * Stays null until updateSkin first runs, so any state change before that passes null to
     * setColorFilter.
     */
    private ColorFilter colorFilter;

    public FxSkinLoadingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FxSkinLoadingImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void loadSkinFilter() {
        int color = SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET);
        colorFilter = SkinManager2.getInstance().getColorFilter(color);
    }

    private void applyColorFilter() {
        setColorFilter(colorFilter);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        applyColorFilter();
    }

    @Override
    public void updateSkin() {
        // Loading must come first; applying the filter alone would reuse the old, possibly null,
        // filter.
        loadSkinFilter();
        applyColorFilter();
    }
}
