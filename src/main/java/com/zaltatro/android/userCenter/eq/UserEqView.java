package com.zaltatro.android.userCenter.eq;

import com.zaltatro.android.app.eq.entity.EqResult;

/** The page of a user's sound effects as its presenter drives it. */
public interface UserEqView {

    /** The first page is on its way: the loading view replaces the list. */
    void showLoadingView();

    /** A page came back (or failed: null or a status other than 1). */
    void showResult(EqResult result);

    /** A later page is on its way: the list's footer shows it. */
    void showFooterLoading();

    void hideFooterLoading();

    /** The last page is in: scrolling to the end loads no more. */
    void disableLoadMore();
}
