package com.zaltatro.android.app.tabting.x;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

import com.zaltatro.common.swipeTab.SwipeTabView;

/**
 * The horizontal scroller around a row of swipe tabs. Scrolling to a tab either centres it
 * (keep-middle) or just brings it into view, leaving the start offset free at the left.
 */
public class KGXMineSwipeTabViewScrollContainer extends HorizontalScrollView {

    private int startOffset;
    private boolean keepSelectItemMiddle;

    public KGXMineSwipeTabViewScrollContainer(Context context) {
        this(context, null);
    }

    public KGXMineSwipeTabViewScrollContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KGXMineSwipeTabViewScrollContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
    }

    /** The space kept before the first tab when a tab is scrolled to the left edge. */
    public void setStartOffset(int startOffset) {
        this.startOffset = startOffset;
    }

    /** Whether a tab scrolled to is centred rather than only brought into view. */
    public void setKeepSelectItemMiddle(boolean keepSelectItemMiddle) {
        this.keepSelectItemMiddle = keepSelectItemMiddle;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The parent pager is held off while the tabs are dragged.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /** Scrolls to the tab at pos; a missing tab leaves the scroll where it is. */
    public void scrollToTab(SwipeTabView tabView, int pos, boolean smooth) {
        View item = tabView == null ? null : tabView.getTabItemView(pos);
        if (item == null) {
            return;
        }
        int width = getWidth();
        int scrollX;
        if (keepSelectItemMiddle) {
            scrollX = item.getLeft() + item.getWidth() / 2 - width / 2;
        } else if (item.getLeft() - startOffset < getScrollX()) {
            scrollX = item.getLeft() - startOffset;
        } else if (item.getRight() > getScrollX() + width) {
            scrollX = item.getRight() - width;
        } else {
            return;
        }
        if (smooth) {
            smoothScrollTo(scrollX, 0);
        } else {
            scrollTo(scrollX, 0);
        }
    }
}
