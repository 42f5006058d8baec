/*
 * Runs the screen that holds four child pages (follow, recommend, same city, mine) under a header
 * tab strip and a view pager, along with status panels, a download float bar and a follow badge.
 * onCreate reads the arguments and starts the modules. onViewCreated builds the child pages,
 * registers for sticky EventBus events, wires the views and picks the first tab. onDestroyView
 * undoes the registrations. Lifecycle callbacks, main-tab changes and EventBus handlers all share
 * tabIndex, mainTab, liveCount and the paused/shown flags, and most work is gated on mainTab being
 * 98 or fromOut being set. Exposure and click reports go through a weak-referenced Handler, which
 * keeps at most one pending message of each report kind.
 */
package com.zaltatro.android.app.fanxing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.fanxing.banner.DebugIdPanel;
import com.zaltatro.android.app.fanxing.banner.DownloadFloatHelper;
import com.zaltatro.android.app.fanxing.banner.ExpireRemindPanel;
import com.zaltatro.android.app.fanxing.banner.MaintenancePanel;
import com.zaltatro.android.app.fanxing.banner.SubscribeStateManager;
import com.zaltatro.android.app.fanxing.bi.BiReportable;
import com.zaltatro.android.app.fanxing.bi.RoomBiReporter;
import com.zaltatro.android.app.fanxing.bi.extra.ListExpoBiExtra;
import com.zaltatro.android.app.fanxing.bi.extra.ListExtraConfig;
import com.zaltatro.android.app.fanxing.category.entity.HomeListConfig;
import com.zaltatro.android.app.fanxing.category.ui.HomeListFragment;
import com.zaltatro.android.app.fanxing.classify.fragment.LocationFragment;
import com.zaltatro.android.app.fanxing.live.KanFollowFragment;
import com.zaltatro.android.app.fanxing.live.RoomStats;
import com.zaltatro.android.app.fanxing.live.data.request.RoomListRequest;
import com.zaltatro.android.app.fanxing.live.event.ClassifyBtnShowEvent;
import com.zaltatro.android.app.fanxing.live.event.FlagEvent;
import com.zaltatro.android.app.fanxing.live.event.FxRedRefreshFocusEvent;
import com.zaltatro.android.app.fanxing.live.event.ShowFloatOrBeginLiveEvent;
import com.zaltatro.android.app.fanxing.live.head.ClassifyAlertManager;
import com.zaltatro.android.app.fanxing.live.head.DefaultLiveHeadView;
import com.zaltatro.android.app.fanxing.live.head.LiveHeadView;
import com.zaltatro.android.app.fanxing.service.LiveServiceHelper;
import com.zaltatro.android.app.fanxing.view.FxHeaderSwipeTabView;
import com.zaltatro.android.app.tabting.recommend.DiscoveryTagHelper;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.SwipeDelegate;
import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.apm.ApmReporter2;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.AbsFrameworkActivity;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.base.MainFragmentContainer;
import com.zaltatro.common.base.MainFragmentViewPage;
import com.zaltatro.common.base.PageLifecycle;
import com.zaltatro.common.base.TabPositionListener;
import com.zaltatro.common.base.TabRequestEvent;
import com.zaltatro.common.base.ViewPager;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.CommonStats;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.fxdialog.model.FollowArtistRoomInfo;
import com.zaltatro.fanxing.main.entity.CityChangeEvent;
import com.zaltatro.common.fxdialog.event.FollowChangeEvent;
import com.zaltatro.common.location.CellParams;
import com.zaltatro.common.location.LocationUtils;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.swipeTab.SwipeTabView;
import com.zaltatro.common.swipeTab.SwipeViewPage;
import com.zaltatro.android.useraccount.model.UserAccountEvent;
import com.zaltatro.common.useraccount.entity.UserAccountEntity;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.youngmode.YoungModeManager;
import com.zaltatro.fanxing.FanxingConfigManager;
import com.zaltatro.fanxing.FanxingEnvironment;
import com.zaltatro.fanxing.SvDecodeConfigHelper;
import com.zaltatro.fanxing.SystemConfig;
import com.zaltatro.fanxing.allinone.base.core.app.FanxingInitializer;
import com.zaltatro.fanxing.allinone.base.core.flow.FlowZoneUtils;
import com.zaltatro.fanxing.allinone.base.fastream.agent.PreloadManager;
import com.zaltatro.fanxing.appdownload.AppDownLoadEvent;
import com.zaltatro.fanxing.appdownload.BelowViewVisibleChange;
import com.zaltatro.fanxing.appdownload.ShowBeginLiveEvent;
import com.zaltatro.fanxing.appdownload.ShowDownloadFloatEvent;
import com.zaltatro.fanxing.base.entity.KGLoginSuccessEvent;
import com.zaltatro.fanxing.base.entity.LogoutSuccessEvent;
import com.zaltatro.fanxing.base.global.GlobalUser;
import com.zaltatro.fanxing.base.global.LoginUserInfoEvent;
import com.zaltatro.fanxing.base.stat.FanxingStats;
import com.zaltatro.fanxing.delegate.EmptyErrorAction1;
import com.zaltatro.fanxing.delegate.EmptySubscriber;
import com.zaltatro.fanxing.delegate.Fanxing2Module;
import com.zaltatro.fanxing.delegate.FanxingModule;
import com.zaltatro.fanxing.delegate.IFanxingTargetWrapperManager;
import com.zaltatro.fanxing.dynamicres.DynamicResManager;
import com.zaltatro.fanxing.event.FxChangeTabEvent;
import com.zaltatro.fanxing.event.FxFollowTabEvent;
import com.zaltatro.fanxing.event.FxJumpTabEvent;
import com.zaltatro.fanxing.event.KanLiveTabEvent;
import com.zaltatro.fanxing.event.ListScrollStateEvent;
import com.zaltatro.fanxing.follow.settings.FollowSwitches;
import com.zaltatro.fanxing.fxstream.FxStreamInitializer;
import com.zaltatro.fanxing.guidedownload.entity.GuidedDownload1002Entity;
import com.zaltatro.fanxing.livelist.LiveListNavigator;
import com.zaltatro.fanxing.main.state.MyLiveRoomCountHelper;
import com.zaltatro.fanxing.main.state.RoomListState;
import com.zaltatro.fanxing.media.IFanxingMediaModule;
import com.zaltatro.fanxing.media.wrapper.FanxingMediaWrapper;
import com.zaltatro.fanxing.netdetect.NetDetectManager;
import com.zaltatro.fanxing.pro.beans.LaterLiveCountEntity;
import com.zaltatro.fanxing.pro.imp.classify.ClassifyMore;
import com.zaltatro.fanxing.pro.imp.classify.ServerTimeRequest;
import com.zaltatro.fanxing.pro.imp.recharge.RechargeCache;
import com.zaltatro.fanxing.pro.net.DataCallback;
import com.zaltatro.fanxing.pro.net.ErrorType;
import com.zaltatro.fanxing.shortvideo.ShortVideoManager;
import com.zaltatro.fanxing.shortvideo.analytics.ShortVideoAnalytics;
import com.zaltatro.fanxing.slide.FragmentSwipeBackActivity;
import com.zaltatro.fanxing.stat.KanEnterApmReporter;
import com.zaltatro.fanxing.ums.UmsAgent;
import com.zaltatro.fanxing.ums.event.LiveStarEvents;
import com.zaltatro.fanxing.user.TeenagerModeDelegate;
import com.zaltatro.fanxing.user.UserLevelManager;
import com.zaltatro.fanxing.user.UserManager;
import com.zaltatro.fanxing.util.HostConfig;
import com.zaltatro.fanxing.util.HotModeUtil;
import com.zaltatro.fanxing.util.LocationHelper;
import com.zaltatro.fanxing.util.FxLocation;
import com.zaltatro.framework.musicfees.musicv3.MusicFeeEvent;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 看 模块主界面。 Page：关注，推荐，同城，我的
 */
@FragmentId(id = 618845166)
public class KanMainFragment extends DelegateFragment implements TabPositionListener, SwipeViewPage.ParentPageCallback {
    /**
     * Static, so the entity loaded by one instance's download helper is seen by every instance;
     * updateFloatBar does nothing while it is still null.
     */
    public static GuidedDownload1002Entity guidedDownloadEntity;
    private final static String TAG = KanMainFragment.class.getSimpleName();
    /**
     * Order matches the pages array and the pager positions 0 to 3. The titles also serve as
     * fragment tags when pages are looked up after recreation, and as the page path segment in the
     * KanLiveTabEvent handler.
     */
    public static String[] tabTitles = {"关注", "推荐", "同城", "我的"};
    private LiveHeadView headHelper;
    // 关注状态管理
    private SubscribeStateManager bannerHelper;
    // 下载引导悬浮条管理
    private DownloadFloatHelper downloadFloatHelper;
    // 是否从X模块跳转过来
    private boolean fromXMain;
    /**
     * Set the first time onMainTabChanged receives 98, so location is requested at most once per
     * fragment instance.
     */
    private boolean locationRequested = false;
    /**
     * Set in onPause and cleared at the end of onResume. Between the two, onResume can tell it is
     * coming back from a pause and send a type 4 expose message.
     */
    private boolean wasPaused = false;
    /**
     * Set by onFragmentPause and cleared by onFragmentResume. Besides gating the type 4 expose
     * message, it also blocks updateExposeTrace from starting an exposure.
     */
    private boolean fragmentPaused = false;
    /**
     * Stays false until onFirstTabShown runs. Until then sendTabReportDelayed drops every click
     * report, and the resume and selection paths send no expose messages.
     */
    private boolean firstTabShown = false;
    /**
     * The handler holds the fragment only through a WeakReference, so a delayed message cannot
     * keep it reachable. onDestroyView also clears every pending message.
     */
    private final Handler uiHandler = new TabMessageHandler(this);
    /**
     * Guard for initLazyServices. Whichever of setUserVisibleHint, onResume or onMainTabChanged
     * runs first does the one-time work, and later calls return at once.
     */
    private boolean servicesInited;
    private LoginStateReceiver loginReceiver;
    // 即将开播数目请求中
    private boolean laterLiveLoading = false;
    // 开播总数请求中
    private boolean liveCountLoading = false;
    // 关注开播人数
    private int liveCount = 0;
    /**
     * Snapshot of liveCount taken when a click report is queued. It is sent as the second
     * parameter of the follow-tab report and reset to 0 after every report.
     */
    private int lastRedCount = 0;
    // 是否初始化到 关注 页
    private boolean initToFollow;

    private FrameLayout contentFrame;
    /**
     * 顶层背景
     */
    private View rootBackground;
    private FxHeaderSwipeTabView headerTab;
    private MainFragmentViewPage viewPager;
    /**
     * Current pager position, 0 to 3. onCreate sets it to 0 only when initToFollow is set and the
     * global user id is positive; otherwise it is 1. applyDefaultTab and page selection overwrite
     * it later.
     */
    private int tabIndex;
    private FragmentManager childFragmentManager;
    private SwipeDelegate.PageManager pagerAdapter;
    private ExpireRemindPanel liveTabController;
    private TeenagerModeDelegate teenagerModeHelper;
    // 是否在线外跳转到看页
    private boolean fromOut;

    private ListExtraConfig extraConfig;

    private MaintenancePanel splendidHelper;
    /**
     * Lets updateExposeTrace call onExposeStart once per visible period. It is cleared on start
     * and set again once the page is paused, hidden or the main tab is not 98.
     */
    private boolean canTraceExpose = true;
    private boolean isOnResume = true;
    /**
     * Starts at 98, so the 98-gated paths in onCreate and the resume callbacks run before any
     * onMainTabChanged call arrives.
     */
    private int mainTab = 98;
    /**
     * Consumed by whichever comes first: resumeFirstFragment on a scroll at position 0, or the end
     * of the first handlePageSelected.
     */
    private boolean firstSelect = true;
    private FxLocation.LocationListener locationListener;
    /**
     * Four slots indexed like tabTitles. initChildFragments fills them before initViews copies
     * them into the pager adapter. Any slot can stay null if creating it threw.
     */
    private AbsFrameworkFragment[] pages = new AbsFrameworkFragment[4];

    private DownloadFloatHelper.DownloadFloatCallback downloadCallback =
            new DownloadFloatHelper.DownloadFloatCallback() {
        @Override
        public void onEntityLoaded(GuidedDownload1002Entity entity) {
            setGuidedDownloadEntity(entity);
            updateFloatBar();
        }

        @Override
        public void onFloatShown() {
            // 下载条展示时隐藏开播按钮
            final View floatView = getDownloadFloatView();
            // getRecommendRedCount returns the recommend page's selected index, or -1 when that
            // page is not alive. So this branch needs the recommend tab (1) to be current, that
            // page alive, and its selected index 0.
            if (floatView != null && tabIndex == 1 && getRecommendRedCount() == 0) {
                // Posting on the float view runs the EventBus posts from the view's message queue
                // after this callback returns, not inside it.
                floatView.post(new Runnable() {
                    @Override
                    public void run() {
                        // While the float bar is shown, the begin-live and classify buttons are
                        // both hidden, listeners learn the view below them changed, and
                        // FlagEvent(true) is broadcast.
                        EventBus.getDefault().post(new ShowBeginLiveEvent(false));
                        EventBus.getDefault().post(new ClassifyBtnShowEvent(false, fromOut));
                        EventBus.getDefault().post(new BelowViewVisibleChange(floatView));
                        EventBus.getDefault().post(new FlagEvent(true));
                    }
                });
            }
        }

        @Override
        public void onFloatHidden() {
            // 恢复开播按钮
            final View floatView = getDownloadFloatView();
            if (floatView != null && tabIndex == 1 && getRecommendRedCount() == 0) {
                floatView.post(new Runnable() {
                    @Override
                    public void run() {
                        // When the bar hides, exactly one button comes back: the classify button
                        // if the alert manager says it should show for this fromOut value,
                        // otherwise the begin-live button.
                        if (ClassifyAlertManager.getInstance().isNeedToShow(fromOut)) {
                            EventBus.getDefault().post(new ClassifyBtnShowEvent(true, fromOut));
                        } else {
                            EventBus.getDefault().post(new ShowBeginLiveEvent(true));
                        }
                        EventBus.getDefault().post(new BelowViewVisibleChange(floatView));
                        EventBus.getDefault().post(new FlagEvent(false));
                    }
                });
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (DebugLog.DEBUG) DebugLog.d(TAG, "onCreate");
        DynamicResManager.checkAndDownload();
        FanxingInitializer.init(KGCommonApplication.getAttachApplication());

        FlowZoneUtils.setEnabled(DebugLog.isEnabled());
        NetDetectManager.initialize();
        NetDetectManager.start();
        FanxingStats.init();
        // 直播流初始化
        Log.d("FAStream", "KanMainFragment onCreate 对FAStreamKugouInitializer初始化");
        FxStreamInitializer.init(KGCommonApplication.getAttachApplication());
        // Each of these flags is false when the fragment has no arguments.
        this.fromOut = getArguments() != null && getArguments().getBoolean("IS_FROM_OUT", false);
        this.fromXMain =
                getArguments() != null && getArguments().getBoolean("IS_FROM_X_MAIN", false);
        this.initToFollow =
                getArguments() != null && getArguments().getBoolean("IS_INIT_TO_FOLLOW", false);
        // Stays null without arguments; reportTabExpose only adds entry mark and source to its
        // report when this is present.
        this.extraConfig = getArguments() != null ? (ListExtraConfig) getArguments().getSerializable("EXTRA_CONFIG") : null;
        // Example: IS_INIT_TO_FOLLOW true with user id 42 gives 0 (follow). The same flag with
        // user id 0, or the flag absent, gives 1 (recommend).
        this.tabIndex = (initToFollow && GlobalUser.getKugouUserId() > 0L) ? 0 : 1;
        // The success action reads mainTab when the callback runs, not when it is registered. If
        // onMainTabChanged has already moved it off 98, the boss socket and message center are not
        // switched on here.
        FanxingMediaWrapper.getInstance().execute(new Action1<IFanxingMediaModule>() {
            @Override
            public void call(IFanxingMediaModule networkModule) {
                networkModule.requestHardDecodeBlackList();
                FanxingModule.getInstanceAsynchronous().subscribe(new EmptySubscriber());
                Fanxing2Module.getInstanceAsynchronous().subscribe();
                if (mainTab == 98) {
                    setBossCallSocket(true);
                    setMsgCenterRepository2(true);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
            }
        });

        // The enter report starts at most once in total because the reporter keeps the reported
        // state. fromOut entries skip it here, and onMainTabChanged can still start it on the
        // first selection of 98.
        if (!fromOut && !KanEnterApmReporter.getInstance().isReported()) {
            startEnterReport();
        }
        LiveServiceHelper.getInstance().init(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(com.zaltatro.android.remix.R.layout.va, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (DebugLog.DEBUG) {
            DebugLog.d(TAG, "onViewCreated");
        }

        // Must run before initViews, which copies pages into the adapter. A non-null
        // savedInstanceState means the child fragments may already exist in the child fragment
        // manager under their title tags.
        initChildFragments(savedInstanceState != null);
        // Sticky registration hands any stored sticky events to this subscriber right away, so
        // these handlers can run before initViews below has set up headerTab and the pager.
        EventBus.getDefault().registerSticky(this);
        initViews();
        updateBackground();
        initChildViews(view);
        EasyTraceEvent event = new EasyTraceEvent(15125, "直播", "曝光", "各页面有效曝光");
        // The exposure delegate enabled here is started and ended only by updateExposeTrace.
        this.enableExposeFragmentDelegate(new EasyTraceTask(event));
        registerLoginReceiver();
        // A fromOut entry checks the maintenance panel immediately. Otherwise showSplendidBanner
        // waits until onMainTabChanged receives 98.
        if (fromOut) {
            this.showSplendidBanner();
        }

    }

    /**
     * The receiver turns the login and logout broadcasts into EventBus events and state resets.
     * onDestroyView unregisters it.
     */
    private void registerLoginReceiver() {
        loginReceiver = new LoginStateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zaltatro.android.user_login_success");
        filter.addAction("com.zaltatro.android.user_logout");
        BroadcastHelper.register(loginReceiver, filter);
    }

    private void unregisterLoginReceiver() {
        if (loginReceiver != null) {
            BroadcastHelper.unregister(loginReceiver);
            // Clearing the field makes a second unregister call a no-op.
            loginReceiver = null;
        }
    }

    private void initViews() {
        headHelper = new DefaultLiveHeadView(PreferenceManager2.getInstance().getFs());
        contentFrame = (FrameLayout) findViewById(com.zaltatro.android.remix.R.id.ary);
        rootBackground = findViewById(com.zaltatro.android.remix.R.id.g2u);
        headerTab = (FxHeaderSwipeTabView) findViewById(com.zaltatro.android.remix.R.id.g2w);
        // Search, message and back clicks from the header are routed to this fragment. Back
        // finishes the current fragment of the container.
        headerTab.setHeaderSwipeTabViewListener(new FxHeaderSwipeTabView.HeaderSwipeTabListener() {
            @Override
            public void onSearchClicked() {
                onSearchClick();
            }

            @Override
            public void onMessageClicked() {
                onMessageClick();
            }

            @Override
            public void onBackClicked() {
                KanMainFragment.this.getCurrentFragment().finish();
            }
        });
        headerTab.setFromOut(fromOut);
        viewPager = (MainFragmentViewPage) findViewById(com.zaltatro.android.remix.R.id.ewx);
        // With four pages, a limit of 3 covers every other page from any selected position.
        viewPager.setOffscreenPageLimit(3);
        pagerAdapter = new SwipeDelegate.PageManager(getActivity(), childFragmentManager);
        pagerAdapter.setEnabled(true);
        // The adapter gets new lists holding the same fragments and titles in matching order, with
        // tabIndex as its starting page.
        pagerAdapter.setData(new ArrayList<AbsFrameworkFragment>(Arrays.asList(pages)),
                new ArrayList<String>(Arrays.asList(tabTitles)), tabIndex);
        viewPager.setAdapter(pagerAdapter);
        // Blocks sliding left from page 0 and right from page 3, based on tabIndex rather than the
        // pager's own position.
        viewPager.setPageStateListener(new MainFragmentViewPage.OnPageStateListener() {
            @Override
            public boolean canSlideLeft() {
                return tabIndex > 0;
            }

            @Override
            public boolean canSlideRight() {
                return tabIndex < 3;
            }

            @Override
            public void onSlideRejected() {

            }
        });
        viewPager.setOnPageChangeListener(new ViewPager.PageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                headerTab.onPageScrolled(position, positionOffset, positionOffsetPixels);
                // Also gives page 0 its first resume if the pager scrolls there before any
                // selection.
                resumeFirstFragment(position);
            }

            // Order matters here. The outgoing page is paused using the old tabIndex before it is
            // overwritten. The click report is queued before the follow branch clears liveCount,
            // so the red count is snapshotted. The incoming page is resumed last.
            public void handlePageSelected(int position, boolean fromSelect) {
                if (isFragmentAlive(tabIndex)) {
                    pages[tabIndex].onFragmentPause();
                }
                // Queues a type 0 click report after 100 ms. A newer report replaces it before it
                // fires.
                sendTabReportDelayed(position, 0, 100);
                tabIndex = position;
                headerTab.setCurrentItem(position);
                DataCollector.getInstance().collect((Object) getView());
                // Every live page learns the new position: PageLifecycle pages through
                // onSubTabChanged, and OnTabResumedListener pages through onTabResumed.
                for (int i = 0; i < pages.length; i++) {
                    if (isFragmentAlive(i)) {
                        if (pages[i] instanceof PageLifecycle) {
                            ((PageLifecycle) pages[i]).onSubTabChanged(position);
                        }
                        if (pages[i] instanceof OnTabResumedListener) {
                            ((OnTabResumedListener) pages[i]).onTabResumed();
                        }
                    }
                }

                // On the follow tab, the refresh event is posted only while liveCount is still
                // positive, because updateFollowBadge(true) right after resets it to 0.
                // postRefreshFocus then posts a subscribe-change event when subscription is
                // enabled.
                if (tabIndex == 0) {
                    if (liveCount > 0) {
                        EventBus.getDefault().post(new FxRedRefreshFocusEvent());
                    }
                    updateFollowBadge(true);
                    postRefreshFocus();
                }
                updateFloatBar();

                // A type 2 expose message for the new position is sent only after the first tab
                // has been shown.
                if (firstTabShown) {
                    sendTabMessage(position, 2, 0L);
                }

                if (position == 0) {
                    if (fromOut) {
                        // 线外 关注页点击统计
                        UmsAgent.onEventWithId(KGCommonApplication.getContext(), "fx_follow_tab_click_splendid");
                    } else {
                        UmsAgent.onEventWithId(KGCommonApplication.getContext(), "fx_follow_tab_click");
                    }
                }
                firstSelect = false;

                // hasFragment checks only that the slot exists, so the new page gets
                // onFragmentResume even when isAlive is false.
                if (hasFragment(position)) {
                    pages[position].onFragmentResume();
                }
            }

            @Override
            public void onPageSettled(int position) {
                pagerAdapter.setCurrentPage(position);
            }

            @Override
            public void onPageScrollStateChanged(int position) {
            }

            @Override
            public void onPageSelected(int position, boolean fromSelect) {
                // Failures in data collection are swallowed, so they can never stop the selection
                // handling below.
                try {
                    DataCollector.getInstance().collect(this);
                } catch (Throwable t) {
                }
                handlePageSelected(position, fromSelect);
            }
        });

        headerTab.setOnTabSelectedListener(new SwipeTabView.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int index) {
                // Tapping the tab that is already current refreshes its page. switchTab still
                // runs, and a type 1 click report is queued with no delay.
                if (tabIndex == index) {
                    refreshCurrentFragment();
                }

                switchTab(index, false);
                sendTabReportDelayed(index, 1, 0);
            }
        });

        // Only the follow position is pushed into the header directly here; other starting tabs
        // reach it through page selection.
        if (tabIndex == 0)
            headerTab.setCurrentItem(tabIndex);
        // When applyDefaultTab does not apply, the tab chosen in onCreate is shown.
        if (!applyDefaultTab()) {
            switchTab(tabIndex, false);
        }

        // A logged-in, non-fromOut user who did not start on follow first gets a room-list fetch,
        // which may switch to follow. The first expose report waits for that fetch to finish or
        // fail, so it reports the final tab. Every other case reports at once.
        if (tabIndex != 0 && GlobalUser.getKugouUserId() > 0L && !fromOut) {
            loadLiveList(1);
        } else {
            if (viewPager != null) {
                onFirstTabShown(viewPager.getCurrentItem());
            }
        }
    }


    /**
     * Applies only when not fromOut, FollowSwitches is not pending and the config default-tab
     * value is 0. It then overrides even the initToFollow choice: host index 0 gives follow, 2
     * gives same city, and anything else gives recommend (for example 3 gives 1).
     */
    private boolean applyDefaultTab() {
        boolean applied = false;
        if (!fromOut && !FollowSwitches.isPending()
                && ConfigManager.getInstance().getInt(AppConstants.KEY_KAN_DEFAULT_TAB, 0) == 0) {
            int index = HostConfig.getKanFirstHomePageIndex();
            switch (index) {
                case 0: {
                    tabIndex = 0;
                    break;
                }
                case 2: {
                    tabIndex = 2;
                    break;
                }
                default: {
                    tabIndex = 1;
                    break;
                }
            }
            applied = true;
            switchTab(tabIndex, false);
        }
        return applied;
    }

    /**
     * Runs only once, while firstSelect is still true and position is 0. It gives page 0 the
     * resume that handlePageSelected would otherwise deliver.
     */
    private void resumeFirstFragment(int position) {
        if (firstSelect && position == 0) {
            firstSelect = false;
            if (isFragmentAlive(position)) {
                pages[position].onFragmentResume();
            }
        }
    }


    /**
     * On recovery each slot is first looked up by its title tag, and only missing ones are
     * created. Each slot has its own try, so a failure is logged, leaves that slot null, and the
     * loop continues.
     */
    private void initChildFragments(boolean recovery) {
        childFragmentManager = getChildFragmentManager();
        for (int i = 0; i < pages.length; i++) {
            try {
                if (recovery) {
                    pages[i] = (DelegateFragment) childFragmentManager.findFragmentByTag(tabTitles[i]);
                }
                if (pages[i] == null) {
                    pages[i] = createFragment(i);
                }
            } catch (Exception e) {
                DebugLog.e(TAG, e);
            }
        }
    }

    /**
     * Returns null outside 0 to 3. Each page gets a copy of this fragment's arguments, and the
     * same-city page also gets type id 1002. initChildFragments calls this only for empty slots,
     * so a new instance is always built before arguments, activity and onFragmentFirstStart are
     * applied.
     */
    private AbsFrameworkFragment createFragment(int position) {
        if (position < 0 || position >= 4) {
            return null;
        }

        Bundle b = new Bundle();
        if (getArguments() != null) {
            b.putAll(getArguments());
        }
        switch (position) {
            case 0:
                if (pages[position] == null) {
                    pages[position] = new KanFollowFragment();
                }
                break;
            case 1:
                if (pages[position] == null) {
                    pages[position] = new KanRecommendFragment();
                }
                break;
            case 2:
                if (pages[position] == null) {
                    b.putInt("EXTRA_TYPE_ID", 1002);
                    pages[position] = new LocationFragment();
                }
                break;
            case 3:
                if (pages[position] == null) {
                    pages[position] = new KanMineContainerFragment();
                }
                break;
        }
        pages[position].setArguments(b);
        pages[position].setActivity((AbsFrameworkActivity) getActivity());
        pages[position].onFragmentFirstStart();
        return pages[position];
    }


    /**
     * Moving to follow with a valid user sets the live flag first, which makes loadLiveCount use
     * the later-live request from then on, and posts a type 0 follow-tab event. Adapter and pager
     * are then moved to the same position.
     */
    private void switchTab(int position, boolean fromSelect) {

        if (UserPrefs.hasValidUser() && position == 0) {
            RoomListState.setLiveFlag(true);
            EventBus.getDefault().post(new FxFollowTabEvent(0));
        }

        pagerAdapter.setCurrentPage(position);
        viewPager.setCurrentPage(position, fromSelect);
    }

    /**
     * False for an out-of-range or empty slot; otherwise it is the page's own isAlive answer.
     */
    private boolean isFragmentAlive(int position) {
        return !(pages == null
                || position >= pages.length
                || position < 0
                || pages[position] == null)
                && pages[position].isAlive();
    }

    private boolean hasFragment(int position) {
        return !(pages == null
                || position >= pages.length
                || position < 0
                || pages[position] == null);
    }

    /**
     * Returns the recommend page's selected index, not a count. Callers compare the result with 0,
     * so -1 (page missing or not alive) counts as not selected at index 0.
     */
    private int getRecommendRedCount() {
        if (isFragmentAlive(1)) {
            AbsFrameworkFragment recommend = pages[1];
            if (recommend != null && recommend instanceof KanRecommendFragment) {
                return ((KanRecommendFragment) recommend).getSelectedIndex();
            }
        }
        return -1;
    }


    private void onSearchClick() {
        // Opens search from the current container fragment, then records the click in a trace task
        // and two analytics events.
        LiveListNavigator.openSearchPage(getCurrentFragment(), false, null, null, null, 0);

        EasyTraceTask eventTask = new EasyTraceTask(KGApplication.getContext(), EasyTraceEvent.CLICK_LIVE_SEARCH);
        eventTask.setFs(PreferenceManager2.getInstance().getFs());
        eventTask.setSource("直播/搜索");
        BackgroundServiceUtil.trace(eventTask);
        UmsAgent.onEventWithId(KGApplication.getContext(), "fx_click_tab_livehome_search");
        UmsAgent.onEventWithId(KGApplication.getContext(), "fx_search_entry_click");
    }

    private void onMessageClick() {
        // The message button only posts a request event; another subscriber acts on it.
        EventBus.getDefault().post(new TabRequestEvent(1, true, true));
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        // Becoming visible sends a type 1 expose message after 300 ms once the first tab is shown,
        // and only when not fromOut. Both showing and hiding update the float bar.
        if (visible) {
            DebugLog.d("bi-Main", "setUserVisibleHint");
            if (!fromOut && firstTabShown) {
                sendTabMessage(tabIndex, 1, 300L);
            }
            if (DebugLog.DEBUG) DebugLog.d(TAG, "setUserVisibleHint");
            initLazyServices();
        }
        updateFloatBar();
    }

    @Override
    public void onResume() {
        super.onResume();
        isOnResume = true;
        // Child pages hear onPageShown only when this fragment is the current container fragment
        // and the main tab is 98.
        if (getCurrentFragment() instanceof MainFragmentContainer && mainTab == 98) {
            for (int i = 0; i < pages.length; i++) {
                if (isFragmentAlive(i) && pages[i] instanceof PageLifecycle) {
                    ((PageLifecycle) pages[i]).onPageShown();
                }
            }
        }

        updateExposeTrace();
        if (pageHelper != null) {
            pageHelper.refresh();
        }

        // Tells the module the screen is showing either for a fromOut entry or when it is the
        // container page on main tab 98.
        if (fromOut || (getCurrentFragment() instanceof MainFragmentContainer && mainTab == 98)) {

            setKanMainShow(true);
        }

        PreloadManager.getInstance().getPlayerControl().startPlay(1000L);

        // loadLiveCount returns unless mainTab is 98 and skips calls while a request is in flight,
        // so repeated resumes do not stack requests.
        loadLiveCount();

        if (liveTabController != null) {
            liveTabController.load();
        }
        if (fromOut) {
            refreshFloat();
        }
        initLazyServices();

        // Sends a type 4 expose message only when coming back from onPause after the first tab was
        // shown. wasPaused is cleared last so the check above still sees it.
        if ((fromOut || mainTab == 98) && wasPaused && firstTabShown) {
            sendTabMessage(tabIndex, 4, 0L);
        }
        updateFloatBar();
        wasPaused = false;
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        isOnResume = true;

        // The current child page is resumed, playback restarts and the expire panel reloads only
        // for fromOut or main tab 98. The pause flag is cleared in every case.
        if (fromOut || mainTab == 98) {
            if (isFragmentAlive(tabIndex)) {
                pages[tabIndex].onFragmentResume();
            }
            PreloadManager.getInstance().getPlayerControl().startPlay(1000L);
            // A type 4 expose message goes out only when returning from onFragmentPause after the
            // first tab was shown.
            if (fragmentPaused && firstTabShown) {
                sendTabMessage(tabIndex, 4, 0L);
            }
            setKanMainShow(true);

            if (liveTabController != null) {
                liveTabController.load();
            }
        }
        fragmentPaused = false;
        updateExposeTrace();
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        // Flags are set before updateExposeTrace so that it ends the exposure and arms it again.
        fragmentPaused = true;
        isOnResume = false;

        updateExposeTrace();

        if (fromOut || mainTab == 98) {
            if (isFragmentAlive(tabIndex)) {
                pages[tabIndex].onFragmentPause();
            }
        }
        // Preload playback stops and the screen is reported hidden on every fragment pause,
        // whatever the main tab is.
        PreloadManager.getInstance().getPlayerControl().stopPlay();
        setKanMainShow(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        wasPaused = true;
        isOnResume = false;

        // Mirrors onResume: pages hear onPageHidden only on the container with main tab 98, and
        // the live-star show event is recorded there as well.
        if (getCurrentFragment() instanceof MainFragmentContainer && mainTab == 98) {
            for (int i = 0; i < pages.length; i++) {
                if (isFragmentAlive(i) && pages[i] instanceof PageLifecycle) {
                    ((PageLifecycle) pages[i]).onPageHidden();
                }
            }
            LiveStarEvents.onEventLiveStarShow("key_all_page");
        }


        updateExposeTrace();
        PreloadManager.getInstance().getPlayerControl().stopPlay();
        setKanMainShow(false);
        updateFloatBar();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterLoginReceiver();
        // removeAllStickyEvents clears every sticky event held by the default bus, not only the
        // ones this fragment used.
        EventBus.getDefault().removeAllStickyEvents();
        EventBus.getDefault().unregister(this);
        if (pageHelper != null) {
            pageHelper.cancelAutoClose();
        }

        if (uiHandler != null) {
            // A null token removes all pending 313, 328 and 337 messages, so no report runs after
            // the view is gone.
            uiHandler.removeCallbacksAndMessages(null);
        }

        // Passes the listener saved by requestLocation, which is still null if no location was
        // ever requested.
        LocationHelper.getInstance(getContext()).removeListener(locationListener);
        if (liveTabController != null) {
            liveTabController.release();
        }
        LiveServiceHelper.getInstance().release();
        if (teenagerModeHelper != null) {
            teenagerModeHelper.release();
        }
        if (splendidHelper != null) {
            splendidHelper.close();
        }
        if (bannerHelper != null) {
            bannerHelper.requestRefresh();
        }

        // The boss socket is turned off here only for non-fromOut entries. The message center
        // registration is always dropped.
        if (!fromOut) {
            setBossCallSocket(false);
        }
        if (downloadFloatHelper != null) {
            downloadFloatHelper.release();
        }
        setMsgCenterRepository2(false);
    }

    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        if (headerTab != null) {
            // The header is re-sized for the current tab and re-skinned before the background and
            // every live skin-aware child page update.
            headerTab.setTabItemSizeAndMargin(tabIndex);
            headerTab.updateSkin();
        }
        updateBackground();
        for (AbsFrameworkFragment fragment : pages) {
            if (fragment != null && fragment instanceof SkinAware && fragment.isAlive()) {
                ((SkinAware) fragment).updateSkin();
            }
        }
    }

    /**
     * 主Tab 切换回调
     *
     * @param tab
     */
    @Override
    public void onMainTabChanged(int tab) {
        // The new tab value is stored before anything else, since loadLiveCount, refreshFloat and
        // the gates below read mainTab.
        mainTab = tab;
        for (int i = 0; i < pages.length; i++) {
            if (isFragmentAlive(i) && pages[i] instanceof PageLifecycle) {
                ((PageLifecycle) pages[i]).onTabSelectedRefresh(tab);
            }
        }

        if (bannerHelper != null) {
            bannerHelper.onMainTabChanged(tab);
        }

        // Selecting 98 refreshes the subscribe state, requests location and the enter report the
        // first time only, and sends analytics. It then starts playback, the boss socket and the
        // show flag, queues a type 2 click report and checks the maintenance panel. Any other tab
        // stops playback, the socket and the show flag.
        if (tab == 98) {
            refreshFloat();
            // 定位只在首次选中直播tab时请求
            if (!locationRequested) {
                requestLocation();
                locationRequested = true;
                if (!KanEnterApmReporter.getInstance().isReported()) {
                    startEnterReport();
                }
            }
            initLazyServices();
            UmsAgent.onEventWithId(getContext(), "fx_kan_live_tab_show");
            if (!fromOut) {
                UmsAgent.onEventWithId(getActivity(), "fx_enter_live_tab_or_splendid_tab");
                // The third parameter is "1" when the entry came from recommend and "0" otherwise.
                // The flag is cleared right after, so a later entry is not counted as from
                // recommend again.
                UmsAgent.onEventWithThreeParams(getActivity(), "fx_click_tab_livehome_entry",
                        null, LocationHelper.getGaodeCode(),
                        DiscoveryTagHelper.fromRecommend ? "1" : "0",
                        HotModeUtil.getHotModeTag());
                DiscoveryTagHelper.fromRecommend = false;
            }

            loadLiveCount();

            PreloadManager.getInstance().getPlayerControl().startPlay(1000L);
            if (liveTabController != null) {
                liveTabController.load();
            }
            setBossCallSocket(true);
            setKanMainShow(true);
            sendTabReportDelayed(tabIndex, 2, 0);
            showSplendidBanner();
        } else {
            PreloadManager.getInstance().getPlayerControl().stopPlay();
            setBossCallSocket(false);
            setKanMainShow(false);

        }
    }

    private void startEnterReport() {
        KanEnterApmReporter.getInstance().reportStart();
    }

    private void initGdxAnim() {
        // Each of these helpers waits for the module asynchronously, does nothing if it arrives
        // null, and hands errors to EmptyErrorAction1.
        FanxingModule.getInstanceAsynchronous().subscribe(new Action1<IFanxingTargetWrapperManager>() {
            @Override
            public void call(IFanxingTargetWrapperManager fanxingModule) {
                if (fanxingModule == null) {
                    return;
                }
                fanxingModule.getFanxingTargetWrapper().gdxAnimInit(KGCommonApplication.getContext());
            }
        }, new EmptyErrorAction1());

    }

    private void initDiversionHandler() {
        FanxingModule.getInstanceAsynchronous().subscribe(new Action1<IFanxingTargetWrapperManager>() {
            @Override
            public void call(IFanxingTargetWrapperManager fanxingModule) {
                if (fanxingModule == null) {
                    return;
                }
                fanxingModule.getFanxingTargetWrapper().diversionHandlerInit(KGCommonApplication.getContext());
            }
        }, new EmptyErrorAction1());

    }

    private void requestBossConfig() {
        FanxingModule.getInstanceAsynchronous().subscribe(new Action1<IFanxingTargetWrapperManager>() {
            @Override
            public void call(IFanxingTargetWrapperManager fanxingModule) {
                if (fanxingModule == null) {
                    return;
                }
                fanxingModule.getFanxingTargetWrapper().requestBossTeamConfig();
            }
        }, new EmptyErrorAction1());

    }

    private DebugIdPanel pageHelper;

    private void initChildViews(View contentView) {
        // The debug id panel is bound to its stub here and refreshed on each onResume.
        pageHelper = new DebugIdPanel(getActivity());
        pageHelper.setStub(contentView.findViewById(com.zaltatro.android.remix.R.id.gcg));

        teenagerModeHelper = new TeenagerModeDelegate(getContext());
        teenagerModeHelper.bindViews(
                contentView.findViewById(com.zaltatro.common.R.id.fx_teenager_mode_layout),
                contentView.findViewById(com.zaltatro.android.remix.R.id.g2v));

        // The expire remind panel exists only for non-fromOut entries and is attached to the
        // header's tab content when that view exists. Every later use checks it for null.
        if (!fromOut) {
            liveTabController = new ExpireRemindPanel(this, getActivity(), uiHandler);
            if (headerTab != null && headerTab.getSwipeXTingTabView() != null) {
                liveTabController.attachTo(headerTab.getSwipeXTingTabView().getTabContent());
            }
        }
        bannerHelper = new SubscribeStateManager(getActivity(), fromOut, headHelper, uiHandler);
        downloadFloatHelper = new DownloadFloatHelper();
        downloadFloatHelper.setCallback(downloadCallback);
        // The float helper learns whether a playing bar is present and whether this is a fromOut
        // entry. Its callbacks then drive the button events above.
        downloadFloatHelper.setup(contentView.findViewById(com.zaltatro.android.remix.R.id.g2z), hasPlayingBar(), fromOut);
    }

    private void initLazyServices() {
        // Lazy because this setup only needs to run once the screen is actually visible or
        // selected.
        if (servicesInited) {
            return;
        }
        initGdxAnim();
        requestBossConfig();
        initDiversionHandler();
        MyLiveRoomCountHelper.getInstance().setContext(KGApplication.getContext());
        FanxingEnvironment.init(KGApplication.getContext());
        SystemConfig.init(KGApplication.getContext());
        FanxingConfigManager.getInstance().init();
        SvDecodeConfigHelper.getInstance().init();
        ShortVideoManager.getInstance().init(KGApplication.getContext());
        ShortVideoAnalytics.init();
        servicesInited = true;
    }

    /**
     * 拉取即将开播、正在直播人数
     */
    private void loadLiveCount() {
        // Nothing is fetched unless the main tab is 98. While the live flag is false the total
        // live count is requested; once it is true, the later-live count is requested instead.
        if (mainTab != 98) {
            return;
        }
        if (!RoomListState.getLiveFlag()) {
            loadTotalLiveCount();
        } else {
            loadLaterLiveCount();
        }
    }

    private void loadLaterLiveCount() {
        // Skips the request while one is in flight, when the screen opened on follow with
        // initToFollow, or when there is no valid user.
        if (laterLiveLoading || (initToFollow && tabIndex == 0) || !UserPrefs.hasValidUser()) {
            return;
        }
        laterLiveLoading = true;
        // A last index of 0 or below, for example -1 after logout, is seeded with the current Unix
        // seconds before the request uses it.
        if (RoomListState.getLastIndex() <= 0) {
            RoomListState.setLastIndex((int) (System.currentTimeMillis() / 1000L));
        }
        new ServerTimeRequest(getContext()).requestTimestamp(RoomListState.getLastIndex(),
                new DataCallback<LaterLiveCountEntity>(LaterLiveCountEntity.class) {
                    @Override
                    public void success(LaterLiveCountEntity data, long serverTime) {
                        onLiveCountLoaded(data, serverTime);
                    }

                    public void onLiveCountLoaded(LaterLiveCountEntity data, long serverTime) {
                        // The in-flight flag is cleared before the alive check, so a response that
                        // arrives after detach still allows a later request.
                        laterLiveLoading = false;
                        if (data == null || !isAlive()) {
                            return;
                        }
                        liveCount = data.liveCount;
                        // The returned live room ids are recorded, so later offline notices for
                        // those rooms can lower the count.
                        RoomStats.add(data.liveList);
                        updateFollowBadge(false);
                    }

                    @Override
                    public void fail(int errorCode, String message, ErrorType errorType) {
                        laterLiveLoading = false;
                    }
                });
    }

    private void loadTotalLiveCount() {
        // Same guards as loadLaterLiveCount, with its own in-flight flag. The two requests can
        // therefore run side by side.
        if (liveCountLoading || (initToFollow && tabIndex == 0) || !UserPrefs.hasValidUser()) {
            return;
        }
        liveCountLoading = true;
        new ServerTimeRequest(getContext()).requestTimestampRaw(0,
                new DataCallback<LaterLiveCountEntity>(LaterLiveCountEntity.class) {
                    @Override
                    public void success(LaterLiveCountEntity data, long serverTime) {
                        onLiveCountLoaded(data, serverTime);
                    }

                    public void onLiveCountLoaded(LaterLiveCountEntity data, long serverTime) {
                        liveCountLoading = false;
                        if (data == null || !isAlive()) {
                            return;
                        }
                        // The live flag is checked again at response time. If switchTab moved to
                        // follow while the request was in flight, the total count is discarded.
                        if (!RoomListState.getLiveFlag()) {
                            liveCount = data.totalLiveCount;
                            updateFollowBadge(false);
                        }
                    }

                    @Override
                    public void fail(int errorCode, String message, ErrorType errorType) {
                        liveCountLoading = false;
                    }
                });
    }

    @Override
    public void requestDisallowIntercept() {
        // Keeps the pager's parent from taking over touch events when a child page asks for it.
        if (viewPager != null && viewPager.getParent() != null) {
            viewPager.getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    @Override
    public void onScrolled(float xOffset, float xOffsetPixels, float left, float insetLeft,
                           int screenWidth, float insetsRight) {

    }

    @Override
    public void onTabIdle(int page) {

    }

    private void updateExposeTrace() {
        // 15125 各页面有效曝光
        if (fromXMain) {
            DebugLog.i("kanExpose15125", "isOnResume:" + isOnResume + "-- isFragmentPause :" + fragmentPaused
                    + " -- mainTab:" + getMainTab() + " --canTraceExpose:" + canTraceExpose);
            if (canTraceExpose && isOnResume && !fragmentPaused && getMainTab() == 98) {
                getExposeFragmentDelegate().onExposeStart();
                canTraceExpose = false;
            } else {
                getExposeFragmentDelegate().onExposeEnd();
                if ((fragmentPaused || !isOnResume || getMainTab() != 98)) {
                    canTraceExpose = true;
                }
            }
        }
    }


    private void requestLocation() {
        // Needs a context and location permission, and returns silently without either.
        if (getContext() == null) {
            return;
        }
        if (!LocationUtils.hasLocationPermission(this)) {
            return;
        }
        ApmReporter2.getInstance().recordTimePoint(ApmDataEnum.APM_TING_GET_LOCATION, -2L);

        // The listener is kept in a field so onDestroyView can remove it. A located result posts a
        // CityChangeEvent with its code and name; a failure is only logged.
        LocationHelper.getInstance(getContext()).startLocate(locationListener = new FxLocation.LocationListener() {
            @Override
            public void onLocated(FxLocation.LocationInfo result, int resultCode) {
                if (result != null) {
                    if (DebugLog.DEBUG) {
                        DebugLog.v("kan-main-loc", "KanMainFragment - 定位 cityName:" + result.cityName + "|cityCode:" + result.cityCode);
                    }
                    EventBus.getDefault().post(new CityChangeEvent(result.cityCode, result.cityName));
                }
            }

            @Override
            public void onLocateFailed(int resultCode) {
                if (DebugLog.DEBUG) {
                    DebugLog.d("kan-main-loc", "failed witch resultCode = " + resultCode);
                }

            }
        }, CellParams.of("KanMainFragment"));
    }


    /**
     * 关注状态刷新
     */
    private void refreshFloat() {
        // With subscription disabled nothing happens. Otherwise the gray status always refreshes,
        // but the subscribe dialog opens only for fromOut or main tab 98 while young mode is off.
        if (!HostConfig.isSubscribeEnabled()) {
            return;
        }

        if (bannerHelper != null) {
            bannerHelper.refreshGrayStatus();
        }

        if (fromOut || mainTab == 98) {
            if (YoungModeManager.isYoungModeOn()) {//青少年模式
                return;
            }
            if (bannerHelper != null) {
                bannerHelper.showSubscribeDialog();
            }
        } else {
            return;
        }
    }

    public void postRefreshFocus() {
        if (!HostConfig.isSubscribeEnabled()) {
            return;
        }

        // Also posted by the handler for message 328 and on follow-tab selection.
        EventBus.getDefault().post(new com.zaltatro.android.app.fanxing.delegate.SubscribeChangedEvent());
    }


    public boolean isLiveListShowing() {
        return liveTabController != null && liveTabController.isShowing();
    }

    public boolean isFloatShowing() {
        // Returns the subscribe manager's loading state.
        return bannerHelper != null && bannerHelper.isLoading();
    }


    public void onEventMainThread(final KGLoginSuccessEvent event) {
        if (event == null) return;
        // A fresh login restarts the later-live window at the current Unix seconds.
        RoomListState.setLastIndex((int) (System.currentTimeMillis() / 1000L));
        refreshFloat();
    }


    public void onEventMainThread(final LoginUserInfoEvent event) {
        if (event == null) {
            return;
        }

        refreshFloat();
        // Only sources 1 and 3 upgrade the level: to 100 when the user's depth-use status is set,
        // otherwise to 0.
        if (event.from == 1 || event.from == 3) {

            UserLevelManager.getInstance().upgradeLevel(
                    GlobalUser.getUserInfo().getExtInfo().isDepthUseStatus() ? 100 : 0);
        }
    }

    public void onEventMainThread(final LogoutSuccessEvent event) {
        if (event == null) {
            return;
        }
        // -1 makes the next later-live request reseed the index. Clearing the live flag switches
        // loadLiveCount back to the total-count request, and the badge and count are reset.
        RoomListState.setLastIndex(-1);
        RoomListState.setLiveFlag(false);
        updateFollowBadge(true);
        if (liveTabController != null) {
            liveTabController.hide();
        }
        this.postRefreshFocus();
    }

    public void onEventMainThread(final FxFollowTabEvent event) {
        // Only type 2 resets the later-live index; the type 0 and type 3 events this fragment
        // posts leave it unchanged.
        if (event != null && event.getType() == 2) {
            RoomListState.setLastIndex((int) (System.currentTimeMillis() / 1000L));
        }
    }

    public void onEventMainThread(final FxJumpTabEvent event) {
        // A cid of 0 is ignored. Otherwise a single-page list with no bottom bar is opened for
        // that category, either in its own swipe-back activity or through the in-app launcher,
        // depending on the event.
        if (event == null || event.getmCid() == 0) {
            return;
        }

        ClassifyMore tab = new ClassifyMore();
        tab.setcId(event.getmCid());


        HomeListConfig config = new HomeListConfig();
        config.setExistBottomBar(false);
        config.setSinglePage(true);
        config.setEnterSource(5);
        config.setPageTitle(event.getmTitle());
        config.setArId(event.getmArid());

        Bundle bundle = new Bundle();
        bundle.putSerializable("KEY_CLASSIFY_TAB", tab);
        bundle.putSerializable("KEY_HOME_LIST_CONFIG", config);
        bundle.putBoolean("IS_FROM_OUT", fromOut);

        if (event.isStartActivity()) {
            Intent intent = new Intent();
            intent.putExtras(bundle);
            intent.putExtra("EXTRA_CLASS", HomeListFragment.class.getName());
            intent.putExtra("EXTRA_FROM_ACTIVITY", true);
            intent.setClass(getActivity(), FragmentSwipeBackActivity.class);
            getActivity().startActivity(intent);
        } else {
            FragmentLauncher.launch(HomeListFragment.class, bundle);
        }
    }

    public void onEventMainThread(final KanLiveTabEvent event) {
        if (event == null) {
            return;
        }
        if (DebugLog.DEBUG) DebugLog.d(TAG, "KanLiveTabEvent---");
        // Always moves to recommend and records the page path using the title at index 1.
        switchTab(1, false);
        PreferenceManager2.getInstance().setPagePath("看首页/" + tabTitles[1]);
    }


    private void updateFollowBadge(boolean cleanBadge) {
        // Before initViews has run, the badge is left alone and liveCount is not changed either.
        if (headerTab == null) {
            return;
        }
        // Example: liveCount 3 on tab 1 shows badge 3 and posts a type 3 event carrying 3. The
        // same call while on follow, or any call with cleanBadge true, sets liveCount to 0 and
        // hides the badge.
        if (!cleanBadge && tabIndex != 0) {
            boolean showBadgeText = liveCount > 0;
            EventBus.getDefault().post(new FxFollowTabEvent(3).setFollowOnline(liveCount));
            headerTab.setBadge(0, showBadgeText, liveCount);
        } else {
            liveCount = 0;
            headerTab.setBadge(0, false, liveCount);
        }

    }


    /**
     * liveCount = 开播列表人数
     * 目前 有关注FollowArtistRoomInfo 开播时liveCount+1 下播时liveCount-1
     */
    public void onEventMainThread(FollowChangeEvent event) {
        // Ignored unless the fragment is alive, attached and the main tab is 98. Only change type
        // 2 is handled.
        if (event == null || !isAlive() || getActivity() == null || mainTab != 98) {
            return;
        }

        if (event.getChangeType() == 2) {
            List<FollowArtistRoomInfo> roomInfos = event.getRoomInfos();
            if (roomInfos == null) {
                return;
            }

            for (FollowArtistRoomInfo roomInfo : roomInfos) {
                if (roomInfo == null) {
                    continue;
                }

                if (roomInfo.status == 1) {
                    liveCount++;
                    RoomStats.add(roomInfo.kugouId);
                    updateFollowBadge(false);
                } else if (!RoomListState.getLiveFlag() || RoomStats.contains(roomInfo.kugouId)) {
                    liveCount = (liveCount - 1) >= 0 ? liveCount - 1 : 0;
                    RoomStats.remove(roomInfo.kugouId);
                    updateFollowBadge(false);
                }
            }
        }
    }


    private void loadLiveList(final int direction) {
        // The room fetch for the given direction runs on the io scheduler, and the result comes
        // back on the main thread.
        Observable.just(direction)
                .observeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .map(new Func1<Integer, RoomListRequest.RoomListResult>() {
                    @Override
                    public RoomListRequest.RoomListResult call(Integer value) {
                        RoomListRequest request = new RoomListRequest();
                        // Asks for up to 50 rooms starting at offset 0.
                        return request.fetch(value.intValue(), 50, 0);
                    }
                })
                .take(50)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<RoomListRequest.RoomListResult>() {
                    @Override
                    public void onNext(RoomListRequest.RoomListResult value) {
                        handleRooms(value);
                    }

                    @Override
                    public void onCompleted() {
                        // Completion and error both trigger the first expose report. On success
                        // onNext has already run, so a switch to follow happens before the report.
                        if (viewPager != null) {
                            onFirstTabShown(viewPager.getCurrentItem());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (viewPager != null) {
                            onFirstTabShown(viewPager.getCurrentItem());
                        }
                    }

                    public void handleRooms(RoomListRequest.RoomListResult result) {
                        if (!isAlive() || getActivity() == null) {
                            return;
                        }
                        // An empty or failed result keeps the current tab.
                        if (result == null || result.getRooms() == null || result.getRooms().isEmpty()) {
                            return;
                        }

                        int kanFirstHomePageIndex = HostConfig.getKanFirstHomePageIndex();
                        // Even with live rooms, the pager switches to follow only when the host
                        // config makes follow the first home page.
                        if (kanFirstHomePageIndex != 0) {
                            return;
                        }


                        switchTab(0, false);
                    }

                });
    }

    public void onEventMainThread(FxChangeTabEvent event) {
        if (!isAlive() || getActivity() == null) {
            return;
        }

        if (event == null) {
            return;
        }

        // initToFollow is overwritten by every event: true only when the target index is 0.
        initToFollow = event.getIndex() == 0;
        // Already on follow with a red number or live tips showing, the page is asked to refresh
        // and the tab and count stay as they are.
        if (initToFollow && tabIndex == 0 &&
                (event.getRedNum() > 0 || event.isShowingLiveTips())) {
            EventBus.getDefault().post(new FxRedRefreshFocusEvent());
        } else {
            // Otherwise the red number replaces liveCount. Only immediate events show the badge
            // (when the target is not follow) and switch tabs.
            liveCount = event.getRedNum();

            if (event.isImmediately()) {
                if (!initToFollow) {
                    updateFollowBadge(false);
                }
                switchTab(event.getIndex(), false);
            }
        }
    }


    public void onEventMainThread(UserAccountEvent userAccountEvent) {
        // Code 103 sets the phone bind state: 1 for a non-empty string payload, and 0 for an empty
        // or non-string payload.
        if (userAccountEvent != null && 103 == userAccountEvent.getCode()) {
            String bindPhone = userAccountEvent.payload instanceof String ? (String) userAccountEvent.payload : "";
            GlobalUser.setPhoneBindState(TextUtils.isEmpty(bindPhone) ? 0 : 1);
        }
    }

    private void onFirstTabShown(int position) {
        // Runs once. firstTabShown is set before the fromOut click report is queued, because
        // sendTabReportDelayed drops reports while the flag is false.
        if (!firstTabShown) {
            sendTabMessage(position, 1, 0L);
            firstTabShown = true;
            if (fromOut) {
                sendTabReportDelayed(position, 2, 0);
            }
        }
    }


    private void sendTabMessage(int index, int type, long delay) {
        if (uiHandler == null)
            return;

        // While a 313 expose message is pending, new requests are dropped, so the earliest index
        // and type win.
        if (uiHandler.hasMessages(313)) {
            return;
        }
        // arg1 carries the tab index and arg2 the expose type; the handler passes both to
        // reportTabExpose.
        Message msg = uiHandler.obtainMessage(313, index,
                type);
        uiHandler.sendMessageDelayed(msg, delay);
    }

    private void reportTabExpose(int position, int type) {
        // Nothing is reported unless this fragment's page is on top of the stack.
        if (!isOnStackTop())
            return;
        String cid = "";

        // Only follow and same city have a list cid, so recommend and mine skip the list report
        // but can still report through BiReportable below.
        if (position == 0)
            cid = "flpg";
        else if (position == 2) {
            cid = String.valueOf(1002);
        }

        if (!TextUtils.isEmpty(cid)) {
            ListExpoBiExtra biExtra = new ListExpoBiExtra();
            biExtra.setListPageEntryType(type);
            if (position == 2) {
                // The same-city show type depends on whether short video is enabled for same city.
                String city_list_entry = SystemConfig.isSameCityShowShortVideoEnabled() ?
                        "city_1005" : "city_1000";
                biExtra.setShow_type(city_list_entry);
            }

            biExtra.setListPageType(fromOut ? "kgspld" : "kgkan");
            if (extraConfig != null) {
                biExtra.setEntryMark(extraConfig.hasLive);
                biExtra.setEntryFrom(extraConfig.source);
            }
            RoomBiReporter.reportListExpoByCid(getActivity(), cid, biExtra);
        }

        // The entry report goes to the page at the current tabIndex, which can differ from
        // position if the tab changed while the message waited.
        if (tabIndex < 0 || tabIndex >= pages.length || pages[tabIndex] == null) {
            return;
        }
        AbsFrameworkFragment fragment = pages[tabIndex];
        if (fragment instanceof BiReportable) {
            // The page receives type 2 as type 1; types 1 and 4 pass through unchanged.
            if (type == 2) {
                type = 1;
            }
            ((BiReportable) fragment).reportEntry(type);
        }
    }

    private void sendTabReportDelayed(int pos, int msgType, int delay) {

        if (uiHandler == null) {
            return;
        }
        // Click reports are dropped until the first tab has been shown.
        if (!firstTabShown) {
            return;
        }
        // A pending 337 report is replaced, so only the latest tab change is reported.
        if (uiHandler.hasMessages(337)) {
            uiHandler.removeMessages(337);
        }
        // Only a positive count is snapshotted. This keeps the value that handlePageSelected is
        // about to clear for the follow tab.
        if (liveCount > 0) {
            lastRedCount = liveCount;
        }
        Message msg = uiHandler.obtainMessage(337, pos, msgType);
        uiHandler.sendMessageDelayed(msg, delay);
    }

    private void reportTabSelected(int pos, int msgType) {
        String key;
        // Positions outside 0 to 3 report nothing. Each tab has one key for fromOut and one for
        // normal entries.
        switch (pos) {
            case 0:
                if (fromOut) {
                    // 线外 关注页点击统计
                    key = "fx_click_splendid_tab_livehome_follow_entry";
                } else {
                    key = "fx_click_tab_livehome_follow_entry";
                }
                break;
            case 1:
                if (fromOut) {
                    key = "fx_click_splendid_tab_livehome_recom_entry";
                } else {
                    key = "fx_click_tab_livehome_recom_entry";
                }
                break;
            case 2:
                if (fromOut) {
                    key = "fx_click_splendid_tab_livehome_samecity_entry";
                } else {
                    key = "fx_click_tab_livehome_samecity_entry";
                }
                break;
            case 3:
                if (fromOut) {
                    key = "fx_click_splendid_tab_livehome_mine_entry";
                } else {
                    key = "fx_click_tab_livehome_mine_entry";
                }
                break;
            default:
                return;
        }

        String p1 = String.valueOf(msgType);
        String p2 = "";
        // The snapshotted red count is sent only for follow; other tabs send an empty second
        // value. The snapshot is reset after every report.
        if (pos == 0) {
            p2 = String.valueOf(lastRedCount);
        }
        UmsAgent.onEventWithTwoParams(KGApplication.getContext(), key, "", p1, p2);

        lastRedCount = 0;
        DebugLog.v("reportTabSelected", key + " p1:" + p1 + " p2:" + p2);
    }

    /**
     * 控制boss socket心跳请求
     *
     * @param visible
     */
    private void setBossCallSocket(final boolean visible) {
        // The call is applied once the module becomes available, not synchronously.
        FanxingModule.getInstanceAsynchronous().subscribe(new Action1<IFanxingTargetWrapperManager>() {
            @Override
            public void call(IFanxingTargetWrapperManager fanxingManager) {
                if (fanxingManager == null) {
                    return;
                }
                fanxingManager.getFanxingTargetWrapper().startBossCallSocket(visible);
            }
        }, new EmptyErrorAction1());
    }

    /**
     * 通知看首页是否展示
     *
     * @param show
     */
    private void setKanMainShow(final boolean show) {
        // The show flag is sent on every resume and pause path, so it follows the latest call.
        FanxingModule.getInstanceAsynchronous().subscribe(new Action1<IFanxingTargetWrapperManager>() {
            @Override
            public void call(IFanxingTargetWrapperManager fanxingManager) {
                if (fanxingManager == null) {
                    return;
                }
                fanxingManager.getFanxingTargetWrapper().setKanMainFragmentShow(show);
            }
        }, new EmptyErrorAction1());
    }

    /**
     * 注册消息中心 消息接收
     *
     * @param register
     */
    private void setMsgCenterRepository2(final boolean register) {
        // Called with true from onCreate's media callback on main tab 98, and with false from
        // onDestroyView.
        FanxingModule.getInstanceAsynchronous().subscribe(new Action1<IFanxingTargetWrapperManager>() {
            @Override
            public void call(IFanxingTargetWrapperManager fanxingManager) {
                if (fanxingManager == null) {
                    return;
                }
                fanxingManager.getFanxingTargetWrapper().setMsgCenterRepository(register);
            }
        }, new EmptyErrorAction1());
    }

    public void onEventMainThread(com.zaltatro.android.app.fanxing.event.TabReportEvent event) {
        // Only type 1 events refresh the current page; other types are ignored.
        if (isDetached()) {
            return;
        }
        if (event == null) {
            return;
        }

        int type = event.getType();
        if (1 == type) {
            refreshCurrentFragment();
        }
    }

    /**
     * 外部主动刷新
     */
    private void refreshCurrentFragment() {
        // The refresh runs only while attached, on main tab 98, with a created current page that
        // implements PageLifecycle and is not detached.
        if (isDetached()) {
            return;
        }
        if (mainTab != 98) {
            return;
        }

        if (tabIndex < 0 || tabIndex >= pages.length || pages[tabIndex] == null) {
            return;
        }
        AbsFrameworkFragment fragment = pages[tabIndex];
        if (fragment instanceof PageLifecycle && !fragment.isDetached()) {
            ((PageLifecycle) fragment).refreshIfAlive();
        }
    }


    public void onEventMainThread(com.zaltatro.android.app.fanxing.event.TabHintEvent event) {
        if (event == null || headerTab == null) {
            return;
        }

        // An empty hint text leaves the tab hint unchanged.
        if (TextUtils.isEmpty(event.text)) {
            return;
        }
        headerTab.setTabHint(event.index, event.text);
    }

    public void onEventMainThread(AppDownLoadEvent event) {
        if (downloadFloatHelper != null) {
            downloadFloatHelper.onAppDownload(event);
        }
    }

    public void onEventMainThread(ListScrollStateEvent event) {
        if (downloadFloatHelper != null) {
            downloadFloatHelper.onScrollStateChanged(event.getScrollState());
        }
    }

    public void onEventMainThread(MusicFeeEvent event) {
        if (downloadFloatHelper != null) {
            downloadFloatHelper.onMusicFeeStatus(event.getFeeStatus());
        }
    }

    public void onEventMainThread(ShowDownloadFloatEvent event) {
        if (downloadFloatHelper != null) {
            // A show request makes the float bar's visibility follow this fragment's user visible
            // hint. A hide request is ignored while the download banner is showing.
            if (event.isShow()) {
                downloadFloatHelper.setVisible(getUserVisibleHint());
            } else if (!DownloadFloatHelper.isBannerShowing()) {
                downloadFloatHelper.hide();
            }
        }
    }

    public void setGuidedDownloadEntity(GuidedDownload1002Entity entity) {
        guidedDownloadEntity = entity;
    }

    public void onEventMainThread(ShowFloatOrBeginLiveEvent event) {
        // 开播按钮 or 悬浮下载框 刷新 切换
        if (fromOut == event.isFromOut) {
            // Only events for the same fromOut value as this instance trigger an update.
            updateFloatBar();
        }
    }

    /**
     * 用于 悬浮下载框的更新
     */
    public void updateFloatBar() {
        // Nothing happens until both the helper and the shared entity exist.
        if (downloadFloatHelper == null || guidedDownloadEntity == null) {
            return;
        }

        boolean selected = getUserVisibleHint();
        // The bar is allowed only on recommend with its selected index at 0, and is visible only
        // while this fragment is user-visible.
        boolean recommend = tabIndex == 1 && getRecommendRedCount() == 0;
        downloadFloatHelper.setTabVisible(recommend);
        downloadFloatHelper.refreshState();
        downloadFloatHelper.setVisible(selected);
        final View floatView = getDownloadFloatView();
        if (floatView != null && recommend) {
            floatView.post(new Runnable() {
                @Override
                public void run() {
                    // With the banner showing, both buttons are hidden. Otherwise a button is
                    // shown when begin-live download is enabled, the classify alert applies, or
                    // the float view is not showing; the classify button takes priority. Example:
                    // every one of those false means no button event is posted, though the layout
                    // change still is.
                    if (DownloadFloatHelper.isBannerShowing()) {
                        EventBus.getDefault().post(new ClassifyBtnShowEvent(false, fromOut));
                        EventBus.getDefault().post(new ShowBeginLiveEvent(false));
                    } else if (HostConfig.isBeginLiveDownloadEnabled()
                            || ClassifyAlertManager.getInstance().isNeedToShow(fromOut)
                            || !isFloatViewShowing()) {
                        if (ClassifyAlertManager.getInstance().isNeedToShow(fromOut)) {
                            EventBus.getDefault().post(new ClassifyBtnShowEvent(true, fromOut));
                        } else {
                            EventBus.getDefault().post(new ShowBeginLiveEvent(true));
                        }
                    }
                    EventBus.getDefault().post(new BelowViewVisibleChange(floatView));
                }
            });
        }
    }

    public View getDownloadFloatView() {
        return downloadFloatHelper == null ? null : downloadFloatHelper.getFloatView();
    }

    public boolean isFloatViewShowing() {
        return downloadFloatHelper == null ? false : downloadFloatHelper.isFloatViewShowing();
    }

    public int getMainTab() {
        return mainTab;
    }

    public int getTabIndex() {
        return tabIndex;
    }

    public interface OnTabResumedListener {
        /**
         * Pages implementing this hear onTabResumed on every page selection while they are alive.
         */
        void onTabResumed();
    }

    private static class TabMessageHandler extends Handler {
        private WeakReference<KanMainFragment> fragmentRef;

        TabMessageHandler(KanMainFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // If the fragment has been collected, the message is dropped.
            KanMainFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            switch (msg.what) {
                // 列表曝光上报
                case 313:
                    fragment.reportTabExpose(msg.arg1, msg.arg2);
                    break;
                case 328:
                    fragment.postRefreshFocus();
                    break;
                // tab 点击上报
                case 337:
                    fragment.reportTabSelected(msg.arg1, msg.arg2);
                    break;
            }
        }
    }

    /**
     * 背景视图根据选定的皮肤设置背景
     */
    public void updateBackground() {
        if (rootBackground != null) {
            // Default, night and custom skins get a light gray fill; any other skin gets a fully
            // transparent background.
            if (SkinUtils.isDefaultSkin() || SkinUtils.isNightSkin() || SkinUtils.isCustomSkin()) {
                rootBackground.setBackgroundColor(Color.parseColor("#FAFAFA"));
            } else {
                rootBackground.setBackgroundColor(0);
            }
        }
    }

    private void showSplendidBanner() {
        // Needs the fragment view because the panel binds to two of its views.
        if (getView() == null) {
            return;
        }
        // When the feature is off, only an existing panel is hidden; none is created.
        if (!SystemConfig.isHomeStopServerEnabled()) {
            if (splendidHelper != null) {
                splendidHelper.hidePanel();
            }
            return;
        }

        // The panel is created once and reused, and its status is fetched again on every call.
        // Closing it finishes the current container fragment.
        if (splendidHelper == null) {
            splendidHelper = new MaintenancePanel(this, fromOut,
                    new MaintenancePanel.OnCloseListener() {
                        @Override
                        public void onClose() {
                            getCurrentFragment().finish();
                        }
                    });
            splendidHelper.setViews(getView().findViewById(com.zaltatro.android.remix.R.id.g30),
                    getView().findViewById(com.zaltatro.android.remix.R.id.g2v));
        }
        splendidHelper.fetchStatus();
    }

    public void onEventMainThread(UserAccountEntity entity) {
    }

    private class LoginStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Login posts a login event and shows a sign notice when not fromOut and the top
            // fragment's container is on tab 98. Logout logs the user out, posts a logout event,
            // zeroes the coin balance, clears the recharge cache and clears a common-stats flag.
            String action = intent.getAction();
            if ("com.zaltatro.android.user_login_success".equals(action)) {
                EventBus.getDefault().post(new KGLoginSuccessEvent());
                AbsFrameworkFragment fragment = FragmentLauncher.getTopFragment();
                if (fragment != null && fragment.getMainFragmentContainer() != null && !fromOut &&
                        fragment.getMainFragmentContainer().getTab() == 98) {
                    LiveListNavigator.showSignNotice(getActivity());
                }
            } else if ("com.zaltatro.android.user_logout".equals(action)) {
                UserManager.logout();
                EventBus.getDefault().post(new LogoutSuccessEvent());
                GlobalUser.setCoinBalance(0.0);
                RechargeCache.clear(null);
                CommonStats.getInstance().setFlag(20001, false);

            }
        }

    }
}
