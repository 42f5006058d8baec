package com.zaltatro.android.netmusic.discovery.dailybills;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Moves the daily recommendation page's header background with its list: while the list's first
 * row shows, the header follows that row up (and fades as it goes); once the row has left, the
 * header stays out of sight.
 */
public class HeaderScrollHelper {

    private final ListView listView;
    private final View headerView;

    public HeaderScrollHelper(ListView listView, View headerView) {
        this.listView = listView;
        this.headerView = headerView;
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            update(view.getFirstVisiblePosition());
        }
    }

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        update(firstVisibleItem);
    }

    private void update(int firstVisibleItem) {
        if (headerView == null || listView == null) {
            return;
        }
        int height = headerView.getHeight();
        if (firstVisibleItem > 0 || listView.getChildCount() == 0) {
            headerView.setTranslationY(-height);
            headerView.setAlpha(0f);
            return;
        }
        int top = Math.min(0, listView.getChildAt(0).getTop());
        headerView.setTranslationY(top);
        headerView.setAlpha(height > 0 ? Math.max(0f, 1f + (float) top / height) : 1f);
    }
}
