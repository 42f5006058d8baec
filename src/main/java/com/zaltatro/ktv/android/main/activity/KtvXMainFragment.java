/*
 * Hosts the top-level karaoke screen as a swipeable pager with three or four child tab fragments,
 * plus a search action and a download footer. onCreate may clear a protocol cache and widens the
 * tab arrays to four entries when the live tab is enabled. onViewCreated then builds the children
 * and wires them to a SwipeDelegate.PageManager adapter, a MainFragmentViewPage and a
 * KtvHeaderSwipeTabView. The static currentTab index is shared by the pager callbacks, tab clicks,
 * lifecycle forwarding and search. onActivityCreated obtains the module host that the download
 * footer needs.
 */
package com.zaltatro.ktv.android.main.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.zaltatro.android.common.delegate.SwipeDelegate;
import com.zaltatro.android.mymusic.playlist.FollowMainKCircleFragment;
import com.zaltatro.android.mymusic.playlist.FragmentPageListener;
import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.AbsFrameworkActivity;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.MainFragmentViewPage;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.base.ViewPager;
import com.zaltatro.common.base.TabPositionListener;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.player.kugouplayer.LibraryManager;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.swipeTab.SwipeTabView;
import com.zaltatro.common.swipeTab.SwipeViewPage;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.ktv.android.common.activity.KtvBaseTitleFragment;
import com.zaltatro.ktv.android.common.constant.KtvConstants;
import com.zaltatro.ktv.android.common.constant.KtvConfigKeys;
import com.zaltatro.ktv.android.common.helper.KtvEnterInitUtil;
import com.zaltatro.ktv.android.common.account.GlobalUser2;
import com.zaltatro.ktv.android.dynamic.KtvSwipeBaseFragment;
import com.zaltatro.ktv.android.model.FlagValue;
import com.zaltatro.ktv.android.model.IntValue;
import com.zaltatro.ktv.android.event.ShowDownloadEvent;
import com.zaltatro.ktv.android.kroom.activity.KTVCenterFragment;
import com.zaltatro.ktv.android.kroom.activity.KtvCenterListFragment;
import com.zaltatro.ktv.android.main.widget.KtvHeaderSwipeTabView;
import com.zaltatro.ktv.android.protocol.cache.FileCacheUtil;
import com.zaltatro.ktv.framework.common.sign.PreferenceUtil;
import com.zaltatro.ktv.framework.common.util.UserDataInitializer;
import com.zaltatro.ktv.level.EmptyCallback;
import com.zaltatro.ktv.level.KtvDialogFactory;
import com.zaltatro.ktv.level.KtvModuleManager;
import com.zaltatro.ktv.statistics.EventTracker;
import com.zaltatro.ktv.statistics.KtvEventReporter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import net.wequick.small.a.f_2;

import rx.functions.Action1;
import rx.schedulers.Schedulers;

@FragmentId(id = 422941767)
public class KtvXMainFragment extends KtvBaseTitleFragment implements FragmentPageListener,
        TabPositionListener, SwipeViewPage.ParentPageCallback {

    /**
     * Static, so the widening to 4 in onCreate stays in effect for the rest of the process;
     * tabTitles and tabTags below must stay the same length as this.
     */
    public static int tabCount = 3;
    public static String[] tabTitles = {
            "\u63a8\u8350",
            "\u70b9\u6b4c",
            "K\u623f"};
    /**
     * Tags are used to look up restored child fragments in initFragments, so each index needs a
     * distinct tag.
     */
    public static String[] tabTags = {
            "KtvXMainRec",
            "KtvXMainSing",
            "KtvXMainKRoom"};
    
    /**
     * Static, so it carries across instances. It is read by the pager scroll limits, openSearch
     * and the lifecycle forwarding to the visible child.
     */
    private static int currentTab = 0; // 只表示当前的index
    public int sourceType = 99;
    /**
     * Set by the first setStartTab call whether or not the requested tab is valid.
     */
    private static boolean tabIndexLocked = false; // 只设置一次起始tab

    /**
     * Only the first call in the process has any effect. For example, setStartTab(5) locks without
     * changing currentTab, so a later setStartTab(1) is ignored.
     */
    public static void setStartTab(int tab) {
        if (tabIndexLocked) {
            return;
        }
        tabIndexLocked = true;
        if (tab == 0 || tab == 1 || tab == 2) {
            KtvXMainFragment.currentTab = tab;
        }
    }

    private KtvHeaderSwipeTabView tabView;
    private MainFragmentViewPage viewPager;

    private SwipeDelegate.PageManager swipeDelegate;
    private FragmentManager childFragmentManager;
    /**
     * Sized from tabCount when the instance is created; onCreate reallocates it when the live tab
     * adds a fourth slot.
     */
    private KtvSwipeBaseFragment[] fragments = new KtvSwipeBaseFragment[tabCount];

    /**
     * Cleared on the first onPageScrolled callback, so notifyTabChanged acts only once per
     * instance.
     */
    private boolean firstSelect = true;
    private boolean tabReady = false;

    /**
     * Switches the header, adapter and pager to index 2 together so the three stay in step. The
     * pager move is not animated; the event's value is used only for the bounds check.
     */
    public void onEventMainThread(IntValue event) {
        if(event != null && hasFragmentAt(event.value)
            && tabView != null && viewPager != null && swipeDelegate != null) {
            // Reports with value "2" only when index 2 was already selected; a swipe or click onto
            // it reports "1" in selectPage instead.
            if (currentTab == 2) {
                EventTracker.onEventValue(getActivity(), "ktv_ksing_top_kroom_click", "2");
            }
            tabView.setCurrentItem(2);
            swipeDelegate.syncCurrentItem(2);
            viewPager.setCurrentItem(2, false);
        }
    }

    public boolean isTabReady() {
        return tabReady;
    }

    public void setTabReady() {
        tabReady = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (DebugLog.isDebug) {
            DebugLog.debug("KtvMainFragment", "KtvMainFragment onCreate");
        }
        super.onCreate(savedInstanceState);

        // Library loading runs on the background executor, so it does not delay onCreate.
        loadNativeLibs();

        // A persisted tag that differs from the configured tag triggers the cache clear. The
        // cleared tag is stored only when the clear succeeds, so a failed clear is retried on the
        // next creation.
        int oldTag = PreferenceUtil.getInt("keyClearCacheTag", 0);
        int newTag = ConfigManager.getInstance().getIntValue(KtvConfigKeys.clearCacheTag);
        if (oldTag != newTag) {
            clearCacheIfVersionChanged();
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                DebugLog.printException(e);
            }
        }

        // Must run before onViewCreated, because initFragments and initViews size their work from
        // fragments.length and tabCount.
        if (isLiveTabEnabled()) {
            tabCount = 4;
            fragments = new KtvSwipeBaseFragment[tabCount];
            tabTitles = new String[]{"\u63a8\u8350", "\u70b9\u6b4c", "K\u623f", "\u76f4\u64ad"};
            tabTags = new String[]{"KtvXMainRec", "KtvXMainSing", "KtvXMainKRoom", "KtvXMainLive"};
        }
    }

    private void loadNativeLibs() {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                LibraryManager.loadLibrary();
            }
        });
    }

    // 缓存标记与配置不一致时，在后台删除协议缓存目录并记录新标记
    private void clearCacheIfVersionChanged() {
        // Captured here so the logged duration also covers thread start-up.
        final long startTime = System.currentTimeMillis();
        final int lastTag = PreferenceUtil.getInt("keyClearCacheTag", 0);
        final int currentTag = ConfigManager.getInstance().getIntValue(KtvConfigKeys.clearCacheTag);
        // Rechecks the tags so the method still does nothing when the tags already match, whoever
        // calls it.
        if (lastTag != currentTag) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A null directory returns before the new tag is written, leaving the
                        // mismatch in place for the next start.
                        File dir = FileCacheUtil.getCacheFile(editMode, "kugou_ktv_protocol", "");
                        if(dir == null){
                            return;
                        }
                        if (dir.exists()) {
                            FileUtils2.deleteFile(dir.getPath());
                        }
                        // Written only after the delete has finished without an exception; an
                        // exception skips this write, so the clear runs again next time.
                        PreferenceUtil.putInt("keyClearCacheTag", currentTag);
                    } catch (Exception e) {
                        DebugLog.printException(e);
                    }
                    DebugLog.info(KtvXMainFragment.class.getSimpleName(), "clearCache cost time :" + (System.currentTimeMillis() - startTime));
                }
            }).start();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ktv_x_main_fragment, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs user-data initialization and the configured plugin-collection call on the io
        // scheduler, off the main thread; errors only print a stack trace.
        rx.Observable.just("").observeOn(Schedulers.io()).subscribe(new Action1<String>() {
            @Override
            public void call(String s) {
                if (!UserDataInitializer.isInitialized()) {
                    UserDataInitializer.initialize(null, true);
                }

                // Missing config defaults to 1, so this call runs unless the key is set to another
                // value.
                if (ConfigManager.getInstance().getInt(KtvConfigKeys.pluginLoadCollectLog, 1) == 1)
                    f_2.a(KGCommonApplication.getContext()).b(1);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable e) {
                e.printStackTrace();
            }
        });

        GlobalUser2.setInSingModel(true);
        // Must come before initViews, which passes the fragments array and the
        // childFragmentManager set here to the adapter. On a restore, children are looked up by
        // tag instead of being duplicated.
        initFragments(savedInstanceState != null);
        initViews();

    }

    /**
     * Live tab is enabled only when the config value is exactly 1; a missing key reads as 0.
     */
    private boolean isLiveTabEnabled() {
        return ConfigManager.getInstance().getInt(KtvConfigKeys.homepageShowLiveTab, 0) == 1;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Keeps the module host in ktvHost once the module becomes available; showDownloadEntry
        // does nothing until then. A download guide flag left set from earlier is acted on as soon
        // as the host arrives.
        super.onActivityCreated(savedInstanceState);
        //初始化ktv信息
        KtvModuleManager.observeModule("KtvMainFragment#onActivityCreated").subscribe(new Action1<KtvDialogFactory>() {
            @Override
            public void call(KtvDialogFactory xKtvHost) {
                KtvEnterInitUtil.initKtv(editMode);
                EventTracker.init(editMode);
                ktvHost = xKtvHost;
                xKtvHost.getKtvImp().getSongFromCloud(editMode);

                xKtvHost.getKtvTarget().checkGiftResourceUpdate();

                xKtvHost.getKtvTarget().onMainFragmentCreated(KtvXMainFragment.this, getView());
                if(PreferenceUtil.getBoolean("isGuideDownloadChangApp",false)){
                    showDownloadEntry();
                }
            }
        }, new EmptyCallback());
    }

    @Override
    public void onFragmentFirstStart() {
        super.onFragmentFirstStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Parent lifecycle is forwarded to tab 0 only while the main container's source type is 97
        // and slot 0 holds a KtvMainFragment.
        if (isMainPageActive() && hasFragmentAt(0) && fragments[0] instanceof KtvMainFragment
            ) {
            ((KtvMainFragment) fragments[0]).onParentResume();
        }
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // Only the visible child gets the resume; others receive it when selectPage switches to
        // them.
        if (isFragmentAlive(currentTab)) {
            fragments[currentTab].onFragmentResume();
        }
        if (isMainPageActive() && hasFragmentAt(0) && fragments[0] instanceof KtvMainFragment) {
            ((KtvMainFragment) fragments[0]).onParentFragmentResume();
        }
    }

    /**
     * Checked in full each time because the delegate or its main container may be absent; either
     * case counts as inactive.
     */
    private boolean isMainPageActive() {
        return getDelegate() != null && getDelegate().getMainContainer() != null && getDelegate().getMainContainer().getSourceType() == 97;
    }

    @Override
    protected void initViews() {
        // Footer starts hidden; showDownloadEntry and the FlagValue handler decide later whether
        // to reveal it.
        findViewById(R.id.ktv_conver_default_foot).setVisibility(View.GONE);
        downloadFootView = findViewById(R.id.ktv_conver_default_foot);
        headerLayout = (FrameLayout) findViewById(R.id.header_layout);
        tabView = (KtvHeaderSwipeTabView) findViewById(R.id.swipe_tabview);
        // With four tabs the tab strip gets an extra right margin from the dimension resource.
        if (isLiveTabEnabled()) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tabView.getTabLayout().getLayoutParams();
            layoutParams.rightMargin = (int) getResources().getDimension(R.dimen.kg_x_main_mine_tab_margin_right);
        }

        viewPager = (MainFragmentViewPage) findViewById(R.id.viewpager);
        // With tabCount - 1 offscreen pages every tab stays attached: 3 tabs keep 2 offscreen plus
        // the visible one, and 4 tabs keep 3.
        viewPager.setOffscreenPageLimit(tabCount - 1);

        swipeDelegate = new SwipeDelegate.PageManager(getActivity(), childFragmentManager);
        swipeDelegate.setPersistent(true);
        swipeDelegate.setReuseFragments(true);
        // The adapter receives copies of the arrays and the starting index currentTab. Later slot
        // changes must be pushed through replaceFragments or replaceFragment.
        swipeDelegate.setFragments(new ArrayList<AbsFrameworkFragment>(Arrays.asList(fragments)), new ArrayList<String>(Arrays.asList(tabTags)), currentTab);
        viewPager.setAdapter(swipeDelegate);
        viewPager.setPageStateListener(new MainFragmentViewPage.OnPageStateListener(){

            @Override
            public boolean canScrollLeft() {
                // Swiping stops at the ends: with 3 tabs and currentTab 2, canScrollRight gives 2
                // < 2, which is false.
                return currentTab > 0;
            }

            @Override
            public boolean canScrollRight() {
                return currentTab < tabCount -1;
            }

            @Override
            public void onPageStateChanged() {

            }
        });
        viewPager.setOnPageChangeListener(new ViewPager.PageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                tabView.onPageScrolled(position, positionOffset, positionOffsetPixels);
                // Only the first scroll callback does anything there, which records and reports
                // the initial tab.
                notifyTabChanged(position);
            }

            // Pauses the old child, then resumes the new one, then updates visibility across every
            // slot. Alive children are toggled with setTabVisible and not-yet-alive ones with
            // setHidden, so a child added later starts in the right state.
            public void selectPage(int position, boolean orSmooth) {
                // Reselecting the current page is a no-op, so no pause/resume pair or click report
                // is sent for it.
                if (currentTab == position) {
                    return;
                }

                if (fragments != null && fragments.length > currentTab - 1
                        && fragments[currentTab] != null && fragments[currentTab].isAlive()) {//暂停上一个tab
                    fragments[currentTab].onFragmentPause();
                }
                // Updated between the pause and the resume so that each call targets the correct
                // child.
                currentTab = position;
                if (fragments != null && fragments.length > currentTab - 1
                        && fragments[currentTab] != null && fragments[currentTab].isAlive()) {//恢复选择的tab
                    fragments[currentTab].onFragmentResume();
                }
                for (int i = 0; i < fragments.length; i++) {
                    KtvSwipeBaseFragment item = fragments[i];
                    if (item != null) {
                        if (item.isAlive()) {

                            if (position == i) {
                                item.setTabVisible(true);
                                currentTab = position;
                            } else {
                                item.setTabVisible(false);
                            }
                        } else {
                            if (position == i) {
                                item.setHidden(false);
                                currentTab = position;
                            } else {
                                item.setHidden(true);
                            }
                        }
                    }
                }
                // Page-switch reporting: the K room index reports value "1" here, while the
                // first-scroll path and the event handler report "2".
                KtvEventReporter.report(getActivity());
                if (position == 0) {
                    EventTracker.onEvent(getActivity(), "ktv_ksing_top_recommend_click");
                } else if (position == 1) {
                    EventTracker.onEvent(getActivity(), "ktv_ksing_top_picksong_click");
                } else if (position == 2) {
                    EventTracker.onEventValue(getActivity(), "ktv_ksing_top_kroom_click", "1");
                } else if (position == 3) {
                    EventTracker.onEvent(getActivity(), "ktv_ksing_top_live_click");
                }
                tabView.setCurrentItem(position);
            }

            // Page tracking is wrapped so that a failure in the collector cannot block the tab
            // switch.
            @Override
            public void onPageSelected(int location, boolean orSmooth) {
                try {
                    DataCollector.getInstance().trackPageChange(this);
                } catch (Throwable ignored) {

                }
                selectPage(location, orSmooth);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
                // Re-syncs the adapter with currentTab on each scroll-state change, keeping it
                // aligned after a drag that ends on the original page.
                swipeDelegate.syncCurrentItem(currentTab);
            }

            @Override
            public void onPageReserved(int location) {

            }

        });

        tabView.setOnTabSelectedListener(new SwipeTabView.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int tabIndex) {
                // Children implementing TabSwitchListener hear about a real switch before the
                // pager moves; clicking the tab already shown skips this step.
                if (tabIndex != currentTab) {
                    tabView.setSwipeTabViewTag("isSelectedByUser");
                    // 通知子页面即将切换到的tab
                    for (int i = 0; fragments != null && i < fragments.length; i++) {
                        AbsFrameworkFragment fragment = fragments[i];
                        if (fragment != null && fragment.isAlive() && fragment instanceof TabSwitchListener) {
                            TabSwitchListener fragment2 = (TabSwitchListener) fragment;
                            fragment2.onTabSwitch(tabIndex);
                        }
                    }
                }

                // 同步PagerAdapter与ViewPager的当前页
                swipeDelegate.syncCurrentItem(tabIndex);
                // Not animated, so selection arrives through onPageSelected and selectPage without
                // intermediate scroll frames.
                viewPager.setCurrentItem(tabIndex, false);
            }
        });

        // Clicks are first passed to the data collector, and a failure there is swallowed, before
        // opening search.
        tabView.setOperateClickListener(new View.OnClickListener() {
            public void onOperateClicked(View view) {
                openSearch();
            }

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable ignored) {

                }
                onOperateClicked(v);
            }
        });

        // Applies the starting tab (possibly set by setStartTab) to the header and pager after all
        // listeners are attached, so the selection callbacks see it.
        tabView.setCurrentItem(currentTab);
        viewPager.setCurrentItem(currentTab, false);
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    // 只在首次滚动回调时记录当前tab并上报
    private void notifyTabChanged(int pos) {
        // The first scroll carries the page the pager actually settled on, so currentTab is
        // overwritten with it and the matching child is resumed.
        if (firstSelect) {
            firstSelect = false;
            currentTab = pos;
            if (isFragmentAlive(currentTab)) {//恢复选择的tab
                fragments[currentTab].onFragmentResume();
            }
            if (pos == 0) {
                EventTracker.onEvent(getActivity(), "ktv_ksing_top_recommend_click");
            } else if (pos == 1) {
                EventTracker.onEvent(getActivity(), "ktv_ksing_top_picksong_click");
            } else if (pos == 2) {
                EventTracker.onEventValue(getActivity(), "ktv_ksing_top_kroom_click", "2");
            } else if (pos == 3) {
                EventTracker.onEvent(getActivity(), "ktv_ksing_top_live_click");
            }
        }
    }

    /**
     * Range-checks the index, so an out-of-range currentTab yields false instead of an exception;
     * hasFragmentAt below does the same without the alive check.
     */
    private boolean isFragmentAlive(int index) {
        return fragments != null && index < fragments.length && index >= 0 && fragments[index] != null && fragments[index].isAlive();
    }

    private boolean hasFragmentAt(int index) {
        return fragments != null && index < fragments.length && index >= 0 && fragments[index] != null;
    }

    /**
     * Every tab index from 0 to 3 opens the song search with the same default-tab argument; any
     * other value does nothing.
     */
    private void openSearch() {
        switch (currentTab) {
            case 0:
            case 1:
            case 2:
            case 3:
                Bundle bd = new Bundle();
                bd.putInt("KEY_SEARCH_DEFAULT_TAB", 2);
                startFragment4("SearchSongFragment", bd);
                break;
        }

    }


    /**
     * The fragment is started only once the module is available; errors go to an EmptyCallback.
     */
    private void startFragment4(final String fragmentTag, final Bundle args) {
        KtvModuleManager.observeModule("KtvXMainFragment#startFragment").subscribe(new Action1<KtvDialogFactory>() {
            @Override
            public void call(KtvDialogFactory ktvDialogFactory) {
                ktvDialogFactory.getKtvTarget().startFragment(fragmentTag, args);
            }
        }, new EmptyCallback());
    }

    /***
     * 初始化所有fragments
     */
    private void initFragments(boolean hasSavedInstance) {
        childFragmentManager = getChildFragmentManager();
        for (int i = 0; i < fragments.length; i++) {
            try {
                // On a restore, the framework has already re-added children under these tags;
                // reusing them avoids a second copy of each page.
                if (hasSavedInstance) {
                    fragments[i] = (KtvSwipeBaseFragment) childFragmentManager.findFragmentByTag(tabTags[i]);
                }
                // A slot stays null if creation throws, because the exception is only logged;
                // later code guards with hasFragmentAt and isFragmentAlive.
                if (fragments[i] == null) {//createFragement
                    fragments[i] = createFragment(i, false);
                }
            } catch (Exception e) {
                DebugLog.error("KtvXMainFragment", e);
            }
        }
    }

    /***
     * 构建指定位置的fragment
     */
    private KtvSwipeBaseFragment createFragment(int index, boolean reset) {
        // Bounds come from tabCount, so index 3 returns null while only three tabs are enabled.
        if (index < 0 || index >= tabCount) {
            return null;
        }
        Bundle bundle = new Bundle();

        switch (index) {
            case 1:
                // Existing instances are kept unless reset is true; setTabPosition passes true to
                // force fresh children.
                if (fragments[index] == null || reset) {
                    FollowMainKCircleFragment fragment = new FollowMainKCircleFragment();
                    fragment.setPageListener(this);
                    fragments[index] = fragment;
                }
                break;
            case 2: //k房
                if (fragments[index] == null || reset) {
                    KTVCenterFragment centerListFragment = new KTVCenterFragment();
                    fragments[index] = centerListFragment;
                }
                // K room arguments are rebuilt on every call, and the resulting bundle replaces
                // the slot's arguments at the end.
                bundle.putInt("index", 1);
                bundle.putInt("flag_live_come_from", KtvCenterListFragment.COME_FROM_LIVE);
                bundle.putString("CENTER_SOURCE", "9");
                break;
            case 3:
                if (fragments[index] == null || reset) {
                    LiveMainXTabFragment fragment = new LiveMainXTabFragment();
                    fragment.setPageListener(this);
                    fragments[index] = fragment;
                }
                bundle.putInt("flag_live_come_from", 3);
                break;
            // Index 0 and any other in-range index not listed get KtvMainFragment; indices 1 and 3
            // register this class as their page listener.
            case 0:
            default:
                if (fragments[index] == null || reset) {
                    fragments[index] = new KtvMainFragment();
                }
                break;
        }
        // Applied to the slot whether it was new or reused; cases 0 and 1 pass an empty bundle.
        fragments[index].setArguments(bundle);
        fragments[index].setActivity((AbsFrameworkActivity) this.getActivity());
        return fragments[index];
    }

    /**
     * Mirrors onFragmentResume: pauses only the visible child, then tab 0's parent hook when the
     * main page is active.
     */
    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        if (isFragmentAlive(currentTab)) {
            fragments[currentTab].onFragmentPause();
        }
        if (isMainPageActive() && hasFragmentAt(0) && fragments[0] instanceof KtvMainFragment) {
            ((KtvMainFragment) fragments[0]).onParentFragmentPause();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (isMainPageActive() && hasFragmentAt(0) && fragments[0] instanceof KtvMainFragment) {
            ((KtvMainFragment) fragments[0]).onParentPause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected boolean hasTitle() {
        return false;
    }

    @Override
    public void onTabScrolled(float v, float v1, float v2, float v3, int i, float v4) {

    }

    @Override
    public void onTabChanged(int i) {

    }

    @Override
    public boolean hasKtvMiniBar() {
        return true;
    }

    private boolean kSingFlag = false;

    /**
     * Forwards the new source type to every alive MainTabCallback child. Unless the position is
     * 97, alive children other than the current one are then rebuilt and handed to the adapter.
     */
    @Override
    public void setTabPosition(int position) {
        sourceType = position;
        // 子Tab页都需要知道sourcetype
        for (int i = 0; i < fragments.length; i++) {
            if (isFragmentAlive(i)
                    && fragments[i] instanceof MainTabCallback) {
                ((MainTabCallback) fragments[i]).setSourceType(position);
            }
        }
        // kSingFlag latches: once read as true from tab 0 it is not read again, and it later marks
        // tab 0 for refresh.
        if (hasFragmentAt(0)
                && fragments[0] instanceof KtvMainFragment && !kSingFlag) {
            kSingFlag = ((KtvMainFragment) fragments[0]).getKSingFlag();
        }
        if (isFragmentAlive(0)
                && (fragments[0] instanceof KtvMainFragment)) {
            ((KtvMainFragment) fragments[0]).onSourceTypeChanged(position);
        }
        // Returns early before the view is set up (no adapter yet) or for position 97, leaving
        // existing children in place.
        if (swipeDelegate == null || position == 97) {
            return;
        }

        // 重建当前tab以外仍存活的fragment
        for (int i = 0; i < fragments.length; i++) {
            // Only alive, non-current slots are rebuilt; the current page is left alone, and slots
            // whose child is not alive keep their old instance.
            if (currentTab != i && isFragmentAlive(i)) {
                fragments[i] = createFragment(i, true);
            }
        }
        // Must follow the rebuild loop so the adapter receives the new instances; it is given the
        // current index to keep the visible page.
        swipeDelegate.replaceFragments(currentTab, new ArrayList<AbsFrameworkFragment>(Arrays
                .asList(fragments)));

        if (hasFragmentAt(0) && fragments[0] instanceof KtvMainFragment
        ) {
            if (kSingFlag) {
                ((KtvMainFragment) fragments[0]).setNeedRefresh(true);
            }
            ((KtvMainFragment) fragments[0]).afterSourceChanged(position);
        }
    }

    @Override
    public void requestDisallowIntercept() {
        // Asks the pager's parent to stop intercepting touches, so a horizontal gesture inside a
        // child is not taken by an outer container.
        if (viewPager != null && viewPager.getParent() != null) {
            viewPager.getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    /**
     * Header tab sizing depends on the selected index, so it is recomputed before the skin
     * refresh. Alive SkinAware children are refreshed as well; null slots fail the instanceof
     * test.
     */
    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        if (tabView != null) {
            tabView.setTabItemSizeAndMargin(this.currentTab);
            tabView.updateSkin();
        }
        for (AbsFrameworkFragment fragment : fragments) {
            if (fragment instanceof SkinAware && fragment.isAlive()) {
                ((SkinAware) fragment).updateSkin();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (tabView != null) {
            tabView.clearSelection();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * Called by a child through FragmentPageListener to put a different fragment into its own
     * slot. The parameter shadows the static currentTab.
     */
    @Override
    public void onPageSelected(final KtvSwipeBaseFragment fragment, int currentTab) {
        fragments[currentTab] = fragment;
        // Appending the class name gives the replacement a tag that differs from the previous one
        // in that slot. Each call appends again, so tags grow with repeated swaps.
        tabTags[currentTab] = tabTags[currentTab]+fragment.getClass().getSimpleName();
        swipeDelegate.replaceFragment(currentTab, fragment, tabTags[currentTab]);
        // Posting defers the resume to a later main-thread pass instead of running it inside this
        // call, after the adapter has been given the replacement.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                fragment.onFragmentResume();
            }
        });
    }

    private View downloadFootView;
    private KtvDialogFactory ktvHost;
    private FrameLayout headerLayout;

    /**
     * Reacts on the main thread to a download request; the show rules are those of
     * showDownloadEntry.
     */
    public void onEventMainThread(ShowDownloadEvent event){
        if(event!=null){
            showDownloadEntry();
        }
    }

    /**
     * Needs both the foot view and the host from onActivityCreated; otherwise nothing is cleared.
     * The view is shown only while KtvConstants.skipCheck is true. The show event fires only on a change
     * from GONE. Both flags are then cleared either way, so one call uses up the pending request.
     */
    public void showDownloadEntry(){
        if(downloadFootView!=null&& ktvHost != null){
            if(KtvConstants.skipCheck) {
                if(downloadFootView.getVisibility() == View.GONE){

                    EventTracker.onEvent(editMode, "ktv_app_download_suspended_window_show");
                }
                PreferenceUtil.putBoolean("key_show_main_download_view",true);
                downloadFootView.setVisibility(View.VISIBLE);
                ktvHost.getKtvTarget().onDownloadViewShown();
            }
            KtvConstants.skipCheck = false;
            PreferenceUtil.putBoolean("isGuideDownloadChangApp",false);
        }
    }

    /**
     * An enabled flag hides the footer and clears the persisted show flag. A disabled flag
     * restores the footer from that persisted flag, reporting a show each time it is made visible.
     */
    public void onEventMainThread(FlagValue event){
        if(event != null && downloadFootView != null){
            if(event.enabled){
                downloadFootView.setVisibility(View.GONE);
                PreferenceUtil.setBoolean("key_show_main_download_view",false);
            }else {
                if(PreferenceUtil.getBoolean("key_show_main_download_view",false)){
                    downloadFootView.setVisibility(View.VISIBLE);
                    EventTracker.onEvent(editMode, "ktv_app_download_suspended_window_show");
                }else {
                    downloadFootView.setVisibility(View.GONE);
                }
            }
        }
    }
}
