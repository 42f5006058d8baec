/*
 * A pressable linear layout that sets its alpha whenever its drawable state changes. It uses the
 * pressed alpha (0.3 by default) while pressed, selected or focused, and the normal alpha (1)
 * otherwise.
 */
package com.zaltatro.android.aiRead.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;

import com.zaltatro.common.widget.pressedLayout.AbsPressedLinearLayout;

/**
 * @packageName com.zaltatro.android.aiRead.widget
 */
public class KGPressedAlphaLinearLayout extends AbsPressedLinearLayout {
    private float pressedAlpha = (float) 0.3;
    private float normalAlpha = 1f;

    public KGPressedAlphaLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    @SuppressLint("NewApi")
    public KGPressedAlphaLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void changeDrawableState() {
        super.changeDrawableState();
        // For example, a selected but unpressed layout still uses pressedAlpha.
        boolean isActive = isPressed() || isSelected() || isFocused();
        setAlpha(isActive ? pressedAlpha : normalAlpha);
    }


    @Override
    public void setEnable(boolean enable) {
        // Only stores the flag; no state refresh is triggered here.
        this.enable = enable;
    }


     /*设置正常状态下的透明度*/
    public void setNormalAlpha(float alpha) {
        this.normalAlpha = alpha;
        // Reapplying at once makes the new value visible without waiting for the next state
        // change.
        changeDrawableState(); // 触发状态更新
    }

    /*设置按下状态下的透明度*/
    public void setPressedAlpha(float alpha) {
        this.pressedAlpha = alpha;
        changeDrawableState(); // 触发状态更新
    }
}
