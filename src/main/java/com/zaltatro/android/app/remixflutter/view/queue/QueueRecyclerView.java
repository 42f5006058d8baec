/*
 * RecyclerView that keeps vertical drags for itself. On a move that is more vertical than
 * horizontal, it asks its parent not to intercept touches, and on release it hands interception
 * back.
 */
package com.zaltatro.android.app.remixflutter.view.queue;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class QueueRecyclerView extends RecyclerView {
    private int lastX = 0;
    private int lastY = 0;

    public QueueRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean dispatchTouchEvent(MotionEvent ev) {
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        switch (ev.getAction()) {
            case 1:
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            case 2:
                // Compares with the previous event, which is recorded below for every action
                // including the down event. A step of dy 12 against dx 3, for example, locks the
                // gesture to this list.
                if (Math.abs(y - lastY) > Math.abs(x - lastX)) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                    break;
                }
                break;
        }
        lastX = x;
        lastY = y;
        return super.dispatchTouchEvent(ev);
    }
}
