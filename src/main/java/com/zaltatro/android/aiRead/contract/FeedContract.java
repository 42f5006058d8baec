package com.zaltatro.android.aiRead.contract;

import com.zaltatro.android.aiRead.entity.AINavFlowListModel;

/**
 * The AI-read feed page as its second version (AIReadMainNewFragment) names it: the same feed that
 * {@link com.zaltatro.android.aiRead.presenter.FeedPresenter} loads, with the failed state shown by
 * showErrorState and the pages handed over as the first one (onFeedLoaded) and every later one, or
 * a pull-down's fresh first page (onFeedUpdated); null after a failed request.
 */
public interface FeedContract {

    interface FeedView {
        void showLoadingState();

        void showErrorState();

        void showContentState();

        /** Called off the main thread before a result is handed over: waits until the page has started. */
        void waitForFirstStart();

        void onFeedLoaded(AINavFlowListModel model);

        void onFeedUpdated(AINavFlowListModel model);
    }
}
