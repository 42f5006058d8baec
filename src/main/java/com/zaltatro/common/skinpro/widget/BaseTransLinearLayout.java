/*
 * A LinearLayout that paints itself with a rounded background tinted faintly from the current
 * skin, and dims itself while pressed, selected or focused. The constructor and updateSkin each
 * build a new GradientDrawable, so a skin change replaces the background instead of recoloring the
 * old one. drawableStateChanged drives the dimming through updateAlpha, and setCanAlpha can turn
 * the dimming off.
 */
package com.zaltatro.common.skinpro.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.zaltatro.common.R;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.utils.SkinColorUtils;
import com.zaltatro.common.skinpro.manager.SkinManager2;

public class BaseTransLinearLayout extends LinearLayout implements SkinAware {

    public BaseTransLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseTransLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setBackgroundDrawable(getStrokeRoundCornerStatedDrawable());
    }


    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        updateAlpha();
    }

    /**
     * When false, updateAlpha returns at once, so the view keeps whatever alpha it last had.
     */
    boolean canAlpha = true;

    private void updateAlpha() {
        if (!canAlpha)
            return;

        if (isPressed() || isSelected() || isFocused())
            setAlpha(0.3f);
        else
            setAlpha(1f);
    }

    public void setCanAlpha(boolean alpha) {
        canAlpha = alpha;
    }

    private Drawable getStrokeRoundCornerStatedDrawable() {
        GradientDrawable out = new GradientDrawable();
        int radius = getResources().getDimensionPixelSize(R.dimen.common_corner_radius_9_0);
        out.setCornerRadius(radius);
        // The fill is the COMMON_WIDGET skin color with an alpha factor of 0.08 applied by
        // SkinColorUtils.withAlpha. The corner radius comes from a dimension resource.
        out.setColor(SkinColorUtils.withAlpha(SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET), 0.08f));
        return out;
    }

    @Override
    public void updateSkin() {
        setBackgroundDrawable(getStrokeRoundCornerStatedDrawable());
    }
}
