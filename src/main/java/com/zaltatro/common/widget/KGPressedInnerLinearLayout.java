package com.zaltatro.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A LinearLayout whose pressed state shows on its inner views: while it is pressed or selected its
 * children are dimmed, so an icon and its label react together to a touch on the whole item (the
 * share items use it). setStateChangedEnable(false) turns that feedback off.
 */
public class KGPressedInnerLinearLayout extends LinearLayout {
    private static final float PRESSED_ALPHA = 0.3f;
    private boolean stateChangedEnable = true;

    public KGPressedInnerLinearLayout(Context context) {
        super(context);
    }

    public KGPressedInnerLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KGPressedInnerLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setStateChangedEnable(boolean enable) {
        stateChangedEnable = enable;
        refreshDrawableState();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        float alpha = stateChangedEnable && (isPressed() || isSelected()) ? PRESSED_ALPHA : 1f;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setAlpha(alpha);
        }
    }
}
