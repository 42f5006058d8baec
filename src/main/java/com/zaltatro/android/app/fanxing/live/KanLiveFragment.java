/*
 * Runs the recommended live-room list page: a pull-to-refresh ListView whose rows come from a
 * LiveModelManager, with PK-state polling, timed auto refresh, GIF previews, exposure statistics
 * and several floating entrances layered over it. Model changes arrive in one ModelListener, which
 * updates the adapter, the loading, empty and error views, and re-arms timers. Scroll, tab and
 * lifecycle callbacks funnel into setActive, which switches polling, autoplay, GIF playback and
 * exposure tracking on or off. A weakly referencing FragmentHandler runs the delayed work back on
 * the main thread, while EventBus events and a login/logout broadcast receiver feed outside
 * changes in. Helpers are built in onViewCreated in dependency order and torn down in
 * onDestroyView.
 */
package com.zaltatro.android.app.fanxing.live;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.fanxing.FxOpenPushDialogEvent;
import com.zaltatro.android.app.fanxing.FxOpenPushGiftEvent;
import com.zaltatro.android.app.fanxing.KanMainFragment;
import com.zaltatro.android.app.fanxing.KanSubBaseFragment;
import com.zaltatro.android.app.fanxing.bi.BiPageTracker;
import com.zaltatro.android.app.fanxing.bi.BiReportable;
import com.zaltatro.android.app.fanxing.bi.RoomBiReporter;
import com.zaltatro.android.app.fanxing.bi.extra.BaseRoomBiExtra;
import com.zaltatro.android.app.fanxing.category.b.EmptyStateHolder;
import com.zaltatro.android.app.fanxing.entity.ExposureDurationExtraEntity;
import com.zaltatro.android.app.fanxing.event.KanTopLayoutEvent;
import com.zaltatro.android.app.fanxing.helper.EnterRoomChecker;
import com.zaltatro.android.app.fanxing.support.ExposureReporter;
import com.zaltatro.android.app.fanxing.live.choosestar.ChooseStarEnterHolder;
import com.zaltatro.android.app.fanxing.live.hall.LiveModelManager;
import com.zaltatro.android.app.fanxing.live.hall.state.GuideApi;
import com.zaltatro.android.app.fanxing.live.data.source.LiveDataSource;
import com.zaltatro.android.app.fanxing.live.hall.state.OfficialRecommendSource;
import com.zaltatro.android.app.fanxing.live.event.ClassifyAlertEvent;
import com.zaltatro.android.app.fanxing.live.event.ClassifyBtnChangeEvent;
import com.zaltatro.android.app.fanxing.live.event.ClassifyBtnShowEvent;
import com.zaltatro.android.app.fanxing.live.event.ClassifyTryShowDialogEvent;
import com.zaltatro.android.app.fanxing.live.event.FlagEvent;
import com.zaltatro.android.app.fanxing.live.event.ShowFloatOrBeginLiveEvent;
import com.zaltatro.android.app.fanxing.live.gifplay.GifPlayManager;
import com.zaltatro.android.app.fanxing.live.gifplay.model.GifItem;
import com.zaltatro.android.app.fanxing.live.gifplay.model.GifProvider;
import com.zaltatro.android.app.fanxing.live.guide.RecentEntryGuide;
import com.zaltatro.android.app.fanxing.live.head.BeginLiveHelper;
import com.zaltatro.android.app.fanxing.live.head.ClassifyAlertManager;
import com.zaltatro.android.app.fanxing.live.head.ClassifyPanel;
import com.zaltatro.android.app.fanxing.live.head.FloatHeadController;
import com.zaltatro.android.app.fanxing.live.head.GuidedDownloadController;
import com.zaltatro.android.app.fanxing.live.head.HeaderHelper;
import com.zaltatro.android.app.fanxing.live.head.SongSquareHead;
import com.zaltatro.android.app.fanxing.live.head.SongSquareHeadView;
import com.zaltatro.android.app.fanxing.live.track.ItemTrackInfo;
import com.zaltatro.fanxing.util.ListImageTimer;
import com.zaltatro.android.app.fanxing.live.util.ListViewUtils;
import com.zaltatro.android.app.fanxing.live.view.KanHomePullToRefreshListView;
import com.zaltatro.android.app.fanxing.banner.DownloadFloatHelper;
import com.zaltatro.android.app.fanxing.banner.ExposureDurationTracker;
import com.zaltatro.android.app.fanxing.widget.ClassifySelectPresenter;
import com.zaltatro.android.app.fanxing.widget.shapeloading.ShapeLoadingHelper;
import com.zaltatro.android.app.tabting.xrec.data.item.OneShotAdEntity;
import com.zaltatro.android.splash.oneshot.OneShotController;
import com.zaltatro.android.splash.oneshot.OneShotUtils;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.base.TabCallback;
import com.zaltatro.common.base.FragmentLifecycleListener;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.CommonStats;
import com.zaltatro.common.permission.PermissionHandler;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.KGLoadFailureCommonViewBase;
import com.zaltatro.common.widget.ViewTreeObserverRegister;
import com.zaltatro.fanxing.PushOpenHelper;
import com.zaltatro.fanxing.PushState;
import com.zaltatro.fanxing.SystemConfig;
import com.zaltatro.fanxing.allinone.base.fastream.agent.PreloadManager;
import com.zaltatro.fanxing.allinone.common.lifecycle.LifeCycleManager;
import com.zaltatro.fanxing.stat.KanEnterApmReporter;
import com.zaltatro.fanxing.appdownload.AppDownLoadEvent;
import com.zaltatro.fanxing.appdownload.BelowViewVisibleChange;
import com.zaltatro.fanxing.appdownload.ShowBeginLiveEvent;
import com.zaltatro.fanxing.appdownload.ShowDownloadFloatEvent;
import com.zaltatro.fanxing.base.entity.KGLoginSuccessEvent;
import com.zaltatro.fanxing.base.entity.LogoutSuccessEvent;
import com.zaltatro.fanxing.base.global.GlobalUser;
import com.zaltatro.fanxing.core.util.PreferenceUtils;
import com.zaltatro.fanxing.core.util.ToastUtils;
import com.zaltatro.fanxing.delegate.EmptyErrorAction1;
import com.zaltatro.fanxing.delegate.FanxingModule;
import com.zaltatro.fanxing.delegate.IFanxingTargetWrapperManager;
import com.zaltatro.fanxing.delegate.SimpleErrorAction1;
import com.zaltatro.fanxing.enterproxy.Source;
import com.zaltatro.fanxing.event.GetBatchStreamEvent;
import com.zaltatro.fanxing.event.ListScrollStateEvent;
import com.zaltatro.fanxing.guidedownload.entity.GuidedDownload1003Entity;
import com.zaltatro.fanxing.livehall.bean.AboutMeEvent;
import com.zaltatro.fanxing.livehall.bean.MobileFollowRoomIdEvent;
import com.zaltatro.fanxing.livehall.bean.PKStateEntity;
import com.zaltatro.fanxing.livehall.logic.datahelper.PkStateHelper;
import com.zaltatro.fanxing.livelist.FollowManager;
import com.zaltatro.fanxing.livelist.LiveListNavigator;
import com.zaltatro.fanxing.liveroom.helper.LiveRoomHelper;
import com.zaltatro.fanxing.media.IFanxingMediaModule;
import com.zaltatro.fanxing.media.wrapper.FanxingMediaWrapper;
import com.zaltatro.fanxing.pro.imp.classify.RoomItem;
import com.zaltatro.fanxing.pro.imp.recharge.RechargeManager;
import com.zaltatro.fanxing.skin.widget.SkinNoBtnCheckBox;
import com.zaltatro.fanxing.ums.UmsAgent;
import com.zaltatro.fanxing.ums.exposure.ExposureUploader;
import com.zaltatro.fanxing.util.ClickThrottle;
import com.zaltatro.fanxing.user.UserManager;
import com.zaltatro.fanxing.util.DialogUtils;
import com.zaltatro.fanxing.util.FanxingUtils2;
import com.zaltatro.fanxing.util.FxLog;
import com.zaltatro.fanxing.util.HostConfig;
import com.zaltatro.fanxing.util.ImageLoadStat;
import com.zaltatro.fanxing.widget.ExposureCallback;
import com.zaltatro.fanxing.widget.ExposureTracker;
import com.zaltatro.fanxing.widget.ptr.extra.FxPullToRefreshBase;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.common.utils.CollectionUtils;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import rx.functions.Action1;

/**
 * The fragment comes in two flavours chosen by the IS_FROM_OUT argument (fromOut). Many gates
 * below treat the fromOut instance as active on its own resume, while the other instance also
 * needs currentTab to equal 98 and the tab to be selected before polling, autoplay or lifecycle
 * work is turned on.
 */
@com.zaltatro.common.base.FragmentId(id = 911186536)
public class KanLiveFragment extends KanSubBaseFragment implements BiReportable, GifProvider, TabCallback,
        FragmentLifecycleListener {

    /**
     * Static, so every instance shares one PK filter state. initPkFilterHeader loads it from
     * preferences and setPkFilter changes it. onResume and onFragmentResume copy it back onto this
     * instance's checkbox because another instance may have changed it meanwhile.
     */
    private static boolean pkFilterEnabled;
    private static final String TAG = KanLiveFragment.class.getSimpleName();
    /**
     * Static flag shared by all instances; onResume clears it and onPause sets it, each only after
     * the same gate that decides whether this instance is the active one.
     */
    private static boolean paused = false;

    private View floatView;
    private View bannerView;

    private View headView;

    private LiveDataSource liveDataManager;

    private SongSquareHead songSquareHelper;
    private KanHomePullToRefreshListView refreshLayout;
    private ListView listView;
    private LiveRoomAdapter adapter;
    private SkinNoBtnCheckBox pkCheckBox;
    private ImageView filterIcon;
    private View loadingView;
    /**
     * Read from the "source" argument in both onCreate and onViewCreated, falling back to an empty
     * string when there are no arguments; room clicks pass it to trackSource.
     */
    private String source;
    /**
     * Created in onViewCreated; code that can run earlier checks it for null, and onDestroyView
     * empties its queue so no delayed message outlives the view.
     */
    private FragmentHandler uiHandler;
    private BaseRoomListDelegate roomListHelper;
    private KGLoadFailureCommonViewBase loadFailView;

    private HeaderHelper headerHelper;
    private PkStateHelper pkStateHelper;
    /**
     * liveDataManager cast to this interface in onViewCreated, so this field and
     * recommendDownloadHelper point at the same LiveModelManager object.
     */
    private OfficialRecommendSource recommendHelper;
    private GuideApi recommendDownloadHelper;
    private GifPlayManager gifPlayer;
    /**
     * Wraps the load-failure view; when present, onError, onEnter2 and onLeave go through it
     * instead of driving loadFailView directly.
     */
    private ExposureTracker loadStateView;
    /**
     * Fed by flushExposureItems with header and visible row items; its items are cleared whenever
     * the page hides and in onDestroyView.
     */
    private ExposureReporter exposureTracker;
    /**
     * Exposure-duration session: reportExposure starts it with the visible rooms and
     * flushStatistics stops it. Without enableRetry a session that is already running is left
     * alone.
     */
    private ExposureDurationTracker statisticsHelper;
    private RedPacketEntranceHelper floatingHelper;
    private GuidedDownloadController downloadHelper;
    private BeginLiveHelper beginLiveHelper;
    /**
     * Created lazily by the first ClassifyBtnShowEvent for this flavour and released in
     * onDestroyView.
     */
    private ClassifyPanel floatBannerHelper;
    /**
     * Created lazily by showClassifyDialog and deactivated in onDestroyView.
     */
    private ClassifySelectPresenter floatBannerHelper2;
    private FloatHeadController headHelper;
    private EmptyStateHolder categoryView;
    private ShapeLoadingHelper loadingAnim;
    private ChooseStarEnterHolder liveCardHelper;

    private float touchSlop;
    private UserStateReceiver userReceiver;
    /**
     * Set by onMainTabChanged through setTabVisible and handed to trackSource with every room
     * click.
     */
    private boolean tabVisible = true;
    private boolean fromOut;//是否是到外一级tab的流程

    private FrameLayout container;
    private View noPkHintView;
    /**
     * elapsedRealtime at the start of the current visible period; reportStopTime reports the time
     * since then when the page hides.
     */
    private long visibleStartTime;
    /**
     * elapsedRealtime when setActive last hid the page. Zero makes isRefreshDue true; the
     * AUTO_REFRESH handler resets it to 0 right before calling autoRefresh so a timer-driven call
     * takes the reload branch.
     */
    private long hiddenSince;
    private String channelKey;

    /**
     * Last value passed to onMainTabChanged, starting at 98. The gates in onResume, onPause,
     * onTabChanged, pkStateFilter and setDataHelperActive compare it with 98.
     */
    private int currentTab = 98;
    /**
     * Keeps currentActivity pointing at the resumed activity; registered once in onResume by the
     * non-fromOut instance and unregistered in onDestroyView.
     */
    private ActivityTracker lifecycleCallbacks = new ActivityTracker();
    private Activity currentActivity;
    /**
     * Starts true and is cleared by the first qualifying onResume, so the lifecycle callbacks are
     * registered at most once per instance.
     */
    private boolean callbackRegistered = true;
    /**
     * Lets activateOnce apply setActive(true) only on its first call.
     */
    private boolean firstActivation = true;
    /**
     * Forces the visibility block in setActive to run on its first qualifying call even when
     * active already equals visibleToUser.
     */
    private boolean firstVisible = true;
    /**
     * setUserVisibleHint ignores calls until onViewCreated sets this, because the helpers it
     * touches are built there.
     */
    private boolean viewCreated;
    /**
     * Last visibility applied by setActive. Model callbacks re-arm the auto-refresh countdown only
     * while it is true, and PK polling restarts after a load only while it is true.
     */
    private boolean visibleToUser;
    /**
     * True while the pull-to-refresh header is in any state but RESET; together with scrolling it
     * keeps startGifUpdate from resuming GIFs.
     */
    private boolean pulling;
    /**
     * True from a non-idle scroll state until the next idle one. It gates paging in onScroll, and
     * FragmentHandler skips auto refresh and stream requests while it is set.
     */
    private boolean scrolling;
    private int firstVisibleItem;
    /**
     * Whether the official recommend block lies in or next to the visible range, recomputed on
     * every onScroll; only a false-to-true change opens the recommend dialog.
     */
    private boolean nearRecommend;
    /**
     * Keeps the download-guide exposure event to one report each time the guide row enters the
     * visible range.
     */
    private boolean downloadExposed;
    /**
     * Set when a first load or auto refresh finishes so the next updatePkStates hands the PK
     * states to the model once, after which it is cleared.
     */
    private boolean needDispatch;
    /**
     * Set when onMainTabChanged clears the data while this page is off screen; the next
     * setActive(true) reloads with the loading skeleton and clears it.
     */
    private boolean liveEmptyPending = false;
    public boolean fragmentPaused = false;
    /**
     * Follows onResume and onPause of the fromOut instance; while false, pkStateFilter and
     * setDataHelperActive ignore requests to switch things on.
     */
    private boolean fromOutResumed = false;
    /**
     * When true, exposure uploads put the header's items in front of the visible row items.
     */
    private boolean includeHeaderItems = true;
    /**
     * Set when a ClassifyAlertEvent triggers a refresh; onLeave consumes it to show one toast.
     */
    boolean pendingToast;
    /**
     * elapsedRealtime at the end of onViewCreated, used only in timing logs for the first load and
     * for KanTopLayoutEvent.
     */
    private long startTime = 0L;
    private boolean oneshotShown = false;
    /**
     * Recorded by autoRefresh before a reload: true when the last visible position is 25 or less.
     * When false, auto-refresh completion moves the list to position 12.
     */
    private boolean atTop = true;

    /**
     * Bound to the model through bindRequest in onViewCreated. The model reports a numeric type
     * and each branch updates the list and timers; after the switch, whatever the type, a
     * LiveRoomExposure upload is queued 300 ms later.
     */
    private LiveModelManager.ModelListener dataChangedListener = new LiveModelManager.ModelListener() {
        @Override
        public void onModelChanged(boolean changed, int type) {
            switch (type) {
                // Type 0 redraws the rows, refreshes GIFs and restarts the countdown; removing the
                // pending message before sending keeps a single AUTO_REFRESH in the queue.
                case 0:
                    adapter.notifyDataSetChanged();
                    updateGifSource();
                    startGifUpdate();
                    if (uiHandler != null && visibleToUser) {
                        uiHandler.removeMessages(FragmentHandler.AUTO_REFRESH);
                        uiHandler.sendEmptyMessageDelayed(FragmentHandler.AUTO_REFRESH, getRefreshInterval());
                    }
                    break;
                // Type 1 closes the pull-to-refresh header, hides the loading view and skeleton,
                // and then chooses between the empty state and the list.
                case 1: {
                    // 首次加载完成
                    long now = SystemClock.elapsedRealtime();
                    DebugLog.logAlways("mingTest", String.format(Locale.CHINA, "IDataChanged.TYPE_FIRST cost:%d",
                            Long.valueOf(now - startTime)));
                    refreshLayout.onRefreshComplete();
                    if (headerHelper != null) {
                        headerHelper.onDataLoaded();
                    }
                    if (changed) {
                        FloatHeadController controller = headHelper;
                    }
                    updateGifSource();
                    startGifUpdate();
                    if (uiHandler != null && visibleToUser) {
                        uiHandler.removeMessages(FragmentHandler.AUTO_REFRESH);
                        uiHandler.sendEmptyMessageDelayed(FragmentHandler.AUTO_REFRESH, getRefreshInterval());
                    }
                    if (loadingView != null && loadingView.getVisibility() == View.VISIBLE) {
                        loadingView.setVisibility(View.GONE);
                    }
                    if (loadingAnim != null) {
                        loadingAnim.hide();
                    }
                    // An empty result hides the list behind the empty state; otherwise the list is
                    // made visible again in case an earlier empty or error state set it to GONE.
                    if (adapter.isDataEmpty()) {
                        showEmptyState();
                    } else {
                        hideCategoryLoading();
                        if (refreshLayout.getVisibility() == View.GONE) {
                            refreshLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    // The player reset waits 200 ms and is skipped if the user left the tab in the
                    // meantime.
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isTabSelected()) {
                                PreloadManager.getInstance().getPlayerControl().resetPlayer();
                            }
                        }
                    }, 200L);
                    // Lets the next updatePkStates hand the fresh PK states to the model once.
                    needDispatch = true;
                    if (pkStateHelper != null && visibleToUser) {
                        pkStateHelper.refresh();
                        if (liveDataManager != null) {
                            liveDataManager.getPlayController().setAutoPlay(true);
                        }
                    }
                    // After the BI cache is released, the room exposure report is queued 500 ms
                    // later (unless one is already pending) and an exposure-duration session
                    // starts 300 ms later with retry enabled, so it starts even if a session is
                    // already running.
                    RoomBiReporter.releaseBiCache();
                    setPkStateDelay(500L);
                    postLoad("loadData", true, 300L);
                    // With the PK filter on, the recent-entry guide is not offered here; the
                    // scroll-idle and hint-hide paths can still offer it.
                    if (!pkFilterEnabled) {
                        exposeHeaderIfVisible(true);
                    }
                    break;
                }
                // Type 2 reports the auto refresh with twice the adapter count as its value, e.g.
                // 15 rows give "30".
                case 2: {
                    // 自动刷新完成
                    updateGifSource();
                    startGifUpdate();
                    String eventId = fromOut ? "fx_splendid_tab_auto_refresh" : "fx_tab_livehome_auto_refresh";
                    UmsAgent.onEventWithValue(getContext(), eventId, String.valueOf(adapter.getCount() * 2));
                    // atTop was captured before the reload; a user whose last visible position was
                    // beyond 25 is moved to position 12 of the new data.
                    if (!atTop) {
                        listView.setSelection(12);
                    }
                    if (uiHandler != null && visibleToUser) {
                        uiHandler.removeMessages(FragmentHandler.AUTO_REFRESH);
                        uiHandler.sendEmptyMessageDelayed(FragmentHandler.AUTO_REFRESH, getRefreshInterval());
                    }
                    needDispatch = true;
                    if (pkStateHelper != null && visibleToUser) {
                        pkStateHelper.refresh();
                        if (liveDataManager != null) {
                            liveDataManager.getPlayController().setAutoPlay(true);
                        }
                    }
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isTabSelected()) {
                                PreloadManager.getInstance().getPlayerControl().resetPlayer();
                            }
                        }
                    }, 200L);
                    // Starts a new exposure-duration session at once with retry enabled.
                    reportExposure("autoUpdate", true);
                    break;
                }
                // Type 4 redraws the rows and applies the same empty-or-list choice as type 1,
                // without touching timers or the loading views.
                case 4:
                    adapter.notifyDataSetChanged();
                    if (adapter.isDataEmpty()) {
                        showEmptyState();
                    } else {
                        hideCategoryLoading();
                        if (refreshLayout.getVisibility() == View.GONE) {
                            refreshLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                // Type 8 replaces the list with the network error state.
                case 8:
                    showNetworkError();
                    break;
                // Type 10 recomputes the header position and queues recommend dialog mode 1 behind
                // the current message, opening it only if the tab is still selected then.
                case 10:
                    if (adapter != null) {
                        adapter.refreshHeaderPosition();
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (isTabSelected()) {
                                    adapter.showRecommendDialog(1);
                                }
                            }
                        });
                    }
                    break;
                case 11:
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    break;
                // Type 12 shows the model's no-PK hint and dismisses the recent-entry guide at the
                // same time.
                case 12:
                    if (liveDataManager != null) {
                        showNoPkHint(liveDataManager.getNoPkHint());
                        RecentEntryGuide.dismiss(getContext());
                    }
                    break;
                // Type 13 drops the loaded data and shows the error state with the model's tip
                // text.
                case 13:
                    if (liveDataManager != null) {
                        liveDataManager.clearData();
                    }
                    showCategoryError2();
                    break;
                default:
                    break;
            }
            // Runs after every branch, including unknown types.
            if (uiHandler != null) {
                uiHandler.sendEmptyMessageDelayed(FragmentHandler.LiveRoomExposure, 300L);
            }
        }
    };

    /**
     * Any pull state other than RESET stops GIFs; RESET resumes them unless a scroll is still in
     * progress. Entering PULL_TO_REFRESH also hides the float head's tip.
     */
    private FxPullToRefreshBase.OnPullEventListener pullEventListener =
            new FxPullToRefreshBase.OnPullEventListener<ListView>() {
        @Override
        public void onPullEvent(FxPullToRefreshBase refreshView, FxPullToRefreshBase.State state,
                                FxPullToRefreshBase.PullEventExtra extra) {
            FxLog.d(TAG, "onPullEventListener - > state = " + state.name());
            if (state == FxPullToRefreshBase.State.PULL_TO_REFRESH && headHelper != null) {
                headHelper.hideTipView();
            }
            if (state == FxPullToRefreshBase.State.RESET) {
                pulling = false;
                startGifUpdate();
            } else {
                pulling = true;
                stopGif();
            }
        }
    };

    /**
     * Passes touches to data collection and tracks the direction of vertical moves; it returns
     * false so the list still handles every event itself.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        float lastY;
        boolean scrollingUp;

        public boolean handleTouch(View view, MotionEvent event) {
            int action = event.getAction();
            // Only ACTION_MOVE enters the block; a move with unchanged y keeps the previous
            // direction.
            if (action != MotionEvent.ACTION_DOWN && action == MotionEvent.ACTION_MOVE) {
                float y = event.getY();
                float previousY = this.lastY;
                if (y - previousY > 0.0F) {
                    this.scrollingUp = false;
                } else if (y - previousY < 0.0F) {
                    this.scrollingUp = true;
                }
                boolean up = this.scrollingUp;
                this.lastY = y;
            }
            return false;
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Data collection runs inside a catch-all so a collector failure can't stop the touch
            // from reaching the list.
            try {
                DataCollector.getInstance().onTouch(view, event);
            } catch (Throwable ignored) {
            }
            return handleTouch(view, event);
        }
    };

    private FxPullToRefreshBase.OnRefreshListener2 refreshListener =
            new FxPullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onRefresh(FxPullToRefreshBase<ListView> refreshView) {
            // Without network the refresh header closes at once and nothing loads.
            if (!DisplayUtils.checkNetworkWithToast(getActivity(), false, true)) {
                refreshLayout.onRefreshComplete();
                return;
            }
            UmsAgent.onEventWithId(getActivity(), "fx_click_tab_livehome_refresh");
            UmsAgent.onEventWithId(getActivity(), "fx_hmpg_refresh_pull_click" + (fromOut ? "_splendid" : ""));
            // Ends the running exposure-duration session before the list content is replaced.
            flushStatistics("beforeLoadData");
            // HostConfig decides whether a pull asks for recommend page 1 or reloads the whole
            // list through setListVisibility(true, false).
            if (HostConfig.isRecommendPageRequestEnabled()) {
                if (liveDataManager != null) {
                    liveDataManager.loadRecommendPage(1);
                }
            } else if (liveDataManager != null) {
                liveDataManager.setListVisibility(true, false);
            }
        }

        // Paging is driven by onScroll instead, so this callback stays empty.
        @Override
        public void onLoadMore(FxPullToRefreshBase<ListView> refreshView) {
        }
    };

    /**
     * Tapping the load-failure view retries through refreshByUser, which checks the network first.
     */
    private View.OnClickListener retryClickListener = new View.OnClickListener() {
        public void handleClick(View view) {
            refreshByUser();
        }

        @Override
        public void onClick(View view) {
            try {
                DataCollector.getInstance().onClick(view);
            } catch (Throwable ignored) {
            }
            handleClick(view);
        }
    };

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Image requests pause only during a fling and resume for touch scrolling and idle.
            if (SCROLL_STATE_FLING == scrollState) {
                Glide.with(KanLiveFragment.this).pauseRequests();
            } else {
                Glide.with(KanLiveFragment.this).resumeRequests();
            }
            // On idle: request streams for the visible rooms, restart the countdown, and turn PK
            // polling and autoplay back on. Any other state cancels the countdown and stops
            // polling and autoplay until the list settles.
            if (scrollState == SCROLL_STATE_IDLE) {
                scrolling = false;
                // Sent through the handler rather than called directly, so it runs after this
                // callback and is dropped if scrolling has started again by then.
                Message message = uiHandler.obtainMessage();
                message.what = FragmentHandler.REQUEST_BATCH_STREAM;
                uiHandler.sendMessageDelayed(message, 0L);
                uiHandler.sendEmptyMessageDelayed(FragmentHandler.AUTO_REFRESH, getRefreshInterval());
                PreloadManager.getInstance().getPlayerControl().resetPlayer();
                if (pkStateHelper != null) {
                    pkStateHelper.setEnabled(true);
                    pkStateHelper.refresh();
                }
                if (liveDataManager != null) {
                    liveDataManager.getPlayController().setEnabled(true);
                    liveDataManager.getPlayController().setAutoPlay(true);
                }
                exposeHeaderIfVisible(true);
            } else {
                RecentEntryGuide.dismiss(getContext());
                uiHandler.removeMessages(FragmentHandler.AUTO_REFRESH);
                scrolling = true;
                liveDataManager.setLoading(false);
                if (pkStateHelper != null) {
                    pkStateHelper.stopPolling();
                }
                if (liveDataManager != null) {
                    liveDataManager.getPlayController().setAutoPlay(false);
                }
            }
            // On idle, header and visible items are uploaded, the exposure reporter is refreshed,
            // the room exposure report is queued without delay, and an exposure-duration session
            // is started if none is running.
            if (scrollState == SCROLL_STATE_IDLE) {
                if (roomListHelper != null) {
                    List list = new ArrayList<>();
                    if (includeHeaderItems) {
                        list.addAll(0, roomListHelper.getHeaderUmsItems(fromOut));
                    }
                    List<ExposureUploader.ExposureItem> visibleItems =
                            roomListHelper.getVisibleItems(listView, fromOut);
                    if (visibleItems != null) {
                        list.addAll(visibleItems);
                    }
                    ExposureUploader.uploadItems(list);
                    flushExposureItems();
                    setPkStateDelay(0L);
                }
                if (nearRecommend) {
                    adapter.onRecommendVisible();
                }
                loadDataDelayed("IDLE", 0L);
            } else {
                // Scrolling ends the current exposure-duration session; the next idle starts a new
                // one.
                flushStatistics("SCROLL");
            }
            if (gifPlayer != null) {
                gifPlayer.onScrollStateChanged(view, scrollState);
            }
            EventBus.getDefault().post(new ListScrollStateEvent(scrollState));
            if (beginLiveHelper != null && beginLiveHelper.isAttached()) {
                beginLiveHelper.onScrollStateChanged(scrollState);
            }
            if (floatBannerHelper != null && floatBannerHelper.isShown()) {
                floatBannerHelper.onScrollStateChanged(scrollState);
            }
            // Every scroll state change restarts the classify alert timer.
            ClassifyAlertManager.getInstance().toggleTimer("onScroll", true);
        }

        @Override
        public void onScroll(AbsListView view, int firstVisible, int visibleCount, int totalCount) {
            // Header and footer views are included in totalCount, so their number is taken off the
            // paging threshold.
            int extraCount = listView.getFooterViewsCount() + listView.getHeaderViewsCount();
            // 接近底部时加载更多
            if (extraCount != totalCount && firstVisible + visibleCount > totalCount - 2 - extraCount && scrolling) {
                // The bottom-refresh event is reported only when no page is loading, but
                // loadRecommendPage(0) is called on every qualifying scroll frame.
                if (!liveDataManager.isLoadingMore()) {
                    UmsAgent.onEventWithId(getActivity(), "fx_hmpg_refresh_bottom" + (fromOut ? "_splendid" : ""));
                }
                liveDataManager.loadRecommendPage(0);
            }
            if (gifPlayer != null) {
                gifPlayer.onScroll(view, firstVisible, visibleCount, totalCount);
            }
            boolean wasNearRecommend = nearRecommend;
            // Example: 6 official rooms, first visible 4 and 5 visible: 3 <= 6 and 9 >= 6, so the
            // block counts as near. A negative count leaves the previous value.
            if (recommendHelper != null && recommendHelper.getOfficialCount() >= 0) {
                nearRecommend = firstVisible - 1 <= recommendHelper.getOfficialCount()
                        && firstVisible + visibleCount >= recommendHelper.getOfficialCount();
            }
            // The dialog opens only on the transition into range, not on each scroll frame inside
            // it, and only when the adapter has a header view.
            if (wasNearRecommend != nearRecommend && nearRecommend && adapter != null && adapter.hasHeaderView()) {
                adapter.showRecommendDialog(3);
            }
            firstVisibleItem = firstVisible;
            if (headHelper != null) {
                headHelper.onScroll(view, firstVisible, visibleCount, totalCount);
            }
            if (recommendDownloadHelper != null && recommendDownloadHelper.getGuideEntity() != null) {
                // The guide location becomes a row index as floor((location - 1) / 2); location 7
                // gives row 3, which counts as visible for first <= 3 <= first + visibleCount.
                int guideIndex = (int) Math.floor((recommendDownloadHelper.getGuideEntity().getLocation() - 1) / 2);
                if (firstVisible <= guideIndex && guideIndex <= visibleCount + firstVisible) {
                    if (!downloadExposed) {
                        UmsAgent.onEvent("fx_recommend_download_expose");
                    }
                    downloadExposed = true;
                } else {
                    downloadExposed = false;
                }
            }
        }
    };

    private LiveRoomAdapter.RoomActionListener roomClickListener = new LiveRoomAdapter.RoomActionListener() {
        @Override
        public void onRoomClick(final RoomItem roomItem, final ItemTrackInfo recomHolder, final int position) {
            // Taps within 1000 ms of the last one, null items and negative room ids are ignored;
            // EnterRoomChecker must pass before onRoomItemClick runs.
            if (!ClickThrottle.isRapidTap(1000) && roomItem != null && roomItem.roomId >= 0
                    && roomListHelper != null) {
                EnterRoomChecker.getInstance().check(getContext(), new EnterRoomChecker.Callback() {
                    @Override
                    public void onPass() {
                        onRoomItemClick(roomItem, recomHolder, position);
                    }
                });
            }
        }

        @Override
        public void onBannerClick() {
            if (ClickThrottle.isRapidTap(1000)) {
                return;
            }
            // Jumps to the top and starts the pull-to-refresh animation; the click is reported
            // with the flavour suffix.
            listView.setSelection(0);
            refreshLayout.startRefreshing();
            UmsAgent.onEventWithId(getActivity(), "fx_hmpg_refresh_banner_click" + (fromOut ? "_splendid" : ""));
        }

        @Override
        public void onGuideDownloadClick(final GuidedDownload1003Entity entity) {
            // The controller is created on first use and kept until onDestroyView resets it.
            if (downloadHelper == null) {
                downloadHelper = new GuidedDownloadController();
            }
            try {
                // Without storage permission a rationale request is shown. The same runnable
                // serves as both callbacks and checks the permission again, so the download starts
                // only when it was granted.
                if (!PermissionHandler.hasStoragePermission(KGApplication.getContext())) {
                    Runnable onGranted = new Runnable() {
                        @Override
                        public void run() {
                            if (PermissionHandler.hasStoragePermission(KGApplication.getContext())) {
                                downloadHelper.startDownload(getActivity(), entity);
                                UmsAgent.onEvent("fx_recommend_download_click");
                            }
                        }
                    };
                    PermissionHandler.requestPermissionRationale(getActivity(),
                            PermissionHandler.storagePermissions[0], com.zaltatro.android.remix.R.string.ny,
                            com.zaltatro.common.R.string.comm_rational_storage_content_download_fx_apk,
                            "\u4e0b\u8f7d\u9177\u72d7\u76f4\u64adAPP\u9700\u8981\u60a8\u7684\uff08\u5b58\u50a8\u7a7a\u95f4\uff09\u6743\u9650\u7528\u6765\u4fdd\u5b58\u5b89\u88c5\u6587\u4ef6\u3002\u8bf7\u5728\u3010\u8bbe\u7f6e-\u5e94\u7528-\u9177\u72d7\u97f3\u4e50-\u6743\u9650\u3011\u4e2d\u5f00\u542f\u5b58\u50a8\u7a7a\u95f4\u6743\u9650\uff0c\u4ee5\u6b63\u5e38\u4f7f\u7528\u9177\u72d7\u97f3\u4e50\u529f\u80fd",
                            onGranted, onGranted);
                } else {
                    downloadHelper.startDownload(getActivity(), entity);
                    UmsAgent.onEvent("fx_recommend_download_click");
                }
            } catch (Exception e) {
                // Failures from the permission or download calls are logged here instead of being
                // thrown.
                FxLog.error("TAG", e.getMessage());
            }
        }
    };

    /**
     * Inflates the layout, wires the load-failure view to retry and wraps it in the
     * ExposureTracker that onError, onEnter2 and onLeave use, then starts the loading skeleton on
     * the refresh layout before any data exists.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(com.zaltatro.android.remix.R.layout.aku, container, false);
        refreshLayout = (KanHomePullToRefreshListView) view.findViewById(com.zaltatro.android.remix.R.id.b_s);
        loadFailView = (KGLoadFailureCommonViewBase) view.findViewById(com.zaltatro.common.R.id.fx_load_fail_view);
        loadFailView.setOnClickListener(retryClickListener);
        loadFailView.onAttached();

        ExposureCallback callback = new ExposureCallback(loadFailView);
        loadStateView = new ExposureTracker(callback);
        initLoadingAnimation();
        return view;
    }

    /**
     * A missing argument bundle gives source "" and fromOut false. The duration tracker is created
     * here, once per fragment instance, so a new view reuses it; onDestroy deactivates it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        source = getArguments() != null ? getArguments().getString("source") : "";
        fromOut = getArguments() != null && getArguments().getBoolean("IS_FROM_OUT", false);
        LifeCycleManager.getInstance().init(KGApplication.getAttachApplication());
        LifeCycleManager.getInstance().register(KGApplication.getAttachApplication());
        if (statisticsHelper == null) {
            statisticsHelper = new ExposureDurationTracker(getActivity(), "Main");
        }
    }

    /**
     * Clears this flavour's classify alert flag, unregisters the lifecycle manager and deactivates
     * the duration tracker.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        ClassifyAlertManager.getInstance().setNeedToShow(fromOut, false);
        LifeCycleManager.getInstance().unregister();
        if (statisticsHelper != null) {
            statisticsHelper.deactivate();
        }
    }

    /**
     * Builds the page in dependency order: views and listeners, the handler, the model manager and
     * its shared RoomIdProvider, the PK helper, the list delegate and adapter, the PK filter
     * header, adapter attachment, floating helpers, receivers, the GIF player and the header
     * helper. Moving a step earlier can hand a helper a field that is still null.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewCreated = true;
        container = (FrameLayout) view.findViewById(com.zaltatro.android.remix.R.id.hn6);
        headView = view.findViewById(com.zaltatro.android.remix.R.id.hmw);
        floatView = view.findViewById(com.zaltatro.android.remix.R.id.hmz);
        bannerView = view.findViewById(com.zaltatro.android.remix.R.id.hmy);
        channelKey = PreferenceManager2.getInstance().getChannelKey();
        // 纵向滑动最小距离
        touchSlop = ViewConfiguration.get(getActivity()).getScaledTouchSlop();
        refreshLayout = (KanHomePullToRefreshListView) $(com.zaltatro.android.remix.R.id.b_s);
        refreshLayout.setOnScrollListener(scrollListener);
        refreshLayout.setOnRefreshListener(refreshListener);
        refreshLayout.setOnPullEventListener(pullEventListener);
        refreshLayout.setFriction(1.8F);
        refreshLayout.updateHeaderBackground();
        listView = refreshLayout.getRefreshableView();
        listView.setVerticalScrollBarEnabled(false);
        listView.setOnTouchListener(touchListener);

        loadingView = findViewById(com.zaltatro.common.R.id.fx_loading_view);
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }

        // The state view may still be a ViewStub or already inflated; either way categoryView gets
        // the real view.
        View stateViewStub = view.findViewById(com.zaltatro.android.remix.R.id.fxa);
        if (stateViewStub instanceof ViewStub) {
            stateViewStub = ((ViewStub) stateViewStub).inflate();
        }

        categoryView = new EmptyStateHolder(stateViewStub);
        categoryView.setRetryListener(new EmptyStateHolder.OnRetryListener() {
            @Override
            public void onRetry() {
                refreshByUser();
            }
        });

        source = getArguments() != null ? getArguments().getString("source") : "";

        if (DebugLog.enabled) {
            DebugLog.log("wzy-second", "onViewCreated source = " + source);
        }
        uiHandler = new FragmentHandler(this);

        // Widens the visible range by the configured limit on both sides for PK polling. Example:
        // limit 3, first 10, last 15 and 50 rooms give start 7 and end 18; a first position of 2
        // gives start 0, and the end never passes count - 1.
        PkStateHelper.RoomIdProvider roomIdProvider = new PkStateHelper.RoomIdProvider() {
            @Override
            public List<Integer> getRoomIds() {
                int limit = HostConfig.getPkStatusRefreshLimit();
                int start = listView.getFirstVisiblePosition();
                int end = listView.getLastVisiblePosition();
                int size = liveDataManager.getCount() - 1;
                start = start > limit ? start - limit : 0;

                end = end + limit < size ? end + limit : size;
                List<Integer> roomIds = roomListHelper.getRoomIdsInRange(start, end);
                if (DebugLog.enabled) {
                    DebugLog.log(TAG, "PKStateHelper RoomIdProvider " + start + " - " + end);
                }
                return roomIds;
            }
        };

        // The same provider goes to the model manager and to PkStateHelper, so both work on one
        // widened range.
        liveDataManager = new LiveModelManager(fromOut, roomIdProvider, this);

        // Both casts need LiveModelManager to implement these interfaces; afterwards the three
        // fields share one object.
        recommendHelper = (OfficialRecommendSource) liveDataManager;
        recommendDownloadHelper = (GuideApi) liveDataManager;

        // The helper receives uiHandler; UPDATE_PK_STATES messages on it carry a PKStateEntity
        // list that the handler passes to updatePkStates.
        pkStateHelper = new PkStateHelper(getActivity(), uiHandler, fromOut, 2, 0, 1, roomIdProvider);

        roomListHelper = new BaseRoomListDelegate(getActivity(), liveDataManager, fromOut, "推荐");
        adapter = new LiveRoomAdapter(this, liveDataManager, fromOut);
        roomListHelper.setAdapter(adapter);
        // From here on, model changes reach dataChangedListener.
        this.liveDataManager.bindRequest(dataChangedListener);
        adapter.setItemActionListener(roomClickListener);

        // Must follow the creation of liveDataManager and adapter, which it configures, and
        // precede setAdapter because it adds the list header.
        initPkFilterHeader();

        roomListHelper.bindListView(listView, hasPlayingBar());

        listView.setAdapter(adapter);

        songSquareHelper = new SongSquareHeadView(channelKey);
        headHelper = new FloatHeadController(getActivity(), view, fromOut, hasPlayingBar(), this);
        // Whenever the red-packet entrance lays out its anchor, the float head starts tracking
        // that view too.
        floatingHelper = new RedPacketEntranceHelper(fromOut, (ImageView) $(com.zaltatro.android.remix.R.id.hmv),
                new RedPacketEntranceHelper.LayoutCallback() {
                    @Override
                    public void onLayout(View anchorView) {
                        if (anchorView != null && headHelper != null) {
                            headHelper.trackView(anchorView);
                        }
                    }
                });
        // When hosted by KanMainFragment, its download float view becomes an extra anchor, and the
        // begin-live entrance is requested when no float view is showing.
        if (getMainKanFragment() != null && getMainKanFragment() instanceof KanMainFragment) {
            KanMainFragment mainKanFragment = (KanMainFragment) getMainKanFragment();
            View anchorView = mainKanFragment.getDownloadFloatView();
            if (anchorView != null) {
                floatingHelper.addAnchorView(anchorView);
            }
            if (!mainKanFragment.isFloatViewShowing()) {
                EventBus.getDefault().post(new ShowBeginLiveEvent(true));
            }
        }
        onRefresh();
        // Sticky registration also delivers events posted before this point, such as a
        // KanTopLayoutEvent.
        registerEventBus();
        registerUserReceiver();
        // 检查网络
        DisplayUtils.checkNetworkWithToast(getActivity(), false, true);
        ListImageTimer.instance.init();
        // Starts the first load; completion arrives in dataChangedListener as type 1.
        liveDataManager.setListVisibility(true, false);

        exposureTracker = new ExposureReporter();

        gifPlayer = new GifPlayManager(this);
        gifPlayer.setProvider(this);

        // The header helper is created in mode 2 for fromOut and mode 1 otherwise.
        headerHelper = new HeaderHelper(this, refreshLayout, fromOut ? 2 : 1);
        headerHelper.init();

        if (!fromOut) {
            KanEnterApmReporter.getInstance().setEnabled(true);
        }

        hideCategoryLoading();

        initLazyServices();

        // Start point for the timing logs of the first load and the top layout event.
        startTime = SystemClock.elapsedRealtime();

        liveCardHelper = new ChooseStarEnterHolder(getActivity(), hasPlayingBar(), fromOut);
        liveCardHelper.bindView(view);
    }

    /**
     * Runs at most once per instance: the flag is set before the intent check, so a later call
     * returns even if the first one found no one-shot extra. The animation is posted to the list
     * so it starts after the current layout; a splash skip hides the splash bar, reports the click
     * with the ad id and removes the overlay 150 ms later.
     */
    private void showOneshotAd(final Rect rect) {
        if (oneshotShown) {
            return;
        }
        oneshotShown = true;

        if (!getActivity().getIntent().getBooleanExtra("extra_key_have_oneshot", false)) {
            return;
        }
        final OneShotAdEntity adEntity = OneShotController.getInstance().getAdEntity();
        if (adEntity != null && adEntity.isLiveTabReco()) {
            listView.post(new Runnable() {
                @Override
                public void run() {
                    OneShotController.getInstance()
                            .startAnimate(rect, null, new OneShotController.OneShotCallback() {
                                @Override
                                public void onSplashSkipped(WindowManager windowManager, View splashView) {
                                    DisplayUtils.hideSplashBar(getActivity());

                                    StatisticsReporter.
                                            report(new StatisticsEvent(getContext(), EasyTraceKeys.ONE_SHOT_CLICK)
                                                    .setSvar1("" + adEntity.aid));

                                    OneShotController.getInstance().removeViewDelayed(150L);
                                }

                                @Override
                                public void onAnimFinished(WindowManager windowManager, View splashView) {

                                }
                            });
                }
            });
        }
    }

    /**
     * Computes where the one-shot ad should land over the first cards. The card square sits below
     * rect.bottom plus a 35 dp tab strip and a 5 dp gap; sequences 1 and 2 take the left or right
     * card of the first row, 3 and 4 the second row, which also skips one card and a measured
     * label height. Example at density 3, 1080 px wide, rect.bottom 200: shotSize 481, top 320, so
     * sequence 1 gives (45, 320, 526, 801) and sequence 2 gives (554, 320, 1035, 801).
     */
    public void onEventMainThread(KanTopLayoutEvent
                                          event) {

        Rect rect = event.getRect();
        DebugLog.logAlways("mingTest", "onEventMainThread:rect" + rect);

        // The sticky event is removed so it is handled once and not delivered again on a later
        // registration.
        EventBus.getDefault().removeStickyEvent(event);

        long now = SystemClock.elapsedRealtime();
        DebugLog.logAlways("mingTest", String.format(Locale.CHINA, "onEventMainThread cost:%d",
                Long.valueOf(now - startTime)));
        int tabHeight = DisplayUtils.dp(35.0F);
        int headBottomHeight = 0;
        {
            // The label height comes from a freshly inflated card layout that is measured but
            // never attached.
            View headView = LayoutInflater.from(getContext()).inflate(com.zaltatro.android.remix.R.layout.akr, null);
            headBottomHeight += OneShotUtils.measureHeightWithSpacing((TextView) headView.
                            findViewById(com.zaltatro.common.R.id.fx_new_label_star_name), true, true,
                    "mingTest2");

        }
        DebugLog.logAlways("mingTest", "headBottomHeight:" + headBottomHeight);
        final OneShotAdEntity liveTabReco = OneShotController.getInstance().getAdEntity();

        // Any other sequence value leaves shotRect as a new, unset Rect, which is still passed on.
        if (liveTabReco != null && liveTabReco.isLiveTabReco()) {
            Rect shotRect = new Rect();
            int shotSize = getShotSize();
            switch (liveTabReco.sequence) {
                case 1:
                    int left = DisplayUtils.dp(15.0F);
                    int top = rect.bottom + tabHeight + DisplayUtils.dp(5.0F);
                    int right = left + shotSize;
                    int bottom = top + shotSize;
                    shotRect.set(left, top, right, bottom);
                    break;
                case 2:
                    int right1 = DisplayUtils.getScreenWidth(getContext()) - DisplayUtils.dp(15.0F);
                    int top1 = rect.bottom + tabHeight + DisplayUtils.dp(5.0F);
                    int left1 = right1 - shotSize;
                    int bottom1 = top1 + shotSize;
                    shotRect.set(left1, top1, right1, bottom1);
                    break;
                case 3:
                    int left2 = DisplayUtils.dp(15.0F);
                    int top2 = rect.bottom + tabHeight + DisplayUtils.dp(5.0F) + shotSize + headBottomHeight;
                    int right2 = left2 + shotSize;
                    int bottom2 = top2 + shotSize;
                    shotRect.set(left2, top2, right2, bottom2);
                    break;
                case 4:
                    int right3 = DisplayUtils.getScreenWidth(getContext()) - DisplayUtils.dp(15.0F);
                    int top3 = rect.bottom + tabHeight + DisplayUtils.dp(5.0F) + shotSize + headBottomHeight;
                    int left3 = right3 - shotSize;
                    int bottom3 = top3 + shotSize;
                    shotRect.set(left3, top3, right3, bottom3);
                    break;
            }
            DebugLog.logAlways("mingTest", "shotRect:" + shotRect);
            showOneshotAd(shotRect);
        }
    }

    /**
     * Width of one of two cards: screen width minus 39 dp of gaps (15 + 4.5 + 4.5 + 15), halved;
     * e.g. (1080 - 117) / 2 = 481 px at density 3, the same size the loading skeleton uses.
     */
    private int getShotSize() {
        Context cx = KGApplication.getContext();

        return (DisplayUtils.getScreenSize(cx)[0] - DisplayUtil.dp2px(cx, 39.0F)) / 2;
    }

    /**
     * Builds a skeleton of 8 placeholder cards in 2 columns and 3 rows on top of the refresh
     * layout, each card as wide as getShotSize, and shows it until the first load ends.
     */
    private void initLoadingAnimation() {

        Context cx = KGApplication.getContext();

        int itemSize = (DisplayUtils.getScreenWidth(cx) - DisplayUtil.dp2px(cx, 39.0F)) / 2;
        final RelativeLayout.LayoutParams itemParams = new RelativeLayout.LayoutParams(itemSize,
                itemSize);
        final int bigMargin = DisplayUtils.dp(15.0F);
        final int smallMargin = DisplayUtils.dp(4.5F);
        ShapeLoadingHelper.ShapeLoadingBuilder builder = new ShapeLoadingHelper.ShapeLoadingBuilder(refreshLayout);
        builder.setLayoutRes(com.zaltatro.android.remix.R.layout.akj)
                .setItemCount(8)
                .setSpanCount(2)
                .setRenderer(new ShapeLoadingHelper.ShapeLoadingItemRenderer() {
                    @Override
                    public void render(View itemView, int position) {
                        if (itemView != null) {
                            View loadView = itemView.findViewById(com.zaltatro.android.remix.R.id.hmi);
                            if (loadView != null) {
                                loadView.setLayoutParams(itemParams);
                            }
                            // isRight is true for even positions (0, 2, 4...), which get 15 dp on
                            // the left and 4.5 dp on the right; odd positions get the mirror, so
                            // one pair adds up to the 39 dp taken off the width.
                            boolean isRight = (position + 1) % 2 == 1;
                            itemView.setPadding(isRight ? bigMargin : smallMargin, 0, isRight ? smallMargin : bigMargin, 0);
                        }
                    }
                }).setRowCount(3);
        loadingAnim = builder.build();
        // The skeleton is pushed down 40 dp when HostConfig enables PK filtering.
        if (HostConfig.isPkFilterEnabled()) {
            loadingAnim.setPadding(0, DisplayUtil.dp2px(getApplicationContext(), 40.0F), 0, 0);
        }
        loadingAnim.show();
    }

    /**
     * Inflates the list header with the PK filter checkbox, the history icon and the rank button,
     * settles the filter state, pushes it to the model and adapter, and adds the header to the
     * list.
     */
    private void initPkFilterHeader() {
        View headView = LayoutInflater.from(getActivity()).inflate(com.zaltatro.android.remix.R.layout.akv, null);
        pkCheckBox = (SkinNoBtnCheckBox) headView.findViewById(com.zaltatro.android.remix.R.id.hna);
        filterIcon = (ImageView) headView.findViewById(com.zaltatro.android.remix.R.id.hnb);
        ImageView rankEntranceBtn = (ImageView) headView.findViewById(com.zaltatro.android.remix.R.id.hnc);

        filterIcon.setColorFilter(SkinManager2.getColorFilter(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT)));

        filterIcon.setOnClickListener(new View.OnClickListener() {
            public void handleClick(View v) {
                LiveListNavigator.openHistoryRecord(getContext());
                RecentEntryGuide.dismiss(getContext());
            }

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().onClick(v);
                } catch (Throwable ignored) {
                }
                handleClick(v);
            }
        });

        rankEntranceBtn.setOnClickListener(new View.OnClickListener() {
            public void handleClick(View v) {
                LiveListNavigator.openRankPage(getCurrentFragment(), "排行榜");
                UmsAgent.onEventWithId(KGApplication.getContext(), "fx_hmpg_rank_entry_btn_click");
            }

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().onClick(v);
                } catch (Throwable ignored) {
                }
                handleClick(v);
            }
        });

        if (HostConfig.isPkFilterEnabled()) {
            Drawable drawableChecked = getContext().getResources().getDrawable(com.zaltatro.android.remix.R.drawable.fx_skin_check_box_round_selected);
            Drawable drawableUnChecked = getContext().getResources().getDrawable(com.zaltatro.android.remix.R.drawable.fx_skin_check_box_round_unselected);

            pkCheckBox.setDrawableConfig(SkinNoBtnCheckBox.MODE_END, DisplayUtil.dp2px(getContext(), 9.0F),
                    drawableUnChecked, drawableChecked, SkinColorType.SECONDARY_TEXT, SkinColorType.COMMON_WIDGET);
            pkCheckBox.setTextColors(SkinColorType.SECONDARY_TEXT, SkinColorType.SECONDARY_TEXT);
            pkCheckBox.setText(HostConfig.getPkFilterText());

            // SP_KEY_NOT_SHOW_PK_LAST_CONFIG holds the default seen on the previous run; it is
            // read here and then overwritten with the current default.
            boolean defaultFilterOn = HostConfig.isPkFilterDefaultOn();
            boolean isFilterFirstSet = !PreferenceUtils.contains(getActivity(), "SP_KEY_NOT_SHOW_PK_LAST_CONFIG");

            boolean isConfigSet = (Boolean) PreferenceUtils.getValue(getActivity(), "SP_KEY_NOT_SHOW_PK_LAST_CONFIG",
                    Boolean.valueOf(defaultFilterOn));
            PreferenceUtils.putValue(getActivity(), "SP_KEY_NOT_SHOW_PK_LAST_CONFIG", Boolean.valueOf(defaultFilterOn));

            boolean firstUploadContainer = true;

            // A saved user choice is kept only when the default is unchanged since the last run
            // and this is not the first run; otherwise the current default wins and the saved
            // choice is deleted. Example: last default false, current default true and a saved
            // choice of false: the choice is dropped and the filter starts on.
            if (PreferenceUtils.contains(getActivity(), "SP_KEY_NOT_SHOW_PK")) {

                if (isConfigSet == defaultFilterOn && !isFilterFirstSet) {
                    pkFilterEnabled = (Boolean) PreferenceUtils.getValue(getActivity(), "SP_KEY_NOT_SHOW_PK",
                            Boolean.valueOf(false));
                    firstUploadContainer = false;
                } else {
                    pkFilterEnabled = defaultFilterOn;
                    PreferenceUtils.removeValue(getActivity(), "SP_KEY_NOT_SHOW_PK");
                }
            } else {
                pkFilterEnabled = defaultFilterOn;
            }

            pkCheckBox.setChecked(pkFilterEnabled);

            // The starting state is reported with status "2" only when it came from the default; a
            // kept user choice is not reported. Later toggles report status "1".
            if (firstUploadContainer) {
                String containeType = fromOut ? "2" : "1";
                String switchStatus = pkFilterEnabled ? "1" : "2";
                String containeStatus = "2";
                UmsAgent.onEventWithThreeParams(getActivity(), "fx_live_tab_pkshielded_click", null, containeType, switchStatus, containeStatus);
            }

            pkCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void handleCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    DebugLog.log("kkkkkk", "onCheckedChanged: " + isChecked);
                    setPkFilter(isChecked);
                    String containeType = fromOut ? "2" : "1";
                    String switchStatus = isChecked ? "1" : "2";
                    String containeStatus = "1";
                    UmsAgent.onEventWithThreeParams(getActivity(), "fx_live_tab_pkshielded_click", null, containeType, switchStatus, containeStatus);
                }

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    try {
                        DataCollector.getCheckedChangeCollector().onCheckedChanged(buttonView, isChecked);
                    } catch (Throwable ignored) {
                    }
                    handleCheckedChanged(buttonView, isChecked);
                }
            });

            pkCheckBox.setVisibility(View.VISIBLE);
        } else {
            PreferenceUtils.removeValue(getActivity(), "SP_KEY_NOT_SHOW_PK");
            pkCheckBox.setVisibility(View.GONE);
            pkFilterEnabled = false;
        }

        // The filter state also switches the model's auto refresh mode and the adapter's PK flag.
        liveDataManager.setAutoRefresh(pkFilterEnabled);
        adapter.setPkEnabled(pkFilterEnabled);

        listView.addHeaderView(headView);
    }

    /**
     * Persists the choice and reloads under the new filter: stale PK states are cleared, the
     * loading view replaces the empty state, the running exposure session ends, and
     * setListVisibility(true, false) reloads the list.
     */
    private void setPkFilter(boolean isChecked) {
        pkFilterEnabled = isChecked;
        PreferenceUtils.putValue(getActivity(), "SP_KEY_NOT_SHOW_PK", Boolean.valueOf(isChecked));
        liveDataManager.setAutoRefresh(isChecked);
        adapter.setPkEnabled(isChecked);
        adapter.clearPkStates();
        loadingView.setVisibility(View.VISIBLE);

        if (categoryView != null) {
            categoryView.hide();
        }
        flushStatistics("filterPk");

        liveDataManager.setListVisibility(true, false);
    }

    /**
     * Shows the model's hint in a banner for 4000 ms, only while the filter checkbox is checked
     * and the text is non-empty. An existing banner first gets the fade-out; if the hint is shown
     * anyway, the pending auto-hide is cancelled and the fade is cleared so the same view comes
     * back at full opacity.
     */
    private void showNoPkHint(String hint) {
        if (noPkHintView != null) {
            hideNoPkHint();
        }
        if (pkCheckBox != null && !pkCheckBox.isChecked()) {
            return;
        }

        if (TextUtils.isEmpty(hint)) {
            return;
        }

        if (noPkHintView == null) {
            noPkHintView = getLayoutInflater().inflate(com.zaltatro.android.remix.R.layout.u2, null, false);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            TextView close = (TextView) noPkHintView.findViewById(com.zaltatro.android.remix.R.id.fz0);

            close.setOnClickListener(new View.OnClickListener() {
                public void handleClick(View view) {
                    UmsAgent.onEvent("fx_live_no_pk_hint_setting_click");
                    showPkFilterDialog();
                }

                @Override
                public void onClick(View view) {
                    try {
                        DataCollector.getInstance().onClick(view);
                    } catch (Throwable ignored) {
                    }
                    handleClick(view);
                }
            });
            container.addView(noPkHintView, lp);
        } else {
            uiHandler.removeMessages(FragmentHandler.AUTO_HIDE_NO_PK_HINT);
            noPkHintView.setAnimation(null);
        }

        TextView content = (TextView) noPkHintView.findViewById(com.zaltatro.android.remix.R.id.fyz);
        content.setText(hint);
        noPkHintView.setAlpha(1f);
        noPkHintView.setVisibility(View.VISIBLE);
        UmsAgent.onEvent("fx_live_no_pk_hint_expo");
        // When this fires, the handler hides the banner and then tries the recent-entry guide
        // without the hint check.
        uiHandler.sendMessageDelayed(uiHandler.obtainMessage(FragmentHandler.AUTO_HIDE_NO_PK_HINT), 4000L);
    }

    /**
     * Fades out over 300 ms; the end callback removes the view and nulls the field, so the next
     * show inflates a new banner.
     */
    private void hideNoPkHint() {
        if (noPkHintView != null) {
            AlphaAnimation animation = new AlphaAnimation(1f, 0f);
            animation.setDuration(300L);
            animation.setFillAfter(true);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (noPkHintView != null) {
                        noPkHintView.setAlpha(0f);
                        noPkHintView.setVisibility(View.GONE);
                        container.removeView(noPkHintView);
                        noPkHintView = null;
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            noPkHintView.startAnimation(animation);
        }
    }

    /**
     * OK turns the filter off by unchecking the box and reloading through setPkFilter; cancel
     * leaves it on. Both choices and the dialog's appearance are reported.
     */
    private void showPkFilterDialog() {
        DialogUtils.showTextDialog(getActivity(), "过滤PK已开启,将自动屏蔽PK直播\n可在推荐页顶部右上角关闭",
                "不过滤PK", "过滤PK", new DialogUtils.DialogClickListener() {
                    @Override
                    public void onOKClick(Dialog dialog) {
                        hideNoPkHint();
                        pkCheckBox.setChecked(false);
                        setPkFilter(false);
                        dialog.dismiss();
                        UmsAgent.onEvent("fx_live_no_pk_hint_setting_close");

                    }

                    @Override
                    public void onCancelClick(Dialog dialog) {
                        dialog.dismiss();
                        UmsAgent.onEvent("fx_live_no_pk_hint_setting_open");
                    }
                });
        UmsAgent.onEvent("fx_live_no_pk_hint_setting_expo");
    }

    /**
     * Acts only for this flavour, state 1 and non-empty text: the text becomes the alert tag,
     * onEnter refreshes from the top, and pendingToast makes the next onLeave show the update
     * toast.
     */
    public void onEventMainThread(ClassifyAlertEvent event) {
        if (event.isFromOut == fromOut) {
            if (event.state == 1) {
                if (!TextUtils.isEmpty(event.resultText)) {
                    ClassifyAlertManager.getInstance().setTag(event.resultText);
                    onEnter();
                    pendingToast = true;
                }
            }
        }
    }

    /**
     * Opens the classify dialog in mode 4 for the matching flavour.
     */
    public void onEventMainThread(ClassifyTryShowDialogEvent event) {
        if (fromOut == event.isFromOut) {
            showClassifyDialog(4);
        }
    }

    public void onEventMainThread(ClassifyBtnShowEvent
                                          event) {
        // A show request is dropped while the download float is showing; hide requests pass this
        // check.
        if (DownloadFloatHelper.isShowing() && event.isShow()) {
            return;
        }
        if (fromOut != event.isFromOut) {
            return;
        }
        if (floatBannerHelper == null) {
            floatBannerHelper = new ClassifyPanel(floatView, bannerView, hasPlayingBar(), fromOut);
            floatBannerHelper.initViews();
        }

        if (event.isShow()) {
            ClassifyAlertManager.getInstance().setNeedToShow(fromOut, true);
            View beginLiveView = null;
            if (beginLiveHelper != null && beginLiveHelper.isAttached()) {
                beginLiveView = beginLiveHelper.getView();
            }
            boolean isShow = floatBannerHelper.show(beginLiveView);
            if (isShow) {
                DebugLog.log("REQ-UNKNOWN", "show返回了true了");
                final View dotView = floatBannerHelper.getDotView();
                // The observer is destroyed in its first callback, so the dot view becomes an
                // anchor once, after it has been laid out.
                final ViewTreeObserverRegister register = new ViewTreeObserverRegister();
                register.observe(dotView, new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        register.destroy();
                        onAnchorViewChanged(dotView);
                        DebugLog.log("REQ-UNKNOWN", "已经计算高度了");
                    }
                });
                // Showing the panel hides the download float now and the begin-live entrance 500
                // ms later.
                EventBus.getDefault().post(new ShowDownloadFloatEvent(false));
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        DebugLog.log("REQ-UNKNOWN", "执行了postDelay");
                        EventBus.getDefault().post(new ShowBeginLiveEvent(false));
                    }
                }, 500L);
            }
        } else {
            ClassifyAlertManager.getInstance().setNeedToShow(fromOut, false);
            // On hide, anchors are refreshed after the dot view's next frame and
            // ShowFloatOrBeginLiveEvent is posted, but only when the panel reports an animated
            // hide and the float head exists.
            final boolean hideAnimated = floatBannerHelper.isAnimated();
            final View dotView = floatBannerHelper.getDotView();
            if (dotView != null && headHelper != null && hideAnimated) {
                dotView.post(new Runnable() {
                    @Override
                    public void run() {
                        onAnchorViewChanged(dotView);
                    }
                });
                EventBus.getDefault().post(new ShowFloatOrBeginLiveEvent(fromOut));
            }
        }
    }

    /**
     * Needs KanMainFragment.guidedDownloadEntity, and a show request yields to the classify panel
     * while that is flagged to show. The helper is built by the first event that gets this far.
     */
    public void onEventMainThread(ShowBeginLiveEvent event) {
        if (KanMainFragment.guidedDownloadEntity == null) {
            return;
        }
        if (ClassifyAlertManager.getInstance().isNeedToShow(fromOut) && event.isShow()) {
            return;
        }
        if (beginLiveHelper == null) {
            beginLiveHelper = new BeginLiveHelper(headView, KanMainFragment.guidedDownloadEntity, hasPlayingBar(),
                    fromOut);
            beginLiveHelper.init();
        }
        if (event.isShow()) {
            // When the entrance can show, its view becomes an anchor after its first layout and
            // the download float is hidden.
            if (beginLiveHelper.canShow()) {
                final View beginLiveView = beginLiveHelper.getView();
                final ViewTreeObserverRegister register = new ViewTreeObserverRegister();
                register.observe(beginLiveView, new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        register.destroy();
                        onAnchorViewChanged(beginLiveView);
                    }
                });
                EventBus.getDefault().post(new ShowDownloadFloatEvent(false));
            }
        } else {
            // On hide, the anchor refresh waits for the view's next frame and only happens when
            // canHide reports true and the float head exists.
            final boolean hideAnimated = beginLiveHelper.canHide();
            final View beginLiveView = beginLiveHelper.getView();
            if (beginLiveView != null && headHelper != null && hideAnimated) {
                beginLiveView.post(new Runnable() {
                    @Override
                    public void run() {
                        onAnchorViewChanged(beginLiveView);
                    }
                });
            }
        }
    }

    /**
     * Any view whose visibility changed below the list is handed to both anchor trackers.
     */
    public void onEventMainThread(BelowViewVisibleChange event) {
        final View view = event.getView();
        if (view != null) {
            onAnchorViewChanged(view);
        }
    }

    /**
     * Without a download URL the begin-live view's anchor position is refreshed after its next
     * frame.
     */
    public void onEventMainThread(AppDownLoadEvent event) {
        if (event == null) {
            return;
        }
        if (!event.isHasDownloadUrl()) {
            if (beginLiveHelper != null) {
                final View beginLiveView = beginLiveHelper.getView();
                if (beginLiveView != null) {
                    beginLiveView.post(new Runnable() {
                        @Override
                        public void run() {
                            onAnchorViewChanged(beginLiveView);
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onNewBundle(Bundle data) {
        super.onNewBundle(data);
    }

    /**
     * Offers the recent-entry guide at the filter icon when the page is visible and resumed; with
     * checkHint set, a visible no-PK banner or a pending auto-hide suppresses it.
     */
    private void exposeHeaderIfVisible(boolean checkHint) {
        boolean canShow = true;
        if (checkHint) {
            // 无PK提示正在显示或即将隐藏时不展示
            canShow = !(noPkHintView != null && noPkHintView.getVisibility() == View.VISIBLE
                    || uiHandler.hasMessages(FragmentHandler.AUTO_HIDE_NO_PK_HINT));
        }
        // The guide appears only when the first child is the header row (id hn_) flush with the
        // top of the list.
        if (canShow && (isVisible() && isResumed())) {
            View child = listView.getChildAt(0);
            if (child != null) {
                if (child.getId() == com.zaltatro.android.remix.R.id.hn_ && child.getTop() == 0) {
                    RecentEntryGuide.show(getContext(), filterIcon, refreshLayout);
                }
            }
        }
    }

    /**
     * User-driven reload: without network nothing happens; otherwise content is marked shown, the
     * loading view and skeleton come up, the empty state hides and the list reloads.
     */
    private void refreshByUser() {
        if (!DisplayUtils.checkNetworkWithToast(getActivity(), false, true)) {
            return;
        }
        onEnter2();
        loadingView.setVisibility(View.VISIBLE);
        if (loadingAnim != null) {
            loadingAnim.show();
        }
        if (categoryView != null) {
            categoryView.hide();
        }

        UmsAgent.onEventWithId(getActivity(), "fx_click_tab_livehome_refresh");
        if (liveDataManager != null) {
            liveDataManager.setListVisibility(true, false);
        }
    }

    /**
     * Routes a tapped room by kind: song square gets a first-click callback, collaboration rooms
     * go to handleSongSquare, recommended songs are reported and open the room directly, and other
     * rooms go to the PK, mobile or normal handler followed by tracking and BI reports.
     */
    private void onRoomItemClick(RoomItem roomItem, ItemTrackInfo recomHolder, int position) {
        // A negative source skips the source-specific click event.
        if (roomItem != null && roomItem.source >= 0) {
            UmsAgent.onEventWithTwoParams(getActivity(), "fx_live_tab_rec_item_click_" +
                            roomItem.source, "1",
                    fromOut ? "splendid" : "live",
                    String.valueOf(roomItem.roomId));
        }

        // Red-packet rooms get an extra click event with the user and room ids.
        if (adapter.isRedRoom(roomItem.roomId)) {
            Map<String, String> map = new HashMap<>();
            map.put("p1", "推荐");
            map.put("aid", String.valueOf(roomItem.userId));
            map.put("rid", String.valueOf(roomItem.roomId));
            UmsAgent.onEventWithMapParams(getContext(), "fx_hongbao_room_click", "1", map);
        }

        PKStateEntity pkStateEntity = adapter.getPkStates().get(roomItem.roomId);
        if (roomItem.isSongSquare()) {
            if (songSquareHelper != null) {
                songSquareHelper.onFirstClick();

                UmsAgent.onEventWithId(getActivity(), "fx_song_square_first_click");
            }
        } else if (roomItem.isPkCollCollocation() || roomItem.isCollCollocation()) {
            roomListHelper.handleSongSquare(roomItem, songSquareHelper);
        } else {
            if (roomItem.isRecommendSong()) {
                roomListHelper.handleRoomClick(roomItem, recomHolder, position, pkFilterEnabled, adapter.isPkRoom(roomItem
                        .roomId), pkStateEntity);

                UmsAgent.onEventWithTwoParams(getActivity(), "fx_guess_you_like_entry_click",
                        "", "recom_" + position, roomItem.musicName + "#" + roomItem.albumId);
                // Recommended-song rooms skip the tracking and BI reports of the branch below.
                LiveRoomHelper.openRoom(getActivity(), String.valueOf(roomItem.roomId),
                        String.valueOf(roomItem.getKugouId()), position, true, true, false, false);

            } else {

                if (roomItem.pkMode == 1) {
                    roomListHelper.handlePkRoom(roomItem, recomHolder);
                } else if (roomItem.isMobile()) {
                    roomListHelper.handleMobileRoom(roomItem, recomHolder, position);
                } else {
                    roomListHelper.handleRoomClick(roomItem, recomHolder, position, pkFilterEnabled, adapter
                            .isPkRoom(roomItem.roomId), pkStateEntity);
                }
                roomListHelper.trackRoomClick(roomItem, recomHolder, position);
                roomListHelper.trackChannel(recomHolder, channelKey);
                roomListHelper.trackSource(source, tabVisible);

                if (roomItem.isUserCommendRoom()) {
                    Map<String, String> map = new HashMap<>();
                    map.put("p1", String.valueOf(roomItem.recommendSource));
                    // p2 joins the flavour (2 for fromOut, 1 otherwise) with the 1-based row, e.g.
                    // "1,4" for the fourth row of the non-fromOut page.
                    map.put("p2", String.valueOf(fromOut ? 2 : 1) + "," + String.valueOf(position + 1));
                    map.put("aid", String.valueOf(roomItem.kugouId));
                    map.put("rid", String.valueOf(roomItem.roomId));
                    UmsAgent.onEventWithMapParams(KGCommonApplication.getContext(),
                            "fx_hmpg_rm_recommend_click", "", map);
                }
                reportRecommendBi(roomItem, position);
            }
        }
    }

    /**
     * Ignored until the view exists. Visibility drives setActive, and only the non-fromOut page
     * shows the sign notices when it becomes visible.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!viewCreated) {
            return;
        }
        FxLog.d("zhangq", "setUserVisibleHint: " + getClass().getSimpleName() + ": " + String.valueOf
                (isVisibleToUser));

        this.setActive(getUserVisibleHint());
        if (isVisibleToUser) {
            if (!fromOut) {
                LiveListNavigator.showSignNotice(getActivity());
                LiveListNavigator.showNewSignNotice(getActivity());
            }
        }
        if (headerHelper != null) {
            if (isVisibleToUser) {
                headerHelper.onVisible();
            } else {
                headerHelper.onInvisible();
            }
        }

        if (isVisibleToUser && HostConfig.isFaceScoreEntranceEnabled()) {
            UmsAgent.onEventWithId(getActivity(), "fx_facescore_home_entrance_show");
        }
        ClassifyAlertManager.getInstance().toggleTimer("isVisibleToUser", isVisibleToUser);
    }

    /**
     * Stops PK polling and autoplay, hides the load-state tracker, marks the choose-star entrance
     * hidden when this tab is selected, and ends the exposure session.
     */
    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        fragmentPaused = true;
        FxLog.d("KanFragment", "onFragmentPause " + fromOut);
        if (pkStateHelper != null) {
            pkStateHelper.setEnabled(false);
            pkStateHelper.stopPolling();
        }
        if (liveDataManager != null) {
            liveDataManager.getPlayController().setEnabled(false);
            liveDataManager.getPlayController().setAutoPlay(false);
        }
        if (loadStateView != null) {
            loadStateView.setVisible(false);
        }

        if (isTabSelected()) {
            if (liveCardHelper != null) {
                liveCardHelper.setPageShown(false);
            }
        }

        flushStatistics("onFragmentPause");
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        fragmentPaused = false;
        FxLog.d("KanFragment", "onFragmentResume " + fromOut);
        // The checkbox is resynced because the static filter flag may have been changed by another
        // instance while this one was paused.
        if (pkCheckBox != null && pkFilterEnabled != pkCheckBox.isChecked()) {
            pkCheckBox.setChecked(pkFilterEnabled);
        }
        if (pkStateHelper != null) {
            pkStateHelper.setEnabled(true);
            pkStateHelper.refresh();
        }
        if (liveDataManager != null) {
            liveDataManager.getPlayController().setEnabled(true);
            liveDataManager.getPlayController().setAutoPlay(true);
        }
        if (isTabSelected()) {
            if (loadStateView != null) {
                loadStateView.setVisible(true);
            }

            if (liveCardHelper != null) {
                liveCardHelper.setPageShown(true);
            }
        }

        // Starts an exposure-duration session 300 ms later if none is running.
        loadDataDelayed("onFragmentResume", 300L);
    }

    private void autoRefresh() {
        // Not yet due: the list stays, the loading flag clears, the countdown is re-armed while
        // visible, and streams are fetched for the visible rooms.
        if (!isRefreshDue()) {//时间没有超过预定时间
            if (liveDataManager != null) {
                liveDataManager.setLoading(false);
            }
            if (uiHandler != null && visibleToUser) {
                uiHandler.removeMessages(FragmentHandler.AUTO_REFRESH);
                uiHandler.sendEmptyMessageDelayed(FragmentHandler.AUTO_REFRESH,
                        getRefreshInterval());
            }
            requestBatchStream();
        } else {
            // Due: remember whether the user is near the top, end the exposure session, reload
            // through setListVisibility(false, true), and arm the next countdown without the
            // visibility check used above.
            if (liveDataManager != null) {
                atTop = listView.getLastVisiblePosition() <= 25;
                flushStatistics("beforeAutoUpdate");
                liveDataManager.setListVisibility(false, true);
                uiHandler.sendEmptyMessageDelayed(FragmentHandler.AUTO_REFRESH,
                        getRefreshInterval());
            }
        }
    }

    /**
     * Example with a 60000 ms interval: hidden 45 s ago is not due, hidden 70 s ago is due, and
     * hiddenSince 0 is due at once. With the PK filter on, the no-PK refresh interval replaces the
     * list interval.
     */
    public boolean isRefreshDue() {
        long refreshInterval = SystemConfig.getListAutoRefreshInterval();
        if (pkFilterEnabled) {
            refreshInterval = SystemConfig.getRecListNoPkRefreshInterval();
        }

        boolean refreshDue = hiddenSince == 0L || SystemClock.elapsedRealtime() - hiddenSince
                > refreshInterval;
        return refreshDue;
    }

    /**
     * Length of the countdown between automatic refresh attempts; the PK filter switches to the
     * no-PK auto refresh setting, a different one from the setting isRefreshDue reads.
     */
    private long getRefreshInterval() {

        long refreshInterval = SystemConfig.getListAutoRefreshInterval();
        if (pkFilterEnabled) {
            refreshInterval = SystemConfig.getRecListNoPkAutoRefreshInterval();
        }

        return refreshInterval;
    }

    @Override
    public void setTabVisible(boolean visible) {
        tabVisible = visible;
    }

    /**
     * 主框架tab变化
     *
     * @param tab
     */
    @Override
    public void onMainTabChanged(int tab) {
        // Leaving tab 98 while this fragment isn't the selected sub-tab drops the loaded rows and
        // sets liveEmptyPending, so a later activation reloads them.
        currentTab = tab;
        if (tab != 98 && !isTabSelected()) {
            if (adapter != null && !adapter.isEmpty()) {
                if (liveDataManager != null) {
                    liveDataManager.clearData();
                    DebugLog.logAlways("haoranrefresh", "live set empty");
                    liveEmptyPending = true;
                }
            }
        }

        ClassifyAlertManager.getInstance().toggleTimer("MainTabChange", tab == 98 && isTabSelected());

        // Activity and tab visibility change only when this fragment is the selected sub-tab.
        if (!isTabSelected()) {
            return;
        }

        setActive(tab == 98);

        if (tab != 98) {
            setTabVisible(false);
            RecentEntryGuide.dismiss(getContext());
        } else {
            setTabVisible(true);
        }
    }

    /**
     * 切换一级tab
     */
    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);
        // Activates on pager position 1 and deactivates on any other.
        setActive(position == 1);
    }

    /**
     * 切换二级tab
     *
     * @param tabIndex
     */
    @Override
    public void onTabChanged(boolean tabIndex) {
        super.onTabChanged(tabIndex);
        // Handled only by the fromOut instance or while the main tab is 98; showing also restarts
        // the float head, clears preloaded rooms for the first frame and records a BI page show.
        if (fromOut || currentTab == 98) {
            setActive(tabIndex);
            if (tabIndex) {
                if (headHelper != null) {
                    headHelper.onStart();
                }
                reportFirstFrameExpose();
            } else {
                if (headHelper != null) {
                    headHelper.onPause();
                }
            }
            if (tabIndex) {
                BiPageTracker.onPageShown(this);
            }
            ClassifyAlertManager.getInstance().toggleTimer("onTabChanged", tabIndex);
        }
    }

    @Override
    public void onTabHidden() {
        setActive(false);

        if (headerHelper != null) {
            headerHelper.onInvisible();
        }
    }

    @Override
    public void onTabShown() {
        setActive(true);

        if (headerHelper != null) {
            headerHelper.onVisible();
        }
    }

    @Override
    public void onTabReset() {
    }

    /**
     * Starts an exposure-duration session without retry, so it does nothing when one is already
     * running.
     */
    private void loadDataDelayed(final String source, long delayed) {
        postLoad(source, false, delayed);
    }

    /**
     * Zero or negative delays run at once; without a handler the delay is dropped and the report
     * runs at once too.
     */
    private void postLoad(final String source, final boolean enableRetry, long delayed) {
        if (delayed <= 0L) {
            reportExposure(source, enableRetry);
        } else {
            if (uiHandler != null) {
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        reportExposure(source, enableRetry);
                    }
                }, delayed);
            } else {
                reportExposure(source, enableRetry);
            }
        }
    }

    /**
     * Builds one exposure entity per room in the visible data range and starts the duration
     * session. It returns early when the page isn't on top and selected, has no rooms, or, without
     * enableRetry, already runs a session.
     */
    private void reportExposure(String source, boolean enableRetry) {
        if (!isOnStackTop() || !isTabSelected() ||
                listView == null || adapter == null) {
            return;
        }
        if (liveDataManager == null || liveDataManager.getRooms().isEmpty()) {
            return;
        }
        if (statisticsHelper == null || !enableRetry && statisticsHelper.isStarted()) {
            return;
        }

        String type = fromOut ? "kgspld" : "kgkan";

        int start = listView.getFirstVisiblePosition();
        int end = listView.getLastVisiblePosition();

        if (start < 0 || end < 0) {
            return;
        }
        // ListView positions include headers, so they are shifted into data positions; e.g. first
        // 3, last 8 and 2 headers give 1..6, and a negative start is raised to 0.
        int headerCount = listView.getHeaderViewsCount();
        if (headerCount > 0) {
            start -= headerCount;
            end -= headerCount;

            if (start < 0) {
                start = 0;
            }
        }

        SparseIntArray extraViewIndexMap = new SparseIntArray();
        List<ExposureDurationExtraEntity> entities = new ArrayList<>();

        // collectRoomsInRange fills extraViewIndexMap with data position to child view index; a
        // missing entry gives -1 and no view for the fully-visible check.
        HashMap<RoomItem, Integer> roomIndexMap = adapter.collectRoomsInRange(start, end, extraViewIndexMap);
        if (roomIndexMap == null || roomIndexMap.isEmpty()) {
            return;
        }

        for (Map.Entry<RoomItem, Integer> entry : roomIndexMap.entrySet()) {
            RoomItem room = entry.getKey();
            int dataPos = entry.getValue().intValue();
            int viewPos = extraViewIndexMap.get(dataPos, -1);

            if (DebugLog.enabled) {
                DebugLog.log("REQ-9533_pos", "dataPos：" + dataPos + "，viewPos：" + viewPos);
            }

            PKStateEntity pkState = adapter.getPkStates().get(room.roomId);

            View v = viewPos == -1 ? null : ListViewUtils.getChildViewAt(viewPos, listView);

            BaseRoomBiExtra extra = new BaseRoomBiExtra();
            extra.setListPageType(type);
            extra.setPkStateEntity(pkState);
            extra.setRecomJson(room.getRecomJson());
            extra.setAllExposed(RoomBiReporter.isViewFullyVisible(v));

            ExposureDurationExtraEntity entity =
                    new ExposureDurationExtraEntity("hmpg", null, room, dataPos, extra);
            entities.add(entity);
        }
        // enableRetry is passed through, so the tracker sees whether this start may replace a
        // running session.
        statisticsHelper.start(source, entities, enableRetry);
    }

    /**
     * Stops the exposure-duration session only when one is running; the argument names the
     * trigger.
     */
    private void flushStatistics(String from) {
        if (statisticsHelper != null && statisticsHelper.isStarted()) {
            statisticsHelper.stop(from);
        }
    }

    /**
     * fromOutResumed is updated before the gate, so the fromOut instance records its resume even
     * when the rest is skipped.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (fromOut) {
            fromOutResumed = true;
        }
        // The non-fromOut instance continues only while main tab 98 is current and this tab is
        // selected.
        if (!(fromOut || currentTab == 98 && isTabSelected())) {
            return;
        }
        paused = false;

        if (headHelper != null) {
            headHelper.onResume();
        }

        // The lifecycle callbacks are registered on the application once per instance, only by the
        // non-fromOut page.
        if (!fromOut && callbackRegistered) {
            callbackRegistered = false;
            currentActivity = getActivity();
            Context context = getApplicationContext();
            if (context instanceof Application) {
                Application application = (Application) context;
                application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
            }
        }

        // After onFragmentPause, polling and autoplay stay off here; onFragmentResume turns them
        // back on.
        if (!fragmentPaused) {
            if (pkStateHelper != null) {
                pkStateHelper.setEnabled(true);
                pkStateHelper.refresh();
            }
            if (liveDataManager != null) {
                liveDataManager.getPlayController().setEnabled(true);
                liveDataManager.getPlayController().setAutoPlay(true);
            }
            if (pkCheckBox != null && pkFilterEnabled != pkCheckBox.isChecked()) {
                pkCheckBox.setChecked(pkFilterEnabled);
            }
        }

        // After a room visit, an invalid-entry dialog (mode 2 for fromOut, 3 otherwise) takes
        // priority over the splash dialog (mode 1); without a visit only the alert timer restarts.
        if (ClassifyAlertManager.getInstance().hasEnterRoom()) {
            if (ClassifyAlertManager.getInstance().canShowInvalidEnter(fromOut ? Source.KAN_MAIN_OUT : Source
                    .KAN_MAIN)) {
                showClassifyDialog(fromOut ? 2 : 3);
            } else {
                if (ClassifyAlertManager.getInstance().canShowSplash(Source.URI_FLASH)) {
                    showClassifyDialog(1);
                } else {
                    FxLog.d("REQ-9317_nothing", "nothing");
                }
            }
        } else {
            ClassifyAlertManager.getInstance().toggleTimer("onResume", true);
        }

        // Starts an exposure-duration session at once if none is running.
        loadDataDelayed("onResume", 0L);
    }

    private void showClassifyDialog(int source) {
        if (floatBannerHelper2 == null) {
            floatBannerHelper2 = new ClassifySelectPresenter(getActivity(), this.fromOut);
        }
        floatBannerHelper2.showClassify(source);
    }

    /**
     * Only tablet mode forces every row to rebind for the new configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (DisplayUtils.isTabletMode()) {
            adapter.setForceRebind(true);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (fromOut) {
            fromOutResumed = false;
        }
        // Mirrors the onResume gate, except that the fromOut instance always continues.
        if (!fromOut && (currentTab != 98 || !isTabSelected())) {
            return;
        }
        paused = true;
        // For the non-fromOut page, a previous onFragmentPause has already stopped polling and
        // autoplay.
        if (fromOut || !fragmentPaused) {
            if (pkStateHelper != null) {
                pkStateHelper.setEnabled(false);
                pkStateHelper.stopPolling();
            }
            if (liveDataManager != null) {
                liveDataManager.getPlayController().setEnabled(false);
                liveDataManager.getPlayController().setAutoPlay(false);
            }
        }
        ClassifyAlertManager.getInstance().toggleTimer("onPause", false);
        RecentEntryGuide.dismiss(getContext());
        flushStatistics("onPause");
    }

    /**
     * setActive(false) runs first so the hide bookkeeping (stop time, anchor count, timers) still
     * finds its helpers; the handler queue is then emptied so no delayed message reaches a
     * released helper.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        setActive(false);
        unregisterEventBus();
        unregisterUserReceiver();
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
        liveDataManager.refresh();

        if (exposureTracker != null) {
            exposureTracker.clearItems();
        }

        if (gifPlayer != null) {
            gifPlayer.release();
        }

        if (headHelper != null) {
            headHelper.onDestroy();
        }
        if (refreshLayout != null) {
            refreshLayout.release();
        }

        Context context = getApplicationContext();
        if (!fromOut && context instanceof Application) {
            Application application = (Application) context;
            application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        }

        if (pkStateHelper != null) {
            pkStateHelper.release();
        }

        if (downloadHelper != null) {
            downloadHelper.reset();
        }

        if (floatingHelper != null) {
            floatingHelper.clearAnchorViews();
        }

        if (headerHelper != null) {
            headerHelper.onInvisible();
        }

        if (floatBannerHelper != null) {
            floatBannerHelper.release();
        }
        if (floatBannerHelper2 != null) {
            floatBannerHelper2.deactivate();
        }

        if (liveCardHelper != null) {
            liveCardHelper.deactivate();
        }
    }

    /**
     * Turning polling on is ignored for a fromOut instance that isn't resumed and for the
     * non-fromOut instance outside main tab 98 or when not selected; turning it off always
     * applies.
     */
    private void pkStateFilter(boolean visible) {
        if (pkStateHelper == null) {
            return;
        }
        if (visible) {
            if (fromOut && !fromOutResumed) {
                return;
            }
            if (!(fromOut || currentTab == 98 && isTabSelected())) {
                return;
            }
            pkStateHelper.setEnabled(true);
            pkStateHelper.refresh();
        } else {
            pkStateHelper.setEnabled(false);
            pkStateHelper.stopPolling();
        }
    }

    /**
     * Same gating as pkStateFilter, applied to the model's playback controller.
     */
    private void setDataHelperActive(boolean visible) {
        if (liveDataManager == null) {
            return;
        }
        if (visible && fromOut && !fromOutResumed) {
            return;
        }
        if (visible && !(fromOut || currentTab == 98 && isTabSelected())) {
            return;
        }
        liveDataManager.getPlayController().setEnabled(visible);
        liveDataManager.getPlayController().setAutoPlay(visible);
    }

    /**
     * visibleToUser is set before setActive(true), so setActive's visibility block runs here only
     * while firstVisible is still true.
     */
    public void activateOnce() {
        if (firstActivation) {
            visibleToUser = true;
            setActive(true);
            firstActivation = false;
        }
    }

    /**
     * Central switch for activation. Both directions update PK polling, autoplay, the red-packet
     * entrance and the choose-star entrance; the block at the end applies GIFs, timing and
     * exposure bookkeeping only on a real visibility change.
     */
    private void setActive(boolean active) {
        pkStateFilter(active);
        setDataHelperActive(active);

        if (floatingHelper != null) {
            floatingHelper.refresh(active, hasPlayingBar());
        }

        if (active) {
            // Data dropped by onMainTabChanged is reloaded with the skeleton shown, and the
            // pending flag is cleared.
            if (isTabSelected() && liveDataManager != null && liveDataManager.getRooms().isEmpty()
                    && liveEmptyPending) {
                loadingView.setVisibility(View.VISIBLE);
                if (loadingAnim != null) {
                    loadingAnim.show();
                }
                if (categoryView != null) {
                    categoryView.hide();
                }
                liveDataManager.setListVisibility(false, false);
                DebugLog.logAlways("haoranrefresh", "live empty refresh ");
                liveEmptyPending = false;
            } else {
                // Otherwise the page shows its load state and lets autoRefresh decide between
                // reloading and re-arming the countdown.
                if (loadStateView != null) {
                    loadStateView.setVisible(active);
                }
                autoRefresh();
            }

            // With rooms loaded, an exposure-duration session starts 300 ms later.
            if (liveDataManager != null && !liveDataManager.getRooms().isEmpty()) {
                loadDataDelayed("Visible", 300L);
            }
        } else {
            RecentEntryGuide.dismiss(getContext());
            if (loadStateView != null) {
                loadStateView.setVisible(active);
            }
            ImageLoadStat.INSTANCE.flush();
            flushStatistics("inVisible");
        }

        if (isTabSelected() && liveCardHelper != null) {
            liveCardHelper.setPageShown(active);
        }
        // Runs on the first qualifying call or when visibility actually changes.
        if (firstVisible || visibleToUser != active) {
            // Activation while the tab isn't selected returns before visibleToUser or firstVisible
            // change, so a later call can still apply it.
            if (!isTabSelected() && active) {
                return;
            }
            setExposureActive(active);
            this.firstVisible = false;
            visibleToUser = active;
            if (active) {
                startTrack();
                String summaryId = fromOut ? "fx_splendid_tab_all_user_exposure" : "fx_live_tab_all_user_exposure";
                ExposureUploader.uploadSummary(summaryId);

                if (uiHandler != null) {
                    uiHandler.sendEmptyMessageDelayed(FragmentHandler.LiveRoomExposure,
                            300L);
                }
            } else {
                if (liveDataManager != null) {
                    liveDataManager.setLoading(false);
                }
                if (exposureTracker != null) {
                    exposureTracker.reportAnchorCount();
                }
                // Starts the hidden period that isRefreshDue measures on the next activation.
                hiddenSince = SystemClock.elapsedRealtime();
                ExposureUploader.onEventLiveStarShow("key_all_page");

                if (uiHandler != null) {
                    uiHandler.removeMessages(FragmentHandler.LiveRoomExposure);
                    uiHandler.removeMessages(FragmentHandler.AUTO_REFRESH);
                }

                if (exposureTracker != null) {
                    exposureTracker.clearItems();
                }
                // Reports how long the page stayed visible since startTrack.
                reportStopTime();
            }
        }
    }

    /**
     * Redraws the rows and updates the refresh header background.
     */
    @Override
    public void onRefresh() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        if (refreshLayout != null) {
            refreshLayout.updateHeaderBackground();
        }
    }

    /**
     * Scrolls to the top, shows the refresh animation and calls the refresh listener directly, but
     * only while the fragment is alive, attached and the selected tab.
     */
    @Override
    public void onEnter() {
        if (refreshListener != null && refreshLayout != null && listView != null && isAlive() && !isDetached()
                && isTabSelected()) {
            listView.setSelection(0);
            refreshLayout.startRefreshing();
            refreshListener.onRefresh(refreshLayout);
            flushStatistics("onRefresh");
        }
    }

    private void registerEventBus() {
        EventBus.getDefault().registerSticky(this);
    }

    private void unregisterEventBus() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Listens for the login and logout broadcasts handled by UserStateReceiver; the receiver is
     * unregistered in onDestroyView.
     */
    private void registerUserReceiver() {
        userReceiver = new UserStateReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.zaltatro.android.user_login_success");
        intentFilter.addAction("com.zaltatro.android.user_logout");
        BroadcastHelper.registerReceiver(userReceiver, intentFilter);
    }

    private void unregisterUserReceiver() {
        if (userReceiver != null) {
            BroadcastHelper.unregisterReceiver(userReceiver);
            userReceiver = null;
        }
    }

    /**
     * Both the float head and the red-packet entrance track the same anchor views.
     */
    public void onAnchorViewChanged(View view) {
        if (headHelper != null) {
            headHelper.trackView(view);
        }
        if (floatingHelper != null) {
            floatingHelper.addAnchorView(view);
        }
    }

    @Override
    public View getScrollableView() {
        return listView;
    }

    /**
     * Asks the media module for streams of the rooms in the visible range, after releasing their
     * preload layouts; an empty range sends nothing.
     */
    private void requestBatchStream() {
        if (refreshLayout == null || refreshLayout.getRefreshableView() == null) {
            return;
        }
        if (liveDataManager == null) {
            return;
        }

        int start = refreshLayout.getRefreshableView().getFirstVisiblePosition();
        int end = refreshLayout.getRefreshableView().getLastVisiblePosition();

        final List<Integer> gameRoomIds =
                roomListHelper.getRoomIdsInRange(start, end);
        if (gameRoomIds.size() == 0) {
            return;
        }

        // Layouts are released only when a stream requester exists.
        if (PreloadManager.getInstance().getStreamRequester() != null) {
            PreloadManager.getInstance().getStreamRequester().releaseLayouts(gameRoomIds);
        }

        FanxingMediaWrapper.getInstance().execute(

                new Action1<IFanxingMediaModule>() {
                    @Override
                    public void call(IFanxingMediaModule iFanxingMediaModule) {
                        iFanxingMediaModule.getBatchStream(getActivity(),
                                0, gameRoomIds);
                    }
                }
                ,
                new SimpleErrorAction1());
    }

    /**
     * Loads the module asynchronously and asks it for the download list; errors go to
     * EmptyErrorAction1.
     */
    public void initLazyServices() {
        FanxingModule.getInstanceAsynchronous()
                .subscribe(new Action1<IFanxingTargetWrapperManager>() {
                               @Override
                               public void call(IFanxingTargetWrapperManager
                                                        iFanxingTargetWrapperManager) {
                                   iFanxingTargetWrapperManager.getFanxingTargetWrapper().getDownloadList();
                               }

                           }
                        , new EmptyErrorAction1());
    }

    /**
     * 关注某人
     *
     * @param event
     */
    public void onEventMainThread(AboutMeEvent event) {
        if (event == null) {
            return;
        }

        // event.roomid is the id handed to FollowManager. When recommend-page requests are
        // disabled, the list reloads to show the new follow state.
        long userId = event.roomid;

        if (event.isAboutme) {
            FollowManager.getInstance().addFollow(userId);
        } else {
            FollowManager.getInstance().removeFollow(userId);
        }

        if (!HostConfig.isRecommendPageRequestEnabled()) {
            liveDataManager.setListVisibility(false, false);
        }
    }

    /**
     * Only positive ids change follow state; a follow state of 1 adds and anything else removes.
     * The list reload follows the same rule as AboutMeEvent.
     */
    public void onEventMainThread(MobileFollowRoomIdEvent event) {
        if (event == null) {
            return;
        }

        long userId = event.mUserId;

        if (userId > 0L) {
            if (event.mFollowState == 1) {
                FollowManager.getInstance().addFollow(userId);
            } else {
                FollowManager.getInstance().removeFollow(userId);
            }
        }

        if (!HostConfig.isRecommendPageRequestEnabled()) {
            liveDataManager.setListVisibility(false, false);
        }
    }

    /**
     * Forwards the login to the module once it has loaded; a null module is skipped.
     */
    public void onEventMainThread(KGLoginSuccessEvent event) {
        if (event == null) {
            return;
        }

        FanxingModule.getInstanceAsynchronous().subscribe(new Action1<IFanxingTargetWrapperManager>() {
            @Override
            public void call(IFanxingTargetWrapperManager iFanxingTargetWrapperManager) {
                if (iFanxingTargetWrapperManager == null) {
                    return;
                }
                iFanxingTargetWrapperManager.getFanxingTargetWrapper().kgLoginSuccessHandle(KGCommonApplication.getContext());
            }
        }, new EmptyErrorAction1());
    }

    /**
     * Forwards the logout to the module once it has loaded; a null module is skipped.
     */
    public void onEventMainThread(LogoutSuccessEvent event) {
        if (event == null) {
            return;
        }

        FanxingModule.getInstanceAsynchronous().subscribe(new Action1<IFanxingTargetWrapperManager>() {
            @Override
            public void call(IFanxingTargetWrapperManager iFanxingTargetWrapperManager) {
                if (iFanxingTargetWrapperManager == null) {
                    return;
                }
                iFanxingTargetWrapperManager.getFanxingTargetWrapper().kgLogoutSuccessHandle(KGCommonApplication.getContext());
            }
        }, new EmptyErrorAction1());
    }

    /**
     * Ignored once the fragment is no longer alive or has lost its activity.
     */
    public void onEventMainThread(GetBatchStreamEvent event) {
        if (!isAlive() || getActivity() == null) {
            return;
        }
        requestBatchStream();
    }

    /**
     * Returns null until the list and its delegate exist.
     */
    @Override
    public List<GifItem> getVisibleGifItems() {
        if (roomListHelper == null || listView == null) {
            return null;
        }
        List<GifItem> items = roomListHelper.getGifItems(listView);
        return items;
    }

    /**
     * Applies the polled states, requests the next round for the visible rooms with the current
     * states, flags the official recommend block for reload when it is near and the list is idle,
     * and after a fresh load hands the states to the model once.
     */
    private void updatePkStates(List<PKStateEntity> entities) {
        adapter.updatePkStates(entities);
        int start = listView.getFirstVisiblePosition();
        int end = listView.getLastVisiblePosition();
        pkStateHelper.requestPkStates(roomListHelper.getRoomIdsInRange(start, end), adapter.getPkStates());

        if (recommendHelper != null && !scrolling) {
            if (nearRecommend) {
                if (DebugLog.isDebug()) {
                    DebugLog.log("pxfd-official_recommend", "try to refresh");
                }

                recommendHelper.setLoaded(false);
            }
        }

        if (needDispatch) {
            liveDataManager.bindRequest2(adapter.getPkStates());
            needDispatch = false;
        }
    }

    /**
     * Combines header items (when includeHeaderItems is set) with the visible rows and gives them
     * to the exposure reporter for this flavour.
     */
    private void flushExposureItems() {
        if (exposureTracker == null || roomListHelper == null) {
            return;
        }

        List items = new ArrayList<>();
        if (includeHeaderItems) {
            items.addAll(roomListHelper.getExposureItems());
        }
        List<ExposureReporter.ExposureItem> list = roomListHelper.getVisibleExposureItems(listView);
        if (list != null) {
            items.addAll(list);
        }

        exposureTracker.updateItems(items, fromOut);
    }

    public void startTrack() {
        visibleStartTime = SystemClock.elapsedRealtime();
    }

    /**
     * Example: shown at 10000 ms and hidden at 42500 ms of elapsedRealtime reports "32500" for the
     * flavour.
     */
    public void reportStopTime() {
        String tabType = fromOut ? "splendid" : "live";
        String stopTime = String.valueOf(SystemClock.elapsedRealtime() - visibleStartTime);
        UmsAgent.onEventWithTwoParams(KGCommonApplication.getContext(),
                "fx_live_tab_list_stop_time", null, tabType, stopTime);
    }

    /**
     * Page visibility resumes or clears GIF playback; nothing happens before the GIF player
     * exists.
     */
    private void setExposureActive(boolean visible) {
        if (gifPlayer != null) {
            if (visible) {
                startGifUpdate();
            } else {
                stopGif();
            }
        }
    }

    /**
     * Preloads only the URL of the first entry the map's iterator returns; an empty map preloads
     * nothing.
     */
    private void updateGifSource() {
        if (liveDataManager == null || gifPlayer == null) {
            return;
        }
        Map<String, String> gifs = liveDataManager.getGifMap();

        if (CollectionUtils.isEmpty(gifs)) {
            return;
        }
        Map.Entry<String, String> entry = gifs.entrySet().iterator().next();
        String url = entry.getValue();
        gifPlayer.preload(url);
    }

    /**
     * GIFs stay paused while scrolling or pulling; scroll idle and pull reset call this again.
     */
    private void startGifUpdate() {
        if (scrolling || pulling) {
            return;
        }
        if (gifPlayer != null) {
            gifPlayer.resumeAll();
        }
    }

    private void stopGif() {
        if (gifPlayer != null) {
            gifPlayer.clearAll();
        }
    }

    /**
     * Shows the empty state and hides both the loading view and the list.
     */
    private void showEmptyState() {
        if (categoryView != null) {
            categoryView.showEmpty("暂无直播主播", true);
        }
        if (loadingAnim != null) {
            loadingAnim.hide();
        }
        onEnter2();
        loadingView.setVisibility(View.GONE);
        refreshLayout.setVisibility(View.GONE);
    }

    private void hideCategoryLoading() {
        if (categoryView != null) {
            categoryView.hide();
        }
    }

    /**
     * Shows the model's tip text in the error state, or an empty hint before the model exists, and
     * hides the loading views and the list.
     */
    private void showCategoryError2() {
        if (categoryView != null) {
            String hint = liveDataManager != null ? liveDataManager.getTipText() : "";

            categoryView.showError(hint);
        }
        if (loadingAnim != null) {
            loadingAnim.hide();
        }
        loadingView.setVisibility(View.GONE);
        refreshLayout.setVisibility(View.GONE);
    }

    /**
     * Hides the list and loading views and reports the error to the load-state tracker, with a
     * different hint depending on whether any network is connected.
     */
    private void showNetworkError() {
        if (loadingAnim != null) {
            loadingAnim.hide();
        }
        hideCategoryLoading();
        loadingView.setVisibility(View.GONE);
        refreshLayout.setVisibility(View.GONE);
        String hint = !DisplayUtil.isNetworkConnected(getContext()) ? "无法连接网络，轻触屏幕重试" :
                "加载失败，轻触屏幕重试";
        onError(0, hint);
    }

    /**
     * Only the non-fromOut page, with push disabled, an attached activity and the dialog not yet
     * shown, opens the push dialog.
     */
    public void onEventMainThread(FxOpenPushDialogEvent event) {
        if (fromOut) {
            return;
        }
        if (FanxingUtils2.getInstance(KGCommonApplication.getContext()).isPushEnabled()) {
            return;
        }
        if (getActivity() == null) {
            return;
        }
        if (PushState.dialogShown) {
            return;
        }
        PushOpenHelper.openPushDialog(this, this);
    }

    /**
     * Request code 1000 with push enabled opens the gift; the report maps 1000 to "0", 1001 to "1"
     * and any other code to "".
     */
    public void onEventMainThread(FxOpenPushGiftEvent event) {
        if (fromOut) {
            return;
        }

        boolean pushEnabled = FanxingUtils2.getInstance(KGCommonApplication.getContext()).isPushEnabled();
        if (pushEnabled) {
            if (event.getRequestCode() == 1000) {
                PushOpenHelper.openPushGift(this);
            }
        }
        String fx_result = (event.getRequestCode() == 1000) ? "0" :
                event.getRequestCode() == 1001 ? "1" : "";
        UmsAgent.onEventWithTwoParams(getActivity(), "fx_live_tab_push_frame_click_back", "", fx_result,
                pushEnabled ? "1" : "0");
    }

    /**
     * Clears preloaded rooms, then removes each visible room's entity and resets the player so
     * playback restarts for the visible cards.
     */
    private void reportFirstFrameExpose() {
        PreloadManager.getInstance().getPlayerControl().clearRooms();

        if (refreshLayout == null || refreshLayout.getRefreshableView() == null) {
            return;
        }
        if (liveDataManager == null) {
            return;
        }

        int start = refreshLayout.getRefreshableView().getFirstVisiblePosition();
        int end = refreshLayout.getRefreshableView().getLastVisiblePosition();

        List<Integer> gameIds = roomListHelper.getRoomIdsInRange(start, end);
        if (gameIds != null && !gameIds.isEmpty()) {
            for (int roomId : gameIds) {
                PreloadManager.getInstance().getPlayerControl().removeEntity(roomId);
            }
            PreloadManager.getInstance().getPlayerControl().resetPlayer();
        }
    }

    /**
     * Reports the click with both the room's index in the adapter's room id list and the tapped
     * position; a room not in that list isn't reported.
     */
    private void reportRecommendBi(RoomItem item, int position) {
        if (adapter == null) {
            return;
        }
        String type = fromOut ? "kgspld" : "kgkan";

        PKStateEntity pkState = adapter.getPkStates().get(item.roomId);
        List<Integer> roomIds = adapter.getRoomIds();

        if (roomIds == null || roomIds.isEmpty()) {
            return;
        }
        int index = roomIds.indexOf(item.roomId);

        if (index < 0) {
            return;
        }

        BaseRoomBiExtra extra = new BaseRoomBiExtra();

        extra.setPkStateEntity(pkState);
        extra.setListPageType(type);
        extra.setRecomJson(item.getRecomJson());
        RoomBiReporter.reportRoomClickWithIndexes("hmpg",
                item, index, position, extra);
    }

    /**
     * 主框架tab回到本页
     *
     * @param active
     */
    @Override
    public void onEnterRoomTab(int active) {
        // Queues a room exposure report unless one is pending; mode 1 becomes recommend dialog
        // mode 2, other values pass through.
        setPkStateDelay(0L);
        if (adapter != null && adapter.hasHeaderView()) {
            if (active == 1) {
                adapter.showRecommendDialog(2);
            } else {
                adapter.showRecommendDialog(active);
            }
        }
    }

    /**
     * A report that is already queued keeps its original delay; a second request neither
     * duplicates nor reschedules it.
     */
    private void setPkStateDelay(long delay) {
        if (uiHandler == null) {
            return;
        }

        if (uiHandler.hasMessages(FragmentHandler.REPORT_ROOM_ITEM_EXPO)) {
            return;
        }
        Message message = uiHandler.obtainMessage(FragmentHandler.REPORT_ROOM_ITEM_EXPO);
        uiHandler.sendMessageDelayed(message, delay);
    }

    /**
     * Reports BI exposure for every room in the visible data range, using the same header shift as
     * reportExposure, then saves the map and adds the rooms to the classify alert's exposure set.
     */
    private void reportRoomExpo() {
        if (!(listView == null || adapter == null || !isOnStackTop() || !isTabSelected())) {
            String type = fromOut ? "kgspld" : "kgkan";
            int start = listView.getFirstVisiblePosition();
            int end = listView.getLastVisiblePosition();

            if (start >= 0 && end >= 0) {
                int headerCount = listView.getHeaderViewsCount();
                if (headerCount > 0) {
                    start -= headerCount;
                    end -= headerCount;

                    if (start < 0) {
                        start = 0;
                    }
                }

                HashMap<RoomItem, Integer> roomIndexMap = adapter.getRoomsInRange(start, end);
                RoomBiReporter.submitRoomIndexMap(roomIndexMap);

                for (Map.Entry<RoomItem, Integer> entry : roomIndexMap.entrySet()) {
                    RoomItem room = entry.getKey();
                    int index = entry.getValue();
                    PKStateEntity pkState = adapter.getPkStates().get(room.roomId);
                    BaseRoomBiExtra extra = new BaseRoomBiExtra();

                    extra.setListPageType(type);
                    extra.setPkStateEntity(pkState);
                    extra.setRecomJson(room.getRecomJson());
                    RoomBiReporter.reportRoomExpoByCid("hmpg", room, index, extra);
                }
                RoomBiReporter.saveRoomIndexMap(roomIndexMap);

                if (fromOut) {
                    DebugLog.log(RoomBiReporter.TAG, "相关 live onBiRoomExpo->" + roomIndexMap.size());
                } else {
                    DebugLog.log(RoomBiReporter.TAG, "看 live onBiRoomExpo->" + roomIndexMap.size());
                }
                ClassifyAlertManager.getInstance().addExposureRooms(fromOut, roomIndexMap.keySet());
            }
        }
    }

    /**
     * A null last-visible fragment is replaced by this one before the call is passed on.
     */
    @Override
    public void onFragmentResume(boolean isRestore, boolean isFirstVisible, AbsFrameworkFragment
            lastVisibleFragment) {
        if (loadStateView != null) {
            loadStateView.onFragmentResume(isRestore, isFirstVisible, lastVisibleFragment == null
                    ? this : lastVisibleFragment);
        }
    }

    /**
     * Uses the load-state tracker when it exists and falls back to the plain load-failure view.
     */
    @Override
    public void onError(int errorCode, String msg) {
        if (loadStateView != null) {
            loadStateView.onError(errorCode, msg);
        } else {
            if (loadFailView != null) {
                loadFailView.onLoadFailed();
            }
        }
    }

    /**
     * Marks content as shown through the tracker, or through the load-failure view when no tracker
     * exists.
     */
    @Override
    public void onEnter2() {
        if (loadStateView != null) {
            loadStateView.onEnter();
        } else {
            if (loadFailView != null) {
                loadFailView.onContentShown();
            }
        }
    }

    /**
     * A pending toast is shown once, 5 dp below the top of this page's view minus the status bar;
     * e.g. view top 300, status bar 72 and 5 dp of 15 give 243. Without a positive offset it is
     * centred.
     */
    @Override
    public void onLeave() {
        if (loadStateView != null) {
            loadStateView.onLeave();
        }
        if (pendingToast) {
            pendingToast = false;
            View view = getView();
            int yOffset;
            if (view != null) {
                int[] location = new int[2];
                view.getLocationOnScreen(location);
                yOffset = location[1] - DisplayUtils.getStatusBarHeight(KGApplication.getContext())
                        + DisplayUtil.dp2px(KGApplication.getContext(), 5.0F);
                if (DebugLog.enabled) {
                    DebugLog.log("REQ-9317_toast", "YOffset：" + yOffset);
                }
            } else {
                yOffset = 0;
            }
            LayoutInflater li =
                    (LayoutInflater) KGApplication.getContext()
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = li.inflate(com.zaltatro.android.remix.R.layout.tg,
                    null);
            TextView toastText = (TextView) layout.findViewById(com.zaltatro.common.R.id.message);
            toastText.setText("已为你更新推荐内容");
            if (yOffset > 0) {
                ToastUtils.showViewWithGravity(KGApplication.getContext(), layout, Gravity.TOP, 0,
                        yOffset, com.zaltatro.android.remix.R.drawable.aqr);
            } else {
                ToastUtils.showView(KGApplication.getContext(), layout, Gravity.CENTER,
                        com.zaltatro.android.remix.R.drawable.aqr);
            }
        }
    }

    /**
     * The choose-star hint is hidden when the event's flag is false.
     */
    public void onEventMainThread(FlagEvent event) {
        if (event != null) {
            if (liveCardHelper != null) {
                liveCardHelper.setHintHidden(!event.flag);
            }
        }
    }

    public void onEventMainThread(ClassifyBtnChangeEvent event) {

    }

    /**
     * Only resume and pause matter: currentActivity holds the resumed activity and is cleared when
     * any activity pauses.
     */
    private class ActivityTracker implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            currentActivity = activity;
        }

        @Override
        public void onActivityPaused(Activity activity) {
            currentActivity = null;
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }

    /**
     * Holds the fragment through a weak reference, so queued messages don't keep it alive; a
     * collected fragment makes every message a no-op.
     */
    private static class FragmentHandler extends SafeHandler {

        private WeakReference<KanLiveFragment> fragmentRef;

        public static final int AUTO_REFRESH = 103;

        public static final int UPDATE_PK_STATES = 29;

        public static final int LiveRoomExposure = 19913;

        public static final int REPORT_ROOM_ITEM_EXPO = 320;

        public static final int FLUSH_EXPOSURE = 102;

        public static final int AUTO_HIDE_NO_PK_HINT = 106;

        public static final int REQUEST_BATCH_STREAM = 101;

        public FragmentHandler(KanLiveFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            if (fragmentRef == null || fragmentRef.get() == null) {
                return;
            }
            KanLiveFragment liveFragment = fragmentRef.get();
            switch (msg.what) {
                // Skipped while scrolling; scroll idle re-arms the countdown. hiddenSince is
                // cleared so autoRefresh reloads.
                case AUTO_REFRESH:
                    if (liveFragment.scrolling) {
                        break;
                    }

                    liveFragment.hiddenSince = 0L;
                    removeMessages(AUTO_REFRESH);
                    liveFragment.autoRefresh();
                    break;

                // The list in msg.obj is cast unchecked to PKStateEntity items.
                case UPDATE_PK_STATES:
                    liveFragment.updatePkStates((List<PKStateEntity>) msg.obj);
                    break;
                case AUTO_HIDE_NO_PK_HINT:
                    liveFragment.hideNoPkHint();
                    liveFragment.exposeHeaderIfVisible(false);
                    break;
                // Uploads the visible room items and queues an exposure reporter refresh 300 ms
                // later.
                case LiveRoomExposure:
                    if (liveFragment != null && liveFragment.roomListHelper != null) {
                        FxLog.d("zhangq", "handleMessage: kan live fragment");
                        ExposureUploader.uploadItems(liveFragment.roomListHelper.getVisibleItems
                                (liveFragment.listView, liveFragment.fromOut));
                        sendEmptyMessageDelayed(FLUSH_EXPOSURE, 300L);
                    }
                    break;
                case REPORT_ROOM_ITEM_EXPO:
                    liveFragment.reportRoomExpo();
                    break;
                case FLUSH_EXPOSURE:
                    liveFragment.flushExposureItems();
                    break;
                // Dropped if a scroll started after the message was queued.
                case REQUEST_BATCH_STREAM:
                    if (!liveFragment.scrolling) {
                        liveFragment.requestBatchStream();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Login reloads the list and, on the non-fromOut page while the top fragment's main tab is 98,
     * shows the sign notice. Logout resets user, balance and recharge state, clears and reloads
     * the rooms, and asks this flavour to hide the classify button.
     */
    private class UserStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.zaltatro.android.user_login_success".equals(action)) { //登录成功
                liveDataManager.setListVisibility(false, false);
                AbsFrameworkFragment topFragment = FragmentLauncher.getTopFragment();
                if (topFragment != null &&
                        topFragment.getMainFragmentContainer() != null &&
                        !fromOut && topFragment.getMainFragmentContainer().getTab() == 98) {
                    LiveListNavigator.showSignNotice(getActivity());
                }
            } else if ("com.zaltatro.android.user_logout".equals(action)) { //登出
                UserManager.logout();
                GlobalUser.setCoinBalance(0.0);
                RechargeManager.reset(null);
                CommonStats.getInstance().setStat(20001, false);
                if (liveDataManager != null) {
                    liveDataManager.clearRooms();
                    liveDataManager.setListVisibility(false, false);
                }
                if (DebugLog.enabled) {
                    DebugLog.log("REQ-9317_logout", "logout isFromOut：" + fromOut);
                }
                EventBus.getDefault().post(new ClassifyBtnShowEvent(false, fromOut));
            }
        }
    }
}
