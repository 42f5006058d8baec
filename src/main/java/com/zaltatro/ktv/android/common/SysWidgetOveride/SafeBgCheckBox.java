package com.zaltatro.ktv.android.common.SysWidgetOveride;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * A check box (the play/pause button of a feed row) whose background drawable may fail to draw on
 * some systems: such a failure skips the frame instead of breaking the list.
 */
public class SafeBgCheckBox extends CheckBox {

    public SafeBgCheckBox(Context context) {
        super(context);
    }

    public SafeBgCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SafeBgCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void draw(Canvas canvas) {
        try {
            super.draw(canvas);
        } catch (RuntimeException e) {
            // The drawable could not be drawn; the next frame tries again.
        }
    }
}
