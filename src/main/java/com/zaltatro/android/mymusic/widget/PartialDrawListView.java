package com.zaltatro.android.mymusic.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A list that can leave its top strip undrawn: what lies above the draw start (a pinned header
 * covers it) is not drawn, so the rows don't show through the header.
 */
public class PartialDrawListView extends ListView {
    private int drawVerticalFrom;

    public PartialDrawListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PartialDrawListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Where the drawing starts from the top, in pixels; 0 draws the whole list. */
    public void setDrawVerticalFrom(int top) {
        int from = Math.max(0, top);
        if (from != drawVerticalFrom) {
            drawVerticalFrom = from;
            invalidate();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (drawVerticalFrom <= 0) {
            super.dispatchDraw(canvas);
            return;
        }
        int saved = canvas.save();
        canvas.clipRect(0, drawVerticalFrom, getWidth(), getHeight());
        super.dispatchDraw(canvas);
        canvas.restoreToCount(saved);
    }
}
