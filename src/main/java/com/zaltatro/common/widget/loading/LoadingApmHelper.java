package com.zaltatro.common.widget.loading;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

/**
 * Measures one showing of a loading view: from its start to its end, and whether it outlasted its
 * wait. The finished measures of the current trace are kept until the trace is reset.
 */
public class LoadingApmHelper {

    /** A loading view that tells which page and kind of loading it shows. */
    public interface LoadingView {
        int getPageId();

        int getType();

        long getTimestamp();
    }

    /** One finished loading: its page, kind, duration (ms) and whether it timed out. */
    public static final class Record {
        public final int pageId;
        public final int type;
        public final long durationMs;
        public final boolean timedOut;

        Record(int pageId, int type, long durationMs, boolean timedOut) {
            this.pageId = pageId;
            this.type = type;
            this.durationMs = durationMs;
            this.timedOut = timedOut;
        }
    }

    private static final int MAX_RECORDS = 50;
    private static final List<Record> TRACE = new ArrayList<>();

    private final LoadingView view;
    private final long start = SystemClock.elapsedRealtime();
    private boolean timedOut;
    private boolean ended;

    public LoadingApmHelper(LoadingView view) {
        this.view = view;
    }

    public void onLoadingTimeout() {
        timedOut = true;
    }

    public void onLoadingEnd() {
        if (ended) {
            return;
        }
        ended = true;
        Record record = new Record(view.getPageId(), view.getType(), SystemClock.elapsedRealtime() - start, timedOut);
        synchronized (TRACE) {
            if (TRACE.size() >= MAX_RECORDS) {
                TRACE.remove(0);
            }
            TRACE.add(record);
        }
    }

    public static List<Record> getTrace() {
        synchronized (TRACE) {
            return new ArrayList<>(TRACE);
        }
    }

    public static void resetTrace() {
        synchronized (TRACE) {
            TRACE.clear();
        }
    }

    public static void reset() {
        resetTrace();
    }
}
