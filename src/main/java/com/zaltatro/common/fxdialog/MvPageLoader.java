package com.zaltatro.common.fxdialog;

import com.zaltatro.common.fxdialog.model.FollowLiveDataResult;

/**
 * The state of the followed-singers list as FxDialogManager fetches it: whether a fetch is under
 * way, how many live rooms the server counts (total) and how many singers the user follows. A
 * page that comes back empty caps the total at the rooms the panel has loaded, so the panel stops
 * asking for more.
 */
public class MvPageLoader {
    private static final MvPageLoader INSTANCE = new MvPageLoader();

    private int loadingCount;
    private int totalCount;
    private int followCount;

    public static MvPageLoader getInstance() {
        return INSTANCE;
    }

    public synchronized boolean isLoading() {
        return loadingCount > 0;
    }

    public synchronized int getTotalCount() {
        return totalCount;
    }

    public synchronized int getFollowCount() {
        return followCount;
    }

    public synchronized void updateLoadedCount(int count) {
        totalCount = count;
    }

    synchronized void onLoadStarted() {
        loadingCount++;
    }

    /** Takes the counts of a fetch that the server answered with a valid code. */
    synchronized void onLoadFinished(FollowLiveDataResult result) {
        if (loadingCount > 0) {
            loadingCount--;
        }
        if (result != null && result.isValidCode()) {
            totalCount = result.total;
            followCount = result.followCount;
        }
    }
}
