package com.zaltatro.android.audiobook.detail.pulltorefresh;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.zaltatro.android.audiobook.widget.LoadMoreRecyclerView;

/**
 * The pull-to-refresh list of the program pages: its inner list is a {@link LoadMoreRecyclerView},
 * whose footer loads the next page when the list is scrolled to its end. The page turns the
 * footer on and off and tells it how each load ended.
 */
public class ProgramPullToRefreshRecyclerView extends PullToRefreshRecycleView {

    public ProgramPullToRefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected RecyclerView createRecycleView(Context context, AttributeSet attrs) {
        LoadMoreRecyclerView list = new LoadMoreRecyclerView(context, null);
        // The page's list delegate finds its list by this id.
        list.setId(android.R.id.list);
        list.setOverScrollMode(OVER_SCROLL_NEVER);
        return list;
    }

    private LoadMoreRecyclerView getList() {
        return (LoadMoreRecyclerView) getRefreshableView();
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        getList().setAdapter(adapter);
    }

    /** Puts the load-more footer under the list (once) and lets it load as the list ends. */
    public void enableLoadMore() {
        View footer = getList().getLoadMoreView();
        if (footer == null || footer.getParent() == null) {
            getList().addLoadMoreFooter();
        }
        getList().setAutoLoadMore(true);
    }

    public void initLoadMore() {
        enableLoadMore();
    }

    /** No further pages are asked for until the next load reports more. */
    public void disableLoadMore() {
        getList().onLoadComplete(true, false);
    }

    public View getLoadMoreView() {
        return getList().getLoadMoreView();
    }

    public void setLoadMoreListener(LoadMoreRecyclerView.LoadMoreListener listener) {
        getList().setLoadMoreListener(listener);
    }

    /** A page came back: whether it was empty, and whether more pages follow. */
    public void setLoadMoreState(boolean isEmpty, boolean hasMore) {
        getList().onLoadComplete(isEmpty, hasMore);
    }

    /** The footer shows why the page failed; scrolling to the end asks for it again. */
    public void showLoadMoreTip(int errorCode, String message) {
        getList().onLoadError(errorCode, message);
    }

    public void showFooterTips(int errorCode, String message) {
        showLoadMoreTip(errorCode, message);
    }

    /** Closes the footer without loading (a pull-down refresh takes over). */
    public void finishLoadMore() {
        getList().onDataEmpty();
    }
}
