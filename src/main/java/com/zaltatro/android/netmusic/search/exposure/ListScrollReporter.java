/*
 * When the observed list stops scrolling, estimates which adapter positions are on screen and
 * passes each one to collectItem. The estimate uses an available height computed once at
 * construction, plus the subclass's item and header heights. Subclasses append text to a shared
 * StringBuilder and items to a list. reportVisibleItems then sends the text, minus its last
 * character, to reportItems and the list to uploadItems, both with the current suffix. reset
 * starts fresh id lists and buffers for a new keyword.
 */
package com.zaltatro.android.netmusic.search.exposure;

import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.AbstractKGAdapter;
import com.zaltatro.common.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Computes the list items visible once scrolling stops and hands them to subclasses for reporting.
 */
@SuppressWarnings("rawtypes")
public abstract class ListScrollReporter implements AbsListView.OnScrollListener {

    private String suffix;

    private int visibleCount;
    private int firstPosition;
    private int availableHeight;

    private AbstractKGAdapter adapter;
    private final ListView listView;

    private String keyword;

    /**
     * Both id lists are handed to every collectItem call and persist across scroll reports; only
     * reset replaces them.
     */
    private ArrayList<String> pendingIds;
    private ArrayList<String> reportedIds;
    /**
     * Cleared at the start of each report, so it holds only the current visible range's text.
     */
    private StringBuilder resultBuilder = new StringBuilder();
    private ArrayList<SearchHintItem> pendingItems = new ArrayList<>();

    /**
     * The available height is computed once here, so later screen or dimension changes are not
     * picked up; the suffix starts empty.
     */
    public ListScrollReporter(ListView listView, AbstractKGAdapter adapter, String keyword) {
        this.listView = listView;
        this.adapter = adapter;
        computeAvailableHeight();
        reset(keyword, "");
    }

    // Screen height minus the status bar and the fixed dimensions above the list
    private void computeAvailableHeight() {
        int searchBox = KGApplication.getContext().getResources().getDimensionPixelSize(R.dimen.eh);
        int brandInfo = KGApplication.getContext().getResources().getDimensionPixelSize(R.dimen.oh);
        int deviceHeight = DisplayUtil.getScreenHeight(KGCommonApplication.getContext());
        int tabStrip = KGApplication.getContext().getResources().getDimensionPixelSize(R.dimen.a67);
        int statusHeight = 0;
        // The status bar height is subtracted only on API level 19 and above; below that it counts
        // as zero.
        if (DisplayUtils.getSdkInt() >= 19) {
            statusHeight = DisplayUtils.getStatusBarHeight(KGApplication.getContext());
        }

        // Example: a 1920 screen minus status 60, brand 100, tab 80 and search 140 leaves 1540
        // pixels for list rows.
        availableHeight = deviceHeight - (statusHeight + brandInfo + tabStrip + searchBox);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            reportVisibleItems();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    public void reset(String keyword, String suffix) {
        this.keyword = keyword;
        this.suffix = suffix;
        this.pendingIds = new ArrayList<String>(30);
        this.reportedIds = new ArrayList<String>(30);
        this.resultBuilder = new StringBuilder();
        this.pendingItems = new ArrayList<SearchHintItem>();
    }

    /**
     * The visible range must be updated before the loop, because visibleCount and firstPosition
     * are read right after; the buffers are emptied even when the adapter is null.
     */
    public void reportVisibleItems() {
        updateVisibleRange();

        resultBuilder.delete(0, resultBuilder.length());
        pendingItems.clear();

        if (adapter == null) {
            return;
        }

        int adapterCount = adapter.getCount();
        for (int i = 0; i < visibleCount; i++) {
            int position = firstPosition + i;
            // Positions past the adapter's end are skipped; collectItem receives a 1-based
            // position.
            if (position < adapterCount) {
                collectItem(adapter.getItem(position), resultBuilder, pendingItems,
                        pendingIds, reportedIds, position + 1);
            }
        }

        String result = resultBuilder.toString();
        if (!TextUtils.isEmpty(result)) {
            // The last appended character is dropped before reporting, and reportItems is skipped
            // entirely when nothing was appended.
            String temp = result.substring(0, result.length() - 1);
            reportItems(temp, suffix);
        }

        // uploadItems runs only when at least one item was collected.
        if (CollectionUtils.isNotEmpty(pendingItems)) {
            uploadItems(pendingItems, suffix);
        }
    }

    private void updateVisibleRange() {
        View firstVisibleView = listView.getChildAt(0);
        // With no child laid out, the range is empty, so nothing is reported.
        if (firstVisibleView == null) {
            visibleCount = 0;
            return;
        }

        int firstVisiblePostion = listView.getFirstVisiblePosition();
        int listHeightTemp;
        // While the header is at the top, its height stands in for the first row's height.
        if (getHeaderHeight() > 0 && firstVisiblePostion == 0) {
            listHeightTemp = getHeaderHeight() + firstVisibleView.getTop();
        } else {
            listHeightTemp = getItemHeight() + firstVisibleView.getTop();
        }
        // count how many item heights still fit into the available height
        visibleCount = 0;
        // The loop needs a positive getItemHeight to end. Example: available 1000, item height
        // 100, top -30 gives a start of 70; it counts rows while 70 + n*100 < 1000, stopping at n
        // = 10.
        while (availableHeight > listHeightTemp + visibleCount * getItemHeight()) {
            visibleCount++;
        }
        // Adds the row whose bottom edge crosses the available height, so the partly shown last
        // row is included (11 in the example).
        visibleCount++;
        firstPosition = firstVisiblePostion;

        // The header row took the first height slot, so the count drops by one while firstPosition
        // stays 0.
        if (getHeaderHeight() > 0 && firstVisiblePostion == 0 && visibleCount > 0) {
            visibleCount--;
        }

        DebugLog.debug(getLogTag(), "visibleCount:" + visibleCount + " firstPosition:" + firstPosition);
    }

    /**
     * Receives the collected text without its final character, plus the current suffix.
     */
    abstract void reportItems(String str, String str2);

    public abstract int getItemHeight();

    /**
     * Called once per visible position with the shared builder, item list, both id lists, and the
     * 1-based position.
     */
    public abstract void collectItem(Object obj, StringBuilder sb, List<SearchHintItem> list,
            ArrayList<String> arrayList, ArrayList<String> arrayList2, int pos);

    protected String getKeyword() {
        return keyword;
    }

    abstract void uploadItems(ArrayList<SearchHintItem> arrayList, String str);

    public abstract String getLogTag();

    /**
     * A zero default turns off every header branch in updateVisibleRange.
     */
    protected int getHeaderHeight() {
        return 0;
    }
}
