package com.zaltatro.android.app.common.comment;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;

/**
 * A list page that shows one of four states (loading, content, empty, failure) and loads more
 * when its list is scrolled to the end. A subclass loads ({@link #loadData()}, {@link #loadMore}),
 * says whether more may load ({@link #canLoadMore()}) and calls the show methods as results come.
 */
public abstract class AbsListViewLoadMoreFragment extends DelegateFragment {

    /** The loading view of the first load. */
    protected View downloadLayout;
    /** The empty view and its text. */
    protected View localIconView;
    protected TextView songRecLayout;
    /** The failure view; a click loads again. */
    protected View loadFailureView;
    /** The content: the list. */
    protected View insertPlayIcon;
    /** The footer shown under the list while more loads. */
    protected View singerNameView;

    private AbsListView loadMoreList;

    /** Finds the state views in the page's views; call it once they are made. */
    protected void initLoadMoreViews() {
        downloadLayout = findViewById(R.id.loading_bar);
        localIconView = findViewById(R.id.common_empty);
        songRecLayout = (TextView) findViewById(R.id.load_more_empty_text);
        loadFailureView = findViewById(R.id.load_more_failure);
        insertPlayIcon = findViewById(R.id.load_more_content);
        singerNameView = findViewById(R.id.load_more_footer);
        if (loadFailureView != null) {
            loadFailureView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showLoadingView();
                    loadData();
                }
            });
        }
    }

    /** Puts the footer under the list and loads more when the list is scrolled to its end. */
    protected void setupListView(View footer, AbsListView listView) {
        loadMoreList = listView;
        if (footer != null) {
            singerNameView = footer;
            if (footer.getParent() == null && listView instanceof ListView) {
                ((ListView) listView).addFooterView(footer, null, false);
            }
            footer.setVisibility(View.GONE);
        }
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                onListScrollStateChanged(view, scrollState);
                if (scrollState == SCROLL_STATE_IDLE && view.getCount() > 0
                        && view.getLastVisiblePosition() >= view.getCount() - 1 && canLoadMore()) {
                    loadMoreData();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                onListScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        });
    }

    protected void onListScrollStateChanged(AbsListView view, int scrollState) {
    }

    protected void onListScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    /** Shows the footer and loads the next page; subclasses check first and call super. */
    public void loadMoreData() {
        if (singerNameView != null) {
            singerNameView.setVisibility(View.VISIBLE);
        }
        loadMore(false);
    }

    /** Whether the next page may load now. */
    protected abstract boolean canLoadMore();

    /** Loads the next page; {@code remove} drops what the list shows first. */
    protected abstract void loadMore(boolean remove);

    /** Loads the first page. */
    public abstract void loadData();

    /** Loads the list again from its first page; the base shows the loading state meanwhile. */
    public void reloadData() {
        showLoadingView();
    }

    /** The text of the empty view. */
    protected String getEmptyText() {
        return null;
    }

    protected void showLoadingView() {
        showState(downloadLayout);
    }

    public void showContentView() {
        showState(insertPlayIcon);
    }

    protected void showEmptyView() {
        if (songRecLayout != null && getEmptyText() != null) {
            songRecLayout.setText(getEmptyText());
        }
        showState(localIconView);
    }

    public void showFailureView() {
        showState(loadFailureView);
    }

    private void showState(View shown) {
        View[] states = {downloadLayout, insertPlayIcon, localIconView, loadFailureView};
        for (View state : states) {
            if (state != null) {
                state.setVisibility(state == shown ? View.VISIBLE : View.GONE);
            }
        }
        if (singerNameView != null) {
            singerNameView.setVisibility(View.GONE);
        }
    }

    /** Lets go of the list's views; {@code all} also drops the list's scroll handling. */
    protected void recycleResources(boolean all) {
        if (all && loadMoreList != null) {
            loadMoreList.setOnScrollListener(null);
        }
        recycleContainer();
    }

    /** Hides the state views, keeping the list. */
    protected void recycleContainer() {
        View[] states = {downloadLayout, localIconView, loadFailureView, singerNameView};
        for (View state : states) {
            if (state != null) {
                state.setVisibility(View.GONE);
            }
        }
    }
}
