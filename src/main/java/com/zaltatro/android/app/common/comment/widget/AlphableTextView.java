package com.zaltatro.android.app.common.comment.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text button that shows its presses by fading while held. The owner turns that off while the
 * button can't act (it then sets its own dimmed alpha).
 */
public class AlphableTextView extends TextView {

    private static final float PRESSED_ALPHA = 0.6f;

    private boolean canChange = true;

    public AlphableTextView(Context context) {
        super(context);
    }

    public AlphableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlphableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Whether presses change the alpha. */
    public void setCanChange(boolean canChange) {
        this.canChange = canChange;
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        if (canChange) {
            setAlpha(pressed ? PRESSED_ALPHA : 1f);
        }
    }
}
