package com.zaltatro.android.musiccircle.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.android.app.common.comment.helper.CommentFollowManager;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.musiccircle.Utils.Throttle;
import com.zaltatro.android.musiccircle.adapter2.DynamicListAdapter;
import com.zaltatro.android.musiccircle.bean.DynamicConfigInfo;
import com.zaltatro.android.musiccircle.dynamic.DynamicContract;
import com.zaltatro.android.musiccircle.dynamic.FeedContract;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.listview.PullToRefreshListView;
import com.zaltatro.common.widget.listview.extra.PullToRefreshBase;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the music-circle feed tabs: a pull-to-refresh list of dynamics that a presenter (set in
 * {@link #requestData()}) fills page by page, with its loading, failure and empty states. The tab
 * loads its first page once it is shown; a pull reloads from the first page and reaching the end
 * of the list loads the next one. Subclasses add the list header ({@link #initHeader()}), their
 * events and texts.
 */
public abstract class MusicZoneSubFragment extends DelegateFragment implements FeedContract.FeedView {

    /** The pull-to-refresh list that holds the dynamics ({@link #createContentView()}). */
    protected View contentView;
    protected PullToRefreshListView refreshLayout;
    protected ListView listView;
    /** The dynamics; the presenter puts its pages in here. */
    protected DynamicListAdapter adapter;
    /** What the list shows: the dynamics behind the list's headers. */
    protected ListAdapter listAdapter;
    protected View loadingView;
    protected View errorView;
    protected View retryView;
    /** Keeps automatic reloads at least a second apart. */
    protected Throttle throttle;

    /** The presenter that loads the list. */
    protected DynamicContract.DynamicPresenter contentPresenter;
    /** The presenter a subclass made in {@link #requestData()}. */
    protected DynamicContract.DynamicPresenter presenter;

    /** The page the next load asks for; 1 is the first page. */
    protected int pageIndex = 1;
    /** A refresh was asked for before the views existed. */
    protected boolean pendingRefresh;
    /** The list loads again the next time the tab is shown. */
    protected boolean needRefresh = true;
    /** The empty (logged out) state is on screen. */
    protected boolean emptyShown;
    protected boolean viewCreated;
    /** The tab is the one the user sees. */
    protected boolean isSelected;

    private boolean hasMore = true;
    private boolean pageReady;
    private boolean emptyInitialized;
    private final List<Runnable> pendingTasks = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.music_zone_sub_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        initHeader();
        initEvents();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        viewCreated = true;
        requestData();
        if (contentPresenter == null && presenter != null) {
            setPresenter(presenter);
        }
        if (isOutside()) {
            resetBottomMargins();
        }
        for (Runnable task : new ArrayList<>(pendingTasks)) {
            task.run();
        }
        pendingTasks.clear();
        if (pendingRefresh) {
            pendingRefresh = false;
            needRefresh = true;
        }
        if (isPageVisible()) {
            onPageShown();
        }
    }

    /** Finds the state views and puts the list in the page. */
    protected void initViews() {
        ViewGroup root = (ViewGroup) findViewById(R.id.fve);
        loadingView = findViewById(R.id.music_zone_sub_loading);
        errorView = findViewById(R.id.music_zone_sub_error);
        retryView = findViewById(R.id.music_zone_sub_retry);
        if (retryView != null) {
            retryView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRetry();
                }
            });
        }
        contentView = createContentView();
        if (root != null && contentView != null && contentView.getParent() == null) {
            root.addView(contentView, 0, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        adapter = new DynamicListAdapter(this);
        listView.setAdapter(adapter);
        listAdapter = listView.getAdapter();
    }

    /** The list of the page: a pull-to-refresh list that loads the next page at its end. */
    protected View createContentView() {
        refreshLayout = new PullToRefreshListView(getContext());
        refreshLayout.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                MusicZoneSubFragment.this.onRefresh();
            }
        });
        listView = refreshLayout.getRefreshableView();
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE && view.getCount() > 0
                        && view.getLastVisiblePosition() >= view.getCount() - 1) {
                    onLoadMore();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        return refreshLayout;
    }

    /** Adds the list's header views; called once the list exists. */
    protected void initHeader() {
        initHeaderView();
    }

    /** The tab's own header views above the list; none by default. */
    protected void initHeaderView() {
    }

    /** The tab's choices on the presenter it is given (e.g. which feed it loads). */
    protected void configurePresenter(DynamicContract.DynamicPresenter presenter) {
    }

    /** New messages for the tab's top tip: how many, and the picture of the latest sender. */
    protected void updateTopMsg(int count, String avatarUrl) {
    }

    /** The tab's type among the circle's tabs. */
    protected int getTabType() {
        return 0;
    }

    /** The page id the tab class declares with {@link com.zaltatro.common.base.FragmentId}. */
    protected int getFragmentId() {
        return com.zaltatro.common.base.PageIdHelper.getPageId(this);
    }

    /** Columns of the list. */
    public int getSpanCount() {
        return 1;
    }

    /** A dynamic of this device is being published: once it has gone up, the list reloads. */
    public void onEventMainThread(com.zaltatro.android.musiccircle.event.CircleUploadEvent event) {
        if (event != null && event.getState() == 1 && viewCreated) {
            onRefresh();
        }
    }

    /** The circle page switched to the page given. */
    public void onEventMainThread(com.zaltatro.android.musiccircle.event.CirclePageInfo info) {
    }

    /** A topic tag was chosen on the circle page. */
    public void onTagSelected(com.zaltatro.android.app.topic.entity.TopicTag topicTag) {
    }

    /** An entry of the circle page's menu was chosen, with the labels it carries. */
    public void onMenuItemSelected(com.zaltatro.android.musiccircle.bean.DynamicMenu menu, ArrayList<String> labels) {
    }

    /** Hears the events of the page; called once the views exist. */
    protected void initEvents() {
    }

    /** Makes the presenter of the list ({@link #setPresenter}). */
    protected void requestData() {
    }

    public void setPresenter(DynamicContract.DynamicPresenter presenter) {
        this.contentPresenter = presenter;
        if (presenter != null) {
            configurePresenter(presenter);
        }
    }

    /** Runs the task once the views exist: at once if they already do. */
    protected void runWhenReady(Runnable task) {
        if (viewCreated && getView() != null) {
            task.run();
        } else {
            pendingTasks.add(task);
        }
    }

    /** Whether the tab is the one on screen. */
    protected boolean isPageVisible() {
        return isAdded() && !isHidden() && getUserVisibleHint();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (viewCreated && isPageVisible()) {
            onPageShown();
        }
    }

    /** The tab came on screen: its list loads if it has not yet, unless the empty state shows. */
    protected void onPageShown() {
        if (!viewCreated) {
            pendingRefresh = true;
            return;
        }
        if (needRefresh && !emptyShown) {
            needRefresh = false;
            showLoading();
            onRefresh();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isSelected = isVisibleToUser;
        onTabVisibilityChanged(isVisibleToUser);
        if (isVisibleToUser) {
            onShown();
        } else if (viewCreated) {
            onHidden();
        }
    }

    /** The tab's visibility to the user changed. */
    public void onTabVisibilityChanged(boolean isVisibleToUser) {
    }

    /** The tab became visible to the user. */
    protected void onVisibleChanged() {
    }

    /** The tab was shown. */
    public void onShown() {
        onPageShown();
    }

    /** The tab was hidden behind another. */
    public void onHidden() {
    }

    /** The tab became the current one of its page. */
    public void onEnterTab() {
        onShown();
    }

    /** Another tab of the page became the current one. */
    public void onLeaveTab() {
        onHidden();
    }

    /** Loads the list again from its first page. */
    public void onRefresh() {
        clearListState();
        onRefreshData();
    }

    /** Asks the presenter for the first page. */
    protected void onRefreshData() {
        if (contentPresenter != null) {
            contentPresenter.refresh();
        } else {
            hideLoading();
            finishRefresh();
        }
    }

    /** Loads the list again from its first page, as a pull does. */
    public void refreshData() {
        onRefresh();
    }

    /** Loads the next page, when there is one and nothing is loading. */
    public void onLoadMore() {
        if (contentPresenter == null || !hasMore || contentPresenter.isLoading() || !contentPresenter.canLoadMore()) {
            return;
        }
        pageIndex++;
        contentPresenter.loadMore(pageIndex);
    }

    public void loadMore() {
        onLoadMore();
    }

    /** Loads again after a failure. */
    public void onRetry() {
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
        if (retryView != null) {
            retryView.setVisibility(View.GONE);
        }
        showLoading();
        onRefresh();
    }

    /** Drops what was loaded and loads the first page again. */
    protected void reloadData() {
        if (adapter != null) {
            adapter.clear();
            adapter.notifyDataSetChanged();
        }
        showLoading();
        onRefresh();
    }

    /** Forgets the paging: the next load is the first page and more may follow. */
    protected void clearListState() {
        pageIndex = 1;
        hasMore = true;
        emptyShown = false;
    }

    /** Forgets the paging and the empty state, as before a fresh load. */
    public void resetState() {
        clearListState();
        if (adapter != null) {
            adapter.resetEmptyState();
        }
    }

    /** The list was filled or changed: the pull indicator stops and the list shows. */
    protected void onListRefresh() {
        finishRefresh();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void finishRefresh() {
        if (refreshLayout != null && refreshLayout.isRefreshing()) {
            refreshLayout.onRefreshComplete();
        }
    }

    /** The first page arrived and the list shows it. */
    public void onPageReady() {
        pageReady = true;
    }

    public boolean isPageReady() {
        return pageReady;
    }

    /** The list is left without the room of a bottom bar: the page sits outside the main tabs. */
    protected void resetBottomMargins() {
        if (contentView != null) {
            contentView.setPadding(contentView.getPaddingLeft(), contentView.getPaddingTop(),
                    contentView.getPaddingRight(), 0);
        }
    }

    /** Whether the page is opened on its own rather than as a tab of the music circle. */
    public boolean isOutside() {
        return false;
    }

    /** The empty state: the list goes and the empty text shows. */
    public void showEmptyState() {
        emptyShown = true;
        hideLoading();
        if (listView != null) {
            listView.setVisibility(View.GONE);
        }
        if (errorView instanceof TextView) {
            String text = getEmptyText();
            String sub = getEmptySubText();
            ((TextView) errorView).setText(TextUtils.isEmpty(sub) ? text : text + "\n" + sub);
            errorView.setVisibility(View.VISIBLE);
        }
    }

    protected String getEmptyText() {
        return getEmptyHint();
    }

    /** The words of the empty state. */
    protected String getEmptyHint() {
        return "暂无动态";
    }

    protected String getEmptySubText() {
        return "";
    }

    /** The posting configuration arrived. */
    public void onConfigLoaded(DynamicConfigInfo dynamicConfigInfo) {
    }

    /** The posting configuration of the page changed. */
    public void updateConfigInfo(DynamicConfigInfo configInfo) {
        onConfigLoaded(configInfo);
    }

    /** A page of the list arrived; isEmpty when the first page had nothing. */
    protected void onDataLoaded(boolean isTheFirstPage, boolean isEmpty) {
    }

    /** A load failed with the server's code and words. */
    protected void onLoadError(int errorCode, String errorMsg) {
    }

    /** Redraws the list's header. */
    public void updateHeader() {
    }

    /** Reports that the page was seen. */
    public void trackPageShow() {
    }

    /** The page's title in the statistics. */
    protected String getTitle() {
        return getFt();
    }

    protected String getFt() {
        return "";
    }

    protected String getFo() {
        return "";
    }

    @Override
    public DynamicListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public DelegateFragment getFragment() {
        return this;
    }

    @Override
    public Context getHostContext() {
        return getContext();
    }

    @Override
    public void showLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
    }

    @Override
    public void hideLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        onListRefresh();
    }

    /** The empty state is about to show for the first time; pages prepare their empty views here. */
    protected void onInitEmpty() {
    }

    @Override
    public void showEmptyView() {
        if (!emptyInitialized) {
            emptyInitialized = true;
            onInitEmpty();
        }
        hideLoading();
        onDataLoaded(pageIndex <= 1, true);
        if (errorView instanceof TextView) {
            ((TextView) errorView).setText(getEmptyText());
            errorView.setVisibility(View.VISIBLE);
        }
        if (retryView != null) {
            retryView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideEmptyView() {
        emptyShown = false;
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
        if (retryView != null) {
            retryView.setVisibility(View.GONE);
        }
        if (listView != null) {
            listView.setVisibility(View.VISIBLE);
        }
        onDataLoaded(pageIndex <= 1, false);
        if (!pageReady) {
            onPageReady();
        }
    }

    @Override
    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    @Override
    public void showHint(String content) {
        if (!TextUtils.isEmpty(content) && isPageVisible()) {
            ToastUtils.show(getContext(), content);
        }
    }

    @Override
    public void showFooter(boolean isShow, String userId) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void bindCommentHelper(CommentFollowManager commentHelper, boolean needRefreshAdapter) {
        if (adapter == null) {
            return;
        }
        adapter.setCommentManager(commentHelper);
        if (needRefreshAdapter) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        viewCreated = false;
        needRefresh = true;
        pendingTasks.clear();
        if (contentPresenter != null) {
            contentPresenter.cancelRequests();
        }
    }
}
