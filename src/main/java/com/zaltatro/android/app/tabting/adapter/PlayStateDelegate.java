/*
 * Forwards play-state events to at most one optional listener and logs most of them: main-tab
 * changes, scrolling, page reset and selection, and fragment and host resume and pause. It also
 * keeps a paused flag that the resume and pause events flip. tryReportId and tryReportKey
 * de-duplicate report strings in static lists, so every instance shares them and each new instance
 * clears them.
 */
package com.zaltatro.android.app.tabting.adapter;

import android.text.TextUtils;

import com.zaltatro.common.base.maincontainer.MainContainerEvent;
import com.zaltatro.common.utils.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class PlayStateDelegate implements PlayStateListener {
    /**
     * Both lists are static and shared by all instances, and lookups scan linearly over every
     * string recorded since the last construction.
     */
    private static List<String> reportedIds;
    private static List<String> reportedKeys;
    /**
     * Starts paused until a resume callback arrives. dispatchPageReset forwards the event without changing
     * this flag.
     */
    private boolean paused = true;
    /**
     * Holds at most one receiver. While it is null, each dispatch only logs, and page reset does
     * nothing.
     */
    private PlayStateListener listener;

    /**
     * Creates the shared lists on first use and then clears them, so building a second delegate
     * discards what the first had recorded.
     */
    public PlayStateDelegate() {
        if (reportedIds == null) {
            reportedIds = new ArrayList<>();
        }
        if (reportedKeys == null) {
            reportedKeys = new ArrayList<>();
        }
        reportedIds.clear();
        reportedKeys.clear();
    }

    public void setListener(PlayStateListener listener) {
        DebugLog.print("XSVListPlayStateDelegate", "registered " + listener);
        this.listener = listener;
    }

    @Override
    public void dispatchMainEvent(MainContainerEvent baseFragment) {
        DebugLog.print("XSVListPlayStateDelegate", "onTabChange " + baseFragment.getName());
        if (listener != null) {
            listener.dispatchMainEvent(baseFragment);
        }
    }

    @Override
    public void dispatchScrollState(boolean isScrolling) {
        DebugLog.print("XSVListPlayStateDelegate", "isScrolling " + isScrolling);
        if (listener != null) {
            listener.dispatchScrollState(isScrolling);
        }
    }

    @Override
    public void dispatchPageReset() {
        if (listener != null) {
            listener.dispatchPageReset();
        }
    }

    @Override
    public void dispatchPageSelected(int pageIndex, boolean fansMode) {
        DebugLog.print("XSVListPlayStateDelegate", "onAgentSubTabChange " + pageIndex);
        if (listener != null) {
            listener.dispatchPageSelected(pageIndex, fansMode);
        }
    }

    @Override
    public void dispatchFragmentResume() {
        // The flag changes before forwarding, so a listener that calls isPaused() inside the
        // callback already sees the new value.
        paused = false;
        DebugLog.print("XSVListPlayStateDelegate", "onAgentFragmentResume ");
        if (listener != null) {
            listener.dispatchFragmentResume();
        }
    }

    @Override
    public void dispatchResume() {
        paused = false;
        DebugLog.print("XSVListPlayStateDelegate", "onAgentResume ");
        if (listener != null) {
            listener.dispatchResume();
        }
    }

    @Override
    public void dispatchFragmentPause() {
        paused = true;
        DebugLog.print("XSVListPlayStateDelegate", "onAgentFragmentPause ");
        if (listener != null) {
            listener.dispatchFragmentPause();
        }
    }

    @Override
    public void dispatchPause() {
        paused = true;
        DebugLog.print("XSVListPlayStateDelegate", "onAgentPause ");
        if (listener != null) {
            listener.dispatchPause();
        }
    }

    /**
     * Returns false only the first time a non-empty string is seen, and records it then. It
     * returns true for null, empty or repeated input, so a caller reports only on false. For
     * example, "x" gives false, then "x" again gives true until a new delegate is built.
     */
    public boolean tryReportId(String report) {
        if (TextUtils.isEmpty(report)) return true;
        if (reportedIds.contains(report)) {
            return true;
        }
        reportedIds.add(report);
        return false;
    }

    /**
     * Follows the same rule as tryReportId but uses its own list, so one string can pass once as
     * an id and once as a key.
     */
    public boolean tryReportKey(String report) {
        if (TextUtils.isEmpty(report)) return true;
        if (reportedKeys.contains(report)) {
            return true;
        }
        reportedKeys.add(report);
        return false;
    }

    public boolean isPaused() {
        return paused;
    }
}
