package com.zaltatro.android.app.tabting.adapter;

import android.text.TextUtils;

import com.zaltatro.common.base.maincontainer.MainContainerPage;
import com.zaltatro.common.utils.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class PlayStateDelegate implements PlayStateListener {
    /**
     * These lists are static, so all instances share them.
     */
    private static List<String> reportedIds;
    private static List<String> reportedKeys;
    /**
     * Starts paused until a resume callback arrives. onPause forwards the event without changing
     * this flag.
     */
    private boolean paused = true;
    private PlayStateListener listener;

    /**
     * Each new delegate clears the shared history, which resets deduplication for every existing
     * instance too.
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
    public void onTabChange(MainContainerPage baseFragment) {
        // baseFragment must be non-null, since its name is read before the listener check.
        DebugLog.print("XSVListPlayStateDelegate", "onTabChange " + baseFragment.getName());
        if (listener != null) {
            listener.onTabChange(baseFragment);
        }
    }

    @Override
    public void onScrollingChanged(boolean isScrolling) {
        DebugLog.print("XSVListPlayStateDelegate", "isScrolling " + isScrolling);
        if (listener != null) {
            listener.onScrollingChanged(isScrolling);
        }
    }

    @Override
    public void onPause() {
        if (listener != null) {
            listener.onPause();
        }
    }

    @Override
    public void onSubTabChange(int pageIndex, boolean fansMode) {
        DebugLog.print("XSVListPlayStateDelegate", "onAgentSubTabChange " + pageIndex);
        if (listener != null) {
            listener.onSubTabChange(pageIndex, fansMode);
        }
    }

    @Override
    public void onAgentFragmentResume() {
        paused = false;
        DebugLog.print("XSVListPlayStateDelegate", "onAgentFragmentResume ");
        if (listener != null) {
            listener.onAgentFragmentResume();
        }
    }

    @Override
    public void onAgentResume() {
        paused = false;
        DebugLog.print("XSVListPlayStateDelegate", "onAgentResume ");
        if (listener != null) {
            listener.onAgentResume();
        }
    }

    @Override
    public void onAgentFragmentPause() {
        paused = true;
        DebugLog.print("XSVListPlayStateDelegate", "onAgentFragmentPause ");
        if (listener != null) {
            listener.onAgentFragmentPause();
        }
    }

    @Override
    public void onAgentPause() {
        paused = true;
        DebugLog.print("XSVListPlayStateDelegate", "onAgentPause ");
        if (listener != null) {
            listener.onAgentPause();
        }
    }

    /**
     * Returns false only the first time a non-empty id is seen, and records it. Empty ids and
     * repeats return true.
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
     * Same rule as tryReportId, applied to the separate key history.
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
