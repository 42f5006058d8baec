/*
 * An ImageView tinted with the skin's tab color rather than the common-widget color. updateSkin
 * rebuilds the filter, and each drawable-state change applies it again.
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
 * desc: 支持换肤的Imageview
 */

public class FxSkinTabImageView extends ImageView implements SkinAware {

    /**
     * Null before the first updateSkin; until then each state change sets a null filter, which
     * clears any tint.
     */
    private ColorFilter colorFilter;

    public FxSkinTabImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FxSkinTabImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void loadSkinFilter() {
        // Reading SkinColorType.TAB here is the only behavior that differs from FxSkinImageView.
        int color = SkinManager2.getInstance().getColor(SkinColorType.TAB);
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
        loadSkinFilter();
        applyColorFilter();
    }

}
