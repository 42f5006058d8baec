/*
 * A RecyclerView that settles, once per gesture, whether a drag is horizontal or vertical and
 * decides from that whether its parent may intercept the touch. Touch down claims the gesture, the
 * first decisive move keeps it or releases it, and up or cancel releases it and resets the
 * direction.
 */
package com.zaltatro.android.musiccircle.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class DCRecyclerView extends RecyclerView {

    private float lastX = 0;
    private float lastY = 0;
    // 0: undecided, 1: vertical, 2: horizontal
    private int scrollDirection = 0;
    /**
     * System touch slop in pixels. Only vertical movement has to exceed it; a horizontal decision
     * needs none.
     */
    private int touchSlop = 0;

    public DCRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTouchSlop();
    }

    public DCRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initTouchSlop();
    }

    private void initTouchSlop() {
        ViewConfiguration vc = ViewConfiguration.get(getContext());
        touchSlop = vc.getScaledTouchSlop();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // scrollDirection is reset on down, up and cancel, so each gesture makes its own decision.
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                getParent().requestDisallowInterceptTouchEvent(false);
                scrollDirection = 0;
                break;
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                scrollDirection = 0;
                break;
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                scrollDirection = 0;
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dx, dy;
                float x = event.getX();
                float y = event.getY();
                // The direction is decided only while it is still undecided. Until that happens
                // the parent is allowed to intercept, which the final else below does.
                if (scrollDirection == 0) {
                    dx = lastX - x;
                    dy = lastY - y;
                    // Horizontal wins whenever |dx| > |dy|, with no slop. Vertical needs |dy|
                    // above the slop, and smaller moves stay undecided.
                    if (Math.abs(dx) > Math.abs(dy)) {
                        scrollDirection = 2;
                    }
                    else if (Math.abs(dy) > touchSlop) {
                        scrollDirection = 1;
                    }
                    if (scrollDirection == 2) {
                        // dx > 0 means the finger moved left, so the list keeps the gesture. A
                        // rightward move keeps it only if the list is already scrolled away from
                        // its start; otherwise the parent may take the swipe. For example, from a
                        // down at (300,500), a move to (320,505) gives dx -20 and dy -5, which is
                        // horizontal and rightward, so at offset 0 the parent is released.
                        if (dx > 0) {
                            getParent().requestDisallowInterceptTouchEvent(true);
                        }
                        else if (dx < 0) {
                            if (computeHorizontalScrollOffset() > 0) {
                                getParent().requestDisallowInterceptTouchEvent(true);
                            }
                            else {
                                getParent().requestDisallowInterceptTouchEvent(false);
                            }
                        }
                        else {
                            getParent().requestDisallowInterceptTouchEvent(false);
                        }
                    }
                    else {
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }
                }
                // The last point is updated on every move, so any later comparison uses the step
                // between consecutive events.
                lastX = x;
                lastY = y;
                break;
        }

        return super.dispatchTouchEvent(event);
    }

}
