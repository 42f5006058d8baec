/*
 * Hosts a swipeable row of video channel tabs, each backed by a child fragment, along with a
 * floating upload button and a shared inline video player. Channels come either from the
 * "channles" argument or from a background FanxingCategoryLoader request. setupTabs then builds
 * the child fragments, checkJumpChannel picks the starting tab, and switchTab records the
 * selection in currentTab and reports it. Resume and key events go to the child at currentTab,
 * while pause and skin changes reach every live child. The upload button counts the user's
 * existing uploads off the main thread and then leads to video selection, phone binding, login or
 * a web page.
 */
package com.zaltatro.android.netmusic.mv;

import android.content.res.Configuration;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.fanxing.api.ClassifyItem;
import com.zaltatro.android.app.fanxing.api.FanxingCategoryLoader;
import com.zaltatro.android.app.fanxing.spv.KanMvPageFragment;
import com.zaltatro.android.app.fanxing.spv.KanSpecialVideoFragment;
import com.zaltatro.android.app.fanxing.spv.cache.ShortVideoCache;
import com.zaltatro.android.app.flexowebview.KGFelxoWebFragment;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.app.player.sv.SvModeUtils;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.app.tabting.XTingMainFragment;
import com.zaltatro.android.app.tabting.recommend.KanVideoTabFragment;
import com.zaltatro.android.app.tabting.recommend.shortvideo.KanSvTabFragment;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.DelegateHelper;
import com.zaltatro.android.common.delegate.SwipeTabDelegate;
import com.zaltatro.android.netmusic.bills.rankinglist.videorank.RankingVideoListFragment;
import com.zaltatro.android.netmusic.discovery.flow.stat.FlowStatKeys;
import com.zaltatro.android.netmusic.discovery.flow.zone.player.ZoneVideoFactory;
import com.zaltatro.android.netmusic.discovery.flow.zone.task.ZoneTaskManager;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.contract.MomentsContract;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.mvdownload.MomentClickHandler;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.ui.video.MomentsFragmentView;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.ui.video.MomentsPlayerView;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.ui.video.MVListVideoFrame;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.ui.video.VideoFrameBase;
import com.zaltatro.android.netmusic.discovery.starvip.StarVipStatusLoader;
import com.zaltatro.android.netmusic.discovery.video.RecommendTagFetcher;
import com.zaltatro.android.netmusic.discovery.video.SelectVideoFragment;
import com.zaltatro.android.netmusic.discovery.video.protocol.UgcVideoProtocol;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.shortvideo.ccmvtab.SvKanCCMVTabFragment;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.base.maincontainer.PlayerBarEvent;
import com.zaltatro.common.base.uiframe.FragmentConfig;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.swipeTab.SwipeViewPage;
import com.zaltatro.common.userCenter.request.StarVipApi;
import com.zaltatro.common.useraccount.api.PhoneBindChecker;
import com.zaltatro.common.useraccount.utils.AccountCallback;
import com.zaltatro.common.userinfo.SetOrBindPhoneActivity;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.KeyValueStore;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.musicfees.musicv3.MusicFeeEvent;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.setting.comment.SettingPreferences;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.shortvideo.config.SVConfigKeys;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * MV tab, holds several {@link KanMvPageFragment}.
 * Use {@link #momentsPresenter} to control moment videos.
 */
@FragmentId(id = 551477128)
@FragmentConfig(title = "视频")
public class DiscoveryMvMainFragment extends DelegateFragment implements
        KanSpecialVideoFragment.PlaybackListener,
        XTingMainFragment.TabSelectionListener, DelegateHelper.DelegateListener, SkinAware {

    /**
     * Static, so every instance shares it; updateMvEntry sets it from isMvEntryEnabled, and
     * openUploadMv reads it as one of the conditions that allow going straight to upload.
     */
    public static boolean mvTabShown = false;
    /**
     * initMomentsModule sets this and momentsPresenter, and createTabFragment hands both to each
     * KanMvPageFragment.
     */
    protected MomentsPlayerView momentsHelper;
    protected MomentsContract.MomentsZoneData momentsPresenter;
    /**
     * Pixel height added to the bottom margins of the floating button and the tip while the play
     * bar is visible; onViewCreated computes it from a resource fraction of the screen size.
     */
    protected int bottomGap;

    /**
     * The same object as momentsHelper, kept with its concrete type so the callback can be set and
     * configuration changes forwarded.
     */
    private MVListVideoFrame momentsDelegate;
    /**
     * Index of the tab to open; it starts from the "indextab" argument and checkJumpChannel
     * overwrites it when a requested channel id is found.
     */
    private int tabIndex = 0;
    /**
     * Index of the selected tab, -1 until the first switchTab; resume, key handling and path
     * building check it against the array bounds before use.
     */
    private int currentTab = -1;
    /**
     * Read from config; when true, a rank tab with id -3 is inserted at position 1 of channels
     * loaded over the network.
     */
    private boolean mvRankEnabled;

    /**
     * loadingView and errorView are toggled by the three show helpers; floatingView is the upload
     * button and tipView the hint shown above it.
     */
    private View loadingView, errorView, floatingView, tipView;

    /**
     * One tag per tab, "kg_discovery_mv_" plus the channel id, used both when adding tabs and to
     * find restored children by tag.
     */
    private String[] tabKeys;
    /**
     * Parallel to tabKeys and to the channel list, so index i holds the child for channel i.
     */
    private DelegateFragment[] tabFragments;

    /**
     * Captured in onActivityCreated so that loadChannels, possibly after an async load, can still
     * let createTabFragment reuse restored children.
     */
    private Bundle savedState;
    /**
     * Channels in tab order; when loaded over the network it also holds the tabs inserted in
     * loadChannels.
     */
    private ArrayList<ClassifyItem> channelList;
    /**
     * Sub-channels passed only to the tab whose channel id is 91 and searched by getChannelPath.
     */
    private ArrayList<ClassifyItem> regionChannels;

    // 是否来自乐库
    protected boolean fromYueku = false;
    // 是否来自乐库的 推荐mv-更多
    protected boolean fromYuekuRecMore = false;
    // 是否来自MV-来自MV
    protected boolean fromKanMv = false;
    // 是否来自MV-来自首页
    protected boolean fromNavigation = false;
    /**
     * Set from "is_from_fav_mv"; getSourcePath checks it after the other origin flags.
     */
    protected boolean fromFavMv = false;

    /**
     * Insert position for the vertical MV tab with id -4; onViewCreated replaces it from config,
     * and a negative value means the tab is not added.
     */
    private int ccMvTabIndex = 2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.o8, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Example: if the fraction resolves to 0.1 and the second value from getScreenSize is
        // 1920, bottomGap is (int)(0.1 * 1920) = 192 pixels.
        int[] displaySize = DisplayUtils.getScreenSize(getContext());
        bottomGap = (int) (PlayerUtils.getFractionValue(getResources(), R.fraction.a1) * displaySize[1]);

        // Paired with the unregister in onDestroyView; the onEventMainThread handlers below depend
        // on it.
        EventBus.getDefault().register(this);

        loadingView = view.findViewById(R.id.c6p);
        errorView = view.findViewById(R.id.d5n);
        // 重新加载
        Button reLoad = (Button) errorView.findViewById(R.id.ml);
        // Rechecks connectivity before retrying: with no network it only shows a toast, in offline
        // mode it shows the tip and keeps the error view, and otherwise it runs loadChannels
        // again.
        reLoad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().collectClick(v);
                } catch (Throwable ignored) {
                }
                if (!DisplayUtils.isNetworkAvailable(getContext())) {
                    ToastUtils.show(getContext(), R.string.c2a);
                    return;
                }
                // The earlier check has already returned when there is no network, so here only
                // the online-mode flag decides.
                if (DisplayUtils.isNetworkAvailable(getContext()) && !EnvManager.isOnline()) {
                    DisplayUtils.showOfflineModeTip(getContext());
                    showErrorView();
                    return;
                }
                loadChannels();
            }
        });

        // getArguments must be non-null here because each value is read without a check; missing
        // keys read as false or 0.
        Bundle args = getArguments();

        fromYueku = args.getBoolean("is_frome_yueku");
        fromYuekuRecMore = args.getBoolean("is_frome_yueku_rec_mv_more");
        fromKanMv = args.getBoolean("is_frome_kan_mv");
        fromNavigation = args.getBoolean("is_frome_navigation");
        fromFavMv = args.getBoolean("is_from_fav_mv");
        tabIndex = args.getInt("indextab");
        // When this list is present and non-empty, loadChannels builds tabs from it directly and
        // skips both the network request and the inserted tabs.
        channelList = args.getParcelableArrayList("channles");

        mvRankEnabled = ConfigManager.getInstance().getBoolean(AppConstants.VIDEO_RANK_TAB_ENABLED);

        ccMvTabIndex = ConfigManager.getInstance().getInt(SVConfigKeys.listen_shortvideo_cc_mvtab_index, ccMvTabIndex);

        floatingView = findViewById(R.id.fj_);
        // The margin is set before the button is shown, so it starts above the play bar when that
        // bar is visible.
        updateFloatButtonMargin(PlaybackServiceUtil.isPlayBarVisible());
        floatingView.setVisibility(View.VISIBLE);
        floatingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().collectClick(v);
                } catch (Throwable ignored) {
                }
                openUploadMv();
            }
        });
        // When the star VIP status arrives, mvTabShown is recomputed; the direct call below covers
        // the cached status right away.
        new StarVipStatusLoader() {
            @Override
            public void onResult(StarVipApi.StarRecord starRecord) {
                updateMvEntry();
            }
        }.load();
        updateMvEntry();
        updateFloatButtonBackground();

        // The tip starts hidden, and showTipView decides from the last time it was shown whether
        // it appears.
        tipView = findViewById(R.id.fj8);
        tipView.setVisibility(View.GONE);
        showTipView(PlaybackServiceUtil.isPlayBarVisible());
    }

    /**
     * Emits true when the user has at least one upload task or one UGC video; the counting runs on
     * the io scheduler and the result is delivered on the main thread.
     */
    private Observable<Boolean> hasUgcMvs() {
        Observable<Integer> ugcCountOb = Observable.just((Object) null).map(new Func1<Object, Integer>() {

            @Override
            public Integer call(Object o) {
                ZoneTaskManager taskManager = ZoneTaskManager.getInstance();
                // Tasks returned by getTasks(0) count toward the total along with the UGC list
                // size.
                int taskCount = taskManager.getTasks(0).size();
                // 存档
                String cache = KeyValueStore
                        .open(DiscoveryMvMainFragment.this.getContext(), "cache_ugc_mv_list")
                        .getString(UserPrefs.getValidUserId() + "");
                UgcVideoProtocol.Response ugcVideoResp = null;
                if (!TextUtils.isEmpty(cache)) {
                    // If the JSON text fails to parse, ugcVideoResp stays null and the request
                    // below runs; if Response.parse throws, the partly filled response is kept.
                    try {
                        JSONObject o1 = new JSONObject(cache);
                        ugcVideoResp = new UgcVideoProtocol.Response();
                        UgcVideoProtocol.Response.parse(o1, ugcVideoResp);
                    } catch (Exception e) {
                    }
                }
                if (ugcVideoResp == null) {
                    // 资产
                    ugcVideoResp = new UgcVideoProtocol().request(UserPrefs.getValidUserId(), 1, 5);
                }
                int ugcCount = 0;
                // Only a response with status 1 and a non-null list counts. Example: 1 pending
                // task plus a cached list of 2 videos gives 3, so the observable emits true, while
                // 0 plus 0 emits false.
                if (ugcVideoResp != null && ugcVideoResp.status == 1 && ugcVideoResp.list != null) {
                    ugcCount = ugcVideoResp.list.size();
                }
                return taskCount + ugcCount;
            }
        });
        return ugcCountOb.map(new Func1<Integer, Boolean>() {
            @Override
            public Boolean call(Integer count) {
                return count > 0;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Kept for setupTabs, which may run later inside the async channel callback.
        savedState = savedInstanceState;

        enableKGXFlexiblePopupSwipeDelegate(this);
        // The delegates and the moments module are set up before loadChannels because
        // createTabFragment hands momentsPresenter and momentsHelper to each MV page tab, and they
        // would be null if the tabs were built first.
        initDelegates();

        initMomentsModule();

        loadChannels();
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        if (tabFragments != null && currentTab >= 0 && currentTab < tabFragments.length) {
            DelegateFragment fragment = tabFragments[currentTab];
            if (fragment != null) {
                fragment.onFragmentResume();
            }
        }
    }

    @Override
    public void onFragmentPause() {
        if (tabFragments != null) {
            for (DelegateFragment fragment : tabFragments) {
                if (fragment != null && fragment.isAlive()) {
                    fragment.onFragmentPause();
                }
            }
        }
        super.onFragmentPause();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (!DisplayUtils.isLargeScreen()) {
            return;
        }
        if (momentsDelegate != null) {
            momentsDelegate.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onDestroyView() {
        if (momentsPresenter != null) {
            momentsPresenter.release();
        }
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * Resizes both arrays to the list, creates or restores one child per channel, and installs
     * them in the swipe delegate with tab 0 selected; the callers then move the pager to tabIndex.
     */
    private void setupTabs(Bundle savedInstanceState, List<ClassifyItem> list) {
        tabFragments = new DelegateFragment[list.size()];
        tabKeys = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            // Example: a channel with id 91 gets the tag "kg_discovery_mv_91", and the inserted
            // rank tab gets "kg_discovery_mv_-3".
            tabKeys[i] = "kg_discovery_mv_" + list.get(i).id;
        }
        getPopupSwipeDelegate().setOffscreenPageLimit(3);
        getPopupSwipeDelegate().setTabIndicatorEnabled(false);
        SwipeTabDelegate.TabBuilder sTabBuilder = new SwipeTabDelegate.TabBuilder();

        for (int i = 0; i < list.size(); i++) {
            ClassifyItem item = list.get(i);
            sTabBuilder.addTab(createTabFragment(savedInstanceState, i, item), item.name, 0, tabKeys[i]);
        }
        getPopupSwipeDelegate().setSmoothScroll(true);
        getPopupSwipeDelegate().setTabs(sTabBuilder, 0);
        // A drag past the first or last tab is reported to a parent XTingMainFragment through
        // onPagerTouchStart; drags on middle tabs and other parent types are not reported.
        getPopupSwipeDelegate().getViewPager().setParentPageCallback(new SwipeViewPage.ParentPageCallback() {
            @Override
            public void onEdgeScroll() {
                if (getPopupSwipeDelegate().getCurrentItem() == 0 ||
                        getPopupSwipeDelegate().getCurrentItem() == getPopupSwipeDelegate().getTabCount() - 1) {
                    if (getParentFragment() instanceof XTingMainFragment) {
                        ((XTingMainFragment) getParentFragment()).onPagerTouchStart();
                    }
                }
            }
        });
        getPopupSwipeDelegate().getViewPager().resetParentState();
    }

    /**
     * On restore, this first looks up the child already attached under tabKeys[i] and builds a new
     * one only when none is found. The channel id picks the class: -4, -2, -1 and -3 map to their
     * own tab classes, and any other id gets a KanMvPageFragment.
     */
    private DelegateFragment createTabFragment(Bundle savedInstanceState, int i, ClassifyItem item) {
        if (savedInstanceState != null) {
            tabFragments[i] = (DelegateFragment) getChildFragmentManager().findFragmentByTag(tabKeys[i]);
        }

        if (tabFragments[i] == null) {
            if (item.id == -4) {  // 竖屏mv
                SvKanCCMVTabFragment fragment = new SvKanCCMVTabFragment();
                Bundle args = new Bundle();
                args.putString("custom_source_path_string", "/首页/发现/视频/");
                fragment.setArguments(args);
                tabFragments[i] = fragment;

            } else if (item.id == -2) {  // 视频推荐
                KanVideoTabFragment fragment = new KanVideoTabFragment();
                Bundle args = new Bundle();
                args.putString("custom_source_path_string", "/首页/发现/视频/");
                fragment.setArguments(args);
                tabFragments[i] = fragment;
            } else if (item.id == -1) { // 短视频
                KanSvTabFragment fragment = new KanSvTabFragment();
                Bundle args = new Bundle();
                args.putString("custom_source_path_string", "/首页/发现/视频/");
                fragment.setArguments(args);
                tabFragments[i] = fragment;
            } else if (item.id == -3) {
                // The rank list starts as a child of this tab with a fixed identifier and without
                // appending the title to the resume page identifier.
                RankingVideoListFragment fragment = new RankingVideoListFragment();
                Bundle args = new Bundle();
                args.putBoolean("start_as_child_key", true);
                args.putBoolean("key_from_discovery_mv", true);
                args.putString("key_custom_identifier", "视频榜");
                args.putBoolean("key_resume_page_identifier_append_title", false);
                args.putString("key_identifier", "/首页/发现/视频/视频榜");
                fragment.setArguments(args);
                tabFragments[i] = fragment;
            } else {
                KanMvPageFragment fragment = new KanMvPageFragment();
                Bundle args = new Bundle();
                // The origin flags are copied from this fragment's own arguments, so the page tab
                // sees the same entry point.
                args.putBoolean("is_frome_yueku", getArguments().getBoolean("is_frome_yueku"));
                args.putBoolean("is_frome_yueku_rec_mv_more", getArguments().getBoolean("is_frome_yueku_rec_mv_more"));
                args.putBoolean("is_frome_kan_mv", getArguments().getBoolean("is_frome_kan_mv"));
                args.putBoolean("is_frome_navigation", getArguments().getBoolean("is_frome_navigation"));
                args.putBoolean("is_from_fav_mv", getArguments().getBoolean("is_from_fav_mv"));
                args.putString("key_custom_identifier", item.name);
                args.putString("key_tab_name", item.name);

                args.putInt("channel_id", item.id);
                args.putInt("is_short", item.isShort);
                args.putBoolean("is_from_page", true);
                // Only channel 91 receives the region list, and only once a category load has
                // returned a non-empty one; with channels from arguments regionChannels stays
                // null.
                if (item.id == 91 && regionChannels != null) {
                    args.putParcelableArrayList("region_channels", regionChannels);
                }
                fragment.setArguments(args);
                // Only page tabs share the inline player; the other tab types get neither the
                // moments module nor the playback listener.
                fragment.setMomentsModule(momentsPresenter, momentsHelper);
                fragment.setStandalone(false);
                fragment.setPlaybackListener(this);
                tabFragments[i] = fragment;
            }
        }
        return tabFragments[i];
    }

    /**
     * Checks the origin flags in a fixed order (yueku, kan MV, navigation, favorites) and falls
     * back to the MV home path. Only the navigation branch uses getChannelPath, so it alone can
     * include a region name; for example, navigation on a tab named "X" gives "/首页/发现/视频/X".
     */
    @Override
    public String getSourcePath() {
        if (fromYueku) {
            if (fromYuekuRecMore) {
                return "/乐库/视频/分类视频/更多/" + getCurrentChannelName();
            }
            return "/乐库/视频/分类视频/" + getCurrentChannelName();
        }

        if (fromKanMv) {
            return "/看首页/MV/乐库/MV/" + getCurrentChannelName();
        }

        if (fromNavigation) {
            return "/首页/发现/视频/" + getChannelPath();
        }

        if (fromFavMv) {
            return "/我的收藏/视频空白页/MV/" + getCurrentChannelName();
        }

        return "/看首页/MV/" + getCurrentChannelName();
    }

    /**
     * Returns "" when nothing valid is selected. For channel 91 it appends the region whose id
     * equals ShortVideoCache.specialChannelId, giving for example "X/Y", and it falls back to the
     * bare channel name when no region matches.
     */
    private String getChannelPath() {
        if (channelList != null && channelList.size() > 0 && currentTab >= 0 && currentTab < channelList.size()) {
            ClassifyItem channel = channelList.get(currentTab);
            if (channel.id == 91) {
                if (regionChannels != null && regionChannels.size() > 0) {
                    for (int i = 0; i < regionChannels.size(); i++) {
                        if (regionChannels.get(i).id == ShortVideoCache.specialChannelId) {
                            return channel.name + "/" + regionChannels.get(i).name;
                        }
                    }
                }
            }
            return channel.name;
        }
        return "";
    }

    /**
     * Returns the selected child only when it implements RecommendTagFetcher, otherwise null;
     * callers need the tabs built and a tab selected, since the index is used without a bounds
     * check.
     */
    public RecommendTagFetcher getVideoFragment() {
        if (tabFragments[currentTab] instanceof RecommendTagFetcher) {
            return (RecommendTagFetcher) tabFragments[currentTab];
        }
        return null;
    }

    /**
     * Uses the same bounds check as getChannelPath; the empty string lets path building proceed
     * before any tab is selected.
     */
    private String getCurrentChannelName() {
        if (channelList != null && channelList.size() > 0 && currentTab >= 0 && currentTab < channelList.size()) {
            return channelList.get(currentTab).name;
        }
        return "";
    }

    /**
     * 初始化moment模块
     */
    private void initMomentsModule() {
        // Builds the inline player frame from the zone factory's player and controller; the same
        // object serves as momentsHelper and as the delegate given to the presenter.
        momentsDelegate = new MVListVideoFrame(
                this,
                ZoneVideoFactory.createPlayer(),
                ZoneVideoFactory.createController()
        );
        momentsHelper = momentsDelegate;
        Fragment f = this;
        while (f.getParentFragment() != null) {
            f = f.getParentFragment();
        }
        // The player view is attached to the view of this fragment's grandparent, so this fragment
        // must sit two levels deep and that view must already exist.
        momentsHelper.attach((ViewGroup) getParentFragment().getParentFragment().getView(), null);
        momentsPresenter = new MomentClickHandler(new MomentsFragmentView(this), momentsDelegate);
        // Showing the player posts PlayerBarEvent(true) and locks sliding on the delegate; hiding
        // posts false and unlocks it.
        momentsDelegate.setCallback(new VideoFrameBase.Callback() {
            @Override
            public void onPlayerShow() {
                EventBus.getDefault().post(new PlayerBarEvent(true));
                getDelegate().setSlideLocked(true);
            }

            @Override
            public void onPlayerHide() {
                EventBus.getDefault().post(new PlayerBarEvent(false));
                getDelegate().setSlideLocked(false);
            }

            @Override
            public void onPauseClick() {
                // Play and pause clicks are reported only when the screen was opened from
                // navigation.
                if (fromNavigation) {
                    EasyTraceTask traceTask = new EasyTraceTask(EasyTraceKeys.MOMENTS_VIDEO_CLICK);
                    traceTask.setFt("热门推荐");
                    traceTask.setSvar2("点击视频封面暂停");
                    StatisticsReporter.report(traceTask);
                }
            }

            @Override
            public void onPlayClick() {
                if (fromNavigation) {
                    EasyTraceTask traceTask = new EasyTraceTask(EasyTraceKeys.MOMENTS_VIDEO_CLICK);
                    traceTask.setFt("热门推荐");
                    traceTask.setSvar2("点击视频封面播放");
                    StatisticsReporter.report(traceTask);
                }
            }

            @Override
            public void onStateChanged(int i, int i1) {

            }
        });
    }

    /**
     * Out-of-range positions are logged in debug builds and ignored, and selecting the current tab
     * again does nothing, so the enter report fires once per real change. Because currentTab
     * starts at -1, the first call with 0 always proceeds.
     */
    private void switchTab(int position) {
        if (position < 0 || position >= tabFragments.length) {
            if (DebugLog.isDebug) {
                DebugLog.warn("BLUE", "DiscoveryMainFragment switching to a unknown tab");
            }
            return;
        }
        if (position == currentTab) {
            return;
        }
        currentTab = position;
        reportTabEnter();

        // Lets the newly selected child start its own loading: NewMvBaseFragment children get
        // onTabSwitched and the vertical MV tab gets requestLoad, while other types are left
        // alone.
        DelegateFragment mutableFragment = tabFragments[position];
        if (mutableFragment instanceof NewMvBaseFragment) {
            ((NewMvBaseFragment) mutableFragment).onTabSwitched(); // 切换tab
        } else if (mutableFragment instanceof SvKanCCMVTabFragment) {
            ((SvKanCCMVTabFragment) mutableFragment).requestLoad(); // 切换tab
        }
    }

    @Override
    protected void onSkinColorChanged() {
        super.onSkinColorChanged();
    }

    /**
     * Sends two events: the tab show event with the current source path, and a switch event named
     * by the child's "key_custom_identifier" or, when that is empty, "key_tab_name". Tabs built
     * with only a source path argument report a null name.
     */
    private void reportTabEnter() {
        StatisticsReporter.report(
                new EasyTraceTask(
                        EasyTraceEvent.DISCOVERY_VIDEO_TAB_SHOW
                ).setSource(getSourcePath())
        );
        DelegateFragment fragment = currentTab >= 0 && currentTab < tabFragments.length ? tabFragments[currentTab] : null;
        if (fragment != null && fragment.getArguments() != null) {
            String keyCustomIdentifier = fragment.getArguments().getString("key_custom_identifier");
            if (TextUtils.isEmpty(keyCustomIdentifier))
                keyCustomIdentifier = fragment.getArguments().getString("key_tab_name");
            StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.VIDEO_TAB_SWITCH).setSvar1(
                    keyCustomIdentifier
            ));
        }
    }

    /**
     * Pauses the outgoing child before switching; the incoming child is notified only through
     * switchTab, not resumed here.
     */
    public void selectTab(int position) {
        int currentPosition = currentTab;
        if (position != currentPosition) {
            if (tabFragments != null && currentPosition < tabFragments.length && currentPosition > -1 && tabFragments[currentPosition] != null) {
                tabFragments[currentPosition].onFragmentPause();
            }
        }
        switchTab(position);
        getPopupSwipeDelegate().getViewPager().refreshParentState();
    }

    @Override
    public void onTabSelectedChanged(boolean selected) {
        // When this screen loses selection in its parent, the pager's parent state is reset;
        // gaining selection changes nothing here.
        if (getPopupSwipeDelegate() != null && !selected) {
            getPopupSwipeDelegate().getViewPager().resetParentState();
        }
    }

    /**
     * Searches the channel list for "bundle_channel_id" and, on a match, stores its position in
     * tabIndex and returns true. Ids of zero or below are rejected before the search, so the
     * inserted tabs (0, -3, -4) can never be targets, and without a match tabIndex keeps its
     * earlier value. Example: channels with ids [0, -3, -4, 12, 91] and a requested id of 91 set
     * tabIndex to 4.
     */
    private boolean checkJumpChannel(Bundle argument) {
        if (DebugLog.isDebug) {
            DebugLog.log("video_effects", "checkJumpChannelIdFromOutside");
        }
        if (argument == null) {
            if (DebugLog.isDebug) {
                DebugLog.log("video_effects", "argument == null");
            }
            return false;
        }

        int channelId = argument.getInt("bundle_channel_id");

        if (channelId <= 0) {
            if (DebugLog.isDebug) {
                DebugLog.log("video_effects", "channelId <= 0" + channelId);
            }
            return false;
        }

        if (CollectionUtils.isEmpty(channelList)) {
            if (DebugLog.isDebug) {
                DebugLog.log("video_effects", "channels is empty");
            }
            return false;
        }

        int index = 0;
        for (ClassifyItem channelItem : channelList) {
            if (channelItem.id == channelId) {
                this.tabIndex = index;
                if (DebugLog.isDebug) {
                    DebugLog.log("video_effects", "match mIndexTab:" + this.tabIndex);
                }
                return true;
            }
            index++;
        }
        if (DebugLog.isDebug) {
            DebugLog.log("video_effects", "unmatch");
        }
        return false;
    }

    /**
     * A new bundle moves the pager only when it names a known channel; the pager then jumps
     * without animation, switchTab records and reports the tab, and the content is shown.
     */
    @Override
    public void onNewBundle(Bundle arguments) {
        super.onNewBundle(arguments);
        if (DebugLog.isDebug) {
            DebugLog.log("video_effects", "onNewBundle");
        }
        boolean jumpChannel = checkJumpChannel(arguments);
        if (DebugLog.isDebug) {
            DebugLog.log("video_effects", "jumpChannel:" + jumpChannel);
        }
        if (jumpChannel) {
            if (getPopupSwipeDelegate() != null) {
                getPopupSwipeDelegate().setCurrentItem(tabIndex, false);
            }
            if (DebugLog.isDebug) {
                DebugLog.log("video_effects", "mIndexTab");
            }
            switchTab(tabIndex);
            showContent();
        }
    }

    /**
     * The connectivity checks only warn, and loading continues either way. With channels already
     * available, tabs are built synchronously; otherwise the loading view shows while the category
     * request runs on the io scheduler, and the result is handled on the main thread.
     */
    private void loadChannels() {
        if (!DisplayUtils.isNetworkAvailable(getContext())) {
            ToastUtils.show(getContext(), R.string.c2a);
        }
        if (DisplayUtils.isNetworkAvailable(getContext()) && !EnvManager.isOnline()) {
            DisplayUtils.showOfflineModeTip(getContext());
        }

        if (channelList != null && channelList.size() > 0) {
            setupTabs(savedState, channelList);
            if (DebugLog.isDebug) {
                DebugLog.log("video_effects", "getVideoTabList before req");
            }
            checkJumpChannel(getArguments());
            if (DebugLog.isDebug) {
                DebugLog.log("video_effects", "mIndexTab:" + tabIndex);
            }
            if (getPopupSwipeDelegate() != null) {
                getPopupSwipeDelegate().setCurrentItem(tabIndex, false);
            }
            switchTab(tabIndex);
            showContent();

        } else {
            showLoadingView();
            Observable.just((Object) null)
                    .subscribeOn(Schedulers.io())
                    .map(new Func1<Object, FanxingCategoryLoader.FanxingCategoryResult>() {
                        @Override
                        public FanxingCategoryLoader.FanxingCategoryResult call(Object o) {
                            return new FanxingCategoryLoader().load();
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<FanxingCategoryLoader.FanxingCategoryResult>() {
                        @Override
                        public void call(FanxingCategoryLoader.FanxingCategoryResult result) {

                            // The region list replaces regionChannels only when it is non-empty,
                            // so an empty reply keeps any earlier list.
                            if (result.regionList != null && result.regionList.size() > 0) {
                                regionChannels = result.regionList;
                            }

                            // Example of the inserted tabs: a server list [A, B, C] becomes
                            // [推荐(0), A, B, C], then with ranking enabled [推荐, 视频榜(-3), A, B, C],
                            // then with ccMvTabIndex 2 [推荐, 视频榜, 竖屏MV(-4), A, B, C]. An index at
                            // or beyond the list size appends the tab instead.
                            if (result.classifyList != null && result.classifyList.size() > 0) {
                                channelList = result.classifyList;
                                ClassifyItem channelI = new ClassifyItem();
                                channelI.id = 0;
                                channelI.name = "推荐";
                                channelList.add(0, channelI);

                                if (mvRankEnabled) {
                                    ClassifyItem channelMVRank = new ClassifyItem();
                                    channelMVRank.id = -3;
                                    channelMVRank.name = "视频榜";
                                    channelList.add(1, channelMVRank);
                                }

                                if (SvModeUtils.isSupportSvMode() && ccMvTabIndex >= 0) {
                                    ClassifyItem channelCCMVRec = new ClassifyItem();
                                    channelCCMVRec.id = -4;
                                    channelCCMVRec.name = "竖屏MV";
                                    if(ccMvTabIndex < channelList.size()){
                                        channelList.add(ccMvTabIndex, channelCCMVRec);
                                    } else {
                                        channelList.add(channelCCMVRec);
                                    }
                                }

                                // channelList refers to the same list as result.classifyList, so
                                // the tabs include the inserted entries and stay aligned with
                                // channelList.
                                setupTabs(savedState, result.classifyList);
                                if (DebugLog.isDebug) {
                                    DebugLog.log("video_effects", "getVideoTabList after req");
                                }
                                checkJumpChannel(getArguments());
                                if (DebugLog.isDebug) {
                                    DebugLog.log("video_effects", "mIndexTab:" + tabIndex);
                                }
                                if (getPopupSwipeDelegate() != null) {
                                    getPopupSwipeDelegate().setCurrentItem(tabIndex, false);
                                }
                                switchTab(tabIndex);
                                showContent();
                            } else {
                                // A missing or empty category list leaves the error view with its
                                // reload button.
                                showErrorView();
                            }
                        }
                    });
        }


    }

    /**
     * 三种状态，内容 、 空页面 、 loading
     */
    private void showContent() {
        // Only the loading and error views change visibility; the tabs themselves are not touched.
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
    }

    private void showErrorView() {
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
    }

    private void showLoadingView() {
        loadingView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
    }

    /**
     * The bottom margin is the base dimension, plus bottomGap while the play bar shows, plus 15dp,
     * plus another 15dp on skins that are neither custom nor default. Example: base 50 px, gap 192
     * and 15dp = 45 px give 287, or 332 with the extra; a layout pass is requested only when the
     * value changes.
     */
    private void updateFloatButtonMargin(boolean hasBottomGap) {
        if (floatingView != null) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) floatingView.getLayoutParams();
            int bottomMargin = getResources().getDimensionPixelSize(R.dimen.c_) + (hasBottomGap ? bottomGap : 0) + DisplayUtils.dip2px(15.0f);
            if (!SkinUtils.isCustomSkin() && !SkinUtils.isDefaultSkin()) {
                bottomMargin += DisplayUtils.dip2px(15.0f);
            }
            if (layoutParams.bottomMargin == bottomMargin) {
                return;
            }

            layoutParams.bottomMargin = bottomMargin;
            floatingView.requestLayout();
        }
    }

    /**
     * Shows the tip at most once per 24 hours (86,400,000 ms): it appears when no time is stored
     * or the stored time is older, and showing it stores the current time. Its margin follows the
     * button's rule but uses 65dp instead of 15dp.
     */
    private void showTipView(boolean hasBottomGap) {
        long lastUploadEntryTimestamp = SettingPreferences.getInstance().getUgcUploadFirstTip();
        if (lastUploadEntryTimestamp == 0 || (System.currentTimeMillis() - lastUploadEntryTimestamp > 24 * 60 * 60 * 1000)) {
            if (tipView != null) {
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) tipView.getLayoutParams();
                layoutParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.c_) + (hasBottomGap ? bottomGap : 0) + DisplayUtils.dip2px(65.0f);
                if (!SkinUtils.isCustomSkin() && !SkinUtils.isDefaultSkin()) {
                    layoutParams.bottomMargin += DisplayUtils.dip2px(15.0f);
                }
                tipView.requestLayout();
                tipView.setVisibility(View.VISIBLE);
                SettingPreferences.getInstance().setUgcUploadFirstTip(System.currentTimeMillis());
            }

        }
    }

    /**
     * The button is made visible whatever the entry state; mvTabShown only affects the choice made
     * in openUploadMv.
     */
    private void updateMvEntry() {
        mvTabShown = isMvEntryEnabled();
        floatingView.setVisibility(View.VISIBLE);
    }

    /**
     * Rebuilds the rounded background in the current skin's widget color with a 22.5dp radius;
     * onSkinAllChanged calls it again so the color follows the skin.
     */
    private void updateFloatButtonBackground() {
        if (floatingView != null) {
            GradientDrawable background = new GradientDrawable();
            background.setColor(SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET));
            float corner = DisplayUtils.dip2px(22.5f);
            background.setCornerRadius(corner);
            floatingView.setBackground(background);
        }
    }

    /**
     * True only for a logged-in user whose cached star VIP record has bizStatus 1 or 3; with no
     * cached record the result is false.
     */
    private boolean isMvEntryEnabled() {
        StarVipApi.StarRecord record = StarVipStatusLoader.recordCache.get(UserPrefs.getValidUserId());
        return record != null && (record.bizStatus == 3 || record.bizStatus == 1) && UserPrefs.hasValidUser();
    }

    /**
     * Logged-out users are sent to login. Otherwise the upload count is checked while a progress
     * dialog shows, and any error in that check is treated as false.
     */
    private void openUploadMv() {
        if (UserPrefs.hasValidUser()) {
            hasUgcMvs().doOnSubscribe(new rx.functions.Action0() {
                @Override
                public void call() {
                    showProgressDialog();
                }
            }).onErrorReturn(new Func1<Throwable, Boolean>() {
                @Override
                public Boolean call(Throwable throwable) {
                    return false;
                }
            }).subscribe(new Action1<Boolean>() {
                @Override
                public void call(Boolean canUpload) {
                    dismissProgressDialog();
                    if (tipView != null) {
                        tipView.setVisibility(View.GONE);
                    }
                    // Upload opens only when the user already has uploads and is either in the
                    // upload bucket or has the entry enabled; otherwise the activity web page
                    // opens, using the config address or a built-in fallback, and an event is
                    // reported.
                    if (canUpload &&
                            (isInUploadBucket() || mvTabShown)) {
                        // A bind state of 1 skips the phone check, and a successful check stores 1
                        // so later taps skip it as well; a failed check shows a dialog whose
                        // positive button opens phone binding.
                        if (UserPrefs.getPhoneBindState() == 1) {
                            startSelectVideo();
                        } else {
                            PhoneBindChecker.check(getContext(), false, new AccountCallback() {
                                @Override
                                public void onResult(Object obj) {
                                    if ((Boolean) obj) {
                                        startSelectVideo();
                                        UserPrefs.setPhoneBindState(1);
                                    } else {
                                        MessageDialog dialog = new MessageDialog(getContext());
                                        dialog.setMessage("上传视频请先绑定手机");
                                        dialog.setTitleVisible(false);
                                        dialog.setButtonMode(2);
                                        dialog.setOnDialogClickListener(new DialogClickListener() {
                                            @Override
                                            public void onPositiveClick() {
                                                SetOrBindPhoneActivity.start(getContext());
                                            }

                                            @Override
                                            public void onNegativeClick() {

                                            }

                                            @Override
                                            public void onOptionClick(DialogOption option) {

                                            }
                                        });
                                        dialog.show();
                                    }
                                }
                            });

                        }
                    } else {
                        String ugcMvNotificationUrl = ConfigManager.getInstance().getString(AppConstants.UGC_MV_ACTIVITY_URL);
                        if (TextUtils.isEmpty(ugcMvNotificationUrl)) {
                            ugcMvNotificationUrl = "https://activity.music.example/upload/index.html";
                        }
                        Bundle args = new Bundle();
                        args.putString("web_url", ugcMvNotificationUrl);
                        FragmentLauncher.start(KGFelxoWebFragment.class, args);

                        StatisticsReporter.reportEvent(FlowStatKeys.UGC_MV_ACTIVITY);
                    }
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    // Closes the progress dialog if the subscriber receives an error.
                    dismissProgressDialog();
                }
            });

        } else {
            NavigationUtils.startLoginFragment(this, "其他");
        }
    }

    /**
     * Opens video selection flagged as a UGC MV upload and reports the select event.
     */
    private void startSelectVideo() {
        Bundle args = new Bundle();
        args.putBoolean("fromUgcMv", true);
        startFragment(SelectVideoFragment.class, args);

        StatisticsReporter.report(new EasyTraceTask(getContext(),
                EasyTraceKeys.UGC_SELECT_VIDEO)
                .setSvar1("乐库-推荐tab"));
    }

    /**
     * Compares the last decimal digit of the user id with the configured value. Example: a value
     * of 3 admits ids ending in 0 to 3, so 1232 passes and 1234 does not, and the default of -1
     * admits no non-negative id.
     */
    private boolean isInUploadBucket() {
        int percentage = ConfigManager.getInstance().getInt(AppConstants.UGC_UPLOAD_USER_PERCENT, -1);
        long modTen = UserPrefs.getValidUserId() % 10;
        return modTen <= percentage;
    }

    /**
     * Pushes the change to every live child that implements SkinAware, then redraws the button
     * background and recomputes its margin, since the margin depends on the skin type.
     */
    @Override
    protected void onSkinAllChanged() {
        if (tabFragments != null) {
            for (DelegateFragment fragment : tabFragments) {
                if (fragment instanceof SkinAware && fragment.isAlive()) {
                    ((SkinAware) fragment).updateSkin();
                }
            }
        }
        super.onSkinAllChanged();
        updateFloatButtonBackground();
        updateFloatButtonMargin(PlaybackServiceUtil.isPlayBarVisible());
    }

    @Override
    public void updateSkin() {
        // Routes the SkinAware entry point through onSkinAllChanged so both paths do the same
        // work.
        onSkinAllChanged();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent evt) {
        // The selected child's answer is returned as is, so super handles keys only when no child
        // is selected.
        if (tabFragments != null && currentTab >= 0 && currentTab < tabFragments.length && tabFragments[currentTab] != null) {
            return tabFragments[currentTab].onKeyDown(keyCode, evt);
        }
        return super.onKeyDown(keyCode, evt);
    }

    /**
     * Keeps the button above the play bar as the bar's visibility changes.
     */
    public void onEventMainThread(MusicFeeEvent event) {
        updateFloatButtonMargin(event.isVisible());
    }

    /**
     * Moves the pager to the posted position without animation.
     */
    public void onEventMainThread(MvPositionHolder event) {
        if (getPopupSwipeDelegate() != null) {
            getPopupSwipeDelegate().setCurrentItem(event.position, false);
        }
    }

    @Override
    public boolean onLayerChange() {
        return false;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        try {
            DataCollector.getInstance().collectPage(this);
        } catch (Throwable ignored) {
        }
        // Page selection from the pager goes through selectTab, which pauses the old tab and
        // switches.
        selectTab(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onAudioIdChanged(long audioId) {
        // Any audio change hides the upload tip.
        if (tipView != null) {
            tipView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPageReselected(int position) {

    }
}
