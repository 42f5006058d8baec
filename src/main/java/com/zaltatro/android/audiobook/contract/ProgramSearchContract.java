package com.zaltatro.android.audiobook.contract;

import com.zaltatro.framework.netmusic.entity.SingerDetail;

/**
 * The program search page: the presenter runs a keyword's search and its further pages, the page
 * shows the results, the load states and the saved history.
 */
public interface ProgramSearchContract {

    interface View {
        /** A page of results arrived; hasMore tells whether another can load. */
        void onLoadComplete(boolean hasMore, boolean enabled);

        void onLoadError(int what, String msg);

        void onDataEmpty();

        /** The first results of a search. */
        void onDetailLoaded(SingerDetail detail);

        /** The results of a further page. */
        void onDetailRefreshed(SingerDetail detail);

        void onHistoryLoaded(String[] history);

        void showLoading();

        void showRetry();

        void showContent();

        void showEmpty();

        void clearResults();

        /** Called off the main thread before a result is shown: waits until the page has started once. */
        void onReadyForFirstStart();
    }

    interface Presenter {
        /** Forgets the current search and reads the saved history. */
        void reset();

        void requestSearch(String keyword);

        boolean canLoadMore();

        void loadMore(String keyword);

        void destroy();
    }
}
