/*
 * Implements the visitor screen on an inflated content view, and the constructor looks up the
 * header, list, empty and retry views and adds a load-more footer to the list. Each of the four
 * show methods makes exactly one of those four views visible, and the header view serves as the
 * progress state. The footer methods switch between a spinner and an error message below the list.
 */
package com.zaltatro.android.netmusic.bills.singer.detail.visitor.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.android.netmusic.bills.singer.detail.visitor.adapter.VisitorsAdapter;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.DebugLog;

public class VisitorsViewImpl implements VisitorsView {

	protected View headerView;
	protected View emptyView;
	protected View retryView;
	protected ListView listView;
	private View footerView = null;
	private View loadingView;
	private TextView footerText;

	public VisitorsViewImpl(View contentView) {
		bindViews(contentView);
	}

	private void bindViews(View contentView) {
		headerView = contentView.findViewById(R.id.c6p);
		listView = (ListView) contentView.findViewById(android.R.id.list);
		emptyView = contentView.findViewById(com.zaltatro.common.R.id.common_empty);
		retryView = contentView.findViewById(R.id.d5n);
		// The footer is added here, before any setAdapter call, because older ListView versions
		// reject footers added after an adapter is set. createFooterView also needs listView to be
		// assigned already, since it inflates against it.
		listView.addFooterView(createFooterView(contentView));
		setupEmptyView(contentView);
	}

	protected View createFooterView(View contentView) {
		Context context = contentView.getContext();
		// Passing listView as the parent with attachToRoot false gives the footer list layout
		// params without attaching it; addFooterView does the attaching.
		View footer = LayoutInflater.from(context).inflate(R.layout.bt9, listView, false);
		footer.setClickable(true);
		footerView = footer.findViewById(R.id.d10);
		loadingView = footer.findViewById(R.id.dcl);
		footerText = (TextView) footer.findViewById(R.id.d13);
		footerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.ep));
		// Only the inner container is hidden, and the inflated footer stays in the list, so
		// hideFooter and the footer show methods just toggle this part.
		footerView.setVisibility(View.GONE);
		return footer;
	}

	protected void setupEmptyView(View contentView) {
		// Setting the empty icon can run out of memory while decoding the image; the error is
		// logged and setup continues without the icon.
		try {
			ImageView emptyIcon = (ImageView) emptyView.findViewById(com.zaltatro.common.R.id.empty_icon);
			emptyIcon.setImageResource(com.zaltatro.common.R.drawable.unserinfo_main_empty_icon);
		} catch (OutOfMemoryError e) {
			DebugLog.e(e);
		}
		// These empty-state views are looked up from contentView rather than emptyView, so the
		// first matching id anywhere in the content view is used.
		TextView primarytitleTV = (TextView) contentView.findViewById(com.zaltatro.common.R.id.empty_primary_title);
		TextView secondayTV = (TextView) contentView.findViewById(com.zaltatro.common.R.id.empty_secondary_title);
		primarytitleTV.setVisibility(View.VISIBLE);
		secondayTV.setVisibility(View.GONE);
		contentView.findViewById(com.zaltatro.common.R.id.empty_add_friend).setVisibility(View.GONE);
		contentView.findViewById(com.zaltatro.common.R.id.empty_icon).setVisibility(View.VISIBLE);
		primarytitleTV.setText("还没有访客");
	}

	@Override
	public void setAdapter(VisitorsAdapter adapter) {
		listView.setAdapter(adapter);
	}

	@Override
	public void showProgress() {
		headerView.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
		emptyView.setVisibility(View.GONE);
		retryView.setVisibility(View.GONE);
	}

	@Override
	public void showList() {
		headerView.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
		emptyView.setVisibility(View.GONE);
		retryView.setVisibility(View.GONE);
	}

	@Override
	public void showEmpty() {
		headerView.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);
		emptyView.setVisibility(View.VISIBLE);
		retryView.setVisibility(View.GONE);
	}

	@Override
	public void showRetry() {
		headerView.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);
		emptyView.setVisibility(View.GONE);
		retryView.setVisibility(View.VISIBLE);
	}

	@Override
	public void showFooterLoading() {
		footerView.setVisibility(View.VISIBLE);
		loadingView.setVisibility(View.VISIBLE);
		footerText.setVisibility(View.GONE);
		// getCount includes the footer, so selecting that position scrolls the list to its end,
		// where the spinner shows.
		listView.setSelection(listView.getCount());
	}

	@Override
	public void hideFooter() {
		footerView.setVisibility(View.GONE);
	}

	@Override
	public void showFooterError(String error) {
		footerView.setVisibility(View.VISIBLE);
		loadingView.setVisibility(View.GONE);
		footerText.setVisibility(View.VISIBLE);
		footerText.setText(error);
	}

	@Override
	public void setRetryClickListener(View.OnClickListener listener) {
		// The listener goes on a child of the retry view, so only taps on that child call it.
		retryView.findViewById(R.id.ml).setOnClickListener(listener);
	}

	@Override
	public void setScrollListener(AbsListView.OnScrollListener listener) {
		listView.setOnScrollListener(listener);
	}

	@Override
	public void scrollToTop() {
		if (listView != null) {
			listView.setSelection(0);
		}
	}
}
