package com.zaltatro.common.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;

/**
 * A horizontal strip inside a vertically scrolling page: while setDisallowIntercept is on, a touch
 * that starts on it keeps its parents from taking it, so sideways drags scroll the strip; a drag
 * that turns out mostly vertical is handed back to the parents.
 */
public class HScrollFixRecyclerView extends RecyclerView {
    private final int touchSlop;
    private boolean disallowIntercept;
    private float downX;
    private float downY;

    public HScrollFixRecyclerView(Context context) {
        this(context, null);
    }

    public HScrollFixRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HScrollFixRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setDisallowIntercept(boolean disallowIntercept) {
        this.disallowIntercept = disallowIntercept;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        ViewParent parent = getParent();
        if (disallowIntercept && parent != null) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = ev.getX();
                    downY = ev.getY();
                    parent.requestDisallowInterceptTouchEvent(true);
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dx = Math.abs(ev.getX() - downX);
                    float dy = Math.abs(ev.getY() - downY);
                    if (dy > touchSlop && dy > dx) {
                        parent.requestDisallowInterceptTouchEvent(false);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    parent.requestDisallowInterceptTouchEvent(false);
                    break;
                default:
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
