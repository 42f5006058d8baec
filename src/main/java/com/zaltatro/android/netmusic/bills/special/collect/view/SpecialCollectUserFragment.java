/*
 * Shows a paged list of users who collected a playlist, feeding pages from SpecialCollectPresenter
 * into CollectUserAdapter. onViewCreated builds the views and shows loading; onActivityCreated
 * then creates the presenter and adapter, shows any list passed in the arguments and requests page
 * 1. LoadMoreListener asks for further pages near the bottom. onDataLoaded appends results, rolls
 * pageNumber back on a failed or empty page, and stops paging once the list reaches the server
 * total. The show methods switch between the loading, list, empty and failure views through the
 * shared loadStatusHelper.
 */
package com.zaltatro.android.netmusic.bills.special.collect.view;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.TitleDelegate;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.mymusic.playlist.PlaylistActions;
import com.zaltatro.android.netmusic.bills.special.collect.presenter.SpecialCollectPresenter;
import com.zaltatro.android.netmusic.bills.special.collect.protocol.SpecialCollectUserProtocol;
import com.zaltatro.android.netmusic.bills.special.collect.model.SpecialCollectUserModel;
import com.zaltatro.android.netmusic.bills.special.collect.view.adapter.CollectClickListener;
import com.zaltatro.android.netmusic.bills.special.collect.view.adapter.CollectUserAdapter;
import com.zaltatro.android.netmusic.bills.special.superior.model.CollectUserEvent;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.loadinfo.LoadInfo;
import com.zaltatro.common.loadinfo.LoadReporter;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.widget.KGLoadFailureCommonViewBase;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.common.utils.CollectionUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

@FragmentId(628339981)
public class SpecialCollectUserFragment extends DelegateFragment implements SpecialCollectUserView, CollectClickListener {

    private KGRecyclerView recyclerView;
    private CollectUserAdapter adapter;
    private SpecialCollectPresenter presenter;
    private LinearLayoutManager layoutManager;
    /**
     * Page last requested: raised before a load-more request and lowered again when that page
     * fails or comes back empty.
     */
    private int pageNumber = 1;
    /**
     * The page whose response last failed; retry requests this page again.
     */
    private int retryPageNumber = 1;
    private final int pageSize = 30;

    private View loadingView, emptyView;
    private KGLoadFailureCommonViewBase failureView;
    private SpecialCollectUserModel fakeModel;
    private ArrayList<SpecialCollectUserModel> dataList;
    private LoadInfo loadStatusHelper;
    private Playlist playlist;
    private LoadMoreListener scrollListener;
    private View footerView;
    /**
     * -1 means the arguments gave no total; the page-1 total comparison in onDataLoaded is skipped
     * in that case.
     */
    private long totalCount = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.cib, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (KGRecyclerView) view.findViewById(R.id.dp3);
        failureView = (KGLoadFailureCommonViewBase) view.findViewById(R.id.d5n);
        loadingView = view.findViewById(R.id.c6p);
        emptyView = view.findViewById(R.id.a8q);
        // Must run before showLoading, which calls into the helper.
        initLoadStatusHelper();
        layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        footerView = createFooterView();
        recyclerView.addFooterView(footerView);
        scrollListener = new LoadMoreListener();
        recyclerView.addOnScrollListener(scrollListener);
        showLoading();
        // Retry rebuilds the reporter and reloads the page that failed, not page 1. When offline
        // it stays on the failure view and sends no request.
        failureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any Throwable from click collection is swallowed so it never stops the retry
                // below.
                try {
                    DataCollector.getInstance().collectClick(view);
                } catch (Throwable e) {
                }
                initLoadStatusHelper();
                if (!NetworkUtils.isNetworkAvailable(getContext())) {
                    showNetError();
                    return;
                }
                showLoading();
                // Example: page 3 failed, so pageNumber fell back to 2 while retryPageNumber holds
                // 3; the retry asks for page 3 again.
                pageNumber = retryPageNumber;
                presenter.loadCollectUsers(playlist, pageNumber, pageSize, false);
            }
        });
    }

    /**
     * Reports that the list was opened, and does nothing without a playlist. special_id is the
     * global id when non-empty, otherwise the numeric special id; svar2 carries the playlist
     * object id.
     */
    private void reportPlaylistStat() {
        if (playlist != null) {
            long playlistId = playlist.getObjectId();
            String global = playlist.getGlobalId();
            int specialId = playlist.getSpecialId();
            String s = !TextUtils.isEmpty(global) ? global : String.valueOf(specialId);
            EasyTraceTask task = new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceKeys.SPECIAL_COLLECT_USER_LIST);
            task.setCustom("special_id", s);
            task.setSvar2(String.valueOf(playlistId));
            StatisticsReporter.report(task);
        }
    }

    private View createFooterView() {
        return LayoutInflater.from(getContext()).inflate(R.layout.bt9, null, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setTitle((CharSequence) "收藏者");
        getTitleDelegate().setRightButtonVisible(false);
        getTitleDelegate().setOnTitleClickListener(new TitleDelegate.OnTitleClickListener2() {
            @Override
            public void onTitleClick(View v) {
                // Tapping the title jumps back to the first item, but only when the list has
                // items.
                if (layoutManager != null && layoutManager.getItemCount() > 0) {
                    layoutManager.scrollToPosition(0);
                }
            }
        });

        presenter = new SpecialCollectPresenter(this);
        presenter.setShowCollectInfo(true);
        adapter = new CollectUserAdapter(this, this);
        recyclerView.setAdapter(adapter);

        // collect_total_count defaults to -1, and the title shows the count only when it is above
        // zero.
        if (getArguments() != null) {
            fakeModel = getArguments().getParcelable("fake_model");
            dataList = getArguments().getParcelableArrayList("net_data");
            playlist = getArguments().getParcelable("playlist");
            totalCount = getArguments().getLong("collect_total_count", -1);
            if (getTitleDelegate() != null && totalCount > 0) {
                getTitleDelegate().setTitle((CharSequence) getString(com.zaltatro.common.R.string.kg_playlist_fav_count_title, PlaylistActions.formatCount(totalCount)));
            }
            reportPlaylistStat();
        }
        adapter.setItems(dataList);
        adapter.notifyDataSetChanged();
        // A preloaded list is shown at once, yet page 1 is still requested below and replaces it.
        // With nothing preloaded and no network, the failure view is shown and no request is sent.
        // When online, the loading view from onViewCreated stays up until the response arrives.
        if (CollectionUtils.isNotEmpty(dataList)) {
            showContent();
        } else {
            if (!NetworkUtils.isNetworkAvailable(getContext())) {
                showNetError();
                return;
            }
        }
        presenter.loadCollectUsers(playlist, pageNumber, pageSize, false);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels the reporter so no load status is reported after the view is gone.
        if (loadStatusHelper != null) {
            loadStatusHelper.cancel();
        }
    }

    @Override
    public void onItemClick(View item, SpecialCollectUserModel model) {
        presenter.onUserClicked(item, model);
    }


    @Override
    public ArrayList<SpecialCollectUserModel> getDataList() {
        return dataList;
    }

    /**
     * Undoes the page increment made by LoadMoreListener so the same page is asked for on the next
     * scroll; the decrement only happens above 1.
     */
    @Override
    public void onLoadMoreFailed() {
        if (pageNumber > 1) {
            pageNumber--;
        }
        scrollListener.setLoading(false);
        if (pageNumber < 1) {
            showNetError();
        }
    }

    /**
     * Requests the next page when scrolling settles near the end of the list. loading blocks
     * further requests until a response clears it, and enabled turns paging off once everything is
     * loaded.
     */
    public class LoadMoreListener extends RecyclerView.OnScrollListener {
        private int totalItemCount;
        private int lastVisibleItem;
        private int threshold = 5;
        private boolean loading;
        private boolean enabled = true;

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (!enabled) {
                return;
            }
            // Checked on each scroll-state change rather than in onScrolled. Example: with 30
            // items, last visible position 25 and threshold 5, the test is 30 <= 30, so page 2 is
            // requested.
            totalItemCount = layoutManager.getItemCount();
            lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            // 接近列表底部时加载下一页
            if (!loading && totalItemCount <= (lastVisibleItem + threshold)) {
                pageNumber++;
                setLoading(true);
                presenter.loadCollectUsers(playlist, pageNumber, pageSize, false);
            }
        }

        /**
         * The footer is visible only while a page is in flight.
         */
        public void setLoading(boolean isLoading) {
            loading = isLoading;
            footerView.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        }

        /**
         * Disabling also hides the footer, since no further page will be requested.
         */
        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
            footerView.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
    }

    private void initLoadStatusHelper() {
        loadStatusHelper = LoadReporter.newBuilder()
                .setFailureView(failureView)
                .build();
    }

    /**
     * Each show method makes at most one of the loading view, list and empty view visible; the
     * failure view is driven through loadStatusHelper.
     */
    public void showLoading() {
        loadStatusHelper.notifyContentShown();
        loadingView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
    }

    /**
     * Hides all three views and lets loadStatusHelper show the failure view, whose click handler
     * retries.
     */
    public void showNetError() {
        loadStatusHelper.showLoadFailed();
        loadingView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
    }

    public void showContent() {
        loadStatusHelper.notifyContentShown();
        // Also marks the load as succeeded in the reporter.
        loadStatusHelper.succeed();
        loadingView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
    }

    public void showEmpty() {
        loadStatusHelper.notifyContentShown();
        loadingView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }


    @Override
    public void onDataLoaded(SpecialCollectUserProtocol.UserListResult result, int pageNum) {
        // A null or failed result records pageNum for retry, rolls pageNumber back, and replaces
        // the whole screen with the failure view, even when earlier pages were showing.
        if (result == null || !result.isSuccess()) {
            retryPageNumber = pageNum;
            if (pageNumber > 1) {
                pageNumber--;
            }
            showFailToast("获取数据失败，请稍后重试");
            scrollListener.setLoading(false);
            showNetError();
            return;
        }
        // A successful page with no users rolls the page back. It shows the empty view only when
        // the adapter holds nothing; otherwise it shows a no-more-data toast.
        if (result.isSuccess() && CollectionUtils.isEmpty(result.users)) {
            if (pageNumber > 1) {
                pageNumber--;
            }
            scrollListener.setLoading(false);
            if (adapter.getCount() == 0) {
                showEmpty();
            } else {
                showFailToast("没有更多数据了");
            }
            return;
        }
        scrollListener.setLoading(false);
        // Page 1 replaces the list; later pages append to the list that page 1 or the arguments
        // set.
        if (pageNum == 1) {
            dataList = result.users;
            // 收藏总数与传入的不一致时通知更新
            if (totalCount > -1 && totalCount != result.total) {
                EventBus.getDefault().post(new CollectUserEvent(result.total, dataList));
            }
        } else {
            dataList.addAll(result.users);
        }
        long total = result.total;
        // Example: with a total of 45, pages of 30 and 15 give 45 items, so paging stops and the
        // footer hides.
        if (dataList.size() >= total) {
            scrollListener.setEnabled(false);
        }
        showContent();
        adapter.setItems(dataList);
        adapter.notifyDataSetChanged();
        // Every successful non-empty page posts the server total and puts it in the title.
        EventBus.getDefault().post(new CollectCountEvent(total));
        if (getTitleDelegate() != null) {
            getTitleDelegate().setTitle((CharSequence) getString(com.zaltatro.common.R.string.kg_playlist_fav_count_title, PlaylistActions.formatCount(total)));
        }

    }

    @Override
    public SpecialCollectUserFragment getHostFragment() {
        return this;
    }
}
