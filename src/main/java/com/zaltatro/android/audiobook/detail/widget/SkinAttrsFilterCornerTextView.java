/*
 * A filter chip TextView with two looks chosen from its drawable state. Pressed, selected or
 * focused shows a pill background in pressedBgColor with pressedTextColor; any other state has no
 * background and uses secondaryTextColor. loadColors reads all three colors from the current skin.
 * updateSkin reloads them and reapplies the look, and it also runs on size changes so the pill
 * radius follows the new height.
 */
package com.zaltatro.android.audiobook.detail.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.utils.SkinColorUtils;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.skinpro.widget.SkinAware;

public class SkinAttrsFilterCornerTextView extends TextView implements SkinAware {
    public SkinAttrsFilterCornerTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SkinAttrsFilterCornerTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initColors();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        refreshSkin();
    }

    private void initColors(){
        loadColors();
    }

    private void refreshSkin(){
        updateSkin();
    }

    private Drawable createPressedBackground() {
        // Half the measured height makes the ends fully round. The drawable is installed here as
        // well as returned, so callers need not set it.
        float radius = (float)getMeasuredHeight() / 2;
        GradientDrawable normal = new GradientDrawable();
        normal.setShape(GradientDrawable.RECTANGLE);
        normal.setCornerRadius(radius);

        normal.setColor(pressedBgColor);
        setBackgroundDrawable(normal);
        return normal;
    }

    /**
     * Cached by loadColors and read by updateTextState each time the state changes.
     */
    private int secondaryTextColor;
    private int pressedBgColor;
    private int pressedTextColor;

    private void loadColors() {
        secondaryTextColor = SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT);
        // Bold-line skins use the bold-line color for the pressed fill. Other skins use the common
        // widget color passed through SkinColorUtils.adjustColor with 0.04.
        if (SkinUtils.isBoldLineSkin()) {
            pressedBgColor = SkinManager2.getInstance().getColor(SkinColorType.BOLD_LINE);
        } else {
            pressedBgColor = SkinColorUtils.adjustColor(SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET), 0.04f);
        }
        pressedTextColor = SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET);
    }

    @Override
    protected void drawableStateChanged() {
        // Runs on each press, selection or focus change, swapping both the background and the text
        // color.
        super.drawableStateChanged();
        updateTextState();
    }

    private void updateTextState() {
        if (isPressed() || isSelected() || isFocused()) {
            createPressedBackground();
            setTextColor(pressedTextColor);
        } else {
            // Removes the background entirely instead of drawing a transparent one.
            setBackgroundDrawable(null);
            setTextColor(secondaryTextColor);
        }
    }

    @Override
    public void updateSkin() {
        // Reloading first makes the look applied next use the current skin's colors.
        loadColors();
        updateTextState();
    }
}
