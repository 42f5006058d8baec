package com.zaltatro.common.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A list row's icon in the skin's BASIC_WIDGET colour that shows its state by its opacity: see-through
 * while pressed, selected or focused, as its parent does, and also while it is disabled.
 */
public class SkinBasicAlphaStateImageView extends SkinBasicAlphaImageView {

    public SkinBasicAlphaStateImageView(Context context) {
        super(context);
    }

    public SkinBasicAlphaStateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SkinBasicAlphaStateImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (!isEnabled()) {
            setAlpha(0.3f);
        }
    }
}
