package com.zaltatro.common.observablescroll;

import android.view.MotionEvent;

/** Hears how far a list has scrolled from its top and the touches that scroll it. */
public interface ObservableScrollListener {

    /** The list scrolled to scrollY; firstScroll on the first move of a drag, dragging while a finger moves it. */
    void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging);

    /** A finger touched the list. */
    void onDownMotionEvent(int scrollY);

    /** Each touch event while a finger is on the list. */
    void onTouchEvent(int scrollY, MotionEvent event);

    /** The finger left the list, or the touch was taken away. */
    void onUpOrCancelMotionEvent(int scrollY);
}
