/*
 * Pager that ignores touch input while isTouchDisabled reports true. It returns false so the event
 * is not consumed, and otherwise defers to SwipeViewPage's handling.
 */
package com.zaltatro.common.base.mvp;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.zaltatro.common.swipeTab.SwipeViewPage;

public class SwipeViewPage2 extends SwipeViewPage {
    public SwipeViewPage2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if(isTouchDisabled()){
            return false;
        }
        return super.onTouchEvent(ev);
    }
}
