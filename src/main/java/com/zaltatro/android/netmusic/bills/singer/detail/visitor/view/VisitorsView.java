/*
 * Display contract for the visitor list screen: switching among progress, list, empty and retry
 * states, driving a load-more footer, and wiring the adapter, retry and scroll listeners.
 */
package com.zaltatro.android.netmusic.bills.singer.detail.visitor.view;

import android.view.View;
import android.widget.AbsListView;

import com.zaltatro.android.netmusic.bills.singer.detail.visitor.adapter.VisitorsAdapter;

public interface VisitorsView {

	void setAdapter(VisitorsAdapter adapter);

	void showProgress();

	void showRetry();

	void showList();

	void showEmpty();

	void showFooterLoading();

	void hideFooter();

	void showFooterError(String error);

	void setRetryClickListener(View.OnClickListener listener);

	void setScrollListener(AbsListView.OnScrollListener listener);

	void scrollToTop();

}
