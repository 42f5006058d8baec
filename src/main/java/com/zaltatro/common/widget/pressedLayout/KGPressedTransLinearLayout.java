package com.zaltatro.common.widget.pressedLayout;

import android.content.Context;
import android.util.AttributeSet;

import com.zaltatro.common.skinpro.widget.SkinAware;

/** A LinearLayout that turns see-through while it is touched. */
public class KGPressedTransLinearLayout extends AbsPressedLinearLayout implements SkinAware {
    private static final float PRESSED_ALPHA = 0.3f;

    public KGPressedTransLinearLayout(Context context) {
        super(context);
    }

    public KGPressedTransLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KGPressedTransLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void changeDrawableState() {
        setAlpha(isTouchState() ? PRESSED_ALPHA : 1f);
    }

    @Override
    public void updateSkin() {
        changeDrawableState();
    }
}
