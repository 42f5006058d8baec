package com.zaltatro.android.musiccircle.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;

/**
 * A horizontal card row (recommended friends and the like) inside a vertically scrolling page:
 * while the finger moves more sideways than up or down, the parents are kept from taking the
 * gesture, so the row scrolls instead of the page; a mostly vertical move is left to the page.
 */
public class VHRecRecyclerView extends RecyclerView {
    private float downX;
    private float downY;

    public VHRecRecyclerView(Context context) {
        super(context);
    }

    public VHRecRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VHRecRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        ViewParent parent = getParent();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (parent != null) {
                    float dx = Math.abs(ev.getX() - downX);
                    float dy = Math.abs(ev.getY() - downY);
                    parent.requestDisallowInterceptTouchEvent(dx >= dy);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(false);
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
