/*
 * A StickyLayout that records the header height whenever the maximum scroll is computed and, on a
 * touch going down below the header, asks its parent not to intercept the gesture.
 */
package com.zaltatro.android.app.common.comment.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;

public class DynamicStickyLayout extends StickyLayout {

    protected int headerHeight = 0;

    public DynamicStickyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicStickyLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void setEventCanceled(MotionEvent event) {

    }

    @Override
    protected void calculateMaxScroll() {
        super.calculateMaxScroll();
        headerHeight = contentContainer.getMeasuredHeight();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (banVerticalEvent) {
            return super.dispatchTouchEvent(event);
        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            ViewParent parent = getParent();
            if (parent != null) {
                if (event.getY() > (headerHeight - getScrollY())) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
            }
            return super.dispatchTouchEvent(event);
        } else {
            return super.dispatchTouchEvent(event);
        }
    }
}
