package com.zaltatro.android.audiobook.minebook.contract;

import com.zaltatro.framework.netmusic.bills.protocol.BillInfo;

/**
 * The "my radio" page: an anchor's programs, loaded page by page.
 */
public interface MineBookContract {

    interface MineBookView {
        /** The first page came back without programs. */
        void showEmpty();

        /** A page of programs to add to the list. */
        void showResult(BillInfo.BillsResult result);

        /** The first page failed; result is the failed answer, or null when there was none. */
        void showLoadError(BillInfo.BillsResult result);

        /** A page finished loading: whether it was empty, and whether another page can follow. */
        void onLoadComplete(boolean isEmpty, boolean hasNextPage);

        /** A page failed, with the message for the list's footer. */
        void onLoadError(int code, String message);
    }

    interface Presenter {
        /** Loads the given page (from 1) of the anchor's programs. */
        void loadPage(long singerId, int page);

        /** Drops the requests still running; the page is going away. */
        void release();
    }
}
