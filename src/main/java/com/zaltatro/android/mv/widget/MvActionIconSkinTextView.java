/*
 * Text view whose compound icons follow the skin's primary text color and whose whole view dims to
 * 0.3 alpha while pressed, selected, focused or disabled. updateSkin builds the color filter and
 * applies it to each icon unless setChangeDrawable(false) was called, and that is the only place
 * the filter is applied.
 */
package com.zaltatro.android.mv.widget;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinAware;

public class MvActionIconSkinTextView extends TextView implements SkinAware {
    private ColorFilter colorFilter;
    private boolean changeDrawable = true;

    public MvActionIconSkinTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MvActionIconSkinTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Recomputed on every drawable state change, so the view is fully opaque only when it is
     * enabled and not pressed, selected or focused.
     */
    private void updateAlpha() {
        float alpha = isPressed() || isSelected() || isFocused()
                || !isEnabled() ? 0.3f : 1.0f;
        setAlpha(alpha);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        updateAlpha();
    }


    private void applyColorFilter() {
        if (!changeDrawable)
            return;
        // mutate keeps the filter from reaching other views that share the same drawable state.
        for (Drawable drawable : getCompoundDrawables()) {
            if (drawable != null) {
                drawable.mutate().setColorFilter(colorFilter);
            }
        }
    }

    /**
     * Takes effect at the next updateSkin; icons that are already filtered keep their filter.
     */
    public void setChangeDrawable(boolean changeDrawable) {
        this.changeDrawable = changeDrawable;
    }

    @Override
    public void updateSkin() {
        int primatyText = SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT);
        colorFilter = SkinManager2.getInstance().getColorFilter(primatyText);
        applyColorFilter();
    }
}
