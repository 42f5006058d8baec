/*
 * Reports one exposure event for the program rows currently on screen in a RecyclerView backed by
 * ProgramListenAdapter. reportVisibleItems reads the first and last visible positions from the
 * LinearLayoutManager, shifts both down by one and passes the range to reportExposure. That method
 * joins the program ids and report values of the non-null items into two comma-separated strings
 * and sends them in a single EasyTrace event.
 */
package com.zaltatro.android.audiobook.asset;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.zaltatro.android.aiRead.make.EasyTraceReporter;
import com.zaltatro.android.audiobook.entity.KGAudioListen;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

public class ProgramListExposureTracker {

    private RecyclerView recyclerView;
    private ProgramListenAdapter adapter;

    public ProgramListExposureTracker(
            RecyclerView recyclerView,
            ProgramListenAdapter adapter) {
        this.recyclerView = recyclerView;
        this.adapter = adapter;
    }

    /**
     * Uses the adapter argument, not the field. The loop runs visibleCount + 1 times, covering
     * start through start + visibleCount inclusive, and skips positions at or past getCount(); for
     * example, start 2 and visibleCount 3 with 10 items read positions 2, 3, 4 and 5.
     */
    public void reportExposure(
            ProgramListenAdapter adapter,
            int start, int visibleCount) {
        if (adapter == null) return;

        int count = adapter.getCount();
        StringBuilder ids = new StringBuilder();
        StringBuilder svars = new StringBuilder();
        int reported = 0;

        for (int i = 0; i <= visibleCount; i++) {
            int pos = start + i;
            if (pos < count) {
                KGAudioListen listen = adapter.getItem(pos);
                if (listen != null) {
                    // A comma goes before every item except the first one appended. If only
                    // one item is visible, nothing is joined.
                    if (reported++ > 0) {
                        ids.append(",");
                        svars.append(",");
                    }
                    ids.append(listen.getProgramId());
                    svars.append(listen.getReportSvar());
                }
            }
        }
        // The event is sent even when no item was appended, with both strings empty.
        EasyTraceReporter.reportSvar1To3(
                EasyTraceKeys.PROGRAM_EXPOSURE, "节目展示",
                ids.toString(), svars.toString());
    }

    public void reportVisibleItems() {
        // The cast needs a LinearLayoutManager or a subclass; the null check covers a RecyclerView
        // with no layout manager set.
        LinearLayoutManager layoutManager = (LinearLayoutManager)
                recyclerView.getLayoutManager();
        if (layoutManager == null) return;
        // Both positions are shifted down by one before use as item indexes: visible rows 1 to 4
        // give start 0, end 3 and visibleCount 3, so items 0 through 3 are reported.
        int start = layoutManager
                .findFirstVisibleItemPosition() - 1;
        int end = layoutManager
                .findLastVisibleItemPosition() - 1;
        int visibleCount = end - start;
        reportExposure(adapter, start, visibleCount);
    }
}
