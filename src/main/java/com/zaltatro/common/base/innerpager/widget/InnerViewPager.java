package com.zaltatro.common.base.innerpager.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;

import com.zaltatro.common.base.ViewPager;

/**
 * A pager that sits inside another horizontally scrolling container (an outer pager). A swipe
 * past its first or last page is offered to its {@link PageEdgeCallback}: when the callback
 * handles that edge the swipe stays here, else it goes to the outer container.
 */
public class InnerViewPager extends ViewPager {

    /** Asked when a swipe goes past the first (left) or last (right) page; true keeps it here. */
    public interface PageEdgeCallback {
        boolean handleLeftEdge();

        boolean handleRightEdge();
    }

    private PageEdgeCallback pageEdgeCallback;
    private float downX;

    public InnerViewPager(Context context) {
        super(context);
    }

    public InnerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPageEdgeCallback(PageEdgeCallback callback) {
        pageEdgeCallback = callback;
    }

    /**
     * Keeps count pages on each side of the current one built; with layoutNow the pager lays the
     * pages out again at once instead of at its next pass.
     */
    public void setPreloadCount(int count, boolean layoutNow) {
        setOffscreenPageLimit(count);
        if (layoutNow) {
            requestLayout();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        ViewParent parent = getParent();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(keepsSwipe(ev.getX() - downX));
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

    /** Whether a swipe by dx stays in this pager: inside its pages, or at an edge it handles. */
    private boolean keepsSwipe(float dx) {
        int count = getAdapter() == null ? 0 : getAdapter().getCount();
        int current = getCurrentItem();
        if (dx > 0 && current == 0) {
            return pageEdgeCallback != null && pageEdgeCallback.handleLeftEdge();
        }
        if (dx < 0 && current >= count - 1) {
            return pageEdgeCallback != null && pageEdgeCallback.handleRightEdge();
        }
        return true;
    }
}
