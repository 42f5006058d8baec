/*
 * Declares the contracts between the purchased list and its view: PurchasedView adds a data
 * listener, range updates, refresh state and a first-start wait on top of the retry and status
 * views, and ViewCallback reports state, availability, the visible range and progress.
 */
package com.zaltatro.android.audiobook.asset.purchased;

import com.zaltatro.android.audiobook.contract.ViewContract;

public interface PurchasedContract {
    interface PurchasedView extends
            ViewContract.RetryView,
            ViewContract.StatusView {

        void setDataListener(PurchasedPageResult listener);

        void onItemRangeChanged(int itemCount, int startPosition, int endPosition);

        void setRefreshing(boolean refreshing);

        void waitForFragmentFirstStart();
    }

    interface ViewCallback {
        void onStateChanged(int state);
        boolean isAvailable();
        void onRangeChanged(int firstVisibleItem, int lastVisibleItem);
        void onProgressChanged(int progressType, int currentSize, boolean forceRefresh);
    }
}
