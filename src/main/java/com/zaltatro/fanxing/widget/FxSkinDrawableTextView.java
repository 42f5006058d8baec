/*
 * A TextView that tints all four compound drawables with one skin color filter. updateSkin
 * rebuilds the filter from the current drawables and color and then applies it.
 * drawableStateChanged only reapplies the cached filter. Before the first updateSkin, drawables is
 * null and state changes tint nothing.
 */
package com.zaltatro.fanxing.widget;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinAware;

/**
 * 支持皮肤设置compoundDrawable上下左右4个图标颜色的TextView
 */
public class FxSkinDrawableTextView
        extends TextView implements SkinAware {

    /**
     * -1 is the unset value.
     */
    private int drawableColor = -1;

    private ColorFilter colorFilter;

    private Drawable[] drawables;

    public FxSkinDrawableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FxSkinDrawableTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void updateColorFilter() {
        // The drawables are captured here, so drawables set later are tinted only after the next
        // updateSkin or setDrawableColorFilter.
        drawables = getCompoundDrawables();
        // Any value other than the default -1 or zero overrides. Those two fall back to the
        // current text color.
        int color = drawableColor != -1 && drawableColor != 0 ? drawableColor : getCurrentTextColor();
        SkinManager2.getInstance();
        colorFilter = SkinManager2.getColorFilter(color);
    }

    private void applyColorFilter() {
        if (drawables == null) {
            return;
        }
        for (Drawable d : drawables) {
            if (d != null) {
                d.setColorFilter(colorFilter);
            }
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Reapplies the filter after every state change.
        applyColorFilter();
    }

    @Override
    public void updateSkin() {
        updateColorFilter();
        applyColorFilter();
    }

    public void setDrawableColorFilter(int drawableColor) {
        // Rebuilds the filter immediately, so the new color takes effect without waiting for a
        // skin change.
        this.drawableColor = drawableColor;
        updateSkin();
    }
}
