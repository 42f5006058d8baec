package com.zaltatro.android.netmusic.discovery.exposure;

import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.widget.ListAdapter;

import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.widget.AbstractKGRecyclerAdapter;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Reports which playlist rows of a page the user saw: the rows whose adapter view type is one of
 * the given types, each once, under the page's source path and key. While tracking is enabled the
 * list's scroll callbacks report the rows on screen whenever it comes to rest; report() reports a
 * range at once, enabled or not.
 */
public class ExposureTracker extends ListExposureHandler {
    private final List<Integer> itemTypes;
    private final Set<String> reported = new HashSet<>();
    private String sourcePath = "";
    private String pageKey = "";
    private int mode;

    /** itemTypes: the adapter view types of the rows that count. */
    public ExposureTracker(List<Integer> itemTypes) {
        this.itemTypes = itemTypes == null ? new ArrayList<Integer>() : new ArrayList<>(itemTypes);
    }

    public void setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath == null ? "" : sourcePath;
    }

    /** The key of the page the rows are reported under. */
    public void setPageKey(String pageKey) {
        this.pageKey = pageKey == null ? "" : pageKey;
    }

    /** 1: a row counts once while the tracker lives; 0 (the default): once per showing of the page, see pause(). */
    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Reports now the rows of the message's range: arg1 the first position, arg2 how many rows,
     * obj the adapter.
     */
    public void report(Message msg, RecyclerView recyclerView) {
        if (msg != null) {
            reportRows(msg.obj, msg.arg1, msg.arg2);
        }
    }

    @Override
    protected boolean handleExposureMessage(Message msg) {
        if (isEnabled()) {
            reportRows(msg.obj, msg.arg1, msg.arg2);
        }
        return true;
    }

    /** Forgets the rows reported, so that they count again. */
    public void clear() {
        synchronized (reported) {
            reported.clear();
        }
    }

    /** The page is hidden: unless mode is 1, its rows count again when it shows anew. */
    public void pause() {
        if (mode != 1) {
            clear();
        }
    }

    @Override
    public void release() {
        super.release();
        clear();
    }

    private void reportRows(Object adapter, int first, int count) {
        if (first < 0 || count <= 0) {
            return;
        }
        ListAdapter listAdapter = adapter instanceof RecyclerView.Adapter ? null : unwrapAdapter(adapter);
        RecyclerView.Adapter recyclerAdapter = adapter instanceof RecyclerView.Adapter ? (RecyclerView.Adapter) adapter : null;
        if (listAdapter == null && recyclerAdapter == null) {
            return;
        }
        int total = recyclerAdapter != null ? recyclerAdapter.getItemCount() : listAdapter.getCount();
        StringBuilder ids = new StringBuilder();
        synchronized (reported) {
            for (int i = first; i < first + count && i < total; i++) {
                int type = recyclerAdapter != null ? recyclerAdapter.getItemViewType(i) : listAdapter.getItemViewType(i);
                if (!itemTypes.contains(type)) {
                    continue;
                }
                Object item = recyclerAdapter instanceof AbstractKGRecyclerAdapter
                        ? ((AbstractKGRecyclerAdapter) recyclerAdapter).getItem(i)
                        : listAdapter != null ? listAdapter.getItem(i) : null;
                String id = rowId(item, i);
                if (reported.add(id)) {
                    ids.append(ids.length() == 0 ? "" : ",").append(id);
                }
            }
        }
        if (ids.length() > 0) {
            StatisticsReporter.report(new EasyTraceTask(KGCommonApplication.getContext(),
                    EasyTraceEvent.PLAYLIST_EXPOSURE, sourcePath)
                    .setSvar1(pageKey)
                    .setSvar2(ids.toString()));
        }
    }

    /** A playlist row by its cloud id (else its list id), any other row by its position. */
    private static String rowId(Object item, int position) {
        if (item instanceof Playlist) {
            Playlist playlist = (Playlist) item;
            return TextUtils.isEmpty(playlist.getCloudId()) ? String.valueOf(playlist.getListId()) : playlist.getCloudId();
        }
        return String.valueOf(position);
    }
}
