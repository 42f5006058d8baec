package com.zaltatro.android.mv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.common.widget.MvSelectDialog;
import com.zaltatro.android.mv.widget.ScrollScaleRelativeLayout;
import com.zaltatro.android.voicehelper.DriveModeFragment;
import com.zaltatro.common.base.AbsFrameworkActivity;
import com.zaltatro.common.base.ViewPager;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.player.base.PlayerEventAdapter;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.swipeTab.SwipeTabView;
import com.zaltatro.common.swipeTab.SwipeViewPage;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.SystemUtils;
import com.zaltatro.common.widget.KGTransImageButton;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.ktv.android.common.widget.KtvScrollableLayout;
import com.zaltatro.ktv.android.common.widget.ScrollableHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 * The MV playback page. It plays an optional ad and then the MV, and handles quality switching,
 * the comment tab and mobile-data flow prompts. Player callbacks and broadcasts are routed into
 * the UI mostly through uiHandler.
 */
@com.zaltatro.common.base.page.PageId(value = 871081135)
@com.zaltatro.common.base.uiframe.FragmentConfig(value = 5)
public class ChildMVPlaybackFragment extends ChildMVLazyInitFragment implements com.zaltatro.android.mv.list.MvListContract.IView,
        com.zaltatro.android.mv.player.MvPlayerContract.PlayerStateCallback, com.zaltatro.android.mv.comment.MvCommentContract.CommentView,
        com.zaltatro.android.mv.fanxing.FanxingQuery.QueryCallback, ScrollScaleRelativeLayout.OnScaleListener, DriveModeFragment,
        ViewPager.OnPageChangeListener, SwipeViewPage.PageScrollListener, KtvScrollableLayout.OnScrollListener,
        ScrollableHelper.ScrollableContainer {
    public static boolean sAutoPlay = true;
    /**
     * sBufferMonitor is static and is used without a null check by the pause and buffering
     * callbacks whenever monitorDisabled is false. It must exist before playback events arrive.
     */
    private static MvBufferMonitor sBufferMonitor;
    private static boolean sPlayPending;
    private static boolean sResumeOnReturn;
    /**
     * Static, so it is shared by every instance. onPlay hands this holder to the player as the
     * display.
     */
    public static SurfaceHolder surfaceHolder;
    public int startPosition;
    public com.zaltatro.android.mv.fanxing.FanxingHelper fanxingHelper;
    public int videoWidth;
    public int videoHeight;
    protected boolean fullScreen;
    com.zaltatro.common.base.FlowTipController flowTipController;
    MemberFlowController memberFlowController;
    com.zaltatro.android.netmusic.discovery.flow.zone.moments.ui.adapter.MomentsQualityAdapter momentsAdapter;
    ListView commentListView;
    private MvSelectDialog mvSelectDialog;
    private SwipeTabView swipeTabView;
    private SwipeViewPage swipeViewPage;
    private View bottomBar;
    private boolean landscapeLayoutPending;
    private boolean progressPaused;
    private boolean isShortVideo;
    private VolumePopup volumePopup;
    private com.zaltatro.android.ad.entity.AdInfo adInfo;
    private com.zaltatro.android.mv.util.BufferingListener bufferingListener;
    private boolean portraitLayoutPending;
    AbsFrameworkActivity activity;
    private com.zaltatro.android.mv.list.MvListContract.Presenter mvListPresenter;
    private MvModule.FollowPresenter followPresenter;
    private MvModule.UserPresenter userPresenter;
    private ViewGroup commentContainer;
    private boolean isFinishRequested;
    private boolean isNeedAutoResume;
    private com.zaltatro.android.mv.model.MvAdResponse.AdData adData;
    private long firstPrepareTime;
    private boolean networkChanged;
    private int errorDialogType;
    private long loadStartTime;
    protected KGTransImageButton backButton;
    private final String placeholderText;
    /**
     * The handlers switch on literal numbers; these fields hold the same values.
     * MSG_SHOW_ERROR_DIALOG and MAIN_MSG_UNPUBLISHED are both 15 but belong to different handlers.
     */
    private final int MSG_REFRESH_UI;
    private final int MSG_UPDATE_PROGRESS;
    private final int MSG_SHOW_MV_INFO;
    private final int MSG_PLAY_MV;
    private final int MSG_STOP_MV;
    private final int PLAY_STATE_IDLE;
    private final int PLAY_STATE_BUFFERING;
    private final int PLAY_STATE_PLAYING;
    private final int PLAY_STATE_PAUSED;
    private final int MSG_SHOW_ERROR_DIALOG;
    private final int MSG_HIDE_BUFFERING_TIP;
    private final int MSG_RESTART_PLAY;
    private final int MSG_HIDE_TIP;
    private final int MSG_TOGGLE_PLAY;
    private final int MSG_UPDATE_ORIENTATION;
    private final int MSG_SWITCH_FULL_SCREEN;
    private final int MSG_UPDATE_QUALITY_LABEL;
    private final int MSG_HIDE_QUALITY_TIP;
    private final int MSG_SLOW_BUFFERING;
    private final int MSG_QUALITY_SWITCHED;
    private final int MSG_AD_FINISHED;
    private final int MSG_PLAY_TIMEOUT;
    private final int MSG_AD_STALL_TIMEOUT;
    private final int MSG_AD_PLAY_TIMEOUT;
    private final int MAIN_MSG_REFRESH;
    private final int MAIN_MSG_CLEAR_FOCUS;
    private final int MAIN_MSG_UNPUBLISHED;
    private final Random random;
    private final Object lock;
    public boolean needRetry;
    public boolean isPortraitVideo;
    public com.zaltatro.android.mv.model.MvFavoriteInfo.Counter favoriteCounter;
    public boolean isFullscreen;
    protected MV currentMV;
    protected boolean autoPlayPending;
    protected boolean isStopped;
    protected int retryCount;
    protected boolean waitingForNetwork;
    protected boolean hasStarted;
    protected boolean isPlayingAd;
    protected boolean isBuffering;
    protected boolean allowAutoPlay;
    protected boolean isAudioOnly;
    boolean isMobileAllowed;
    String apmParam;
    boolean isNewBundle;
    boolean isLoadingRecommend;
    List<MvModule> moduleList;
    private int currentIndex;
    private int previousIndex;
    private int currentTab;
    private boolean isFirstLoad;
    private boolean commentsVisible;
    private boolean embedded;
    private boolean hasLocalFile;
    private boolean commentTabShown;
    private boolean noAutoContinue;
    private boolean recommendEnabled;
    private boolean cacheOrDownloaded;
    private boolean isCacheChecked;
    private ArrayList<MV> historyList;
    private long lastHistoryTime;
    private boolean downloadRequested;
    private boolean downloadChecked;
    private boolean needReplay;
    private boolean isOpenFileFailed;
    private MainHandler mainHandler;
    private long lastSwitchTime;
    private long endTime;
    private long pendingSeekTime;
    private ListView leftListView;
    private ListView rightListView;
    private com.zaltatro.android.mv.adapter.MvPlaylistAdapter playlistAdapter;
    private final SwipeTabView.OnTabSelectedListener tabSelectedListener;
    private com.zaltatro.common.dialog8.ConfirmDialog confirmDialog;
    private HashMap<String, Boolean> downloadStatusMap;
    private boolean isReloading;
    private boolean qualitySwitching;
    private boolean isReplayFromCache;
    private boolean isPreparing;
    private boolean retryAllowed;
    private boolean hasRelatedPlayList;
    private boolean retryRequested;
    private boolean detailsRequested;
    private boolean isFromRelative;
    private ArrayList<MV> recommendList;
    private ArrayList<MV> playlist;
    private boolean detailsLoading;
    private boolean commentPanelOpen;
    private boolean hasComments;
    private long adStartTime;
    private boolean autoRotateEnabled;
    private boolean isAdReady;
    private boolean isNetworkSwitched;
    private boolean isPendingNetworkChange;
    private boolean isInitialNetworkEvent;
    private boolean isFirstResume;
    private com.zaltatro.android.app.common.comment.helper.CommentParams commentHelper;
    private com.zaltatro.android.denpant.controller.DenpantController denpantController;
    private long enterTime;
    private boolean isOnChangeOrientation;
    private int[] screenSize;
    private boolean hasSidebar;
    private boolean isFirstVisible;
    private boolean isFlowPending;
    private boolean isMemberFlow;
    private boolean isDialogShown;
    private boolean isAdSkipped;
    private boolean isPaused;
    private boolean viewDestroyed;
    private boolean isBackgrounded;
    private Integer pendingSeek;
    private boolean isSeeking;
    private int lastQuality;
    private boolean dismissedByUser;
    private ContentObserver settingsObserver;
    private Set<MV> favoriteMvs;
    private com.zaltatro.common.advert.AdRequest adRequest;
    private boolean skipPlayOnBufferEnd;
    private SparseArray<Drawable> drawableCache;
    private long cacheLoadDuration;
    private long cacheLoadStart;
    private long cachedBytes;
    /**
     * volatile, so a write on one thread is seen by reads on other threads.
     */
    private volatile boolean isPlayerActive;
    private boolean isBufferSkipped;
    private volatile int syncState;
    private boolean isSlowBuffering;
    private long lastCompletionTime;
    private boolean isPlayingLocal;
    private InstructionHandler instructionHandler;
    private boolean playAfterSeek;
    private int currentTarget;
    private int bufferStep;
    private int bufferTarget;
    private int bufferPercent;
    private PowerManager.WakeLock wakeLock;
    private boolean isHeadsetPlugged;
    private boolean feeAccepted;
    private boolean isCompletionPending;
    private boolean controlsHidden;
    private KGRecyclerView.OnItemClickListener recyclerItemClickListener;
    private boolean monitorDisabled;
    private boolean isAudioFocusLost;
    private boolean isMuted;
    private boolean adSeekPending;
    private int seekPercent;
    private int volumeState;
    private final PopupWindow.OnDismissListener volumeDismissListener;

    /**
     * All listeners and handlers are built here. The only environment read is the screen size,
     * taken through the application context so it works before the fragment is attached.
     */
    public ChildMVPlaybackFragment() {
        placeholderText = "SOME_SAMPLE_TEXT";
        MSG_REFRESH_UI = 1;
        MSG_UPDATE_PROGRESS = 2;
        MSG_SHOW_MV_INFO = 4;
        MSG_PLAY_MV = 5;
        MSG_STOP_MV = 6;
        PLAY_STATE_IDLE = 1;
        PLAY_STATE_BUFFERING = 2;
        PLAY_STATE_PLAYING = 3;
        PLAY_STATE_PAUSED = 4;
        MSG_SHOW_ERROR_DIALOG = 15;
        MSG_HIDE_BUFFERING_TIP = 17;
        MSG_RESTART_PLAY = 16;
        MSG_HIDE_TIP = 18;
        MSG_TOGGLE_PLAY = 24;
        MSG_UPDATE_ORIENTATION = 25;
        MSG_SWITCH_FULL_SCREEN = 26;
        MSG_UPDATE_QUALITY_LABEL = 31;
        MSG_HIDE_QUALITY_TIP = 32;
        MSG_SLOW_BUFFERING = 36;
        MSG_QUALITY_SWITCHED = 37;
        MSG_AD_FINISHED = 38;
        MSG_PLAY_TIMEOUT = 39;
        MSG_AD_STALL_TIMEOUT = 40;
        MSG_AD_PLAY_TIMEOUT = 41;
        MAIN_MSG_REFRESH = 13;
        MAIN_MSG_CLEAR_FOCUS = 14;
        MAIN_MSG_UNPUBLISHED = 15;
        random = new Random();
        lock = new Object();
        needRetry = false;
        isPortraitVideo = false;
        favoriteCounter = null;
        isFullscreen = false;
        currentMV = null;
        autoPlayPending = false;
        isStopped = false;
        retryCount = 0;
        waitingForNetwork = false;
        hasStarted = false;
        // The fragment starts in ad mode. The first message 38 with arg1 0 therefore ends the ad
        // phase, unless a skip path has already cleared this flag.
        isPlayingAd = true;
        isBuffering = false;
        allowAutoPlay = true;
        isAudioOnly = false;
        isMobileAllowed = false;
        apmParam = null;
        isNewBundle = false;
        isLoadingRecommend = false;
        moduleList = new ArrayList<>();
        // -1 means no playlist position yet. Message 49 advances from here.
        currentIndex = -1;
        previousIndex = 0;
        currentTab = 0;
        isFirstLoad = false;
        commentsVisible = false;
        embedded = false;
        hasLocalFile = false;
        commentTabShown = false;
        noAutoContinue = false;
        recommendEnabled = true;
        cacheOrDownloaded = false;
        isCacheChecked = false;
        historyList = null;
        lastHistoryTime = 0L;
        downloadRequested = false;
        downloadChecked = false;
        needReplay = false;
        isOpenFileFailed = false;
        mainHandler = null;
        lastSwitchTime = 0L;
        endTime = 0L;
        pendingSeekTime = 0L;
        leftListView = null;
        rightListView = null;
        playlistAdapter = null;
        tabSelectedListener = new SwipeTabView.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int index) {
                // Tab 0 hides the comment container (8, View.GONE). Tab 1 shows it (0,
                // View.VISIBLE) and calls onCommentTabSelected. Any other index only moves the
                // indicator.
                if (index == 0) {
                    currentTab = 0;
                    swipeTabView.setCurrentItem(0);
                    swipeViewPage.setCurrentItem(0);
                    commentContainer.setVisibility(8);
                } else if (index == 1) {
                    currentTab = 1;
                    swipeTabView.setCurrentItem(1);
                    swipeViewPage.setCurrentItem(1);
                    commentContainer.setVisibility(0);
                    onCommentTabSelected();
                }
                swipeTabView.updateIndicator(index, 0.0F, 0);
            }
        };
        confirmDialog = null;
        downloadStatusMap = new HashMap<>();
        isReloading = false;
        qualitySwitching = false;
        isReplayFromCache = false;
        isPreparing = false;
        retryAllowed = false;
        hasRelatedPlayList = false;
        retryRequested = false;
        detailsRequested = false;
        isFromRelative = false;
        recommendList = new ArrayList<>();
        playlist = new ArrayList<>();
        detailsLoading = false;
        commentPanelOpen = false;
        hasComments = false;
        adStartTime = 0L;
        autoRotateEnabled = false;
        isAdReady = false;
        isNetworkSwitched = false;
        isPendingNetworkChange = false;
        // This pairs with the receiver: the first connectivity broadcast after registration is
        // swallowed.
        isInitialNetworkEvent = true;
        isFirstResume = false;
        commentHelper = null;
        denpantController = new com.zaltatro.android.denpant.controller.DenpantController();
        enterTime = 0L;
        isOnChangeOrientation = false;
        screenSize = SystemUtils.getScreenSize(KGApplication.getContext());
        hasSidebar = false;
        isFirstVisible = true;
        isFlowPending = false;
        isMemberFlow = false;
        isDialogShown = false;
        isAdSkipped = false;
        isPaused = false;
        viewDestroyed = false;
        isBackgrounded = false;
        pendingSeek = null;
        isSeeking = false;
        lastQuality = -1;
        dismissedByUser = false;
        settingsObserver = new ContentObserver(new com.zaltatro.framework.common.utils.stacktrace.StackTraceHandler()) {
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                boolean enabled = com.zaltatro.android.mv.util.RotationSettings.isAutoRotateOn(ChildMVPlaybackFragment.this.getApplicationContext());
                if (autoRotateEnabled != enabled) {
                    return;
                }
                // The field holds the inverse of the last setting read, so the body runs only when
                // the reading differs from the previous one. Sensor rotation is enabled only when
                // the new reading is on.
                autoRotateEnabled = !enabled;
                if (enabled) {
                    enableSensorRotation();
                }
            }
        };
        favoriteMvs = new HashSet<>();
        adRequest = null;
        skipPlayOnBufferEnd = false;
        drawableCache = new SparseArray<>();
        cacheLoadDuration = 0L;
        cacheLoadStart = 0L;
        cachedBytes = 0L;
        isPlayerActive = true;
        isBufferSkipped = false;
        syncState = 0;
        isSlowBuffering = false;
        lastCompletionTime = -1L;
        isPlayingLocal = false;
        instructionHandler = null;
        playAfterSeek = false;
        currentTarget = -1;
        bufferStep = 10;
        // bufferTarget copies bufferStep, so bufferStep must be assigned first; in the other order
        // it would copy 0. Here both start at 10.
        bufferTarget = bufferStep;
        bufferPercent = 0;
        wakeLock = null;
        isHeadsetPlugged = false;
        feeAccepted = false;
        isCompletionPending = false;
        controlsHidden = false;
        recyclerItemClickListener = new KGRecyclerView.OnItemClickListener() {
            public void handleItemClick(KGRecyclerView recyclerView, View view, int position, long id) {
                selectQuality(position);
                if (qualityPanel != null) {
                    qualityPanel.setVisibility(8);
                }
            }

            @Override
            public void onItemClick(KGRecyclerView recyclerView, View view, int position, long id) {
                // Data-collection failures are swallowed, so the click is always handled.
                try {
                    com.zaltatro.common.datacollect.DataCollector.getInstance().onItemClick(recyclerView, view, position, id);
                } catch (Throwable throwable) {}
                handleItemClick(recyclerView, view, position, id);
            }
        };
        monitorDisabled = false;
        isAudioFocusLost = false;
        isMuted = false;
        adSeekPending = false;
        seekPercent = -1;
        volumeState = 0;
        volumeDismissListener = new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // The popup reference is cleared on dismiss, so the next volume popup is created
                // afresh. The controls hide 1000 ms later.
                volumePopup = null;
                if (DebugLog.DEBUG) {
                    DebugLog.d("BLUE", "VolPopup onDismiss");
                }
                scheduleHideControls(1000);
                volumeState = SystemUtils.getVolumeState(ChildMVPlaybackFragment.this.getContext());
            }
        };
        bufferStartElapsed = 0L;
        bufferEndElapsed = 0L;
        seekCompleteTime = 0L;
        qualitySwitchStart = 0L;
        isQualityChosen = false;
        isUserChoseQuality = false;
        bytesRead = 0L;
        bufferStartPosition = 0;
        bufferCountMap = new SparseIntArray();
        bufferPositionMap = new SparseIntArray();
        tabOffset = 1;
        // actualIndex copies tabOffset, so tabOffset must be assigned first. Both start at 1.
        actualIndex = tabOffset;
        qualityItemClickListener = new AdapterView.OnItemClickListener() {
            public void handleItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every row view must carry an ItemTag. A missing or different tag fails the cast
                // or the field access.
                com.zaltatro.android.netmusic.discovery.flow.zone.moments.feed.holder.ItemTag tag = (com.zaltatro.android.netmusic.discovery.flow.zone.moments.feed.holder.ItemTag) view.getTag();
                onQualityItemClick(tag.data);
                hideQualityList();
            }

            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                try {
                    com.zaltatro.common.datacollect.DataCollector.getInstance().onItemClick(parent, view, position, id);
                } catch (Throwable throwable) {}
                handleItemClick(parent, view, position, id);
            }
        };
        uiHandler = new com.zaltatro.framework.common.utils.stacktrace.StackTraceHandler() {
            @Override
            public void handleMessage(Message message) {
                // Every message is dropped once the fragment is no longer alive. This also ends
                // the self-reposting loops of 2, 37 and 45.
                if (!isAlive()) {
                    return;
                }
                int what = message.what;
                switch (what) {
                    case 1:
                        refreshPlayerUI();
                        if (!isPlayingAd && fullScreen
                                && com.zaltatro.common.prefs.SettingPrefs.getInstance().isFullScreenGuideNeeded()) {
                            showGuide();
                            com.zaltatro.common.prefs.SettingPrefs.getInstance().setFullScreenGuideNeeded(false);
                        }
                        return;
                    case 2: {
                        // A destroyed view, a stopped player or a quality switch in progress ends
                        // the progress loop without rescheduling.
                        if (viewDestroyed || isStopped || qualitySwitching || !isAlive()) {
                            return;
                        }
                        int position = refreshProgress();
                        // keep the progress ticks aligned to whole seconds
                        if (!progressPaused && !isSeeking) {
                            // Example: at position 12,340 ms the next tick is posted in 660 ms,
                            // landing on 13,000. The loop pauses while paused or seeking and
                            // resumes when 2 is posted again.
                            sendMessageDelayed(obtainMessage(2), 1000 - position % 1000);
                        }
                        return;
                    }
                    case 3: {
                        if (DebugLog.DEBUG) {
                            DebugLog.print("ChildMVPlaybackFragment", "failview GET_MV_FAILED");
                        }
                        int reason = message.arg1;
                        // arg2 == 1 takes precedence over arg1: a general failure is reported as
                        // ErrorCode_3011 whatever the reason. Reason 2 is the only one mapped to
                        // the unpublished message; every other reason gives ErrorCode_3012.
                        boolean isGeneralFailure = message.arg2 == 1;
                        int shortMvError = com.zaltatro.common.R.string.get_shortmv_error;
                        if (isGeneralFailure) {
                            showLoadError(!isShortVideo ? com.zaltatro.common.R.string.get_mv_error : shortMvError);
                            if (com.zaltatro.common.environment.CommonEnvManager.isErrorReportEnabled()) {
                                reportDownloadStat(com.zaltatro.common.player.kgplayer.error.PlayErrorCode.ErrorCode_3011.getCode());
                            }
                            endApmPlayMV(com.zaltatro.common.player.kgplayer.error.PlayErrorCode.ErrorCode_3011);
                        } else if (reason == 2) {
                            showLoadError(isShortVideo ? com.zaltatro.common.R.string.get_shortmv_unpulish_error
                                    : com.zaltatro.common.R.string.get_mv_unpulish_error);
                            if (com.zaltatro.common.environment.CommonEnvManager.isErrorReportEnabled()) {
                                reportDownloadStat(com.zaltatro.common.player.kgplayer.error.PlayErrorCode.ErrorCode_3013.getCode());
                            }
                            endApmPlayMV(com.zaltatro.common.player.kgplayer.error.PlayErrorCode.ErrorCode_3013);
                            // This 15 goes to mainHandler, which has its own message numbers.
                            // There it matches MAIN_MSG_UNPUBLISHED, not MSG_SHOW_ERROR_DIALOG.
                            mainHandler.sendEmptyMessage(15);
                        } else {
                            showLoadError(!isShortVideo ? com.zaltatro.common.R.string.get_mv_error : shortMvError);
                            if (com.zaltatro.common.environment.CommonEnvManager.isErrorReportEnabled()) {
                                reportDownloadStat(com.zaltatro.common.player.kgplayer.error.PlayErrorCode.ErrorCode_3012.getCode());
                            }
                            endApmPlayMV(com.zaltatro.common.player.kgplayer.error.PlayErrorCode.ErrorCode_3012);
                        }
                        return;
                    }
                    case 4:
                        showMvInfo();
                        return;
                    case 15:
                        // An errorDialogType of 0 means no dialog type has been chosen, so nothing
                        // is shown.
                        if (errorDialogType != 0) {
                            createErrorDialog(errorDialogType).show();
                        }
                        return;
                    case 16:
                        restartPlayback();
                        return;
                    // 17 hides the buffering tip and then falls into 18, so hideTips runs twice
                    // and both tip views end up hidden. 8 is View.GONE.
                    case 17:
                        hideTips();
                        if (bufferingTipView != null) {
                            bufferingTipView.setVisibility(8);
                        }
                        // falls through
                    case 18:
                        hideTips();
                        if (tipView != null) {
                            tipView.setVisibility(8);
                        }
                        return;
                    case 24:
                        togglePlayPause();
                        return;
                    case 25:
                        updateOrientation();
                        return;
                    case 26:
                        switchFullScreen(true);
                        return;
                    case 31:
                        if (currentMV != null) {
                            updateQualityLabel(currentMV.getQuality());
                        }
                        return;
                    case 32:
                        if (qualitySwitchTip != null) {
                            qualitySwitchTip.setVisibility(8);
                        }
                        return;
                    case 36:
                        // Removing queued copies first makes repeated slow-buffering posts produce
                        // a single hint.
                        removeMessages(36);
                        isSlowBuffering = true;
                        showSlowBufferingHint();
                        return;
                    case 37:
                        // 37 polls every 500 ms until getPlayState() returns 3, the value of
                        // PLAY_STATE_PLAYING. There is no retry limit; only the isAlive check ends
                        // it early.
                        if (getPlayState() == 3) {
                            removeMessages(37);
                            showQualitySwitchedHint();
                            if (DebugLog.DEBUG) {
                                DebugLog.d("BLUE", "show quality switched");
                            }
                            return;
                        }
                        sendEmptyMessageDelayed(37, 500L);
                        if (DebugLog.DEBUG) {
                            DebugLog.d("BLUE", "delay to show quality switched in 500ms");
                        }
                        return;
                    case 38:
                        // The ad can end only if changeState(0) accepts the transition; otherwise
                        // the message is ignored.
                        if (!changeState(0)) {
                            return;
                        }
                        // the ad is over or skipped: start the MV itself
                        if (message.arg1 == 0) {
                            // ErrorCode_3000 is reported only while the ad is still marked as
                            // playing. Every skip path clears isPlayingAd before posting 38, so a
                            // skipped or failed ad never reports it.
                            if (isPlayingAd) {
                                endApmPlayMV(com.zaltatro.common.player.kgplayer.error.PlayErrorCode.ErrorCode_3000);
                            }
                            isPlayingAd = false;
                            DebugLog.print("mv-time",
                                    "y3 - y1 ==============" + (System.currentTimeMillis() - loadStartTime));
                            // isFromRelative keeps the already chosen currentMV instead of
                            // getCurrentMV(). It is consumed here, so it applies to one start
                            // only.
                            setAndPlayMV(isFromRelative ? currentMV : getCurrentMV(), true);
                            isFromRelative = false;
                            return;
                        }
                        // A nonzero arg1 starts playback from startPosition and leaves isPlayingAd
                        // unchanged.
                        playMV(startPosition);
                        return;
                    case 39:
                        checkPlayTimeout();
                        return;
                    case 40:
                    case 41:
                        if (isPlayingAd) {
                            if (DebugLog.DEBUG) {
                                DebugLog.print("BLUE", "\u5361\u987f\u8d85\u65f6\uff0c\u8df3\u8fc7\u5e7f\u544a");
                            }
                            isPlayingAd = false;
                            // A queued 38 is removed before a new one is posted. When several skip
                            // paths fire close together, the MV is still started only once.
                            uiHandler.removeMessages(38);
                            uiHandler.obtainMessage(38, 0, 0).sendToTarget();
                        }
                        return;
                    case 42:
                        // Only the first ad info is stored. Later 42 messages only retry showing
                        // that same ad while the select dialog is open.
                        if (!isAdReady) {
                            isAdReady = true;
                            adInfo = (com.zaltatro.android.ad.entity.AdInfo) message.obj;
                        }
                        if (mvSelectDialog != null && adInfo != null && mvSelectDialog.isShowing()) {
                            if (DebugLog.DEBUG) {
                                DebugLog.print("ad_show", "\u5e7f\u544a\u5c55\u73b0\u4e00\u6b21");
                            }
                            mvSelectDialog.setAdCallback(ChildMVPlaybackFragment.this);
                            mvSelectDialog.showAd(adInfo);
                        }
                        return;
                    case 44:
                        com.zaltatro.android.netmusic.musicstore.MusicStoreHelper.open(ChildMVPlaybackFragment.this.getActivity());
                        hideTips();
                        return;
                    case 45:
                        // 45 polls every 100 ms until a finish is requested.
                        if (isFinishRequested) {
                            ChildMVPlaybackFragment.this.finish();
                            return;
                        }
                        uiHandler.sendEmptyMessageDelayed(45, 100L);
                        return;
                    case 46:
                        resumeAfterFlowChange();
                        return;
                    case 48:
                        if (mvListPresenter != null) {
                            mvListPresenter.onMvUpdated((MV) message.obj);
                        }
                        return;
                    case 49:
                        // With an empty playlist and currentIndex at its initial -1, this test
                        // holds, so the last-item path runs. Offline with recommendations
                        // available, nothing plays and no toast appears, but onTrackSwitched still
                        // runs.
                        if (currentIndex == playlist.size() - 1) {
                            if (noAutoContinue) {
                                showToast("\u5df2\u662f\u6700\u540e\u4e00\u9996");
                            } else if (recommendList.size() <= 0) {
                                showToast("\u5df2\u662f\u6700\u540e\u4e00\u9996");
                            } else if (SystemUtils.isOnline()) {
                                switchToRecommendList();
                                // After switching to the recommendation list, playback restarts at
                                // its first item.
                                currentIndex = 0;
                                playMVAt(0, false, false);
                            }
                            onTrackSwitched();
                            return;
                        }
                        previousIndex = currentIndex;
                        currentIndex = currentIndex + 1;
                        // The index can be out of range here only if it was already past the end,
                        // which shows the last-item toast. A negative index returns without
                        // tracing or calling onTrackSwitched.
                        if (currentIndex >= 0 && currentIndex < playlist.size()) {
                            playMVAt(currentIndex, false, false);
                        } else {
                            if (currentIndex <= 0 || currentIndex < playlist.size()) {
                                return;
                            }
                            showToast("\u5df2\u662f\u6700\u540e\u4e00\u9996");
                        }
                        // The next-track statistic is traced after playing the next item or after
                        // the past-the-end toast, never on the early return.
                        com.zaltatro.common.statistics.trace.StatisticsService.trace(com.zaltatro.framework.statistics.easytrace.TraceEvents.MV_PLAY_NEXT);
                        onTrackSwitched();
                        return;
                    case 51:
                        hideLoadingView();
                        return;
                    case 52:
                        showMobileDataDialog();
                        return;
                    case 53:
                        setLoadingState(true);
                        getMvFeeDelegate().reload();
                        return;
                    default:
                        return;
                }
            }
        };
        // Actions are matched by exact string. An empty action returns early, and any action not
        // listed below is ignored.
        actionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (DebugLog.DEBUG) {
                    DebugLog.d("ChildMVPlaybackFragment", "action ----> " + action);
                }
                if (TextUtils.isEmpty(action)) {
                    return;
                }
                if (action.equals("mv_open_file_action")) {
                    if (!isOpenFileFailed && isPlayingLocal) {
                        if (!isNetworkSwitched) {
                            showLoadingView();
                        } else {
                            hideLoadingView();
                            isNetworkSwitched = false;
                        }
                        if (DebugLog.DEBUG) {
                            DebugLog.print("BLUE", "BufferPercentage set 0 - 1.2");
                        }
                    }
                } else if (action.equals("mv_open_file_failed_action")) {
                    // Outside an ad, an open failure is final: the error is shown and
                    // ErrorCode_3010 reported. During an ad, the ad is dropped and the MV started.
                    // With no currentMV, nothing happens and ad mode stays on.
                    if (!isPlayingAd) {
                        if (DebugLog.DEBUG) {
                            DebugLog.print("ChildMVPlaybackFragment", "failview OPEN_FILE_FAILED_ACTION");
                        }
                        showLoadError(isShortVideo ? com.zaltatro.common.R.string.unavailable_shortmv
                                : com.zaltatro.common.R.string.unavailable_mv);
                        reportDownloadStat(com.zaltatro.common.player.kgplayer.error.PlayErrorCode.ErrorCode_3010.getCode());
                        endApmPlayMV(com.zaltatro.common.player.kgplayer.error.PlayErrorCode.ErrorCode_3010);
                        isOpenFileFailed = false;
                    } else {
                        if (DebugLog.DEBUG) {
                            DebugLog.print("vegaAD", "\u5e7f\u544a\u6587\u4ef6\u6253\u5f00\u5931\u8d25\uff0c\u8df3\u8fc7\u5e7f\u544a");
                        }
                        if (currentMV != null) {
                            String sourceUrl = currentMV.getSourceUrl();
                            // Instruction 5 carries the source URL to the sub handler before
                            // message 38 starts the MV.
                            getSubHandler().obtainInstruction(5, sourceUrl).send();
                            uiHandler.removeMessages(38);
                            uiHandler.obtainMessage(38, 0, 0).sendToTarget();
                        }
                    }
                } else if (action.equals("mv_open_file_success_action")) {
                    if (!isOpenFileFailed && isPlayingLocal && DebugLog.DEBUG) {
                        DebugLog.print("ChildMVPlaybackFragment", "OPEN_FILE_SUCCESS_ACTION");
                    }
                    isOpenFileFailed = false;
                } else if (action.equals("mv_play_action")) {
                    if (isStopped) {
                        replayMV();
                    } else {
                        resumePlayback();
                    }
                } else if (action.equals("mv_pause_when_buffering")) {
                    if (DebugLog.DEBUG) {
                        DebugLog.print("ChildMVPlaybackFragment", "40017 PAUSE_WHEN_BUFFERING_ACTION setBufferingStart");
                    }
                    handleBuffering(0);
                } else if (action.equals("mv_video_not support_action")) {
                    // This acts only when not full screen, the view still exists and sAutoPlay is
                    // off. If the network changed and is available again, the MV is replayed
                    // instead of changing the decode mode, and networkChanged is consumed.
                    if (!isFullscreen && !viewDestroyed && !ChildMVPlaybackFragment.sAutoPlay) {
                        if (networkChanged && isNetworkAvailable()) {
                            networkChanged = false;
                            replayMV();
                            return;
                        }
                        com.zaltatro.common.prefs.PlayerPrefs.getInstance().setDecodeMode(2);
                    }
                    if (DebugLog.DEBUG) {
                        DebugLog.print("ChildMVPlaybackFragment", "VIDEO_NOT_SUPPORT_ACTION");
                    }
                } else if ("com.zaltatro.android.action_exit_mv_play".equals(action)) {
                    ChildMVPlaybackFragment.this.finish();
                } else if ("com.zaltatro.android.action_headset_control".equals(action)) {
                    String command = intent.getStringExtra("command");
                    if ("togglepause".equals(command)) {
                        // Headset commands are ignored while the app is in the background.
                        if (!isAppInBackground(ChildMVPlaybackFragment.this.getApplicationContext())) {
                            togglePlayPause();
                        }
                    } else if ("play".equals(command)) {
                        if (!isAppInBackground(ChildMVPlaybackFragment.this.getApplicationContext())) {
                            resumePlayback();
                            refreshPlayButton();
                        }
                    } else if ("pause".equals(command) || "stop".equals(command)) {
                        if (!isAppInBackground(ChildMVPlaybackFragment.this.getApplicationContext())) {
                            pauseMV();
                            refreshPlayButton();
                        }
                    } else if ("next".equals(command)) {
                        if (!isAppInBackground(ChildMVPlaybackFragment.this.getApplicationContext())) {
                            playNext();
                        }
                    } else if ("previous".equals(command)) {
                        if (!isAppInBackground(ChildMVPlaybackFragment.this.getApplicationContext())) {
                            playPrevious();
                        }
                    }
                } else if ("android.net.conn.CONNECTIVITY_CHANGE".equals(action)) {
                    // The network state and networkChanged are updated even for the first
                    // broadcast, which is then skipped.
                    updateNetworkState();
                    if (DebugLog.DEBUG) {
                        DebugLog.d("ChildMVPlaybackFragment", "\u7f51\u7edc\u72b6\u6001\u6539\u53d8" + isNetworkAvailable());
                    }
                    networkChanged = true;
                    // the sticky broadcast delivered on registration is ignored
                    if (isInitialNetworkEvent) {
                        isInitialNetworkEvent = false;
                        return;
                    }
                    if (DebugLog.DEBUG) {
                        DebugLog.d("lumen-mv", "\u7f51\u7edc\u53d8\u5316\uff1a" + action);
                    }
                    boolean networkAvailable = SystemUtils.isNetworkAvailable(activity);
                    boolean isWifi = NetworkUtils.isWifi(ChildMVPlaybackFragment.this.getContext());
                    // While waiting for the network, each case is handled separately. On Wi-Fi,
                    // the flow dialog is dismissed and instruction 5 re-sent; it is removed first
                    // so only one is queued. On mobile data, the flow dialog is shown. With no
                    // network, the dialog is just dismissed.
                    if (waitingForNetwork) {
                        if (networkAvailable) {
                            if (isWifi) {
                                dismissedByUser = true;
                                dismissFlowDialog();
                                instructionHandler.removeInstructions(5);
                                instructionHandler.sendEmptyInstruction(5);
                            } else {
                                showFlowDialog(true);
                            }
                        } else {
                            dismissedByUser = true;
                            dismissFlowDialog();
                        }
                    } else {
                        DebugLog.forceLog("qrt-log", "getMVCacheProcess() :" + getMvCacheProgress());
                        // When not waiting, the flow dialog is shown only on mobile data while
                        // getMvCacheProgress() is below 1000. Otherwise it is dismissed, and on
                        // Wi-Fi any paused flow prompt resumes the MV from position 0.
                        if (getMvCacheProgress() < 1000 && networkAvailable && !isWifi) {
                            showFlowDialog(false);
                        } else {
                            dismissedByUser = true;
                            boolean flowTipShowing = flowTipController != null && flowTipController.isShowing();
                            if (isWifi) {
                                if (flowTipShowing && isFlowPending) {
                                    isFlowPending = false;
                                    isNeedAutoResume = true;
                                    startPosition = 0;
                                    reloadMv();
                                }
                                // The member-flow resume is deferred 500 ms through message 46.
                                // Any earlier 46 is removed so only the latest runs.
                                if (memberFlowController != null && memberFlowController.isShowing() && isMemberFlow) {
                                    isMemberFlow = false;
                                    isNeedAutoResume = true;
                                    startPosition = 0;
                                    Message message = Message.obtain();
                                    message.what = 46;
                                    uiHandler.removeMessages(46);
                                    uiHandler.sendMessageDelayed(message, 500L);
                                }
                                onWifiConnected();
                            }
                            dismissFlowDialog();
                        }
                    }
                } else if ("kg_html5_orientation_change".equals(action)) {
                    updateOrientation();
                } else if ("com.zaltatro.android.user_logout".equals(action)) {
                    // followPresenter is used without a null check, so it must be assigned before
                    // this broadcast can arrive. userPresenter has the same requirement at login.
                    followPresenter.updateFollowState(false);
                } else if ("mv_notification_click_pauseor_play".equals(action)) {
                    if (com.zaltatro.common.player.mv.MvPlayerManager.isPlaying()) {
                        com.zaltatro.common.player.mv.MvPlayerManager.pause();
                        updateNotificationPlayState(true);
                    } else {
                        resumePlayback();
                        updateNotificationPlayState(false);
                    }
                } else if ("com.zaltatro.android.user_login_success".equals(action)) {
                    if (com.zaltatro.common.environment.CommonEnvManager.isLogin() && mvSelectDialog != null
                            && mvSelectDialog.isWaitingLogin()) {
                        if (DebugLog.DEBUG) {
                            DebugLog.d("BLUE", "USER_LOGIN_SUC verifyCanDownload");
                        }
                        mvSelectDialog.verifyCanDownload();
                    }
                    userPresenter.refreshUserState();
                } else if ("action_login_activity_finish".equals(action)) {
                    if (!com.zaltatro.common.environment.CommonEnvManager.isLogin() && mvSelectDialog != null
                            && mvSelectDialog.isShowing()) {
                        mvSelectDialog.dismissToBottom();
                    }
                } else if ("com.zaltatro.android.action.vip_state_change".equals(action)) {
                    onVipStateChanged();
                    com.zaltatro.android.netmusic.search.PendingPlayManager.PendingItem pendingItem = com.zaltatro.android.netmusic.search.PendingPlayManager.getInstance().getPending();
                    if (pendingItem != null && pendingItem.getPageName().equals(ChildMVPlaybackFragment.this.getClass().getName())) {
                        Initiator initiator = Initiator.create(ChildMVPlaybackFragment.this.getPageKey());
                        com.zaltatro.framework.mymusic.cloudtool.CloudPlaylistHelper.getInstance()
                                .addToPlaylist(ChildMVPlaybackFragment.this.getContext(), initiator, pendingItem.getData(), -1L,
                                new com.zaltatro.android.app.dialog.playlist.DefaultPlaylistCallback(), "MVDetailContract.IView_MVDetailView");
                        com.zaltatro.android.netmusic.search.PendingPlayManager.getInstance().clear();
                    }
                } else if ("com.zaltatro.android.action.download_mv_complete".equals(action)) {
                    String musicHash = intent.getStringExtra("musichash");
                    com.zaltatro.common.entity.MvQuality quality = com.zaltatro.common.entity.MvQuality.fromValue(intent.getIntExtra("quality", -1));
                    // a better quality has just been downloaded: replay from the local file
                    if (!TextUtils.isEmpty(musicHash) && quality != com.zaltatro.common.entity.MvQuality.UNKNOWN
                            && currentMV != null
                            && musicHash.equals(currentMV.getMusicHash())
                            && quality.getValue() > currentMV.getQuality().getValue()) {
                        if (DebugLog.DEBUG) {
                            DebugLog.print("BLUE", "No mv quality specification when replay");
                        }
                        isReplayFromCache = true;
                        // A positive file id is looked up directly. Otherwise the file is found by
                        // music hash and the current MV's quality value.
                        KGFile file = currentMV.getFileId() > 0L
                                ? com.zaltatro.common.filemanager.dao.KGFileDao.getById(currentMV.getFileId())
                                : com.zaltatro.common.filemanager.dao.KGFileDao.find(currentMV.getMusicHash(), -1L,
                                currentMV.getQuality().getValue(), null);
                        isLocalPlay = com.zaltatro.android.common.utils.KGFileUtils.isFileAvailable(file);
                        needReplay = true;
                        // Removing 16 first collapses repeated download broadcasts into a single
                        // restart.
                        uiHandler.removeMessages(16);
                        uiHandler.sendEmptyMessage(16);
                    }
                } else if ("mv_phone_resum_mvplay".equals(action)) {
                    // If the fragment is not resumed, the player is not started. The request is
                    // recorded in the static sResumeOnReturn instead.
                    if (ChildMVPlaybackFragment.this.isResumed()) {
                        com.zaltatro.common.player.mv.MvPlayerManager.start();
                    } else {
                        ChildMVPlaybackFragment.sResumeOnReturn = true;
                    }
                } else if ("mv_headsetoff_pause_mvplay".equals(action)) {
                    if (DebugLog.DEBUG) {
                        DebugLog.d("ChildMVPlaybackFragment", "headsetoff pausemv");
                    }
                    if (com.zaltatro.common.player.mv.MvPlayerManager.isPlaying()) {
                        com.zaltatro.common.player.mv.MvPlayerManager.pause();
                    }
                } else if ("mv_cachenotenough_mvplay".equals(action)) {
                    if (DebugLog.DEBUG) {
                        DebugLog.i("ChildMVPlaybackFragment", "mv_cachenotenough_mvplay");
                    }
                    long notEnoughSize = intent.getLongExtra("key_not_enough_file_size", 0L);
                    showLoadError(com.zaltatro.common.R.string.mv_cachenotenough);
                    // instructionHandler is null after construction. Every branch that uses it
                    // requires it to be assigned before the receiver is registered. A missing size
                    // extra reads as 0.
                    instructionHandler.removeInstructions(9);
                    instructionHandler.obtainInstruction(9, Long.valueOf(notEnoughSize)).send();
                } else if ("com.zaltatro.android.action_chiannet_sim_is_changed".equals(action)
                        || "com.zaltatro.android.action_unicom_available".equals(action)) {
                    if (DebugLog.DEBUG) {
                        DebugLog.d("ChildMVPlaybackFragment", "\u5f00\u901a\u5305\u6708");
                    }
                    boolean flowTipShowing = flowTipController != null && flowTipController.isShowing();
                    boolean memberFlowShowing = memberFlowController != null && memberFlowController.isShowing();
                    // This dismisses only when a flow prompt is showing and the user is a monthly
                    // or flow-package user. Mobile playback is then allowed and auto-resume
                    // requested.
                    if ((flowTipShowing || memberFlowShowing)
                            && (com.zaltatro.common.business.unicom.UnicomFlowManager.isMonthlyUser()
                            || com.zaltatro.common.business.unicom.UnicomFlowManager.isFlowPackageUser())) {
                        isNeedAutoResume = true;
                        isMobileAllowed = true;
                        dismissedByUser = true;
                        dismissFlowDialog();
                        if (DebugLog.DEBUG) {
                            DebugLog.forceLog("qrt-mvdialog", "\u5173\u95ed\u5f39\u7a97\u4e86");
                        }
                    }
                } else if ("mv_play_cache_download_succeed".equals(action)) {
                    // Any queued instruction 8 is replaced by one carrying the current MV.
                    instructionHandler.removeInstructions(8);
                    instructionHandler.obtainInstruction(8, currentMV).send();
                } else if ("init_mv_resetsurfacevisible".equals(action)) {
                    if (DebugLog.DEBUG) {
                        DebugLog.d("ChildMVPlaybackFragment", "MVEventAction.RESETSURFACEVISIBLE_MV ");
                    }
                    // The pending surface info is static and consumed once. It is applied and then
                    // cleared, so a repeated broadcast does nothing.
                    com.zaltatro.common.player.view.surface.SurfaceRestoreInfo pending = com.zaltatro.common.player.view.surface.SurfaceRestoreInfo.pending;
                    if (pending != null) {
                        if (pending.visible) {
                            setSurfaceVisible(true);
                        } else {
                            setSurfaceVisible(false);
                        }
                        com.zaltatro.common.player.mv.MvPlayerManager.setSurfaceParams(pending.surface, pending.width, pending.height);
                        com.zaltatro.common.player.view.surface.SurfaceRestoreInfo.pending = null;
                    }
                } else if (TextUtils.equals("android.intent.action.HEADSET_PLUG", action)) {
                    // Headset plug and becoming-noisy both only refresh the cached volumeState.
                    volumeState = com.zaltatro.android.common.utils.AudioUtils.getVolumeState(KGApplication.getContext());
                } else if (TextUtils.equals("android.media.AUDIO_BECOMING_NOISY", action)) {
                    volumeState = com.zaltatro.android.common.utils.AudioUtils.getVolumeState(KGApplication.getContext());
                }
            }
        };
        playerListener = new PlayerEventAdapter() {
            @Override
            public void onPrepared() {
                logPlayerEvent("onMVPrepared");
                if (!changeState(2)) {
                    return;
                }
                // firstPrepareTime is written once per instance, only while it is still 0, and
                // never when monitoring is disabled.
                if (!monitorDisabled && firstPrepareTime == 0L) {
                    firstPrepareTime = SystemClock.elapsedRealtime();
                }
                isReloading = false;
                isReplayFromCache = false;
                // After a quality switch, the "switched" hint is scheduled in 500 ms. Message 37
                // keeps re-polling until playback is running.
                if (qualitySwitching) {
                    qualitySwitching = false;
                    uiHandler.sendEmptyMessageDelayed(37, 500L);
                }
                isPreparing = false;
                videoWidth = com.zaltatro.common.player.mv.MvPlayerManager.getVideoWidth();
                videoHeight = com.zaltatro.common.player.mv.MvPlayerManager.getVideoHeight();
                if (DebugLog.isDebug()) {
                    DebugLog.print("orion", "onPrepared: videoWidth: " + videoWidth + "   videoHeight: " + videoHeight);
                }
                ChildMVPlaybackFragment.this.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Portrait is detected only from positive sizes with height greater than
                        // width. This listener only ever sets isPortraitVideo to true; it never
                        // clears it.
                        if (videoHeight > 0 && videoWidth > 0 && videoHeight > videoWidth && !isPortraitVideo) {
                            isPortraitVideo = true;
                            layoutVideoForOrientation();
                        }
                        // In full screen, a layout marked pending for the video's orientation is
                        // applied now that the size is known.
                        if (fullScreen) {
                            if (isPortraitVideo) {
                                if (portraitLayoutPending) {
                                    layoutVideoForOrientation();
                                }
                            } else if (landscapeLayoutPending) {
                                layoutVideoForOrientation();
                            }
                        }
                        onVideoSizeReady(videoWidth, videoHeight);
                    }
                });
                // The duration is stored in whole seconds, truncated: 215,400 ms becomes 215. Any
                // exception here, including one from a null currentMV, is logged and does not stop
                // the rest of onPrepared.
                try {
                    com.zaltatro.common.filemanager.service.mv.MvCacheService.updateDuration(
                            com.zaltatro.common.filemanager.entity.mv.MvCacheKey.of(currentMV.getHash()),
                            com.zaltatro.common.player.mv.MvPlayerManager.getDuration() / 1000);
                } catch (Exception e) {
                    DebugLog.e(e);
                }
            }

            @Override
            public void onCompletion() {
                logPlayerState("onCompletion");
                // Every player callback first passes its event through changeState. A false result
                // means the transition is rejected, and the event is dropped without touching the
                // UI.
                if (!changeState(6)) {
                    return;
                }
                ChildMVPlaybackFragment.this.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onPlaybackCompleted();
                    }
                });
            }

            @Override
            public void onBufferingUpdate(int percent) {
                if (bufferingListener != null) {
                    bufferingListener.onBufferingUpdate(percent);
                }
            }

            @Override
            public void onError(int what, int extra) {
                String errorMessage = "MV onError() framework_err = " + what + ", impl_err " + extra;
                DebugLog.i("ChildMVPlaybackFragment", errorMessage);
                if (!changeState(7)) {
                    return;
                }
                // Pending slow-buffering and ad timeouts are dropped first, so none of them can
                // fire after the error has been handled.
                uiHandler.removeMessages(36);
                uiHandler.removeMessages(40);
                uiHandler.removeMessages(41);
                if (!isPlayingAd) {
                    // For any code other than 21, extra is overwritten with what. handlePlayError
                    // then gets the framework code in both arguments, its what == 21 test fails,
                    // and it reports ErrorCode_3027.
                    if (what != 21) {
                        extra = what;
                    }
                    if (what == 21 && extra == 13) {
                        if (isRetryable()) {
                            endApmPlayMV(com.zaltatro.common.player.kgplayer.error.PlayErrorCode.ErrorCode_3029);
                            networkChanged = false;
                            ChildMVPlaybackFragment.this.getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    retryPlayMV();
                                }
                            });
                        } else {
                            ChildMVPlaybackFragment.this.getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    SystemUtils.reportError(1200030, errorMessage);
                                    com.zaltatro.common.player.kgplayer.error.PlayErrorCode errorCode = getPlayErrorCode();
                                    reportDownloadStat(errorCode.getCode());
                                    endApmPlayMV(errorCode);
                                    refreshPlayerUI();
                                    onPlayError();
                                    showLoadError(com.zaltatro.common.R.string.play_error_mv);
                                }
                            });
                        }
                    } else {
                        int errorExtra = extra;
                        ChildMVPlaybackFragment.this.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                handlePlayError(what, errorExtra, errorMessage);
                            }
                        });
                    }
                } else {
                    // A player error during an ad skips straight to the MV. The same
                    // remove-then-post of 38 keeps the MV from starting twice.
                    if (DebugLog.DEBUG) {
                        DebugLog.print("lumen", "\u5e7f\u544a\u64ad\u653e\u5931\u8d25\uff0c\u8df3\u8fc7\u5e7f\u544a");
                    }
                    isPlayingAd = false;
                    uiHandler.removeMessages(38);
                    uiHandler.obtainMessage(38, 0, 0).sendToTarget();
                }
            }

            private void handlePlayError(int what, int extra, String errorMessage) {
                if (!viewDestroyed) {
                    refreshPlayerUI();
                    onPlayError();
                    // Because && binds before ||, the error is reported whenever retryAllowed is
                    // false, or when neither needRetry nor retryRequested is set. onPause clears
                    // retryAllowed, so an error that arrives after a pause is always reported
                    // rather than retried.
                    if (!needRetry && !retryRequested || !retryAllowed) {
                        SystemUtils.reportError(1200030, errorMessage);
                        if (what == 21) {
                            if (extra == 2) {
                                reportDownloadStat(com.zaltatro.common.player.kgplayer.error.PlayErrorCode.ErrorCode_3024.getCode());
                                endApmPlayMV(com.zaltatro.common.player.kgplayer.error.PlayErrorCode.ErrorCode_3024);
                            } else if (extra == 12) {
                                reportDownloadStat(com.zaltatro.common.player.kgplayer.error.PlayErrorCode.ErrorCode_3025.getCode());
                                endApmPlayMV(com.zaltatro.common.player.kgplayer.error.PlayErrorCode.ErrorCode_3025);
                            } else if (extra == 14) {
                                reportDownloadStat(com.zaltatro.common.player.kgplayer.error.PlayErrorCode.ErrorCode_3026.getCode());
                                endApmPlayMV(com.zaltatro.common.player.kgplayer.error.PlayErrorCode.ErrorCode_3026);
                            } else if (extra == 17) {
                                reportDownloadStat(com.zaltatro.common.player.kgplayer.error.PlayErrorCode.ErrorCode_3030.getCode());
                                endApmPlayMV(com.zaltatro.common.player.kgplayer.error.PlayErrorCode.ErrorCode_3030);
                            } else if (extra == 18) {
                                reportDownloadStat(com.zaltatro.common.player.kgplayer.error.PlayErrorCode.ErrorCode_3031.getCode());
                                endApmPlayMV(com.zaltatro.common.player.kgplayer.error.PlayErrorCode.ErrorCode_3031);
                            } else if (extra == 19) {
                                reportDownloadStat(com.zaltatro.common.player.kgplayer.error.PlayErrorCode.ErrorCode_3032.getCode());
                                endApmPlayMV(com.zaltatro.common.player.kgplayer.error.PlayErrorCode.ErrorCode_3032);
                            } else if (extra == 23) {
                                reportDownloadStat(com.zaltatro.common.player.kgplayer.error.PlayErrorCode.ErrorCode_3033.getCode());
                                endApmPlayMV(com.zaltatro.common.player.kgplayer.error.PlayErrorCode.ErrorCode_3033);
                            } else {
                                reportDownloadStat(com.zaltatro.common.player.kgplayer.error.PlayErrorCode.ErrorCode_3023.getCode());
                                endApmPlayMV(com.zaltatro.common.player.kgplayer.error.PlayErrorCode.ErrorCode_3023);
                            }
                        } else {
                            reportDownloadStat(com.zaltatro.common.player.kgplayer.error.PlayErrorCode.ErrorCode_3027.getCode());
                            endApmPlayMV(com.zaltatro.common.player.kgplayer.error.PlayErrorCode.ErrorCode_3027);
                        }
                        showLoadError(com.zaltatro.common.R.string.play_error_mv);
                    } else {
                        // Each request buys only one retry. All three flags are cleared right
                        // after retrying, so the next error takes the reporting branch unless
                        // something sets them again.
                        retryPlayMV();
                        needRetry = false;
                        retryRequested = false;
                        retryAllowed = false;
                    }
                } else {
                    // Once the view is destroyed, only ErrorCode_3028 is reported. The per-code
                    // mapping and the retry are both skipped.
                    reportDownloadStat(com.zaltatro.common.player.kgplayer.error.PlayErrorCode.ErrorCode_3028.getCode());
                    endApmPlayMV(com.zaltatro.common.player.kgplayer.error.PlayErrorCode.ErrorCode_3028);
                    showLoadError(com.zaltatro.common.R.string.play_error_mv);
                }
            }

            @Override
            public void onVideoSizeChanged(int width, int height) {
                logPlayerEvent("onVideoSizeChanged " + width + ", " + height);
            }

            @Override
            public void onPlay() {
                logPlayerEvent("40017 onMVPlay " + com.zaltatro.common.player.mv.MvPlayerManager.isPlaying());
                ChildMVPlaybackFragment.this.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        com.zaltatro.common.player.mv.MvPlayerManager.setDisplay(ChildMVPlaybackFragment.surfaceHolder);
                        if (progressSeekBar != null) {
                            progressSeekBar.setEnabled(true);
                        }
                        if (fullScreenButton != null) {
                            fullScreenButton.setEnabled(true);
                        }
                        DebugLog.print("pyx-surface", "onPlay setSurfaceForMvPlayPage");
                        hideLoadingView();
                    }
                });
                // Without a ready surface, the start is handled as buffering and the state is not
                // advanced. A later onPlay, for example the one re-run from onBufferingEnd, has to
                // complete it.
                if (!isSurfaceReady()) {
                    handleBuffering(-1);
                    ChildMVPlaybackFragment.this.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshPlayButton();
                        }
                    });
                    return;
                }
                // changeState(3) decides whether this start is accepted. A rejected onPlay only
                // refreshes the play button.
                if (!changeState(3)) {
                    ChildMVPlaybackFragment.this.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshPlayButton();
                        }
                    });
                    return;
                }
                // Cache statistics are taken only for local playback while getPlayState() reports
                // 2. cacheInfo[1] becomes cachedBytes, and the time since cacheLoadStart becomes
                // cacheLoadDuration.
                if (getPlayState() == 2 && isPlayingLocal) {
                    long[] cacheInfo = com.zaltatro.common.filemanager.service.mv.MvCacheService.getCacheInfo(currentMV.getHash(),
                            currentMV.getMusicHash());
                    if (cacheInfo != null) {
                        cachedBytes = cacheInfo[1];
                        cacheLoadDuration = System.currentTimeMillis() - cacheLoadStart;
                    }
                }
                // The APM buffer timing ends on play unless the user picked a quality. In that
                // case the quality-switch markers are reset instead, and only when
                // qualitySwitchStart was set.
                if (!isUserChoseQuality) {
                    logPlayerEvent("40017 onPlay !isUserChoseQuality endBufferSendApm");
                    endBufferSendApm(true, "");
                } else if (qualitySwitchStart > 0L) {
                    isUserChoseQuality = false;
                    qualitySwitchStart = 0L;
                }
                ChildMVPlaybackFragment.this.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishRequested) {
                            onFinishRequested();
                        }
                        isStopped = false;
                        onPlayStarted();
                        updatePlayControls();
                        refreshPlayButton();
                        startProgressUpdate();
                        acquireWakeLock();
                    }
                });
                // Every accepted onPlay clears 36, 40 and 41. For an ad it then re-posts 41, so
                // the ad timeout counts from the latest start or resume, not from the first.
                uiHandler.removeMessages(36);
                uiHandler.removeMessages(40);
                uiHandler.removeMessages(41);
                // give up on an ad that stalls for twice its length, at least 7 seconds
                if (isPlayingAd && adData != null) {
                    // adData.duration is taken as seconds. A 5 s ad gives max(10,000, 7,000) =
                    // 10,000 ms; a 3 s ad gives max(6,000, 7,000) = 7,000 ms.
                    long max = Math.max(adData.duration * 1000L * 2L, 7000L);
                    uiHandler.sendEmptyMessageDelayed(41, max);
                }
            }

            @Override
            public void onPause() {
                logPlayerEvent("onMVPause");
                if (!changeState(4)) {
                    return;
                }
                if (!monitorDisabled) {
                    ChildMVPlaybackFragment.sBufferMonitor.stopMonitor();
                }
                // Pausing withdraws retry permission. See handlePlayError: an error after this
                // point is reported, not retried.
                retryAllowed = false;
                ChildMVPlaybackFragment.this.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updatePlayControls();
                        refreshPlayButton();
                    }
                });
                // Only 36 and 40 are cancelled on pause. 41 stays queued, so the overall ad
                // timeout keeps counting while the ad is paused.
                uiHandler.removeMessages(36);
                uiHandler.removeMessages(40);
            }

            @Override
            public void onBufferingStart() {
                if (!monitorDisabled) {
                    ChildMVPlaybackFragment.sBufferMonitor.stopMonitor();
                }
                if (DebugLog.DEBUG) {
                    DebugLog.print("ChildMVPlaybackFragment",
                            "40017 onBufferingStart time = " + (SystemClock.elapsedRealtime() - seekCompleteTime));
                }
                bufferStartPosition = getPlayPosition();
                // The buffering UI is raised only for streamed playback that is not still loading.
                // For local or loading playback, only the start position is recorded.
                if (!isLoadingVideo && !isLocalPlay) {
                    handleBuffering(0);
                }
            }

            @Override
            public void onBufferingEnd() throws RemoteException {
                // The buffer monitor restarts only when the player is actually playing once
                // buffering ends. The APM buffering measurement also ends only in that case.
                if (!monitorDisabled && com.zaltatro.common.player.mv.MvPlayerManager.isPlaying()) {
                    ChildMVPlaybackFragment.sBufferMonitor.startMonitor();
                }
                if (com.zaltatro.common.player.mv.MvPlayerManager.isPlaying()) {
                    logPlayerState("40017 onBufferingEnd endBufferSendApm");
                    endBufferSendApm(true, "");
                    ChildMVPlaybackFragment.this.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updatePlayControls();
                            // skipPlayOnBufferEnd is one-shot. It suppresses a single re-run of
                            // onPlay and is reset after every buffering end, whether or not it was
                            // used.
                            if (!skipPlayOnBufferEnd) {
                                logPlayerState("40017 onPlay--from--onBufferingEnd");
                                onPlay();
                            }
                            skipPlayOnBufferEnd = false;
                        }
                    });
                }
            }

            @Override
            public void onSeekComplete() {
                logPlayerEvent("40017 onMVSeekComplete endBufferSendApm");
                seekCompleteTime = SystemClock.elapsedRealtime();
                setSeekCompleted(true);
                endBufferSendApm(true, "");
                if (DebugLog.DEBUG) {
                    DebugLog.i("MVPlaybackFragment", "onSeekComplete : " + com.zaltatro.common.player.mv.MvPlayerManager.getCurrentPosition());
                }
                // While playing, the seek completion is accepted only if changeState(3) succeeds.
                // When not playing, the state is left alone and the rest still runs.
                if (com.zaltatro.common.player.mv.MvPlayerManager.isPlaying() && !changeState(3)) {
                    return;
                }
                // playAfterSeek is one-shot. It restores the saved play state, restarts the
                // player, and schedules the first progress tick one second later.
                if (playAfterSeek) {
                    playAfterSeek = false;
                    com.zaltatro.common.player.mv.MvPlayerManager.restorePlayState();
                    com.zaltatro.common.player.mv.MvPlayerManager.start();
                    uiHandler.removeMessages(2);
                    uiHandler.sendEmptyMessageDelayed(2, 1000L);
                }
                ChildMVPlaybackFragment.this.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updatePlayControls();
                    }
                });
                // For a seek during an ad, the volume state is read first and applied on the UI
                // thread afterwards. Non-VIP users resume the ad and restart the progress loop at
                // once. VIP users have the ad skipped through message 38 with arg1 0.
                if (isPlayingAd && adSeekPending) {
                    adSeekPending = false;
                    volumeState = com.zaltatro.android.common.utils.AudioUtils.getVolumeState(ChildMVPlaybackFragment.this.getContext());
                    if (!com.zaltatro.common.environment.CommonEnvManager.isVip()) {
                        resumePlayback();
                        uiHandler.removeMessages(2);
                        uiHandler.sendEmptyMessage(2);
                    } else {
                        showToast("\u5df2\u7ecf\u7acb\u5373\u4e3a\u4f60\u8df3\u8fc7\u5e7f\u544a");
                        isPlayingAd = false;
                        uiHandler.removeMessages(38);
                        uiHandler.obtainMessage(38, 0, 0).sendToTarget();
                    }
                    ChildMVPlaybackFragment.this.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            applyVolumeState(volumeState);
                        }
                    });
                }
            }
        };
    }
}
