/*
 * Tints an image view with the color held in normalColor instead of reading the skin on each
 * refresh. updateSkin turns that color into a filter and applies it, and drawableStateChanged
 * reapplies it. The skinable flag gates both paths.
 */
package com.zaltatro.fanxing.skin.widget;

import android.content.Context;
import android.graphics.ColorFilter;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinAware;

public class SkinImageViewST extends ImageView implements SkinAware {
    private ColorFilter colorFilter;
    private boolean skinable = true;
    /**
     * Read once when the view is constructed, so it holds the SECONDARY_TEXT color of the skin
     * active at that moment. Later skin changes do not update it.
     */
    private int normalColor = SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT);

    public SkinImageViewST(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SkinImageViewST(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setSkinable(boolean skinable) {
        this.skinable = skinable;
    }

    /**
     * Takes effect only on the next updateSkin, which rebuilds the filter from this value.
     */
    public void setNormalColor(int normalColor) {
        this.normalColor = normalColor;
    }

    private void refreshColorFilter() {
        colorFilter = SkinManager2.getInstance().createColorFilter(normalColor);
    }

    private void applyColorFilter() {
        setColorFilter(colorFilter);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // When skinable is false, an already applied filter stays on the view.
        if (skinable) {
            applyColorFilter();
        }
    }

    @Override
    public void updateSkin() {
        if (skinable) {
            refreshColorFilter();
            applyColorFilter();
        }
    }
}
