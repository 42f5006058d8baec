/*
 * Shows a paged feed of hot dynamic events in a pull-to-refresh list, loading data through
 * ItemInfo and rendering it with DynamicFeedAdapter. onViewCreated builds the views and starts a
 * cache-backed first load, and onActivityCreated subscribes to ItemInfo's load events.
 * handleDataLoad then sends each result to the first-page, later-page or error handler. Any page
 * holding events with gifts first fetches the gift senders through SendGiftRequest and merges them
 * into the events before display. The handlers share the loading, firstLoad and pageIndex flags
 * and the cached opus id list, and ConfigFlagChecker.isConfigFlag1005() decides whether refresh is
 * driven by the list itself or by a parent KtvMainController.
 */
package com.zaltatro.ktv.android.dynamic;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.zaltatro.common.R;
import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.apm.ApmReporter2;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.utils.ViewUtils2;
import com.zaltatro.common.widget.listview.extra.PullToRefreshBase;
import com.zaltatro.dto.sing.event.EventDynamicHotInfo;
import com.zaltatro.dto.sing.event.EventInfo;
import com.zaltatro.dto.sing.event.EventSendGiftInfo;
import com.zaltatro.dto.sing.opus.OpusBaseInfo;
import com.zaltatro.ktv.android.common.event.DataLoadEvent;
import com.zaltatro.ktv.android.common.loading.LoadingController;
import com.zaltatro.ktv.android.common.account.GlobalUser2;
import com.zaltatro.ktv.android.common.widget.KtvEmptyView;
import com.zaltatro.ktv.android.common.widget.KtvScrollableLayout;
import com.zaltatro.ktv.android.common.widget.ScrollableHelper;
import com.zaltatro.ktv.android.common.widget.pulltorefresh.KtvPullToRefreshListView;
import com.zaltatro.ktv.android.dynamic.adapter.DynamicFeedAdapter;
import com.zaltatro.ktv.android.dynamic.delegate.DynamicListHelper;
import com.zaltatro.ktv.android.dynamic.model.ItemInfo;
import com.zaltatro.ktv.android.dynamic.model.MvPageLoader;
import com.zaltatro.ktv.android.main.activity.KtvMainController;
import com.zaltatro.ktv.android.main.activity.KtvMainFragment;
import com.zaltatro.ktv.android.main.activity.MainTabCallback;
import com.zaltatro.ktv.android.protocol.common.ProtocolError;
import com.zaltatro.ktv.android.protocol.gift.SendGiftRequest;
import com.zaltatro.ktv.android.song.helper.SongHelper;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.ktv.framework.common.sign.ConfigFlagChecker;
import com.zaltatro.ktv.level.RoomUserStatusDelegate;
import com.zaltatro.ktv.statistics.EventTracker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import rx.functions.Action1;

/**
 * 热门动态
 */
@FragmentId(id = 710642138)
public class DynamicHotFragment extends KtvSwipeBaseFragment implements View.OnClickListener, ScrollableHelper.ScrollableContainer, MainTabCallback {

    /**
     * Set in initViews, so it is null until the view exists; the methods that use it without a
     * null check rely on that order.
     */
    private KtvPullToRefreshListView listView;

    /**
     * Created in onViewCreated after initViews; it performs every feed request and publishes the
     * results to the subscriber set up in subscribeDataLoad.
     */
    private ItemInfo dataModel;
    private DynamicFeedAdapter adapter;
    private SongHelper recordHelper;
    private LoadingController loadStateHelper;
    private RoomUserStatusDelegate sourceHelper;
    private KtvEmptyView emptyView;
    /**
     * Set when a first page has been put into the adapter; updateRefreshState clears it once it
     * has unhidden the page and told the parent, which happens only when the parent's current tab
     * is 1.
     */
    boolean pendingShow;
    /**
     * Gift sender results from the last successful SendGiftRequest; a failed request leaves the
     * previous results here, and showMergedEvents matches against them.
     */
    private List<EventSendGiftInfo> sendGiftInfos = new ArrayList<>();
    /**
     * Reused output list for showMergedEvents; it is cleared and refilled on each merge before it
     * goes to the adapter.
     */
    private List<EventInfo> mergedEventInfos = new ArrayList<>();

    /**
     * 送礼过的动态id列表
     */
    private List<Long> giftFeedIds = new ArrayList<>();

    /**
     * 送礼过的歌曲id列表
     */
    private List<Long> giftOpusIds = new ArrayList<>();

    /**
     * Guards against overlapping requests: each path that starts a load sets it to true, and each
     * result, empty, error or merge path sets it back to false.
     */
    private boolean loading = false;
    /**
     * Next page to show; 1 means the next result replaces the list and a larger value means it is
     * appended. A pull-up from 1 moves it to 2 before the request, and each shown page adds one
     * more.
     */
    private int pageIndex = 1;
    /**
     * True until the first result or error has been handled; while set, results go to
     * handleFirstPageData, gift requests may use the cache, and a first error triggers one network
     * retry.
     */
    private boolean firstLoad = true;
    private DynamicListHelper scrollBinder;

    /**
     * 推荐类型的作品id列表
     */
    private List<Long> recommendOpusIds = new ArrayList<>();


    /**
     * 所有动态性质的作品Id列表 仅缓存，分页使用
     */
    private List<Long> cachedOpusIds = new ArrayList<>();

    /**
     * Makes the slide event fire once per scroll gesture; the scroll listener resets it when the
     * list goes idle.
     */
    private boolean hasReportedSlide = false;


    /**
     * 回到页面顶部
     */
    @Override
    public void scrollToTop() {
        // Skips the jump while the adapter is empty, so an empty or loading list is left as it is.
        if (adapter != null && !adapter.isEmpty()) {
            if (listView != null) {
                listView.setSelection(0);
            }
        }
    }

    public void onPageSelected(boolean isSelected) {
        DebugLog.debug("DynamicHotFragment", "onPageSelected isSelected:" + isSelected);

        // isHidden is inherited state that onResume, onFragmentResume and isPageHidden read; a
        // deselected page stops refreshing its visible items.
        isHidden = !isSelected;

        if (isSelected) {
            EventTracker.onEvent(context, "ktv_click_dynamic_hot");
            EventTracker.onEvent(context, "ktv_click_dynamic_hot_new");

            // Loads only if no request is in flight and the adapter is still empty, so switching
            // back to a filled tab does not reload it. Before the first result it uses the
            // cache-backed load; after that it asks the network.
            if (!loading) {
                if (adapter != null && adapter.isEmpty() && dataModel != null) {
                    if (firstLoad) {
                        dataModel.loadWithCache(GlobalUser2.getKugouUserId(), null, null, 0, null);
                    } else {
                        loadHotDynamics(GlobalUser2.getKugouUserId(), null, null, 0, null);
                    }
                }
            }
        }
    }

    public void loadHotDynamics(long kgUserId, List<Long> kgFeedIds, List<Long> opusIds, int page, List<Long> recommendOpusIds) {
        // Resets the loading controller before each request so a message left by an earlier error
        // does not stay on screen over the new load.
        loadStateHelper.resetLoader(false, null);
        dataModel.load(kgUserId, kgFeedIds, opusIds, page, recommendOpusIds);
    }

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ktv_dynamic_hot_fragment, container, false);
    }

    @Override
    public void onDestroyView() {
        // Releases the model and adapter and removes the scroll listener before the base class
        // tears the view down, so no load result or scroll event reaches a destroyed list.
        if (dataModel != null) {
            dataModel.release();
        }
        if (adapter != null) {
            adapter.release();
        }
        if (listView != null) {
            listView.setOnScrollListener(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews must run first because it creates loadStateHelper and the adapter, which the
        // load handlers use; the model is created afterwards and its first load starts right away.
        initViews(view, savedInstanceState);
        dataModel = new ItemInfo(this);

        // Marks a load as in flight so onPageSelected and pull-to-refresh do not start a second
        // one before the cached first result arrives.
        loading = true;
        ApmReporter2.getInstance().recordTimePoint(ApmDataEnum.APM_KTV_HOMEPAGE_HOT_DYNAMIC, -2L);
        dataModel.loadWithCache(GlobalUser2.getKugouUserId(), null, null, 0, null);

        EventTracker.onEvent(context, "ktv_click_dynamic_hot");
        // The second tracking event is sent only when the parent controller's current tab is not
        // 2.
        if (getParentFragment() instanceof KtvMainController) {
            int pos = ((KtvMainController) getParentFragment()).getCurrentTab();
            if (pos != 2) {
                EventTracker.onEvent(context, "ktv_click_dynamic_hot_new");
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Subscribing needs dataModel, which onViewCreated creates; Android runs onViewCreated
        // before onActivityCreated, so it is already set here.
        subscribeDataLoad();
    }

    @Override
    public void onFragmentFirstStart() {
        super.onFragmentFirstStart();

        if (DebugLog.isDebug()) {
            DebugLog.debug("DynamicHotFragment", "onFragmentFirstStart");
        }
    }

    private void subscribeDataLoad() {
        dataModel.subscribe(new Action1() {
            @Override
            public void call(Object o) {
                handleDataLoad((DataLoadEvent) o);
            }

            public void handleDataLoad(DataLoadEvent event) {

                // Routes each load event: a success with null data ends the load, a success with
                // EventDynamicHotInfo goes to the first-page or later-page handler, and any other
                // status goes to handleLoadError.
                if (event.getStatus() == DataLoadEvent.STATUS_SUCCESS) {// 成功

                    // Null data ends the load without changing the list. During the first load, or
                    // for an event of the first-load type, it finishes the first load; otherwise
                    // it shows the empty state only if the adapter has nothing to show.
                    if (event.getData() == null) {
                        loading = false;
                        finishRefresh();
                        if (firstLoad) {
                            finishFirstLoad();
                        } else if (event.getLoadType() == DataLoadEvent.TYPE_FIRST) {
                            finishFirstLoad();
                        } else {
                            if (adapter != null && adapter.isEmpty()) {
                                if (loadStateHelper != null) {
                                    loadStateHelper.dismissLoading();
                                }
                                emptyView.showEmpty();
                            }
                        }
                        return;
                    }

                    // Successful data of any other type is ignored, and the loading flag then
                    // stays set.
                    if (event.getData() instanceof EventDynamicHotInfo) {
                        EventDynamicHotInfo dynamicHotInfo = (EventDynamicHotInfo) event.getData();

                        // A refresh after the first load arrives as a first-load event and is
                        // handled like the first page; every other result goes through
                        // handlePageData with the loading message dismissed.
                        if (firstLoad || event.getLoadType() == DataLoadEvent.TYPE_FIRST) {
                            handleFirstPageData(dynamicHotInfo);
                        } else {
                            if (loadStateHelper != null) {
                                loadStateHelper.dismissLoading();
                            }
                            handlePageData(dynamicHotInfo);
                        }
                    }

                } else {
                    handleLoadError(event.getErrorMessage());
                }
            }

        }, new Action1() {
            @Override
            public void call(Object o) {
                // Errors thrown inside the subscription are only logged; the loading flag and the
                // list are not changed here.
                handleDataLoadError((Throwable) o);
            }

            public void handleDataLoadError(Throwable exception) {
                DebugLog.print("mDataLoadModel:" + exception.getMessage());
            }
        });
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // Rebinds the visible rows when the fragment comes back while its page is shown, so state
        // that changed while it was away is redrawn.
        if (!isHidden) {
            if (adapter != null) {
                adapter.refreshVisibleItems();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden) {
            if (adapter != null) {
                adapter.refreshVisibleItems();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (adapter != null && listView != null) {
            // Forces the adapter to rebuild its rows now, then queues a second notify on the
            // list's message queue so it runs again after the current pass of the configuration
            // change has been handled.
            adapter.setForceUpdate(true);
            adapter.notifyDataSetChanged();

            listView.post(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * 初始化界面
     */
    private void initViews(View root, Bundle savedInstanceState) {
        // With the flag from ConfigFlagChecker.isConfigFlag1005() set, the list's own pull-down is
        // disabled and refresh comes from the parent through onParentRefresh; load-more on scroll
        // stays enabled in both cases.
        listView = (KtvPullToRefreshListView) root.findViewById(R.id.ktv_dynamic_hot_list);
        ViewUtils2.setupListView(listView.getRefreshableView());
        if (ConfigFlagChecker.isConfigFlag1005()) {
            listView.setMode(PullToRefreshBase.Mode.DISABLED);
        } else {
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }
        listView.setLoadMoreEnable(true);
        listView.setScrollingWhileRefreshingEnabled(true);

        // The adapter must exist before the room status delegate and SongHelper below, because
        // both are attached to it.
        adapter = new DynamicFeedAdapter(this, 5, listView);
        listView.setAdapter(adapter);
        if (getParentFragment() instanceof KtvMainFragment) {
            MvPageLoader.setupListView(context, listView.getRefreshableView());
        }

        emptyView = (KtvEmptyView) root.findViewById(R.id.ktv_empty_view);
        emptyView.showLoading();

        // The empty view starts in its loading state and keeps it until a handler hides it or
        // shows an empty or error state.
        MvPageLoader.setupEmptyView(getParentFragment(), context, emptyView);

        // The scroll helper is registered as a delegate before bindListeners so that its bind call
        // below receives the list and the adapter.
        scrollBinder = new DynamicListHelper(this);
        addDelegate(scrollBinder);
        bindListeners();

        sourceHelper = new RoomUserStatusDelegate(context, adapter);
        sourceHelper.initKtvTarget(this);
        sourceHelper.setPkRoomType(1);
        adapter.setRoomUserStatusDelegate(sourceHelper);

        // The loading controller is built last, on the empty view, and every load and error
        // message after this goes through it.
        recordHelper = new SongHelper(context);

        adapter.setSongHelper(recordHelper);

        //初始化加载提示帮助类
        loadStateHelper = new LoadingController(emptyView, this);
    }

    private void bindListeners() {
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-down starts a fresh load from page 1 through reloadData.
                reloadData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-up with no connection only shows the no-network toast and hides the
                // footer, so the page index and loading flag are not changed.
                if (!NetworkUtils.isNetworkConnected(context)) {
                    ToastUtils.showToast(context, "似乎没有网络哦");
                    listView.hiddenFootLoading();
                } else {
                    if (!loading) {
                        loading = true;
                        // The value from MvPageLoader.getRequestOffset is passed as the page
                        // argument of the request.
                        int pageSize = MvPageLoader.getRequestOffset(adapter);

                        // The first pull-up moves pageIndex from 1 to 2, so getPageOpusIds returns
                        // ids 10 to 19 of the cache and handlePageData appends the result rather
                        // than replacing the list.
                        if (pageIndex <= 1) {
                            pageIndex++;
                        }

                        loadHotDynamics(GlobalUser2.getKugouUserId(), getPageOpusIds(), null, pageSize, collectRecommendOpusIds());
                    }
                }
            }
        });
        emptyView.setErrorViewClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tracking failures are swallowed so that they never stop the retry.
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }

                // A retry happens only with a connection and with network use allowed in
                // UserPrefs; otherwise a toast or the network-forbidden dialog is shown. A retry
                // restarts from page 1 without checking the loading flag.
                if (!NetworkUtils.isNetworkConnected(context)) {
                    ToastUtils.showToastRes(context, R.string.ktv_no_network);
                } else {
                    if (!UserPrefs.isNetworkReady()) {
                        DisplayUtils.showNetworkForbiddenDialog(getActivity());
                    } else {
                        emptyView.showLoading();
                        pageIndex = 1;
                        loading = true;
                        loadHotDynamics(GlobalUser2.getKugouUserId(), null, null, 0, null);
                    }
                }
            }
        });

        if (scrollBinder != null)
            scrollBinder.bind(listView, adapter);

        // Reports the slide event once per gesture: the first non-idle state sends it and sets the
        // flag, and the idle state clears it for the next gesture.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int state) {
                if (state == SCROLL_STATE_IDLE) {
                    hasReportedSlide = false;
                } else {
                    if (!hasReportedSlide) {
                        EventTracker.onEvent(context, "ktv_dynamic_slide", "2");
                        hasReportedSlide = true;
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
            }
        });
    }

    void reloadData() {
        // Without a connection it ends the refresh indicator so it does not spin forever; with one
        // it reloads page 1 only when no request is in flight.
        if (!NetworkUtils.isNetworkConnected(context)) {
            ToastUtils.showToast(context, "似乎没有网络哦");
            finishRefresh();
        } else {
            if (!loading) {
                resetPageIndex();
                loading = true;
                loadHotDynamics(GlobalUser2.getKugouUserId(), null, null, 0, null);
            }
        }
    }

    /**
     * 结束刷新
     */
    private void finishRefresh() {
        // Ends whichever indicator is active: the list's own when the flag is off, otherwise the
        // parent controller's when the parent is a KtvMainController.
        if (!ConfigFlagChecker.isConfigFlag1005()) {
            listView.onRefreshComplete();
        } else if (getParentFragment() instanceof KtvMainController) {
            ((KtvMainController) getParentFragment()).onRefreshComplete();
        }
    }

    private void notifyParentLoaded() {
        // Notifies the parent only under the flag and only when the parent is a KtvMainController;
        // otherwise it does nothing.
        if (!ConfigFlagChecker.isConfigFlag1005()) {
            return;
        }
        if (!(getParentFragment() instanceof KtvMainController)) {
            return;
        }
        ((KtvMainController) getParentFragment()).onChildDataLoaded();
    }

    /**
     * 收集推荐动态类型的作品id
     */
    private List<Long> collectRecommendOpusIds() {
        // Rebuilds the list only when the adapter holds items; with an empty adapter the ids from
        // the previous call are returned unchanged.
        if (adapter != null && !CollectionUtils.isEmpty((Collection) adapter.getItems())) {
            recommendOpusIds.clear();
            for (EventInfo e : adapter.getItems()) {
                // Keeps events of type 107 that carry opus info and extra data with a recommend
                // type above zero. The opus ids of these events are sent with the next page
                // request.
                if (e == null
                        || e.getEventType() != 107
                        || e.getOpusBaseInfo() == null
                        || e.getExtra() == null
                        || e.getExtra().getRecommendType() <= 0)
                    continue;

                recommendOpusIds.add(e.getOpusBaseInfo().getOpusId());
            }
        }
        // Returns the shared field, which the next call clears and refills.
        return recommendOpusIds;
    }

    /**
     * 处理首页第一页数据
     */
    private void handleFirstPageData(EventDynamicHotInfo eventDynamicHotInfo) {
        List<EventInfo> opusInfos = eventDynamicHotInfo.getEventOpusInfo();
        // With events, it tells the parent about the load and collects the gift ids. Pages with
        // gifts wait for the gift request before showing; the others are shown at once with
        // pendingShow set.
        if (CollectionUtils.isNotEmpty(opusInfos)) {
            notifyParentLoaded();
            listView.loadFinish(true);

            collectGiftOpusIds(opusInfos);
            // Only the gifted feed id list decides the branch, because an event with gifts but no
            // opus info adds a feed id and no opus id.
            if (giftFeedIds.size() > 0) {
                loadGiftPlayers(giftFeedIds, giftOpusIds, opusInfos);
            } else {
                loading = false;
                emptyView.hideAllView();
                finishRefresh();
                adapter.setList(opusInfos);
                pendingShow = true;
                finishFirstLoad();
            }
        } else {
            // An empty first page shows the empty state, and finishFirstLoad still runs so the
            // next result is treated as a later page.
            loading = false;
            finishRefresh();
            emptyView.hideAllView();
            emptyView.showEmpty();
            finishFirstLoad();
        }
    }

    private void finishFirstLoad() {
        // loading is cleared before updateRefreshState, because that method may call reloadData,
        // which would do nothing while loading is still true.
        firstLoad = false;
        loading = false;
        updateRefreshState();
    }

    private void updateRefreshState() {
        // When the flag is off it only tells the list it is refreshing. Under the flag with a
        // pending first page and the parent's current tab at 1, it unhides the page and tells the
        // parent 200 ms later. In every other case it starts a reload.
        if (!ConfigFlagChecker.isConfigFlag1005()) {
            listView.onRefreshing();
        } else if (pendingShow && getParentFragment() instanceof KtvMainController
                && ((KtvMainController) getParentFragment()).getCurrentTab() == 1) {
            pendingShow = false;
            setHidden(false);

            final KtvMainController mainController = (KtvMainController) getParentFragment();

            if (getHandler() != null) {
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The delayed callback checks isAlive because the fragment may have been
                        // destroyed within the 200 ms.
                        if (isAlive() && mainController != null) {
                            mainController.onChildShown();

                        }
                    }
                }, 200);
            }
        } else {
            onParentRefresh((PullToRefreshBase) null);
        }
    }

    /**
     * 处理分页加载的数据
     */
    private void handlePageData(EventDynamicHotInfo eventDynamicHotInfo) {
        List<EventInfo> opusInfos = eventDynamicHotInfo.getEventOpusInfo();
        
        // Only a page-1 result refreshes the id cache, and later pages are then taken from that
        // cache by getPageOpusIds.
        if (pageIndex == 1) {
            long[] opusIds = eventDynamicHotInfo.getOpusIds();
            if (opusIds != null && opusIds.length > 0) {
                cacheOpusIds(opusIds);
            }
            
        }
        
        if (CollectionUtils.isNotEmpty(opusInfos)) {
            notifyParentLoaded();
            // Pages with gifts wait for loadGiftPlayers and are shown by showMergedEvents; the
            // rest are shown here, and pageIndex and the loading flag move on only on this branch.
            collectGiftOpusIds(opusInfos);
            if (giftFeedIds.size() > 0) {
                loadGiftPlayers(giftFeedIds, giftOpusIds, opusInfos);
            } else {
                listView.loadFinish(hasMorePages());
                emptyView.hideAllView();
                finishRefresh();

                // A page-1 result replaces the list, so the room status, song and scroll helpers
                // are cleared first to drop state from the old rows before the new list is set.
                if (pageIndex == 1) {
                    if (sourceHelper != null) {
                        sourceHelper.clear();
                    }

                    if (recordHelper != null) {
                        recordHelper.clear();
                    }

                    if (scrollBinder != null) {
                        scrollBinder.reset();
                    }
                    
                    if (!CollectionUtils.isEmpty((Collection) opusInfos)) {
                    	 adapter.setList(opusInfos);
                         notifyParentUpdated();
                         adapter.refreshVisibleItems();
                    }
                } else {
                    adapter.addData(opusInfos);
                }
                pageIndex++;
                loading = false;
            }

            // User statuses, medals and the song list are loaded for every non-empty page,
            // including pages still waiting for gift senders.
            if (sourceHelper != null) {
                sourceHelper.loadUserStatuses(opusInfos);
                sourceHelper.loadMedals(opusInfos);
            }

            if (recordHelper != null) {
                recordHelper.addOpusList(opusInfos);
            }
        } else {
            // An empty page ends the load and shows the empty state only when nothing is already
            // displayed, so rows already shown stay.
            finishRefresh();
            listView.loadFinish(true);
            emptyView.hideAllView();

            if (adapter != null && adapter.isEmpty()) {
                emptyView.showEmpty();
            }
            loading = false;
        }
    }

    /**
     * 处理加载错误信息
     */
    private void handleLoadError(String errorMsg) {
        // Every error path first ends the load state, the refresh indicator and the footer
        // spinner.
        loading = false;
        emptyView.hideAllView();
        listView.loadFinish(false);
        finishRefresh();
        listView.hiddenFootLoading();

        // After the first load, an empty list gets the full error message. A filled list gets a
        // message only when network use is allowed or there is no connection; with a connection
        // but network use not allowed it stops the loader and also shows the network-forbidden
        // dialog.
        if (!firstLoad) {
            if (adapter != null && adapter.isEmpty()) {
                showNetworkErrorTip(errorMsg);
            } else {
                if (NetworkUtils.isNetworkConnected(this.context)) {// 可以联网
                    if (!UserPrefs.isNetworkReady()) { // 但是不允许联网
                        if (loadStateHelper != null) {
                            loadStateHelper.stopLoading();
                        }
                    } else { // 可以联网也允许联网
                        showErrorTip(errorMsg);
                    }
                } else { // 不能联网
                    showErrorTip(errorMsg);
                }
            }

            if (NetworkUtils.isNetworkConnected(context)) {// 可以联网
                if (!UserPrefs.isNetworkReady()) { // 但是不允许联网
                    DisplayUtils.showNetworkForbiddenDialog(getActivity());
                }
            }
        } else {
            // On a first-load failure, firstLoad is cleared before the retry, so at most one
            // automatic network retry follows and a second failure takes the branch above.
            firstLoad = false;
            if (!NetworkUtils.isNetworkConnected(context)) {
                ToastUtils.showToastRes(context, R.string.ktv_no_network);
                if (adapter != null && adapter.isEmpty()) {
                    showNetworkErrorTip(errorMsg);
                }
            } else {
                pageIndex = 1;
                emptyView.showLoading();
                loading = true;
                loadHotDynamics(GlobalUser2.getKugouUserId(), null, null, 0, null);
            }
        }
    }

    /**
     * 收集送礼过的作品id与动态id列表
     */
    private void collectGiftOpusIds(List<EventInfo> eventInfos) {
        // Both lists are cleared on each call, so they hold only the ids of the page being
        // handled.
        giftOpusIds.clear();
        giftFeedIds.clear();
        for (int i = 0; i < eventInfos.size(); i++) {
            EventInfo ei = eventInfos.get(i);
            if (ei == null)
                continue;
            // Only events with a positive gift count are collected. Each one adds its feed id, and
            // its opus id only when it has opus info.
            if (ei.getSendGiftNum() > 0) {
                if (ei.getOpusBaseInfo() != null) {
                    giftOpusIds.add(ei.getOpusBaseInfo().getOpusId());
                }
                giftFeedIds.add(ei.getFeedId());
            }
        }
    }

    /**
     * 加载送礼的用户
     *
     * @param feedIds 动态id列表
     * @param infos   作品id列表
     */
    private void loadGiftPlayers(List<Long> feedIds, List<Long> infos, final List<EventInfo> eventInfos) {
        // Both the success and failure callbacks end in showMergedEvents, so the page is shown
        // even when the gift request fails, without new sender data. Both first check isAlive,
        // because the fragment may be gone by then.
        SendGiftRequest sendGiftRequest = new SendGiftRequest(context);
        SendGiftRequest.SendGiftCallback callback = new SendGiftRequest.SendGiftCallback() {

            @Override
            public void onSuccess(Object result) {// success
                onGiftsReceived((List<EventSendGiftInfo>) result);
            }

            public void onGiftsReceived(List<EventSendGiftInfo> sendGiftInfos) {
                if (!isAlive())
                    return;

                // A null result is stored as an empty list so the merge loop can run over it
                // without a null check.
                DynamicHotFragment.this.sendGiftInfos = sendGiftInfos == null ? new ArrayList<EventSendGiftInfo>() : sendGiftInfos;

                showMergedEvents(eventInfos);
            }

            @Override
            public void onFail(int errCode, String errMsg, ProtocolError protocolError) {

                if (!isAlive())
                    return;

                showMergedEvents(eventInfos);
            }
        };

        int pageSize = 50;
        // During the first load the gift request may be served from the cache, matching the
        // cache-backed first page; later pages always ask the network.
        if (firstLoad) {
            sendGiftRequest.requestWithCache(GlobalUser2.getKugouUserId(), feedIds, infos, pageSize, callback);
        } else {
            sendGiftRequest.request(GlobalUser2.getKugouUserId(), feedIds, infos, pageSize, callback);
        }
    }

    /**
     * 显示合并的事件列表
     *
     * @param eventInfos 传入的动态信息列表
     */
    private void showMergedEvents(List<EventInfo> eventInfos) {

        // Runs for first and later pages alike, so it also ends the empty view and the refresh
        // indicator here.
        emptyView.hideAllView();
        finishRefresh();
        mergedEventInfos.clear();

        // Merges gift senders into the events in order. Null events are dropped and every other
        // event is kept, whether or not a sender matched.
        for (int i = 0; i < eventInfos.size(); i++) {
            EventInfo info = eventInfos.get(i);
            if (info == null)
                continue;
            for (EventSendGiftInfo sgi : sendGiftInfos) {
                OpusBaseInfo baseInfo = info.getOpusBaseInfo();
                if (baseInfo == null) {
                    continue;
                }
                // An event with feed id 0 matches by opus id and one with a positive feed id
                // matches by feed id; the first match wins. For example, an event with feed id 0
                // and opus 55 takes the sender of the first gift record for opus 55.
                if ((info.getFeedId() == 0 && sgi.getOpusId() == baseInfo.getOpusId())
                        || (info.getFeedId() > 0 && sgi.getFeedId() == info.getFeedId())) {
                    info.setSendGiftPlayer(sgi.getSendGiftPlayer());
                    break;
                }
            }
            mergedEventInfos.add(info);
        }

        listView.loadFinish(hasMorePages());
        // A first page sets the list and marks it for showing without moving pageIndex. A later
        // page replaces the list at pageIndex 1 or appends otherwise, then moves pageIndex on.
        if (firstLoad) {
            final List<EventInfo> copy = mergedEventInfos;
            adapter.setList(copy);
            pendingShow = true;
            finishFirstLoad();
        } else {
            if (pageIndex == 1) {
                adapter.setList(mergedEventInfos);
                notifyParentUpdated();
                adapter.refreshVisibleItems();
            } else {
                adapter.addData(mergedEventInfos);
            }
            pageIndex++;
        }
        loading = false;
    }

    private void notifyParentUpdated() {
        // Shows the parent's update tip only under the flag and only for a KtvMainController
        // parent, and only after a page-1 refresh.
        if (!ConfigFlagChecker.isConfigFlag1005()) {
            return;
        }
        if (!(getParentFragment() instanceof KtvMainController)) {
            return;
        }
        ((KtvMainController) getParentFragment()).showTip("热门动态已更新");
    }

    /**
     * 显示错误信息
     */
    private void showErrorTip(String errorMsg) {
        // Message order: an empty server message becomes the default retry text, and no available
        // network overrides any message.
        if (TextUtils.isEmpty(errorMsg)) {
            errorMsg = "数据加载失败，请刷新重试！";
        }

        if (!NetworkUtils.isNetworkAvailable(context)) {
            errorMsg = "似乎没有网络哦";
        }
        if (loadStateHelper != null) {
            loadStateHelper.showLoadingMessage(errorMsg);
        }
    }

    /**
     * 列表为空时的错误提示
     */
    private void showNetworkErrorTip(String errorMsg) {
        // The later checks win: no available network beats network use not allowed in UserPrefs,
        // which beats the server message, which beats the default text.
        if (TextUtils.isEmpty(errorMsg)) {
            errorMsg = "数据加载失败，请刷新重试！";
        }
        if (!UserPrefs.isNetworkReady()) {
            errorMsg = getResources().getString(R.string.ktv_only_wifi_connect_tips);
        }
        if (!NetworkUtils.isNetworkAvailable(context)) {
            errorMsg = "似乎没有网络哦";
        }
        if (loadStateHelper != null) {
            loadStateHelper.updateMessage(errorMsg);
        }
    }

    /**
     * 缓存作品id列表
     */
    private void cacheOpusIds(long[] opusIds) {
        // Arrays with fewer than two ids leave the existing cache unchanged; otherwise the cache
        // is replaced by the array's ids in order.
        if (opusIds == null || opusIds.length <= 1)
            return;
        if (DebugLog.isDebug()) {
            DebugLog.debug("DynamicHotFragment", "addOpusIdToCache " + opusIds);
        }
        cachedOpusIds.clear();
        for (int i = 0; i < opusIds.length; i++) {
        	cachedOpusIds.add(opusIds[i]);
        }
    }

    /**
     * 获取要加载分页数据的Id列表
     */
    private List<Long> getPageOpusIds() {

    	// At pageIndex 1 or below the whole cache is returned. Otherwise it returns a ten-id
    	// slice.
    	List<Long> opusIds = cachedOpusIds;
        if (CollectionUtils.isNotEmpty(opusIds)) {
            if (pageIndex > 1) {
                int currPage = pageIndex <= 0 ? 1 : pageIndex;
                // Example with 25 cached ids: pageIndex 3 gives start 20 and end 30, end is cut to
                // 25, and ids 20 to 24 are returned. At pageIndex 4, start is 30, end stays 40 and
                // fails the bounds check, so the whole cache is returned.
                int start = (currPage - 1) * 10;
                int end = currPage * 10;
                int totalCount = opusIds.size();

                if (totalCount <= end && totalCount > start) {
                    end = totalCount;
                }
                // subList returns a view that is backed by cachedOpusIds rather than a copy.
                if (start >= 0 && end <= opusIds.size() && start <= end) {
                    opusIds = opusIds.subList(start, end);
                }
            }
        }
        if (DebugLog.isDebug()) {
            DebugLog.debug("DynamicHotFragment", "getOpusIds " + opusIds);
        }
        return opusIds;
    }

    private void resetPageIndex() {
        pageIndex = 1;
    }

    private boolean hasMorePages() {
    	// Returns true only when the cache is non-empty, pageIndex is positive and pageIndex times
    	// 10 reaches or passes the cache size. For example, with 25 ids, pageIndex 3 gives true
    	// and pageIndex 2 gives false. The result is passed to listView.loadFinish.
    	List<Long> ids = cachedOpusIds;
        if (CollectionUtils.isNotEmpty(ids)) {
            if (pageIndex <= 0)
                return false;
            int end = pageIndex * 10;
            if (end >= ids.size()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public View getScrollableView() {
        // Gives ScrollableHelper the inner ListView, or null before the views exist.
        if (listView == null)
            return null;
        return listView.getRefreshableView();
    }

    @Override
    public void onSkinChanged() {
        super.onSkinChanged();
        // Lets the adapter restyle its rows after the base class has applied the skin change.
        if (adapter != null) {
            adapter.updateSkin();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onParentRefresh(PullToRefreshBase<KtvScrollableLayout> refreshView) {
        // The parent's pull-to-refresh reloads page 1 through the same path as the list's own
        // pull-down.
        reloadData();
    }

    @Override
    public boolean isPageHidden() {
        return isHidden;
    }

    @Override
    public void onTabReselected() {
        // Only under the flag: scrolls to the first row and runs updateRefreshState, which outside
        // the pending-show case starts a reload.
        if (ConfigFlagChecker.isConfigFlag1005()) {
            if (listView == null) {
                return;
            }
            listView.setSelection(0);
            updateRefreshState();
        }
    }

    @Override
    public void onUserVisibleChanged(boolean selected) {
        // Page tracking failures are swallowed so they cannot stop the page selection logic below.
        try {
            DataCollector.getInstance().trackPage((Object) this);
        } catch (Throwable e) {
        }

        onPageSelected(selected);
    }

    @Override
    public void onModeChanged(int mode) {

    }

    @Override
    public void onClick(View v) {

    }
}
