package com.zaltatro.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** A text row that turns half transparent while it is pressed, as the app's option rows do. */
public class KGPressedTransTextView extends TextView {

    public KGPressedTransTextView(Context context) {
        super(context);
    }

    public KGPressedTransTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        setAlpha(pressed ? 0.5f : 1f);
    }
}
