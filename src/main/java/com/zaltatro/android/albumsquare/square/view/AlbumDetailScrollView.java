/*
 * Scroll view that reports every scroll change to one optional listener. During moves at the top
 * or bottom of its range, it lets the parent intercept touches again.
 */
package com.zaltatro.android.albumsquare.square.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class AlbumDetailScrollView extends ScrollView {
    private ScrollListener scrollListener;

    public AlbumDetailScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlbumDetailScrollView(Context context, AttributeSet attrs,
                            int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);

        // The listener is optional; with none set, scrolling behaves as a plain ScrollView.
        if (scrollListener != null) {
            scrollListener.onScrollChanged2(this, x, y, oldx, oldy);
        }
    }

    public static interface ScrollListener {
        void onScrollChanged2(AlbumDetailScrollView myScrollView, int l, int t, int oldl, int oldt);
    }

    public void setScrollViewListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {

            if (getScrollY() == 0) {
                getParent().requestDisallowInterceptTouchEvent(false);//父view去拦截touch事件
            }

            // Bottom of the range is reached when the first child's height minus this view's
            // height equals scrollY, e.g. a 2000 px child in an 800 px view at scrollY 1200.
            if (getChildAt(0).getHeight() - getHeight() == getScrollY()) {
                getParent().requestDisallowInterceptTouchEvent(false);//同上
            }
        }
        return super.onTouchEvent(ev);
    }

}
