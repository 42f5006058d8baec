package com.zaltatro.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A one-line label (a count, a short title) that never scrolls its text: a text that is too long
 * stays at its start instead of moving when it changes or when the view gets focus.
 */
public class ComNoScrollTextView extends TextView {

    public ComNoScrollTextView(Context context) {
        super(context);
    }

    public ComNoScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ComNoScrollTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(0, 0);
    }
}
