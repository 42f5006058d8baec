/*
 * A horizontal list that keeps horizontal drags away from its parent while it can still scroll
 * that way. dispatchTouchEvent tracks the finger from event to event. On a mostly horizontal move
 * it asks canScrollInDirection whether content remains on that side, and only then calls
 * requestDisallowInterceptTouchEvent.
 */
package com.zaltatro.android.audiobook.category.filter.attrsFilter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.zaltatro.common.widget.recyclerview.KGRecyclerView;

public class AttrsHRecyclerView extends KGRecyclerView {
    public AttrsHRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AttrsHRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private float lastX = 0.0f;
    private float lastY = 0.0f;

    /**
     * Returns false for a missing or non-linear layout manager, so the parent keeps the gesture.
     * With 10 items and the last fully visible one at index 9, 9 < 9 is false, so left drags go to
     * the parent.
     */
    private boolean canScrollInDirection(boolean left) {
        RecyclerView.LayoutManager layoutManager = getLayoutManager();
        if (layoutManager == null || !(getLayoutManager() instanceof LinearLayoutManager)) {
            return false;
        }
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) getLayoutManager();

        if (left) {
            // Scrolling to the right means we need lastVisible item to be less than the last index
            return linearLayoutManager.findLastCompletelyVisibleItemPosition() < linearLayoutManager.getItemCount() - 1;
        } else {
            // Scrolling to the left means we need firstVisible item to be greater than the first index
            return linearLayoutManager.findFirstCompletelyVisibleItemPosition() > 0;
        }

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        final int action = e.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastX = e.getX();
                lastY = e.getY();
                break;

            case MotionEvent.ACTION_MOVE:
                final float x = e.getX();
                final float y = e.getY();

                // distance moved since last time
                final float dx = x - lastX;
                final float dy = y - lastY;

                final boolean isHorizontal = (Math.abs(dx) > Math.abs(dy));

                // dx < 0 is a leftward finger move, which needs content further along the list.
                if (isHorizontal && canScrollInDirection(dx < 0)) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }

                lastX = x;
                lastY = y;
        }
        return super.dispatchTouchEvent(e);
    }
}
