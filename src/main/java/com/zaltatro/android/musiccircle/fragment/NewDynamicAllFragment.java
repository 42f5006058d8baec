/*
 * Shows a scrolling feed of posts inside a pull-to-refresh layout. The feed comes from a
 * DynamicFeedPresenter, which calls back into the DynamicContract view methods implemented here.
 * Only the root view exists until the page is first visible; then setUserVisibleHint runs
 * initContent, which finds the views, wires the listeners and adapter, registers a broadcast
 * receiver and the EventBus, creates the presenter and requests page 1. The presenter's callbacks
 * (showEmptyView, showContent, showNoContent, showErrorView, appendDynamics) choose which of the
 * loading, error, empty, list or login views is visible. EventBus events from other screens patch
 * items already in the adapter: like and reply counts, deletions, follows and uploads. The flags
 * pendingExpose, contentLoaded and resumed decide in tryExpose when the exposure statistic starts
 * and stops, and onDestroyView releases and unregisters what was set up.
 */
package com.zaltatro.android.musiccircle.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.NavigationFragment;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.common.comment.CommentLoginHelper;
import com.zaltatro.android.app.common.comment.entity.CmtDynamicAd;
import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.app.common.comment.entity.LikeInfo;
import com.zaltatro.android.app.common.comment.event.CommentForwardEvent;
import com.zaltatro.android.app.common.comment.event.CommentInfo;
import com.zaltatro.android.app.common.comment.event.CommentRefreshEvent;
import com.zaltatro.android.app.common.comment.event.LikeCountEvent;
import com.zaltatro.android.app.common.comment.helper.CommentFollowManager;
import com.zaltatro.android.app.common.comment.helper.CommentManager;
import com.zaltatro.android.app.common.comment.helper.CommentPageProvider;
import com.zaltatro.android.app.common.comment.helper.CommentUtils;
import com.zaltatro.android.app.common.comment.helper.KtvMiniBarChecker;
import com.zaltatro.android.app.common.comment.widget.CommentMenuPopup;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.player.comment.CommentWebFragment;
import com.zaltatro.android.app.player.comment.event.CommentPostedEvent;
import com.zaltatro.android.app.player.comment.data.CommentStatUtil;
import com.zaltatro.android.app.player.comment.views.StateTextView;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.app.tabting.PullToRefreshScrollView;
import com.zaltatro.android.app.tabting.TingScrollableLayout;
import com.zaltatro.android.app.topic.entity.CommentEntityWithMusicInfo;
import com.zaltatro.android.app.topic.entity.TopicTag;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.denpant.callback.CommentAdCallback;
import com.zaltatro.android.denpant.event.DenpantChangeEvent;
import com.zaltatro.android.musiccircle.MusicZoneUtils;
import com.zaltatro.android.musiccircle.Utils.DynamicActionUtils;
import com.zaltatro.android.musiccircle.Utils.DynamicBadgeManager;
import com.zaltatro.android.musiccircle.Utils.DynamicEntityHelper;
import com.zaltatro.android.musiccircle.Utils.DynamicItemBinder;
import com.zaltatro.android.musiccircle.Utils.DynamicStatManager;
import com.zaltatro.android.musiccircle.Utils.MusicCircleUtils;
import com.zaltatro.android.musiccircle.Utils.Throttle;
import com.zaltatro.android.musiccircle.Utils.DynamicUploadManager;
import com.zaltatro.android.musiccircle.adapter2.DynamicListAdapter;
import com.zaltatro.android.musiccircle.bean.DynamicConfigInfo;
import com.zaltatro.android.musiccircle.bean.DynamicEntity;
import com.zaltatro.android.musiccircle.bean.DynamicMenu;
import com.zaltatro.android.musiccircle.bean.DynamicTopLeftEntry;
import com.zaltatro.android.musiccircle.bean.MusicSetEntity;
import com.zaltatro.android.musiccircle.dynamic.DynamicContract;
import com.zaltatro.android.musiccircle.dynamic.DynamicFeedPresenter;
import com.zaltatro.android.musiccircle.dynamic.DynamicTopLeftPresenter;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.mvdownload.MomentVideoPresenter;
import com.zaltatro.android.musiccircle.dynamic.SlideTipBar;
import com.zaltatro.android.musiccircle.event.CircleConfigEvent;
import com.zaltatro.android.musiccircle.event.CircleInfoBuilder;
import com.zaltatro.android.musiccircle.event.CirclePageRequest;
import com.zaltatro.android.musiccircle.event.CircleSwitchFlag;
import com.zaltatro.android.musiccircle.event.CircleUploadEvent;
import com.zaltatro.android.musiccircle.event.DynamicClearEvent;
import com.zaltatro.android.musiccircle.event.DynamicDeleteEvent;
import com.zaltatro.android.musiccircle.event.DynamicNotifyEvent;
import com.zaltatro.android.musiccircle.event.DynamicRefreshEvent;
import com.zaltatro.android.musiccircle.event.DynamicScrollEvent2;
import com.zaltatro.android.musiccircle.event.DynamicStatEvent;
import com.zaltatro.android.musiccircle.event.DynamicTabClickEvent;
import com.zaltatro.android.musiccircle.event.LikeResultEvent;
import com.zaltatro.android.musiccircle.event.MsgCountEvent;
import com.zaltatro.android.musiccircle.event.MusicSetEvent;
import com.zaltatro.android.musiccircle.event.UserDynamicDeleteEvent;
import com.zaltatro.android.musiccircle.protocol2.MusicZoneBatchRequest.OwnerHashPair;
import com.zaltatro.android.musiccircle.widget.VideoFeedItemView;
import com.zaltatro.android.musiccircle.widget.FollowListHeader;
import com.zaltatro.android.musiccircle.widget.FriendRecommendCard;
import com.zaltatro.android.musiccircle.widget.MyMomentsTab;
import com.zaltatro.android.musiczone.event.MusicZoneActionEvent;
import com.zaltatro.android.musiczone.view.SkinController;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.VideoBean;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.contract.MomentsContract;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.mvdownload.MvQualityHost;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.ui.video.MomentsVideoEvents;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.ui.video.MomentsPlayerView;
import com.zaltatro.android.netmusic.musicstore.MusicStoreUtils;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.userCenter.FollowRefreshEvent;
import com.zaltatro.android.userCenter.event.FriendListChangedEvent;
import com.zaltatro.android.userCenter.invite.InviteEvent;
import com.zaltatro.android.userCenter.newest.event.EntityHolder;
import com.zaltatro.common.apm.core.ApmManager;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.exceptionreport.ExceptionReporter;
import com.zaltatro.common.font.FontManager;
import com.zaltatro.common.loadinfo.LoadInfo;
import com.zaltatro.common.loadinfo.LoadReporter;
import com.zaltatro.common.msgcenter.entity.MsgEntity;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.android.userCenter.event.FollowStateEvent;
import com.zaltatro.common.userCenter.UserFollowCountEvent;
import com.zaltatro.common.utils.DateUtils2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.NumberParser2;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.KGLoadFailureCommonView1;
import com.zaltatro.common.widget.ViewTreeObserverRegister;
import com.zaltatro.common.widget.ViewUtils;
import com.zaltatro.common.widget.XCommonLoadingLayout;
import com.zaltatro.common.widget.button.KGCommonButton;
import com.zaltatro.common.widget.listview.extra.PullToRefreshBase;
import com.zaltatro.fanxing.ums.UmsAgent;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.setting.comment.SettingPreferences;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.ktv.android.playopus.model.OpusBufferEvent;
import com.zaltatro.ktv.android.playopus.model.OpusLikeEvent;
import com.zaltatro.ktv.android.playopus.model.OpusPlayStateEvent;
import com.zaltatro.ktv.android.playopus.model.OpusTypeHolder;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 动态全部
 */
@FragmentId(id = 372498199)
public class NewDynamicAllFragment extends DelegateFragment
        implements DynamicContract.DynamicListView, ContentViewProvider {
    /**
     * Set when a content, empty or login state is shown, or when exposure stops while the page is
     * paused. tryExpose starts exposure only while this is true and clears it once exposure has
     * started.
     */
    public boolean contentLoaded;
    /**
     * Found inside refreshLayout by initViews and null until initContent runs, so code that can
     * run earlier checks it for null.
     */
    protected ListView listView;
    /**
     * Set true in onViewCreated and onFragmentResume, false in onFragmentPause. tryExpose starts
     * exposure only while it is true.
     */
    public boolean resumed;
    /**
     * Created in setupAdapter. The EventBus is registered only after it exists, so handlers that
     * use it without a null check rely on that order.
     */
    protected DynamicListAdapter adapter;
    /** MV视频 */
    private VideoFeedItemView videoItemView;
    /**
     * Created in initPresenter during initContent and null before the page is first visible.
     * Callbacks that may run earlier test it for null.
     */
    protected DynamicContract.DynamicPresenter presenter;
    private TextView emptyTextView;
    /** 视频 */
    private MomentsContract.MomentsZoneData momentsData;
    /**
     * Cast to KGLoadFailureCommonView1 in createLoadInfo, so the layout must supply that type
     * here. Its click listener reloads page 1.
     */
    protected View errorView;
    /** 底部加载 */
    private TextView footerTextView;
    /**
     * Despite the names, showEmptyView makes this visible and showContent, showNoContent,
     * showErrorView and showLoginView hide it. Its visibility also tells setUserVisibleHint and
     * onFragmentPause whether a pending loadInfo should be cancelled.
     */
    protected View loadingView;
    /**
     * Measured height of the follow-switch header, updated from a global layout listener.
     * setListVisibility uses it as the scrollable layout's max Y while the list is visible and
     * uses 0 while it is hidden.
     */
    private int switchHeight;
    protected View emptyView;
    private ViewTreeObserverRegister treeObserverRegister;
    private MusicZoneExposureHandler exposureHandler;
    protected MomentsPlayerView momentsPlayerView;
    /**
     * Outer pull-to-refresh container. Its refreshable view is the TingScrollableLayout that hosts
     * listView, and showLoginState hides this whole container while the login view is shown.
     */
    protected PullToRefreshScrollView refreshLayout;
    private DynamicActionReceiver actionReceiver;
    /**
     * Created near the end of initContent, after setListeners. Until then the scroll callbacks
     * return early at their null checks.
     */
    private CommentPageProvider commentPageProvider;
    /**
     * Holds the publish-entry avatar through a weak reference. It is posted in onViewCreated and
     * onFragmentResume and removed in onFragmentPause.
     */
    MusicCircleUtils.LoopAnimationRunnable loopRunnable;
    /**
     * 推荐的朋友列表
     */
    private FriendRecommendCard friendRecommendCard;
    /**
     * 关注和推荐的开关
     */
    private FollowListHeader followListHeader;
    /**
     * Read from the KEY_FROM argument, so it is 0 when that argument is missing. tryExpose acts
     * only when it equals 2.
     */
    private int keyFrom;
    protected TingScrollableLayout scrollableLayout;
    /**
     * First read from the argument keyed by this class's name in onViewCreated and passed to the
     * exposure task. readArguments later overwrites it with key_tab_name.
     */
    private String svar1 = "";
    public boolean loginFirstShow = true;
    /**
     * Every load call in this class writes 1 here just before asking the presenter for page 1.
     * FollowStateEvent treats a value of 1 or less as being on the first page.
     */
    protected int currentPage = 1;
    private CommentMenuPopup commentMenuPopup = null;
    protected CommentAdCallback commentAdCallback = new CommentAdCallback();
    /**
     * Set when followListHeader.refresh starts and cleared by its onLoaded or onEmpty callback.
     * While it is true, updateFollowSwitch issues no new refresh.
     */
    private boolean switchBusy = false;//切换开关加载动画
    /**
     * One-based list position for the friend recommendation card; it is inserted at index
     * configCount - 1. cancelRequests re-reads it from ConfigManager, with 2 as the default.
     */
    private int configCount = 2;
    private SlideTipBar slideTipBar = null;
    /**
     * Guards initContent so that it runs once, on the first visible call that finds the view
     * already created.
     */
    protected boolean firstShow = true;
    /**
     * When true, the next onFragmentResume shows the loading view, refreshes the presenter from
     * page 1 and clears the flag.
     */
    protected boolean needsReloadFeed = false;
    private SkinController skinController = null;
    /**
     * Stays false until a content, empty or login state has been shown. Until then tryExpose
     * returns without touching the exposure delegate.
     */
    public boolean pendingExpose = false;
    /**
     * Lets showContent prime exposure (contentLoaded = true plus tryExpose) only the first time
     * content appears.
     */
    public boolean contentShown = false;
    /**
     * Created lazily by getShareHelper. succeedLoad and showLoadFailed report it once and then
     * drop it, so each load outcome is reported at most once.
     */
    protected LoadInfo loadInfo = null;
    /**
     * Shared by the tab-click refresh (created with 1000 ms) and the new-message bar click
     * (created with the no-argument constructor). Whichever path creates it first sets the
     * interval for both.
     */
    protected Throttle throttle = null;
    /**
     * Last pull offset from refreshLayout. A tab click does not trigger a refresh while it is
     * non-zero, that is while the list is pulled.
     */
    private int pullOffset = 0;
    private View placeholderView = null;
    private FollowTabExposureHandler followTabHandler = null;
    /**
     * showGuideTip returns early while this is null.
     */
    private View guideContainer = null;
    /**
     * Set by the guide tip's first button and passed as the force flag when an InviteEvent loads
     * the friend card.
     */
    private boolean forceRefresh = false;
    /**
     * Ensures only the first matching InviteEvent loads the friend card.
     */
    private boolean inviteHandled = false;
    /**
     * Set by UserFollowCountEvent and FollowRefreshEvent on the follow tab. The next
     * onFragmentResume consumes it and force-refreshes the follow switch.
     */
    private boolean dynamicRefreshPending = false;
    private View guideView = null;
    private View loginView = null;
    private DynamicConfigInfo configInfo = null;
    private View headerView = null;
    /** 新消息bar */
    private View newMsgBar = null;
    private DynamicTopLeftPresenter topLeftPresenter = null;
    /**
     * Makes the badge manager's tab report happen once per fragment instance, on the first visible
     * call.
     */
    private boolean tabReported = false;
    /**
     * Holds the latest unread-message count and avatar plus circle name, description and cover.
     * updateTopLeftEntry renders only its message part, into newMsgBar.
     */
    private DynamicTopLeftEntry topLeftEntry = new DynamicTopLeftEntry();
    /**
     * Two slots filled by MusicCircleUtils.addPublishButton. Slot 0 is treated as an ImageView for
     * the entry image and the loop animation.
     */
    private View[] avatarViews = new View[2];
    private BroadcastReceiver userReceiver = null;
    /** 歌单 */
    private View musicSetHeader = null;
    /**
     * Adapter position, not counting list headers, of the last video started from the list, or -1
     * before any. When scrolling stops, playback pauses if this position is outside the visible
     * range.
     */
    private int lastVideoPosition = -1;
    //是否需要刷新
    boolean needsReloadOnResume = false;
    /**
     * True after the friend card reports data and false after it resets. Insertion of the card
     * into the list requires it.
     */
    private boolean bubbleShowing = false;
    private String foTag = "我的-关注tab";
    /**
     * elapsedRealtime when viewing time started. A value of 0 or below means no timing is running;
     * traceEyeTime sets it to -1 after reporting.
     */
    private long eyeStartTime = 0L;

    /**
     * Only inflates the root layout, starts the APM timer and applies the background colour; the
     * list and its data are built later in initContent. The follow-tab exposure handler exists
     * only when the tab name is "动态".
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        reportOpenApm();

        View fragmentView = inflater.inflate(R.layout.axs, container, false);
        applyBackgroundColor(fragmentView);
        String tabName = getTabName();
        if (tabName != null && tabName.equals("动态")) {
            followTabHandler = new FollowTabExposureHandler();
        }
        return fragmentView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            getArguments().putString("key_identifier", "/我的动态");
        }
    }

    protected void reportOpenApm() {
        ApmManager.getInstance().start("41039");
    }

    public void applyBackgroundColor(View view) {
        view.setBackgroundColor(MusicZoneUtils.getBackgroundColor());
    }

    /**
     * Writes fo, ft and page name into the arguments before super.onViewCreated runs, so the
     * bundle already holds them from that point on.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            bundle.putString("key_fo", getFo());
            bundle.putString("key_ft", getFt());
            bundle.putString("page_name", "主页");
        }
        super.onViewCreated(view, savedInstanceState);

        final Bundle args = getArguments();
        if (args != null) {
            svar1 = args.getString(getClass().getName());
        }

        EasyTraceEvent event = new EasyTraceEvent(15125, "我的-动态", "曝光", "各页面有效曝光");
        EasyTraceTask task = new EasyTraceTask(event);
        task.setSvar1(svar1);
        enableExposeFragmentDelegate(task);

        // A visible hint that arrived before the view existed skipped initContent, because
        // setUserVisibleHint checks getView(). Repeating the call now lets the first visible load
        // run.
        if (firstShow && getUserVisibleHint())
            setUserVisibleHint(true);

        if (skinController == null) {
            // refreshSkin posts its work to the main looper, so the background, list style and
            // adapter redraw happen on the main thread whichever thread calls it.
            skinController = new SkinController((ViewGroup) getView()) {
                @Override
                public void refreshSkin() {
                    final Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            View cv = NewDynamicAllFragment.this.getView();
                            if (cv != null) {
                                applyBackgroundColor(cv);
                                applyListStyle();
                            }

                            if (adapter != null)
                                adapter.notifyDataSetChanged();

                            onSkinRefreshed();
                        }
                    });
                }
            };
            skinController.registerReceiver();
        }

        // Applies the current skin once straight away, not only when a skin broadcast arrives.
        skinController.refreshSkin();

        showGuideTip();

        registerUserReceiver();

        // resumed must be true before tryExpose. On the first pass pendingExpose is still false,
        // so the call changes nothing until a content state has been shown.
        resumed = true;
        tryExpose();

        topLeftPresenter = new DynamicTopLeftPresenter(this);

        MusicCircleUtils.addPublishButton(this, configInfo, avatarViews);
        // The runnable holds the avatar only through a WeakReference; if slot 0 is still empty it
        // is not posted here, and onFragmentResume posts it again later.
        loopRunnable = new MusicCircleUtils.LoopAnimationRunnable(new WeakReference<ImageView>((ImageView) this.avatarViews[0]));
        if (avatarViews[0] != null) {
            avatarViews[0].post(loopRunnable);
        }
    }

    /**
     * Creates the receiver once and registers it for login and logout. A login resets and reloads
     * the feed; a logout shows the login view. onDestroyView unregisters it.
     */
    private void registerUserReceiver() {
        if (userReceiver == null) {
            userReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(final Context context, Intent intent) {
                    if ("com.zaltatro.android.user_login_success".equals(intent.getAction())) {
                        onUserLogin();
                        return;
                    }
                    if ("com.zaltatro.android.user_logout".equals(intent.getAction())) {
                        onUserLogout();
                    }
                }
            };
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zaltatro.android.user_login_success");
        filter.addAction("com.zaltatro.android.user_logout");
        BroadcastHelper.registerSysReceiver(userReceiver, filter);
    }

    /**
     * The work is posted to the UI thread because it touches views and the adapter. The config is
     * re-announced with code 1 only when one was received earlier.
     */
    private void onUserLogin() {
        postToUiThread(new Runnable() {

            @Override
            public void run() {
                resetAndReload();
                if (configInfo != null)
                    EventBus.getDefault().post(new CircleConfigEvent(configInfo, 1));
                MusicCircleUtils.addPublishButton(NewDynamicAllFragment.this, configInfo, avatarViews);
            }
        });
    }

    /**
     * Shows the login prompt, announces a null config with code 2 and rebuilds the publish button
     * for the logged-out state.
     */
    private void onUserLogout() {
        postToUiThread(new Runnable() {

            @Override
            public void run() {
                showLoginView();
                EventBus.getDefault().post(new CircleConfigEvent(null, 2));
                MusicCircleUtils.addPublishButton(NewDynamicAllFragment.this, configInfo, avatarViews);
            }
        });
    }

    private void unregisterUserReceiver() {
        if (userReceiver != null)
            BroadcastHelper.unregisterSysReceiver(userReceiver);
    }

    /**
     * Posted to the list so that it runs after pending changes, such as an upload row just
     * inserted at index 0, reach the list. An empty adapter is left alone, and exceptions from
     * setSelection are ignored.
     */
    protected void scrollListToTop() {

        listView.post(new Runnable() {
            @Override
            public void run() {
                if (adapter != null && adapter.getCount() < 1)
                    return;

                listView.requestFocusFromTouch();
                try {
                    listView.setSelection(0);
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Runs on each visible call. While the pure badge is shown and the list has rows, it shows the
     * header spinner fully pulled and scrolls to the top. Any badge then gets reset and a
     * DynamicRefreshEvent is posted.
     */
    public void onVisibleRefresh() {
        if (DebugLog.DEBUG) {
            DebugLog.log("dynamic_tab", " 1");
        }
        if (DynamicBadgeManager.getInstance().isPureBadgeShown()) {
            // 下拉刷新
            if (adapter != null && adapter.getCount() > 0) {
                if (refreshLayout != null && !refreshLayout.isRefreshing() && refreshLayout.getHeaderLayout() != null) {
                    XCommonLoadingLayout headerLoadingLayout = (XCommonLoadingLayout) (refreshLayout.getHeaderLayout())
                            .findViewById(R.id.fbx);
                    if (headerLoadingLayout != null)
                        headerLoadingLayout.setPullScale(1.0f);
                    refreshLayout.onRefreshing();
                }
                scrollToTop();
            }
        }

        if (DynamicBadgeManager.getInstance().isPureBadgeShown() || DynamicBadgeManager.getInstance().hasSubCountBadge()) {

            DynamicBadgeManager.getInstance().reset();
            EventBus.getDefault().post(new DynamicRefreshEvent());
        }
    }

    /**
     * These three return "" when there are no arguments but null when the key is missing, which is
     * why callers test tabName for null before comparing it.
     */
    protected String getPageName() {

        if (getArguments() == null)
            return "";

        return getArguments().getString("page_name");
    }

    protected String getTabName() {

        if (getArguments() == null)
            return "";

        return getArguments().getString("tab_name");
    }

    protected String getCircleId() {

        if (getArguments() == null)
            return "";

        return getArguments().getString("circle_id");
    }

    /**
     * Order matters: initViews assigns listView and refreshLayout, which setListeners and
     * setupAdapter use. initPresenter calls adapter.setSourceType, so it must follow setupAdapter.
     * The EventBus is registered before page 1 is requested, so events raised during the load
     * reach this page.
     */
    protected void initContent() {
        readArguments();
        initViews();
        setListeners();

        setupAdapter();
        registerActionReceiver();

        EventBus.getDefault().register(this);
        initPresenter();
        listView.setRecyclerListener(adapter.getRecycleListener());
        presenter.loadMore(currentPage = 1);
        // The feed list is requested in addition to page 1 only when the presenter does not report
        // an earlier load failure.
        if (presenter instanceof DynamicFeedPresenter) {
            DynamicFeedPresenter target = ((DynamicFeedPresenter) presenter);
            if (!target.isLoadFailed()) {
                target.requestFeedList();
            }
        }
        NavigationFragment.commentText = "";
        EventBus.getDefault().post(new CircleSwitchFlag(false));
        CommentManager.getInstance().getMusicZoneItem().reset();
        commentPageProvider = new CommentPageProvider();
        commentPageProvider.setSourceTitle(getFo());

        // The tip bar is built on the root view cast to FrameLayout, so the inflated root layout
        // must be a FrameLayout or this cast throws.
        slideTipBar = new SlideTipBar((FrameLayout) getView());
        applyListStyle();
        initLoadInfoView();
    }

    // 去掉列表和加载视图的下边距
    private void initLoadInfoView() {
        // getLayoutParams can be null before a view is attached, so the margins are zeroed only
        // when the params exist and carry margins.
        if (refreshLayout != null) {
            ViewGroup.LayoutParams layoutParams = refreshLayout.getLayoutParams();
            if (layoutParams != null && layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin = 0;
            }
        }
        View loadingView = findViewById(R.id.fve);
        if (loadingView != null) {
            ViewGroup.LayoutParams layoutParams = loadingView.getLayoutParams();
            if (layoutParams != null && layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin = 0;
            }
        }

    }

    /**
     * Reads api_name, index_in_parent and def_tab without a null check, so the page needs
     * arguments by this point. The presenter's content type then sets the adapter's source type.
     */
    protected void initPresenter() {
        DynamicFeedPresenter target = new DynamicFeedPresenter(this, getArguments().getString("api_name"), getArguments().getInt("index_in_parent"), getArguments().getString("def_tab"));
        setFeedType(target);
        target.withStatSvar3(getArguments().getString("tab_name"));
        target.withStatFo(getFo());
        presenter = target;
        adapter.setSourceType(presenter.getContentType());
    }

    /**
     * Subclasses can override this to choose another feed type. The cast requires a
     * DynamicFeedPresenter.
     */
    protected void setFeedType(DynamicContract.DynamicPresenter presenter) {
        ((DynamicFeedPresenter) presenter).withFeedType(1);
    }

    /**
     * A state machine over contentLoaded and resumed. Example: the first showContent sets
     * pendingExpose and contentLoaded; with resumed true, exposure starts and contentLoaded is
     * cleared. onFragmentPause sets resumed false, so exposure stops and contentLoaded is set
     * again. The next onFragmentResume then restarts exposure.
     */
    public void tryExpose() {
        if (!pendingExpose || keyFrom != 2)//pendingExpose 为true，keyFrom==2才会出曝光
            return;

        if (contentLoaded && resumed) {
            getExposeFragmentDelegate().onExposeStart();
            contentLoaded = false;
        } else {
            getExposeFragmentDelegate().onExposeStop();
            if (!resumed)
                contentLoaded = true;
        }
    }

    @Override
    public View getContentView() {
        return listView;
    }

    /**
     * Posted to the UI thread because the logout broadcast calls it. Clearing the field lets
     * showMusicSetHeader add a new header later.
     */
    public void removeMusicSetHeader() {
        postToUiThread(new Runnable() {
            @Override
            public void run() {
                if (musicSetHeader != null) {
                    if (listView != null)
                        listView.removeHeaderView(musicSetHeader);
                    musicSetHeader = null;
                }
            }
        });
    }

    /**
     * Adds at most one header and needs at least one song. Example: five songs with a url give a
     * count of "5", rows for the first three, a visible "view all" link, and a play-all that
     * queues all five from index 0.
     */
    public void showMusicSetHeader(final MusicSetEntity musicSetEntity) {
        if (musicSetHeader != null)
            return;

        if (musicSetEntity == null)
            return;

        if (musicSetEntity.list == null || musicSetEntity.list.size() < 1)
            return;

        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        musicSetHeader = layoutInflater.inflate(R.layout.c1t, listView, false);
        StateTextView title = (StateTextView) musicSetHeader.findViewById(R.id.fli);
        title.setText(musicSetEntity.title);
        title.getPaint().setFakeBoldText(true);
        StateTextView tvCount = (StateTextView) musicSetHeader.findViewById(R.id.ftn);
        tvCount.setText("" + musicSetEntity.list.size());
        Typeface typeface = FontManager.getInstance(getContext()).getNumberTypeface();
        tvCount.setTypeface(typeface);
        StateTextView playAll = (StateTextView) musicSetHeader.findViewById(R.id.l_0);
        String tip = "查看全部";
        if (!TextUtils.isEmpty(musicSetEntity.extMsg)) {
            tip = musicSetEntity.extMsg;
        }
        playAll.setText(tip);
        playAll.getPaint().setFakeBoldText(true);

        final String url = musicSetEntity.url;
        if (TextUtils.isEmpty(url)) {
            // The "view all" link is hidden when there is no url, or when the three preview rows
            // already show every song.
            musicSetHeader.findViewById(R.id.i5a).setVisibility(View.GONE);
        } else if (musicSetEntity.list.size() <= 3) {
            // 不超过三首时列表已全部展示，不显示查看全部
            musicSetHeader.findViewById(R.id.i5a).setVisibility(View.GONE);
        } else {
            musicSetHeader.findViewById(R.id.i5a).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isStatEnabled()) {
                        StatisticsReporter.trace(new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.MUSIC_SET_VIEW_ALL)
                                .setFo(getFo()));
                    }
                    if (!TextUtils.isEmpty(url))
                        CommentUtils.openWebPage(NewDynamicAllFragment.this, url);
                }
            });
        }

        final LinearLayout musicLayout = (LinearLayout) musicSetHeader.findViewById(R.id.l9z);
        int count = musicSetEntity.list.size();
        if (count > 3)
            count = 3;

        // Songs with no music or no display name get no row, but numbering still follows j, so a
        // skipped second song gives rows "1 ." and "3 .".
        for (int j = 0; j < count; j++) {
            if (musicSetEntity.list.get(j).music != null) {
                String name = musicSetEntity.list.get(j).music.getDisplayName();
                if (!TextUtils.isEmpty(name)) {
                    View view = LayoutInflater.from(getContext()).inflate(R.layout.cpr, (ViewGroup) musicSetHeader, false);
                    StateTextView tv = (StateTextView) view.findViewById(R.id.mku);
                    tv.setText((j + 1) + " . " + name);
                    musicLayout.addView(view);
                }
            }

        }

        // Built from every song, not only the three preview rows, so play-all queues the whole
        // set.
        final ArrayList newMusicList = new ArrayList<>();
        for (int i = 0; i < musicSetEntity.list.size(); i++) {
            newMusicList.add(musicSetEntity.list.get(i).music);
        }
        musicSetHeader.findViewById(R.id.l9y).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlaybackServiceUtil.playAll(getContext(), newMusicList, 0, -3L, Initiator.create(getPageKey()),
                        getContext().getMusicFeesDelegate());
            }

        });
        listView.addHeaderView(musicSetHeader);

        if (isStatEnabled()) {
            StatisticsReporter.trace(new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.MUSIC_SET_EXPOSE)
                    .setFo(getFo()));
        }
    }

    /**
     * KEY_FROM defaults to 0 when missing, which leaves tryExpose inert. This overwrites the svar1
     * value read in onViewCreated.
     */
    private void readArguments() {
        Bundle bd = getArguments();
        if (bd != null) {
            keyFrom = bd.getInt("KEY_FROM");
            svar1 = bd.getString("key_tab_name");
        }
    }

    /**
     * Called lazily on the first video click, sized to the clicked video view. The player attaches
     * to the activity's decor view, and entering or leaving full screen turns the host's slide
     * gesture off and back on.
     */
    private void initVideoItemView(int width, int height) {
        this.videoItemView = new VideoFeedItemView(this, width, height);
        this.momentsPlayerView = this.videoItemView;

        this.momentsPlayerView.attach((ViewGroup) getActivity().getWindow().getDecorView(), refreshLayout);

        this.momentsData = new MomentVideoPresenter(new MyMomentsTab(this), this.videoItemView);
        ((MvQualityHost) momentsData).setAutoPlay(true);
        this.videoItemView.setCallback(new MomentsVideoEvents.Callback() {
            @Override
            public void onEnterFullScreen() {
                getDelegate().setSlideEnabled(false);
            }

            @Override
            public void onExitFullScreen() {
                getDelegate().setSlideEnabled(true);
            }

            @Override
            public void onVideoSizeChanged(int arg0, int arg1) {

            }

            @Override
            public void onPlayStart() {

            }

            @Override
            public void onPlayEnd() {

            }
        });
    }

    /**
     * Key events go to the video data first; only when it does not consume one does the normal
     * fragment handling run.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (momentsData != null && momentsData.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Builds the list adapter and its callbacks. Headers are added through updateFollowSwitch and
     * initHeader before setAdapter is called at the end.
     */
    private void setupAdapter() {
        adapter = new DynamicListAdapter(this);
        adapter.setFo(getFo());
        adapter.setPageTitle(getFt());
        adapter.setTopicId(getDefaultTopicId());
        adapter.setUcenterPos(getUcenterPos());
        adapter.setListener(new DynamicListCallbackImpl(this));
        adapter.setAdCallback(commentAdCallback);
        adapter.setCommentActionListener(new DynamicItemBinder.CommentActionListener() {
            // Returns false, leaving the click to the adapter, when the entity is not a
            // DynamicEntity or its song is already the playing song. Otherwise it starts the feed
            // playlist at this entry and returns true.
            @Override
            public boolean onSongAction(CommentEntity commentEntity, View v) {

                if (!(commentEntity instanceof DynamicEntity))
                    return false;
                if (PlaybackServiceUtil.comparePlaySongAndInputSong(((DynamicEntity) commentEntity).music)) {
                    return false;
                }
                playFromComment(commentEntity);
                return true;
            }
        });

        adapter.setActionListener(new DynamicListAdapter.RetweetActionListener() {
            @Override
            public void onVideoClick(VideoBean info, View video, int position) {
                if (momentsPlayerView == null) {
                    initVideoItemView(video.getMeasuredWidth(), video.getMeasuredHeight());
                } else {
                    if (videoItemView != null)
                        videoItemView.updateSize(video.getMeasuredWidth(), video.getMeasuredHeight());
                }
                info.width = video.getMeasuredWidth();
                info.height = video.getMeasuredHeight();
                momentsPlayerView.play(info, (ViewGroup) video);

                videoItemView.startPlay();
                lastVideoPosition = position;
            }

            @Override
            public void onVideoStop() {
                NewDynamicAllFragment.this.postToUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (momentsPlayerView != null) {
                            momentsPlayerView.pausePlay();
                        }
                    }
                });
            }

            @Override
            public void onMoreClick() {
                if (presenter != null && presenter instanceof DynamicFeedPresenter) {
                    ((DynamicFeedPresenter) presenter).loadRcmdFeed();
                    if (isStatEnabled()) {
                        StatisticsReporter.trace(EasyTraceKeys.FRIEND_REC_MORE);
                    }
                }
            }
        });

        // Keeps the bound footer so showHint can restyle it later. While the presenter is loading,
        // the footer shows the loading text as soon as it binds.
        adapter.setFooterBinder(new DynamicListAdapter.FooterBinder() {
            @Override
            public void onFooterBind(TextView footer) {
                footerTextView = footer;
                if (presenter.isLoading())
                    footerTextView.setText(getString(R.string.alb));
            }
        });
        updateFollowSwitch(false);
        initHeader();
        listView.setAdapter(adapter);
    }

    /**
     * Releases the video player and drops both player references, so the next video click builds a
     * new player through initVideoItemView.
     */
    public void onEventMainThread(DynamicClearEvent event) {
        if (videoItemView != null) {
            videoItemView.release();
            videoItemView = null;
            if (momentsPlayerView != null)
                momentsPlayerView = null;
        }
        if (momentsData != null)
            momentsData.release();

    }

    @Override
    public void showEmptyText(final String text) {
        if (slideTipBar != null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    slideTipBar.show(text);
                }
            }, 300L);
        }
    }

    @Override
    public void appendDynamics(List<DynamicEntity> items, int source) {
        if (adapter != null) {
            adapter.addItems(DynamicEntityHelper.toItemList(items), source != 1);
            adapter.notifyDataSetChanged();
        }
        if (items == null || items.size() < 1)
            showEmptyText("暂无更多内容～");
        getExposureHandler().clearMileStone();
    }

    @Override
    public LoadInfo getShareHelper() {
        if (loadInfo == null)
            createLoadInfo();
        return loadInfo;
    }

    @Override
    public void hideEmptyView() {
        loadInfo = null;
    }

    @Override
    public void showCount(int count) {
        if (adapter != null) {
            adapter.setShowItemHeader(count == 1);
            PreferenceManager2.getInstance().setDynamicCount(count);
        }
    }

    /**
     * 初始化列表头
     */
    protected void initHeader() {
        addHeaderPlaceholder();
    }

    /**
     * This header also holds the new-message bar that showNewMsgBar looks up inside headerView.
     */
    private void addHeaderPlaceholder() {
        headerView = LayoutInflater.from(getContext()).inflate(R.layout.cp2, listView, false);
        listView.addHeaderView(headerView);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (firstShow && getView() != null) {
                initContent();
                firstShow = false;
            }
        } else {
            if (momentsPlayerView != null)
                momentsPlayerView.pausePlay();
            if (loadingView != null && loadingView.getVisibility() == View.VISIBLE && loadInfo != null)
                loadInfo.cancel();
        }
        if (isVisibleToUser) {
            onVisibleRefresh();
            // The top count is cleared only while no pure badge is shown. The badge is reset below right
            // after.
            if (!DynamicBadgeManager.getInstance().isPureBadgeShown()) {
                DynamicBadgeManager.getInstance().resetTopCount();
            }

            DynamicStatManager.getInstance().resetStat();
        }
        DynamicBadgeManager.getInstance().setTabVisible(isVisibleToUser);
        if (isVisibleToUser) {
            DynamicBadgeManager.getInstance().reset();
            EventBus.getDefault().post(new DynamicStatEvent());
            EventBus.getDefault().post(new DynamicRefreshEvent());
        }
        if (isVisibleToUser && !tabReported) {
            tabReported = true;
            DynamicBadgeManager.getInstance().reportTab(DynamicBadgeManager.TAB_INDEX);
        }
    }

    /**
     * The receiver holds this fragment only through a WeakReference; onDestroyView unregisters it.
     */
    private void registerActionReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zaltatro.android.update_audio_list");//刷新音乐列表
        filter.addAction("com.zaltatro.android.update_fav_btn_state");//红心状态
        filter.addAction("com.zaltatro.android.music.playstatechanged");//播放状态改变时
        filter.addAction("com.zaltatro.android.action.net_mode_changed");//网络状态
        filter.addAction("com.zaltatro.android.user_logout");
        actionReceiver = new DynamicActionReceiver(this);
        BroadcastHelper.registerReceiver(actionReceiver, filter);
    }

    private void setListeners() {
        // setHasMore does nothing in this class, so this call matters only where a subclass
        // overrides it.
        setHasMore(false);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Returns when commentPageProvider is null, skipping the idle handling and the
                // video pause below; the provider is created near the end of initContent.
                if (isStatEnabled()) {
                    getExposureHandler().onScrollStateChanged(view, scrollState);
                    if (commentPageProvider == null)
                        return;
                    commentPageProvider.getCommentPresenter(getString(R.string.k5), "")
                            .onScrollStateChanged(view, scrollState);
                }
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        onScrollIdle();

                        if (isStatEnabled()) {

                            StatisticsEvent event = new StatisticsEvent(KGApplication.getContext(), EasyTraceKeys.LIST_SCROLL_IDLE).setSvar1(getPageName())
                                    .setAbsSvar3(getTabName());
                            StatisticsReporter.trace(event);
                            DynamicStatManager.getInstance().getDefaultStat().recordStatisticsEvent(null, event);
                        }

                        if (listView != null) {
                            // Positions are taken without header rows to match lastVideoPosition.
                            // Example: two headers with first and last visible 3 and 8 give from 1
                            // and to 6; a video at position 0 is then paused.
                            int from = listView.getFirstVisiblePosition() - listView.getHeaderViewsCount();
                            int to = listView.getLastVisiblePosition() - listView.getHeaderViewsCount();
                            refreshFloatView();
                            // 正在播放的视频滑出屏幕时暂停
                            if ((lastVideoPosition < from || lastVideoPosition > to) && momentsPlayerView != null) {
                                momentsPlayerView.pausePlay();
                            }
                        }
                        // The event carries the parent fragment's hash, so only pages under the
                        // same parent react; getParentFragment must not be null here.
                        EventBus.getDefault().post(new DynamicScrollEvent2(5, getParentFragment().hashCode()));
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        EventBus.getDefault().post(new DynamicScrollEvent2(4, getParentFragment().hashCode()));
                        break;
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (isStatEnabled()) {
                    getExposureHandler().onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
                if (momentsPlayerView != null) {
                    momentsPlayerView.onScrollChanged(0);
                }
                if (followTabHandler != null)
                    followTabHandler.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                // A null provider returns here before the paging check below, so paging also
                // depends on initContent having finished.
                if (isStatEnabled()) {
                    if (commentPageProvider == null)
                        return;
                    commentPageProvider.getCommentPresenter(getString(R.string.k5), "")
                            .onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
                // Paging trigger. totalItemCount includes header and footer views. Example with
                // total 20: a sum of 19 or 20 loads the next page; a sum below 17 marks the list
                // out of view; 17 and 18 do neither, which keeps the state from flapping near the
                // end. A page is requested only when none is in flight, the presenter reports
                // more, and it has a non-empty tail cursor (getEmptyText).
                if (firstVisibleItem + visibleItemCount >= totalItemCount - 1) {
                    if (presenter != null && !presenter.isLoading() && presenter.canLoadMore()
                            && !TextUtils.isEmpty(presenter.getEmptyText())) {
                        setHasMore(true);
                        presenter.loadDynamicList(presenter.getEmptyText(), 0);
                    }
                } else if (firstVisibleItem + visibleItemCount < totalItemCount - 3) {
                    if (presenter != null)
                        presenter.onLoadingChanged(false);//已经移出了显示区域
                }
            }

        });
        refreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<TingScrollableLayout>() {

            // Without a usable network, the refresh animation is stopped and nothing is requested.
            // Otherwise the list is cleared and reloaded from page 1.
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<TingScrollableLayout> refreshView) {

                onRefreshStart();

                if (!MusicStoreUtils.isNetworkUsable(getContext())) {
                    hideLoading();
                    return;
                }
                refreshView.setRefreshing();
                resetAndReload();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<TingScrollableLayout> refreshView) {

            }
        });

        // The offset is forwarded to the video player so it can follow the pull. It is also kept
        // in pullOffset, which makes tab-click refreshes wait until the list is back at rest.
        refreshLayout.setPullScrollListener(new PullToRefreshBase.OnPullScrollListener() {
            @Override
            public void onPullScroll(int offset, boolean pullDown) {
                if (momentsPlayerView != null)
                    momentsPlayerView.onScrollChanged(offset);
                pullOffset = offset;
            }
        });
    }

    /**
     * 上报可见直播卡片的曝光
     */
    public void refreshFloatView() {

        // Content type 1 is reported as "2" and type 4 as "1"; any other type reports nothing. A
        // view tagged as exposed is not reported again. Any exception is caught and printed.
        if (listView == null)
            return;

        try {
            int firstVisible = listView.getFirstVisiblePosition() - listView.getHeaderViewsCount();
            int lastVisible = listView.getLastVisiblePosition() - listView.getHeaderViewsCount();

            // Example: two headers and first visible position 0 give -2, clamped to 0. A last
            // visible position of 5 gives 3, so child views 0 to 3 are checked.
            if (firstVisible <= 0) {
                firstVisible = 0;
            }

            if (firstVisible > lastVisible) {
                return;
            }

            if (listView == null || !isAlive() || presenter == null) {
                return;
            }

            int fromType = presenter.getContentType();
            String fromStr;

            if (fromType == 1) {
                fromStr = "2";
            } else if (fromType == 4) {
                fromStr = "1";
            } else {
                return;
            }

            int visibleCount = lastVisible - firstVisible;
            for (int i = 0; i <= visibleCount; i++) {
                View v = listView.getChildAt(i);

                if (v == null) {
                    continue;
                }

                Object tag = v.getTag(DynamicListAdapter.TAG_ITEM_TYPE);
                if (tag != null && tag instanceof String) {
                    if (TextUtils.equals((String) tag, "sv")) {
                        View _av = v.findViewById(R.id.ayf);
                        if (ViewUtils.isVisibleOnScreen(_av) && v.getTag(DynamicListAdapter.TAG_EXPOSED) == null) {
                            v.setTag(DynamicListAdapter.TAG_EXPOSED, "0");
                            UmsAgent.onEventWithTwoParams(KGCommonApplication.getContext(), "sv_dynamic_list_sv_expose", null, fromStr, "");
                        }
                    } else if (TextUtils.equals((String) tag, "cc")) {
                        View _av = v.findViewById(com.zaltatro.common.R.id.rl_sv_cc);
                        if (ViewUtils.isVisibleOnScreen(_av) && v.getTag(DynamicListAdapter.TAG_EXPOSED) == null) {
                            v.setTag(DynamicListAdapter.TAG_EXPOSED, "0");
                            UmsAgent.onEventWithTwoParams(KGCommonApplication.getContext(), "sv_dynamic_list_cc_expose", null, fromStr, "");

                            if (isStatEnabled()) {
                                if (fromType == 1) {
                                    StatisticsReporter.trace(EasyTraceKeys.LIVE_SHOW_EXPOSE);
                                } else {
                                    StatisticsReporter.trace(EasyTraceKeys.LIVE_EXPOSE);
                                }
                            }
                        }
                    }
                }
            }
            return;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void hideLoading() {
        if (refreshLayout != null)
            refreshLayout.onRefreshComplete();
    }

    /**
     * Refreshes only when the user is logged in, the list is not pulled, the click count is 1,
     * this page and its parent are visible, and the one-second throttle lets the click through.
     * The presenter is told to fetch the newest page first, and the list scrolls to the top.
     */
    public void onEventMainThread(DynamicTabClickEvent event) {
        if (!UserPrefs.isLoggedIn())
            return;

        if (pullOffset != 0)
            return;

        if (throttle == null)
            throttle = new Throttle(1000L);

        if (event.getClickCount() == 1 && getUserVisibleHint()
                && getParentFragment() != null
                && getParentFragment().getUserVisibleHint()
                && throttle.tryPass()) {
            if (adapter != null && adapter.getCount() > 0) {
                if (refreshLayout != null && !refreshLayout.isRefreshing())
                    refreshLayout.onRefreshing();
                if (presenter != null && presenter instanceof DynamicFeedPresenter) {
                    ((DynamicFeedPresenter) presenter).withRefreshFirst(true);
                }
                scrollToTop();
            }
        }
    }

    /**
     * An empty list reloads page 1; a list with rows is only redrawn.
     */
    public void onEventMainThread(CommentRefreshEvent event) {
        if (event == null)
            return;

        if (adapter != null) {
            if (adapter.getCount() == 0) {
                presenter.loadMore(currentPage = 1);
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    }

    public void onEventMainThread(DenpantChangeEvent event) {
        if (event == null)
            return;

        if (adapter != null && event.isChanged())
            adapter.notifyDataSetChanged();
    }

    public void onEventMainThread(EntityHolder holder) {
        if (holder == null || holder.entity == null)
            return;

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 展示歌单
     */
    public void onEventMainThread(MusicSetEvent event) {
        if (TextUtils.isEmpty(event.getApiName()))
            return;

        if (!TextUtils.equals(event.getApiName(), getArguments().getString("api_name")))
            return;

        showMusicSetHeader(event.getMusicSet());
    }

    /**
     * Returns when the activity is gone or finishing, since both the toast and the adapter update
     * need it. Otherwise a failure is toasted and the result goes to the adapter.
     */
    public void onEventMainThread(LikeResultEvent event) {
        if (getActivity() == null || getActivity().isFinishing())
            return;

        if (!event.success)
            ToastUtils.show(getActivity(), "点赞失败");

        if (adapter != null) {
            adapter.setLikeState(event.success);
        }
    }

    /**
     * Handled only while this page is visible, so the one click is not answered by every feed
     * page. "h5" ads open the link in a web page; "subject" ads open the topic page when a topic
     * id is set.
     */
    public void onEventMainThread(CmtDynamicAd ad) {
        if (!isVisibleToUser())
            return;

        // Both labels are read by index, so getAdLabels must return at least two entries.
        String[] labels = CommentStatUtil.getAdLabels(ad);
        if (isStatEnabled()) {
            BackgroundServiceUtil.trace(new StatisticsEvent(getContext(), EasyTraceEvent.COMMENT_AD_CLICK).setSvar1(labels[0])
                    .setSvar2(labels[1]).setFo(getFo()));
        }

        String type = ad.getType();
        if (type.equals("h5")) {
            String link = ad.getLink();
            Bundle bd = new Bundle();
            bd.putString("web_url", link);
            FragmentLauncher.start(CommentWebFragment.class, bd);
        } else if (type.equals("subject")) {
            final String bid = ad.getTopic();
            if (!TextUtils.isEmpty(bid))
                NavigationUtils.startTopicMainFragment(this, "全部评论页进入", bid, null, null, null, null);
        }
    }

    protected boolean isVisibleToUser() {
        return getUserVisibleHint();
    }

    public void onEventMainThread(UserDynamicDeleteEvent event) {
        if (event == null || TextUtils.isEmpty(event.userId))
            return;

        // The user id arrives as a string and is parsed to a long before matching.
        removeByUser(NumberParser2.parseLong(event.userId));
    }

    public void onEventMainThread(DynamicDeleteEvent event) {
        if (event == null || TextUtils.isEmpty(event.uniqKey))
            return;

        deleteDynamic(event.uniqKey);
    }

    /**
     * Updates the forward count in retweet copies, then writes the same count into replyCount on
     * the post with that key, if present. The adapter is used without a null check; EventBus
     * registration comes after setupAdapter.
     */
    public void onEventMainThread(CommentForwardEvent event) {
        if (event == null)
            return;

        adapter.updateRetweetCount(event.getKey(), event.getCount());
        adapter.notifyDataSetChanged();
        DynamicEntity dy = adapter.findByKey(event.getKey());
        if (dy == null)
            return;
        dy.replyCount = event.getCount();
        adapter.notifyDataSetChanged();
    }

    public void onEventMainThread(CommentInfo info) {
        if (info == null)
            return;
        adapter.updateSingerCount(String.valueOf(info.commentId), info.count);
    }

    /**
     * Creates the like info when it is missing. A count below 1 also forces the liked flag off, so
     * no post shows liked with a zero count.
     */
    public void onEventMainThread(LikeCountEvent likeEvent) {
        if (likeEvent == null)
            return;

        DynamicEntity dy = adapter.findByKey(likeEvent.getKey());
        if (dy == null)
            return;

        if (dy.likeInfo == null)
            dy.likeInfo = new LikeInfo();

        dy.likeInfo.count = likeEvent.getCount();

        if (likeEvent.getCount() < 1)
            dy.likeInfo.liked = false;

        adapter.notifyDataSetChanged();
    }

    /**
     * Copies the like count and liked flag from the posted entity into retweet copies of it. The
     * matching list entry then takes the same like info object.
     */
    public void onEventMainThread(CommentPostedEvent event) {
        if (event == null || event.entity == null)
            return;

        if (!(event.entity instanceof DynamicEntity))
            return;

        int count = event.entity.likeInfo == null ? 0 : event.entity.likeInfo.count;
        boolean liked = event.entity.likeInfo == null ? false : event.entity.likeInfo.liked;

        if (event.entity instanceof DynamicEntity) {
            adapter.updateRetweetLike(((DynamicEntity) event.entity).uniqKey, count, liked);
            adapter.notifyDataSetChanged();
            DynamicEntity dy = adapter.findSame((DynamicEntity) event.entity);
            if (dy == null)
                return;
            dy.likeInfo = event.entity.likeInfo;
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * A follow only marks a reload for the next resume when the list is on page 1 or empty; an
     * unfollow removes that user's posts at once. When an item of type 2 is present, a list
     * holding only that item loses it and shows the empty state. When findSafeIndex returns 1, the
     * list is cleared and refreshed.
     */
    public void onEventMainThread(FollowStateEvent followEvent) {
        if (followEvent == null)
            return;

        if (followEvent.isFollow()) {
            if (adapter != null && (currentPage <= 1 || adapter.getCount() == 0))
                needsReloadOnResume = true;
        } else {
            removeByUser(followEvent.getUserId());
        }

        if (adapter == null)
            return;

        if (!adapter.hasItemType(2))
            return;

        if (adapter.getItems().size() == 1) {

            if (adapter.hasItemType(2))
                adapter.getItems().remove(0);

            showNoContent();
        } else if (adapter.findSafeIndex() == 1) {
            if (adapter != null) {
                adapter.clear();
                adapter.notifyDataSetChanged();
            }
            currentPage = 1;
            ((DynamicFeedPresenter) presenter).reset();
            presenter.refresh();
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * The presenter put rows (the recommended posts) at the top of the list's data: the list shows
     * them, as the presenter itself refreshes it when it puts them further down.
     */
    public void onRowsInserted() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The presenter calls this when a refresh brings nothing newer.
     */
    public void showNoNewDynamic() {
        ToastUtils.show(getActivity(), "没有新动态");
    }

    /**
     * On removal the list state is refreshed. When findLastMvIndex returns 1 or -1 and a type-2
     * item exists, the adapter's empty state is reset. A key not found in the list shows a retry
     * toast.
     */
    private void deleteDynamic(String uniqKey) {
        if (adapter.removeByUniqKey(uniqKey)) {
            refreshListState();
            if ((adapter.findLastMvIndex() == 1 || adapter.findLastMvIndex() == -1) && adapter.hasItemType(2)) {
                adapter.resetEmptyState();
            }
        } else
            ToastUtils.show(getContext(), "删除失败，请重试");
    }

    /**
     * 根据UserId删除
     */
    protected void removeByUser(long userId) {
        adapter.removeByUserId(userId);
        refreshListState();
    }

    /**
     * 过滤内容,刷新列表状态
     */
    private void refreshListState() {
        adapter.notifyDataSetChanged();
        if (adapter.getCount() == 0) {
            if (canLoadMore()) {
                presenter.loadMore(currentPage = 1);
            } else {
                showNoContent();
            }
        } else {
            showContent();
            if (getCurrentFragment() == this)
                setHasMore(false);
        }
    }

    @Override
    public void cancelRequests() {
        String tabName = getTabName();
        if (tabName != null && tabName.equals("动态")) {
            if (adapter != null && !adapter.hasItemType(2) && bubbleShowing) {
                if (presenter instanceof DynamicFeedPresenter) {
                    int findSafeIndex = adapter.findSafeIndex();
                    if (configCount - 1 <= findSafeIndex) {
                        if (friendRecommendCard != null) {
                            adapter.insert(configCount - 1, DynamicEntityHelper.wrapFooter(friendRecommendCard));
                            adapter.notifyDataSetChanged();
                            showContent();
                        }
                    }
                }
            } else {
                this.configCount = ConfigManager.getInstance().getInt(AppConstants.FRIEND_REC_POSITION, 2);
            }
            updateFriendCard(true, true);
        }
        showBubbleIfNeeded();
    }

    /**
     * Acts only on a latest message tagged "musichubmsg" with a positive count. user_pic is read
     * from the JSON body for the avatar, and a body that fails to parse is ignored.
     */
    private void showBubbleIfNeeded() {
        Pair pair = MusicZoneUtils.getLatestMsg();
        if (pair != null && pair.first != null && "musichubmsg".equals(((MsgEntity) pair.first).tag)
                && pair.second != null && ((Integer) pair.second) > 0) {
            try {
                JSONObject jo = new JSONObject(((MsgEntity) pair.first).message);
                String icon = jo.optString("user_pic");
                updateMsg((Integer) pair.second, icon);
                EventBus.getDefault().post(new CirclePageRequest((Integer) pair.second, icon));
            } catch (JSONException e) {
            }
        }
    }

    protected void updateMsg(int count, String avatar) {
        topLeftEntry.setMsg(count, avatar);
        refreshTopLeft();
    }

    public void refreshTopLeft() {
        updateTopLeftEntry();
    }

    public void updateTopLeftEntry() {
        DynamicTopLeftEntry.Msg msg = topLeftEntry.getMsg();
        if (msg == null) {
            showNewMsgBar(0, "");
        } else {
            showNewMsgBar(msg.getCount(), msg.getAvatar());
        }
    }

    /**
     * Needs headerView, so nothing happens before initHeader. A count below 1 hides the bar.
     * Otherwise it shows "N条新消息" with the avatar (a placeholder while it loads) and opens the
     * interested-dynamics page on a throttled click.
     */
    private void showNewMsgBar(int count, String avatar) {
        View header = this.headerView;
        if (header == null)
            return;

        if (newMsgBar == null)
            newMsgBar = header.findViewById(R.id.mjl);

        if (count < 1) {
            newMsgBar.setVisibility(View.GONE);
            return;
        }
        ((TextView) newMsgBar.findViewById(R.id.mjm)).setText(count + "条新消息");
        ImageView avatarView = (ImageView) newMsgBar.findViewById(R.id.l9u);
        com.bumptech.glide.Glide.with(this).load(avatar).placeholder(R.drawable.eo6).into(avatarView);
        newMsgBar.setVisibility(View.VISIBLE);
        newMsgBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (throttle == null)
                    throttle = new Throttle();
                if (!throttle.tryPass())
                    return;
                StatisticsReporter.trace(new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.NEW_MSG_CLICK)
                        .setFo(getFo()));
                Bundle bundle = new Bundle();
                MZDynamicInterestedFragment.start(NewDynamicAllFragment.this, bundle);
            }
        });
    }

    @Override
    public void updateTitle() {
        String currentTabName = getTabName();
        if (currentTabName != null && currentTabName.equals("动态")) {
            updateFollowSwitch(false);
        }
    }

    @Override
    public void showConfig(DynamicConfigInfo configInfo) {
        if (UserPrefs.isLoggedIn()) {
            this.configInfo = configInfo;
            if (configInfo != null)
                EventBus.getDefault().post(new CircleConfigEvent(configInfo, 1));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        startEyeTime();
        commentAdCallback.onResume();
        if (momentsPlayerView != null)
            momentsPlayerView.resumePlay();

        if (followListHeader != null)
            followListHeader.resumeAdapter();

        MusicCircleUtils.loadEntryImage(getContext(), CollectionUtils.isNotEmpty(avatarViews) ? (ImageView) avatarViews[0] : null);
    }

    @Override
    public void onPause() {
        super.onPause();
        traceEyeTime();
        commentAdCallback.onPause();
        if (momentsPlayerView != null)
            momentsPlayerView.pausePlay();
        if (followListHeader != null)
            followListHeader.pauseAdapter();

        MusicCircleUtils.resetAnimationFlag(CollectionUtils.isNotEmpty(avatarViews) ? avatarViews[0] : null);
    }

    /**
     * Pausing the page reports viewing time and stops exposure through tryExpose with resumed
     * false. It also clears the square badge when the default tab is "square" and cancels a load
     * that is still showing the spinner.
     */
    @Override
    public void onFragmentPause() {
        super.onFragmentPause();

        traceEyeTime();

        resumed = false;
        tryExpose();

        commentAdCallback.onFragmentPause();
        dismissMenuPopup();
        if (momentsPlayerView != null)
            momentsPlayerView.pausePlay();
        if (TextUtils.equals(getArguments().getString("def_tab"), "square"))
            PreferenceManager2.getInstance().clearSquareBadge();
        if (loadingView != null && loadingView.getVisibility() == View.VISIBLE && loadInfo != null)
            loadInfo.cancel();
        MusicCircleUtils.resetAnimationFlag(CollectionUtils.isNotEmpty(avatarViews) ? avatarViews[0] : null);
        if (avatarViews != null && avatarViews[0] != null)
            avatarViews[0].removeCallbacks(loopRunnable);
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();

        startEyeTime();

        resumed = true;
        tryExpose();

        if (commentAdCallback != null)
            commentAdCallback.onFragmentResume();

        if (needsReloadOnResume) {
            resetAndReload();
            needsReloadOnResume = false;
        }

        if (needsReloadFeed) {
            if (presenter != null) {
                showEmptyView();
                currentPage = 1;
                presenter.refresh();
            }
            needsReloadFeed = false;
        }
        String tabName = getTabName();
        if (tabName != null && tabName.equals("动态") && dynamicRefreshPending) {
            dynamicRefreshPending = false;
            updateFollowSwitch(true);
        }
        MusicCircleUtils.loadEntryImage(getContext(), CollectionUtils.isNotEmpty(avatarViews) ? (ImageView) avatarViews[0] : null);
        if (avatarViews[0] != null) {
            avatarViews[0].post(loopRunnable);
        }
    }

    protected void dismissMenuPopup() {
        if (commentMenuPopup != null && commentMenuPopup.isShowing()) {
            commentMenuPopup.dismiss();
            commentMenuPopup = null;
        }
    }

    @Override
    public void showHint(String text) {

        if ("".equals(text)) {
            adapter.setShowLoadingFooter(true);
            if (footerTextView == null)
                return;

            footerTextView.setText(getString(R.string.ala));
            footerTextView.setTextColor(getResources().getColor(R.color.skin_common_widget));
            footerTextView.setBackground(getResources().getDrawable(R.drawable.nv));
        } else {
            adapter.setShowLoadingFooter(false);
            if (footerTextView == null)
                return;

            footerTextView.setText(getString(R.string.alc));
            footerTextView.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT));
            footerTextView.setBackground(null);
        }
    }

    /**
     * 跳转到相关动态详情
     */
    @Override
    public void jumpToDetail(String srcId, String subjectId, int topicId, String istid) {
        EventBus.getDefault().post(new CircleInfoBuilder(srcId).setIstid(istid).setSubjectId(subjectId).setTopicId(topicId));
    }

    /**
     * Each reload by the error view needs both a usable network (toast if not) and an online app
     * environment (dialog if not) before page 1 is requested.
     */
    private void initViews() {
        emptyView = $(com.zaltatro.common.R.id.common_empty);
        emptyTextView = (TextView) emptyView.findViewById(R.id.dhz);
        emptyTextView.setText(getString(com.zaltatro.common.R.string.kg_song_comment_no_comment));
        ViewGroup.LayoutParams layoutParams = emptyTextView.getLayoutParams();
        if (layoutParams != null && layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) layoutParams).topMargin = DisplayUtils.dip2px(10.0f);
        }
        loadingView = $(R.id.c6p);
        errorView = $(R.id.d5t);
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!DisplayUtils.isNetworkAvailable(getApplicationContext())) {
                    ToastUtils.showRes(getApplicationContext(), R.string.c2a);
                    return;
                }
                if (!EnvManager.isOnline()) {
                    DisplayUtils.showOfflineDialog(getContext());
                    return;
                }
                presenter.loadMore(currentPage = 1);
            }
        });
        refreshLayout = (PullToRefreshScrollView) $(R.id.i4z);
        listView = (ListView) refreshLayout.findViewById(R.id.c39);
        listView.clearFocus();
        listView.setSelector(getResources().getDrawable(R.drawable.aus));
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        scrollableLayout = refreshLayout.getRefreshableView();
        scrollableLayout.getHelper().setCurrentScrollableContainer(listView);
        scrollableLayout.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // showEmptyView below makes it visible again and hides the list, error and empty views.
        loadingView.setVisibility(View.GONE);
        showEmptyView();
    }

    /**
     * Styles the pull header's spinner. The list gets a zero-height divider and a transparent
     * background, so the fragment background colour shows through.
     */
    private void applyListStyle() {
        if (refreshLayout != null) {
            XCommonLoadingLayout headerLoadingLayout = (XCommonLoadingLayout) refreshLayout.getHeaderLayout().findViewById(R.id.fbx);
            if (headerLoadingLayout != null) {
                headerLoadingLayout.setViewType(2);
                headerLoadingLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.aus));
                headerLoadingLayout.setViewSize(1);
                headerLoadingLayout.setPullScale(1.0f);
            }
            View headerBackground = refreshLayout.getHeaderLayout().findViewById(R.id.abs);
            if (headerBackground != null) {
                applyBackgroundColor(headerBackground);
            }
        }
        if (listView != null) {
            listView.setDivider(getResources().getDrawable(R.drawable.aus));
            listView.setDividerHeight(0);
            listView.setBackgroundColor(0);
        }
    }

    /**
     * Queues songs from list rows whose music has a display name and that are either not
     * DynamicEntity or have dt "1". Songs are deduplicated by hash and mix id. Example: rows with
     * keys k1, k1, k2 and a click on the k2 row queue [k1, k2] and start at index 1.
     */
    public void playFromComment(CommentEntity comment) {

        if (!MusicStoreUtils.isNetworkUsable(getContext()))
            return;

        if (adapter.getCount() <= 0)
            return;

        if (isStatEnabled()) {
            BackgroundServiceUtil.trace(EasyTraceEvent.PLAY_FROM_DYNAMIC);
        }

        int listSize = adapter.getCount();
        ArrayList list = new ArrayList<>();
        ArrayList<OwnerHashPair> ohps = new ArrayList<OwnerHashPair>();

        // 按歌曲去重
        Set duplicate = new HashSet<>();

        for (int i = 0; i < listSize; i++) {
            if (adapter.getItemAt(i).getData() instanceof CommentEntityWithMusicInfo) {
                CommentEntityWithMusicInfo c = (CommentEntityWithMusicInfo) adapter.getItemAt(i).getData();
                if (c != null
                        && c.music != null
                        && !TextUtils.isEmpty(c.music.getDisplayName())
                        && (!(c instanceof DynamicEntity) || "1".equals(((DynamicEntity) c).dt))) {

                    if (c.music != null) {
                        String encodeHash = getMusicKey(c.music);
                        if (DebugLog.DEBUG) {
                            DebugLog.log("log.test.unique", c.music.getDisplayName() + " --- " + encodeHash);
                        }
                        if (!duplicate.contains(encodeHash)) {
                            list.add(c.music);
                        }
                        duplicate.add(encodeHash);
                    }

                    // The limit counts adapter rows, not distinct songs, and repeated songs still
                    // add a pair.
                    if (i < 20)
                        ohps.add(new OwnerHashPair(NumberParser2.parseLong(c.userId), c.music.getHashValue()));
                }
            }
        }

        String targetKey;
        if (comment != null && comment instanceof DynamicEntity && ((DynamicEntity) comment).music != null) {
            targetKey = getMusicKey(((DynamicEntity) comment).music);
        } else {
            targetKey = null;
        }

        DynamicActionUtils.loadCommonEntity(ohps);

        int playPosition;
        if (list.size() > 0) {
            int len = list.size();
            String playlistName = null;
            playPosition = 0;
            for (int i = 0; i < len; i++) {
                KGMusic m = (KGMusic) list.get(i);
                if (m != null) {
                    if (TextUtils.isEmpty(playlistName)) {
                        playlistName = "我的动态-" + getArguments().getString("tab_name");
                    }
                    m.setSource(playlistName);
                    // Matching returns the index of the clicked song in the deduplicated list.
                    // With no match, or with a null target key, play starts at 0.
                    if (TextUtils.equals(targetKey, getMusicKey(m)) && !TextUtils.isEmpty(targetKey)) {
                        playPosition = i;
                    }
                }
            }
        } else {
            playPosition = 0;
        }

        Initiator mInitiator = Initiator.create(getPageKey());

        PlaybackServiceUtil.playAll(getContext(), list, playPosition, -3L, mInitiator, getContext().getMusicFeesDelegate());
    }

    /**
     * Hash and mix id joined by "&" form the identity used for deduplication and for finding the
     * clicked song. A null song gives "".
     */
    private static String getMusicKey(KGMusic music) {
        if (music == null)
            return "";
        return music.getHashValue() + "&" + music.getMixId();
    }

    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        if (adapter != null)
            adapter.notifyDataSetChanged();
        if (friendRecommendCard != null)
            friendRecommendCard.notifyDataChanged();
    }

    /**
     * Releases what initContent and onViewCreated set up. getExposureHandler creates a handler
     * when none exists, so the exposure check always runs; a handler that never exposed leads to
     * an exception report with the user id, time and network type.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        commentAdCallback.onDestroy();
        if (presenter != null)
            presenter.cancelRequests();
        if (adapter != null)
            adapter.release();
        if (friendRecommendCard != null)
            friendRecommendCard.release();
        if (followListHeader != null)
            followListHeader.release();
        if (getExposureHandler() != null) {
            if (!getExposureHandler().isExposed()) {
                ExceptionReporter.getInstance().report(11609460,
                        " userId:" + UserPrefs.getUserId() + " time:" + System.currentTimeMillis()
                                + " " + NetworkUtils.getNetworkType(KGApplication.getContext()));
            }
            getExposureHandler().release();
        }
        if (commentPageProvider != null)
            commentPageProvider.release();
        EventBus.getDefault().unregister(this);
        BroadcastHelper.unregisterReceiver(actionReceiver);
        if (videoItemView != null)
            videoItemView.release();
        if (momentsData != null)
            momentsData.release();
        onFragmentFirstStart();
        if (skinController != null) {
            skinController.unregisterReceiver();
            skinController = null;
        }
        unregisterUserReceiver();
        if (treeObserverRegister != null)
            treeObserverRegister.destroy();
    }

    @Override
    public DynamicListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void showFooter(boolean success, String message) {
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    public void scrollToTop() {
        if (listView != null) {
            if (adapter != null && adapter.getCount() < 1)
                return;

            listView.requestFocusFromTouch();
            try {
                listView.setSelection(0);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void bindCommentHelper(CommentFollowManager followManager, boolean needQueryFollowState) {
        if (adapter == null)
            return;

        adapter.setCommentManager(followManager);
        if (!needQueryFollowState)
            adapter.notifyDataSetChanged();

        adapter.setFollowClickListener(new CommentUtils.FollowClickListener() {
            @Override
            public void onFollowClick(View v, CommentEntity entity) {

                /** 自己的动态不关注自己 */
                if (entity != null && !TextUtils.isEmpty(entity.userId)
                        && entity.userId.equals(String.valueOf(UserPrefs.getUserId()))
                        && entity instanceof DynamicEntity) {
                    if (!CommentUtils.isFastClick())
                        adapter.showSelfMenu((DynamicEntity) entity, true, false);
                    return;
                }
                if (CommentLoginHelper.checkNeedLogin(
                        v.getContext(),
                        Integer.valueOf(com.zaltatro.common.R.string.comment_login_before_following), "关注"))
                    return;
                if (presenter != null)
                    presenter.toggleFollow(entity);
            }

        });

    }

    /**
     * False when the presenter does not exist yet.
     */
    private boolean canLoadMore() {
        if (presenter == null)
            return false;
        return presenter.canLoadMore();
    }

    protected void createLoadInfo() {
        if (loadInfo == null) {
            loadInfo = LoadReporter.newBuilder()
                    .setFailureView((KGLoadFailureCommonView1) errorView)
                    .setPreferPageId(getFragmentId())
                    .build();
        }
    }

    /**
     * The reporter is dropped even when the page is hidden and the failure is not reported, so a
     * later load outcome needs a new reporter.
     */
    protected void showLoadFailed() {
        if (loadInfo != null && getUserVisibleHint()) {
            loadInfo.fail();
        }
        loadInfo = null;
    }

    protected void succeedLoad() {
        if (loadInfo != null && getUserVisibleHint()) {
            loadInfo.succeed();
        }
        loadInfo = null;
    }

    @Override
    public void showEmptyView() {
        if (DebugLog.DEBUG) {
            DebugLog.d("NewDynamicAllFragment", "showLoadingView");
        }
        loadingView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
        if (loadInfo != null)
            loadInfo.notifyContentShown();
        emptyView.setVisibility(View.GONE);
        setListVisibility(View.GONE);
    }

    @Override
    public void showErrorView() {
        if (DebugLog.DEBUG) {
            DebugLog.d("NewDynamicAllFragment", "showRefreshView");
        }
        if (!UserPrefs.isLoggedIn()) {
            showLoginView();
            return;
        }
        errorView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        setListVisibility(View.GONE);
        EventBus.getDefault().post(new DynamicScrollEvent2(2, getParentFragment().hashCode()));
        showLoadFailed();
        showLoginState(false);
    }

    /**
     * Shows either the login view or the whole refresh container, never both.
     */
    private void showLoginState(final boolean show) {
        if (loginView != null)
            loginView.setVisibility(show ? View.VISIBLE : View.GONE);
        if (refreshLayout != null) {
            refreshLayout.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void showContent() {
        if (DebugLog.DEBUG) {
            DebugLog.d("NewDynamicAllFragment", "showContentView");
        }

        if (!UserPrefs.isLoggedIn()) {
            showLoginView();
            return;
        }

        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshFloatView();
            }
        }, 200L);

        setListVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);

        if (loadInfo != null)
            loadInfo.notifyContentShown();

        emptyView.setVisibility(View.GONE);
        updateLoadMoreFlag();

        EventBus.getDefault().post(new DynamicScrollEvent2(2, getParentFragment().hashCode()));

        pendingExpose = true;

        if (!contentShown) {
            contentShown = true;
            contentLoaded = true;
            tryExpose();
        }

        succeedLoad();
        showLoginState(false);
    }

    private void updateLoadMoreFlag() {
        if (adapter != null) {
            if (canLoadMore()) {
                setHasMore(true);
            } else {
                setHasMore(false);
            }
        }
    }

    @Override
    public void showNoContent() {
        if (DebugLog.DEBUG) {
            DebugLog.d("NewDynamicAllFragment", "showEmptyView");
        }
        if (!UserPrefs.isLoggedIn()) {
            showLoginView();
            return;
        }

        setHasMore(false);

        showEmptyTextView();

        setListVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);

        if (loadInfo != null)
            loadInfo.notifyContentShown();

        emptyView.setVisibility(View.VISIBLE);

        EventBus.getDefault().post(new DynamicScrollEvent2(2, getParentFragment().hashCode()));

        contentLoaded = true;
        pendingExpose = true;
        tryExpose();

        succeedLoad();
        showLoginState(false);
    }

    /**
     * Example: a 120 px follow header gives a max Y of 120 while the list is visible; a hidden
     * list sets it to 0.
     */
    private void setListVisibility(int visibility) {
        listView.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            setListHeight(switchHeight);
        } else {
            setListHeight(0);
        }
    }

    /**
     * The first call also sets contentLoaded so exposure can start. The ViewStub is inflated once,
     * and its button opens the login page.
     */
    public void showLoginView() {
        pendingExpose = true;
        if (loginFirstShow) {
            contentLoaded = true;
            loginFirstShow = false;
        }
        tryExpose();

        if (emptyView != null)
            emptyView.setVisibility(View.GONE);
        if (errorView != null)
            errorView.setVisibility(View.GONE);
        if (loadingView != null)
            loadingView.setVisibility(View.GONE);
        if (listView != null)
            setListVisibility(View.GONE);
        if (loginView == null) {
            ViewStub vs = (ViewStub) findViewById(R.id.i50);
            if (vs != null) {
                loginView = vs.inflate();
                loginView.findViewById(R.id.v_).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openLogin();
                    }
                });
                ViewGroup.LayoutParams lp = loginView.getLayoutParams();
                if (lp != null && lp instanceof ViewGroup.MarginLayoutParams) {
                    ((ViewGroup.MarginLayoutParams) lp).bottomMargin = getResources().getDimensionPixelSize(R.dimen.c_);
                }
            }
        }

        showLoginState(true);
    }

    private void openLogin() {
        KGSystemUtil.startLoginFragment(getContext(), false, "外部应用");
    }

    /**
     * Fills the empty view with the no-friend-posts texts, hides its second button and marks the
     * page for exposure.
     */
    protected void showEmptyTextView() {
        TextView tv = (TextView) emptyView.findViewById(R.id.dhz);
        tv.setGravity(Gravity.CENTER);
        tv.setVisibility(View.VISIBLE);
        tv.setText("暂无好友动态");

        TextView hint = (TextView) emptyView.findViewById(com.zaltatro.common.R.id.show_tips_line2);
        hint.setText("关注更多好友，让你的动态更有趣");
        hint.setVisibility(View.VISIBLE);

        KGCommonButton rightBtn = (KGCommonButton) emptyView.findViewById(com.zaltatro.common.R.id.tv_second_tips);
        rightBtn.setVisibility(View.GONE);

        contentLoaded = true;
        pendingExpose = true;
        tryExpose();
    }

    // 把推荐好友卡片插入列表
    private void insertFriendRecommendCard() {
        // When findLastMvIndex is not -1, the configured position is used, subject to
        // findSafeIndex. Otherwise findInsertIndex decides, and 0 or below inserts nothing. Each
        // insert also calls showContent.
        if (adapter != null && !adapter.hasItemType(2) && bubbleShowing && presenter instanceof DynamicFeedPresenter) {
            if (adapter.findLastMvIndex() != -1) {
                int findSafeIndex = adapter.findSafeIndex();
                if (configCount - 1 <= findSafeIndex) {
                    if (friendRecommendCard != null) {
                        adapter.insert(configCount - 1, DynamicEntityHelper.wrapFooter(friendRecommendCard));
                        adapter.notifyDataSetChanged();
                        showContent();
                    }
                }
            } else {
                int insertIndex = adapter.findInsertIndex();
                if (insertIndex > 0) {
                    if (friendRecommendCard != null) {
                        adapter.insert(insertIndex, DynamicEntityHelper.wrapFooter(friendRecommendCard));
                        adapter.notifyDataSetChanged();
                        showContent();
                    }
                }
            }
        }
    }

    /**
     * 检测好友，显示推荐卡片
     */
    protected void updateFriendCard(boolean source, boolean forceRefresh) {
        if (!source) {
            if (DateUtils2.isSameDay(SettingPreferences.getInstance()
                    .getMusicZoneRecViewLastCloseTime(getArguments().getString("api_name")), System.currentTimeMillis())) {
                return;
            }
            SettingPreferences.getInstance().recordMusicZoneRecViewCloseTime(getArguments().getString("api_name"));
        }

        if (friendRecommendCard == null) {
            friendRecommendCard = new FriendRecommendCard(getContext(), listView, getArguments().getString("api_name"), this);
            friendRecommendCard.setCallback(new FriendRecommendCard.FriendListCallback() {
                @Override
                public void onHasData() {
                    friendRecommendCard.setHeaderVisible(false);
                    bubbleShowing = true;
                    if (adapter != null) {
                        insertFriendRecommendCard();
                    }
                }

                @Override
                public void onReset() {
                    friendRecommendCard.setHeaderVisible(false);
                    if (adapter != null) {
                        adapter.removeFriendCard(friendRecommendCard);
                        adapter.notifyDataSetChanged();
                        if (adapter.getCount() == 0) {
                            showNoContent();
                        }
                    }
                    bubbleShowing = false;
                    friendRecommendCard = null;
                }

                @Override
                public void onEmpty() {
                    friendRecommendCard.setHeaderVisible(false);
                    friendRecommendCard.clearAndHide();
                }
            });
        }
        friendRecommendCard.setHeaderVisible(true);
        friendRecommendCard.loadFriends(forceRefresh);
    }

    /**
     * The header goes in at index 0 of the scrollable layout, above the list. Its height is then
     * observed so the list's scroll range can follow it.
     */
    public void initFollowSwitch() {
        if (followListHeader == null) {
            followListHeader = new FollowListHeader(this);
            followListHeader.initView();
            scrollableLayout.addView(followListHeader.rootView, 0);
            exposeHandlerCheckLayout();//监听开关高度，设置列表可滚动高度
            followListHeader.setListener(new FollowListHeader.FollowListCallback() {
                @Override
                public void onLoaded() {
                    switchBusy = false;
                    followListHeader.showHeader(false);
                }

                @Override
                public void onEmpty() {
                    switchBusy = false;
                    followListHeader.showHeader(true);
                }
            });
        }
    }

    private void exposeHandlerCheckLayout() {
        treeObserverRegister = new ViewTreeObserverRegister();
        // Acts only when the measured height differs from switchHeight, which avoids a new max Y
        // on every layout pass.
        treeObserverRegister.observe(followListHeader.rootView, new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int height = followListHeader.rootView.getHeight();
                if (switchHeight != height) {
                    switchHeight = height;
                    setListHeight(switchHeight);
                }
            }
        });
    }

    private void setListHeight(int switchHeight) {
        if (DebugLog.DEBUG)
            DebugLog.log("NewDynamicAllFragment", "maxY: " + switchHeight);
        scrollableLayout.setMaxY(switchHeight, true);
    }

    /**
     * Only the follow tab builds the switch, and a refresh already running makes this call return.
     */
    protected void updateFollowSwitch(boolean forceRefresh) {
        String tabName = getTabName();
        if (tabName != null && tabName.equals("动态")) {
            initFollowSwitch();
            if (switchBusy) {
                return;
            }
            if (followListHeader != null) {
                switchBusy = true;
                followListHeader.refresh(forceRefresh);
            }
        }
    }

    /**
     * Created lazily and configured from fo, ft, circle id and the api_title and tab_name
     * arguments, so the arguments must not be null on first use.
     */
    public MusicZoneExposureHandler getExposureHandler() {
        if (exposureHandler == null) {
            exposureHandler = new MusicZoneExposureHandler();
            exposureHandler.setOriginFrom(getFo());
            exposureHandler.setFromTitle(getFt());
            exposureHandler.setCircleIdFallback(getCircleId());
            exposureHandler.setPageSource(getArguments().getString("api_title"));
            exposureHandler.setSourceId(getArguments().getString("tab_name"));
        }
        return exposureHandler;
    }

    /**
     * 是否显示了迷你条
     */
    @Override
    public boolean hasKtvMiniBar() {
        if (adapter != null) {
            return KtvMiniBarChecker.isShowing(this, DynamicEntityHelper.extractEntities(adapter.getItems()));
        }
        return false;
    }

    public void onEventMainThread(OpusPlayStateEvent ktvOpusState) {
        if (ktvOpusState == null)
            return;

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void onEventMainThread(OpusTypeHolder opusTypeHolder) {
        if (opusTypeHolder == null)
            return;

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void onEventMainThread(OpusBufferEvent holder) {
        if (holder == null)
            return;

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void onEventMainThread(OpusLikeEvent holder) {
        if (holder == null)
            return;

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Resets the adapter's empty state before redrawing.
     */
    public void onEventMainThread(DynamicNotifyEvent event) {
        if (adapter != null) {
            adapter.resetEmptyState();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Events with no key, or whose post is not in the list, are ignored. Source 1 applies the
     * change as a delta and source 2 as an absolute value. Other sources change nothing but still
     * redraw the list.
     */
    public void onEventMainThread(MusicZoneActionEvent event) {

        if (DebugLog.DEBUG) {
            DebugLog.log("log.test.dynamic_action", "------------------------------------------>>");
            DebugLog.log("log.test.dynamic_action", "" + event.getUniqKey());
            DebugLog.log("log.test.dynamic_action", event.getAction() + " --- " + actionName(event.getAction()));
            DebugLog.log("log.test.dynamic_action", "" + event.getCount());
            DebugLog.log("log.test.dynamic_action", event.getSource() + " --- " + sourceName(event.getSource()));
            DebugLog.log("log.test.dynamic_action", "" + event.isLiked());
            DebugLog.log("log.test.dynamic_action", "------------------------------------------<<");
        }

        if (TextUtils.isEmpty(event.getUniqKey())) {
            return;
        }
        if (adapter == null) {
            return;
        }

        DynamicEntity item = adapter.findByUniqKey(event.getUniqKey());

        if (item == null) {
            return;
        }

        switch (event.getSource()) {
            case 1:
                applyDeltaAction(event, item);
                break;
            case 2:
                applySetAction(event, item);
                break;
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Like actions move the count by one and clamp it at zero: unliking at 0 goes to -1 and then
     * back to 0. Reply actions add the event count, for example 5 + 3 = 8, and also clamp at zero.
     */
    private void applyDeltaAction(MusicZoneActionEvent event, DynamicEntity item) {
        switch (event.getAction()) {
            case 1:
                if (item.likeInfo == null) {
                    item.likeInfo = new LikeInfo();
                }
                item.likeInfo.liked = event.isLiked();
                if (event.isLiked()) {
                    item.likeInfo.count++;
                } else {
                    item.likeInfo.count--;
                }

                if (item.likeInfo.count < 0) {
                    item.likeInfo.count = 0;
                }
                break;
            case 2:
                item.replyCount += event.getCount();
                if (item.replyCount < 0) {
                    item.replyCount = 0;
                }
                break;
        }
    }

    /**
     * Likes follow the same plus or minus one rule as applyDeltaAction. Replies take the event
     * count as the new value: 5 becomes 3 for a count of 3, and negative values become 0.
     */
    private void applySetAction(MusicZoneActionEvent event, DynamicEntity item) {
        switch (event.getAction()) {
            case 1:
                if (item.likeInfo == null) {
                    item.likeInfo = new LikeInfo();
                }
                item.likeInfo.liked = event.isLiked();
                if (event.isLiked()) {
                    item.likeInfo.count++;
                } else {
                    item.likeInfo.count--;
                }

                if (item.likeInfo.count < 0) {
                    item.likeInfo.count = 0;
                }
                break;
            case 2:
                item.replyCount = event.getCount();
                if (item.replyCount < 0) {
                    item.replyCount = 0;
                }
                break;
        }
    }

    /**
     * Ignored when the device does not support landscape. The video view gets the new
     * configuration, and going back to portrait redraws the list.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (!DisplayUtils.isLandscapeSupported())
            return;

        if (videoItemView != null) {
            videoItemView.onConfigurationChanged(newConfig);
        }
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Shown only when the guide switch config is non-zero, the user has not closed the guide and
     * the container exists. Its two buttons post type 6 and type 7 scroll events, and the first
     * also sets forceRefresh.
     */
    public void showGuideTip() {
        if (ConfigManager.getInstance().getIntConfig(AppConstants.GUIDE_SWITCH) == 0)
            return;

        if (PreferenceManager2.getInstance().isGuideClosed())
            return;

        if (guideContainer == null)
            return;

        if (guideView == null) {
            guideView = guideContainer.findViewById(R.id.ml0);
            guideView.findViewById(R.id.hvv).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    forceRefresh = true;
                    EventBus.getDefault().post(new DynamicScrollEvent2(6, getParentFragment().hashCode()));
                }
            });
            guideView.findViewById(R.id.hvw).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(new DynamicScrollEvent2(7, getParentFragment().hashCode()));
                }
            });
        }
        guideView.setVisibility(View.VISIBLE);
    }

    /**
     * This page also posts other types with the same parent hash, but only type 3 acts here,
     * reloading page 1.
     */
    public void onEventMainThread(DynamicScrollEvent2 event) {
        if (event.getOwnerHash() != getParentFragment().hashCode())
            return;

        if (event.getType() == 3) {
            presenter.loadMore(currentPage = 1);
        }
    }

    public void onEventMainThread(MsgCountEvent event) {
        updateMsg(event.getCount(), event.getAvatar());
    }

    /**
     * Handled once, on the follow tab, when an api_name is set.
     */
    public void onEventMainThread(InviteEvent event) {
        Bundle arguments = getArguments();
        String apiName = arguments == null ? "" : arguments.getString("api_name");
        String tabName = getTabName();
        if (tabName != null && tabName.equals("动态") && !TextUtils.isEmpty(apiName) && !inviteHandled) {
            updateFriendCard(true, forceRefresh);
            inviteHandled = true;
        }
    }

    public void onEventMainThread(FriendListChangedEvent event) {
        String tabName = getTabName();
        if (tabName != null && tabName.equals("动态")) {
            updateFriendCard(true, true);
        }
    }

    /**
     * A positive follow count marks the follow switch for a forced refresh on the next resume
     * instead of refreshing now.
     */
    public void onEventMainThread(UserFollowCountEvent event) {
        String tabName = getTabName();
        if (tabName != null && tabName.equals("动态") && event != null && event.count > 0L) {
            dynamicRefreshPending = true;
        }
    }

    public void onEventMainThread(FollowRefreshEvent event) {
        if (!UserPrefs.isLoggedIn())
            return;

        String tabName = getTabName();
        if (tabName != null && tabName.equals("动态") && event != null && event.changed) {
            dynamicRefreshPending = true;
        }
    }

    /**
     * Code 0 (failure) saves the list's entities and toasts the message; 1 (success) clears the
     * uploading flag, hints the file id and saves. 2 updates progress; 3 inserts a new upload at
     * the top unless it is already in the list. Every code then re-checks the friend card and
     * shows content when the list has rows.
     */
    public void onEventMainThread(CircleUploadEvent event) {
        int code = event.getResultCode();
        String result;
        if (code == 0) {
            DynamicUploadManager.getInstance().saveFailedEntities(DynamicEntityHelper.extractEntities(adapter.getItems()));
            if (!TextUtils.isEmpty(event.getMessage())) {
                ToastUtils.showFailure(getContext(), event.getMessage());
            }
            result = "RESULT_CODE_FAILED";
        } else if (code == 1) {
            event.getEntity().isUploading = false;
            if (presenter != null) {
                presenter.showHint(event.getEntity().fileid);
            }
            DynamicUploadManager.getInstance().saveFailedEntities(DynamicEntityHelper.extractEntities(adapter.getItems()));
            result = "RESULT_CODE_SUCCESS";
        } else if (code == 2) {
            event.getEntity().uploadProgress = event.getProgress();
            result = "RESULT_CODE_PROCESS_UPDATE";
        } else if (code == 3) {
            ArrayList<DynamicEntity> list = new ArrayList<>();
            if (adapter.contains(event.getEntity())) {
                return;
            }
            list.add(event.getEntity());
            adapter.insert(0, DynamicEntityHelper.toItemList(list));
            scrollListToTop();
            result = "RESULT_CODE_NEW";
        } else {
            result = null;
        }
        if (adapter.getItems().size() > 0) {
            insertFriendRecommendCard();
            showContent();
        }
        adapter.notifyDataSetChanged();
        if (DebugLog.DEBUG) {
            DebugLog.log("log.test.progress", result + " --- " + event.getEntity().hashCode() + " --- " + event.getProgress() + " --- " + event.getMessage());
        }
    }

    /**
     * Acts only with a feed presenter: shows the loading view, clears the list and restarts the
     * presenter from page 1.
     */
    protected void resetAndReload() {
        DynamicContract.DynamicPresenter curPresenter = presenter;
        if (curPresenter != null && (curPresenter instanceof DynamicFeedPresenter)) {
            showEmptyView();
            if (adapter != null) {
                adapter.clear();
                adapter.notifyDataSetChanged();
            }
            currentPage = 1;
            ((DynamicFeedPresenter) presenter).reset();
            presenter.refresh();
        }
    }

    /**
     * The event's count field selects the field to set: 0 sets name and description, 1 sets the
     * cover. Any value redraws the top-left entry.
     */
    public void onEventMainThread(CircleInfoBuilder event) {
        int action = event.getCount();
        if (action == 0) {
            topLeftEntry.setDesc(event.getName(), event.getDescription());
        } else if (action == 1) {
            topLeftEntry.setCircle(event.getCover());
        }
        refreshTopLeft();
    }

    public void onEventMainThread(DynamicRefreshEvent event) {
        if (topLeftPresenter != null && DynamicBadgeManager.getInstance().isPureBadgeShown()) {
            DynamicBadgeManager.getInstance().reportTab(DynamicBadgeManager.REFRESH_INDEX);
        }
    }

    /**
     * Does not restart a timer that is already running, so onResume and onFragmentResume can both
     * call it.
     */
    private void startEyeTime() {
        if (eyeStartTime <= 0L) {
            eyeStartTime = SystemClock.elapsedRealtime();
            if (DebugLog.DEBUG)
                DebugLog.log("NewDynamicAllFragment", "eyeTime eyeTimeStart() eyeTime_start: " + eyeStartTime);
        }
    }

    /**
     * Reports once per timing run. Example: a start at 10000 ms and a report at 25000 ms send
     * "15000" with the follow switch state, or "" when there is no switch.
     */
    private void traceEyeTime() {
        if (eyeStartTime > 0L) {
            long duration = SystemClock.elapsedRealtime() - eyeStartTime;
            eyeStartTime = -1L;
            String switchState = followListHeader != null ? String.valueOf(followListHeader.getSwitchState()) : "";
            if (DebugLog.DEBUG)
                DebugLog.log("NewDynamicAllFragment", "eyeTime traceEyeTime() time: " + duration);
            StatisticsReporter.trace(new EasyTraceTask(EasyTraceKeys.EYE_TIME)
                    .setFo(foTag).setSvar1(String.valueOf(duration)).setSvar2(switchState));
        }
    }

    public DynamicContract.DynamicPresenter getPresenter() {
        return presenter;
    }

    /**
     * Both name helpers only feed the debug log in the MusicZoneActionEvent handler.
     */
    private String actionName(int action) {
        if (action == 1)
            return "ACTION_UPDATE_LIKE_RELATED";
        if (action == 2)
            return "ACTION_UPDATE_REPLY_RELATED";
        if (action == 3)
            return "ACTION_UPDATE_GIFT_RELATED";
        return "Unknown Action";
    }

    private String sourceName(int source) {
        if (source == 1)
            return "SOURCE_LIVE_SHOW";
        if (source == 2)
            return "SOURCE_KTV";
        return "Unknown Source";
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

    @Override
    public void loadMore(int page) {
    }

    @Override
    public void showTopicTag(TopicTag tag) {
    }

    /**
     * Does nothing in this class; subclasses may override it to reflect whether more pages exist.
     */
    @Override
    public void setHasMore(boolean hasMore) {
    }

    protected int getUcenterPos() {
        return -1;
    }

    protected String getFo() {
        return "音乐圈X";
    }

    protected String getFt() {
        return "主页";
    }

    protected String getDefaultTopicId() {
        return "";
    }

    @Override
    public void showMenu(DynamicMenu menu, ArrayList<String> items) {
    }

    @Override
    public void showError(String hint) {
    }

    public void onScrollIdle() {

    }

    /**
     * Always true here, so every statistics branch in this class runs; subclasses can turn them
     * off.
     */
    public boolean isStatEnabled() {
        return true;
    }

    @Override
    public String getSourcePath() {
        return "/我的动态";
    }

    @Override
    public int getThisPage() {
        return 121;
    }

    protected void onSkinRefreshed() {

    }

    @Override
    public void showMessage(String s) {

    }

    @Override
    public boolean onLayerChange() {
        return false;
    }

    /**
     * Matches the id in the FragmentId annotation and serves as the preferred page id in
     * createLoadInfo.
     */
    protected int getFragmentId() {
        return 372498199;
    }

    public void onRefreshStart() {

    }

    /**
     * Maps each broadcast action to a code from 0 to 4. Play-state, list and favourite changes
     * redraw the list; a network change reloads page 1 only when online and the list is empty.
     * Logout removes the song-set header and notifies the adapter.
     */
    private static class DynamicActionReceiver extends BroadcastReceiver {
        WeakReference<NewDynamicAllFragment> fragmentRef;

        public DynamicActionReceiver(NewDynamicAllFragment fragment) {
            this.fragmentRef = new WeakReference<NewDynamicAllFragment>(fragment);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (fragmentRef == null) {
                return;
            }
            NewDynamicAllFragment fragment = fragmentRef.get();
            if (intent == null || (intent.getAction() == null))
                return;

            int what = -1;
            switch (intent.getAction()) {
                case "com.zaltatro.android.user_logout":
                    what = 4;
                    break;
                case "com.zaltatro.android.music.playstatechanged":
                    what = 0;
                    break;
                case "com.zaltatro.android.update_fav_btn_state":
                    what = 2;
                    break;
                case "com.zaltatro.android.action.net_mode_changed":
                    what = 3;
                    break;
                case "com.zaltatro.android.update_audio_list":
                    what = 1;
                    break;
                default:
                    break;
            }

            switch (what) {
                case 0:
                case 1:
                case 2:
                    if (fragment.adapter != null)
                        fragment.adapter.notifyDataSetChanged();
                    break;
                case 3: // 网络状态变化后，列表为空时重新加载
                    if (!NetworkUtils.isOffline(KGCommonApplication.getContext()) && fragment.adapter != null
                            && fragment.adapter.getCount() == 0 && fragment.presenter != null)
                        fragment.presenter.loadMore(fragment.currentPage = 1);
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
     * Holds the fragment weakly so the adapter does not keep it alive. Following a user hides the
     * follow button on success and shows it again on failure.
     */
    private static class DynamicListCallbackImpl implements DynamicListAdapter.DynamicListCallback {
        WeakReference<NewDynamicAllFragment> fragmentRef;

        public DynamicListCallbackImpl(NewDynamicAllFragment fragment) {
            this.fragmentRef = new WeakReference<NewDynamicAllFragment>(fragment);
        }

        NewDynamicAllFragment getFragment() {
            if (fragmentRef != null)
                return fragmentRef.get();
            return null;
        }

        @Override
        public ListView getListView() {
            if (getFragment() == null)
                return null;
            return getFragment().listView;
        }

        @Override
        public <T extends CommentEntityWithMusicInfo> void onLikeChanged(View likeView, T entity, boolean like) {
            if (getFragment() == null)
                return;
            getFragment().presenter.prepareCommentAction(entity, like);
        }

        @Override
        public <T extends CommentEntityWithMusicInfo> void onItemActionClick(final View followView, T entity) {
            if (getFragment().presenter instanceof DynamicFeedPresenter) {
                ((DynamicFeedPresenter) getFragment().presenter).followUser(entity, new CommentFollowManager.FollowResultCallback() {
                    @Override
                    public void onFollowSuccess() {
                        followView.setVisibility(View.GONE);
                        ToastUtils.show(DynamicListCallbackImpl.this.getFragment().getActivity(), "关注成功");
                    }

                    @Override
                    public void onFollowFailed(String code, String message) {
                        followView.setVisibility(View.VISIBLE);
                    }
                });
            }
        }

        @Override
        public void setHeaderVisible(boolean visible) {

        }
    }
}
