/*
 * Runs the K room center screen: a header of entry buttons, an auto-scrolling looping banner and
 * six tabbed list pages, all inside a pull-to-refresh scrollable layout. onViewCreated reads the
 * arguments, builds the banner and header views and registers on EventBus. The first data load
 * happens in onFragmentFirstStart, which onActivityCreated calls directly when the fragment sits
 * inside KtvXMainFragment. That load fetches banners, the player's birthday and the room config,
 * and a pull-down repeats it; the current list page ends the spinner through onRefreshComplete.
 * Header taps pass a network check, a login guard and a server request, then open pages resolved
 * by name in startNamedFragment. The banner fields, isFirstLoad and lastOpenClickTime carry state
 * between these callbacks.
 */
package com.zaltatro.ktv.android.kroom.activity;

import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.skin.SkinRefreshHelper;
import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.swipeTab.SwipeTabView;
import com.zaltatro.common.swipeTab.SwipeViewPage;
import com.zaltatro.common.userCenter.request.GuestUserInfoProtocol;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.android.common.widget.infiniteloopvp.AutoRunViewPager;
import com.zaltatro.common.widget.CircleFlowIndicator;
import com.zaltatro.android.common.widget.infiniteloopvp.LoopPagerAdapter;
import com.zaltatro.common.widget.TopCropImageView;
import com.zaltatro.common.base.ViewPager;
import com.zaltatro.common.widget.listview.extra.PullToRefreshBase;
import com.zaltatro.ktv.android.common.account.GlobalUser2;
import com.zaltatro.ktv.android.common.activity.KtvSwipeFragmentContainer;
import com.zaltatro.ktv.android.common.activity.KtvTitleDelegate;
import com.zaltatro.ktv.android.common.callback.OnRefreshCompleteListener;
import com.zaltatro.ktv.android.common.delegate.KtvSwipeDelegate2;
import com.zaltatro.ktv.android.common.swipeTab.KtvSwipeCornerTabView;
import com.zaltatro.ktv.android.common.user.LoginGuard;
import com.zaltatro.ktv.android.common.widget.KtvScrollableLayout;
import com.zaltatro.ktv.android.main.widget.KtvMainPullToRefreshScrollableLayout;
import com.zaltatro.ktv.android.common.widget.ScrollableHelper;
import com.zaltatro.ktv.android.dynamic.util.MvPageLoader;
import com.zaltatro.ktv.android.kroom.adapter.KRoomMainBannerAdapter;
import com.zaltatro.ktv.android.kroom.config.RoomConfigManager;
import com.zaltatro.ktv.android.kroom.entity.KRoomConfig;
import com.zaltatro.ktv.android.kroom.entity.KRoomMainBanner;
import com.zaltatro.ktv.android.kroom.entity.KRoomMainBannerList;
import com.zaltatro.ktv.android.kroom.entity.KTVConfigure;
import com.zaltatro.ktv.android.kroom.entity.RoomStatus;
import com.zaltatro.ktv.android.kroom.message.MessageCodes;
import com.zaltatro.ktv.android.kroom.looplive.entity.QueryTicketRet;
import com.zaltatro.ktv.android.kroom.looplive.helper.LoadingDialogHelper;
import com.zaltatro.ktv.android.kroom.looplive.helper.ResourcePreloader;
import com.zaltatro.ktv.android.kroom.looplive.protocol.QuickJoinRoomRequest;
import com.zaltatro.ktv.android.kroom.request.MainBannerRequest;
import com.zaltatro.ktv.android.kroom.request.QueryTicketRequest;
import com.zaltatro.ktv.android.kroom.request.RoomStatusRequest;
import com.zaltatro.ktv.android.kroom.request.RoomTicketRequest;
import com.zaltatro.ktv.android.main.activity.KtvMainTabPage;
import com.zaltatro.ktv.android.main.activity.KtvXMainFragment;
import com.zaltatro.ktv.android.main.activity.MainTabCallback;
import com.zaltatro.ktv.android.model.ExposureTracker;
import com.zaltatro.ktv.android.playopus.OpusCallback;
import com.zaltatro.ktv.android.protocol.common.ProtocolError;
import com.zaltatro.ktv.framework.common.sign.ConfigFlagChecker;
import com.zaltatro.ktv.framework.common.sign.PreferenceUtil;
import com.zaltatro.ktv.framework.common.sign.WebPageLauncher;
import com.zaltatro.ktv.level.EmptyCallback;
import com.zaltatro.ktv.level.KtvDialogFactory;
import com.zaltatro.ktv.level.KtvModuleManager;
import com.zaltatro.ktv.statistics.EventTracker;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

/**
 * K房中心页：顶部入口、banner 与房间列表标签页。
 */
@FragmentId(id = 751077112)
public class KTVCenterFragment extends KtvSwipeFragmentContainer implements View.OnClickListener, SkinAware, OnRefreshCompleteListener, MainTabCallback, KtvMainTabPage {

    // banner
    private LoopPagerAdapter bannerLoopAdapter;
    /**
     * Placeholder image shown from initBanner until refreshBannerView has real banners to display.
     */
    private TopCropImageView bannerDefaultImage;
    /**
     * Looping, self-advancing pager; stopped in onFragmentPause and onDestroyView, restarted in
     * onFragmentResume when banners exist.
     */
    private AutoRunViewPager bannerViewPager;
    private CircleFlowIndicator bannerIndicator;
    /**
     * Built once, on the first non-empty banner list, from at most the first six banners; later
     * loads hand it the whole list through setBanners.
     */
    private KRoomMainBannerAdapter bannerAdapter;
    /**
     * Assigned in initHeaderViews, which runs after initBanner; refreshBannerView does nothing
     * while it is still null.
     */
    private View bannerContainer;
    /**
     * Replaced by the server's list on a successful load; refreshBannerView and the page-change
     * listener read it to size the indicator and pick loop positions.
     */
    private List<KRoomMainBanner> bannerList = new ArrayList<>();
    /**
     * Set before a banner request and cleared in both the success and failure callbacks, so
     * loadBanners never has two requests in flight.
     */
    private boolean isBannerLoading = false;

    /**
     * True until the first banner response arrives, success or failure; that response clears it
     * and starts a second request, and onFragmentResume only reloads once it is false.
     */
    private boolean isFirstLoad = true;

    /**
     * Assigned in initHeaderViews; the delayed runnable, onFragmentFirstStart and onFragmentResume
     * dereference it, so they rely on that method having run first.
     */
    private KtvMainPullToRefreshScrollableLayout refreshLayout;

    // 下载
    private OpusCallback downloadDialog;
    /**
     * Static, so one value is shared by every instance; the code here only ever sets it to false,
     * in onFragmentResume and onDestroyView.
     */
    public static boolean sPendingRefresh = false;

    //上次开房或抢麦点击的时间
    private long lastOpenClickTime = 0L;

    /**
     * Read from the "noTitleNavView" argument; isNoTitleNavView returns it and initHeaderViews
     * hides the title bar when it is true.
     */
    private boolean noTitleNavView = false;
    /**
     * Baseline for the 60000 ms resume throttle; set at view creation and again each time
     * onFragmentResume reloads the banners.
     */
    private long lastResumeTime;

    //要显示的6个tab index：0-5
    private String[] tabTitles = new String[]{"热门", "推荐", "附近", "抢麦", "年代", "交友"};

    /**
     * Holds ConfigFlagChecker.isConfigFlag1005(), captured in initHeaderViews rather than read
     * from GlobalUser2; openCreateRoom, loadRoomConfig and the ticket logic branch on it.
     */
    private boolean isLoggedIn;
    /**
     * Defaults to "0" and is overwritten by the "CENTER_SOURCE" argument; sent as the value of the
     * page-enter event.
     */
    private String centerSource ="0";

    @Override
    protected boolean lazyLoadEnable() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.ktv_kroom_center_fragment, container, false);
    }

    @Override
    public void initTabs(Bundle savedInstanceState) {
        //指定tab的id
        setTabIds(R.id.ktv_room_center_tab, R.id.ktv_room_center_viewpager);
        // Six passes, one per entry of tabTitles; each bundle tells its KtvCenterListFragment
        // which tab index it serves.
        for (int index = 0; index < 6; index++) {
            Bundle bundle = new Bundle();
            bundle.putInt("index", index);
            // addTabFragment returns true for index 1 whether or not it added a tab, so this
            // default addTab is used for every other index.
            if (!addTabFragment(index, bundle)) {
                this.addTab(tabTitles[index], KtvCenterListFragment.class, bundle);
            }
        }
        // Opens on index 1, the tab addTabFragment handles specially.
        this.setCurrentTabIndex(1);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        updateSystemStatusBar();

        // Without arguments both fields keep their defaults: title bar shown and source "0".
        if (getArguments() != null) {
            noTitleNavView = getArguments().getBoolean("noTitleNavView", false);
            centerSource = getArguments().getString("CENTER_SOURCE", "0");
        }

        EventTracker.trackEventWithValue(context, "ktv_kroom_list_page_enter", centerSource);

        // Builds the banner views before any load can run; refreshBannerView guards against the
        // pieces initHeaderViews assigns later.
        initBanner(view);

        // Re-runs login for the global user when it is flagged as logged in and a stored account
        // name exists.
        if (GlobalUser2.isLoggedIn() && !TextUtils.isEmpty(UserPrefs.getLoginAccountName())) {
            GlobalUser2.login(getActivity(), "KTVCenterFragment.onViewCreated");
        }
        // Paired with unregister in onDestroyView; this registration is what delivers MessageCodes
        // and ExposureTracker events to the onEventMainThread methods.
        EventBus.getDefault().register(this);

        lastResumeTime = System.currentTimeMillis();

        initHeaderViews(view);
        // After one second, binds the current tab's scrollable view to the refresh layout's helper
        // and marks the swipe delegate ready; the catch logs failures such as a current fragment
        // that is not a ScrollableContainer.
        getUiHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (getCurrentFragment() != null) {
                        refreshLayout.getRefreshableView().getHelper().setCurrentScrollableContainer(((ScrollableHelper.ScrollableContainer) getCurrentFragment()).getScrollableView());
                    }
                    if (getSwipeDelegate() instanceof KtvSwipeDelegate2) {
                        getSwipeDelegate().setScrollReady(true);
                    }
                } catch (Exception e) {
                    DebugLog.logException(e);
                }
            }
        }, 1000);
    }

    /**
     * Creates the delegate that manages the tab strip and the collapsing header; the header height
     * is 110 dp converted to pixels for this screen.
     */
    @Override
    protected void initKtvSwipeDelegate() {
        swipeDelegate = new KtvSwipeDelegate2(this, this);
        swipeDelegate.setSlidable(false);
        swipeDelegate.setTabMode(1);
        swipeDelegate.setHeaderHeight(DisplayUtil.dip2px(context, 110));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Standalone: the tab strip gets a filled indicator. Embedded in the main tab page: the
        // tab bar is reset and disabled, tab clicks are routed through the delegate, and edge
        // swipes are forwarded to the parent.
        if (!isInMainFragment()) {
            if (getView() != null && getView().findViewById(R.id.ktv_room_center_tab) instanceof KtvSwipeCornerTabView) {
                KtvSwipeCornerTabView tabView = (KtvSwipeCornerTabView) getView().findViewById(R.id.ktv_room_center_tab);
                tabView.setIndicatorStyle(KtvSwipeCornerTabView.styleFill);
                tabView.setHideIndicator(false);
                tabView.requestLayout();
                tabView.setTabPadding(0, 0, 0, 0);
            }
        }  else {

            getSwipeDelegate().resetTabBar();
            getSwipeDelegate().setTabBarEnabled(false);

            bindTabSelectListener(getView());


            // When the inner pager is swiped past its edge, the gesture goes to the parent
            // fragment, but only if that parent implements ParentPageCallback.
            if (getView() != null && getView().findViewById(R.id.ktv_room_center_viewpager) instanceof SwipeViewPage) {
                ((SwipeViewPage) getView().findViewById(R.id.ktv_room_center_viewpager)).setParentPageCallback(new SwipeViewPage.ParentPageCallback() {
                    @Override
                    public void onSwipeToParent() {
                        Fragment fragment = getParentFragment();
                        if (fragment instanceof SwipeViewPage.ParentPageCallback) {
                            ((SwipeViewPage.ParentPageCallback)fragment).onSwipeToParent();
                        }
                    }
                });
            }

            // On large screens or below API 21, tab padding and the extra indicator width are both
            // zeroed.
            if ((DisplayUtils.isLargeScreen() || DisplayUtil.getSdkVersion() < 21) && getView() != null && getView().findViewById(R.id.ktv_room_center_tab) instanceof KtvSwipeCornerTabView) {
                KtvSwipeCornerTabView tabView = (KtvSwipeCornerTabView) getView().findViewById(R.id.ktv_room_center_tab);
                tabView.setTabPadding(0, 0, 0, 0);
                tabView.setBottomIndicatorWidthExtra(DisplayUtil.dip2px(context, 0));
            }

            // The embedded copy starts its first data load here instead of waiting; the
            // first-start check keeps it from running twice.
            if (!isFragmentFirstStartInvoked()){
                onFragmentFirstStart();
            }
        }
    }

    /**
     * Wraps the tab strip's existing listener so the delegate's onTabClick runs first and the
     * original still receives the index; a listener set on the strip later would replace this
     * wrapper.
     */
    private void bindTabSelectListener(View view) {
        if (view == null) {
            return;
        }
        View tabView = view.findViewById(R.id.ktv_room_center_tab);
        if (tabView instanceof SwipeTabView) {
            SwipeTabView swipeTab = (SwipeTabView) tabView;

            // Captured once at bind time; the wrapper keeps calling this instance even if the
            // strip's listener changes afterwards.
            final SwipeTabView.OnTabSelectedListener listener = swipeTab.getOnTabSelectedListener();
            swipeTab.setOnTabSelectedListener(new SwipeTabView.OnTabSelectedListener() {
                @Override
                public void onTabSelected(int tabIndex) {
                    getSwipeDelegate().onTabClick();
                    if (listener != null) {
                        listener.onTabSelected(tabIndex);
                    }
                }
            });
        }
    }

    /**
     * First load. While isFirstLoad is true the banner call starts the two-step request;
     * loadRoomConfig(true) attaches the callback that may show the free-ticket dialog and prepare
     * the download dialog.
     */
    @Override
    public void onFragmentFirstStart() {
        super.onFragmentFirstStart();
        loadBanners(isFirstLoad);
        saveBirthdayInfo();
        loadRoomConfig(true);
        // Points the refresh layout at the current tab's scrollable view so pull-to-refresh and
        // header collapse follow that list.
        if (getCurrentFragment() != null) {
            refreshLayout.getRefreshableView().getHelper().setCurrentScrollableContainer(((ScrollableHelper.ScrollableContainer) getCurrentFragment()).getScrollableView());
        }

        if (getSwipeDelegate() instanceof KtvSwipeDelegate2) {
            getSwipeDelegate().recalibrate();
        }
    }

    @Override
    protected boolean isNoTitleNavView() {
        return noTitleNavView;
    }

    // 只有“推荐”标签在这里特殊添加，其余返回false走默认添加
    private boolean addTabFragment(int index, Bundle bundle) {
        if (index != 1) {
            return false;
        }
        //推荐
        if (ConfigFlagChecker.isConfigFlag1005()) {
            if (isInMainFragment()) {
                bundle.putInt("flag_live_come_from", KtvCenterListFragment.COME_FROM_LIVE);
            }
            this.addTab(this.tabTitles[index], KtvCenterListFragment.class, bundle);
        } else {
            int recommendTabType = RoomConfigManager.getInstance().getRecommendTabType(0);
            if (recommendTabType != 0 && recommendTabType != 2) {
                this.addTab(this.tabTitles[index], KtvCenterListFragment.class, bundle);
            }
        }
        return true;
    }

    private void initHeaderViews(View view) {
        // Both the no-title option and embedding hide the title bar; otherwise the title shows
        // search, and tapping the title scrolls to the top and refreshes the current tab.
        if (isNoTitleNavView() || isInMainFragment()) {
            view.findViewById(R.id.ktv_common_title_bar).setVisibility(View.GONE);
        } else {
            initTitleBar();
            getTitleDelegate().setTitle("K房");
            getTitleDelegate().showSearchIcon();
            getTitleDelegate().setOnSearchClickListener(searchClickListener);
            getTitleDelegate().setOnTitleClickListener(new KtvTitleDelegate.OnTitleClickListener() {
                @Override
                public void onTitleClick() {
                    scrollToTop();
                    refreshTab(currentTabIndex);
                }
            });
        }

        bannerContainer = view.findViewById(R.id.ktv_banner_container);
        refreshLayout = (KtvMainPullToRefreshScrollableLayout) view.findViewById(R.id.ktv_ptr_scrollablelayout);
        // Only pull-down refresh is enabled, which is why onPullUpToRefresh is empty.
        refreshLayout.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        // Embedded only: drops the page background and uses the main page's refresh header and
        // skin.
        if (isInMainFragment()) {
            view.findViewById(R.id.ktv_common_title_bar).setVisibility(View.GONE);
            view.setBackgroundDrawable(null);
            MvPageLoader.setupRefreshHeader(context, refreshLayout);
            SkinRefreshHelper.applySkin(refreshLayout);
        }

        // Every header entry shares this fragment as its listener; onClick dispatches by view id
        // through handleHeaderClick.
        view.findViewById(R.id.ktv_kroom_main_header_open_container).setOnClickListener(this);
        view.findViewById(R.id.ktv_kroom_main_header_paimai_container).setOnClickListener(this);
        view.findViewById(R.id.ktv_kroom_main_header_focus_container).setOnClickListener(this);
        view.findViewById(R.id.ktv_kroom_main_header_recent_container).setOnClickListener(this);
        final View rankContainer = view.findViewById(R.id.ktv_kroom_main_header_rank_container);
        rankContainer.setOnClickListener(this);

        // Must be set before any tap reaches openCreateRoom or any config callback fires, because
        // both read isLoggedIn.
        isLoggedIn = ConfigFlagChecker.isConfigFlag1005();

        // Must run after refreshLayout is assigned a few lines above.
        setupRefreshListener();

        // The rank entry is shown only when a room config is already loaded and its rank_status is
        // 1; with no config it stays hidden, and nothing here updates it after the config arrives
        // later.
        boolean isRankEnabled = KTVConfigure.kRoomConfig != null
                && KTVConfigure.kRoomConfig.rank_status == 1;
        rankContainer.setVisibility(isRankEnabled ? View.VISIBLE : View.GONE);
    }

    private void setupRefreshListener() {
        refreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<KtvScrollableLayout>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<KtvScrollableLayout> refreshView) {
                // Without network the spinner is stopped at once and nothing is requested.
                if (!DisplayUtils.checkNetwork(KTVCenterFragment.this.getContext())) {
                    refreshLayout.onRefreshComplete();
                    return;
                }

                // Repeats the first-start loads, but loadRoomConfig(false) passes no callback, so
                // a pull never pops dialogs. While the first banner request is still running, the
                // loading flag makes this banner call a no-op.
                loadBanners(isFirstLoad);
                saveBirthdayInfo();
                loadRoomConfig(false);

                // Gives the current list page this fragment as its refresh callback, so the page
                // can end the spinner through onRefreshComplete.
                if (getCurrentFragment() != null) {
                    Fragment fragment = getCurrentFragment();
                    if (fragment instanceof KtvCenterListFragment) {
                        ((KtvCenterListFragment)fragment).setRefreshCallback((OnRefreshCompleteListener) KTVCenterFragment.this);
                    }
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<KtvScrollableLayout> refreshView) {
            }
        });
    }

    /**
     * KTV主页Header入口点击事件
     */
    public void handleHeaderClick(View v) {
        int i = v.getId();

        if (i == R.id.ktv_kroom_main_header_open_container) {
            if (!DisplayUtils.checkNetwork(KTVCenterFragment.this.getContext())) {
                return;
            }

            openCreateRoom();

        } else if (i == R.id.ktv_kroom_main_header_paimai_container) {
            if (!DisplayUtils.checkNetwork(KTVCenterFragment.this.getContext())) {
                return;
            }

            quicklyJoinRoom();

        } else if (i == R.id.ktv_kroom_main_header_focus_container) {
            if (!DisplayUtils.checkNetwork(KTVCenterFragment.this.getContext())) {
                return;
            }

            LoginGuard.runAfterLogin(KTVCenterFragment.this.getActivity(), "KTVCenterFragment.ktv_kroom_main_header_focus_container", new Runnable() {
                @Override
                public void run() {
                    try {
                        EventTracker.trackEvent(KGCommonApplication.getContext(), "ktv_kroom_my_folllow_click");
                        // The follow list is resolved by class name at run time; if that class is
                        // absent only the stack trace is printed and nothing opens.
                        Class<?> otherFollowListFg = Class.forName("com.zaltatro.android.userCenter.OherFollowListFragment");
                        Bundle args = new Bundle();
                        args.putLong("user_id", GlobalUser2.getKtvPlayerId());
                        args.putInt("source", 2);
                        args.putInt("id_type", 2);
                        args.putInt("from_source", 10);
                        FragmentLauncher.startFragment(otherFollowListFg, args);
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            });

        } else if (i == R.id.ktv_kroom_main_header_recent_container) {
            EventTracker.trackEvent(KGCommonApplication.getContext(), "ktv_kroom_ktvtab_recents_zclick_v130");
            startNamedFragment("RoomHistoryListFragment", null);

        } else if (i == R.id.ktv_kroom_main_header_rank_container) {

            if (!DisplayUtils.checkNetwork(KTVCenterFragment.this.getContext())) {
                return;
            }

            EventTracker.trackEvent(KGCommonApplication.getContext(), "ktv_kroom_homepage_rank_entrance_click");
            startNamedFragment("KRoomRankMainFragment", new Bundle());
        }
    }

    /**
     * 按名称打开KTV模块中的页面
     */
    private void startNamedFragment(final String name, final Bundle args) {
        KtvModuleManager.observeModule("KTVCenterFragment").subscribe(new Action1<KtvDialogFactory>() {
            @Override
            public void call(KtvDialogFactory factory) {
                Class<?> startFragment = factory.getKtvTarget().getKtvSecondBaseFragmentClass(name);
                if (startFragment == null) {
                    ToastUtils.show(context, "加载失败，请稍后重试");
                    return;
                }
                KTVCenterFragment.this.startFragment(startFragment, args);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                DebugLog.logError(throwable.getMessage());
                ToastUtils.show(context, "加载失败，请稍后重试");
            }
        });
    }

    /**
     * Builds the room entry bundle: no password or cover, auth flag 1, source "3" and the caller's
     * mic type, which is 0 when entering from a banner.
     */
    private void joinLoopLiveRoom(long roomId, int mic_type) {
        Bundle args = new Bundle();
        args.putLong("room_id", roomId);
        args.putString("room_pwd", null);
        args.putInt("room_needAuth", 1);
        args.putString("room_cover", null);
        args.putString("room_source", "3");
        args.putInt("mic_type", mic_type);
        startNamedFragment("LoopLiveRoomContainerFragment", args);
    }

    private void openCreateRoom() {
        // The event is recorded before the throttle check, so taps ignored by the throttle are
        // still counted.
        EventTracker.trackEvent(KGCommonApplication.getContext(), "ktv_kroom_open_click_v130");
        if (System.currentTimeMillis() - lastOpenClickTime < 1000) {
            return;
        }

        // Reads as (config loaded and create flag 1) or not isLoggedIn. With flag 1005 off the
        // in-app flow always runs; with it on, the in-app flow runs only when the config allows
        // creating rooms, and otherwise the download dialog is shown.
        if (KTVConfigure.kRoomConfig != null && KTVConfigure.kRoomConfig.getEnable_kugou_create_room() == 1 || !isLoggedIn) {

            LoginGuard.runAfterLogin(KTVCenterFragment.this.getActivity(), "KTVCenterFragment.openRoom", new Runnable() {
                @Override
                public void run() {
                    //登陆成功后的操作
                    lastOpenClickTime = System.currentTimeMillis();
                    // The loading dialog is dismissed in both the success and failure callbacks.
                    LoadingDialogHelper.get(getActivity()).show(KTVCenterFragment.this);
                    new RoomStatusRequest(getActivity()).fetchRoomStatus(new RoomStatusRequest.RoomStatusCallback() {
                        @Override
                        public void onSuccess(RoomStatus message) {
                            LoadingDialogHelper.get(getActivity()).dismiss();
                            RoomStatus roomStatus = message;
                            // privilege 1 allows going on. room_id -1 means no room exists yet, so
                            // the create page opens with the free-room and ticket amounts. A room
                            // that exists but is forbidden stops with a toast; room_status 1
                            // enters it; any other status opens the create page again.
                            if (roomStatus.privilege == 1) {
                                //有权限，去开房或者进房
                                if (roomStatus.room_id == -1) {
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("free_room_amount", roomStatus.free_room_amount);
                                    bundle.putInt("ticket_amount", roomStatus.ticket_amount);
                                    startNamedFragment("CreateRoomFragment", bundle);
                                } else {
                                    if(roomStatus.forbidden == 1){
                                        ToastUtils.show(getActivity(), "被禁开房，请联系管理员");
                                        return;
                                    }
                                    if (roomStatus.room_status == 1) {
                                        //在房间里，进入房间
                                        joinLoopLiveRoom(roomStatus.room_id, roomStatus.mic_type);
                                    } else {
                                        //房间未开启，重新开房
                                        Bundle bundle = new Bundle();
                                        bundle.putInt("free_room_amount", roomStatus.free_room_amount);
                                        bundle.putInt("ticket_amount", roomStatus.ticket_amount);
                                        startNamedFragment("CreateRoomFragment", bundle);
                                    }
                                }
                            } else {
                                // Without privilege the server's message is shown as is.
                                ToastUtils.show(getActivity(), roomStatus.pri_msg);
                            }
                        }

                        @Override
                        public void onFail(int what, String resultMsg, ProtocolError errorType) {
                            LoadingDialogHelper.get(getActivity()).dismiss();
                            ToastUtils.show(getActivity(), resultMsg);
                        }
                    });
                }
            });
        } else {
            KtvModuleManager.observeModule("KTVCenterFragment#openRoom").subscribe(new Action1<KtvDialogFactory>() {
                @Override
                public void call(KtvDialogFactory factory) {
                    // The same dialog instance is reused on later taps and may already exist from
                    // loadRoomConfig's prepare step.
                    if (downloadDialog == null) {
                        downloadDialog = factory.getKtvTarget().createDownloadDialog(context);
                    }
                    downloadDialog.show();

                    EventTracker.trackEvent(KGCommonApplication.getContext(), "ktv_kroom_download_dialog_pop_up");
                }
            }, new EmptyCallback(true));
        }
    }

    private void quicklyJoinRoom() {
        // Unlike openCreateRoom, the throttle check comes before tracking, so throttled taps are
        // not counted.
        if (System.currentTimeMillis() - lastOpenClickTime < 1000) {
            return;
        }
        EventTracker.trackEvent(KGCommonApplication.getContext(), "ktv_kroom_ktvtab_queue_sing_click");
        LoginGuard.runAfterLogin(KTVCenterFragment.this.getActivity(), "KTVCenterFragment.quicklyJoinRoom", new Runnable() {
            @Override
            public void run() {
                //登陆成功后的操作
                lastOpenClickTime = System.currentTimeMillis();
                LoadingDialogHelper.get(getActivity()).show(KTVCenterFragment.this);
                QuickJoinRoomRequest roomTask = new QuickJoinRoomRequest(KTVCenterFragment.this.getActivity());
                // Asks the server for a room for this player, with 2 as the request's second
                // argument; room_id -1 in the reply means nothing is available.
                roomTask.requestQuickJoin(GlobalUser2.getKtvPlayerId(), 2, new QuickJoinRoomRequest.QuickJoinCallback() {
                    @Override
                    public void onSuccess(RoomStatus message) {
                        RoomStatus roomStatus = message;
                        LoadingDialogHelper.get(getActivity()).dismiss();
                        if (roomStatus.room_id != -1) {
                            joinLoopLiveRoom(roomStatus.room_id, roomStatus.mic_type);
                        } else {
                            ToastUtils.show(getActivity(), "暂无可用房间");
                        }
                    }

                    @Override
                    public void onFail(int what, String resultMsg, ProtocolError errorType) {
                        LoadingDialogHelper.get(getActivity()).dismiss();
                        ToastUtils.show(getActivity(), resultMsg);
                    }
                });

            }
        });
    }

    /**
     * EventBus calls this on the main thread for every posted MessageCodes. Enter-room passes
     * argObject on as the room bundle, and get-free-ticket starts the claim. Select-recommend
     * switches to index 1 only while the fragment is alive, that tab exists and it is not already
     * showing.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(MessageCodes code) {
        if (code.argInt == MessageCodes.TYPE_ENTER_ROOM) {
            startNamedFragment("LoopLiveRoomContainerFragment", (Bundle) code.argObject);
        } else if (code.argInt == MessageCodes.TYPE_GET_FREE_TICKET) {
            receiveFreeTicket();
        } else if (code.argInt == MessageCodes.TYPE_SELECT_RECOMMEND_TAB && isAlive() && swipeDelegate != null
                && swipeDelegate.getTabFragment(1) != null && swipeDelegate.getCurrentTab() != 1) {
            swipeDelegate.switchToTab(1, false);
        }
    }

    /**
     * banner
     */
    private void initBanner(View parentView) {
        bannerDefaultImage = (TopCropImageView) parentView.findViewById(R.id.ktv_banner_default_img);
        bannerDefaultImage.setImageResource(R.drawable.ktv_main_banner_def_bg);
        bannerViewPager = (AutoRunViewPager) parentView.findViewById(R.id.ktv_banner_view);
        bannerDefaultImage.setVisibility(View.VISIBLE);
        bannerViewPager.setOnPreNextPageListener(new AutoRunViewPager.OnPreNextPageListener() {
            @Override
            public boolean canChangeNextPage() {
                // Auto-advance is held while a menu is open or the fragment is paused.
                return !isMenuOpen() && !isPaused;
            }
        });

        bannerIndicator = (CircleFlowIndicator) parentView.findViewById(R.id.ktv_banner_indicator);
        bannerIndicator.setVisibility(View.GONE);
        bannerIndicator.setIndicatorPadding(14);
        // A failed bitmap decode is caught, so the indicator simply runs without these custom
        // bitmaps.
        try {
            bannerIndicator.setCircleFlowIndicatorCommonBitmap(BitmapFactory.decodeResource(
                    getResources(),
                    R.drawable.ktv_main_banner_indicator_not_selected));
            bannerIndicator.setCircleFlowIndicatorCurrentBitmap(BitmapFactory.decodeResource(
                    getResources(),
                    R.drawable.ktv_main_banner_indicator_selected));
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        bannerViewPager.setOnClickListener(new AutoRunViewPager.OnAutoRunViewPagerClickListener() {
            @Override
            public void onClick(View view, int pos) {
                // Tracking errors are swallowed so the click is always handled.
                try {
                    DataCollector.getInstance().trackItemClick(view, pos);
                } catch (Throwable throwable) {
                }
                if (bannerAdapter != null) {
                    //K房主页点击banner
                    EventTracker.trackEvent(KGCommonApplication.getContext(), "ktv_kroom_KTVtab_banner_click_v130");
                    // pos is the position passed to the click callback; a null banner is ignored
                    // by handleBannerLink.
                    KRoomMainBanner item = bannerAdapter.getBanner(pos);
                    handleBannerLink(item, true);
                }
            }
        });
        bannerViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // Set when the scroll state becomes 1 and cleared at state 0, the latter only once the
            // loop adapter has real items.
            private boolean dragging = false;

            @Override
            public void onPageScrolled(int i, float v, int i2) {
                if (bannerIndicator != null && bannerViewPager != null) {
                    bannerIndicator.setIndicatorOffset(bannerViewPager.getRealPos());
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == 0) {
                    if (bannerViewPager != null && bannerAdapter != null && bannerLoopAdapter != null
                            && bannerLoopAdapter.getRealCount() > 0 && this.dragging) {
                        this.dragging = false;
                    }
                } else if (state == 1) {
                    dragging = true;
                }
            }

            @Override
            public void onPageSelected(int i) {
                try {
                    DataCollector.getInstance().trackPageChange(this);
                } catch (Throwable throwable) {
                }
                // Re-centers the loop on every page selection so a swipe never reaches either end
                // of the 200-page range.
                loopToCenter(i);
            }

            // With a max count of 200 and 4 banners, position 190 is at least 200 - 10, so it
            // jumps to 190 % 4 + 40 = 42, which has the same remainder of 2. Position 0 jumps to 4
            // * 10 = 40. Both jumps are made without animation.
            private void loopToCenter(int position) {
                if (bannerList != null && bannerIndicator != null && bannerViewPager != null && bannerLoopAdapter != null) {
                    int size = bannerLoopAdapter.getMaxCount();

                    // 接近循环末尾时跳回中间位置
                    if (size > 0 && position >= size - 10 && bannerList.size() > 0) {
                        int pos = position % bannerList.size() + bannerList.size() * 10;
                        bannerViewPager.setCurrentItem(pos, false);
                    } else if (position == 0) {
                        bannerViewPager.setCurrentItem(bannerList.size() * 10, false);
                    }
                    bannerIndicator.setIndicatorOffset(bannerViewPager.getRealPos());
                }
            }
        });
    }

    /**
     * Skipped while a request is in flight and always skipped when embedded in the main tab page.
     * The parameter shadows the field of the same name: the first call passes true, and the
     * callbacks then start one more request with false.
     */
    private void loadBanners(boolean isFirstLoad) {
        if (!isBannerLoading && !isInMainFragment()) {
            isBannerLoading = true;

            MainBannerRequest protocol = new MainBannerRequest(context);

            MainBannerRequest.MainBannerCallback callback = new MainBannerRequest.MainBannerCallback() {
                @Override
                public void onSuccess(KRoomMainBannerList message) {
                    onBannersLoaded(message);
                }

                public void onBannersLoaded(KRoomMainBannerList bannerInfoResult) {
                    // The old list is cleared first, so a response with no list leaves it empty
                    // and refreshBannerView hides the banner.
                    bannerList.clear();
                    if (bannerInfoResult.getList() != null) {
                        bannerList = bannerInfoResult.getList();
                    }
                    refreshBannerView();

                    // Cleared before the follow-up request below; otherwise loadBanners' guard
                    // would block it.
                    isBannerLoading = false;

                    if(KTVCenterFragment.this.isFirstLoad) {
                        KTVCenterFragment.this.isFirstLoad = false;
                        loadBanners(false);
                    }
                }

                @Override
                public void onFail(int what, String resultMsg, ProtocolError errorType) {
                    if (DebugLog.isDebug) {
                        DebugLog.logDebug(resultMsg + what);
                    }
                    // On failure the current list is redrawn unchanged, so earlier banners stay
                    // visible.
                    refreshBannerView();
                    isBannerLoading = false;

                    if(KTVCenterFragment.this.isFirstLoad) {
                        KTVCenterFragment.this.isFirstLoad = false;
                        loadBanners(false);
                    }
                }
            };

            protocol.requestMainBanners(callback, isFirstLoad);
        }
    }

    /**
     * A callback is passed only on the first load (true); pull-to-refresh fetches with null, so
     * its result triggers no preloads or dialogs.
     */
    private void loadRoomConfig(boolean isFirstLoad) {
        RoomConfigManager.getInstance().fetchConfig(isFirstLoad, !isFirstLoad ? null : new RoomConfigManager.ConfigCallback() {
            @Override
            public void onConfigLoaded(KRoomConfig result, boolean resultFromCache) {
                if (result != null) {
                    // Preloads two config resources under the keys 100 and 101; onDestroyView
                    // releases the preloader.
                    ResourcePreloader.getInstance().preload(getActivity(), result.mic_notice_resource, 100, false);
                    ResourcePreloader.getInstance().preload(getActivity(), result.applause_resource, 101, false);
                    // The free-ticket check runs when flag 1005 is off or the config's ticket flag
                    // is 1, and only for a logged-in KTV user.
                    if (!isLoggedIn || (result.getEnable_kugou_get_ticket() == 1 && isLoggedIn)) {
                        if (GlobalUser2.isKtvLoggedIn()) {
                            showFreeTicketDialog();
                        }
                    }
                    // Flag 1005 on and room creation disabled is the same case in which
                    // openCreateRoom shows the download dialog, so it is built and prepared here
                    // in advance.
                    if (result.getEnable_kugou_create_room() != 1 && isLoggedIn) {
                        KtvModuleManager.observeModule("KTVCenterFragment#loadKRoomConfig").subscribe(new Action1<KtvDialogFactory>() {
                            @Override
                            public void call(KtvDialogFactory factory) {
                                if (downloadDialog == null) {
                                    downloadDialog = factory.getKtvTarget().createDownloadDialog(context);
                                }
                                downloadDialog.prepare();
                            }
                        }, new EmptyCallback());
                    }
                }
            }
        });
    }

    //保存生日数据
    private void saveBirthdayInfo() {
        // A player id below 1 skips the fetch entirely.
        long playerId = GlobalUser2.getKtvPlayerId();
        if (playerId < 1) {
            return;
        }
        // The profile fetch runs on the background executor and re-reads the player id at run
        // time; the birthday is stored under "kroom_player_birthday_info".
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String birthdayInfo = GuestUserInfoProtocol.fetchGuestUserInfo(GlobalUser2.getKtvPlayerId()).getBirthday();
                PreferenceUtil.putString("kroom_player_birthday_info", birthdayInfo);
            }
        });
    }

    //免费领票dialog
    private void showFreeTicketDialog() {
        // Two counters in preferences: how often the dialog has been shown and how many free
        // tickets were claimed.
        final int launchTimes = PreferenceUtil.getInt("kroom_user_launch_dialog_times", 0);

        final int freeTikcetTimes = PreferenceUtil.getInt("kroom_user_get_free_ticket_times", 0);

        // For example, with a show limit of 3 and launchTimes already 3, it returns before any
        // request is made.
        if (launchTimes >= KTVConfigure.kRoomConfig.getLaunch_ticket_toplimit() ||
                freeTikcetTimes >= KTVConfigure.kRoomConfig.getGot_amount_toplimit()) {
            return;
        }

        // Sends a fixed client string and the player id; the dialog appears only if the server's
        // got_amount is still below the configured limit, and a failure is silently ignored.
        new QueryTicketRequest(context).queryTicket("ccktv-android", GlobalUser2.getKtvPlayerId(), new QueryTicketRequest.QueryTicketCallback() {
            @Override
            public void onSuccess(QueryTicketRet message) {
                onQueryTicketResult(message);
            }

            public void onQueryTicketResult(final QueryTicketRet ret) {
                if (ret != null && ret.got_amount < KTVConfigure.kRoomConfig.getGot_amount_toplimit()) {
                    KtvModuleManager.observeModule("KTVCenterFragment#handleFreeTicketDialog").subscribe(new Action1<KtvDialogFactory>() {
                        @Override
                        public void call(KtvDialogFactory factory) {
                            factory.getKtvTarget().showFreeTicketDialog(context);
                            EventTracker.trackEvent(KGCommonApplication.getContext(), "ktv_kroom_open_dialog_get_roomticket_pop_up_v130");

                            // The show counter is bumped only after the dialog was actually
                            // opened.
                            PreferenceUtil.putInt("kroom_user_launch_dialog_times", launchTimes + 1);
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            DebugLog.logError(throwable.getMessage());
                        }
                    });
                }
            }

            @Override
            public void onFail(int what, String resultMsg, ProtocolError errorType) {
            }
        });
    }

    /**
     * Shows or hides the banner area. The first non-empty list builds the adapters; every call
     * then resets the data, indicator count and start page.
     */
    private void refreshBannerView() {
        if (bannerContainer == null) {
            return;
        }
        if (bannerList == null || bannerList.size() == 0) {
            bannerContainer.setVisibility(View.GONE);
            return;
        }
        bannerContainer.setVisibility(View.VISIBLE);

        if (bannerIndicator == null) {
            return;
        }

        // First build: the adapter gets at most six banners, and a single banner gets an indicator
        // count of 0, so no dots are drawn for it.
        if (bannerList != null) {
            if (bannerLoopAdapter == null) {
                if (bannerList.size() == 0) {
                    bannerAdapter = new KRoomMainBannerAdapter(this, bannerList);
                    bannerIndicator.setCount(0);
                } else if (bannerList.size() > 6) {
                    bannerAdapter = new KRoomMainBannerAdapter(this, bannerList.subList(0, 6));
                    bannerIndicator.setCount(6);
                } else {
                    bannerAdapter = new KRoomMainBannerAdapter(this, bannerList);
                    bannerIndicator.setCount(bannerList.size() == 1 ? 0 : bannerList.size());
                }
                bannerLoopAdapter = new LoopPagerAdapter(bannerAdapter);
                // The loop range is 200 pages; loopToCenter re-centers within it.
                bannerLoopAdapter.setMaxCount(20 * 10);
                bannerViewPager.setAdapter(bannerLoopAdapter);
                bannerIndicator.requestLayout();
            }
        }
        if (bannerLoopAdapter != null) {
            int startIndex = 0;
            if (bannerList == null) {
                bannerIndicator.setCount(0);
            } else {
                // The full list is passed here even when it has more than six items, while the
                // indicator count stays capped at 6.
                bannerAdapter.setBanners(bannerList);
                if (bannerList.size() > 6) {
                    bannerIndicator.setCount(6);
                } else {
                    bannerIndicator.setCount(bannerList.size() == 1 ? 0 : bannerList.size());
                }
                // Starts ten full cycles in, for example page 30 for three banners, so there is
                // room to swipe backwards.
                startIndex = bannerList.size() * 10;
            }
            bannerViewPager.setCurrentItem(startIndex, false);
            bannerIndicator.setIndicatorOffset(bannerViewPager.getRealPos());
            bannerIndicator.requestLayout();
            bannerLoopAdapter.notifyDataSetChanged();
            bannerIndicator.setVisibility(View.VISIBLE);
            bannerViewPager.setVisibility(View.VISIBLE);
            // The placeholder is hidden 300 ms after the pager is shown, or at once when there is
            // no UI handler.
            if (uiHandler != null) {
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        bannerDefaultImage.setVisibility(View.GONE);
                    }
                }, 300);
            } else {
                bannerDefaultImage.setVisibility(View.GONE);
            }
        }
    }

    /**
     * link_type 1 enters room link_id with mic type 0, link_type 2 opens link as a web page, and
     * any other type is ignored.
     */
    private void handleBannerLink(KRoomMainBanner banner, boolean uiLink) {
        if (banner == null) {
            return;
        }
        switch (banner.link_type) {
            case 1:
                //K房主页房间Banner跳转进房
                joinLoopLiveRoom(banner.link_id, 0);
                break;
            case 2:
                openWebPage(banner.link);
                break;
        }
    }

    /**
     * Opens the URL with the web fragment's no-cache, clear-cache-on-destroy and
     * wait-for-first-start options all set to false.
     */
    private void openWebPage(String url) {
        Bundle bundle = new Bundle();
        bundle.putString("web_url", url);
        bundle.putBoolean("kg_felxo_web_fragment_no_cache_mode", false);
        bundle.putBoolean("kg_felxo_web_fragment_destroy_clear_cache", false);
        bundle.putBoolean("kg_felxo_web_fragment_is_waitfor_fragmentfirststart", false);
        WebPageLauncher.open(url, bundle);
    }

    /**
     * Started by the get-free-ticket event. The loading dialog closes in both callbacks, and the
     * success path bumps the claim counter that showFreeTicketDialog compares against the
     * configured limit.
     */
    private void receiveFreeTicket() {
        LoadingDialogHelper.get(context).show(this);
        new RoomTicketRequest(getActivity()).checkRoomTicket("ccktv-android", GlobalUser2.getKtvPlayerId(), new RoomTicketRequest.RoomTicketCallback() {
            @Override
            public void onSuccess(Boolean message) {
                handleTicketReceived(message);
            }

            public void handleTicketReceived(Boolean result) {
                LoadingDialogHelper.get(getActivity()).dismiss();
                ToastUtils.show(getActivity(), "领取成功");

                // Read-increment-write on the stored counter, for example 1 becomes 2.
                int taken = PreferenceUtil.getInt("kroom_user_get_free_ticket_times", 0);
                PreferenceUtil.putInt("kroom_user_get_free_ticket_times", taken + 1);
            }

            @Override
            public void onFail(int what, String resultMsg, ProtocolError errorType) {
                LoadingDialogHelper.get(getActivity()).dismiss();
                ToastUtils.show(getActivity(), resultMsg);
            }
        });

    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();

        // Nothing is done once the fragment is no longer alive.
        if (!isAlive()) {
            return;
        }

        sPendingRefresh = false;

        // Auto-run restarts only when banners exist and the fragment is visible; onFragmentPause
        // stopped it.
        if (bannerViewPager != null && bannerList.size() != 0 && isVisible()) {
            bannerViewPager.restartRunning();
        }
        if (getCurrentFragment() != null) {
            refreshLayout.getRefreshableView().getHelper().setCurrentScrollableContainer(((ScrollableHelper.ScrollableContainer) getCurrentFragment()).getScrollableView());
        }

        // Skipped until the first load has finished. After that, a resume 45 s after
        // lastResumeTime does nothing, while one 70 s after reloads the banners and resets the
        // timestamp.
        if (!isFirstLoad) {
            long interval = 60000;

            if (System.currentTimeMillis() - lastResumeTime < interval) {
                return;
            } else {
                loadBanners(isFirstLoad);
                lastResumeTime = System.currentTimeMillis();
            }
        }

    }

    @Override
    public void onDestroyView() {
        // Unregistering first stops events from arriving during teardown.
        EventBus.getDefault().unregister(this);


        // The preloader is a shared instance, so this releases whatever it holds for everyone
        // using it.
        ResourcePreloader.getInstance().release();

        if (bannerViewPager != null) {
            bannerViewPager.stopRunning();
        }

        if (downloadDialog != null) {
            downloadDialog.release();
            downloadDialog = null;
        }

        // super runs last, after all of this fragment's own resources are released.
        sPendingRefresh = false;

        super.onDestroyView();
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        if (bannerViewPager != null) {
            bannerViewPager.stopRunning();
        }
    }

    @Override
    public void onTabLeave() {
    }

    public void onTabSwitched(int position) {
        // Computed before super.onTabChanged, since that call may update currentTabIndex.
        boolean isChanged = currentTabIndex != position;
        super.onTabChanged(position);
        if (isChanged) {
            if (getCurrentFragment() instanceof ScrollableHelper.ScrollableContainer) {
                if (refreshLayout != null) {
                    ScrollableHelper.ScrollableContainer scrollableContainer = (ScrollableHelper.ScrollableContainer) getCurrentFragment();
                    // Rebinds pull-to-refresh to the newly selected tab, only when it is a
                    // ScrollableContainer.
                    refreshLayout.getRefreshableView().getHelper().setCurrentScrollableContainer(scrollableContainer);
                }
            }
        }
    }

    @Override
    public boolean hasMenu() {
        // The menu is reported only when embedded in the main tab page.
        if (isInMainFragment()) {
            return true;
        }
        return false;
    }

    @Override
    protected boolean canSwipeBack() {
        // Swipe-back is turned off when embedded; standalone keeps the base behavior.
        if (isInMainFragment()) {
            return false;
        }
        return super.canSwipeBack();
    }

    /**
     * Called by the list pages through setRefreshCallback and by ExposureTracker events; the
     * spinner is stopped only while the fragment is alive.
     */
    @Override
    public void onRefreshComplete() {
        if (isAlive()) {
            KtvMainPullToRefreshScrollableLayout currPtr = refreshLayout;
            if (currPtr!=null){
                currPtr.onRefreshComplete();
            }
        }
    }

    /**
     * Any ExposureTracker event ends a running pull-to-refresh.
     */
    public void onEventMainThread(ExposureTracker event) {
        onRefreshComplete();
    }

    @Override
    public void onStateChanged(int statue) {

    }

    @Override
    public void onTabChanged(int position) {
        try {
            // Tracking errors are swallowed so the switch always happens.
            DataCollector.getInstance().trackPageChange((Object) this);
        } catch (Throwable throwable) {
        }
        onTabSwitched(position);

    }

    @Override
    public void onRefreshStarted(PullToRefreshBase<KtvScrollableLayout> refreshView) {
    }

    @Override
    public void onClick(View view) {
        // Tracking errors are swallowed so header dispatch always runs.
        try {
            DataCollector.getInstance().trackClick(view);
        } catch (Throwable throwable) {
        }
        handleHeaderClick(view);
    }

    //打开搜索页面
    private KtvTitleDelegate.OnSearchClickListener searchClickListener = new KtvTitleDelegate.OnSearchClickListener() {

        @Override
        public void onSearchClick() {
            //K房_搜索按钮点击
            EventTracker.trackEvent(KGCommonApplication.getContext(), "ktv_kroom_KTVtab_search_click_v130");
            final Bundle bundle = new Bundle();
            bundle.putInt("KEY_SEARCH_DEFAULT_TAB", 4);
            bundle.putBoolean("KEY_SEARCH_RECOMMEND_CLOSE", true);
            KtvModuleManager.observeModule("KTVCenterFragment").subscribe(new Action1<KtvDialogFactory>() {
                @Override
                public void call(KtvDialogFactory factory) {
                    factory.getKtvTarget().startFragment("SearchSongFragment", bundle);
                }
            }, new EmptyCallback(true));
        }
    };

    /**
     * 是否从ktv tab主页进入
     */
    private boolean isInMainFragment() {
        if (getParentFragment() instanceof KtvXMainFragment) {
            return true;
        }
        return false;
    }

    @Override
    public boolean consumeBackKey() {
        return false;
    }

    @Override
    public void scrollToTop() {
        // Only scrolls the inner layout to 0, 0; it triggers no refresh.
        KtvMainPullToRefreshScrollableLayout currPtr = this.refreshLayout;
        if (currPtr!=null){
            if (currPtr.getRefreshableView() != null) {
                currPtr.getRefreshableView().scrollTo(0, 0);
            }
        }
    }

    @Override
    public void updateSkin() {
        onSkinAllChanged();
        // Embedded only: reapplies the skin to the refresh header and clears the background again.
        if (isInMainFragment() && getView() != null) {
            SkinRefreshHelper.applySkin(refreshLayout);
            getView().setBackgroundDrawable(null);
        }
    }

    @Override
    public void onTabReselected(int index) {
        // Reselecting a tab only resets the tab bar; the list itself is left as it is.
        if (getSwipeDelegate() != null) {
            getSwipeDelegate().resetTabBar();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // On large screens, tab widths are recomputed with zero padding after a configuration
        // change.
        if (DisplayUtils.isLargeScreen() && getView() != null && getView().findViewById(R.id.ktv_room_center_tab) instanceof KtvSwipeCornerTabView) {
            KtvSwipeCornerTabView tabView = (KtvSwipeCornerTabView) getView().findViewById(R.id.ktv_room_center_tab);
            tabView.setTabPadding(0, 0, 0, 0);
            tabView.updateTabWidth();
        }
    }
}
