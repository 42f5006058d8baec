/*
 * A HorizontalScrollView that holds a tab strip with no scrollbar and keeps its parent from
 * intercepting touches while a finger is down. scrollToTab scrolls so that a chosen tab, or a
 * point between it and the next tab, sits at this view's horizontal centre. The target is computed
 * from the tabs' left edges and widths, then applied either by jumping or by animating.
 */
package com.zaltatro.android.audiobook.mainv2.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

import com.zaltatro.common.swipeTab.SwipeTabView;

public class KGradioSwipeTabViewScrollContainer extends HorizontalScrollView {

    public KGradioSwipeTabViewScrollContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KGradioSwipeTabViewScrollContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //申请不要拦截我的事件吧
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    public void scrollToTab(SwipeTabView tabView, int pos, float offset, boolean smooth) {
        int scrollX = computeScrollX(tabView, pos, offset);
        if (smooth) {
            smoothScrollTo(scrollX, 0);
        } else {
            scrollTo(scrollX, 0);
        }
    }

    private int computeScrollX(SwipeTabView tabView, int pos, float offset) {
        View current = tabView.getTabItemView(pos);
        if (current == null) {
            // When there is no view for pos, the strip scrolls back to the start.
            return 0;
        }
        View next = null;
        if (pos + 1 < tabView.getItemCount()) {
            next = tabView.getTabItemView(pos + 1);
        }

        final int myWidth = getWidth();

        int left = current.getLeft();

        // For example, current left 300 and width 100, next width 140, offset 0.5 and container
        // width 400 give extra = 240*0.5*0.5 = 60. left = 300 + 60 + 50 - 200 = 210. At offset 0
        // the current tab's centre meets the view's centre.
        int extraScrollX = (int) (((current.getWidth() + (next != null ? next.getWidth() : 0)) * offset) * 0.5f);
        left += extraScrollX + current.getWidth() / 2;
        left -= myWidth / 2;

        return left;
    }
}
