package com.zaltatro.android.netmusic.search.exposure;

import android.widget.AbsListView;
import android.widget.ListView;

import com.zaltatro.android.netmusic.search.SearchIdSource;
import com.zaltatro.android.netmusic.search.adapter.SearchResultAdapter;
import com.zaltatro.framework.netmusic.entity.SongGroup;

import java.util.HashSet;
import java.util.Set;

/**
 * Finds the rows of the song search results that came into view and hands each one to the
 * listener once per result list: when the list stops scrolling, when a page was shown and
 * when the rows were refreshed.
 */
public class SearchExposureHelper {

    public interface ExposureListener {
        /** A row came into view; position is its index in the adapter. */
        void onItemExposed(SongGroup item, int position);
    }

    private final ListView listView;
    private final SearchResultAdapter adapter;
    private ExposureListener listener;
    /** The rows already handed on since the last first page. */
    private final Set<SongGroup> exposed = new HashSet<>();

    /** The keyword and the page's ids are the song tab's own; the listener reports with them. */
    public SearchExposureHelper(ListView listView, SearchResultAdapter adapter, String keyword,
                                SearchIdSource idSource) {
        this.listView = listView;
        this.adapter = adapter;
    }

    public void setExposureListener(ExposureListener listener) {
        this.listener = listener;
    }

    /** Called with each first page of results (of the tab named): its rows start a new set. */
    public void setTabName(String tabName) {
        exposed.clear();
    }

    /** Hands on the rows in view that were not handed on yet. */
    public void checkExposure() {
        if (listView == null || adapter == null || listener == null) {
            return;
        }
        int headers = listView.getHeaderViewsCount();
        int last = listView.getLastVisiblePosition();
        for (int i = listView.getFirstVisiblePosition(); i <= last; i++) {
            int index = i - headers;
            if (index < 0 || index >= adapter.getCount()) {
                continue;
            }
            SongGroup item = adapter.getItem(index);
            if (item != null && exposed.add(item)) {
                listener.onItemExposed(item, index);
            }
        }
    }

    /** The rows changed (ads put in between): the rows in view are checked again. */
    public void refresh() {
        checkExposure();
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            checkExposure();
        }
    }

    public void release() {
        listener = null;
        exposed.clear();
    }
}
