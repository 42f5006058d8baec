/*
 * Runs a pull-to-refresh feed of moments entries. The first time the fragment is visible with a
 * view, initData builds the views, the list adapter and a DynamicFeedPresenter, then asks the
 * presenter for page 1. The presenter answers through the view-contract methods (appendDynamics,
 * showContent, showNoContent, showErrorView, setHasMore), which switch among the loading, error,
 * empty and list views and drive exposure reporting through checkExpose. EventBus handlers and a
 * local broadcast receiver patch entities in the adapter, redraw it, or start a reload, and they
 * rely on the adapter and presenter that initData creates. Inline video, a music-set header, a
 * friend-recommend card and a follow-list header all sit in the same ListView, and onDestroyView
 * releases them and unregisters the bus and receivers.
 */
package com.zaltatro.android.musiccircle.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.NavigationFragment;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.common.comment.CommentLoginHelper;
import com.zaltatro.android.app.common.comment.entity.CmtDynamicAd;
import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.app.common.comment.entity.CommentLikeInfo;
import com.zaltatro.android.app.common.comment.event.CommentChangedEvent;
import com.zaltatro.android.app.player.comment.event.CommentCountEvent;
import com.zaltatro.android.app.common.comment.event.CommentInfo;
import com.zaltatro.android.app.common.comment.event.LikeCountEvent;
import com.zaltatro.android.app.common.comment.helper.CommentCheckHelper;
import com.zaltatro.android.app.common.comment.helper.CommentFollowManager;
import com.zaltatro.android.app.common.comment.helper.CommentManager;
import com.zaltatro.android.app.common.comment.helper.CommentPageProvider;
import com.zaltatro.android.app.common.comment.helper.CommentUtils;
import com.zaltatro.android.app.common.comment.widget.CommentMenuPopup;
import com.zaltatro.android.app.common.comment.widget.MusicZoneMVContentView;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.player.comment.CommentWebFragment;
import com.zaltatro.android.app.player.comment.data.CommentStatUtil;
import com.zaltatro.android.app.player.comment.event.CommentPostedEvent;
import com.zaltatro.android.app.player.comment.views.StateTextView;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.app.topic.entity.CommentEntityWithMusicInfo;
import com.zaltatro.android.app.topic.entity.TopicTag;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.utils.ActionSheetHelper;
import com.zaltatro.android.denpant.event.DenpantChangeEvent;
import com.zaltatro.android.denpant.callback.CommentAdCallback;
import com.zaltatro.android.musiccircle.MusicZoneUtils;
import com.zaltatro.android.musiccircle.Utils.DynamicActionUtils;
import com.zaltatro.android.musiccircle.Utils.DynamicBadgeManager;
import com.zaltatro.android.musiccircle.Utils.DynamicEntityHelper;
import com.zaltatro.android.musiccircle.Utils.DynamicItemBinder;
import com.zaltatro.android.musiccircle.Utils.DynamicStatManager;
import com.zaltatro.android.musiccircle.Utils.MusicCircleHelper;
import com.zaltatro.android.musiccircle.Utils.Throttle;
import com.zaltatro.android.musiccircle.Utils.TimedCache;
import com.zaltatro.android.musiccircle.adapter2.DynamicListAdapter;
import com.zaltatro.android.musiccircle.adapter2.ListEntry;
import com.zaltatro.android.musiccircle.bean.DynamicConfigInfo;
import com.zaltatro.android.musiccircle.bean.DynamicEntity;
import com.zaltatro.android.musiccircle.bean.DynamicMenu;
import com.zaltatro.android.musiccircle.bean.MusicSetEntity;
import com.zaltatro.android.musiccircle.dynamic.DynamicContract;
import com.zaltatro.android.musiccircle.dynamic.DynamicFeedPresenter;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.mvdownload.MomentVideoPresenter;
import com.zaltatro.android.musiccircle.dynamic.SlideTipBar;
import com.zaltatro.android.musiccircle.event.BooleanFlagHolder;
import com.zaltatro.android.musiccircle.event.CircleSwitchFlag;
import com.zaltatro.android.musiccircle.event.CommentRemoveEvent;
import com.zaltatro.android.musiccircle.event.CountHolder;
import com.zaltatro.android.musiccircle.event.DynamicClearEvent;
import com.zaltatro.android.musiccircle.event.DynamicConfigEvent;
import com.zaltatro.android.musiccircle.event.DynamicNotifyEvent;
import com.zaltatro.android.musiccircle.event.DynamicRefreshEvent;
import com.zaltatro.android.musiccircle.event.DynamicScrollEvent2;
import com.zaltatro.android.musiccircle.event.MusicSetEvent;
import com.zaltatro.android.musiccircle.event.UserDynamicDeleteEvent;
import com.zaltatro.android.musiccircle.protocol2.MusicZoneBatchRequest.OwnerHashPair;
import com.zaltatro.android.musiccircle.widget.FollowListHeader;
import com.zaltatro.android.musiccircle.widget.FriendRecommendCard;
import com.zaltatro.android.musiccircle.widget.MyMomentsTab;
import com.zaltatro.android.musiccircle.widget.VideoFeedItemView;
import com.zaltatro.android.musiczone.event.MusicZoneActionEvent;
import com.zaltatro.android.musiczone.view.SkinController;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.VideoBean;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.contract.MomentsContract;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.mvdownload.MvQualityHost;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.ui.video.BasePlayerView;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.ui.video.MomentsPlayerView;
import com.zaltatro.android.netmusic.discovery.ui.DiscoveryMainFragment;
import com.zaltatro.android.netmusic.musicstore.MusicStoreUtils;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.userCenter.newest.event.EntityHolder;
import com.zaltatro.common.apm.core.ApmManager;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.exceptionreport.ExceptionReporter;
import com.zaltatro.common.font.FontManager;
import com.zaltatro.common.loadinfo.LoadInfo;
import com.zaltatro.common.loadinfo.LoadReporter;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.task.VideoStatisticsEvent;
import com.zaltatro.common.userCenter.ActionRecord;
import com.zaltatro.common.utils.DateUtils2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.NumberParser2;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.CommonLoadingView;
import com.zaltatro.common.widget.KGLoadFailureCommonView1;
import com.zaltatro.common.widget.ViewUtils;
import com.zaltatro.common.widget.XCommonLoadingLayout;
import com.zaltatro.common.widget.button.KGCommonButton;
import com.zaltatro.common.widget.listview.PullToRefreshListView;
import com.zaltatro.common.widget.listview.extra.PullToRefreshBase;
import com.zaltatro.fanxing.ums.UmsAgent;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.setting.comment.SettingPreferences;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.ktv.android.playopus.model.OpusPlayEvent;
import com.zaltatro.ktv.android.playopus.model.OpusTypeHolder;
import com.zaltatro.ktv.android.playopus.model.PlayerStateCallback;
import com.zaltatro.ktv.android.playopus.model.RequestPacket;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * listView, adapter and presenter stay null until initData has run, so callbacks that can fire
 * earlier null-check them. The flags needsInit, hasLoaded, hasShown, exposeNeeded and
 * fragmentResumed together decide when setup happens and when exposure is reported.
 */
@FragmentId(id = 108268288)
public class OldVersionMZFragment extends DelegateFragment implements DynamicContract.DynamicListView, ContentViewProvider {
    /**
     * The inner ListView of refreshListView, taken in initViews; the footer, the music-set header
     * and the follow-list header are added to it directly.
     */
    protected ListView listView;
    protected View loadingView;
    protected View errorView;
    protected View emptyView;
    private TextView emptyTextView;

    /**
     * The pull-to-refresh wrapper; its pull-down listener reloads page 1 and its header layout is
     * restyled in updateListStyle.
     */
    protected PullToRefreshListView refreshListView;
    protected DynamicListAdapter adapter;
    /**
     * Built in createPresenter, after initAdapter, because createPresenter hands the presenter's
     * content type to the adapter.
     */
    protected DynamicContract.DynamicPresenter presenter;

    protected View footerView;
    private View footerProgressView;
    private TextView footerTextView;

    /**
     * Registered in registerReceiver during initData and unregistered in onDestroyView.
     */
    private FragmentActionReceiver actionReceiver;
    /**
     * Built lazily by getStatsHelper with values from the arguments; released and left in place in
     * onDestroyView.
     */
    private MusicZoneExposureHandler dynamicHelper;
    private CommentPageProvider commentHelper;
    /**
     * Set first in onViewCreated from the argument keyed by the class name, then replaced by
     * readArguments from key_tab_name; getTabName reads a third key, tab_name, and does not use
     * this field.
     */
    private String tabName = "";
    public boolean canRefresh = true;
    /**
     * Set back to 1 before each first-page load; the ActionRecord handler treats a value of 1 or
     * less as meaning the list is still on its first page.
     */
    protected int pageIndex = 1;
    /**
     * Read from KEY_FROM; checkExpose changes nothing unless it is 2.
     */
    private int fromType;
    /**
     * True between onFragmentResume and onFragmentPause, or as set by setResumedState; checkExpose
     * enables exposure only while it is true.
     */
    public boolean fragmentResumed;
    /**
     * Records that exposure should be enabled at the next resume; checkExpose clears it once it
     * has enabled exposure.
     */
    public boolean exposeNeeded;

    /**
     * Friend-recommend card placed as an adapter item; created in showGuideView, nulled by its own
     * onReset callback, released in onDestroyView.
     */
    private FriendRecommendCard popupRecommend;
    private CommentMenuPopup commentPopup = null;
    /**
     * Receives this fragment's resume, pause, fragment-pause and destroy calls, and is passed to
     * the adapter as its ad callback.
     */
    protected CommentAdCallback lifecycleHelper = new CommentAdCallback();
    /**
     * Keeps refreshRecommend from starting a second header refresh while one is running; the
     * header's onLoaded and onEmpty callbacks clear it.
     */
    private boolean loadingMore = false;
    /**
     * 1-based list slot for the friend card, so the default 2 puts it at adapter index 1;
     * cancelRequests can replace it from config.
     */
    private int limitCount = 2;
    /**
     * Tip bar laid over the root FrameLayout, built in initData; showEmptyText does nothing until
     * it exists.
     */
    private SlideTipBar tipsView = null;
    /**
     * True until initData has run once; setUserVisibleHint clears it after the first init.
     */
    protected boolean needsInit = true;
    /**
     * Set when the empty-view button opens a follow page; the next onFragmentResume shows the
     * loading view, refreshes, and clears it.
     */
    protected boolean needReload = false;
    /**
     * Skin listener created once per view in onViewCreated and unregistered and nulled in
     * onDestroyView.
     */
    private SkinController refreshHelper = null;
    /**
     * Set once content or the empty view has been shown; checkExpose does nothing before that.
     */
    public boolean hasLoaded = false;
    /**
     * Makes showContent request exposure only on its first call.
     */
    public boolean hasShown = false;
    /**
     * Load-outcome reporter built lazily; it is nulled after each success or failure report, so
     * each load reports at most once.
     */
    protected LoadInfo loadingStateHelper = null;
    /**
     * Created on the first CountHolder event with a 1000 ms window, so auto-refreshes from that
     * event happen at most once per second.
     */
    protected Throttle clickThrottle = null;
    /**
     * Last pull-scroll offset from the refresh wrapper; a CountHolder refresh is skipped while it
     * is non-zero, meaning while the list is being pulled.
     */
    private int pullOffset = 0;
    /**
     * Set by showHint and sent as svar2 of the scroll-idle statistic.
     */
    private String sourceTag = null;

    private View placeholderView = null;
    /**
     * Wall-clock milliseconds at the last onFragmentResume; onFragmentPause subtracts it to get
     * the stay time.
     */
    private long resumeTime = 0;
    /**
     * Created in onCreateView only for the tab named "动态"; onScroll forwards to it only when it is
     * set.
     */
    private FollowTabExposureHandler scrollHelper = null;

    /**
     * At most one music-set header at a time: addMusicSetHeader returns early while this is set,
     * and removeMusicSetHeader clears it.
     */
    private View musicSetHeader = null;
    /**
     * Adapter position of the row whose video was last started; -1 until a video is tapped.
     */
    private int lastClickedPosition = -1;
    /**
     * Video presenter built in initVideoWidget; it gets the first chance at key events and is
     * released on clear and destroy.
     */
    private MomentsContract.Presenter exposeController;
    /**
     * Set by the ActionRecord handler when a follow happens while on page 1 or empty; the next
     * onFragmentResume reloads page 1 and clears it.
     */
    boolean pendingRefresh = false;
    /**
     * True after the friend card reported data and false after its reset; cancelRequests reinserts
     * the card only while it is true.
     */
    private boolean guideShown = false;
    /**
     * The same object as videoWidget once initVideoWidget has run; a DynamicClearEvent nulls both,
     * so the next video tap builds them again.
     */
    protected MomentsPlayerView mediaController;
    private VideoFeedItemView videoWidget;
    /**
     * Follow-list header added to the list for the "动态" tab only; its callbacks clear loadingMore.
     */
    private FollowListHeader recommendHeader;

    @Override
    public String getSourcePath() {
        return "/" + "我的动态";
    }

    /**
     * Adapter callback that holds the fragment through a WeakReference, so the adapter does not
     * keep a destroyed fragment reachable; each method returns null or does nothing once the
     * fragment has been collected.
     */
    private static class WeakCommentCallback implements DynamicListAdapter.DynamicListCallback {
        WeakReference<OldVersionMZFragment> fragmentRef;

        public WeakCommentCallback(OldVersionMZFragment fragment) {
            super();
            fragmentRef = new WeakReference<OldVersionMZFragment>(fragment);
        }

        OldVersionMZFragment getFragment() {
            return fragmentRef != null ? fragmentRef.get() : null;
        }

        @Override
        public void setHeaderVisible(boolean headerVisible) {
        }

        @Override
        public ListView getListView() {
            if (getFragment() == null) {
                return null;
            }

            return getFragment().listView;
        }

        @Override
        public <T extends CommentEntityWithMusicInfo> void onLikeChanged(View item, T entity, boolean liked) {
            if (getFragment() == null) {
                return;
            }

            // The presenter decides which like request to send; the adapter gets this callback in
            // initAdapter and initData creates the presenter right after, in the same call.
            getFragment().presenter.prepareCommentAction(entity, liked);
        }

        @Override
        public <T extends CommentEntityWithMusicInfo> void onItemActionClick(View item, T entity) {

        }
    }

    /**
     * Starts the APM trace before inflating, so the inflation time falls inside it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        trackPageEnter();
        View view = inflater.inflate(R.layout.asu, container, false);
        applyBackground(view);
        String tab = getTabName();
        // getTabName can be null when the bundle lacks tab_name, hence the null check before
        // equals.
        if (tab != null && tab.equals("动态")) {
            scrollHelper = new FollowTabExposureHandler();
        }

        return view;
    }

    /**
     * Writes key_identifier into the arguments bundle itself, so later readers of the same bundle
     * see the value.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            args.putString("key_identifier", "/" + "我的动态");
        }
    }

    protected void trackPageEnter() {
        ApmManager.getInstance().startTrace("41039");
    }

    public void applyBackground(View v) {
        v.setBackgroundColor(MusicZoneUtils.getBackgroundColor());
    }

    /**
     * Tab name and the exposure trace are set up here; the data setup in initData waits until the
     * fragment is visible.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // The key is the fragment's own class name; readArguments later overwrites tabName
            // from key_tab_name when initData runs.
            tabName = args.getString(getClass().getName());
        }

        String sv = "动态";
        // Exposure trace task for this page, with svar1 set to the tab name read just above and
        // handed to the base class's exposure delegate.
        EasyTraceEvent ety = new EasyTraceEvent(
                15125, "我的-" + sv, "曝光", "各页面有效曝光");
        EasyTraceTask et = new EasyTraceTask(ety);
        et.setSvar1(tabName);
        enableExposeFragmentDelegate(et);

        // setUserVisibleHint runs initData only when getView() is non-null, so a hint that arrived
        // before the view existed could not init; calling it again here with true completes that
        // setup.
        if (needsInit && getUserVisibleHint()) {
            setUserVisibleHint(true);
        }

        // Created once per view; refreshSkin posts its work to the main looper so the background,
        // list style and adapter redraw run on the UI thread whichever thread calls it.
        if (refreshHelper == null) {
            refreshHelper = new SkinController((ViewGroup)getView()) {
                @Override
                public void refreshSkin() {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            View view = getView();
                            if (view != null) {
                                applyBackground(view);
                                updateListStyle();
                            }
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                            onRefreshFinished();
                        }
                    });

                }
            };
            // Registered once per view and unregistered in onDestroyView.
            refreshHelper.registerReceiver();
        }
        // Applies the current skin right away rather than waiting for the next skin change.
        refreshHelper.refreshSkin();
    }

    @Override
    public void scrollToTop() {
        scrollListToTop();
    }

    /**
     * Posted to the list so it runs after pending layout; it skips an empty adapter but still runs
     * when the adapter is null, and any exception from setSelection is swallowed.
     */
    protected void scrollListToTop() {
        listView.post(new Runnable() {

            @Override
            public void run() {
                if (adapter != null && adapter.getCount() < 1) {
                    return;
                }

                listView.requestFocusFromTouch();
                try {
                    listView.setSelection(0);
                } catch (Exception e) {
                }
            }

        });
    }

    /**
     * While the pure badge shows and the list has entries, the pull header is put at full scale
     * and the refresh animation started, then the list jumps to the top. A shown badge of either
     * kind is then reset and a DynamicRefreshEvent posted; the reset comes after the first check
     * so that check still sees the badge.
     */
    public void refreshIfNeeded() {
        if (DebugLog.isDebug) {
            DebugLog.info("mz_dynamic", " 1");
        }
        if (DynamicBadgeManager.getInstance().isPureBadgeShown()) {
            if (adapter != null && adapter.getCount() > 0) {
                if (refreshListView != null && !refreshListView.isRefreshing()) {
                    View header = refreshListView.getHeaderLayout();
                    if (header != null) {
                        XCommonLoadingLayout loadingLayout = (XCommonLoadingLayout) header.findViewById(R.id.fbx);
                        if (loadingLayout != null) {
                            loadingLayout.setPullScale(1.0f);
                        }

                        refreshListView.onRefreshing();
                    }
                }
                updateTitle();
            }
        }

        if (DynamicBadgeManager.getInstance().isPureBadgeShown() || DynamicBadgeManager.getInstance().hasSubCountBadge()) {
            DynamicBadgeManager.getInstance().reset();
            EventBus.getDefault().post(new DynamicRefreshEvent());
        }
    }

    /**
     * Returns "" only when there are no arguments; Bundle.getString gives null for a missing key,
     * so callers must allow for null.
     */
    protected String getPageName() {
        Bundle args = getArguments();
        return args == null ? "" : args.getString("page_name");
    }

    protected String getTabName() {
        Bundle args = getArguments();
        return args == null ? "" : args.getString("tab_name");
    }

    protected String getCircleId() {
        Bundle args = getArguments();
        return args == null ? "" : args.getString("circle_id");
    }

    /**
     * Order matters: readArguments first, because later steps read fromType and tabName. initViews
     * creates listView before initListeners adds the footer. initAdapter then calls setAdapter.
     * registerReceiver, EventBus and the presenter all need the adapter.
     */
    protected void initData() {
        this.readArguments();
        initViews();
        initListeners();
        initAdapter();
        registerReceiver();
        // EventBus handlers use the adapter, so registration happens only after initAdapter.
        EventBus.getDefault().register(this);

        this.createPresenter();
        // The recycle listener comes from the adapter, so this line has to follow initAdapter and
        // createPresenter.
        this.listView.setRecyclerListener(this.adapter.getRecycleListener());
        this.pageIndex = 1;
        // First request for page 1; the presenter reports back through appendDynamics and the
        // show... methods.
        this.presenter.loadMore(1);
        NavigationFragment.pendingTabName = "";
        EventBus.getDefault().post(new CircleSwitchFlag(false));
        // Resets the music-zone item held by the shared comment manager each time this page
        // initialises.
        CommentManager.getInstance().getMusicZoneItem().reset();

        // Created after the first request is issued; the scroll callbacks check it for null and
        // return early while it is missing.
        this.commentHelper = new CommentPageProvider();
        this.commentHelper.setSourceTitle(getModuleName());
        // The root view must be a FrameLayout, or this cast throws.
        this.tipsView = new SlideTipBar((FrameLayout) getView());
        updateListStyle();
    }

    /**
     * Reads the arguments bundle without a null check, so arguments must be set before initData
     * runs; api_name, index_in_parent and def_tab go to the presenter.
     */
    protected void createPresenter() {
        DynamicFeedPresenter p = new DynamicFeedPresenter(this,
                getArguments().getString("api_name"),
                this.getArguments().getInt("index_in_parent"),
                getArguments().getString("def_tab"));
        // Subclass hook that runs before the stat fields are set and before the presenter is
        // stored in the field.
        this.onPresenterCreated(p);

        p.withStatSvar3(getArguments().getString("tab_name"));
        p.withStatFo(getModuleName());
        this.presenter = p;
        // The adapter needs the presenter's content type, which is why the adapter is built before
        // this method runs.
        adapter.setSourceType(presenter.getContentType());
    }

    /**
     * Acts only when hasLoaded and fromType is 2. Trace: exposeNeeded true and resumed enables
     * exposure and clears the flag. Not resumed disables it and sets exposeNeeded so the next
     * resume enables it. Resumed with exposeNeeded already false disables it.
     */
    public void checkExpose() {
        if (hasLoaded && fromType == 2) {
            if (exposeNeeded && fragmentResumed) {
                getExposeFragmentDelegate().enable();
                exposeNeeded = false;
            } else {
                getExposeFragmentDelegate().disable();
                if (!fragmentResumed) {
                    exposeNeeded = true;
                }
            }
        }
    }

    @Override
    public View getContentView() {
        return listView;
    }

    /**
     * Posted to the UI thread; clearing the field lets a later MusicSetEvent add a new header.
     */
    public void removeMusicSetHeader() {
        postToUiThread(new Runnable() {
            @Override
            public void run() {
                if (musicSetHeader != null) {
                    if (OldVersionMZFragment.this.listView != null) {
                        OldVersionMZFragment.this.listView.removeHeaderView(musicSetHeader);
                    }
                    musicSetHeader = null;
                }
            }
        });
    }

    /**
     * Adds nothing when a header already exists or the set is null or empty. Up to three song
     * names are listed, the "more" link appears only with a URL and more than three songs, and the
     * play area queues every song in the set.
     */
    public void addMusicSetHeader(MusicSetEntity msEntity) {
        if (musicSetHeader != null) {
            return;
        }

        if (msEntity == null) {
            return;
        }

        if (msEntity.list == null || msEntity.list.size() < 1) {
            return;
        }

        musicSetHeader = LayoutInflater.from(getContext()).inflate(R.layout.c1t, this.listView, false);
        StateTextView titleV = (StateTextView) musicSetHeader.findViewById(R.id.fli);
        titleV.setText(msEntity.title);
        titleV.getPaint().setFakeBoldText(true);

        StateTextView cntV = (StateTextView) musicSetHeader.findViewById(R.id.ftn);
        cntV.setText(""+msEntity.list.size());
        cntV.setTypeface(FontManager.getInstance(getContext()).getTypeface());

        StateTextView moreV = (StateTextView) musicSetHeader.findViewById(R.id.l_0);
        // Falls back to "查看全部" when extMsg is empty.
        moreV.setText(TextUtils.isEmpty(msEntity.extMsg) ? "查看全部" : msEntity.extMsg);
        moreV.getPaint().setFakeBoldText(true);

        final String url = msEntity.url;
        if (TextUtils.isEmpty(url)) {
            musicSetHeader.findViewById(R.id.i5a).setVisibility(View.GONE);
        } else {
            // With a URL and exactly 3 songs every song is already listed below, so the link is
            // hidden; with 4 or more it opens the URL.
            if (msEntity.list.size() <= 3) {
                musicSetHeader.findViewById(R.id.i5a).setVisibility(View.GONE);
            } else {
                musicSetHeader.findViewById(R.id.i5a).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Click collection is wrapped so a failure there cannot stop the click
                            // handling.
                            DataCollector.getInstance().onClick(v);
                        } catch (Throwable e) {
                        }

                        if (isTrackEnabled()) {
                            StatisticsReporter.trace(new StatisticsEvent(KGCommonApplication.getContext(),
                                    EasyTraceKeys.MUSIC_SET_MORE_CLICK)
                                            .setFo(getModuleName()));
                        }

                        if (!TextUtils.isEmpty(url)) {
                            CommentUtils.openWebPage(OldVersionMZFragment.this, url);
                        }
                    }
                });
            }
        }

        LinearLayout songsLayout = (LinearLayout) musicSetHeader.findViewById(R.id.l9z);

        // At most three rows. Row labels use i+1, so an entry with null music or an empty song
        // name is skipped but still uses its number; if entry 2 has no music the rows read "1 . "
        // and "3 . ".
        int songsLen = msEntity.list.size();
        if (songsLen > 3) {
            songsLen = 3;
        }
        for (int i = 0; i < songsLen; i++) {
            if (msEntity.list.get(i).music == null) {
                continue;
            }
            String songName = msEntity.list.get(i).music.getSongName();
            if (!TextUtils.isEmpty(songName)) {
                View item = LayoutInflater.from(getContext()).inflate(R.layout.cpr, (ViewGroup) musicSetHeader, false);
                StateTextView songV = (StateTextView) item.findViewById(R.id.mku);
                songV.setText((i + 1)+" . "+songName);
                songsLayout.addView(item);
            }
        }

        // Every entry's music object goes into the play queue in set order, not only the three
        // shown rows.
        final ArrayList<KGMusic> list = new ArrayList<>();
        int len = msEntity.list.size();
        for (int i = 0; i < len; i++) {
            list.add(msEntity.list.get(i).music);
        }

        musicSetHeader.findViewById(R.id.l9y).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().onClick(v);
                } catch (Throwable e) {
                }

                if (isTrackEnabled()) {
                    StatisticsReporter.trace(new StatisticsEvent(KGCommonApplication.getContext(),
                            EasyTraceKeys.MUSIC_SET_PLAY_CLICK)
                                    .setFo(getModuleName()));
                }

                if (!MusicStoreUtils.checkNetwork(getContext())) {
                    return;
                }

                // Playback starts only after the note animation ends, from index 0 of the list,
                // with the page key as initiator.
                ActionSheetHelper.animateToPlayNoteOffset(getContext(), getView(),
                        new ActionSheetHelper.ActionSheetCallback() {
                            @Override
                            public void onAnimationEnd() {
                                Initiator initiator = Initiator.create(getPageKey());
                                PlaybackServiceUtil.playAllWithOption(getContext(),
                                        list,
                                        0, -3L, initiator, getContext().getMusicFeesDelegate(), true);
                            }
                        });
            }
        });

        // The header goes onto the ListView itself, above the adapter rows; a header shown event
        // is then traced.
        this.listView.addHeaderView(musicSetHeader);

        if (isTrackEnabled()) {
            StatisticsReporter.trace(new StatisticsEvent(KGCommonApplication.getContext(),
                    EasyTraceKeys.MUSIC_SET_SHOW).setFo(getModuleName()));
        }
    }

    /**
     * Missing keys give 0 for fromType and null for tabName, per Bundle defaults.
     */
    private void readArguments() {
        Bundle args = getArguments();
        if (args != null) {
            fromType = args.getInt("KEY_FROM");
            tabName = args.getString("key_tab_name");
        }
    }

    /**
     * Builds the player sized to the tapped row and attaches it to the activity's decor view along
     * with the refresh list. The same object becomes mediaController, and a MomentVideoPresenter
     * is wrapped around it as exposeController.
     */
    private void initVideoWidget(int width, int height) {
        videoWidget = new VideoFeedItemView(this, width, height);
        mediaController = videoWidget;
        mediaController.attach((ViewGroup) getActivity().getWindow().getDecorView(), refreshListView);

        MyMomentsTab ui = new MyMomentsTab(this);
        ui.setTitle("我的动态" + "-" + getArguments().getString("tab_name"));
        exposeController = new MomentVideoPresenter(ui, videoWidget);

        ((MvQualityHost)exposeController).setActive(true);

        videoWidget.setPlayerListener(new BasePlayerView.PlayerListener() {

            @Override
            public void onProgress(int currentPosition, int currentBufferdPercent) {

            }

            // Swipe-back is turned off when playback starts and when it errors.
            @Override
            public void onPlay() {
                getDelegate().setSwipeBackEnabled(false);
            }

            @Override
            public void onError() {
                getDelegate().setSwipeBackEnabled(false);
            }

            @Override
            public void onPause() {
            }

            @Override
            public void onComplete() {

            }
        });
        // The selection listener reaches the fragment through a WeakReference and returns when the
        // fragment is gone.
        final WeakReference<OldVersionMZFragment> fragmentRef = new WeakReference<OldVersionMZFragment>(this);
        videoWidget.setVideoSelectListener(new VideoFeedItemView.OnVideoSelectedListener() {
            @Override
            public void onVideoSelected(VideoBean vBean) {
                OldVersionMZFragment play = fragmentRef.get();
                if (play == null) {
                    return;
                }

                // Builds a play statistic from the attached row's entity and the video bean, then
                // stores it in TimedCache under "video_" joined to the video hash.
                StatisticsEvent stat = new VideoStatisticsEvent(KGApplication.getContext(),
                        EasyTraceKeys.DYNAMIC_VIDEO_PLAY);
                stat.setSvar1(getPageName());
                if (play.videoWidget != null) {
                    View attachV = play.videoWidget.getAttachItemView();
                    // The BI data and circle id are added only when the attached row is a
                    // MusicZoneMVContentView with an entity.
                    if (attachV instanceof MusicZoneMVContentView) {
                        DynamicEntity entity = ((MusicZoneMVContentView)attachV).getDynamicEntity();
                        if (entity != null) {
                            stat.setSvar2(entity.buildFormatedBIData());
                            stat.setAbsSvar5(entity.circle == null ? "" : "" + entity.circle.getId());
                        }
                    }
                }
                stat.setAbsSvar3(play.getTabName());
                stat.setIvar3(MusicCircleHelper.isNotUserCenterPage(play) ? "我的动态" : "个人中心");
                stat.setSt("" + vBean.sourceType);
                stat.setSty("视频");
                stat.setSn(vBean.videoName);
                stat.setSh(vBean.hash);

                stat.setAbsSvar3(getHomeLabel());
                TimedCache.getInstance().put(
                        TimedCache.joinNonEmpty("video_", vBean.hash), stat);
            }
        });
    }

    /**
     * Returns true without calling super when the video presenter consumes the key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (exposeController != null && exposeController.onKeyDown(keyCode, event)) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Configures the adapter with page labels and listeners. It also calls refreshRecommend, which
     * may add the follow header to the list, before setAdapter at the end.
     */
    private void initAdapter() {
        adapter = new DynamicListAdapter(this);
        adapter.setFo(getModuleName());
        adapter.setPageTitle(getHomeLabel());
        adapter.setTopicId(getCommentKey());
        adapter.setUcenterPos(getSortType());
        adapter.setListener(new WeakCommentCallback(this));

        adapter.setAdCallback(lifecycleHelper);
        adapter.setCommentActionListener(new DynamicItemBinder.CommentActionListener() {
            @Override
            public boolean onSongAction(CommentEntity entity, View item) {
                // Returning false hands the tap back to the item binder; this path plays the list
                // only for a DynamicEntity whose song is not the one already playing.
                if (!(entity instanceof DynamicEntity)) {
                    return false;
                }

                if (PlaybackServiceUtil.comparePlaySongAndInputSong
                        (((DynamicEntity)entity).music)) {
                    return false;
                }

                playMusicList(entity);
                return true;
            }
        });
        adapter.setActionListener(new DynamicListAdapter.RetweetActionListener() {
            @Override
            public void onVideoClick(VideoBean bean, View v, int position) {
                // The first video tap builds the player at the tapped view's measured size; later
                // taps only resize it, unless a DynamicClearEvent has since nulled it.
                if (mediaController == null) {
                    initVideoWidget(v.getMeasuredWidth(), v.getMeasuredHeight());
                } else if (videoWidget != null) {
                    videoWidget.updateSize(v.getMeasuredWidth(), v.getMeasuredHeight());
                }
                bean.width = v.getMeasuredWidth();
                bean.height = v.getMeasuredHeight();
                mediaController.play(bean, (ViewGroup)v);
                videoWidget.onPlayStarted();
                // Kept so that scroll-idle handling can pause playback once this row is off
                // screen.
                lastClickedPosition = position;
            }

            @Override
            public void onExpand() {
                // Pauses through a post, so it runs after the current UI event completes.
                postToUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mediaController != null) {
                            mediaController.pausePlay();
                        }
                    }
                });
            }

            @Override
            public void onCollapse() {
                // Folded entries are loaded only by a DynamicFeedPresenter; other presenters
                // ignore the collapse.
                if (presenter != null && presenter instanceof DynamicFeedPresenter) {
                    ((DynamicFeedPresenter) presenter).loadFoldedDynamics();
                    if (isTrackEnabled()) {
                        StatisticsReporter.traceKey(EasyTraceKeys.FOLDED_DYNAMIC_CLICK);
                    }
                }
            }
        });
        // With false, the follow header refresh is not forced; for the "动态" tab this also creates
        // and adds the header before setAdapter below.
        refreshRecommend(false);
        onDataLoadStart();

        listView.setAdapter(adapter);
    }

    /**
     * Shows the tip after 300 ms. new Handler() binds to the calling thread's looper, so this must
     * be called on a thread that has one.
     */
    @Override
    public void showEmptyText(final String info) {
        if (tipsView != null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    tipsView.show(info);
                }
            }, 300L);
        }
    }

    /**
     * The second argument to addItems is true for every page after the first and false for page 1.
     */
    @Override
    public void appendDynamics(List<DynamicEntity> response, int pageIndex) {
        if (adapter != null) {
            adapter.addItems(DynamicEntityHelper.toItemList(response), pageIndex != 1);
            adapter.notifyDataSetChanged();
        }

        // A null or empty page shows the "no more content" tip, whether or not the adapter exists.
        if (response == null || response.size() < 1) {
            showEmptyText("暂无更多内容～");
        }

        // Clears the stats helper's milestone after every page, building that helper if needed.
        getStatsHelper().clearMileStone();
    }

    /**
     * Builds the reporter when needed, so a new load reporter exists after the previous one was
     * consumed.
     */
    @Override
    public LoadInfo getShareHelper() {
        if (loadingStateHelper == null) {
            initLoadingState();
        }
        return loadingStateHelper;
    }

    /**
     * Drops the current reporter without reporting success or failure.
     */
    @Override
    public void hideEmptyView() {
        loadingStateHelper = null;
    }

    /**
     * Only the value 1 counts as "has new"; the preference is written only when the adapter
     * exists.
     */
    @Override
    public void showCount(int hasNewDynamic) {
        if (adapter != null) {
            adapter.setHasNewDynamic(hasNewDynamic == 1);
            PreferenceManager2.getInstance().setHasNewDynamic(hasNewDynamic);
        }
    }

    /**
     * Becoming visible runs initData once, and only when the view exists. Becoming hidden pauses
     * video and, if the loading view is still showing, cancels the load reporter so the load is
     * not counted while hidden.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            // 还没初始化
            if (needsInit && getView() != null) {
                initData();
                needsInit = false;
            }
        } else {
            if (mediaController != null) {
                mediaController.pausePlay();
            }
            if (loadingView != null && loadingView.getVisibility() == View.VISIBLE) {
                if (loadingStateHelper != null) {
                    loadingStateHelper.cancel();
                }
            }

        }
    }

    /**
     * FragmentActionReceiver maps these five actions to its internal type codes.
     */
    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zaltatro.android.update_audio_list");
        filter.addAction("com.zaltatro.android.update_fav_btn_state");
        filter.addAction("com.zaltatro.android.music.playstatechanged");
        filter.addAction("com.zaltatro.android.action.net_mode_changed");
        filter.addAction("com.zaltatro.android.user_logout");

        actionReceiver = new FragmentActionReceiver(OldVersionMZFragment.this);
        BroadcastHelper.registerReceiver(actionReceiver, filter);
    }

    /**
     * The footer is added here, before initAdapter calls setAdapter.
     */
    private void initListeners() {
        this.listView.addFooterView(getFooterView());
        setHasMore(false);
        this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The early return when commentHelper is null leaves the whole callback, including
                // the idle handling below.
                if (isTrackEnabled()) {
                    getStatsHelper().onScrollStateChanged(view, scrollState);

                    if (commentHelper == null) {
                        return;
                    }
                    commentHelper.getCommentPresenter(getString(R.string.k5), "").onScrollStateChanged(view, scrollState);
                }
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: {
                        onScrollIdle();
                        if (isTrackEnabled()) {
                            StatisticsEvent stat = new StatisticsEvent(KGApplication.getContext(),
                                    EasyTraceKeys.DYNAMIC_LIST_SCROLL)
                                            .setSvar1(getPageName())
                                            .setSvar2(sourceTag)
                                            .setAbsSvar3(getTabName());
                            StatisticsReporter.trace(stat);
                            DynamicStatManager.getInstance().getDefaultStat().recordStatisticsEvent(null, stat);
                        }

                        if (listView != null) {
                            // Subtracting header count turns list positions into adapter positions
                            // comparable with lastClickedPosition; first visible 3 with 2 headers
                            // gives 1.
                            int top = listView.getFirstVisiblePosition()- listView.getHeaderViewsCount();
                            int bottom = listView.getLastVisiblePosition()- listView.getHeaderViewsCount();
                            exposeVisibleItems();
                            // Pauses the video once its row is fully outside the visible range.
                            if (lastClickedPosition < top || lastClickedPosition > bottom) {
                                if (mediaController != null) {
                                    mediaController.pausePlay();
                                }
                            }
                        }
                        // Idle posts code 5 and touch scroll posts code 4, each tagged with the
                        // parent fragment's hashCode; getParentFragment must be non-null here.
                        EventBus.getDefault().post(new DynamicScrollEvent2(5,
                                getParentFragment().hashCode()));
                        break;
                    }
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        EventBus.getDefault().post(new DynamicScrollEvent2(4,
                                getParentFragment().hashCode()));
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (isTrackEnabled()) {
                    OldVersionMZFragment.this.getStatsHelper().onScroll(view,
                            firstVisibleItem, visibleItemCount, totalItemCount);
                }

                if (OldVersionMZFragment.this.mediaController != null) {
                    OldVersionMZFragment.this.mediaController.onScrollChanged(0);
                }
                if (scrollHelper != null) {
                    scrollHelper.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }

                if (isTrackEnabled()) {
                    if (commentHelper == null) {
                        return;
                    }

                    commentHelper.getCommentPresenter(getString(R.string.k5), "").onScroll(view,
                            firstVisibleItem,
                            visibleItemCount, totalItemCount);
                }
                // Fires once the last visible position reaches the total count, which includes
                // headers and footer. A load starts only when the presenter is idle, can load
                // more, and its getEmptyText value is non-empty; that value is passed straight
                // back to loadDynamicList.
                if (firstVisibleItem + visibleItemCount >= totalItemCount) {
                    if (presenter != null && !presenter.isLoading() && presenter.canLoadMore()) {
                        if (!TextUtils.isEmpty(presenter.getEmptyText())) {
                            setHasMore(true);
                            presenter.loadDynamicList(presenter.getEmptyText(), 0);
                        }
                    }
                } else if (firstVisibleItem + visibleItemCount < totalItemCount - 3) {
                    if (presenter != null) {
                        OldVersionMZFragment.this.presenter.onLoadingChanged(false);
                    }
                }
            }
        });

        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // onPullDown runs before the network check, so a subclass hook sees every pull.
                onPullDown();
                if (!MusicStoreUtils.checkNetwork(getContext())) {
                    // With no network, the refresh animation is stopped and no request is sent.
                    hideLoading();
                    return;
                }
                refreshView.setRefreshing();
                presenter.loadMore(1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });

        // Pull offset goes to the player so it can follow the list, and is stored for the
        // CountHolder check.
        refreshListView.setPullScrollListener(new PullToRefreshBase.OnPullScrollListener() {

            @Override
            public void onPullScroll(int scrollValue, boolean isPullUp) {
                if (OldVersionMZFragment.this.mediaController != null) {
                    OldVersionMZFragment.this.mediaController.onScrollChanged(scrollValue);
                }

                pullOffset = scrollValue;
            }
        });
    }

    /**
     * Reports "sv" and "cc" rows once each. Content type 1 is reported as tab "2" and type 4 as
     * "1"; any other type reports nothing. The "0" exposed tag on a row blocks a repeat report.
     */
    public void exposeVisibleItems() {
        if (listView == null) {
            return;
        }
        try {
            // Start is clamped to 0; with one header and positions 0 to 4 visible, start is 0 and
            // end is 3, so children 0 to 3 are examined.
            int start = listView.getFirstVisiblePosition() - listView.getHeaderViewsCount();
            int end = listView.getLastVisiblePosition() - listView.getHeaderViewsCount();
            start = start < 0 ? 0 : start;
            if (start > end || listView == null || !isAlive() || presenter == null) {
                return;
            }

            String currentTabIndex;
            int currentContentType = presenter.getContentType();

            if (currentContentType == 1) {
                currentTabIndex = "2";
            } else if (currentContentType == 4) {
                currentTabIndex = "1";
            } else {
                return;
            }

            for (int i = 0; i <= end - start; i++) {
                // getChildAt indexes visible children from the first visible view, header rows
                // included.
                final View v = listView.getChildAt(i);
                if (v == null) {
                    continue;
                }
                Object o = v.getTag(DynamicListAdapter.TAG_TYPE);
                if (o == null) {
                    continue;
                }
                if (o instanceof String) {
                    if (TextUtils.equals((String) o, "sv")) {
                        if (ViewUtils.isVisibleOnScreen(v.findViewById(R.id.ayf)) &&
                                v.getTag(DynamicListAdapter.TAG_EXPOSED) == null) {
                            v.setTag(DynamicListAdapter.TAG_EXPOSED, "0");
                            UmsAgent.onEventWithTwoParams(KGCommonApplication.getContext(), "sv_dynamic_list_sv_expose", null, currentTabIndex, "");
                        }
                    } else if (TextUtils.equals((String) o, "cc")) {
                        if (ViewUtils.isVisibleOnScreen(v.findViewById(com.zaltatro.common.R.id.rl_sv_cc)) &&
                                v.getTag(DynamicListAdapter.TAG_EXPOSED) == null) {
                            v.setTag(DynamicListAdapter.TAG_EXPOSED, "0");
                            UmsAgent.onEventWithTwoParams(KGCommonApplication.getContext(), "sv_dynamic_list_cc_expose", null, currentTabIndex, "");

                            // Traces a second, typed key for the same cc exposure: type 1 gets its
                            // own key and every other reported type (only 4 reaches here) gets the
                            // other.
                            if (isTrackEnabled()) {
                                if (currentContentType == 1) {
                                    StatisticsReporter.traceKey(EasyTraceKeys.CC_EXPOSE_TYPE_1);
                                } else {
                                    StatisticsReporter.traceKey(EasyTraceKeys.CC_EXPOSE_TYPE_4);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void hideLoading() {
        if (refreshListView != null) {
            refreshListView.onRefreshComplete();
        }
    }

    /**
     * Releases the player and nulls both references so a later tap builds a new one; the video
     * presenter is released but the field keeps it.
     */
    public void onEventMainThread(DynamicClearEvent evt) {
        if (videoWidget != null) {
            videoWidget.release();
            videoWidget = null;
            if (mediaController != null) {
                mediaController = null;
            }
        }

        if (exposeController != null) {
            exposeController.release();
        }
    }

    /**
     * Auto-refresh trigger: needs a logged-in user, no pull in progress, a count of exactly 1,
     * both this fragment and its parent visible, and the one-second throttle passed. It then shows
     * refreshing, asks a DynamicFeedPresenter to refresh first, and scrolls to the top.
     */
    public void onEventMainThread(CountHolder holder) {
        if (!UserPrefs.isLogin()) {
            return;
        }
        if (pullOffset != 0) {
            return;
        }

        if (clickThrottle == null) {
            clickThrottle = new Throttle(1000L);
        }

        if (holder.getCount() == 1 && getUserVisibleHint()
                && getParentFragment() != null && getParentFragment().getUserVisibleHint()
                && clickThrottle.tryPass()) {
            if (adapter != null && adapter.getCount() > 0) {
                if (refreshListView != null && !refreshListView.isRefreshing()) {
                    refreshListView.onRefreshing();
                }
                if (presenter != null && presenter instanceof DynamicFeedPresenter) {
                    ((DynamicFeedPresenter)presenter).withRefreshFirst(true);
                }
                updateTitle();
            }
        }
    }

    /**
     * An empty adapter means a full first-page load; otherwise the list is only redrawn.
     */
    public void onEventMainThread(CommentChangedEvent evt) {
        if (evt == null) {
            return;
        }

        if (adapter != null) {
            if (adapter.getCount() == 0) {
                pageIndex = 1;
                presenter.loadMore(1);
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    }

    public void onEventMainThread(DenpantChangeEvent evt) {
        if (evt == null) {
            return;
        }
        if (adapter != null) {
            if (evt.isChanged()) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    public void onEventMainThread(EntityHolder entityHolder) {
        if (entityHolder == null || entityHolder.entity == null) {
            return;
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Accepts only sets whose api name equals this page's api_name argument, so sibling pages with
     * other apis ignore it.
     */
    public void onEventMainThread(MusicSetEvent msEvent) {
        if (TextUtils.isEmpty(msEvent.getApiName())) {
            return;
        }
        if (!TextUtils.equals(msEvent.getApiName(), getArguments().getString("api_name"))) {
            return;
        }

        addMusicSetHeader(msEvent.getMusicSet());
    }

    /**
     * A false flag shows a toast; the flag is passed to the adapter in both cases.
     */
    public void onEventMainThread(BooleanFlagHolder holder) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        if (!holder.enabled) {
            ToastUtils.show(getActivity(), "点赞失败");
        }
        if (adapter != null) {
            adapter.setLikeState(holder.enabled);
        }
    }

    /**
     * Handled only when this fragment's parent is the current fragment, so hidden tabs ignore ad
     * clicks.
     */
    public void onEventMainThread(CmtDynamicAd event) {
        if (isCurrentTabActive()) {
            String[] params = CommentStatUtil.getAdLabels(event);

            if (isTrackEnabled()) {
                BackgroundServiceUtil.trace(
                        new StatisticsEvent(getContext(), EasyTraceEvent.DYNAMIC_AD_CLICK)
                        .setSvar1(params[0])
                        .setSvar2(params[1])
                        .setFo(getModuleName()));
            }

            //点击的动作
            String type = event.getType();
            // "h5" opens the link in CommentWebFragment; "subject" opens the topic page only when
            // a topic is present; other types only get traced.
            switch (type) {
                case "h5":
                    //跳到外链
                    String url = event.getLink();
                    Bundle bundle = new Bundle();
                    bundle.putString("web_url", url);
                    FragmentLauncher.start(CommentWebFragment.class, bundle);
                    break;
                case "subject":
                    //跳到全部评论
                    String topic = event.getTopic();
                    if (!TextUtils.isEmpty(topic)) {
                        NavigationUtils.startTopicMainFragment(this, "全部评论页进入", topic, null, null, null, null);
                    }
                    break;
            }
        }
    }

    /**
     * True only when the current top fragment is this fragment's parent.
     */
    protected boolean isCurrentTabActive() {
        AbsFrameworkFragment activity = getCurrentFragment();
        if (activity == null) {
            return false;
        }

        if (activity != getParentFragment()) {
            return false;
        }
        return true;
    }

    public void onEventMainThread(UserDynamicDeleteEvent cvE) {
        if (cvE == null || TextUtils.isEmpty(cvE.userId)) {
            return;
        }

        // The user id string is parsed to a long and every entry of that user is removed.
        long commentId = NumberParser2.parseLong(cvE.userId);
        removeDynamic(commentId);
    }

    public void onEventMainThread(CommentRemoveEvent evt) {
        if (evt == null || TextUtils.isEmpty(evt.commentId)) {
            return;
        }

        removeCommentById(evt.commentId);
    }

    /**
     * Updates the retweet count for the id, then the reply count of the entry found by the same
     * key; the second redraw happens only when that entry exists.
     */
    public void onEventMainThread(CommentCountEvent evt) {
        if (evt != null) {
            DynamicEntity entity;

            adapter.updateRetweetCount(evt.getId(), evt.getCount());
            adapter.notifyDataSetChanged();

            entity = adapter.findByKey(evt.getId());
            if (entity == null) {
                return;
            }

            entity.replyCount = evt.getCount();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The comment id is turned into a string to match the adapter's key form.
     */
    public void onEventMainThread(CommentInfo evt) {
        if (evt != null) {
            adapter.updateSingerCount(String.valueOf(evt.commentId), evt.count);
        }
    }

    /**
     * A count below 1 also clears the liked flag, so a zero count never shows as liked.
     */
    public void onEventMainThread(LikeCountEvent evt) {
        if (evt != null) {
            DynamicEntity entity = adapter.findByKey(evt.getKey());
            if (entity == null) {
                return;
            }

            if (entity.likeInfo == null) {
                entity.likeInfo = new CommentLikeInfo();
            }

            entity.likeInfo.count = evt.getCount();
            if (evt.getCount() < 1) {
                entity.likeInfo.liked = false;
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Only DynamicEntity posts are used. The like state is copied to retweets by uniqKey, and then
     * the same entry's likeInfo object is shared with the event entity.
     */
    public void onEventMainThread(CommentPostedEvent evt) {
        // 评论/回复回调
        if (evt == null || evt.entity == null) {
            return;
        }

        if (!(evt.entity instanceof DynamicEntity)) {
            return;
        }
        int likeCount;
        boolean liked = false;

        // A missing likeInfo counts as 0 likes and not liked.
        likeCount = evt.entity.likeInfo == null ? 0 : evt.entity.likeInfo.count;
        liked = evt.entity.likeInfo == null ? false : evt.entity.likeInfo.liked;

        if (evt.entity instanceof DynamicEntity) {
            adapter.updateRetweetLike(((DynamicEntity)evt.entity).uniqKey, likeCount, liked);
            adapter.notifyDataSetChanged();

            DynamicEntity entity = adapter.findSame((DynamicEntity)evt.entity);
            if (entity == null) {
                return;
            }

            entity.likeInfo = evt.entity.likeInfo;
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * A follow status on the first page or an empty list marks a reload for the next resume; any
     * other status removes that user's entries.
     */
    public void onEventMainThread(ActionRecord event) {
        if (event == null) {
            return;
        }
        if (DynamicActionUtils.isFollowStatus(event.getCount())) {
            if (adapter != null && (pageIndex <= 1 || adapter.getCount() == 0)) {
                pendingRefresh = true;
            }
        } else {
            removeDynamic(event.getId());
        }
    }

    /**
     * When removeById returns true the footer and empty state are updated; otherwise a toast is
     * shown.
     */
    private void removeCommentById(String cid) {
        boolean isEmpty = adapter.removeById(cid);
        if (isEmpty) {
            updateFooterVisibility();
        } else {
            ToastUtils.show(
                    getContext(),
                    "删除失败，请重试");
        }
    }

    /**
     * Removes all entries with this user id, then recomputes what the list shows.
     */
    protected void removeDynamic(long id) {
        adapter.removeByUserId(id);
        updateFooterVisibility();
    }

    /**
     * Empty with more pages reloads page 1; empty with nothing more shows the empty view.
     * Otherwise it shows content and hides the footer spinner, the latter only when this is the
     * current fragment.
     */
    private void updateFooterVisibility() {
        adapter.notifyDataSetChanged();
        if (adapter.getCount() == 0) {
            if (hasMoreData()) {
                this.pageIndex = 1;
                presenter.loadMore(1);
            } else {
                showNoContent();
            }
        } else {
            showContent();
            if (getCurrentFragment() == this) {
                setHasMore(false);
            }
        }
    }

    /**
     * Only for the "动态" tab. When the card has data and no type-2 item is in the list, the card is
     * reinserted. A leading type-19 item with at least 2 entries puts it at 2, otherwise at least
     * 1 entry puts it at 1, and an empty list uses 0. Otherwise the slot is read from config with
     * a default of 2.
     */
    @Override
    public void cancelRequests() {
        String tab = getTabName();
        if (tab != null && tab.equals("动态")) {
            if (adapter != null && !adapter.hasItemType(2) && guideShown) {
                int position = 0;
                int count = adapter.getCount();
                ListEntry entry = adapter.getItemAt(0);
                if (entry != null && entry.getType() == 19) {
                    if (count >= 2) {
                        position = 2;
                    }
                } else {
                    if (count >= 1) {
                        position = 1;
                    }
                }
                if (popupRecommend != null) {
                    adapter.insertItems(position,
                            DynamicEntityHelper.toItems(popupRecommend));
                    adapter.notifyDataSetChanged();
                    showContent();
                }
            } else {
                limitCount = ConfigManager.getInstance().getInt(AppConstants.MOMENTS_RECOMMEND_POSITION, 2);
            }
            // Reloads the friend card in either branch; the first true skips the once-per-day
            // check in showGuideView.
            showGuideView(true, true);
        }
    }

    public void reloadRecommendHeader() {
        String tab = getTabName();
        if (tab != null && tab.equals("动态")) {
            refreshRecommend(false);
        }
    }

    @Override
    public void showHint(String hint) {
        this.sourceTag = hint;
    }

    @Override
    public void showConfig(DynamicConfigInfo cfg) {
        if (cfg == null) {
            return;
        }

        EventBus.getDefault().post(new DynamicConfigEvent(cfg));
    }

    /**
     * Resumes video and the header and card adapters; the page state reload is left to
     * onFragmentResume.
     */
    @Override
    public void onResume() {
        super.onResume();
        lifecycleHelper.onResume();
        if (mediaController != null) {
            mediaController.resumePlay();
        }

        if (recommendHeader != null) {
            recommendHeader.resumeAdapter();
        }
        if (popupRecommend != null) {
            popupRecommend.notifyDataChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        lifecycleHelper.onPause();
        if (mediaController != null) {
            mediaController.pausePlay();
        }
        if (recommendHeader != null) {
            recommendHeader.pauseAdapter();
        }
    }

    /**
     * For the "动态" tab, reports the stay time in milliseconds since resume and the header's follow
     * count. Resumed 1500 ms earlier with 3 follows gives svar1 "1500" and svar2 "3".
     */
    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        String tab = getTabName();
        if (fragmentResumed && tab != null && tab.equals("动态") && resumeTime > 0) {
            long dur = Calendar.getInstance().getTimeInMillis() - resumeTime;
            int cnt = recommendHeader != null ? recommendHeader.getFollowCount() : 0;
            StatisticsReporter.trace(new StatisticsEvent(getContext(), EasyTraceKeys.FOLLOW_TAB_STAY_TIME)
                    .setFo("我的-关注tab")
                    .setSvar1(""+dur)
                    .setSvar2(""+cnt));
        }
        // The flag is cleared before checkExpose, so exposure is disabled and exposeNeeded set for
        // the next resume.
        fragmentResumed = false;
        checkExpose();
        lifecycleHelper.onFragmentPause();
        dismissCommentPopup();
        if (mediaController != null) {
            mediaController.pausePlay();
        }

        // Leaving a page whose def_tab is "square" marks the square as visited.
        if (TextUtils.equals(getArguments().getString("def_tab"), "square")) {
            PreferenceManager2.getInstance().markSquareVisited();
        }
        // A load still on screen is cancelled so it is not reported as a result.
        if (loadingView != null && loadingView.getVisibility() == View.VISIBLE) {
            if (loadingStateHelper != null) {
                loadingStateHelper.cancel();
            }
        }
    }

    /**
     * Sets resume state first so checkExpose can enable exposure, then runs any reload queued by
     * pendingRefresh or needReload.
     */
    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        fragmentResumed = true;
        resumeTime = Calendar.getInstance().getTimeInMillis();
        checkExpose();
        if (lifecycleHelper != null) {
            lifecycleHelper.onFragmentResume();
        }
        if (pendingRefresh) {
            this.pageIndex = 1;
            this.presenter.loadMore(1);
            pendingRefresh = false;
        }
        // A queued reload shows the loading view and refreshes only with a presenter; the flag is
        // cleared either way.
        if (needReload) {
            if (presenter != null) {
                showLoadingView();
                pageIndex = 1;
                presenter.refresh();
            }
            needReload = false;
        }

        if (popupRecommend != null) {
            popupRecommend.notifyDataChanged();
        }
    }

    /**
     * The popup is nulled only when it was showing.
     */
    protected void dismissCommentPopup() {
        if (this.commentPopup != null && this.commentPopup.isShowing()) {
            this.commentPopup.dismiss();
            this.commentPopup = null;
        }
    }

    /**
     * Needs the footer views from getFooterView, which initListeners builds before any call; true
     * shows the spinner and hides the message text.
     */
    @Override
    public void setHasMore(boolean hasMore) {
        if (hasMore) {
            this.footerProgressView.setVisibility(View.VISIBLE);
            footerTextView.setVisibility(View.GONE);
        } else {
            this.footerProgressView.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces the spinner with a message in the skin's secondary text colour.
     */
    public void showFooter(String text) {
        if (footerProgressView != null) {
            footerProgressView.setVisibility(View.GONE);
        }

        if (footerTextView != null) {
            footerTextView.setText(text);
            footerTextView.setVisibility(View.VISIBLE);
            footerTextView.setTextColor(SkinManager2.getInstance()
                    .getColor(SkinColorType.SECONDARY_TEXT));
        }
    }

    /**
     * Inflated once; the bottom padding makes room below the last row and both footer children
     * start hidden.
     */
    protected View getFooterView() {
        if (this.footerView == null) {
            this.footerView = getLayoutInflater().inflate(
                    R.layout.cp0, null);
            this.footerProgressView = this.footerView
                    .findViewById(R.id.ism);
            CommonLoadingView view = (CommonLoadingView) this.footerView
                    .findViewById(R.id.dcl);
            view.setPrimaryText(getResources().getString(R.string.bs5));

            footerTextView = (TextView) this.footerView.findViewById(com.zaltatro.common.R.id.tv_message);
            footerTextView.setVisibility(View.GONE);
            this.footerProgressView.setVisibility(View.GONE);
            this.footerView.setPadding(this.footerView.getPaddingLeft(),
                    this.footerView.getPaddingTop(),
                    this.footerView.getPaddingRight(), getFooterPadding());
        }

        return this.footerView;
    }

    protected int getFooterPadding() {
        return getResources().getDimensionPixelSize(com.zaltatro.common.R.dimen.kg_playing_bar_album_background_size);
    }

    /**
     * $ finds views under the fragment's root; the loading view is hidden and then shown by
     * showLoadingView, which hides the others.
     */
    private void initViews() {
        this.emptyView = $(com.zaltatro.common.R.id.common_empty);
        emptyTextView = (TextView) emptyView.findViewById(R.id.dhz);
        emptyTextView.setText(getString(com.zaltatro.common.R.string.kg_song_comment_no_comment));
        // Sets a 10 dp top margin only when the params are margin params.
        ViewGroup.LayoutParams lp = emptyTextView.getLayoutParams();
        if (lp != null && lp instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams)lp).topMargin = DisplayUtils.dp2px(10.0F);
        }

        loadingView = $(R.id.c6p);

        errorView = $(R.id.d5t);
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().onClick(v);
                } catch (Throwable e) {
                }

                // No network shows a toast; offline mode shows a dialog; only otherwise is page 1
                // requested again.
                if (!DisplayUtils.isNetworkAvailable(getApplicationContext())) {
                    ToastUtils.showToast(getApplicationContext(), false, R.string.c2a);
                    return;
                }
                if (!EnvManager.isOnline()) {
                    DisplayUtils.showOfflineModeDialog(getContext());
                    return;
                }

                pageIndex = 1;
                OldVersionMZFragment.this.presenter.loadMore(1);
            }
        });

        refreshListView = (PullToRefreshListView) $(R.id.i4z);
        listView = refreshListView.getRefreshableView();
        listView.clearFocus();
        listView.setSelector(getResources().getDrawable(R.drawable.aus));
        this.loadingView.setVisibility(View.GONE);
        showLoadingView();
    }

    /**
     * Restyles the pull header and list for the current skin; it also runs from the skin
     * controller, so both views may still be null.
     */
    private void updateListStyle() {
        if (this.refreshListView != null) {
            View header = this.refreshListView.getHeaderLayout();
            // The header layout is not null-checked here, only the child found in it.
            XCommonLoadingLayout loadingLayout = (XCommonLoadingLayout)header.findViewById(R.id.fbx);
            if (loadingLayout != null) {
                loadingLayout.setViewType(2);
                loadingLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.aus));
                loadingLayout.setViewSize(1);
                loadingLayout.setPullScale(1.0f);
            }

            View contentV = this.refreshListView.getHeaderLayout().findViewById(R.id.abs);
            if (contentV != null) {
                applyBackground(contentV);
            }
        }

        if (this.listView != null) {
            this.listView.setDivider(getResources().getDrawable(R.drawable.aus));
            this.listView.setDividerHeight(0);
            this.listView.setBackgroundColor(0);
        }
    }

    /**
     * Queues playable songs from the whole list, deduplicated by hash and mix id, and starts at
     * the tapped song. DynamicEntity rows count only when dt is "1"; other music entries count
     * whatever dt is.
     */
    public void playMusicList(CommentEntity focused) {
        if (!MusicStoreUtils.checkNetwork(getContext())) {
            return;
        }

        if (adapter.getCount() <= 0) {
            return;
        }

        if (isTrackEnabled()) {
            BackgroundServiceUtil.trace(EasyTraceEvent.DYNAMIC_SONG_PLAY);
        }

        int size = adapter.getCount();
        ArrayList<KGMusic> musicList = new ArrayList<KGMusic>();
        ArrayList<OwnerHashPair> coupleList = new ArrayList<OwnerHashPair>();
        Set<String> exists = new HashSet<String>();
        for (int i = 0; i < size; i++) {
            // getItemAt(i) is used without a null check, while the data is type-checked.
            if(!(adapter.getItemAt(i).getData() instanceof CommentEntityWithMusicInfo)) {
                continue;
            }

            CommentEntityWithMusicInfo entity = (CommentEntityWithMusicInfo) adapter.getItemAt(i).getData();

            if (entity == null) {
            } else if (entity.music == null) {
            } else if (TextUtils.isEmpty(entity.music.getSongName())) {
            } else {
                if (entity instanceof DynamicEntity) {
                    if (!"1".equals(((DynamicEntity)entity).dt)) {
                        continue;
                    }
                }

                if (entity.music != null) {
                    // Only the first entry with a key joins the queue; a repeat is dropped. For
                    // keys A, B, A the queue is A, B.
                    String uniq = buildMusicKey(entity.music);
                    if (DebugLog.isDebug) {
                        DebugLog.info("log.test.unique", entity.music.getSongName() + " --- " + uniq);
                    }
                    if (!exists.contains(uniq)) {
                        musicList.add(entity.music);
                    }
                    exists.add(uniq);
                }

                // Owner and hash pairs come only from adapter positions below 20, and duplicates
                // are kept.
                if (i < 20) {
                    coupleList.add(new OwnerHashPair(
                            NumberParser2.parseLong(entity.userId), entity.music.getHash()));
                }
            }
        }

        String uiqKey = null;
        DynamicEntity fe;
        if (focused != null) {
            if (focused instanceof DynamicEntity) {
                fe = (DynamicEntity)focused;
                if (fe.music != null) {
                    uiqKey = buildMusicKey(fe.music);
                }
            }
        }

        // pos stays 0 when the tapped entry is missing, is not a DynamicEntity, or has no music.
        int pos = 0;
        DynamicActionUtils.loadCommonEntity(coupleList);
        if (musicList.size() > 0) {
            pos = 0;
            String pageTitle = null;
            int len = musicList.size();
            for (int i = 0; i < len; i++) {
                KGMusic music = musicList.get(i);
                if (music != null) {
                    if (TextUtils.isEmpty(pageTitle)) {
                        // Every queued song gets the source "我的动态-" plus the tab_name argument.
                        pageTitle = "我的动态" + "-" + getArguments().getString("tab_name");
                    }
                    music.setSource(pageTitle);

                    // Matches on the built key, so the start index refers to the deduplicated
                    // queue; queue A, B with B tapped starts at 1.
                    if (TextUtils.equals(uiqKey, buildMusicKey(music)) &&
                            !TextUtils.isEmpty(uiqKey)) {
                        pos = i;
                    }
                }
            }
        }
        Initiator initiator = Initiator.create(getPageKey());
        PlaybackServiceUtil.playAll(getContext(), musicList, pos, -3L, initiator, getContext().getMusicFeesDelegate());
    }

    /**
     * Null music gives ""; otherwise hash joined to mix id with "&", e.g. hash "ab" and mix id 12
     * give "ab&12".
     */
    private static String buildMusicKey(KGMusic music) {
        if (music == null) {
            return "";
        }

        return music.getHash() + "&" + music.getMixId();
    }

    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (popupRecommend != null) {
            popupRecommend.notifyDataChanged();
        }
    }

    /**
     * Broadcast receiver holding the fragment weakly. Play-state, audio-list and favourite changes
     * redraw the list. A network change reloads page 1 when the list is empty and a network is
     * present. Logout removes the music-set header and tells the adapter.
     */
    private static class FragmentActionReceiver extends BroadcastReceiver {
        public FragmentActionReceiver(OldVersionMZFragment fragment) {
            super();
            fragmentRef = new WeakReference<OldVersionMZFragment>(fragment);
        }

        WeakReference<OldVersionMZFragment> fragmentRef;

        @Override
        public void onReceive(Context context, Intent intent) {
            if (fragmentRef == null) {
                return;
            }
            OldVersionMZFragment fragment = fragmentRef.get();

            if (intent == null || intent.getAction() == null) {
                return;
            }

            String action = intent.getAction();
            int type = -1;
            switch (action) {
                case "com.zaltatro.android.update_audio_list":
                    type = 1;
                    break;
                case "com.zaltatro.android.music.playstatechanged":
                    type = 0;
                    break;
                case "com.zaltatro.android.update_fav_btn_state":
                    type = 2;
                    break;
                case "com.zaltatro.android.action.net_mode_changed":
                    type = 3;
                    break;
                case "com.zaltatro.android.user_logout":
                    type = 4;
                    break;
            }
            switch (type) {
                case 0:
                case 1:
                case 2:
                    if (fragment.adapter != null) {
                        fragment.adapter.notifyDataSetChanged();
                    }
                    break;
                case 3:
                    //网络既然发生变化，则需要重新刷新一次数据
                    if (!DisplayUtil.isNetworkUnavailable(KGCommonApplication.getContext())) {
                        if (fragment.adapter != null && fragment.adapter.getCount() == 0) {
                            if (fragment.presenter != null) {
                                fragment.pageIndex = 1;
                                fragment.presenter.loadMore(1);
                            }
                        }
                    }
                    break;
                case 4:
                    fragment.removeMusicSetHeader();
                    if (fragment.adapter != null) {
                        fragment.adapter.onLogout();
                    }
                    break;
            }
        }
    }

    /**
     * Cancels requests and releases the adapter, card, header, stats and comment helpers before
     * unregistering the bus and receivers, then releases video.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        lifecycleHelper.onDestroy();
        if (presenter != null) {
            presenter.cancelRequests();
        }
        if (adapter != null) {
            adapter.release();
        }
        if (popupRecommend != null) {
            popupRecommend.release();
        }
        if (recommendHeader != null) {
            recommendHeader.release();
        }

        // A stats helper that never recorded exposure reports an exception with the user id, time
        // and network name.
        if (getStatsHelper() != null) {
            if (!getStatsHelper().isExposed()) {
                ExceptionReporter.getInstance().report(11609460,
                        " userId:" + UserPrefs.getUserId() + " time:" + System.currentTimeMillis() + " " + DisplayUtil.getNetworkName(KGApplication.getContext()));
            }
            getStatsHelper().release();
        }

        if (commentHelper != null) {
            commentHelper.release();
        }
        EventBus.getDefault().unregister(this);
        BroadcastHelper.unregisterReceiver(actionReceiver);
        if (videoWidget != null) {
            videoWidget.release();
        }
        if (exposeController != null) {
            exposeController.release();
        }
        onFragmentFirstStart();
        if (refreshHelper != null) {
            refreshHelper.unregisterReceiver();
            refreshHelper = null;
        }
    }

    /**
     * Passed to the adapter as its user-centre position; -1 here.
     */
    protected int getSortType() {
        return -1;
    }

    protected void onRefreshFinished() {
    }

    /**
     * Used as the adapter's page title, the stats helper's from-title, and the video statistic.
     */
    protected String getHomeLabel() {
        return "主页";
    }

    /**
     * Always true here; each statistics call in this class checks it first.
     */
    public boolean isTrackEnabled() {
        return true;
    }

    /**
     * Checks the adapter's entities for KTV works; with no adapter the answer is false.
     */
    @Override
    public boolean hasKtvMiniBar() {
        if (null != adapter)
            return CommentCheckHelper.hasKtvOpus(this, DynamicEntityHelper.extractEntities(adapter.getItems()));

        return false;
    }

    /**
     * Hook run inside initAdapter before setAdapter.
     */
    protected void onDataLoadStart() {
    }

    /**
     * The opus events carry state that item views show, so each one only redraws the list.
     */
    public void onEventMainThread(OpusPlayEvent event) {
        if (event == null) {
            return;
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
    public void onEventMainThread(OpusTypeHolder event) {
        if (event == null) {
            return;
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
    public void onEventMainThread(PlayerStateCallback callback) {
        if (callback == null) {
            return;
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
    public void onEventMainThread(RequestPacket packet) {
        if (packet == null) {
            return;
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Passed to the load reporter as its load type.
     */
    protected int getLoadingType() {
        return 0;
    }

    @Override
    public void jumpToDetail(String sourceId, String svar1, int ct, String caid) {
    }

    /**
     * Hook called each time the list reaches scroll-idle, before the idle statistics.
     */
    public void onScrollIdle() {
    }

    @Override
    public boolean onLayerChange() {
        return false;
    }

    /**
     * Built on first use with the module name, home label, circle id, and the api_title and
     * tab_name arguments; the arguments bundle must not be null here.
     */
    public MusicZoneExposureHandler getStatsHelper() {
        if (dynamicHelper == null) {
            dynamicHelper = new MusicZoneExposureHandler();
            dynamicHelper.setOriginFrom(getModuleName());
            dynamicHelper.setFromTitle(getHomeLabel());
            dynamicHelper.setCircleIdFallback(getCircleId());
            dynamicHelper.setPageSource(getArguments().getString("api_title"));
            dynamicHelper.setSourceId(getArguments().getString("tab_name"));
        }
        return dynamicHelper;
    }

    /**
     * Reports success only while the fragment is visible to the user, but always drops the
     * reporter so the next load gets a new one.
     */
    protected void reportLoadSucceeded() {
        if (loadingStateHelper != null && getUserVisibleHint()) {
            loadingStateHelper.succeed();
        }
        loadingStateHelper = null;
    }

    protected void reportLoadFailed() {
        if (loadingStateHelper != null && getUserVisibleHint()) {
            loadingStateHelper.fail();
        }
        loadingStateHelper = null;
    }

    /**
     * The error view must be a KGLoadFailureCommonView1 for this cast.
     */
    protected void initLoadingState() {
        if (loadingStateHelper == null) {
            loadingStateHelper = LoadReporter.newBuilder().setFailureView((KGLoadFailureCommonView1) errorView).setLoadType(getLoadingType()).build();
        }
    }

    /**
     * Shows only the loading view; listView must already exist, so this runs after initViews.
     */
    public void showLoadingView() {
        if (DebugLog.isDebug) {
            DebugLog.debug("OldVersionMZFragment", "showLoadingView");
        }
        loadingView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
        if (loadingStateHelper != null)
            loadingStateHelper.notifyContentShown();
        emptyView.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
    }

    /**
     * Shows only the error view, posts code 2 to the parent's scroll listeners, and reports the
     * load as failed.
     */
    @Override
    public void showErrorView() {
        if (DebugLog.isDebug) {
            DebugLog.debug("OldVersionMZFragment", "showRefreshView");
        }
        errorView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        EventBus.getDefault().post(new DynamicScrollEvent2(2,
                getParentFragment().hashCode()));
        reportLoadFailed();
    }

    @Override
    public void showContent() {
        if (DebugLog.isDebug) {
            DebugLog.debug("OldVersionMZFragment", "showContentView");
        }
        // Exposure of visible rows runs 200 ms later, after the list has laid out its rows.
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                exposeVisibleItems();
            }
        }, 200L);
        listView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        if (loadingStateHelper != null) {
            loadingStateHelper.notifyContentShown();
        }
        emptyView.setVisibility(View.GONE);

        updateFooterVisibilityState();
        EventBus.getDefault().post(new DynamicScrollEvent2(2,
                getParentFragment().hashCode()));

        hasLoaded = true;
        // The first content shown asks for exposure; later calls only keep hasLoaded set.
        if (!hasShown) {
            hasShown = true;
            exposeNeeded = true;
            checkExpose();
        }

        // The load is reported as succeeded last, after the views are switched.
        reportLoadSucceeded();
    }

    private void updateFooterVisibilityState() {
        if (adapter != null) {
            if (hasMoreData()) {
                setHasMore(true);
            } else {
                setHasMore(false);
            }
        }
    }

    /**
     * False without a presenter, so the footer spinner stays hidden before createPresenter.
     */
    private boolean hasMoreData() {
        if (presenter == null) {
            return false;
        }
        return presenter.canLoadMore();
    }

    /** A first page is on its way and the list has nothing yet: the loading view stands in. */
    @Override
    public void showEmptyView() {
        showLoadingView();
    }

    /** Loads the first page again, in place of what the list holds. */
    protected void reloadData() {
        if (presenter != null) {
            pageIndex = 1;
            presenter.refresh();
        }
    }

    /**
     * Hides the spinner, fills and shows the empty view, then sets the exposure flags and reports
     * success, as showContent does.
     */
    @Override
    public void showNoContent() {
        if (DebugLog.isDebug) {
            DebugLog.debug("OldVersionMZFragment", "showEmptyView");
        }
        setHasMore(false);

        setupEmptyView();
        listView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        if (loadingStateHelper != null)
            loadingStateHelper.notifyContentShown();
        emptyView.setVisibility(View.VISIBLE);
        EventBus.getDefault().post(new DynamicScrollEvent2(2,
                getParentFragment().hashCode()));
        exposeNeeded = true;
        hasLoaded = true;
        checkExpose();
        reportLoadSucceeded();
    }

    /**
     * Texts depend on whether api_name is "star"; the button shows only with a non-empty label. It
     * also sets the exposure flags, so showNoContent calls checkExpose twice.
     */
    protected void setupEmptyView() {
        TextView emptyText = (TextView) emptyView.findViewById(R.id.dhz);

        emptyText.setGravity(Gravity.CENTER);
        emptyText.setVisibility(View.VISIBLE);
        emptyText.setText(getEmptyText());

        KGCommonButton btn = (KGCommonButton) emptyView.findViewById(com.zaltatro.common.R.id.tv_second_tips);
        String str = getEmptyButtonText();
        if (!TextUtils.isEmpty(str)) {
            btn.setVisibility(View.VISIBLE);
            btn.setText(str);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().onClick(v);
                    } catch (Throwable e) {
                    }
                    onStarMoreClick(v);
                }
            });
        } else {
            btn.setVisibility(View.GONE);
        }

        exposeNeeded = true;
        hasLoaded = true;
        checkExpose();
    }

    protected String getEmptyText() {
        Bundle bundle = getArguments();
        if ("star".equals(bundle == null ? "" : bundle.getString("api_name"))) {
            return "暂无歌手动态\n点击关注歌手，掌握最新动态";
        }

        return "暂无好友动态\n点击关注更多，让你的音乐圈更有趣";
    }

    protected String getEmptyButtonText() {
        Bundle bundle = getArguments();
        if ("star".equals(bundle == null ? "" : bundle.getString("api_name"))) {
            return "关注歌手";
        }

        return "关注更多";
    }

    /**
     * Needs login first. needReload is set before opening the follow page, so returning to this
     * page reloads it. "star" opens the discovery singers tab; other apis open the star list with
     * getStarTypeKey.
     */
    protected void onStarMoreClick(View view) {
        if (!MusicZoneUtils.checkLogin(view.getContext(), true)) {
            return;
        }

        needReload = true;

        Bundle bundle = getArguments();
        if ("star".equals(bundle == null ? "" : bundle.getString("api_name"))) {
            bundle = new Bundle();
            bundle.putInt("key_discovery_main_start_tab", 3);
            bundle.putInt("singer_tab_key", 1);
            startFragment(DiscoveryMainFragment.class, bundle);
            return;
        }

        bundle = new Bundle();
        bundle.putString("title_str", "推荐达人");
        bundle.putInt("type_key", getStarTypeKey());
        startFragment(MusicZoneStarListFragment.class, bundle);

        if (isTrackEnabled()) {
            BackgroundServiceUtil.trace(
                    new StatisticsEvent(KGApplication.getContext(), EasyTraceEvent.EMPTY_FOLLOW_MORE_CLICK).setSvar1("无数据-评论达人榜"));
        }
    }

    public int getStarTypeKey() {
        return 0;
    }

    /**
     * false applies the once-per-day rule: a close recorded today stops it, and otherwise the time
     * is recorded now. The card is created once with its callbacks, then shown and asked to load.
     */
    protected void showGuideView(boolean withLoader, boolean itselfResponse) {
        if (!withLoader) {
            // 同一天内关闭过则不再展示
            if (DateUtils2.isSameDay(
                    SettingPreferences.getInstance().getMusicZoneRecViewLastCloseTime(
                            getArguments().getString("api_name")), System.currentTimeMillis())) {
                return;
            }
            SettingPreferences.getInstance().recordMusicZoneRecViewCloseTime(
                    getArguments().getString("api_name"));
        }

        if (popupRecommend == null) {
            popupRecommend = new FriendRecommendCard(getContext(), listView, getArguments().getString("api_name"), this);
            popupRecommend.setCallback(new FriendRecommendCard.FriendListCallback() {
                @Override
                public void onHasData() {

                    popupRecommend.setHeaderVisible(false);
                    guideShown = true;
                    // Inserted only when the list has rows or the empty view is showing.
                    if (adapter != null && (adapter.getCount() > 0 || emptyView.getVisibility() == View.VISIBLE)) {
                        // Slot limitCount-1 is capped at the item count and floored at 0; with
                        // limitCount 2 and 5 items it goes at 1, and with 0 items at 0.
                        int position = limitCount - 1;

                        int count = adapter.getCount();
                        if (count <= position) {
                            position = count;
                        }
                        if (position < 0) {
                            position = 0;
                        }

                        int firstGuideVisibleIndex = -1;
                        for (int i = 0; i < adapter.getCount(); i++) {
                            ListEntry entry = adapter.getItemAt(i);
                            if (entry != null && entry.getType() == 2) {
                                firstGuideVisibleIndex = i;
                                break;
                            }
                        }
                        // An existing type-2 item is removed and the card takes its index, so at
                        // most one sits in the list.
                        if (firstGuideVisibleIndex >= 0) {
                            adapter.getItems().remove(firstGuideVisibleIndex);
                            position = firstGuideVisibleIndex;
                        }
                        if (popupRecommend != null) {
                            adapter.insertItems(position,
                                    DynamicEntityHelper.toItems(popupRecommend));
                            adapter.notifyDataSetChanged();
                            showContent();
                        }

                    }
                }

                @Override
                public void onReset() {
                    popupRecommend.setHeaderVisible(false);

                    if (adapter != null) {
                        adapter.removeFriendCard(popupRecommend);
                        adapter.notifyDataSetChanged();
                        if (adapter.getCount() == 0) {
                            showNoContent();
                        }
                    }
                    guideShown = false;
                    popupRecommend = null;
                }

                @Override
                public void onEmpty() {
                    // With no friends the card only clears and hides itself; guideShown and the
                    // adapter are unchanged.
                    popupRecommend.setHeaderVisible(false);

                    popupRecommend.clearAndHide();
                }

            });
        }
        popupRecommend.setHeaderVisible(true);
        popupRecommend.loadFriends(itselfResponse);
    }

    /**
     * The header is built and added to the list once; its callbacks end the loading guard and show
     * the header only when it is empty.
     */
    public void createRecommendHeader() {
        if (recommendHeader == null) {
            recommendHeader = new FollowListHeader(this);
            recommendHeader.initView();
            listView.addHeaderView(recommendHeader.rootView);
            recommendHeader.setListener(new FollowListHeader.FollowListCallback() {
                @Override
                public void onLoaded() {
                    loadingMore = false;
                    recommendHeader.showHeader(false);
                }

                @Override
                public void onEmpty() {
                    loadingMore = false;
                    recommendHeader.showHeader(true);
                }
            });
        }
    }

    /**
     * Only for the "动态" tab; a refresh already running makes further calls return until onLoaded
     * or onEmpty clears loadingMore.
     */
    protected void refreshRecommend(boolean refreshNow) {
        String tab = getTabName();
        if (tab != null && tab.equals("动态")) {
            createRecommendHeader();
            if (loadingMore) {
                return;
            }
            if (recommendHeader != null) {
                loadingMore = true;
                recommendHeader.refresh(refreshNow);
            }
        }
    }

    @Override
    public void showMenu(DynamicMenu wrapper, ArrayList<String> callbacks) {

    }

    protected void onPresenterCreated(DynamicContract.DynamicPresenter p) {

    }

    /**
     * Jumps to the top when the adapter is null or has at least one entry; an exception from
     * setSelection is swallowed.
     */
    @Override
    public void updateTitle() {
        if (listView != null) {
            if (adapter == null || adapter.getCount() >= 1) {
                listView.requestFocusFromTouch();
                try {
                    listView.setSelection(0);
                } catch (Exception e) {
                }
            }
        }
    }

    /** The feed's BI text that comes with a page; this page reports none of it, as the new feed page. */
    @Override
    public void showMessage(String message) {
    }

    @Override
    public void showError(String errorMsg) {

    }

    /**
     * Only redraws; the success flag and message are not used here.
     */
    @Override
    public void showFooter(boolean success, String msg) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showTopicTag(TopicTag entity) {

    }

    @Override
    public DynamicListAdapter getAdapter() {
        return adapter;
    }

    /**
     * With keepData false the list is redrawn now. A follow tap on the user's own DynamicEntity
     * opens its detail, unless it was a fast repeat click. Other taps need login and then go to
     * the presenter's toggleFollow.
     */
    @Override
    public void bindCommentHelper(CommentFollowManager commentFollowManager, boolean keepData) {
        if (adapter == null) {
            return;
        }

        adapter.setCommentManager(commentFollowManager);
        if (!keepData) {
            adapter.notifyDataSetChanged();
        }

        adapter.setFollowClickListener(new CommentUtils.FollowClickListener() {
            @Override
            public void onFollowClick(View view, CommentEntity entity) {
                if (entity != null && !TextUtils.isEmpty(entity.userId)
                        && entity.userId.equals(String.valueOf(UserPrefs.getUserId()))
                        && entity instanceof DynamicEntity) {
                    //是自己的动态，跳到详情
                    if (!CommentUtils.isFastClick()) {
                        adapter.openDetail((DynamicEntity)entity, true, false);
                    }
                    return;
                }

                if (CommentLoginHelper.checkNeedLogin(view.getContext(),
                        com.zaltatro.common.R.string.comment_login_before_following,
                        "关注")) {
                    return;
                }
                if (presenter != null) {
                    presenter.toggleFollow(entity);
                }

            }
        });
    }

    /**
     * Called through onVisibilityChanged so visibility changes feed the same exposure logic as
     * resume and pause.
     */
    public void setResumedState(boolean isFragmentresumed) {
        fragmentResumed = isFragmentresumed;
        checkExpose();
    }

    @Override
    public DelegateFragment getFragment() {
        return this;
    }

    /** The context for the presenter's toasts, dialogs and strings: this page's activity. */
    @Override
    public Context getContext8() {
        return getContext();
    }

    /**
     * Does nothing unless landscape is enabled; the player gets the new config, and returning to
     * portrait redraws the list.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (!DisplayUtils.isLandscapeEnabled()) {
            return;
        }

        if (videoWidget != null) {
            videoWidget.onConfigurationChanged(newConfig);
        }

        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Empty here; pages are requested through the presenter's loadMore.
     */
    @Override
    public void loadMore(int pageIndex) {

    }

    /**
     * Empties the adapter and redraws; no reload is started.
     */
    public void onEventMainThread(DynamicNotifyEvent evt) {
        if (adapter != null) {
            adapter.clear();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Looks up the entry by uniqKey and applies the change: source 1 adds the reply delta, source
     * 2 sets the reply value, and any other source only redraws.
     */
    public void onEventMainThread(MusicZoneActionEvent evt) {
        if (DebugLog.isDebug) {
            DebugLog.info("log.test.dynamic_action", "------------------------------------------>>");
            DebugLog.info("log.test.dynamic_action", ""+evt.getUniqKey());
            DebugLog.info("log.test.dynamic_action", evt.getAction()+" --- "+getActionName(evt.getAction()));
            DebugLog.info("log.test.dynamic_action", ""+evt.getCount());

            DebugLog.info("log.test.dynamic_action", evt.getSource() + " --- " + getSourceName(evt.getSource()));
            DebugLog.info("log.test.dynamic_action", ""+evt.isLiked());
            DebugLog.info("log.test.dynamic_action", "------------------------------------------<<");
        }

        if (TextUtils.isEmpty(evt.getUniqKey())) {
            return;
        }
        if (adapter == null) {
            return;
        }
        DynamicEntity entity = adapter.findByUniqKey(evt.getUniqKey());
        if (entity == null) {
            return;
        }

        int sourceType = evt.getSource();
        switch (sourceType) {
            case 1:
                applyActionDelta(evt, entity);
                break;

            case 2:
                applyActionValue(evt, entity);
                break;
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * 点赞数加1或者减1，回复数直接取事件中的值
     * @param evt
     * @param entity
     */
    private void applyActionValue(MusicZoneActionEvent evt, DynamicEntity entity) {
        // Likes move by one per event with a floor of 0; a count of 0 with liked false stays 0.
        // Replies take the event value, with negatives set to 0.
        int action = evt.getAction();

        switch (action) {
            case 1:
                if (entity.likeInfo == null) {
                    entity.likeInfo = new CommentLikeInfo();
                }
                entity.likeInfo.liked = evt.isLiked();
                if (evt.isLiked()) {
                    entity.likeInfo.count ++;
                } else {
                    entity.likeInfo.count --;
                }
                if (entity.likeInfo.count < 0) {
                    entity.likeInfo.count = 0;
                }
                break;
            case 2:
                entity.replyCount = evt.getCount();
                if (entity.replyCount < 0) {
                    entity.replyCount = 0;
                }
                break;
            default:
                break;
        }
    }

    /**
     * 点赞数加1或者减1，回复数按事件中的值累加
     * @param evt
     * @param entity
     */
    private void applyActionDelta(MusicZoneActionEvent evt, DynamicEntity entity) {
        // The like handling matches applyActionValue; replies add the event count, so 5 plus -2
        // gives 3 and 1 plus -3 is floored to 0.
        int actionType = evt.getAction();

        switch (actionType) {
            case 1:
                if (entity.likeInfo == null) {
                    entity.likeInfo = new CommentLikeInfo();
                }
                entity.likeInfo.liked = evt.isLiked();
                if (evt.isLiked()) {
                    entity.likeInfo.count ++;
                } else {
                    entity.likeInfo.count --;
                }
                if (entity.likeInfo.count < 0) {
                    entity.likeInfo.count = 0;
                }
                break;
            case 2:
                entity.replyCount += evt.getCount();
                if (entity.replyCount < 0) {
                    entity.replyCount = 0;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Label used only in the debug log above.
     */
    private String getActionName(int action) {
        String ret = "Unknown Action";

        switch (action) {
            case 1:
                ret = "ACTION_UPDATE_LIKE_RELATED";
                break;
            case 2:
                ret = "ACTION_UPDATE_REPLY_RELATED";
                break;
            case 3:
                ret = "ACTION_UPDATE_GIFT_RELATED";
                break;
            default:
                break;
        }

        return ret;
    }

    private String getSourceName(int src) {
        String ret = "Unknown Source";

        switch (src) {
            case 1:
                ret = "SOURCE_LIVE_SHOW";
                break;
            case 2:
                ret = "SOURCE_KTV";
                break;
            default:
                break;
        }

        return ret;
    }

    public void onPullDown() {
    }

    public void onTabSelected(boolean selected) {
    }

    /**
     * Click collection is wrapped so a failure there does not block setResumedState.
     */
    public void onVisibilityChanged(boolean isVisibleToUser) {
        try {
            DataCollector.getInstance().onVisibilityChange((Object)this);
        } catch (Throwable e) {
        }

        setResumedState(isVisibleToUser);
    }

    /**
     * Module label used as the statistics "fo" field and the comment helper's source title.
     */
    protected String getModuleName() {
        return "音乐圈";
    }

    /**
     * Passed to the adapter as its topic id; "" here.
     */
    protected String getCommentKey() {
        return "";
    }
}
