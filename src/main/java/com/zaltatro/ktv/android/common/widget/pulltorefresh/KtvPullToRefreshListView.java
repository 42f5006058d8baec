package com.zaltatro.ktv.android.common.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.widget.listview.extra.PullToRefreshAdapterViewBase;

/**
 * Pull-to-refresh around a ListView (the K-song feed lists), with a load-more footer: when the list
 * is scrolled to its end and more pages remain (loadFinish(false)), the footer shows loading and
 * the OnRefreshListener2 is asked for the next page (onPullUpToRefresh).
 */
public class KtvPullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {

    private OnRefreshListener2<ListView> refreshListener2;
    private AbsListView.OnScrollListener scrollListener;
    private LinearLayout footer;
    private TextView footerText;
    private ProgressBar footerProgress;
    private boolean loadMoreEnable;
    private boolean finished;
    private boolean loadingMore;

    public KtvPullToRefreshListView(Context context) {
        super(context);
        init(context);
    }

    public KtvPullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new ListView(context, attrs);
        listView.setId(android.R.id.list);
        return listView;
    }

    private void init(Context context) {
        footer = new LinearLayout(context);
        footer.setOrientation(LinearLayout.HORIZONTAL);
        footer.setGravity(Gravity.CENTER);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        footer.setPadding(0, padding, 0, padding);
        footerProgress = new ProgressBar(context);
        int size = (int) (20 * context.getResources().getDisplayMetrics().density);
        footer.addView(footerProgress, new LinearLayout.LayoutParams(size, size));
        footerText = new TextView(context);
        footer.addView(footerText, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        footer.setVisibility(GONE);
        getRefreshableView().addFooterView(footer, null, false);
        getRefreshableView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollListener != null) {
                    scrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (scrollListener != null) {
                    scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    requestMore();
                }
            }
        });
    }

    private void requestMore() {
        if (!loadMoreEnable || finished || loadingMore || refreshListener2 == null
                || getRefreshableView().getAdapter() == null
                || getRefreshableView().getAdapter().getCount() <= 1) {
            return;
        }
        loadingMore = true;
        footer.setVisibility(VISIBLE);
        footerProgress.setVisibility(VISIBLE);
        footerText.setText("");
        refreshListener2.onPullUpToRefresh(this);
    }

    @Override
    public void setOnRefreshListener(OnRefreshListener2<ListView> listener) {
        super.setOnRefreshListener(listener);
        refreshListener2 = listener;
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        scrollListener = listener;
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    /** Scrolls the list to the row. */
    public void setSelection(int position) {
        getRefreshableView().setSelection(position);
    }

    public void setLoadMoreEnable(boolean enable) {
        loadMoreEnable = enable;
        if (!enable) {
            footer.setVisibility(GONE);
        }
    }

    /** A page came in: finished tells that it was the last one, so no more are asked for. */
    public void loadFinish(boolean finished) {
        this.finished = finished;
        loadingMore = false;
        footerProgress.setVisibility(GONE);
        footer.setVisibility(finished && loadMoreEnable ? VISIBLE : GONE);
        footerText.setText(finished ? getContext().getString(R.string.ktv_ptr_no_more) : "");
    }

    public void hiddenFootLoading() {
        loadingMore = false;
        footer.setVisibility(GONE);
    }

    @Override
    public void onRefreshComplete() {
        super.onRefreshComplete();
        loadingMore = false;
    }
}
