/*
 * Combines a local-music page and a downloaded-manager page under one title bar as two swipeable
 * tabs, and passes this container's lifecycle, key, skin and screen callbacks on to both.
 * onActivityCreated builds the delegates, tabs, downloading status bar, broadcast receiver and
 * EventBus subscription in that order, and onDestroyView undoes the receiver, bus and status bar
 * controller. Taps, swipes, new bundles and bus events that change the tab go through selectTab,
 * which keeps currentTab, child focus, the recovery guide and the title's right button in step.
 * The tabFragments array is shared state: refresh can detach the download page and set
 * needsEventBusRegister, and the next onPersistentFragmentRestart rebuilds that page. Two guide
 * bubbles are also handled here: one over the download tab when long audio changes, and a
 * download-entrance guide that needs both resume flags.
 */
package com.zaltatro.android.mymusic.localmusic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.audiobook.widget.ToastCommDownGuideView;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.DelegateHelper;
import com.zaltatro.android.common.delegate.SwipeDelegate;
import com.zaltatro.android.common.delegate.TitleDelegate;
import com.zaltatro.android.download.downloaded.DownloadedManagerFragment;
import com.zaltatro.android.download.downloaded.DownloadingStatusBar;
import com.zaltatro.android.download.downloading.statusbar.DownloadingStatusBarController;
import com.zaltatro.android.download.event.DownloadEvent;
import com.zaltatro.android.download.event.DownloadFlagEvent;
import com.zaltatro.android.download.event.DownloadRange;
import com.zaltatro.android.download.guide.GuidePresenter;
import com.zaltatro.android.download.tracker.MvBubbleTracker;
import com.zaltatro.android.mymusic.localmusic.backupRecovery.BackupRecoveryDialog;
import com.zaltatro.android.mymusic.localmusic.stats.LocalAudioStats;
import com.zaltatro.android.mymusic.localmusic.tabs.LocalMusicCallback;
import com.zaltatro.android.mymusic.localmusic.tabs.LocalTabChangeEvent;
import com.zaltatro.android.mymusic.localmusic.tabs.TabAwareFragment;
import com.zaltatro.android.mymusic.localmusic.recoveryguide.LocalMusicChangeEvent;
import com.zaltatro.android.mymusic.localmusic.recoveryguide.LocalMusicRecoveryManager;
import com.zaltatro.android.mymusic.program.LongAudioPreference;
import com.zaltatro.android.musiccloud.MusicCloudManager;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.Refreshable;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.NetworkChecker;
import com.zaltatro.common.skinpro.drawable.SkinDrawable;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.color.SkinResourceType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.utils.SkinColorUtils;
import com.zaltatro.common.skinpro.widget.SkinMainFramLyout;
import com.zaltatro.common.service.message.TaskDispatcher;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.framework.statistics.easytrace.TraceEvents;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.common.swipeTab.SwipeTabView;
import com.zaltatro.common.swipeTab.SwipeViewPage;
import com.zaltatro.common.useraccount.utils.SubscriptionUtils;
import com.zaltatro.common.useraccount.utils.UserAccountUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.ThreadUtils;
import com.zaltatro.framework.database.dao.LocalAudioDao;
import com.zaltatro.framework.mymusic.CloudPlaylistPrefs;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.setting.comment.SettingPreferences;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import de.greenrobot.event.EventBus;

import java.util.concurrent.TimeUnit;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

@FragmentId(id = 191330132)
public class LocalAudiosMainFragment extends DelegateFragment implements DelegateHelper.DelegateListener, Refreshable {
    /**
     * Positions of the two pages, used as indexes into tabTitles, tabTags and tabFragments;
     * LOCAL_TAB_INDEX is also the fallback whenever arguments carry no tab index.
     */
    public static int LOCAL_TAB_INDEX = 0;
    public static int DOWNLOAD_TAB_INDEX = 1;
    private final String logTag = "jdoe.localAudiosMain";
    private DownloadingStatusBarController downloadingPresenter;
    /**
     * Set when the title's right button has to start a login; the login-success broadcast then
     * opens the download history once and clears it.
     */
    private boolean waitingForLogin;

    /**
     * -1 means no tab has been selected yet, so the first selectTab call cannot return early on
     * the equality check.
     */
    private int currentTab = -1;  //当前选中的tab

    private final String[] tabTitles = new String[] {"本地", "下载"};
    private final String[] tabTags = new String[] {"fg_tag_local_music_main", "fg_tag_download_manager_main"};
    /**
     * Child pages by tab index; a slot is null until getLocalFragment or getDownloadFragment fills
     * it, and the download slot goes back to null after detachFragment until
     * recreateDownloadFragment runs.
     */
    private DelegateFragment[] tabFragments = new DelegateFragment[2];

    private SwipeTabView tabView;

    private SwipeDelegate swipeDelegate;
    SwipeDelegate.PageAdapter pageAdapter;
    private SwipeDelegate.PageManager pageManager;
    /**
     * Set by detachFragment once the download page has been removed; recreateDownloadFragment
     * checks and clears it, and onPersistentFragmentRestart reads it first to learn that the page
     * was rebuilt.
     */
    private boolean needsEventBusRegister;

    private GuidePresenter downloadGuide;
    /**
     * isResumed follows onResume/onPause and isVisibleToUser follows
     * onFragmentResume/onFragmentPause; updateDownloadGuide shows nothing unless both are true.
     */
    private boolean isResumed;
    private boolean isVisibleToUser; //fragment当前是否在前台
    ToastCommDownGuideView downloadGuideView;
    /**
     * guideSubscription is the pending count query for the long-audio bubble and
     * timeoutSubscription is its 10-second auto-hide; hideDownloadGuide cancels both.
     */
    private Subscription guideSubscription;
    private Subscription timeoutSubscription;
    private DownloadingStatusBar downloadingStatusBar;
    private SkinMainFramLyout mainFrameLayout;

    /**
     * The layout is inflated without attaching to the container, because the framework attaches
     * the returned view itself.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.an0, container, false);
    }

    public void onFragmentFirstStart() {
        super.onFragmentFirstStart();
        // swipeDelegate is created in initTabs, so a first start that arrives before
        // onActivityCreated is not forwarded.
        if (swipeDelegate != null) {
            swipeDelegate.notifyFirstStart();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Delegates must exist before the title delegate and the tabs are used, which is why this
        // call comes first.
        initDelegates();
        getTitleDelegate().initTitleBar();
        getTitleDelegate().setupBackButton();
        getTitleDelegate().setBackVisibility(View.GONE);
        updateBackground();
        initTabs(savedInstanceState);

        initDownloadingBar();

        // initTabs has already set currentTab from the arguments through initTabIndex, so the
        // value is saved and currentTab is reset to -1. That makes selectTab do its full work
        // (leave-tab hook, change event, focus, title state) instead of returning early because
        // currentTab already equals the target.
        int initialTab = currentTab;
        currentTab = -1;
        selectTab(initialTab);
        // Runs after selectTab so that updateTitleDownloadState sees the final currentTab.
        setupTitleBar();
        registerReceiver();
        registerEventBus();

        if (DebugLog.DEBUG) {
            DebugLog.log(logTag, "onActivityCreated");
        }

        // If the MV bubble tracker reports a bubble as already shown, the download tab is flagged
        // through selectDownloadTab.
        checkDownloadStatus();

        ThreadUtils.runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                // The preference write runs on a worker thread so it stays off the UI thread
                // during view setup.
                CloudPlaylistPrefs.getInstance().setLocalRecoveryDialogState(0);
            }
        });
    }

    /**
     * The work is posted to the view's queue, and getView() is checked again inside the runnable
     * because the view can be gone by the time it runs. Below API 19 the status bar height is
     * taken off the screen height: a 1080x1920 screen with a 50px bar gives a draw rect of
     * 0,0,1080,1870. From API 19 on, the full height is used, and if reading the bar height
     * throws, barHeight stays 0.
     */
    private void updateBackground() {
        if (getView() != null) {
            getView().post(new Runnable() {
                @Override
                public void run() {
                    if (getView() != null) {
                        SkinDrawable drawable = SkinManager2.getInstance().getDrawable(SkinResourceType.MAIN);
                        int[] point = DisplayUtils.getScreenSize(KGCommonApplication.getContext());
                        int barHeight = 0;
                        if (Build.VERSION.SDK_INT < 19) {
                            try {
                                barHeight = DisplayUtils.getStatusBarHeight(KGCommonApplication.getContext());
                            } catch (Exception e) {
                                DebugLog.logError(e);
                            }
                        }
                        drawable.setDrawRect(new Rect(0, 0, point[0], point[1] - barHeight), 3);
                        getView().setBackgroundDrawable(drawable);
                    }
                }
            });

        }

    }

    /**
     * Maps each registered action to its reaction: a stat record, the long-audio guide bubble, the
     * download-tab flag, or the pending download-history navigation after login.
     */
    private BroadcastReceiver localAudioReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.zaltatro.android.action.local_audio_change".equals(action)
                    || "com.zaltatro.android.action.local_audio_sort_type_changed".equals(action)) {
                // "change_tab" defaults to -1 when absent, and only the value 1 records a stat, so
                // other sort or change broadcasts are just logged.
                int tab = intent.getIntExtra("change_tab", -1);
                if (DebugLog.DEBUG) {
                    DebugLog.log(logTag, "onReceive." + action+"||"+tab);
                }

                if (tab == 1) {
                    LocalAudioStats.getInstance().record(3L);
                }
            } else if ("com.zaltatro.android.action.download_program_complete".equals(action)
                    || "com.zaltatro.android.action.local_program_audio_change".equals(action)) {
                showDownloadGuide();
            } else if ("com.zaltatro.android.action.download_mv_complete".equals(action)) {
                selectDownloadTab();
            } else if ("com.zaltatro.android.user_login_success".equals(intent.getAction())
                    && UserPrefs.getValidUserId() != 0) {
                if (waitingForLogin) {
                    NavigationUtils.startDownloadHistoryFragment(LocalAudiosMainFragment.this, getSourcePath() + "/右上角下载历史漫游");
                    waitingForLogin = false;
                }
            }
        }
    };

    private void registerReceiver() {
        // These six actions must match the branches in onReceive; an action added here without a
        // branch would be received and ignored.
        IntentFilter f = new IntentFilter();
        f.addAction("com.zaltatro.android.action.local_audio_change");
        f.addAction("com.zaltatro.android.action.local_audio_sort_type_changed");
        f.addAction("com.zaltatro.android.action.download_program_complete");
        f.addAction("com.zaltatro.android.action.local_program_audio_change");
        f.addAction("com.zaltatro.android.action.download_mv_complete");
        f.addAction("com.zaltatro.android.user_login_success");
        BroadcastHelper.register(this.localAudioReceiver, f);
    }

    private void unregisterReceiver() {
        BroadcastHelper.unregister(localAudioReceiver);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering in onDestroyView pairs with registering in onActivityCreated, so a
        // recreated view registers again; the EventBus helpers check isRegistered, so repeats are
        // harmless.
        unregisterReceiver();
        unregisterEventBus();
        if (DebugLog.DEBUG) {
            DebugLog.log(logTag, "onDestroyView");
        }
        if (downloadingPresenter != null) {
            downloadingPresenter.onDestroy();
        }

    }

    private void initTabIndex() {
        // Starts at the local tab and lets the "BUNDLE_KEY_SWITCH_TAB_INDEX" argument override it;
        // this runs at the end of initTabs, after styleTabs has already read currentTab.
        this.currentTab = LOCAL_TAB_INDEX;
        Bundle args = getArguments();
        if (args != null) {
            this.currentTab = args.getInt("BUNDLE_KEY_SWITCH_TAB_INDEX", LOCAL_TAB_INDEX);
        }
    }

    private void initTabs(Bundle savedInstanceState) {
        // The tab view, pager, delegate, page adapter and listener are wired in sequence; the tab
        // index is read only at the end, and that index picks the starting page without animation.
        tabView = (SwipeTabView) findViewById(com.zaltatro.common.R.id.title_bar_tab_view);
        final SwipeViewPage viewPage = (SwipeViewPage) findViewById(R.id.dsl);
        tabView.setTabIndicatorColor(getResources().getColor(R.color.a63));
        tabView.setHideIndicator(true);
        tabView.setBottomLineVisible(false);
        tabView.setVisibility(View.VISIBLE);

        //1. 创建SwipeDelegate
        swipeDelegate = new SwipeDelegate(this, this);
        //2. 和SwipeTabView绑定
        swipeDelegate.attach(tabView, viewPage);
        pageManager = swipeDelegate.getPageManager();
        // With caching on, pages that have been created are kept instead of being rebuilt on every
        // swipe.
        pageManager.setCacheEnabled(true);
        //3. 设置页面数量
        swipeDelegate.setPageCount(tabTags.length);
        //4。创建PageAdapter
        pageAdapter = new SwipeDelegate.PageAdapter();
        swipeDelegate.setScrollEnabled(true);
        swipeDelegate.setAnimationEnabled(false);

        // Pages are added in index order, local first and download second, matching the
        // LOCAL_TAB_INDEX and DOWNLOAD_TAB_INDEX constants used everywhere else.
        pageAdapter.addPage(getLocalFragment(savedInstanceState), tabTitles[LOCAL_TAB_INDEX], tabTags[LOCAL_TAB_INDEX]);
        // recreate is false here, so a download page restored from saved state is reused instead
        // of replaced.
        pageAdapter.addPage(getDownloadFragment(savedInstanceState, false), tabTitles[DOWNLOAD_TAB_INDEX], tabTags[DOWNLOAD_TAB_INDEX]);

        swipeDelegate.setAdapter(pageAdapter, LOCAL_TAB_INDEX);
        styleTabs(tabView);
        adjustTabMargins();

        //设置tab的点击监听
        tabView.setOnTabSelectedListener(new SwipeTabView.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int index) {
                // Indices outside 0..1 are ignored, so a tap that does not map to a page changes
                // nothing.
                if (index < LOCAL_TAB_INDEX || index > DOWNLOAD_TAB_INDEX) {
                    return;
                }

                // The pager is moved first and then selectTab runs; if the page change also comes
                // back through onPageSelected, selectTab's equality check makes that second call a
                // no-op.
                viewPage.setCurrentItem(index);
                selectTab(index);
            }
        });

        initTabIndex();
        swipeDelegate.setCurrentPage(currentTab, false);

    }

    private void initDownloadingBar() {
        // The controller takes the status bar and the frame layout and owns their updates; it is
        // told about lifecycle changes in onStart/onStop/onResume/onPause/onDestroy below.
        mainFrameLayout = (SkinMainFramLyout) findViewById(R.id.hqt);
        downloadingStatusBar = (DownloadingStatusBar) findViewById(R.id.hqu);
        downloadingPresenter = new DownloadingStatusBarController(this, downloadingStatusBar, mainFrameLayout);
        downloadingPresenter.refreshDownloadStatus(true);
    }

    private void adjustTabMargins() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tabView.getLayoutParams();
        // The tab strip gets 100dp side margins on both sides; on a 3x-density screen that is
        // about 300px each side.
        int value = DisplayUtil.dip2px(KGCommonApplication.getContext(), 100f);
        params.setMargins(value, 0, value, 0);
    }

    private void styleTabs(SwipeTabView tabView) {
        // The null check lets onSkinAllChanged call this before the tabs exist.
        if (tabView == null) {
            return;
        }
        tabView.setBackgroundColor(0);
        tabView.setTabStyle(R.color.a44, R.drawable.a2a, Gravity.CENTER);
        // While currentTab is still -1 during first setup, the highlighted tab falls back to the
        // local tab.
        tabView.setCurrentTab(currentTab < LOCAL_TAB_INDEX ? LOCAL_TAB_INDEX : currentTab);
        tabView.setTabIndicatorColor(SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET));

        // Unselected tab text uses the title primary color at half alpha, and the selected tab
        // uses it at full alpha.
        tabView.setTabItemColor(DisplayUtil.createColorStateList(SkinColorUtils.withAlpha(SkinManager2.getInstance().getColor(SkinColorType.TITLE_PRIMARY_COLOR), 0.5f), SkinManager2.getInstance().getColor(SkinColorType.TITLE_PRIMARY_COLOR)));
    }


    private DelegateFragment getLocalFragment(Bundle savedInstanceState) {
        //重建时从FragmentManager中找回已保存的实例
        if (savedInstanceState != null) {
            // On recreation the child is looked up by its tag in the child FragmentManager, so the
            // restored instance keeps its state instead of a duplicate being created.
            tabFragments[LOCAL_TAB_INDEX] = (DelegateFragment) getChildFragmentManager().findFragmentByTag(tabTags[LOCAL_TAB_INDEX]);
        }

        if (tabFragments[LOCAL_TAB_INDEX] == null) {
            LocalMusicMainFragment fragment = new LocalMusicMainFragment();
            tabFragments[LOCAL_TAB_INDEX] = fragment;
            // When this fragment has arguments, that same Bundle is given to the child, so
            // "is_wrapper_mode" is also written into this fragment's own arguments.
            Bundle args = getArguments() == null ? new Bundle() : getArguments();
            args.putBoolean("is_wrapper_mode", true);
            tabFragments[LOCAL_TAB_INDEX].setArguments(args);
        }
        // If this container has already had its first start, the child is told to trigger its own
        // first start, because the container will not pass that call on again.
        if (isFragmentFirstStartInvoked()) {
            tabFragments[LOCAL_TAB_INDEX].setInvokeFragmentFirstStartBySelf();
        }

        return tabFragments[LOCAL_TAB_INDEX];
    }

    //新建和重建
    private DelegateFragment getDownloadFragment(Bundle savedInstanceState, boolean recreate) {
        //重建时从FragmentManager中找回已保存的实例
        if (savedInstanceState != null) {
            // With recreate true a new DownloadedManagerFragment replaces any existing one;
            // recreateDownloadFragment uses this with null saved state. The child gets this
            // fragment's own arguments as they are, including null.
            tabFragments[DOWNLOAD_TAB_INDEX] = (DelegateFragment) getChildFragmentManager().findFragmentByTag(tabTags[DOWNLOAD_TAB_INDEX]);
        }

        if (tabFragments[DOWNLOAD_TAB_INDEX] == null || recreate) {
            DownloadedManagerFragment fragment = new DownloadedManagerFragment();
            tabFragments[DOWNLOAD_TAB_INDEX] = fragment;
            Bundle args = getArguments();
            tabFragments[DOWNLOAD_TAB_INDEX].setArguments(args);
        }
        if (isFragmentFirstStartInvoked()) {
            tabFragments[DOWNLOAD_TAB_INDEX].setInvokeFragmentFirstStartBySelf();
        }

        return tabFragments[DOWNLOAD_TAB_INDEX];

    }

    /**
     * Called by onPageChanged after a swipe; it syncs the tab strip highlight and then runs the
     * shared selection logic.
     */
    public void onPageSelected(int position) {
        if (DebugLog.DEBUG) {
            DebugLog.log(logTag, "1 onPageSelected:" + position);
        }

        tabView.setCurrentTab(position);
        selectTab(position);
    }

    void selectTab(int tab) {
        // Repeated selections of the current tab do nothing, which also stops loops between the
        // tab listener and page callbacks.
        if (this.currentTab == tab) {
            return;
        }
        // The local page hears that it is being left before currentTab changes.
        if (this.currentTab == LOCAL_TAB_INDEX && tabFragments[LOCAL_TAB_INDEX] instanceof LocalMusicMainFragment) {
            ((LocalMusicMainFragment) tabFragments[LOCAL_TAB_INDEX]).onLeaveTab();
        }

        this.currentTab = tab;
        // The change event is posted before child focus is updated, so subscribers run while focus
        // still reflects the previous tab.
        EventBus.getDefault().post(new LocalTabChangeEvent());
        notifyTabFragments(currentTab);
        if (tab != LOCAL_TAB_INDEX) {
            // Any tab other than local dismisses the local recovery guide.
            LocalMusicRecoveryManager.getInstance().dismissGuide(false);
        }
        if (tab == DOWNLOAD_TAB_INDEX) {
            // Entering the download tab calls setTabVisible(false) on it through
            // updateDownloadTabVisibility, undoing what selectDownloadTab set, and records a page
            // trace.
            updateDownloadTabVisibility();
            BackgroundServiceUtil.trace(EasyTraceEvent.DOWNLOAD_PAGE,"/下载管理");
        }

        if (tab == LOCAL_TAB_INDEX) {
            // Returning to the local tab disables the title's right button; DownloadFlagEvent can
            // enable it again.
            updateTitleDownloadState(false);
        }
    }

    public void notifyTabFragments(int focusPosition) {
        // Each TabAwareFragment child gets focus true only at focusPosition and false everywhere
        // else; null and other children are skipped, and a focusPosition of -1 unfocuses every
        // child.
        for (int i = 0; i < tabFragments.length; i++) {
            DelegateFragment fragment = tabFragments[i];
            if (i != focusPosition) {
                if (fragment instanceof TabAwareFragment) {
                    ((TabAwareFragment) fragment).setTabFocused(false);
                }
            } else {
                if (fragment instanceof TabAwareFragment) {
                    ((TabAwareFragment) fragment).setTabFocused(true);
                }
            }
        }
    }

    //长音频下载完成或变化时，在下载tab上显示引导气泡
    private void showDownloadGuide() {
        // The preference flag is cleared right after the bubble is shown, so it appears at most
        // once until that preference is set again.
        if (!LongAudioPreference.getInstance().isShowMoveGuide()) {
            return;
        }
        // Needs a visible hint, an existing guide view that is not already visible, and no count
        // query still in flight.
        if (getUserVisibleHint() && downloadGuideView != null && downloadGuideView.getVisibility() != View.VISIBLE) {
            if (SubscriptionUtils.isSubscribed(guideSubscription)) {
                return;
            }
            guideSubscription = rx.Observable.create(new rx.Observable.OnSubscribe<Integer>() {
                @Override
                public void call(Subscriber<? super Integer> subscriber) {
                    // The count is read on the io scheduler, and the filter drops zero, so no
                    // bubble appears when no local audio rows exist.
                    int count = LocalAudioDao.getCount();
                    subscriber.onNext(count);
                    subscriber.onCompleted();
                }
            }).subscribeOn(Schedulers.io()).filter(new Func1<Integer, Boolean>() {
                @Override
                public Boolean call(Integer integer) {
                    return integer > 0;
                }
            }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Integer>() {
                @Override
                public void call(Integer integer) {
                    // The bubble is anchored to the tab view at index 1, the download tab, and
                    // becomes visible in a posted runnable, after alignment has been applied.
                    TextView textView = tabView.getTabView(1);
                    RelativeLayout root = (RelativeLayout) getView();
                    downloadGuideView.setAnchor(textView, root);
                    downloadGuideView.alignCenter();
                    downloadGuideView.post(new Runnable() {
                        @Override
                        public void run() {
                            downloadGuideView.setVisibility(View.VISIBLE);
                            LongAudioPreference.getInstance().setShowMoveGuide(false);
                        }
                    });
                }
            });
            // Each call cancels the previous timeout and starts a new 10-second one, so the bubble
            // hides 10 seconds after the latest trigger.
            SubscriptionUtils.unsubscribe(timeoutSubscription);
            //自动隐藏
            timeoutSubscription = rx.Observable.just("").delay(10, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<String>() {
                @Override
                public void call(String s) {
                    hideDownloadGuide();
                }
            });
        }
    }

    private void hideDownloadGuide() {
        // Subscriptions are cancelled only when the bubble is actually visible; a hidden bubble
        // leaves a pending query alone.
        if (downloadGuideView != null && downloadGuideView.getVisibility() == View.VISIBLE) {
            downloadGuideView.setVisibility(View.GONE);
            SubscriptionUtils.unsubscribe(timeoutSubscription);
            SubscriptionUtils.unsubscribe(guideSubscription);
        }
    }

    @Override
    public void onBeforeEnterFragmentCallback(boolean fromCloseDance) {
        super.onBeforeEnterFragmentCallback(fromCloseDance);
        // Only children that exist and are alive receive the callback.
        if (tabFragments == null) {
            return;
        }
        for (DelegateFragment fragment : tabFragments) {
            if (fragment == null || !fragment.isAlive()) {
                continue;
            }
            fragment.onBeforeEnterFragmentCallback(fromCloseDance);
        }
    }

    @Override
    public void refresh() {
        // Refreshable children refresh themselves; a download child that is not Refreshable but is
        // alive is detached instead, which flags a rebuild for the next persistent restart.
        for (int i = 0; i < tabFragments.length; i++) {
            DelegateFragment fragment = tabFragments[i];
            if (fragment instanceof Refreshable) {
                ((Refreshable) fragment).refresh();
            } else if (i == DOWNLOAD_TAB_INDEX && fragment != null && fragment.isAlive() && pageManager != null) {
                detachFragment(DOWNLOAD_TAB_INDEX);
            }
        }

        // After refreshing, the view jumps back to the local tab without animation.
        if (currentTab != LOCAL_TAB_INDEX) {
            swipeDelegate.setCurrentPage(LOCAL_TAB_INDEX, false);
        }

        if (downloadingPresenter != null) {
            downloadingPresenter.pauseExposure();
        }

        // The download tab flag is cleared, the MV bubble history is reset and the entrance guide
        // is hidden, so a refreshed page starts without download hints.
        updateDownloadTabVisibility();
        MvBubbleTracker.getInstance().clearShown();
        dismissDownloadGuide();
    }

    @Override
    public void onPersistentFragmentRestart() {
        super.onPersistentFragmentRestart();
        // The flag has to be read before recreateDownloadFragment clears it.
        boolean downloadRebuilt = needsEventBusRegister;
        recreateDownloadFragment();
        Bundle arguments = getArguments() == null ? new Bundle() : getArguments();
        if (DebugLog.DEBUG) {
            DebugLog.log(logTag, "onPersistentFragmentRestart");
        }
        for (int i = 0; i < tabFragments.length; i++) {
            DelegateFragment fragment = tabFragments[i];
            // A freshly rebuilt download child gets the restart call even if it is not
            // Refreshable; other non-Refreshable children are skipped.
            if (fragment instanceof Refreshable || (downloadRebuilt && i == DOWNLOAD_TAB_INDEX && fragment != null)) {
                fragment.onPersistentFragmentRestart();
            }
        }

        // A restart without the index argument returns to the local tab; with it, it switches
        // without animation.
        int tabIndex = arguments.getInt("BUNDLE_KEY_SWITCH_TAB_INDEX", LOCAL_TAB_INDEX);
        if (tabIndex != currentTab) {
            swipeDelegate.setCurrentPage(tabIndex, false);
        }

        if (downloadingPresenter != null) {
            downloadingPresenter.resetExposeTrace();
        }

        checkDownloadStatus();
        // The download status check and the entrance guide run again after a persistent restart,
        // using the usual resume and visibility gates.
        updateDownloadGuide();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key events go to the current tab's child when there is one; otherwise the default
        // handling applies.
        if (tabFragments[currentTab] != null) {
            return tabFragments[currentTab].onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        updateBackground();
        styleTabs(tabView);
        for (DelegateFragment fragment : tabFragments) {
            // Only LocalMusicCallback children that have a view are told about the skin change.
            if (fragment instanceof LocalMusicCallback && fragment.getView() != null) {
                ((LocalMusicCallback) fragment).onSkinChanged();
            }
        }

        if (mainFrameLayout != null) {
            // The frame's background is cleared before updateSkin so it redraws with the new skin.
            mainFrameLayout.setBackgroundDrawable(null);
            mainFrameLayout.updateSkin();
        }
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // The flag is set before updateDownloadGuide, because the guide needs both isVisibleToUser
        // and isResumed.
        isVisibleToUser = true;
        updateDownloadGuide();
        if (DebugLog.DEBUG) {
            DebugLog.log(logTag, "onFragmentResume");
        }
        for (DelegateFragment fragment : tabFragments) {
            // Children are forwarded the resume only after their activity is created, so a page
            // that is not set up yet is skipped.
            if (fragment == null || !fragment.isActivityCreated()) {
                continue;
            }
            fragment.onFragmentResume();
        }
        for (int i = 0; i < tabFragments.length; i++) {
            DelegateFragment fragment = tabFragments[i];
            // Focus is given again to the current tab's child on each resume, and the other
            // children are left as they were.
            if (i == currentTab && fragment instanceof TabAwareFragment) {
                ((TabAwareFragment) fragment).setTabFocused(true);
            }
        }
        if (downloadingPresenter != null) {
            downloadingPresenter.onStart();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Whichever of onResume and onFragmentResume arrives second is the one whose
        // updateDownloadGuide call can pass both flags.
        isResumed = true;
        updateDownloadGuide();
        if (DebugLog.DEBUG) {
            DebugLog.log(logTag, "onResume");
        }
        if (downloadingPresenter != null) {
            downloadingPresenter.onResume();
        }
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        // Clearing the flag stops updateDownloadGuide from showing anything while the page is in
        // the background.
        isVisibleToUser = false;
        if (DebugLog.DEBUG) {
            DebugLog.log(logTag, "onFragmentPause");
        }
        for (DelegateFragment fragment : tabFragments) {
            if (fragment == null || !fragment.isAlive()) {
                continue;
            }
            fragment.onFragmentPause();
        }
        if (downloadingPresenter != null) {
            downloadingPresenter.onStop();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // isResumed is cleared so the guide gate closes until the next onResume.
        isResumed = false;
        if (DebugLog.DEBUG) {
            DebugLog.log(logTag, "onPause");
        }
        if (downloadingPresenter != null) {
            downloadingPresenter.onPause();
        }
    }

    @Override
    public void onNewBundle(Bundle args) {
        super.onNewBundle(args);
        if (DebugLog.DEBUG) {
            DebugLog.log(logTag, "onNewBundle");
        }
        if (args != null) {
            // -1 means no switch was asked for; negative values are ignored, and an index equal to
            // currentTab causes no page change.
            int tabIndex = args.getInt("BUNDLE_KEY_SWITCH_TAB_INDEX", -1);
            if (tabIndex >= LOCAL_TAB_INDEX && tabIndex != currentTab) {
                if (swipeDelegate != null) {
                    //根据tabIndex参数强制切换页面
                    swipeDelegate.setCurrentPage(tabIndex, false);
                }
            }
            //分发到第一个tab
            if (tabFragments.length > 0) {
                // The whole bundle is always passed to the first slot, the local page, whether or
                // not a tab switch happened.
                tabFragments[0].onNewBundle(args);
            }
        }
    }

    @Override
    public void onScreenStateChanged(int screenState) {
        super.onScreenStateChanged(screenState);
        if (DebugLog.DEBUG) {
            DebugLog.log(logTag, "onScreenStateChanged");
        }
        // Screen state is forwarded only to children that exist and are alive.
        if (tabFragments == null) {
            return;
        }
        for (AbsFrameworkFragment tabPage : tabFragments) {
            if (tabPage != null && tabPage.isAlive()) {
                tabPage.onScreenStateChanged(screenState);
            }
        }
    }


    @Override
    public void onFragmentStop() {
        super.onFragmentStop();
        if (DebugLog.DEBUG) {
            DebugLog.log(logTag, "onFragmentStop");
        }
        if (tabFragments == null) {
            return;
        }

        // The stop callback reaches only live children; null slots and dead pages are skipped.
        for (AbsFrameworkFragment tabPage : tabFragments) {
            if (tabPage != null && tabPage.isAlive()) {
                tabPage.onFragmentStop();
            }
        }
    }


    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The visibility hint goes on to the delegate so the pager pages can follow it; before
        // initTabs the delegate is null and only the base class is updated.
        if (swipeDelegate != null) {
            swipeDelegate.setUserVisibleHint(isVisibleToUser);
        }
        if (DebugLog.DEBUG) {
            DebugLog.log(logTag, "setUserVisibleHint:" + isVisibleToUser);
        }
    }

    private LocalMusicMainFragment findLocalMusicFragment() {
        LocalMusicMainFragment localMusicFragment = null;
        // Returns the first LocalMusicMainFragment in tabFragments, or null when the local slot is
        // empty.
        if (tabFragments != null) {
            for (DelegateFragment fragment : tabFragments) {
                if (fragment instanceof LocalMusicMainFragment) {
                    localMusicFragment = (LocalMusicMainFragment) fragment;
                    break;
                }
            }
        }
        return localMusicFragment;
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageChanged(int position) {
        // Page-tracking failures are swallowed so they cannot block the tab selection that
        // follows.
        try {
            DataCollector.getInstance().trackPage(this);
        } catch (Throwable ignore) {
        }

        onPageSelected(position);
    }

    @Override
    public void onPageReselected(int arg0) {

    }

    public void onEventMainThread(LocalMusicChangeEvent event) {
        LocalMusicMainFragment local = findLocalMusicFragment();
        // Events count only once the local page exists and has content ready.
        if (event != null && local != null && local.isContentReady()) {
            SwipeTabView tabView = this.tabView;
            if (tabView == null || tabView.getCurrentItem() != LOCAL_TAB_INDEX) { //只在本地tab展示引导气泡
                return;
            }
            // changeType 1 shows the recovery guide directly; changeType 2 also needs a visible
            // title and a sync state of 0 or 3, or a cloud state of 1, and then lets the manager
            // decide.
            if (event.changeType == 1) {
                LocalMusicRecoveryManager.getInstance().showGuide(this);
            } else if (event.changeType == 2 && getTitleDelegate() != null && getTitleDelegate().isTitleVisible()
                    && (MusicCloudManager.getSyncState() == 0
                    || MusicCloudManager.getSyncState() == 3
                    || MusicCloudManager.getInstance().getMusicCloudState() == 1)) {
                LocalMusicRecoveryManager.getInstance().checkAndShowGuide(this);
            }
        }
    }

    public void onEventMainThread(DownloadFlagEvent event) {
        if (event != null) {
            // The event's flag enables or disables the title's right button directly.
            updateTitleDownloadState(event.flag);
        }
    }

    public void onEventMainThread(DownloadEvent event) {
        if (event != null) {
            // Any download event re-runs the entrance-guide gates.
            updateDownloadGuide();
        }
    }

    public void onEventMainThread(DownloadRange event) {
        if (event == null) {
            return;
        }
        // start selects the outer tab and end selects the inner page of that child's own delegate;
        // for example start 1 and end 2 switches to the download tab and then moves its inner
        // pager to page 2, skipping moves already in place.
        if (currentTab != event.start && swipeDelegate != null) {
            swipeDelegate.setCurrentPage(event.start, false);
        }
        //遍历子Tab的SwipeDelegate进行设置
        if (tabFragments[event.start] != null && tabFragments[event.start].isAlive() && tabFragments[event.start]
                .getSwipeDelegate() != null) {
            SwipeDelegate delegate = tabFragments[event.start].getSwipeDelegate();
            if (delegate.getCurrentPage() != event.end) {
                delegate.setCurrentPage(event.end, false);
            }
        }
    }

    private void checkDownloadStatus() {
        // An MV bubble that has already been shown flags the download tab.
        if (MvBubbleTracker.getInstance().hasShown()) {
            selectDownloadTab();
        }
    }

    private void updateDownloadTabVisibility() {
        // setTabVisible(false) is called only when the download tab currently reports itself as
        // visible.
        if (tabView.isTabVisible(DOWNLOAD_TAB_INDEX)) {
            tabView.setTabVisible(DOWNLOAD_TAB_INDEX, false, 0);
        }
    }

    private void selectDownloadTab() {
        // This does not switch pages; it only calls setTabVisible(true) on the download tab while
        // that tab is not the current one.
        if (currentTab != DOWNLOAD_TAB_INDEX) {
            tabView.setTabVisible(DOWNLOAD_TAB_INDEX, true, 0);
        }
    }


    private void updateDownloadGuide() {
        // The gates run in order: no backup dialog showing, both resume flags, no newer guide
        // shown, and not shown before.
        if (BackupRecoveryDialog.isShowing) {
            return;
        }
        if (!isResumed || !isVisibleToUser) {
            return;
        }

        // 新手引导弹窗出现后，不再展示气泡
        if (GuidePresenter.guideShown) {
            return;
        }

        // 已展示过，不再出现
        if (SettingPreferences.getInstance().isDownloadEntranceGuideShown()) {
            return;
        }

        // 已经在下载tab，不再出现
        if (currentTab == DOWNLOAD_TAB_INDEX ||
                (swipeDelegate != null && swipeDelegate.getCurrentPage() == DOWNLOAD_TAB_INDEX)) {
            SettingPreferences.getInstance().setDownloadEntranceGuideShown(true);
            return;
        }

        // The presenter is created once, lazily, from the current context and view, and reused
        // after that.
        if (downloadGuide == null) {
            downloadGuide = new GuidePresenter(getContext(), getView());
        }

        downloadGuide.showGuide();
    }

    private void dismissDownloadGuide() {
        if (downloadGuide != null) {
            downloadGuide.hideGuide();
        }
    }

    private void detachFragment(int position) {
        // Does nothing unless the page manager holds a fragment at that position; when it does, it
        // sets the rebuild flag, removes the page and nulls the slot.
        if (pageManager.hasFragment(position)) {
            needsEventBusRegister = true;
            pageAdapter.removePage(tabFragments[position], tabTitles[position], tabTags[position]);
            pageManager.replaceFragment(position, null, tabTags[position]);
            tabFragments[position] = null;
        }
    }

    private void setupTitleBar() {
        TitleDelegate titleDelegate = getTitleDelegate();
        // The click stores the account type, then shows a network error and stops if offline, so
        // the traces at the end run only when a network is available. Logged-in users go straight
        // to the history page; others start a login, and the receiver finishes the navigation.
        titleDelegate.setOnRightClickListener(new TitleDelegate.OnRightClickListener() {
            @Override
            public void onRightClick(View v) {
                SettingPreferences.getInstance().setShowDownloadGuide(UserAccountUtils.getAccountType(KGCommonApplication.getContext()));
                if (!NetworkChecker.isNetworkAvailable()) {
                    NetworkChecker.showError(1002);
                    return;
                }
                if (UserPrefs.getValidUserId() != 0) {
                    NavigationUtils.startDownloadHistoryFragment(LocalAudiosMainFragment.this, getSourcePath() + "/右上角下载历史漫游");
                } else {
                    waitingForLogin = true;
                    com.zaltatro.common.base.FragmentLauncher.startLogin(LocalAudiosMainFragment.this, "下载");
                }

                TaskDispatcher.dispatch(new EasyTraceTask(getActivity(), TraceEvents.BI_EVENT));
                EasyTraceTask task = new EasyTraceTask(EasyTraceKeys.DOWNLOAD_HISTORY);
                task.setFt("下载历史");
                StatisticsReporter.report(task);
            }
        });
        titleDelegate.setTitle("下载历史");
        titleDelegate.getRightTextView().setPadding(0, 0, DisplayUtils.dipToPx(getContext(), 12), 0);
        titleDelegate.getRightTextView().getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
        titleDelegate.getRightTextView().setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        titleDelegate.getRightTextView().setContentDescription(getString(com.zaltatro.common.R.string.accessibility_download_history));
        // The right button starts enabled only when the download tab is selected.
        updateTitleDownloadState(currentTab == DOWNLOAD_TAB_INDEX);
    }

    private void updateTitleDownloadState(boolean enable) {
        if (getTitleDelegate() != null) {
            getTitleDelegate().setRightEnabled(enable);
        }
    }

    private void registerEventBus() {
        // The isRegistered checks make register and unregister safe to call more than once across
        // view recreations.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void unregisterEventBus() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    private void recreateDownloadFragment() {
        // Runs only after detachFragment: a new download page is created, added back to the
        // adapter, and put into the page manager at the same position and tag.
        if (needsEventBusRegister) {
            needsEventBusRegister = false;

            //新建 DownloadedManagerFragment 覆盖默认下载管理子页面
            tabFragments[DOWNLOAD_TAB_INDEX] = getDownloadFragment(null, true);
            pageAdapter.addPage(tabFragments[DOWNLOAD_TAB_INDEX], tabTitles[DOWNLOAD_TAB_INDEX], tabTags[DOWNLOAD_TAB_INDEX]);
            pageManager.replaceFragment(DOWNLOAD_TAB_INDEX, tabFragments[DOWNLOAD_TAB_INDEX], tabTags[DOWNLOAD_TAB_INDEX]);
        }
    }

}
