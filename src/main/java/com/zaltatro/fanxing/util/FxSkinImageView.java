/*
 * An ImageView that tints itself with the skin's common-widget color. updateSkin fetches the color
 * and builds the filter, and each drawable-state change puts the stored filter back.
 */
package com.zaltatro.fanxing.util;

import android.content.Context;
import android.graphics.ColorFilter;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinAware;

/**
 * desc: 支持换肤的ImageView
 */
public class FxSkinImageView extends ImageView implements SkinAware {
    /**
     * Null until the first updateSkin, so state changes before then set a null filter, which
     * clears any tint.
     */
    private ColorFilter colorFilter;

    public FxSkinImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FxSkinImageView(Context context, AttributeSet attrs, int defStyle) {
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
        // Applied after super so that the tint survives changes such as the pressed or focused
        // state.
        applyColorFilter();
    }

    @Override
    public void updateSkin() {
        loadSkinFilter();
        applyColorFilter();
    }
}
