/*
 * Shows a paged grid of live rooms for one category, with optional label tabs, an optional sub-tab
 * filter and, in single-page mode, a title bar. Lifecycle and visibility events are passed to a
 * set of sub-controllers held in one DelegateManager. Page requests go from CategoryListPresenter
 * through a listener that adds the current filters and then calls HomePresenter.loadCategory.
 * Results come back through the HomeView callbacks, which copy the presenter's accumulated list
 * into HomeListAdapter2. readArguments must run in onCreate before onViewCreated, because the
 * chosen classify decides which label tabs, sub-tabs and controllers are built.
 */
package com.zaltatro.android.app.fanxing.category.ui;

import com.zaltatro.fanxing.widget.FanxingStateCallback;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.android.app.fanxing.KanSubBaseFragment;
import com.zaltatro.android.app.fanxing.bi.BiReportable;
import com.zaltatro.android.app.fanxing.bi.FollowEntranceHelper;
import com.zaltatro.android.app.fanxing.bi.RoomBiReporter;
import com.zaltatro.android.app.fanxing.category.HomeListHost;
import com.zaltatro.android.app.fanxing.category.classify.AutoRefreshController;
import com.zaltatro.android.app.fanxing.category.classify.CategoryListPresenter;
import com.zaltatro.android.app.fanxing.category.classify.CategoryLoadingHolder;
import com.zaltatro.android.app.fanxing.category.classify.CategoryReportPresenter;
import com.zaltatro.android.app.fanxing.category.classify.CategoryTabBar;
import com.zaltatro.android.app.fanxing.category.classify.ClassifyLabelPresenter;
import com.zaltatro.android.app.fanxing.category.classify.ClassifyMoreBiReporter;
import com.zaltatro.android.app.fanxing.category.classify.RoomEnterPresenter;
import com.zaltatro.android.app.fanxing.category.entity.HomeListConfig;
import com.zaltatro.android.app.fanxing.category.b.a.RoomPosition;
import com.zaltatro.android.app.fanxing.category.home.HomeContract.HomePresenter;
import com.zaltatro.android.app.fanxing.category.home.HomeContract.HomeView;
import com.zaltatro.android.app.fanxing.category.home.HomePresenterImpl;
import com.zaltatro.android.app.fanxing.classify.convert.ChannelIdMapper;
import com.zaltatro.android.app.fanxing.classify.convert.ClickThrottle;
import com.zaltatro.android.app.fanxing.delegate.DelegateManager;
import com.zaltatro.android.app.flexowebview.KugouWebUtils;
import com.zaltatro.android.common.delegate.TitleDelegate;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.skin.AutoMeasureGridLayoutManager;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.fanxing.allinone.base.fastream.agent.PreloadManager;
import com.zaltatro.fanxing.category.entity.HomeListUiEntity;
import com.zaltatro.fanxing.category.entity.HomeRoom;
import com.zaltatro.fanxing.category.entity.LoadCategoryBO;
import com.zaltatro.fanxing.category.entity.LoadCategoryFailEntity;
import com.zaltatro.fanxing.category.entity.LoadCategorySuccessEntity;
import com.zaltatro.fanxing.category.entity.PromotionEntity;
import com.zaltatro.fanxing.livehall.logic.datahelper.PkStateHelper;
import com.zaltatro.fanxing.pro.imp.classify.ClassifyMore;
import com.zaltatro.fanxing.slide.FragmentSwipeBackActivity;
import com.zaltatro.fanxing.ums.UmsAgent;
import com.zaltatro.fanxing.widget.PullToRefreshRecyclerView;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@com.zaltatro.common.base.FragmentId(value = HomeListFragment.PAGE_ID)
public class HomeListFragment extends KanSubBaseFragment implements BiReportable,
        HomeListHost, HomeView, FanxingStateCallback {
    
    /**
     * Used by the FragmentId annotation above; updateClassifyTab also uses the same literal value
     * as its fallback item tag.
     */
    public static final int PAGE_ID = 402434282;

    /* ================= UI 组件 ================= */
    private RecyclerView recyclerView;
    /**
     * Built in initTitleAndList with columnCount spans and used as the source of the visible range
     * in getVisiblePositions; while it is null, those queries report (-1, -1).
     */
    private AutoMeasureGridLayoutManager layoutManager;
    private HomeListAdapter2 roomAdapter;

    /* ================= 子Tab相关 ================= */
    private int sexFilter = 0;
    /**
     * The PageRequestListener copies this into every page request; nothing in this class changes
     * it from false.
     */
    private boolean isNewStarOnly = false; // 是否只显示新秀
    private CategoryTabBar subTabBar;

    /* ================= 列数 ================= */
    private int columnCount = 2;

    /* ================= 数据与状态 ================= */
    private HomePresenter presenter;
    /**
     * Drives paging: it asks for pages through the listener built in initCategoryViews, and
     * onLoadSucceeded and onLoadFailed pass each outcome back to it.
     */
    private CategoryListPresenter roomListLoader;
    /**
     * Read from the arguments; getListConfig replaces a missing config with a default instance, so
     * callers going through it never get null.
     */
    private HomeListConfig listConfig;
    /**
     * Holds the last value passed to handleFragmentVisible; it gates the exposure report after a
     * load and the room id provider built in getLoadCallback.
     */
    private boolean isFragmentVisible;
    /**
     * Set from elapsedRealtime each time the list becomes visible; exposed through
     * getLastRequestTime.
     */
    private long lastRequestTime;
    /**
     * Set from elapsedRealtime each time the list is hidden; exposed through getHiddenSinceTime.
     */
    private long hiddenSinceTime;
    /**
     * True while the list is being scrolled and false once it settles; it is passed to the
     * auto-refresh controller and returned by isDestroyed.
     */
    private boolean isDestroyed;
    /**
     * Becomes true in onViewCreated; before that, setUserVisibleHint only logs, because the
     * controllers it would notify do not exist yet.
     */
    private boolean isInitView;
    /**
     * Collects every sub-controller so that one call reaches all of them; created eagerly here,
     * and getDelegateManager recreates it if it is ever null.
     */
    private DelegateManager visibilityHelper = new DelegateManager();

    /* ================= 事件相关 ================= */
    private ClassifyMoreBiReporter classifyBiReporter;
    /**
     * Re-armed after each successful load; FragmentHandler messages reach it through
     * tryAutoRefresh.
     */
    private AutoRefreshController cycleAutoRefreshHelper;

    /* ================= 直播间点击相关 ================= */
    private RoomEnterPresenter roomToEnterRoom;

    /* ================= 直播间曝光上报相关 ================= */
    private CategoryReportPresenter categoryReportPresenter;

    /* ================= 吸顶栏 ================= */
    private CategoryLoadingHolder categoryLoadingHolder;
    /**
     * Created only when the selected classify has child labels.
     */
    private ClassifyLabelPresenter classifyLabelPresenter;
    /**
     * Comes from the arguments or from selectClassify and is replaced when a label is selected; a
     * response is applied only if its request cId matches this classify's cId.
     */
    private ClassifyMore currentClassify;  // 吸顶栏点击回调中保存
    /**
     * The classify whose children became the label tabs; it is passed as the parent in every BI
     * report.
     */
    private ClassifyMore parentClassify;   // 吸顶栏点击回调中保存
    /**
     * Filled only by selectClassify; a non-empty list is what makes initCategoryViews build the
     * label presenter.
     */
    private List<ClassifyMore> classifyTabList;  // 吸顶栏标签列表

    /**
     * 延迟刷新
     */
    private FragmentHandler handler = null;
    
    /**
     * The soft reference lets the inflated view be reused across onCreateView calls while memory
     * allows; onDetach clears it.
     */
    private SoftReference<View> mViewCache;

    @Override
    public void bindPresenter(Object presenter) {
        // The cast is unchecked, so any object other than a HomePresenter throws
        // ClassCastException.
        setPresenter((HomePresenter) presenter);
    }

    public void setPresenter(HomePresenter presenter) {
        this.presenter = presenter;
    }

    /* ================= 生命周期：onCreate ================= */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logEvent("homelist_lifeCycle", "onCreate");
        // Created once and kept when the view is re-created; onDestroy removes its messages and
        // drops it.
        if (handler == null) {
            handler = new FragmentHandler(this);
        }
        
        // 读取参数
        readArguments();
        
        // 初始化Presenter
        presenter = new HomePresenterImpl();
        // readArguments has already run, so the classify and config are in place before the view
        // is built. The presenter created here replaces any presenter set earlier through
        // bindPresenter, and onDestroy detaches it again.
        presenter.attachView(this);
    }

    /* ================= 生命周期：onCreateView ================= */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View resultView = null;
        View cacheView = mViewCache == null ? null : mViewCache.get();
        // A view still held by the cache is reused. Its old parent's children are removed so the
        // view has no parent before the system adds it to the new container. This path returns
        // early, without logging or re-caching.
        if (cacheView != null) {
            resultView = cacheView;
            ViewGroup parent = (ViewGroup) resultView.getParent();
            if (parent != null) {
                parent.removeAllViews();
            }
            return resultView;
        } else {
            View view = inflater.inflate(R.layout.tc, container, false);
            // 单页模式时套上带标题栏的布局
            if (getListConfig().isSinglePage()) {
                // In single-page mode the list layout goes inside the R.id.fxn frame of
                // R.layout.tf, so the title bar sits above the list.
                View titleView = inflater.inflate(R.layout.tf, container, false);
                FrameLayout contentView = (FrameLayout) titleView.findViewById(R.id.fxn);
                contentView.addView(view);
                resultView = titleView;
            } else {
                resultView = view;
            }
            // The outermost view is cached, so a reused view brings its title wrapper with it.
            mViewCache = new SoftReference<>(resultView);
        }
        logEvent("homelist_lifeCycle", "onCreateView");
        return resultView;
    }

    /* ================= 生命周期：onViewCreated ================= */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Set first, so visibility hints that arrive from now on are acted on.
        isInitView = true;
        logEvent("homelist_lifeCycle", "onViewCreated");
        
        presenter.startRateReport();
        
        // 初始化各模块，再初始化标题栏和列表
        initCategoryViews(view);
        // initCategoryViews runs first so that roomListLoader exists for the refresh below;
        // initTitleAndList then creates the adapter and the layout manager.
        initTitleAndList(view);

        // Only the fragment that is the current page requests its first page here; other pages
        // make no request at this point.
        if (isFragmentActive()) {
            if (roomListLoader != null) {
                roomListLoader.refreshFromFirstPage(false);
                logEvent("homelist_refresh", "onViewCreated:refresh");
            }
        } 
    }

    /**
     * Builds each controller, binds it to the root view where it needs one, and registers it with
     * visibilityHelper. The label presenter and the sub-tab bar are added only when the current
     * classify calls for them.
     */
    private void initCategoryViews(View view) {
        categoryLoadingHolder = new CategoryLoadingHolder(getActivity());
        categoryLoadingHolder.setView(view);
        visibilityHelper.addDelegate(categoryLoadingHolder);
        
        // 直播间列表Presenter
        roomListLoader = new CategoryListPresenter(getActivity(), this, 
            new CategoryListPresenter.PageRequestListener() {
                @Override
                public void onRequestPage(LoadCategoryBO requestBO) {
                    // The current sub-tab filter and the new-star flag are written into the
                    // loader's request before it reaches the presenter; a null request is passed
                    // on unchanged.
                    if (requestBO != null) {
                        requestBO.setSex(sexFilter);
                        requestBO.setNewStar(isNewStarOnly);
                    }
                    presenter.loadCategory(getActivity(), requestBO);
                }
            });
        roomListLoader.setView(view);
        visibilityHelper.addDelegate(roomListLoader);
        
        // 自动刷新
        cycleAutoRefreshHelper = new AutoRefreshController(getActivity(), this);
        visibilityHelper.addDelegate(cycleAutoRefreshHelper);
        
        // 点击直播间
        roomToEnterRoom = new RoomEnterPresenter(getActivity(), this);
        visibilityHelper.addDelegate(roomToEnterRoom);
        
        // 曝光Helper (BI)
        classifyBiReporter = new ClassifyMoreBiReporter(getActivity(), this);
        visibilityHelper.addDelegate(classifyBiReporter);
        
        // 仅 isSinglePage 模式
        if (getListConfig().isSinglePage()) {
            categoryReportPresenter = new CategoryReportPresenter(getActivity(), this);
            categoryReportPresenter.setView(view);
            visibilityHelper.addDelegate(categoryReportPresenter);
        }

        // 有标签列表时初始化标签页管理器
        if (classifyTabList != null && !classifyTabList.isEmpty()) {
            classifyLabelPresenter = new ClassifyLabelPresenter(
                    getActivity(), classifyTabList,
                new ClassifyLabelPresenter.LabelSelectionListener() {
                    @Override
                    public void onLabelClick(ClassifyMore item) {
                        // A click only retags the loading holder and shows its spinner; the data
                        // switch happens in onLabelSelected.
                        if (categoryLoadingHolder != null) {
                            updateClassifyTab(item);
                            categoryLoadingHolder.showLoading();
                        }
                    }
                    @Override
                    public void onLabelSelected(ClassifyMore item) {
                        // Once currentClassify changes, responses still in flight for the previous
                        // label fail the cId check in onLoadSucceeded.
                        currentClassify = item;
                        if (presenter != null) {
                            presenter.updateClassify(currentClassify);
                        }
                        refreshRooms();
                        FollowEntranceHelper.setFollowEntranceForFragment(HomeListFragment.this);
                        if(classifyBiReporter != null) {
                            // A label switch reports the list exposure with 2, while the first
                            // report below uses 1.
                            classifyBiReporter.reportListExpoWithSub(parentClassify, currentClassify, 2);
                        }
                    }
                });
            classifyLabelPresenter.setView(view);
            visibilityHelper.addDelegate(classifyLabelPresenter);
            // Reports the list exposure once, for the first child selected by selectClassify.
            classifyBiReporter.reportListExpoWithSub(parentClassify, getCurrentCategory(), 1);

            // 有面板设置
            getListConfig().setShowTopRoomHolderPadding(false);
        }

        // 尝试初始化子tab
        List<Integer> subIds = getExtraIds();
        // For example, a classify with cId 1009 yields [2] and gets the sub-tab bar; any other cId
        // yields an empty list, and a null classify yields null, and in both cases no bar is
        // built.
        if(subIds != null && !subIds.isEmpty()) {
            subTabBar = new CategoryTabBar(getActivity(), subTabListener, this);
            subTabBar.setView(view);
            subTabBar.updateTabs(subIds);
            visibilityHelper.addDelegate(subTabBar);
            getListConfig().setShowTopRoomHolderPadding(false);
        }

    }

    /**
     * Delegates to isCurrentPage from the base fragment.
     */
    private boolean isFragmentActive() {
        return super.isCurrentPage();
    }

    private boolean isShownAndVisible() {
        return isReadyToShow(true);
    }

    /**
     * Ready means the fragment is the current page and was either opened from outside or has the
     * main tab selected; with checkTop it must also be on top of the stack. For example, a current
     * page that is not opened from outside, after the main tab changes away, gives false.
     */
    private boolean isReadyToShow(boolean checkTop) {
        if (!checkTop || isOnStackTop()) {
            if (isFragmentActive()) {
                if (isFromOut) {
                    return true;
                } else if (isMainTabSelected) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        logEvent("homelist_lifeCycle", "setUserVisibleHint:" + isVisibleToUser + " isInitView:" + isInitView);
        // Before the view exists the controllers are not built, so the hint is only logged.
        if (isInitView) {
            handleFragmentVisible(isVisibleToUser);
        }
    }

    /**
     * Starts as true and changes only in onMainTabChanged.
     */
    private boolean isMainTabSelected = true;

    @Override
    public void onMainTabChanged(int i) {
        // Only the value 98 counts as selected.
        isMainTabSelected = (i == 98);
        logEvent("homelist_lifeCycle", "onMainTabChanged:" + isMainTabSelected);
        // When the main tab is left and this fragment is not the current page, its list is
        // emptied; a list that is already empty is left alone.
        if (!isMainTabSelected) {
            if (!isFragmentActive()) {
                boolean isEmpty = isRoomListEmpty();
                if (!isEmpty && roomAdapter != null) {
                    roomAdapter.clearItems();
                    logEvent("homelist_refresh", "set empty");
                }
            }
        }
        
    }

    @Override
    public void onTabChanged(boolean visible) {
        super.onTabChanged(visible);
        logEvent("homelist_lifeCycle", "onTabChanged:" + visible);
        // On becoming visible, the presenter reloads its streams and the follow entrance is set
        // for this fragment.
        if (visible) {
            if (presenter != null) {
                presenter.reloadStreams();
            }
            FollowEntranceHelper.setFollowEntranceForFragment(this);
        }
    }

    @Override
    public void onSubTabChanged(int i) {
        super.onSubTabChanged(i);
        logEvent("homelist_lifeCycle", "onSubTabChanged:" + i);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (visibilityHelper != null) {
            // Controllers resume first; the visibility change then applies only if the fragment is
            // really shown, including the stack-top check.
            visibilityHelper.resumeAll();
        }

        if (isShownAndVisible()) {
            handleFragmentVisible(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (visibilityHelper != null) {
            // Controllers pause first; hidden is then signalled only if the fragment was counted
            // as shown.
            visibilityHelper.pauseAll();
        }

        if (isShownAndVisible()) {
            handleFragmentVisible(false);
        }
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        logEvent("homelist_lifeCycle", "onFragmentResume");
        // Unlike onResume, this uses isReadyToShow(false), which skips the stack-top check.
        if (isReadyToShow(false)) {
            handleFragmentVisible(true);
        }
    }   

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        logEvent("homelist_lifeCycle", "onFragmentPause");
        // Uses the same check as onFragmentResume, so the two calls come in matching pairs.
        if (isReadyToShow(false)) {
            handleFragmentVisible(false);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (visibilityHelper != null) {
            visibilityHelper.hideAll();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (visibilityHelper != null) {
            visibilityHelper.showAll();
        }
    }

    /* ================= 生命周期：onDetach ================= */
    @Override
    public void onDetach() {
        // Controllers detach before the cached view is dropped; with the cache cleared, the next
        // onCreateView inflates the layouts again.
        if (visibilityHelper != null) {
            visibilityHelper.detachAll();
        }

        if (mViewCache != null) {
            mViewCache.clear();
            mViewCache = null;
        }
        logEvent("homelist_lifeCycle", "onDetach");
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            presenter.refresh();
            presenter.detachView();
        }

        if (roomAdapter != null) {
            roomAdapter.notifyDataSetChanged();
        }

        if (handler != null){
            // Pending auto-refresh messages and posted load runnables are discarded so none runs
            // after destroy; getRefreshHandler returns null from here on.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (visibilityHelper != null) {
            // Controllers get their final deactivate call before the list of controllers is
            // emptied.
            visibilityHelper.deactivateAll();
            visibilityHelper.clearDelegates();
        }
        logEvent("homelist_lifeCycle", "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (roomAdapter != null){
            // The adapter reacts to the new configuration; columnCount itself is not changed here.
            roomAdapter.onConfigChanged(newConfig);
        }
    }

    /* ---------------- 公共方法 ---------------- */
    /**
     * 自动刷新
     */
    private void tryAutoRefresh() {
        // FragmentHandler calls this for message 28; the timer does nothing unless the list is
        // shown and visible, including the stack-top check.
        if (cycleAutoRefreshHelper != null && isShownAndVisible()) {
            cycleAutoRefreshHelper.onTimerFired();
        }
    }
    
    /**
     * 处理 Fragment 可见性变化
     */
    private void handleFragmentVisible(boolean visible) {
        logEvent("homelist_lifeCycle","handleFragmentVisible:" + visible); 
        // Every visibility consumer is driven from here: the stored flag, all controllers, and the
        // presenter's visibility, song and PK switches.
        isFragmentVisible = visible;

        if (visibilityHelper != null) {
            visibilityHelper.setVisibleAll(visible);
        }

        if (presenter != null) {
            presenter.setVisibleToUser(visible);
            presenter.setSongEnabled(visible);
            presenter.setPkEnabled(visible);
            if(visible) {
                // Streams are prefetched only on the way to visible.
                presenter.prefetchStreams(getActivity());
            }
        }
        if (visible) {
            // elapsedRealtime keeps these stamps comparable even if the wall clock changes.
            lastRequestTime = SystemClock.elapsedRealtime();
        } else {
            hiddenSinceTime = SystemClock.elapsedRealtime();
            if (classifyBiReporter != null) {
                // Going hidden also ends the BI stay timer.
                classifyBiReporter.reportStopTime();
            }
        }
    }
    
    /**
     * 读取Arguments参数
     */
    private void readArguments() {
        // Without arguments, every field keeps its default value.
        Bundle bundle = getArguments();
        if (bundle != null) {
            listConfig = (HomeListConfig) bundle.getSerializable(KEY_HOME_LIST_CONFIG);
            subId = bundle.getInt(KEY_SUB_ID, 0);
            isFromOut = bundle.getBoolean(KEY_IS_FROM_OUT, false);
            // If selectClassify already chose a child classify before onCreate, the argument is
            // ignored so the earlier choice is kept.
            if (!isClassifyPreset) {
                currentClassify = (ClassifyMore) bundle.getSerializable(KEY_CLASSIFY_TAB);
            }
            if (currentClassify != null) {
                // A classify with children is split by selectClassify into a parent and its first
                // child.
                if (!CollectionUtils.isEmpty(currentClassify.getcList())) {
                    selectClassify(currentClassify);
                }
            } else {
                return;
            }
        }
    }
    
    /**
     * The selected tab position becomes the sex filter for later page requests, and the list
     * restarts from page one.
     */
    private CategoryTabBar.OnTabSelectListener subTabListener = new CategoryTabBar.OnTabSelectListener() {
        @Override
        public void onTabSelected(int position) {
            sexFilter = position;
            // 执行刷新请求
            refreshRooms();
        }
    };
    private HomeListAdapter2.Callback roomListener = new HomeListAdapter2.Callback() {
        @Override
        public void onRoomClicked(HomeRoom item, int streamIdx) {
            if (ClickThrottle.allowClickAfter300ms()) {
                return;
            }
            // The enter presenter receives the stream index, the room's adapter position and the
            // full current room list.
            if (item != null && roomToEnterRoom != null && roomAdapter != null) {
                int pos = roomAdapter.findRoomPosition(item);
                List<HomeRoom> currentRooms = roomAdapter.getAllRooms();
                roomToEnterRoom.onRoomClicked(item, streamIdx, pos, currentRooms);
            }
        }

        @Override
        public void onMoreClicked() {
            if (roomListLoader != null) {
                // The More entry refreshes through the loader instead of appending a page.
                roomListLoader.refresh(true, false);
            }
        }

        @Override
        public void onBannerClicked(PromotionEntity banner, int musicId) {
            if (banner != null) {
                // Only one jump target is taken, checked in this order: room, web page, reward
                // square. For a room, appUrl must hold an integer; for example " 123 " trims to
                // room 123, and a non-numeric value is swallowed without navigating.
                if (banner.jumpToRoom()) {
                    try {
                        int roomId = Integer.parseInt(banner.appUrl.trim());
                        roomToEnterRoom.loadRoomPage(roomId);
                    } catch (Exception e) {
                        // 如果解析失败，忽略
                    }
                } else if (banner.jumoToH5()) {
                    KugouWebUtils.startWebActivity(getContext(), "", banner.appUrl);
                } else if (banner.jumpToRewardSquare()) {
                    openSongSquare(banner);
                }

                // The click event is sent whichever branch ran, but only when a current classify
                // exists; it carries that classify's cId and the banner key.
                if (currentClassify != null) {
                    UmsAgent.onEventWithTwoParams(
                            getContext(), "fx_game_banner_click", "",
                            String.valueOf(currentClassify.getcId()), banner.key);
                }
            }
        }
    };

    private List<Integer> getExtraIds() {
        // cid 为 1009 时增加子tab
        if (currentClassify==null ) {
            return null;
        }
        List<Integer> extraIds=new ArrayList<>();
        // Only cId 1009 adds id 2; every other classify returns an empty list.
        if (currentClassify.getcId() == 1009) {
            extraIds.add(2);
        }
        return extraIds;
    }

    /**
     * Makes the first child of classifyMore the current classify and the whole child list the
     * label tabs, with classifyMore as the parent. isClassifyPreset then stops readArguments from
     * overwriting this choice. A classify without children changes nothing.
     */
    public void selectClassify(ClassifyMore classifyMore) {
        List<ClassifyMore> list = classifyMore.getcList();
        if (list == null || list.isEmpty()) {
            return;
        }
        ClassifyMore validTab;
        {
            validTab = list.get(0);
            parentClassify = classifyMore;
            currentClassify = validTab;
            classifyTabList = list;
            isClassifyPreset = true;
        }
    }
    private void openSongSquare(PromotionEntity banner) {
        int index = 0;
        
        // appUrl is read as a JSON object. For example, {"jumpIndex":3} opens page index 3, while
        // an empty or malformed value keeps index 0 and only prints the parse error.
        if (!TextUtils.isEmpty(banner.appUrl)) {
            try {
                org.json.JSONObject param = new org.json.JSONObject(banner.appUrl);
                index = param.optInt("jumpIndex", 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        
        try {
            Bundle data = new Bundle();
            data.putInt("page_index", index);
            // The target fragment is named by its class string and shown full screen inside
            // FragmentSwipeBackActivity; any launch failure is only printed.
            Intent intent = new Intent(getContext(), FragmentSwipeBackActivity.class);
            data.putString("EXTRA_CLASS", "com.zaltatro.fanxing.songsquare.SongSquareIndexFragment");
            data.putBoolean("EXTRA_FROM_ACTIVITY", true);
            data.putBoolean("EXTRA_FLAG_FULLSCREEN", true);
            intent.putExtras(data);
            getContext().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /* ---------------- 初始化 ---------------- */
    private void initTitleAndList(View view) {
        // 1. 初始化 TitleBar (仅 isSinglePage 模式)
        if (getListConfig().isSinglePage()) {
            // The title delegate is set up only in single-page mode, which is when onCreateView
            // added the title layout.
            enableTitleDelegate();

            // 初始化 TitleBar 配置
            initDelegates();

            // 设置标题
            getTitleDelegate().setTitle(listConfig != null ? listConfig.getPageTitle() : "");

            // 设置返回按钮点击监听
            getTitleDelegate().setOnBackClickListener(new TitleDelegate.OnBackClickListener() {
                @Override
                public void onBackClick(View v) {
                    Activity activity = getActivity();
                    if (activity instanceof MediaActivity) {
                        // Inside MediaActivity only this fragment is finished; any other host
                        // activity is closed as a whole.
                        finish();
                    } else {
                        activity.finish();
                    }
                }
            });

            // 显示返回按钮
            getTitleDelegate().setBackVisible(true);

            // 隐藏菜单按钮
            getTitleDelegate().setMenuVisible(false);

            // 隐藏分界线
            getTitleDelegate().setDividerVisible(false);
        }

        // 2. 初始化 Adapter
        roomAdapter = new HomeListAdapter2(getActivity(), this, roomListener);
        
        // 3. 初始化 LayoutManager
        layoutManager = new AutoMeasureGridLayoutManager(getActivity(), columnCount);
        // Full-span items fill a row. A group's first item fills the rest of its row unless the
        // preceding stars already end exactly one short of a full row. With 2 columns: 0 stars
        // gives span 2, 1 star gives 1, 2 stars gives 2. With 3 columns: 1 star gives 3 - 1 = 2,
        // and 2 stars gives 1.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (roomAdapter.isFullSpan(position)) {
                    return columnCount;
                }
                if (roomAdapter.isGroupFirst(position)) {
                    int starCount = RoomPosition.countPrecedingStars(roomAdapter, position);
                    if ((starCount + 1) % columnCount != 0) {
                        return columnCount - starCount % columnCount; 
                    }
                }
                return 1;
            }
        });
        
        // 4. 初始化 RecyclerView
        PullToRefreshRecyclerView recyclerViewProxy = (PullToRefreshRecyclerView) view.findViewById(R.id.fx9);
        // The pull-to-refresh widget wraps the actual RecyclerView, which is what receives the
        // layout manager and the adapter.
        recyclerView = (RecyclerView) recyclerViewProxy.getRefreshableView();
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int state) {
                // Nothing is loaded or reported until the adapter holds items.
                if (roomAdapter == null || roomAdapter.getItemCount() == 0) {
                    return;
                }
                int totalItems = layoutManager.getItemCount();
                layoutManager.findFirstVisibleItemPosition();
                int lastVisible = layoutManager.findLastVisibleItemPosition();
                
                // 滚动触发加载更多
                if (totalItems >= 1 && lastVisible >= totalItems - 1) {
                    // Load-more fires on any scroll-state change while the last item is visible;
                    // for example, with 40 items and last visible position 39.
                    if (roomListLoader != null) {
                        roomListLoader.loadMore();
                    }
                }

                // When scrolling settles, PK and song come back on, streams are prefetched, the
                // visible rooms are reported and the preview stream is reset. While scrolling, PK
                // and song are switched off.
                if (state == RecyclerView.SCROLL_STATE_IDLE) {
                    isDestroyed = false;
                    // 滑动停止
                    if (presenter != null) {
                        presenter.setPkEnabled(true);
                        presenter.setSongEnabled(true);
                        presenter.prefetchStreams(getActivity());
                    }
                    // 滑动停止时上报可见直播间曝光
                    if (classifyBiReporter != null) {
                        classifyBiReporter.reportRoomExpo(parentClassify, getCurrentCategory(), roomAdapter);
                    }
                    // 恢复播放
                    if (PreloadManager.getInstance().getPlayerControl() != null) {
                        PreloadManager.getInstance().getPlayerControl().resetStream();
                    }
                } else {
                    isDestroyed = true;
                    // 滑动中
                    if (presenter != null) {
                        presenter.setPkEnabled(false);
                        presenter.setSongEnabled(false);
                    }
                }
                if (cycleAutoRefreshHelper != null) {
                    // The auto-refresh controller is told the scrolling flag on every state
                    // change.
                    cycleAutoRefreshHelper.onSlideStateChanged(isDestroyed);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) { super.onScrolled(recyclerView, dx, dy); }
        });
        recyclerView.setAdapter(roomAdapter);
        // With no item animator, setItems and clearItems redraw without change animations.
        recyclerView.setItemAnimator(null);
    }
    
    /**
     * 刷新/重新加载数据（子Tab切换或标签切换时调用）
     */
    private void refreshRooms() {
        // The order matters: the presenter state is reset, the visible list is emptied, and then
        // page one is requested with the new filter or classify.
        if (presenter != null) {
            presenter.refresh();
        }
        
        // 清空当前数据
        if (roomAdapter != null) {
            roomAdapter.clearItems();
        }
        
        // 重新加载数据
        if (roomListLoader != null) {
            roomListLoader.refreshFromFirstPage(false);
        }
    }
    
    /* ================= HomeView implementation ================= */
    
    private void applyLoadedData(LoadCategorySuccessEntity entity) {
        if (presenter != null && roomAdapter != null) {
            // The list comes from the presenter's accumulated data rather than from a callback
            // argument, so every page the presenter holds is applied again.
            List<HomeListUiEntity> list = presenter.getListData();
            // The tab index map is handed over before the items are set.
            roomAdapter.setFirstPositions(presenter.getTabIndexMap());
            roomAdapter.setItems(list);
            if (entity != null && entity.getLoadCategoryBO() != null) {
                logEvent("homelist_refresh","接口成功：setData:" + list.size() + " page:" + entity.getLoadCategoryBO().getPage());
            }
        }
    }

    @Override
    public void onLoadSucceeded(List<HomeListUiEntity> dataList, LoadCategorySuccessEntity entity) {
        // Responses that arrive after the fragment is gone are dropped.
        if (!isAlive()) {
            return;
        }

        int requestChannel = entity.getLoadCategoryBO().getcId();
        int listCid = getCurrentCategory().getcId();
        // Drops a response for a category that is no longer current. For example, a page requested
        // for cId 5 that arrives after a switch to cId 7 is logged and ignored.
        if (requestChannel != listCid) {
            DebugLog.logInfo("homelist_refresh","拦截cid不一致：load cid:" + requestChannel + " list cid:"+listCid);
            return;
        }
        applyLoadedData(entity);

        if (roomListLoader != null) {
            roomListLoader.onLoadSuccess(entity);
        }
        if (PreloadManager.getInstance().getPlayerControl() != null) {
            PreloadManager.getInstance().getPlayerControl().resetLayout();
        }
        if (presenter != null) {
            presenter.setSongEnabled(true);
            presenter.setPkEnabled(true);
        }
        if (cycleAutoRefreshHelper != null) {
            // Each successful load re-arms the auto-refresh timer.
            cycleAutoRefreshHelper.scheduleRefresh();
        }
        
        // Posted to run after the current message. When both the refresh mode and the UI mode are
        // 1, the exposure cache is released first, so the rooms are reported again.
        handler.post(new Runnable() {
            @Override
            public void run() {
                ClassifyMore classifyMore = getCurrentCategory();
                if (classifyMore.getRefreshMode() == 1 && entity.getLoadCategoryBO().getUiMode() == 1) {
                    DebugLog.logDebug("homelist_refresh", "下拉刷新下一页，需要清空已曝光房间");
                    RoomBiReporter.releaseBiCache();
                }
                //上报曝光 fragment可见上报
                if (isFragmentVisible && classifyBiReporter != null) {
                    classifyBiReporter.reportRoomExpo(parentClassify, getCurrentCategory(), roomAdapter);
                }
            }
        });

        // After 200 ms, and only if this is still the current page, streams are prefetched and the
        // preview stream is reset.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(isFragmentActive()) {
                    if (presenter != null) {
                        presenter.prefetchStreams(getActivity());
                    }
                    if (PreloadManager.getInstance().getPlayerControl() != null) {
                        PreloadManager.getInstance().getPlayerControl().resetStream();
                    }
                }
            }
        }, 200);

    }

    @Override
    public void onLoadFailed(LoadCategoryFailEntity failInfo) {
        if (!isAlive()) {
            return;
        }
        // A stop-service failure empties the list and resets the presenter; every failure is then
        // passed to the loader.
        if (failInfo.isStopService()) {
            if (roomAdapter != null) {
                roomAdapter.clearItems();
            }
            if (presenter != null) {
                presenter.refresh();
            }
        }
        if (roomListLoader != null) {
            roomListLoader.onLoadFail(failInfo);
        }
    }

    @Override
    public void onLoadFinished() {
        if (!isAlive()) {
            return;
        }
        // Applies the presenter's current data with no entity, so no page log is written.
        applyLoadedData(null);
    }
    /* ================= /HomeView implementation ================= */
    /* ================= HomeListHost implementation ================= */
    public Pair<Integer, Integer> getVisiblePositions() {
        // (-1, -1) means there is no layout yet; RecyclerView also reports -1 when nothing is
        // visible, and every caller treats a negative bound as no range.
        if (layoutManager == null) {
            return new Pair<>(-1, -1);
        }
        int first = layoutManager.findFirstVisibleItemPosition();
        int last = layoutManager.findLastVisibleItemPosition();
        return new Pair<>(first, last);
    }

    @Override
    public List<Integer> getCategoryIds() {
        Pair<Integer, Integer> pair = getVisiblePositions();
        int first = pair.first;
        int last = pair.second;
        if (first < 0 || last < 0) {
            return null;
        }
        if (roomAdapter != null) {
            // Returns the ids the adapter gives for the items between the first and last visible
            // positions.
            return roomAdapter.getIdsInRange(first, last);
        }
        return null;
    }

    @Override
    public List<HomeRoom> getRoomList() {
        Pair<Integer, Integer> pair = getVisiblePositions();
        int first = pair.first;
        int last = pair.second;
        if (first < 0 || last < 0) {
            return null;
        }
        if (roomAdapter != null) {
            // Returns the adapter's rooms within the visible range.
            return roomAdapter.getRoomsInRange(first, last);
        }
        return new ArrayList<HomeRoom>();
    }

    public void logEvent(String tag, String event) {
        ClassifyMore current = currentClassify;
        StringBuilder tagBuilder = new StringBuilder();
        // Appends the current cId to the tag; for example, homelist_lifeCycle with cId 1009 logs
        // as homelist_lifeCycle_1009, or with the suffix _0 when there is no classify. It reads
        // the field directly, so logging never creates a blank classify.
        tagBuilder.append(tag).append("_").append((current != null ? current.getcId() : 0));
        DebugLog.logInfo(tagBuilder.toString(), event);
    }

    @Override
    public void onTabRefreshed(int type) {
        int surfType = type;
        // Type 2 is reported as 1; other types pass through unchanged.
        if (type == 2) {
            surfType = 1;
        }
        // 上报列表曝光
        if (classifyBiReporter != null) {
            classifyBiReporter.reportListExpoWithSub(parentClassify, getCurrentCategory(), surfType);
        }
        // 上报房间曝光
        if (classifyBiReporter != null) {
            classifyBiReporter.reportRoomExpo(parentClassify, getCurrentCategory(), roomAdapter);
        }
    }

    @Override
    public ClassifyMore getParentCategory() {
        return parentClassify;
    }
    @Override
    public ClassifyMore getCurrentCategory() {
        // Never returns null: a blank ClassifyMore is stored on first use, and later cId checks
        // compare against it.
        if (currentClassify == null) {
            currentClassify = new ClassifyMore();
        }
        return currentClassify;
    }

    public int getSubId() {
        return subId;
    }

    @Override
    public int getTabType() {
        // Falls back to 0 when no config was passed.
        return listConfig != null ? listConfig.getEnterSource() : 0;
    }

    @Override
    public PkStateHelper.RoomIdProvider getLoadCallback() {
        return new PkStateHelper.RoomIdProvider() {
            @Override
            public List<Integer> getRoomIds() {
                // Ids are collected only while the fragment is visible and cover 30 positions on
                // each side of the visible range, clamped to the adapter. For example, first 50,
                // last 55 and 70 items give 20 to 70; a first position of 10 starts at 0.
                if (!isFragmentVisible()) {
                    return null;
                }
                if (roomAdapter == null) {
                    return null;
                }
                Pair<Integer, Integer> pair = getVisiblePositions();
                int first = pair.first;
                int last = pair.second;
                if (first < 0 || last < 0) {
                    return null;
                }

                int total = roomAdapter.getItemCount();
                int extend = 30; // 可见范围前后多取的数量

                int start = first > extend ? (first - extend) : 0;
                int end = (last + extend);
                if (end >= total) {
                    end = total;
                }
                List<Integer> idChunk = roomAdapter.getIdsInRange(start, end);
                return idChunk;
            }
        };
    }

    @Override
    public void onFragmentResume(boolean isCache, boolean getHotRoom, AbsFrameworkFragment owner) {
        if (roomListLoader != null) {
            // A null owner falls back to this fragment.
            roomListLoader.onFragmentResume(isCache, getHotRoom, owner != null ? owner : this);
        }
    }

    @Override
    public void onError(int emptyRes, String msg) {
        if (roomListLoader != null) {
            roomListLoader.onError(emptyRes, msg);
        }
    }

    @Override
    public void onEnter() {
        if (roomListLoader != null) {
            roomListLoader.onEnter();
        }
    }

    @Override
    public void onLeave() {
        if (roomListLoader != null) {
            roomListLoader.onLeave();
        }
    }

    @Override
    public View getScrollableView() {
        return recyclerView;
    }

    @Override
    public boolean isTabSelected() {
        // Returns isFromOut rather than the main-tab state.
        return isFromOut;
    }

    public boolean isFragmentVisible() {
        return isFragmentVisible;
    }

    @Override
    public boolean isDestroyed() {
        return isDestroyed;
    }

    @Override
    public long getLastRequestTime() {
        return lastRequestTime;
    }

    @Override
    public long getHiddenSinceTime() {
        return hiddenSinceTime;
    }

    @Override
    public Handler getRefreshHandler() {
        return handler;
    }

    @Override
    public DelegateManager getDelegateManager() {
        // Recreated on demand, so callers always get a manager.
        if (visibilityHelper == null) {
            visibilityHelper = new DelegateManager();
        }
        return visibilityHelper;
    }

    @Override
    public boolean isInForeground() {
        // The same stack-top check that isShownAndVisible applies.
        return isOnStackTop();
    }

    @Override
    public HomeListConfig getListConfig() {
        // Created once, so later calls see the same instance and any settings made on it, such as
        // the top padding flag.
        if (listConfig == null) {
            listConfig = new HomeListConfig();
        }
        return listConfig;
    }

    public boolean isRoomListEmpty() {
        if (roomAdapter != null) {
            return roomAdapter.isEmpty();
        }
        return true;
    }

    public boolean isViewCreated() {
        return isInitView;
    }

    @Override
    public void onLeaveRoomList() {
        if (visibilityHelper != null) {
            // Coming back from the room list creates the controllers again and refreshes the
            // adapter's skin.
            visibilityHelper.createAll();
        }
        if (roomAdapter != null) {
            roomAdapter.refreshSkin();
        }
    }

    /**
     * Page enter, leave and destroy need no work in this fragment.
     */
    @Override
    public void onPageEnter() {

    }

    @Override
    public void onPageLeave() {

    }

    @Override
    public void onPageDestroy() {
    }

    @Override
    public void refreshIfAlive() {
        // Refreshes only when there is a loader, the fragment is alive and attached, and the base
        // class's currentPlayingSong flag is set.
        if (roomListLoader != null && isAlive() && !isDetached() && currentPlayingSong) {
            roomListLoader.refresh(true, false);
        }
    }

    @Override
    public boolean hasMenu() {
        return false;
    }

    @Override
    public boolean hasPlayingBar() {
        return false;
    }
    /* ================= /HomeListHost implementation ================= */

    /* ================= 参数 ================= */
    private int subId;
    private boolean isFromOut;
    private boolean isClassifyPreset;
    private static final String KEY_HOME_LIST_CONFIG = "KEY_HOME_LIST_CONFIG";
    private static final String KEY_SUB_ID = "SUB_ID";
    private static final String KEY_IS_FROM_OUT = "IS_FROM_OUT";
    private static final String KEY_CLASSIFY_TAB = "KEY_CLASSIFY_TAB";

    /**
     * Static, and holding the fragment through a weak reference, so queued messages do not keep
     * the fragment reachable; messages for a fragment that has been collected are dropped.
     */
    public static class FragmentHandler extends Handler {
        private WeakReference<HomeListFragment> fragmentWeakReference;

        public FragmentHandler(HomeListFragment owner) {
            this.fragmentWeakReference = new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            if (fragmentWeakReference != null && fragmentWeakReference.get() != null){
                HomeListFragment fragment = fragmentWeakReference.get();
                // Only message 28 is handled; it triggers tryAutoRefresh.
                if (msg.what == 28) {
                    fragment.tryAutoRefresh();
                }
            }
        }
    }

    public void updateClassifyTab(ClassifyMore classifyMore) {
        // 528178838 is the default for a null classify and may also come back from the mapper; in
        // both cases the tag falls back to 402434282, the same value as PAGE_ID. Otherwise the
        // mapped id becomes the tag.
        int key = 528178838;
        if (classifyMore != null) {
            key = ChannelIdMapper.channelIdFor(classifyMore.getcId());
        }
        if (categoryLoadingHolder != null) {
            if (key == 528178838){
                categoryLoadingHolder.setItemTag(402434282);
            } else {
                categoryLoadingHolder.setItemTag(key);
            }
        }
    }
}
