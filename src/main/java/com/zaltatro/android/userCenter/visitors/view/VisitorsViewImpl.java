package com.zaltatro.android.userCenter.visitors.view;

import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.android.remix.R;
import com.zaltatro.android.userCenter.visitors.VisitorsAdapter;

/** The visitors page's views: the list with its footer row, and the loading, empty and retry views. */
public class VisitorsViewImpl implements VisitorsView {
    private final ListView listView;
    private final View loadingView;
    private final View emptyView;
    private final View retryView;
    private final TextView footer;
    private View.OnClickListener loadMoreListener;
    /** The footer offers the next page (after a failed one) rather than showing a text. */
    private boolean footerClickable;

    public VisitorsViewImpl(View contentView) {
        listView = (ListView) contentView.findViewById(android.R.id.list);
        loadingView = contentView.findViewById(R.id.visitors_loading);
        emptyView = contentView.findViewById(R.id.visitors_empty);
        retryView = contentView.findViewById(R.id.visitors_retry);
        footer = new TextView(contentView.getContext());
        footer.setGravity(Gravity.CENTER);
        int padding = (int) (12 * contentView.getResources().getDisplayMetrics().density);
        footer.setPadding(padding, padding, padding, padding);
        footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (footerClickable && loadMoreListener != null) {
                    loadMoreListener.onClick(v);
                }
            }
        });
        // Added before the adapter is set, as older list views require.
        listView.addFooterView(footer, null, false);
    }

    @Override
    public void setAdapter(VisitorsAdapter adapter) {
        listView.setAdapter(adapter);
    }

    private void show(View shown) {
        listView.setVisibility(shown == listView ? View.VISIBLE : View.GONE);
        loadingView.setVisibility(shown == loadingView ? View.VISIBLE : View.GONE);
        emptyView.setVisibility(shown == emptyView ? View.VISIBLE : View.GONE);
        retryView.setVisibility(shown == retryView ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showLoading() {
        show(loadingView);
    }

    @Override
    public void showContent() {
        show(listView);
    }

    @Override
    public void showEmpty() {
        show(emptyView);
    }

    @Override
    public void showError() {
        show(retryView);
    }

    @Override
    public void showLoadingMore() {
        footerClickable = false;
        footer.setText(R.string.visitors_loading_more);
    }

    @Override
    public void showLoadMoreFailed() {
        footerClickable = true;
        footer.setText(R.string.visitors_load_more_failed);
    }

    @Override
    public void setFooterText(String text) {
        footerClickable = false;
        footer.setText(text);
    }

    @Override
    public void setRetryClickListener(View.OnClickListener listener) {
        retryView.setOnClickListener(listener);
    }

    @Override
    public void setLoadMoreClickListener(View.OnClickListener listener) {
        loadMoreListener = listener;
    }

    @Override
    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        listView.setOnScrollListener(listener);
    }
}
