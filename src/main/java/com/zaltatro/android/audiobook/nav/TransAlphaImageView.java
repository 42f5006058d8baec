package com.zaltatro.android.audiobook.nav;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** An image button that turns half transparent while it is pressed. */
public class TransAlphaImageView extends ImageView {

    private static final float PRESSED_ALPHA = 0.5f;

    public TransAlphaImageView(Context context) {
        super(context);
    }

    public TransAlphaImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        setAlpha(isPressed() ? PRESSED_ALPHA : 1f);
    }
}
