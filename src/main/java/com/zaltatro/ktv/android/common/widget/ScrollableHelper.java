package com.zaltatro.ktv.android.common.widget;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.tencent.smtt.sdk.WebView;

/**
 * Tells a {@link KtvScrollableLayout} whether the list under its header stands at its top, so
 * that a downward drag opens the header again instead of scrolling the list. The page that shows
 * the list hands it in as a {@link ScrollableContainer}.
 */
public class ScrollableHelper {

    /** A page whose scrolling view sits under a KtvScrollableLayout's header. */
    public interface ScrollableContainer {
        View getScrollableView();
    }

    private ScrollableContainer currentContainer;

    public ScrollableHelper() {
    }

    public void setCurrentScrollableContainer(ScrollableContainer container) {
        this.currentContainer = container;
    }

    /** The scrolling view itself stands for the page that shows it. */
    public void setCurrentScrollableContainer(final View scrollableView) {
        setCurrentScrollableContainer(scrollableView == null ? null : new ScrollableContainer() {
            @Override
            public View getScrollableView() {
                return scrollableView;
            }
        });
    }

    public View getScrollableView() {
        return currentContainer == null ? null : currentContainer.getScrollableView();
    }

    public boolean hasScrollableView() {
        return getScrollableView() != null;
    }

    /** Whether the current list stands at its top; with no list, the header is free to move. */
    public boolean isTop() {
        View view = getScrollableView();
        if (view == null || !view.isShown()) {
            return true;
        }
        if (view instanceof AdapterView) {
            return isAdapterViewTop((AdapterView<?>) view);
        }
        if (view instanceof ScrollView) {
            return isScrollViewTop((ScrollView) view);
        }
        if (view instanceof RecyclerView) {
            return isRecyclerViewTop((RecyclerView) view);
        }
        if (view instanceof WebView) {
            return isWebViewTop((WebView) view);
        }
        if (view instanceof LinearLayout) {
            return isLinearLayoutTop((LinearLayout) view);
        }
        return !view.canScrollVertically(-1);
    }

    public static boolean isAdapterViewTop(AdapterView<?> view) {
        if (view == null) {
            return true;
        }
        if (view.getFirstVisiblePosition() > 0) {
            return false;
        }
        View first = view.getChildAt(0);
        return first == null || first.getTop() >= view.getPaddingTop();
    }

    public static boolean isScrollViewTop(ScrollView view) {
        return view == null || view.getScrollY() <= 0;
    }

    public static boolean isRecyclerViewTop(RecyclerView view) {
        if (view == null) {
            return true;
        }
        RecyclerView.LayoutManager manager = view.getLayoutManager();
        if (manager instanceof LinearLayoutManager) {
            int first = ((LinearLayoutManager) manager).findFirstVisibleItemPosition();
            View child = view.getChildAt(0);
            return first <= 0 && (child == null || child.getTop() >= view.getPaddingTop());
        }
        return !view.canScrollVertically(-1);
    }

    public static boolean isWebViewTop(WebView view) {
        return view == null || view.getWebScrollY() <= 0;
    }

    public static boolean isLinearLayoutTop(LinearLayout view) {
        return view == null || view.getScrollY() <= 0;
    }
}
