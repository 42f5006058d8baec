package com.zaltatro.shortvideo.expose;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Reports the items (of type T) of a list that the user has seen, each at most once until {@link #clear()}.
 * The list screen passes the range of visible positions (see {@link #findTargetItem}); every item
 * in that range that the filter accepts and that was not reported before goes to
 * {@link #onHandleReportEvent(Object)} and {@link #onHandleBIEvent(Object)} one by one, then all
 * of them together to {@link #onHandleReportEvent(List)}.
 */
public abstract class SvAbsExposePresenter<T> {

    private final Set<Object> exposed = new HashSet<>();
    private ISvFilterBuilder filterBuilder;

    public void setFilterBuilder(ISvFilterBuilder filterBuilder) {
        this.filterBuilder = filterBuilder;
    }

    /** Forgets what was reported, so every item counts as new again. */
    public void clear() {
        exposed.clear();
    }

    /**
     * Reports the new items among data[start..end] (both ends included, clipped to the list).
     */
    public void onExpose(int start, int end, List data) {
        if (data == null || data.isEmpty() || start > end) {
            return;
        }
        int from = Math.max(0, start);
        int to = Math.min(data.size() - 1, end);
        List<T> fresh = new ArrayList<>();
        for (int i = from; i <= to; i++) {
            Object item = data.get(i);
            if (item == null) {
                continue;
            }
            if (filterBuilder != null && !filterBuilder.filter(i, item)) {
                continue;
            }
            if (exposed.add(item)) {
                @SuppressWarnings("unchecked")
                T typed = (T) item;
                fresh.add(typed);
                onHandleReportEvent(item);
                onHandleBIEvent(item);
            }
        }
        if (!fresh.isEmpty()) {
            onHandleReportEvent(fresh);
        }
    }

    /** One newly seen item, for the statistics events. */
    protected abstract void onHandleReportEvent(Object data);

    /** One newly seen item, for the BI events. */
    protected abstract void onHandleBIEvent(Object data);

    /** All the items newly seen in one onExpose call, in list order. */
    protected abstract void onHandleReportEvent(List<T> data);

    /**
     * The first and last positions between first and last (the layout manager's visible range)
     * whose item view shows at least the given fraction of its height (vertical lists) or width;
     * null when none does or the range is empty.
     */
    public static int[] findTargetItem(int first, int last, float visibleRatio, boolean vertical,
                                       RecyclerView recyclerView) {
        if (recyclerView == null || recyclerView.getLayoutManager() == null || first < 0 || last < first) {
            return null;
        }
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        Rect rect = new Rect();
        int start = -1;
        int end = -1;
        for (int position = first; position <= last; position++) {
            View view = layoutManager.findViewByPosition(position);
            if (view == null || !view.getLocalVisibleRect(rect)) {
                continue;
            }
            int size = vertical ? view.getHeight() : view.getWidth();
            int shown = vertical ? rect.height() : rect.width();
            if (size > 0 && shown >= size * visibleRatio) {
                if (start < 0) {
                    start = position;
                }
                end = position;
            }
        }
        return start < 0 ? null : new int[]{start, end};
    }
}
