package com.zaltatro.android.musiccircle.dynamic;

import android.content.Context;

import com.zaltatro.android.app.common.comment.helper.CommentFollowManager;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.musiccircle.adapter2.DynamicListAdapter;

/**
 * Pairs the presenter of a music-circle feed tab with the tab that shows it. The presenter loads
 * the pages of dynamics into the tab's adapter and tells the tab which state to show.
 */
public interface FeedContract {

    /** Loads a feed: the dynamic-list presenter, as a feed tab drives it. */
    interface FeedPresenterContract extends DynamicContract.DynamicPresenter {
    }

    /** The feed tab as its presenter sees it. */
    interface FeedView {

        /** The list the loaded dynamics are put into. */
        DynamicListAdapter getAdapter();

        DelegateFragment getFragment();

        /** For the presenter's toasts, dialogs, strings and the network check before following. */
        Context getHostContext();

        /** Whether the tab is on screen; a finished first page hides the loading view only then. */
        boolean isVisible();

        void showLoading();

        void hideLoading();

        /** Nothing to show: no dynamics, or no network. */
        void showEmptyView();

        void hideEmptyView();

        void setHasMore(boolean hasMore);

        void showHint(String content);

        /** The follow state of a user changed: shown as followed (true) or not. */
        void showFooter(boolean isShow, String userId);

        /** The helper that follows and likes from the rows; the rows redraw when asked. */
        void bindCommentHelper(CommentFollowManager commentHelper, boolean needRefreshAdapter);
    }
}
