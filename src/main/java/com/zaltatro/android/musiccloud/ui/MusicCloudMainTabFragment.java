/*
 * Builds the music cloud screen: a collapsible header, a title bar whose search button appears
 * once the header scrolls past half its height, and a swipe pager of up to two tab fragments that
 * get scroll and lifecycle calls forwarded from here. onViewCreated runs a fixed sequence (guide
 * flag, guide dialog check, tab data and registrations, page setup, auto-backup check), and
 * onDestroyView undoes the registrations and subscriptions. Upload and backup counts are computed
 * on RxJava io threads and applied on the main thread to the uploading status view and the second
 * tab's hint. EventBus events drive refreshes and the playlist and local-song sync after a
 * selection, and a logout broadcast finishes the page.
 */
package com.zaltatro.android.musiccloud.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.app.player.PlayerFragment;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.SwipeDelegate;
import com.zaltatro.android.common.delegate.DelegateHelper;
import com.zaltatro.android.common.delegate.TitleDelegate;
import com.zaltatro.android.musiccloud.MusicCloudSelection;
import com.zaltatro.android.musiccloud.MusicCloudUploadManager;
import com.zaltatro.android.musiccloud.upload.MusicCloudQuotaChecker;
import com.zaltatro.android.musiccloud.bean.MusicCloudFile;
import com.zaltatro.android.musiccloud.bean.MusicCloudUploadFile;
import com.zaltatro.android.musiccloud.procotol.MusicCloudSyncPlaylistProtocol;
import com.zaltatro.android.musiccloud.ui.batch.CloudUploadHelper;
import com.zaltatro.android.musiccloud.widget.MusicCloudUploadingStatusView;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.app.fanxing.live.util.RxUtils;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.utils.SkinColorUtils;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.swipeTab.SwipeTabView;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ThreadUtils;
import com.zaltatro.common.utils.FavTagHelper;
import com.zaltatro.framework.mymusic.CloudPlaylistPrefs;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvents;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.ktv.android.common.widget.KtvScrollableLayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@com.zaltatro.common.base.FragmentId(id = 421572254)
public class MusicCloudMainTabFragment extends DelegateFragment implements View.OnClickListener, DelegateHelper.DelegateListener {
    /**
     * Set in initTabData from the "key_from" argument, then passed to the header and to click
     * traces. It stays null when the fragment has no arguments.
     */
    public String sourceLabel;
    private KtvScrollableLayout scrollLayout;
    private com.zaltatro.android.musiccloud.widget.MusicCloudHeaderPresenter headerWidget;
    protected rx.Subscription guideSubscription;
    private com.zaltatro.android.musiccloud.ui.dialog.MusicCloudGuideDialog guideDialog;
    private MusicCloudUploadingStatusView uploadingStatusView;
    private com.zaltatro.common.dialog8.popdialogs.MessageDialog uploadingDialog;
    private SwipeTabView tabStrip;
    /**
     * Has tabCount slots that setupSwipeTabs fills by index. A slot stays null when its tab is not
     * created, so every loop over it checks each slot.
     */
    private MusicCloudTabBaseFragment[] tabFragments;
    private final int tabCount = 2;
    /**
     * Stops the auto-backup toast from repeating. Only the MusicCloudSelection handler sets it
     * back to false.
     */
    private boolean autoUploadToasted;
    /**
     * Created in initTabData, which has to run before checkAutoBackupState and loadUploadingStatus
     * call queryRemainCount on it from io threads.
     */
    private MusicCloudQuotaChecker backupHelper;
    /**
     * Holds the latest loadUploadingStatus subscription. Each call overwrites it, and
     * onDestroyView unsubscribes it together with the other three.
     */
    protected rx.Subscription refreshSubscription;
    protected rx.Subscription checkSubscription;
    /**
     * Pending one-minute refresh. scheduleUploadRefresh unsubscribes the old one before storing a
     * new one, so at most one timer is live through this field.
     */
    protected rx.Subscription timerSubscription;
    /**
     * Starts at 0 and is written only by selectTab. Used as the index for forwarding scroll calls
     * and for choosing which tab is resumed.
     */
    private int currentTab;
    private View cloudTipView;
    private int fromType;
    private String[] tabTags;
    private Class<MusicCloudTabBaseFragment>[] tabFragmentClasses;
    private boolean activityResumed;
    /**
     * Tracks onFragmentResume/onFragmentPause separately from the activity-level flag above, so
     * onResume restarts the status animation only when both are resumed.
     */
    private boolean fragmentResumed;
    private final int defaultTab = 1;

    /**
     * Index i of these tags pairs with index i of getTabFragmentClasses and tabTitles. The tags
     * name the pages in the adapter and are also the keys used to find restored child fragments
     * after a configuration change.
     */
    protected String[] getTabFragmentTags() {
        return new String[]{"music_cloud_song_fragment", "music_cloud_tab_test_fragment"};
    }

    /**
     * Instantiated with Class.newInstance, so each class needs an accessible no-argument
     * constructor. getCloudSongs and refreshSongFragment rely on slot 0 being the song fragment,
     * so the order matters.
     */
    protected Class<MusicCloudTabBaseFragment>[] getTabFragmentClasses() {
        return new Class[]{MusicCloudSongFragment.class, MusicCloudTabBackupFragment.class};
    }

    /**
     * Returns an array of nulls sized to tabCount. setupSwipeTabs fills it later.
     */
    protected MusicCloudTabBaseFragment[] createTabFragments() {
        return new MusicCloudTabBaseFragment[tabCount];
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.c1a, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The order matters: initTabData must come before initPage because setupSwipeTabs reads
        // the tags, classes and array it sets. The guide check and the auto-backup check only
        // start async work, whose results arrive later on the main thread.
        super.onViewCreated(view, savedInstanceState);
        markGuideShown();
        checkGuideDialog();
        initTabData();
        initPage(savedInstanceState);
        checkAutoBackupState();
    }

    /**
     * Maps key_from to a fixed label. 1 and 0 get their own labels, and any other value, including
     * the default 2 when the key is absent, gets the third. The receiver and EventBus
     * registrations made here are undone at the end of onDestroyView.
     */
    private void initTabData() {
        tabTags = getTabFragmentTags();
        tabFragmentClasses = getTabFragmentClasses();
        tabFragments = createTabFragments();
        if (getArguments() != null) {
            fromType = getArguments().getInt("key_from", 2);
            if (fromType == 1) {
                sourceLabel = "本地音乐/音乐云盘";
            } else if (fromType == 0) {
                sourceLabel = "侧边栏/音乐云盘";
            } else {
                sourceLabel = "我首页/音乐云盘";
            }
        }
        registerLogoutReceiver();
        backupHelper = new MusicCloudQuotaChecker();
        // Registering before the post below means this fragment also gets the guide event.
        // EventBus delivers main-thread events posted from the main thread right away, and
        // headerWidget is still null here, so refreshHeaderWidget skips it.
        EventBus.getDefault().register(this);
        CloudPlaylistPrefs.getInstance().putStringAsync("key_click_mine_musiccloud_guide_splash", "");
        EventBus.getDefault().post(new com.zaltatro.android.musiccloud.bean.MusicCloudGuideEvent());
    }

    /**
     * The search button starts hidden and disabled. The scroll listener controls whether it is
     * visible, and TabCallback on tab 0 enables it once that tab has data. A search click passes
     * the first tab's song list under "musiccloud_datas".
     */
    private void setupTitleBar() {
        getTitleDelegate().setTitle(com.zaltatro.common.R.string.kg_listen_slide_menu_music_cloud_private_title);
        getTitleDelegate().getRightView().setVisibility(View.INVISIBLE);
        getTitleDelegate().setRightEnabled(false);
        getTitleDelegate().setRightIcon(com.zaltatro.common.R.drawable.skin_kg_comm_ic_main_top_search_normal_new);
        getTitleDelegate().setOnRightClickListener(new TitleDelegate.OnRightClickListener() {
            @Override
            public void onRightClick(View view) {
                traceClick("顶栏", sourceLabel, "搜索");
                Bundle args = new Bundle();
                BackgroundServiceUtil.trace(new EasyTraceTask(EasyTraceEvents.SEARCH_CLICK));
                args.putParcelableArrayList("musiccloud_datas", getCloudSongs());
                startFragment(MusicCloudSearchFragment.class, args);
            }
        });
        getTitleDelegate().setOnTitleClickListener(new TitleDelegate.OnTitleClickListener2() {
            @Override
            public void onTitleClick(View view) {
                // A title tap can come before the tabs exist, or while currentTab points at a slot
                // that was never filled.
                if (tabFragments == null || currentTab < 0 || currentTab >= tabFragments.length) {
                    return;
                }
                final MusicCloudTabBaseFragment fragment = tabFragments[currentTab];
                if (fragment == null) {
                    return;
                }
                if (scrollLayout != null) {
                    // scrollTo below runs right away and re-expands the header. The tab's
                    // scrollToTop is posted, so it runs on a later main-loop pass, after the outer
                    // layout has been reset.
                    scrollLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            fragment.scrollToTop();
                        }
                    });
                    scrollLayout.scrollTo(0, 0);
                }
            }
        });
        getTitleDelegate().setOnBackClickListener(new TitleDelegate.OnBackClickListener() {
            @Override
            public void onBackClick(View view) {
                finish();
            }
        });
        // updateUploadingView uses this view without a null check. The view is set here,
        // synchronously in onViewCreated, before any async upload-status result can arrive on the
        // main thread.
        uploadingStatusView = (MusicCloudUploadingStatusView) findViewById(R.id.i1v);
        uploadingStatusView.setOnClickListener(this);
        resetTitleBarState();
    }

    /**
     * -1 is opaque white as an ARGB int. With alpha 0 the bar is transparent over the header.
     * onSkinAllChanged calls this again, so these values are reapplied after each skin change.
     */
    private void resetTitleBarState() {
        if (getTitleDelegate() != null) {
            getTitleDelegate().setBackgroundAlpha(0);
            getTitleDelegate().setTitleColor(-1);
            getTitleDelegate().setRightIconColor(-1);
        }
    }

    /**
     * The tip's clickable child opens the purchase page with the fixed number as given. Its
     * background and first visibility are set here, and later updates come from state events and
     * TabCallback.
     */
    private void setupUploadTipView() {
        cloudTipView = findViewById(R.id.i0y);
        cloudTipView.findViewById(R.id.l9c).setOnClickListener(new View.OnClickListener() {
            public void onTipClick(View view) {
                CloudUploadHelper.getInstance().showPurchasePage(MusicCloudMainTabFragment.this, 208203, true);
            }

            @Override
            public void onClick(View view) {
                // data collection must never break the click itself
                try {
                    com.zaltatro.common.datacollect.DataCollector.getInstance().trackClick(view);
                } catch (Throwable e) {
                }
                onTipClick(view);
            }
        });
        applyTipBackground();
        updateUploadTipVisibility();
    }

    /**
     * Needs headerWidget from setupHeaderWidget for the max scroll value, and tabFragments for the
     * current container. Each scroll passes the offset to the header and shows search past half
     * height. For example, a half height of 200 shows search at curY 201 and hides it at 200. The
     * scroll is then forwarded to the current tab.
     */
    private void setupScrollLayout() {
        scrollLayout = (KtvScrollableLayout) findViewById(R.id.l9_);
        scrollLayout.setMaxY(headerWidget.getContentWidth(), true);
        scrollLayout.setOnScrollListener(new KtvScrollableLayout.OnScrollListener() {
            @Override
            public void onScroll(int curY, int deltaY, int maxY) {
                if (headerWidget != null) {
                    headerWidget.onSlideOffset(curY);
                    if (curY > headerWidget.getHalfHeight()) {
                        getTitleDelegate().getRightView().setVisibility(View.VISIBLE);
                    } else {
                        getTitleDelegate().getRightView().setVisibility(View.INVISIBLE);
                    }
                }
                dispatchScroll(curY, deltaY, maxY);
            }

            @Override
            public void onAction(MotionEvent event, int curY, int deltaY, int maxY) {
                dispatchTouchAction(event, curY, deltaY, maxY);
            }
        });
        scrollLayout.setOnCustomListener(new KtvScrollableLayout.OnCustomListener() {
            @Override
            public void onRealStop(int curY, int maxY) {
                dispatchRealStop(curY, maxY);
            }

            @Override
            public boolean canExceedMinY(int curY, int minY, int maxY, float[] velocity) {
                // Returning false for every call keeps the layout from scrolling past its minimum.
                return false;
            }
        });
        scrollLayout.getHelper().setCurrentScrollableContainer(getCurrentTabFragment());
    }

    /**
     * With saved state, fragments are looked up by tag in the child fragment manager. Otherwise
     * new ones are created, all sharing this fragment's own arguments Bundle. A null lookup or a
     * reflection failure (which is logged) leaves the slot null and adds no page.
     */
    private void setupSwipeTabs(Bundle savedInstanceState) {
        // the backup tab is only shown while the cloud service is available
        int fragmentCount = com.zaltatro.android.musiccloud.MusicCloudManager.getInstance().isServiceAvailable() ? tabCount : 1;
        SwipeDelegate.PageAdapter adapter = new SwipeDelegate.PageAdapter();
        // Slots from fragmentCount on stay null, so loops over tabFragments and callers of
        // getCurrentTabFragment check each slot.
        for (int i = 0; i < fragmentCount; i++) {
            try {
                if (savedInstanceState != null) {
                    tabFragments[i] = (MusicCloudTabBaseFragment) getChildFragmentManager().findFragmentByTag(tabTags[i]);
                } else {
                    tabFragments[i] = tabFragmentClasses[i].newInstance();
                    tabFragments[i].setArguments(getArguments());
                }
                if (tabFragments[i] != null) {
                    // Child fragments are told they started on their own when this fragment's
                    // first start has already been invoked.
                    if (isFragmentFirstStartInvoked()) {
                        tabFragments[i].setInvokeFragmentFirstStartBySelf();
                    }
                    adapter.addPage(tabFragments[i], i + "", tabTags[i]);
                }
            } catch (java.lang.InstantiationException e) {
                DebugLog.error(e);
            } catch (IllegalAccessException e) {
                DebugLog.error(e);
            }
        }
        getSwipeDelegate().setSwipeEnabled(true);
        getSwipeDelegate().setAdapter(adapter);
        // The titles are cut to the created count. For example, when fragmentCount is 1, only the
        // first title appears.
        getSwipeDelegate().getTabView().setTabArray(java.util.Arrays.asList(tabTitles).subList(0, fragmentCount));
        tabStrip = getSwipeDelegate().getTabView();
        // Enables the number hint that updateBackupCount sets on tab index 1.
        tabStrip.setHasTitleNumHint(true);
    }

    /**
     * Must follow setupSwipeTabs, because the header uses tabStrip as its background view. Must
     * come before setupScrollLayout and attachFirstTabCallback, which read header sizes.
     */
    private void setupHeaderWidget() {
        headerContainer = findViewById(R.id.l9a);
        headerWidget = new com.zaltatro.android.musiccloud.widget.MusicCloudHeaderPresenter(headerContainer, this);
        headerWidget.setBackgroundView(tabStrip);
        headerWidget.setSourcePage(sourceLabel);
    }

    /**
     * Only tab 0 gets a callback. The header's total height is read once here, and that snapshot
     * is what TabCallback.getScrollY returns.
     */
    private void attachFirstTabCallback() {
        MusicCloudTabBaseFragment firstTab = tabFragments[0];
        if (firstTab != null) {
            firstTab.setStateListener(new TabCallback(0, headerWidget.getTotalHeight()));
        }
    }

    private void initPage(Bundle savedInstanceState) {
        // The delegates are enabled and initialized before any getTitleDelegate or
        // getSwipeDelegate call below. The setup steps then run in dependency order: title bar,
        // tabs, header, scroll layout, tab callback, tip.
        FavTagHelper.getInstance().refreshTags();
        enableTitleDelegate();
        enableSwipeDelegate(this);
        enableListDelegate();
        enableSongSourceDelegate();
        initDelegates();
        setupTitleBar();
        setupSwipeTabs(savedInstanceState);
        setupHeaderWidget();
        setupScrollLayout();
        attachFirstTabCallback();
        setupUploadTipView();
    }

    /**
     * currentTab is stored before the null check, so getCurrentTabFragment sees it once tabs exist.
     * tabIndex is not range-checked; onPageSelected passes pager positions below fragmentCount.
     */
    public void selectTab(int tabIndex) {
        currentTab = tabIndex;
        if (tabFragments == null) {
            return;
        }
        // resumeCurrentTab runs before the slot check, so switching tabs resumes the new slot and
        // pauses every other created one even when the new slot is null.
        resumeCurrentTab();
        MusicCloudTabBaseFragment fragment = tabFragments[tabIndex];
        if (fragment == null) {
            return;
        }
        if (scrollLayout != null) {
            scrollLayout.getHelper().setCurrentScrollableContainer(fragment);
        }
        // Only while the header is still at least partly expanded is the new tab's list reset to
        // its top. Once the header is fully collapsed, the tab keeps its own position.
        if (isHeaderVisible()) {
            fragment.scrollToTop();
        }
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // fragmentShown is set after the tabs resume and before the notice check, because
        // showBackupNoticeIfNeeded returns early while it is false.
        fragmentResumed = true;
        refreshUploadingView();
        refreshUploadingStatus();
        resumeCurrentTab();
        fragmentShown = true;
        // wasPlayerPlaying is only ever set to true here, so after one pause with
        // PlayerFragment.debugEnabled, every later resume of this instance skips the forced notice
        // trace.
        if (!wasPlayerPlaying) {
            showBackupNoticeIfNeeded(true);
        }
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        // Stops the upload animation and pauses every created tab, not just the current one.
        fragmentResumed = false;
        pauseUploadingView();
        pauseAllTabs();
        fragmentShown = false;
        if (PlayerFragment.debugEnabled) {
            wasPlayerPlaying = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        activityResumed = true;
        // When the activity returns while this fragment is not resumed, the animation stays
        // stopped.
        if (fragmentResumed) {
            refreshUploadingView();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        activityResumed = false;
        pauseUploadingView();
    }

    /**
     * True while curY is below maxY. For example, with maxY 300, curY 120 is visible and curY 300
     * is collapsed. It is false when the layout does not exist yet.
     */
    private boolean isHeaderVisible() {
        return scrollLayout != null && scrollLayout.getCurY() < scrollLayout.getMaxY();
    }

    /**
     * Only the slot at currentTab gets onFragmentResume. Every other non-null slot gets
     * onFragmentPause, so a tab switch both resumes and pauses.
     */
    private void resumeCurrentTab() {
        if (tabFragments == null) {
            return;
        }
        for (int i = 0; i < tabFragments.length; i++) {
            if (tabFragments[i] != null) {
                if (i == currentTab) {
                    tabFragments[i].onFragmentResume();
                } else {
                    tabFragments[i].onFragmentPause();
                }
            }
        }
    }

    private void pauseAllTabs() {
        if (tabFragments == null) {
            return;
        }
        for (int i = 0; i < tabFragments.length; i++) {
            if (tabFragments[i] != null) {
                tabFragments[i].onFragmentPause();
            }
        }
    }

    /**
     * dispatchScroll, dispatchTouchAction and dispatchRealStop all forward the outer layout's
     * callbacks to whichever tab getCurrentTabFragment returns, and do nothing when it is null.
     */
    public void dispatchScroll(int curY, int deltaY, int maxY) {
        MusicCloudTabBaseFragment fragment = getCurrentTabFragment();
        if (fragment != null) {
            fragment.onScrollPosition(curY, deltaY, maxY);
        }
    }

    public void dispatchTouchAction(MotionEvent event, int curY, int deltaY, int maxY) {
        MusicCloudTabBaseFragment fragment = getCurrentTabFragment();
        if (fragment != null) {
            fragment.onTouchScroll(event, curY, deltaY, maxY);
        }
    }

    public void dispatchRealStop(int curY, int maxY) {
        MusicCloudTabBaseFragment fragment = getCurrentTabFragment();
        if (fragment != null) {
            fragment.onScrolled(curY, maxY);
        }
    }

    /**
     * The bounds check uses tabCount, not the number of created tabs. An index within range can
     * still return a null slot when only one tab was built.
     */
    private MusicCloudTabBaseFragment getCurrentTabFragment() {
        if (tabFragments == null) {
            return null;
        }
        if (currentTab < 0 || currentTab >= tabCount) {
            return null;
        }
        return tabFragments[currentTab];
    }

    /**
     * Builds one click trace from the three strings in the given order and reports it at once.
     */
    private void traceClick(String label, String location, String item) {
        EasyTraceTask task = new EasyTraceTask(EasyTraceKeys.CLICK_KEY);
        task.setFt(label);
        task.setFo(location);
        task.setSvar1(item);
        StatisticsReporter.report(task);
    }

    private void refreshHeaderWidget() {
        if (headerWidget != null) {
            headerWidget.refresh();
        }
    }

    /**
     * Returns null before the tabs exist. Otherwise it casts slot 0 directly, relying on the class
     * order from getTabFragmentClasses.
     */
    private ArrayList<MusicCloudFile> getCloudSongs() {
        if (tabFragments == null) {
            return null;
        }
        return ((MusicCloudSongFragment) tabFragments[0]).getSongs();
    }

    @Override
    public String getSourcePath() {
        // Appends one string resource to the parent's source path with a "/" separator.
        return super.getSourcePath() + "/" + getString(R.string.bxy);
    }

    /**
     * True only when the first tab exists and reports state 1. It never reads currentTab or the
     * pager position.
     */
    private boolean isBackupTabSelected() {
        if (tabFragments == null) {
            return false;
        }
        MusicCloudTabBaseFragment songTab = tabFragments[0];
        if (songTab == null) {
            return false;
        }
        return songTab.getState() == 1;
    }

    /**
     * The tip shows only when all of these hold: the view exists, a valid user is signed in who is
     * not super VIP, tab 0 is in state 1, and the selected storage size is below the remaining
     * quota. For example, with a quota of 500, a size of 300 shows it and 500 hides it. Every
     * other case hides the tip and its companion view.
     */
    private void updateUploadTipVisibility() {
        if (cloudTipView != null && com.zaltatro.common.environment.UserPrefs.hasValidUser() && !com.zaltatro.common.environment.UserPrefs.isSuperVip() && isBackupTabSelected()) {
            long maxScale = com.zaltatro.android.musiccloud.MusicCloudManager.getInstance().getRemainingQuota();
            if (com.zaltatro.android.musiccloud.MusicCloudManager.getInstance().getSelectedStorageSize() < maxScale) {
                cloudTipView.setVisibility(View.VISIBLE);
                View view = findViewById(R.id.h7z);
                if (view != null) {
                    view.setVisibility(View.VISIBLE);
                }
            } else {
                cloudTipView.setVisibility(View.GONE);
                View view = findViewById(R.id.h7z);
                if (view != null) {
                    view.setVisibility(View.GONE);
                }
            }
        } else if (cloudTipView != null) {
            cloudTipView.setVisibility(View.GONE);
            View view = findViewById(R.id.h7z);
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }
        if (headerWidget != null) {
            // The header's enlarge entry depends only on super VIP status and is updated even when
            // the tip view is null.
            headerWidget.setEnlargeEntryVisibility(com.zaltatro.common.environment.UserPrefs.isSuperVip() ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * EventBus calls this handler and the other onEventMainThread handlers on the main thread,
     * because of their method name, as long as this fragment is registered.
     */
    public void onEventMainThread(com.zaltatro.android.musiccloud.bean.MusicCloudStateEvent event) {
        updateUploadTipVisibility();
        refreshHeaderWidget();
    }

    public void onEventMainThread(com.zaltatro.android.musiccloud.bean.MusicCloudGuideEvent event) {
        refreshHeaderWidget();
    }

    /**
     * An upload change refreshes both the status view (from cached data) and the backup count
     * hint.
     */
    public void onEventMainThread(com.zaltatro.android.musiccloud.bean.MusicCloudUploadEvent event) {
        refreshUploadingStatus();
        queryBackupCount();
    }

    /**
     * Uses the cached count with no toast. Server-backed refreshes come from the cancel and sync
     * paths.
     */
    public void refreshUploadingStatus() {
        loadUploadingStatus(false, false);
    }

    /**
     * The io step collects the remaining backup count (requestServer is passed through) and the
     * manager's upload list into one snapshot. The main-thread step applies it. Errors go to an
     * empty handler, so a failed query leaves the view as it was.
     */
    public void loadUploadingStatus(final boolean toast, final boolean requestServer) {
        refreshSubscription = rx.Observable.just("").subscribeOn(Schedulers.io()).map(new rx.functions.Func1() {
            @Override
            public Object call(Object param) {
                int netBackupCount = backupHelper.queryRemainCount(requestServer);
                ArrayList<com.zaltatro.android.musiccloud.bean.MusicCloudUploadFile> uploadList = com.zaltatro.android.musiccloud.MusicCloudManager.getInstance().getUploadFiles();
                UploadSnapshot snapshot = new UploadSnapshot();
                snapshot.uploadList = uploadList;
                snapshot.netBackupCount = netBackupCount;
                return snapshot;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1() {
            @Override
            public void call(Object param) {
                applySnapshot((UploadSnapshot) param);
            }

            public void applySnapshot(UploadSnapshot snapshot) {
                if (snapshot != null) {
                    if (DebugLog.enabled) {
                        DebugLog.log("MusicCloudMainTab->>>>>>>>", "refreshUploadingView netBackupNum: " + snapshot.netBackupCount + " localUploadingList: " + snapshot.uploadList.size());
                    }
                    updateUploadingView(snapshot.uploadList, snapshot.netBackupCount);
                    // showAutoBackupToast shows at most once until a MusicCloudSelection
                    // clears its flag.
                    if (toast && snapshot.netBackupCount > 0) {
                        showAutoBackupToast();
                    }
                    // Each positive count arms another one-minute refresh, which calls back into
                    // this method. The status keeps polling while the count stays above 0 and
                    // stops once a result shows 0.
                    if (snapshot.netBackupCount > 0) {
                        scheduleUploadRefresh();
                    }
                }
            }
        }, new rx.functions.Action1() {
            @Override
            public void call(Object param) {
                onError((Throwable) param);
            }

            public void onError(Throwable throwable) {
            }
        });
    }

    private void showAutoBackupToast() {
        if (!autoUploadToasted) {
            autoUploadToasted = true;
            showToast("自动备份开始上传歌曲");
        }
    }

    private void refreshUploadingView() {
        if (uploadingStatusView != null) {
            uploadingStatusView.enableAnimation();
        }
    }

    private void pauseUploadingView() {
        if (uploadingStatusView != null) {
            uploadingStatusView.stopAnimation();
        }
    }

    /**
     * Hidden when the local list plus the remote count is 0 or less, or when the service is
     * unavailable. Status 1 means at least one file has error code 0 or 1, or the remote count is
     * above 0; otherwise it is 2. For example, two files with codes 3 and 5 and a remote count of
     * 0 give a total of 2 and status 2.
     */
    private void updateUploadingView(ArrayList<com.zaltatro.android.musiccloud.bean.MusicCloudUploadFile> uploadList, int netBackupNum) {
        int uploadListSize = uploadList.size();
        if (DebugLog.enabled) {
            DebugLog.log("MusicCloudMainTabFragment", "setUploadingViewStatus uploadListSize: " + uploadListSize + " netBackupNum: " + netBackupNum);
        }
        int totalNum = uploadListSize + netBackupNum;
        if (totalNum <= 0 || !com.zaltatro.android.musiccloud.MusicCloudManager.getInstance().isServiceAvailable()) {
            uploadingStatusView.setVisibility(View.GONE);
            return;
        }
        boolean isUploading = false;
        Iterator<MusicCloudUploadFile> iterator = uploadList.iterator();
        while (iterator.hasNext()) {
            MusicCloudUploadFile uploadFile = iterator.next();
            int errorCode = uploadFile.getErrorCode();
            if (errorCode == 0 || errorCode == 1) {
                isUploading = true;
                break;
            }
        }
        if (netBackupNum > 0) {
            isUploading = true;
        }
        uploadingStatusView.setVisibility(View.VISIBLE);
        uploadingStatusView.setUploadingNum(totalNum);
        uploadingStatusView.setUploadingStatus(isUploading ? 1 : 2);
    }

    /**
     * Reads back the status that updateUploadingView set, treating 1 as uploading.
     */
    public void onUploadingViewClick(View view) {
        if (view.getId() == R.id.i1v) {
            traceClick("顶栏", sourceLabel, "进入云盘歌曲上传列表");
            openUploadingPage(((MusicCloudUploadingStatusView) view).getUploadingStatus() == 1);
        }
    }

    /**
     * Adds the manager's two counts on an io thread and hands the sum to updateBackupCount on the
     * main thread. The subscription is not stored, so onDestroyView does not cancel it.
     */
    private void queryBackupCount() {
        if (!com.zaltatro.android.musiccloud.MusicCloudManager.getInstance().isServiceAvailable()) {
            return;
        }
        rx.Observable.just("").subscribeOn(Schedulers.io()).map(new rx.functions.Func1() {
            @Override
            public Object call(Object param) {
                int netBackupNum = getRemoteBackupCount();
                int favUnBackupNum = getLocalUnbackupCount();
                if (DebugLog.enabled) {
                    DebugLog.debug("jdoe_mcloud", "favunbackup: " + favUnBackupNum);
                }
                return Integer.valueOf(netBackupNum + favUnBackupNum);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1() {
            @Override
            public void call(Object param) {
                applyUnbackupCount((Integer) param);
            }

            public void applyUnbackupCount(Integer count) {
                updateBackupCount(count);
            }
        }, new rx.functions.Action1() {
            @Override
            public void call(Object param) {
                onError((Throwable) param);
            }

            public void onError(Throwable throwable) {
            }
        });
    }

    /**
     * Stores the count for the notice logic. A count of 0 or less clears the hint on tab index 1
     * instead of showing "0". The notice check here does not force a trace.
     */
    private void updateBackupCount(int count) {
        if (!com.zaltatro.android.musiccloud.MusicCloudManager.getInstance().isServiceAvailable()) {
            return;
        }
        pendingBackupCount = count;
        if (tabStrip != null) {
            String hint = count > 0 ? String.valueOf(count) : "";
            tabStrip.setTabHint(1, hint);
        }
        showBackupNoticeIfNeeded(false);
    }

    private int getRemoteBackupCount() {
        return com.zaltatro.android.musiccloud.MusicCloudManager.getInstance().getLocalMusicCountNoCheck();
    }

    private int getLocalUnbackupCount() {
        return com.zaltatro.android.musiccloud.MusicCloudManager.getInstance().getTotalCanUpload();
    }

    /**
     * When isQuotaExhausted is true, it opens the uploading page and records whether it was
     * uploading. Otherwise it offers to cancel the automatic backup.
     */
    private void openUploadingPage(boolean isUploading) {
        if (backupHelper == null) {
            return;
        }
        if (backupHelper.isQuotaExhausted()) {
            startFragment(MusicCloudUploadingFragment.class, null);
            BackgroundServiceUtil.trace(new EasyTraceTask(EasyTraceEvents.UPLOADING_PAGE).setSvar1(isUploading ? "正在上传" : "暂停上传"));
        } else {
            showCancelBackupDialog();
        }
    }

    /**
     * A dialog that is already showing blocks a second one. A dismissed dialog is replaced with a
     * new instance on the next call.
     */
    private void showCancelBackupDialog() {
        if (uploadingDialog != null && uploadingDialog.isShowing()) {
            return;
        }
        uploadingDialog = new com.zaltatro.common.dialog8.popdialogs.MessageDialog(getContext());
        uploadingDialog.setTitleVisible(false);
        uploadingDialog.setMessage("自动备份正在上传歌曲，请稍后再查看。\n是否要取消上传");
        uploadingDialog.getmText().setGravity(Gravity.CENTER_HORIZONTAL);
        uploadingDialog.setTitleColor(SkinManager2.getInstance().getColor(SkinColorType.HEADLINE_TEXT));
        uploadingDialog.setMessageColor(SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT));
        uploadingDialog.setPositiveHint("继续上传");
        uploadingDialog.setNegativeHint("取消上传");
        uploadingDialog.getmText().setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0F);
        uploadingDialog.setTitleTextSize(16.0F);
        uploadingDialog.setDividerColor(SkinManager2.getInstance().getColor(SkinColorType.LINE));
        // Both buttons report the choice. Only the negative one cancels, and it asks for a restart
        // and a failure toast.
        uploadingDialog.setOnDialogClickListener(new DialogClickListener() {
            @Override
            public void onPositiveClick() {
                EasyTraceTask task = new EasyTraceTask(EasyTraceKeys.UPLOAD_DIALOG);
                task.setSvar1("继续上传");
                StatisticsReporter.report(task);
            }

            @Override
            public void onNegativeClick() {
                EasyTraceTask task = new EasyTraceTask(EasyTraceKeys.UPLOAD_DIALOG);
                task.setSvar1("取消上传");
                StatisticsReporter.report(task);
                cancelAutoBackup(true, true);
            }

            @Override
            public void onOptionClick(DialogOption option) {
            }
        });
        uploadingDialog.show();
    }

    /**
     * On io, it sends one "allcancel" sync. Success means a non-null result with status 1, which
     * also resets MusicCloudQuotaChecker's cache. restart adds clearing wifi-only and local
     * blocks, restarting uploads, and updating the song tab. retry only decides whether a failure
     * shows a toast.
     */
    private void cancelAutoBackup(final boolean restart, final boolean retry) {
        showProgressDialog();
        rx.Observable.just("").subscribeOn(Schedulers.io()).map(new rx.functions.Func1() {
            @Override
            public Object call(Object param) {
                MusicCloudSyncPlaylistProtocol protocol = new MusicCloudSyncPlaylistProtocol();
                MusicCloudSyncPlaylistProtocol.MusicCloudSyncPlaylistResult result = protocol.syncPlaylists("allcancel", null);
                if (result != null && result.getStatus() == 1) {
                    MusicCloudQuotaChecker.resetCache();
                    return Boolean.valueOf(true);
                }
                return Boolean.valueOf(false);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1() {
            @Override
            public void call(Object param) {
                onCancelResult((Boolean) param);
            }

            public void onCancelResult(Boolean success) {
                dismissProgressDialog();
                if (success) {
                    showToast("已取消自动备份");
                    com.zaltatro.android.musiccloud.MusicCloudManager.getInstance().setBackgroundUpload(false);
                    if (restart) {
                        com.zaltatro.android.musiccloud.MusicCloudManager.getInstance().setWifiOnly(false);
                        com.zaltatro.android.musiccloud.MusicCloudManager.getInstance().clearLocalCannotUpload();
                        MusicCloudUploadManager.getInstance().restartUpload(true, true);
                        refreshSongFragment();
                    }
                    // After a successful cancel, the count is re-read from the server, so the
                    // status view reflects the cancelled backups.
                    loadUploadingStatus(false, true);
                    if (headerWidget != null) {
                        headerWidget.updateVisibility();
                    }
                } else if (retry) {
                    showToast("自动备份取消失败");
                }
            }
        }, new rx.functions.Action1() {
            @Override
            public void call(Object param) {
                onCancelError((Throwable) param);
            }

            // An exception still dismisses the progress dialog. It is logged only when debug
            // logging is on.
            public void onCancelError(Throwable throwable) {
                dismissProgressDialog();
                if (DebugLog.enabled) {
                    DebugLog.log("CancelNetBackUp", Log.getStackTraceString(throwable));
                }
            }
        });
    }

    /**
     * Checks the slot's type before casting, so a null or different fragment in slot 0 is skipped.
     */
    private void refreshSongFragment() {
        if (tabFragments == null || tabFragments.length < 1) {
            return;
        }
        MusicCloudSongFragment songFragment = tabFragments[0] != null && tabFragments[0] instanceof MusicCloudSongFragment ? (MusicCloudSongFragment) tabFragments[0] : null;
        if (songFragment != null) {
            songFragment.updateCloudEntryVisibility();
        }
    }

    /**
     * Listens for two actions, but onReceive acts only on the logout action. The VIP change action
     * is received and ignored.
     */
    private void registerLogoutReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.zaltatro.android.action.vip_state_change");
        intentFilter.addAction("com.zaltatro.android.user_logout");
        BroadcastHelper.registerReceiver(logoutReceiver, intentFilter);
    }

    /**
     * Does nothing while the fragment is not shown. A trace is sent when the count turns positive
     * after being 0, or on every forced call. For example, counts 3 then 5 trace once, while 3, 0,
     * 2 trace twice because the 0 resets the flag.
     */
    private void showBackupNoticeIfNeeded(boolean forceTrace) {
        if (!fragmentShown) {
            return;
        }
        if (pendingBackupCount > 0) {
            if (!backupNoticeShown || forceTrace) {
                BackgroundServiceUtil.trace(new EasyTraceTask(EasyTraceEvents.BACKUP_NOTICE));
            }
            backupNoticeShown = true;
        } else {
            backupNoticeShown = false;
        }
    }

    /**
     * True only between onFragmentResume and onFragmentPause.
     */
    private boolean fragmentShown;

    /**
     * Passes the skin change to the header, the title bar colours, every created tab and the tip
     * background.
     */
    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        if (headerWidget != null) {
            headerWidget.refreshSkin();
        }
        resetTitleBarState();
        if (tabFragments != null && tabFragments.length > 0) {
            for (MusicCloudTabBaseFragment loadFragment : tabFragments) {
                if (loadFragment != null) {
                    loadFragment.onUpdateSkin();
                }
            }
        }
        applyTipBackground();
    }

    private void applyTipBackground() {
        if (cloudTipView != null) {
            // An alpha of 1.0 keeps the skin's tab colour fully opaque.
            cloudTipView.setBackgroundColor(SkinColorUtils.withAlpha(SkinManager2.getInstance().getColor(SkinColorType.TAB), 1.0f));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Teardown runs in this order: stop the animation, release the header, cancel the four
        // stored subscriptions, save the manager's upload caches for the signed-in user, then
        // clear the guide preference and post the guide event. Unregistering comes last.
        if (uploadingStatusView != null) {
            uploadingStatusView.stopAnimation();
        }
        if (headerWidget != null) {
            headerWidget.release();
        }
        RxUtils.unsubscribe(timerSubscription, guideSubscription, refreshSubscription, checkSubscription);
        if (com.zaltatro.common.environment.UserPrefs.hasValidUser()) {
            long userId = com.zaltatro.common.environment.UserPrefs.getValidUserId();
            com.zaltatro.android.musiccloud.MusicCloudManager.getInstance().saveCanUploadCache(userId);
            com.zaltatro.android.musiccloud.MusicCloudManager.getInstance().saveCannotUploadIds(userId);
            com.zaltatro.android.musiccloud.MusicCloudManager.getInstance().saveCannotUploadLocalCache(userId);
        }
        CloudPlaylistPrefs.getInstance().putStringAsync("key_click_mine_musiccloud_guide_splash", "");
        EventBus.getDefault().post(new com.zaltatro.android.musiccloud.bean.MusicCloudGuideEvent());
        BroadcastHelper.unregisterReceiver(logoutReceiver);
        EventBus.getDefault().unregister(this);
    }

    /**
     * A selection resets the toast flag. Selecting all without wifi cancels the backup with no
     * restart and no failure toast. A sync runs for select-all, forced uploads, or when needsSync
     * finds a difference.
     */
    public void onEventMainThread(MusicCloudSelection event) {
        autoUploadToasted = false;
        HashSet<Integer> playListIds = event.getFileIds();
        HashSet<String> localSongIds = event.getFileHashes();
        if (event.isSelectAll() && !com.zaltatro.android.musiccloud.MusicCloudManager.getInstance().isWifiAvailable()) {
            cancelAutoBackup(false, false);
        }
        if (event.isSelectAll() || event.isForceUpload() || needsSync(playListIds, localSongIds)) {
            syncPlaylistChanges(playListIds);
            syncLocalSongChanges(localSongIds);
        }
    }

    /**
     * subscribeOn without observeOn, so the whole action runs on an io thread. Hashes that are not
     * path-allowed are removed from the local cannot-upload set. Unless the network is limited,
     * the whole set is cleared and uploads restart.
     */
    private void syncLocalSongChanges(HashSet<String> localSongIds) {
        rx.Observable.just((Object) localSongIds).subscribeOn(Schedulers.io()).subscribe(new rx.functions.Action1() {
            @Override
            public void call(Object param) {
                applyLocalChanges((HashSet<String>) param);
            }

            public void applyLocalChanges(HashSet<String> set) {
                if (set != null && set.size() > 0) {
                    for (String id : set) {
                        if (!com.zaltatro.android.musiccloud.MusicCloudManager.getInstance().isPathAllowed(id)) {
                            com.zaltatro.android.musiccloud.MusicCloudManager.getInstance().removeCannotUploadLocal(id);
                        }
                    }
                }
                if (!com.zaltatro.android.musiccloud.MusicCloudManager.getInstance().isNetworkLimited()) {
                    com.zaltatro.android.musiccloud.MusicCloudManager.getInstance().clearLocalCannotUpload();
                    MusicCloudUploadManager.getInstance().restartUpload(true, true);
                }
            }
        }, new rx.functions.Action1() {
            @Override
            public void call(Object param) {
                onError((Throwable) param);
            }

            public void onError(Throwable throwable) {
            }
        });
    }

    /**
     * For example, take selection {1,2}, with 1 not type-allowed, and a manager set {2,3}. Then
     * backupIds is [1] and 1 leaves the cannot-upload ids. With wifi, 3 becomes a cancel id added
     * to the cannot-upload ids, the list sent is [3,1], and the status reloads from the server
     * with the toast enabled.
     */
    private void syncPlaylistChanges(final HashSet<Integer> playListIds) {
        rx.Observable.just((Object) playListIds).subscribeOn(Schedulers.io()).map(new rx.functions.Func1() {
            @Override
            public Object call(Object param) {
                ArrayList<Integer> cancelIds = new ArrayList<Integer>();
                ArrayList<Integer> backupIds = new ArrayList<Integer>();
                if (playListIds != null && playListIds.size() > 0) {
                    for (Integer id : playListIds) {
                        if (!com.zaltatro.android.musiccloud.MusicCloudManager.getInstance().isTypeAllowed(id.intValue())) {
                            backupIds.add(id);
                            com.zaltatro.android.musiccloud.MusicCloudManager.getInstance().removeCannotUploadIds(id.intValue());
                        }
                    }
                }
                if (com.zaltatro.android.musiccloud.MusicCloudManager.getInstance().isWifiAvailable()) {
                    for (Integer id : com.zaltatro.android.musiccloud.MusicCloudManager.getInstance().getIntegerSet()) {
                        if (playListIds == null || !playListIds.contains(id)) {
                            cancelIds.add(id);
                            com.zaltatro.android.musiccloud.MusicCloudManager.getInstance().addCannotUploadFromDb(id.intValue());
                        }
                    }
                    cancelIds.addAll(backupIds);
                    MusicCloudSyncPlaylistProtocol protocol = new MusicCloudSyncPlaylistProtocol();
                    protocol.syncPlaylists(null, cancelIds);
                    // This call runs on the io thread. loadUploadingStatus moves its result
                    // handling to the main thread itself.
                    loadUploadingStatus(true, true);
                }
                return null;
            }
        }).subscribe();
    }

    /**
     * Only a count of exactly 2 triggers the toast, which still respects autoUploadToasted.
     */
    public void onEventMainThread(com.zaltatro.android.musiccloud.bean.CloudCount event) {
        if (event.count == 2) {
            showAutoBackupToast();
        }
    }

    /**
     * Returns true as soon as the id count differs from getDownloadLimit or the hash count from
     * getUploadLimit. It also returns true when wifi is available and any id is not type-allowed,
     * or when the network is limited and any hash is not path-allowed. For example, 3 ids against
     * a limit of 2 return true immediately.
     */
    private boolean needsSync(HashSet<Integer> fileIds, HashSet<String> fileHashes) {
        if (fileIds.size() != com.zaltatro.android.musiccloud.MusicCloudManager.getInstance().getDownloadLimit()) {
            return true;
        }
        if (fileHashes.size() != com.zaltatro.android.musiccloud.MusicCloudManager.getInstance().getUploadLimit()) {
            return true;
        }
        if (com.zaltatro.android.musiccloud.MusicCloudManager.getInstance().isWifiAvailable()) {
            for (Integer fileId : fileIds) {
                if (!com.zaltatro.android.musiccloud.MusicCloudManager.getInstance().isTypeAllowed(fileId.intValue())) {
                    return true;
                }
            }
        }
        if (com.zaltatro.android.musiccloud.MusicCloudManager.getInstance().isNetworkLimited()) {
            for (String hash : fileHashes) {
                if (!com.zaltatro.android.musiccloud.MusicCloudManager.getInstance().isPathAllowed(hash)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The check runs on io and the result is applied on the main thread. The dialog is created
     * once and reused, and it is not shown again while it is already showing.
     */
    private void checkGuideDialog() {
        guideSubscription = rx.Observable.just((Object) null).subscribeOn(Schedulers.io()).map(new rx.functions.Func1() {
            @Override
            public Object call(Object param) {
                return Boolean.valueOf(com.zaltatro.android.musiccloud.MusicCloudHelper.shouldShowGuide());
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1() {
            @Override
            public void call(Object param) {
                showGuideIfNeeded((Boolean) param);
            }

            public void showGuideIfNeeded(Boolean shouldShow) {
                if (shouldShow) {
                    if (guideDialog == null) {
                        guideDialog = new com.zaltatro.android.musiccloud.ui.dialog.MusicCloudGuideDialog(MusicCloudMainTabFragment.this, getContext());
                    }
                    if (guideDialog.isShowing()) {
                        return;
                    }
                    guideDialog.show();
                }
            }
        });
    }

    /**
     * Runs only when the cloud is enabled and wifi is available. A server count of 0 or less gives
     * one immediate refresh. A positive count arms the one-minute refresh instead.
     */
    private void checkAutoBackupState() {
        if (!com.zaltatro.android.musiccloud.MusicCloudHelper.isCloudEnabled()) {
            return;
        }
        if (!com.zaltatro.android.musiccloud.MusicCloudManager.getInstance().isWifiAvailable()) {
            return;
        }
        checkSubscription = rx.Observable.just((Object) null).subscribeOn(Schedulers.io()).map(new rx.functions.Func1() {
            @Override
            public Object call(Object param) {
                return backupHelper.queryRemainCount(true);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1() {
            @Override
            public void call(Object param) {
                onCountResult((Integer) param);
            }

            public void onCountResult(Integer count) {
                if (count <= 0) {
                    refreshUploadingStatus();
                } else {
                    scheduleUploadRefresh();
                }
            }
        }, new rx.functions.Action1() {
            @Override
            public void call(Object param) {
                onError((Throwable) param);
            }

            public void onError(Throwable throwable) {
            }
        });
    }

    // refreshes the uploading status once more after a minute, replacing any pending refresh
    private void scheduleUploadRefresh() {
        RxUtils.unsubscribe(timerSubscription);
        // The timer emits once. The map discards the tick, and the refresh runs on the main
        // thread. An error only prints its stack trace.
        timerSubscription = rx.Observable.timer(1L, TimeUnit.MINUTES).observeOn(Schedulers.io()).map(new rx.functions.Func1() {
            @Override
            public Object call(Object param) {
                return null;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1() {
            @Override
            public void call(Object param) {
                refreshUploadingStatus();
            }
        }, new rx.functions.Action1() {
            @Override
            public void call(Object param) {
                printError((Throwable) param);
            }

            public void printError(Throwable throwable) {
                throwable.printStackTrace();
            }
        });
    }

    /**
     * Runs on a worker thread so the preference write does not block view creation.
     */
    private void markGuideShown() {
        ThreadUtils.runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                CloudPlaylistPrefs.getInstance().writeBoolean("key_show_mine_musiccloud_guide_splash", false);
            }
        });
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageSelected(int position) {
        // The tracking call is guarded, so a tracking failure can never stop the tab switch.
        try {
            com.zaltatro.common.datacollect.DataCollector.getInstance().trackPage(this);
        } catch (Throwable e) {
        }
        selectTab(position);
    }

    @Override
    public void onPageSelectedAfterAnimation(int position) {
    }

    @Override
    public void onClick(View view) {
        // Same guard as the tip click before the status-view handling.
        try {
            com.zaltatro.common.datacollect.DataCollector.getInstance().trackClick(view);
        } catch (Throwable e) {
        }
        onUploadingViewClick(view);
    }

    private boolean backupNoticeShown = false;
    /**
     * Last count from updateBackupCount. showBackupNoticeIfNeeded compares it to 0.
     */
    private int pendingBackupCount;
    /**
     * One title per tab index. setupSwipeTabs shows only the first fragmentCount of them.
     */
    private String[] tabTitles = new String[]{"云盘已备份", "可备份"};
    private boolean wasPlayerPlaying;
    private View headerContainer;
    /**
     * On logout it hides the header indicators and finishes the page. Other actions fall through
     * with no effect.
     */
    private final BroadcastReceiver logoutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.zaltatro.android.user_logout".equals(intent.getAction())) {
                if (headerWidget != null) {
                    headerWidget.hideIndicators();
                }
                finish(true);
            }
        }
    };

    /**
     * Attached only to tab 0 here. Loading and normal states enable search, empty disables it, and
     * top-reached and load-more recompute the tip. A refresh re-reads the header and the backup
     * count. getScrollY returns the header height captured at construction.
     */
    private class TabCallback implements MusicCloudTabBaseFragment.TabStateListener {
        private int tabIndex;
        private int headerMaxY;

        public TabCallback(int tabIndex, int headerMaxY) {
            this.tabIndex = tabIndex;
            this.headerMaxY = headerMaxY;
        }

        @Override
        public void onLoading() {
            if (tabIndex == 0) {
                updateUploadTipVisibility();
                if (getTitleDelegate() != null) {
                    getTitleDelegate().setRightEnabled(true);
                }
            }
        }

        @Override
        public void onEmpty() {
            if (tabIndex == 0 && getTitleDelegate() != null) {
                getTitleDelegate().setRightEnabled(false);
            }
        }

        @Override
        public void onError() {
        }

        @Override
        public void onTopReached() {
            if (tabIndex == 0) {
                updateUploadTipVisibility();
            }
        }

        @Override
        public void onNormal() {
            if (tabIndex == 0) {
                updateUploadTipVisibility();
                if (getTitleDelegate() != null) {
                    getTitleDelegate().setRightEnabled(true);
                }
            }
        }

        @Override
        public void onLoadMore() {
            if (tabIndex == 0) {
                updateUploadTipVisibility();
            }
        }

        @Override
        public void onRefresh() {
            if (tabIndex == 0) {
                refreshHeaderWidget();
                queryBackupCount();
            }
        }

        @Override
        public int getScrollY() {
            return headerMaxY;
        }
    }

    /**
     * Carries both results from the io map step to the main-thread subscriber in one object.
     */
    private class UploadSnapshot {
        public ArrayList<MusicCloudUploadFile> uploadList;
        public int netBackupCount;
    }
}
