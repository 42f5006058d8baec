package com.zaltatro.android.netmusic.search.exposure;

import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.netmusic.bills.classfication.entity.AlbumSong;
import com.zaltatro.android.netmusic.search.trace.SearchTraceReporter;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.AbstractKGAdapter;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.KeywordTraceTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Reports the playlists of the search's playlist tab that come into view once the list stops
 * scrolling, each once per search: "id:rank" entries, with the page path and the search words.
 */
public class ExposureTracker extends ListScrollReporter {
    private String pagePath;
    private boolean cancelled;

    /** The list must already have its adapter. */
    public ExposureTracker(ListView listView, String pagePath, String keyword) {
        super(listView, adapterOf(listView), keyword);
        this.pagePath = pagePath;
    }

    private static AbstractKGAdapter adapterOf(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return adapter instanceof AbstractKGAdapter ? (AbstractKGAdapter) adapter : null;
    }

    /** Starts over for a new search: the rows of the new result are reported again. */
    public void track(String pagePath, String keyword) {
        this.pagePath = pagePath;
        this.cancelled = false;
        reset(keyword, "");
    }

    /** Starts over for the current search words. */
    public void reset() {
        reset(getKeyword(), "");
    }

    /** Nothing more is reported until the next track. */
    public void cancel() {
        cancelled = true;
    }

    @Override
    public void reportVisibleItems() {
        if (!cancelled) {
            super.reportVisibleItems();
        }
    }

    @Override
    public int getItemHeight() {
        return DisplayUtils.dp2px(72.0F);
    }

    @Override
    void reportItems(String items, String suffix) {
        KeywordTraceTask task = new KeywordTraceTask(KGApplication.getContext(), EasyTraceKeys.SEARCH_ALL_BILLS_EXPOSE);
        task.setSource(pagePath);
        task.setKeyword(getKeyword());
        task.setAbsSvar3(items);
        SearchTraceReporter.traceEvent(task);
    }

    @Override
    public void collectItem(Object item, StringBuilder builder, List<SearchHintItem> newItems,
            ArrayList<String> reportedIds, ArrayList<String> reportedTitles, int rank) {
        if (!(item instanceof AlbumSong)) {
            return;
        }
        String id = ((AlbumSong) item).getDisplayOrId();
        if (reportedIds.contains(id)) {
            return;
        }
        reportedIds.add(id);
        builder.append(id).append(":").append(rank).append(",");
    }

    @Override
    void uploadItems(ArrayList<SearchHintItem> items, String suffix) {
    }

    @Override
    public String getLogTag() {
        return "SearchSpecialExposure";
    }
}
