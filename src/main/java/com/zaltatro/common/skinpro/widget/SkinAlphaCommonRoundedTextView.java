/*
 * A TextView drawn as a rounded outline whose stroke and text share one color. That color is white
 * when a white stroke is requested and the skin calls for white widgets; otherwise it is the skin
 * color of skinColorType, which is COMMON_WIDGET by default. updateDrawable applies this and runs
 * from the constructor, from each setter that changes one of these inputs, and from updateSkin.
 * The GradientDrawable is built once and reused, so a fill set through setGradientDrawableColor
 * survives later updates.
 */
package com.zaltatro.common.skinpro.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zaltatro.common.R;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.utils.DisplayUtils;

public class SkinAlphaCommonRoundedTextView extends TextView implements SkinAware {

    private boolean alphaEnabled =true;

    /**
     * Takes effect only when SkinUtils.useWhiteWidget() also returns true; otherwise the skin
     * color is used for both stroke and text.
     */
    private boolean whiteStroke;

    private GradientDrawable gradientDrawable;

    private SkinColorType skinColorType = SkinColorType.COMMON_WIDGET;

    public SkinAlphaCommonRoundedTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SkinAlphaCommonRoundedTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        updateDrawable();
    }

    public void setAlphaEnable(boolean enable) {
        alphaEnabled = enable;
    }

    public void setWhiteStroke(boolean whiteStroke) {
        this.whiteStroke = whiteStroke;
        updateDrawable();
    }

    private void updateDrawable() {
        // Built lazily, so repeated updates reuse one drawable and keep any fill color already set
        // on it. The 22.5dp radius and the rectangle shape are set only here.
        if (gradientDrawable == null){
            gradientDrawable = new GradientDrawable();
            int radius = DisplayUtils.dipToPx(22.5f);
            gradientDrawable.setCornerRadius(radius);
            gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        }

        if (whiteStroke && SkinUtils.useWhiteWidget()) {
            gradientDrawable.setStroke(DisplayUtils.dipToPx(1f), getResources().getColor(R.color.white));
            setTextColor(getResources().getColor(R.color.white));
        } else {
            gradientDrawable.setStroke(DisplayUtils.dipToPx(1f), SkinManager2.getInstance().getColor(skinColorType));
            setTextColor(SkinManager2.getInstance().getColor(skinColorType));
        }

        setBackgroundDrawable(gradientDrawable);
    }

    /**
     * The null check matters only before the drawable exists. The constructor always creates it
     * through updateDrawable, so after construction the color is always applied.
     */
    public void setGradientDrawableColor(int color){
        if (gradientDrawable != null) {
            gradientDrawable.setColor(color);
            setBackgroundDrawable(gradientDrawable);
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // When alpha is disabled the alpha is not touched, so a value already set stays.
        if (alphaEnabled) {
            if (isPressed() || isSelected() || isFocused())
                this.setAlpha(0.3f);
            else
                this.setAlpha(1f);
        }
    }

    @Override
    public void updateSkin() {
        updateDrawable();
    }

    public void setSkinColorType(SkinColorType skinColorType) {
        this.skinColorType = skinColorType;
        updateDrawable();
    }
}
