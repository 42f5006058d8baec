package com.zaltatro.common.widget.pressedLayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/** A RelativeLayout that turns see-through while it is pressed; setDefaultPressAlpha sets how far. */
public class KGPressedWhitePressTransRelativeLayout extends RelativeLayout {
    private float pressAlpha = 0.3f;

    public KGPressedWhitePressTransRelativeLayout(Context context) {
        super(context);
    }

    public KGPressedWhitePressTransRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KGPressedWhitePressTransRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** The alpha the layout takes while pressed. */
    public void setDefaultPressAlpha(float alpha) {
        pressAlpha = alpha;
        refreshDrawableState();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        setAlpha(isPressed() && isEnabled() ? pressAlpha : 1f);
    }
}
