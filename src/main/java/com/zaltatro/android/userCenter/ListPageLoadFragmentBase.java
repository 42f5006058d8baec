package com.zaltatro.android.userCenter;

import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.userCenter.FriendListResult;
import com.zaltatro.common.userCenter.request.StarVipApi;
import com.zaltatro.common.utils.DebugLog;

import java.util.ArrayList;

/**
 * A user list (fans, follows, friends) that loads page by page: the first page when the page is
 * made, the next one when the list is scrolled to its end. A subclass fetches a page
 * ({@link #requestPage()}, or {@link #loadData()}) off the main thread, puts it into its adapter
 * ({@link #setPageData}/{@link #appendPageData}, or {@link #replaceData}/{@link #appendData}) and
 * fills the empty view ({@link #showEmptyView}, or {@link #setupEmptyView}).
 */
public abstract class ListPageLoadFragmentBase extends DelegateFragment {

    /** The page being loaded or last loaded; 1 is the first. */
    protected int currentPage = 1;
    /** The empty view's icon holder; subclasses set the icon in it. */
    protected View tagIconView;
    /** The empty view's second icon, hidden unless a subclass shows it. */
    protected View mvIconView;
    /** The count line above the list. */
    protected TextView countTextView;

    private ListView listView;
    private View emptyView;
    private View loadingView;
    private View refreshView;
    private final Handler uiHandler = new Handler();
    private boolean loading;
    private boolean hasMore = true;
    private int loadedCount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        inflater.inflate(R.layout.common_title_bar, root, true);
        FrameLayout body = new FrameLayout(inflater.getContext());
        root.addView(body, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        LinearLayout content = new LinearLayout(inflater.getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        countTextView = new TextView(inflater.getContext());
        countTextView.setVisibility(View.GONE);
        content.addView(countTextView);
        listView = new ListView(inflater.getContext());
        listView.setId(android.R.id.list);
        content.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        body.addView(content);

        LinearLayout empty = new LinearLayout(inflater.getContext());
        empty.setOrientation(LinearLayout.VERTICAL);
        empty.setGravity(Gravity.CENTER);
        empty.setVisibility(View.GONE);
        mvIconView = new ImageView(inflater.getContext());
        mvIconView.setVisibility(View.GONE);
        empty.addView(mvIconView);
        LinearLayout tagIcon = new LinearLayout(inflater.getContext());
        ImageView icon = new ImageView(inflater.getContext());
        icon.setId(com.zaltatro.common.R.id.empty_icon);
        tagIcon.addView(icon);
        tagIconView = tagIcon;
        empty.addView(tagIcon);
        empty.addView(emptyText(inflater, com.zaltatro.common.R.id.empty_primary_title));
        empty.addView(emptyText(inflater, com.zaltatro.common.R.id.empty_secondary_title));
        empty.addView(emptyText(inflater, com.zaltatro.common.R.id.empty_add_friend));
        emptyView = empty;
        body.addView(empty);

        loadingView = new ProgressBar(inflater.getContext());
        loadingView.setVisibility(View.GONE);
        body.addView(loadingView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        TextView refresh = new TextView(inflater.getContext());
        refresh.setText("加载失败，点击重试");
        refresh.setVisibility(View.GONE);
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reload();
            }
        });
        refreshView = refresh;
        body.addView(refresh, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return root;
    }

    private TextView emptyText(LayoutInflater inflater, int id) {
        TextView text = new TextView(inflater.getContext());
        text.setId(id);
        text.setVisibility(View.GONE);
        return text;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        enableTitleDelegate();
        initDelegates();
        updateTitle();
        listView.setAdapter(getAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onListItemClick(listView, view, position, id);
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int first;
            private int visible;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                boolean idle = scrollState == SCROLL_STATE_IDLE;
                onListScroll(first, visible, idle);
                if (idle && first + visible >= view.getCount() && view.getCount() > 0) {
                    loadNextPage();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                first = firstVisibleItem;
                visible = visibleItemCount;
            }
        });
        reload();
    }

    /** Loads the list again from its first page. */
    protected void reload() {
        currentPage = 1;
        loadedCount = 0;
        hasMore = true;
        loading = false;
        loadPage();
    }

    /** Loads the page after the last one, unless one is loading or the last page has come. */
    protected void loadNextPage() {
        if (loading || !hasMore) {
            return;
        }
        currentPage++;
        loadPage();
    }

    private void loadPage() {
        loading = true;
        final int page = currentPage;
        if (page == 1) {
            loadingView.setVisibility(View.VISIBLE);
            refreshView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
        }
        new Handler(getWorkLooper()).post(new Runnable() {
            @Override
            public void run() {
                FriendListResult result = null;
                try {
                    result = requestPage();
                } catch (Exception e) {
                    DebugLog.e(e);
                }
                final FriendListResult loaded = result;
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isAlive() && page == currentPage) {
                            onPageResult(loaded);
                        }
                    }
                });
            }
        });
    }

    private void onPageResult(FriendListResult result) {
        loading = false;
        loadingView.setVisibility(View.GONE);
        if (result == null || result.getStatus() != 1) {
            if (currentPage == 1) {
                refreshView.setVisibility(View.VISIBLE);
            } else {
                currentPage--;
            }
            return;
        }
        int size = result.getList() == null ? 0 : result.getList().size();
        loadedCount += size;
        boolean more = size > 0 && (result.getTotal() <= 0 || loadedCount < result.getTotal());
        onDataLoaded(result, more);
    }

    /** A page has come: it goes into the adapter, the title shows the count, an empty list shows the empty view. */
    public void onDataLoaded(FriendListResult result, boolean hasMoreData) {
        hasMore = hasMoreData;
        boolean firstPage = currentPage == 1;
        if (firstPage) {
            setPageData(result);
        } else {
            appendPageData(result);
        }
        updateTitleForPage(result, firstPage);
        BaseAdapter adapter = getAdapter();
        boolean hasData = adapter != null && adapter.getCount() > 0;
        if (!hasData) {
            showEmptyView(emptyView);
        }
        onLoadFinished(hasData);
    }

    /** Shows the list when it holds rows, else the empty view. */
    public void onLoadFinished(boolean hasData) {
        emptyView.setVisibility(hasData ? View.GONE : View.VISIBLE);
        listView.setVisibility(hasData ? View.VISIBLE : View.GONE);
        countTextView.setVisibility(hasData && !isCountHidden() ? View.VISIBLE : View.GONE);
    }

    /** Whether the count line above the list stays hidden. */
    public boolean isCountHidden() {
        return false;
    }

    /** Called for each loaded page; the page title may show the total. */
    public void updateTitleForPage(FriendListResult data, boolean firstPage) {
    }

    /** The title with the total behind it, e.g. "关注(12)". */
    protected String formatTitleWithCount(String title, int count) {
        return count > 0 ? title + "(" + count + ")" : title;
    }

    /** Sets the page's title; subclasses add their title bar buttons. */
    public void updateTitle() {
        initTitle();
    }

    public void initTitle() {
        if (getTitleDelegate() != null && getPageTitle() != null) {
            getTitleDelegate().setTitle(getPageTitle());
        }
    }

    protected String getPageTitle() {
        return getPageName();
    }

    protected String getPageName() {
        return null;
    }

    /** Fetches the page {@link #currentPage}; runs off the main thread. */
    protected FriendListResult requestPage() {
        return loadData();
    }

    protected FriendListResult loadData() {
        return null;
    }

    protected void setPageData(FriendListResult result) {
        replaceData(result);
    }

    protected void appendPageData(FriendListResult result) {
        appendData(result);
    }

    protected void replaceData(FriendListResult result) {
    }

    protected void appendData(FriendListResult result) {
    }

    protected void showEmptyView(View emptyView) {
        setupEmptyView(emptyView);
    }

    protected void setupEmptyView(View emptyView) {
    }

    /** The star and VIP marks of the listed users have come. */
    protected void onStateChanged(StarVipApi.StarVipResult starVipResult) {
        onStarVipLoaded(starVipResult);
    }

    protected void onStarVipLoaded(StarVipApi.StarVipResult starVipResult) {
    }

    protected abstract BaseAdapter getAdapter();

    protected abstract int getSource();

    public void onListItemClick(ListView listView, View view, int position, long id) {
    }

    /** The list's own view; a subclass that plays videos in rows may hand another. */
    public ListView getListView() {
        return listView;
    }

    public ListView getMvListView() {
        return getListView();
    }

    public void onRefresh() {
        reload();
    }

    public void onListScroll(int firstVisibleItem, int visibleItemCount, boolean idle) {
        onMvScroll(firstVisibleItem, visibleItemCount, idle);
    }

    public void onMvScroll(int firstVisibleItem, int visibleItemCount, boolean idle) {
    }

    public void stopMvPlayback() {
    }

    public int getHeaderCount() {
        return getMvHeaderCount();
    }

    public int getMvHeaderCount() {
        return listView == null ? 0 : listView.getHeaderViewsCount();
    }

    public int getFooterCount() {
        return getMvFooterCount();
    }

    public int getMvFooterCount() {
        return listView == null ? 0 : listView.getFooterViewsCount();
    }

    public ArrayList<Integer> getAllSource() {
        return null;
    }

    public void updateData(boolean isPlayingPageMv, long mvHash) {
    }
}
