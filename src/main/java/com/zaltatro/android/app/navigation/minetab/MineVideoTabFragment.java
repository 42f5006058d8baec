/*
 * Shows a user's video list in a mine-tab page: a placeholder is shown until the presenter reports
 * data or a load state, and then the recycler view replaces it. onViewCreated enables the recycler
 * delegate and scroll listener, onActivityCreated builds the adapter, starts the first load and
 * registers for EventBus events, and onDestroyView unregisters, stops the presenter and clears the
 * loaded flag. Each presenter callback wraps its result in a FavoriteVideoData with one field or
 * flag set and hands it to the adapter as uploaded or collected videos. isViewReady gates handlers
 * that may arrive before the views exist, and isDataLoaded makes the first load run once per view.
 */
package com.zaltatro.android.app.navigation.minetab;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.app.minelist.video.MineListAdapter;
import com.zaltatro.android.app.minelist.video.VideoTraceReporter;
import com.zaltatro.android.app.minelist.video.model.FavoriteVideoData;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.RecyclerViewDelegate;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.mv.recommend.RecommendVideoController;
import com.zaltatro.android.netmusic.discovery.flow.zone.event.ZoneTaskEvent;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.BaseFlowBean;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.prefs.AudioEffectPreferences;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.ktv.android.model.KtvEvent;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 我的tab音乐Tab下 视频列表页面
 */
@FragmentId(id = 463387463)
public class MineVideoTabFragment extends MineTabBaseFragment implements MineVideoTabContract.MineTabViewCallback {
    private RecommendVideoController recommendHelper;
    /**
     * Built with this fragment as its view callback, so its results come back through the
     * MineVideoTabContract callback methods below.
     */
    private MineVideoTabContract.MineTabListener presenter = new MineTabMvPresenter(this);
    private View placeholderView;
    private MineListAdapter adapter;
    private boolean isViewReady;
    /**
     * Set both when the first load starts and by onCancel on any presenter result; cleared in
     * onDestroyView so a recreated view loads again.
     */
    private boolean isDataLoaded;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.aqc, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The delegate enabled here is what initRecyclerView uses later in onActivityCreated, so
        // this must run first.
        initListeners();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter has to exist before loading, because the logged-out branch and every
        // presenter callback write to it.
        initRecyclerView();
        loadDataIfNeeded();
        getActivity().getWindow().setSoftInputMode(50);
        // Registered after the first load starts, so bus events posted before this point are not
        // delivered to this fragment.
        EventBus.getDefault()
                .register(this);
    }

    private void initRecyclerView() {
        adapter = new MineListAdapter(this);
        getRecyclerViewDelegate().getRecyclerView().setLayoutManager(getLayoutManager2());
        getRecyclerViewDelegate().setAdapter(adapter);
        adapter.setRecyclerView(getRecyclerViewDelegate().getRecyclerView());
        placeholderView = findViewById(R.id.c6p);
        // The list stays hidden until the first onCancel call.
        showPlaceholder();
        isViewReady = true;
        // onFragmentFirstStart is called only after isViewReady is set, so code it triggers can
        // pass the view-ready guards.
        onFragmentFirstStart();
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        // Rebinds every visible row when the fragment pauses.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void initListeners() {
        enableRecyclerViewDelegate(new RecyclerViewDelegate.Callback() {
            @Override
            public void onItemClick(KGRecyclerView parent, View view, int index, long id) {
            }

            @Override
            public void onMenuItemClick(MenuItem item, int index, View view) {
            }

            @Override
            public boolean onItemLongClick(int index) {
                return false;
            }

            @Override
            public void onPositionChanged(int position) {
            }
        });

        getRecyclerViewDelegate().getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Exposure is reported only when scrolling settles at the bottom, that is when the
                // current offset reaches or passes the maximum.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (getMaxScrollY() <= getCurrentScrollY()) {
                        reportExpose();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int x, int y) {
                super.onScrolled(recyclerView, x, y);
            }
        });

        initDelegates();
    }

    @Override
    public void onSkinChanged() {
        if (this.adapter != null) {
            adapter.refreshAll();
        }
        if (this.recommendHelper != null) {
            recommendHelper.playAnimation();
        }
    }

    public void showPlaceholder() {
        placeholderView.setVisibility(View.VISIBLE);
        getRecyclerViewDelegate().getRecyclerView().setVisibility(View.GONE);
    }

    /**
     * Shared ending of every result callback: marks data loaded and swaps the placeholder for the
     * list. It is skipped before initRecyclerView, when placeholderView is still null.
     */
    @Override
    public void onCancel() {
        if (!isViewReady) {
            return;
        }
        isDataLoaded = true;
        placeholderView.setVisibility(View.GONE);
        getRecyclerViewDelegate().getRecyclerView().setVisibility(View.VISIBLE);
    }

    @Override
    public void onFlowListLoaded(List<BaseFlowBean> items, int position, int total) {
        FavoriteVideoData data = new FavoriteVideoData();
        data.videos = items;
        data.total = total;
        adapter.setUploadedVideos(data, position);
        onCancel();
    }

    @Override
    public void onRetry() {
        // State callbacks build a fresh data object with one flag set and always pass position 0.
        FavoriteVideoData data = new FavoriteVideoData();
        data.loadMore = true;
        adapter.setUploadedVideos(data, 0);
        onCancel();
    }

    @Override
    public void onLoadFinished() {
        FavoriteVideoData data = new FavoriteVideoData();
        data.finished = true;
        adapter.setUploadedVideos(data, 0);
        onCancel();
    }

    @Override
    public void onScrollToTop() {
        FavoriteVideoData data = new FavoriteVideoData();
        data.reset = true;
        adapter.setUploadedVideos(data, 0);
        onCancel();
    }

    @Override
    public void onMvListLoaded(List<MV> list, int position) {
        FavoriteVideoData data = new FavoriteVideoData();
        data.mvList = list;
        adapter.setCollectedVideos(data, position);
        onCancel();
    }

    @Override
    public void onLoadMore() {
        FavoriteVideoData data = new FavoriteVideoData();
        data.loadMore = true;
        adapter.setCollectedVideos(data, 0);
        onCancel();
    }

    @Override
    public void onEmpty() {
        FavoriteVideoData data = new FavoriteVideoData();
        data.finished = true;
        adapter.setCollectedVideos(data, 0);
        onCancel();
    }

    @Override
    public void onPageReset() {
        FavoriteVideoData data = new FavoriteVideoData();
        data.reset = true;
        adapter.setCollectedVideos(data, 0);
        onCancel();
    }

    /**
     * The card only gets a header slot once its layout is shown, and dismissing it removes that
     * header again; the other callbacks only report clicks.
     */
    public void initRecommendCard() {
        recommendHelper = new RecommendVideoController(getDelegateFragment(), 4);

        recommendHelper.enableAnimation();
        recommendHelper.loadRecommend(7, new RecommendVideoController.OnRecommendActionListener() {
            @Override
            public void onNoData() {

            }

            @Override
            public void onLayoutShown(View layout) {
                // Any footer content is cleared before the card is added as a header, and the list
                // is revealed even if no presenter result has arrived yet.
                if (getRecyclerViewDelegate().getRecyclerView().footerAreaCount() > 0) {
                    getRecyclerViewDelegate().getRecyclerView().getmFooterArea().removeAllViews();
                }

                getRecyclerViewDelegate().addHeaderView(layout);
                onCancel();
            }

            @Override
            public void onDismissed(View layout) {
                getRecyclerViewDelegate().removeHeaderView(layout);
                VideoTraceReporter.reportEvent("点击推荐的视频-关闭");
            }

            @Override
            public void onRefreshed(View layout) {
                VideoTraceReporter.reportEvent("点击推荐的视频-换一换");
            }

            @Override
            public void onMoreClicked(View layout) {
                VideoTraceReporter.reportEvent("点击推荐的视频-查看更多视频");
            }

            @Override
            public void onMvClicked(MV item) {
                VideoTraceReporter.reportEventWithExtra("点击推荐的视频", item.getSingerName());
            }
        });
    }

    /**
     * Runs the first load at most once per view: a logged-in user gets tab 1 selected and a
     * refresh, while a logged-out user gets an empty, visible list. The recommend card is added
     * whenever the preference is enabled, whether or not a user is logged in.
     */
    private void loadDataIfNeeded() {
        if (!isAlive()) {
            return;
        }
        if (!isDataLoaded) {
            // The flag is set before loading starts, so a second call made while the first load is
            // still running does not load again.
            isDataLoaded = true;
            if (UserPrefs.hasValidUser()) {
                presenter.onTabSelected(1);
                presenter.onRefresh();
            } else {
                onCancel();
                adapter.clearVideos();
            }

            if (AudioEffectPreferences.getInstance().isPersonFmEnabled()) {
                initRecommendCard();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        // The presenter is stopped so no late result reaches the destroyed views, and the loaded
        // flag is reset for the next onActivityCreated.
        presenter.stopLoading();
        isDataLoaded = false;
    }

    @Override
    protected int getTabType() {
        return 2;
    }

    @Override
    public View getScrollableView() {
        // Returns null before the delegate is enabled.
        if (getRecyclerViewDelegate() == null) {
            return null;
        }
        return getRecyclerViewDelegate().getRecyclerView();
    }

    @Override
    protected RecyclerView getRecyclerView() {
        if (getRecyclerViewDelegate() == null) {
            return null;
        }
        return getRecyclerViewDelegate().getRecyclerView();
    }

    @Override
    public void onAutoLoginChanged(boolean isLogin, Intent intent) {
        if (!isViewReady) {
            return;
        }
        if (UserPrefs.hasValidUser()) {
            presenter.onTabSelected(1);
            presenter.onRefresh();
        } else {
            adapter.clearVideos();
        }
    }

    @Override
    public void onTabRefresh() {
        if (!isViewReady) {
            return;
        }
        adapter.clearVideos();
        presenter.onError();
    }

    public void onEventMainThread(KtvEvent event) {
        // The recommendation switch turned off removes the recommend card header if one was shown.
        if (!event.isEnabled()) {
            if (getRecyclerViewDelegate() != null) {
                if (recommendHelper != null && recommendHelper.getLayout() != null) {
                    getRecyclerViewDelegate().removeHeaderView(recommendHelper.getLayout());
                }
            }
        }
    }

    public void onEventMainThread(FlowListEvent event) {
        // Null events are ignored; otherwise the event's items update uploaded videos starting at
        // its position.
        if (null == event) {
            return;
        }

        adapter.updateUploadedVideos(event.position, event.items);
    }

    /**
     * A selected indicator triggers a full reload; otherwise index 0 selects a tab by the state's
     * priority, index 1 only refreshes, and other indexes do nothing. Without a valid user, every
     * handled case clears the list instead.
     */
    public void onEventMainThread(TabIndicatorState state) {
        if (!isViewReady) {
            return;
        }
        if (state.selected) {
            if (UserPrefs.hasValidUser()) {
                presenter.onTabSelected(1);
                presenter.onRefresh();
            } else {
                adapter.clearVideos();
            }
        } else {
            if (state.index == 0) {
                if (UserPrefs.hasValidUser()) {
                    presenter.onTabSelected(state.priority);
                } else {
                    adapter.clearVideos();
                }
            } else if (state.index == 1) {
                if (UserPrefs.hasValidUser()) {
                    presenter.onRefresh();
                } else {
                    adapter.clearVideos();
                }
            }
        }
    }

    /**
     * Only event types 2 and 3 are forwarded, and the type value itself is passed as the
     * uploaded-video index.
     */
    public void onEventMainThread(ZoneTaskEvent event) {
        if (!isViewReady) {
            return;
        }
        if (event != null) {
            if (event.getType() == 3) {
                adapter.setUploadedVideoIndex(event.getType());
            } else if (event.getType() == 2) {
                adapter.setUploadedVideoIndex(event.getType());
            }
        }
    }

    /**
     * getTabId is read as a millisecond timestamp: a value of T with the current time at T +
     * 600001 reloads, while 0 or less means nothing has loaded yet and skips the refresh.
     */
    private void refreshIfStale() {
        if (!isViewReady) {
            return;
        }
        if (presenter != null) {
            // 距上次加载超过10分钟才刷新
            long last = presenter.getTabId();
            if (last > 0 && System.currentTimeMillis() - last > 600000L) {
                if (UserPrefs.hasValidUser()) {
                    presenter.onTabSelected(1);
                    presenter.onRefresh();
                } else {
                    adapter.clearVideos();
                }
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            refreshIfStale();
        }
    }

    @Override
    public String getSourcePath() {
        return "我的/音乐/视频tab";
    }

    /**
     * Returns this fragment as a DelegateFragment for RecommendVideoController.
     */
    public DelegateFragment getDelegateFragment() {
        return this;
    }
}
