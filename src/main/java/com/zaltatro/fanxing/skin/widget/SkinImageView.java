/*
 * Tints an image view with the skin's COMMON_WIDGET color. updateSkin builds a color filter from
 * the current skin and applies it. drawableStateChanged reapplies the cached filter, so the tint
 * survives state changes.
 */
package com.zaltatro.fanxing.skin.widget;

import android.content.Context;
import android.graphics.ColorFilter;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinAware;

public class SkinImageView extends ImageView implements SkinAware {
    /**
     * Null until the first updateSkin, so applying it before then sets no filter.
     */
    private ColorFilter colorFilter;

    public SkinImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SkinImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void refreshColorFilter() {
        colorFilter = SkinManager2.createColorFilter(SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET));
    }

    private void applyColorFilter() {
        setColorFilter(colorFilter);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Reapplies on every drawable state change, using the filter built by the last updateSkin.
        applyColorFilter();
    }

    @Override
    public void updateSkin() {
        refreshColorFilter();
        applyColorFilter();
    }
}
