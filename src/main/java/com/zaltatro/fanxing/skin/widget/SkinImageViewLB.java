/*
 * Tints an image view with the skin's LABEL color. The filter is rebuilt on updateSkin and
 * reapplied on drawable state changes, and the skinable flag gates both paths.
 */
package com.zaltatro.fanxing.skin.widget;

import android.content.Context;
import android.graphics.ColorFilter;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinAware;

public class SkinImageViewLB extends ImageView implements SkinAware {
    private ColorFilter colorFilter;
    /**
     * When false, updateSkin and drawableStateChanged leave the filter alone, and a filter applied
     * earlier is not removed. Setting it back to true takes effect on the next of those calls.
     */
    private boolean skinable = true;

    public SkinImageViewLB(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SkinImageViewLB(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setSkinable(boolean skinable) {
        this.skinable = skinable;
    }

    private void refreshColorFilter() {
        // The color is read on each updateSkin, so a skin switch is picked up here.
        int color = SkinManager2.getInstance().getColor(SkinColorType.LABEL);
        colorFilter = SkinManager2.getInstance().createColorFilter(color);
    }

    private void applyColorFilter() {
        setColorFilter(colorFilter);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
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
