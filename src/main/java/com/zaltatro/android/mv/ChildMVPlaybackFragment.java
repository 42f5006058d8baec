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
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import com.zaltatro.android.mv.comment.MVCommentView;
import com.zaltatro.android.mv.widget.MvActionIconSkinTextView;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.VideoBean;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.player.base.PlayerStateListenerProxy;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.BackgroundDrawableBuilder;
import de.greenrobot.event.EventBus;
import java.lang.ref.WeakReference;
import android.content.pm.ActivityInfo;
import android.opengl.GLSurfaceView;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import com.zaltatro.android.app.fanxing.FanxingEvent;
import com.zaltatro.android.common.widget.InterceptVideoSlideFrameLayout;
import com.zaltatro.android.denpant.event.DenpantChangeEvent;
import com.zaltatro.android.ksplugin.QualityHelper;
import com.zaltatro.android.mv.comment.CommentPresenter;
import com.zaltatro.android.mv.control.MvActionListener;
import com.zaltatro.android.mv.control.MvControlView;
import com.zaltatro.android.mv.fanxing.MvMatchController;
import com.zaltatro.android.mv.fanxing.FanxingCallbacks;
import com.zaltatro.android.mv.player.MvPlayerContract;
import com.zaltatro.android.netmusic.bills.singer.event.SingerBillsRequest;
import com.zaltatro.android.userCenter.newest.event.EntityHolder;
import com.zaltatro.common.base.CommonDialog;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.base.uiframe.FragmentConfig;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.instruction.Instruction;
import com.zaltatro.common.instruction.InstructionHandler;
import com.zaltatro.common.player.engine.PlayerEngine;
import com.zaltatro.common.player.engine.PlayerEvent;
import com.zaltatro.common.player.engine.PlayerCodecs;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.userCenter.ProgressRecord;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.network.NetworkMonitor;
import com.zaltatro.framework.network.monitor.ActivityNetworkMonitor;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.common.utils.CollectionUtils;
import java.util.Collection;
import java.util.Formatter;
import java.util.Locale;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.widget.RelativeLayout;
import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.android.app.flexowebview.AbsFlexoLogicFragment;
import com.zaltatro.android.denpant.callback.CommentAdCallback;
import com.zaltatro.android.mv.fanxing.MvMatchController;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.app.fanxing.live.util.RxUtils;
import com.zaltatro.android.permission.AppSystemUtils;
import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.common.filemanager.downloadengine.entity.DownloadState;
import com.zaltatro.common.filemanager.entity.FileHolderType;
import com.zaltatro.common.filemanager.entity.KGDownloadingInfo;
import com.zaltatro.common.filemanager.service.download.DownloadManager2;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.ExpiringCache;
import com.zaltatro.common.utils.statusbar.StatusBarUtils;
import com.zaltatro.framework.lifecycle.event.FragmentLifecycleEvent;
import com.zaltatro.framework.service.ipc.core.playback.state.PlayStateHelper;
import java.util.concurrent.TimeUnit;
import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.support.v4.app.NotificationCompat;
import android.util.DisplayMetrics;
import android.widget.RemoteViews;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zaltatro.android.app.ActivityForegroundTracker;
import com.zaltatro.android.app.common.comment.helper.CommentHelper;
import com.zaltatro.android.common.utils.DataChecks;
import com.zaltatro.android.mv.ad.AdContract;
import com.zaltatro.android.mv.event.MvEvent;
import com.zaltatro.android.mv.list.MvListContract;
import com.zaltatro.android.mv.download.MvUtils;
import com.zaltatro.common.advert.AdRequest;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.traffic.TrafficType;
import com.zaltatro.common.player.engine.PlayerCodecs;
import com.zaltatro.framework.service.notification.NotificationChannels;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.TraceEvents;
import com.zaltatro.framework.statistics.easytrace.TraceItems;
import com.zaltatro.framework.statistics.easytrace.task.ClickTraceTask;
import com.zaltatro.framework.statistics.source.SourcePathTracer;
import android.app.Dialog;
import android.util.TypedValue;
import com.zaltatro.android.mv.fanxing.FanxingCallbacks;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.ui.adapter.MomentsQualityAdapter;
import com.zaltatro.common.loadinfo.LoadInfo;
import com.zaltatro.common.player.base.PlayStateListener;
import com.zaltatro.framework.statistics.easytrace.task.MusicTraceTask;
import com.zaltatro.framework.statistics.kpi.GoHotConfig;
import android.view.KeyEvent;
import com.zaltatro.android.app.player.toppop.FanxingQueryV3Result;
import com.zaltatro.android.mv.comment.CommentInputHelper;
import com.zaltatro.android.mv.list.MvCollectEvent;
import com.zaltatro.android.mv.comment.entity.MVComment;
import android.net.Proxy;
import android.text.SpannableStringBuilder;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.common.utils.CacheClearer;
import com.zaltatro.android.download.stat.DownloadTraceModel;
import com.zaltatro.android.mv.list.MvFavoriteManager;
import com.zaltatro.android.netmusic.discovery.video.VideoUrlResolver;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.filemanager.KGDownloadJob;
import com.zaltatro.common.filemanager.entity.mv.MvHolderFactory;
import com.zaltatro.common.player.core.status.PlayerStatusChecker;
import com.zaltatro.common.prefs.AudioEffectPreferences;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.common.utils.LocalFile;
import com.zaltatro.framework.musicfees.mvfee.purchase.MvDownloadFeeFlow;
import com.zaltatro.framework.musicfees.mvfee.purchase.MvFeeRequest;
import com.zaltatro.framework.statistics.easytrace.task.DownloadTraceTypes;
import java.io.File;
import android.content.res.Configuration;
import com.zaltatro.android.app.player.entity.FanxingQueryEntity;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.mv.protocol.MvAdProtocol;
import com.zaltatro.android.mv.protocol.MvDetailProtocol;
import com.zaltatro.android.mv.protocol.MvHashProtocol;
import com.zaltatro.android.mv.protocol.TrackerUrlFetcher;
import com.zaltatro.android.mymusic.playlist.mv.event.MvItemClickEvent;
import com.zaltatro.common.base.ViewPagerFrameworkDelegate;
import com.zaltatro.common.business.unicom.UnicomFlowHelper;
import com.zaltatro.common.filemanager.protocol.UrlRequester;
import com.zaltatro.common.player.config.quality.QualityConfig;
import com.zaltatro.common.player.kgplayer.error.PlayerErrorCode;
import com.zaltatro.framework.database.MvDao;
import android.view.animation.TranslateAnimation;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.mv.download.MvTraceUtils;
import com.zaltatro.common.datacollect.vo.WakeLockEvent;
import com.zaltatro.common.filemanager.entity.KGFileDownloadInfo;
import com.zaltatro.common.player.device.cpu.CpuInfo;
import com.zaltatro.common.player.kgplayer.error.PlayerErrorCode;
import com.zaltatro.common.player.engine.PlayerCodecs;
import com.zaltatro.common.player.engine.PlayerEngine;
import com.zaltatro.common.statistics.task.item.DeleteStatisticsItem;
import com.zaltatro.common.widget.ViewUtils;
import android.app.ActivityManager;
import android.graphics.Color;
import android.view.Menu;
import android.view.MenuItem;
import com.zaltatro.android.app.dialog.base.AppBaseDialog;
import com.zaltatro.android.app.flexowebview.KGFelxoWebFragment;
import com.zaltatro.android.app.flexowebview.KugouTingWebLogic;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.monthlyproxy.MonthlyProxyDialog;
import com.zaltatro.android.monthlyproxy.MonthlyProxyOpenCloseActivity;
import com.zaltatro.android.mv.adapter.MvAdapter2;
import com.zaltatro.common.permission.KGPermission;
import com.zaltatro.common.permission.PermissionHandler;
import com.zaltatro.common.widget.ActionItem;
import com.zaltatro.common.widget.TitleQuickActionWindow;
import com.zaltatro.fanxing.core.util.StringUtils;
import com.zaltatro.framework.musicfees.mvfee.play.AbstractMvFeePlayDelegate;
import com.zaltatro.framework.setting.comment.SettingPreferences;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import com.zaltatro.android.ksplugin.horn.LoadReportBean;
import com.zaltatro.android.mv.fanxing.FanxingCallbacks.QueryCallback;
import com.zaltatro.android.mv.player.MvPlayerContract.PlayerStateCallback;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.entity.QualityItem;
import com.zaltatro.android.setting.util.LowMemoryUtil;
import com.zaltatro.common.base.ViewPager.PageChangeListener;
import com.zaltatro.common.utils.NetworkChecker;
import com.zaltatro.common.skinpro.color.SkinResourceType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.statistics.trace.StatisticsKeys;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.swipeTab.SwipeViewPage.PageScrollListener;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.KGBottomDialog;
import com.zaltatro.ktv.android.common.widget.KtvScrollableLayout.OnScrollListener;
import com.zaltatro.ktv.android.common.widget.ScrollableHelper.ScrollableContainer;
import com.zaltatro.android.app.fanxing.spv.stat.MvDownloadStat;
import com.zaltatro.android.download.DownloadErrorChecker;
import com.zaltatro.android.download.DownloadManagerProgressListener;
import com.zaltatro.android.download.DownloadRefresher;
import com.zaltatro.android.download.history.DownloadHistory;
import com.zaltatro.android.download.trace.DownloadApmTrace;
import com.zaltatro.android.mv.comment.MvCommentContract;
import com.zaltatro.android.recommend.video.VideoFullPlayMatcher;
import com.zaltatro.common.filemanager.entity.FileHolderFactory;
import com.zaltatro.common.filemanager.service.api.FileManagerApi;
import com.zaltatro.common.player.config.quality.MvQualityHelper;
import com.zaltatro.common.environment.CommonSettings;
import com.zaltatro.framework.database.DownloadTaskDao;
import com.zaltatro.framework.share.common.ShareUtils;
import com.zaltatro.framework.statistics.source.SourcePathTracer;
import android.support.v7.widget.RecyclerView;
import com.zaltatro.android.ad.AdBlockConfig;
import com.zaltatro.android.mv.protocol.UserTalentProtocol;
import com.zaltatro.android.mv.stat.MvDownloadEventHandler;
import com.zaltatro.common.widget.recyclerview.KGLinearLayoutManager;
import com.zaltatro.common.utils.AppUtils;
import okhttp3.ResponseBody;
import com.zaltatro.android.app.common.comment.event.VipStateClickEvent;
import com.zaltatro.android.mv.event.MvStateEvent;
import com.zaltatro.android.mv.report.MvPlayReport;
import com.zaltatro.android.mv.report.MvPlayReporter;
import com.zaltatro.common.apm.core.ApmManager;
import com.zaltatro.common.config.audio.quality.SbrFormatter;
import com.zaltatro.common.filemanager.entity.ResourceTrackerInfo;
import com.zaltatro.common.player.kgplayer.error.PlayerErrorCode;
import com.zaltatro.framework.musicfees.MusicFeeDispatcher;
import com.zaltatro.framework.statistics.kpi.KpiCodeEvent;
import com.zaltatro.framework.statistics.kpi.KpiEntityTask;
import com.zaltatro.framework.statistics.kpi.KpiReporter;
import com.zaltatro.framework.statistics.kpi.entity.KpiEvent;
import com.zaltatro.android.app.common.comment.helper.CommentUtils;
import com.zaltatro.android.mv.list.FavoriteChangedEvent;
import com.zaltatro.android.mv.list.MvFavoriteStatTask;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.framework.common.utils.DataCallback2;
import com.zaltatro.framework.musicfees.mvfee.play.MVFeeFragmentDelegate;
import android.os.Looper;
import com.zaltatro.android.app.flexowebview.KugouWebUtils;
import com.zaltatro.android.mv.comment.CommentAdapter;
import com.zaltatro.android.mv.comment.CommentInputBar;
import com.zaltatro.android.mv.event.MvHashChangedEvent;
import com.zaltatro.android.mv.protocol.MvSearchProtocol;
import com.zaltatro.android.mv.protocol.MvSearchResult;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.dialog8.choice.OptionListDialog;
import com.zaltatro.common.filemanager.service.download.DownloadManager;
import com.zaltatro.common.utils.NumberParser2;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import com.zaltatro.framework.database.KGMusicDao;
import com.zaltatro.android.mv.adapter.MvAdapter2;
import com.zaltatro.android.mv.event.MvFavoriteEvent;
import com.zaltatro.android.mv.social.MvActionPresenter;
import com.zaltatro.android.mv.social.MvLikeHelper;
import com.zaltatro.common.widget.recyclerview.KGLinearLayoutManager;
import android.widget.SeekBar;
import com.zaltatro.common.player.engine.PlayerCodecs;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;


/**
 * The MV playback page. It plays an optional ad and then the MV, and handles quality switching,
 * the comment tab and mobile-data flow prompts. Player callbacks and broadcasts are routed into
 * the UI mostly through uiHandler.
 */
@FragmentId(value = 871081135)
@com.zaltatro.common.base.uiframe.FragmentConfig(value = 5)
public class ChildMVPlaybackFragment extends ChildMVLazyInitFragment implements com.zaltatro.android.mv.list.MvFavoriteManager.MvView,
        com.zaltatro.android.mv.player.MvPlayerContract.PlayerStateCallback, com.zaltatro.android.mv.comment.MvCommentContract.CommentView,
        com.zaltatro.android.mv.comment.contract.CommentView,
        com.zaltatro.android.mv.fanxing.FanxingCallbacks.QueryCallback, ScrollScaleRelativeLayout.OnScaleListener, DriveModeFragment,
        ViewPager.PageChangeListener, SwipeViewPage.PageScrollListener, KtvScrollableLayout.OnScrollListener,
        ScrollableHelper.ScrollableContainer {
    public static boolean sAutoPlay = true;
    /**
     * sBufferMonitor is static and is used without a null check by the pause and buffering
     * callbacks whenever monitorDisabled is false. It must exist before playback events arrive.
     */
    private static BufferStatsTracker sBufferMonitor;
    private static boolean sPlayPending;
    private static boolean sResumeOnReturn;
    /**
     * Static, so it is shared by every instance. onPlay hands this holder to the player as the
     * display.
     */
    public static SurfaceHolder surfaceHolder;
    public int startPosition;
    public com.zaltatro.android.mv.fanxing.FanxingMvMatcher fanxingHelper;
    public int videoWidth;
    public int videoHeight;
    protected boolean fullScreen;
    Dialog flowTipController;
    Dialog memberFlowController;
    com.zaltatro.android.netmusic.discovery.flow.zone.moments.ui.adapter.MomentsQualityAdapter momentsAdapter;
    ListView commentListView;
    private MvSelectDialog mvSelectDialog;
    private SwipeTabView swipeTabView;
    private SwipeViewPage swipeViewPage;
    private View bottomBar;
    private boolean landscapeLayoutPending;
    private boolean progressPaused;
    private boolean isShortVideo;
    private MvVolumePopup volumePopup;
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
    private MvAdProtocol.AdData adData;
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
    private Handler mainHandler;
    private long lastSwitchTime;
    private long endTime;
    private long pendingSeekTime;
    private ListView leftListView;
    private View rightListView;
    private com.zaltatro.android.mymusic.playlist.mv.view.MvPlaylistAdapter playlistAdapter;
    private final SwipeTabView.OnTabSelectedListener tabSelectedListener;
    private OptionListDialog confirmDialog;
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
    private CommentAdCallback denpantController;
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
    // The video area and its bars (initPlayerViews), the gesture guide and the screen lock.
    private View videoLayout;
    private View headerView;
    private LinearLayout titleLayout;
    private LinearLayout fullScreenLayout;
    private TextView videoTitleText;
    private SeekBarListener seekBarListener;
    private WeakItemClickListener mItemClickListener;
    private View gestureGuideView;
    private ImageView horizontalGuideArrow;
    private ImageView verticalGuideArrow;
    private android.os.PowerManager.WakeLock mWakeLock;
    // Buffer, seek and quality switch measures of the play session.
    private int bufferStartPosition;
    private long bytesRead;
    private long seekCompleteTime;
    private long qualitySwitchStart;
    private boolean seekRequested;
    private boolean instructionPending;
    private boolean isRequestingData;
    private boolean isLocalMv;
    private boolean isLocalPlay;
    // Playing a cached copy while offline; like isLocalPlay it hides the Unicom tip.
    private boolean isOfflinePlay;
    // Set while a dialog is being replaced, so its dismiss listener leaves the page alone.
    private boolean ignoreDialogDismiss;
    // The user chose an option in the offline dialog.
    private boolean offlineOptionChosen;
    private View qualityPanel;
    private View bufferingTipView;
    private View tipView;
    private View qualitySwitchTip;
    private SeekBar progressSeekBar;
    private ImageView iconView;
    // The quality buttons of the two control bars, [0] default and [1] fullscreen.
    private final View[] qualityView = new View[2];
    private View rankRightLayout;
    private View songBuyBtn;
    private View previousButton;
    private View nextButton;
    private int mCurrentTab;
    private int tabOffset;
    private int seekPercent;
    private int volumeState;
    private final PopupWindow.OnDismissListener volumeDismissListener;

    /**
     * All listeners and handlers are built here. The only environment read is the screen size,
     * taken through the application context so it works before the fragment is attached.
     */
    public ChildMVPlaybackFragment() {
        // Codes and sizes that nothing reads yet start at zero; the listener and dismiss hooks
        // that nothing hands in start empty (the player's own listener is set in its place).
        presetValue = 0;
        this.presetThreshold = 0;
        this.mMsgCode13 = 0;
        this.layoutId = 0;
        this.screenHeight = 0;
        this.firstPresetValue = 0;
        this.secondPresetValue = 0;
        this.thirdPresetValue = 0;
        this.msgBufferRefresh = 0;
        this.msgHideControls = 0;
        this.msgShowControls = 0;
        this.msgUpdateProgress = 0;
        this.msgRetry = 0;
        this.initialPosition = 0;
        this.enterRequestCode = 0;
        this.MSG_PROGRESS = 0;
        this.MSG_FAIL_VIEW = 0;
        this.MSG_RESTART = 0;
        this.mMsgCode10 = 0;
        this.MSG_NETWORK_CHECK = 0;
        this.mMsgCode12 = 0;
        this.mMsgCode14 = 0;
        this.mMsgCode15 = 0;
        this.mMsgCode16 = 0;
        this.mMsgCode18 = 0;
        this.mMsgCode19 = 0;
        this.MSG_MOBILE_RESTART = 0;
        this.titleBarHeight = 0;
        this.tabHeight = 0;
        this.bottomBarHeight = 0;
        this.minScrollDistance = 0;
        this.maxScrollDistance = 0;
        this.touchSlop = 0;
        this.initialMode = 0;
        this.defaultWidth = 0;
        this.defaultHeight = 0;
        this.defaultOffset = 0;
        this.topBarHeight = 0;
        this.layoutType = 0;
        this.mMsgCode5 = 0;
        this.mMsgCode6 = 0;
        this.mMsgCode7 = 0;
        this.mMsgCode8 = 0;
        this.mMsgCode9 = 0;
        this.mConfigValue = 0;
        this.mPlayerListener = null;
        this.dismissListener2 = null;
        this.mMvHash = null;
        this.logTag = null;
        this.fragmentTag = null;
        this.bufferMapLock = new Object();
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
                    commentContainer.setVisibility(View.GONE);
                } else if (index == 1) {
                    currentTab = 1;
                    swipeTabView.setCurrentItem(1);
                    swipeViewPage.setCurrentItem(1);
                    commentContainer.setVisibility(View.VISIBLE);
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
        denpantController = new CommentAdCallback();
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
        settingsObserver = new ContentObserver(new com.zaltatro.framework.common.utils.stacktrace.SafeHandler()) {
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
                    qualityPanel.setVisibility(View.GONE);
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
                volumeState = DisplayUtils.getStreamVolume(ChildMVPlaybackFragment.this.getContext());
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
        itemClickListener = new AdapterView.OnItemClickListener() {
            public void handleItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every row view must carry an ItemTag. A missing or different tag fails the cast
                // or the field access.
                com.zaltatro.android.netmusic.discovery.flow.zone.moments.feed.holder.ItemTag tag = (com.zaltatro.android.netmusic.discovery.flow.zone.moments.feed.holder.ItemTag) view.getTag();
                onQualityItemClick(tag.data);
                hideListView();
            }

            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                try {
                    com.zaltatro.common.datacollect.DataCollector.getInstance().onItemClick(parent, view, position, id);
                } catch (Throwable throwable) {}
                handleItemClick(parent, view, position, id);
            }
        };
        uiHandler = new com.zaltatro.framework.common.utils.stacktrace.SafeHandler() {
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
                        hideControls();
                        if (!isPlayingAd && fullScreen
                                && com.zaltatro.common.preferences.SettingPrefs.getInstance().isFullScreenGuideNeeded()) {
                            showGestureGuide();
                            com.zaltatro.common.preferences.SettingPrefs.getInstance().setFullScreenGuideNeeded(false);
                        }
                        return;
                    case 2: {
                        // A destroyed view, a stopped player or a quality switch in progress ends
                        // the progress loop without rescheduling.
                        if (viewDestroyed || isStopped || qualitySwitching || !isAlive()) {
                            return;
                        }
                        int position = updateProgress(-1);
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
                            showErrorView(!isShortVideo ? com.zaltatro.common.R.string.get_mv_error : shortMvError);
                            if (com.zaltatro.common.environment.CommonEnvManager.isErrorReportEnabled()) {
                                reportDownloadStat(com.zaltatro.common.player.kgplayer.error.PlayerErrorCode.ErrorCode_3011.getCode());
                            }
                            endApmPlayMV(com.zaltatro.common.player.kgplayer.error.PlayerErrorCode.ErrorCode_3011);
                        } else if (reason == 2) {
                            showErrorView(isShortVideo ? com.zaltatro.common.R.string.get_shortmv_unpulish_error
                                    : com.zaltatro.common.R.string.get_mv_unpulish_error);
                            if (com.zaltatro.common.environment.CommonEnvManager.isErrorReportEnabled()) {
                                reportDownloadStat(com.zaltatro.common.player.kgplayer.error.PlayerErrorCode.ErrorCode_3013.getCode());
                            }
                            endApmPlayMV(com.zaltatro.common.player.kgplayer.error.PlayerErrorCode.ErrorCode_3013);
                            // This 15 goes to mainHandler, which has its own message numbers.
                            // There it matches MAIN_MSG_UNPUBLISHED, not MSG_SHOW_ERROR_DIALOG.
                            mainHandler.sendEmptyMessage(15);
                        } else {
                            showErrorView(!isShortVideo ? com.zaltatro.common.R.string.get_mv_error : shortMvError);
                            if (com.zaltatro.common.environment.CommonEnvManager.isErrorReportEnabled()) {
                                reportDownloadStat(com.zaltatro.common.player.kgplayer.error.PlayerErrorCode.ErrorCode_3012.getCode());
                            }
                            endApmPlayMV(com.zaltatro.common.player.kgplayer.error.PlayerErrorCode.ErrorCode_3012);
                        }
                        return;
                    }
                    case 4:
                        // The simulated buffering progress ticks on: refreshBufferPercentage
                        // posts the next 4 until playback or a failure stops it.
                        refreshBufferPercentage();
                        return;
                    case 15:
                        // An errorDialogType of 0 means no dialog type has been chosen, so nothing
                        // is shown.
                        if (errorDialogType != 0) {
                            createMonthlyDialog(errorDialogType).show();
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
                            bufferingTipView.setVisibility(View.GONE);
                        }
                        // falls through
                    case 18:
                        hideTips();
                        if (tipView != null) {
                            tipView.setVisibility(View.GONE);
                        }
                        return;
                    case 24:
                        updatePlayState();
                        return;
                    case 25:
                        updateOrientation();
                        return;
                    case 26:
                        switchFullScreenMode(true);
                        return;
                    case 31:
                        if (currentMV != null) {
                            updateDefinitionLabel(currentMV.getQuality());
                        }
                        return;
                    case 32:
                        if (qualitySwitchTip != null) {
                            qualitySwitchTip.setVisibility(View.GONE);
                        }
                        return;
                    case 36:
                        // Removing queued copies first makes repeated slow-buffering posts produce
                        // a single hint.
                        removeMessages(36);
                        isSlowBuffering = true;
                        showQualityHint();
                        return;
                    case 37:
                        // 37 polls every 500 ms until PlayerEngine.getPlayStatus() returns 3, the value of
                        // PLAY_STATE_PLAYING. There is no retry limit; only the isAlive check ends
                        // it early.
                        if (PlayerEngine.getPlayStatus() == 3) {
                            removeMessages(37);
                            showQualityNetworkChanged();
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
                                endApmPlayMV(com.zaltatro.common.player.kgplayer.error.PlayerErrorCode.ErrorCode_3000);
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
                        restartPlayback();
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
                            } else if (DisplayUtils.isNetworkAvailable()) {
                                refreshRecommendList();
                                // After switching to the recommendation list, playback restarts at
                                // its first item.
                                currentIndex = 0;
                                playMVAt(0, false, false);
                            }
                            updateSelectedMv();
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
                        StatisticsReporter.trace(com.zaltatro.framework.statistics.easytrace.TraceEvents.MV_PLAY_NEXT);
                        updateSelectedMv();
                        return;
                    case 51:
                        removeLoadingView();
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
                            removeLoadingView();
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
                        showErrorView(isShortVideo ? com.zaltatro.common.R.string.unavailable_shortmv
                                : com.zaltatro.common.R.string.unavailable_mv);
                        reportDownloadStat(com.zaltatro.common.player.kgplayer.error.PlayerErrorCode.ErrorCode_3010.getCode());
                        endApmPlayMV(com.zaltatro.common.player.kgplayer.error.PlayerErrorCode.ErrorCode_3010);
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
                        if (networkChanged && DisplayUtils.isNetworkAvailable()) {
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
                            updatePlayState();
                        }
                    } else if ("play".equals(command)) {
                        if (!isAppInBackground(ChildMVPlaybackFragment.this.getApplicationContext())) {
                            resumePlayback();
                            refreshPlayState();
                        }
                    } else if ("pause".equals(command) || "stop".equals(command)) {
                        if (!isAppInBackground(ChildMVPlaybackFragment.this.getApplicationContext())) {
                            pauseMV();
                            refreshPlayState();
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
                        DebugLog.d("ChildMVPlaybackFragment", "\u7f51\u7edc\u72b6\u6001\u6539\u53d8" + DisplayUtils.isNetworkAvailable());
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
                                    restartPlayback();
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
                    if (PlayerEngine.isPlaying()) {
                        PlayerEngine.pause();
                        updatePlayIcon2(true);
                    } else {
                        resumePlayback();
                        updatePlayIcon2(false);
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
                    com.zaltatro.android.netmusic.search.SearchPlayManager.SearchPlayItem pendingItem = com.zaltatro.android.netmusic.search.SearchPlayManager.getInstance().getPendingItem();
                    if (pendingItem != null && pendingItem.getPageClassName().equals(ChildMVPlaybackFragment.this.getClass().getName())) {
                        Initiator initiator = Initiator.create(ChildMVPlaybackFragment.this.getPageKey());
                        com.zaltatro.framework.mymusic.cloudtool.CloudPlaylistManager2.getInstance()
                                .addToPlaylist(ChildMVPlaybackFragment.this.getContext(), initiator, pendingItem.getData(), -1L,
                                new com.zaltatro.android.app.dialog.playlist.DefaultPlaylistCallback(), "MVDetailContract.IView_MVDetailView");
                        com.zaltatro.android.netmusic.search.SearchPlayManager.getInstance().clear();
                    }
                } else if ("com.zaltatro.android.action.download_mv_complete".equals(action)) {
                    String musicHash = intent.getStringExtra("musichash");
                    com.zaltatro.common.entity.AudioQuality quality = com.zaltatro.common.entity.AudioQuality.fromValue(intent.getIntExtra("quality", -1));
                    // a better quality has just been downloaded: replay from the local file
                    if (!TextUtils.isEmpty(musicHash) && quality != com.zaltatro.common.entity.AudioQuality.UNKNOWN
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
                                ? com.zaltatro.common.filemanager.query.FileQuery.getKGFile(currentMV.getFileId())
                                : com.zaltatro.android.common.utils.CacheClearer.selectFile(
                                com.zaltatro.common.filemanager.query.FileQuery.getFilesByHash(currentMV.getMusicHash(), -1L),
                                false, currentMV.getQuality(), true);
                        isLocalPlay = com.zaltatro.android.common.utils.CacheClearer.isComplete(file);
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
                        PlayerEngine.start();
                    } else {
                        ChildMVPlaybackFragment.sResumeOnReturn = true;
                    }
                } else if ("mv_headsetoff_pause_mvplay".equals(action)) {
                    if (DebugLog.DEBUG) {
                        DebugLog.d("ChildMVPlaybackFragment", "headsetoff pausemv");
                    }
                    if (PlayerEngine.isPlaying()) {
                        PlayerEngine.pause();
                    }
                } else if ("mv_cachenotenough_mvplay".equals(action)) {
                    if (DebugLog.DEBUG) {
                        DebugLog.i("ChildMVPlaybackFragment", "mv_cachenotenough_mvplay");
                    }
                    long notEnoughSize = intent.getLongExtra("key_not_enough_file_size", 0L);
                    showErrorView(com.zaltatro.common.R.string.mv_cachenotenough);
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
                            && (UnicomFlowHelper.isOrdered()
                            || UnicomFlowHelper.isUnicomTrafficPkgOpened())) {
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
                        PlayerEngine.setSurfaceParams(pending.surface, pending.width, pending.height);
                        com.zaltatro.common.player.view.surface.SurfaceRestoreInfo.pending = null;
                    }
                } else if (TextUtils.equals("android.intent.action.HEADSET_PLUG", action)) {
                    // Headset plug and becoming-noisy both only refresh the cached volumeState.
                    volumeState = DisplayUtils.getStreamVolume(KGApplication.getContext());
                } else if (TextUtils.equals("android.media.AUDIO_BECOMING_NOISY", action)) {
                    volumeState = DisplayUtils.getStreamVolume(KGApplication.getContext());
                }
            }
        };
        playerListener = new PlayerEventAdapter() {
            // The page's own error and start steps run in the callbacks below; these stay empty.
            @Override
            public void onPlayError() {
            }

            @Override
            public void onPlayStarted() {
            }

            @Override
            public void onPrepared() {
                logPlayback("onMVPrepared");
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
                videoWidth = PlayerEngine.getVideoWidth();
                videoHeight = PlayerEngine.getVideoHeight();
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
                            setVideoLayoutParams();
                        }
                        // In full screen, a layout marked pending for the video's orientation is
                        // applied now that the size is known.
                        if (fullScreen) {
                            if (isPortraitVideo) {
                                if (portraitLayoutPending) {
                                    setVideoLayoutParams();
                                }
                            } else if (landscapeLayoutPending) {
                                setVideoLayoutParams();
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
                            PlayerEngine.getDuration() / 1000);
                } catch (Exception e) {
                    DebugLog.e(e);
                }
            }

            @Override
            public void onCompletion() {
                logPlayback("onCompletion");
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
                            endApmPlayMV(com.zaltatro.common.player.kgplayer.error.PlayerErrorCode.ErrorCode_3029);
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
                                    com.zaltatro.common.player.kgplayer.error.PlayerErrorCode errorCode = getPlayErrorCode();
                                    reportDownloadStat(errorCode.getCode());
                                    endApmPlayMV(errorCode);
                                    hideControls();
                                    onPlayError();
                                    showErrorView(com.zaltatro.common.R.string.play_error_mv);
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
                    hideControls();
                    onPlayError();
                    // Because && binds before ||, the error is reported whenever retryAllowed is
                    // false, or when neither needRetry nor retryRequested is set. onPause clears
                    // retryAllowed, so an error that arrives after a pause is always reported
                    // rather than retried.
                    if (!needRetry && !retryRequested || !retryAllowed) {
                        SystemUtils.reportError(1200030, errorMessage);
                        if (what == 21) {
                            if (extra == 2) {
                                reportDownloadStat(com.zaltatro.common.player.kgplayer.error.PlayerErrorCode.ErrorCode_3024.getCode());
                                endApmPlayMV(com.zaltatro.common.player.kgplayer.error.PlayerErrorCode.ErrorCode_3024);
                            } else if (extra == 12) {
                                reportDownloadStat(com.zaltatro.common.player.kgplayer.error.PlayerErrorCode.ErrorCode_3025.getCode());
                                endApmPlayMV(com.zaltatro.common.player.kgplayer.error.PlayerErrorCode.ErrorCode_3025);
                            } else if (extra == 14) {
                                reportDownloadStat(com.zaltatro.common.player.kgplayer.error.PlayerErrorCode.ErrorCode_3026.getCode());
                                endApmPlayMV(com.zaltatro.common.player.kgplayer.error.PlayerErrorCode.ErrorCode_3026);
                            } else if (extra == 17) {
                                reportDownloadStat(com.zaltatro.common.player.kgplayer.error.PlayerErrorCode.ErrorCode_3030.getCode());
                                endApmPlayMV(com.zaltatro.common.player.kgplayer.error.PlayerErrorCode.ErrorCode_3030);
                            } else if (extra == 18) {
                                reportDownloadStat(com.zaltatro.common.player.kgplayer.error.PlayerErrorCode.ErrorCode_3031.getCode());
                                endApmPlayMV(com.zaltatro.common.player.kgplayer.error.PlayerErrorCode.ErrorCode_3031);
                            } else if (extra == 19) {
                                reportDownloadStat(com.zaltatro.common.player.kgplayer.error.PlayerErrorCode.ErrorCode_3032.getCode());
                                endApmPlayMV(com.zaltatro.common.player.kgplayer.error.PlayerErrorCode.ErrorCode_3032);
                            } else if (extra == 23) {
                                reportDownloadStat(com.zaltatro.common.player.kgplayer.error.PlayerErrorCode.ErrorCode_3033.getCode());
                                endApmPlayMV(com.zaltatro.common.player.kgplayer.error.PlayerErrorCode.ErrorCode_3033);
                            } else {
                                reportDownloadStat(com.zaltatro.common.player.kgplayer.error.PlayerErrorCode.ErrorCode_3023.getCode());
                                endApmPlayMV(com.zaltatro.common.player.kgplayer.error.PlayerErrorCode.ErrorCode_3023);
                            }
                        } else {
                            reportDownloadStat(com.zaltatro.common.player.kgplayer.error.PlayerErrorCode.ErrorCode_3027.getCode());
                            endApmPlayMV(com.zaltatro.common.player.kgplayer.error.PlayerErrorCode.ErrorCode_3027);
                        }
                        showErrorView(com.zaltatro.common.R.string.play_error_mv);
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
                    reportDownloadStat(com.zaltatro.common.player.kgplayer.error.PlayerErrorCode.ErrorCode_3028.getCode());
                    endApmPlayMV(com.zaltatro.common.player.kgplayer.error.PlayerErrorCode.ErrorCode_3028);
                    showErrorView(com.zaltatro.common.R.string.play_error_mv);
                }
            }

            @Override
            public void onVideoSizeChanged(int width, int height) {
                logPlayback("onVideoSizeChanged " + width + ", " + height);
            }

            @Override
            public void onPlay() {
                logPlayback("40017 onMVPlay " + PlayerEngine.isPlaying());
                ChildMVPlaybackFragment.this.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        PlayerEngine.setDisplay(ChildMVPlaybackFragment.surfaceHolder);
                        if (progressSeekBar != null) {
                            progressSeekBar.setEnabled(true);
                        }
                        if (fullscreenButton != null) {
                            fullscreenButton.setEnabled(true);
                        }
                        DebugLog.print("pyx-surface", "onPlay setSurfaceForMvPlayPage");
                        removeLoadingView();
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
                            refreshPlayState();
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
                            refreshPlayState();
                        }
                    });
                    return;
                }
                // Cache statistics are taken only for local playback while PlayerEngine.getPlayStatus() reports
                // 2. cacheInfo[1] becomes cachedBytes, and the time since cacheLoadStart becomes
                // cacheLoadDuration.
                if (PlayerEngine.getPlayStatus() == 2 && isPlayingLocal) {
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
                    logPlayback("40017 onPlay !isUserChoseQuality endBufferSendApm");
                    endBufferTimeApm(true, "");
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
                        refreshPlayState();
                        startProgressUpdate();
                        acquireWakeLock(getActivity());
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
                logPlayback("onMVPause");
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
                        refreshPlayState();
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
                bufferStartPosition = PlayerEngine.getCurrentPosition();
                // The buffering UI is raised only for streamed playback that is not still loading.
                // For local or loading playback, only the start position is recorded.
                if (!isLoading && !isLocalPlay) {
                    handleBuffering(0);
                }
            }

            @Override
            public void onBufferingEnd() throws RemoteException {
                // The buffer monitor restarts only when the player is actually playing once
                // buffering ends. The APM buffering measurement also ends only in that case.
                if (!monitorDisabled && PlayerEngine.isPlaying()) {
                    ChildMVPlaybackFragment.sBufferMonitor.startMonitor();
                }
                if (PlayerEngine.isPlaying()) {
                    logPlayback("40017 onBufferingEnd endBufferSendApm");
                    endBufferTimeApm(true, "");
                    ChildMVPlaybackFragment.this.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updatePlayControls();
                            // skipPlayOnBufferEnd is one-shot. It suppresses a single re-run of
                            // onPlay and is reset after every buffering end, whether or not it was
                            // used.
                            if (!skipPlayOnBufferEnd) {
                                logPlayback("40017 onPlay--from--onBufferingEnd");
                                onPlay();
                            }
                            skipPlayOnBufferEnd = false;
                        }
                    });
                }
            }

            @Override
            public void onSeekComplete() {
                logPlayback("40017 onMVSeekComplete endBufferSendApm");
                seekCompleteTime = SystemClock.elapsedRealtime();
                setStateLocked(true);
                endBufferTimeApm(true, "");
                if (DebugLog.DEBUG) {
                    DebugLog.i("MVPlaybackFragment", "onSeekComplete : " + PlayerEngine.getCurrentPosition());
                }
                // While playing, the seek completion is accepted only if changeState(3) succeeds.
                // When not playing, the state is left alone and the rest still runs.
                if (PlayerEngine.isPlaying() && !changeState(3)) {
                    return;
                }
                // playAfterSeek is one-shot. It restores the saved play state, restarts the
                // player, and schedules the first progress tick one second later.
                if (playAfterSeek) {
                    playAfterSeek = false;
                    PlayerEngine.restorePlayState();
                    PlayerEngine.start();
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
                    volumeState = DisplayUtils.getStreamVolume(ChildMVPlaybackFragment.this.getContext());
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
                            setVolume(volumeState);
                        }
                    });
                }
            }
        };
    }
    public static Object glContext;
    public static boolean defaultEnabled = true;
    private static BufferStatsTracker bufferStatsTracker;
    private static long sequenceCounter;
    public MvMatchController fanxingController;
    com.zaltatro.android.netmusic.discovery.flow.zone.moments.ui.video.MomentsPlayerView momentsHelper;
    private FrameLayout containerLayout;
    private KpiTracker kpiTracker;
    private OrientationEventListener mOrientationListener;
    private long createTime;
    private com.zaltatro.common.entity.AudioQuality selectedQuality;
    private long mBufferStart;
    private long mBufferEnd;
    private boolean firstLaunch;
    private PlayStateListener playerListener;
    /**
     * Empty arrays used only as monitors. They are final so every synchronized block locks the
     * same object.
     */
    final Byte[] stateLock = new Byte[0];
    final Byte[] viewLock = new Byte[0];
    private final int presetValue;
    private final int presetThreshold;
    public boolean hasRange;
    public boolean needRefresh;
    protected boolean playRequested;
    protected int playMode;
    protected boolean autoSkipAd;
    List<PlayRecord> playRecords;
    private ArrayList<MV> mHistoryList;
    private PlaybackHandler handler;
    private boolean isAdBypassed;
    private ContentObserver mSettingsObserver;
    private int audioVolume;
    private final BroadcastReceiver actionReceiver;
    private final PlayStateListener mPlayerListener;

    /**
     * Holds the fragment weakly so a pending refresh cannot keep it alive. It does nothing once
     * the fragment is destroyed.
     */
    private static class CommentRefreshListener implements MVCommentView.OnRefreshListener {
        private WeakReference<ChildMVPlaybackFragment> fragmentRef;

        CommentRefreshListener(ChildMVPlaybackFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onRefresh() {
            ChildMVPlaybackFragment fragment = fragmentRef.get();
            if (fragment != null && !fragment.isDestroyed) {
                // The refresh is reported only when exactly 20 comments are shown. The next page
                // loads either way.
                if (fragment.commentView.getShowCount() == 20) {
                    com.zaltatro.common.statistics.report.StatisticsReporter.report(new com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask(fragment.getContext(), com.zaltatro.framework.statistics.easytrace.EasyTraceEvent.CLICK_COMMENT_REFRESH, "评论刷新"));
                }
                fragment.commentPresenter.loadNextPage();
            }
        }

        private WeakReference<ChildMVPlaybackFragment> ref;
		private WeakReference<ChildMVPlaybackFragment> fragment;
    }

    // Weak-listener pattern: holds the owner weakly so attached listeners can't leak the
    // fragment; callbacks null-check the reference before touching it.
    private static class WeakTouchListener implements View.OnTouchListener {
        private WeakReference<ChildMVPlaybackFragment> fragmentRef;

        WeakTouchListener(ChildMVPlaybackFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @SuppressLint("ClickableViewAccessibility")
        public boolean handleTouch(View view, MotionEvent event) {
            ChildMVPlaybackFragment fragment = fragmentRef.get();
            if (fragment != null && !fragment.isDestroyed) {
                return fragment.handleTouchEvent(event);
            }
            return false;
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Data collection failures are swallowed so they can never block touch handling.
            try {
                com.zaltatro.common.datacollect.DataCollector.getInstance().recordTouch(view, motionEvent);
            } catch (Throwable e) {}
            return handleTouch(view, motionEvent);
        }
        private WeakReference<ChildMVPlaybackFragment> ref;
    }

    private class DownloadRequest {
        String hash;
        String filename;
        String name;
        com.zaltatro.common.entity.AudioQuality quality;
        boolean isCached;
        int retryCount;
    }

    /**
     * A null MV falls back to placeholder source, hash, empty filename and zero bitrate and size.
     * statOpt1 becomes the source type, statOpt2 the play mode, and freeSize the time value.
     */
    public static com.zaltatro.common.statistics.bean.StatisticsData buildMvStatistics(MV mv, int statOpt1, long freeSize, int statOpt2) {
        com.zaltatro.common.statistics.bean.StatisticsData data = new com.zaltatro.common.statistics.bean.StatisticsData();
        data.setCategory("视频");
        data.setPlayMode(statOpt2);
        data.setStatus(0);
        data.setSourceType(statOpt1);
        data.setTimeValue(freeSize);
        data.setSourceName(mv == null ? "未知来源" : mv.getSourceName());
        data.setBitrate(mv != null ? mv.getBitrate() : 0);
        // The filename is the MV name plus the default format extension.
        data.setFileName(mv == null ? "" : mv.getMvName() + "." + MV.defaultFormat);
        data.setHash(mv == null ? "nohash" : mv.getHash());
        data.setSize(mv == null ? 0L : mv.getSize());
        return data;
    }

    /**
     * A null MV returns false. Any one of the five quality URLs being non-empty is enough.
     */
    public static boolean hasAnyPlayUrl(MV mv) {
        return mv != null && (!TextUtils.isEmpty(mv.getUrlOf(AudioQuality.LE)) || !TextUtils.isEmpty(mv.getUrlOf(AudioQuality.SD)) || !TextUtils.isEmpty(mv.getUrlOf(AudioQuality.HD))
                || !TextUtils.isEmpty(mv.getUrlOf(AudioQuality.SQ)) || !TextUtils.isEmpty(mv.getUrlOf(AudioQuality.RQ)));
    }

    /**
     * Each call increments the counter and shifts the clock left by counter + 16 while the counter
     * is at most 65535, and by 17 after that. For example, the first call shifts by 17. Java uses
     * only the low six bits of a long shift count.
     */
    private static long nextSequenceId() {
        return SystemClock.elapsedRealtime() << (int) (((sequenceCounter += 1L) <= 65535L ? sequenceCounter : 1L) + 16L);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (AbsFrameworkActivity) activity;
    }

    /**
     * Starts the fanxing match at most once per MV, because favoriteMvs records the MVs already
     * matched. It only starts while not full screen and while details are requested. The database
     * refresh runs on every call, whatever the match outcome.
     */
    public void setVisibleToUser(boolean visible) {
        this.detailsRequested = visible;
        if (this.currentMV != null && this.fanxingController != null
                && !this.favoriteMvs.contains(this.currentMV)
                && !this.fullScreen && this.detailsRequested) {
            this.fanxingController.startMatch(buildPlayInfo());
            this.favoriteMvs.add(this.currentMV);
        }
        refreshMvDatabase();
    }

    /**
     * Runs only while details are both requested and loading. The task reads currentMV when it
     * runs, not when it is queued, so it must be non-null at that point. A row is written back
     * only if one already exists and either its default quality differs or its download path is
     * empty. If no row exists, nothing happens.
     */
    private void refreshMvDatabase() {
        if (detailsRequested && detailsLoading) {
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    MV mvByHash = com.zaltatro.framework.database.MvDao.query(ChildMVPlaybackFragment.this.currentMV.getHash());
                    if (mvByHash != null && (mvByHash.getDefaultQuality() != ChildMVPlaybackFragment.this.currentMV.getDefaultQuality() || TextUtils.isEmpty(mvByHash.getLocalPath()))) {
                        // The insert result is kept on the MV through setSizeLow.
                        long insertRet = com.zaltatro.framework.database.MvDao.insertMv(ChildMVPlaybackFragment.this.currentMV);
                        ChildMVPlaybackFragment.this.currentMV.setSizeLow(insertRet);
                    }
                }
            });
        }
    }

    /**
     * Registered through getActivity, so the fragment must be attached. The descendant flag also
     * matches child URIs. Every registration must be paired with unregisterRotationObserver.
     */
    private void registerRotationObserver() {
        getActivity().getContentResolver()
                .registerContentObserver(Settings.System.getUriFor("accelerometer_rotation"),
                        true, mSettingsObserver);
    }

    private void unregisterRotationObserver() {
        getActivity().getContentResolver().unregisterContentObserver(mSettingsObserver);
    }

    private void disableOrientationListener() {
        if (mOrientationListener != null)
            mOrientationListener.disable();
    }

    /**
     * Clears the fullscreen window flag and returns to portrait before laying out the default
     * views, then records progress. Any exception is only logged, so the steps after the failing
     * one are skipped.
     */
    private void exitFullScreen(boolean savePosition) {
        try {
            activity.getWindow().clearFlags(1024);
            activity.setRequestedOrientation(1);
            setDefaultViewParams(savePosition);
            kpiTracker.record(getPlayProgress());
        } catch (Exception e0) {
            DebugLog.error(e0);
        }
    }

    /**
     * createTime is taken before super.onCreate, so it also covers the base class setup. The
     * arguments bundle must be non-null here.
     */
    @Override
    public void onCreate(Bundle arguments) {
        this.createTime = System.currentTimeMillis();
        logPlayback("onCreate");
        super.onCreate(arguments);
        this.from = getArguments() != null ? getArguments().getString("from") : null;
        initAdRequest();
        startApmPlayMV();
        this.mHistoryList = this.getArguments().getParcelableArrayList("mv_quick_play_array");
        checkMvAndShowTips();
        // The update flag is set only after the quick-play list has been read from the same
        // bundle.
        this.getArguments().putBoolean("mv_is_update_data", true);
        isAdBypassed = com.zaltatro.common.prefs.AudioEffectPreferences.getInstance().isPhoneInMvBlackList();
        if (DebugLog.enabled) {
            DebugLog.debug("xinshenmv", "isPhoneInBlacklist = " + isAdBypassed);
        }
        this.initDefinition();
        this.instructionHandler = new ServiceInstructionHandler(this.getClass().getName());
        // The handler must exist before message 14 is sent below.
        handler = new PlaybackHandler(this.getWorkLooper());
        resetSeekFlag();
        kpiTracker = new KpiTracker();
        // Static, so each onCreate replaces the tracker shared by all instances.
        bufferStatsTracker = new BufferStatsTracker();
        sBufferMonitor = bufferStatsTracker;
        // These statics outlive any single fragment, so each new instance clears the surface and
        // GL context left by the previous one.
        surfaceHolder = null;
        glContext = null;
        this.autoPlayPending = false;
        // Reset on every create, because the instance handlers and weak listeners check this flag
        // before acting.
        this.isDestroyed = false;
        this.firstLaunch = true;
        this.audioVolume = com.zaltatro.android.common.utils.DataChecks.getAudioVolume(this.getContext());
        handler.sendEmptyMessage(14);
        EventBus.getDefault().post(new com.zaltatro.android.netmusic.discovery.flow.zone.event.ZoneRefreshEvent());
        com.zaltatro.common.statistics.report.StatisticsReporter.reportEvent(com.zaltatro.framework.statistics.easytrace.EasyTraceEvent.MV_PLAYBACK_CREATE);
    }

    /**
     * HD is the default when the switch is on. A saved quality of 0 or more overrides it, and a
     * negative value means nothing is saved. Otherwise the quality is LE when disabled, or SD.
     */
    private void initDefinition() {
        if (isHighQualityEnabled()) {
            this.selectedQuality = com.zaltatro.common.entity.AudioQuality.HD;
            int lastUpdateMvQuality = com.zaltatro.framework.setting.comment.SettingPreferences.getInstance().getLastUpdateMvQuality();
            if (lastUpdateMvQuality >= 0) {
                this.selectedQuality = com.zaltatro.common.entity.AudioQuality.fromValue(lastUpdateMvQuality);
            }
        } else if (isDisabled()) {
            selectedQuality = com.zaltatro.common.entity.AudioQuality.LE;
        } else {
            this.selectedQuality = com.zaltatro.common.entity.AudioQuality.SD;
        }
    }

    /**
     * Only a value of exactly 1 enables the switch. A missing value reads as 0.
     */
    private boolean isHighQualityEnabled() {
        return com.zaltatro.common.config.ConfigManager.getInstance()
                .getIntValue(com.zaltatro.android.app.config.AppConstants.MV_HIGH_QUALITY_SWITCH, 0) == 1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.logPlayback("onCreateView");
        rootView = inflater.inflate(com.zaltatro.android.remix.R.layout.fp, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        this.logPlayback("onViewCreated");
        super.onViewCreated(view, savedInstanceState);
        this.reportEnterStat();
        // mBufferStart and mBufferEnd bracket the whole view setup, so their difference measures
        // how long it took.
        this.mBufferStart = System.currentTimeMillis();
        this.topStub = view;
        this.enableRxLifeDelegate();
        this.setupViews(view);
        this.hideControls();
        updateData2();
        // Ads are skipped automatically only for users who are not paid users.
        this.autoSkipAd = !com.zaltatro.common.environment.UserPrefs.isPaidUser();
        this.showBottomBar(false);
        this.hideSurface();
        IntentFilter filter = new IntentFilter();
        filter.addAction("mv_open_file_action");
        filter.addAction("mv_open_file_failed_action");
        filter.addAction("mv_open_file_success_action");
        filter.addAction("mv_play_action");
        filter.addAction("mv_pause_when_buffering");
        filter.addAction("mv_video_not support_action");
        filter.addAction("com.zaltatro.android.action_exit_mv_play");
        filter.addAction("com.zaltatro.android.ACTION_360BD_DOWNLOAD_COMPLETED");
        filter.addAction("com.zaltatro.android.action_headset_control");
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        filter.addAction("kg_html5_orientation_change");
        filter.addAction("com.zaltatro.android.user_login_success");
        filter.addAction("com.zaltatro.android.user_logout");
        filter.addAction("mv_notification_click_pauseor_play");
        filter.addAction("action_login_activity_finish");
        filter.addAction("com.zaltatro.android.action.vip_state_change");
        filter.addAction("com.zaltatro.android.action.download_mv_complete");
        filter.addAction("com.zaltatro.android.action.buy_vip_success");
        filter.addAction("mv_phone_resum_mvplay");
        filter.addAction("mv_headsetoff_pause_mvplay");
        filter.addAction("mv_cachenotenough_mvplay");
        filter.addAction("mv_play_cache_download_succeed");
        filter.addAction("init_mv_resetsurfacevisible");
        filter.addAction("com.zaltatro.android.action_chiannet_sim_is_changed");
        filter.addAction("com.zaltatro.android.action_unicom_available");
        filter.addAction("android.intent.action.HEADSET_PLUG");
        filter.addAction("android.media.AUDIO_BECOMING_NOISY");
        com.zaltatro.common.broadcast.BroadcastHelper.registerReceiver(this.actionReceiver, filter);
        // The proxy is created only once and reused when the view is recreated, so the player
        // always receives the same wrapper.
        if (this.playerListener == null) {
            this.playerListener = new PlayerStateListenerProxy(this.mPlayerListener);
        }
        PlayerEngine.setListener(this.playerListener);
        if (DebugLog.enabled) {
            DebugLog.info("ChildMVPlaybackFragment", "onViewCreated");
        }
        // Registers under MVPlaybackFragment's class name, not this class's name.
        EventBus.getDefault().register(this);
        this.mBufferEnd = System.currentTimeMillis();
    }

    private void reportEnterStat() {
        enterTime = SystemClock.elapsedRealtime();
        com.zaltatro.common.statistics.report.StatisticsReporter.report(
                new com.zaltatro.common.statistics.trace.task.StatisticsEvent(KGCommonApplication.getContext(),
                        com.zaltatro.common.statistics.events.StatisticsEventIds.MV_PAGE_ENTER));
    }

    /**
     * Uses elapsedRealtime, the same clock as reportEnterStat, so changes to the wall clock do not
     * skew the duration. Nothing is reported if enter was never recorded.
     */
    private void reportStayDuration() {
        if (enterTime > 0L) {
            long stayTime = SystemClock.elapsedRealtime() - enterTime;
            com.zaltatro.common.statistics.report.StatisticsReporter.report(
                    new com.zaltatro.common.statistics.trace.task.StatisticsEvent(KGCommonApplication.getContext(),
                            com.zaltatro.common.statistics.events.StatisticsEventIds.MV_PAGE_STAY)
                            .setSpt(String.valueOf(stayTime)));
        }
    }

    /**
     * Forwards visibility so the fanxing match can be validated or dropped.
     */
    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        if (this.fanxingController != null) {
            this.fanxingController.onMatchValidated(visible);
        }
    }

    /**
     * Listeners are created before the views because initViews attaches them. Default view params
     * are applied last, after the views exist.
     */
    private void setupViews(View view) {
        // Configure player, controls, and panel state.
        this.initVideoSettings();
        this.initListeners();
        this.initPlayerViews(view);
        this.initCommentList();
        this.setDefaultViewParams(true);
    }

    /**
     * Only videos with positive dimensions whose height is at least their width set hasRange. A
     * 720x1280 video qualifies, while 1280x720 leaves the fields unchanged.
     */
    private void initVideoSettings() {
        this.backendPlay = com.zaltatro.framework.setting.comment.SettingPreferences.getInstance().isMvPlayBackend();
        VideoBean videoBean = this.videoBean;
        if (videoBean != null && videoBean.width > 0 && this.videoBean.height > 0 && this.videoBean.height >= this.videoBean.width) {
            this.hasRange = true;
            this.videoWidth = this.videoBean.width;
            this.videoHeight = this.videoBean.height;
        }
    }

    private void initListeners() {
        this.clickListener = new PlayerControlListener(this);
        this.favoriteListener = new PlaylistToggleListener(this);
        this.mItemClickListener = new WeakItemClickListener(this);
        this.cancelListener = new DialogKeyListener(this);
        this.dismissListener = new DialogDismissListener(this);
    }

    /**
     * Visibility value 8 is View.GONE. Full screen is set last, after the back button and panels
     * are configured.
     */
    @Override
    protected void lazyInitViews() {
        super.lazyInitViews();
        this.backButton = (KGTransImageButton) this.rootView.findViewById(com.zaltatro.android.remix.R.id.f5y);
        this.localListenLayout = this.rootView.findViewById(com.zaltatro.android.remix.R.id.mv_local_listen_layout);
        this.downloadLayout = this.rootView.findViewById(com.zaltatro.android.remix.R.id.mv_download_layout);
        BackgroundDrawableBuilder.create().setCornerRadiusDp(60)
                .setSolidColor(com.zaltatro.common.skinpro.manager.SkinManager2.getInstance().getColor(com.zaltatro.common.skinpro.color.SkinColorType.COMMON_WIDGET))
                .applyTo(backButton);
        maskView.setVisibility(View.GONE);
        this.backButton.setOnClickListener(new View.OnClickListener() {
            public void handleClick(View view) {
                toggleInfoPanel();
            }

            @Override
            public void onClick(View v) {
                // Same as the touch path: a collection failure must not stop the click from being
                // handled.
                try {
                    com.zaltatro.common.datacollect.DataCollector.getInstance().recordClick(v);
                } catch (Throwable e5) {
                }
                handleClick(v);
            }
        });
        this.localListenLayout.setVisibility(View.GONE);
        this.setFullScreenFromUser(true);
    }

    /**
     * Flips hasPendingProgress on every call. When clearing it, playback starts unconditionally.
     * When setting it, playback starts only if the MV is ready, and the button is made visible
     * with the other icon.
     */
    private void toggleInfoPanel() {
        if (this.hasPendingProgress) {
            this.hasPendingProgress = false;
            this.backButton.setImageResource(com.zaltatro.android.remix.R.drawable.dk2);
            startPlaybackIfReady();
        } else {
            if (isMvReady()) {
                startPlaybackIfReady();
            }
            hasPendingProgress = true;
            this.backButton.setVisibility(View.VISIBLE);
            this.backButton.setImageResource(com.zaltatro.android.remix.R.drawable.dk1);
        }
    }

    @Override
    protected void onViewsReady() {
        if (this.favoriteHelper != null) {
            this.favoriteHelper.collectMv(getCurrentMV());
        }
        if (this.currentMV != null) {
            this.updateDefinitionLabel(this.currentMV.getQuality());
        }
        this.releaseDetails();
        if (this.commentsReloading) {
            this.showRecommendList();
        }
    }

    /**
     * The instanceof checks make this safe to run again. Once a stub is inflated it is no longer
     * found under its id, and a stub can be inflated only once.
     */
    @SuppressLint("InflateParams")
    @Override
    protected void onViewBound(View view) {
        View stubView = this.findViewById(com.zaltatro.android.remix.R.id.f60);
        if (stubView instanceof ViewStub) {
            ((ViewStub) stubView).inflate();
        }
        this.scrollableLayout = (KtvScrollableLayout) this.findViewById(com.zaltatro.android.remix.R.id.l_d);
        this.scrollableLayout.getHelper().setCurrentScrollableContainer(this);
        this.scrollableLayout.setOnScrollListener(this);
        this.bottomLayout = this.scrollableLayout;
        this.secondPanel = this.getLayoutInflater().inflate(com.zaltatro.android.remix.R.layout.fm, null, false);
        View listLayout = this.getLayoutInflater().inflate(com.zaltatro.android.remix.R.layout.fl, null, false);
        View recommendLayout = this.getLayoutInflater().inflate(com.zaltatro.android.remix.R.layout.fk, null, false);
        this.rightListView = recommendLayout;
        this.containerLayout = (FrameLayout) this.secondPanel.findViewById(com.zaltatro.android.remix.R.id.f5b);
        this.controlView.setHeaderView(this.secondPanel);
        this.actionText = (MvActionIconSkinTextView) this.secondPanel.findViewById(com.zaltatro.android.remix.R.id.cfr);
        this.actionText.setChangeDrawable(false);
        this.bottomPanel = this.secondPanel.findViewById(com.zaltatro.android.remix.R.id.l_c);
        if (this.bottomPanel != null) {
            this.bottomPanel.setOnClickListener(this.clickListener);
        }
        this.leftListView = (ListView) listLayout.findViewById(com.zaltatro.android.remix.R.id.bfx);
        this.leftListView.setOnItemClickListener(this.mItemClickListener);
        this.leftListView.addHeaderView(this.secondPanel);
        this.mCommentAdapter = new com.zaltatro.android.mv.adapter.MvAdapter(this, false);
        this.leftListView.setAdapter(this.mCommentAdapter);


        this.scrollLayout.setBottomScrollView(scrollableLayout);

        swipeTabView = (SwipeTabView) bottomLayout.findViewById(com.zaltatro.android.remix.R.id.l_f);
        swipeViewPage = (SwipeViewPage) bottomLayout.findViewById(com.zaltatro.android.remix.R.id.gh_);
        // Tab 0 is info and tab 1 is comments. The pager pages below use the same indices: the
        // list layout at 0 and the recommend layout at 1.
        ArrayList<Integer> arrayList = new ArrayList<>();
        arrayList.add(com.zaltatro.common.R.string.kg_mv_tab_info);
        arrayList.add(com.zaltatro.common.R.string.kg_mv_tab_comment);
        swipeTabView.setTabArrays(arrayList);
        swipeTabView.setOnTabSelectedListener(tabSelectedListener);

        mTopBar = bottomLayout.findViewById(com.zaltatro.android.remix.R.id.l_e);
        recommendTitle = (TextView) bottomLayout.findViewById(com.zaltatro.android.remix.R.id.i7l);
        expandArrow = (ImageView) bottomLayout.findViewById(com.zaltatro.android.remix.R.id.i7m);
        mRecyclerView = (KGRecyclerView) bottomLayout.findViewById(com.zaltatro.android.remix.R.id.i7n);

        View bottomRoot = findViewById(com.zaltatro.android.remix.R.id.f62);
        if (bottomRoot instanceof ViewStub) {
            ((ViewStub) bottomRoot).inflate();
        }
        this.commentContainer = (ViewGroup) view.findViewById(com.zaltatro.android.remix.R.id.cfw);
        this.commentContainer.setVisibility(View.GONE);
        this.commentPresenter2 = new com.zaltatro.android.mv.comment.CommentPresenter(this.activity, this.commentContainer);
        WeakCommentListener commentListener = new WeakCommentListener(this);
        this.commentPresenter2.setListener(commentListener);
        this.commentPresenter2.init();
        this.bottomLayout.setFocusable(true);
        this.bottomLayout.setFocusableInTouchMode(true);
        this.bottomLayout.requestFocus();

        this.commentHelper = new com.zaltatro.android.app.common.comment.helper.CommentParams();
        this.commentPresenter = new com.zaltatro.android.mv.comment.CommentPresenter2(this, this.commentHelper);
        this.commentPresenter.attachView(this);
        this.volumePopup = new MvVolumePopup(this.activity, this.dismissListener2);
        String hash = this.getArguments().getString("mv_hash_key");
        String filename = this.getArguments().getString("mv_filename_key");
        // The comment tab is updated only when a hash was passed and the presenter accepts it.
        if (!TextUtils.isEmpty(hash) && this.commentPresenter.updateSource(hash, filename)) {
            this.updateCommentTab(0);
        }
        this.favoriteHelper = new com.zaltatro.android.mv.list.MvFavoritePresenter(this);
        this.adPresenter = new com.zaltatro.android.mv.ad.AdPresenter(this);
        if (this.commentPresenter2 != null) {
            this.commentPresenter2.setSubmitInterceptor(new com.zaltatro.android.app.common.comment.CommentKeyboardDelegate.SubmitInterceptor() {
                @Override
                public void onSubmit(final com.zaltatro.framework.common.utils.DataCallback2 callback) {
                    // The callback fires only when the loaded hash is empty. A non-empty hash
                    // never calls it from here.
                    commentHelper.loadCommentCache(ChildMVPlaybackFragment.this, "db3664c219a6e350b00ab08d7f723a79", getMVHash(), new com.zaltatro.framework.common.utils.DataCallback2() {
                        @Override
                        public void onData(Object obj) {
                            onHashLoaded((String) obj);
                        }

                        public void onHashLoaded(String loadedHash) {
                            if (TextUtils.isEmpty(loadedHash)) {
                                callback.onData(null);
                            }
                        }
                    });
                }
            });
        }

        this.initCommentPanel();
        View[] views = {listLayout, recommendLayout};
        BaseViewPagerAdapter adapter = new BaseViewPagerAdapter(java.util.Arrays.asList(views));
        swipeViewPage.setOnPageChangeListener(this);
        swipeViewPage.setPageScrollListener(this);
        // A limit of 2 keeps both pages alive, so switching tabs does not rebuild them.
        swipeViewPage.setOffscreenPageLimit(2);
        swipeViewPage.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // The tab strip, pager and currentTab are set to the same index so they stay in sync. The
        // comment container is visible only on tab 1.
        if (this.controlsShown) {
            swipeTabView.setCurrentItem(1);
            swipeViewPage.setCurrentItem(1);
            this.currentTab = 1;
            swipeTabView.updateIndicator(1, 0.0F, 0);
            this.commentContainer.setVisibility(View.VISIBLE);
        } else {
            swipeTabView.setCurrentItem(0);
            swipeViewPage.setCurrentItem(0);
            this.currentTab = 0;
            this.commentContainer.setVisibility(View.GONE);
        }
    }

    private class PlayerInstructionHandler extends com.zaltatro.common.instruction.InstructionHandler {
        PlayerInstructionHandler(String name) {
            super(name);
        }

        /**
         * Instructions that arrive after destroy are dropped. Code 1 starts playback, 2 seeks, 3
         * loads the ad and 4 stops.
         */
        @Override
        public void handleInstruction(com.zaltatro.common.instruction.Instruction instruction) {
            if (ChildMVPlaybackFragment.this.isDestroyed) {
                return;
            }
            switch (instruction.what) {
                case 1:
                    ChildMVPlaybackFragment.this.startMvPlayback(instruction);
                    break;
                case 2:
                    if (DebugLog.enabled) {
                        DebugLog.debug("BLUE", "seekMVTo " + instruction.arg1);
                    }
                    // The state lock is released before seeking. Buffering is then flagged as
                    // skipped so the seek is not counted as a stall.
                    ChildMVPlaybackFragment.this.setStateLocked(false);
                    PlayerEngine.seekTo(instruction.arg1);
                    ChildMVPlaybackFragment.this.isBufferSkipped = true;
                    break;
                case 3:
                    ChildMVPlaybackFragment.this.loadMvAd();
                    break;
                case 4:
                    PlayerEngine.stopPlay();
                    break;
                default:
                    break;
            }
        }
    }

    private class PlaybackInstructionHandler extends com.zaltatro.common.instruction.InstructionHandler {
        PlaybackInstructionHandler(String name) {
            super(name);
        }

        /**
         * Ignored after destroy. Code 5 deletes a file only when its payload is a String path.
         */
        @Override
        public void handleInstruction(com.zaltatro.common.instruction.Instruction instruction) {
            if (ChildMVPlaybackFragment.this.isDestroyed) {
                return;
            }
            switch (instruction.what) {
                case 4:
                    ChildMVPlaybackFragment.this.isAdReady = false;
                    ChildMVPlaybackFragment.this.uiHandler.obtainMessage(42, 2, 0).sendToTarget();
                    break;
                case 5:
                    if (instruction.obj instanceof String) {
                        ChildMVPlaybackFragment.this.deleteFileIfExists((String) instruction.obj);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * One played MV, with its list position and the start and end times of that play.
     */
    private class PlayRecord {
        public MV mv;
        public int position;
        public long startTime;
        public long endTime;

        PlayRecord(MV mv, int position, long startTime, long endTime) {
            this.mv = mv;
            this.position = position;
            this.startTime = startTime;
            this.endTime = endTime;
        }
        public int index;
        public long duration;
    }
    public SurfaceCallback surfaceCallback;
    public GLRenderer glRenderer;
    private View loadingView3;
    private TextView mTitleText;
    private TextView errorText;
    private View maskView;
    private Formatter timeFormatter;
    private StringBuilder timeBuilder;
    private NetworkMonitor mNetworkMonitor;
    private MvControlView controlView;
    private MvActionListener followHelper;
    private CommentPresenter commentPresenter2;
    private MVCommentView commentView;
    private final int mMsgCode13;
    public boolean hasNewBundle;
    public boolean hasNewMark;
    protected boolean autoPlay;
    private ArrayList<MV> alternateList;
    protected AdapterView.OnItemClickListener itemClickListener;

    private class PlayItem {
        public MV mv;
        public int index;
        public long startTime;
        public long duration;

        PlayItem(MV mv, int index, long startTime, long duration) {
            this.mv = mv;
            this.index = index;
            this.startTime = startTime;
            this.duration = duration;
        }
    }

    private static class OfflineDialogListener implements CommonDialog.DialogClickListener {
        private WeakReference<ChildMVPlaybackFragment> ref;

        OfflineDialogListener(ChildMVPlaybackFragment child) {
            ref = new WeakReference<>(child);
        }

        @Override
        public void onCancelClick() {
        }

        @Override
        public void onOKClick() {
        }

        /**
         * While the dialog is showing, only option 1 gets past this point.
         */
        @Override
        public void onOptionClick(int which) {
            ChildMVPlaybackFragment child = ref.get();
            if (child == null || child.isDestroyed) {
                return;
            }
            if (child.offlineDialog.isShowing() && which != 1) {
                return;
            }
            child.dismissedByUser = true;
            child.offlineDialog.dismiss();
            // Pending instructions of type 5 are removed before posting a new one 1000 ms later,
            // so at most one is queued.
            if (child.autoStart) {
                child.instructionHandler.removeInstructions(5);
                child.instructionHandler.sendEmptyInstructionDelayed(5, 1000L);
            } else {
                child.resumeDownloadJob();
            }
            if (DebugLog.enabled) {
                DebugLog.info("jdoe-mv",
                        "DialogOfflineButtonListener - onOptionClick - isFailed : "
                                + child.autoStart);
            }
        }

        private WeakReference<ChildMVPlaybackFragment> fragmentRef;
    }

    public MvActionListener getMvPlayerController() {
        return followHelper;
    }

    private void initPlayerViews(View view) {
        videoLayout = view.findViewById(com.zaltatro.common.R.id.layout_video);
        headerView = view.findViewById(com.zaltatro.android.remix.R.id.f61);
        maskView = view.findViewById(com.zaltatro.android.remix.R.id.f5z);
        actionButton = (Button) view.findViewById(com.zaltatro.android.remix.R.id.f5k);
        scrollLayout = (ScrollScaleRelativeLayout) view.findViewById(com.zaltatro.android.remix.R.id.che);
        scrollLayout.setSplitTargets(videoLayout);
        scrollLayout.setSplitListener(this);
        controlView = new MvControlViewImpl(this, rootView);
        followHelper = new MvActionHandler(controlView);
        // The EGL version must be set before setRenderer, and the renderer can be set only once
        // per view.
        glView = (GLSurfaceView) videoLayout.findViewById(com.zaltatro.android.remix.R.id.ds4);
        ((View) glView.getParent().getParent()).setBackgroundColor(-16777216);
        surfaceCallback = new SurfaceCallback(this);
        glRenderer = new GLRenderer(this);
        glView.setEGLContextClientVersion(2);
        glView.setRenderer(glRenderer);
        glView.setZOrderMediaOverlay(true);
        // The soft-decode player uses one surface mode and every other player type uses the other.
        if (PlayerEngine.getPlayerType() == PlayerCodecs.DecodeType.SoftDeCodePlayer) {
            switchSurfaceView(true);
        } else {
            switchSurfaceView(false);
        }
        loadingView3 = videoLayout.findViewById(com.zaltatro.android.remix.R.id.c75);
        mTitleText = (TextView) videoLayout.findViewById(com.zaltatro.android.remix.R.id.c73);
        bottomBar = videoLayout.findViewById(com.zaltatro.android.remix.R.id.f5i);
        errorText = (TextView) videoLayout.findViewById(com.zaltatro.android.remix.R.id.f5j);
        titleLayout = (LinearLayout) videoLayout.findViewById(com.zaltatro.android.remix.R.id.cfo);
        fullScreenLayout = (LinearLayout) videoLayout.findViewById(com.zaltatro.android.remix.R.id.cfh);
        videoTitleText = (TextView) videoLayout.findViewById(com.zaltatro.android.remix.R.id.cfk);
        backButton = (KGTransImageButton) videoLayout.findViewById(com.zaltatro.android.remix.R.id.cfp);
        moreIcon = (ImageView) videoLayout.findViewById(com.zaltatro.android.remix.R.id.cfl);
        overlayView = videoLayout.findViewById(com.zaltatro.android.remix.R.id.cfm);
        playButton = (ImageButton) videoLayout.findViewById(com.zaltatro.android.remix.R.id.bfl);
        mNetworkMonitor = new ActivityNetworkMonitor(activity);
        // One listener instance serves both the GL view and its container.
        WeakTouchListener touchListener = new WeakTouchListener(this);
        glView.setOnTouchListener(touchListener);
        videoLayout.setOnTouchListener(touchListener);
        seekBarListener = new SeekBarListener(this);
        WeakClickListener clickListener = new WeakClickListener(this);
        backButton.setOnClickListener(clickListener);
        videoLayout.findViewById(com.zaltatro.android.remix.R.id.cfj).setOnClickListener(clickListener);
        moreIcon.setOnClickListener(clickListener);
        videoLayout.findViewById(com.zaltatro.android.remix.R.id.cfi).setOnClickListener(clickListener);
        playButton.setOnClickListener(clickListener);
        ((InterceptVideoSlideFrameLayout) videoLayout).setDelegateFragment(this);
        timeBuilder = new StringBuilder();
        // The formatter appends into timeBuilder, so the builder must be cleared before each
        // reuse.
        timeFormatter = new Formatter(timeBuilder, Locale.getDefault());
    }

    @Override
    public void onSplitHeightChanged(int amount) {
        // Returning when the height is zero keeps the width calculation below from dividing by
        // zero; the view keeps its old size until the video size is known.
        if (videoHeight == 0) {
            return;
        }

        FrameLayout.LayoutParams layout = (FrameLayout.LayoutParams) glView.getLayoutParams();
        layout.height = amount;
        // The width keeps the video's aspect ratio at the new split height. For example, a
        // 1280x720 video split to 360 px high gets a width of 360 * 1280 / 720 = 640 px.
        layout.width = amount * videoWidth / videoHeight;
        glView.setLayoutParams(layout);
    }

    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        tintSeekBars();
    }

    private void loadMv(MV mv) {
        controlView.bindMv(mv);
    }

    /**
     * Progress 1 marks followed and 2 marks unfollowed, but only when the event's timestamp equals
     * the related user id; 0 and other values are ignored.
     */
    public void onEventMainThread(ProgressRecord event) {
        switch (event.getProgress()) {
            case 0: {
                break;
            }
            case 1: {
                if (event.getTimestamp() == getRelatedPlayId()) {
                    controlView.setFollowed(true);
                }
                break;
            }
            case 2: {
                if (event.getTimestamp() == getRelatedPlayId()) {
                    controlView.setFollowed(false);
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    public void onEventMainThread(FanxingEvent event) {
        if (event.unregister) {
            unregisterPlayStateListener();
        }
    }

    /**
     * Every player event re-applies the shared static holder, so the engine renders to this page's
     * surface again.
     */
    public void onEventMainThread(PlayerEvent event) {
        PlayerEngine.setSurfaceHolder(surfaceHolder);
        DebugLog.debug("mrk-surface",
                "onEventMainThread setSurfaceForMvPlayPage" + event);
    }

    public void onEventMainThread(SingerBillsRequest event) {
        if (event.singerId != getSingleRelatedId()) {
            return;
        }
        controlView.setFollowed(event.followed);
    }

    public void onEventMainThread(EntityHolder event) {
        if (event == null || event.entity == null || commentView == null) {
            return;
        }

        commentView.refresh();
    }

    public void onEventMainThread(DenpantChangeEvent event) {
        if (event == null || commentView == null) {
            return;
        }

        commentView.refresh();
    }

    /**
     * Integer.MIN_VALUE is the "no single singer" sentinel. It is returned unless there is exactly
     * one singer, so follow events are ignored for multi-singer MVs.
     */
    protected int getSingleRelatedId() {
        if (favoriteCounter != null && favoriteCounter.singers != null && favoriteCounter.singers.size() == 1) {
            return favoriteCounter.singers.get(0).getId();
        }
        return Integer.MIN_VALUE;
    }

    /**
     * The user id is returned only for user or follow sources; otherwise the int sentinel
     * Integer.MIN_VALUE is widened to long.
     */
    protected long getRelatedPlayId() {
        if (favoriteCounter != null && (favoriteCounter.fromUser || favoriteCounter.fromFollow)) {
            return favoriteCounter.userId;
        }
        return Integer.MIN_VALUE;
    }

    /**
     * When not in fullscreen and full is false, nothing happens.
     */
    public void setFullScreenFromUser(boolean full) {
        if (fullScreen) {
            switchFullScreenMode(false);
        } else if (full) {
            fullScreen = true;
            switchFullScreenMode(false);
        }
    }

    /**
     * Failures while restoring the window are logged, not thrown.
     */
    protected void exitFullScreenWindow() {
        try {
            Window localWindow = activity.getWindow();
            localWindow.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            activity.setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception e) {
            DebugLog.error(e);
        }
    }

    /**
     * Restores the portrait, non-fullscreen window. A non-embedded page with comments is throttled
     * by canChangeOrientation and returns before touching the window when refused. Other pages
     * always proceed.
     */
    private synchronized void cancelCommentLoad() {
        if (fanxingController != null) {
            fanxingController.onExitFullScreen();
        }
        if (!embedded) {
            if (hasComments) {
                if (!canChangeOrientation()) {
                    return;
                }
                markOrientationChanging();
            }
        }

        if (DebugLog.enabled) {
            DebugLog.debug("ChildMVPlaybackFragment", "switchDefaultScreenMode");
        }
        // Failures in the window and layout steps are swallowed, so the comment handling below
        // still runs even if the orientation switch threw part way.
        try {
            activity.getWindow()
                    .clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setDefaultViewParams(true);

            updateSystemUi();

            kpiTracker.setPlayProgress(getPlayProgress());
            doNothing();
        } catch (Exception e) {
        }

        // Comments are only marked shown again when the comment tab (1) is current; the space is
        // refreshed only if the view is already on screen.
        if (currentTab == 1 && commentView != null && commentPresenter2 != null) {
            if (commentView.isShown()) {
                refreshCommentSpace();
            }
            commentPresenter2.setCommentsShown(true);
        }
    }

    private void markOrientationChanging() {
        isOnChangeOrientation = true;
        adStartTime = System.currentTimeMillis();
    }

    /**
     * Orientation changes are throttled to one per 1200 ms. With no pending mark it allows the
     * change at once. Otherwise, if marked at t=10000, a call at 10800 (800 ms) is refused, and a
     * call at 11200 is allowed and clears the mark.
     */
    protected boolean canChangeOrientation() {
        if (adStartTime == 0 && !isOnChangeOrientation) {
            return true;
        }

        long timeInterval = System.currentTimeMillis() - adStartTime;
        if (timeInterval >= 1200) {
            adStartTime = 0;
            isOnChangeOrientation = false;
            return true;
        } else if (DebugLog.enabled) {
            DebugLog.debug("ChildMVPlaybackFragment",
                    "canChangeOrientation:timeInterval=" + timeInterval + "|isOnChangeOrientation="
                            + isOnChangeOrientation);
        }

        return false;
    }

    /**
     * Enters fullscreen. Landscape is requested only when onlyHideList is set or hasNewMark is
     * false. With comments it uses sensor landscape, so either landscape side is allowed; without
     * comments it uses fixed landscape.
     */
    protected synchronized void switchFullScreenMode(boolean onlyHideList) {
        isFirstLoad = true;
        commentsVisible = onlyHideList;

        if (fanxingController != null) {
            fanxingController.onEnterFullScreen();
        }

        if (DebugLog.enabled) {
            DebugLog.debug("ChildMVPlaybackFragment", "switchFullScreenMode");
        }

        try {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (onlyHideList || !hasNewMark) {
                if (hasComments) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                } else {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            }

            kpiTracker.setPlayProgress(getPlayProgress());
            setFullScreenViewParams();

            updateSystemUi();

            dismissDialogs(mvSelectDialog);
            hideListView();
            controlView.dismissSingerDialog();

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Comments are reset and reloaded but marked hidden, so the fullscreen view starts from a
        // fresh list without showing it.
        if (commentView != null && commentPresenter2 != null) {
            commentPresenter2.reset();
            commentPresenter2.loadComments();
            commentPresenter2.setCommentsShown(false);
        }
    }

    private void setDefaultViewParams(boolean adjust) {

        // fullScreen is cleared first because setControlPadding and updatePlayPauseButtons below
        // read it.
        fullScreen = false;
        if (layoutReady) {
            skipButton.setVisibility(View.GONE);
            favoriteButton.setVisibility(View.GONE);
            artistText.setVisibility(View.GONE);
            infoLayout.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.VISIBLE);
            songNameMarquee.setVisibility(View.INVISIBLE);
            playerPanel.setVisibility(View.GONE);
            setControlPadding(fullScreen);
            updatePlayPauseButtons(fullScreen);

            if (autoPlay || hasRelatedPlayList) {
                rankView.setVisibility(View.VISIBLE);
            } else {
                rankView.setVisibility(View.GONE);
            }

            setDrawableSafely(lyricButton, com.zaltatro.android.remix.R.drawable.cg8);
            int padding = (int) getResources().getDimension(com.zaltatro.common.R.dimen.mv_pause_btn_margin_left_or_right_default_screen);
            optionButton.setPadding(padding, 0, padding, 0);
            switchViewMode(1);
            if (volumePopup != null && volumePopup.isShowing()) {
                volumePopup.dismiss();
            }
            dismissDialogs(mvSelectDialog);
            hideListView();
            controlView.dismissSingerDialog();
        }

        // Only callers passing true re-run the video layout; the notch margins below are reset
        // either way.
        if (adjust) {
            setVideoLayoutParams();
        }

        if (layoutReady) {
            releaseDetails();
            playButton.setVisibility(View.GONE);
            moreIcon.setVisibility(View.GONE);
            overlayView.setVisibility(View.GONE);
        }

        adjustPlayerMargins(false);
        if (DebugLog.enabled) {
            DebugLog.debug("ChildMVPlaybackFragment", "setDefaultViewParams");
        }
    }

    private void setFullScreenViewParams() {
        // Set before the view updates below, which read fullScreen to pick the fullscreen
        // variants.
        fullScreen = true;
        StatisticsReporter.report(EasyTraceEvent.MV_ENTER_FULL_SCREEN);
        if (layoutReady) {
            skipButton.setVisibility(View.GONE);
            artistText.setVisibility(View.VISIBLE);
            favoriteButton.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.GONE);
            songNameMarquee.setVisibility(View.VISIBLE);
            setControlPadding(fullScreen);
            updatePlayPauseButtons(fullScreen);
            if (!embedded) {
                setDrawableSafely(lyricButton, com.zaltatro.android.remix.R.drawable.cg7);
            }

            if (hasRelatedPlayList) {
                rankView.setVisibility(View.GONE);
            }

            int padding = (int) getResources()
                    .getDimension(com.zaltatro.common.R.dimen.mv_pause_btn_margin_left_or_right_full_screen);
            optionButton.setPadding(padding, 0, padding, 0);
            switchViewMode(0);
        }
        setVideoLayoutParams();
        // The related MV is loaded only when the first seek bar's secondary progress equals 1000,
        // an index is set (>= 0) and the alternate list is not empty.
        if (seekBars[0] != null) {
            int secondaryProgress = seekBars[0].getSecondaryProgress();
            if (fullScreen && secondaryProgress == 1000 && currentIndex >= 0
                    && CollectionUtils.isNotEmpty((Collection) alternateList)) {
                if (DebugLog.enabled) {
                    DebugLog.debug("tlv", "全屏--mRelatedPlayIndex = " + currentIndex);
                }
                followHelper.loadRelatedMv();
            }
        }

        if (layoutReady) {
            releaseDetails();
            if (autoSkipAd) {
                playButton.setVisibility(View.VISIBLE);
            }
            moreIcon.setVisibility(View.VISIBLE);
            overlayView.setVisibility(View.VISIBLE);
        }
        adjustPlayerMargins(true);
    }

    /**
     * Only applies on notched displays, once the layout is ready and both views exist. needMargin
     * true gives 30 dp on each side; false resets the margins to 0.
     */
    public void adjustPlayerMargins(boolean needMargin) {
        if (layoutReady && rankRightLayout != null && songBuyBtn != null
                && com.zaltatro.common.utils.notch.NotchScreenUtil.getInstance().hasNotch()) {
            int[] notchSize = DisplayUtil.getNotchSize(KGApplication.getContext());
            int size = notchSize[0];
            DebugLog.print("huawei nova4 size = " + size + "----" + size);

            // only narrow notches get the extra side margins
            if (size > 0 && size < 200) {
                LinearLayout.LayoutParams rankRightParams = (LinearLayout.LayoutParams) rankRightLayout.getLayoutParams();

                rankRightParams.leftMargin = needMargin ? DisplayUtil.dip2px(KGApplication.getContext(), 30.0F) : 0;
                rankRightParams.rightMargin = rankRightParams.leftMargin;
                rankRightLayout.setLayoutParams(rankRightParams);

                FrameLayout.LayoutParams buyBtnParams = (FrameLayout.LayoutParams) songBuyBtn.getLayoutParams();

                buyBtnParams.leftMargin = needMargin ? DisplayUtil.dip2px(KGApplication.getContext(), 30.0F) : 0;
                // This copies the rank layout's left margin, which was set just above to the same
                // value as the buy button's left margin.
                buyBtnParams.rightMargin = rankRightParams.leftMargin;
                songBuyBtn.setLayoutParams(buyBtnParams);
            }
        }
    }

    /**
     * The loading view gets a 7 dp bottom padding in default mode only; fullscreen uses none.
     */
    private void setControlPadding(boolean needWaistHeight) {
        if (loadingView == null) {
            return;
        }

        loadingView.setPadding(0, 0, 0, needWaistHeight ? 0 : DisplayUtils.dp2px(7.0F));
    }

    /**
     * play true shows the first panel and hides the second with INVISIBLE, which keeps its layout
     * space. seekBars[1] is not null-checked here, so it must exist whenever both panels do.
     */
    private void updatePlayPauseButtons(boolean play) {

        if (panels[0] == null || panels[1] == null) {
            return;
        }
        if (!layoutReady) {
            return;
        }

        if (play) {
            panels[0].setVisibility(View.VISIBLE);
            panels[1].setVisibility(View.INVISIBLE);
            seekBars[1].setVisibility(View.INVISIBLE);
        } else {
            panels[0].setVisibility(View.GONE);
            panels[1].setVisibility(View.VISIBLE);
            seekBars[1].setVisibility(View.VISIBLE);
        }
    }

    /**
     * mode must be 0 (fullscreen) or 1 (default). It indexes the panel arrays directly, and the
     * other slot of each pair is hidden.
     */
    private void switchViewMode(int mode) {
        int index;
        if (mode == 1) {
            index = 0;
        } else {
            index = 1;
        }
        playPanels[mode].setVisibility(View.VISIBLE);
        playPanels[index].setVisibility(View.GONE);

        actionText.setVisibility(mode == 1 ? View.VISIBLE : View.GONE);
        moreButton.setVisibility(mode == 0 ? View.VISIBLE : View.GONE);

        rightPanels[mode].setVisibility(View.VISIBLE);
        rightPanels[index].setVisibility(View.GONE);
    }

    private void setSurfaceFixedSize(int width, int height) {
        glView.getHolder().setFixedSize(width, height);
    }
    public int playState;
    protected boolean controlsShown;
    private View statusBarView;
    private boolean isPortraitFullscreen;
    private boolean isLandscapeFullscreen;
    private boolean isLayoutSaved;
    private com.zaltatro.android.mv.list.MvFavoriteManager.MvActionListener favoriteHelper;
    private Subscription mSubscription;
    private long mLastTick;
    private RelativeLayout.LayoutParams savedContainerParams;
    private FrameLayout.LayoutParams savedVideoParams;
    private int savedContainerHeight;
    private int savedVideoWidth;
    private int savedVideoHeight;
    private MvDownloadObserver downloadListener;
    private Subscription loadSubscription;

    final private int layoutId;
    public boolean isPortraitMv;
    protected boolean controlsLocked;
    private boolean fitToHeight;
    private boolean isDownloadChecked;
    private long downloadProgress;
    private boolean isErrorHandled;
    private boolean isErrorPending;
    private boolean isErrorShown;
    private boolean orientationLocked;
    private boolean isDestroyed2;
    private boolean isSeekCompletePending;

    protected final Handler uiHandler;

    private class MvSource {
        String hash;
        String path;
        String name;
        AudioQuality quality;
        boolean local;
        int type;
    }

    public void setVideoLayoutParams() {
        RelativeLayout.LayoutParams statusBarParams = (RelativeLayout.LayoutParams) statusBarView.getLayoutParams();
        RelativeLayout.LayoutParams containerParams = (RelativeLayout.LayoutParams) videoContainer.getLayoutParams();
        FrameLayout.LayoutParams videoParams = (FrameLayout.LayoutParams) glView.getLayoutParams();
        if (isFullscreen) {
            Log.d("ChildMVPlaybackFragment", "setVideoLayoutParam:1 " + this.screenSize[0]);
            Log.d("ChildMVPlaybackFragment", "setVideoLayoutParam:1" + this.screenSize[1]);
            // Remember the normal layout so it can be restored when leaving fullscreen
            if (!isLayoutSaved) {
                // The saved params are the same objects that are changed below, so their sizes are
                // copied into separate fields here. Leaving fullscreen writes these copies back.
                // The isLayoutSaved guard keeps repeated fullscreen calls from overwriting the
                // normal-size copies with fullscreen values.
                this.savedContainerParams = containerParams;
                savedContainerHeight = containerParams.height;
                this.savedVideoParams = videoParams;
                savedVideoWidth = videoParams.width;
                savedVideoHeight = videoParams.height;
            }
            if (isPortraitMv) {
                isPortraitFullscreen = true;
                isLandscapeFullscreen = false;
                if (!orientationLocked) {
                    activity.setRequestedOrientation(1);
                }
                if (fitToHeight) {
                    int[] screenSize = this.screenSize;
                    videoParams.height = screenSize[0];
                    // Integer math, multiply before divide. Example: screenSize[0] = 1080 and
                    // video 720 x 1280 give width = 1080 * 720 / 1280 = 607. videoHeight must be
                    // non-zero here, and videoWidth in the branch below.
                    videoParams.width = screenSize[0] * videoWidth / videoHeight;
                } else {
                    int[] screenSize = this.screenSize;
                    videoParams.width = screenSize[0];
                    videoParams.height = screenSize[0] * videoHeight / videoWidth;
                }
            } else {
                isPortraitFullscreen = false;
                isLandscapeFullscreen = true;
                if (!orientationLocked) {
                    activity.setRequestedOrientation(0);
                }
                int height = videoParams.height = this.screenSize[0];
                // 16:9 unless the video size is known
                float ratio = 1.7777778F;
                int knownHeight = videoHeight;
                if (knownHeight > 0) {
                    int knownWidth = videoWidth;
                    if (knownWidth > 0) {
                        ratio = (float) knownWidth / knownHeight;
                    }
                }
                videoParams.width = (int) (height * ratio);
            }
            // In fullscreen the status bar spacer shrinks to 1 px. Normal mode restores it only
            // when a positive status bar height is reported.
            statusBarParams.height = 1;
            statusBarView.setLayoutParams(statusBarParams);
            // -1 is MATCH_PARENT for both dimensions.
            containerParams.width = -1;
            containerParams.height = -1;
            videoContainer.setLayoutParams(containerParams);
            glView.setLayoutParams(videoParams);
            isLayoutSaved = true;
            setSurfaceFixedSize(videoParams.width, videoParams.height);
        } else {
            int[] screenSize = this.screenSize;
            int width = screenSize[0];
            int maxHeight = screenSize[1];
            // Below API 19 the usable height excludes the status bar.
            if (Build.VERSION.SDK_INT < 19) {
                maxHeight -= DisplayUtils.getStatusBarHeight();
            }
            int height;
            if (isPortraitMv) {
                height = this.screenSize[0];
                width = videoWidth * height / videoHeight;
            } else {
                // Width is capped at the usable height, then 16:9 is applied. Example: width 1080
                // gives height 1080 * 9 / 16 = 607.
                if (width >= maxHeight) {
                    width = maxHeight;
                }
                height = width * 9 / 16;
            }
            int statusBarHeight = DisplayUtils.getStatusBarHeight(getApplicationContext());
            if (statusBarHeight > 0) {
                statusBarView.setVisibility(View.VISIBLE);
                statusBarParams.height = statusBarHeight;
                statusBarView.setLayoutParams(statusBarParams);
            }
            if (isPortraitMv) {
                // Portrait MVs go back to the exact size saved on entering fullscreen. This
                // returns early and skips the scaleLayout update below. If either saved object is
                // missing, the size is computed fresh instead.
                RelativeLayout.LayoutParams savedContainerParams = this.savedContainerParams;
                if (savedContainerParams != null) {
                    FrameLayout.LayoutParams savedVideoParams = this.savedVideoParams;
                    if (savedVideoParams != null) {
                        savedContainerParams.height = savedContainerHeight;
                        savedVideoParams.width = savedVideoWidth;
                        savedVideoParams.height = savedVideoHeight;
                        videoContainer.setLayoutParams(this.savedContainerParams);
                        glView.setLayoutParams(this.savedVideoParams);
                        isLayoutSaved = false;
                        setSurfaceFixedSize(this.savedVideoParams.width, this.savedVideoParams.height);
                        return;
                    }
                }
            }
            containerParams.height = height;
            videoParams.width = width;
            videoParams.height = height;
            videoContainer.setLayoutParams(containerParams);
            glView.setLayoutParams(videoParams);
            isLayoutSaved = false;
            setSurfaceFixedSize(videoParams.width, videoParams.height);
            // Portrait MVs can scale between a 16:9 height of the screen width and the full
            // height. Example: 1080 gives a range of 607 to 1080. Landscape gets equal bounds, so
            // no scaling.
            if (scrollLayout != null) {
                if (isPortraitMv) {
                    scrollLayout.setScaleHeights(this.screenSize[0] * 9 / 16, height);
                } else {
                    scrollLayout.setScaleHeights(height, height);
                }
                scrollLayout.applyScale();
            }
        }
    }

    public void resizeHorizontal() {
        RelativeLayout.LayoutParams statusBarParams = (RelativeLayout.LayoutParams) statusBarView.getLayoutParams();
        RelativeLayout.LayoutParams containerParams = (RelativeLayout.LayoutParams) videoContainer.getLayoutParams();
        FrameLayout.LayoutParams videoParams = (FrameLayout.LayoutParams) glView.getLayoutParams();
        if (DebugLog.isDebug) {
            Log.i("mvlayout", "setVideoLayoutParam:1=screenSize[0]= " + this.screenSize[0]);
        }
        if (DebugLog.isDebug) {
            Log.i("mvlayout", "setVideoLayoutParam:1=screenSize[1]" + this.screenSize[1]);
        }
        if (DebugLog.isDebug) {
            Log.i("mvlayout", "reSizeHorizonal: videowidth=" + videoWidth + " videoHeight=" + videoHeight);
        }
        if (DebugLog.isDebug) {
            Log.i("mvlayout", "setVideoLayoutParam:1" + isLayoutSaved + " isPortraitMv=" + isPortraitMv);
        }
        // Same save-once rule as setVideoLayoutParams: only the first entry into a fullscreen
        // layout records the normal sizes.
        if (!isLayoutSaved) {
            savedContainerParams = containerParams;
            savedContainerHeight = containerParams.height;
            savedVideoParams = videoParams;
            savedVideoWidth = videoParams.width;
            savedVideoHeight = videoParams.height;
        }
        if (isPortraitMv) {
            if (fitToHeight) {
                int[] screenSize = this.screenSize;
                videoParams.height = screenSize[1];
                videoParams.width = screenSize[1] * videoWidth / videoHeight;
            } else {
                int[] screenSize = this.screenSize;
                videoParams.width = screenSize[1];
                videoParams.height = screenSize[1] * videoHeight / videoWidth;
            }
            if (DebugLog.isDebug) {
                DebugLog.log("mvlayout",
                        "LayoutParams.width1 :" + videoParams.width + " - LayoutParams.height:" + videoParams.height);
            }
        } else {
            // Fit the video inside the screen keeping its aspect ratio
            int[] screenSize = this.screenSize;
            int screenLong = screenSize[1];
            int screenShort = screenSize[0];
            float screenLongF = screenLong;
            float screenShortF = screenShort;
            int halfHeight = videoHeight / 2;
            int halfWidth = videoWidth / 2;
            float halfHeightF = halfHeight;
            float halfWidthF = halfWidth;
            // Compares the video's height/width with the screen's long/short side to pick the side
            // that limits the fit. Example: screenSize 1080 x 2340 and video 1920 x 1080 give
            // halves 960 x 540 and 0.5625 < 2.17, so width = 1080 and height = 540 * 1080 / 960 =
            // 607.
            if (halfHeightF / halfWidthF >= screenLongF / screenShortF) {
                videoParams.height = screenLong;
                videoParams.width = (int) (halfWidthF * (screenLongF / halfHeightF));
            } else {
                videoParams.width = screenShort;
                videoParams.height = (int) (halfHeightF * (screenShortF / halfWidthF));
            }
            if (DebugLog.isDebug) {
                DebugLog.log("mvlayout",
                        "LayoutParams.width2 :" + videoParams.width + " - LayoutParams.height:" + videoParams.height);
            }
        }
        statusBarParams.height = 1;
        statusBarView.setLayoutParams(statusBarParams);
        containerParams.width = -1;
        containerParams.height = -1;
        videoContainer.setLayoutParams(containerParams);
        glView.setLayoutParams(videoParams);
        isLayoutSaved = true;
        setSurfaceFixedSize(videoParams.width, videoParams.height);
        if (DebugLog.isDebug) {
            DebugLog.log("mvlayout",
                    "LayoutParams.width:" + videoParams.width + " - LayoutParams.height:" + videoParams.height);
        }
    }

    /**
     * The hasSidebar guard makes these toggles idempotent, so the icon is updated only on a real
     * change. Color 0 is fully transparent and 0xFF000000 is opaque black.
     */
    private void showTransparentBackground() {
        if (glView != null && !hasSidebar) {
            glView.setBackgroundColor(0);
            hasSidebar = true;
            updatePlayIcon(true);
        }
    }

    private void showBlackBackground() {
        if (glView != null && hasSidebar) {
            glView.setBackgroundColor(0xFF000000);
            hasSidebar = false;
            updatePlayIcon(false);
        }
    }

    private void updatePlayIcon(boolean hasSidebar) {
        // The alternate icon needs all three: sidebar flag set, player not playing, and play
        // status not 0.
        if (hasSidebar && !PlayerEngine.isPlaying() && PlayerEngine.getPlayStatus() != 0) {
            setDrawableSafely(fullscreenButton, R.drawable.a5w);
        } else {
            setDrawableSafely(fullscreenButton, R.drawable.a5x);
        }
    }

    private void releaseDetails() {
        // Does nothing until layoutReady. Locked controls disable both panel pairs and the
        // transient buttons.
        if (layoutReady) {
            if (!controlsLocked) {
                if (isLocalMv) {
                    setPlayPauseIcon(0);
                } else {
                    setPlayPauseIcon(8);
                }
                setViewsVisibility(true, playPanels[1], playPanels[0], rightPanels[1], rightPanels[0]);

                setTransientButtonsEnabled(true);
            } else {
                setPlayPauseIcon(8);
                setViewsVisibility(false, playPanels[1], playPanels[0], rightPanels[1], rightPanels[0]);
                setTransientButtonsEnabled(false);
            }
        }

    }

    private void setTransientButtonsEnabled(boolean enabled) {
        // Both views must exist, or neither is changed.
        if (actionText != null && moreButton != null) {
            actionText.setEnabled(enabled);
            moreButton.setEnabled(enabled);
        }

    }

    /**
     * Changes enabled state, not View visibility. rightPanels[1] also gets the opposite selected
     * state.
     */
    private void setViewsVisibility(boolean visible, View... views) {
        for (View view : views) {
            view.setEnabled(visible);
            if (view == rightPanels[1]) {
                view.setSelected(!visible);
            }
        }
    }

    @Override
    public void onFragmentFirstStart() {
        logPlayback("onFragmentFirstStart");
        super.onFragmentFirstStart();
        hideDetails();
        initDownloadListener();

    }

    private void initDownloadListener() {
        downloadListener = new MvDownloadObserver();
        downloadListener.setListener(new MvDownloadObserver.Listener() {
            @Override
            public void onProgressChanged(long fileHolderType, KGDownloadingInfo info) {
                if (DebugLog.isDebug) {
                    DebugLog.logVerbose("download-mv", "onProgressChanged: ");
                }

                if (fileHolderType > 0 && info != null && currentMV.getMvId() > 0
                        && currentMV.getMvId() == info.getVideoId()) {
                    // Percentage of bytes downloaded. Example: 3 MB of 12 MB gives 25. Only
                    // progress for the current MV with a positive video id is counted.
                    int progress = (int) (((float) info.getDownloadSize() / info.getFileSize()) * 100.0F);
                    if (progress != downloadProgress) {
                        downloadProgress = progress;
                    }
                }
            }

            @Override
            public void onStateChanged(long fileHolderType, KGDownloadingInfo info, final int state) {
                if (DebugLog.isDebug) {
                    DebugLog.logVerbose("download-mv", "onStateChanged: ");
                }

                if (fileHolderType > 0 && info != null && currentMV.getMvId() > 0
                        && currentMV.getMvId() == info.getVideoId()
                        && info.getState() == DownloadState.FILE_DOWNLOAD_STATE_SUCCEEDED) {
                    isLocalMv = true;
                    isDownloadChecked = true;
                    // Removing before sending leaves at most one message 16 queued, however many
                    // success callbacks arrive.
                    uiHandler.removeMessages(16);
                    uiHandler.sendEmptyMessage(16);
                }
            }
        });
        // The same observer is registered for both holder types, and releaseDownloadListener must
        // remove it from both.
        DownloadManager2.addListener(FileHolderType.FILE_HOLDER_TYPE_DOWNLOAD.getValue(), downloadListener, true);
        DownloadManager2.addListener(FileHolderType.FILE_HOLDER_TYPE_MV_DOWNLOAD.getValue(), downloadListener, true);
    }

    private void releaseDownloadListener() {
        // The inner listener is detached before unregistering, and the field is nulled so a second
        // release does nothing.
        if (downloadListener != null) {
            downloadListener.setListener(null);
            DownloadManager2.removeListener(FileHolderType.FILE_HOLDER_TYPE_DOWNLOAD.getValue(), downloadListener);
            DownloadManager2.removeListener(FileHolderType.FILE_HOLDER_TYPE_MV_DOWNLOAD.getValue(), downloadListener);
            downloadListener = null;
        }
    }

    @Override
    public void onFragmentRestart() {
        logPlayback("onFragmentRestart");
        super.onFragmentRestart();
        // playState becomes 1 only on a restart that is not the first resume and has no controls
        // shown.
        if (!isFirstResume && !controlsShown) {
            playState = 1;
        }
        isFirstResume = false;
        hideDetails();
        reportEnterStat();
    }

    @Override
    public void onPersistentFragmentRestart() {
        logPlayback("onPersistentFragmentRestart");
        super.onPersistentFragmentRestart();
        playState = 1;
        hideDetails();
    }

    @Override
    public void onFragmentResume() {
        logPlayback("onFragmentResume");
        PlayStateHelper.enterPage(6);
        super.onFragmentResume();
        isFirstResume = false;
        ExpiringCache.put("mv_live_fx", Boolean.valueOf(true), 200L);
        handleResume();


        setFullScreenFromUser(true);
        // autoPlay and the error-shown flag are reset unless an error was handled since the last
        // onFragmentPause, which clears isErrorHandled.
        if (!isErrorHandled) {
            autoPlay = false;
            isErrorShown = false;
        }

        if (DebugLog.isDebug) {
            DebugLog.logDebug("ChildMVPlaybackFragment", "onFragmentResume t4-current:" + (mLastTick - System.currentTimeMillis()));
        }
        if (favoriteHelper != null) {

            favoriteHelper.collectMv(getCurrentMV());
        }
        if (fanxingController != null) {
            fanxingController.checkTimeout();
        }

        // denpantController is used without a null check, so it must be set before any resume or
        // pause callback.
        denpantController.onFragmentResume();
    }

    @Override
    public void onFragmentPause() {
        logPlayback("onFragmentPause");
        PlayStateHelper.leavePage(6);
        isErrorHandled = false;
        isErrorPending = true;
        super.onFragmentPause();
        // Current volume is captured and reapplied while the fragment is not yet destroyed.
        if (!isDestroyed2) {
            isSeekCompletePending = true;
            audioVolume = DataChecks.getCurrentVolume(getContext());
            setVolume(audioVolume);
        }
        // Playback keeps running on pause only in back-end play mode.
        if (!isBackendPlay()) {
            pausePlayback();
        }
        // Stay duration is reported and fullscreen exited only for a non-embedded fragment.
        if (!embedded) {
            reportStayDuration();
            exitFullScreen(false);
        }

        if (DebugLog.isDebug) {
            DebugLog.logDebug("ChildMVPlaybackFragment", "onFragmentPause");
        }
        if (fanxingController != null) {
            fanxingController.pause();
        }

        denpantController.onFragmentPause();
    }

    @Override
    public void onFragmentStop() {
        logPlayback("onFragmentStop");
        PlayStateHelper.leavePage(6);
        // Progress is saved before super.onFragmentStop and before handleStopPlayback run.
        saveVideoBeanProgress();
        super.onFragmentStop();
        handleStopPlayback();

        if (DebugLog.isDebug) {
            DebugLog.logDebug("ChildMVPlaybackFragment", "onFragmentStop");
        }
    }

    @Override
    public void onStart() {
        logPlayback("onStart");
        super.onStart();

        if (DebugLog.isDebug) {
            DebugLog.logDebug("lifecycle-mv", "onStart");
        }
        // The play dialog comes from whichever of two events finishes last. Here the cache check
        // has already finished when the first start happens. Otherwise the callback in
        // checkMvAndShowTips shows it, since by then isFirstVisible is false.
        if (isFirstVisible) {
            isFirstVisible = false;
            if (isCacheChecked) {
                DebugLog.log("flow-apm", " ----onStart  showDialogFlowTips----" + "cacheOrDownloadedFromOutside = " + cacheOrDownloaded);
                showPlayDialog(cacheOrDownloaded, true);
            }
        }
        hideDetails();
    }

    private void checkMvAndShowTips() {
        // Drops any earlier check, so only the latest one can show the dialog.
        RxUtils.unsubscribe(loadSubscription);
        loadSubscription = Observable.just("").observeOn(Schedulers.io()).map(new Func1<String, Boolean>() {

            @Override
            public Boolean call(String s) {
                // Runs on the io scheduler, so cacheOrDownloaded and isCacheChecked are written
                // off the main thread and read on it. Only the first history entry is checked. A
                // null or empty list returns false and leaves isCacheChecked unset.
                if (mHistoryList != null && mHistoryList.size() > 0) {
                    boolean downloaded = isMvDownloaded(mHistoryList.get(0));
                    cacheOrDownloaded = downloaded;
                    isCacheChecked = true;
                    return downloaded;
                } else {
                    return false;
                }
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean result) {
                // Skipped while the first start is still pending (onStart will show it) or while a
                // dialog is already up.
                if (!isFirstVisible && !isDialogShown) {
                    DebugLog.log("flow-apm", " ----checkMv  showDialogFlowTips----");
                    showPlayDialog(cacheOrDownloaded, true);
                }
            }
        });
    }

    @Override
    public void onResume() {
        logPlayback("onResume");
        PlayerEngine.setBackgroundState(false);
        mLastTick = System.currentTimeMillis();
        // Startup timing: createTime, buffer start, buffer end, then this resume.
        DebugLog.log("mv-time", "t2- t1 = " + (mBufferStart - createTime) + " t3- t2 = " + (mBufferEnd - mBufferStart) + " t4- t3 = " + (mLastTick - mBufferEnd) + " t4- t1 = " + ((mLastTick - createTime)));
        super.onResume();

        startPendingMV();
        hideNotification();

        // handleResume runs only when this fragment is the current one. With a flexo page on top,
        // fullscreen follows the embedded flag.
        if (getCurrentFragment() == this) {
            handleResume();
            if (DebugLog.isDebug) {
                DebugLog.log("ChildMVPlaybackFragment", "onResume");
            }
        } else if (getCurrentFragment() instanceof AbsFlexoLogicFragment) {

            setFullScreenFromUser(embedded);
        }

        setFullScreenFromUser(true);

        if (favoriteHelper != null) {
            favoriteHelper.onMvClick(getCurrentMV(), "播放页");
        }
        // A network switch suppresses the fanxing resume once, and the flag is consumed here.
        if (isNetworkSwitched) {
            isNetworkSwitched = false;
        } else {
            if (fanxingController != null) {
                fanxingController.checkTimeout();
            }
        }
        denpantController.onResume();
        setFullScreenFromUser(true);

    }

    @Override
    public void onPause() {
        super.onPause();
        audioVolume = DataChecks.getCurrentVolume(getContext());
        logPlayback("onPause");
        if (DebugLog.isDebug) {
            DebugLog.logDebug("ChildMVPlaybackFragment", "onPause");
        }
        PlayerEngine.setBackgroundState(true);

        // Half a second after pausing, the fanxing controller is paused only if MediaActivity is
        // no longer the top activity. The binding stops the timer once the fragment is destroyed.
        mSubscription = Observable.timer(500L, TimeUnit.MILLISECONDS)
                .compose(bindUntilEvent(FragmentLifecycleEvent.DESTROY))
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        if (!AppSystemUtils.getTopActivityName(getContext()).equals(MediaActivity.class.getName())
                                && fanxingController != null) {
                            fanxingController.pause();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });

        denpantController.onPause();
    }
    protected boolean playPrepared;
    protected boolean isPlaying4;
    protected boolean fromSearchBanner;
    protected MVFeeFragmentDelegate mFeePlayer;
    SharedPreferences listPrefs;
    private FrameLayout videoContainer;
    private String currentMvId;
    private VideoBean videoBean;
    private int mRetryCount;
    private com.zaltatro.android.mv.fanxing.FanxingItemHolder fanxingCard;
    private com.zaltatro.android.mv.comment.contract.CommentContract commentPresenter;
    private AdContract.AdPresenter adPresenter;
    private RemoteViews mNotifyContent;
    private RemoteViews bigNotificationViews;
    private Notification mNotification;
    private NotificationManager mNotificationManager;
    private rx.Subscription feeSubscription;
    private MvDownloadFeeFlow feeHelper;
    private rx.Subscription downloadSubscription;
    private rx.Subscription downloadSubscription2;
    private rx.Subscription commentSubscription;
    private int screenWidth;
    private final int screenHeight;
    public boolean dataLoaded;
    protected boolean playCompleted;
    protected boolean autoStart;
    private boolean commentsReloading;

    private class InstructionReceiver extends InstructionHandler {

        InstructionReceiver(String name) {
            super(name);
        }

        @Override
        public void handleInstruction(Instruction instruction) {
            // Instructions arriving after destruction are dropped.
            if (ChildMVPlaybackFragment.this.isDestroyed) {
                return;
            }
            int type = instruction.type;
            // Type 4 clears instructionPending and posts message 42 with arg1 2. Any other type is
            // ignored, except type 5 carrying a String.
            if (type != 4) {
                // 类型 5 携带文本数据
                if (type == 5 && instruction.data instanceof String) {
                    ChildMVPlaybackFragment.this.deleteFileIfExists((String) instruction.data);
                }
            } else {
                ChildMVPlaybackFragment.this.instructionPending = false;
                ChildMVPlaybackFragment.this.uiHandler.obtainMessage(42, 2, 0).sendToTarget();
            }
        }
    }

    private static class DialogDismissListener implements DialogInterface.OnDismissListener {

        private WeakReference<ChildMVPlaybackFragment> fragmentRef;

        DialogDismissListener(ChildMVPlaybackFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            ChildMVPlaybackFragment fragment = fragmentRef.get();
            // Dismissals are ignored while ignoreDialogDismiss is set. Removing first keeps a
            // single message 45 queued.
            if (fragment != null && !fragment.isDestroyed && !fragment.ignoreDialogDismiss) {
                fragment.uiHandler.removeMessages(45);
                fragment.uiHandler.sendEmptyMessage(45);
                if (DebugLog.enabled) {
                    DebugLog.debug("alex-mv", "OnDialogDismissListener - onDismiss");
                }
            }
        }
		private WeakReference<ChildMVPlaybackFragment> fragment;
    }

    @Override
    public void onStop() {
        // Background mode is set on every stop, even when a connected remote player keeps playing.
        PlayerEngine.setBackgroundMode(true);//设置后台播放信号
        // Local pause and volume handling apply only when playback is not both remote and
        // connected. A connected remote session is left untouched.
        if (!PlaybackServiceUtil.isUsingRemotePlayer() || !PlaybackServiceUtil.isServiceConnected()) {
            if (!isDestroyed2) {
                isAudioFocusLost = true;
                setVolume(audioVolume);
            }

            // With background playback the video keeps running after the page stops.
            if (!isBackendPlay()) {
                pausePlayback();
            }
        }

        if (!embedded && hasComments) {
            disableOrientationListener();
        }
        logPlayback("onStop");
        isPendingNetworkChange = true;
        super.onStop();

        // Removing first keeps at most one message 52 queued, delivered 1500 ms after the latest
        // stop.
        uiHandler.removeMessages(52);
        uiHandler.sendEmptyMessageDelayed(52, 1500L);
        if (!PlaybackServiceUtil.isUsingRemotePlayer() || !PlaybackServiceUtil.isServiceConnected()) {

            // handleStopPlayback is itself guarded by isBackgrounded, so repeated stops switch
            // foreground mode off only once.
            if (!isBackgrounded) {
                // This branch needs isDestroyed2 to be set, which is exactly when the first block
                // above skipped setting isAudioFocusLost. So the flag here can only come from an
                // earlier state.
                if (isDestroyed2) {
                    if (autoSkipAd) {
                        if (isAudioFocusLost) {
                            isAudioFocusLost = false;

                            isSeekCompletePending = true;
                            setVolume(audioVolume);
                        }
                    }
                }
            }

            handleStopPlayback();

        }

        if (DebugLog.enabled) {
            DebugLog.info("ChildMVPlaybackFragment", "onStop");
        }

        if (fanxingController != null) {
            fanxingController.startWatch();
        }
    }

    /**
     * Same pause as in onStop, except that it pauses even when background playback is on.
     */
    private void pauseOnStopIfNeeded() {
        if (!PlaybackServiceUtil.isUsingRemotePlayer() || !PlaybackServiceUtil.isServiceConnected()) {
            if (!isDestroyed2) {
                isAudioFocusLost = true;
                setVolume(audioVolume);
            }
            pausePlayback();
        }
    }

    /**
     * hideDetails and handleStopPlayback form a pair toggled through isAdSkipped and
     * isBackgrounded. Each runs its body once per transition, so foreground mode and the traffic
     * report are not repeated while already in that state.
     */
    private void hideDetails() {
        if (!isAdSkipped) {
            isBackgrounded = false;
            isAdSkipped = true;
            PlayerEngine.setForegroundMode(true);
            com.zaltatro.framework.service.ipc.module.traffic.TrafficIpc.count(TrafficType.TRAFFIC_MV_PLAY);
        }
    }

    private void handleResume() {
        // Guarded by isPaused, which this method sets, so repeated calls do nothing until isPaused
        // is cleared.
        if (!isPaused) {
            isDestroyed2 = false;
            isPaused = true;
            // Music from the playback service is paused unless fullScreen was set. fullScreen is
            // consumed here and reset to false.
            if (!fullScreen && PlaybackServiceUtil.isPlaying()) {
                PlaybackServiceUtil.pauseMusicAndDownload();
            }
            fullScreen = false;

            updateData2();

            setFullScreenFromUser(embedded);
            acquireWakeLock(activity);
            if (!sAutoPlay && !autoStart) {
                showMediaControlsDefault();
            }
            // 当前解码方式对应的画面载体尚未就绪
            if (!(sAutoPlay || isErrorHandled)
                    || !((surfaceHolder != null && PlayerEngine.getDecodeType() != PlayerCodecs.DecodeType.SoftDeCodePlayer)
                    || (glContext != null && PlayerEngine.getDecodeType() == PlayerCodecs.DecodeType.SoftDeCodePlayer))) {
                // Otherwise a handled error still resumes if needed, while a pending error resumes
                // once and is then cleared.
                if (isErrorHandled) {
                    resumePlaybackIfNeeded();
                } else if (isErrorPending) {
                    resumePlayback();
                    isErrorPending = false;
                }
            } else {
                // Reached when autoplay is on or an error was handled, and the surface for the
                // active decoder exists. Hardware decoding needs surfaceHolder and soft decoding
                // needs glContext. Both are static, so every instance of this fragment shares
                // them.
                resumePlaybackIfNeeded();
            }
            if (!embedded) {
                markOrientationChanging();
                boolean needsComment = hasComments;
                // hasComments records whether auto-rotate is enabled. onStop uses it to decide
                // whether to disable the orientation listener.
                hasComments = !MvUtils.isAutoRotateDisabled(getApplicationContext());

                if (MvUtils.isAutoRotateDisabled(getApplicationContext())) {
                    disableOrientationListener();
                }

                registerRotationObserver();
            } else {
                unregisterRotationObserver();
                disableOrientationListener();
            }

            // The stream volume is read before the skip or resume so that setVolumeLevel restores
            // that level afterwards.
            if (autoSkipAd) {
                if (isAudioFocusLost) {
                    isAudioFocusLost = false;
                    audioVolume = DataChecks.getStreamVolume(this.getContext());
                    // Paid users skip the ad at once: any queued message 38 is dropped and a new
                    // one with arg1 0 is posted.
                    if (UserPrefs.isPaidUser()) {
                        showToast("已经立即为你跳过广告");
                        autoSkipAd = false;
                        uiHandler.removeMessages(38);
                        uiHandler.obtainMessage(38, 0, 0).sendToTarget();
                    } else {
                        resumePlayback();
                    }
                    setVolumeLevel(audioVolume);
                }
            }
            // isPlaying4 comes from the message-center flag set in onNewBundle. It opens the
            // comment tab only on the first resume after being set.
            if (isPlaying4) {
                showCommentTab();
                isPlaying4 = false;
            }
        }
    }

    /**
     * 后台时显示播放通知
     */
    private void showNotificationIfNecessary() {
        DebugLog.info("sam-mvnotification", "showNotificationIfNecessary isForeground = " + ActivityForegroundTracker.getInstance().isInForeground());
        //如果当前后台，显示通知栏
        if (PlayerEngine.getDecodeType() ==
                PlayerCodecs.DecodeType.HardDeCodePlayer &&
                PlayerEngine.isPlaying() && currentMV != null && isBackendPlay()) {
            // The notification is shown only for hardware decoding, while playing, with a current
            // MV and background playback on. It also requires that the app is not in the
            // foreground.
            if (!isDestroyed && ActivityForegroundTracker.getInstance() != null
                    && !ActivityForegroundTracker.getInstance().isInForeground()) {
                StatisticsReporter.traceEvent(TraceEvents.MV_NOTIFICATION_SHOW);

                String url = DisplayUtils.formatImageUrl(getContext(), currentMV.getCoverUrl(), 2, false);
                // The cover loads asynchronously, so the notification appears only once the bitmap
                // arrives. A failed load shows no notification at all.
                SimpleTarget<Bitmap> target = new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        if (resource == null || resource.isRecycled()) {
                            return;
                        }
                        // OutOfMemoryError is caught along with exceptions so that building the
                        // notification with a large bitmap cannot throw out of the Glide callback.
                        try {
                            //我们要获取通知加粗文字的颜色。
                            prepareNotificationTextColor();
                            showNotification(resource);
                        } catch (Exception e) {
                            DebugLog.error(e);
                        } catch (OutOfMemoryError e) {
                            DebugLog.error(e);
                        }
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    }
                };
                Glide.with(KGCommonApplication.getContext())
                        .load(url)
                        .asBitmap()
                        .into(target);
            }
        }
    }

    private void showNotification(Bitmap thumb) {
        Intent playIntent = new Intent(KGCommonApplication.getContext(), MediaActivity.class);
        // Request code 0 with FLAG_CANCEL_CURRENT cancels the previous pending intents on each
        // call. Only the newest notification's intents stay valid.
        PendingIntent pendingIntent = PendingIntent.getActivity(getContext(), 0, playIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        Intent clickIntent = new Intent("mv_notification_click_pauseor_play");
        PendingIntent clickPendingIntent = PendingIntent.getBroadcast(getContext(), 0, clickIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        bigNotificationViews = new RemoteViews(KGCommonApplication.getContext().getPackageName(), R.layout.au3);
        mNotifyContent = new RemoteViews(KGCommonApplication.getContext().getPackageName(), R.layout.au4);
        // The compact and expanded layouts are filled identically. Both must be changed together,
        // as updatePlayIcon2 does.
        bigNotificationViews.setOnClickPendingIntent(R.id.i7g, clickPendingIntent);
        bigNotificationViews.setTextViewText(R.id.ch7, currentMV.getGenreValue());
        bigNotificationViews.setTextViewText(R.id.chk, currentMV.getSongName());
        bigNotificationViews.setImageViewBitmap(R.id.i7f, thumb);
        mNotifyContent.setOnClickPendingIntent(R.id.i7g, clickPendingIntent);
        mNotifyContent.setTextViewText(R.id.ch7, currentMV.getGenreValue());
        mNotifyContent.setTextViewText(R.id.chk, currentMV.getSongName());
        mNotifyContent.setImageViewBitmap(R.id.i7f, thumb);
        // The color is applied only when the template lookup succeeded. Otherwise the layout's own
        // color stays.
        if (mPendingSeek != null) {
            mNotifyContent.setTextColor(R.id.ch7, mPendingSeek);
            bigNotificationViews.setTextColor(R.id.ch7, mPendingSeek);
        }

        mNotification = new NotificationCompat.Builder(getContext(), "kg_normal")
                .setSmallIcon(com.zaltatro.common.R.drawable.remix_share_default_bg).build();
        mNotification.priority = Notification.PRIORITY_MAX;
        mNotification.contentIntent = pendingIntent;
        mNotification.bigContentView = bigNotificationViews;
        mNotification.contentView = mNotifyContent;
        // Ongoing, so the user cannot swipe it away. hideNotification removes it with the same id
        // 10000.
        mNotification.flags |= Notification.FLAG_ONGOING_EVENT;
        NotificationChannels.ensureChannel(getContext(), mNotification);
        getNotificationManager().notify(10000, mNotification);
        DebugLog.info("sam-mvnotification", "showNotificationIfNecessary");
    }

    /**
     * Does nothing until showNotification has built all three objects. It re-posts under id 10000,
     * replacing the shown notification.
     */
    private void updatePlayIcon2(boolean playing) {
        if (mNotification != null && mNotifyContent != null && bigNotificationViews != null) {
            if (playing) {
                mNotifyContent.setImageViewResource(R.id.i7g, R.drawable.ea_);
                bigNotificationViews.setImageViewResource(R.id.i7g, R.drawable.zj);
            } else {
                mNotifyContent.setImageViewResource(R.id.i7g, R.drawable.ea9);
                bigNotificationViews.setImageViewResource(R.id.i7g, R.drawable.zi);
            }
            NotificationManager manager = getNotificationManager();
            manager.notify(10000, mNotification); //更新通知栏，显示通知。
        }
    }

    /**
     * Holds the captured template title color. Null means it is not captured yet or the capture
     * failed.
     */
    private Integer mPendingSeek = null;

    /**
     * Captures the title text color of the system's default notification template so the custom
     * layouts can match it. A throwaway notification titled with a marker string is inflated, and
     * its views are searched for that string. The color is cached in mPendingSeek. On any
     * exception it stays null, so the next call tries again.
     */
    private void prepareNotificationTextColor() {
        if (mPendingSeek != null) {
            return;
        }
        try {
            Notification notification =
                    new NotificationCompat.Builder(KGCommonApplication.getContext(), "kg_normal")
                            .setContentTitle("SOME_SAMPLE_TEXT")
                            .setContentText("Utest")
                            .setContentIntent(null).build();
            ViewGroup localView = new LinearLayout(KGCommonApplication.getContext());
            ViewGroup notifiView =
                    (ViewGroup) notification.contentView.apply(KGCommonApplication.getContext(), localView);
            captureNotificationTextColor(notifiView);
            // The inflated template is only needed for the color lookup, so it is detached right
            // away.
            localView.removeAllViews();
        } catch (Exception e) {
            mPendingSeek = null;
        }
    }

    /**
     * Depth-first walk over the whole tree, since the title view may sit at any depth. Every
     * TextView whose text equals the marker overwrites mPendingSeek, so with several matches the
     * last one found wins.
     */
    private void captureNotificationTextColor(ViewGroup viewGroup) {
        for (int index = 0; index < viewGroup.getChildCount(); index++) {
            View child = viewGroup.getChildAt(index);
            if (child instanceof TextView) {
                TextView tv = (TextView) child;
                if ("SOME_SAMPLE_TEXT".equals(tv.getText().toString())) {
                    mPendingSeek = tv.getTextColors().getDefaultColor();
                    DisplayMetrics metrix = new DisplayMetrics();
                    WindowManager wm = (WindowManager) KGCommonApplication.getContext()
                            .getSystemService(Context.WINDOW_SERVICE);
                    if (wm != null) {
                        wm.getDefaultDisplay().getMetrics(metrix);
                    }
                }
            }
            if (child instanceof ViewGroup) {
                ViewGroup contentLayoutInlbuilder4 = (ViewGroup) viewGroup.getChildAt(index);
                captureNotificationTextColor(contentLayoutInlbuilder4);
            }
        }
    }

    /**
     * 移除通知栏显示
     */
    private void hideNotification() {
        DebugLog.info("sam-mvnotification", "showNotificationIfNecessary isForeground = " + ActivityForegroundTracker.getInstance().isInForeground());
        // There is nothing to cancel if this fragment never built a notification.
        if (mNotification != null) {
            getNotificationManager().cancel(10000);
        }
    }

    private NotificationManager getNotificationManager() {
        if (this.mNotificationManager == null) {
            this.mNotificationManager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        }

        return this.mNotificationManager;
    }

    @Override
    public void onNewBundle(Bundle data) {
        logPlayback("onNewBundle");
        super.onNewBundle(data);

        // A new bundle starts over. Index -1 means no list item is selected yet.
        isNewBundle = false;
        hasNewBundle = true;
        currentIndex = -1;

        startApmPlayMV();

        if (!fullScreen && PlaybackServiceUtil.isPlaying()) {
            PlaybackServiceUtil.pauseMusicAndDownload();
        }


        followHelper.reset();
        // controlsShown and isPlaying4 both come from the same message-center flag.
        controlsShown = data.getBoolean("mv_is_from_msg_center", false);
        isPlaying4 = data.getBoolean("mv_is_from_msg_center", false);
        fromSearchBanner = data.getBoolean("mv_is_from_search_banner", false);
        if (commentPresenter != null) {
            commentPresenter.setHash("");
        }

        // State and player are reset before updateData2 reads the new arguments. isErrorHandled is
        // set afterwards so that the next resume takes the resumePlaybackIfNeeded path.
        resetPlayState();
        resetPlayer();
        isFirstResume = true;
        updateData2();
        isErrorHandled = true;

        autoStart = false;

        if (DebugLog.enabled) {
            DebugLog.info("ChildMVPlaybackFragment", "onNewBundle");
        }
    }

    private void readPageEntry() {
        mRetryCount = getArguments().getInt("mv_page_entry_key");
        // Only entry values 9 and 11 count as short video. A missing key reads as 0 and does not
        // count.
        isShortVideo = 9 == mRetryCount || 11 == mRetryCount;
    }

    private void updateData2() {
        boolean isUpdateData = getArguments().getBoolean("mv_is_update_data");
        listPrefs = getContext().getSharedPreferences("mv_list", Context.MODE_PRIVATE);
        // The arguments are parsed once per bundle. mv_is_update_data is cleared at the end, so
        // later resumes skip this block until it is set again.
        if (isUpdateData) {
            String key = getArguments().getString("mv_source_key");
            mHistoryList = getArguments().getParcelableArrayList("mv_quick_play_array");
            videoBean = getArguments().getParcelable("zone_data_source_key");
            playState = getArguments().getInt("mv_play_mode", 0);
            commentTabShown = getArguments().getBoolean("mv_is_from_locale_list", false);
            isFullscreen = getArguments().getBoolean("mv_is_from_v_list", false);
            controlsShown = getArguments().getBoolean("mv_is_from_msg_center", false);
            fromSearchBanner = getArguments().getBoolean("mv_is_from_search_banner", false);
            embedded = getArguments().getBoolean("mv_is_from_embeded_page", false);
            currentMvId = getArguments().getString("mv_relative_musichash", "");
            // With no related hash given, the first MV in the quick-play list supplies it. An
            // empty or missing list leaves it empty.
            if (TextUtils.isEmpty(currentMvId)) {
                if (mHistoryList != null && mHistoryList.size() > 0) {
                    currentMvId = mHistoryList.get(0).getMusicHash();
                }
            }
            // The playlist is replaced only when coming from the local list with more than one MV.
            // playlist must be non-null here.
            commentsReloading = commentTabShown && mHistoryList != null && mHistoryList.size() > 1;
            if (commentsReloading) {
                currentIndex = 0;
                playlist.clear();
                playlist.addAll(mHistoryList);
                showRecommendList();
            }
            readPageEntry();

            cacheOrDownloaded = getArguments().getBoolean("is_cache_or_downloaded", false);
            retryCount = 0;
            updateProgress(retryCount);
            if (DebugLog.enabled) {
                DebugLog.debug("jordan", "updateData() savePosition is " + retryCount);
            }
            if (mHistoryList != null && mHistoryList.size() > 0) {
                for (int i = 0; i < mHistoryList.size(); i++) {
                    MV tempMv = mHistoryList.get(i);
                    if (tempMv != null) {
                        // The first MV keeps its own source path. The others get a suffix naming
                        // the playlist or the recommendation list they came from.
                        if (i != 0) {
                            tempMv.setSourceNameValue(SourcePathTracer.create().append(tempMv.getSourceName())
                                    .append(commentsReloading ? "播放列表MV/小屏播放" : "推荐列表MV/小屏播放").toString());
                        } else {
                            tempMv.setSourceNameValue(SourcePathTracer.create().append(tempMv.getSourceName()).toString());
                        }
                    }
                }
            }
            getArguments().putString("key_identifier", key);
            getArguments().putBoolean("mv_is_update_data", false);
            String path = getArguments().getString("mv_hash_key");
            String type = getArguments().getString("mv_filename_key");
            if (!TextUtils.isEmpty(path)) {
                if (commentPresenter != null) {
                    if (commentPresenter.updateSource(path, type)) {
                        updateCommentTab(0);
                    }
                }
            }
        }
    }

    private void handleStopPlayback() {
        if (!isBackgrounded) {
            isAdSkipped = false;
            isBackgrounded = true;
            // With background playback the engine stays in foreground mode even though the page is
            // backgrounded.
            if (!isBackendPlay()) {
                PlayerEngine.setForegroundMode(false);
            }
            stopRefreshBufferPercentage();
        }
    }

    @Override
    public void onDestroyView() {
        logPlayback("onDestroyView");
        // The playing-bar recovery broadcast goes out only while isFirstLoad is set. The flag is
        // then cleared, so a second call sends nothing.
        if (isFirstLoad) {
            BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.recovery.playing.bar.album"));
        }
        isFirstLoad = false;
        EventBus.getDefault().post(new MvEvent(2));

        super.onDestroyView();
        if (adRequest != null) {
            adRequest.cancel();
        }
        // denpantController and followHelper are used without a null check, so both must be set
        // before the view is destroyed.
        denpantController.onDestroy();

        if (!embedded) {
            unregisterRotationObserver();
        }
        if (DebugLog.enabled) {
            DebugLog.info("ChildMVPlaybackFragment", "onDestroyView");
        }
        releaseDownloadListener();
        EventBus.getDefault().unregister(this);
        if (commentView != null) {
            commentView.release();
        }
        if (commentPresenter2 != null) {
            commentPresenter2.destroy();
        }
        if (commentPresenter != null) {
            commentPresenter.destroy();
        }

        // All Rx subscriptions are dropped together so that no callback reaches the destroyed
        // view.
        RxUtils.unsubscribe(mSubscription, downloadSubscription2, commentSubscription, downloadSubscription, feeSubscription, loadSubscription);
        if (favoriteHelper != null) {
            favoriteHelper.release();
        }
        if (adPresenter != null) {
            adPresenter.release();
        }
        if (fanxingCard != null) {
            fanxingCard.release();
        }
        if (fanxingController != null) {
            fanxingController.release();
        }
        if (commentHelper != null) {
            commentHelper.detach(this);
        }
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        }
        if (this.feeHelper != null) {
            this.feeHelper.release();
        }
        if (mFeePlayer != null) {
            mFeePlayer.release();
        }
        followHelper.release();
    }
    private static boolean isSeekInProgress;
    private static boolean mvLoaded;
    private static boolean mvPaused;
    protected Drawable favoriteDrawable;
    protected Drawable fullBackground;
    CommonDialog offlineDialog;
    MvPlayHelper mPlayHelper;
    private View loadingView;
    private TextView unicomTipText;
    private View errorView;
    private boolean controlsRequested;
    private PlaybackController mPlaybackController;
    private boolean screenOff;
    private long lastPauseTime;
    private boolean hasPendingProgress = false;
    private final int firstPresetValue;
    private final int secondPresetValue;
    private final int thirdPresetValue;
    protected boolean isMvCompletion;
    protected int errorPosition;
    protected boolean isFailed;
    protected boolean isLocked;
    String apmPara1;
    List<PlayRecord> mPlayQueue;
    private long mvFileSize;
    private boolean showUnicomTip;
    private long mSeekTarget;
    private boolean traceFlag;
    private boolean isPlayerMVShowed;
    private boolean pendingControlState;
    private LoadInfo loadInfo;
    private long bufferTimeMs;
    private long bufferBytes;
    private boolean isBufferFull;
    private final PopupWindow.OnDismissListener dismissListener2;

    private class TaskHandler extends InstructionHandler {
        TaskHandler(String name) {
            super(name);
        }

        /**
         * Ignored after destroy. What 4 clears isRequestingData and posts message 42 with argument
         * 2 to uiHandler. What 5 is handled only when obj is a String. Any other value is dropped.
         */
        @Override
        public void handleInstruction(Instruction instruction) {
            if (ChildMVPlaybackFragment.this.isDestroyed) {
                return;
            }
            int what = instruction.what;
            if (what != 4) {
                if (what == 5 && instruction.obj instanceof String) {
                    ChildMVPlaybackFragment.this.deleteFileIfExists((String) instruction.obj);
                }
            } else {
                ChildMVPlaybackFragment.this.isRequestingData = false;
                ChildMVPlaybackFragment.this.uiHandler.obtainMessage(42, 2, 0).sendToTarget();
            }
        }
    }

    private static class DialogOfflineButtonListener implements CommonDialog.DialogClickListener {
        private WeakReference<ChildMVPlaybackFragment> fragmentRef;

        DialogOfflineButtonListener(ChildMVPlaybackFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onOptionClick(int option) {
            ChildMVPlaybackFragment fragment = fragmentRef.get();
            // A multi-option dialog proceeds only on option 1. A single-option dialog proceeds on
            // any option.
            if (fragment != null && !fragment.isDestroyed && (!fragment.offlineDialog.isMultiOption() || option == 1)) {
                fragment.offlineOptionChosen = true;
                fragment.offlineDialog.dismissDialog();
                // After a failure, any pending instruction 5 is removed first, so only one retry
                // is queued, 1000 ms later. Otherwise playback restarts at once.
                if (fragment.isFailed) {
                    fragment.instructionHandler.removeInstructions(5);
                    fragment.instructionHandler.sendEmptyInstructionDelayed(5, 1000L);
                } else {
                    fragment.restartPlayback();
                }
                if (DebugLog.DEBUG) {
                    DebugLog.d("dev-mv", "DialogOfflineButtonListener - onOptionClick - isFailed : " + fragment.isFailed);
                }
            }
        }

        @Override
        public void onCancelClick() {}

        @Override
        public void onOKClick() {}
    }

    @Override
    public void onDestroy() {
        logPlayback("onDestroy");
        // Set before super.onDestroy() and before any stop or release call below.
        com.zaltatro.common.player.engine.PlayerEngine.markDestroying(true);
        super.onDestroy();
        saveVideoBeanProgress();
        hidePopupMenus();
        releaseLocalFile();
        // Stop statistics and the 3000 error report are sent only when the play state is not 0, 6
        // or 7 and the buffer is not full. A completed MV skips the KPI and play records but still
        // gets the error report.
        if (PlayerEngine.getPlayStatus() != 0 && PlayerEngine.getPlayStatus() != 6 && PlayerEngine.getPlayStatus() != 7 && !isBufferFull) {
            kpiTracker.onStop(PlayerEngine.getCurrentPosition());
            if (!isMvCompletion) {
                sendKpiStatistics();
                sendPlayStatistics(-1, 301);
            }
            endApmPlayMV(com.zaltatro.common.player.kgplayer.error.PlayerErrorCode.ErrorCode_3000);
        }
        // Only a non-embedded instance stops playback when it is destroyed.
        if (!embedded) {
            PlayerEngine.stopPlayback();
        }
        // Set before the handler queues are cleared and before the engine is released.
        // TaskHandler, CommentRefreshListener and DialogOfflineButtonListener check this flag and
        // do nothing once it is set.
        isDestroyed = true;
        releaseResources();
        uiHandler.removeCallbacksAndMessages(null);
        handler.removeCallbacksAndMessages(null);
        instructionHandler.removeCallbacksAndInstructions(null);
        getSubHandler().removeCallbacksAndInstructions(null);
        getAdHandler().removeCallbacksAndInstructions(null);
        // These fields are static and shared by every instance. Clearing them keeps a later
        // instance from picking up this one's surface or GL context.
        surfaceHolder = null;
        glContext = null;
        // The engine release, the traffic reset and the file-holder removal run on the background
        // executor, so they can finish after onDestroy returns. They use this fragment's hold file
        // id.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                com.zaltatro.common.player.engine.PlayerEngine.release();
                com.zaltatro.common.player.engine.PlayerManager playerManager = com.zaltatro.common.player.engine.PlayerManager.getInstance();
                if (playerManager.getPlayerType() == com.zaltatro.common.player.engine.PlayerManager.PlayerType.SoftDeCodePlayer
                        && playerManager.getPlayer() != null) {
                    playerManager.getPlayer().release();
                }
                com.zaltatro.framework.service.ipc.client.traffic.TrafficManager.setTraffic(
                        com.zaltatro.common.network.traffic.TrafficType.TRAFFIC_MV_PLAY, -1L);
                com.zaltatro.common.player.engine.PlayerEngine.resetState();
                com.zaltatro.common.filemanager.service.api.FileManagerService.removeHolder(
                        com.zaltatro.common.constant.FileHolders.MV_PLAYBACK,
                        ChildMVPlaybackFragment.this.getHoldFileId());
            }
        });
        MvVolumePopup volumePopup = this.volumePopup;
        if (volumePopup != null) {
            volumePopup.dismiss();
            this.volumePopup = null;
        }
        dismissDialogs(mvSelectDialog);
        controlView.release();
        PlayStateListener playerListener = this.playerListener;
        if (playerListener != null) {
            com.zaltatro.common.player.engine.PlayerEngine.removeListener(playerListener);
        }
        com.zaltatro.common.broadcast.BroadcastHelper.unregisterReceiver(actionReceiver);
        // Static, so it must be reset here or the next instance would start with a seek still
        // marked as in progress.
        isSeekInProgress = false;
        if (DebugLog.DEBUG) {
            DebugLog.info("ChildMVPlaybackFragment", "onDestroy");
        }
    }

    /**
     * Accepts a null array and null entries. Only dialogs that are showing are dismissed.
     */
    private void dismissDialogs(Dialog... dialogs) {
        if (dialogs == null) {
            return;
        }
        for (Dialog dialog : dialogs) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Only when the stored bean matches the current MV by hash. A finished MV stores 0 so it
     * starts from the beginning next time. playPosition mirrors resumePosition.
     */
    private void saveVideoBeanProgress() {
        if (isSameVideoBean()) {
            this.videoBean.resumePosition = isMvCompletion ? 0L : PlayerEngine.getCurrentPosition();
            VideoBean videoBean = this.videoBean;
            videoBean.playPosition = videoBean.resumePosition;
        }
    }

    private boolean isSameVideoBean() {
        VideoBean videoBean = this.videoBean;
        // A null bean, a null MV or an empty bean hash never counts as the same video. Hashes are
        // compared ignoring case.
        return videoBean != null && currentMV != null && !TextUtils.isEmpty(videoBean.hash)
                && this.videoBean.hash.equalsIgnoreCase(currentMV.getHash());
    }

    /** Starts the page's ad request; the ad service is not part of this app, so no ad comes of it. */
    private void initAdRequest() {
        adRequest = new AdRequest();
    }

    private void releaseLocalFile() {
        MV mv = currentMV;
        // The flag is cleared before the release call, so a second call does nothing.
        if (mv != null && hasLocalFile) {
            hasLocalFile = false;
            com.zaltatro.common.filemanager.service.api.FileManagerService.releaseFile(mv.getFileKey());
        }
    }

    private void sendPlayStatistics(int exitReason, int ehc) {
        if (currentMV == null) {
            return;
        }
        long playedTime = com.zaltatro.common.player.engine.PlayerEngine.getCurrentPosition();
        long[] playTimes = computePlayTimes(playedTime);
        com.zaltatro.framework.statistics.easytrace.entity.MvPlayTraceEntity entity = new com.zaltatro.framework.statistics.easytrace.entity.MvPlayTraceEntity();
        entity.setTotalPlayTime(playTimes[3]);
        entity.setFileName(currentMV.getFileName() + "." + MV.defaultFormat);
        entity.setHash(currentMV.getHashOf(selectedQuality));
        entity.setPlayPosition(playedTime);
        entity.setFormat(MV.defaultFormat);
        entity.setMvName(currentMV.getMvName());
        entity.setEndPosition((long) PlayerEngine.getCurrentPosition());
        entity.setSingerId(currentMV.getSingerId());
        entity.setBufferTime((int) this.bufferTimeMs);
        entity.setLoadTime(kpiTracker.getLoadTime());
        entity.setPlayDuration(kpiTracker.getPlayTime());
        entity.setVideoType(isShortVideo ? "\u77ed\u7247" : "MV");
        entity.setEhc(ehc);
        // A zero ehc or zero total play time is reported together with a stack trace, but the
        // entity is still submitted.
        if (ehc == 0 || playTimes[3] == 0L) {
            SystemUtils.reportError(1200032,
                    "sendMVPlayBi: doTrace: newEhc = " + ehc + ", totalPlayTime = " + playTimes[3] + ", \n"
                    + Log.getStackTraceString(new Throwable()));
        }
        long bufferTimeMs = this.bufferTimeMs;
        // Guards the division below. Long division by zero would throw ArithmeticException.
        // Example: 2,097,152 bytes in 1000 ms gives 2,097,152 * 1000 / (1000 * 1024) = 2048 KB/s.
        if (bufferTimeMs != 0L) {
            // buffered bytes per buffering millisecond, as KB/s
            entity.setDownloadSpeed((int) (bufferBytes * 1000L / (bufferTimeMs * 1024L)));
        }
        // Source type precedence: local play 4, offline play 1, otherwise decided by the storage
        // of the local file. With no local file id, no source type is set.
        if (isLocalPlay) {
            entity.setSourceType(4);
        } else if (isOfflinePlay) {
            entity.setSourceType(1);
        } else if (currentMV.getLocalFileId() > 0L) {
            int storageType = com.zaltatro.android.common.utils.StorageTypeUtils.getStorageType(
                    com.zaltatro.common.filemanager.store.FileStore.getPath(currentMV.getLocalFileId()));
            if (storageType == com.zaltatro.android.common.utils.StorageTypeUtils.TYPE_EXTERNAL) {
                entity.setSourceType(4);
            } else if (storageType == com.zaltatro.android.common.utils.StorageTypeUtils.TYPE_INTERNAL) {
                entity.setSourceType(2);
            } else {
                entity.setSourceType(3);
            }
        }
        entity.setIsVideo(true);
        entity.setChannel(currentMV.getSourceName());
        entity.setMvType(currentMV.getType());
        entity.setExitReason(exitReason);
        entity.setSeekTarget(mSeekTarget);
        updateTraceState();
        entity.setSourceId(currentMV.getSourceId());
        // While playing, the current time is used. Otherwise the time of the last pause is used.
        if (com.zaltatro.common.player.engine.PlayerEngine.isPlaying()) {
            entity.setTimestamp(System.currentTimeMillis());
        } else {
            entity.setTimestamp(lastPauseTime);
        }
        entity.setTraceFlag(traceFlag);
        // The song the MV belongs to is its mix song; zero or negative ids are not set.
        if (currentMV.getAudioId() > 0L) {
            try {
                long parseLong = currentMV.getAudioId();
                if (parseLong > 0L) {
                    entity.setMixSongId(parseLong);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        StatisticsReporter.submitTask(new MusicTraceTask(activity, MusicTraceTask.convert(entity)));
    }

    private void sendKpiStatistics() {
        if (currentMV == null) {
            return;
        }
        recordPlayedFile();
        int pageEntry;
        // Without arguments both entries are -1. Otherwise the entry resolved from the page path
        // wins when it is positive, with the argument value (default -1) as fallback.
        if (getArguments() != null) {
            int argumentEntry = getArguments().getInt("mv_page_entry_key", -1);
            pageEntry = com.zaltatro.common.base.PageEntryResolver.getEntry(getPagePath());
            if (pageEntry <= 0) {
                pageEntry = argumentEntry;
            }
        } else {
            pageEntry = -1;
        }
        int bannerEntry;
        if (getArguments() != null) {
            bannerEntry = getArguments().getInt("mv_kan_rec_ad_bannner_key", -1);
        } else {
            bannerEntry = -1;
        }
        if (DebugLog.DEBUG) {
            DebugLog.d("mvstatistics", "pageEntry = " + pageEntry + ",  pagepath = " + getPagePath());
        }
        int defaultFlag = 0;
        if (!isLocalPlay && !isOfflinePlay) {
            // Online plays flag a duration of at least 30000. Local and offline plays send a
            // different flag set without the duration check.
            int playedLong = com.zaltatro.common.player.engine.PlayerEngine.getDuration() >= 30000 ? 1 : defaultFlag;
            StatisticsReporter.send(new GoHotConfig(activity, 1, 0, playedLong, 0, pageEntry, bannerEntry));
        } else {
            StatisticsReporter.send(new GoHotConfig(activity, 0, 1, 0, 0, pageEntry, bannerEntry));
        }
    }

    private void recordPlayedFile() {
        // A failure here is only logged, so the KPI statistics are still sent.
        try {
            com.zaltatro.common.filemanager.store.FilePlayRecorder.markPlayed(currentMV.getHash());
        } catch (Exception e) {
            DebugLog.e(e);
        }
    }

    private void showVolumePopup(boolean fromKey) {
        if (DebugLog.DEBUG) {
            DebugLog.d("BLUE", "vol pop show");
        }
        displayControls(0, true);
        if (bottomBar != null) {
            MvVolumePopup volumePopup = this.volumePopup;
            if (volumePopup != null && !volumePopup.isShowing() && !isLocked) {
                // Posted so the popup is shown after bottomBar is laid out. The null check is
                // repeated because onDestroy may clear volumePopup before this runs.
                bottomBar.post(new Runnable() {
                    @Override
                    public void run() {
                        if (ChildMVPlaybackFragment.this.volumePopup == null) {
                            return;
                        }
                        // The negative y offset places the popup above the bar: volume item height
                        // plus play bar height plus a 50 dp margin.
                        ChildMVPlaybackFragment.this.volumePopup.show(ChildMVPlaybackFragment.this.activity,
                                ChildMVPlaybackFragment.this.bottomBar, 10,
                                -(ChildMVPlaybackFragment.this.getResources()
                                .getDimensionPixelSize(com.zaltatro.common.R.dimen.mv_vol_item_height)
                                + ChildMVPlaybackFragment.this.getResources()
                                .getDimensionPixelSize(com.zaltatro.common.R.dimen.mv_play_bar_height)
                                + ChildMVPlaybackFragment.this.getVolumePopupMargin()), fromKey);
                    }
                });
            }
        }
    }

    private int getVolumePopupMargin() {
        // Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so at density 3.0 the 50 dp margin is 150 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50.0F, getContext().getResources().getDisplayMetrics());
    }

    @Override
    public void onScreenStateChanged(int state) {
        logPlayback("onScreenStateChanged");
        if (DebugLog.DEBUG) {
            DebugLog.d("ChildMVPlaybackFragment", "state : " + state);
        }
        // State 0 is handled as screen off: the fragment pauses and marks screenOff. State 1
        // clears screenOff. Other states only reach super.
        if (state != 0) {
            if (state == 1) {
                screenOff = false;
            }
        } else {
            // When the menu is scrolling, the fragment finishes and returns early, so super is not
            // called for this state.
            if (isMenuScrolling()) {
                finish();
                return;
            }
            if (isMenuOpen()) {
                hideMenu(false);
            }
            pauseOnScreenOff();
            screenOff = true;
        }
        super.onScreenStateChanged(state);
    }

    /** The frame's side menus are still being slid. */
    private boolean isMenuScrolling() {
        return getDelegate() != null && getDelegate().isMenuScrolling();
    }

    /** Slides the side menu away, back to the page in the middle. */
    private void hideMenu(boolean smoothScroll) {
        if (getDelegate() != null) {
            getDelegate().setCenterMenuVisible(smoothScroll);
        }
    }

    // file size plus a 50 MB margin
    private long getRequiredSpace() {
        return mvFileSize + 52428800L;
    }

    /**
     * The byte count is truncated to whole MB and the comparison is strict. Example: a 10 MB file
     * needs 60 MB, so free space must be more than 60 MB.
     */
    private boolean hasEnoughSpace() {
        long requiredMB = getRequiredSpace() / 1024L / 1024L;
        return DisplayUtils.getAvailableStorageMb() > requiredMB;
    }

    private void showVideo() {
        showVideoView(true);
    }

    private void showVideoView(boolean hideLoadInfo) {
        videoContainer.requestLayout();
        videoContainer.invalidate();
        videoContainer.setVisibility(View.VISIBLE);
        resetErrorView(hideLoadInfo);
        hideCoverView();
    }

    /**
     * Does nothing while the i6c view is visible.
     */
    private void showPausedState() {
        if (PlayerUtils.isViewVisible(findViewById(com.zaltatro.android.remix.R.id.i6c))) {
            return;
        }
        setControlsVisibility(pendingControlState);
        removeLoadingView();
        resetErrorView(false);
        hideCoverView();
    }

    private void showCompletedState() {
        removeLoadingView();
        hideErrorView();
        showReplayView();
    }

    /**
     * Playback has (re)started: previous and next, which showLoadingView disabled while loading,
     * work again, and the play icon shows the engine's current state (du4 playing, du5 paused).
     */
    private void updatePlayControls() {
        if (previousButton != null && nextButton != null) {
            previousButton.setEnabled(true);
            nextButton.setEnabled(true);
        }
        if (playIcon != null) {
            playIcon.setImageResource(PlayerEngine.isPlaying() ? R.drawable.du4 : R.drawable.du5);
        }
    }

    private void refreshPlayState() {
        // Completion takes precedence. The paused UI appears only when the engine is paused, not
        // playing, not failed and isPlayerMVShowed is false.
        if (isMvCompletion) {
            showCompletedState();
        } else if (com.zaltatro.common.player.engine.PlayerEngine.isPaused() && !isFailed
                && !com.zaltatro.common.player.engine.PlayerEngine.isPlaying() && !isPlayerMVShowed) {
            showPausedState();
        }
    }

    /**
     * Hides the video until showVideoView or resetErrorView shows it again. 4 is View.INVISIBLE.
     */
    private void hideSurface() {
        if (videoContainer != null) {
            videoContainer.setVisibility(View.INVISIBLE);
        }
    }

    private void setSurfaceVisible(boolean visible) {
        if (visible) {
            showVideo();
        } else {
            hideSurface();
        }
    }

    /**
     * Replaces any pending auto-hide (message 1) with one due after delayMs.
     */
    private void scheduleHideControls(int delayMs) {
        uiHandler.removeMessages(1);
        uiHandler.sendEmptyMessageDelayed(1, delayMs);
    }

    /**
     * Closes the volume popup and the quality select dialog if they are open.
     */
    private void hidePopupMenus() {
        if (volumePopup != null && volumePopup.isShowing()) {
            volumePopup.dismiss();
        }
        dismissDialogs(mvSelectDialog);
    }

    /**
     * Plays the current MV again through setAndPlayMV, so the fee check runs as on any start.
     */
    private void restartPlayback() {
        if (currentMV != null) {
            setAndPlayMV(currentMV, false);
        }
    }

    private void hideCover() {
        hideCoverView();
    }

    private void hideCoverView() {
        if (coverImage != null) {
            coverImage.setVisibility(View.INVISIBLE);
        }
    }

    private void showLoadingView() {
        DebugLog.info("qa-replay", "showMVLodingView");
        loadingView.setVisibility(View.VISIBLE);
        findViewById(com.zaltatro.common.R.id.loading_progress).setVisibility(View.VISIBLE);
        // The Unicom tip appears only when the proxy is enabled, the tip is allowed and the MV is
        // neither local nor offline.
        if (com.zaltatro.common.business.unicom.UnicomFlowHelper.canUseProxy() && showUnicomTip && !isLocalPlay && !isOfflinePlay) {
            unicomTipText.setVisibility(View.VISIBLE);
        } else {
            unicomTipText.setVisibility(View.GONE);
        }
        hidePopupMenus();
        updateControls(false, false);
        // Previous and next stay disabled while loading.
        if (previousButton != null && nextButton != null) {
            previousButton.setEnabled(false);
            nextButton.setEnabled(false);
        }
    }

    private void removeLoadingView() {
        DebugLog.info("qa-replay", "removeMVLodingView");
        loadingView.setVisibility(View.INVISIBLE);
    }

    private void initLoadInfo() {
        loadInfo = com.zaltatro.common.loadinfo.LoadInfoBuilder.create().bind(this).pageId(429271443).type(125).build();
    }

    /**
     * errorPosition is captured before the views change. isFailed makes the offline dialog retry
     * through the delayed instruction rather than restarting directly.
     */
    private void showErrorView(int messageRes) {
        com.zaltatro.android.audiobook.helper.LoadingViewHelper.showTip(loadInfo, "");
        errorPosition = PlayerEngine.getCurrentPosition();
        removeLoadingView();
        errorView.setVisibility(View.VISIBLE);
        isFailed = true;
        setErrorText(messageRes);
        onErrorShown();
        hidePopupMenus();
    }

    /** The error view is up: the flag that onFragmentResume clears. */
    private void onErrorShown() {
        isErrorShown = true;
    }

    private void setErrorText(int messageRes) {
        // With no network, the network error text replaces the requested message.
        int textRes = !DisplayUtils.isNetworkAvailable(activity) ? com.zaltatro.common.R.string.mv_network_error : messageRes;
        errorText.setText(textRes);
    }

    private void hideErrorView() {
        resetErrorView(true);
    }

    /**
     * Always clears isFailed. The load tip is hidden only when hideLoadInfo is true.
     */
    private void resetErrorView(boolean hideLoadInfo) {
        videoContainer.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.INVISIBLE);
        isFailed = false;
        if (hideLoadInfo) {
            com.zaltatro.android.audiobook.helper.LoadingViewHelper.hideTip(loadInfo);
        }
    }

    public void showMediaControlsDefault() {
        displayControls(5000, true);
    }

    /**
     * When locked, canShowControls decides whether controls appear. Message 2 is re-sent at once.
     * The auto-hide message 1 is cancelled and rescheduled only for a positive delay, so a delay
     * of 0 keeps the controls up.
     */
    private void displayControls(int hideDelay, boolean animate) {
        if (!isControlsShowing()) {
            if (!isLocked) {
                updateControls(true, animate);
            } else {
                updateControls(canShowControls(), animate);
            }
        }
        updateSystemUi();
        this.uiHandler.removeMessages(2);
        this.uiHandler.sendEmptyMessage(2);
        this.uiHandler.removeMessages(1);
        if (hideDelay > 0) {
            Handler uiHandler = this.uiHandler;
            uiHandler.sendMessageDelayed(uiHandler.obtainMessage(1), hideDelay);
        }
    }

    private void setControlsVisibility(boolean visible) {
        updateControls(visible, false);
    }

    private void hideControls() {
        if (DebugLog.DEBUG) {
            DebugLog.info("1", "mShowing:" + isControlsShowing() + "---isMVCompletion:" + isMvCompletion
                    + "---isPlayerMVShowed:" + isPlayerMVShowed);
        }
        // No change while isPlayerMVShowed is true. The comment list is hidden in every case.
        if (isControlsShowing() && !isPlayerMVShowed) {
            setControlsVisibility(canShowControls());
            controlsRequested = false;
        }
        updateSystemUi();
        commentListView.setVisibility(View.GONE);
    }

    /**
     * Only on API 19 and above, in landscape. The work is posted so that the controller's
     * visibility is read after pending layout.
     */
    private void updateSystemUi() {
        if (Build.VERSION.SDK_INT < 19) {
            return;
        }
        if (!fullScreen) {
            return;
        }
        controlsLayout.post(new Runnable() {
            @Override
            public void run() {
                if (ChildMVPlaybackFragment.this.controlsLayout.getVisibility() == 0) {
                    ChildMVPlaybackFragment.this.videoContainer.setSystemUiVisibility(1028);
                } else {
                    ChildMVPlaybackFragment.this.videoContainer.setSystemUiVisibility(1028);
                }
                if (ChildMVPlaybackFragment.this.fullScreen) {
                    if (ChildMVPlaybackFragment.this.hasRange && !ChildMVPlaybackFragment.this.commentsVisible) {
                        DisplayUtils.hideSystemBars(ChildMVPlaybackFragment.this.getActivity().getWindow().getDecorView(), ChildMVPlaybackFragment.this.getContext(), false);
                    } else {
                        DisplayUtils.showSystemBars(ChildMVPlaybackFragment.this.getActivity().getWindow().getDecorView(), ChildMVPlaybackFragment.this.getContext(), false);
                    }
                } else if (!com.zaltatro.common.utils.notch.NotchScreenUtil.getInstance().hasNotch()
                        && !DisplayUtil.isCurvedScreen(ChildMVPlaybackFragment.this.getContext())
                        && !DisplayUtil.hasPunchHole(ChildMVPlaybackFragment.this.getContext())) {
                    DisplayUtils.hideSystemBars(ChildMVPlaybackFragment.this.getActivity().getWindow().getDecorView(), ChildMVPlaybackFragment.this.getContext(), false);
                }
            }
        });
    }

    /**
     * Landscape only. Direction 0 picks one icon and any other value picks the second. A pending
     * hide (17) is cancelled, so the panel stays until scheduleHideSeekPanel queues it again 2000
     * ms later.
     */
    @SuppressLint("SetTextI18n")
    private void showSeekPanel(int direction) {
        if (!fullScreen) {
            return;
        }
        seekPanel.setVisibility(View.VISIBLE);
        setControlsVisibility(false);
        timeText.setText(timeTexts[1].getText());
        statusText.setText("/" + durationTexts[1].getText());
        if (direction == 0) {
            setDrawableSafely(coverImage, com.zaltatro.android.remix.R.drawable.cgh);
        } else {
            setDrawableSafely(coverImage, com.zaltatro.android.remix.R.drawable.cgg);
        }
        uiHandler.removeMessages(17);
    }

    /**
     * Hides both gesture tip panels, the seek panel (message 17) and the volume panel (18).
     */
    private void hideTips() {
        hideSeekPanel();
        hideVolumePanel();
    }

    private void scheduleHideSeekPanel() {
        uiHandler.sendEmptyMessageDelayed(17, 2000L);
    }

    private void hideSeekPanel() {
        if (seekPanel != null) {
            seekPanel.setVisibility(View.GONE);
        }
    }

    @SuppressLint("SetTextI18n")
    private void showVolumePanel() {
        if (!fullScreen) {
            return;
        }
        RelativeLayout volumePanel = this.percentContainer;
        int defaultPercent = 0;
        volumePanel.setVisibility(View.VISIBLE);
        setControlsVisibility(false);
        // The popup is created lazily here because it supplies the volume values.
        if (volumePopup == null) {
            volumePopup = new MvVolumePopup(activity, dismissListener2);
        }
        int maxVolume = volumePopup.getMaxVolume();
        // A max volume of 0 shows 0%. Example: 7 of 15 gives 7 * 100 / 15 = 46%.
        int percent = maxVolume != 0 ? volumePopup.getCurrentVolume() * 100 / maxVolume : defaultPercent;
        percentText.setText(percent + "%");
        // A pending hide (18) is cancelled. scheduleHideVolumePanel queues it again 2000 ms later.
        uiHandler.removeMessages(18);
    }

    private void hideVolumePanel() {
        if (percentContainer != null) {
            percentContainer.setVisibility(View.GONE);
        }
    }

    private void scheduleHideVolumePanel() {
        uiHandler.sendEmptyMessageDelayed(18, 2000L);
    }

    /** Where the page was opened from (the "from" argument), e.g. "moment_mv_play". */
    private String from;

    /**
     * Back to a fresh play state: playState 0 and no ad skip, so the next setAndPlayMV starts
     * anew (after a replay, a seek or a quality change).
     */
    private void onFragmentResume2() {
        this.playState = 0;
        this.autoSkipAd = false;
    }

    /** The controls stay up while the MV isn't playing; they hide on their own only in play. */
    private boolean canShowControls() {
        return !isMVPlaying();
    }

    /** The comment tab came to the front: its input bar shows and the comments load once. */
    private void onCommentTabSelected() {
        if (this.commentPresenter2 != null) {
            this.commentPresenter2.setCommentsShown(true);
        }
        if (hasCommentView()) {
            refreshCommentSpace();
            this.commentPresenter.loadComments();
        }
    }

    private int getDefaultStateValue() {
        return getStateValue(-1);
    }

    /** The play state last recorded by changeState, or defValue before any was recorded. */
    private int getStateValue(int defValue) {
        return mSyncState != 0 ? mSyncState : defValue;
    }

    /** Message 25 and the page's orientation broadcast: the window takes the layout of the current mode again. */
    private void updateOrientation() {
        if (fullScreen) {
            switchFullScreenMode(false);
        } else {
            cancelCommentLoad();
        }
    }

    /**
     * Message 39 (MSG_PLAY_TIMEOUT): the video opened by openVideo has not started yet. It polls
     * each second; after 15 s without playing, the slow-buffering hint (36) is shown.
     */
    private void checkPlayTimeout() {
        if (PlayerEngine.isPlaying() || playState != 2) {
            return;
        }
        if (System.currentTimeMillis() - bufferStartMs < 15000L) {
            uiHandler.sendEmptyMessageDelayed(39, 1000L);
        } else {
            uiHandler.sendEmptyMessage(36);
        }
    }

    /** Message 52, 1.5 s after the page stopped: on mobile data the data prompt is shown. */
    private void showMobileDataDialog() {
        if (!isAlive() || viewDestroyed) {
            return;
        }
        if (SystemUtils.isNetworkAvailable(activity) && !NetworkUtils.isWifi(getContext())) {
            showFlowDialog(false);
        }
    }

    /** The connectivity changed: the player is told the network's state (0 none) and type (1 Wi-Fi, 2 mobile). */
    private void updateNetworkState() {
        int state = DisplayUtils.isNetworkAvailable() ? 1 : 0;
        int type = state == 0 ? 0 : (NetworkUtils.isWifi(getContext()) ? 1 : 2);
        onNetworkStateChanged(state, type);
    }

    /** Back on Wi-Fi: a play held back by the data prompt goes on. */
    private void onWifiConnected() {
        resumePlaybackIfNeeded();
    }

    /** The VIP state changed: the open quality dialog checks the download right again and the user's state is reloaded. */
    private void onVipStateChanged() {
        if (mvSelectDialog != null && mvSelectDialog.isShowing()) {
            mvSelectDialog.verifyCanDownload();
        }
        if (userPresenter != null) {
            userPresenter.refreshUserState();
        }
    }

    /** The video's size is known: the surface takes the size of the video's view. */
    private void onVideoSizeReady(int width, int height) {
        if (width > 0 && height > 0 && glView != null && glView.getLayoutParams() != null
                && glView.getLayoutParams().width > 0 && glView.getLayoutParams().height > 0) {
            setSurfaceFixedSize(glView.getLayoutParams().width, glView.getLayoutParams().height);
        }
    }

    /** The start that startPlaying asked for has come: the request is used up. */
    private void onFinishRequested() {
        isFinishRequested = false;
    }

    /** The page is destroyed: the wake lock, the download listener and the held local file are let go. */
    private void releaseResources() {
        releaseWakeLock();
        releaseDownloadListener();
        releaseLocalFile();
    }

    /** The trace's flag: whether the MV plays from its local file. */
    private void updateTraceState() {
        traceFlag = isPlayingLocal;
    }

    /** The MV played to its end: the controls stay up so it can be played again. */
    private void showReplayView() {
        updatePlayControls();
        setControlsVisibility(true);
    }

    /** A pre-roll ad takes the frame: the player's own controls and loading view go away. */
    private void prepareAdLayout() {
        hideControls();
        removeLoadingView();
    }

    /** After the comments reload, the user's state on the page is reloaded too. */
    private void reloadPageData() {
        if (userPresenter != null) {
            userPresenter.refreshUserState();
        }
    }

    /** Another MV is about to play: back to a fresh play state. */
    private void beforeSwitchMv() {
        onFragmentResume2();
    }

    /** A list item is chosen: the next play is not from the related list and starts anew. */
    private void resetListState() {
        isFromRelative = false;
        onFragmentResume2();
    }

    /** The "listen locally" entry and the download bar, both hidden on this page. */
    private View localListenLayout;
    private View downloadLayout;

    /** The id of the file this page holds while it plays: the current MV's file. */
    private long getHoldFileId() {
        MV mv = currentMV;
        return mv != null ? mv.getFileId() : 0L;
    }

    private void doUpdateViews() {
        updatePlayControls();
        updateControlsVisibility();
    }
    private View commentPageView;
    private View relatedPageView;
    private boolean isDestroyed3;
    private View commentEmptyView;
    private View commentLoadingView;
    private View commentErrorView;
    private View commentFooter;
    private MvAdProtocol.AdCountdownInfo adCountdownInfo;
    protected KGTransImageButton transButton;
    private final String mMvHash;
    private final int msgBufferRefresh;
    private final int msgHideControls;
    private final int msgShowControls;
    private final int msgUpdateProgress;
    private final int msgRetry;
    private final int initialPosition;
    private final int enterRequestCode;
    protected boolean isEnded;
    protected int savedPosition;
    private boolean hasStart;
    private ListView commentListView2;
    private boolean autoPlayPending3;
    private boolean isBufferingEndHandled;

    /**
     * The listeners below hold the fragment weakly so a dialog or view outliving it does not keep
     * it alive; each checks isDestroyed before acting.
     */
    private static class CommentLoadMoreListener implements MVCommentView.OnCommentLoadMoreListener {

        private WeakReference<ChildMVPlaybackFragment> fragmentRef;

        CommentLoadMoreListener(ChildMVPlaybackFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onLoadMore() {
            ChildMVPlaybackFragment fragment = this.fragmentRef.get();
            if (fragment != null && !fragment.isDestroyed) {
                // The refresh trace fires only when exactly 20 comments are shown; loading more
                // happens regardless.
                if (fragment.commentView.getShowCount() == 20) {
                    com.zaltatro.common.statistics.report.StatisticsReporter.report(new com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask(fragment.getContext(), com.zaltatro.framework.statistics.easytrace.TraceEvents.MV_COMMENT_REFRESH, "评论刷新"));
                }
                fragment.commentPresenter.loadNextPage();
            }
        }
    }

    private static class OnDialogKeyListener implements DialogInterface.OnKeyListener {

        private WeakReference<ChildMVPlaybackFragment> fragmentRef;

        OnDialogKeyListener(ChildMVPlaybackFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent keyEvent) {
            ChildMVPlaybackFragment fragment = this.fragmentRef.get();
            // Handles only KEYCODE_BACK (4) on ACTION_DOWN (0); everything else falls through to
            // the dialog's default handling.
            if (fragment == null || fragment.isDestroyed || keyCode != 4 || keyEvent.getAction() != 0) {
                return false;
            }
            // Remove-then-send keeps at most one message 45 queued even if back is pressed
            // repeatedly.
            fragment.uiHandler.removeMessages(45);
            fragment.uiHandler.sendEmptyMessage(45);
            dialog.dismiss();
            if (DebugLog.isDebug) {
                DebugLog.d("kelan-mv", "OnDialogKeyListener - onKey");
            }
            return true;
        }
    }

    /** Starts the progress loop (message 2 of uiHandler), which reposts itself while the MV plays. */
    private void startProgressUpdate() {
        uiHandler.removeMessages(2);
        uiHandler.sendEmptyMessage(2);
    }

    private int updateProgress(int position) {
        // Returns 0 without touching views once the fragment is torn down.
        if (this.isDestroyed3) {
            return 0;
        }
        // -1 means "read the position from the player"; any other value is used as given and
        // returned unchanged.
        if (position == -1) {
            position = getPlayProgress();
        }
        int playProgress = positionToProgress(position);
        int bufferProgress = getBufferProgress();
        int duration = getDuration();
        // Announce the next MV during the last 15 seconds, or after playback ended outside full screen
        if ((duration > 0 && (duration - position) / 1000 < 15 || this.isEnded && !this.fullScreen) && !this.autoSkipAd
                && this.playlist.size() > 0 && this.currentIndex < this.playlist.size() - 1) {
            showNextTip(this.currentIndex + 1);
        } else {
            hideNextTip();
        }
        // The loading view is hidden as soon as any progress is reported.
        if (playProgress > 0) {
            View view = this.loadingView3;
            if (view != null && view.getVisibility() == 0) {
                this.loadingView3.setVisibility(View.GONE);
            }
        }
        // mvLoaded is static, so while it is true no instance refreshes its seek bars or time
        // texts here.
        if (!mvLoaded) {
            if (this.seekBars[1] != null) {
                this.seekBars[1].setProgress(playProgress);
                this.seekBars[1].setSecondaryProgress(bufferProgress);
            }
            if (this.seekBars[0] != null) {
                this.seekBars[0].setProgress(playProgress);
                this.seekBars[0].setSecondaryProgress(bufferProgress);
            }
            // timeTexts receive the total duration and durationTexts the elapsed position; both
            // copies (index 0 and 1) are kept in step.
            if (this.timeTexts[1] != null && this.timeTexts[0] != null) {
                this.timeTexts[1].setText(formatTime(duration));
                this.timeTexts[0].setText(formatTime(duration));
            }
            if (this.durationTexts[1] != null && this.durationTexts[0] != null) {
                this.durationTexts[1].setText(formatTime(position));
                this.durationTexts[0].setText(formatTime(position));
            }
            // While an ad plays, the song name slot shows the countdown and both seek bars are
            // forced back to 0 so ad progress is not shown as MV progress.
            if (this.autoSkipAd && this.nameText != null) {
                if (position == 0) {
                    MvAdProtocol.AdCountdownInfo countdownInfo = this.adCountdownInfo;
                    if (countdownInfo == null || countdownInfo.adData == null) {
                        this.nameText.setText(" ");
                    } else {
                        this.nameText.setText(String.valueOf(this.adCountdownInfo.countdown));
                    }
                } else {
                    this.nameText.setText(getRemainingTime(position));
                }
                if (this.seekBars[1] != null) {
                    this.seekBars[1].setProgress(0);
                    this.seekBars[1].setSecondaryProgress(0);
                }
                if (this.seekBars[0] != null) {
                    this.seekBars[0].setProgress(0);
                    this.seekBars[0].setSecondaryProgress(0);
                }
            }
        }
        return position;
    }

    private void hideNextTip() {
        TextView textView = this.volumeText;
        if (textView != null) {
            textView.setVisibility(View.GONE);
        }
    }

    @SuppressLint({"SetTextI18n"})
    private void showNextTip(int index) {
        String genre = this.playlist.get(index).getGenre();
        TextView textView = this.volumeText;
        if (textView != null) {
            textView.setMaxWidth((this.fullScreen ? this.screenSize[1] : this.screenSize[0]) / 2);
            this.volumeText.setVisibility(View.VISIBLE);
            this.volumeText.setText("接下来播放：" + genre);
        }
    }

    public int getDuration() {
        return PlayerEngine.getDuration();
    }

    /**
     * A player error is retried only when the network changed and is available again; the caller
     * then consumes networkChanged.
     */
    private boolean isRetryable() {
        return networkChanged && DisplayUtils.isNetworkAvailable();
    }

    /**
     * How much of the MV is cached, on the 0..1000 scale of getBufferProgress; at 1000 no more
     * data is needed.
     */
    private int getMvCacheProgress() {
        return PlayerEngine.getBufferPercent() * 10;
    }

    /**
     * The surface of the active decoder exists: hardware decoding needs surfaceHolder, soft
     * decoding glContext.
     */
    private boolean isSurfaceReady() {
        if (PlayerEngine.getDecodeType() == PlayerCodecs.DecodeType.SoftDeCodePlayer) {
            return glContext != null;
        }
        return surfaceHolder != null;
    }

    public int getBufferProgress() {
        // Same 0..1000 scale as positionToProgress: 45 % buffered gives 450, and while playing or
        // loading the bar is shown full.
        return (this.isPlaying || this.isLoading) ? 1000 : PlayerEngine.getBufferPercent() * 10;
    }

    /**
     * Maps a position to the 0..1000 seek bar scale in long arithmetic, since position * 1000
     * overflows int past about 2147483 ms. Example: 90000 of 180000 ms gives 500. A zero or
     * negative duration gives 0.
     */
    private int positionToProgress(int position) {
        int duration = getDuration();
        return duration > 0 ? (int) ((((long) position) * 1000) / ((long) duration)) : 0;
    }

    /**
     * The screen went off: a playing MV is paused through pauseMV.
     */
    private void pauseOnScreenOff() {
        if (PlayerEngine.isPlaying()) {
            pauseMV();
        }
    }

    /**
     * A playing MV is paused before the login page opens over this page.
     */
    private void pauseBeforeLogin() {
        if (PlayerEngine.isPlaying()) {
            pauseMV();
        }
    }

    private void pauseMV() {
        // The buffering APM record is closed before the player pauses; isBufferingEndHandled then
        // stops it being closed again.
        logPlayback("40017 pauseMV endBufferSendApm");
        endBufferTimeApm(false, "400001");
        this.lastPauseTime = System.currentTimeMillis();
        PlayerEngine.pause();
        this.isBufferingEndHandled = true;
        refreshPlayState();
        this.uiHandler.removeMessages(49);
    }

    private void retryPlayMV() {
        if (DebugLog.isDebug) {
            DebugLog.d("tag", "重试！");
        }
        if (DebugLog.isDebug) {
            DebugLog.d("yumo", "retryPlayMV");
        }
        this.isOpenFileFailed = true;
        // A failed open during ad skipping leaves ad mode and goes back to the current MV.
        if (this.autoSkipAd) {
            this.currentMV = getCurrentMV();
            this.autoSkipAd = false;
        }
        showMediaControlsDefault();
        this.playState = 0;
        applyPlayState(this.playState);
    }

    private void replayMV() {
        if (DebugLog.isDebug) {
            DebugLog.d("ChildMVPlaybackFragment", "重播！");
        }
        if (DebugLog.isDebug) {
            DebugLog.d("yumo", "replayMV");
        }
        // The saved position survives only when playback had ended and the user moved it away from
        // 0; otherwise replay starts from the beginning.
        if (!this.isEnded || this.savedPosition == 0) {
            this.savedPosition = 0;
        } else if (DebugLog.isDebug) {
            DebugLog.log("播完以后拖动进度条，点按钮播放");
        }
        this.isEnded = false;
        this.autoSkipAd = false;
        // Removing first keeps a single pending message 1, due 5 s from the last replay.
        this.uiHandler.removeMessages(1);
        this.uiHandler.sendMessageDelayed(this.uiHandler.obtainMessage(1), 5000L);
        if (this.hasRelatedPlayList) {
            onFragmentResume2();
        }
        if (!this.isReplayFromCache) {
            this.autoPlayPending3 = true;
        }
        applyPlayState(this.playState);
    }

    private void resumePlayback() {
        if (DebugLog.isDebug) {
            DebugLog.d("ChildMVPlaybackFragment", "继续播放！");
        }
        // Listener registration and the play bar touch views, so they run on the UI thread
        // whatever thread calls this.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ChildMVPlaybackFragment.this.registerPlayStateListener();
                ChildMVPlaybackFragment.this.showBottomBar(true);
            }
        });
        // A paused player is resumed in place, with prepareResume only on API 21 and above;
        // otherwise the current MV is loaded and started again.
        if (PlayerEngine.isPaused()) {
            if (Build.VERSION.SDK_INT >= 21) {
                PlayerEngine.prepareResume();
            }
            PlayerEngine.resume();
        } else {
            setAndPlayMV(getCurrentMV(), true);
        }
        onProgressUpdate(2000);
    }

    /**
     * Drawables are cached per resource id for this fragment's lifetime, so repeated icon swaps
     * reuse one instance.
     */
    private Drawable getCachedDrawable(int resId) {
        Drawable drawable = this.drawableCache.get(resId);
        if (drawable != null) {
            return drawable;
        }
        Drawable loaded = getResources().getDrawable(resId);
        this.drawableCache.put(resId, loaded);
        return loaded;
    }

    /**
     * Updates both play/pause icons: state 0 gets one drawable, every other state the other.
     */
    protected void setPlayPauseIcon(int state) {
        for (int index = 0; index < 2; index++) {
            if (state == 0) {
                this.iconViews[index].setImageResource(com.zaltatro.android.remix.R.drawable.du1);
            } else {
                this.iconViews[index].setImageResource(com.zaltatro.android.remix.R.drawable.dtx);
            }
        }
    }

    /**
     * isDestroyed2 makes this run once; later calls do nothing until something clears the flag.
     */
    protected void pausePlayback() {
        if (!this.isDestroyed2) {
            this.isPaused = false;
            this.isDestroyed2 = true;
            // Position is captured before pausing so it can be restored on resume.
            this.savedPosition = getPlayProgress();
            this.uiHandler.removeMessages(49);
            this.playState = 3;
            if (PlayerEngine.isPlaying()) {
                pauseMV();
            } else if (!PlayerEngine.isPaused()) {
                this.savedPosition = 0;
                if (DebugLog.isDebug) {
                    DebugLog.d("yumo", "pause savePosition is " + this.savedPosition);
                }
                BackgroundExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        PlayerEngine.stopPlay();
                    }
                });
                this.playState = 1;
                if (this.loadingView3.getVisibility() == 0) {
                    refreshPlayState();
                }
            }
            releaseWakeLock();
            MvVolumePopup popup = this.volumePopup;
            if (popup != null) {
                popup.dismiss();
            }
            dismissDialogs(this.mvSelectDialog);
            hideListView();
        }
    }

    @Override
    public void initCommentPanel() {
        View pageView = this.commentPageView;
        // Without the comment page inflated, the comment views stay null, so callers guard with
        // hasCommentView before the methods below, which dereference them directly.
        if (pageView == null) {
            return;
        }
        this.commentView = (MVCommentView) pageView.findViewById(com.zaltatro.android.remix.R.id.cfy);
        this.commentListView2 = this.commentView.getCommentListView();
        WeakCommentItemListener itemClickListener = new WeakCommentItemListener(this);
        CommentLoadMoreListener loadMoreListener = new CommentLoadMoreListener(this);
        this.commentView.setOnCommentItemClickListener(itemClickListener);
        this.commentView.setOnCommentLoadMoreListener(loadMoreListener);
        // 18 is SOFT_INPUT_STATE_ALWAYS_HIDDEN combined with SOFT_INPUT_ADJUST_RESIZE.
        this.activity.getWindow().setSoftInputMode(18);
        this.commentView.setPendantLifeCycleMgr(this.denpantController);
        this.commentFooter = this.commentPageView.findViewById(com.zaltatro.android.remix.R.id.f4n);
        this.commentEmptyView = this.commentPageView.findViewById(com.zaltatro.android.remix.R.id.f4o);
        this.commentLoadingView = this.commentPageView.findViewById(com.zaltatro.android.remix.R.id.f4p);
        this.commentErrorView = this.commentPageView.findViewById(com.zaltatro.android.remix.R.id.f4q);
        this.commentErrorView.findViewById(com.zaltatro.android.remix.R.id.ml).setOnClickListener(this.clickListener);
        // The presenter starts only after every view it reports to is bound.
        this.commentPresenter.loadComments();
    }

    @Override
    public boolean hasCommentView() {
        return this.commentView != null;
    }

    @Override
    public boolean isCommentVisible() {
        return this.commentView.getVisibility() == 0;
    }

    @Override
    public void reloadComments2() {
        this.commentView.reload();
    }

    @Override
    public void showCommentEmpty() {
        this.commentLoadingView.setVisibility(View.VISIBLE);
        this.commentErrorView.setVisibility(View.GONE);
        this.commentFooter.setVisibility(View.VISIBLE);
        this.commentEmptyView.setVisibility(View.GONE);
    }

    @Override
    public void hideCommentLoading() {
        this.commentLoadingView.setVisibility(View.GONE);
    }

    @Override
    public void refreshCommentList() {
        MVCommentView view = this.commentView;
        if (view != null) {
            view.notifyDataChanged();
        }
    }

    @Override
    public void showCommentFailure(String message, boolean showErrorPage) {
        if (!TextUtils.isEmpty(message)) {
            showToast(message);
        }
        hideCommentLoading();
        // A full error page replaces the list; otherwise only the load-more footer shows the error
        // and the loaded comments stay.
        if (showErrorPage) {
            this.commentLoadingView.setVisibility(View.GONE);
            this.commentErrorView.setVisibility(View.VISIBLE);
            this.commentEmptyView.setVisibility(View.GONE);
            this.commentFooter.setVisibility(View.VISIBLE);
            return;
        }
        MVCommentView view = this.commentView;
        if (view != null) {
            view.showLoadMoreError();
        }
    }

    @Override
    public void setCommentCount(int count) {
        this.commentView.setTotalCount(count);
        updateCommentTab(this.commentView.getTotalCount());
        reportCommentCount();
    }

    @Override
    public void showCommentLoading() {
        this.commentLoadingView.setVisibility(View.GONE);
        this.commentErrorView.setVisibility(View.GONE);
        this.commentView.clearComments();
        this.commentEmptyView.setVisibility(View.VISIBLE);
        this.commentFooter.setVisibility(View.VISIBLE);
        // Comment spacing is recomputed only when the comment tab is visible outside full screen.
        if (!this.fullScreen && this.currentTab == 1) {
            refreshCommentSpace();
        }
    }

    @Override
    public void showComments(List<MVComment> hotComments, List<MVComment> comments) {
        this.commentLoadingView.setVisibility(View.GONE);
        this.commentErrorView.setVisibility(View.GONE);
        this.commentEmptyView.setVisibility(View.GONE);
        this.commentFooter.setVisibility(View.GONE);
        this.commentView.commentExtra = this.commentPresenter.getPageCursor();
        this.commentView.setComments(comments, hotComments);
        if (!this.fullScreen && this.currentTab == 1) {
            refreshCommentSpace();
        }
    }

    @Override
    public void showCommentToast(String message) {
        if (!TextUtils.isEmpty(message)) {
            showToast(message);
        }
    }

    @Override
    public void addCommentDelayed(final MVComment comment) {
        new com.zaltatro.framework.common.utils.stacktrace.SafeHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ChildMVPlaybackFragment.this.commentPresenter2.showReply(comment);
            }
        }, 50L);
    }

    @Override
    public void insertComment(MVComment comment) {
        this.commentView.insertComment(comment);
    }

    @Override
    public void onCommentPosted(MVComment comment, boolean success) {
        this.commentFooter.setVisibility(View.GONE);
        this.commentView.hideEmptyView();
        this.commentView.addComment(comment);
        updateCommentTab(this.commentView.getTotalCount());
        reportCommentCount();
        CommentInputHelper inputHelper = this.commentPresenter2;
        if (inputHelper != null) {
            inputHelper.onPostFinished(success);
        }
    }

    @Override
    public void updateComment(MVComment comment) {
        this.commentView.updateComment(comment);
        updateCommentTab(this.commentView.getTotalCount());
        reportCommentCount();
    }

    // The comment panel as CommentPresenter2 drives it; each call waits for the panel's views.

    @Override
    public boolean isShowing() {
        return hasCommentView() && isCommentVisible();
    }

    @Override
    public boolean isActive() {
        return isResumed() && !this.isDestroyed;
    }

    @Override
    public void show() {
        if (hasCommentView()) {
            this.commentView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void reset() {
        if (hasCommentView()) {
            this.commentView.clearComments();
            this.commentView.setTotalCount(0);
            updateCommentTab(0);
        }
        if (this.commentPresenter2 != null) {
            this.commentPresenter2.reset();
        }
    }

    @Override
    public void showLoading() {
        if (hasCommentView()) {
            showCommentLoading();
        }
    }

    @Override
    public void hideLoading() {
        super.hideLoading();
        if (hasCommentView()) {
            hideCommentLoading();
        }
    }

    @Override
    public void showEmpty() {
        if (hasCommentView()) {
            showCommentEmpty();
        }
    }

    @Override
    public void showOffline() {
        com.zaltatro.common.utils.DisplayUtils.showOfflineTip(getContext());
    }

    @Override
    public void showError(String message, boolean showErrorPage) {
        if (hasCommentView()) {
            showCommentFailure(message, showErrorPage);
        } else {
            showCommentToast(message);
        }
    }

    @Override
    public void showCommentCount(int count) {
        if (hasCommentView()) {
            setCommentCount(count);
        }
    }

    @Override
    public void showNoMore(int count) {
        // The list asks for the next page only while it shows fewer than the total.
        if (hasCommentView() && this.commentView.getTotalCount() > this.commentView.getShowCount()) {
            this.commentView.setTotalCount(this.commentView.getShowCount());
        }
    }

    @Override
    public void finishLoadMore() {
        refreshCommentList();
    }

    @Override
    public void showReplyInput(MVComment comment) {
        if (this.commentPresenter2 != null) {
            this.commentPresenter2.showReply(comment);
        }
    }

    @Override
    public void hideInput() {
        if (this.commentPresenter2 != null) {
            this.commentPresenter2.hideInput();
        }
    }

    @Override
    public void showSending() {
        showProgressDialog();
    }

    @Override
    public void hideSending() {
        dismissProgressDialog();
    }

    @Override
    public void addComment(MVComment comment, boolean showComment) {
        if (hasCommentView()) {
            onCommentPosted(comment, showComment);
        }
    }

    @Override
    public void removeComment(MVComment comment) {
        if (hasCommentView()) {
            this.commentView.removeComment(comment);
            updateCommentTab(this.commentView.getTotalCount());
            reportCommentCount();
        }
    }

    @Override
    public void showReportDialog(MVComment comment, String pageCursor) {
        reportComment(comment, comment.content);
    }

    @Override
    public void onCommentReply(MVComment comment, String content) {
        reportComment(comment, content);
    }

    @Override
    public void onMvPaused() {
        pausePlayback();
    }

    @Override
    public void onMvStop() {
        setControlsVisibility(true);
    }

    @Override
    public void onMvPlayNext() {
        updateControlsVisibility();
    }

    public void reportCommentCount() {
        MV mv = getCurrentMV();
        if (mv != null && this.commentView != null) {
            com.zaltatro.android.mymusic.localmusic.CommentCountCache.getInstance().put(mv.getSingerName(), this.commentView.getTotalCount());
            EventBus.getDefault().post(new com.zaltatro.android.mv.event.MvCommentCountEvent(mv.getStatus(), mv.getSingerName(), this.commentView.getTotalCount()));
        }
    }

    private void updateCommentTab(int count) {
        if (this.swipeTabView != null && this.swipeTabView.getTabTitleView(1) != null) {
            // A count of 0 or less shows the bare tab title without a number.
            String title = count > 0 ? "评论(" + com.zaltatro.android.netmusic.search.exposure.CountFormatter.format(count) + ")" : "评论";
            this.swipeTabView.getTabTitleView(1).setText(title);
        }
    }

    @Override
    public void onClosed() {
        this.leftListView.removeHeaderView(this.fanxingCard.getRootView());
    }

    @Override
    public void onResult(final FanxingQueryV3Result result, final String starName, com.zaltatro.common.fxdialog.model.FxDialogModel.MatchItem source, long roomId) {
        com.zaltatro.android.app.player.domain.fanxing.FanxingValidResult validOneResult = result.getValidOneResult();
        FrameLayout container = this.containerLayout;
        // The card view is added only while the container is empty, so repeated results rebind one
        // card instead of stacking copies.
        if (container != null && container.getChildCount() < 1) {
            this.containerLayout.addView(this.fanxingCard.getRootView());
            com.zaltatro.common.statistics.report.StatisticsReporter.report(new com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask(com.zaltatro.framework.statistics.easytrace.TraceEvents.MV_FANXING_CARD_SHOW));
        }
        this.fanxingCard.bind(com.zaltatro.android.mv.fanxing.MvMatchInfoBuilder.buildMatchInfo(getResources(), validOneResult, starName, source, roomId));
        this.fanxingCard.getRootView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MV mv = ChildMVPlaybackFragment.this.getCurrentMV();
                if (mv != null) {
                    String entrance = "MV&" + starName;
                    // Entries from "moment_mv_play" get a different entrance prefix; the star name
                    // is appended either way.
                    if ("moment_mv_play".equals(ChildMVPlaybackFragment.this.from)) {
                        entrance = "目击站mv&" + starName;
                    }
                    SpvHelper.openLiveRoom(mv, result, entrance);
                    com.zaltatro.common.statistics.report.StatisticsReporter.report(new com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask(com.zaltatro.framework.statistics.easytrace.TraceEvents.MV_FANXING_CARD_CLICK));
                }
            }
        });
    }

    public void updateCollectCounts(int collectCount, int downloadCount) {
        // Before the layout is ready the counts are dropped, and the event below is not posted
        // either.
        if (!this.layoutReady) {
            return;
        }
        // A zero count shows the label text instead of a number.
        this.actionText.setText(collectCount > 0 ? com.zaltatro.android.netmusic.search.exposure.CountFormatter.format(collectCount) : "收藏");
        ((TextView) this.rightPanels[1].findViewById(com.zaltatro.android.remix.R.id.f4w))
                .setText(downloadCount > 0 ? com.zaltatro.android.netmusic.search.exposure.CountFormatter.format(downloadCount) : "下载");
        if (this.currentMV != null) {
            EventBus.getDefault().post(new MvCollectEvent(this.currentMV.getStatus(), collectCount));
        }
    }

    @Override
    public View getScrollableView() {
        // Tab 0 scrolls the related list, tab 1 the comment list; any other tab has no scrollable
        // view.
        int tab = this.currentTab;
        if (tab == 0) {
            return this.leftListView;
        }
        if (tab != 1) {
            return null;
        }
        return this.commentListView2;
    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {
        this.swipeTabView.onPageScrolled(position, offset, offsetPixels);
    }

    public void setCurrentTab(int tab, boolean animate) {
        this.currentTab = tab;
        this.swipeTabView.setCurrentItem(tab);
        this.swipeViewPage.setCurrentItem(tab);
        // The comment container is hidden on tab 0 and shown on any other tab.
        this.commentContainer.setVisibility(tab == 0 ? 8 : 0);
        if (tab == 1) {
            refreshCommentSpace();
        }
    }

    @Override
    public boolean isCommentTabSelected() {
        // Any tab after the first counts as the comment tab.
        return this.currentTab > 0;
    }

    /**
     * True when the played percentage has reached or passed the buffered percentage. Example:
     * 30000 of 120000 ms is 25, so true when the buffer is at most 25 %. A zero duration makes the
     * double division NaN or Infinity, which cast to 0 or Integer.MAX_VALUE.
     */
    private boolean isBufferedEnough() {
        return ((int) ((((double) PlayerEngine.getCurrentPosition()) / ((double) PlayerEngine.getDuration())) * 100.0d)) >= PlayerEngine.getBufferPercent();
    }

    /**
     * The variable hours first holds total seconds. Example: 3725000 ms gives 3725 s, then 5 s, 2
     * min, 1 h, printed "1:02:05"; 125000 ms prints "02:05"; anything under 1000 ms prints
     * "00:00".
     */
    private String formatTime(int millis) {
        int minutes;
        int hours = millis / 1000;
        int seconds = 0;
        if (hours != 0) {
            seconds = hours % 60;
            minutes = (hours / 60) % 60;
            hours /= 3600;
        } else {
            minutes = 0;
        }
        // timeBuilder is emptied before each format so that, where timeFormatter writes into it,
        // earlier results do not pile up in the returned text.
        this.timeBuilder.setLength(0);
        if (hours > 0) {
            return this.timeFormatter.format("%d:%02d:%02d", Integer.valueOf(hours), Integer.valueOf(minutes), Integer.valueOf(seconds)).toString();
        }
        return this.timeFormatter.format("%02d:%02d", Integer.valueOf(minutes), Integer.valueOf(seconds)).toString();
    }

    private void showMvMenu() {
        // The popup is created lazily on first show or hide and then reused.
        if (this.volumePopup == null) {
            this.volumePopup = new MvVolumePopup(this.activity, this.dismissListener2);
        }
        this.volumePopup.show();
    }

    private void dismissMvMenu() {
        if (this.volumePopup == null) {
            this.volumePopup = new MvVolumePopup(this.activity, this.dismissListener2);
        }
        this.volumePopup.hide();
    }

    /**
     * Long math as in positionToProgress; a zero duration leaves progress at 0 instead of dividing
     * by zero.
     */
    private void updateProgressViews(long duration, long position) {
        long progress = 0;
        if (duration != 0) {
            progress = (1000 * position) / duration;
        }
        if (this.seekBars[1] != null) {
            this.seekBars[1].setProgress((int) progress);
        }
        if (this.seekBars[0] != null) {
            this.seekBars[0].setProgress((int) progress);
        }
        if (this.timeTexts[1] != null && this.timeTexts[0] != null) {
            this.timeTexts[1].setText(formatTime((int) duration));
            this.timeTexts[0].setText(formatTime((int) duration));
        }
        if (this.durationTexts[1] != null && this.durationTexts[0] != null) {
            this.durationTexts[1].setText(formatTime((int) position));
            this.durationTexts[0].setText(formatTime((int) position));
        }
    }

    private void hideLoadingOverlay() {
        // Nothing is touched until the layout is ready, since these views may not exist yet.
        if (this.layoutReady) {
            this.topPanel.setVisibility(View.GONE);
            if (this.coverIcon != null) {
                this.coverIcon.clearAnimation();
            }
            if (this.thumbIcon != null) {
                this.thumbIcon.clearAnimation();
            }
        }
    }
    private com.zaltatro.common.widget.KGProgressDialog dialog;
    private DialogKeyListener cancelListener;
    private DialogDismissListener dismissListener;
    private int mVideoWidth;
    private PlaybackInstructionHandler2 adHandler;
    private final int MSG_PROGRESS;
    private final int MSG_FAIL_VIEW;
    private final int MSG_RESTART;
    private final int mMsgCode10;
    private final int MSG_NETWORK_CHECK;
    private final int mMsgCode12;
    private final int mMsgCode14;
    private final int mMsgCode15;
    private final int mMsgCode16;
    private final int mMsgCode18;
    private final int mMsgCode19;
    private final int MSG_MOBILE_RESTART;
    private volatile int mSyncState;
    private boolean isFullscreenMode;
    private long bufferStartMark;

    public void navigateToPlayer() {
        if (dialog == null) {
            dialog = new com.zaltatro.common.widget.KGProgressDialog(activity);
        }
        dialog.show();
        adHandler.post(new Runnable() {
            @Override
            public void run() {
                // A copy is used so that forcing HD here does not change the quality of the
                // current MV.
                final MV mv = getCurrentMV().copy();

                mv.setQuality(AudioQuality.HD);

                DownloadRequest request = prepareMVToPlay(mv, false, false, false);
                // A non-empty hash from the prepared request replaces the source URL.
                if (request != null && !TextUtils.isEmpty(request.hash)) {
                    mv.setSourceUrl(request.hash);
                }

                String url = mv.getSourceUrl();
                // Only when nothing is loading or playing and the MV is not playable, the URL is
                // taken from the cached HD file. If none is found, a newly made HD file is used,
                // and the URL is left as it was if that is null too.
                if (!isLoading && !isPlaying && !mv.isPlayable()) {
                    KGFile cached = CacheClearer.selectFile(CacheClearer.getCachedFiles(mv), false, AudioQuality.HD, true);
                    if (cached == null) {
                        cached = mv.makeFile(AudioQuality.HD, false);
                    }
                    if (cached != null) {
                        url = cached.getFilePath();
                    }
                }

                // 本地代理地址不可直接使用，改为解析出的播放地址
                final String playUrl = TextUtils.isEmpty(url) || url.contains("127.0.0.1") ?
                        VideoUrlResolver.resolve(mv) : url;
                // The dialog and navigation must run on the UI thread. selectedQuality must be
                // non-null by this point.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        NavigationUtils.startMvRingtoneActivity(activity, mv, playUrl, selectedQuality.getValue());
                    }
                });
            }
        });
    }

    /**
     * 切换到缓冲状态，状态变更成功后在UI线程处理缓冲暂停并继续下载
     */
    private void handleBuffering(final int bufferPercent) {
        // A false result means the state is already 5 or is locked at 7. Returning here keeps
        // repeated buffering callbacks from posting the pause and download resume again.
        if (!changeState(5)) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                if (currentMV == null) {
                    return;
                }
                handlePauseWhenBuffering(bufferPercent);
                resumeDownloadJob();
            }
        });
    }

    /**
     * MV显示非全屏且提示流量
     *
     * @param autoStart 为 true 时不先暂停播放，有网络且无需流量提示时直接继续
     */
    private void showFlowDialog(boolean autoStart) {
        boolean canOpen = PreferenceManager2.getInstance().canOpenMvFlow();
        boolean isProxyOn = UnicomFlowHelper.canUseProxy();
        boolean isMVProxyValid = UnicomFlowHelper.isUnicomFlowAvailable();
        if (DebugLog.DEBUG) {
            DebugLog.debug("mvdev-mv", "showFlowDialog canOpen : " + canOpen + ", isProxyOn : " + isProxyOn + ", isMVProxyValid : " + isMVProxyValid);
        }
        //如果没网，显示弹出网络请求弹窗
        if (!UserPrefs.isNetworkReady()) {
            //如果已经存在无网络弹窗就直接返回
            if (offlineDialog != null && offlineDialog.isDialogShowing()) {
                return;
            }
            // 出现无网络弹窗时需要先暂停播放
            if (!autoStart) {
                // With autoStart true, playback is left running while the offline dialog is up.
                PlayerEngine.pausePlayback();
            }
            //重置isPlayFromFlowDialog标志位
            dismissedByUser = false;
            //无网络，显示继续播放弹窗
            offlineDialog = new CommonDialog(getContext(), "继续播放");
            offlineDialog.setOutsideCancelable(false);
            offlineDialog.setBackCancelable(false);
            offlineDialog.setOptionMode(false);
            offlineDialog.setKeyListener(cancelListener);
            offlineDialog.setDismissListener(dismissListener);
            offlineDialog.setClickListener(new OfflineDialogListener(this));
            offlineDialog.showDialog();
            // The offline dialog never leaves a flow prompt pending. Only showPlayDialog can set
            // isFlowPending to true.
            isFlowPending = false;
        } else if (needsFlowDialog()) {
            MvPlayHelper playHelper = mPlayHelper;
            if (playHelper != null && playHelper.isVisible()) {
                playHelper.hide();
            }
            // 显示流量弹窗时，不管MV是不是在播放状态，都需要先暂停
            PlayerEngine.pausePlayback();
            showMemberDialog();
            dismissedByUser = false;
            isMemberFlow = false;
        } else if (autoStart) {
            //重置isPlayFromFlowDialog标志位
            dismissedByUser = true;
            instructionHandler.removeInstructions(5);
            instructionHandler.sendEmptyInstruction(5);
        }
    }

    private boolean needsFlowDialog() {
        boolean isNetworkConnected = DisplayUtils.isNetworkConnected(getContext());
        boolean isWifiConnected = NetworkUtils.isWifi(getContext());
        boolean isProxyOn = UnicomFlowHelper.canUseProxy();
        boolean isMVProxyValid = UnicomFlowHelper.isUnicomFlowAvailable();
        // A prompt is needed only on a connected non-Wi-Fi network. It is skipped when the proxy
        // is on and the MV proxy is valid, and it also needs both flow preferences enabled and a
        // current MV.
        return isNetworkConnected && !isWifiConnected && !(isProxyOn && isMVProxyValid) &&
                PreferenceManager2.getInstance().canOpenMvFlow() &&
                currentMV != null &&
                AudioEffectPreferences.getInstance().isMvFlowEnabled();
    }

    /**
     * 开始播放
     */
    protected void startPlaybackIfReady() {
        // Nothing happens before the layout is ready, and downloadLayout is then hidden on either
        // branch.
        if (!layoutReady) {
            return;
        }
        if (isMvReady()) {
            hideControls();
        } else {
            displayControls(5000, true);
        }
        downloadLayout.setVisibility(View.GONE);
    }

    private void showMemberDialog() {
        // A playing engine is stopped, and pause is then called whatever the engine state was.
        if (PlayerEngine.isPlaying()) {
            PlayerEngine.stopPlayback();
        }
        PlayerEngine.pausePlayback();
        //已存在内嵌弹窗时不再处理此处逻辑
        MvPlayHelper helper = mPlayHelper;
        // Only one embedded dialog is kept. If one is already visible, the quality buttons and the
        // other views are left unchanged.
        if (helper != null && helper.isVisible()) {
            if (DebugLog.DEBUG) {
                DebugLog.verbose("dlgdev-log", "内嵌弹窗可见--");
            }
            return;
        }
        if (qualityView[1] != null) {
            // The quality buttons stay disabled until onClose re-enables them. onContinue does not
            // re-enable them.
            qualityView[1].setEnabled(false);
        }
        if (qualityView[0] != null) {
            qualityView[0].setEnabled(false);
        }
        removeLoadingView();
        setControlsVisibility(true);
        hideErrorView();
        //需要提供继续播放功能
        MvPlayHelper.Callback callback = new MvPlayHelper.Callback() {
            @Override
            public void onContinue() {
                isNeedAutoResume = true;
                playState = 0;
                dismissedByUser = true;
                resumePlaybackIfNeeded();
            }

            @Override
            public void onClose() {
                if (qualityView[1] != null) {
                    qualityView[1].setEnabled(true);
                }
                if (qualityView[0] != null) {
                    qualityView[0].setEnabled(true);
                }
            }

            @Override
            public void onShow() {
            }
        };
        mPlayHelper = new MvPlayHelper(getActivity(), (FrameLayout) rootView, callback);
        mPlayHelper.show();
        //设置弹窗中的文字
        mPlayHelper.setVideoSize(currentMV.getSizeOf(currentMV.getQualityOf(selectedQuality)));
    }

    private void resumeDownloadJob() {
        // 如果不在下载且是从流量弹窗继续播放的，重新启动下载
        BackgroundExecutor.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                // This runs on a background thread, so currentMV is checked again here rather than
                // when the task was queued.
                if (currentMV == null) {
                    return;
                }
                boolean isDownloading = DownloadManager2.isDownloading(currentMV.getSizeHigh(), MvHolderFactory.createMvPlayHolder(autoSkipAd));
                if (DebugLog.DEBUG) {
                    DebugLog.debug("mvdev-mv", "continueDownloadJob : isDownloading = " + isDownloading
                                      + ", isPlayFromFlowDialog = " + dismissedByUser);
                }
                // A new job is created only when nothing is downloading for this MV and the user
                // chose to continue. createJob may return null, and in that case nothing starts.
                if (!isDownloading && dismissedByUser) {
                    final KGDownloadJob job = DownloadManager2.download(currentMV.makeFile(currentMV.getQuality(),
                                      false), MvHolderFactory.createMvPlayHolder(autoSkipAd), true, true);
                    if (job != null) {
                        if (DebugLog.DEBUG) {
                            DebugLog.info("ChildMVPlaybackFragment", "断网之后恢复网络，继续下载");
                        }
                        DownloadManager2.startDownload(job.getJobId());
                    }
                }
            }

        });
    }

    /**
     * 取消3G提示
     */
    public void dismissFlowDialog() {
        if (offlineDialog != null && offlineDialog.isDialogShowing()) {
            offlineDialog.dismissDialog();
        }
        resumeMemberDialog();
    }

    public void resumeMemberDialog() {
        // The helper is hidden only while an MV is playing.
        if (isMVPlaying()) {
            mPlayHelper.hide();
        }
    }

    private void startPendingMV() {
        if (isNeedAutoResume && isMobileAllowed) {
            // The flag is cleared before the dialog call, so each permission grant starts the
            // pending MV only once.
            isMobileAllowed = false;
            if (DebugLog.DEBUG) {
                DebugLog.verbose("dlgdev-mvdialog", "start MV");
            }
            showPlayDialog(false, false);
        }
    }

    /**
     * MV播放或显示非全屏且提示流量
     *
     * @param isNetworkErr
     * @param hideBufferInfo
     */
    private void showPlayDialog(boolean isNetworkErr, boolean hideBufferInfo) {
        isDialogShown = hideBufferInfo;
        // The dialog is shown when the network is connected but not ready, on a non-Wi-Fi network,
        // and the caller did not report a network error.
        if (!UserPrefs.isNetworkReady() && DisplayUtils.isNetworkConnected(activity) &&
                    !NetworkUtils.isWifi(activity) && !isNetworkErr) {
            // Any dialog already showing is closed first, so that only one offlineDialog exists.
            if (offlineDialog != null && offlineDialog.isDialogShowing()) {
                offlineDialog.dismissDialog();
            }
            offlineDialog = new CommonDialog(getContext(), "继续播放");
            offlineDialog.setOutsideCancelable(false);
            offlineDialog.setBackCancelable(false);
            offlineDialog.setOptionMode(false);
            offlineDialog.setKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                        // Back sends message 45 here, and the dismiss listener may send it again.
                        // The remove-then-send pattern keeps one copy queued.
                        uiHandler.removeMessages(45);
                        uiHandler.sendEmptyMessage(45);
                        dialog.dismiss();
                        return true;
                    }
                    return false;
                }
            });
            offlineDialog.setDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // After a continue choice, isNeedAutoResume is true, so the dismissal does not
                    // send message 45.
                    if (!isNeedAutoResume) {
                        uiHandler.removeMessages(45);
                        uiHandler.sendEmptyMessage(45);
                    }
                    isFlowPending = false;
                }
            });
            offlineDialog.setClickListener(new CommonDialog.DialogClickListener() {
                @Override
                public void onOptionClick(int which) {
                    if (offlineDialog.isMultiOption()) {
                        if (which == 1) {
                            isNeedAutoResume = true;
                            playState = 0;
                            dismissedByUser = true;
                            scheduleDelayedPlay();
                            offlineDialog.dismissDialog();
                        }
                    } else {
                        isNeedAutoResume = true;
                        playState = 0;
                        dismissedByUser = true;
                        scheduleDelayedPlay();
                        offlineDialog.dismissDialog();
                    }
                }

                @Override
                public void onCancelClick() {
                }

                @Override
                public void onOKClick() {
                }
            });
            offlineDialog.showDialog();
            // This stays true until the dialog is dismissed, and the dismiss listener clears it.
            isFlowPending = hideBufferInfo;
        } else {
            // Playback resumes directly when buffer info is hidden, when no flow prompt is needed,
            // or when the caller reported a network error. Otherwise the embedded member dialog is
            // shown.
            if (hideBufferInfo || !needsFlowDialog() || isNetworkErr) {
                isNeedAutoResume = true;
                playState = 0;
                dismissedByUser = true;
                resumePlaybackIfNeeded();
            } else {
                showMemberDialog();
            }
        }
    }

    private void scheduleDelayedPlay() {
        Message msg = Message.obtain();
        msg.what = 46;
        // Repeated calls collapse into one message 46, which fires 500 ms after the last call.
        uiHandler.removeMessages(46);
        uiHandler.sendMessageDelayed(msg, 500L);
        reloadComments();
    }

    private void handlePauseWhenBuffering(int bufferPercent) {
        logPlayback("onMVPauseWhenBuffering " + bufferPercent);
        // 缓冲百分比非负时记录缓冲开始的时间
        if (bufferPercent >= 0) {
            bufferStartMark = SystemClock.elapsedRealtime();
            startBufferMonitor("onMVPauseWhenBuffering", false);
            hideSurface();
        }

        refreshBufferPercentage();
        if (DebugLog.DEBUG) {
            DebugLog.info("BLUE", "BufferPercentage set 0 - 1.3");
        }

        if (!autoSkipAd) {
            // Message 36 is queued after 7 s only outside fullscreen and only after more than 2
            // buffer events for this MV.
            if (!isFullscreenMode && getBufferCount(currentMV) > 2) {
                uiHandler.sendEmptyMessageDelayed(36, 7000L);
            }
        } else {
            // 卡顿超过7秒跳过
            if (DebugLog.DEBUG) {
                DebugLog.info("BLUE", "发送卡顿超过7秒跳过消息");
            }
            // Message 40 is queued without removing earlier ones, so each buffering pause adds
            // another.
            uiHandler.sendEmptyMessageDelayed(40, 7000L);
        }
    }

    /**
     * 删除文件
     *
     * @param filePath
     */
    private void deleteFileIfExists(String filePath) {
        // Null or empty paths are ignored, and a path that does not exist deletes nothing.
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        File file = new LocalFile(filePath);
        if (file.exists()) {
            FileUtils2.deleteFile(file, 0);
        }
    }

    private void requestMVFee(AudioQuality quality) {
        MvFeeRequest request = new MvFeeRequest();
        request.setMv(currentMV);
        request.setQuality(quality);
        request.setTag(new MvDownloadFeeFlow.FeeCheckCallback() {
            @Override
            public boolean canHandle(MvFeeRequest other) {
                // This always returns false after pausing and sending the download trace, and
                // onFeeResult does nothing.
                pauseOnStopIfNeeded();

                // 统计
                DownloadTraceModel model = new DownloadTraceModel();
                model.setSelectMode(DownloadTraceTypes.EasyTraceSourceType.Single);
                model.setMediaType("视频");
                model.setExtraInfo("下载弹窗");
                model.setItemType(0);
                model.setVideoName(currentMV.getSourceName());
                model.setExtraData(String.valueOf(currentMV.getStatus()));

                model.sendTrace();

                return false;
            }

            @Override
            public void onFeeResult(boolean hasFee) {
            }
        });

        getFeeHelper().startOtherFlow(request);
    }

    private void playNext() {
        MV mv = getMvAt(getCurrentIndex() + 1);
        playMv(mv);
        StatisticsReporter.send(new EasyTraceTask(activity, EasyTraceEvent.MV_PLAY_NEXT));
    }

    private void playPrevious() {
        MV mv = getMvAt(getCurrentIndex() - 1);
        playMv(mv);
        StatisticsReporter.send(new EasyTraceTask(activity, EasyTraceEvent.MV_PLAY_PREVIOUS));
    }

    private boolean getStateLocked() {
        // The flag is volatile, so this read sees the latest write without taking the lock the
        // setter uses.
        return isPlayerActive;
    }

    private synchronized void setStateLocked(boolean state) {
        isPlayerActive = state;
    }

    /**
     * 状态0、1总是生效；其他状态与当前相同或当前为7时不生效
     *
     * @param state
     * @return
     */
    private synchronized boolean changeState(int state) {
        boolean set = true;
        int oldState = mSyncState;
        if (state == 0 || state == 1) {
            mSyncState = state;
        } else if (oldState == state || (oldState == 7 &&
                               state != 0 &&
                               state != 1)) {
            set = false;
        } else {
            mSyncState = state;
        }
        if (DebugLog.DEBUG) {
            DebugLog.info("ChildMVPlaybackFragment", "setState: setStateEffect: " + set + ", old: " + oldState + ", new: " + state + ", " + com.zaltatro.crash.common.util.StackTraceUtils.getStackTraceString(new Throwable()));
        }
        if (set) {
            recordMvStatus(state);
        }
        return set;
    }

    private int getPlayMode() {
        return mSyncState;
    }

    /**
     * 显示网络不佳时降低画质的提示
     */
    private void showQualityHint() {
        if (!layoutReady) {
            return;
        }
        SpannableStringBuilder builder = new SpannableStringBuilder("");
        builder.append(activity.getResources().getString(com.zaltatro.common.R.string.mv_quality_network_bad));
        AudioQuality newQuality = null;
        // Only one step down is offered. Low-quality mode suggests LE, otherwise HD goes to SD, SQ
        // to HD and RQ to SQ, and each needs a hash for the target. For example, SQ with an HD
        // hash gives a hint ending with HD's name followed by "画质".
        if (PlayerStatusChecker.isLowQualityMode()) {
            if (currentMV.getQuality() != AudioQuality.LE &&
                        hasQualityUrl(currentMV, AudioQuality.LE)) {
                newQuality = AudioQuality.LE;
            }
        } else {
            if (currentMV.getQuality() == AudioQuality.HD &&
                        hasQualityUrl(currentMV, (AudioQuality.SD))) {
                newQuality = AudioQuality.SD;
            } else if (currentMV.getQuality() == AudioQuality.SQ &&
                               hasQualityUrl(currentMV, AudioQuality.HD)) {
                newQuality = AudioQuality.HD;
            } else if (currentMV.getQuality() == AudioQuality.RQ &&
                               hasQualityUrl(currentMV, AudioQuality.SQ)) {
                newQuality = AudioQuality.SQ;
            }
        }
        if (newQuality == null) {
            return;
        }
        builder.append(newQuality.getName()).append("画质");
        infoText.setText(builder);
        sharePanel.setVisibility(View.VISIBLE);
        // The suggested quality travels on the panel's tag for whoever handles the panel click.
        sharePanel.setTag(newQuality);
        infoLayout.setVisibility(View.VISIBLE);
        // Each hint restarts the 5 s timer for message 32, so only the latest hint's timer runs.
        uiHandler.removeMessages(32);
        uiHandler.sendEmptyMessageDelayed(32, 5000L);
    }

    private boolean hasQualityUrl(MV mv, AudioQuality quality) {
        // A null MV or an empty hash for that quality both count as unavailable.
        return mv != null && !TextUtils.isEmpty(mv.getHashOf(quality));
    }

    private boolean isProxyConfigured() {
        return Proxy.getDefaultHost() != null;
    }
    public static Object playToken;
    public int pageIndex;
    protected boolean errorReported;
    ViewPagerFrameworkDelegate frameworkDelegate;
    private boolean bufferingShown;
    private NetworkMonitor networkMonitor;
    private int statusBarHeight;
    private final int titleBarHeight;
    private final int tabHeight;
    private final int bottomBarHeight;
    private final int minScrollDistance;
    private final int maxScrollDistance;
    public MvDetailProtocol.MvDetail mvDetail;
    protected boolean completed;
    protected boolean pausedByUser;
    protected boolean resumePending;
    private int lastBufferPercent;
    private boolean usingProxyCache;
    private boolean firstFrameShown;
    private boolean playFromLocal;
    private boolean needReportSource;
    private Handler workHandler;
    private boolean qualitySpecified;
    private boolean isQualityChanged;
    private boolean mvPrepared;
    private boolean hdRejected;
    private long lastStartTime;
    private InstructionHandler backgroundHandler;

    private class PlayInstructionHandler extends InstructionHandler {
        PlayInstructionHandler(String name) {
            super(name);
        }

        @Override
        public void handleInstruction(Instruction instruction) {
            if (ChildMVPlaybackFragment.this.isDestroyed) {
                return;
            }
            int type = instruction.type;
            if (type == 1) {
                ChildMVPlaybackFragment.this.startMvPlayback(instruction);
            } else if (type == 2) {
                if (DebugLog.isDebug) {
                    DebugLog.d("BLUE", "" + instruction.data);
                }
                ChildMVPlaybackFragment.this.hideBuffering();
                PlayerEngine.seekTo(instruction.arg1);
                ChildMVPlaybackFragment.this.seekRequested = true;
            } else if (type == 3) {
                ChildMVPlaybackFragment.this.restartPlayback();
            } else if (type == 4) {
                PlayerEngine.release();
            }
        }
    }

    private void showQualityNetworkChanged() {
        SpannableStringBuilder builder = new SpannableStringBuilder("");
        builder.append(this.activity.getResources().getString(com.zaltatro.common.R.string.mv_quanlity_network_changed));
        builder.append(this.selectedQuality.getName());
        builder.append("");
        this.showToast(builder.toString());
    }

    private void onNetworkStateChanged(int networkState, int networkType) {

        removeLoadingView();
        updateControlsVisibility();

        if (networkState != 0 && networkType != 0) {
            if (PlayerEngine.isPaused()) {
                if (!isHeadsetPlugged) {
                    PlayerEngine.resume();
                }
                isHeadsetPlugged = false;
                releaseDetails();
                if (isPlayingLocal) {
                    showMediaControlsDefault();
                }
            } else if (!PlayerEngine.isPreparing()
                    && (PlayerEngine.getDuration() != 0 || PlayerEngine.getCurrentPosition() > 0)) {
                onProgressUpdate(0);
            }
        } else {
            if (PlayerEngine.isPaused()) {
                PlayerEngine.resume();
            }
        }
        MV mv = this.currentMV;
        if (mv != null
                && this.fanxingController != null
                && (!favoriteMvs.contains(mv))
                && !fullScreen
                && detailsRequested) {
            this.fanxingController.startMatch(buildPlayInfo());
            this.favoriteMvs.add(currentMV);
        }

        uiHandler.removeMessages(2);
        uiHandler.sendEmptyMessage(2);
        refreshMVInfo();
        uiHandler.removeMessages(36);
        uiHandler.removeMessages(40);
    }

    private FanxingQueryEntity buildPlayInfo() {
        MV mv = currentMV;
        if (mv != null && !TextUtils.isEmpty(mv.getGenre())) {
            MvDetailProtocol.MvDetail detail = mvDetail;
            if (detail != null && detail.music != null) {
                KGMusic music = mvDetail.music;
                return new FanxingQueryEntity(music.getHashValue(), music.getMixId(), music.getAlbumAudioId(),
                        music.getDisplayName(), "mv_play_page");
            }
            return new FanxingQueryEntity(currentMV.getGenre(), 0L, 0L, null, "mv_play_page");
        }
        return null;
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        DebugLog.i("playlog MVPlaybackFragment", "onConfigurationChanged --- this:" + this);
        if (SystemUtils.isFoldScreen() && configuration.orientation == 1) {
            screenSize = SystemUtils.getScreenSize(KGApplication.getContext());
            setVideoLayoutParams();
        }
        if (SystemUtils.isFoldScreen() && configuration.orientation == 2) {
            screenSize = SystemUtils.getScreenSize(KGApplication.getContext());
            resizeHorizontal();
        }
        getMvPlayerController().refreshLayout();
    }

    private void onPlaybackCompleted() {
        logPlayback("onMVCompletion");

        if (!autoSkipAd) {
            showMediaControlsDefault();
            hideSeekPanel();
            hideVolumePanel();
            showCompletedState();
            completed = true;
            retryCount = 0;
            stopPlayerSession();
            playState = 2;
            updateProgress(0);
            releaseLocalFile();
            uiHandler.removeMessages(49);
            uiHandler.sendEmptyMessageDelayed(49, 2000L);
            if (getPlayMode() != 7) {
                kpiTracker.onPlayComplete(PlayerEngine.getPlayedTime());
                lastPauseTime = System.currentTimeMillis();
                if (DebugLog.isDebug) {
                    DebugLog.i("BLUE", "traceKPI 3");
                }
                sendKpiStatistics();
                sendPlayStatistics(-1, 302);
                if (!this.errorReported) {
                    endApmPlayMV(PlayerErrorCode.ErrorCode_3000);
                }
            }
            favoriteMvs.clear();
        } else {
            autoSkipAd = false;
            uiHandler.removeMessages(38);
            uiHandler.obtainMessage(
                    38,
                    0,
                    0).sendToTarget();
        }
        uiHandler.removeMessages(36);
        uiHandler.removeMessages(40);
        uiHandler.removeMessages(41);
    }

    private void logApm(String message) {
        if (DebugLog.isDebug) {
            DebugLog.d("ApmMVPlaybackFragment", message);
        }
    }

    /**
     * Prepare the specified MV.
     *
     * @param mv the MV to be prepared.
     * @param skipPlay whether the playback should be skipped.
     * @return returns <code>true</code> if the MV has been prepared successfully.
     */
    private boolean prepareMV(
            MV mv,
            boolean skipPlay) {
        if (mv != null) {
            currentMV = mv;
            currentMV.setDefaultQuality(
                    currentMV.isDownloaded() ? 4 :
                            (isShortVideo ? 1 : 2));
            if (!skipPlay) {
                loadMv(mv);
            }
            uiHandler.removeCallbacksAndMessages(null);
            workHandler.removeCallbacksAndMessages(null);
            backgroundHandler.removeCallbacksAndInstructions(null);
            return true;
        } else {
            KGApplication.showMsg("获取MV缓存地址失败");
            return false;
        }
    }

    private void refreshBufferPercentage() {
        boolean offline = !SystemUtils.isNetworkAvailable(activity) || !EnvManager.isOnline();
        if (offline && !isPlaying && !isLoading) {
            stopRefreshBufferPercentage();
            if (DebugLog.isDebug) {
                DebugLog.i("ChildMVPlaybackFragment", "failview startRefreshBufferPercentage");
            }
            if (this.isBufferedEnough()) {
                showErrorView(com.zaltatro.common.R.string.mv_network_error);
            } else {
                removeLoadingView();
            }
            if (!SystemUtils.isNetworkAvailable(activity)) {
                reportDownloadStat(PlayerErrorCode.ErrorCode_3009.getCode());
                endApmPlayMV(PlayerErrorCode.ErrorCode_3009);
            } else if (!EnvManager.isOnline()) {
                reportDownloadStat(PlayerErrorCode.ErrorCode_3008.getCode());
                endApmPlayMV(PlayerErrorCode.ErrorCode_3008);
            }
        } else {
            int percent = nextBufferPercent();
            if (percent == 99) {
                return;
            }
            Message msg = uiHandler.obtainMessage(4);
            msg.arg1 = percent;
            uiHandler.removeMessages(4);
            uiHandler.sendMessageDelayed(msg, nextBufferDelay());
        }
    }

    private void stopRefreshBufferPercentage() {
        uiHandler.removeMessages(4);
    }

    private long getLastStartTime() {
        return lastStartTime;
    }

    /**
     * Completes the hashes of the MV from the database or the server.
     *
     * @param mv the mv.
     * @return 1 on success, the server's result code otherwise, or 3 without network.
     */
    private int getMv2(MV mv) {
        MV dbMv = MvDao.query(mv.getSingerName());
        if (dbMv != null
                && dbMv.getStatus() > 0
                && dbMv.getAllHashes().length > 0) {
            mv.setStatus(dbMv.getStatus());
            mv.copyFrom(dbMv);
            mv.setSizeLow(dbMv.getSizeLow());
            return 1;
        } else if (NetworkUtils.isNetworkConnected(getContext())) {
            int result = fetchHashFromServer(mv);
            if (result == 1) {
                long rowId = -1;
                if (dbMv == null) {
                    rowId = MvDao.insert(mv);
                }
                mv.setSizeLow(rowId == -1 ? MvDao.update(mv) : rowId);
                trackResources(mv);
                return 1;
            }
            return result;
        } else {
            return 3;
        }
    }

    /**
     * Prepare the MV to play.
     *
     * @param mv the MV to be played.
     * @param autoPlay whether the playback will be started automatically.
     * @param forCache whether the request is for caching.
     * @param plusDetail whether a download may be started for the MV.
     * @return returns a DownloadRequest object containing download information for
     *         the MV, or null when the flow dialog has to be shown first.
     */
    private DownloadRequest prepareMVToPlay(
            MV mv,
            boolean autoPlay,
            boolean forCache,
            boolean plusDetail) {
        int qualityIndex = autoPlay ? 3 : (isShortVideo ? 1 : 2);
        final int quality = mv.isDownloaded() ? 4 : qualityIndex;
        DebugLog.i("mvtrace-mvplay", "prepareMVToPlay mv = " + mv);
        mv.setDefaultQuality(quality);
        String argHashcode;
        final MV dbMv = MvDao.query(mv.getSingerName());
        int rs;
        if (dbMv != null
                && dbMv.getStatus() > 0
                && dbMv.getAllHashes().length > 0) {
            mv.setStatus(dbMv.getStatus());
            mv.copyFrom(dbMv);
            mv.setSizeLow(dbMv.getSizeLow());
            rs = 1;
        } else if (mv.getStatus() > 0 && mv.getAllHashes().length > 0) {
            long rowId = -1;
            if (dbMv == null) {
                rowId = MvDao.insert(mv);
            }
            mv.setSizeLow(rowId == -1 ? MvDao.update(mv) : rowId);
            trackResources(mv);
            rs = 1;
        } else if (NetworkUtils.isNetworkConnected(this.getContext())) {
            DebugLog.i("mvtrace-mvplay", "prepareMVToPlay ---completeHashFromServer");
            rs = fetchHashFromServer(mv);
            if (rs == 1 && !forCache) {
                long rowId = -1;
                if (dbMv == null) {
                    rowId = MvDao.insert(mv);
                }
                mv.setSizeLow(rowId == -1 ? MvDao.update(mv) : rowId);
                trackResources(mv);
            }
        } else {
            rs = 1;
        }
        if (!forCache && !autoPlay && mv.getStatus() > 0) {
            if (MvDao.query(String.valueOf(mv.getStatus())) != null) {
                MvDao.update(mv);
            } else {
                MvDao.insert(mv);
            }
        }
        mvPrepared = true;
        refreshMvDatabase();
        if (mv.getStatus() > 0 && !autoPlay) {
            sendPlayerMessage(48, mv);
        }
        EventBus.getDefault().post(new MvItemClickEvent(304));
        if (DebugLog.isDebug) {
            DebugLog.d("BLUE", "mQualitySpecified " + qualitySpecified);
        }

        AudioQuality selectedQuality = this.selectedQuality;
        if (autoPlay || forCache || !qualitySpecified) {
            if (!autoPlay) {
                initDefinition();
                selectedQuality = this.selectedQuality;
            } else {
                selectedQuality =
                        QualityConfig.isHdPreferred() &&
                                !hdRejected ? AudioQuality.HD :
                                (this.isDisabled() ? AudioQuality.LE : AudioQuality.SD);
            }
            if (DebugLog.isDebug) {
                DebugLog.d("BLUE", "mSelectedMvQuality is " + this.selectedQuality);
            }
        }

        // get quality by quality level input
        AudioQuality mvQuality = mv.getQualityOf(selectedQuality);
        if (DebugLog.isDebug) {
            DebugLog.d("BLUE", "mvQuality is " + mvQuality);
        }
        mv.setQuality(mvQuality);
        boolean unicomFlow = false;

        if (!forCache) {
            playFromLocal = false;
            isPlaying = false;
            isLoading = false;
            firstFrameShown = false;
            needReportSource = true;
        }

        List<KGFile> files = CacheClearer.getCachedFiles(mv);
        KGFile file = CacheClearer.selectFile(files, false, mvQuality, qualitySpecified);

        if (file != null) {
            argHashcode = file.getFilePath();
            if (!TextUtils.isEmpty(argHashcode)
                    && FileUtils2.isFileExist(argHashcode)) {
                mvQuality = AudioQuality.fromValue(file.getQualityType());
                if (!forCache) {
                    if (!CacheClearer.isComplete(file)) {
                        isLoading = true;
                        logPlayback("setLastModified:" + (new LocalFile(argHashcode).setLastModified(System.currentTimeMillis())));
                    } else {
                        playFromLocal = true;
                        isPlaying = true;
                        needReportSource = true;
                        file = null;
                    }
                } else {
                    file = null;
                }
            } else if (!TextUtils.isEmpty(argHashcode)
                    && FileUtils2.isProxyCacheFile(argHashcode) && !SystemUtils.isProxyDisabled()) {
                // the cached file is played through the local proxy
                mvQuality = AudioQuality.fromValue(file.getQualityType());
                argHashcode = DownloadManager2.getProxyUrl(
                        argHashcode,
                        file.getFileKey(),
                        mv.getHashOf(mvQuality),
                        "");
                if (!TextUtils.isEmpty(argHashcode)) {
                    usingProxyCache = true;
                }
                if (!forCache) {
                    if (!CacheClearer.isComplete(file)) {
                        isLoading = true;
                        logPlayback("setLastModified:" + ((new LocalFile(argHashcode)).setLastModified(System.currentTimeMillis())));
                    } else {
                        playFromLocal = true;
                        isPlaying = true;
                        needReportSource = true;
                        file = null;
                    }
                } else {
                    file = null;
                }
            } else {
                argHashcode = null;
                file = null;
            }
        } else {
            argHashcode = null;
        }
        String name = null;
        // handle mv download below
        if (argHashcode == null
                && !mvQuality.equals(AudioQuality.UNKNOWN) && rs == 1) {
            if (!firstLaunch) {
                if (DebugLog.isDebugEnabled()) {
                    if (DebugLog.isDebug) {
                        DebugLog.d("mvdebug-mv", "mv.getUri() : " + mv.getSourceUrl());
                    }
                    if (DebugLog.isDebug) {
                        DebugLog.d("mvdebug-mv", "mQualityChanged : " + isQualityChanged);
                    }
                }
                if (TextUtils.isEmpty(mv.getSourceUrl())) {
                    firstLaunch = true;
                } else if (isQualityChanged) {
                    firstLaunch = true;
                    isQualityChanged = false;
                }
            }
            if (needsFlowDialog()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showMemberDialog();
                    }
                });
                return null;
            }
            if (firstLaunch && plusDetail) {
                KGFile result = CacheClearer.selectFile(files, false, mvQuality, true);
                if (result == null) {
                    result = mv.makeFile(mvQuality, autoPlay);
                }
                UrlRequester.prepare(result, mvQuality, mv);
                mNetworkMonitor.onQualitySelected(this.selectedQuality);

                KGDownloadJob job = DownloadManager2.addDownload(
                        result,
                        MvHolderFactory.createMvPlayHolder(autoPlay),
                        true,
                        !forCache);
                if (job != null && job.getJobId() == 0L) {
                    if (!TextUtils.isEmpty(result.getFilePath())) {
                        argHashcode = result.getFilePath();
                        if (!forCache) {
                            if (CacheClearer.isComplete(result)) {
                                playFromLocal = true;
                                isPlaying = true;
                            } else {
                                isLoading = true;
                                file = result;
                            }
                            needReportSource = true;
                        }

                        if (DebugLog.isDebug) {
                            DebugLog.i("BLUE", "mv download file path is not empty");
                        }
                    } else {
                        if (DebugLog.isDebug) {
                            DebugLog.d("BLUE", "mv downloaded by get KGFile from db failed");
                        }
                    }
                } else if (job != null) {
                    if (!forCache)
                        name = DownloadManager2.getStreamUrl(job.getJobId());

                    if (DebugLog.isDebug) {
                        DebugLog.i("BLUE", "mv download return not null KGDownloadJob");
                    }

                } else {
                    if (DebugLog.isDebug) {
                        DebugLog.d("BLUE", "mv addDownload return null KGDownloadJob");
                    }
                }
                if (result != null) {
                    mv.setQuality(AudioQuality.fromValue(result.getQuality()));
                }
            }
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideFreeFlowIcon();
            }
        });

        String url = null;
        if (!forCache && argHashcode == null && name == null
                && !mvQuality.equals(AudioQuality.UNKNOWN) && rs == 1) {
            if (UnicomFlowHelper.isFlowLimited()) {
                autoPlayPending = true;
                KGApplication.showMsg("");
                url = null;
                unicomFlow = true;
            } else {
                url = mv.getUrlOf(mvQuality);
                if (TextUtils.isEmpty(url)) {
                    if (hasTrackerUrl(mv)) {
                        mvQuality = mv.getQualityOf(this.selectedQuality);
                        url = mv.getUrlOf(mvQuality);
                        trackResources(mv);
                    }
                    if (DebugLog.isDebug) {
                        DebugLog.d("mvdebug", "mv complete url from tracker");
                    }
                }
            }
        }
        if (isLoading) {
            if (file != null) {
                CacheClearer.markUsed(file);
            }
        }

        DownloadRequest downloadRequest = new DownloadRequest();
        downloadRequest.hash = argHashcode;
        downloadRequest.name = name;
        downloadRequest.filename = url;
        downloadRequest.quality = mvQuality;
        downloadRequest.retryCount = rs;
        downloadRequest.isCached = unicomFlow;

        this.selectedQuality = mvQuality;
        return downloadRequest;
    }

    private boolean hasTrackerUrl(MV mv) {
        return new TrackerUrlFetcher().fetch(mv) != null;
    }

    private int fetchHashFromServer(MV mv) {
        int rs = 1;
        MvHashProtocol fetcher = new MvHashProtocol();
        MvHashProtocol.HashResult mvHashInfo = fetcher.request(mv);
        if (mvHashInfo != null) {
            if (mvHashInfo.success) {
                if (mvHashInfo.info.getCode() == 1) {
                    rs = 1;
                } else
                    rs = 2;
            } else {
                rs = 3;
            }
        }
        return rs;
    }

    private void applyPlayState(int state) {
        adCountdownInfo = null;
        if (currentMV == null) {
            MV mv = getCurrentMV();
            if (mv == null) {
                return;
            }
            prepareMV(mv, false);
        }
        if (commentPresenter != null && commentPresenter.updateSource(currentMV.getSingerName(),
                currentMV.getGenre() + currentMV.getSourceId())) {
            updateCommentTab(0);
        }
        hasRelatedPlayList = false;
        isBufferFull = false;
        if (DebugLog.isDebug) {
            DebugLog.i("BLUE", "BufferPercentage set 0 - 1.0");
        }
        hideSurface();
        showBottomBar(false);
        if (this.infoLayout != null) {
            this.infoLayout.setVisibility(View.GONE);
        }
        getAdHandler().removeInstructions(1);
        uiHandler.removeMessages(49);
        commentListView.setVisibility(View.GONE);
        if (commentPresenter2 != null) {
            commentPresenter2.reset();
        }
        Instruction goneInstruction = new Instruction();
        goneInstruction.type = 1;
        goneInstruction.data = state;
        getAdHandler().sendInstruction(goneInstruction);
    }
	protected boolean isReady;
	ListView listView;
	private boolean controlsShown2;
	private final int touchSlop;
	private boolean playStarted;
	private PlaybackInstructionHandler mRefreshHandler;
	private class PlaybackInstructionHandler2 extends InstructionHandler {
		PlaybackInstructionHandler2(String name) {
			super(name);
		}

		@Override
		public void handleInstruction(Instruction instruction) {
			if (!isDestroyed) {
				switch (instruction.what) {
				case 1:
					startMvPlayback(instruction);
					break;
				case 2:
					if (DebugLog.enabled) {
						DebugLog.logDebug("BLUE", "seekMVTo "
								+ instruction.arg1);
					}
					setStateLocked(false);
					PlayerEngine.seekTo(instruction.arg1);
					// Marks buffering as skipped, as when opening past the start.
					isBufferSkipped = true;
					break;
				case 3:
					loadMvAd();
					break;
				case 4:
					PlayerEngine.stopPlay();
				}

			}
		}
	}

	private PlaybackInstructionHandler getSubHandler() {
        if (mRefreshHandler == null) {
            mRefreshHandler = new PlaybackInstructionHandler("ChildMVPlaybackFragment.sub");
        }
        return mRefreshHandler;
    }

	/**
	 * Removing queued instructions first leaves at most one pending code 4.
	 */
	private void resetSubHandler() {
        getSubHandler().removeInstructions(4);
        getSubHandler().sendEmptyInstruction(4);
	}

	/**
	 * Dropping queued copies first means only the latest message of this kind is handled. A null
	 * object sends an empty message.
	 */
	private void sendPlayerMessage(int msg, Object object) {
		if (uiHandler != null) {
			uiHandler.removeMessages(msg);
			if (object == null) {
				uiHandler.sendEmptyMessage(msg);
			} else {
				uiHandler.obtainMessage(msg, object).sendToTarget();
			}
		}

	}

	private PlaybackInstructionHandler2 getAdHandler() {
		if (adHandler == null) {
			adHandler = new PlaybackInstructionHandler2(
					"ChildMVPlaybackFragment.MvAdHandler");
		}
		return adHandler;
	}

	private boolean isSeekOnOpen;

	// Simulated buffering progress shown while the video loads
	private int nextBufferPercent() {
		// Real playback state always wins over the simulated value.
		if (isBufferFull) {
			return 100;
		}
		if (firstFrameShown) {
			return 100;
		}
		// Above 95 progress stops moving until real playback state takes over.
		if (bufferPercent > 95) {
			return bufferPercent;
		}
		// The target only moves once progress has caught up with it. Steps shrink as progress
		// rises (8 above 40, down to 4 above 90). At 40 or below, bufferStep keeps whatever value
		// it last had.
		if (bufferPercent >= bufferTarget) {
			if (bufferPercent > 90) {
				bufferStep = 4;
			} else if (bufferPercent > 80) {
				bufferStep = 5;
			} else if (bufferPercent > 70) {
				bufferStep = 6;
			} else if (bufferPercent > 60) {
				bufferStep = 7;
			} else if (bufferPercent > 40) {
				bufferStep = 8;
			}
			bufferTarget = bufferTarget + bufferStep;
			// Capping the target at 98 keeps this path at or below 98. Only bufferingFinished or a
			// rendered first frame can report 100.
			if (bufferTarget > 98) {
				bufferTarget = 98;
			}
		}
		// random.nextInt needs a positive bound, so bufferTarget must not be below bufferPercent
		// here. The step is random from 0 up to the gap. For example, at 85 with target 90 the
		// result is 85 to 90.
		bufferPercent =  bufferPercent
				+ random.nextInt(bufferTarget - bufferPercent + 1);
		if (DebugLog.enabled) {
			DebugLog.logInfo("BLUE", "BufferPercentage increment to "
					+ bufferPercent + " - 2.0");
		}

		// Caps the value at 99, so the simulation alone never reports completion.
		if (bufferPercent > 99) {
			bufferPercent = 99;
			if (DebugLog.enabled) {
				DebugLog.logInfo("BLUE", "BufferPercentage lock to 99 "
						+ bufferPercent + " - 2.1");
			}
			return bufferPercent;
		}
		return bufferPercent;
	}

	/**
	 * Ticks get slower as progress rises, so the bar crawls near the end. For example, at 85% the
	 * next update comes after 1500 to 1799 ms.
	 */
	private int nextBufferDelay() {
		if (bufferPercent > 90) {
			return 2000 + random.nextInt(300);
		}
		if (bufferPercent > 80) {
			return 1500 + random.nextInt(300);
		}
		if (bufferPercent > 70) {
			return 1000 + random.nextInt(300);
		}
		if (bufferPercent > 60) {
			return 800 + random.nextInt(300);
		}
		if (bufferPercent > 50) {
			return 700 + random.nextInt(300);
		}
		if (bufferPercent > 40) {
			return 600 + random.nextInt(300);
		}
		return 300 + random.nextInt(300);
	}

	private void setLoadingState(boolean loadingState) {
		// Controls count as hidden whenever not loading. Entering loading hides that view after
		// one second.
		controlsHidden = !loadingState;
		if (!loadingState) {
			PlayerUtils
					.showViews(new View[] { findViewById(R.id.f5d) });
		} else {
			actionButton.setOnClickListener(clickListener);
			rootView.postDelayed(new Runnable() {
				@Override
				public void run() {
					PlayerUtils.hideViews(new View[] { findViewById(R.id.f5d) });
				}
			}, 1000L);
		}

		PlayerUtils.setVisible(
				loadingState, new View[] {
						rootView.findViewById(R.id.cb0),
						rootView.findViewById(R.id.cb1),
						rootView.findViewById(R.id.cnh),
						rootView.findViewById(R.id.a3c) });
	}

	private void hideBuffering() {
		// Stops the simulated progress before hiding the view so no further tick repaints it.
		stopRefreshBufferPercentage();
		removeLoadingView();
	}

	// Shows the swipe gesture hint once; it hides itself after five seconds
	private void showGestureGuide() {
		// A ViewStub can be inflated only once. The null check keeps this to a single inflation,
		// and layoutReady ensures the stub exists.
		if (gestureGuideView == null && layoutReady) {
			gestureGuideView = ((ViewStub) rootView.findViewById(R.id.cgo)).inflate();
			verticalGuideArrow = (ImageView) gestureGuideView.findViewById(R.id.anm);
			horizontalGuideArrow = (ImageView) gestureGuideView.findViewById(R.id.anl);
			// Type 1 is RELATIVE_TO_SELF: the arrow moves down by twice its own height. Repeat
			// mode 2 is REVERSE and -1 is INFINITE, so it bounces until hidden.
			TranslateAnimation verticalAnimation = new TranslateAnimation(1, 0.0F, 1, 0.0F, 1, 0.0F, 1, 2.0F);
			verticalAnimation.setDuration(1000L);
			verticalAnimation.setRepeatMode(2);
			verticalAnimation.setRepeatCount(-1);
			verticalGuideArrow.startAnimation(verticalAnimation);
			TranslateAnimation horizontalAnimation = new TranslateAnimation(1, 0.0F, 1, 2.0F, 1, 0.0F, 1, 0.0F);
			horizontalAnimation.setDuration(1000L);
			// Offsets the horizontal arrow by 200 ms so the two arrows do not move in step.
			horizontalAnimation.setStartOffset(200L);
			horizontalAnimation.setRepeatMode(2);
			horizontalAnimation.setRepeatCount(-1);
			horizontalGuideArrow.startAnimation(horizontalAnimation);
			gestureGuideView.setVisibility(View.VISIBLE);
			gestureGuideView.postDelayed(new Runnable() {
				@Override
				public void run() {
					// The guide may already have been hidden within the five seconds.
					if (gestureGuideView != null
							&& gestureGuideView.getVisibility() == View.VISIBLE) {
						hideGestureGuide();
					}
				}
			}, 5000L);
		}
	}

	/** The controls are up while their back button shows: updateControls shows and hides them together. */
	private boolean isControlsShowing() {
		return backButton != null && backButton.getVisibility() == View.VISIBLE;
	}

	/** Stops the guide's arrows and hides the guide; showGestureGuide inflates it only once. */
	private void hideGestureGuide() {
		if (gestureGuideView != null) {
			verticalGuideArrow.clearAnimation();
			horizontalGuideArrow.clearAnimation();
			gestureGuideView.setVisibility(View.GONE);
		}
	}

	protected void updateControls(boolean hideControls, boolean animate) {
		// When the first flag is true and the second false, nothing changes.
		if (hideControls && !animate) {
			return;
		}
		if (!layoutReady) {
			return;
		}
		// While progress is pending, only the back button is forced visible and the rest is left
		// as is.
		if (hasPendingProgress) {
			if (backButton != null) {
				backButton.setVisibility(View.VISIBLE);
			}
			return;
		}
		if (hideControls) {
			controlsShown2 = true;
			backButton.setVisibility(View.VISIBLE);
			forwardView.setVisibility(View.VISIBLE);
			backView.setVisibility(View.VISIBLE);
			diverterView.setBackgroundResource(R.drawable.c9r);
			flowView.setBackgroundResource(R.drawable.c9q);
			// The second seek bar is never shown in full screen.
			if (!fullScreen) {
				seekBars[1].setVisibility(View.VISIBLE);
			}
			hideSeekPanel();
			hideVolumePanel();
		} else {
			forwardView.setVisibility(View.GONE);
			backView.setVisibility(View.GONE);
			diverterView.setBackgroundResource(R.drawable.aus);
			flowView.setBackgroundResource(R.drawable.aus);
			seekBars[1].setVisibility(View.GONE);
			backButton.setVisibility(View.GONE);
		}
		boolean invisible = !PlayerUtils
				.isViewVisible(findViewById(R.id.i6c))
				&& !PlayerUtils.isViewVisible(findViewById(R.id.l_w));
		// The play icon and bottom mask follow the control state only while both overlay views are
		// hidden.
		if (invisible) {
			playIcon.setVisibility(hideControls && animate ? View.VISIBLE : View.GONE);
			bottomMask.setVisibility(hideControls && animate ? View.VISIBLE
					: View.GONE);
			setButtonEnabled(getCurrentIndex() > 0);
		} else {
			playIcon.setVisibility(View.GONE);
			bottomMask.setVisibility(View.GONE);
			maskView.setVisibility(View.GONE);
		}
		if (PlayerEngine.isPlaying()) {
			playIcon.setImageResource(R.drawable.du4);
		} else {
			playIcon.setImageResource(R.drawable.du5);
		}
	}

	private void updateDefinitionLabel(AudioQuality quality) {
		// A null quality, or any level not listed, leaves the current label unchanged.
		if (artistText != null && quality != null) {
			switch(quality) {
			case LE:
				artistText.setText("流畅");
				break;
			case SD:
				artistText.setText("标清");
				break;
			case HD:
				artistText.setText("高清");
				break;
			case SQ:
				artistText.setText("超清");
				break;
			case RQ:
				artistText.setText("蓝光");
				break;
			default:
				break;
			}
		}
	}

	private void reportDownloadStat(int progress) {
		if (!playStarted) {
			// When playback has not started, a failed transition to state 7 stops all reporting.
			if (!changeState(7)) {
                return;
            }
			sendPlayStatistics(progress, 303);
		}
		if (currentMV != null) {
			KGFile file = DownloadManager2.getFile(
					currentMV.getSingerName(), -1L,
					currentMV.getQuality().getValue());
			// Nothing to report without a downloaded file for this MV and quality.
			if (file == null) {
                return;
            }
			releaseLocalFile();
			KGFileDownloadInfo downloadInfo = DownloadManager2
					.getDownloadInfo(file.getFileId());
			currentTarget = progress;
			boolean contains = listPrefs.getBoolean(
					currentMV.getSingerName(), false);
			// Reports only when the preference flag is set for this name, the download status is
			// not 1, and a start time exists. Removing the key limits this to one report per flag.
			if ((contains) && (downloadInfo != null) && downloadInfo.getStatus() != 1) {
				endTime = System.currentTimeMillis();
				if (mSeekTarget != 0L) {
					listPrefs.edit().remove(
							currentMV.getSingerName()).apply();
					StatisticsReporter.report(new DeleteStatisticsItem(
							activity, buildMvStatistics(currentMV,
									currentTarget, endTime - mSeekTarget, 1)));
				}
			}
		}
	}

	private static class DialogKeyListener implements DialogInterface.OnKeyListener {
		
		private WeakReference<ChildMVPlaybackFragment> fragment;
		
		DialogKeyListener(ChildMVPlaybackFragment fragment) {
			this.fragment = new WeakReference<ChildMVPlaybackFragment>(fragment);
		}

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			ChildMVPlaybackFragment tmpFragment = fragment.get();
			if (tmpFragment != null && !tmpFragment.isDestroyed) {
				// Back key (4) on action down (0): consumes the press and dismisses the dialog.
				if (keyCode == 4
						&& event.getAction() == 0) {
					tmpFragment.uiHandler.removeMessages(45);
					tmpFragment.uiHandler.sendEmptyMessage(45);
					dialog.dismiss();
					if (DebugLog.enabled) {
						DebugLog.logDebug("xinshen-mv",
								"OnDialogKeyListener - onKey");
					}
					return true;
				}
			}
			return false;
		}
        private WeakReference<ChildMVPlaybackFragment> fragmentRef;
	}


	protected void onProgressUpdate(int position) {
		displayControls(position, false);
	}

	private void playMV(int position) {
		if (DebugLog.enabled) {
			DebugLog.logInfo("BLUE", "BufferPercentage set 0 - 1.1");
		}
		refreshBufferPercentage();
		if (DebugLog.enabled) {
			DebugLog.logInfo("arvintest", "playMV");
		}
		hideSurface();
		showBottomBar(true);
		isBufferFull = false;
		playStarted = true;
		// Only the most recent play request stays queued.
		getAdHandler().removeInstructions(1);
		Instruction instruction = new Instruction();
		instruction.what = 1;
		instruction.arg1 = position;
		instruction.arg2 = 1;
		getAdHandler().sendInstruction(instruction);
	}

	private void openVideo(MV mv, int position, int playBackMode) {
		synchronized (this) {

			if (TextUtils.isEmpty(mv.getSourceUrl())) {
				return;
			}

			// Waits up to about 200 ms for the render surface to become available
			int loopTimes = 0;
			// Polls every 10 ms, at most 20 times (about 200 ms), while holding this object's
			// lock. The soft-decode player needs glContext; every other player type needs
			// surfaceHolder. Playback is attempted even if the wait runs out.
			while (loopTimes < 20 && ((surfaceHolder == null && PlayerEngine.getPlayerType() != PlayerCodecs.DecodeType.SoftDeCodePlayer) || (glContext == null && PlayerEngine
					.getPlayerType() == PlayerCodecs.DecodeType.SoftDeCodePlayer))) {
				if (DebugLog.enabled) {
					DebugLog.logInfo("ChildMVPlaybackFragment", "openVideo ---> Thread.sleep(10)");
				}
				try {
					Thread.sleep(10L);
				} catch (InterruptedException e) {
					DebugLog.logError(e);
				}
				loopTimes++;
			}

			DebugLog.logDebug("qingbo", "openVideo ---> { " + mv.toString() + ", savePosition:" + retryCount + ", startMVMode:" + playBackMode + "}");
			boolean autoPlayCondition = false;
			if (playBackMode == 0 || playBackMode == 1) {
				if (DebugLog.enabled) {
					DebugLog.logDebug("qingbo", "openMV will be calling");
				}
				// retryCount is used as the start position and reset to 0 after use. When it is 0
				// and this is the current video, playback resumes from the saved played position
				// instead.
				int playBackPosition = retryCount;
				if (isSameVideoBean() && playBackPosition == 0) {
					playBackPosition = (int)videoBean.resumePosition;
				}
				PlayerEngine.play(mv, playBackPosition, true);
				// A start past 0 marks buffering as skipped.
				if (playBackPosition > 0) {
					autoPlayCondition = true;
				} else {
					autoPlayCondition = false;
				}
				isBufferSkipped = autoPlayCondition;
				retryCount = 0;
				if (DebugLog.enabled) {
					DebugLog.logDebug("qingbo", "openMV will be call");
				}
				autoPlayCondition = false;
				isSeekOnOpen = autoPlayCondition;
			} else {
				// MediaPlayer seeks within the open stream; other player types are reopened at the
				// position.
				if (PlayerEngine.getPlayerType() ==
						PlayerCodecs.DecodeType.HardDeCodePlayer) {
					setStateLocked(false);
					PlayerEngine.seekTo(position);
				} else {
					PlayerEngine.play(mv, position, true);
				}
				boolean seekCondition;
				if (position > 0) {
					seekCondition = true;
				} else {
					seekCondition = false;
				}
				isBufferSkipped = seekCondition;

				isSeekOnOpen = true;
			}

			// Modes 0 and 2 keep playing; any other mode pauses right after opening.
			if (playBackMode == 0 || playBackMode == 2) {
				logPlayback("openVideo - startMVMode:" + playBackMode);
			} else {
				if (PlayerEngine.isPlaying()) {
					PlayerEngine.pause();
				}
			}

			// Message 39 is skipped when autoSkipAd is set.
			playState = 2;
			bufferStartMs = System.currentTimeMillis();
			if (!autoSkipAd) {
				uiHandler.removeMessages(39);
				uiHandler.sendEmptyMessage(39);
			}
		}
	}

	private long bufferStartMs;

	private void updateUnicomState(boolean setupState) {
		if (!setupState) {
			UnicomFlowHelper.flowActive = true;

			int cpuLevel = CpuInfo.getCpuLevel();
			// On CPU levels 2 and 3 the notice is sent only the first time. Other levels send it
			// on every call.
			if (cpuLevel == 2 || cpuLevel == 3) {
				if (!UnicomFlowHelper.flowNoticed) {
					mCurrentTab = 2;
					UnicomFlowHelper.flowNoticed = true;
					uiHandler.sendEmptyMessage(15);
				}
			}else {
				mCurrentTab = 1;
				uiHandler.sendEmptyMessage(15);
			}
			autoPlayPending = true;
		} else if (UnicomFlowHelper.flowActive) {
			UnicomFlowHelper.flowActive = false;
			mCurrentTab = 3;
			uiHandler.sendEmptyMessage(15);
		}

	}

	public void acquireWakeLock(Context context) {
		if (mWakeLock == null) {
			PowerManager pm = (PowerManager) context.getSystemService("power");
			// SCREEN_BRIGHT_WAKE_LOCK | ON_AFTER_RELEASE. It keeps the screen bright during
			// playback.
			mWakeLock = pm.newWakeLock(536870922, "kugou_screen_on");
			// Not reference counted, so one release undoes any number of acquires. The isHeld
			// checks keep the recorded acquire/release events paired.
			mWakeLock.setReferenceCounted(false);
		}
		if (mWakeLock.isHeld()) {
			return;
		}
		mWakeLock.acquire();
		DataCollector.getInstance()
				.record(WakeLockEvent.create(true, MVPlaybackFragment.class.getName()));
	}

	public void releaseWakeLock() {
		if (mWakeLock != null && mWakeLock.isHeld()) {
			mWakeLock.release();
			DataCollector.getInstance()
					.record(WakeLockEvent.create(false, MVPlaybackFragment.class.getName()));
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// 25 and 24 are volume down and up. In full screen the popup takes the key; otherwise the
		// volume moves by one step and the key still reaches super.
		case 25:
			if (fullScreen) {
				if (volumePopup == null) {
					volumePopup = new MvVolumePopup(
							activity, dismissListener2);
				}
				if (!volumePopup.isShowing()) {
					showVolumePopup(true);
					showMediaControlsDefault();
				}
				volumePopup.volumeDown();
				return true;
			}
			setVolumeLevel(DataChecks.getCurrentVolume(getContext())
					- DisplayUtils.getVolumeStep());
			break;

		case 24:
			if (fullScreen) {
				if (volumePopup == null) {
					volumePopup = new MvVolumePopup(
							activity, dismissListener2);
				}
				if (!volumePopup.isShowing()) {
					showVolumePopup(true);
					showMediaControlsDefault();
				}
				volumePopup.volumeUp();
				return true;
			}
			setVolumeLevel(DataChecks.getCurrentVolume(getContext())
					+ DisplayUtils.getVolumeStep());
			break;

		// In full screen, back first closes the list, then leaves full screen. Any exception
		// consumes the key.
		case 4:
			if (fullScreen) {
				try {
					if (listView.getVisibility() == View.VISIBLE) {
						hideListView();
						return true;
					}
					exitFullScreenWindow();
					return super.onKeyDown(keyCode, event);
				} catch (Exception e) {
					DebugLog.logError(e);
					return true;
				}
			}
			// fall through

		default:
			return super.onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}

	private void refreshMVInfo() {
		if (autoSkipAd) {
			reportMVPlayStat();
		}

		if (currentMV != null) {
			MvTraceUtils.traceQualityDownload(currentMV.getQuality());
		}
	}

	/**
	 * Always true when not ordered; refresh runs first so availability is current.
	 */
	private boolean isDownloadAllowed() {
        DownloadManager2.refresh();
        if (UnicomFlowHelper.isOrdered()) {
            return DownloadManager2.isAvailable();
        }
        return true;
    }

    private boolean isErrorCode3001() {
        return getPlayErrorCode().getCode() == PlayerErrorCode.ErrorCode_3001.getCode();
    }

	   /**
	    * Checked in order: an unavailable download service gives 3021. When ordered, Wi-Fi gives
	    * 3001 and any other network 3022; otherwise 3001.
	    */
	   private PlayerErrorCode getPlayErrorCode() {
	        DownloadManager2.refresh();
	        if (!DownloadManager2.isAvailable()) {
	            return PlayerErrorCode.ErrorCode_3021;
	        }
	        if (UnicomFlowHelper.isOrdered()) {
	            if (DisplayUtils.isWifiConnected(KGCommonApplication.getContext())) {
	                return PlayerErrorCode.ErrorCode_3001;
	            }
	            return PlayerErrorCode.ErrorCode_3022;
	        }
	        return PlayerErrorCode.ErrorCode_3001;
	    }
    private KGRecyclerView mRecyclerView;
    private MvAdapter2 recommendAdapter;
    private PlaybackController playbackMenu;
    private long bufferStartTime;
    private boolean backendPlay;
    protected boolean unicomFlowEnabled;
    protected boolean needsReload;
    protected boolean pendingResume;
    private boolean backendPlay2;
    /**
     * Holds the play state stashed while an ad is scheduled, and -1 once it has been restored.
     */
    private int mSeekPercent;

    private void setAndPlayMV(MV mv, boolean isPlayPending) {
        if (mv == null) {
            return;
        }
        // Record the old MV's position and send its statistics before prepareMV switches to the
        // new one. This is skipped for play modes 0, 6 and 7 and when isBufferFull is set.
        if (getPlayMode() != 0 && getPlayMode() != 6 && getPlayMode() != 7 && !isBufferFull) {
            int playProgress = getPlayProgress();
            this.kpiTracker.recordPlayPosition(playProgress);
            if (DebugLog.isDebug) {
                DebugLog.info("BLUE", "traceKPI 1");
            }
            sendKpiStatistics();
            sendPlayStatistics(-1, 304);
        }
        registerPlayStateListener();
        // Everything below runs only when prepareMV accepts the MV. Otherwise the player, UI and
        // request state are left as they were.
        boolean prepareMV2 = prepareMV(mv, isPlayPending);
        if (prepareMV2) {
            this.needsReload = false;
            stopPlayerSession();
            // Removing the queued instruction 4 first leaves at most one pending.
            // PlaybackInstructionHandler handles code 4 by clearing isAdReady and sending message
            // 42.
            getAdHandler().removeInstructions(4);
            getAdHandler().sendEmptyInstruction(4);
            this.audioVolume = DataChecks.getCurrentVolume(getContext());
            setVolume(this.audioVolume);
            // The icon reflects whether the volume just read is zero or above.
            if (iconView != null) {
                if (this.audioVolume > 0) {
                    iconView.setImageResource(com.zaltatro.android.remix.R.drawable.cg2);
                } else {
                    iconView.setImageResource(com.zaltatro.android.remix.R.drawable.cg1);
                }
            }

            if (!this.autoPlayPending3) {
                showMediaControlsDefault();
            }
            // Header, controls and play button are hidden only once the layout exists.
            if (layoutReady) {
                headerLayout.setVisibility(View.GONE);
                controlsLayout.setVisibility(View.GONE);
                playButton.setVisibility(View.GONE);
            }
            // A full load resets the detail flags, then requests details and comments and rebinds
            // the follow helper to the new MV.
            if (!isPlayPending) {
                updateListAdapter();
            }
            if (!isPlayPending) {
                detailsRequested = false;
                detailsLoading = false;
                this.controlView.requestDetail(null, true);
                DebugLog.info("mv-time", "setAndPlayMV requestMVDetailInfo loadData");
                loadCommentList();
                this.followHelper.bindMv(mv);
            }
            // With playState 1, details and comments are reloaded but playback is not started
            // here.
            if (this.playState == 1) {
                return;
            }
            // A pending play skips the fee check and starts at once with the current autoStart
            // value.
            if (isPlayPending) {
                startPlayback(this.autoStart);
                return;
            }
            hideSurface();
            setLoadingState(false);
            // Capture autoStart and playState before they are reset. The fee callback restores
            // them when playback may continue, so playback starts only through onContinuePlay once
            // the fee flow allows it.
            final boolean autoStartPrev = this.autoStart;
            final int prevPlayState = this.playState;
            this.autoStart = false;
            this.autoPlayPending = false;
            removeLoadingView();
            MvFeeRequest mvFeeRequest = new MvFeeRequest();
            mvFeeRequest.setMv(this.currentMV);
            DebugLog.info("dev-mvplay", "prepareMVToPlay mv = " + this.currentMV);
            // Permission is taken from downloadStatusMap by MV hash. A missing key or a null value
            // leaves the request's permission untouched.
            if (this.downloadStatusMap != null && this.downloadStatusMap.containsKey(this.currentMV.getHash())) {
                Boolean interephone = this.downloadStatusMap.get(this.currentMV.getHash());
                if (interephone != null) {
                    mvFeeRequest.setHasPermission(interephone);
                }
            }
            mvFeeRequest.setTag(new AbstractMvFeePlayDelegate.MvFeePlayCallback() {
                @Override
                public void onContinuePlay(boolean hasPermission) {
                    if (ChildMVPlaybackFragment.this.currentMV != null) {
                        ChildMVPlaybackFragment.this.currentMV.setFavorite(Boolean.valueOf(hasPermission));
                    }
                    ChildMVPlaybackFragment.this.playState = prevPlayState;
                    ChildMVPlaybackFragment.this.startPlayback(autoStartPrev);
                }

                @Override
                public void onFeeShown() {
                    if (ChildMVPlaybackFragment.this.currentMV != null) {
                        ChildMVPlaybackFragment.this.currentMV.setFavorite(Boolean.valueOf(false));
                    }
                    StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.MV_FEE_SHOWN));
                }

                @Override
                public void onNoCopyright() {
                }
            });
            getMvFeeDelegate().startFeeFlow(mvFeeRequest, (ViewGroup) findViewById(com.zaltatro.common.R.id.layout_video));
            if (this.currentMV != null) {
                sendPlayerMessage(48, this.currentMV);
            }
        }
    }

    /**
     * A SecurityException that mentions WRITE_SETTINGS opens a prompt to the settings screen, and
     * the volume is left unchanged. Any other SecurityException is rethrown to the caller.
     */
    private void setVolume(final int volume) {
        try {
            DataChecks.setVolume(volume);
        } catch (SecurityException ex) {
            if (ex.toString().contains("android.permission.WRITE_SETTINGS")) {
                PermissionHandler.requestPermission(getContext(), "android.permission.WRITE_SETTINGS", "设置音量失败！请在【设置-应用-星河播放器-修改系统设置】开启修改系统设置权限。", new Runnable() {
                    @Override
                    public void run() {
                        KGPermission.with(ChildMVPlaybackFragment.this.getContext()).runtime().setting().start();
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            } else {
                throw ex;
            }
        }
    }

    private void startPlayback(boolean isPlayPending) {
        setLoadingState(true);
        this.autoStart = isPlayPending;
        if (!UserPrefs.isPaidUser() && this.autoStart && DisplayUtils.canPlayAd(getActivity())) {
            this.adCountdownInfo = null;
            // While a pre-roll ad is scheduled, the real play state is stashed in mSeekPercent and
            // nothing is applied. A later call that skips the ad branch restores it and sets
            // mSeekPercent to -1, so the stash is applied only once.
            this.mSeekPercent = this.playState;
            this.bufferStartTime = System.currentTimeMillis();
            // The remove-then-send pair keeps a single pending instruction 3 even when playback is
            // started repeatedly.
            getAdHandler().removeInstructions(3);
            getAdHandler().sendEmptyInstruction(3);
            prepareAdLayout();
            showBottomBar(false);
            return;
        }
        this.autoStart = false;
        // A value of -1 means nothing is stashed. Any value of 0 or more replaces playState before
        // it is applied.
        if (this.mSeekPercent >= 0) {
            this.playState = this.mSeekPercent;
            this.mSeekPercent = -1;
        }
        // After destroy the state is not applied and no KPI or buffer tracking starts.
        if (!this.isDestroyed2) {
            applyPlayState(this.playState);
            this.kpiTracker.onPlayStarted(this.fullScreen);
            bufferStatsTracker.reset();
        }
    }

    private void updateListAdapter() {
        if (this.recommendAdapter != null && this.currentMV != null) {
            this.recommendAdapter.setCurrentId(this.currentMV.getMvId());
            this.recommendAdapter.notifyDataSetChanged();

            // List positions are offset by one from playlist indices. For example, playlist index
            // 2 maps to position 3. A missing MV gives indexOf -1, which becomes 0 and causes no
            // scroll. playlist must be non-null whenever recommendAdapter and currentMV are both
            // set.
            int currentMVIndex = this.playlist.indexOf(this.currentMV) + 1;
            if (currentMVIndex > 0 && currentMVIndex < this.recommendAdapter.getCount()) {
                this.mRecyclerView.scrollToPosition(currentMVIndex);
            } else if (currentMVIndex == this.recommendAdapter.getCount()) {
                this.mRecyclerView.scrollToPosition(currentMVIndex);
            }
        }
        if (this.mvAdapter != null && this.currentMV != null) {
            this.mvAdapter.setCurrentId(this.currentMV.getMvId());
            this.mvAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Switching renderers moves the surface callbacks between glView and surfaceCallback. Hiding
     * and re-showing the view (INVISIBLE, then VISIBLE) makes the surface be destroyed and created
     * again, so the newly added callback receives surfaceCreated. Passing true also clears the
     * static surfaceHolder. Passing false sets type 3, SURFACE_TYPE_PUSH_BUFFERS.
     */
    private void switchSurfaceView(boolean isSurfaceView) {
        if (DebugLog.isDebug) {
            DebugLog.info("ChildMVPlaybackFragment", "glSurfaceviewChange isGlSurfaceView:" + isSurfaceView);
        }
        this.glView.setBackgroundColor(Color.BLACK);
        if (isSurfaceView) {
            surfaceHolder = null;
            this.glView.getHolder().removeCallback(this.surfaceCallback);
            this.glView.getHolder().addCallback(this.glView);
        } else {
            this.glView.getHolder().removeCallback(this.glView);
            this.glView.getHolder().addCallback(this.surfaceCallback);
            this.glView.getHolder().setType(3);
        }
        this.glView.setVisibility(View.INVISIBLE);
        this.glView.setVisibility(View.VISIBLE);
        this.glView.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Resumes only when auto-resume was requested, and otherwise leaves the player untouched.
     */
    public void resumePlaybackIfNeeded() {
        if (!isNeedAutoResume) {
            return;
        }
        startPlaying();
    }

    public void startPlaying() {
        logPlayback("startMV " + playState);
        sAutoPlay = false;
        isFinishRequested = true;
        // pendingResume forces the resume branch whatever the previous state was.
        if (pendingResume) {
            playState = 3;
        }
        // States 0 and 1 reload the MV in full. State 3 resumes the current MV at retryCount and
        // then moves to state 2.
        if (playState == 0 || playState == 1) {
            setAndPlayMV(getCurrentMV(), false);
        } else if (playState == 3) {
            setVolume(audioVolume);
            PlayerEngine.play(currentMV, retryCount, false);
            // The engine is started only when the static mvPaused flag is set or the MV is not
            // audio-only. The flag is cleared so the next resume does not start it again.
            if (mvPaused || !isAudioOnly) {
                mvPaused = false;
                PlayerEngine.start();
            }
            playState = 2;
        }
        // This checks playState as it stands after the branches above, not the value on entry.
        if (playState == 4 || playState == 1 || playState == 3) {
            refreshPlayState();
        }
    }

    private boolean isBackendPlay() {
        return backendPlay;
    }

    /**
     * The popup is created once and reused. Its items are rebuilt on every show, and the
     * backend-play toggle is written to SettingPreferences so it persists.
     */
    private void showMoreMenu(View anchorView) {
        if (this.playbackMenu == null) {
            this.playbackMenu = new PlaybackController(getActivity(), com.zaltatro.android.remix.R.layout.ckh, com.zaltatro.common.R.layout.mv_action_item, new TitleQuickActionWindow.TitleMenuItemClickListener() {
                @Override
                public void onMenuItemClick(MenuItem menuItem) {
                    switch (menuItem.getItemId()) {
                        case com.zaltatro.android.remix.R.id.bfs:
                            ChildMVPlaybackFragment.this.backendPlay = !ChildMVPlaybackFragment.this.backendPlay;
                            ChildMVPlaybackFragment.this.playbackMenu.setBackendPlay(ChildMVPlaybackFragment.this.backendPlay);
                            ChildMVPlaybackFragment.this.playbackMenu.refresh();
                            ChildMVPlaybackFragment.this.showToast(ChildMVPlaybackFragment.this.backendPlay ? "后台播放已打开" : "后台播放已关闭");
                            SettingPreferences.getInstance().setMvPlayBackend(ChildMVPlaybackFragment.this.backendPlay);
                            break;
                        case com.zaltatro.android.remix.R.id.bfz:
                            ChildMVPlaybackFragment.this.openFeedback();
                            break;
                    }
                    ChildMVPlaybackFragment.this.playbackMenu.dismiss();
                }
            });
        }
        Menu menu = DisplayUtils.createMenu(KGApplication.getContext());
        menu.clear();
        menu.add(0, com.zaltatro.android.remix.R.id.bfs, 0, com.zaltatro.common.R.string.kg_mv_play_backend_string).setIcon(com.zaltatro.android.remix.R.drawable.eif);
        menu.add(0, com.zaltatro.android.remix.R.id.bfz, 0, com.zaltatro.common.R.string.kg_mv_report_string).setIcon(com.zaltatro.android.remix.R.drawable.eie);
        this.playbackMenu.clearAllActionItems();
        for (int i = 0; i < menu.size(); i++) {
            this.playbackMenu.addActionItem(new ActionItem(menu.getItem(i)));
        }
        this.playbackMenu.setBackendPlay(backendPlay);
        this.playbackMenu.showAlignRight(anchorView);
    }

    private void openFeedback() {
        if (fullScreen) {
            exitFullScreen(true);
        }
        // An anonymous user is sent to login and the feedback page is not opened.
        if (!UserPrefs.isLogin()) {
            KGSystemUtil.startLoginFragment(getContext(), getSourcePath(), "其他");
            return;
        }
        if (getCurrentMV() == null) {
            return;
        }
        StringBuilder urlBuilder = new StringBuilder("http://feedback.example/apps/mvFeedbackForMobile/dist/index.html?hash=");
        // An empty hash still appends the hash parameter with no value.
        urlBuilder.append(!TextUtils.isEmpty(getCurrentMV().getHash()) ? getCurrentMV().getHash() : "");
        try {
            urlBuilder.append("&mvname=");
            String singerName = getCurrentMV().getSingerName();
            // The separator is added only when a singer name exists, so the parameter is either
            // singer and song or the song alone.
            if (!StringUtils.isEmpty(singerName)) {
                urlBuilder.append(URLEncoder.encode(singerName, "UTF-8"));
                urlBuilder.append(" - ");
            }
            urlBuilder.append(URLEncoder.encode(getCurrentMV().getSongName(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        urlBuilder.append("&ver=").append(DisplayUtils.getVersionCode(getContext()));
        Bundle bundle = new Bundle();
        bundle.putString("web_url", urlBuilder.toString());
        bundle.putBoolean("KG_FELXO_WEB_IS_AUTO_WEB_VIEW", true);
        List<KGFile> files = CacheClearer.getMvFiles(getCurrentMV());
        if (files != null && files.size() > 0) {
            // Prefer the file that matches the selected quality, else the first one
            String fileHash = files.get(0).getHashValue();
            for (KGFile file : files) {
                // selectedQuality must be non-null whenever the MV has files. If no file matches
                // its type, the first file's hash is kept.
                if (file != null && file.getQualityType() == selectedQuality.getType()) {
                    fileHash = file.getHashValue();
                    break;
                }
            }
            if (!StringUtils.isEmpty(fileHash)) {
                bundle.putString(KugouTingWebLogic.KEY_HASH, fileHash);
            }
        }
        bundle.putInt(KugouTingWebLogic.MV_PLAY_TIME_KEY, PlayerEngine.getPosition());
        startFragment(KGFelxoWebFragment.class, bundle);
    }

    /**
     * A disabled mask is drawn at 60 percent opacity.
     */
    private void setButtonEnabled(boolean enabled) {
        if (maskView != null) {
            maskView.setAlpha(enabled ? 1.0f : 0.6f);
            maskView.setEnabled(enabled);
        }
    }

    /**
     * Page 1 is the comment page. Tab and pager are moved together so they stay in step, and
     * nothing happens before the layout is ready.
     */
    private void showCommentTab() {
        if (!layoutReady) {
            return;
        }
        swipeTabView.setCurrentItem(1);
        swipeViewPage.setCurrentItem(1);
        swipeTabView.scrollToPage(1, 0.0f, 0);
        commentContainer.setVisibility(View.VISIBLE);
        commentPresenter2.show();
    }

    @Override
    public void showOptionsDialog() {
        final CommonDialog dialog = new CommonDialog(getContext());
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setDialogClickListener(new CommonDialog.DialogClickListener() {
            @Override
            public void onOptionClick(int position) {
                // While the dialog's check is on, only option 1 reloads and closes. Other options
                // leave the dialog open, and since it cannot be cancelled it stays on screen. With
                // the check off, any option reloads and closes.
                if (dialog.isChecked()) {
                    if (position == 1) {
                        ChildMVPlaybackFragment.this.reloadComments();
                        dialog.dismiss();
                    }
                } else {
                    ChildMVPlaybackFragment.this.reloadComments();
                    dialog.dismiss();
                }
            }

            @Override
            public void onOKClick() {
            }

            @Override
            public void onCancelClick() {
            }
        });
        dialog.show();
    }

    /**
     * This does nothing until the layout is ready. followHelper is refreshed only when
     * alternateList has items, after it has been reset.
     */
    private void reloadComments() {
        if (layoutReady) {
            commentPresenter.reload();
            followHelper.reset();
            if (CollectionUtils.hasItems(alternateList)) {
                followHelper.refresh();
            }
            reloadPageData();
        }
    }

    protected void exitPage() {
        if (unicomFlowEnabled) {
            // Flow used is size times play percent over 100, with multiplication first so that
            // long division loses little. For example, 50,000,000 bytes at 40 percent gives
            // 20,000,000. currentMV must be non-null while unicomFlowEnabled is set.
            UnicomFlowHelper.recordPlayedFlow(currentMV.getSize() * PlayerEngine.getPlayPercent() / 100L);
        }
        if (fullScreen) {
            // finish is inside the try block, so if exitFullScreenWindow throws, the exception is
            // only logged and the page stays open.
            try {
                exitFullScreenWindow();
                finish();
            } catch (Exception e2) {
                DebugLog.logException(e2);
            }
        } else {
            finish();
        }
    }

    protected boolean isMvReady() {
        return controlsShown2;
    }

    /**
     * A negative engine position is reported as 0.
     */
    protected int getPlayProgress() {
        int position = PlayerEngine.getPosition();
        return position <= 0 ? 0 : position;
    }

    private void hideListView() {
        commentListView.setVisibility(View.GONE);
        onProgressUpdate(1000);
    }

    private Dialog createMonthlyDialog(int dialogType) {
        MonthlyProxyDialog monthlyProxyDialog = new MonthlyProxyDialog(activity, new AppBaseDialog.DialogCallback() {
            @Override
            public void onConfirm(Bundle bundle) {
                if (!DisplayUtils.isNetworkAvailable(ChildMVPlaybackFragment.this.activity)) {
                    KGApplication.showMsg("请先连接网络");
                } else {
                    ChildMVPlaybackFragment.this.startActivity(new Intent(ChildMVPlaybackFragment.this.activity, MonthlyProxyOpenCloseActivity.class));
                }
            }

            @Override
            public void onCancel(Bundle bundle) {
            }
        });
        monthlyProxyDialog.setDialogType(dialogType);
        monthlyProxyDialog.setPositiveText(com.zaltatro.common.R.string.btn_detail);
        monthlyProxyDialog.setNegativeText(com.zaltatro.common.R.string.btn_iknow);
        // Dialog type 3 hides the close control (8 is View.GONE), so it is dismissed only through
        // its buttons.
        if (dialogType == 3) {
            monthlyProxyDialog.setCloseVisibility(8);
        }
        return monthlyProxyDialog;
    }

    /**
     * Only the first process whose name matches the package is examined. If no process matches, or
     * the service is unavailable, the result is false (foreground).
     */
    public boolean isAppInBackground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService("activity");
        if (activityManager == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo info : activityManager.getRunningAppProcesses()) {
            if (!info.processName.equals(context.getPackageName())) {
                continue;
            }
            // 400 is RunningAppProcessInfo.IMPORTANCE_BACKGROUND
            if (info.importance == 400) {
                if (DebugLog.isDebug) {
                    DebugLog.trace("isBackground", "后台： " + info.processName);
                }
                return true;
            }
            if (DebugLog.isDebug) {
                DebugLog.trace("isBackground", "前台： " + info.processName);
            }
            break;
        }
        return false;
    }
    private long lastPlayPosition;

    private boolean qualityReloadFlag;
    private boolean qualityStatFlag;
    private boolean isUserChoseQuality;
    protected boolean isPlaying;
    private final int initialMode;

    public static Object sharedObject;
    protected Drawable cachedDrawable;

    private class MvPlayRecord {
        public MV mv;
        public int source;
        public long startTime;
        public long playTime;

        MvPlayRecord(MV mv, int source, long startTime, long playTime) {
            this.mv = mv;
            this.source = source;
            this.startTime = startTime;
            this.playTime = playTime;
        }
    }

    private class UiInstructionHandler extends InstructionHandler {
        UiInstructionHandler(String name) {
            super(name);
        }

        @Override
        public void handleInstruction(Instruction instruction) {
            // Instructions that arrive after the fragment is destroyed are dropped. Instruction 4
            // clears isAdReady before message 42 is sent. Instruction 5 is handled only when it
            // carries a String.
            if (ChildMVPlaybackFragment.this.isDestroyed) {
                return;
            }
            int what = instruction.what;
            if (what != 4) {
                if (what == 5 && instruction.obj instanceof String) {
                    ChildMVPlaybackFragment.this.deleteFileIfExists((String) instruction.obj);
                }
            } else {
                ChildMVPlaybackFragment.this.isAdReady = false;
                ChildMVPlaybackFragment.this.uiHandler.obtainMessage(42, 2, 0).sendToTarget();
            }
        }
    }

    private static class OnDialogDismissListener implements DialogInterface.OnDismissListener {
        private WeakReference<ChildMVPlaybackFragment> fragmentRef;

        OnDialogDismissListener(ChildMVPlaybackFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            ChildMVPlaybackFragment fragment = fragmentRef.get();
            // The dismiss is skipped while ignoreDialogDismiss is set. Message 45 is removed
            // before it is sent again, so only one copy is ever queued.
            if (fragment != null && !fragment.isDestroyed && !fragment.ignoreDialogDismiss) {
                fragment.uiHandler.removeMessages(45);
                fragment.uiHandler.sendEmptyMessage(45);
                if (DebugLog.enabled) {
                    DebugLog.d("player-mv", "OnDialogDismissListener - onDismiss");
                }
            }
        }
    }

    private void showQualityMenu(View view) {
        logPlayback("qualitySwitch view:" + view);
        if (!NetworkChecker.isAvailable()) {
            NetworkChecker.showUnavailableTip(1008);
            return;
        }
        if (!hasAnyPlayUrl(currentMV)) {
            return;
        }

        MvSelectDialog.MvSelectEntity dialog = createSelectEntity();
        if (!dialog.hasQuality()) {
            return;
        }

        // A second tap while the list is visible only hides it, so the menu toggles.
        if (commentListView.getVisibility() == View.VISIBLE) {
            hideListView();
            return;
        }

        // Qualities are listed in a fixed order, LE, SD, HD, SQ, RQ, and a quality appears only if
        // its size is positive. If none qualify, an empty list is still shown.
        List<QualityItem> qualityItems = new ArrayList<QualityItem>();
        if (dialog.leSize > 0) {
            qualityItems.add(new QualityItem(AudioQuality.LE));
        }
        if (dialog.sdSize > 0) {
            qualityItems.add(new QualityItem(AudioQuality.SD));
        }
        if (dialog.hdSize > 0) {
            qualityItems.add(new QualityItem(AudioQuality.HD));
        }
        if (dialog.sqSize > 0) {
            qualityItems.add(new QualityItem(AudioQuality.SQ));
        }
        if (dialog.rqSize > 0) {
            qualityItems.add(new QualityItem(AudioQuality.RQ));
        }
        momentsAdapter.setData(qualityItems);
        momentsAdapter.setSelectedQuality(currentMV.getQuality());
        momentsAdapter.notifyDataSetChanged();
        commentListView.setVisibility(View.VISIBLE);
        onProgressUpdate(0);
        MvTraceUtils.traceListEntry();
    }



    /**
     * Chooses the quality of the quality list's row at position, as a tap on that row does.
     */
    private void selectQuality(int position) {
        if (momentsAdapter != null && position >= 0 && position < momentsAdapter.getCount()) {
            onQualityItemClick(momentsAdapter.getItem(position).quality);
        }
    }

    private void onQualityItemClick(AudioQuality quality) {
        if (DebugLog.enabled) {
            DebugLog.d("quality-dev", "onDefPopItemClick is called and quality is  " + quality);
        }
        if (quality == null || quality.equals(AudioQuality.UNKNOWN)) {
            return;
        }

        // Choosing the quality that is already playing does nothing, so there is no reload and no
        // statistics event.
        if (quality.equals(currentMV.getQuality())) {
            return;
        }

        if (!NetworkUtils.isNetworkConnected(activity)) {
            showToast("未找到可用的网络连接");
            return;
        }

        isUserChoseQuality = true;

        selectedQuality = quality;
        StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(),
                StatisticsKeys.MV_QUALITY_SELECT).setSvar1(quality.getName()));

        // The choice is saved to preferences as well as applied here, so it outlasts this
        // playback.
        SettingPreferences.getInstance().setLastUpdateMvQuality(quality.getValue());

        updateDefinitionLabel(selectedQuality);
        BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.on_select_mv_quality_changed"));
        // Play mode 6 restarts the reloaded MV from the start, so no resume point is kept. In
        // every other mode the current progress is stored in retryCount and the engine position in
        // lastPlayPosition, so the reload started below can resume.
        if (getPlayMode() == 6) {
            retryCount = 0;
        } else {
            int seekPosition = getPlayProgress();

            // If progress reads 0 in mode 1 while retryCount already holds a value, the earlier
            // resume point is kept. For example, a saved 42000 survives a second switch that
            // happens before progress is reported, instead of being reset to 0.
            if (seekPosition == 0 && (getPlayMode() == 1 && retryCount != 0)) {
                logPlayback("onQualitySelect seekPosition == 0");
            } else {
                retryCount = seekPosition;
                lastPlayPosition = PlayerEngine.getCurrentPosition();
            }
        }
        // These steps run before the reload: playState is reset to 0 and autoSkipAd is cleared, so
        // setAndPlayMV starts from a fresh state with the new quality.
        onFragmentResume2();
        isQualityChanged = true;
        qualityReloadFlag = true;
        qualityStatFlag = true;
        SettingPreferences.getInstance().setLastUpdateMvQuality(selectedQuality.getValue());

        playState = 0;
        autoSkipAd = false;

        // The current APM play session is closed before the MV is reloaded, and startApmPlayMV
        // opens a new one only after setAndPlayMV. Each quality reload is therefore measured as
        // its own session.
        endApmPlayMV(PlayerErrorCode.ErrorCode_3000);
        setAndPlayMV(getCurrentMV(), true);

        MvTraceUtils.traceQualityTap(quality);
        startApmPlayMV();
    }


    private void onFavoriteClick(View v) {
        // Repeat taps within 500 ms are blocked before any network check or statistics report.
        DisplayUtils.preventRepeatClick(v, 500);
        if (!NetworkChecker.isAvailable()) {
            NetworkChecker.showUnavailableTip(1008);
            return;
        }

        final MV mv = getCurrentMV();
        if (mv != null) {
            if (!TextUtils.isEmpty(mv.getSourceName())) {
                StatisticsReporter.report(
                        new EasyTraceTask(KGApplication.getContext(), EasyTraceEvent.MV_PLAYER_ACTION)
                                .setSource(mv.getSourceName()).setExtra(mv.getMvId() + ":4")
                                .setIvar1("收藏"));
            } else {
                StatisticsReporter.report(
                        new EasyTraceTask(EasyTraceEvent.MV_PLAYER_ACTION).setIvar1("收藏"));
            }
            // A positive id is collected at once. Otherwise resolveMVHash runs on Schedulers.io()
            // and the id is checked again on the main thread. If it is still not positive, nothing
            // is collected.
            if (mv.getMvId() > 0) {
                favoriteHelper.playMv(mv, "播放页");
            } else {
                // Any earlier lookup is cancelled first, so only the latest click can collect.
                // Both the success path and the error path cancel the subscription when they
                // finish.
                if (commentSubscription != null && !commentSubscription.isUnsubscribed()) {
                    commentSubscription.unsubscribe();
                }
                commentSubscription = Observable.just(mv).observeOn(Schedulers.io()).map(new Func1<MV, Integer>() {
                    @Override
                    public Integer call(MV v1) {
                        DebugLog.log("hash-mvplay", "onFavMvClick ---completeHashFromServer");
                        return getMv2(v1);
                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        if (mv.getMvId() > 0) {
                            favoriteHelper.playMv(mv, "播放页");
                        }
                        if (commentSubscription != null && !commentSubscription.isUnsubscribed()) {
                            commentSubscription.unsubscribe();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (commentSubscription != null && !commentSubscription.isUnsubscribed()) {
                            commentSubscription.unsubscribe();
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onPlayStateChanged(boolean playing) {
        // Only a request to play while the engine is idle causes a resume. A false value is
        // ignored here.
        if (playing && !PlayerEngine.isPlaying()) {
            resumePlayback();
        }
    }

    @Override
    public void downloadWithDelay(final View anchor, final boolean isLandscape) {
        if (isLandscape && fullScreen) {
            initDefinition();
            commentPanelOpen = true;
        }
        // In landscape the confirm step waits 500 ms, after any definition panel set up above.
        // Portrait starts it at once.
        if (isLandscape) {
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startDownloadWithConfirm(anchor);
                }
            }, 500L);
        } else {
            startDownloadWithConfirm(anchor);
        }
    }

    private void onDownloadClick(final View v) {
        if (!NetworkChecker.isAvailable()) {
            NetworkChecker.showUnavailableTip(1011);
            return;
        }
        if (! checkDownloadPermission()) {
            return;
        }
        downloadWithDelay(v, false);
    }

    private boolean checkDownloadPermission() {
        // When autoSkipAd is set, download is refused before any trace is recorded. The trace is
        // recorded before the network check, so it counts taps even when offline.
        if (autoSkipAd) {
            return false;
        }
        MV current = getCurrentMV();
        MvTraceUtils.traceDownloadClick(fullScreen, current);
        return DisplayUtils.checkNetwork(getContext());
    }

    protected boolean checkLogin(boolean fromOnCreate, String preFromPath) {
        // The network is checked before login state. When the user is not logged in, playback is
        // paused before the login page opens, and the caller gets false either way.
        if (!DisplayUtils.checkNetwork(getContext())) {
            return false;
        } else {
            if (!UserPrefs.isLogin()) {
                pauseBeforeLogin();
                KGSystemUtil.startLoginFragment(getContext(), getSourcePath(), preFromPath);
                return false;
            } else {
                return true;
            }
        }
    }

    private void startDownloadWithConfirm(final View v) {
        if (DisplayUtils.isMobileNetwork(getActivity())) {
            DisplayUtils.showConfirmDialog(getActivity(), "继续下载", 1, new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Errors from the click collector are swallowed, so the download still starts
                    // after the mobile-network confirmation.
                    try {
                        DataCollector.getInstance().onClick(view);
                    } catch (Throwable throwable) {
                    }
                    startDownloadMV(currentMV, v);
                }
            });
        } else {
            startDownloadMV(currentMV, v);
        }
    }

    private void startDownloadMV(final MV mv, final View anchor) {
        if (!DisplayUtils.hasSdCard()) {
            KGApplication.showMsg("没有SD卡，暂时不能下载哦");
            return;
        } else if (!DisplayUtils.hasSdCard()) {
            KGApplication.showMsg(this.getString(com.zaltatro.common.R.string.mv_save_no_sdcard));
            return;
        } else if (!NetworkChecker.isAvailable()) {
            NetworkChecker.showUnavailableTip(1008);
            return;
        }
        if (!hasEnoughSpace()) {
            // The pending instruction 9 is removed before a new one is sent, so repeated taps
            // leave only one queued. Nothing is downloaded after the low-memory warning.
            long threshold = getRequiredSpace();
            instructionHandler.removeInstructions(9);
            instructionHandler.obtainInstruction(9, Long.valueOf(threshold)).send();
            LowMemoryUtil.showMemoryTip(getContext(), com.zaltatro.common.R.string.low_memory_warning_content, 0L, 5);
            return;
        }
        // resetSubHandler runs only outside full screen, before the hash lookup starts.
        if (!this.fullScreen) {
            resetSubHandler();
        }
        downloadSubscription2 = Observable.just(mv).observeOn(Schedulers.io()).map(new Func1<MV, Integer>() {
            @Override
            public Integer call(MV v1) {
                DebugLog.log("hash-mvplay", "startDownloadMV ---completeHashFromServer");
                return getMv2(v1);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer hashCompleteState) {
                // A hash state of 3 is treated as a network failure. It shows its own toast and
                // skips the dialog and the "cannot cache" message.
                if (hashCompleteState.intValue() == 3) {
                    ToastUtils.show(KGCommonApplication.getContext(), com.zaltatro.common.R.string.download_failed_by_net_error);
                    return;
                }
                boolean shouldShowDialog = false;
                if (hasAnyPlayUrl(mv)) {
                    if (!errorReported) {
                        logPlayback("startDownloadMV !isFromVList");
                    } else {
                        StatisticsReporter.report(new EasyTraceTask(
                                activity, EasyTraceEvent.MV_DOWNLOAD_VLIST));
                    }
                    EasyTraceTask.traceDownloadSource(0, getApplicationContext());
                    MvSelectDialog.MvSelectEntity dialog = createSelectEntity();
                    if (dialog.hasQuality()) {
                        List<KGFile> files = CacheClearer.getMvFiles(mv);
                        // The files list may be null, which the loop guard covers. Each existing
                        // file marks its quality in the entity as downloaded or queued before the
                        // all-done checks run.
                        for (int i = 0; files != null && i < files.size(); i++) {
                            KGFile file = files.get(i);
                            dialog.setDownloadState(CacheClearer.getDownloadState(file),
                                    AudioQuality.fromValue(file.getQualityType()));
                        }
                        // shouldShowDialog stays false only when the MV has no info or the entity
                        // is invalid. The "already downloaded" and "already in list" branches
                        // still count as handled.
                        shouldShowDialog = true;
                        if (dialog.isAllDownloaded()) {
                            KGApplication.showMsg("MV已下载", com.zaltatro.android.remix.R.drawable.dp0);
                        } else if (dialog.isAllInDownloadList()) {
                            KGApplication.showMsg("MV已在下载列表", com.zaltatro.android.remix.R.drawable.dp0);
                        } else {
                            MvFeeRequest request = new MvFeeRequest();
                            request.setMv(mv);
                            request.setTag(new MvDownloadFeeFlow.PayDialogCallback() {
                                @Override
                                public boolean canHandle(MvFeeRequest request) {
                                    return false;
                                }

                                @Override
                                public void onFeeResult(boolean granted) {
                                    // The fee result is acted on only for a logged-in user.
                                    // Otherwise login is opened, and the download does not start
                                    // from this result.
                                    if (!UserPrefs.isLogin()) {
                                        KGSystemUtil.startLoginFragment(getContext(), false, "下载");
                                    } else {
                                        startRealDownload(dialog, mv, anchor, granted);
                                    }
                                }

                                @Override
                                public void onPayDialogDismissed() {
                                    KGApplication.showMsg("该MV暂不支持下载");
                                }
                            });

                            getFeeHelper().requestFee(request, 0);
                        }
                    }
                }
                if (!shouldShowDialog) {
                    KGApplication.showMsg("本 MV 暂时无法缓存", com.zaltatro.android.remix.R.drawable.doy);
                }
                if (downloadSubscription2 != null && !downloadSubscription2.isUnsubscribed()) {
                    downloadSubscription2.unsubscribe();
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                if (downloadSubscription2 != null && !downloadSubscription2.isUnsubscribed()) {
                    downloadSubscription2.unsubscribe();
                }
            }
        });
    }

    private void startRealDownload(final MvSelectDialog.MvSelectEntity dialog, final MV mv, final View anchor, final boolean feeGranted) {
        int[] position = new int[2];
        logPlayback("startRealDown currentMv:" + mv);
        // The dialog gets an on-screen anchor only in full screen. Its x is the horizontal centre
        // of the first right panel, or of the tapped view when that panel is null. For example, a
        // panel at x=1800 with width 120 gives 1860. Outside full screen, position stays {0, 0}.
        if (fullScreen) {
            View landscapeAnchor = rightPanels[0] == null ? anchor : rightPanels[0];
            landscapeAnchor.getLocationOnScreen(position);
            position[0] = position[0] + landscapeAnchor.getWidth() / 2;
        }

        // A second request is ignored while a download dialog is already showing, so it does not
        // replace the visible one.
        if (mvSelectDialog != null && mvSelectDialog.isShowing()) {
            return;
        }

        DownloadTraceModel record = new DownloadTraceModel();
        record.setSelectMode(DownloadTraceTypes.EasyTraceSourceType.Single);
        record.setMediaType("视频");
        record.setExtraInfo("下载弹窗");
        record.setItemType(1);
        record.setObjectName(currentMV.getMvName());
        record.setMediaId(currentMV.getMvId());

        mvSelectDialog = new MvSelectDialog(getContext(),
                dialog, feeGranted, fullScreen, false, position, new KGBottomDialog.OnDialogChangeListener() {
            @Override
            public void onShow() {
                if(DebugLog.enabled){
                    DebugLog.d("DIALOG-DEV", "on download dialog show");
                }
                // In full screen, showing the dialog calls onProgressUpdate(0) and dismissing it
                // calls onProgressUpdate(1000). The two calls must stay paired.
                if (fullScreen) {
                    onProgressUpdate(0);
                } else {
                    // In portrait, the ad message is sent only for users who are not ad-free, once
                    // an ad is ready and its info is loaded.
                    if (!UserPrefs.isAdFree() && isAdReady && adInfo != null) {
                        sendPlayerMessage(42, adInfo);
                    }
                }
            }

            @Override
            public void onDismiss() {

            }

            @Override
            public void onDismiss(boolean cancel) {
                if(DebugLog.enabled){
                    DebugLog.d("DIALOG-DEV", "on download dialog dismiss");
                }
                if (fullScreen) {
                    onProgressUpdate(1000);
                }
            }
        }, record);
        mvSelectDialog.setSelectCallback(new MvSelectDialog.SelectCallback() {
            @Override
            public boolean onSelect(AudioQuality quality) {
                return startDownload(currentMV, quality);
            }

            @Override
            public void onNeedLogin() {
                pauseBeforeLogin();
                KGSystemUtil.startLoginFragment(getContext(), false, "下载");
            }

            @Override
            public void onNeedPay(AudioQuality quality) {
                requestMVFee(quality);
            }
        });
        mvSelectDialog.setSkinColor(SkinManager2.getInstance().getColor(SkinResourceType.DIALOG));
        // Failures while showing the dialog are logged and not rethrown, so the fragment survives
        // a dialog that cannot be attached.
        try {
            mvSelectDialog.setAutoDismiss(true);
            mvSelectDialog.showFromBottom();
        } catch (Exception e) {
            DebugLog.e(e);
        }
    }
	private TextView recommendTitle;
	private MvPlayHelper playController;
	protected KGTransImageButton transImageButton;
	private final String logTag;
	private final int defaultWidth;
	private final int defaultHeight;
	private final int defaultOffset;

	/**
	 * Built once and reused. Each callback acts only while the view with id i6c is visible, so fee
	 * results that arrive after that view is hidden leave playback state as it is.
	 */
	public MvDownloadFeeFlow getFeeHelper() {
		if (this.feeHelper == null) {
			this.feeHelper = new MvDownloadFeeFlow(this, (AbsFrameworkActivity) getActivity(), new MvDownloadFeeFlow.DownloadFeeListener() {
				@Override
				public void onDownloadSucceeded() {
					if (PlayerUtils.isViewVisible(ChildMVPlaybackFragment.this.findViewById(com.zaltatro.android.remix.R.id.i6c))) {
						ChildMVPlaybackFragment.this.getMvFeeDelegate().resetFeeState();
						ChildMVPlaybackFragment.this.setLoadingState(true);
						ChildMVPlaybackFragment.this.onProgressUpdate(0);
						ChildMVPlaybackFragment.this.feeAccepted = true;
					}
				}

				@Override
				public void onDownloadFailed() {
					if (PlayerUtils.isViewVisible(ChildMVPlaybackFragment.this.findViewById(com.zaltatro.android.remix.R.id.i6c))) {
						ChildMVPlaybackFragment.this.getMvFeeDelegate().resetFeeState();
						ChildMVPlaybackFragment.this.setLoadingState(true);
						ChildMVPlaybackFragment.this.onProgressUpdate(0);
						ChildMVPlaybackFragment.this.feeAccepted = true;
					}
				}

				@Override
				public void onDownloadCancelled() {
					// A cancelled download starts the playback fee flow for the current MV
					// instead, and only when an MV is loaded. The callback travels as the
					// request's tag.
					if (PlayerUtils.isViewVisible(ChildMVPlaybackFragment.this.findViewById(com.zaltatro.android.remix.R.id.i6c)) &&
						ChildMVPlaybackFragment.this.currentMV != null) {
						MvFeeRequest request = new MvFeeRequest();
						request.setMv(ChildMVPlaybackFragment.this.currentMV);
						request.setTag(new AbstractMvFeePlayDelegate.MvFeePlayCallback()
						{
							@Override
							public void onContinuePlay(boolean favorite) {
								ChildMVPlaybackFragment.this.getMvFeeDelegate().resetFeeState();
								ChildMVPlaybackFragment.this.setLoadingState(true);
								ChildMVPlaybackFragment.this.onProgressUpdate(0);
								ChildMVPlaybackFragment.this.feeAccepted = true;
								if (ChildMVPlaybackFragment.this.currentMV != null) {
									ChildMVPlaybackFragment.this.currentMV.setFavorite(Boolean.valueOf(favorite));
								}
							}

							@Override
							public void onFeeShown() {
								if (ChildMVPlaybackFragment.this.currentMV != null) {
									ChildMVPlaybackFragment.this.currentMV.setFavorite(Boolean.valueOf(false));
								}
							}

							@Override
							public void onNoCopyright() {
							}
						});

						ChildMVPlaybackFragment.this.getMvFeeDelegate().startFeeFlow(request,
								(ViewGroup) ChildMVPlaybackFragment.this.findViewById(com.zaltatro.common.R.id.layout_video));
					}
				}
			});
		}
		return this.feeHelper;
	}

	/**
	 * Sizes are picked by whether high quality is allowed. When it is not allowed and there is no
	 * ad bypass, SD, HD, URL and LQ sizes are filled and SQ is left out. If the result still
	 * reports no quality, one fallback applies. When high quality is not allowed, SQ is added.
	 * Otherwise the URL size is added, and LQ only when the URL size is 0 or less.
	 */
	private MvSelectDialog.MvSelectEntity createSelectEntity() {
		MvSelectDialog.MvSelectEntity e = new MvSelectDialog.MvSelectEntity();
		if (this.currentMV != null) {
			e.genre = (this.currentMV.getGenre() == null ? "" : this.currentMV.getGenre());
			if ((MvQualityHelper.isHighQualityAllowed()) || (this.isAdBypassed)) {
				e.leSize = this.currentMV.getSizeSq();
			}
			e.sdSize = this.currentMV.getSizeSd();
			e.hdSize = this.currentMV.getSizeHd();
			if (!MvQualityHelper.isHighQualityAllowed()) {
				e.sqSize = this.currentMV.getSizeUrl();
				e.rqSize = this.currentMV.getSizeLq();
			}

			if (!e.hasQuality()) {
				if (!MvQualityHelper.isHighQualityAllowed()) {
					e.leSize = this.currentMV.getSizeSq();
				} else {
					e.sqSize = this.currentMV.getSizeUrl();

					if (e.sqSize <= 0L) {
						e.rqSize = this.currentMV.getSizeLq();
					}
				}
			}

			if (isMvDownloaded(this.currentMV)) {
				e.markDownloaded();
			}
		}

		return e;
	}

	/**
	 * Returns false only for a null MV or quality. True means the request was scheduled, not that
	 * a job exists. Building the file and requesting its URL run on the io scheduler, and the job
	 * is created on the main thread.
	 */
	private boolean startDownload(final MV mv, final AudioQuality quality) {
		if ((mv == null) || (quality == null)) {
			return false;
		}
		// Dropping the previous subscription means only the latest quality choice reaches
		// onDownloadJobCreated.
		RxUtils.unsubscribe(this.downloadSubscription);
		this.downloadSubscription = Observable.just("").subscribeOn(Schedulers.io()).map(new Func1<String, KGFile>()
		{
			@Override
			public KGFile call(String s) {
				KGFile f = mv.makeFile(quality, false);
				UrlRequester.request(f, quality, mv);
				return f;
			}
		}).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<KGFile>()
		{
			@Override
			public void call(KGFile file) {
				ChildMVPlaybackFragment.this.onDownloadJobCreated(mv, quality, file);
			}
		}, new Action1<Throwable>()
		{
			@Override
			public void call(Throwable error) {
			}
		});

		return true;
	}

	/**
	 * A null job ends here with no count update, broadcast or trace. A job id of 0 takes the first
	 * branch: the task is marked finished with state 1 and local copies of the same MV are
	 * removed. Any other id only records the task and refreshes the download list.
	 */
	private void onDownloadJobCreated(MV mv, AudioQuality aq, KGFile file) {
		if ((mv == null) || (aq == null)) {
			return;
		}

		Initiator initiator = Initiator.create(getPageKey());
		boolean downloadSuccess = false;
		KGDownloadJob job = FileManagerApi.download(file, FileHolderFactory.createMvDownloadHolder(initiator, ""), true);

		if (job != null) {
			MvTraceUtils.traceQualityTap(aq);

			VideoFullPlayMatcher.saveRecord(2, mv.getStatus(), mv.getSingerName(), mv.getSourceName());

			CacheClearer.clearCache(file);
		}
		if ((job != null) && (job.getJobId() == 0L)) {
			String msg = KGApplication.getContext().getString(com.zaltatro.android.remix.R.string.xv, com.zaltatro.common.utils.StringUtils.formatFileSize(file.getFileSize()));
			// The task row is added only when none exists for the file key, so downloading the
			// same file twice does not duplicate it. The size toast is shown either way.
			if (DownloadTaskDao.getDownloadTaskByKey(file.getKey()) == null) {
				DownloadTaskDao.addDownloadTask(DownloadErrorChecker.createTask(initiator, file, mv.getSizeLow(), false));
				KGApplication.showMsg(msg, com.zaltatro.android.remix.R.drawable.dp0);
			} else {
				KGApplication.showMsg(msg, com.zaltatro.android.remix.R.drawable.dp0);
			}
			DownloadTaskDao.finishDownloadTaskState(mv.getSizeLow(), file.getFilePath(), 1);

			DownloadManagerProgressListener.deleteLocalSameMV(file);

			// State flags change only when the downloaded quality is the one playing. Removing
			// message 16 before sending keeps at most one pending.
			if (aq.equals(this.currentMV.getQuality())) {
				this.isPlaying = true;
				this.isDownloadChecked = true;
				this.uiHandler.removeMessages(16);
				this.uiHandler.sendEmptyMessage(16);
			}
			MvDownloadStat.report(mv, this.isShortVideo ? 2 : 1, aq);

			DownloadHistory.add(mv.getSingerName());
			downloadSuccess = true;
		} else if (job != null) {
			if (CommonSettings.getInstance().isDownloadTipEnabled()) {
				KGApplication.showMsg(getContext().getString(com.zaltatro.common.R.string.download_start_mv_toast));
			} else {
				KGApplication.showMsg(getContext().getString(com.zaltatro.common.R.string.download_start_mv_toast));
			}
			if (DownloadTaskDao.getDownloadTaskByKey(file.getKey()) == null) {
				DownloadTaskDao.addDownloadTask(DownloadErrorChecker.createTask(initiator, file, mv.getSizeLow(), false));
			}

			DownloadRefresher.getInstance().refresh();
			if (aq.equals(this.currentMV.getQuality())) {
				this.isPlaying = false;
				this.isDownloadChecked = true;
				this.uiHandler.removeMessages(16);
				this.uiHandler.sendEmptyMessage(16);
			}
			MvDownloadStat.report(mv, this.isShortVideo ? 2 : 1, aq);

			downloadSuccess = true;
		}

		// Both job branches end here: favorite count update with 3, download-manager broadcast and
		// a successful APM trace.
		if (downloadSuccess) {
			updateFavoriteCount(3);

			BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.add_to_download_manager"));

			DownloadApmTrace downloadTrace = new DownloadApmTrace("42130");
			downloadTrace.setSuccess(true);
			downloadTrace.setErrorCode(0);

			downloadTrace.setType(1);
			downloadTrace.send();
		}
	}

	/**
	 * Sets the flag only while the engine is playing; this method never clears it.
	 */
	public void rememberPlaying() {
		if (PlayerEngine.isPlaying()) {
			this.isNetworkSwitched = true;
		}
	}

	public void reloadPlayer() {
		pausePlayback();
	}

	/**
	 * Removing the listener sets isCompletionPending, which registerPlayStateListener needs before
	 * it re-adds anything. Registering without a prior unregister does nothing.
	 */
	public void unregisterPlayStateListener() {
		PlayStateListener listener = this.playerListener;
		if (listener != null) {
			PlayerEngine.removePlayStateListener(listener);
			this.isCompletionPending = true;
		}
	}

	public void registerPlayStateListener() {
		if ((this.isCompletionPending) && (this.playerListener != null)) {
			// The flag is cleared before posting, so repeated calls within the 200 ms delay post a
			// single re-add.
			this.isCompletionPending = false;

			new InstructionHandler("MVPlaybackFragment#addPlayStateListener").postDelayed(new Runnable()
			{
				@Override
				public void run() {
					// Removing before adding keeps the listener registered once even if it is
					// already present.
					PlayerEngine.removePlayStateListener(ChildMVPlaybackFragment.this.playerListener);
					PlayerEngine.addPlayStateListener(ChildMVPlaybackFragment.this.playerListener);
					DebugLog.info("addPlayStateListener", "MVPlaybackFragment addPlayStateListener");
				}
			}, 200L);
		}
	}

	/**
	 * When offline, the dialog is shown and nothing else runs, including rememberPlaying.
	 */
	private void onShareClick(View v) {
		if (!NetworkChecker.isOnline()) {
			NetworkChecker.showOfflineDialog(1008);
			return;
		}
		rememberPlaying();

		// Locks the view for 1000 ms against double taps.
		DisplayUtils.preventDoubleClick(v, 1000);

		// Sharing goes ahead only when online mode is allowed and autoSkipAd is off.
		if (DisplayUtils.isOnlineModeAllowed(getContext()) && !this.autoSkipAd) {
			if (!this.errorReported) {
				MvTraceUtils.traceMvExtra(getCurrentMV());
			} else {
				StatisticsReporter.onEvent(new EasyTraceTask(getApplicationContext(), EasyTraceEvent.MV_SHARE_CLICK));
			}

			// Progress is captured before pausePlayback below, so it reflects the position at the
			// moment of sharing.
			this.retryCount = getPlayProgress();
			// hasStarted makes onActivityResult call onProgressUpdate(1000) when the share screen
			// returns.
			this.hasStarted = true;
			if (this.currentMV != null) {
				this.currentMV.playUrl = "11";
				this.currentMV.downloadUrl = "10";
				// The album is overwritten only with a non-empty value.
				if ((this.favoriteCounter != null) && (!TextUtils.isEmpty(this.favoriteCounter.album))) {
					this.currentMV.setAlbum(this.favoriteCounter.album);
				}
			}
			if (this.fullScreen) {
				ShareUtils.shareMVIsFullScreen(this, this.currentMV, this.moreButton);
			} else {
				ShareUtils.shareMVIsDefaultScreen(this, this.currentMV);
			}
			onProgressUpdate(0);

			pausePlayback();
		}
	}

	/**
	 * Playback is toggled only when prepared and not autoStart. Completed replays, playing pauses,
	 * and anything else resumes. Not prepared, or autoStart, retries instead.
	 */
	protected void updatePlayState() {
		if ((PlayerEngine.isPrepared()) && (!this.autoStart)) {
			if (this.completed) {
				replayMV();
			} else if (PlayerEngine.isPlaying()) {
				pauseMV();
			} else {
				resumePlayback();
			}
		} else {
			retryPlayMV();
		}

		// feeAccepted is consumed here, so an accepted fee affects the flag for only one toggle.
		this.isHeadsetPlugged = ((!PlayerEngine.isPlaying()) && (!this.feeAccepted));
		this.feeAccepted = false;
		stopPlayerSession();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		logPlayback("onActivityResult " + requestCode + ", " + resultCode);

		if (this.hasStarted) {
			onProgressUpdate(1000);
		}
	}

	private void onCommentClick(View v) {
		// Locks the view for 1200 ms against repeated taps.
		DisplayUtils.preventDoubleClick(v, 1200);

		// The panel flag is set only outside embedded mode and when comments exist.
		if ((!this.embedded) && (this.hasComments)) {
			this.commentPanelOpen = true;
		}

		if (this.fullScreen) {
			cancelCommentLoad();
		} else {
			switchFullScreenMode(false);
			MV mv = getCurrentMV();
			if (mv != null) {
				VideoFullPlayMatcher.saveRecord(8, mv.getStatus(), mv.getSingerName(), mv.getSourceName());
			}

			StatisticsReporter.onEvent(new EasyTraceTask(this.activity, EasyTraceEvent.MV_COMMENT_CLICK));
		}

		if (this.errorReported) {
			StatisticsReporter.onEvent(new EasyTraceTask(this.activity, EasyTraceEvent.MV_COMMENT_ENTRY));
		}
	}

	/**
	 * With no network, shows the toast and returns before any index or list change.
	 */
	private void onRecommendItemClick(int position) {
		if (!DisplayUtils.isNetworkAvailable(this.activity)) {
			showToast("未找到可用的网络连接");
			return;
		}

		this.isLoadingRecommend = false;

		beforeSwitchMv();

		if (!this.commentsReloading) {
			// previousIndex is saved so checkNetworkAndPlay can restore it when offline playback
			// fails.
			this.previousIndex = this.currentIndex;
			// Header rows are subtracted: with 1 header, position 3 gives index 2.
			this.currentIndex = (position - this.leftListView.getHeaderViewsCount());
			refreshRecommendList();
		}

		if (!this.fullScreen) {
			playMVAt(position - this.leftListView.getHeaderViewsCount(), false, true);
		} else {
			playMVAt(position, false, true);
		}
	}

	@SuppressLint("SetTextI18n")
	private void refreshRecommendList() {
		// An empty source list or missing adapter returns early, leaving the shown list untouched.
		if ((CollectionUtils.isEmpty((Collection) this.alternateList)) || (this.recommendAdapter == null)) {
			return;
		}

		this.playlist.clear();
		this.playlist.addAll(this.alternateList);
		this.recommendAdapter.setData(this.playlist);
		this.recommendAdapter.notifyDataSetChanged();

		// Shows the count, e.g. "推荐列表(5)" for five items.
		this.recommendTitle.setText("推荐列表(" + this.playlist.size() + ")");

		// The collect button is disabled and dimmed to 0.7 alpha when the list is empty.
		this.favoriteButton.setClickable(this.playlist.size() > 0);
		this.favoriteButton.setAlpha(this.playlist.size() > 0 ? 1.0F : 0.7F);
	}

	private void addStatisticsTag(MV mv, boolean fromRecommend) {
		if (mv == null) {
			return;
		}

		// The path is the parent path without "/MV播放页", then the origin label, then the screen
		// mode. fromRecommend gives "相关MV"; otherwise commentsReloading picks "播放列表MV" over
		// "推荐列表MV".
		if (!this.fullScreen) {
			mv.setSourceName(SourcePathTracer.create().append(getSourcePath().replace("/MV播放页", "")).append(fromRecommend ? "相关MV" : this.commentsReloading ? "播放列表MV" : "推荐列表MV").append("小屏播放").toString());
		} else {
			mv.setSourceName(SourcePathTracer.create().append(getSourcePath().replace("/MV播放页", "")).append(fromRecommend ? "相关MV" : this.commentsReloading ? "播放列表MV" : "推荐列表MV").append("全屏播放").toString());
		}
	}

	/**
	 * fromRecommend reads alternateList, otherwise playlist. An out-of-range position returns
	 * silently.
	 */
	public void playMVAt(int position, boolean forcePlay, boolean fromRecommend) {
		MV mv;
		if (fromRecommend) {
			if ((position >= this.alternateList.size()) || (position < 0)) {
				return;
			}
			mv = this.alternateList.get(position);
		} else {
			if ((position >= this.playlist.size()) || (position < 0)) {
				return;
			}
			mv = this.playlist.get(position);
		}

		checkNetworkAndPlay(mv, position, forcePlay, fromRecommend);
	}

	private void checkNetworkAndPlay(final MV mv, final int index, final boolean forcePlay, final boolean fromRecommend) {
		// When offline, checks on io whether the MV is already downloaded. A downloaded MV plays.
		// Otherwise the index reverts to previousIndex, a toast is shown and the page exits.
		if (!DisplayUtils.isNetworkAvailable(this.activity)) {
			this.loadSubscription = Observable.just("").observeOn(Schedulers.io()).map(new Func1<String, Boolean>()
			{
				@Override
				public Boolean call(String s) {
					return ChildMVPlaybackFragment.this.isMvDownloaded(mv);
				}
			}).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Boolean>()
			{
				@Override
				public void call(Boolean downloaded) {
					if (downloaded) {
						ChildMVPlaybackFragment.this.startPlayMV(mv, index, forcePlay, fromRecommend);
					} else {
						ChildMVPlaybackFragment.this.currentIndex = ChildMVPlaybackFragment.this.previousIndex;
						ChildMVPlaybackFragment.this.showToast("未找到可用的网络连接");

						ChildMVPlaybackFragment.this.exitPage();
					}
				}
			});
		} else {
			startPlayMV(mv, index, forcePlay, fromRecommend);
		}
	}

	private void startPlayMV(MV mv, int index, boolean forcePlay, boolean fromRecommend) {
		// Switching to a different index cancels any pending auto play.
		if (index != getCurrentIndex()) {
			this.autoPlayPending = false;
		}
		// Index 0 disables the button; any positive index enables it.
		if (index > 0) {
			setButtonEnabled(true);
		} else {
			setButtonEnabled(false);
		}

		addStatisticsTag(mv, fromRecommend);

		// The player and favoriteMvs are reset before switching so state from the previous MV does
		// not carry over.
		resetPlayer();

		this.favoriteMvs.clear();

		switchToMv(mv, index, forcePlay, fromRecommend);
	}

	public void resetPlayer() {
		this.followHelper.reset();
		this.controlView.setShowing(false);

		this.controlView.setExpanded(false);
	}
    protected boolean userPaused;
    private int mTabScrollX;
    private com.zaltatro.android.mv.adapter.MvAdapter mCommentAdapter;
    private boolean pendingSwitch;
    private View mTopBar;
    private boolean playReported;
    private boolean isDownloading;
    private long lastSeekTime;
    private MvDownloadEventHandler adEventHandler;
    private ImageView expandArrow;
    private View commentRetryView;
    private RelativeLayout.LayoutParams mVideoParams;
    private FrameLayout.LayoutParams frameLayoutParams;
    private boolean hasAd;
    private long t1;
    private int savedPlayPosition;
    private int startSeekPosition;
    private final int topBarHeight;

    private void switchToMv(MV mv, int tabPosition, boolean isFullScreen, boolean isTalent) {
        logPlayback("itemClickAndSwitch mv:" + mv + "|realPos:" + tabPosition + "|isFromPlayer:" + isFullScreen + "|isFromRelative:" + isTalent);
        // Null or the same MV instance (reference comparison) is ignored, so reselecting the
        // playing item does not restart it.
        if (mv != null && mv != this.currentMV) {
            this.isFromRelative = isTalent;
            playMv(mv);
        }
    }

    public void playMv(MV mv) {
        releaseLocalFile();
        // This runs while currentMV and the player still belong to the outgoing MV, since the
        // stop, the state reset and setAndPlayMV all come after it.
        saveVideoBeanProgress();
        if (isMVPlaying()) {
            mPlayHelper.stop();
        }
        resetPlayState();
        this.playState = 0;
        this.retryCount = 0;
        // currentMvId keeps the hash only for MVs already in the history list. Any other MV gets
        // an empty id.
        if (mv != null && mHistoryList.contains(mv)) {
            currentMvId = mv.getMusicHash();
        } else {
            currentMvId = "";
        }
        autoPlayPending = false;
        playReported = false;
        isQualityChanged = false;
        autoSkipAd = true;
        // The previous APM session is ended before the new MV is set. The new session starts only
        // after all trackers are reset.
        endApmPlayMV(PlayerErrorCode.ErrorCode_3000);
        setAndPlayMV(mv, false);
        kpiTracker.setFullScreen(fullScreen);
        bufferStatsTracker.reset();
        followHelper.refresh();
        startApmPlayMV();
    }

    /**
     * The cached layout params are always dropped. A relayout happens only when a range was active
     * and the view is not full screen.
     */
    private void resetPlayState() {
        mVideoParams = null;
        frameLayoutParams = null;
        if (hasRange) {
            hasRange = false;
            if (!fullScreen) {
                setVideoLayoutParams();
            }
        }
    }

    protected void setDrawableSafely(ImageView imageView, int drawableId) {
        if (imageView != null) {
            try {
                Drawable drawable = getCachedDrawable(drawableId);
                // An out-of-memory error while loading is logged, and the view keeps its previous
                // drawable.
                imageView.setImageDrawable(drawable);
            } catch (OutOfMemoryError e) {
                DebugLog.e(e);
            }
        }
    }

    private void loadCommentList() {
        // With no network, the error and retry views replace the list. Otherwise the error view is
        // hidden and comments are requested.
        if (!DisplayUtils.isNetworkConnected(getContext())) {
            showNoNetwork();
        } else {
            if (layoutReady) {
                commentErrorView.setVisibility(View.GONE);
            }
            commentPresenter.loadComments();
        }
    }

    /**
     * Null or empty input clears the related list and the comment adapter. alternateList must
     * already be non-null for this path.
     */
    public void setRelatedMvs(ArrayList<MV> relatedMvs) {
        if (!CollectionUtils.isEmpty((Collection) relatedMvs)) {
            alternateList = relatedMvs;
            mCommentAdapter.setDatas(alternateList);
            mCommentAdapter.notifyDataSetChanged();
        } else {
            alternateList.clear();
            if (mCommentAdapter != null) {
                mCommentAdapter.clear();
                mCommentAdapter.notifyDataSetChanged();
            }
        }
        // A new bundle is consumed once and only when comments are not reloading. Only then does
        // it replace the playlist or hide the top bar.
        if (hasNewBundle && !commentsReloading) {
            hasNewBundle = false;
            if (!CollectionUtils.isEmpty((Collection) relatedMvs)) {
                playlist.clear();
                playlist.addAll(relatedMvs);
                showRecommendList();
            } else if (mTopBar != null && recommendAdapter != null) {
                recommendAdapter.setData(null);
                recommendAdapter.notifyDataSetChanged();
                mTopBar.setVisibility(View.GONE);
            }
        }
        // The collect button is disabled and dimmed to 0.7 while the playlist is empty.
        favoriteButton.setClickable(playlist.size() > 0);
        favoriteButton.setAlpha(playlist.size() > 0 ? 1.0f : 0.7f);
    }

    public void updateSelectedMv() {
        if (recommendAdapter != null && currentMV != null) {
            recommendAdapter.setCurrentId(currentMV.getMvId());
            recommendAdapter.notifyDataSetChanged();
        }
    }

    public void showRecommendList() {
        // This does nothing until the layout is ready. Callers that run earlier leave the list
        // hidden.
        if (!layoutReady) {
            return;
        }
        mTopBar.setVisibility(View.VISIBLE);
        // The title reads as a play list while comments are reloading and as a recommend list
        // otherwise. Both show the item count.
        recommendTitle.setText(commentsReloading ? "播放列表(" + playlist.size() + ")" : "推荐列表(" + playlist.size() + ")");
        // The adapter, layout manager and listeners are set up only once. Later calls only push
        // the current playlist.
        if (recommendAdapter == null) {
            int screenWidth = screenSize[0];
            // The item size is two fifths of the width left after a 40dp margin, scaled by
            // 320/248, using integer math left to right. At density 3 on a 1080 px screen:
            // (1080-120)*2/5 = 384, then 384*320/248 = 495. The expanded height is then 495-30 =
            // 465.
            int itemSize = (screenWidth - DisplayUtils.dip2px(40.0f)) * 2 / 5 * 320 / 248;
            final int expandedHeight = itemSize - DisplayUtils.dip2px(10.0f);
            final int collapsedHeight = DisplayUtils.dip2px(35.0f);
            boolean isListExpanded = SettingPreferences.getInstance().isMvRecommandListState();
            ViewGroup.LayoutParams layoutParams = mTopBar.getLayoutParams();
            // The saved expanded state applies only when there is more than one item. A single
            // item always starts collapsed.
            if (isListExpanded && playlist.size() > 1) {
                layoutParams.height = expandedHeight;
                expandArrow.setRotation(180.0f);
            } else {
                layoutParams.height = collapsedHeight;
            }
            mTopBar.setLayoutParams(layoutParams);
            recommendAdapter = new MvAdapter2(getActivity());
            if (currentMV != null) {
                recommendAdapter.setCurrentId(currentMV.getMvId());
            }
            KGLinearLayoutManager layoutManager = new KGLinearLayoutManager(getActivity());
            // 0 is the horizontal orientation of LinearLayoutManager.
            layoutManager.setOrientation(0);
            mRecyclerView.setLayoutManager(layoutManager);
            mRecyclerView.setAdapter(recommendAdapter);
            if (commentTabShown && playlist.size() > 1) {
                loadUserTalentInfo();
            }
            addIgnoredView(mRecyclerView);
            mRecyclerView.setOnItemClickListener(mItemClickListener);
            mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        DebugLog.info("hch-notify", "onScrollStateChanged SCROLL_STATE_IDLE");
                        recommendAdapter.onScrollIdle();
                    }
                }
            });
            expandArrow.setOnClickListener(new View.OnClickListener() {
                public void toggleList(View view) {
                    // The toggle compares the current height with the two computed heights. Any
                    // other height leaves the list unchanged.
                    if (mTopBar.getLayoutParams().height == expandedHeight) {
                        mTopBar.getLayoutParams().height = collapsedHeight;
                        mTopBar.setLayoutParams(mTopBar.getLayoutParams());
                        expandArrow.setRotation(0);
                        SettingPreferences.getInstance().setMvRecommandListState(false);
                    } else {
                        if (mTopBar.getLayoutParams().height == collapsedHeight) {
                            mTopBar.getLayoutParams().height = expandedHeight;
                            mTopBar.setLayoutParams(mTopBar.getLayoutParams());
                            mRecyclerView.setVisibility(View.VISIBLE);
                            recommendAdapter.notifyDataSetChanged();
                            expandArrow.setRotation(180);
                            SettingPreferences.getInstance().setMvRecommandListState(true);
                        }
                    }
                }

                @Override
                public void onClick(View view) {

                    try {
                        DataCollector.getInstance().collectClick(view);
                    } catch (Throwable t) {
                    }
                    toggleList(view);
                }
            });
        }
        recommendAdapter.setData(playlist);
        recommendAdapter.notifyDataSetChanged();
    }

    private void loadUserTalentInfo() {
        final UserTalentProtocol talentRequest = new UserTalentProtocol();
        talentRequest.request(playlist).a(new c.d_2<ResponseBody>() {
            @Override
            public void a(c.b_2<ResponseBody> call, c.s<ResponseBody> response) {
                try {
                    // A null body ends the callback without refreshing. Parse errors are only
                    // printed, and request errors only logged.
                    if (response.d() == null) {
                        return;
                    }
                    String result = new String(response.d().bytes());
                    DebugLog.info("hch-talent", "onResponse = " + result);
                    talentRequest.parseResult(result);
                    if (recommendAdapter != null) {
                        recommendAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void a(c.b_2<ResponseBody> call, Throwable error) {
                DebugLog.info("hch-talent", "getUserTalentInfo onError throwable = " + error.getMessage());
            }
        });
    }

    private void selectTab(int index) {
        // Without a network, a tip is shown and both tab indexes stay unchanged.
        if (!NetworkChecker.isAvailable()) {
            NetworkChecker.showUnavailableTip(1008);
            return;
        }
        isLoadingRecommend = false;
        hasNewBundle = false;
        resetListState();
        // The old index is saved before it is overwritten so the previous tab can be restored.
        previousIndex = currentIndex;
        currentIndex = index;
        playMVAt(index, false, false);
    }

    private void refreshMVState() {
        if (layoutReady) {
            commentErrorView.setVisibility(View.GONE);
        }
        loadCommentList();
    }

    private void showNoNetwork() {
        if (layoutReady) {
            commentListView.setVisibility(View.GONE);
            commentLoadingView.setVisibility(View.GONE);
            commentErrorView.setVisibility(View.VISIBLE);
            commentRetryView.setVisibility(View.VISIBLE);
        }
    }

    private int getCurrentIndex() {
        // A negative index is reported as 0.
        return currentIndex < 0 ? 0 : currentIndex;
    }

    private MV getMvAt(int index) {
        if (index < 0 || index >= playlist.size() - 1) {
            return null;
        }
        return playlist.get(index);
    }

    private void showHeader() {
        if (!layoutReady) {
            return;
        }
        rankView.setVisibility(View.VISIBLE);
    }

    protected void stopPlayerSession() {
        if (playIcon == null) {
            return;
        }
        // The icon is chosen 50 ms later from the flags at that moment. du4 is shown only when the
        // service plays non-MV audio and the MV is neither buffering nor user-paused.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isBuffering && !userPaused && PlaybackServiceUtil.isPlaying() && !isMVPlaying()) {
                    setDrawableSafely(playIcon, com.zaltatro.android.remix.R.drawable.du4);
                } else {
                    setDrawableSafely(playIcon, com.zaltatro.android.remix.R.drawable.du5);
                }
            }
        }, 50L);
    }

    private void loadMvAd() {
        if (DebugLog.DEBUG) {
            DebugLog.info("xinshen", "getMVAd()");
        }
        // When ads are blocked, the method returns before any message 38 is posted or the timing
        // is logged.
        if (AdBlockConfig.isMvPatchAdBlocked()) {
            if (DebugLog.DEBUG) {
                DebugLog.info("luson", "MvPatchAdBlock()");
            }
            return;
        }
        MV mv = getCurrentMV();
        if (mv != null) {
            try {
                MvAdProtocol mvInfo = new MvAdProtocol(this.getContext(), mv.getSourceName());
                adCountdownInfo = mvInfo.request(mv.getSongName(), mv.getGenre());
                // The ad counts as found only with a non-zero status and an MV attached. In that
                // case the ad MV replaces currentMV at quality 3.
                if (adCountdownInfo != null && adCountdownInfo.status != 0 && adCountdownInfo.mv != null) {
                    if (DebugLog.DEBUG)
                        DebugLog.info("xinshen", "获取广告数据成功");
                    currentMV = adCountdownInfo.mv;
                    currentMV.setDefaultQuality(3);
                    autoSkipAd = true;
                    // Removing before sending keeps at most one message 38 queued. The same
                    // pattern is used for the other message codes here.
                    uiHandler.removeMessages(38);
                    uiHandler.obtainMessage(38, 1, 0).sendToTarget();
                    hasAd = true;
                } else {
                    if (DebugLog.DEBUG)
                        DebugLog.info("xinshen", "获取不到广告数据");
                    autoSkipAd = false;
                    uiHandler.removeMessages(38);
                    uiHandler.obtainMessage(38, 0, 0).sendToTarget();
                }
            } catch (Exception e) {
                if (DebugLog.DEBUG)
                    DebugLog.info("xinshen", "获取广告数据失败");
                adCountdownInfo = null;
                autoSkipAd = false;
                uiHandler.removeMessages(38);
                uiHandler.obtainMessage(38, 0, 0).sendToTarget();
            }
        }
        DebugLog.info("mv-time", "y2 - y1 ==============" + (System.currentTimeMillis() - t1));
    }

    private void startMvPlayback(Instruction instruction) {
        // Both holders and the caches are released before the null check, so they are cleared even
        // when there is no current MV.
        DownloadManager2.releaseHolder(MvHolderFactory.createMvPlayHolder(false));
        DownloadManager2.releaseHolder(MvHolderFactory.createMvPlayHolder(true));
        CacheClearer.clear();
        boolean isAd = instruction.type == 1;
        if (isAd) {
            CacheClearer.clearAdCache();
        }
        if (currentMV == null) {
            return;
        }
        if (DebugLog.DEBUG) {
            DebugLog.info("xinshen", currentMV.getGenre());
        }
        mSeekTarget = System.currentTimeMillis();
        boolean useLocal = isDownloadAllowed();
        if (DebugLog.DEBUG)
            DebugLog.d("BLUE", "OPEN_MV---> proxyValid " + useLocal);
        updateUnicomState(useLocal);
        DownloadRequest source = prepareMVToPlay(currentMV, isAd, false, useLocal);
        boolean offline = !DisplayUtils.hasNetwork(activity) || !EnvManager.isOnline();
        // This is checked after prepareMVToPlay, so nothing is opened or posted once the fragment
        // is destroyed.
        if (isDestroyed) {
            return;
        }
        // When offline, playback continues only if something is already playing or loading.
        // Otherwise the only action is a buffer-percentage refresh on the UI thread.
        if (!offline || isPlaying || isLoading) {
            if (source == null) return;
            String finalUri = source.hash;
            String finalPath = source.filename;
            String cachePath = source.name;
            AudioQuality finalQuality = source.quality;
            startSeekPosition = savedPlayPosition;
            boolean isPlayOnline = finalUri != null;
            if (isPlayOnline) {
                if (DebugLog.DEBUG) {
                    DebugLog.d("BLUE", "using localPath");
                }
            } else if (finalPath != null) {
                if (DebugLog.DEBUG) {
                    DebugLog.d("BLUE", "using mvProxy");
                }
                lastSeekTime = currentMV.getSizeOf(finalQuality);
                startSeekPosition = 0;
                // An absolute path is a local file. A value equal to the origin URL bypasses the
                // proxy. Anything else is treated as a proxy download and signals message 13 on
                // the playback handler.
                if (finalPath.startsWith("/")) {
                    if (DebugLog.DEBUG) {
                        DebugLog.d("BLUE", "using mvProxy with localFile");
                    }
                    isLoading = true;
                } else if (finalPath.equals(currentMV.getUrlOf(finalQuality))) {
                    AppUtils.setMvProxyBypassed(true);
                    if (DebugLog.DEBUG) {
                        DebugLog.d("BLUE", "using mvProxy but same with origin url");
                    }
                } else {
                    if (DebugLog.DEBUG) {
                        DebugLog.d("BLUE", "using mvProxy downloading");
                    }
                    isPlayingLocal = true;
                    isDownloading = true;
                    handler.sendEmptyMessage(13);
                }
                finalUri = finalPath;
            } else if (cachePath != null) {
                if (DebugLog.DEBUG) {
                    DebugLog.d("BLUE", "using origin url");
                }
                finalUri = cachePath;
            } else {
                finalUri = null;
            }
            bufferTimeMs = 0;
            bufferBytes = 0;
            int startProgress = 0;
            // If the state change is refused, return before any source is set or any message is
            // posted.
            if (!changeState(1)) {
                return;
            }
            // The URI is opened only when the direct source was used or source.retryCount is
            // exactly 1. Any other case, including a resolved proxy or origin URL with a different
            // retryCount, falls to the failure branch below.
            if (finalUri != null && (isPlayOnline || 1 == source.retryCount)) {
                if (DebugLog.DEBUG) {
                    DebugLog.d("BLUE", "finalUri is " + finalUri);
                }
                currentMV.setSourceUrl(finalUri);
                currentMV.setQuality(finalQuality);
                if (DebugLog.DEBUG) {
                    DebugLog.d("BLUE", "finalQuality is " + finalQuality);
                }
                if (retryCount > 0) {
                    if (lastPlayPosition <= 0) {
                        lastPlayPosition = PlaybackServiceUtil.getDuration();
                    }
                    if (lastPlayPosition > 0 && retryCount <= lastPlayPosition) {
                        // startProgress is retryCount as a percentage of lastPlayPosition. For
                        // example, 30 of 120 gives 25. The guard keeps it within 0..100 and avoids
                        // dividing by zero.
                        startProgress = (int) ((retryCount * 100) / lastPlayPosition);
                    }
                }
                if (!isLoading && !isPlaying) {
                    autoStart = true;
                    hasStarted = false;
                    adEventHandler = new MvDownloadEventHandler(startProgress);
                } else {
                    adEventHandler = new MvDownloadEventHandler(0);
                    adEventHandler.setProgress(100);
                }
                openVideo(currentMV, retryCount, instruction.arg2);
                if (isAd && useLocal) {
                    instructionHandler.removeInstructions(6);
                    instructionHandler.sendEmptyInstructionDelayed(6, 1000L);
                }
                uiHandler.removeMessages(31);
                uiHandler.sendEmptyMessage(31);
                uiHandler.removeMessages(53);
                uiHandler.sendEmptyMessage(53);
                isFullscreenMode = false;
                // Any pending 41 from a previous ad is cleared. A new one is scheduled only for an
                // ad that has countdown info.
                uiHandler.removeMessages(41);

                // Normal MVs get a 7 s delayed message 36. Ads get a 4 s delayed message 40
                // instead.
                if (!isAd) {
                    uiHandler.sendEmptyMessageDelayed(36, 7000L);
                } else {
                    if (DebugLog.DEBUG)
                        DebugLog.info("BLUE", "发送卡顿4秒跳过消息");
                    uiHandler.sendEmptyMessageDelayed(40, 4000L);
                    MvAdProtocol.AdCountdownInfo adInfo = adCountdownInfo;
                    if (adInfo != null) {
                        // The ad watchdog waits twice the ad duration, but never less than 7 s. A
                        // 5 s ad gives 10000 ms, and a 2 s ad gives 4000 ms, which is raised to
                        // 7000 ms.
                        long delay = Math.max(adInfo.duration * 1000L * 2, 7000L);
                        uiHandler.sendEmptyMessageDelayed(41, delay);
                    }
                }
            } else {
                if (DebugLog.DEBUG)
                    DebugLog.d("BLUE", "finalUri is empty");
                if (!isAd) {
                    if (DebugLog.DEBUG) {
                        DebugLog.info("xinshen", "MV url为空，加载失败");
                    }
                    // Message 3 carries source.retryCount in arg1 and 1 in arg2 if the direct
                    // source was non-null.
                    Message msg = new Message();
                    msg.what = 3;
                    msg.arg1 = source.retryCount;
                    msg.arg2 = isPlayOnline ? 1 : 0;
                    uiHandler.sendMessage(msg);
                } else {
                    if (DebugLog.DEBUG) {
                        DebugLog.info("xinshen", "广告url为空，跳过广告");
                    }
                    // An ad with no URL does not fail playback. It posts 38 with arg1 0, the same
                    // as when no ad is found.
                    autoSkipAd = false;
                    uiHandler.removeMessages(38);
                    uiHandler.obtainMessage(38, 0, 0).sendToTarget();
                }
            }
            // Message 16 is posted on both the open and the failure branch of the online path.
            uiHandler.removeMessages(16);
            uiHandler.sendEmptyMessage(16);
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshBufferPercentage();
                }
            });
            return;
        }
    }
    protected boolean autoPlayPending2;
    private int actualIndex;
    private long mLastPosition;
    private FrameLayout contentFrame;
    private View bottomView;
    private final String fragmentTag;
    private final int layoutType;
    private boolean isBufferingFlag;

    /**
     * Ignored until the layout is ready. The level is clamped to the range from 0 to the maximum
     * from DataChecks, e.g. 20 with a maximum of 15 becomes 15 and -3 becomes 0; the icon then
     * reflects a zero versus a non-zero level.
     */
    private void setVolumeLevel(int level) {
        if (!layoutReady) {
            return;
        }
        if (level > DataChecks.getMaxVolume(getContext())) {
            level = DataChecks.getMaxVolume(getContext());
        } else if (level < 0) {
            level = 0;
        }
        this.audioVolume = level;
        if (this.audioVolume > 0) {
            this.iconView.setImageResource(com.zaltatro.android.remix.R.drawable.cg2);
        } else {
            this.iconView.setImageResource(com.zaltatro.android.remix.R.drawable.cg1);
        }
    }

    /**
     * Stops with a message when offline, before any KPI is sent or the fee flow is started.
     */
    private void buyMV() {
        if (!DisplayUtils.isNetworkConnected(this.activity)) {
            KGApplication.showMsg("请先连接网络");
            return;
        }
        sendPlayKpi(false);
        MusicFeeDispatcher.dispatchResult(getActivity(), 1, 2, 2, getMVHash(), 2020, "");
        pauseOnStopIfNeeded();
        KpiReporter.report(new KpiCodeEvent(1009, 0));
        MvMatchController controller = this.fanxingController;
        if (controller != null) {
            controller.startWatch();
        }
    }
    /**
     * The value is getMVHash(), which is the current MV's singer name, or an empty string when
     * there is no current MV. Index 4001 is set only when unsent is false.
     */
    private void sendPlayKpi(boolean availaible) {
        KpiEvent event = new KpiEvent();
        event.setUnsent(availaible);
        if (!availaible) {
            event.setIndex(4001);
        }
        event.setLevel(3015);
        event.setKind(2020);
        event.setValue(getMVHash());
        KpiReporter.report(new KpiEntityTask(event));
    }


    /**
     * When autoSkipAd is set the controls are shown. Otherwise they are hidden and message 1 is
     * scheduled for five seconds later.
     */
    private void updateControlsVisibility() {
        if (!layoutReady) {
            return;
        }
        if (this.autoSkipAd) {
            setControlsVisibility(isMVPlaying());
            this.headerLayout.setVisibility(View.VISIBLE);
            // Sends the KPI with unsent set on every call that takes this branch.
            sendPlayKpi(true);
            this.controlsLayout.setVisibility(View.VISIBLE);
            if (fullScreen) {
                playButton.setVisibility(View.VISIBLE);
            }
        } else {
            setControlsVisibility(true);
            this.headerLayout.setVisibility(View.GONE);
            this.controlsLayout.setVisibility(View.GONE);
            this.playButton.setVisibility(View.GONE);
            // Removing the pending message first restarts the five-second timer instead of queuing
            // a second message.
            this.uiHandler.removeMessages(1);
            this.uiHandler.sendMessageDelayed(this.uiHandler.obtainMessage(1), 5000L);
        }
    }
    private void playMV(MV mv) {
        prepareMVToPlay(mv, false, true, true);
    }

    private void reportMVPlayStat() {
        MvAdProtocol.AdCountdownInfo playInfo = this.adCountdownInfo;
        // Reported only when the countdown info has an MV with a positive low size and a genre.
        if (playInfo != null && playInfo.mv != null && playInfo.mv.getSizeLow() > 0 && playInfo.mv.getGenre() != null) {
            MvPlayReport report = new MvPlayReport();
            report.status = playInfo.mv.getStatus();
            report.genre = playInfo.mv.getGenre();
            new MvPlayReporter().send(report);
        }
    }

    /**
     * A quality is registered only when both of its hash or URL values are non-empty. Any
     * exception, including one from a null MV, is logged and skips the remaining registrations.
     */
    private void trackResources(MV mv) {
        try {
            if (!TextUtils.isEmpty(mv.getHashSq()) && !TextUtils.isEmpty(mv.getHashHd())) {
                DownloadManager2.addResource(new ResourceTrackerInfo(mv.getSingerName(), AudioQuality.LE.getValue(), mv.getHashSq(), mv.getHashHd(), mv.getHashSqArray(), mv.getSizeSq()));
            }
            if (!TextUtils.isEmpty(mv.getHashSd()) && !TextUtils.isEmpty(mv.getHashLq())) {
                DownloadManager2.addResource(new ResourceTrackerInfo(mv.getSingerName(), AudioQuality.SD.getValue(), mv.getHashSd(), mv.getHashLq(), mv.getHashSdArray(), mv.getSizeSd()));
            }
            if (!TextUtils.isEmpty(mv.getHashHdLow()) && !TextUtils.isEmpty(mv.getHashHdHigh())) {
                DownloadManager2.addResource(new ResourceTrackerInfo(mv.getSingerName(), AudioQuality.HD.getValue(), mv.getHashHdLow(), mv.getHashHdHigh(), mv.getHashHdArray(), mv.getSizeHd()));
            }
            if (!TextUtils.isEmpty(mv.getUrlSq()) && !TextUtils.isEmpty(mv.getUrlHd())) {
                DownloadManager2.addResource(new ResourceTrackerInfo(mv.getSingerName(), AudioQuality.SQ.getValue(), mv.getUrlSq(), mv.getUrlHd(), mv.getUrlSdArray(), mv.getSizeUrl()));
            }
            if (!TextUtils.isEmpty(mv.getHashLqValue()) && !TextUtils.isEmpty(mv.getUrlLq())) {
                DownloadManager2.addResource(new ResourceTrackerInfo(mv.getSingerName(), AudioQuality.RQ.getValue(), mv.getHashLqValue(), mv.getUrlLq(), mv.getUrlLqArray(), mv.getSizeLq()));
            }
        } catch (Exception e) {
            DebugLog.error(e);
        }
    }

    /**
     * While comments are reloading, the held currentMV is returned as is. An index of -1 selects
     * the first history entry; any other out-of-range index yields null. Each call also resets the
     * default quality: 4 for a downloaded MV, 1 for short video, otherwise 2.
     */
    protected MV getCurrentMV() {
        MV mv = null;
        if (this.commentsReloading && this.currentMV != null) {
            return this.currentMV;
        }
        if (this.currentIndex == -1 && this.mHistoryList != null && this.mHistoryList.size() > 0) {
            mv = this.mHistoryList.get(0);
        } else if (this.currentIndex >= 0 && this.currentIndex < this.playlist.size()) {
            // playlist must be non-null whenever currentIndex is non-negative.
            mv = this.playlist.get(this.currentIndex);
        }
        if (mv != null) {
            int qualityLevel = mv.isDownloaded() ? 4 : (this.isShortVideo ? 1 : 2);
            mv.setDefaultQuality(qualityLevel);
        }
        return mv;
    }

    private String getMVHash() {
        MV mv = getCurrentMV();

        String extra = "";
        if(mv != null){
            extra = mv.getSingerName();
        }
        return extra;
    }
    /**
     * Seconds left, with each value truncated separately, e.g. a duration of 245000 and a position
     * of 61500 give 245 - 61 = 184. msec holds whole seconds.
     */
    private String getRemainingTime(int position) {
        int msec = position / 1000;
        return String.valueOf(getDuration() / 1000 - msec);
    }

    protected boolean isMVPlaying() {
        return this.mPlayHelper != null && this.mPlayHelper.isActive();
    }

    /**
     * Passing true clears the recorded start. Otherwise a start is recorded only while the engine
     * plays and getStateLocked() holds, and an existing start is kept so repeated calls measure
     * from the earliest one.
     */
    public synchronized void startBufferMonitor(String source, boolean isStartBuffer) {
        if (isStartBuffer) {
            this.bufferStartElapsed = 0;
        } else if (PlayerEngine.isPlaying() && getStateLocked()) {
            if (this.bufferStartElapsed <= 0) {
                this.bufferStartElapsed = SystemClock.elapsedRealtime();
            }
        }
        if (DebugLog.enabled) {
            DebugLog.info("40017 ApmMVPlaybackFragment", (isStartBuffer ? "--------->>BufferTime_Reset" : "BufferTime_Start") + ": source = " + source + ", reset = " + isStartBuffer + ", setBufferStartTime = " + this.bufferStartElapsed + ", mBufferStart = " + this.bufferStartMark + ", mSeekStart = " + this.bufferEndElapsed + " isSeekCompletion() = " + getStateLocked() + " MVPlaybackUtil.isMVPlaying() = " + PlayerEngine.isPlaying());
        }
    }

    protected void updateViews() {
        doUpdateViews();
    }


    private int bufferedPosition;
    private SparseIntArray bufferCountMap;
    private SparseIntArray bufferPositionMap;
    /**
     * Zero-length array used only as the monitor for endBufferTimeApm.
     */
    final Byte[] bufferCountLock = new Byte[0];
    private final Object bufferMapLock;
    private long mBytesRead;
    private long bufferEndElapsed;
    private volatile long bufferStartElapsed;
    private boolean isQualityChosen;

    /**
     * Counts are keyed by the MV's hashCode, so MVs with equal hash codes share an entry. The
     * buffered position is stored only on the first increment for a key, and not when buffering is
     * marked skipped or the position map is absent.
     */
    private void incrementBufferCount(MV unistanceId) {
        if (unistanceId == null) {
            return;
        }
        int key = unistanceId.hashCode();
        synchronized (this.bufferMapLock) {
            // SparseIntArray returns 0 for a missing key, which is what marks the first increment.
            int value = this.bufferCountMap.get(key);
            if (value == 0 && !this.isBufferSkipped && this.bufferPositionMap != null) {
                if (DebugLog.enabled) {
                    DebugLog.verbose("40017 bufferCountIncrement", "buf_pts:" + this.bufferedPosition);
                }
                this.bufferPositionMap.put(key, this.bufferedPosition);
            }
            this.bufferCountMap.put(key, value + 1);
        }
    }

    /**
     * Returns 0 for a null MV or an MV with no recorded count.
     */
    private int getBufferCount(MV unistanceId) {
        synchronized (this.bufferMapLock) {
            int i = 0;
            if (unistanceId != null) {
                i = this.bufferCountMap.get(unistanceId.hashCode(), 0);
            }
            return i;
        }
    }

    /**
     * Returns 0 for a null MV, an absent position map, or an MV with no recorded position.
     */
    private int getBufferPosition(MV unistanceId) {
        synchronized (this.bufferMapLock) {
            if (unistanceId == null) {
                return 0;
            } else if (this.bufferPositionMap == null) {
                return 0;
            } else {
                return this.bufferPositionMap.get(unistanceId.hashCode(), 0);
            }
        }
    }

    /**
     * Clears both the count and the position for the MV; a missing key is a no-op.
     */
    private void removeBufferCount(MV unistanceId) {
        if (unistanceId != null) {
            if (DebugLog.enabled) {
                DebugLog.verbose("ApmMVPlaybackFragment", "=======> removeBufferCount");
            }
            synchronized (this.bufferMapLock) {
                int pos = this.bufferCountMap.indexOfKey(unistanceId.hashCode());
                if (pos >= 0) {
                    this.bufferCountMap.removeAt(pos);
                }
                if (this.bufferPositionMap != null) {
                    int pos2 = this.bufferPositionMap.indexOfKey(unistanceId.hashCode());
                    if (pos2 >= 0) {
                        this.bufferPositionMap.removeAt(pos2);
                    }
                }
            }
        }
    }

    /**
     * Reports one buffering episode as event 40017. It returns without reporting when no MV is
     * current or when startBufferMonitor recorded no start time.
     */
    private void endBufferTimeApm(boolean stat, String userId) {
        synchronized (this.bufferCountLock) {
            if (this.currentMV == null) {
                return;
            }
            if (DebugLog.enabled) {
                DebugLog.info("ApmMVPlaybackFragment", "40017 BufferTime_End: bufferStartTime = " + bufferStartElapsed + ", mBufferStart = " + this.bufferStartMark + ", mSeekStart = " + this.bufferEndElapsed);
            }
            if (this.bufferStartElapsed <= 0) {
                return;
            }
            long bufferStart = this.bufferStartMark;
            long seekStart = this.bufferEndElapsed;
            ApmManager instance = ApmManager.getInstance();
            // A recorded seek start takes precedence over a plain buffer start; only the plain
            // buffer case increments the per-MV buffer count.
            if (seekStart > 0) {
                instance.start("40017");
                instance.put("40017", "sap", "2");
                this.isQualityChosen = true;
            } else if (bufferStart > 0) {
                instance.start("40017");
                instance.put("40017", "sap", "1");
                incrementBufferCount(this.currentMV);
                if (DebugLog.enabled) {
                    DebugLog.info("ApmMVPlaybackFragment", "40017 BufferTime_End: 40017 mBufferCount = " + getBufferCount(this.currentMV) + "mBufferingPosition:" + this.bufferedPosition);
                }
            }
            instance.put("40017", "sty", getSourceType());
            instance.put("40017", "format", MV.defaultFormat);
            instance.put("40017", "sbr", SbrFormatter.format(this.currentMV.getQuality().getValue()));
            instance.put("40017", "hash", this.currentMV.getHash());
            instance.put("40017", "state", stat ? "1" : "0");
            if (!TextUtils.isEmpty(userId)) {
                instance.put("40017", "fs", userId);
            }
            long elapsedRealtime = SystemClock.elapsedRealtime();
            // Buffer duration on the elapsed-realtime clock, e.g. a start at 10000 and an end at
            // 12500 give 2500 ms. It is added to mBytesRead, which endApmPlayMV sends as the
            // session's total buffer time.
            long bufferTime = elapsedRealtime - this.bufferStartElapsed;
            instance.put("40017", "datetime", String.valueOf(bufferTime));
            if (DebugLog.enabled) {
                DebugLog.info("ApmMVPlaybackFragment", "BufferTime_End_Real: success=" + stat + ", curBufferTime = " + bufferTime + ", curSystemClock = " + elapsedRealtime + ", bufferStartTime = " + bufferStartElapsed);
            }
            this.mBytesRead += bufferTime;
            instance.put("40017", "seq", this.apmSequence);
            instance.end("40017");
            this.bufferEndElapsed = 0;
            this.bufferStartMark = 0;
            // Passing true sets bufferStartElapsed back to 0, so a repeated end call returns early
            // until a new start is recorded.
            startBufferMonitor("endBufferSendApm", true);
        }
    }

    private void sendApmBufferCount(boolean stat, String fs) {
        if (DebugLog.enabled) {
            DebugLog.info("ApmMVPlaybackFragment", (this.currentMV == null) + " " + (this.mLastPosition == 0) + " " + (this.isLoading || this.isPlaying));
        }
        // Reports only inside an open play session (mLastPosition non-zero), with a current MV,
        // and when neither loading nor playing.
        if (this.currentMV != null && this.mLastPosition != 0 && !this.isLoading && !this.isPlaying) {
            logApm("40017 startApmBufferCount--success=" + stat + "\tfs=" + fs + " mBufferCount = " + getBufferCount(this.currentMV));
            ApmManager apmManager = ApmManager.getInstance();
            apmManager.start("40019");
            apmManager.put("40019", "sty", getSourceType());
            apmManager.put("40019", "sap", this.isQualityChosen ? "2" : "1");
            apmManager.put("40019", "buf_cnt", String.valueOf(getBufferCount(this.currentMV)));
            apmManager.put("40019", "para1", String.valueOf(getBufferPosition(this.currentMV)));
            if (DebugLog.enabled) {
                DebugLog.info("ApmMVPlaybackFragment", "40017 BufferTime_End 40019: mBufferCount = " + getBufferCount(this.currentMV) + "mBufferingPosition:" + this.bufferedPosition);
            }
            // Size in KiB, e.g. 5242880 bytes gives "5120".
            apmManager.put("40019", "ss", "" + (this.currentMV.getSize() / 1024L));
            apmManager.put("40019", "state_1", this.isBuffering ? "2" : "1");
            apmManager.put("40019", "format", MV.defaultFormat);
            apmManager.put("40019", "sbr", SbrFormatter.format(this.currentMV.getQuality().getValue()));
            apmManager.put("40019", "hash", this.currentMV.getHash());
            apmManager.put("40019", "state", stat ? "1" : "0");
            if (!TextUtils.isEmpty(fs)) {
                apmManager.put("40019", "fs", fs);
            }
            apmManager.put("40019", "seq", this.apmSequence);
            apmManager.end("40019");
            // Cleared so the next report starts from sap "1" and state_1 "1" unless set again.
            this.isQualityChosen = false;
            this.isBuffering = false;
        }
    }


    @Override
    public void onInitSoftInputMode() {
        getActivity().getWindow().setSoftInputMode(18);
    }

    /**
     * Monitor guarding the start and end of the play session.
     */
    final Byte[] apmLock = new Byte[0];
    private long firstPlayStartTime;
   //记录首次播放时间
    private String apmSequence;
    private String apmTransactionId;

    /**
     * "3" when mRetryCount is 9 or 11, "2" for any other value.
     */
    public String getSourceType() {
        int source = this.mRetryCount;
        if (source != 9 && source != 11) {
            return "2";
        }
        return "3";
    }


    private void startApmPlayMV() {
        synchronized (this.apmLock) {
            logApm("startAPMPlayMV");
            // Clears the buffer time accumulated by endBufferTimeApm so the new session starts
            // from zero.
            this.mBytesRead = 0;
            // mLastPosition holds the session start time on the elapsed-realtime clock; a non-zero
            // value is what marks the session as open.
            this.mLastPosition = SystemClock.elapsedRealtime();
            this.apmSequence = String.valueOf(nextSequenceId());
            this.apmTransactionId = ApmManager.getInstance().begin("40006");
        }
    }

    /**
     * Closes the play session opened by startApmPlayMV. A zero mLastPosition means no session is
     * open, so a second call returns at once. Locks are taken in the order apmLock, this
     * (endApmBuffer), bufferCountLock, then bufferMapLock; keep that order when adding callers.
     */
    private void endApmPlayMV(PlayerErrorCode event) {
        synchronized (this.apmLock) {
            if (this.mLastPosition == 0) {
                return;
            }
            // Must run before mLastPosition is cleared below, because sendApmBufferCount only
            // reports while mLastPosition is non-zero.
            endApmBuffer(event);
            logApm("40017 endAPMPlayMV--errorType=" + event.getCode());
            ApmManager apmTracker = ApmManager.getInstance();
            apmTracker.put(this.apmTransactionId, "tab", this.errorReported ? "12" : "11");
            apmTracker.put(this.apmTransactionId, "sty", getSourceType());
            if (this.hasAd) {
                apmTracker.put(this.apmTransactionId, "ad_ind", "1");
            } else {
                apmTracker.put(this.apmTransactionId, "ad_ind", "2");
            }
            MV mv = this.currentMV;
            if (mv != null) {
                // true maps to "0", false to "1", and an unset favorite to "-1".
                String favoriteState = mv.getFavorite() != null ? mv.getFavorite().booleanValue() ? "0" : "1" : "-1";
                apmTracker.put(this.apmTransactionId, "state_1", favoriteState);
                apmTracker.put(this.apmTransactionId, "sbr", mv.getQuality().toString());
                apmTracker.put(this.apmTransactionId, "format", MV.defaultFormat);
                String hash = mv.getHash();
                if (TextUtils.isEmpty(hash)) {
                    hash = mv.getSingerName();
                }
                apmTracker.put(this.apmTransactionId, "hash", hash);
                apmTracker.put(this.apmTransactionId, "3rd", mv.getSourceName());
                apmTracker.put(this.apmTransactionId, "para1", this.apmPara1);
                apmTracker.put(this.apmTransactionId, "para2", this.apmPara1 == null ? "" : String.valueOf(DownloadManager2.getTaskId(this.apmPara1)));
            }
            apmTracker.put(this.apmTransactionId, "state_2", (this.isLoading || this.isBufferingFlag) ? "1" : "3");
            apmTracker.put(this.apmTransactionId, "buf_cnt", String.valueOf(getBufferCount(this.currentMV)));
            apmTracker.put(this.apmTransactionId, "para1", String.valueOf(getBufferPosition(this.currentMV)));
            apmTracker.put(this.apmTransactionId, "buf_time", String.valueOf(this.mBytesRead));
            apmTracker.put(this.apmTransactionId, "seq", this.apmSequence);
            apmTracker.put(this.apmTransactionId, "para", String.valueOf(this.actualIndex));
            apmTracker.put(this.apmTransactionId, "transaction", "{99:" + PlayerEngine.getSessionId() + "}");
            // ErrorCode_3000 counts as success; any other code is reported as a failure with its
            // type and code.
            if (event.getCode() == PlayerErrorCode.ErrorCode_3000.getCode()) {
                apmTracker.put(this.apmTransactionId, "state", "1");
            } else {
                apmTracker.put(this.apmTransactionId, "state", "0");
                apmTracker.put(this.apmTransactionId, "te", event.name());
                apmTracker.put(this.apmTransactionId, "position", "01");
                apmTracker.put(this.apmTransactionId, "fs", String.valueOf(event.getCode()));
            }
            bufferStatsTracker.flush();
            long loadTime = PlayerEngine.getLoadTime();
            apmTracker.put(this.apmTransactionId, "loadtime", String.valueOf(loadTime));
            apmTracker.put(this.apmTransactionId, "delay", String.valueOf(bufferStatsTracker.getDelay()));
            apmTracker.put(this.apmTransactionId, "sap", isSeekInProgress ? "1" : "2");
            // Time from session start to first play on the elapsed-realtime clock, e.g. 15200 -
            // 12000 = 3200 ms; "0" when no first play was recorded.
            apmTracker.put(this.apmTransactionId, "datetime", firstPlayStartTime == 0 ? "0" : String.valueOf(firstPlayStartTime - this.mLastPosition));
            apmTracker.end(this.apmTransactionId);
            this.hasAd = false;
            this.firstPlayStartTime = 0;
            // The per-MV buffer count and position are dropped only after they have been put
            // above, so the next session for the same MV starts from zero.
            removeBufferCount(this.currentMV);
            this.mLastPosition = 0;
            this.bufferEndElapsed = 0;
            this.isQualityChosen = false;
            isSeekInProgress = false;
        }
    }

    private void logPlayback(String message) {
        if (DebugLog.isEnabled()) {
            DebugLog.info("BLUE", "MVPlaybackFragment " + message);
        }
    }


    private synchronized void endApmBuffer(PlayerErrorCode event) {
        boolean success = true;
        String userId = "";
        if (event.getCode() == PlayerErrorCode.ErrorCode_3000.getCode()) {
            // On success, fs is set to "400001" only when autoPlayPending2 is false; otherwise it
            // stays empty and is not put.
            if (!this.autoPlayPending2) {
                userId = "400001";
            }
        } else {
            success = false;
            userId = "" + event.getCode();
        }
        logPlayback("40017 sendApmBufferCount endBufferSendApm");
        // Runs before sendApmBufferCount so a count incremented here is included in the 40019
        // buf_cnt.
        endBufferTimeApm(success, userId);
        sendApmBufferCount(success, userId);
    }

    /**
     * These fields are static, so this reset affects every instance. The tracker may be null here.
     */
    private void resetSeekFlag() {
        isSeekInProgress = false;
        com.zaltatro.android.mv.BufferStatsTracker tracker = ChildMVPlaybackFragment.bufferStatsTracker;
        if (tracker != null) {
            tracker.reset();
        }
    }

    public void onEvent(String data) {
        if (DebugLog.enabled) {
            DebugLog.debug("ChildMVPlaybackFragment", "onEventMainThread");
        }
        if ("mv_share_dilaog_finish".equals(data)) {
            this.hasStarted = false;
            if (DebugLog.enabled) {
                DebugLog.debug("ChildMVPlaybackFragment", "mIsMvShareDialogOpened = false");
            }
        } else if ("share_mv_click".equals(data) || "unicome_to_buy".equals(data)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ChildMVPlaybackFragment.this.pauseOnStopIfNeeded();
                }
            });
        }
    }

    //mv状态改变时
    public void onEvent(MvStateEvent event) {
        if (1 == event.action) {
            if (DebugLog.enabled) {
                DebugLog.warn("zzm-mv", "needAutoStartifComeback:" + isNewBundle);
            }
            // Full screen is left before deciding whether to resume. Resuming happens only for a
            // new bundle when the engine is not already playing.
            if (event.exitFullScreen) {
                switchFullScreenMode(false);
            }

            if (isNewBundle && !PlayerEngine.isPlaying()) {
                updatePlayState();
            }
        }
    }
    public void onEventMainThread(VipStateClickEvent vsc) {
        logPlayback("VipStateClickEvents:" + vsc);
        pauseMV();
    }

    /**
     * Requires rootView to be inflated. itemClickListener is read at call time, so it must be
     * assigned before this runs to take effect.
     */
    protected void initCommentList() {
        commentListView = (ListView) rootView.findViewById(com.zaltatro.android.remix.R.id.f5f);
        momentsAdapter = new MomentsQualityAdapter();
        momentsAdapter.setShowIcon(false);
        momentsAdapter.setHighlightColor(getResources().getColor(com.zaltatro.common.R.color.color_ffffbd00));
        momentsAdapter.setShowSubtitle(false);
        commentListView.setAdapter(momentsAdapter);
        commentListView.setOnItemClickListener(itemClickListener);
    }
    protected Drawable mPauseIcon;
    private View favoriteView;
    private View mFullScreenView;
    private TextView leftTime;
    private int mSkipCount;
    private int mMaxCount;
    private long controlPosition;
    private long bufferPosition;
    private final int mMsgCode5;
    private final int mMsgCode6;
    private final int mMsgCode7;
    private final int mMsgCode8;
    private final int mMsgCode9;
    protected MV playingMV;
    boolean mUserIsPaused;
    private ArrayList<MV> mvList;
    private long mLastTime;

    @Override
    public String getSourcePath() {
        // Null or empty key gives "MV播放页". Otherwise it is appended, e.g. "a" gives "a/MV播放页".
        String path = getArguments().getString("key_identifier");
        return TextUtils.isEmpty(path) ? "MV播放页" : path + "/MV播放页";
    }

    /**
     * Results are cached by getSingerName(), and only positive ones are stored. A missing or
     * deleted file is checked again on every call.
     */
    private boolean isMvDownloaded(MV mv) {
        KGFile kgf;
        if (mv != null && this.downloadStatusMap != null && this.downloadStatusMap.containsKey(mv.getSingerName())) {
            Boolean rst = this.downloadStatusMap.get(mv.getSingerName());
            return rst != null ? rst.booleanValue() : false;
        } else if (mv == null) {
            return false;
        } else {
            // A non-positive low size means the MV lacks its details, so they are copied from the
            // database record when one exists.
            if (mv.getSizeLow() <= 0) {
                MV temp = MvDao.query(mv.getSingerName());
                if (temp != null) {
                    mv.copyFrom(temp);
                }
            }
            // initDefinition runs before selectedQuality is read, and the resolved quality is
            // written onto the MV as a side effect.
            initDefinition();
            AudioQuality quality = mv.getQualityOf(this.selectedQuality);
            mv.setQuality(quality);
            kgf = CacheClearer.selectFile(CacheClearer.getCachedFiles(mv), false, quality, false);
            if (kgf == null) {
                return false;
            }
            String filePath = kgf.getFilePath();
            // A file entry only counts when its path is non-empty and the file exists on disk.
            if (TextUtils.isEmpty(filePath) || !new File(filePath).exists()) {
                return false;
            }
            if (this.downloadStatusMap != null && !this.downloadStatusMap.containsKey(mv.getSingerName())) {
                this.downloadStatusMap.put(mv.getSingerName(), Boolean.valueOf(true));
            }
            return true;
        }
    }

    private void reportComment(MVComment data, String content) {
        CommentUtils.openUrlWithCommentParams(this, data.id, content, data.userId, "db3664c219a6e350b00ab08d7f723a79", getMVHash(), "report");
    }

    private void refreshCommentSpace() {
        this.commentPresenter2.refreshList();
        // The space is set only while still 0, half a second after the refresh, to header height
        // plus 3 (header 120 gives 123).
        if (this.commentView.getSpaceHeight() == 0) {
            this.commentView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ChildMVPlaybackFragment.this.commentView.setSpaceHeight(ChildMVPlaybackFragment.this.commentPresenter2.getHeaderHeight() + 3);
                }
            }, 500);
        }
    }

    /**
     * Returns false when no user is logged in and shows the login dialog instead. Its callback
     * pauses playback before navigating away.
     */
    private boolean checkLoginBeforeComment() {
        if (UserPrefs.hasValidUser()) {
            return true;
        }
        CommentUtils.showLoginDialog(getContext(), com.zaltatro.common.R.string.comment_login_before_posting, new DataCallback2() {
            @Override
            public void onResult(Object data) {
                ChildMVPlaybackFragment.this.pausePlayback();
                NavigationUtils.startFlutterRoute(ChildMVPlaybackFragment.this, "评论");
            }
        });
        return false;
    }

    private void postComment() {
        if (checkLoginBeforeComment()) {
            // Input is cleared only in portrait, so landscape keeps any earlier text.
            if (DisplayUtils.getScreenMode(getContext()) != 1) {
                this.commentPresenter2.clearInput();
            }
            this.commentPresenter2.openInput();
        }
    }

    @Override
    public void onComplete() {
        pausePlayback();
    }

    @Override
    public void onProgress(int isFavorite) {
        if (isFavorite == 1) {
            showFavoritedIcon();
        } else {
            updateFavoriteIcon();
        }
    }

    /** A toast of the text with the icon before it, through the app's main activity; duration as Toast's. */
    private void showToastWithIcon(android.graphics.drawable.Drawable icon, String text, int duration) {
        if (getActivity() instanceof com.zaltatro.android.app.FrameworkActivity) {
            ((com.zaltatro.android.app.FrameworkActivity) getActivity()).showIconToast(icon, text, duration);
        } else {
            showToast(text);
        }
    }

    @Override
    public void onAddFavorite(boolean isLatest, int error, MV mv1) {
        // error == 1 is the success path. The stat task below is reported for both success and
        // failure.
        if (error == 1) {
            showToastWithIcon(getResources().getDrawable(com.zaltatro.android.remix.R.drawable.doz), "已添加到收藏", 0);
            showFavoritedIcon();
            updateFavoriteCount(1);
            EventBus.getDefault().post(new FavoriteChangedEvent(true, this.playingMV.getStatus()));
        } else {
            showFailToast("收藏失败!");
        }
        MvFavoriteStatTask task = new MvFavoriteStatTask(getContext(), EasyTraceEvent.MV_FAVORITE, "MV关注");
        task.setSn(this.playingMV.getGenre());
        task.setSingerName(this.playingMV.getSingerName());
        task.setSource(this.playingMV.getSourceName());
        task.setIvar1("" + this.playingMV.getStatus());
        task.setMvType(this.isShortVideo ? "短片" : "MV");
        StatisticsReporter.report(task);
    }

    @Override
    public void onRemoveFavorite(int isLatest, MV mv2) {
        // Only 2 counts as success here.
        if (isLatest == 2) {
            showToast("已取消收藏");
            updateFavoriteIcon();
            updateFavoriteCount(2);
            EventBus.getDefault().post(new FavoriteChangedEvent(false, this.playingMV.getStatus()));
            return;
        }
        showFailToast("取消收藏失败!");
    }

    /**
     * Type 1 increments, 2 decrements but never below 0, and 3 increments extraCount. Any other
     * type changes nothing but still notifies. A null counter skips the notify.
     */
    private void updateFavoriteCount(int type) {
        if (this.favoriteCounter != null) {
            switch (type) {
                case 1:
                    this.favoriteCounter.favoriteCount++;
                    break;
                case 2:
                    if (this.favoriteCounter.favoriteCount > 0) {
                        this.favoriteCounter.favoriteCount--;
                        break;
                    }
                    break;
                case 3:
                    this.favoriteCounter.extraCount++;
                    break;
            }
            this.controlView.notifyFavoriteCounter(this.favoriteCounter);
        }
    }

    private void updateFavoriteIcon() {
        if (this.actionText != null && this.moreButton != null) {
            this.actionText.setCompoundDrawables(null, getFavoriteDrawable(), null, null);
            this.moreButton.setImageDrawable(getWhiteIcon());
        }
    }

    protected void showFavoritedIcon() {
        if (this.actionText != null && this.moreButton != null) {
            this.actionText.setCompoundDrawables(null, getPlayIcon(), null, null);
            setDrawableSafely(this.moreButton, com.zaltatro.android.remix.R.drawable.dtz);
        }
    }

    /**
     * Every path returns true, so this view consumes the whole touch stream. Actions 0, 2 and 1
     * are MotionEvent DOWN, MOVE and UP. mSkipCount and mMaxCount hold the last reference X and Y.
     */
    protected boolean handleTouchEvent(MotionEvent event) {
        // While autoSkipAd is set, touches are swallowed without any gesture handling.
        if (this.autoSkipAd) {
            return true;
        }
        if (event.getAction() == 0) {
            this.mSkipCount = (int) event.getX();
            this.mMaxCount = (int) event.getY();
        } else if (event.getAction() == 2) {
            // These checks only block MOVE. DOWN above still records the reference point and UP
            // still runs.
            if (this.hasPendingProgress) {
                return true;
            }
            if (this.autoPlayPending || this.controlsHidden) {
                return true;
            }
            // Nothing happens until the finger is more than 20 px from the reference point on
            // either axis.
            if (Math.abs(this.mSkipCount - ((int) event.getX())) > 20 || Math.abs(this.mMaxCount - ((int) event.getY())) > 20) {
                int differenceX = ((int) event.getX()) - this.mSkipCount;
                int differenceY = ((int) event.getY()) - this.mMaxCount;
                // The gesture axis is decided once, by whichever of dx and dy is larger on the
                // first qualifying move. It stays fixed until UP resets it to -1.
                if (this.lastQuality == -1) {
                    if (Math.abs(differenceX) > Math.abs(differenceY)) {
                        this.lastQuality = 0;
                        this.lastPlayPosition = PlayerEngine.getDuration();
                        this.controlPosition = PlayerEngine.getPosition();
                        // Buffered position is taken from the buffer percent of the duration.
                        // Example: 50% of 200000 gives 100000.
                        this.bufferPosition = PlayerEngine.getBufferPercent() * this.lastPlayPosition / 100;
                        this.isSeeking = true;
                        this.uiHandler.removeMessages(2);
                    } else {
                        this.lastQuality = 1;
                    }
                }
                if (this.lastQuality == 0) {
                    // Each qualifying move steps the target by a fixed 1000, however far the
                    // finger moved. The reference point is reset below, so the next step needs
                    // another 20 px.
                    if (differenceX > 0 && this.controlPosition < this.lastPlayPosition && Math.abs(differenceX) > Math.abs(differenceY)) {
                        this.controlPosition += 1000;
                        // Forward seeking is capped at the buffered position. A buffer of 0
                        // disables the cap, and then only the duration check above limits it.
                        if (this.bufferPosition == 0 || this.controlPosition < this.bufferPosition) {
                            logPlayback("onVideoViewTouch mBufferPositon == 0 || mControlPosition < mBufferPositon");
                        } else {
                            this.controlPosition = this.bufferPosition;
                        }
                        updateProgressViews(this.lastPlayPosition, this.controlPosition);
                        hideVolumePanel();
                        hideGestureGuide();
                        showSeekPanel(0);
                    } else if (differenceX < 0 && this.controlPosition > 0 && Math.abs(differenceX) > Math.abs(differenceY)) {
                        this.controlPosition -= 1000;
                        // Backward seeking is clamped at 0.
                        if (this.controlPosition < 0) {
                            this.controlPosition = 0;
                        }
                        updateProgressViews(this.lastPlayPosition, this.controlPosition);
                        hideVolumePanel();
                        hideGestureGuide();
                        showSeekPanel(1);
                    }
                } else if (this.lastQuality == 1) {
                    hideSeekPanel();
                    hideGestureGuide();
                    // Screen Y grows downward. A mostly-downward move shows the menu, and a
                    // mostly-upward one dismisses it.
                    if (differenceY > 0 && Math.abs(differenceX) < Math.abs(differenceY)) {
                        showMvMenu();
                    } else if (differenceY <= 0 && Math.abs(differenceX) < Math.abs(differenceY)) {
                        dismissMvMenu();
                    }
                    showVolumePanel();
                }
                this.mSkipCount = (int) event.getX();
                this.mMaxCount = (int) event.getY();
            }
        } else if (event.getAction() == 1) {
            if (this.lastQuality == 0) {
                // Pending type-2 instructions are removed first, so only the final seek target of
                // this gesture is queued. The long target is cast to int.
                getAdHandler().removeInstructions(2);
                Instruction instruction = Instruction.obtain();
                instruction.what = 2;
                instruction.arg1 = (int) this.controlPosition;
                getAdHandler().sendInstruction(instruction);
                this.lastQuality = -1;
                scheduleHideSeekPanel();
                this.isSeeking = false;
                this.uiHandler.removeMessages(2);
                this.uiHandler.sendEmptyMessage(2);
                StatisticsReporter.report(new EasyTraceTask(this.activity, EasyTraceEvent.MV_TOUCH_SEEK));
                return true;
            } else if (this.lastQuality == 1) {
                this.lastQuality = -1;
                StatisticsReporter.report(new EasyTraceTask(this.activity, EasyTraceEvent.MV_TOUCH_SLIDE_VERTICAL));
                scheduleHideVolumePanel();
                return true;
            } else if (this.topPanel != null && this.topPanel.getVisibility() == 0) {
                hideLoadingOverlay();
                return true;
            } else {
                if (this.volumePopup != null && this.volumePopup.isShowing()) {
                    this.volumePopup.dismiss();
                }
                // While autoPlayPending is set and the current item is not the last in the
                // playlist, the tap is ignored. On the last item it falls through to start
                // playback.
                if (this.autoPlayPending && this.currentIndex < this.playlist.size() - 1) {
                    return true;
                }
                startPlaybackIfReady();
            }
        }
        return true;
    }

    private Drawable getFavoriteDrawable() {
        if (this.favoriteDrawable == null) {
            this.favoriteDrawable = KGApplication.getContext().getResources().getDrawable(com.zaltatro.android.remix.R.drawable.f8u);
            // setCompoundDrawables draws with the bounds already set, so bounds are given once
            // here. The drawable is cached after the first call.
            this.favoriteDrawable.setBounds(0, 0, this.favoriteDrawable.getIntrinsicWidth(), this.favoriteDrawable.getIntrinsicHeight());
            this.favoriteDrawable.setColorFilter(SkinManager2.getColorFilter(SkinManager2.getInstance().getColor(SkinColorType.BASIC_WIDGET)));
        }
        return this.favoriteDrawable;
    }

    @Override
    public AbsFrameworkActivity getHostActivity() {
        return (AbsFrameworkActivity) getActivity();
    }

    @Override
    public Initiator getInitiator() {
        return Initiator.create(getPageKey());
    }

    private void recordMvStatus(int status) {
        long nowTime = SystemClock.elapsedRealtime();
        if (DebugLog.enabled) {
            DebugLog.trace("ChildMVPlaybackFragment_newBi", "add status: " + status + ", time = " + nowTime + ", mPlayMV.name = " + this.playingMV.getGenre() + "." + MV.defaultFormat);
        }
        try {
            if (this.mPlayQueue == null) {
                this.mPlayQueue = new ArrayList<>();
            }
            this.mPlayQueue.add(new PlayRecord(this.playingMV, status, getPlayProgress(), nowTime));
        } catch (ArrayIndexOutOfBoundsException e) {
            DebugLog.error(e);
        }
    }

    /**
     * Works out play timing from the queued status records and returns {startTime, endTime,
     * playTime, pausedTime}. The queue is emptied, so each record counts in one call only. Worked
     * example with statuses 1,3,4,3,4 at elapsed times 0,100,150,300,360 and endProgress ≥ 60: the
     * spans are 150−100 = 50 and 360−300 = 60, so pausedTime = 110. startTime = 100, the first
     * status-3 record. endTime = 360. playTime = 360−100−110 = 150.
     */
    private long[] computePlayTimes(long endProgress) {
        List<PlayRecord> mvStatusListCopy = new ArrayList<>(this.mPlayQueue);
        if (this.mPlayQueue != null) {
            this.mPlayQueue.clear();
        }
        if (DebugLog.enabled) {
            DebugLog.trace("ChildMVPlaybackFragment_newBi", "doTrace: mvStatusList: clear");
        }
        long nowTime = SystemClock.elapsedRealtime();
        // A trailing status-3 record would leave its span open, so a status-4 record stamped now
        // is added to close it.
        if (mvStatusListCopy.size() > 0 && mvStatusListCopy.get(mvStatusListCopy.size() - 1).position == 3) {
            mvStatusListCopy.add(new PlayRecord(this.playingMV, 4, getPlayProgress(), nowTime));
        }
        long startTime = -1;
        long playTime = 0;
        long lastEndTime = -1;
        long pausedTime = 0;
        int i = 0;
        int i2 = -1;
        // Adds up the time between each status-3 record and the record that ends it, each capped at endProgress
        for (PlayRecord record : mvStatusListCopy) {
            if (record != null) {
                // i is the index of the record that opens a span and i2 is where the closing
                // record is expected. These move separately from the loop's own element, so the
                // element only decides which branch runs.
                if (i > i2) {
                    if (record.position == 3) {
                        i2 = i + 1;
                        if (startTime < 0) {
                            startTime = mvStatusListCopy.get(i).endTime;
                        }
                    } else {
                        i++;
                    }
                } else if (record.position != 3) {
                    long t = mvStatusListCopy.get(i2).endTime - mvStatusListCopy.get(i).endTime;
                    // Each span is clamped to [0, endProgress]. A negative span adds nothing, and
                    // a span of 90 with endProgress 60 adds 60.
                    pausedTime += t < 0 ? 0 : t > endProgress ? endProgress : t;
                    i = i2 + 1;
                    lastEndTime = mvStatusListCopy.get(i2).endTime;
                } else {
                    i2++;
                }
            }
        }
        // With no status-3 record, startTime becomes now. endTime is also now unless a span
        // closed, so playTime comes out 0.
        if (startTime < 0) {
            startTime = nowTime;
        }
        if (lastEndTime >= 0) {
            nowTime = lastEndTime;
        }
        // A negative total leaves playTime at 0 rather than reporting a negative duration.
        long total = nowTime - startTime - pausedTime;
        if (total >= 0) {
            playTime = total;
        }
        if (DebugLog.enabled) {
            DebugLog.trace("ChildMVPlaybackFragment_newBi", "doTrace: playStatusTimes: " + startTime + ", " + nowTime + ", " + playTime + ", " + pausedTime);
        }
        return new long[]{startTime, nowTime, playTime, pausedTime};
    }

    /**
     * Created once. On fee failure the hash is resolved on the io scheduler and the member dialog
     * is shown on the main thread, whether resolution succeeds or fails. Success also resets the
     * fee state. Either way the subscription unsubscribes itself.
     */
    public AbstractMvFeePlayDelegate getMvFeeDelegate() {
        if (this.mFeePlayer == null) {
            this.mFeePlayer = new MVFeeFragmentDelegate(this, getHostActivity(), new MVFeeFragmentDelegate.FailureCallback() {
                @Override
                public void onFailure() {
                    ChildMVPlaybackFragment fragment = ChildMVPlaybackFragment.this;
                    fragment.feeSubscription = Observable.just(fragment.playingMV).subscribeOn(Schedulers.io()).map(new Func1<MV, Integer>() {
                        @Override
                        public Integer call(MV mv) {
                            DebugLog.info("kelan-mvplay", "getMvFeePlayDelegate ---completeHashFromServer");
                            return ChildMVPlaybackFragment.this.getMv2(mv);
                        }
                    }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Integer>() {
                        @Override
                        public void call(Integer integer) {
                            ChildMVPlaybackFragment.this.mFeePlayer.resetFeeState();
                            ChildMVPlaybackFragment.this.showMemberDialog();
                            if (ChildMVPlaybackFragment.this.feeSubscription != null && !ChildMVPlaybackFragment.this.feeSubscription.isUnsubscribed()) {
                                ChildMVPlaybackFragment.this.feeSubscription.unsubscribe();
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            ChildMVPlaybackFragment.this.showMemberDialog();
                            if (ChildMVPlaybackFragment.this.feeSubscription != null && !ChildMVPlaybackFragment.this.feeSubscription.isUnsubscribed()) {
                                ChildMVPlaybackFragment.this.feeSubscription.unsubscribe();
                            }
                        }
                    });
                }
            });
        }
        return this.mFeePlayer;
    }

    protected Drawable getWhiteIcon() {
        if (this.fullBackground == null) {
            // mutate() gives this drawable its own state, so the color filter does not tint other
            // users of the same resource. -1 is the ARGB int 0xFFFFFFFF, opaque white.
            this.fullBackground = KGApplication.getContext().getResources().getDrawable(com.zaltatro.android.remix.R.drawable.dub).mutate();
            this.fullBackground.setColorFilter(SkinManager2.getColorFilter(-1));
        }
        return this.fullBackground;
    }

    protected Drawable getPlayIcon() {
        if (this.mPauseIcon == null) {
            this.mPauseIcon = KGApplication.getContext().getResources().getDrawable(com.zaltatro.android.remix.R.drawable.dtz);
            this.mPauseIcon.setBounds(0, 0, this.mPauseIcon.getIntrinsicWidth(), this.mPauseIcon.getIntrinsicHeight());
        }
        return this.mPauseIcon;
    }

    private void doNothing() {
    }

    private boolean isDisabled() {
        return false;
    }

    @Override
    public void onPageSelected(int position, boolean fromCache) {
        // Registration failures are swallowed so setCurrentTab always runs.
        try {
            DataCollector.getInstance().register((Object) this);
        } catch (Throwable th) {
        }
        setCurrentTab(position, fromCache);
    }

    @Override
    public void onPageScrollStateChanged(int positionOffset) {
    }

    @Override
    public boolean isPageSwipeable() {
        return true;
    }

    @Override
    public String getIdentifier() {
        return "MV播放页";
    }

    @Override
    public int getThisPage() {
        return 104;
    }

    @Override
    public void onSwipeStateChanged(int position) {
    }

    @Override
    public boolean hasMenu() {
        return false;
    }

    @Override
    public boolean hasPlayingBar() {
        return false;
    }

    @Override
    public boolean isKGFragmentLifeCycleDelay() {
        return true;
    }

    @Override
    public void onAction(MotionEvent event, int layerIndex, int dx, int dy) {
    }

    @Override
    public boolean onLayerChange() {
        return false;
    }

    @Override
    public void onScroll(int dx, int dy, int orientation) {
    }

    public void onPlayStateChanged() {
    }

    protected boolean playWhenReady;

    /**
     * Handles download polling (13) and MV hash updates (14, 15). Every message is ignored once
     * the fragment is destroyed.
     */
    class PlaybackHandler extends SafeHandler {

        PlaybackHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (isDestroyed)
                return;
            switch (msg.what) {
                case 13:
                    // Polls the download every 500 ms until it finishes or fails. A null or
                    // too-short progress array also reschedules. Polling stops once currentMV is
                    // null or mSeekTarget is zero.
                    if (currentMV != null && mSeekTarget != 0l) {
                        long downloadStatistics[] = DownloadManager.getDownloadProgress(currentMV.getHash(), currentMV.getSingerName());
                        // Index 2 is read below, so at least three elements are needed.
                        if (downloadStatistics != null && downloadStatistics.length > 2) {
                            // Percent done is element 1 over element 0, so 30 of 120 gives 25.
                            // Float division never throws. If element 0 is zero and element 1 is
                            // above it, the result is infinity, which casts to Integer.MAX_VALUE
                            // and counts as finished. A value of 0 over 0 is NaN and casts to 0.
                            int percent = (int) (((float) downloadStatistics[1] / (float) downloadStatistics[0]) * 100F);
                            if (percent >= 100) {
                                endTime = System.currentTimeMillis();
                                if (DebugLog.enabled)
                                    DebugLog.info("ChildMVPlaybackFragment", "下载完成:" + endTime);
                                // The flag for this MV is removed right after reporting, so each
                                // MV is reported at most once even if more messages arrive.
                                if (mSeekTarget != 0l && listPrefs.getBoolean(currentMV.getSingerName(), false)) {
                                    StatisticsReporter.report(new DeleteStatisticsItem(activity,
                                            buildMvStatistics(currentMV, -1, endTime - mSeekTarget, isPlaying ? 2 : 1)));
                                    listPrefs.edit().remove(currentMV.getSingerName()).apply();
                                }
                                break;
                            } else if (downloadStatistics[2] != 1) {
                                endTime = System.currentTimeMillis();
                                if (DebugLog.enabled)
                                    DebugLog.info("ChildMVPlaybackFragment", "下载失败BH:" + endTime);
                                if (mSeekTarget != 0l && listPrefs.getBoolean(currentMV.getSingerName(), false)) {
                                    StatisticsReporter.report(new DeleteStatisticsItem(activity,
                                            buildMvStatistics(currentMV, currentTarget, endTime - mSeekTarget, 1)));
                                    listPrefs.edit().remove(currentMV.getSingerName()).apply();
                                }
                                break;
                            }
                        }
                        // MV未下完
                        sendEmptyMessageDelayed(13, 500L);
                    }
                    break;

                case 14:
                    // low on space: trim the MV cache, then go on to update the hash
                    if (DisplayUtils.getAvailableSpaceMb() < 50L)
                        com.zaltatro.android.common.utils.CacheClearer.freeSpace(52428800L);
                // Message 14 has no break, so after the optional trim it always runs this hash
                // update as well.
                case 15:// 更新本地hash
                    if (currentMV != null) {
                        String oldHash = currentMV.getSingerName();
                        // The old hash is cleared before the search, so it stays cleared even when
                        // the search finds nothing.
                        KGMusicDao.clearMVHashAndMVTime(oldHash);
                        // Without an MV id the local record is cleared, but the play queue and
                        // event listeners are not told.
                        if (!TextUtils.isEmpty(currentMvId)) {
                            String newHash;
                            MvSearchResult tran = new MvSearchProtocol().search(1, currentMvId);
                            if (tran != null
                                    && tran.getList() != null
                                    && tran.getList().size() > 0) {
                                // Only the first search result is used.
                                newHash = tran.getList().get(0).getSingerName();
                                KGMusicDao.updateMvHashByMusicHash(currentMvId, newHash);
                            } else {
                                // An empty new hash is still passed to the play queue and posted
                                // in the event, so both drop the old hash.
                                newHash = "";
                            }
                            PlaybackServiceUtil.updateMvHashInPlayQueue(oldHash, newHash);
                            EventBus.getDefault().post(new MvHashChangedEvent(oldHash, newHash, currentMV.getSourceName()));
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Handles network re-checks (5), replay (6) and cache clears (8, 9). Other types are ignored,
     * as is everything after destroy.
     */
    private class ServiceInstructionHandler extends InstructionHandler {

        ServiceInstructionHandler(String token) {
            super(token);
        }

        @Override
        public void handleInstruction(Instruction i) {
            if (isDestroyed)
                return;

            switch (i.type) {
                case 5:
                    // network changed
                    if (DisplayUtils.isNetworkAvailable(activity) && EnvManager.isOnline()) {
                        if (isPaused && !sAutoPlay) {
                            uiHandler.sendEmptyMessage(24);
                        } else {
                            instructionHandler.removeInstructions(5);
                            instructionHandler.sendEmptyInstructionDelayed(5, 1000L);
                        }
                    }
                    break;
                case 6:
                    playMV(getCurrentMV());
                    break;
                case 9:
                    // i.data must be a Long here and an MV for type 8. Any other type throws
                    // ClassCastException, and a null Long throws on unboxing.
                    CacheClearer.clearCachedFile(((Long) i.data).longValue());
                    break;
                case 8:
                    CacheClearer.clearCachedFileByMv((MV) i.data);
                    // Only the per-MV clear is committed here.
                    CacheClearer.commitClear();
                    break;
            }
        }
    }

    /**
     * Holds the fragment weakly, so a view keeping this listener does not keep the fragment alive.
     * Each callback does nothing when the fragment is gone or destroyed.
     */
    private static class WeakClickListener implements View.OnClickListener {

        private WeakReference<ChildMVPlaybackFragment> fragmentRef;

        WeakClickListener(ChildMVPlaybackFragment fragment) {
            fragmentRef = new WeakReference<ChildMVPlaybackFragment>(fragment);
        }

        @Override
        public void onClick(View v) {
            // Failures in data collection are swallowed, so the click is always handled.
            try {
                DataCollector.getInstance().onClick(v);
            } catch (Throwable throwable) {
            }
            handleClick(v);
        }

        public void handleClick(final View v) {
            final ChildMVPlaybackFragment fragment = fragmentRef.get();
            if (fragment == null || fragment.isDestroyed)
                return;

            switch (v.getId()) {
                case com.zaltatro.android.remix.R.id.bfl: {
                    fragment.exitPage();
                    break;
                }
                case com.zaltatro.android.remix.R.id.cfp: {
                    // Mute toggle: any volume above zero mutes. Otherwise audioVolume is restored,
                    // and the muted icon stays when audioVolume itself is 0.
                    if (DisplayUtils.getStreamVolume((Context) fragment.getContext()) > 0) {
                        fragment.setVolume(0);
                        fragment.iconView.setImageResource(com.zaltatro.android.remix.R.drawable.cg1);
                    } else {
                        fragment.setVolume(fragment.audioVolume);
                        if (fragment.audioVolume == 0)
                            fragment.iconView.setImageResource(com.zaltatro.android.remix.R.drawable.cg1);
                        else
                            fragment.iconView.setImageResource(com.zaltatro.android.remix.R.drawable.cg2);
                    }
                    break;
                }
                case com.zaltatro.android.remix.R.id.cfj: {
                    fragment.buyMV();
                    break;
                }
                case com.zaltatro.android.remix.R.id.cfi: {
                    // The ad page opens only when both url and title are set. Otherwise the click
                    // does nothing and is not traced.
                    if (fragment.adCountdownInfo != null
                            && fragment.adCountdownInfo.url != null
                            && fragment.adCountdownInfo.title != null) {
                        KugouWebUtils.openWebFragment(fragment.adCountdownInfo.title,
                                fragment.adCountdownInfo.url);
                        fragment.isAudioFocusLost = true;
                        fragment.setVolume(fragment.audioVolume);
                        if (fragment.fullScreen) {
                            StatisticsReporter.trace(new EasyTraceTask(fragment.getContext(),
                                    EasyTraceEvent.AD_CLICK_FULLSCREEN));
                        } else {
                            StatisticsReporter.trace(new EasyTraceTask(fragment.getContext(),
                                    EasyTraceEvent.AD_CLICK));
                        }
                    }
                    break;
                }
                case com.zaltatro.android.remix.R.id.cfl: {
                    // Acts only in full screen.
                    if (fragment.fullScreen)
                        fragment.cancelCommentLoad();
                    break;
                }
                default:
                    break;
            }
        }
    }

    private static class WeakCommentItemListener implements CommentAdapter.ItemListener {
        private WeakReference<ChildMVPlaybackFragment> fragmentRef;

        WeakCommentItemListener(ChildMVPlaybackFragment fragment) {
            fragmentRef = new WeakReference<ChildMVPlaybackFragment>(fragment);
        }

        @Override
        public void onAvatarClick(MVComment comment) {
            // An avatar click reuses the name click, so both traces fire.
            onNameClick(comment);
            StatisticsReporter.trace(new EasyTraceTask(EasyTraceEvent.COMMENT_AVATAR_CLICK)
                    .setSvar1("全部评论页").setSty("视频"));
        }

        @Override
        public void onNameClick(MVComment comment) {
            // Traced before the fragment check, so it fires even when the fragment is gone.
            StatisticsReporter.trace(new EasyTraceTask(KGApplication.getContext(), EasyTraceEvent.COMMENT_NAME_CLICK).setSty("视频"));
            ChildMVPlaybackFragment fragment = fragmentRef.get();
            if (fragment == null || fragment.isDestroyed)
                return;
            fragment.commentPresenter.openUserInfo(comment);
        }

        @Override
        public void onContentClick(final MVComment comment) {
            final ChildMVPlaybackFragment fragment = fragmentRef.get();
            if (fragment == null || fragment.isDestroyed)
                return;
            // The comment counts as the user's own only when logged in and the parsed id equals
            // the current user id. A null comment or empty id always gets the report option.
            boolean isOwnComment = false;
            if (comment != null && !TextUtils.isEmpty(comment.userId)) {
                long userId = NumberParser2.parseLong(comment.userId);
                if (UserPrefs.isLoggedIn()) {
                    isOwnComment = UserPrefs.getValidUserId() == userId;
                }
            } else {
                fragment.logPlayback("onContentClick comment == null");
            }
            final boolean own = isOwnComment;
            // The third option is fixed as delete or report when the dialog is built, through the
            // captured own flag.
            final String[] options =
                    {"回复", "复制", (own ? "删除" : "举报")};

            final OptionListDialog dialog = new OptionListDialog(fragment.activity);
            dialog.setTitleVisible(false);
            dialog.setItems(options);
            dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
                    switch (which) {
                        case 0: {
                            fragment.commentPresenter.replyComment(comment);
                            break;
                        }
                        case 1: {
                            fragment.commentPresenter.copyComment(comment);
                            break;
                        }
                        case 2: {
                            if (own) {
                                fragment.commentPresenter.deleteComment(comment);
                            } else {
                                fragment.commentPresenter.reportComment(comment);
                            }
                            break;
                        }
                    }
                }
            });
            dialog.show();
            // Kept so the fragment can reach the open dialog later.
            fragment.confirmDialog = dialog;
        }

        @Override
        public void onPraiseClick(MVComment comment, View bubbleView) {
            ChildMVPlaybackFragment fragment = fragmentRef.get();
            if (fragment == null || fragment.isDestroyed)
                return;
            fragment.commentPresenter.likeComment(comment);
        }
    }

    private static class WeakCommentListener implements CommentInputBar.Callback {
        private WeakReference<ChildMVPlaybackFragment> fragmentRef;

        WeakCommentListener(ChildMVPlaybackFragment fragment) {
            fragmentRef = new WeakReference<ChildMVPlaybackFragment>(fragment);
        }

        @Override
        public void onSendComment(final String content) {
            final ChildMVPlaybackFragment fragment = fragmentRef.get();
            if (fragment == null || fragment.isDestroyed)
                return;

            MvTraceUtils.traceMvClick(fragment.getCurrentMV());

            // Signed-out users get a login prompt instead. The text is not sent and the input is
            // not cleared. Accepting the prompt pauses playback before opening login.
            if (!UserPrefs.isLoggedIn()) {
                DataCallback2 loginCallback = new DataCallback2() {
                    @Override
                    public void onResult(Object data) {
                        fragment.pausePlayback();
                        NavigationUtils.startLoginFragment(fragment.getContext(), "评论");
                    }
                };
                CommentUtils.showLoginDialog(fragment.getContext(),
                        com.zaltatro.common.R.string.comment_login_before_posting, loginCallback);
                return;
            }
            // The reply target is read before the input is cleared, and clearing happens only
            // after the send call.
            final MVComment comment = fragment.commentPresenter2.getReplyTarget();
            fragment.commentPresenter.sendComment(comment, content);
            fragment.commentPresenter2.clearInput();
        }

        @Override
        public void onRequestPostComment() {
            ChildMVPlaybackFragment fragment = fragmentRef.get();
            if (fragment == null || fragment.isDestroyed)
                return;
            fragment.postComment();
        }

        @Override
        public boolean onCheckLoginBeforeComment(MotionEvent event) {
            ChildMVPlaybackFragment fragment = fragmentRef.get();
            if (fragment == null || fragment.isDestroyed)
                return false;
            // Only ACTION_DOWN is checked. Returning true consumes the touch when the login check
            // fails.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                return !fragment.checkLoginBeforeComment();
            } else {
                return false;
            }
        }
    }

    /**
     * Taps on the MV lists: the list beside the player and the full-screen MV rows (recycler
     * views) both play the tapped MV through onRecommendItemClick.
     */
    private static class WeakItemClickListener implements AdapterView.OnItemClickListener,
            KGRecyclerView.OnItemClickListener {

        private WeakReference<ChildMVPlaybackFragment> fragmentRef;

        WeakItemClickListener(ChildMVPlaybackFragment fragment) {
            fragmentRef = new WeakReference<ChildMVPlaybackFragment>(fragment);
        }

        @Override
        public void onItemClick(KGRecyclerView parent, View view, int position, long id) {
            try {
                DataCollector.getInstance().onItemClick(parent, view, position, id);
            } catch (Throwable throwable) {
            }
            handleItemClick(null, view, position, id);
        }

        @SuppressWarnings("rawtypes")
        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {
            try {
                DataCollector.getInstance().onItemClick(parent, view, position, id);
            } catch (Throwable throwable) {
            }
            handleItemClick(parent, view, position, id);

        }

        public void handleItemClick(AdapterView<?> parent, View view, int position, long id) {
            final ChildMVPlaybackFragment fragment = fragmentRef.get();
            if (fragment == null || fragment.isDestroyed)
                return;

            // Taps while offline show error 1008 and are not traced.
            if (!NetworkChecker.isAvailable()) {
                NetworkChecker.showError(1008);
                return;
            }
            StatisticsReporter.traceEvent(EasyTraceEvent.RECOMMEND_ITEM_CLICK);
            fragment.onRecommendItemClick(position);
        }
    }
    private MvLikeHelper likeHelper;
    private MvActionPresenter actionPresenter;
    protected boolean isPrepared;
    protected boolean autoPlayRequested;
    boolean wasPlaying;
    private boolean isMenuShown;
    private boolean isPlayListMode;
    private boolean playerJumpDisabled;
    protected AdapterView.OnItemClickListener listItemClickListener;

    /**
     * Static with a weak reference, so the surface holding this callback does not keep a destroyed
     * fragment alive. Every callback checks get() and isDestroyed before touching the fragment.
     */
    private static class SurfaceCallback implements SurfaceHolder.Callback {
        private WeakReference<ChildMVPlaybackFragment> fragmentRef;

        SurfaceCallback(ChildMVPlaybackFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            ChildMVPlaybackFragment.surfaceHolder = holder;
            // The holder is stored before the fragment lookup, so the static field tracks the live
            // surface even after the fragment has been collected. The soft decoder never gets a
            // display attached here.
            if (PlayerEngine.getPlayerType() != PlayerCodecs.DecodeType.SoftDeCodePlayer) {
                PlayerEngine.setDisplay(ChildMVPlaybackFragment.surfaceHolder);
            }
            DebugLog.info("BLUE", "MVPlaybackFragment surfaceCreated");
            ChildMVPlaybackFragment fragment = fragmentRef.get();
            if (fragment != null && !fragment.isDestroyed) {
                fragment.logPlayback("surfaceCreated:" + holder);
                // Resuming needs all three: auto play is allowed, the fragment was paused, and
                // playback is not running in the backend.
                if (ChildMVPlaybackFragment.sAutoPlay && fragment.isPaused && !fragment.isBackendPlay()) {
                    fragment.resumePlaybackIfNeeded();
                }
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            if (DebugLog.isEnabled()) {
                DebugLog.verbose("BLUE", "MVPlaybackFragment surfaceChanged");
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            DebugLog.info("BLUE", "MVPlaybackFragment surfaceDestroyed");
            ChildMVPlaybackFragment.surfaceHolder = null;
            if (PlayerEngine.getPlayerType() != PlayerCodecs.DecodeType.SoftDeCodePlayer) {
                PlayerEngine.setDisplay((SurfaceHolder) null);
            }
            ChildMVPlaybackFragment fragment = fragmentRef.get();
            if (fragment != null && !fragment.isDestroyed) {
                fragment.logPlayback("surfaceDestroyed");
                // A false sAutoPlay acts as a one-shot flag. The first surface teardown resets it
                // to true, saves the position and pauses, so a later teardown does nothing unless
                // it is cleared again.
                if (!ChildMVPlaybackFragment.sAutoPlay) {
                    ChildMVPlaybackFragment.sAutoPlay = true;
                    // The progress is kept only while neither isErrorHandled nor isPrepared is
                    // set; otherwise the earlier savedPosition stays.
                    if (!fragment.isErrorHandled && !fragment.isPrepared) {
                        fragment.savedPosition = fragment.getPlayProgress();
                    }
                    if (DebugLog.enabled) {
                        DebugLog.log("ChildMVPlaybackFragment", "surfaceDestroyed handle, savePosition:" + fragment.savedPosition);
                    }
                    // Backend playback keeps running without a surface, so only foreground
                    // playback is paused.
                    if (PlayerEngine.isPlaying() && !fragment.isBackendPlay()) {
                        fragment.pauseMV();
                    }
                }
            }
        }
    }

    public static class PlayerControlListener implements View.OnClickListener {
        private WeakReference<ChildMVPlaybackFragment> fragmentRef;

        PlayerControlListener(ChildMVPlaybackFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        public void handleControlClick(View view) {
            ChildMVPlaybackFragment fragment = fragmentRef.get();
            if (fragment != null && !fragment.isDestroyed) {
                int id = view.getId();
                if (id == R.id.f5k || id == R.id.mq) {
                    // While downloading, a missing connection shows the load error before the
                    // general offline check runs.
                    if (fragment.isDownloading && !DisplayUtils.isNetworkConnected(fragment.activity)) {
                        fragment.showErrorView(R.string.c1l);
                        return;
                    }
                    if (!EnvManager.isOnline()) {
                        DisplayUtils.showOfflineToast(fragment.getContext());
                        return;
                    }
                    fragment.initAdRequest();
                    fragment.updatePlayState();
                } else if (id == R.id.d6h) {
                    fragment.startApmPlayMV();
                    fragment.replayMV();
                } else if (id == R.id.cn6) {
                    // This folds 0 and 1 to 0 and any value of 2 or more to 2. For example, 1
                    // becomes 0 and 3 becomes 2.
                    fragment.playState = fragment.playState < 2 ? 0 : 2;
                    fragment.updatePlayState();
                    if (!fragment.isLoading && !fragment.isPlaying) {
                        fragment.autoPlayRequested = true;
                        fragment.isBuffering = true;
                    }
                    fragment.showMediaControlsDefault();
                } else if (id == R.id.f5m) {
                    // isAudioOnly follows whether the engine is playing at the moment of the
                    // click, not the previous flag.
                    if (PlayerEngine.isPlaying()) {
                        fragment.isAudioOnly = true;
                        fragment.playIcon.setImageResource(R.drawable.du5);
                    } else {
                        fragment.isAudioOnly = false;
                        fragment.playIcon.setImageResource(R.drawable.du4);
                    }
                    fragment.playState = fragment.playState < 2 ? 0 : 2;
                    fragment.updatePlayState();
                    if (!fragment.isLoading && !fragment.isPlaying) {
                        fragment.autoPlayRequested = true;
                        fragment.isBuffering = true;
                    }
                    fragment.showMediaControlsDefault();
                } else if (id == R.id.f5n) {
                    StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), StatisticsKeys.NEXT_CLICK));
                    // At the last index, the next button never moves forward in place. In playlist
                    // mode, or with an empty alternateList, it only shows a toast. Otherwise, when
                    // the network is available, it refreshes the list and restarts at 0; without a
                    // network it does nothing. playlist and alternateList must be non-null here.
                    if (fragment.currentIndex == fragment.playlist.size() - 1) {
                        if (fragment.isPlayListMode) {
                            fragment.showToast("\u5df2\u662f\u6700\u540e\u4e00\u9996");
                        } else if (fragment.alternateList.size() <= 0) {
                            fragment.showToast("\u5df2\u662f\u6700\u540e\u4e00\u9996");
                        } else if (DisplayUtils.isNetworkAvailable()) {
                            fragment.refreshRecommendList();
                            fragment.currentIndex = 0;
                            fragment.playMVAt(0, false, false);
                        }
                        fragment.showMediaControlsDefault();
                        return;
                    }
                    // previousIndex and currentIndex change before the bounds check, so they stay
                    // moved even when nothing is played.
                    fragment.previousIndex = fragment.currentIndex;
                    fragment.currentIndex = fragment.currentIndex + 1;
                    if (fragment.currentIndex >= 0 && fragment.currentIndex < fragment.playlist.size()) {
                        fragment.playMVAt(fragment.currentIndex, false, false);
                    } else if (fragment.currentIndex <= 0 || fragment.currentIndex < fragment.playlist.size()) {
                        return;
                    } else {
                        fragment.showToast("\u5df2\u662f\u6700\u540e\u4e00\u9996");
                    }
                    fragment.showMediaControlsDefault();
                } else {
                    if (id == R.id.f5l) {
                        // There is nothing before index 0. The index is decremented first, and it
                        // is then still checked against the upper bound in case the list has
                        // shrunk.
                        if (fragment.currentIndex <= 0) {
                            return;
                        }
                        fragment.previousIndex = fragment.currentIndex;
                        fragment.currentIndex = fragment.currentIndex - 1;
                        if (fragment.currentIndex >= fragment.playlist.size()) {
                            return;
                        }
                        fragment.playMVAt(fragment.currentIndex, false, false);
                        fragment.showMediaControlsDefault();
                    } else if (id == R.id.cnn) {
                        if (DebugLog.enabled) {
                            DebugLog.debug("BLUE", "vol popup clicked");
                        }
                        // The popup is built once and reused, and the same button toggles it open
                        // and closed.
                        if (fragment.volumePopup == null) {
                            fragment.volumePopup = new MvVolumePopup(fragment.activity, fragment.volumeDismissListener);
                        }
                        if (fragment.volumePopup.isShowing()) {
                            if (DebugLog.enabled) {
                                DebugLog.debug("BLUE", "vol pop dismiss");
                            }
                            fragment.volumePopup.dismiss();
                        } else {
                            fragment.showVolumePopup(false);
                        }
                    } else {
                        if (id == R.id.cnh) {
                            // A play request is recorded only when nothing is playing or loading,
                            // so a click during loading does not queue a second start.
                            if (!PlayerEngine.isPlaying() && !fragment.isLoading && !fragment.isPlaying) {
                                fragment.autoPlayRequested = true;
                                fragment.isBuffering = true;
                            }
                            if (fragment.isMVPlaying()) {
                                fragment.mPlayHelper.pause();
                                fragment.mPlayHelper.resume();
                            }
                            // This is read after the helper's pause and resume, so it reflects the
                            // engine state after them.
                            fragment.wasPlaying = PlayerEngine.isPlaying();
                            fragment.updatePlayState();
                            StatisticsReporter.report(new EasyTraceTask(fragment.activity, EasyTraceEvent.MV_PLAY_CLICK));
                            fragment.showMediaControlsDefault();
                        } else if (id == R.id.f5t) {
                            // 8 is View.GONE. The clicked view's tag must hold an AudioQuality, or
                            // the cast throws.
                            fragment.infoLayout.setVisibility(View.GONE);
                            fragment.onQualityItemClick((AudioQuality) view.getTag());
                        } else if (id == R.id.cfr) {
                            fragment.onFavoriteClick(view);
                        } else if (id == R.id.l2) {
                            fragment.exitPage();
                        } else if (id == R.id.cni) {
                            fragment.onCommentClick(view);
                        } else if (id == R.id.f5u) {
                            fragment.showQualityMenu(view);
                        } else if (id == R.id.a6x) {
                            // The share URL and a source key of "<mvId>:4" are attached only when
                            // the URL is non-empty. For example, mvId 123 gives "123:4". Otherwise
                            // a bare event is sent.
                            if (fragment.currentMV != null && !TextUtils.isEmpty(fragment.currentMV.getShareUrl())) {
                                StatisticsReporter.report(new com.zaltatro.common.statistics.trace.task.ShareTraceTask(KGApplication.getContext(), EasyTraceEvent.MV_ACTION).setShareUrl(fragment.currentMV.getShareUrl())
                                        .setExtra(fragment.currentMV.getMvId() + ":4").setIvar3("下载"));
                            } else {
                                StatisticsReporter.report(new EasyTraceTask(EasyTraceEvent.MV_ACTION).setIvar3("下载"));
                            }
                            if (fragment.commentListView != null) {
                                fragment.commentListView.setVisibility(View.GONE);
                            }
                            fragment.onDownloadClick(view);
                        } else {
                            // The ids l_c and f5p share the trace-and-navigate branch below, and
                            // every other id goes through this chain.
                            if (id != R.id.l_c && id != R.id.f5p) {
                                if (id == R.id.n8) {
                                    if (fragment.currentMV != null && !TextUtils.isEmpty(fragment.currentMV.getShareUrl())) {
                                        StatisticsReporter.report(new com.zaltatro.common.statistics.trace.task.ShareTraceTask(KGApplication.getContext(), EasyTraceEvent.MV_ACTION).setShareUrl(fragment.currentMV.getShareUrl())
                                                .setExtra(fragment.currentMV.getMvId() + ":4").setIvar4("分享"));
                                    } else {
                                        StatisticsReporter.report(new EasyTraceTask(EasyTraceEvent.MV_ACTION).setIvar4("分享"));
                                    }
                                    fragment.onShareClick(view);
                                } else if (id == R.id.f4t) {
                                    // Repeated taps are throttled to 500 ms, and liking needs a
                                    // logged-in user.
                                    DisplayUtils.throttleClick(view, 500);
                                    if (!fragment.checkLogin(true, "\u8d5e")) {
                                        return;
                                    }
                                    if (fragment.actionPresenter != null && fragment.currentMV != null) {
                                        // The record is saved only when the MV is not yet liked,
                                        // that is, when this tap likes it.
                                        if (!fragment.likeHelper.isLiked()) {
                                            MV mv = fragment.currentMV;
                                            if (mv != null) {
                                                VideoFullPlayMatcher.saveRecord(4, mv.getMvId(), mv.getSingerName(), mv.getSourceName());
                                            }
                                        }
                                        // notifyLiked is sent on every tap, whether the tap likes
                                        // or unlikes.
                                        fragment.actionPresenter.notifyLiked(String.valueOf(fragment.currentMV.getMvId()));
                                    }
                                    if (fragment.likeHelper != null) {
                                        // toggleLike runs before getLikeState, so the posted event
                                        // carries the new state.
                                        fragment.likeHelper.toggleLike();
                                        EventBus.getDefault().post(new MvFavoriteEvent(fragment.currentMV.getMvId(), fragment.likeHelper.getLikeState()));
                                    }
                                } else if (id == R.id.f4z) {
                                    StatisticsReporter.report(new EasyTraceTask(EasyTraceEvent.MV_ACTION).setIvar5("关注"));
                                    long userId = fragment.getRelatedPlayId();
                                    int singerId = fragment.getSingleRelatedId();
                                    MV mv = fragment.currentMV;
                                    if (mv != null) {
                                        VideoFullPlayMatcher.saveRecord(7, mv.getMvId(), mv.getSingerName(), mv.getSourceName());
                                    }
                                    // A related user id wins over a singer id. When neither is
                                    // positive, nothing is followed, but the trace and record are
                                    // still saved.
                                    if (userId > 0L) {
                                        fragment.actionPresenter.followUser(userId);
                                    } else if (singerId > 0) {
                                        fragment.actionPresenter.followSinger(singerId);
                                    }
                                    if (DebugLog.enabled) {
                                        DebugLog.log("ChildMVPlaybackFragment", "Follow button clicked, userId:" + userId + " singerId:" + singerId);
                                    }
                                } else if (id == R.id.f5q) {
                                    fragment.showMoreMenu(view);
                                } else if (id == R.id.f5r) {
                                    fragment.openFeedback();
                                } else if (id == R.id.ml) {
                                    if (!DisplayUtils.checkNetwork(fragment.getContext())) {
                                        return;
                                    }
                                    fragment.reloadComments();
                                }
                            } else {
                                if (!DisplayUtils.checkNetwork(fragment.getContext())) {
                                    return;
                                }
                                if (fragment.playerJumpDisabled || fragment.getCurrentMV() == null) {
                                    return;
                                }
                                int mvId = fragment.getCurrentMV().getMvId();
                                // The duration is truncated to whole seconds, and
                                // getBufferProgress is treated as parts per thousand. For example,
                                // a duration of 200000 ms with a progress of 250 gives 200 s and
                                // 0.25 × 200 = 50 s.
                                int durationSec = fragment.getDuration() / 1000;
                                int progressSec = (int) (fragment.getBufferProgress() / 1000.0F * durationSec);
                                EasyTraceEvent defaultEvent = EasyTraceEvent.MV_PROGRESS;
                                // The id f5p reports the alternate event, and l_c reports the
                                // default one.
                                EasyTraceEvent traceEvent = id == R.id.f5p ? EasyTraceEvent.MV_PROGRESS_ALT : defaultEvent;
                                StatisticsReporter.report(new EasyTraceTask(traceEvent).setIvar1(String.valueOf(mvId))
                                        .setIvarr2(durationSec + "\u79d2")
                                        .setIvar3(progressSec + "\u79d2")
                                        .setSvar1("\u65e0"));
                                fragment.navigateToPlayer();
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void onClick(View view) {
            // Failures in click collection are swallowed, so the control action always runs.
            try {
                DataCollector.getInstance().recordClick(view);
            } catch (Throwable throwable) {
            }
            this.handleControlClick(view);
        }
    }

    /**
     * The adapter, its layout manager and its item listener are set up on the first open only, and
     * the data is replaced on every open. setCurrentId is applied only at creation, and currentMV
     * must be non-null then.
     */
    public static class PlaylistToggleListener implements View.OnClickListener {
        private WeakReference<ChildMVPlaybackFragment> fragmentRef;

        PlaylistToggleListener(ChildMVPlaybackFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        public void handleClick(View view) {
            ChildMVPlaybackFragment fragment = fragmentRef.get();
            if (fragment != null && !fragment.isDestroyed) {
                fragment.setControlsVisibility(false);
                fragment.playerPanel.setVisibility(View.VISIBLE);
                // The count text always shows the current playlist size, in either mode.
                fragment.countText.setText((fragment.isPlayListMode ? "播放列表(" : "推荐列表(") + fragment.playlist.size() + ")");
                if (fragment.mvAdapter == null) {
                    fragment.mvAdapter = new MvAdapter2(fragment.getActivity());
                    fragment.mvAdapter.setCurrentId(fragment.currentMV.getMvId());
                    KGLinearLayoutManager layoutManager = new KGLinearLayoutManager(fragment.getActivity());
                    layoutManager.setOrientation(0);
                    fragment.recyclerView.setLayoutManager(layoutManager);
                    fragment.recyclerView.setAdapter(fragment.mvAdapter);
                    fragment.recyclerView.setOnItemClickListener(fragment.mItemClickListener);
                }
                fragment.mvAdapter.setData(fragment.playlist);
                fragment.mvAdapter.notifyDataSetChanged();
                StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), StatisticsKeys.PLAYLIST_TOGGLE));
            }
        }

        @Override
        public void onClick(View view) {
            try {
                DataCollector.getInstance().recordClick(view);
            } catch (Throwable throwable) {
            }
            this.handleClick(view);
        }
    }

	/**
	 * Drives GL drawing only while the soft-decode player is active; other player types ignore
	 * these callbacks.
	 */
	private static class GLRenderer implements GLSurfaceView.Renderer {
		GLRenderer(ChildMVPlaybackFragment clazz)
		{
			if (DebugLog.isDebug) {
				DebugLog.debug("ChildMVPlaybackFragment", "GLVideoView: init:" + clazz);
			}
		}

		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config)
		{
			if (DebugLog.isDebug) {
				DebugLog.debug("ChildMVPlaybackFragment", "GLVideoView: surfaceCreated:" + gl);
			}
			// Kept in a static field, so it outlives any single fragment instance.
			glContext = gl;
			if (PlayerEngine.getPlayerType() == PlayerCodecs.DecodeType.SoftDeCodePlayer) {
				PlayerEngine.onSurfaceCreated(gl);
			}
		}

		@Override
		public void onSurfaceChanged(GL10 gl, int width, int height)
		{
			if (DebugLog.isDebug) {
				DebugLog.debug("ChildMVPlaybackFragment", "GLVideoView: onSurfaceChanged");
			}
			if (PlayerEngine.getPlayerType() == PlayerCodecs.DecodeType.SoftDeCodePlayer) {
				// Viewport follows the surface size on every change.
				PlayerEngine.setViewport(0, 0, width, height);
			}
		}

		@Override
		public void onDrawFrame(GL10 gl)
		{
			if (PlayerEngine.getPlayerType() == PlayerCodecs.DecodeType.SoftDeCodePlayer) {
				PlayerEngine.drawFrame();
			}
		}
	}

 	public static class SeekBarListener
			implements SeekBar.OnSeekBarChangeListener
	{
 		private WeakReference<ChildMVPlaybackFragment> fragmentRef;
 		SeekBarListener(ChildMVPlaybackFragment clazz) {
			fragmentRef = new WeakReference<>(clazz);
		}

		long duration;
		private long seekTarget = -1L;

		@Override
		public void onStartTrackingTouch(SeekBar seekBar)
		{
			ChildMVPlaybackFragment clazz = fragmentRef.get();
			if (clazz == null || clazz.isDestroyed) {
				return;
			}

			if (DebugLog.isDebug) {
				DebugLog.info("BLUE", "onStartTrackingTouch");
			}
			clazz.onProgressUpdate(3600000);
			// Duration is read once per drag so every progress change in it scales against the
			// same value.
			this.duration = PlayerEngine.getDuration();
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
		{
			ChildMVPlaybackFragment clazz = fragmentRef.get();
			if (clazz == null || clazz.isDestroyed) {
				return;
			}

			if (!fromUser) {
				return;
			}

			// Static flag marking that a user drag moved the bar; onStopTrackingTouch only seeks
			// when it is set.
			mvLoaded = true;
			// True only while a drag is in progress; cleared in onStopTrackingTouch.
			clazz.isDestroyed3 = true;
			// Without network, a position the helper rejects is replaced by one it offers.
			if (!NetworkUtils.isNetworkAvailable(clazz.activity))
			{
				if (clazz.adEventHandler != null) {
					MvDownloadEventHandler helper = clazz.adEventHandler;
					// The seek bar runs 0..1000, so dividing by 10 gives the percent the helper
					// checks, e.g. progress 455 gives 45.
					int i = progress / 10;
					if (!helper.canSeekTo(i))
					{
						if (DebugLog.isDebug) {
							DebugLog.debug("BLUE", "can't seek to " + progress);
						}
						if (clazz.adEventHandler == null) {
							return;
						}
						int curPosition = clazz.getPlayProgress();
						int duration = clazz.getDuration();
						if ((curPosition < 0) || (duration <= 0)) {
							return;
						}
						// Integer percent of the current position, e.g. 90000 of 240000 gives 37.
						int curProgress = curPosition * 100 / duration;
						// Offline seek correction: the returned percent is scaled back to
						// milliseconds, e.g. duration 200000 with percent 30 gives 6000000 / 100 =
						// 60000.
						this.seekTarget = (duration * clazz.adEventHandler.findSeekPercent(i, curProgress));
						this.seekTarget /= 100L;
						if (this.seekTarget < 0L) {
							this.seekTarget = curProgress;
						}
						if (DebugLog.isDebug) {
							DebugLog.debug("BLUE", "seek modify to " + this.seekTarget + ", duration is " + duration);
						}
						return;
					}
				}
			}

			// Maps the 0..1000 bar onto the duration captured at drag start, e.g. duration 240000
			// with progress 250 gives 60000.
			this.seekTarget = (this.duration * progress / 1000L);
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar)
		{
			ChildMVPlaybackFragment clazz = fragmentRef.get();
			if (clazz == null || clazz.isDestroyed) {
				return;
			}

			if (DebugLog.isDebug) {
				DebugLog.info("BLUE", "40017 onStopTrackingTouch: fromTouch: " + mvLoaded);
			}
			// A touch that never changed progress from the user sends no seek.
			if (!mvLoaded) {
				return;
			}

			if ((!clazz.isLoading) && (!clazz.isPlaying))
			{
				if (DebugLog.isDebug) {
					DebugLog.info("BLUE", "40017 onStopTrackingTouch setBufferStartTime");
				}
				clazz.bufferEndElapsed = SystemClock.elapsedRealtime();
				clazz.startBufferMonitor("onStopTrackingTouch", false);
			}

			// Removing pending instruction 2 first leaves only the latest seek queued.
			clazz.getAdHandler().removeInstructions(2);
			Instruction instruction = Instruction.obtain();
			instruction.what = 2;
			instruction.arg1 = ((int)this.seekTarget);
			clazz.getAdHandler().sendInstruction(instruction);
			// The duration check avoids division by zero; the percent reported is e.g. 60000 * 100
			// / 240000 = 25.
			if ((clazz.adEventHandler != null) && (NetworkUtils.isNetworkAvailable(clazz.activity)) && (this.duration > 0L)) {
				clazz.adEventHandler.onSeekTo((int)(this.seekTarget * 100L / this.duration));
			}

			clazz.isDestroyed3 = false;
			// Reset so the next drag starts with no target and the flag cleared.
			this.seekTarget = -1L;
			mvLoaded = false;
			if (clazz.resumed)
			{
				clazz.onFragmentResume2();
				if (clazz.rankView != null) {
					// 8 is View.GONE.
					clazz.rankView.setVisibility(View.GONE);
				}
				clazz.retryCount = clazz.getPlayProgress();
				clazz.autoSkipAd = false;
			}
			clazz.showMediaControlsDefault();
		}
	}
	protected boolean resumed;
	private final int mConfigValue;

    /** Shows or hides the player's bottom control bar. */
    private void showBottomBar(boolean show) {
        if (bottomBar != null) {
            bottomBar.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /** Lets the screen turn with the device again (the counterpart of disableOrientationListener). */
    private void enableSensorRotation() {
        if (mOrientationListener != null && mOrientationListener.canDetectOrientation()) {
            mOrientationListener.enable();
        }
    }
}
