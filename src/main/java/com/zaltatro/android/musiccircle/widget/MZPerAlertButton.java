/*
 * Draws a rounded dialog button in one of two looks: a solid-filled confirm style with white text,
 * or a transparent outlined style with tinted text. The corner radius and the initial style come
 * from XML attributes in applyAttributes, which then calls setIsPositiveMode to build the
 * background. Pressing dims the whole button to 40% alpha.
 */
package com.zaltatro.android.musiccircle.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.Button;

import com.zaltatro.common.utils.DisplayUtils;

/**
 * 音乐圈提示框按钮
 */
public class MZPerAlertButton extends Button {

    /**
     * Read from XML only; setIsPositiveMode styles from its argument and does not write this
     * field.
     */
    private boolean positiveMode = false;
    /**
     * Pixel radius read from XML; a later setIsPositiveMode call reuses whatever value is stored
     * here.
     */
    private int cornerRadius = 0;

    public MZPerAlertButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(attrs);
    }

    public MZPerAlertButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyAttributes(attrs);
    }

    private void applyAttributes(AttributeSet attrs) {

        // With no attributes, setIsPositiveMode is never called, so the button keeps the stock
        // Button background and text size.
        if (attrs == null) {
            return;
        }
        TypedArray resource = getContext().obtainStyledAttributes(attrs, com.zaltatro.android.remix.ResourceIds.Styleable.MZPerAlertButton);

        if (resource == null) {
            return;
        }
        // 1: 是否为确认样式, 0: 圆角大小
        if (resource.hasValue(1)) {
            positiveMode = resource.getBoolean(1, false);
        }
        if (resource.hasValue(0)) {
            cornerRadius = resource.getDimensionPixelSize(0, 0);
        }
        resource.recycle();

        setIsPositiveMode(positiveMode);

    }

    public void setIsPositiveMode(boolean positiveMode) {
        // Builds a new drawable on every call, so switching modes never carries over the stroke
        // from the other style.
        GradientDrawable defaultBackground = new GradientDrawable();
        defaultBackground.setCornerRadius(cornerRadius);
        // setTextSize(float) uses sp, so this is 15sp in both styles.
        setTextSize(15);
        if (positiveMode) {
            defaultBackground.setColor(0xff3e4bc2);
            setTextColor(Color.WHITE);
        } else {
            defaultBackground.setColor(Color.TRANSPARENT);
            // Only the non-confirm style gets a 1dp outline, because its fill is transparent.
            defaultBackground.setStroke(DisplayUtils.dpToPx(1), 0xffc3c7eb);
            setTextColor(0xff3c48bf);
        }
        setBackgroundDrawable(defaultBackground);
    }

    @Override
    public void refreshDrawableState() {
        // The framework calls this when the pressed state changes, so the alpha tracks touch-down
        // (0.4) and release (1.0).
        super.refreshDrawableState();
        if (isPressed()) {
            setAlpha(0.4f);
        } else {
            setAlpha(1);
        }
    }

}
