package com.zaltatro.android.netmusic.search.trace;

import java.util.HashSet;
import java.util.Set;

/**
 * The traces one search has sent already, so each is sent once per search; cleared when a new
 * search starts.
 */
public class SearchTraceSession {
    private static final SearchTraceSession INSTANCE = new SearchTraceSession();

    private final Set<String> sent = new HashSet<>();
    private boolean enabled;

    public static SearchTraceSession getInstance() {
        return INSTANCE;
    }

    /** Returns true the first time a trace is marked in this search while the session is on. */
    public synchronized boolean markSent(String traceKey) {
        return enabled && sent.add(traceKey);
    }

    public synchronized void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public synchronized void clear() {
        sent.clear();
    }
}
