package com.zaltatro.android.app.tabting;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.android.remix.R;
import com.zaltatro.ktv.android.common.widget.KtvScrollableLayout;

/**
 * The list of a recommend tab of the listen page: a ListView that knows whether it is
 * refreshing (from the top) or loading more (from its footer), whether more can be loaded, and
 * that scrolls itself only once the listen page's collapsing header above it is collapsed.
 * The page starts the loads; the list shows their state in its footer and tells the refresh
 * listener when the user asks for a refresh.
 */
public class TabListView extends ListView {

    /** Told when the user asks for the list to be refreshed from its first page. */
    public interface OnRefreshListener {
        void onRefresh();
    }

    private OnRefreshListener refreshListener;

    private KtvScrollableLayout scrollableLayout;

    private boolean refreshing;
    private boolean loadingMore;
    /** Whether another page can be loaded (false once the last page came, or after disable). */
    private boolean loadEnabled = true;
    /** Whether reaching the end of the list shows the load-more footer by itself. */
    private boolean autoPullLoadMore;

    private TextView footerView;
    private boolean footerAdded;

    public TabListView(Context context) {
        super(context);
    }

    public TabListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TabListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
    }

    /** The user asked for a refresh (a pull at the top): the list shows it and tells the listener. */
    public void requestRefresh() {
        showRefreshing();
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    /** The collapsing header of the listen page; while it is not collapsed the list does not scroll down. */
    public void setScrollableLayout(KtvScrollableLayout scrollableLayout) {
        this.scrollableLayout = scrollableLayout;
    }

    public KtvScrollableLayout getScrollableLayout() {
        return scrollableLayout;
    }

    /** Whether the page's header above the list is being scrolled; the list then keeps still. */
    private boolean headScroll;

    public void setHeadScroll(boolean headScroll) {
        this.headScroll = headScroll;
    }

    @Override
    public boolean canScrollVertically(int direction) {
        if (headScroll) {
            return false;
        }
        if (direction > 0 && scrollableLayout != null && !scrollableLayout.canSubScrollEnable()) {
            return false;
        }
        return super.canScrollVertically(direction);
    }

    // ---- refresh from the top

    /** A refresh of the first page started: the list shows it as refreshing. */
    public void startRefresh() {
        showRefreshing();
    }

    public void showRefreshing() {
        refreshing = true;
        setSelection(0);
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /** The refresh (or a page load) ended: the list shows its content again. */
    public void stopRefresh() {
        refreshing = false;
        if (loadingMore) {
            loadingMore = false;
            updateFooter();
        }
    }

    public void finishRefresh() {
        stopRefresh();
    }

    /** Any load ended (refresh or more). */
    public void finishLoading() {
        stopRefresh();
    }

    // ---- loading more at the end

    /** Whether reaching the end shows the load-more footer by itself. */
    public void setAutoPullLoadMore(boolean autoPullLoadMore) {
        this.autoPullLoadMore = autoPullLoadMore;
    }

    /** Loading the next page started: the footer shows it. */
    public void startLoadMore() {
        loadingMore = true;
        updateFooter();
    }

    public boolean isLoadingMore() {
        return loadingMore;
    }

    /** Whether another page can be loaded. */
    public boolean canLoadMore() {
        return loadEnabled;
    }

    public boolean isLoadEnabled() {
        return loadEnabled;
    }

    public void enableLoadMore() {
        loadEnabled = true;
        updateFooter();
    }

    public void disableLoadMore() {
        loadEnabled = false;
        loadingMore = false;
        updateFooter();
    }

    /** Another page follows the one loaded. */
    public void setHasMore() {
        enableLoadMore();
    }

    /** The last page was loaded: the footer says so. */
    public void setNoMore() {
        disableLoadMore();
        showNoMoreFooter();
    }

    public void showNoMore() {
        setNoMore();
    }

    /** The footer says there is nothing more to load. */
    public void showNoMoreFooter() {
        ensureFooter();
        footerView.setText(R.string.tab_list_no_more);
        footerView.setVisibility(View.VISIBLE);
    }

    public void hideNoMoreFooter() {
        if (footerView != null && !loadingMore) {
            footerView.setVisibility(View.GONE);
        }
    }

    /** Loading a page failed: the footer says so and the next scroll to the end retries. */
    public void onLoadError() {
        refreshing = false;
        loadingMore = false;
        ensureFooter();
        footerView.setText(R.string.tab_list_load_failed);
        footerView.setVisibility(View.VISIBLE);
    }

    /** The list was scrolled back to its top. */
    public void onScrollIdle() {
        if (!loadingMore && footerView != null && loadEnabled) {
            footerView.setVisibility(View.GONE);
        }
    }

    /** The list was scrolled to its end: with auto load-more the footer shows the load. */
    public void onReachedEnd() {
        if (autoPullLoadMore && loadEnabled && !loadingMore && getCount() > getHeaderViewsCount() + getFooterViewsCount()) {
            ensureFooter();
            footerView.setText(R.string.tab_list_loading);
            footerView.setVisibility(View.VISIBLE);
        }
    }

    // ---- footer

    private void ensureFooter() {
        if (footerView == null) {
            footerView = new TextView(getContext());
            footerView.setGravity(Gravity.CENTER);
            footerView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                    getResources().getDisplayMetrics());
            footerView.setPadding(0, padding, 0, padding);
            footerView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            footerView.setVisibility(View.GONE);
        }
        if (!footerAdded) {
            addFooterView(footerView, null, false);
            footerAdded = true;
        }
    }

    private void updateFooter() {
        if (loadingMore) {
            ensureFooter();
            footerView.setText(R.string.tab_list_loading);
            footerView.setVisibility(View.VISIBLE);
        } else if (footerView != null && loadEnabled) {
            footerView.setVisibility(View.GONE);
        }
    }

    /** Adds a view under the list's items (above the load footer's state). */
    public void addBottomView(View view) {
        if (view == null) {
            return;
        }
        removeFooterView(view);
        addFooterView(view, null, true);
    }

    public void removeBottomView(View view) {
        if (view != null) {
            removeFooterView(view);
        }
    }
}
