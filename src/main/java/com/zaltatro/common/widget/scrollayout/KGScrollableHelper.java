package com.zaltatro.common.widget.scrollayout;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ScrollView;

/**
 * Tells a {@link KGScrollableLayout} whether the list under its header stands at its top, so that
 * a downward drag opens the header again instead of scrolling the list. The page (or tab) that
 * shows the list hands itself in as the current {@link ScrollableContainer}.
 */
public class KGScrollableHelper {

    /** A page whose scrolling view sits under a KGScrollableLayout's header. */
    public interface ScrollableContainer {
        View getScrollableView();
    }

    private ScrollableContainer currentContainer;

    public void setCurrentScrollableContainer(ScrollableContainer container) {
        this.currentContainer = container;
    }

    public View getScrollableView() {
        return currentContainer == null ? null : currentContainer.getScrollableView();
    }

    /** Whether the current list stands at its top; with no list shown, the header is free to move. */
    public boolean isTop() {
        View view = getScrollableView();
        if (view == null || !view.isShown()) {
            return true;
        }
        if (view instanceof AdapterView) {
            AdapterView<?> adapterView = (AdapterView<?>) view;
            if (adapterView.getFirstVisiblePosition() > 0) {
                return false;
            }
            View first = adapterView.getChildAt(0);
            return first == null || first.getTop() >= adapterView.getPaddingTop();
        }
        if (view instanceof ScrollView) {
            return view.getScrollY() <= 0;
        }
        if (view instanceof RecyclerView) {
            RecyclerView recyclerView = (RecyclerView) view;
            RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
            if (manager instanceof LinearLayoutManager) {
                int first = ((LinearLayoutManager) manager).findFirstVisibleItemPosition();
                View child = recyclerView.getChildAt(0);
                return first <= 0 && (child == null || child.getTop() >= recyclerView.getPaddingTop());
            }
        }
        return !view.canScrollVertically(-1);
    }
}
