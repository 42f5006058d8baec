package com.zaltatro.android.aiRead.presenter;

import com.zaltatro.android.aiRead.entity.AINavFlowListModel;

/**
 * The AI-read main page's feed of recommended works: the presenter loads the first page when it
 * starts, then further pages (or, on a pull-down, a fresh first page); the view shows its states
 * and each page that comes back (null after a failed request).
 */
public interface FeedContract {

    interface FeedView {
        void showLoadingState();

        void hideAllStates();

        void showContentState();

        /** Called off the main thread before a result is handed over: waits until the page has started. */
        void waitForFirstStart();

        void onFirstPageLoaded(AINavFlowListModel model);

        void onNextPageLoaded(AINavFlowListModel model);
    }
}
