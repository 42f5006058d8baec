/*
 * Pill-shaped text view whose background colour follows the current skin: gradient skins use the
 * gradient colour type, and all other skins use the common widget colour. The background is
 * rebuilt at construction, on every size change and when updateSkin is called. Alpha follows a
 * disabled flag first, and press, selection or focus second.
 */
package com.zaltatro.android.aiRead.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinAware;

public class AiSelectMusicCornerTextView extends TextView implements SkinAware {

    public AiSelectMusicCornerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        updateBackground();
    }

    public AiSelectMusicCornerTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        updateBackground();
    }


    /**
     * Disabled forces 0.6 whatever the state; otherwise the alpha is 0.3 when pressed, selected or
     * focused and 1 at rest.
     */
    private void updateAlpha() {
        if (disabled) {
            setAlpha(0.6f);
        } else {
            if (isPressed() || isSelected() || isFocused()) {
                setAlpha(0.3f);
            } else {
                setAlpha(1f);
            }
        }
    }

    private boolean disabled = false;

    public void setDisable(boolean state) {
        disabled = state;
        updateAlpha();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The corner radius is half the measured height, so it has to follow size changes.
        updateBackground();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        updateAlpha();
    }

    /**
     * Holds the colour type chosen at the last background rebuild; it is chosen afresh each time.
     */
    private SkinColorType skinType;

    private void updateBackground() {
        // Zero while the view is unmeasured, for example during construction; a 48 px tall view
        // later gets 24 px and fully round ends.
        float radius = getMeasuredHeight() / 2f;

        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(radius);
        // Any of the three gradient skin kinds selects GRADIENT_COLOR.
        if (SkinUtils.isGradientSkin() || SkinUtils.isGradientThemeSkin()
                    || SkinUtils.isGradientCustomSkin()) {
                skinType = SkinColorType.GRADIENT_COLOR;
            } else {
                skinType = SkinColorType.COMMON_WIDGET;
            }
        int color = SkinManager2.getInstance().getColor(skinType);
        drawable.setColor(color);
        setBackgroundDrawable(drawable);
    }

    @Override
    public void updateSkin() {
        // A skin switch can change both the skin kind and the colour, so the whole drawable is
        // rebuilt rather than recoloured.
        updateBackground();
    }
}
