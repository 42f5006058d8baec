/*
 * A button with a rounded background filled with the current skin's COMMON_WIDGET colour, which
 * fades to 30% opacity while pressed, selected or focused. The background is built at construction
 * and rebuilt whenever updateSkin is called through SkinAware, so a skin change recolours it.
 */
package com.zaltatro.android.share.countersign.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.Button;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinAware;

public class SkinableCornerButton extends Button implements SkinAware {
    public SkinableCornerButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyBackground();
    }

    public SkinableCornerButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyBackground();
    }

    private void updateAlpha() {
        // drawableStateChanged calls this on every state change. Full opacity applies only when
        // none of the three states is set.
        boolean bool = !isPressed() && !isSelected() && !isFocused();
        setAlpha(bool ? 1f : 0.3f);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        updateAlpha();
    }

    private void applyBackground() {
        // In the layout editor preview this is skipped and the default background stays.
        if (!isInEditMode()) {
            // The corner radius is read from dimen o0, already in pixels.
            int corner = getResources().getDimensionPixelSize(R.dimen.o0);
            int color = SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET);
            GradientDrawable normalDrawable = new GradientDrawable();
            normalDrawable.setShape(GradientDrawable.RECTANGLE);
            normalDrawable.setCornerRadius(corner);
            normalDrawable.setColor(color);
            setBackgroundDrawable(normalDrawable);
        }
    }

    @Override
    public void updateSkin() {
        applyBackground();
    }
}
