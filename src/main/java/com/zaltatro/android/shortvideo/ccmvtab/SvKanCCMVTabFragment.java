/*
 * Shows a two-column staggered grid of recommended items and acts as the view side of
 * CcmvTabContract, with SvKanCCMVTabPresenter doing the fetching. A load begins when
 * onFragmentFirstStart calls requestLoad, waits in loadIfVisible until the activity is created and
 * the fragment is visible, is throttled by scheduleLoadData, and goes to the presenter through
 * loadData. The presenter replies through onDataLoaded, which replaces or appends adapter data and
 * switches between the list, the loading view and the failure view. A shared scroll listener asks
 * for more items near the end and reports exposure when scrolling stops. The root view is kept
 * across view recreation, so initViews builds the list only once and afterwards just re-attaches
 * the listener.
 */
package com.zaltatro.android.shortvideo.ccmvtab;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.app.tabting.ScrollableStaggerGridLayoutManager;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.datacollect.view.KgDataRecylerView;
import com.zaltatro.common.tips.EmptyViewHelper;
import com.zaltatro.common.loadinfo.LoadInfo;
import com.zaltatro.common.loadinfo.LoadReporter;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.KGLoadFailureCommonViewBase;
import com.zaltatro.common.widget.listview.extra.PullToRefreshBase;
import com.zaltatro.fanxing.shortvideo.utils.LayoutManagerUtils;
import com.zaltatro.fanxing.widget.PullToRefreshRecyclerView;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.shortvideo.config.SVConfigKeys;
import com.zaltatro.shortvideo.expose.SvAbsExposePresenter;
import com.zaltatro.shortvideorecord.base.adapter.BaseRecyclerAdapter;

import java.util.HashSet;
import java.util.List;

@FragmentId(id = 174606984)
public class SvKanCCMVTabFragment extends DelegateFragment implements CcmvTabContract.CcmvTabView<CcmvTabContract.EmptyMarker>, SkinAware {

    private RecyclerView recyclerView;
    protected View emptyView = null;
    protected KGLoadFailureCommonViewBase loadFailureView = null;
    private PullToRefreshRecyclerView refreshLayout;
    private CcmvTabAdapter adapter;
    private ScrollableStaggerGridLayoutManager layoutManager;
    private SvKanCCMVTabPresenter presenter;
    private View rootView;
    private LoadInfo loadingHelper = null;
    /**
     * This flag and pendingLoad together gate loadIfVisible; pendingLoad is set by requestLoad and
     * cleared once a load is scheduled.
     */
    private boolean activityCreated = false;
    private boolean pendingLoad = false;
    /**
     * More items are requested when the last visible position passes itemCount minus this; with 40
     * items, position 36 triggers it because 36 > 35.
     */
    private int prefetchCount = 5;
    private int edgeSpacing = DisplayUtils.dp2px(16f);
    private int itemSpacing = DisplayUtils.dp2px(12f);
    private RecyclerView.OnScrollListener scrollListener;
    private int loadIntervalMin = 5; //限制刷新频率的最小时间间隔，单位分钟
    /**
     * SystemClock.elapsedRealtime of the last scheduled load, or -1 for none; onDestroyView resets
     * it so a recreated view loads whatever the interval.
     */
    private long lastLoadTimeMs = -1;
    /**
     * Does not scroll; it replays an idle scroll-state callback (0 is SCROLL_STATE_IDLE) so the
     * prefetch check and exposure report run on fresh data without the user touching the list.
     */
    private Runnable scrollToTopRunnable = new Runnable() {
        @Override
        public void run() {
            if (scrollListener != null) {
                scrollListener.onScrollStateChanged(recyclerView, 0);
            }
        }
    };
    private EmptyViewHelper tipBar;
    /**
     * True from a pull-down gesture until the next onDataLoaded; it selects the new-content tip
     * and the pull-refresh statistic.
     */
    private boolean pullRefreshing = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new SvKanCCMVTabPresenter(this, getArguments());
        adapter = new CcmvTabAdapter(getContext());
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                SvKanCCMVTabRecEntity.SvCCMVItemData item = (SvKanCCMVTabRecEntity.SvCCMVItemData) adapter.getItem(position);
                if (presenter != null) {
                    presenter.onItemClick(item);
                }
            }
        });
        // The config value overrides the interval, and the field's default of 5 minutes is the
        // fallback.
        loadIntervalMin = ConfigManager.getInstance().getInt(SVConfigKeys.listen_shortvideo_cc_mvtab_load_internal, loadIntervalMin);
    }

    @Override
    public void onDestroyView() {
        // Drops what belongs to the old view: pending loading state, adapter items, the posted
        // runnable and the listener, which initViews adds back.
        super.onDestroyView();
        if (loadingHelper != null) {
            loadingHelper.cancel();
        }
        if (adapter != null) {
            adapter.clear();
        }
        if (recyclerView != null) {
            recyclerView.removeCallbacks(scrollToTopRunnable);
            recyclerView.removeOnScrollListener(scrollListener);
        }
        lastLoadTimeMs = -1;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (recyclerView != null) {
            recyclerView.removeCallbacks(scrollToTopRunnable);
        }
        if (loadingHelper != null) {
            loadingHelper.cancel();
        }
        // presenter is always set in onCreate, so it is non-null here.
        presenter.release();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reusing the inflated root means initViews finds refreshLayout and recyclerView already
        // set when the view is recreated.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.al8, container, false);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activityCreated = true;
        loadIfVisible();
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (DebugLog.isDebugEnabled()) {
            DebugLog.logDebug("SvKanCCMVTabFragment", "onResume: hasPuased=" + hasPaused());
        }
        // Loads here only when hasPaused() is false; onFragmentResume also calls loadIfVisible.
        if (!hasPaused()) {
            loadIfVisible();
        }
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        if (DebugLog.isDebugEnabled()) {
            DebugLog.logDebug("SvKanCCMVTabFragment", "onFragmentResume: ");
        }
        loadIfVisible();
    }

    private void initViews(View view) {
        // Returning early avoids adding the decoration a second time. The scroll listener removed
        // in onDestroyView is added back.
        if (refreshLayout != null && recyclerView != null) {
            if (DebugLog.isDebugEnabled()) {
                DebugLog.logDebug("SvKanCCMVTabFragment", "has inited view: ");
            }
            recyclerView.removeOnScrollListener(scrollListener);
            recyclerView.addOnScrollListener(scrollListener);
            return;
        }
        // If the stub is no longer in the hierarchy, the list is looked up by its own id.
        ViewStub listStub = (ViewStub) view.findViewById(R.id.hni);
        if (listStub != null) {
            refreshLayout = (PullToRefreshRecyclerView) listStub.inflate();
        } else {
            refreshLayout = (PullToRefreshRecyclerView) view.findViewById(R.id.gy2);
        }
        recyclerView = (RecyclerView) refreshLayout.getRefreshableView();
        // Two vertical columns; GAP_HANDLING_NONE stops the manager from moving items between
        // columns to fill gaps after layout.
        layoutManager = new ScrollableStaggerGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        loadFailureView = (KGLoadFailureCommonViewBase) findViewById(R.id.e91);
        this.emptyView = findViewById(R.id.e8w);
        loadFailureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any error from click tracking is swallowed so the retry below still runs.
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                handleEmptyClick(v);
            }

            public void handleEmptyClick(View v) {
                if (DebugLog.isDebugEnabled()) {
                    DebugLog.logDebug("SvKanCCMVTabFragment", ": 点击空态区域");
                }
                // refresh=false makes loadData show the loading view before fetching.
                loadData(false);
            }
        });
        TextView tipTextView = (TextView) view.findViewById(R.id.ggv);
        if (tipBar == null) {
            tipBar = new EmptyViewHelper(tipTextView);
        }
        refreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<KgDataRecylerView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<KgDataRecylerView> pullToRefreshBase) {
                pullRefreshing = true;
                // refresh=true keeps the loading view hidden during a pull, while the pull header
                // shows progress.
                loadData(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<KgDataRecylerView> pullToRefreshBase) {

            }
        });
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                if (view == null) {
                    return;
                }
                StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
                if (lp == null) {
                    return;
                }
                int position = lp.getViewAdapterPosition();
                int spanCount = layoutManager.getSpanCount();
                // With 16dp edges and 12dp between items, the left column gets 16dp left and 6dp
                // right and the right column 6dp left and 16dp right, giving 16dp outer margins
                // and a 12dp gap between columns.
                boolean isLeftItem = lp.getSpanIndex() % spanCount == 0;

                int leftOffset = isLeftItem ? edgeSpacing : itemSpacing / 2;
                int rightOffset = isLeftItem ? itemSpacing / 2 : edgeSpacing;
                outRect.left = leftOffset;
                outRect.right = rightOffset;

                // Positions 0 and 1 make up the first row of two, so they get the edge spacing on
                // top; every later item gets the item spacing.
                if (position == 0 || position == 1) {
                    outRect.top = edgeSpacing;
                } else {
                    outRect.top = itemSpacing;
                }

                if (DebugLog.isDebugEnabled()) {
                    DebugLog.log("pos: " + position + ",leftOffset=" + leftOffset + ",rightOffset=" + rightOffset + ",outRect=" + outRect.toShortString());
                }
            }
        });
        // Built once and reused, so the remove and add calls in initViews and onDestroyView act on
        // the same instance.
        if (scrollListener == null) {
            scrollListener = new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    int first = LayoutManagerUtils.findFirstVisiblePosition(layoutManager);
                    int last = LayoutManagerUtils.findLastVisiblePosition(layoutManager);
                    if (presenter != null) {
                        // Runs on every scroll-state change, so load-more can fire while the list
                        // is still moving.
                        if (!adapter.isDataEmpty() && presenter.hasMore() && last > adapter.getItemCount() - prefetchCount) {
                            presenter.loadMore(false);
                        }
                        // On idle, spacing is recomputed and the visible range goes to
                        // findTargetItem; the two positions it returns are reported with the
                        // current data.
                        if (newState == RecyclerView.SCROLL_STATE_IDLE && !adapter.isDataEmpty()) {
                            recyclerView.invalidateItemDecorations();
                            int[] position = SvAbsExposePresenter.findTargetItem(first, last, 0.25f, true, recyclerView);
                            if (position != null) {
                                presenter.reportExpose(position[0], position[1], adapter.getData());
                            }
                        }
                    }
                }
            };
        }
        recyclerView.addOnScrollListener(scrollListener);
    }

    private void initLoadingHelper() {
        // A new helper is built for each load and bound to the failure view.
        loadingHelper = LoadReporter.newBuilder().setFailureView(loadFailureView).build();
    }


    /**
     * Used when there is no data or when the app is offline: it shows the failure view and hides
     * both the loading view and the list.
     */
    protected void hideList() {
        if (loadingHelper != null) {
            loadingHelper.showLoadFailed();
        }
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
        refreshLayout.setVisibility(View.GONE);
    }


    private void showList() {
        if (loadingHelper != null) {
            loadingHelper.notifyContentShown();
        }
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
        refreshLayout.setVisibility(View.VISIBLE);
    }

    /**
     * onRefreshComplete is called only while the pull header is refreshing.
     */
    private void stopRefreshing() {
        if (refreshLayout != null && refreshLayout.isRefreshing()) {
            refreshLayout.onRefreshComplete();
        }
    }

    @Override
    public void onFragmentFirstStart() {
        super.onFragmentFirstStart();
        requestLoad();
    }

    public void requestLoad() {
        pendingLoad = true;
        loadIfVisible();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        loadIfVisible();
    }

    private void loadIfVisible() {
        // All three must hold; if the fragment starts before it is visible, pendingLoad waits
        // until setUserVisibleHint(true) calls again.
        if (pendingLoad && activityCreated && getUserVisibleHint()) {
            pendingLoad = false;
            scheduleLoadData();
            StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.CCMV_TAB_SHOW));
        }
    }

    private void scheduleLoadData() {
        long curMs = SystemClock.elapsedRealtime();
        // The interval is converted from minutes to milliseconds: 5 gives 300000, so a load at
        // 1,000,000 ms followed by a check at 1,250,000 ms is skipped because 250,000 is not
        // greater than 300,000.
        boolean needLoadData = (lastLoadTimeMs < 0 || curMs - lastLoadTimeMs > loadIntervalMin * 60 * 1000);
        if (DebugLog.isDebugEnabled()) {
            DebugLog.logDebug("SvKanCCMVTabFragment", "scheduleLoadData: curMs=" + curMs + ",mLastLoadTimeMs=" + lastLoadTimeMs + ",mLoadInternalMin=" + loadIntervalMin + ",needLoadData" + needLoadData);
        }
        if (needLoadData) {
            lastLoadTimeMs = curMs;
            // When items are already shown, refresh=true keeps the loading view from covering
            // them.
            loadData(!adapter.isDataEmpty());
        }
    }

    private void loadData(boolean refresh) {
        // If a network is available but the app is not online, it shows the offline dialog and the
        // failure view instead of loading.
        if (DisplayUtils.isNetworkAvailable(getContext()) && !EnvManager.isOnline()) {
            DisplayUtils.showOfflineModeDialog(getContext());
            hideList();
            stopRefreshing();
            return;
        }
        if (!refresh) {
            setLoading(true);
        }
        if (presenter != null) {
            initLoadingHelper();
            // The refresh flag only decides whether the loading view appears; the presenter is
            // called with loadMore(true) either way.
            presenter.loadMore(true);
        }
    }

    @Override
    public void setLoading(boolean loading) {
        if (emptyView != null) {
            emptyView.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void updateSkin() {
    }

    @Override
    public void showItem(CcmvTabContract.EmptyMarker emptyMarker) {

    }

    /** The view's context, under the name the contract gives it. */
    @Override
    public android.content.Context getContext11() {
        return getContext();
    }

    @Override
    public List<SvKanCCMVTabRecEntity.SvCCMVItemData> getData() {
        // Returns null when there is no adapter.
        return adapter != null ? adapter.getData() : null;
    }

    @Override
    public void onDataLoaded(boolean refresh, boolean hasNext, List<SvKanCCMVTabRecEntity.SvCCMVItemData> list) {
        stopRefreshing();
        setLoading(false);
        // Runs before the adapter changes, so getData still returns the old list there.
        showNewContentTip(refresh, list);
        if (refresh) {
            adapter.clear();
            adapter.setData(list);
        } else {
            adapter.addData(list);
        }
        // An empty result shows the failure view; otherwise, after a refresh, the posted runnable
        // re-runs the idle checks on the new items.
        if (adapter.isDataEmpty()) {
            hideList();
        } else {
            showList();
            if (refresh && recyclerView != null) {
                recyclerView.post(scrollToTopRunnable);
            }
            if (refresh && pullRefreshing) {
                StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.CCMV_TAB_PULL_REFRESH));
            }
        }
        pullRefreshing = false;
    }

    /**
     * Counts items in newList that are not among the first 40 of oldList, also counting repeats
     * inside newList only once; old [A,B,C] and new [B,D,D] give 1. It matches items by
     * SvCCMVItemData.equals.
     */
    private int countNewItems(List<SvKanCCMVTabRecEntity.SvCCMVItemData> oldList, List<SvKanCCMVTabRecEntity.SvCCMVItemData> newList) {
        if (newList == null || newList.isEmpty()) {
            return 0;
        }
        if (oldList == null || oldList.isEmpty()) {
            return newList.size();
        }
        int size = oldList.size() > 40 ? 40 : oldList.size();
        List<SvKanCCMVTabRecEntity.SvCCMVItemData> subList = oldList.subList(0, size);
        HashSet<SvKanCCMVTabRecEntity.SvCCMVItemData> set = new HashSet<>(subList);
        int count = 0;
        for (SvKanCCMVTabRecEntity.SvCCMVItemData item : newList) {
            if (set.add(item)) {
                count++;
            }
        }
        return count;
    }

    private void showNewContentTip(boolean refresh, List<SvKanCCMVTabRecEntity.SvCCMVItemData> list) {
        // The tip appears only after a pull refresh that returned at least one item.
        if (refresh && pullRefreshing) {
            if (tipBar != null) {
                List<SvKanCCMVTabRecEntity.SvCCMVItemData> oldData = getData();
                countNewItems(oldData, list);
                if (list != null && !list.isEmpty()) {
                    tipBar.showTip("为你推荐了新内容");
                }
            }
        }
    }

}
