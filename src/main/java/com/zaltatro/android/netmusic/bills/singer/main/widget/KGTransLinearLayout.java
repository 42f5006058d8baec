package com.zaltatro.android.netmusic.bills.singer.main.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A row layout that dims while pressed, selected or focused: to the pressed alpha (0.3 at first),
 * and back to the normal alpha (1 at first) otherwise.
 */
public class KGTransLinearLayout extends LinearLayout {

    private float normalAlpha = 1f;
    private float pressedAlpha = 0.3f;

    public KGTransLinearLayout(Context context) {
        this(context, null);
    }

    public KGTransLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KGTransLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setNormalAlpha(float normalAlpha) {
        this.normalAlpha = normalAlpha;
        updateAlpha();
    }

    public void setPressedAlpha(float pressedAlpha) {
        this.pressedAlpha = pressedAlpha;
        updateAlpha();
    }

    private void updateAlpha() {
        setAlpha(isPressed() || isSelected() || isFocused() ? pressedAlpha : normalAlpha);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        updateAlpha();
    }
}
