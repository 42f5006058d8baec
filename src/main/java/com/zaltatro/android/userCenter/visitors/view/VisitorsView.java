package com.zaltatro.android.userCenter.visitors.view;

import android.view.View;
import android.widget.AbsListView;

import com.zaltatro.android.userCenter.visitors.VisitorsAdapter;

/**
 * The visitors page as its presenter drives it: the first load, the list, the empty and failed
 * states (each show* leaves one of them on screen) and the footer row that loads the next page.
 */
public interface VisitorsView {
    void setAdapter(VisitorsAdapter adapter);

    void showLoading();

    void showContent();

    void showEmpty();

    void showError();

    /** The footer shows that the next page is loading. */
    void showLoadingMore();

    /** The footer offers to load the failed page again. */
    void showLoadMoreFailed();

    /** The footer shows the text (the count, or that the list ends). */
    void setFooterText(String text);

    void setRetryClickListener(View.OnClickListener listener);

    /** A click on the footer while it offers the next page. */
    void setLoadMoreClickListener(View.OnClickListener listener);

    void setOnScrollListener(AbsListView.OnScrollListener listener);
}
