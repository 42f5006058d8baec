/*
 * Tints a TextView's compound drawables with the skin's common-widget color and leaves its text
 * alone. updateSkin takes a snapshot of the current drawables and builds the filter, and each
 * drawable-state change applies the filter to that snapshot again.
 */
package com.zaltatro.fanxing.util;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinAware;

/**
 * desc: 支持换肤的TextView
 */

public class FxSkinTextView extends TextView implements SkinAware {
    /**
     * The four-slot array from getCompoundDrawables, taken at updateSkin; drawables set later are
     * not tinted until updateSkin runs again.
     */
    private Drawable[] compoundDrawables;

    private ColorFilter colorFilter;

    public FxSkinTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FxSkinTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void loadSkinFilter() {
        compoundDrawables = getCompoundDrawables();
        int color = SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET);
        colorFilter = SkinManager2.getInstance().getColorFilter(color);
    }

    private void applyColorFilterToDrawables() {
        // Before the first updateSkin there is no snapshot, so state changes tint nothing; empty
        // slots are skipped below.
        if (compoundDrawables == null) {
            return;
        }

        for (Drawable drawable : compoundDrawables) {
            if (drawable != null) {
                drawable.setColorFilter(colorFilter);
            }
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        applyColorFilterToDrawables();
    }

    @Override
    public void updateSkin() {
        loadSkinFilter();
        applyColorFilterToDrawables();
    }
}
