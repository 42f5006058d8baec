package com.zaltatro.android.audiobook.contract;

/**
 * The album pages' view states: the page that loads its album ({@link RetryView}) and the footer
 * under a paged list ({@link ListFooter}).
 */
public interface AlbumDetailContract {

    /** A page that shows its loading, content and retry states, and loads again on a retry. */
    interface RetryView extends ViewContract.RetryView {
        /** The load failed: the retry view shows. */
        void showRefresh();

        /** The failure state of the shared view contract is the retry view. */
        @Override
        default void onResume2() {
            showRefresh();
        }
    }

    /** The footer under a paged list: it offers loading more while more pages remain. */
    interface ListFooter {
        void setLoadMoreEnabled(boolean enabled);
    }
}
