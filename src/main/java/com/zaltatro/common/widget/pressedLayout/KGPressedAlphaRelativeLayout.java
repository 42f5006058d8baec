package com.zaltatro.common.widget.pressedLayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/** A RelativeLayout that turns see-through while it is pressed or selected. */
public class KGPressedAlphaRelativeLayout extends RelativeLayout {
    private static final float PRESSED_ALPHA = 0.3f;

    public KGPressedAlphaRelativeLayout(Context context) {
        super(context);
    }

    public KGPressedAlphaRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KGPressedAlphaRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        setAlpha(isPressed() || isSelected() ? PRESSED_ALPHA : 1f);
    }
}
