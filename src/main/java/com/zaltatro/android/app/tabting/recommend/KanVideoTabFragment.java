/*
 * Runs a two-column staggered feed of live rooms and short videos inside a tab. A presenter
 * fetches pages and calls back onVideosLoaded or onVideosLoadFailed, which replace or extend the
 * adapter's list and switch between the content, empty and error views. Lifecycle, tab and
 * visibility-hint callbacks all feed tryEndVisible, which guards on fragmentVisible and starts or
 * stops show reports, PK-state polling and presenter work. Scrolling drives paging, live-room
 * subscription updates and exposure reports. A weakly held message handler coalesces delayed
 * list-expo and room-expo reports. A click opens either a short-video player seeded with every
 * video item or a live room built from the whole list.
 */
package com.zaltatro.android.app.tabting.recommend;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.fanxing.bi.RoomBiReporter;
import com.zaltatro.android.app.fanxing.bi.extra.BaseRoomBiExtra;
import com.zaltatro.android.app.fanxing.bi.extra.ListExpoBiExtra;
import com.zaltatro.android.app.fanxing.category.b.EmptyStateHolder;
import com.zaltatro.android.app.fanxing.classify.convert.RoomListConverter;
import com.zaltatro.android.app.fanxing.fxshortvideo.launcher.ShortVideoLauncher;
import com.zaltatro.android.app.fanxing.fxshortvideo.launcher.ShortVideoLauncherImpl;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.app.tabting.ScrollableStaggerGridLayoutManager;
import com.zaltatro.android.app.tabting.TingMainFragment;
import com.zaltatro.android.app.tabting.recommend.adapter.RecommendVideoAdapter;
import com.zaltatro.android.app.tabting.recommend.stat.RecommendStat;
import com.zaltatro.android.common.delegate.TitleDelegate;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.color.SkinResourceType;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.tips.EmptyViewHelper;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.RoomEnterUtil;
import com.zaltatro.common.utils.TabConfig;
import com.zaltatro.common.widget.XCommonLoadingLayout;
import com.zaltatro.common.widget.listview.extra.PullToRefreshBase;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.common.widget.ViewUtils;
import com.zaltatro.fanxing.delegate.EmptySubscriber;
import com.zaltatro.fanxing.delegate.FanxingModule;
import com.zaltatro.fanxing.delegate.SimpleErrorAction1;
import com.zaltatro.fanxing.enterproxy.Source;
import com.zaltatro.fanxing.entity.OpusInfo;
import com.zaltatro.fanxing.livehall.bean.PKStateEntity;
import com.zaltatro.fanxing.livehall.logic.datahelper.PkStateHelper;
import com.zaltatro.fanxing.liveroom.helper.LiveRoomHelper;
import com.zaltatro.fanxing.media.IFanxingMediaModule;
import com.zaltatro.fanxing.media.ILiveRoomListEntity;
import com.zaltatro.fanxing.media.convert.LiveRoomListConverter;
import com.zaltatro.fanxing.media.protocol.room.LiveRequestProtocol;
import com.zaltatro.fanxing.media.wrapper.FanxingMediaWrapper;
import com.zaltatro.fanxing.pro.imp.ISong;
import com.zaltatro.fanxing.router.LiveRoomEnterBuilder;
import com.zaltatro.fanxing.shortvideo.ShortVideoManager;
import com.zaltatro.fanxing.shortvideo.analytics.ShortVideoAnalytics;
import com.zaltatro.fanxing.tingtab.KanVideoEntity;
import com.zaltatro.fanxing.ums.UmsAgent;
import com.zaltatro.fanxing.util.ClickThrottle;
import com.zaltatro.fanxing.user.TeenagerModeDelegate;
import com.zaltatro.fanxing.util.NetworkUtil;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import rx.functions.Action1;

/**
 * Acts as the presenter's view and as the adapter's click and bind listener. It also re-applies
 * skin colors when told to.
 */
@FragmentId(id = 100665644)
public class KanVideoTabFragment extends BaseTabFrament implements VideoListContract.VideoListView,
        RecommendVideoAdapter.VideoClickListener, SkinAware {
    /**
     * Page-type label passed into every list-expo, room-expo, room-click and room-enter payload
     * built here.
     */
    private static String listPageType = "kgting";
    /**
     * Category id shared by all room BI reports and by the live-room list entity built in
     * onSongClick.
     */
    private static String biCategory = "tinglive";

    private XCommonLoadingLayout loadingLayout;
    private View loadingView;
    private KGRecyclerView recyclerView;

    private EmptyViewHelper tipView;

    private RecommendVideoAdapter videoAdapter;
    private ScrollableStaggerGridLayoutManager layoutManager;
    private View userStatusView;
    private View teenagerModeLayout;

    private VideoListContract.VideoListPresenter presenter;

    /**
     * Set in onCreate and cleared by the first load result, success or failure, so RecommendStat
     * records exactly one load outcome per fragment instance.
     */
    private boolean firstLoad;
    private EmptyStateHolder categoryHelper;

    /**
     * Makes startExpose give the loading header's parent full-span layout params only once,
     * however many times the header is re-added.
     */
    private boolean headerAdded;
    private ShortVideoLauncher shortVideoLauncher;

    /**
     * Last visibility state applied by tryEndVisible. Repeated calls with the same value are
     * ignored, so show and hide reports fire once per transition.
     */
    private boolean fragmentVisible;
    private long lastShowTime;

    private TeenagerModeDelegate userStatusHelper;


    /**
     * Live-item ids that were in range at the previous updateLiveSubscriptions call. Only ids
     * missing from this set are sent as new subscriptions.
     */
    private HashSet<Long> exposedKugouIds;

    private boolean fromKugouX;
    private View backgroundView;

    /**
     * When false, tab selection and page show or hide never trigger refreshIfStale or
     * tryEndVisible from onSubTabChange, onPageShow or onPageHide.
     */
    private boolean autoRefresh = true;
    private long lastPauseTime;
    private boolean tabSelected;
    /**
     * While true, loadData skips adding the loading header and load results skip the new-item tip
     * and header removal. Every load result resets it to false.
     */
    private boolean headerPending;
    /**
     * Auto-refresh interval in milliseconds, read lazily from config by refreshIfStale. Zero means
     * it has not been read yet.
     */
    private long refreshInterval;

    /**
     * Paging state copied from each onVideosLoaded. loadData(2) asks for livePage + 1, and the
     * scroll listener pages only while either hasMore flag is true.
     */
    private boolean hasMoreLive;
    private boolean hasMoreVideo;
    private int livePage = 1;
    private int videoPage = 0;
    // 视频卡片露出上报
    private ExposureReporter exposureReporter;

    private PkStateHelper dataHelper;

    /**
     * Created in onViewCreated. postOpenVideo and postRoomExpo do nothing while it is null, and
     * onDestroyView removes all of its pending messages.
     */
    private FragmentMessageHandler messageHandler;

    /**
     * Static, so the last recommended-song room and song name persist across fragment instances.
     * onSongClick uses them to attach playback data only when the room or song changes.
     */
    private static int lastSongRoomId;
    private static String lastSongName;

    /**
     * Holds the fragment through a WeakReference, so pending delayed messages do not keep a
     * destroyed fragment reachable. Messages are dropped once it has been collected.
     */
    private static class FragmentMessageHandler extends SafeHandler {
        private WeakReference<KanVideoTabFragment> fragmentRef;


        public FragmentMessageHandler(KanVideoTabFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            if (fragmentRef == null || fragmentRef.get() == null) return;
            final KanVideoTabFragment fragment = fragmentRef.get();
            switch (msg.what) {
                // Casts obj to a PK-state list. The update is skipped while the loading header is
                // in the list, so it does not land on a list that is about to be replaced.
                case 29:
                    if (fragment.isLoadingHeaderShown()) {
                        return;
                    }
                    fragment.updatePkState((List<PKStateEntity>) msg.obj);
                    break;
                // Posted by postOpenVideo. obj is the list-page entry type that is forwarded to
                // the list-expo report.
                case 313:
                    int type = (int) msg.obj;
                    fragment.openShortVideo(type);
                    break;
                // Posted by postRoomExpo. It runs the per-room exposure report for the visible
                // live items.
                case 320:
                    fragment.reportRoomExpo();
                    break;
                default:
                    break;

            }
        }
    }

    /**
     * Sets the base-class log tag, tab index and stay-trace event before any lifecycle callback
     * runs.
     */
    public KanVideoTabFragment() {
        logTag = "ShortVideoTabFragment";
        tabIndex = TabConfig.indexOfKey("c");
        stayTrace = EasyTraceEvent.TING_VIDEO_TAB_STAY;
    }

    /**
     * True only when a presenter exists and still reports no data loaded. It lets refreshIfStale
     * reload even before the interval has elapsed.
     */
    private boolean needsRefresh() {
        return presenter != null && !presenter.isDataLoaded();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RecommendStat.onLoadStart();
        firstLoad = true;
        // The presenter is created and attached only once per instance, so a second onCreate on
        // the same object keeps the existing presenter.
        if (presenter == null) {
            presenter = new VideoListPresenterImpl();
            presenter.attachView(this);
        }
        // Initialises the media module asynchronously. The second action prints any failure and
        // does nothing else.
        FanxingMediaWrapper.getInstance().execute(new Action1<IFanxingMediaModule>() {
            @Override
            public void call(IFanxingMediaModule module) {
                module.requestHardDecodeBlackList();
                FanxingModule.getInstanceAsynchronous().subscribe(new EmptySubscriber());
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
            }
        });
        ShortVideoManager.getInstance().init(getContext());

        ShortVideoAnalytics.init();

    }

    /**
     * Inflates the root layout and keeps the two views that the teenager-mode delegate binds in
     * onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.ap8, container, false);
        userStatusView = rootView.findViewById(R.id.hvk);
        teenagerModeLayout = rootView.findViewById(com.zaltatro.common.R.id.fx_teenager_mode_layout);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        tipView = new EmptyViewHelper((TextView) view.findViewById(R.id.ggv));

        loadingView = View.inflate(getActivity(), R.layout.aj4, null);
        loadingLayout = (XCommonLoadingLayout) loadingView.findViewById(R.id.fbx);
        // getArguments() is dereferenced directly, so this fragment must be created with an
        // arguments bundle.
        fromKugouX = getArguments().getBoolean("bundle_from_kugou_x");

        // With this flag the fragment shows its own title bar with a skinned background. Tapping
        // the title scrolls the list back to the top.
        if (fromKugouX) {
            findViewById(R.id.yz).setVisibility(View.VISIBLE);
            backgroundView = findViewById(R.id.d_q);
            backgroundView.setBackground(SkinManager2.getInstance().getDrawable(SkinResourceType.MAIN));

            enableTitleDelegate();
            findViewById(R.id.yz).setVisibility(View.VISIBLE);
            initDelegates();
            getTitleDelegate().setTitle((CharSequence) "直播");
            getTitleDelegate().setBackVisible(false);
            getTitleDelegate().setOnTitleClickListener(new TitleDelegate.OnTitleClickListener2() {
                @Override
                public void onTitleClick(View view) {
                    // Scrolls only when the adapter holds at least one item.
                    if (recyclerView != null && videoAdapter.getCount() > 0) {
                        recyclerView.smoothScrollToPosition(0);
                    }
                }
            });
        }

        recyclerView = (KGRecyclerView) view.findViewById(android.R.id.list);
        recyclerView.setTag(R.id.an7, "kan_video_tab");

        recyclerView.addOnScrollListener(scrollListener);

        enablePlayListenPartBarDelegate(recyclerView);
        ensurePlayListenPartBarFooter(recyclerView);

        shortVideoLauncher = new ShortVideoLauncherImpl(1);
        videoAdapter = new RecommendVideoAdapter(getActivity(), this);
        // Two vertical columns. When the parent is TingMainFragment its scrollable layout is
        // linked in, so list scrolling works together with the parent's collapsible header.
        layoutManager = new ScrollableStaggerGridLayoutManager(2,
                StaggeredGridLayoutManager.VERTICAL);

        if (getParentFragment() != null && getParentFragment() instanceof TingMainFragment) {
            TingMainFragment tingMainFragment = (TingMainFragment) getParentFragment();
            layoutManager.setScrollableLayout(tingMainFragment.scrollableLayout);
        }

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(videoAdapter);

        // Applies the current skin once now, because later skin changes only arrive through
        // updateSkin or onSkinAllChanged.
        onSkinAllChanged();

        exposureReporter = new ExposureReporter();

        // The first load runs only when the network is up and the environment is online. Otherwise
        // the error state is shown right away.
        if (isOnTopTab()) {
            loadData(5);
        } else {
            showErrorState();
        }

        // The handler must exist before PkStateHelper gets it and before postOpenVideo, which
        // returns early on a null handler.
        messageHandler = new FragmentMessageHandler(this);

        // PkStateHelper reports PK states back through messageHandler. It asks
        // visibleItemsProvider which room ids to poll.
        dataHelper = new PkStateHelper(getActivity(), messageHandler, false,
                2, 0, visibleItemsProvider);

        // Posts the list-expo message with entry type 1 and no delay.
        postOpenVideo(1, 0L);
        userStatusHelper = new TeenagerModeDelegate(getActivity());
        userStatusHelper.bindViews(teenagerModeLayout, userStatusView);

    }

    /**
     * Hands the polled PK states to the adapter. Called from the message handler on case 29.
     */
    private void updatePkState(List<PKStateEntity> pkStates) {
        if (videoAdapter != null) {
            videoAdapter.updatePkStates(pkStates);
        }
    }

    /**
     * Only on tablets are the adapter's item layout params recomputed and all rows rebound after a
     * configuration change.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        final boolean isPad = DisplayUtils.isTablet();
        if (isPad) {
            videoAdapter.initLayoutParams();
            videoAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Reports card exposure for the visible range 600 ms later, so the report runs after scrolling
     * or layout has settled. Each call posts its own runnable, and the range is read when the
     * runnable runs.
     */
    private void scheduleExpoReport() {
        SafeHandler safeHandler = new SafeHandler();
        safeHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (exposureReporter != null) {
                    int start = getFirstVisiblePosition();
                    // The end position falls back to 1, not 0, if the layout manager throws.
                    int end = showLayout(1);
                    exposureReporter.report(exposureReporter.collect(start, end, recyclerView));
                }
            }
        }, 600L);
    }

    /**
     * Tab 0 resets the list to the top.
     */
    @Override
    public void onTabStateChanged(int tab, int subTab, int scrollableHeader) {
        super.onTabStateChanged(tab, subTab, scrollableHeader);
        if (recyclerView != null && tab == 0) {
            recyclerView.scrollToPosition(0);
        }
    }

    /**
     * When a touch on the main tab ends or is cancelled, exposure, PK polling and room expo are
     * refreshed, as happens when a scroll goes idle.
     */
    @Override
    public void onScrollTouch(MotionEvent event, int direction, int tab, int subTab) {
        super.onScrollTouch(event, direction, tab, subTab);
        if (DebugLog.DEBUG) DebugLog.debug("zzm-log", "onMainTabScrollAction:" + event.getAction());
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                scheduleExpoReport();
                if (dataHelper != null) {
                    dataHelper.refresh();
                }

                postRoomExpo(0L);
                break;
            default:
                break;
        }
    }

    /**
     * Returns false, with a toast or an offline tip, when there is no network or the environment
     * is offline. Every caller uses it as a gate before loading.
     */
    private boolean isOnTopTab() {
        if (!DisplayUtils.isNetworkAvailable(KGCommonApplication.getContext())) {
            showToast(R.string.c2a);
            return false;
        }
        if (!EnvManager.isOnline()) {
            DisplayUtils.showOfflineTip(getActivity());
            return false;
        }
        return true;
    }

    /**
     * Starts a presenter request for the given dataType. Type 2 is the paging call from the scroll
     * listener. Every other type reloads page 1 and shows the loading header.
     */
    private void loadData(int dataType) {
        if (presenter != null) {
            // For a reload the list jumps to the top. The loading header is added only if R.id.fbx
            // is not already in the header area, so repeated reloads never stack two headers.
            if (dataType != 2) {
                updateVisibility();
                if (!headerPending) {
                    if (recyclerView != null && loadingView != null) {
                        if (recyclerView.getmHeaderArea().findViewById(R.id.fbx) == null) {
                            loadingLayout.startAnim();
                            recyclerView.addHeaderView(loadingView);
                            startExpose();
                        }
                    }
                }
            }

            // Example: after a load that set livePage to 3, loadData(2) asks for page 4. Any other
            // type always asks for page 1.
            int page = 1;
            if (dataType == 2) {
                page = this.livePage + 1;
            }
            presenter.requestData(dataType, page, 0);
        }
    }

    /**
     * The loading view's parent is the header container. Giving it full-span params makes the
     * header stretch across both columns instead of filling one.
     */
    private void startExpose() {
        if (!headerAdded) {
            View child = (View) loadingView.getParent();
            if (child != null && child instanceof LinearLayout) {
                StaggeredGridLayoutManager.LayoutParams layoutParams =
                        new StaggeredGridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.setFullSpan(true);
                child.setLayoutParams(layoutParams);
                headerAdded = true;
            }
        }
    }

    /**
     * Despite its name it only scrolls the list to position 0.
     */
    public void updateVisibility() {
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }

    /**
     * Passes false to tryEndVisible, but only when auto refresh is on and this tab is selected.
     */
    @Override
    public void onPageShow() {
        DebugLog.log("lzm", "onMainTabPause");
        if (autoRefresh && tabSelected) {
            tryEndVisible(false);
        }
    }

    /**
     * Passes true to tryEndVisible, under the same autoRefresh and tabSelected condition as
     * onPageShow.
     */
    @Override
    public void onPageHide() {
        DebugLog.log("lzm", "onMainTabResume");
        if (autoRefresh && tabSelected) {
            tryEndVisible(true);
        }
    }

    /**
     * Tracks whether this fragment's tab key "c" is the selected sub tab. Selecting it may refresh
     * stale data, and leaving it stamps lastPauseTime for the next staleness check.
     */
    @Override
    public void onSubTabChange(int tab, boolean isClick) {
        DebugLog.log("lzm", "onSubTabChanged-" + tab);
        super.onSubTabChange(tab, isClick);
        tabSelected = tab == TabConfig.indexOfKey("c");
        if (autoRefresh && tabSelected) {
            if (recyclerView != null) {
                refreshIfStale();
            }
        } else {
            // Any change while this tab is not selected (or autoRefresh is off) restamps the time,
            // so the interval is measured from the last such change.
            lastPauseTime = SystemClock.elapsedRealtime();
        }
        // Clicking the already selected tab also scrolls back to the top.
        if (tabSelected && isClick) {
            if (recyclerView != null) {
                recyclerView.scrollToPosition(0);
            }
        }
    }

    @Override
    public void onFragmentPause() {
        DebugLog.log("lzm", "onFragmentPause");
        super.onFragmentPause();
        tryEndVisible(false);
    }

    @Override
    public void onFragmentResume() {
        DebugLog.log("lzm", "onFragmentResume");
        super.onFragmentResume();
        tryEndVisible(true);
    }

    /**
     * Releases the adapter's skin-dependent state and rebinds all rows, then reapplies the skinned
     * background, which only exists in the title-bar layout.
     */
    @Override
    public void onSkinAllChanged() {
        super.onSkinAllChanged();
        if (videoAdapter != null) {
            videoAdapter.release();
            videoAdapter.notifyDataSetChanged();
        }
        if (backgroundView != null) {
            backgroundView.setBackground(SkinManager2.getInstance().getDrawable(SkinResourceType.MAIN));
        }
    }

    @Override
    public void updateSkin() {
        onSkinAllChanged();
    }

    @Override
    public int getTabIndex() {
        return TabConfig.indexOfKey("c");
    }

    private void reportHomeShow() {
        UmsAgent.onEventWithId(getActivity(), "fx_sv_ting_tab_home_show");
        final boolean recommend = DiscoveryTagHelper.isRecommendEnabled();
        // svar1 is "2" when recommendation is enabled and "1" otherwise. reportLiveClick uses the
        // same rule.
        String sv1 = recommend ? String.valueOf(2) : String.valueOf(1);
        StatisticsEvent event =
                new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceEvent.TING_VIDEO_TAB_SHOW)
                        .setSvar1(sv1);
        StatisticsReporter.report(event);
    }

    /**
     * Maps the visibility hint straight onto tryEndVisible. Duplicate hints are absorbed by its
     * guard.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        DebugLog.log("lzm", "setUserVisibleHint-" + isVisibleToUser);
        tryEndVisible(isVisibleToUser);
    }

    @Override
    public void onDestroyView() {
        DebugLog.log("lzm", "onDestroyView");
        // Hiding first runs the visible-time and depth reports and stops PK polling while the
        // views and adapter still exist. After that the presenter, exposure state, handler
        // messages and teenager delegate are released.
        tryEndVisible(false);
        if (presenter != null) {
            presenter.release();
        }
        if (exposureReporter != null) {
            exposureReporter.clear();
        }
        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
        }
        if (userStatusHelper != null) {
            userStatusHelper.release();
        }
        super.onDestroyView();
    }

    /**
     * Single entry point for visibility changes. On show it stamps lastShowTime, reports the show,
     * schedules exposure, re-enables PK polling and posts delayed list-expo (type 4, 300 ms) and
     * room-expo (500 ms). On hide it reports dwell time and depth, clears exposure and stops
     * polling. The presenter is resumed or paused last.
     */
    private void tryEndVisible(boolean resumed) {
        // Makes repeated notifications from the lifecycle, hint and tab callbacks idempotent.
        if (resumed == fragmentVisible) {
            return;
        }
        fragmentVisible = resumed;
        DebugLog.log("lzm", "handleFragmentVisible-" + resumed);
        if (resumed) {
            lastShowTime = SystemClock.elapsedRealtime();
            reportHomeShow();
            scheduleExpoReport();
            if (dataHelper != null) {
                dataHelper.setEnabled(true);
                dataHelper.refresh();
            }


            postOpenVideo(4, 300L);
            postRoomExpo(500L);
        } else {
            reportVisibleTime();
            reportDepth();
            if (exposureReporter != null) {
                exposureReporter.clear();
            }
            if (dataHelper != null) {
                dataHelper.setEnabled(false);
                dataHelper.stopPolling();
            }
        }
        if (presenter != null) {
            if (resumed) {
                presenter.onResume();
            } else {
                presenter.onPause();
            }
        }
    }

    /**
     * Reloads with dataType 7 when the time since lastPauseTime reaches the configured interval,
     * or when no data has been loaded yet. Example: with the default config value 5,
     * refreshInterval becomes 5 × 60 × 1000 = 300000 ms.
     */
    private void refreshIfStale() {
        if (0 == refreshInterval) {
            refreshInterval = ConfigManager.getInstance().getInt(AppConstants.TING_VIDEO_REFRESH_INTERVAL, 5) * 60 * 1000;
        }
        // A config value of zero or below turns auto refresh off. Zero also means the config is
        // read again on the next call.
        if (refreshInterval <= 0) {
            return;
        }

        final long currentTime = SystemClock.elapsedRealtime();
        if (currentTime - lastPauseTime >= refreshInterval || needsRefresh()) {
            if (isOnTopTab()) {
                loadData(7);
            }
        }
    }


    /**
     * Reports the visible duration since lastShowTime. Stays of 300 ms or less are dropped.
     * Example: shown at 10000 ms and hidden at 12500 ms, it reports "2500".
     */
    private void reportVisibleTime() {
        final long currentTime = SystemClock.elapsedRealtime();
        final long visibleTime = currentTime - lastShowTime;
        if (visibleTime > 300L) {
            UmsAgent.onEventWithTwoParams(getActivity(), "fx_sv_ting_tab_home_show_time", null,
                    String.valueOf(visibleTime), null);
        }
    }

    /**
     * Last visible adapter position across both columns, or 0 if the lookup throws.
     */
    private int getLastVisiblePosition() {
        final int defaultPosition = 0;
        return showLayout(defaultPosition);
    }

    /**
     * Takes the largest of the per-column last-visible positions. Example: columns ending at 7 and
     * 9 give 9. Any exception, such as a zero span count leaving an empty array, returns
     * defaultPosition.
     */
    private int showLayout(int defaultPosition) {
        try {
            int lastPosition = defaultPosition;

            if (layoutManager != null) {

                int[] positions = new int[layoutManager.getSpanCount()];

                layoutManager.findLastVisibleItemPositions(positions);
                if (DebugLog.DEBUG)
                    DebugLog.debug("zzm-log", "findLastVisiblePosition positions:" + Arrays.toString(positions));
                lastPosition = findMaxPosition(positions);
            }

            return lastPosition;
        } catch (Exception e) {
            if (DebugLog.DEBUG)
                DebugLog.debug("zzm-log", "defaultValue:" + defaultPosition + "findLastVisiblePosition exception:" + e.getMessage());

            return defaultPosition;
        }

    }

    /**
     * Requires a non-empty array. The first element seeds the maximum.
     */
    private int findMaxPosition(int[] numbers) {
        int num = numbers[0];
        for (int i = 0; i < numbers.length; i++) {
            if (numbers[i] > num) {
                num = numbers[i];
            }
        }
        return num;
    }

    /**
     * Smallest of the per-column first-visible positions, or 0 on any exception. Example: columns
     * starting at 4 and 3 give 3.
     */
    private int getFirstVisiblePosition() {
        final int defaultPosition = 0;
        try {
            int firstPosition = defaultPosition;
            if (layoutManager != null) {
                int[] positions = new int[layoutManager.getSpanCount()];
                layoutManager.findFirstVisibleItemPositions(positions);
                firstPosition = findMinPosition(positions);
            }
            return firstPosition;
        } catch (Exception e) {
            return defaultPosition;
        }

    }

    private int findMinPosition(int[] numbers) {
        int num = numbers[0];
        for (int i = 0; i < numbers.length; i++) {
            if (numbers[i] < num) num = numbers[i];
        }
        return num;
    }

    /**
     * Sends three depth figures for the deepest visible position: total items, live items and
     * video items. Example: lastPosition 9 with 3 items of type 1 gives depth 10, live 3 and video
     * 7.
     */
    private void reportDepth() {
        if (videoAdapter != null && !videoAdapter.getVideos().isEmpty() && recyclerView != null && layoutManager != null) {
            final int lastPosition = getLastVisiblePosition();
            int live = 0;
            // Depth is sent only beyond the first item. The live and video counts below are still
            // sent when lastPosition is 0.
            if (lastPosition > 0) {
                UmsAgent.onEventWithLabel(getActivity(), "fx_sv_ting_tab_video_depth", String.valueOf(lastPosition + 1));
            }
            for (int i = 0; i <= lastPosition; i++) {
                if (videoAdapter.getItemType(i) == 1) {
                    live++;
                }
            }
            if (live > 0) {
                UmsAgent.onEventWithLabel(getActivity(), "fx_sv_ting_tab_video_live_depth", String.valueOf(live));
            }
            int videos = lastPosition + 1 - live;
            if (videos > 0) {
                UmsAgent.onEventWithLabel(getActivity(), "fx_sv_ting_tab_video_video_depth", String.valueOf(videos));
            }
        }
    }

    /**
     * Presenter callback. It stores the paging cursors before handleVideoData runs, because that
     * method reads livePage to decide between replacing and appending.
     */
    @Override
    public void onVideosLoaded(int livePage, boolean hasLive, int videoPage, boolean hasVideo, List<KanVideoEntity> videos, int dataType) {
        // Results that arrive after the fragment is no longer alive are dropped.
        if (!isAlive()) return;
        this.hasMoreLive = hasLive;
        this.hasMoreVideo = hasVideo;
        this.livePage = livePage;
        this.videoPage = videoPage;
        handleVideoData(videos, dataType);
    }

    @Override
    public void onVideosLoadFailed(String cause, int errorCode, String errorMsg, int dataType) {
        if (!isAlive()) return;
        handleLoadError(cause, errorCode, errorMsg, dataType);
    }

    /**
     * Merges a result into the adapter's list. With livePage 1 the list is replaced and a "new
     * items" tip is shown. Otherwise new items are deduplicated and appended. Afterwards the
     * content or empty view is chosen, the loading header is removed, and exposure and PK polling
     * are refreshed.
     */
    private void handleVideoData(List<KanVideoEntity> roomList, int dataType) {
        if (!isAlive()) return;
        if (videoAdapter == null) return;
        List<KanVideoEntity> videos = videoAdapter.getVideos();
        int newCount = 0;
        if (livePage == 1) {
            notifyTabStay(true, 0L);
            final int size = videos.size();
            // The new-item count compares only the first 40 current items. Example: 120 items are
            // shown and the 20 incoming items include 5 of the first 40, so the tip shows 15.
            final int count = size < 40 ? size : 40;
            newCount = countNewItems(videos.subList(0, count), roomList);
            if (tipView != null && !headerPending) {
                if (newCount > 0) {
                    String srt = getResources().getString(R.string.bk0);
                    tipView.show(String.format(srt, newCount));
                    // Refresh results for dataType 8 are also reported: "1" when new items
                    // arrived, "0" when none did.
                    if (dataType == 8) {
                        StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.TING_TAB_REFRESH)
                                .setSvar1(getPagePath()).setIvarr2("1"));
                    }
                } else {
                    tipView.show(getResources().getString(R.string.bk1));
                    if (dataType == 8) {
                        StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.TING_TAB_REFRESH)
                                .setSvar1(getPagePath()).setIvarr2("0"));
                    }
                }
            }
            // The list from getVideos is cleared and refilled in place, and the adapter is
            // notified below. First-page items are not deduplicated or page-stamped.
            videos.clear();
            // Posted to the RecyclerView so the room-expo message is queued after the pending
            // layout pass for the new items.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    postRoomExpo(0L);
                }
            });
        } else {
            assignPageAndDeduplicate(videos, roomList);
        }
        if (roomList != null && roomList.size() > 0) {
            videos.addAll(roomList);
        }
        videoAdapter.notifyDataSetChanged();
        if (videos.isEmpty()) {
            showNoData();
        } else {
            showContent();
        }
        // The loading header is removed only if it is actually in the header area, found by
        // R.id.fbx.
        if (!headerPending) {
            if (recyclerView != null && loadingView != null && recyclerView.getmHeaderArea().findViewById(R.id.fbx) != null) {
                loadingLayout.stopAnim();
                recyclerView.removeHeaderView(loadingView);
            }
        }
        // Only the first result after onCreate is recorded as load success.
        if (firstLoad) {
            firstLoad = false;
            RecommendStat.onLoadSuccess();
        }

        scheduleExpoReport();
        if (dataHelper != null) {
            dataHelper.refresh();
        }

        // Reset on every result, so a pending header state lasts for one load at most.
        headerPending = false;
    }

    /**
     * Drops incoming items that equal one of the last 100 existing items, or an earlier incoming
     * item, using KanVideoEntity's equals and hashCode. Survivors are stamped with livePage or
     * videoPage according to their type. Example: with 250 existing items only indexes 150–249 are
     * checked.
     */
    private void assignPageAndDeduplicate(List<KanVideoEntity> base, List<KanVideoEntity> newInfo) {
        if (newInfo == null || newInfo.isEmpty()) {
            return;
        }

        final int baseSize = base.size();
        final int start = baseSize <= 100 ? 0 : baseSize - 100;
        final List<KanVideoEntity> subList = base.subList(start, baseSize);
        final HashSet<KanVideoEntity> newSet = new HashSet<>(subList);
        for (Iterator<KanVideoEntity> iterator = newInfo.iterator(); iterator.hasNext(); ) {
            KanVideoEntity info = iterator.next();
            // A failed add means a duplicate. It is removed through the iterator, so newInfo
            // itself is shortened.
            if (!newSet.add(info)) {
                iterator.remove();
                continue;
            }
            info.setPage(info.isLiveType() ? livePage : videoPage);

        }
    }

    private int countNewItems(List<KanVideoEntity> oldInfo, List<KanVideoEntity> newInfo) {
        // If either list is null or empty, every incoming item counts as new. A null incoming list
        // counts as 0.
        if (newInfo == null || newInfo.isEmpty() || oldInfo == null || oldInfo.isEmpty()) {
            return newInfo != null ? newInfo.size() : 0;
        } else {
            int newCount = 0;
            // Seeding the set with the old items lets add() return true only for unseen items.
            // Duplicates inside the incoming list are counted once.
            HashSet<KanVideoEntity> newSet = new HashSet<>(oldInfo);
            for (KanVideoEntity videoInfo : newInfo) {
                if (newSet.add(videoInfo)) {
                    newCount += 1;
                }
            }
            return newCount;
        }
    }

    /**
     * Chooses a message from the error code. 1111016 keeps the no-network text, 1100008 uses the
     * server-failure text, and any other code depends on current connectivity. 1100008 shows
     * errorMsg in the category empty state. Otherwise an empty list gets the error state and a
     * filled list keeps its items with a message.
     */
    private void handleLoadError(String cause, int errorCode, String errorMsg, int dataType) {
        notifyTabStay(false, 0L);
        String t = "未找到可用的网络连接";
        switch (errorCode) {
            case 1111016:
                break;
            case 1100008:
                t = "请求服务器失败，请稍后重试";
                break;
            default:
                t = NetworkUtils.isConnected(getActivity())
                        ? "数据加载失败，请稍后重试"
                        : "未找到可用的网络连接";
        }
        if (errorCode == 1100008) {
            // 显示EmptyState，展示服务器返回的错误信息
            showCategoryError(errorMsg);
        } else {
            if (videoAdapter == null || videoAdapter.getVideos().isEmpty()) {
                showErrorState();
            } else {
                // The message goes through the base loading helper when a loader is available, and
                // otherwise through a toast.
                if (isLoaderAvailable() && loadingHelper != null) {
                    loadingHelper.showMessage(t);
                } else {
                    NetworkUtil.showToast(getActivity(), t);
                }
            }
        }
        if (!headerPending) {
            if (recyclerView != null && loadingView != null && recyclerView.getmHeaderArea().findViewById(R.id.fbx) != null) {
                loadingLayout.stopAnim();
                recyclerView.removeHeaderView(loadingView);
            }
        }
        if (firstLoad) {
            firstLoad = false;
            RecommendStat.onLoadFail(RecommendStat.buildErrorInfo(cause, String.valueOf(errorCode), errorMsg));
        }
        notifyTabStay(false, 0L);
        headerPending = false;

        // A failed dataType 8 refresh is reported with "0", as is a successful refresh with no new
        // items.
        if (dataType == 8) {
            StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.TING_TAB_REFRESH)
                    .setSvar1(getPagePath()).setIvarr2("0"));
        }
    }

    /**
     * Switches to the empty state only when nothing is displayed. Existing items stay visible.
     */
    @Override
    public void onEmptyData() {
        if (videoAdapter == null || videoAdapter.getCount() == 0) {
            showEmptyState();
        }
    }

    /**
     * Empty view with pull-to-refresh disabled and the list hidden. The category error panel is
     * hidden as well, if it was ever inflated.
     */
    private void showEmptyState() {
        showEmpty();
        setTabChangeListenerMode(PullToRefreshBase.Mode.DISABLED);
        if (recyclerView != null) {
            recyclerView.setVisibility(View.GONE);
        }
        if (categoryHelper != null) {
            categoryHelper.hide();
        }
    }

    /**
     * Like showEmptyState, but shows the load-failure view.
     */
    private void showErrorState() {
        showLoadFailure();
        setTabChangeListenerMode(PullToRefreshBase.Mode.DISABLED);
        if (recyclerView != null) {
            recyclerView.setVisibility(View.GONE);
        }
        if (categoryHelper != null) {
            categoryHelper.hide();
        }

    }

    /**
     * Marks data as loaded, allows pulling from the start to refresh and shows the list.
     */
    private void showContent() {
        onDataLoaded();
        setTabChangeListenerMode(PullToRefreshBase.Mode.PULL_FROM_START);
        if (recyclerView != null) {
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Used when a successful load still leaves the list empty. It leaves the category error panel
     * as it is.
     */
    private void showNoData() {
        showEmpty();
        setTabChangeListenerMode(PullToRefreshBase.Mode.DISABLED);
        if (recyclerView != null) recyclerView.setVisibility(View.GONE);
    }

    /**
     * Besides the base empty view, it scrolls the list to the top and forces the tip text in the
     * container's first child to R.string.bk1.
     */
    @Override
    protected void showEmpty() {
        super.showEmpty();
        onLoadTimeout();

        if (contentContainer != null && contentContainer.getChildAt(0) != null) {
            contentContainer.getChildAt(0).setVisibility(View.VISIBLE);
            TextView tv_tip = (TextView) ViewUtils.findView(contentContainer, R.id.dhz);
            if (tv_tip != null) {
                String msg = getResources().getString(R.string.bk1);
                tv_tip.setText(msg);
                tv_tip.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Clears any displayed items first, so the server's message is not shown over stale cards.
     * Then it shows the message in the category panel and hides the list, the loader and the
     * content container.
     */
    private void showCategoryError(String errorMsg) {
        if (getView() == null) return;
        if (videoAdapter != null && !videoAdapter.getVideos().isEmpty()) {
            videoAdapter.clearVideos();
            videoAdapter.notifyDataSetChanged();
        }
        // The panel is inflated from its ViewStub once. Later errors reuse the same holder, and
        // its retry button routes to onRetry.
        if (categoryHelper == null) {
            View stub = getView().findViewById(R.id.fxa);
            if (stub == null) {
                return;
            }
            // The view found by this id may already be the inflated layout, so it is inflated only
            // if it is still a ViewStub.
            if (stub instanceof ViewStub) {
                stub = ((ViewStub) stub).inflate();
            }
            categoryHelper = new EmptyStateHolder(stub);
            categoryHelper.setRetryListener(new EmptyStateHolder.OnRetryListener() {
                @Override
                public void onRetry() {
                    KanVideoTabFragment.this.onRetry();
                }
            });


        }
        categoryHelper.showError(errorMsg);

        if (recyclerView != null) recyclerView.setVisibility(View.GONE);

        hideLoading();
        contentContainer.setVisibility(View.GONE);
    }

    @Override
    public View getScrollableView() {
        return recyclerView;
    }

    /**
     * Reloads page 1 with dataType 5, as the first load does, gated on network and online state.
     */
    @Override
    protected void onRetry() {
        if (isOnTopTab()) {
            loadData(5);
        }

    }

    @Override
    protected View getContentView() {
        return recyclerView;
    }

    /**
     * Here a load timeout only resets the scroll position.
     */
    @Override
    protected void onLoadTimeout() {
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }

    /**
     * Sizes both skeleton placeholder images as squares of half the width left after 25 dp margins
     * on each side. Example: a 1080 px screen where 50 dp is 150 px gives (1080 − 150) / 2 = 465
     * px.
     */
    @Override
    public void onSkeletonItemCreated(View view) {
        float outside = 25.0F;
        int padding = (int) ((DisplayUtils.getScreenWidth(getContext()) - DisplayUtils.dip2px(outside + outside)) * 1.0f
                / 2f);
        View img_1 = view.findViewById(com.zaltatro.common.R.id.left_icon);
        View img_2 = view.findViewById(com.tencent.talvarix.R.id.right_icon);
        if (img_1 != null) {
            img_1.getLayoutParams().width = padding;
            img_1.getLayoutParams().height = padding;
        }
        if (img_2 != null) {
            img_2.getLayoutParams().width = padding;
            img_2.getLayoutParams().height = padding;
        }
    }

    /**
     * A real category change scrolls to the top and reloads with dataType 8. The loader animation
     * starts only when this call is the one that started the loading.
     */
    @Override
    public void onCategoryChanged(boolean isSame, boolean hasSub, String mainCategoryId, String subCategoryId
            , boolean needsToTopWithAnim) {
        if (!isSame) {
            if (recyclerView != null) {
                recyclerView.scrollToPosition(0);
            }

            if (isOnTopTab()) {
                // Comparing isLoading before and after loadData shows whether this call started a
                // request. If one was already running, no second loader animation is shown.
                boolean isLoading = presenter != null ? presenter.isLoading() : false;
                loadData(8);
                boolean isLoadingNow = presenter != null ? presenter.isLoading() : false;
                if (needsToTopWithAnim && (isLoadingNow & !isLoading)) {
                    startLoader(2);
                }
            }

        }
    }

    /**
     * After scrolling, it rechecks exposure and PK states for the new visible range.
     */
    @Override
    public void scrollToTop(boolean smoothScroll) {
        if (recyclerView != null) {
            if (smoothScroll) {
                recyclerView.smoothScrollToPosition(0);
            } else {
                recyclerView.scrollToPosition(0);
            }
        }
        scheduleExpoReport();
        if (dataHelper != null) {
            dataHelper.refresh();
        }
    }

    /**
     * True when there are no children, or when the first child is adapter position 0 and its top
     * is not above the top padding.
     */
    @Override
    public boolean isAtTop() {
        boolean atTop = false;
        View firstItem = recyclerView.getChildAt(0);
        if (firstItem != null) {
            int top = firstItem.getTop();
            atTop = recyclerView.getChildAdapterPosition(firstItem) == 0 && top >= recyclerView.getPaddingTop();
        } else {
            atTop = true;
        }
        return atTop;
    }

    /**
     * Fills in a song name cached by the presenter if it has one. It always asks for a fresh song,
     * which notifyDataChanged later rebinds.
     */
    @Override
    public void onItemBound(KanVideoEntity info) {
        if (info != null && presenter != null) {
            ISong song = presenter.getSong(info.liveRoomId());
            if (song != null) {
                info.setSongName(song);
            }
            presenter.requestSong(info.liveRoomId());
        }
    }

    @Override
    public void notifyDataChanged() {
        if (videoAdapter != null) {
            videoAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Opens the short-video player over every video item (type 2) in the current list. The start
     * index is that of the clicked video, so swiping moves through the same order. Taps within
     * 1000 ms of the previous one are ignored.
     */
    @Override
    public void onItemClick(KanVideoEntity video, int position) {
        if (ClickThrottle.isRapidTap(1000)) return;

        BackgroundServiceUtil.trace(EasyTraceTask.create(KGApplication.getContext(),
                EasyTraceEvent.TING_CONTENT_CLICK, "短视频"));

        if (!fromKugouX) {
            EasyTraceTask easyTraceTask = new EasyTraceTask(EasyTraceKeys.TAB_ITEM_CLICK);
            easyTraceTask.setFt("直播");
            StatisticsReporter.report(easyTraceTask);
        }

        if (shortVideoLauncher == null) {
            return;
        }

        List<KanVideoEntity> infos = videoAdapter.getVideos();
        if (infos == null || infos.isEmpty()) return;
        int index = 0;
        ArrayList<OpusInfo> opusInfos = new ArrayList<>();
        // Example: the list [live, video A, live, video B] gives [A, B]. Clicking B finds svId
        // match at 1, so the player starts at index 1.
        for (KanVideoEntity info : infos) {
            if (info.getItemType() == 2) {
                OpusInfo opusInfo = new OpusInfo();
                opusInfo.b_link = info.svBLink();
                opusInfo.gif = info.svGif();
                opusInfo.id = info.svId();
                opusInfo.img = info.svImg();
                opusInfo.kugou_id = info.getKugouId();
                opusInfo.likes = info.svLikes();
                opusInfo.link = info.svLink();
                opusInfo.nick_name = info.getNickName();
                opusInfo.star_status = info.svStarStatus();
                opusInfo.title = info.svTitle();
                opusInfo.views = info.svViews();
                opusInfo.song = info.getSongName();
                opusInfo.song_cover = info.getSongCover();
                opusInfo.status = info.getStatus();
                opusInfo.topic_id = info.getTopicId();
                opusInfo.topic_title = info.getTopicTitle();
                opusInfo.audio_id = info.getAudioId();
                opusInfos.add(opusInfo);
            }
        }
        // If no id matches, index stays 0 and the player opens at the first video.
        for (int i = 0; i < opusInfos.size(); i++) {
            OpusInfo opusInfo = opusInfos.get(i);
            if (TextUtils.equals(opusInfo.getId(), video.svId())) {
                index = i;
                break;
            }
        }
        // videoPage is passed so the player can continue paging from where the list stopped.
        Bundle bundle = new Bundle();
        bundle.putInt("key.from", 25);
        bundle.putParcelableArrayList("key.videos.list", opusInfos);
        bundle.putInt("key.position", index);
        bundle.putInt("key.page.index", videoPage);
        shortVideoLauncher.launch(this, bundle);
        UmsAgent.onEventWithLabel(getActivity(), "fx_sv_ting_home_video_click", position + "");
        UmsAgent.onEventWithLabel(getActivity(), "fx_sv_ting_home_video_video_click", "" + position);
    }


    /**
     * Enters the live room for a card. PK-mode rooms go straight to the PK room. Other rooms get
     * click reports and a room-list entity built from the whole list, so the room view can switch
     * between neighbouring rooms.
     */
    @Override
    public void onSongClick(final KanVideoEntity video, final int position) {
        if (video == null || ClickThrottle.isRapidTap(1000)) {
            return;
        }

        BackgroundServiceUtil.trace(EasyTraceTask.create(KGApplication.getContext(),
                EasyTraceEvent.TING_CONTENT_CLICK, "直播"));
        if (!fromKugouX) {
            EasyTraceTask easyTraceTask = new EasyTraceTask(EasyTraceKeys.TAB_ITEM_CLICK);
            easyTraceTask.setFt("直播");
            StatisticsReporter.report(easyTraceTask);
        }
        // PK状态 启动pk页面
        if (video.livePkMode() == 1) {
            // The Source constants are shared objects, so their extra parameters are cleared here.
            // Values left from an earlier entry would otherwise be sent with this one.
            Source.TING_MAIN_REC.setP1(null);
            Source.TING_MAIN_REC.setP2(null);
            RoomEnterUtil.enterPkRoom(getActivity(), String.valueOf(video.liveRoomId()), Source.TING_MAIN_REC);
            return;
        }

        final List<KanVideoEntity> roomList = videoAdapter.getVideos();
        if (roomList == null || roomList.isEmpty()) return;
        // The PK state is looked up by roomId. It may be null when polling has not covered this
        // room.
        final PKStateEntity pkStateEntity = videoAdapter.getPkStates().get(video.roomId);

        reportLiveClick(video, position);

        // bi统计部分
        reportRoomBi(video, position, pkStateEntity);

        // Followed rooms and other rooms are tagged with different sources. p1 and p2 carry the
        // card's source and business values.
        final Source eventSource = video.isFollowed() ? Source.TING_VIDEO_FOCUS_TAB : Source.TING_VIDEO_TAB;
        eventSource.setP1(String.valueOf(video.getSource()));
        eventSource.setP2(String.valueOf(video.getBusiness()));
        FanxingMediaWrapper.getInstance().execute(new Action1<IFanxingMediaModule>() {
            @Override
            public void call(IFanxingMediaModule iFanxingMediaModule) {
                ILiveRoomListEntity listEntity = RoomListConverter.createLiveRoomListEntity();
                if (listEntity == null) {
                    return;
                }
                listEntity.setIsFeatureItem(false);
                listEntity.setBiCategoryId(biCategory);
                listEntity.setLeftTagNameList(RoomBiReporter.getRoomTags(video));
                listEntity.setRightIconList(RoomBiReporter.buildRoomRightIcons(video, pkStateEntity));
                listEntity.setListPageType(listPageType);
                listEntity.setRecomJson(video.getRecomJson());
                listEntity.setEnterRoomPosition(position);
                // The whole adapter list is converted for the room view, with this card's roomId
                // marked as current.
                listEntity.setLiveRoomLists(LiveRoomListConverter.toLiveRoomList(roomList, video.roomId));
                listEntity.setCurrentPositionRoom(video.roomId);
                listEntity.setCurrentPage(video.getPage());
                listEntity.setRequestProtocol(new LiveRequestProtocol());

                if (video.isRecommendSong()) {
                    listEntity.setRecommendType(2);
                    listEntity.setRealSingParam(video.musicName, "", "");
                }

                LiveRoomEnterBuilder builder = LiveRoomEnterBuilder.obtain();

                builder.setImgPath(video.liveImgPath())
                        .setRoomEntity(listEntity)
                        .setKugouId(video.getKugouId())
                        .setRoomIdFromLong(video.liveRoomId())
                        .setSongName(video.getSongName())
                        .setSource(eventSource)
                        .setListLocation(position);

                // Recommended-song rooms override the source. Playback data is attached only when
                // the room or song differs from the last one entered, as tracked by the static
                // lastSongRoomId and lastSongName.
                if (video.isRecommendSong()) {
                    builder.setSource(Source.FX_SONG_RECOMMEND);
                    if (lastSongRoomId == 0 || !isSameSongRoom(video)) {
                        builder.setPlaybackBid(0L, video.musicName, video.playuuid, "", 103);
                        lastSongName = video.musicName;
                        lastSongRoomId = video.getRoomId();
                    }
                    UmsAgent.onEventWithTwoParams(getActivity(), "fx_guess_you_like_entry_click", "",
                            "tingtab_" + position, video.musicName + "#" + video.albumId);

                    LiveRoomHelper.reportEnterRoom(getActivity(),
                            String.valueOf(video.roomId), String.valueOf(video.getKugouId()),
                            position, false, true, false, false);
                }
                builder.enter(context);
            }

        }, new SimpleErrorAction1());
        UmsAgent.onEventWithLabel(getActivity(), "fx_sv_ting_home_video_click", "" + position);
        UmsAgent.onEventWithLabel(getActivity(), "fx_sv_ting_home_video_live_click", "" + position);

        // Called on every successful click, after the room-entry request has been handed to the
        // media module.
        exposureReporter.onItemClick(video, position);

    }

    /**
     * True while the loading header (R.id.fbx) is in the header area and headerPending is false.
     * PK updates and PK polling ids are suppressed during that time.
     */
    protected boolean isLoadingHeaderShown() {
        return !headerPending && recyclerView != null
                && loadingView != null && recyclerView.getmHeaderArea().findViewById(R.id.fbx) != null;
    }

    /**
     * Same room id and same music name as the last recommended-song entry. TextUtils.equals makes
     * two null names match.
     */
    private boolean isSameSongRoom(KanVideoEntity video) {
        return video.roomId == lastSongRoomId && TextUtils.equals(lastSongName, video.musicName);
    }

    /**
     * Sends the live-click event with svar1 "2" or "1", following the same recommendation rule as
     * reportHomeShow.
     */
    private void reportLiveClick(KanVideoEntity video, int position) {
        final boolean recommend = DiscoveryTagHelper.isRecommendEnabled();
        String sv1 = recommend ? String.valueOf(2) : String.valueOf(1);
        StatisticsEvent event =
                new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceEvent.TING_VIDEO_LIVE_CLICK)
                        .setSvar1(sv1);
        StatisticsReporter.report(event);
    }

    /**
     * Subscribes only to live items that entered the visible range since the last call, then
     * replaces the remembered set with the current range. Example: previous {A, B} and now visible
     * A and C gives subscriptions [C] and set {A, C}.
     */
    private void updateLiveSubscriptions(int start, int end) {
        if (videoAdapter == null || presenter == null) return;
        final List<KanVideoEntity> roomList = videoAdapter.getVideos();
        if (roomList == null || roomList.isEmpty()) return;
        // Clamps the range to the list. Example: with 12 items, (−1, 20) becomes (0, 11).
        if (start < 0) start = 0;
        final int size = roomList.size();
        if (end >= size) end = size - 1;
        final List<Long> subIds = new ArrayList<>();
        final HashSet<Long> roomIds = new HashSet<>();
        KanVideoEntity info;
        long kugouId;
        for (int i = start; i <= end; i++) {
            info = roomList.get(i);
            if (info.isLiveType()) {
                kugouId = info.getKugouId();
                // While the set is null every id is new. Otherwise add() returns true only for ids
                // missing from the previous range, and a repeated id in this range is subscribed
                // once.
                if (exposedKugouIds == null || exposedKugouIds.add(kugouId)) {
                    subIds.add(kugouId);
                }
                roomIds.add(kugouId);

            }
        }
        // The set is rebuilt from this range's ids, so an id that scrolls out and back in is
        // subscribed again.
        if (exposedKugouIds == null) {
            exposedKugouIds = new HashSet<>();
        } else {
            exposedKugouIds.clear();
        }
        exposedKugouIds.addAll(roomIds);
        presenter.updateSubscriptions(subIds);
    }

    /**
     * Room ids of live items in the clamped range, in list order. Returns null when the adapter or
     * presenter is missing, and an empty list when there are no items.
     */
    private List<Integer> getLiveRoomIds(int start, int end) {
        if (videoAdapter == null || presenter == null) return null;
        List<Integer> result = new ArrayList<>();
        final List<KanVideoEntity> roomList = videoAdapter.getVideos();
        if (roomList == null || roomList.isEmpty()) return result;
        if (start < 0) start = 0;
        final int size = roomList.size();
        if (end >= size) end = size - 1;
        KanVideoEntity info;
        for (int i = start; i <= end; i++) {
            info = roomList.get(i);
            if (info.isLiveType()) {
                result.add(info.getRoomId());
            }
        }
        return result;
    }


    /**
     * Gives PkStateHelper the rooms to poll: the visible range widened by 30 positions on each
     * side. Example: visible 50–58 of 100 items gives 20–88. Visible 5–80 gives 0–100, which
     * getLiveRoomIds clamps to 0–99.
     */
    PkStateHelper.RoomIdProvider visibleItemsProvider = new PkStateHelper.RoomIdProvider() {
        @Override
        public List<Integer> getRoomIds() {
            // While the loading header is in the list, nothing is polled.
            if (isLoadingHeaderShown()) return Collections.emptyList();
            final int start = getFirstVisiblePosition();
            final int end = getLastVisiblePosition();
            final int size = videoAdapter.getItemCount();

            // 可视范围前后各扩展30个
            final int minRange = 30;
            int newStart = start > minRange ? start - minRange : 0;
            int newEnd = end + minRange >= size ? size : end + minRange;
            return getLiveRoomIds(newStart, newEnd);
        }
    };
    /**
     * Pauses Glide image requests during a fling and resumes them in every other state. When
     * scrolling goes idle it pages, updates subscriptions, exposure and PK polling. Any other
     * state stops polling.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (RecyclerView.SCROLL_STATE_SETTLING == newState) {
                com.bumptech.glide.Glide.with(KanVideoTabFragment.this).pauseRequests();
            } else {
                com.bumptech.glide.Glide.with(KanVideoTabFragment.this).resumeRequests();
            }

            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                int last = getLastVisiblePosition();
                // Paging starts when the last visible position reaches the last item and either
                // source has more data.
                if (videoAdapter != null && last >= videoAdapter.getCount() - 1 && (hasMoreLive || hasMoreVideo)) {
                    boolean isLoading = presenter != null ? presenter.isLoading() : false;
                    loadData(2);
                    boolean isStartLoading = presenter != null ? presenter.isLoading() : false;
                    // As in onCategoryChanged, the loader animation starts only if this call
                    // changed the presenter from idle to loading.
                    if (isStartLoading & !isLoading) {
                        startLoader(3);
                    }
                }

                int first = getFirstVisiblePosition();
                DebugLog.log("VideoAdapter", first + ", " + last);
                updateLiveSubscriptions(first, last);

                scheduleExpoReport();
                if (dataHelper != null) {
                    dataHelper.refresh();
                }
            } else {
                if (dataHelper != null) {
                    dataHelper.stopPolling();
                }
            }
            // The tab container is told whether the list is currently scrolling.
            if (tabChangeListener != null) {
                tabChangeListener.setScrolling(newState != RecyclerView.SCROLL_STATE_IDLE);
            }

            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                reportExposure();
            }
        }
    };

    /**
     * Coalesces list-expo reports. While a 313 message is pending, new requests are dropped,
     * including their type.
     */
    private void postOpenVideo(int type, long delay) {
        if (messageHandler == null) {
            return;
        }
        if (messageHandler.hasMessages(313)) {
            return;
        }
        Message msg = messageHandler.obtainMessage(313, type);
        messageHandler.sendMessageDelayed(msg, delay);
    }

    /**
     * Coalesces room-expo reports. While a 320 message is pending, later calls are ignored.
     */
    private void postRoomExpo(long delay) {
        if (messageHandler == null) {
            return;
        }
        if (messageHandler.hasMessages(320)) {
            return;
        }
        Message msg = messageHandler.obtainMessage(320);
        messageHandler.sendMessageDelayed(msg, delay);
    }


    /**
     * Sends the list-expo report with the given entry type, but only while this fragment is on top
     * of the stack and attached to an activity.
     */
    public void openShortVideo(int type) {
        if (getActivity() == null) return;
        if (!isOnStackTop()) {
            return;
        }
        ListExpoBiExtra listExtra = new ListExpoBiExtra();
        listExtra.setFeatureItem(false);
        listExtra.setListPageEntryType(type);
        listExtra.setListPageType(listPageType);
        RoomBiReporter.reportListExpoByCid(getActivity(), biCategory, listExtra);
    }

    /**
     * Room click BI is sent only for live items, with the PK state and recommendation JSON
     * attached.
     */
    private void reportRoomBi(KanVideoEntity info, int position, PKStateEntity pkStateEntity) {
        if (!info.isLiveType()) return;

        BaseRoomBiExtra extra = new BaseRoomBiExtra();
        extra.setPkStateEntity(pkStateEntity);
        extra.setListPageType(listPageType);
        extra.setRecomJson(info.getRecomJson());

        RoomBiReporter.reportRoomClickByCid(biCategory, info, position, extra);
    }

    /**
     * Reports exposure for each visible live card. The map of cards and indexes is submitted first
     * and saved after the per-room reports.
     */
    private void reportRoomExpo() {
        if (videoAdapter == null) return;
        if (!isOnStackTop()) {
            return;
        }
        final int start = getFirstVisiblePosition();
        final int end = getLastVisiblePosition();

        // A negative position from the layout manager aborts the report.
        if (start < 0 || end < 0) return;

        PKStateEntity pkStateEntity;
        BaseRoomBiExtra extra;
        HashMap<KanVideoEntity, Integer> result = collectVisibleLiveEntities(start, end);

        RoomBiReporter.submitRoomIndexMap(result);
        for (HashMap.Entry<KanVideoEntity, Integer> entry : result.entrySet()) {
            final KanVideoEntity info = entry.getKey();
            final int position = entry.getValue();
            pkStateEntity = videoAdapter.getPkStates().get(info.roomId);
            extra = new BaseRoomBiExtra();
            extra.setListPageType(listPageType);
            extra.setPkStateEntity(pkStateEntity);
            extra.setRecomJson(info.getRecomJson());
            RoomBiReporter.reportRoomExpoByCid(biCategory, info, position, extra);
        }

        RoomBiReporter.saveRoomIndexMap(result);
        DebugLog.log(RoomBiReporter.TAG, "ting onBiRoomExpo->" + result.size());

    }

    /**
     * Maps visible live cards to adapter indexes. Layout positions include header views, so the
     * header count is subtracted. Example: with 1 header, position 3 is list index 2, and position
     * 0 maps to −1 and is skipped.
     */
    private HashMap<KanVideoEntity, Integer> collectVisibleLiveEntities(int start, int end) {
        HashMap<KanVideoEntity, Integer> result = new HashMap<>();
        if (videoAdapter == null || layoutManager == null || recyclerView == null) {
            return result;
        }
        final int recyclerHeaderCount = recyclerView.headerAreaCount();
        for (int i = start; i <= end; i++) {
            View child = layoutManager.findViewByPosition(i);
            if (child == null) continue;
            if (RoomBiReporter.isViewVisible(child)) {
                int index = i - recyclerHeaderCount;
                if (index < 0 || index >= videoAdapter.getCount()) {
                    continue;
                }
                KanVideoEntity entity = videoAdapter.getVideos().get(index);
                if (entity != null) {
                    if (!entity.isLiveType()) {
                        continue;
                    }
                    // The map is keyed by entity, so two equal entities keep only the last index
                    // found.
                    result.put(entity, index);
                }
            }
        }
        return result;
    }


    @Override
    public boolean isSpecialTab() {
        return false;
    }

    @Override
    public int getPageType() {
        return 4;
    }

    /**
     * Also used as svar1 in the refresh events sent from handleVideoData and handleLoadError.
     */
    @Override
    public String getPagePath() {
        return "直播";
    }


    @Override
    public void onRefreshFinished() {

    }

    @Override
    public void setPresenter(VideoListContract.VideoListPresenter presenter) {

    }

    /**
     * Layout used by the base class for skeleton placeholders. Their images are resized in
     * onSkeletonItemCreated.
     */
    @Override
    protected int getSkeletonLayoutRes() {
        return R.layout.bmv;
    }
}
