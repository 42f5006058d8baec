/*
 * Gives a text view a rounded background with a small fixed radius and recolors it by view state:
 * COMMON_WIDGET when pressed, selected or focused, BOLD_LINE otherwise. updateBackground builds
 * the shape on construction and skin update, and drawableStateChanged then only swaps the fill of
 * that shape.
 */
package com.zaltatro.android.audiobook.detail.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.skinpro.utils.SkinColorUtils;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.utils.DisplayUtil;

/**
 * 每日推荐 背景 TextView
 */
public class SkinDailyRecBGTextView extends TextView implements SkinAware {

    public SkinDailyRecBGTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SkinDailyRecBGTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        updateBackground();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Recolors the rounded shape from updateBackground for the current state.
        updateBackgroundColor();
    }

    /**
     * mutate keeps the color change off any drawable state shared with other views; if the
     * background is not a GradientDrawable, a plain color background replaces it and the rounded
     * corners are lost.
     */
    private void setFillColor(int color) {
        if (getBackground() instanceof GradientDrawable) {
            ((GradientDrawable) getBackground().mutate()).setColor(color);
        } else {
            setBackgroundColor(color);
        }
    }

    private void updateBackgroundColor() {
        if (isPressed() || isSelected() || isFocused()) {
            int fillColor =
                    SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET);
            if (!isPressed() && !isSelected() && !isFocused()) {
                fillColor = 0x00000000;
            } else if (!SkinUtils.isOpaquePressedSkin()) {
                fillColor = SkinColorUtils.withAlpha(fillColor, 0.8f);
            }
            setFillColor(fillColor);
        } else {
            // Idle state uses the same BOLD_LINE color as the rounded shape.
            setFillColor(SkinManager2.getInstance().getColor(SkinColorType.BOLD_LINE));
        }
    }


    @Override
    public void updateSkin() {
        // Rebuilding restores the idle BOLD_LINE fill; the state color comes back on the next
        // drawable-state change.
        updateBackground();
    }

    private void updateBackground() {
        // The radius is a fixed 3 through dipToPx with the application context, independent of the
        // view's size.
        float radius = DisplayUtil.dipToPx(KGCommonApplication.getContext(), 3f);
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setCornerRadius(radius);
        shape.setColor(
                SkinManager2.getInstance().getColor(SkinColorType.BOLD_LINE));
        this.setBackground(shape);
    }

}
