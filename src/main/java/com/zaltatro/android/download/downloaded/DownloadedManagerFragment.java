/*
 * Shows the list of finished downloads and drives playback, deletion, multi-select, cloud upload,
 * karaoke, ringtone, sharing and quality upgrade from it. onFragmentInit posts message 11 to
 * DownloadHandler on the work looper. There onTasksLoaded fills the shared DownloadState with the
 * pending tasks, the downloaded tasks and their KGFiles, then posts progress message 3.
 * ProgressHandler waits until the views are bound, then builds the adapter through reportPageStat
 * and initAdapter. After that, broadcasts, EventBus events and download-engine callbacks feed
 * refreshList, which throttles reloads into DownloadHandler message 6, and finished reloads come
 * back through refreshListUI as progress message 1. All three handlers hold the fragment weakly
 * and drop messages once it is gone or no longer alive, so work queued after teardown does
 * nothing.
 */
package com.zaltatro.android.download.downloaded;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.app.ActivityLauncher;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.common.comment.helper.CommentHelper;
import com.zaltatro.android.app.player.entity.PlaySource;
import com.zaltatro.android.app.player.sv.MvPlayHelper;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.netmusic.report.PageLoadReporter;
import com.zaltatro.android.audiobook.asset.download.utils.FileIdCollector;
import com.zaltatro.android.common.adapter.CommentListCallback;
import com.zaltatro.android.common.config.AppConfig;
import com.zaltatro.android.common.delegate.EncryptSongBarDelegate;
import com.zaltatro.android.common.delegate.RecyclerEditModeDelegate;
import com.zaltatro.android.common.delegate.RecyclerViewDelegate;
import com.zaltatro.android.common.delegate.TitleDelegate;
import com.zaltatro.android.common.delegate.cloud.CloudBackUpBarEvent;
import com.zaltatro.android.common.delegate.cloud.MusicCloudBackUpDelegate;
import com.zaltatro.android.common.entity.AccompanimentInfo;
import com.zaltatro.android.common.entity.CloudMusicItem;
import com.zaltatro.android.common.entity.DownloadTask;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGMusicForUI;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.utils.ActionSheetHelper;
import com.zaltatro.android.common.utils.ActionSheetHelper.ActionSheetCallback;
import com.zaltatro.android.common.utils.ConfirmDialogHelper;
import com.zaltatro.android.common.utils.AnimationHelper;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.common.widget.FavImageView;
import com.zaltatro.android.common.widget.FragmentWidgets;
import com.zaltatro.android.download.DownloadErrorChecker;
import com.zaltatro.android.download.DownloadFileValidator;
import com.zaltatro.android.download.DownloadManagerBaseFragment;
import com.zaltatro.android.download.DownloadManagerFragment;
import com.zaltatro.android.download.DownloadRefresher;
import com.zaltatro.android.download.DownloadResult;
import com.zaltatro.android.download.DownloadTipHelper;
import com.zaltatro.android.download.FavSongDownloader;
import com.zaltatro.android.download.event.DownloadFileCheckEvent;
import com.zaltatro.android.download.presenter.DownloadContract;
import com.zaltatro.android.download.presenter.DownloadPresenter;
import com.zaltatro.android.download.state.DownloadActionHelper;
import com.zaltatro.android.download.state.DownloadListView;
import com.zaltatro.android.download.state.DownloadState;
import com.zaltatro.android.download.stat.DownloadTraceModel;
import com.zaltatro.android.kuqun.KuqunUtils;
import com.zaltatro.android.musiccloud.bean.CloudChangeEvent;
import com.zaltatro.android.musiccloud.bean.CloudRefreshEvent;
import com.zaltatro.android.musiccloud.ui.MusicCloudLocalUploadFragment;
import com.zaltatro.android.mv.MvBatchDownloader;
import com.zaltatro.android.mymusic.LocalAudioView;
import com.zaltatro.android.mymusic.MyMusicUtils;
import com.zaltatro.android.mymusic.RecommendManager;
import com.zaltatro.android.mymusic.localmusic.invalid.AbsInvalidMusicFragment;
import com.zaltatro.android.mymusic.localmusic.invalid.DownloadInvalidMusicFragment;
import com.zaltatro.android.mymusic.localmusic.invalid.InvalidMusicEvent;
import com.zaltatro.android.mymusic.playlist.EncryptedMusicChecker;
import com.zaltatro.android.netmusic.GoHotUtil;
import com.zaltatro.android.netmusic.bills.localplaying.CloudMusicSyncController;
import com.zaltatro.android.netmusic.loader.NetMusicLoader;
import com.zaltatro.android.netmusic.loader.NetMusicCallback;
import com.zaltatro.android.netmusic.search.SongSourceCache;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.skin.widget.SkinAlphaTextView;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.business.unicom.entity.UnicomNotifyEvent;
import com.zaltatro.common.constant.DownloadPaths;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.entity.QualityLevel;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.fee.request.mv.MvFeeRequester;
import com.zaltatro.common.filemanager.DownloadListenerHolder;
import com.zaltatro.common.filemanager.downloadengine.entity.DownloadStatistics;
import com.zaltatro.common.filemanager.entity.FileHolderFactory;
import com.zaltatro.common.filemanager.entity.FileHolderType;
import com.zaltatro.common.filemanager.entity.KGDownloadingInfo;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.query.FileQuery;
import com.zaltatro.common.filemanager.service.download.DownloadManager2;
import com.zaltatro.common.module.CrashReporter;
import com.zaltatro.common.module.ModuleInfo;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.prefs.AudioEffectPreferences;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.CurrentUserIdProvider;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DeviceUtil;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FavTagHelper;
import com.zaltatro.common.utils.RoomEnterUtil;
import com.zaltatro.common.widget.button.KGCommonButton;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import com.zaltatro.framework.database.DownloadTaskDao;
import com.zaltatro.framework.database.KGMusicDao;
import com.zaltatro.framework.database.LocalMusicDao;
import com.zaltatro.framework.database.PlaylistSongDao;
import com.zaltatro.framework.musicfees.MusicFeesBuySuccessEvent;
import com.zaltatro.framework.musicfees.ringtone.RingtoneSetter;
import com.zaltatro.framework.mymusic.cloudtool.CloudFavTraceModel;
import com.zaltatro.framework.mymusic.cloudtool.CloudMusicModel;
import com.zaltatro.common.musicfees2.MusicFeesLauncher;
import com.zaltatro.framework.mymusic.cloudtool.CloudMusicUtil;
import com.zaltatro.framework.mymusic.cloudtool.CloudPlaylistManager2;
import com.zaltatro.framework.mymusic.cloudtool.FixMusicManager;
import com.zaltatro.framework.scan.ScanUtil;
import com.zaltatro.framework.service.accompany.AccompanimentRequest;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.setting.comment.PlayModeSetting;
import com.zaltatro.framework.setting.comment.SettingPreferences;
import com.zaltatro.framework.share.common.ShareUtils;
import com.zaltatro.framework.share.entity.ShareSong;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.DownloadTraceTypes;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.framework.statistics.easytrace.task.MenuItemTrace;
import com.zaltatro.framework.statistics.kpi.entity.KpiEvent;
import com.zaltatro.framework.statistics.source.SourcePathTracer;
import com.zaltatro.ktv.framework.common.sign.CommonUtil;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * The fragment implements the presenter view, the download list view, the recommendation callbacks
 * and the recycler item listener, so DownloadPresenter, DownloadActionHelper, RecommendManager and
 * the recycler view all call back into this one object.
 */
@FragmentId(a = 819546328)
public class DownloadedManagerFragment extends DownloadManagerBaseFragment implements View.OnClickListener, TitleDelegate.OnTitleClickListener2, DownloadContract.ContractView, DownloadListView, LocalAudioView.LocalRecViewClickListener, RecommendManager.RecCallback, KGRecyclerView.OnItemClickListener {
    /**
     * Log tag for the load timing in getDownloadedTasks; initAdapter also passes it to FavTagInfo.
     */
    private static String TAG = "DownloadManagerFragment";
    /**
     * Set by startAllDownloads under the adapter lock and read later by the runnable it posts;
     * each start-all call overwrites it, so the runnable uses whichever result was built last.
     */
    DownloadResult downloadController;
    /**
     * Created in onFragmentInit on getWorkLooper(); refreshList checks it for null, so refresh
     * requests made before onFragmentInit are dropped rather than queued.
     */
    private DownloadHandler handler;
    /**
     * Receives results for the UI side: 1 shows loading, 3 dismisses it, 5 plays clickedFile, 6
     * reports an upgrade result, 7 a karaoke lookup, 8 the one-key flag and 9 the scroll-listener
     * nudge.
     */
    private UiHandler uiHandler = null;
    /**
     * Written by the insert-play menu item before its animation and read by UI message 5 100 ms
     * after the animation ends; it keeps its old value when state.fileById is null or empty.
     */
    private KGFile clickedFile;
    /**
     * Created lazily by progress message 4 and reused on every re-registration; onDestroyView and
     * removeDownloadingTasks remove it from DownloadManager2.
     */
    private FileListener fileListener;
    /**
     * Built at field initialisation, so it exists before onFragmentInit and can take messages 3
     * and 4 at any time.
     */
    private ProgressHandler progressHandler = new ProgressHandler(this);
    /**
     * Holds the ProgressCallback last registered by progress message 4 for both the song and MV
     * holder types, so onDestroyView can unregister that same object.
     */
    private DownloadListenerHolder progressListener;
    /**
     * Created in loadLocalRec and nulled in onDestroyView; every use outside those paths checks it
     * for null or runs only while the recommendation source is 1.
     */
    private LocalAudioView localRecView;
    /**
     * Set to true once by loadLocalRec and not cleared anywhere in this class, so the
     * recommendation footer is created at most once per fragment instance.
     */
    private boolean localRecAdded = false;
    /**
     * The latest recommendation result from onRecResult; e_ branches on its getState() value of 1
     * or 0, and onFragmentResume traces that value.
     */
    private MyMusicUtils.MvActionListener localRecInfo;
    private View recFooterView;
    private View emptyView;
    private View contentView;
    private KGRecyclerView recyclerView;
    private View listContainer;
    private View backView;
    private View editBar;
    private View multiSelectHint;
    private SkinAlphaTextView playAllText;
    private DownloadedSongAdapter adapter;
    private TextView editModeHeader;
    private ImageView moreIcon;
    private View editModeButton;
    private View batchDownloadView;
    /**
     * Static, so it is shared by every instance; while it is true, checkOneKeyStart and UI message
     * 8 return at once.
     */
    private static boolean oneKeyChecked;
    /**
     * Written only by UI message 8 from its arg1; A() and checkOneKeyStart(false) act only while
     * it is true.
     */
    private boolean oneKeyVisible = false;
    /**
     * Makes download-tip message 8 go out once after a login; initAdapter sets it too when
     * UserPrefs.u() already holds at first load.
     */
    private boolean loginHandled;
    private CloudMusicSyncController billsHelper;
    /**
     * -1 means no count has been seen yet; checkInvalidMusic stores the first count without
     * posting, so only later changes produce an InvalidMusicEvent.
     */
    private int lastListSize = -1;
    private ImageView checkIcon;
    /**
     * Guards initTitleAndReceiver against running twice per view. Progress messages 3 and 4 keep
     * rescheduling themselves until it is true, and onDestroyView resets it.
     */
    private boolean viewsInitialized = false;
    /**
     * Lets reportPageStat send the page-load report once per fragment instance, even though it
     * runs on every load.
     */
    private boolean statReported = false;
    /**
     * Mirrors setUserVisibleHint and is returned to the encrypted-song bar through callback d().
     */
    private boolean visibleToUser = true;
    /**
     * When a login-success broadcast arrives with this set, the download history page is opened
     * and the flag is cleared. A login-activity-finish broadcast with UserPrefs.u() still false
     * also clears it.
     */
    protected boolean pendingNavigation = false;
    /**
     * Presenter created in onViewCreated and detached in onDestroy; DownloadHandler messages 1 and
     * 13 call startCheck only when it is non-null.
     */
    private DownloadContract.Presenter taskListener;
    /**
     * While true, the download_list_refresh broadcast is ignored; UI message 3 sets it back to
     * false.
     */
    private boolean refreshPending;

    /**
     * Guards downloadRunning together with the delayed message 2 posted by the all_download_stop
     * broadcast.
     */
    private final Object lock = new Object();

    /**
     * Cleared under lock by the all_download_stop broadcast and set again when
     * removeDownloadingTasks starts a delete.
     */
    private boolean downloadRunning = true;
    /**
     * Re-entry guard for removeDownloadingTasks; it is set and cleared within one call on the work
     * looper.
     */
    private boolean deleting;

    /**
     * Starts at construction time, so refreshList calls within the first second that pass no force
     * flag are delayed by 1.5 s.
     */
    private long lastRefreshTime = System.currentTimeMillis();

    /**
     * Shared with DownloadActionHelper. It holds pendingTasks, selectedTasks, fileById, pathList,
     * selectedIds and the pay caches, and it is read from the work looper, the UI thread and
     * binder callbacks; pathList is touched only under state.lock.
     */
    private DownloadState state = new DownloadState();

    /**
     * The helper receives this fragment in two roles and the same DownloadState, so its reads and
     * writes share the fields above.
     */
    private DownloadActionHelper downloadHelper = new DownloadActionHelper(this, state, this);

    @Override
    public void onFragmentInit() {
        // Both handlers are created before the first post; the progress handler already exists
        // because it is built at field initialisation.
        uiHandler = new UiHandler(this);
        handler = new DownloadHandler(getWorkLooper(), this);
        // Removing message 11 before sending it keeps at most one initial load queued if
        // onFragmentInit runs again.
        handler.removeMessages(11);
        handler.sendEmptyMessage(11);
    }

    @Override
    public void waitForFragmentFirstStart() {
        // When the parent DownloadManagerFragment has already had its first start, this child
        // marks its own first start before the base method runs.
        if (getParentFragment() instanceof DownloadManagerFragment && ((DownloadManagerFragment) getParentFragment()).isFragmentFirstStartInvoked() && !isFragmentFirstStartInvoked()) {
            setFragmentFirstStartInvoked();
        }
        super.waitForFragmentFirstStart();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The NetMusicCallback is registered under the class name, and onDestroy unregisters it
        // with the same key.
        NetMusicLoader.register(getClass().getName(), new NetMusicCallback());
    }

    /**
     * Pairs with the loader entry added in onCreate; the EventBus registration made in
     * onViewCreated is also released in onDestroyView.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        NetMusicLoader.unregister(getClass().getName());
        if (taskListener != null) {
            // The presenter exists only after onViewCreated, so a fragment destroyed without a
            // view skips the detach.
            taskListener.detachManager();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.afc, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must be bound and the receiver registered before the presenter is created, since
        // the presenter calls back into view methods that use them.
        initTitleAndReceiver();
        // Paired with the unregister in onDestroyView, so the event handlers at the end of the
        // class run only while a view exists.
        EventBus.getDefault().register(this);
        taskListener = new DownloadPresenter(this);
        getEncryptSongBarDelegate().i();
        // Created after the views exist; every lifecycle forward below checks it for null because
        // those callbacks can run before onViewCreated.
        billsHelper = new CloudMusicSyncController(this, "下载管理", new PlaySource("download_manage_page"));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing state.paused while UserPrefs.u() is false means a later login-success broadcast
        // will not take the resume branch for tasks paused earlier.
        if (!UserPrefs.u()) {
            this.state.paused = false;
        }

        if (billsHelper != null) {
            billsHelper.onResume();
        }
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();

        // Traces only when a recommendation result is showing (source 1 is set in onRecResult) and
        // its info has arrived.
        if (RecommendManager.getInstance().getRecSource() == 1 && localRecInfo != null) {
            BackgroundServiceUtil.trace(new EasyTraceTask(EasyTraceEvent.alI).setFo(getSourcePath()).setSvar1(String.valueOf(localRecInfo.getState())));
        }

        if (billsHelper != null) {
            billsHelper.onFragmentResume();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (billsHelper != null) {
            billsHelper.onActivityCreated();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (DebugLog.e) {
            DebugLog.f("TIMON", "登陆返回--->");
        }
        // Only logs before forwarding; the result itself is handled by the base class.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Turns off the id-based selection that enterEditMode switches on, so other pages do not
        // read this page's selection ids.
        EnvManager.setSeleteIsUseID(false);
        if (billsHelper != null) {
            billsHelper.onPause();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        // Lets initTitleAndReceiver run again for the next view, and makes pending progress
        // messages 3 and 4 keep waiting.
        viewsInitialized = false;
        // A static flag shared with the favourite widgets; it is reset here in case a toggle's
        // completion callback never arrives.
        FavImageView.isFavoriting = false;

        // Cancels the Rx chains from checkInvalidMusic and openInvalidMusicPage so their
        // main-thread callbacks do not run against a dead view.
        for (Subscription subscription : subscriptions) {
            if (!subscription.isUnsubscribed()) {
                subscription.unsubscribe();
            }
        }
        // Unregisters the key used in loadLocalRec, so recommendation results no longer reach
        // onRecResult.
        RecommendManager.getInstance().removeCallback("download_rec");
        if (localRecView != null) {
            localRecView.d();
            localRecView = null;
        }
        // The recommendation source lives in a shared singleton; resetting it to 0 stops later
        // checks for source 1 from touching the released localRecView.
        RecommendManager.getInstance().setRecSource(0);

        subscriptions.clear();
        for (Subscription subscription : subscriptions) {
            if (subscription != null && !subscription.isUnsubscribed()) {
                subscription.unsubscribe();
            }
        }
        subscriptions.clear();

        downloadHelper.release();
        // Must match the receiver registered in initTitleAndReceiver; after this no broadcast
        // branch runs.
        BroadcastHelper.unregisterReceiver(actionReceiver);

        EnvManager.setSeleteIsUseID(false);
        // The progress callback and file listener are registered asynchronously by message 4, so
        // each is unregistered only if registration actually happened.
        if (progressListener != null) {
            DownloadManager2.unregisterListener(FileHolderType.FILE_HOLDER_TYPE_DOWNLOAD.a(), progressListener);
            DownloadManager2.unregisterListener(FileHolderType.FILE_HOLDER_TYPE_MV_DOWNLOAD.a(), progressListener);
        }
        if (fileListener != null) {
            DownloadManager2.removeFileListener(fileListener);
        }
        // Messages 3 and 4 retry while viewsInitialized is false, which it now is, so removing
        // them stops the retry loop for this view.
        progressHandler.removeMessages(3);
        progressHandler.removeMessages(4);
        if (getMusicCloudBackUpDelegate() != null) {
            getMusicCloudBackUpDelegate().b();
        }

        downloadHelper.release();
        if (billsHelper != null) {
            billsHelper.onDestroy();
        }
    }

    /**
     * viewsInitialized makes this run once per view; ProgressHandler messages 3 and 4 wait on it.
     */
    private void initTitleAndReceiver() {
        if (viewsInitialized) {
            return;
        }
        // Set before any work so a second call during setup returns at once.
        viewsInitialized = true;
        enableDelegates();
        getTitleDelegate().setMenuButtonVisible(false);
        getTitleDelegate().setTitle(com.zaltatro.common.R.string.kg_title_download_media);
        getTitleDelegate().setSearchButtonVisible(false);

        bindViews();

        // Each action here must have a branch in actionReceiver; an action registered without one
        // is received and ignored.
        IntentFilter downloadFilter = new IntentFilter();
        downloadFilter.addAction("com.zaltatro.android.music.listchanged");
        downloadFilter.addAction("com.zaltatro.android.music.playbackend");
        downloadFilter.addAction("com.zaltatro.android.scan_over");
        downloadFilter.addAction("com.zaltatro.android.remove_audio");
        downloadFilter.addAction("com.zaltatro.android.action.download_list_refresh");
        downloadFilter.addAction("com.zaltatro.android.song.change.name.success");
        downloadFilter.addAction("com.zaltatro.android.delete_audio_over");
        downloadFilter.addAction("com.zaltatro.android.action.all_download_stop");
        downloadFilter.addAction("com.zaltatro.android.action.ACTION_DOWNLOAD_SONG_FINISH");
        downloadFilter.addAction("com.zaltatro.android.add_to_download_manager");
        downloadFilter.addAction("com.zaltatro.android.action.vip_state_change");
        downloadFilter.addAction("com.zaltatro.android.user_login_success");
        downloadFilter.addAction("action_login_activity_finish");
        downloadFilter.addAction("com.zaltatro.android.user_logout");
        downloadFilter.addAction("com.zaltatro.android.music.changeto_stopstate");
        downloadFilter.addAction("action_music_fees_buy_success");
        downloadFilter.addAction("com.zaltatro.android.action.downloadmanager_buyed_update");
        downloadFilter.addAction("com.zaltatro.android.action.downloadmanager_album_update");
        downloadFilter.addAction("com.zaltatro.android.action.music_package_state_change");
        downloadFilter.addAction("android.intent.action.cloudmusic.success");
        downloadFilter.addAction("com.zaltatro.android.cloud_music_delete_success");
        downloadFilter.addAction("com.zaltatro.android.action.myfav_fastcache_changed");
        downloadFilter.addAction("com.zaltatro.android.action.downloadmanager_lossless_all_start_sucess");
        downloadFilter.addAction("com.zaltatro.android.remove_from_download_manager");
        downloadFilter.addAction("com.zaltatro.android.action_standrad_sim_status_change");
        downloadFilter.addAction("com.zaltatro.android.action_chiannet_sim_is_changed");
        downloadFilter.addAction("com.zaltatro.android.action_unicom_proxy_tip");
        downloadFilter.addAction("com.zaltatro.android.action.local_audio_change");
        downloadFilter.addAction("com.zaltatro.android.music.avatarchanged");

        // playstatechanged only redraws rows, and metachanged only reaches the billsHelper song
        // refresh.
        downloadFilter.addAction("com.zaltatro.android.music.playstatechanged");
        downloadFilter.addAction("com.zaltatro.android.music.metachanged");

        // Registered through BroadcastHelper, so onDestroyView must release it through the same
        // helper.
        BroadcastHelper.registerReceiver(actionReceiver, downloadFilter);
        // The loading container stays up until reportPageStat calls showContentView after the
        // first task load.
        showLoadingView();

        // Same behaviour as this class's own onTitleClick: a tap on the title bar scrolls the list
        // to the top.
        getTitleDelegate().setOnTitleClickListener(new TitleDelegate.OnTitleClickListener2() {
            @Override
            public void onTitleClick(View titlebar) {
                if (getRecyclerViewDelegate() != null) {
                    getRecyclerViewDelegate().scrollToTop();
                }
            }
        });

        // The visibility listener only logs; the upload listener opens the local upload page with
        // every song preselected.
        getMusicCloudBackUpDelegate().a(new MusicCloudBackUpDelegate.VisibilityListener() {
            @Override
            public void a(boolean b) {
                if (DebugLog.e) {
                    DebugLog.f("zzm-log", "download fragment visible:" + isVisible());
                }
            }
        });
        getMusicCloudBackUpDelegate().a(new MusicCloudBackUpDelegate.UploadClickListener() {
            @Override
            public void a() {
                EasyTraceTask event = new EasyTraceTask(EasyTraceKeys.kY);
                event.setSvar1("全部上传");
                event.setFo("下载管理/选择歌曲上传");
                event.setFt("底部云盘备份条");
                StatisticsReporter.a(event);

                Bundle bundle = new Bundle();
                // selectAllKey true makes the upload page start with all local songs checked.
                bundle.putBoolean(MusicCloudLocalUploadFragment.selectAllKey, true);
                startFragment(MusicCloudLocalUploadFragment.class, bundle);
            }

            @Override
            public void b() {

            }
        });
    }

    private void enableDelegates() {
        // Each enable call must come before initDelegates(), which sets up whatever was enabled,
        // and the recycler view is taken from its delegate only after that.
        enableRxLifeDelegate();

        // Mode 2 encrypted-song bar. a() opens the invalid-music page, b() counts unavailable
        // tasks (0 before the adapter exists), d() reports visibility and e() forces a refresh.
        enableEncryptSongBarDelegate(2, new EncryptSongBarDelegate.Callback() {
            @Override
            public void a() {
                openInvalidMusicPage();
            }

            @Override
            public int b() {
                return adapter != null ? adapter.getUnavailableTasks().size() : 0;
            }

            @Override
            public boolean c() {
                return false;
            }

            @Override
            public boolean d() {
                return visibleToUser;
            }

            @Override
            public void e() {
                DownloadedManagerFragment.this.refresh(true, false);
            }

            @Override
            public View getAnchorView() {
                return null;
            }

            @Override
            public void a(boolean needVip) {

            }
        });

        enableTitleDelegate();
        // itemMenuListener is the same callback that menuItemClickCallback forwards to, so row
        // taps and popup-menu items share one handler.
        enableRecyclerViewDelegate(itemMenuListener);

        enableRecyclerEditModeDelegate(new RecyclerEditModeDelegate.EditModeListener() {
            // After filtering, select-all is checked only when the selection is non-empty and
            // equals the filtered row count; for example 5 rows with 5 selected is checked, and 0
            // rows with 0 selected is not.
            public void a(String keyword) {
                if (adapter != null) {
                    adapter.onFilterChanged(keyword);
                    boolean selectAll = EnvManager.getSelectedSize() > 0 && adapter.getDataCount() == EnvManager.getSelectedSize();
                    if (getRecyclerEditModeDelegate() != null && getRecyclerEditModeDelegate().getSelectAllCheckBox() != null) {
                        getRecyclerEditModeDelegate().getSelectAllCheckBox().setChecked(selectAll);
                    }
                }
            }

            // A null keyword clears the filter when the search closes.
            public void b() {
                if (adapter != null) {
                    adapter.onFilterChanged(null);
                }
            }

            @Override
            public void onSelectAllChanged(boolean selectAll) {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }

            // Restores the normal bar and recommendation view, then turns off id-based selection
            // so the ids stop being read as a selection.
            @Override
            public void onExitEditMode() {
                onExitMultiSelect();
                if (adapter != null) {
                    adapter.onEditModeChanged(false);
                }
                EnvManager.setSeleteIsUseID(false);
            }

        });

        enableSongSourceDelegate();
        enableMusicCloudBackUpDelegate(2);

        initDelegates();

        recyclerView = getRecyclerViewDelegate().getRecyclerView();
        // Keeps only the existing bottom padding and zeroes the left, top and right padding of the
        // list.
        getRecyclerViewDelegate().getRecyclerView().setPadding(0, 0, 0, getRecyclerViewDelegate().getRecyclerView().getPaddingBottom());
    }

    private void bindViews() {
        View megaPannel = findViewById(R.id.yz);
        // The panel is hidden as soon as the views are bound.
        megaPannel.setVisibility(View.GONE);
        listContainer = findViewById(R.id.c6p);
        contentView = findViewById(com.tencent.talvarix.R.id.content);

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) contentView.getLayoutParams();
        if (params != null) {
            // Only the margin field is changed, with no setLayoutParams call, so the bottom margin
            // applies at the next layout pass.
            params.bottomMargin = DeviceUtil.getBottomBarHeight();
        }
        // The play-all bar must be bound before the empty view, and both before showLoadingView
        // runs in initTitleAndReceiver.
        bindPlayAllViews();
        initEmptyView();
    }

    private void initEmptyView() {
        emptyView = findViewById(R.id.h8a);
        KGCommonButton emptyLinkButton = (KGCommonButton) findViewById(R.id.anr);
        View emptyPanel = findViewById(R.id.dce);
        TextView emptyContentText = (TextView) findViewById(R.id.e0c);
        emptyContentText.setText(getResources().getText(com.zaltatro.common.R.string.kg_downloaded_song_empty));
        emptyLinkButton.setVisibility(View.VISIBLE);
        emptyLinkButton.setText("发现好音乐");
        // The button goes through DataCollector first; a throw there is swallowed so the launch
        // still happens.
        emptyLinkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.a().a(v);
                } catch (Throwable e) {
                }
                ActivityLauncher.launch(DownloadedManagerFragment.this, true);
            }
        });

        // The empty panel starts hidden; showEmptyView toggles the outer emptyView instead.
        emptyPanel.setVisibility(View.GONE);
    }

    private void bindPlayAllViews() {

        backView = findViewById(R.id.c7u);
        playAllText = (SkinAlphaTextView) findViewById(R.id.fbd);
        playAllText.setAlphaEnable(true);
        playAllText.setText("播放全部");
        editBar = findViewById(R.id.gzn);
        editModeButton = findViewById(R.id.c3g);
        batchDownloadView = findViewById(R.id.c3l);
        multiSelectHint = findViewById(R.id.y_);
        recFooterView = findViewById(R.id.h8b);
        checkIcon = (ImageView) findViewById(R.id.c7i);
        editModeHeader = (TextView) findViewById(com.zaltatro.common.R.id.ic_list_common_bar_header_editmode);
        moreIcon = (ImageView) findViewById(R.id.fbf);

        // Zeroing the left margin lines the play-all label up with the back view.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) playAllText.getLayoutParams();
        layoutParams.leftMargin = 0;
        playAllText.setLayoutParams(layoutParams);

        // The check icon takes its left padding from backView and a right padding of
        // DisplayUtils.a(getContext(), 12.0F).
        checkIcon.setPadding(backView.getPaddingLeft(), checkIcon.getPaddingTop(), DisplayUtils.a(getContext(), 12.0F), checkIcon.getPaddingBottom());

        // This is the non-edit layout: the play controls and edit button are visible, the edit bar
        // and edit header are hidden, and enterEditMode changes it from there.
        backView.setVisibility(View.VISIBLE);
        playAllText.setVisibility(View.VISIBLE);
        editModeButton.setVisibility(View.VISIBLE);
        editBar.setVisibility(View.GONE);
        editModeHeader.setVisibility(View.GONE);
        moreIcon.setVisibility(View.VISIBLE);

        recFooterView.setVisibility(View.GONE);
        batchDownloadView.setVisibility(View.GONE);

        // Only these two views use the fragment as click listener; onViewClick tells them apart by
        // id.
        backView.setOnClickListener(this);
        editModeButton.setOnClickListener(this);
    }


    private void showFooter() {
        // Both footer helpers check for null because refresh paths can call them before bindViews
        // has run.
        if (recFooterView != null) {
            recFooterView.setVisibility(View.VISIBLE);
        }
    }

    private void hideFooter() {
        if (recFooterView != null) {
            recFooterView.setVisibility(View.GONE);
        }
    }

    private void checkInvalidMusic() {
        // Needs the adapter, so it is called only from progress message 1 after the adapter
        // exists.
        int size = adapter.getUnavailableTasks().size();

        if (lastListSize == -1) {
            lastListSize = size;
        }

        // While AbsInvalidMusicFragment.a() is false the stored count is not updated, so a change
        // that happened while gated still fires once the gate opens.
        if (!AbsInvalidMusicFragment.a()) {
            return;
        }
        // Example: the first call sees 3 unavailable tasks and stores 3; a later call sees 2,
        // stores 2 and posts the LocalMusic rows for those 2 file ids.
        if (lastListSize != size) {
            lastListSize = size;
            // The DB lookup runs on the io scheduler and the event is posted on the main thread;
            // errors are dropped, and the subscription is tracked so onDestroyView can cancel it.
            Subscription subscription = Observable.just("")
                    .observeOn(Schedulers.io())
                    .map(new Func1<String, ArrayList<LocalMusic>>() {
                        @Override
                        public ArrayList<LocalMusic> call(String s) {
                            ArrayList<DownloadTask> list = adapter.getUnavailableTasks();
                            ArrayList<Long> ids = new ArrayList<>();
                            for (DownloadTask task : list) {
                                // getTotalSize() supplies the file id here, as
                                // FileListener.onFailed compares it with goalFile.getFileId().
                                ids.add(task.getTotalSize());
                            }
                            return LocalMusicDao.queryByFileIds(ids);
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<ArrayList<LocalMusic>>() {
                        @Override
                        public void call(ArrayList<LocalMusic> localMusics) {
                            if (localMusics == null) {
                                return;
                            }
                            EventBus.getDefault().post(new InvalidMusicEvent(localMusics));
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {

                        }
                    });
            subscriptions.add(subscription);
        }
    }


    @Override
    public void onClick(View v) {
        // The collector is called inside its own try so a failure there never blocks the click.
        try {
            DataCollector.a().a(v);
        } catch (Throwable e) {
        }
        onViewClick(v);
    }

    @Override
    public void onItemClick(KGRecyclerView recyclerView, View view, int position, long id) {
        try {
            DataCollector.a().a(recyclerView, view, position, id);
        } catch (Throwable e) {
        }
        // Traces the tap and then plays through onItemClickPlay.
        onItemClickStat(recyclerView, view, position, id);
    }

    private View.OnClickListener refreshClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                DataCollector.a().a(v);
            } catch (Throwable e) {
            }
            // Does nothing when no downloaded list is loaded; otherwise it rereads downloaded
            // tasks from the DB on the calling thread without redrawing.
            if (state.selectedTasks == null || state.selectedTasks.size() < 1) {
                return;
            }
            state.selectedTasks = getDownloadedTasks();
        }
    };
    private View.OnClickListener noopClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

        }
    };

    /**
     * Closes edit mode when tapped.
     */
    private View.OnClickListener playAllClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                DataCollector.a().a(v);
            } catch (Throwable e) {
            }
            if (getRecyclerEditModeDelegate() != null) {
                getRecyclerEditModeDelegate().exitEditMode();
            }
        }
    };
    private View.OnClickListener handleClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            try {
                DataCollector.a().a(view);
            } catch (Throwable e) {
            }
            // Each row tags its action view with its position as an Integer; any other tag, or no
            // adapter yet, is ignored.
            Object tag = view.getTag();
            if (adapter == null || !(tag instanceof Integer)) {
                return;
            }
            DownloadTask task = adapter.getTask((Integer) tag);
            if (task != null) {
                downloadItem(task);
            }
        }
    };
    /**
     * Handles the bottom bar shown during multi-select. Id ka adds the selection to a cloud
     * playlist, mc plays it and mn deletes it; an empty selection only shows a toast and returns,
     * and every other path leaves edit mode at the end.
     */
    private FragmentWidgets.FragmentClickListener fragmentClickListener = new FragmentWidgets.FragmentClickListener() {

        @Override
        public void a() {
            noopClickListener.onClick(null);
        }

        @Override
        public void a(View i) {
            int id = i.getId();
            if (id != R.id.ka) {
                if (id != R.id.mc) {
                    if (id == R.id.mn) {
                        if (EnvManager.isSelectedEmpty()) {
                            showToast(R.string.cfi);
                            return;
                        }
                        // Ids with no task in the adapter leave a null slot in deleteFile; only
                        // found tasks contribute source URLs.
                        ArrayList<String> deletedList = new ArrayList<>();
                        long[] ids = EnvManager.getSelectedIds();
                        DownloadTask[] deleteFile = new DownloadTask[ids.length];
                        for (int j = 0; j < ids.length; j++) {
                            deleteFile[j] = adapter.findTaskById(ids[j]);
                            if (deleteFile[j] != null) {
                                deletedList.add(deleteFile[j].getSourceUrl());
                            }
                        }
                        // The URLs leave pathList under state.lock before the delete, because
                        // FileListener callbacks add to the same list from binder threads.
                        synchronized (state.lock) {
                            state.pathList.removeAll(deletedList);
                        }
                        deleteTasks(deleteFile);
                    }
                } else {
                    if (adapter == null) {
                        return;
                    }

                    if (EnvManager.isSelectedEmpty()) {
                        showToast(R.string.cfh);
                        return;
                    }

                    long[] ids = EnvManager.getSelectedIds();
                    // Sorting by list position makes the play queue follow the on-screen order
                    // rather than selection order.
                    ids = adapter.sortIdsByPosition(ids);
                    KGFile[] playId = new KGFile[ids.length];
                    for (int j = 0; j < ids.length; j++) {
                        playId[j] = DownloadManager2.getFileById(ids[j]);

                        // A file missing from DownloadManager2 leaves a null slot; found files get
                        // the downloaded source tag and the row's mime type.
                        if (playId[j] != null) {
                            playId[j].setSource(SourcePathTracer.DOWNLOADED);
                            playId[j].b(1006);
                            playId[j].n(1006);

                            DownloadTask downloadTask = adapter.findTaskById(ids[j]);
                            if (downloadTask != null) {
                                playId[j].setMimeType(downloadTask.getMimeType());
                            }
                        }
                    }
                    Initiator initiator = Initiator.a(getPageKey());
                    // Playback starts at index 0 of the sorted selection, and the selection is
                    // cleared before edit mode closes.
                    PlaybackServiceUtil.playFileList(getContext(), playId, 0, 0, initiator, getContext().getMusicFeesDelegate(), true);
                    EnvManager.clearSelectedList();
                    if (getRecyclerEditModeDelegate() != null) {
                        getRecyclerEditModeDelegate().exitEditMode();
                    }
                }
            } else {
                if (EnvManager.isSelectedEmpty()) {
                    showToast(R.string.cfd);
                    return;
                }
                long[] ids = EnvManager.getSelectedIds();
                ids = adapter.sortIdsByPosition(ids);
                List<KGMusic> musicList = new ArrayList<>();
                for (int m_l = 0; m_l < ids.length; ++m_l) {
                    DownloadTask task = adapter.findTaskById(ids[m_l]);
                    if (task != null) {
                        // getEndOffset() is the KGMusic id; rows whose music is not in the DB are
                        // left out of the upload.
                        KGMusic kgMusic = KGMusicDao.getKGMusicById(task.getEndOffset());
                        if (kgMusic != null) {
                            kgMusic.setMimeType(task.getMimeType());
                            kgMusic.setSourcePath("/下载管理");
                            kgMusic.setSourceTag(AppConfig.MODULE_DOWNLOADED);
                            musicList.add(kgMusic);
                        }
                    }
                }

                int[] pos = EnvManager.getSelectedPositions();
                // All-selected means the selected position count equals the row count; only then
                // are positions sampled down.
                boolean isAllSelected = pos.length == adapter.getDataCount();

                if (isAllSelected) {
                    pos = sampleSelectedPositions(pos);
                }

                // All selected gives ALl, otherwise exactly one gives Single and more gives Mutil.
                // For example 12 of 12 is ALl, 1 of 12 is Single and 3 of 12 is Mutil; a one-row
                // list with its row selected is ALl because that test comes first.
                DownloadTraceTypes.EasyTraceSourceType sourceType = isAllSelected ? DownloadTraceTypes.EasyTraceSourceType.ALl : (pos.length == 1 ? DownloadTraceTypes.EasyTraceSourceType.Single : DownloadTraceTypes.EasyTraceSourceType.Mutil);
                Initiator initiator = Initiator.a(getPageKey());
                CloudMusicModel model = new CloudMusicModel(true, true, null, "DownloadManagerFragment", false);
                model.setSource(sourceType);
                // The song list is passed as a SongSourceCache.Entry keyed by this class name
                // before the cloud add with playlist id -2L.
                SongSourceCache.b().a(new SongSourceCache.Entry(DownloadedManagerFragment.this.getClass().getName(), musicList));
                CloudPlaylistManager2.getInstance().addToCloud(getContext(), initiator, musicList, -2L, null, model);
            }

            // Reached after the delete and cloud branches and after any unmatched id; the play
            // branch has already exited once above.
            if (getRecyclerEditModeDelegate() != null) {
                getRecyclerEditModeDelegate().exitEditMode();
            }
        }
    };
    private CommentListCallback menuItemClickCallback = new CommentListCallback() {
        @Override
        public void onMenuItemClick(MenuItem item, int position, View view) {
            // Forwards popup-menu clicks from the adapter to the shared row callback.
            if (itemMenuListener != null) {
                itemMenuListener.onMenuItemClick(item, position, view);
            }
        }
    };
    /**
     * Public because initAdapter's callback and enableRecyclerViewDelegate both use it.
     * onItemClick goes back into the fragment, and onMenuItemClick dispatches every row popup
     * action by item id.
     */
    public RecyclerViewDelegate.Callback itemMenuListener = new RecyclerViewDelegate.Callback() {
        @Override
        public void onPositionChanged(int position) {

        }

        @Override
        public void onItemClick(KGRecyclerView parent, View view, int position, long id) {
            DownloadedManagerFragment.this.onItemClick(parent, view, position, id);
        }

        @Override
        public boolean isItemEnabled(int position) {
            return true;
        }

        @Override
        public void onMenuItemClick(MenuItem item, int position, View view) {
            // The trace is sent before the task lookup, so a menu click on a row with no task is
            // still traced.
            MenuItemTrace.b(item.getItemId(), getContext(), 8);

            final DownloadTask task = adapter.getTask(position);
            // A position that maps to no task, such as a header or footer row, ends the handler.
            if (task == null) return;

            switch (item.getItemId()) {

                case R.id.cyu:
                    openKaraoke(task);
                    break;
                case R.id.cyx: {
                    // getEndOffset() is the music id; the row is tagged with the downloaded path
                    // and module before it goes to FavTagHelper, and a missing DB row skips the
                    // action.
                    KGMusic collect = KGMusicDao.getKGMusicById(task.getEndOffset());
                    if (collect != null) {
                        collect.setSourcePath("/下载管理");
                        collect.setSourceTag(AppConfig.MODULE_DOWNLOADED);
                        FavTagHelper.a().a(getPageKey(), collect, "DownloadManagerFragment", getContext().getMusicFeesDelegate());
                    }
                    break;
                }
                case R.id.cyz: {
                    KGMusic info = KGMusicDao.getKGMusicById(task.getEndOffset());
                    if (info != null) {
                        info.setMimeType(task.getMimeType());
                        info.setSourcePath("/下载管理");
                        info.setSourceTag(AppConfig.MODULE_DOWNLOADED);
                        List<KGMusic> list = new ArrayList<KGMusic>();
                        list.add(info);
                        // The single song is passed as a SongSourceCache.Entry keyed by this class
                        // before being added to playlist -1L.
                        SongSourceCache.b().a(new SongSourceCache.Entry(DownloadedManagerFragment.this.getClass().getName(), list));
                        Initiator initiator = Initiator.a(getPageKey());
                        KGSystemUtil.addToPlayList(getContext(), initiator, info, -1L, "DownloadManagerFragment");
                    }
                    break;
                }
                case R.id.cz2:
                    openComment(task);
                    break;
                case R.id.cz3: {
                    final Intent intent = new Intent();
                    // getArguments() must be set on this fragment, or this line throws.
                    intent.putExtra("mTitle", getArguments().getString("title_key"));
                    intent.putExtra("playlist", 0);

                    // The path leaves pathList under state.lock before deleteAudio runs with
                    // request code 12; deleteTasks uses code 9 for batch deletes.
                    synchronized (state.lock) {
                        if (state.pathList.contains(task.getSourceUrl())) {
                            state.pathList.remove(task.getSourceUrl());
                        }
                    }
                    intent.putExtra("delete_source_path", getSourcePath());
                    KGSystemUtil.deleteAudio(getContext(), task, 12, intent);
                    break;
                }
                // Both ids download without the quality check; cz6 below passes true, which
                // upgrades and also marks the source as the upgrade path through message 7's arg2.
                case R.id.cz5:
                case R.id.d00:
                    downloadItem(task);
                    break;
                case R.id.cz6:
                    downloadItemWithCheck(task, true);
                    break;
                case R.id.cz8: {
                    KGMusic arg = KGMusicDao.getKGMusicById(task.getEndOffset());
                    if (arg != null) {
                        arg.setSourcePath(getSourcePath());
                        GoHotUtil.openGoHot(arg);
                    }
                    break;
                }
                case R.id.cza: {
                    KGFile goodsInfo = null;
                    // Uses the cached KGFile first and falls back to DownloadManager2 by the same
                    // file id; paths and name come from the task before the confirm dialog.
                    if (state.fileById != null) {
                        goodsInfo = state.fileById.get(task.getTotalSize());
                    }
                    if (goodsInfo == null) {
                        goodsInfo = DownloadManager2.getFileById(task.getTotalSize());
                    }
                    if (goodsInfo != null) {
                        goodsInfo.setTempPath(task.getTempPath());
                        goodsInfo.setFilePath(task.getFilePath());
                        goodsInfo.i(task.getFileName());
                        ConfirmDialogHelper.showKGFileConfirm(goodsInfo, DownloadedManagerFragment.this);
                    }
                    break;
                }
                case R.id.czf:
                    openMvPage(task);
                    break;
                case com.zaltatro.common.R.id.pop_rightmenu_play: {
                    // Casting through Object lets the compiler accept the conversion, but at run
                    // time the task object must be a KGSong.
                    KGSong temp = (KGSong) (Object) task;
                    temp.setSourceType(1006);
                    temp.setModuleName(AppConfig.MODULE_DOWNLOADED);
                    Initiator initiator = Initiator.a(getPageKey());
                    PlaybackServiceUtil.insertPlay(getContext().getApplicationContext(), (KGSong) (Object) task, true, initiator, getContext().getMusicFeesDelegate());
                    break;
                }
                case R.id.czj:
                    // clickedFile is refreshed only when the cache holds entries; otherwise UI
                    // message 5 plays whatever was stored before.
                    if (state.fileById != null && state.fileById.size() > 0) {
                        clickedFile = state.fileById.get(task.getTotalSize());
                    }

                    ActionSheetHelper.animateInsertSong(getContext(), view, new ActionSheetCallback() {
                        @Override
                        public void onAnimationEnd() {
                            // The 100 ms delay after the insert animation gives UI message 5 time
                            // to run once the animation has ended.
                            uiHandler.sendEmptyMessageDelayed(5, 100L);
                        }
                    });
                    break;
                case com.zaltatro.common.R.id.pop_rightmenu_sendto: {
                    KGSong kgMusic = (KGSong) (Object) task;
                    KGSystemUtil.sendFile(getContext(), kgMusic.getFilePath());
                    break;
                }
                case R.id.czp: {
                    // The ringtone source is the KGFile by file id; nothing happens when it is
                    // missing.
                    KGFile songInfo = DownloadManager2.getFileById(task.getTotalSize());
                    if (songInfo != null) {
                        songInfo.b(1006);
                        new RingtoneSetter(DownloadedManagerFragment.this, getContext().getMusicFeesDelegate()).a(songInfo);
                    }
                    break;
                }
                case R.id.czr:
                    shareMusic(task);
                    break;
                case com.zaltatro.common.R.id.pop_rightmenu_transfer:
                    if (DebugLog.e) {
                        DebugLog.f("Enter", "transfer");
                    }
                    // Without SD card storage the transfer page is not opened and a toast explains
                    // why.
                    if (!DisplayUtils.isSdCardAvailable()) {
                        showToast("SD卡未挂载,暂不能用传歌功能");
                        return;
                    }
                    try {
                        // The transfer module is loaded before its fragment class is resolved by
                        // name; any exception, including a missing class, clears the module and
                        // opens nothing.
                        CrashReporter.getInstance(KGCommonApplication.getContext()).loadModule(ModuleInfo.TRANSFER);
                        Class<?> cls;
                        cls = Class.forName("com.zaltatro.android.mediatransfer.aptransfer.fragment.SingerSongWifiTransferFragment");
                        Intent intent1 = new Intent(getApplicationContext(), cls);
                        intent1.putExtra("songFileId", task.getTotalSize());
                        startActivity(intent1);
                    } catch (Exception ex) {
                        CrashReporter.getInstance(KGCommonApplication.getContext()).clearModule();
                    }
                    break;

                default:
                    break;
            }
        }
    };

    public void onItemClickStat(KGRecyclerView recyclerView, View view, int position, long id) {
        EasyTraceTask event = new EasyTraceTask(EasyTraceKeys.kZ);
        event.setFt("单曲");
        event.setSvar1("点击歌曲");
        event.setSvar2("已下载");
        StatisticsReporter.a(event);

        // The tap is always traced first, even when onItemClickPlay then finds nothing to play.
        onItemClickPlay(view, position);
    }

    @Override
    public void a(Initiator initiator, KGRecyclerView recyclerView, View view, int position, int subPosition, long id) {

        // Recommendation row click. Does nothing without the recommendation adapter, or when
        // subPosition equals its a() value.
        if (localRecView.getLocalRecAudioListAdapter() == null)
            return;

        if (subPosition == localRecView.getLocalRecAudioListAdapter().a()) {
            return;
        }

        KGMusicForUI music = localRecView.getLocalRecAudioListAdapter().b(subPosition);
        if (music == null) {
            return;
        }

        EasyTraceTask event = new EasyTraceTask(EasyTraceKeys.kZ);
        event.setFt("单曲推荐内容");
        event.setSvar1("点击歌曲");
        StatisticsReporter.a(event);

        // Tapping the song already loaded toggles between pause and play instead of restarting the
        // list.
        if (PlaybackServiceUtil.comparePlaySongAndInputSong(music)) {
            if (PlaybackServiceUtil.isPlaying()) {
                PlaybackServiceUtil.pause(7);
            } else {
                PlaybackServiceUtil.play();
            }

        } else {
            KGMusicForUI[] loadLists = localRecView.getLoadLists();
            EncryptedMusicChecker.checkForceDownloadMusicArray(loadLists);
            // The row view is looked up at header count plus subPosition for the animation,
            // falling back to the tapped view when it is off screen.
            View itemView = recyclerView.getLinearLayoutManager().findViewByPosition(recyclerView.headerAreaCount() + subPosition);
            final View finalView = itemView == null ? view : itemView;
            // Example: position 1 and subPosition 2 give start 7 in the loaded list; the list id
            // -6L is the one playTasks uses and onItemClickPlay checks.
            int start = position * 5 + subPosition;
            PlaybackServiceUtil.playAll(getContext(), loadLists, start, -6L, initiator, getContext().getMusicFeesDelegate());
            ActionSheetHelper.animateToPlayNoteFromLeft(getContext(), finalView, new ActionSheetCallback() {
                @Override
                public void onAnimationEnd() {

                }
            });
        }

        localRecView.c();
    }

    @Override
    public void a(Initiator initiator, View targetView, Object object, boolean collect, boolean isLocalRec) {

        // Only KGMusic objects can be toggled; the completion callback clears the shared
        // isFavoriting flag.
        if (object == null || !(object instanceof KGMusic)) {
            return;
        }

        MyMusicUtils.toggleFavorite(initiator, (KGMusic) object, this, "", new MyMusicUtils.MyMusicCallback() {
            @Override
            public void onFavDone() {
                FavImageView.isFavoriting = false;
            }
        }, collect, isLocalRec);

        EasyTraceTask event = new EasyTraceTask(EasyTraceKeys.kZ);
        event.setFt("单曲推荐内容");
        event.setSvar1(collect ? "红心收藏" : "取消收藏");
        StatisticsReporter.a(event);
    }

    @Override
    public void e_(View view) {
        if (localRecInfo == null) {
            return;
        }

        // State 1 opens the discovery launcher; state 0 with a task opens the singer page from the
        // task's display name and type.
        if (localRecInfo.getState() == 1) {
            ActivityLauncher.launch(DownloadedManagerFragment.this, true);
        } else if (localRecInfo.getState() == 0 && localRecInfo.getTask() != null) {
            MyMusicUtils.openSingerPage(DownloadedManagerFragment.this, localRecInfo.getTask().getDisplayName(), String.valueOf(localRecInfo.getTask().getType()));
        }

        EasyTraceTask event = new EasyTraceTask(EasyTraceKeys.kZ);
        event.setFt("单曲推荐内容");
        event.setSvar1("发现更多好音乐");
        StatisticsReporter.a(event);
    }

    @Override
    public void c(View view) {
        EasyTraceTask event = new EasyTraceTask(EasyTraceKeys.kZ);
        event.setFt("单曲推荐内容");
        event.setSvar1("换一换");
        StatisticsReporter.a(event);
    }

    @Override
    public void g_(View view) {
        // Closing recommendations removes the footer and sets source 2, which onFragmentResume and
        // onExitMultiSelect read as not showing.
        getRecyclerViewDelegate().getRecyclerView().removeFooterView(localRecView);
        RecommendManager.getInstance().setRecSource(2);
        MyMusicUtils.closeRec();
        EasyTraceTask event = new EasyTraceTask(EasyTraceKeys.kZ);
        event.setFt("单曲推荐内容");
        event.setSvar1("关闭推荐");
        StatisticsReporter.a(event);

        // With downloads left the content view stays up; with none, updateRecState picks between
        // content and empty views.
        if (adapter != null) {
            if (adapter.getDownloadedCount() > 0) {
                showContentView();
                updateRecEmptyView();
            } else {
                updateRecState();
            }
        }

        updateFooterVisibility();
    }

    @Override
    public void a(KGMusicForUI music, int position) {
        // These two callbacks only trace; the download and insert-play actions run elsewhere.
        EasyTraceTask event = new EasyTraceTask(EasyTraceKeys.kZ);
        event.setFt("单曲推荐内容");
        event.setSvar1("点击下载");
        StatisticsReporter.a(event);
    }

    @Override
    public void a(KGMusicForUI music) {

        EasyTraceTask event = new EasyTraceTask(EasyTraceKeys.kZ);
        event.setFt("单曲推荐内容");
        event.setSvar1("插播");
        StatisticsReporter.a(event);
    }

    private void onItemClickPlay(View coverView, int position) {
        DownloadTask task = adapter.getTask(position);
        if (task == null || !(task instanceof DownloadTask))
            return;

        final DownloadTask tempTask = task;
        // Tasks with getEndOffset() -1 are placeholder rows and cannot be played.
        if (tempTask.getEndOffset() == -1L) {
            return;
        }
        // -6L is the list id playTasks plays with, so this branch means the current queue came
        // from this page.
        if (SettingPreferences.getInstance().getCurrentPlayList() == -6L) {
            // A tap on the song already playing toggles pause and play; any other song animates
            // and then plays the page starting from that task.
            if (PlaybackServiceUtil.comparePlaySongAndInputSong(DownloadManager2.getFileById(tempTask.getTotalSize()))) {
                if (PlaybackServiceUtil.isPlaying()) {
                    PlaybackServiceUtil.pause(7);
                } else {
                    PlaybackServiceUtil.play();
                }
            } else {
                ActionSheetHelper.animateToPlayNoteFromLeft(getContext(), coverView, new ActionSheetCallback() {
                    @Override
                    public void onAnimationEnd() {
                        playTasks(tempTask);
                    }
                });

            }
            return;
        }

        // When another list is playing, every tap animates and replaces the queue with this page
        // through playTasks.
        ActionSheetHelper.animateToPlayNoteFromLeft(getContext(), coverView, new ActionSheetCallback() {
            @Override
            public void onAnimationEnd() {
                playTasks(tempTask);
            }
        });
    }


    @Override
    public void onTitleClick(View titlebar) {
        if (getRecyclerViewDelegate() != null) {
            getRecyclerViewDelegate().scrollToTop();
        }
    }


    @Override
    public void onScreenStateChanged(int screenState) {
        super.onScreenStateChanged(screenState);
        // Any non-zero screen state reapplies the title bar background alpha.
        if (screenState != 0) {
            if (getTitleDelegate() != null) {
                getTitleDelegate().setBackgroundAlpha();
            }
        }
    }


    /**
     * Reloads or redraws the list for download, playback, account, fee and network broadcasts. It
     * is registered in initTitleAndReceiver and released by BroadcastHelper.unregisterReceiver(actionReceiver) in
     * onDestroyView.
     */
    private final BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // download_list_refresh is skipped while refreshPending is set; the delete-over and
            // song-finish actions always refresh, and refresh(true, false) passes refreshList's
            // throttle.
            if (("com.zaltatro.android.action.download_list_refresh".equals(action) && !refreshPending)
                    || "com.zaltatro.android.delete_audio_over".equals(action)
                    || "com.zaltatro.android.action.ACTION_DOWNLOAD_SONG_FINISH".equals(action)) {
                refresh(true, false);

            } else if ("com.zaltatro.android.music.listchanged".equals(action)
                    || "com.zaltatro.android.music.playbackend".equals(action)) {
                if (DebugLog.e) {
                    DebugLog.f("TIMON", "onReceive--->LIST_PLAYSTATE_CHANGED");
                }

                //播放和歌曲变化时，更新播放状态
                refreshAdapter();

                if (localRecView != null) {
                    localRecView.c();
                }

            } else {

                // The delayed message 2 gives the engine a second before resetDownloadState pauses
                // every download-holder job and refreshes.
                if ("com.zaltatro.android.action.all_download_stop".equals(action)) {
                    synchronized (lock) {
                        downloadRunning = false;
                        handler.sendEmptyMessageDelayed(2, 1000L);
                    }
                } else if ("com.zaltatro.android.music.changeto_stopstate".equals(action)) {
                    if (DebugLog.e) {
                        DebugLog.f("TIMON", "onReceive--->MUSIC_CHANGETO_STOPSTATE");
                    }
                    refreshAdapter();
                } else if ("com.zaltatro.android.song.change.name.success".equals(action)) {
                    if (adapter != null) {
                        // Without an _id extra the key is Long.MIN_VALUE; the cached KGFile takes
                        // the new name only when the key is found.
                        long _id = intent.getLongExtra("_id", Long.MIN_VALUE);
                        String musicName = intent.getStringExtra("musicname");
                        KGFile file = state.fileById.get(_id);
                        if (file != null) {
                            file.i(musicName);
                        }
                        if (DebugLog.e) {
                            DebugLog.f("TIMON", "onReceive--->SONG_CHANGE_NAME_SUCCESS");
                        }

                        refreshAdapter();
                    }
                } else if ("com.zaltatro.android.add_to_download_manager".equals(action)) {
                    // Clears the loading flag and asks for a throttled reload: immediate once a
                    // second has passed, otherwise 1.5 s later.
                    state.isLoading = false;
                    refreshList(false, false, false);
                } else if ("com.zaltatro.android.user_login_success".equals(action)) {
                    if (DebugLog.e) {
                        DebugLog.f("SIMON", "用户登陆--->");
                    }

                    // With paused tasks and UserPrefs.u() true, the tasks resume and message 13
                    // runs the fee request and startCheck; the return skips navigation, tips and
                    // the selection reset.
                    if (UserPrefs.u() && state.paused) {
                        state.paused = false;
                        resumeDownloadTasks();
                        handler.sendEmptyMessage(13);
                        return;
                    }

                    if (pendingNavigation) {
                        pendingNavigation = false;
                        NavigationUtils.startDownloadHistoryFragment(DownloadedManagerFragment.this, getSourcePath() + "/已下载底部下载历史漫游");
                    }

                    // Download tips run once per fragment after login; initAdapter can already
                    // have set loginHandled.
                    if (!loginHandled) {
                        handler.removeMessages(8);
                        handler.sendEmptyMessage(8);
                        loginHandled = true;
                    }

                    state.selectedIds.clear();
                    // updatePayState true makes message 6 reload the pay state after the account
                    // change.
                    refresh(true, true);

                } else if ("com.zaltatro.android.action.vip_state_change".equals(action)) {
                    downloadHelper.startSearchPlayback(intent, "DownloadManagerFragment", false);
                } else if ("com.zaltatro.android.user_logout".equals(action)
                        || "com.zaltatro.android.action.music_package_state_change".equals(action)) {
                    // Logout and music package changes drop the selection and reload without pay
                    // state.
                    state.selectedIds.clear();
                    refresh(true, false);
                } else if ("action_music_fees_buy_success".equals(action)) {
                    downloadHelper.parseAlbumIds(intent, false);
                } else if ("com.zaltatro.android.action.downloadmanager_buyed_update".equals(action)) {
                    // Drops one cached pay entry by hash; a missing or empty extra changes
                    // nothing.
                    String hash = intent.getStringExtra("remove_hash");
                    if (!TextUtils.isEmpty(hash)) {
                        state.musicById.remove(hash);
                    }
                } else if ("com.zaltatro.android.action.downloadmanager_album_update".equals(action)) {
                    downloadHelper.handleAlbumIntent(intent, false);
                } else if ("android.intent.action.cloudmusic.success".equals(action)) {
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else if ("com.zaltatro.android.cloud_music_delete_success".equals(action)) {
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else if ("com.zaltatro.android.action.myfav_fastcache_changed".equals(action)) {
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else if ("com.zaltatro.android.action.downloadmanager_lossless_all_start_sucess".equals(action)) {
                    if (handler != null) {
                        // Lossless start-all success runs message 4 on the work looper: every DB
                        // task is set to start and the list reloads through startAllDownloads.
                        handler.sendEmptyMessage(4);
                    }
                } else if ("com.zaltatro.android.remove_from_download_manager".equals(action)) {
                    // Also received after removeDownloadingTasks, which sends this action itself.
                    refreshList(true, false, false);
                } else if ("com.zaltatro.android.action_standrad_sim_status_change".equals(action)
                        || "com.zaltatro.android.action_chiannet_sim_is_changed".equals(action)
                        || "com.zaltatro.android.action_unicom_proxy_tip".equals(action)) {

                    if (DebugLog.e) {
                        DebugLog.f("zzm-log", "sim卡状态变了--download");
                    }

                    t();
                    if (adapter == null) {
                        return;
                    }
                    if (handler != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else if ("com.zaltatro.android.action.local_audio_change".equals(action)) {
                    updateCloudBackup(true);
                } else if ("action_login_activity_finish".equals(action)) {
                    // A login page that closes without a login cancels the pending history
                    // navigation.
                    if (!UserPrefs.u()) {
                        pendingNavigation = false;
                    }
                } else if ("com.zaltatro.android.music.playstatechanged".equals(action)) {
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else if ("com.zaltatro.android.music.metachanged".equals(action)) {
                    if (billsHelper != null) {
                        billsHelper.refreshSong();
                    }
                }
            }
        }
    };

    private static class UiHandler extends SafeHandler {

        private WeakReference<DownloadedManagerFragment> fragmentRef;

        public UiHandler(DownloadedManagerFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // The fragment is held weakly; messages arriving after it is collected or no longer
            // alive are dropped.
            DownloadedManagerFragment f = fragmentRef.get();
            if (f == null) {
                return;
            }

            if (!f.isAlive()) {
                return;
            }

            switch (msg.what) {
                case 1:
                    // Despite its name, resumeDownloadTasks only shows the loading indicator
                    // through the helper.
                    f.resumeDownloadTasks();
                    break;
                case 3:
                    f.dismissProgress();
                    // Dismisses loading and allows the download_list_refresh broadcast through
                    // again.
                    f.refreshPending = false;
                    break;
                case 5:
                    // Only the source tags are guarded; a null clickedFile is still passed to
                    // playInsertFile.
                    if (f.clickedFile != null) {
                        f.clickedFile.setSource(SourcePathTracer.DOWNLOADED);
                        f.clickedFile.n(1006);
                    }

                    Initiator initiator = Initiator.a(f.getPageKey());
                    PlaybackServiceUtil.playInsertFile(f.getContext().getApplicationContext(), f.clickedFile, false, initiator, f.getContext().getMusicFeesDelegate());
                    break;
                case 6:
                    f.dismissProgress();
                    // arg1 is set by DownloadHandler message 7 or the upgrade methods: 0 downloads
                    // the fixed LocalMusic in msg.obj, and 1 and 2 only show a toast, so their
                    // placeholder LocalMusic is never read.
                    switch (msg.arg1) {
                        case 1:
                            f.showToast("第三方歌源，无法下载");
                            break;
                        case 2:
                            f.showToast("似乎没有网络可用");
                            break;
                        case 0:
                            LocalMusic localMusic = (LocalMusic) msg.obj;
                            localMusic.setSourceTag(AppConfig.MODULE_DOWNLOADED);
                            // Upgraded songs are saved under the default download folder built by
                            // DownloadPaths.
                            String path = DownloadPaths.a("/mixes/down_c/default/");

                            DownloadTraceModel model = new DownloadTraceModel();
                            model.setSelectMode(DownloadTraceTypes.EasyTraceSourceType.Single);
                            model.setMediaType("单曲");
                            model.setExtraInfo("下载弹窗");
                            model.setItemType(1);
                            model.setMediaId(localMusic.getMixId());
                            f.downloadMusicWithSelector(localMusic, path, model);
                            break;
                        default:
                            break;
                    }
                    break;

                case 7:
                    f.dismissProgress();

                    KGMusic music = (KGMusic) msg.obj;
                    // An empty accompaniment hash, or no music, after DownloadHandler message 9
                    // means the song cannot be opened and a toast is shown.
                    if (music != null && !TextUtils.isEmpty(music.getAccompanyHash())) {
                        RoomEnterUtil.a(music.getSingerName(), music.getSongName(),
                                music.getHashValue(),
                                f.getActivity(),
                                "ktv_ting_download_gorecord",
                                SourcePathTracer.a().a(f.getSourcePath()).a("下载管理").toString(), music.getMixId(), music.getAudioId());

                    } else {
                        f.showToast("该歌曲暂不支持K歌");
                    }
                    break;
                case 8:
                    if (oneKeyChecked) {
                        return;
                    }

                    // arg1 1 marks the one-key view as visible, which enables A() and
                    // checkOneKeyStart(false).
                    f.oneKeyVisible = msg.arg1 == 1;
                    if (!f.oneKeyVisible) {
                        DebugLog.d("wwhLog", "one key start view unshow-------------------------");
                    }
                    DebugLog.b("zhpu_del", "ui handler MSG_UI_SHOW_ONE_KEY_START");
                    break;
                case 9:
                    DownloadedSongAdapter adapter = f.adapter;
                    if (adapter == null) {
                        return;
                    }
                    // Calling onScrolled with zero deltas lets the adapter's scroll listener run
                    // for the current position without a real scroll.
                    RecyclerView.OnScrollListener scrollListener = adapter.getScrollListener();
                    if (scrollListener != null) {
                        scrollListener.onScrolled(f.recyclerView, 0, 0);
                    }
                    break;

                default:
                    break;
            }
        }
    }


    /**
     * Runs on the work looper (getWorkLooper()) and does the slower download and database work. UI results go back
     * through UiHandler. It holds a WeakReference so that queued messages do not keep the fragment
     * alive. Message 11 is the initial task load from onFragmentInit. 2 resets after a stop
     * broadcast, 12 rechecks the one-key state, and 3 removes downloading tasks using type arg1. 4
     * and 5 start all downloads, 6 is a list refresh from refreshList, 7 looks up a LocalMusic for
     * a quality upgrade, 8 shows download tips and 9 fetches an accompaniment. 1 and 13 resume all
     * tasks.
     */
    private static class DownloadHandler extends SafeHandler {

        private WeakReference<DownloadedManagerFragment> fragmentRef;

        DownloadHandler(Looper looper, DownloadedManagerFragment fragment) {
            super(looper);
            fragmentRef = new WeakReference<DownloadedManagerFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {

            // The base handler runs first and the message is logged before dispatch.
            super.handleMessage(msg);
            DebugLog.b("zhpu_del", "download handler : " + msg.what);

            // The initial load is handled before the alive check, so it runs as soon as the
            // fragment is still referenced, even before it counts as alive.
            if (msg.what == 11 && fragmentRef.get() != null) {
                fragmentRef.get().onTasksLoaded(msg);
                return;
            }

            DownloadedManagerFragment f = fragmentRef.get();
            if (f == null) {
                return;
            }

            if (!f.isAlive()) {
                return;
            }

            switch (msg.what) {
                case 1:
                    // Falls out of the switch like 13 to the resume step after it.
                    break;
                case 2:
                    // Reached one second after the all_download_stop broadcast.
                    f.resetDownloadState();
                    return;
                case 12:
                    f.checkOneKeyStart(false);
                    return;
                case 3:
                    // arg1 is the delete type passed to DownloadManager2.deleteAll.
                    f.removeDownloadingTasks(msg.arg1);
                    return;
                case 4:
                    // Marks every DB task to start before reloading through startAllDownloads with
                    // reload true, which skips the fee checks.
                    DownloadTaskDao.startOrpauseAllDownloadTask(true);
                    f.refreshAllWithLoad(true);
                    return;
                case 5:
                    DownloadTaskDao.startOrpauseAllDownloadTask(true);
                    f.startAllDownloads(true, true);
                    return;
                case 6:
                    // msg.obj carries updatePayState and arg1 is 1 when refreshList asked for a
                    // redraw.
                    f.downloadHelper.handleDownloadMessage(msg, f.adapter, false);
                    return;
                case 7:
                    LocalMusic localMusic = (LocalMusic) msg.obj;
                    // arg2 1 comes from upgradeAndDownload and marks the upgrade source path on
                    // the fixed music.
                    boolean goMvPage = msg.arg2 == 1;
                    LocalMusic newmusic = FixMusicManager.fixLocalMusic(localMusic);
                    // Each outcome clears older UI message 6 first, so only the newest result
                    // reaches the UI: null gives arg1 1, hash state 1 gives 0 with the music, 2
                    // gives 1, 0 gives 2, and any other state posts nothing.
                    if (newmusic == null) {
                        f.uiHandler.removeMessages(6);
                        f.uiHandler.obtainMessage(6, 1, 0, new LocalMusic()).sendToTarget();
                    } else {
                        newmusic.setSourceType(localMusic.getSourceType());

                        if (goMvPage) {
                            newmusic.setSourcePath("/下载管理/单曲/升级音质");
                        }
                        newmusic.setSourceTag(AppConfig.MODULE_DOWNLOADED);

                        if (newmusic.getHashFixState() == 1) {
                            f.uiHandler.removeMessages(6);
                            f.uiHandler.obtainMessage(6, 0, 0, newmusic).sendToTarget();
                        } else if (newmusic.getHashFixState() == 2) {
                            f.uiHandler.removeMessages(6);
                            f.uiHandler.obtainMessage(6, 1, 0, new LocalMusic()).sendToTarget();
                        } else if (newmusic.getHashFixState() == 0) {
                            f.uiHandler.removeMessages(6);
                            f.uiHandler.obtainMessage(6, 2, 0, new LocalMusic()).sendToTarget();
                        }
                    }
                    return;
                case 8:
                    DownloadTipHelper.a(3);
                    DownloadTipHelper.a(2);
                    return;
                case 9:
                    KGMusic kgMusic = (KGMusic) msg.obj;
                    // The accompaniment request runs on the work looper; its result, possibly with
                    // an empty hash, goes to UI message 7.
                    KGMusic music1 = f.updateAccompaniment(kgMusic);
                    f.uiHandler.removeMessages(7);
                    f.uiHandler.obtainMessage(7, music1).sendToTarget();
                    return;
                // The fee request is made only for UserPrefs.getMusicVipType() from 1 to 4. Message 13 then
                // breaks out of the switch, like message 1, and goes on to resume all download
                // tasks.
                case 13:
                    if (UserPrefs.getMusicVipType() > 0 && UserPrefs.getMusicVipType() < 5) {
                        new MvFeeRequester().request();
                    }
                    break;
                default:
                    return;
            }

            // messages 1 and 13 go on to resume all download tasks
            if (f.taskListener != null) {
                DownloadTaskDao.startOrpauseAllDownloadTask(true);
                f.taskListener.startCheck();
            }
        }
    }

    public static class ProgressCallback extends DownloadListenerHolder.DownloadListener2 {

        private WeakReference<DownloadedManagerFragment> fragmentRef;

        public ProgressCallback(DownloadedManagerFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onProgressChanged(long jobId, KGDownloadingInfo kgdownloading) throws RemoteException {
            // Engine callbacks arrive as binder calls; each one reaches the helper only while the
            // fragment is still referenced.
            DownloadedManagerFragment f = this.fragmentRef != null ? this.fragmentRef.get() : null;
            if (f != null) {
                f.onTaskProgress(kgdownloading);
            }
        }

        @Override
        public void onStateChanged(long jobId, KGDownloadingInfo kgdownloading, int error) throws RemoteException {
            DownloadedManagerFragment f = this.fragmentRef != null ? this.fragmentRef.get() : null;
            if (f != null) {
                f.onTaskStateChanged(kgdownloading, error);
            }
        }
    }

    /**
     * Binder stub, so its methods run off the UI thread; UI work is posted with runOnUIThread, and
     * pathList changes take state.lock.
     */
    public static class FileListener extends com.zaltatro.common.filemanager.FileListener.Stub {

        private WeakReference<DownloadedManagerFragment> fragmentRef;

        public FileListener(DownloadedManagerFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onFailed(String srcKey, KGFile goalFile, int status, int[] holderKeys, int errorCode, int type2, DownloadStatistics kgStatistics) throws RemoteException {

            //若下载失败，立即更改文件的下载状态
            if (DownloadErrorChecker.isNetError(errorCode) || DownloadErrorChecker.isRetryable(errorCode) ||
                    DownloadErrorChecker.isStorageError(errorCode)) {
                final DownloadedManagerFragment f = fragmentRef.get();
                if (f != null && f.state.pendingTasks != null) {
                    DownloadTask task = null;
                    for (DownloadTask t : f.state.pendingTasks) {
                        if (t.getTotalSize() == goalFile.getFileId()) {
                            task = t;
                            break;
                        }
                    }
                    if (task != null) {
                        task.setErrorCode(errorCode);
                        DownloadErrorChecker.isStorageError(errorCode);
                        final DownloadTask finalTask = task;
                        f.runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                if (f.adapter != null) {
                                    f.adapter.notifyDataSetChanged();
                                }
                                // The quality fallback dialog appears only while a start-all check
                                // is running and the error is retryable; isChecking is cleared
                                // first so it shows once per check.
                                if (f.state.isChecking && DownloadErrorChecker.isRetryable(errorCode)) {
                                    f.state.isChecking = false;
                                    f.updateTaskUi(finalTask);
                                }
                            }
                        });
                    }
                }
            }

            // A missing-file code shows its toast independently of the block above.
            if (DownloadErrorChecker.isFileMissing(errorCode)) {
                final DownloadedManagerFragment f = fragmentRef.get();
                if (f != null) {
                    f.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            f.showToast("找不到下载文件");
                        }
                    });
                }
            }
            if (DebugLog.e) {
                DebugLog.d("wwhLogDM", "download failed -- errorCode :" + errorCode);
            }
        }

        private boolean hasDownloadHolder(int[] holderKeys) {
            // Null keys mean no holder; each int is boxed to Integer during the loop.
            if (holderKeys == null) {
                return false;
            }
            for (Integer key : holderKeys) {
                if (key.intValue() == FileHolderType.FILE_HOLDER_TYPE_DOWNLOAD.a()) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public void onFinished(String srcKey, KGFile goalFile, int error, int[] holderKeys, int type, DownloadStatistics kgStatistics) throws RemoteException {

            DownloadedManagerFragment f = fragmentRef.get();
            if (f == null) {
                return;
            }

            // Only finishes that include the download holder clear isChecking and record the
            // source key in pathList.
            if (hasDownloadHolder(holderKeys)) {

                f.state.isChecking = false;

                synchronized (f.state.lock) {
                    f.state.pathList.add(srcKey);
                }
            }
        }

        @Override
        public void onFileDone(String srcKey, KGFile goalFile, int[] holderKeys, int type, boolean succ) throws RemoteException {

            DownloadedManagerFragment f = fragmentRef.get();
            if (f == null) {
                return;
            }

            // Unlike onFinished, this callback matches on the single type argument rather than on
            // holder keys.
            if (type == FileHolderType.FILE_HOLDER_TYPE_DOWNLOAD.a()) {

                f.state.isChecking = false;

                synchronized (f.state.lock) {
                    f.state.pathList.add(srcKey);
                }
            }
        }


        /**
         * The remaining callbacks are required by the stub and do nothing here.
         */
        @Override
        public void onUpdated(String arg0, KGFile arg1, int arg2, int[] arg3, int arg4, DownloadStatistics arg5) throws RemoteException {

        }


        @Override
        public void onStart(String arg0, KGFile arg1, int arg2, int[] arg3) throws RemoteException {

        }


        @Override
        public void onConflict(int arg0, String[] arg1, String[] arg2) throws RemoteException {

        }


        @Override
        public void onHashChanged(String arg0, KGFile arg1, String arg2, String arg3, String arg4, int[] arg5, int arg6, int arg7, DownloadStatistics arg8) {

        }


        @Override
        public void onProgress(String arg0, KGFile arg1, int arg2, int arg3, DownloadStatistics arg4) throws RemoteException {

        }

    }

    /**
     * Holds only the Rx chains from checkInvalidMusic and openInvalidMusicPage, so onDestroyView
     * can cancel them.
     */
    private ArrayList<Subscription> subscriptions = new ArrayList<>();

    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();

        // refreshAdapter reapplies skin colours to the rows before redrawing.
        refreshAdapter();

        if (localRecView != null) {
            localRecView.f();
        }
    }

    public void i() {
        downloadHelper.openLoginActivity();
    }

    @Override
    public void bindProgressListener() {
        // Removing first keeps at most one message 4 queued; it registers the listeners once the
        // views exist.
        progressHandler.removeMessages(4);
        progressHandler.sendEmptyMessage(4);
    }

    @Override
    public void refresh(boolean shouldDelayRefresh, boolean updatePayState) {
        // The delay flag passes refreshList's throttle at once; no redraw is requested.
        refreshList(shouldDelayRefresh, updatePayState, false);
    }

    /** Reads the tasks again at once (DownloadHandler message 6, with the list redrawn too). */
    @Override
    public void reloadState() {
        refreshList(true, false, true);
    }

    /**
     * Throttles reloads into DownloadHandler message 6, which carries updatePayState and a redraw
     * flag. Any force flag, or more than a second since the last send, sends now; otherwise the
     * reload is delayed 1.5 s. For example, after a send at t=0, calls at t=400 and t=900 leave
     * one message due at t=2400.
     */
    public void refreshList(boolean shouldDelayRefresh, boolean updatePayState, boolean shouldRefreshUI) {
        long now = System.currentTimeMillis();
        if (handler != null) {
            if (now - lastRefreshTime > 1000L
                    || shouldDelayRefresh
                    || updatePayState) {
                Message message = handler.obtainMessage(6, Boolean.valueOf(updatePayState));
                message.arg1 = shouldRefreshUI ? 1 : 0;
                // Removing 6 before each send keeps a single reload pending, so a later call
                // replaces an earlier delayed one.
                handler.removeMessages(6);
                handler.sendMessage(message);
                // Only immediate sends move lastRefreshTime and schedule the one-key recheck
                // through A().
                lastRefreshTime = System.currentTimeMillis();
                A();
            } else {
                Message message = handler.obtainMessage(6, Boolean.valueOf(updatePayState));
                message.arg1 = shouldRefreshUI ? 1 : 0;
                handler.removeMessages(6);
                handler.sendMessageDelayed(message, 1500L);
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        visibleToUser = isVisibleToUser;

        if (!isVisibleToUser) {
            // When the page is hidden, UserPrefs key 10082 is set to 2006; startAllDownloads sets
            // the same key to 2007.
            UserPrefs.setKey10082Value(2006);
        }
    }

    @Override
    public void scheduleProgressUpdate() {
        // Replacing the pending runnable debounces progress redraws to one per second of quiet.
        progressHandler.removeCallbacks(downloadHelper.getRefreshRunnable());
        progressHandler.postDelayed(downloadHelper.getRefreshRunnable(), 1000L);
    }

    public void A() {
        // While the one-key view is visible, rechecks it 500 ms later through DownloadHandler
        // message 12, with repeated calls collapsing into one.
        if (!oneKeyVisible) return;
        handler.removeMessages(12);
        handler.sendEmptyMessageDelayed(12, 500L);
    }

    @Override
    public DownloadTask getTaskAt(View view, int position) {
        // Returns the adapter's task at the position, or null when none exists there.
        DownloadTask temp = adapter.getTask(position);
        if (temp != null && temp instanceof DownloadTask) {
            return temp;
        }
        return null;
    }


    /**
     * Uses the cached pending list when present. Otherwise it loads one through getDownloadTasks() and updates
     * its pay state, but does not store it in state.pendingTasks.
     */
    @Override
    public List<DownloadTask> getCurrentTasks() {
        List<DownloadTask> list;
        if (state.pendingTasks != null) {
            list = state.pendingTasks;
        } else {
            list = getDownloadTasks();
            setDownloadingTasks(list);
        }
        return list;
    }

    @Override
    public void refreshState() {
        // Starts the timing that progress message 1 stops, then runs startAllDownloads with reload
        // and updateState both false.
        KuqunUtils.startTiming("zhpu_start");
        refreshAll();
    }

    private void refreshAll() {
        refreshAllWithLoad(false);
    }

    @Override
    public boolean isItemHandled(View view, int position) {
        // Returns false at once when UserPrefs.u() holds; otherwise a tap on a task downloading in
        // the download holder stops it in the background and returns true, which marks the tap as
        // consumed.
        if (UserPrefs.u()) return false;
        DownloadTask task = adapter.getTask(position);
        if (task != null && task instanceof DownloadTask) {
            final DownloadTask downloadTask = task;
            if (downloadTask.getEndOffset() != -1L
                    && DownloadManager2.isDownloading(downloadTask.getTotalSize(), FileHolderFactory.DOWNLOAD_HOLDER)) {
                BackgroundExecutor.a().a(new Runnable() {
                    @Override
                    public void run() {
                        // The task is locked and its download state checked again, so a job that
                        // ended between the tap and this runnable is not marked stopped.
                        synchronized (downloadTask) {
                            if (DownloadManager2.isDownloading(downloadTask.getTotalSize(), FileHolderFactory.DOWNLOAD_HOLDER)) {
                                KGDownloadingInfo kdi = null;
                                if (state.downloadingInfos != null) {
                                    // When several infos share the file id, the last one found is
                                    // stopped.
                                    for (KGDownloadingInfo info : state.downloadingInfos) {
                                        if (info.getFileId() == downloadTask.getTotalSize()) {
                                            kdi = info;
                                        }
                                    }
                                }
                                if (kdi != null) {
                                    DownloadManager2.stopDownload(kdi.getKey());
                                }
                                // State 5 is set on the task before the refresh reloads the list.
                                downloadTask.setState(5);
                                BackgroundServiceUtil.trace(new EasyTraceTask(getContext(), EasyTraceEvent.EB));
                                refresh(true, false);
                                runOnUIThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        DownloadRefresher.a().b();
                                    }
                                });
                            }
                        }
                    }
                });
                return true;
            }
        }

        return false;
    }

    @Override
    public void onRecResult(final MyMusicUtils.MvActionListener info, final List<KGMusicForUI> musicList) {
        // Local marks are applied on the calling thread; the view is updated on the UI thread only
        // if it still exists.
        ScanUtil.setupLocalMark(musicList, false);
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                localRecInfo = info;
                if (localRecView != null) {
                    localRecView.b();
                    // Source 1 tells the other paths that recommendations are showing, and
                    // updateRecEmptyView then adjusts the empty hint to the downloaded count.
                    RecommendManager.getInstance().setRecSource(1);
                    localRecView.a(info, musicList);
                    showContentView();
                    updateRecEmptyView();
                }
            }
        });
    }

    @Override
    public void onCacheReady() {
        if (localRecView != null) {
            // The local marks are applied again to the recommendation data once the cache is
            // ready.
            ScanUtil.setupLocalMark(localRecView.getLocalRecAudioListAdapter().getDatas(), false);
            localRecView.c();
        }
    }

    @Override
    public void onNoResult() {
        // No result sets source 2, the same value used when the user closes recommendations.
        RecommendManager.getInstance().setRecSource(2);
    }

    private static class ProgressHandler extends SafeHandler {

        private WeakReference<DownloadedManagerFragment> fragmentRef;

        ProgressHandler(DownloadedManagerFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            DebugLog.b("zhpu_del", "progress handler : " + msg.what);
            DownloadedManagerFragment f = fragmentRef.get();
            if (f == null) {
                return;
            }

            if (!f.isAlive()) {
                return;
            }

            // Message 3 builds the adapter and message 4 registers engine listeners; both retry
            // until the views are bound, every 200 ms and 1000 ms. Message 1 redraws after a
            // reload.
            switch (msg.what) {
                case 3:
                    if (f.viewsInitialized) {
                        f.reportPageStat();
                    } else {
                        f.progressHandler.removeMessages(3);
                        f.progressHandler.sendEmptyMessageDelayed(3, 200L);
                    }
                    break;
                case 4:

                    if (f.viewsInitialized) {

                        if (f.fileListener == null) {
                            f.fileListener = new FileListener(f);
                        }

                        DownloadManager2.addFileListener(f.fileListener);

                        // A new callback is made on each pass and stored in progressListener,
                        // while the file listener object is reused.
                        ProgressCallback callBack = new ProgressCallback(f);
                        DownloadManager2.registerListener(FileHolderType.FILE_HOLDER_TYPE_DOWNLOAD.a(), callBack, true);
                        DownloadManager2.registerListener(FileHolderType.FILE_HOLDER_TYPE_MV_DOWNLOAD.a(), callBack, true);

                        f.progressListener = callBack;
                    } else {
                        f.progressHandler.removeMessages(4);
                        f.progressHandler.sendEmptyMessageDelayed(4, 1000L);
                    }

                    break;

                case 1:
                    f.dismissProgress();
                    if (f.adapter != null) {
                        // Reloads the rows from the state the work looper filled, then decides
                        // between content, empty and recommendation views.
                        f.adapter.reload(f.state.selectedTasks, f.state.fileById);
                        f.refreshFooterState();
                    }
                    f.updateCloudBackup(true);

                    // Runs after the reload so the unavailable count reflects the new list.
                    f.checkInvalidMusic();

                    f.t();

                    f.scheduleScrollToFirst();
                    KuqunUtils.stopTiming("zhpu_start");
                    f.getEncryptSongBarDelegate().i();
                    break;
            }
        }
    }

    private View.OnClickListener batchClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            try {
                DataCollector.a().a(view);
            } catch (Throwable e) {
            }
            // Only the clear-all button id is handled; the delete is traced twice with separate
            // trace calls.
            if (view.getId() == R.id.h7v) {
                deleteAll();
                EasyTraceTask event = new EasyTraceTask(EasyTraceKeys.kZ);
                event.setFt("单曲");
                event.setSvar1("清空");
                event.setSvar2("已下载");
                StatisticsReporter.a(event);

                BackgroundServiceUtil.trace(new EasyTraceTask(KGApplication.getContext(), EasyTraceEvent.EG));
            }
        }
    };


    private void updateTaskState(boolean updatePayState) {
        // With true, the helper also refreshes the pay state while fetching download info.
        downloadHelper.fetchDownloadInfo(updatePayState);
    }

    private void refreshAdapter() {
        if (adapter != null) {
            adapter.refreshSkinColor();
            adapter.notifyDataSetChanged();
        }
        // After every redraw the scroll listener is nudged so row-dependent work runs for the
        // current position.
        scheduleScrollToFirst();
    }


    private void openInvalidMusicPage() {
        // Same lookup as checkInvalidMusic, but the result opens the invalid-music page; a null
        // result or an error opens nothing.
        Subscription subscription = Observable.just("")
                .observeOn(Schedulers.io())
                .map(new Func1<String, ArrayList<LocalMusic>>() {
                    @Override
                    public ArrayList<LocalMusic> call(String s) {
                        ArrayList<DownloadTask> list = adapter.getUnavailableTasks();
                        ArrayList<Long> ids = new ArrayList<>();
                        for (DownloadTask task : list) {
                            ids.add(task.getTotalSize());
                        }
                        return LocalMusicDao.queryByFileIds(ids);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ArrayList<LocalMusic>>() {
                    @Override
                    public void call(ArrayList<LocalMusic> localMusics) {
                        if (localMusics == null) {
                            return;
                        }
                        Bundle bundle = new Bundle();
                        bundle.putParcelableArrayList("invalid_song", localMusics);
                        startFragment(DownloadInvalidMusicFragment.class, bundle);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                    }
                });
        subscriptions.add(subscription);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Swiping to another page of the pager leaves edit mode.
        if (getRecyclerEditModeDelegate() != null && getRecyclerEditModeDelegate().isEditMode()) {
            getRecyclerEditModeDelegate().exitEditMode();
        }
    }

    @Override
    public void handleItemClick(View view, int position) {

    }

    public void a(DownloadTask task, boolean checked) {

    }

    public void b(int position) {

    }

    public void c() {

    }

    public void j_(int position) {

    }

    private void addLocalRecFooter() {
        // The footer is added hidden; onRecResult, onExitMultiSelect and updateRecState decide
        // later whether it shows.
        localRecView.setVisibility(View.GONE);
        getRecyclerViewDelegate().getRecyclerView().addFooterView(localRecView);
    }

    public boolean isLocalRecAdded() {
        return localRecAdded;
    }

    public boolean loadLocalRec() {

        // Returns the current flag without doing anything when personal FM is off, recommendations
        // cannot show, or the footer already exists; otherwise it returns true.
        if (!AudioEffectPreferences.getInstance().isPersonFmEnabled()
                || localRecAdded
                || !MyMusicUtils.canShowRec()) {
            return localRecAdded;
        }

        localRecAdded = true;
        // Results arrive at onRecResult, onNoResult and onCacheReady under the "download_rec" key
        // that onDestroyView removes.
        RecommendManager.getInstance().registerCallback("download_rec", this);
        localRecView = new LocalAudioView(this, DisplayUtils.a(getContext(), 86.0F));
        localRecView.setLocalRecViewClickListener(this);
        localRecView.setMarginBottom(DisplayUtil.dip2px(getContext(), 50.0F));
        addLocalRecFooter();

        RecommendManager.getInstance().fetchSimilarSongs("download_rec", SourcePathTracer.DOWNLOADED + "/推荐内容");
        return localRecAdded;
    }

    private void updateCloudBackup(boolean updatePayState) {
        // Needs both the delegate and the adapter; the adapter's task list and the pay-state flag
        // go to the backup bar.
        if (getMusicCloudBackUpDelegate() != null && adapter != null) {
            getMusicCloudBackUpDelegate().a(adapter.getTaskList(), updatePayState);
        }
    }

    /**
     * isInit bypasses the oneKeyVisible gate so the first load can decide. An empty pending list
     * is reloaded through getDownloadingTasksByType(). A null list or an exception leaves tasks empty, and the result is
     * then false. A task counts when it is non-null, its getEndOffset() is not -1 and its state is
     * neither 2 nor 6. The result reaches UI message 8 as arg1 1 or 0.
     */
    private void checkOneKeyStart(boolean isInit) {
        if (oneKeyChecked) return;
        // With isInit false, nothing runs unless the one-key view is visible.
        if (!isInit && !oneKeyVisible) return;
        boolean hasTask = false;
        List<DownloadTask> tasks = new ArrayList<>();
        try {
            // A null pending list leaves tasks empty, so the result is 0. Example: a placeholder
            // (-1), a state-2 task and a state-3 task give 1 at the third task.
            if (state.pendingTasks != null) {
                if (state.pendingTasks.isEmpty()) {
                    tasks.addAll(getDownloadingTasksByType());
                } else {
                    tasks.addAll(state.pendingTasks);
                }
            }
        } catch (Exception e) {

        }
        if (tasks.isEmpty()) {
            DebugLog.d("wwhLog", "downloading task get is empty");
        }
        Iterator<DownloadTask> it = tasks.iterator();
        while (it.hasNext()) {
            final DownloadTask task = it.next();
            if (task == null) continue;
            if (task.getEndOffset() == -1L) continue;
            if (task.getState() == 2 || task.getState() == 6) continue;
            hasTask = true;
            break;
        }
        waitForFragmentFirstStart();
        DebugLog.d("wwhLog", "has can show one key start :" + hasTask);
        uiHandler.obtainMessage(8, hasTask ? 1 : 0, 0).sendToTarget();
    }

    private void setDownloadingTasks(List<DownloadTask> tasks) {
        // Refreshes pay status on the list in place; callers get the same list back.
        downloadHelper.updatePayStatus(tasks);
    }

    /**
     * Runs on the DownloadHandler looper. It loads the pending tasks (getDownloadingTasksByType()) and the downloaded
     * tasks (getDownloadedTasks()), then looks up the KGFiles for the ids of both lists in one batch.
     * state.fileById must be filled before progress message 3 builds the adapter from it.
     */
    private void onTasksLoaded(Message msg) {
        if (msg.what == 11) {
            // Runs on the work looper and is reached only through message 11.
            state.pendingTasks = getDownloadingTasksByType();
            state.selectedTasks = getDownloadedTasks();

            long[] ids = FileIdCollector.a(state.pendingTasks, state.selectedTasks);

            state.fileById = DownloadManager2.getFilesByIds(ids);
            // isInit true lets the first load decide the one-key view before any UI message 8 has
            // arrived.
            checkOneKeyStart(true);
            waitForFragmentFirstStart();
            KuqunUtils.stopTiming("zhpu_start_load");
            // Progress message 3 builds the adapter from state.fileById, so it is posted only
            // after that map is filled.
            progressHandler.removeMessages(3);
            progressHandler.sendEmptyMessage(3);
        }
    }

    public void deleteAll() {

        // With no adapter there is no list to delete.
        if (adapter == null) return;

        synchronized (state.lock) {
            // pathList is cleared under state.lock before the batch delete.
            state.pathList.clear();
        }

        DownloadTask[] tasks = adapter.getDownloadedTaskArray();

        deleteTasks(tasks);
    }

    public void deleteTasks(DownloadTask[] tasks) {

        // Goes ahead for more than one task, or for exactly one non-null task that is not a
        // placeholder.
        if (tasks != null && tasks.length > 1 || tasks != null && tasks.length == 1 && tasks[0] != null && tasks[0].getEndOffset() != -1L) {

            Intent intent = new Intent();
            intent.putExtra("mTitle", getString(com.zaltatro.common.R.string.kg_title_download_media));
            intent.putExtra("playlist", 0L);
            intent.putExtra("isedit", true);
            intent.putExtra("delete_source_path", getSourcePath());
            final boolean all = tasks.length == adapter.getDataCount();
            // All rows give mode 3, one task gives 1 and several give 2; for example 4 of 4 gives
            // 3, 1 of 4 gives 1 and 2 of 4 gives 2, and a one-row list with its task gives 3.
            int mode = all ? 3 : (tasks.length == 1 ? 1 : 2);
            intent.putExtra("delete_source_path", getSourcePath());
            intent.putExtra("delete_select_mode", mode);
            // Request code 9 marks a batch delete; the single-row menu delete uses 12.
            KGSystemUtil.deleteAudio(getContext(), tasks, 9, intent);

            refreshAdapter();
        }
    }


    private void scheduleScrollToFirst() {
        if (uiHandler != null) {
            // Collapses repeated requests into one UI message 9.
            uiHandler.removeMessages(9);
            uiHandler.sendEmptyMessage(9);
        }
    }

    private void showLoadingView() {
        // The three view helpers keep exactly one of the loading container, content and empty view
        // visible.
        listContainer.setVisibility(View.VISIBLE);
        contentView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
    }


    private void showContentView() {
        listContainer.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);
    }

    private void updateRecEmptyView() {
        if (localRecView == null || adapter == null) {
            return;
        }

        if (DebugLog.e) {
            DebugLog.f("DownloadedManagerFragment", "checkShowRecEmptyView size： " + adapter.getDownloadedCount());
        }

        // The download-empty hint inside the recommendation view shows only when there are no
        // downloaded songs.
        if (adapter.getDownloadedCount() > 0) {
            localRecView.setViewDownloadEmptyVisible(View.GONE);
        } else {
            localRecView.setViewDownloadEmptyVisible(View.VISIBLE);
        }
    }

    private void refreshFooterState() {
        // With downloads the content shows; with none, updateRecState chooses the view.
        updateFooterVisibility();
        if (adapter != null) {
            if (adapter.getDownloadedCount() > 0) {
                showContentView();
                updateRecEmptyView();
            } else {
                updateRecState();
            }
        }
    }

    /**
     * 调整footer view 的显隐
     */
    private void updateFooterVisibility() {
        // Shows the footer only with at least one downloaded song; with no adapter the footer is
        // left as it is.
        if (adapter != null) {
            if (adapter.getDownloadedCount() > 0) {
                showFooter();
            } else {
                hideFooter();
            }
        }
    }

    private void updateRecState() {
        // Reads the edit-mode delegate without a null check, so it is called only after
        // enableDelegates has run.
        if (RecommendManager.getInstance().getRecSource() == 1
                && !getRecyclerEditModeDelegate().isEditMode()) {
            showContentView();
            updateRecEmptyView();

            // The recommendation footer is removed and added again.
            if (localRecView != null) {
                getRecyclerViewDelegate().getRecyclerView().removeFooterView(localRecView);
                getRecyclerViewDelegate().getRecyclerView().addFooterView(localRecView);
            }

        } else if (!localRecAdded) {
            // The empty view shows only if the recommendation footer cannot be created.
            if (!loadLocalRec()) {
                showEmptyView();
            }
        } else {
            // Recommendations were added but are not showing, so the footer is hidden and the
            // empty view shows.
            hideFooter();
            showEmptyView();
        }
    }

    private void showEmptyView() {
        listContainer.setVisibility(View.GONE);
        contentView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    private boolean hasAnyDownloaded(List<DownloadTask> list) {
        // Returns the helper's resetVipTasks result for the pending list, which gates the
        // no-target fee page below.
        return downloadHelper.resetVipTasks(list);
    }

    private int countNotDownloaded(List<DownloadTask> list) {
        // Returns the helper's checkQualityPrivilege count, which chooses the quality level of the
        // fee page below.
        return downloadHelper.checkQualityPrivilege(list);
    }

    private void refreshAllWithLoad(boolean reload) {
        // reload true skips the fee checks in startAllDownloads; updateState is always false here.
        startAllDownloads(reload, false);
    }

    /**
     * Starts every pending download. If downloadHelper.canDownload() is false it only dismisses loading.
     * Otherwise it hides the one-key view and refreshes task and pay state. It then builds a
     * DownloadResult under the adapter's lock. checkAndDownload is posted to run later, and when
     * it is done it calls refreshAll again.
     */
    private void startAllDownloads(boolean reload, final boolean updateState) {

        KuqunUtils.startTiming("zhpu_start_1");

        // A new start-all run clears any previous check and records when it began.
        state.isChecking = false;
        state.startTime = SystemClock.elapsedRealtime();

        if (!downloadHelper.canDownload()) {
            // UI message 3 dismisses loading and reopens the broadcast refresh path.
            uiHandler.sendEmptyMessage(3);
            return;
        }
        UserPrefs.setKey10082Value(2007);

        DebugLog.d("wwhLog", "on all start unshow one key !!!!!!!!!!!!!!!!!!!!!!!");
        // Starting everything hides the one-key view through UI message 8 with arg1 0.
        uiHandler.obtainMessage(8, 0, 0).sendToTarget();

        boolean hasDownloadedFile = false;
        int notDownloadNum = 0;

        KuqunUtils.startTiming("zhpu_start_1_check");
        updateTaskState(true);
        KuqunUtils.stopTiming("zhpu_start_1_check");

        KuqunUtils.startTiming("zhpu_start_1_get");
        // Uses the cached pending list when present, otherwise loads and reprices one.
        List<DownloadTask> list = getCurrentTasks();
        downloadHelper.allChangeDownload(list);
        HashMap<Long, KGDownloadingInfo> infos = downloadHelper.getDownloadingInfoMap(FileHolderFactory.DOWNLOAD_HOLDER);
        if (adapter == null) {
            uiHandler.sendEmptyMessage(3);
            return;
        }
        // Fee checks run only when reload is false, and countNotDownloaded runs only when
        // hasAnyDownloaded returned false.
        if (!reload) {
            hasDownloadedFile = hasAnyDownloaded(list);
            if (!hasDownloadedFile) {
                notDownloadNum = countNotDownloaded(list);
            }
        }

        KuqunUtils.stopTiming("zhpu_start_1_get");
        KuqunUtils.startTiming("zhpu_start_1_get_2");
        // The result is built under the adapter's lock; the download check itself is posted to the
        // UI thread and calls refreshAll when it is done.
        synchronized (adapter) {
            downloadController = downloadHelper.buildDownloadResult(list, infos, updateState, false);
            KuqunUtils.stopTiming("zhpu_start_1_get_2");
            runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    downloadHelper.checkAndDownload(downloadController, updateState, new DownloadActionHelper.DoneCallback() {
                        @Override
                        public void onDone() {
                            refreshAll();
                        }
                    });
                }
            });

            // Loading is dismissed right after the post, before checkAndDownload has run.
            uiHandler.sendEmptyMessage(3);
            DownloadRefresher.a().b();
            state.isLoading = false;
            KuqunUtils.stopTiming("zhpu_start_1");
            // Forces a reload with a redraw through message 6.
            refreshList(true, false, true);
        }

        if (notDownloadNum > 0) {
            int level = QualityLevel.QUALITY_HIGHEST.getValue();
            // A count of 2 opens the super quality page and any other positive count opens the
            // highest; for example 1 gives highest and 3 gives highest too.
            if (notDownloadNum == 2) {
                level = QualityLevel.QUALITY_SUPER.getValue();
            }
            MusicFeesLauncher.startSongFees(level, getContext().getMusicFeesDelegate(),
                    KpiEvent.formatValue(state.currentPath, state.lastTime), state.title);
        } else if (hasDownloadedFile) {
            MusicFeesLauncher.startFeesNoTarget(getContext().getMusicFeesDelegate());
        }
    }

    private void resetDownloadState() {
        state.isChecking = false;
        DownloadManager2.pauseAll(FileHolderFactory.DOWNLOAD_HOLDER);
        refresh(true, false);
        DownloadRefresher.a().b();
    }

    private void removeDownloadingTasks(int type) {
        if (adapter == null) {
            return;
        }

        // The whole delete runs at most once at a time; a second message 3 while deleting only
        // stops the timer.
        if (!deleting) {
            downloadRunning = true;
            deleting = true;

            // Listeners are unregistered before the delete, so callbacks for the deleted jobs no
            // longer reach this fragment.
            if (progressListener != null) {
                DownloadManager2.unregisterListener(FileHolderType.FILE_HOLDER_TYPE_DOWNLOAD.a(), progressListener);
                DownloadManager2.unregisterListener(FileHolderType.FILE_HOLDER_TYPE_MV_DOWNLOAD.a(), progressListener);
            }

            if (fileListener != null) {
                DownloadManager2.removeFileListener(fileListener);
            }

            // Shows loading, then clears pathList under state.lock before the engine pauses and
            // deletes the jobs.
            uiHandler.sendEmptyMessage(1);

            synchronized (state.lock) {
                state.pathList.clear();
            }

            // Downloads in the download holder are paused before the engine deletes them by type
            // and the DB rows are removed.
            DownloadManager2.pauseAll(FileHolderFactory.DOWNLOAD_HOLDER);
            DownloadManager2.deleteAll(FileHolderFactory.DOWNLOAD_HOLDER, type);
            DownloadTaskDao.deleteDownloadingMusic();

            uiHandler.sendEmptyMessage(3);
            // This fragment also receives the action, which leads to one more throttled refresh.
            BroadcastHelper.a(new Intent("com.zaltatro.android.remove_from_download_manager"));
            refresh(false, false);

            DownloadRefresher.a().b();
            deleting = false;
            KuqunUtils.stopTiming("zhpu_del");
        }
        KuqunUtils.stopTiming("zhpu_del");
    }

    /**
     * Fetches the accompaniment only when the song id is positive, and sets an empty hash when the request returns
     * nothing. The DB row is updated and a broadcast goes out only on success. A DB failure is
     * logged and the music is still returned.
     */
    private KGMusic updateAccompaniment(KGMusic kgmusic) {
        // Non-positive song ids skip the request and only send the ACCOMPANIMENT_BUTTOM intent.
        if (kgmusic != null && kgmusic.getSongId() > 0L) {
            AccompanimentInfo accom = new AccompanimentRequest().request(kgmusic.getHashValue(), kgmusic.getDisplayName(), CurrentUserIdProvider.getUserId(), getSourcePath(), kgmusic.getAlbumAudioId(), kgmusic.getMixId());
            if (accom != null) {
                kgmusic.setAccompanimentHash(accom.getHash());
                // A duration that does not parse becomes 0.
                kgmusic.setAccompanimentDuration(CommonUtil.parseIntOrDefault(accom.getDuration(), 0));
            } else {
                kgmusic.setAccompanimentHash("");
            }
            // The update time is stamped even when no accompaniment was found.
            kgmusic.setAccompanyUpdateTime(System.currentTimeMillis());
            try {
                boolean updataresult = KGMusicDao.updateMusicAccompaniment(kgmusic);
                if (updataresult) {
                    Intent updataIntent = new Intent("android.intent.action.PLAYER_REQUIRE_ACCOMPANIMENT");
                    updataIntent.putExtra("sid", kgmusic.getSongId());
                    updataIntent.putExtra("AccompanimentHash", kgmusic.getAccompanyHash());
                    BroadcastHelper.a(updataIntent);
                }

            } catch (Exception e) {
                if (DebugLog.e) {
                    DebugLog.f("Rinfon", "updataException");
                }
                DebugLog.e(e);
            }
        } else {
            BroadcastHelper.a(new Intent("android.intent.action.ACTION_PLAYER_UPDATA_ACCOMPANIMENT_BUTTOM"));
        }
        return kgmusic;
    }

    private void onExitMultiSelect() {
        // The multi-select hint comes back and the rows leave edit mode.
        multiSelectHint.setVisibility(View.VISIBLE);
        if (adapter != null) {
            adapter.setEditMode(false);
        }

        // While recommendations are showing, their view is shown again; enterEditMode hid it.
        if (RecommendManager.getInstance().getRecSource() == 1) {
            localRecView.setVisibility(View.VISIBLE);
        } else if (!localRecAdded) {
            LinearLayoutManager layoutManager = getRecyclerViewDelegate().getRecyclerView().getLinearLayoutManager();
            int lastCompletelyVisible = layoutManager.findLastCompletelyVisibleItemPosition();
            if (DebugLog.c()) {
                DebugLog.d("wwhLocalRec", "下载管理-退出多选模式-最后一个完全可见的item：" + lastCompletelyVisible + " -- 总数：" + layoutManager.getItemCount());
            }
            // Recommendations load when the last fully visible row is within the last three; for
            // example with 20 items, position 17 loads and 16 does not.
            if (lastCompletelyVisible >= layoutManager.getItemCount() - 3) {
                if (DebugLog.c()) {
                    DebugLog.d("wwhLocalRec", "下载管理-退出多选模式-滑动到最底部，开始加载推荐内容");
                }
                loadLocalRec();
            }
        }

        if (getEncryptSongBarDelegate() != null) {
            getEncryptSongBarDelegate().h();
        }
        // Shows the cloud backup bar again; enterEditMode posts false to hide it.
        EventBus.getDefault().post(new CloudBackUpBarEvent(true, 2));
    }

    @Override
    public void turnToEditMode() {
        // true traces the long-press entry; onViewClick passes false for the edit button.
        enterEditMode(true);
    }

    public void enterEditMode(boolean turnToEditMode) {
        // Rows switch to edit mode even when the list is empty; then only the toast appears.
        multiSelectHint.setVisibility(View.GONE);

        EasyTraceTask trace = new EasyTraceTask(EasyTraceKeys.kZ);
        trace.setFt("单曲");
        trace.setSvar1(turnToEditMode ? "长按选择" : "多选");
        trace.setSvar2("已下载");
        StatisticsReporter.a(trace);

        if (adapter != null) {
            adapter.setEditMode(true);
        }

        if (adapter != null && adapter.getCount() > 0) {
            getRecyclerEditModeDelegate().setEditType(0);
            getRecyclerEditModeDelegate().setSourcePath(getSourcePath());
            getRecyclerEditModeDelegate().enterEditMode(adapter, getRecyclerViewDelegate().getRecyclerView());
            ((MediaActivity) getActivity()).getStatusWidget().a(fragmentClickListener);
            // Id-based selection is switched on for fragmentClickListener's getSelectedIds; exit,
            // pause and onDestroyView switch it off.
            EnvManager.setSeleteIsUseID(true);
            EventBus.getDefault().post(new CloudBackUpBarEvent(false, 2));

        } else {
            showToast(com.zaltatro.common.R.string.to_editmode_song_is_empty);
        }

        if (RecommendManager.getInstance().getRecSource() == 1) {
            // Hides the recommendation view while selecting; onExitMultiSelect shows it again.
            localRecView.setVisibility(View.GONE);
        }

        if (getEncryptSongBarDelegate() != null) {
            getEncryptSongBarDelegate().b();
        }
    }

    private void reportPageStat() {
        // Runs from progress message 3 once the views exist, so initAdapter can use the recycler
        // view and footers.
        initAdapter();
        showContentView();
        if (!statReported) {
            statReported = true;
            PageLoadReporter tabHelper = new PageLoadReporter("41004");
            tabHelper.reportLoad(false, true, null);
        }

        // Every load ends with a forced reload that also updates pay state.
        refresh(true, true);
    }

    // picks at most 10 random positions from the selection
    private int[] sampleSelectedPositions(int[] pos) {

        if (pos.length <= 10) {
            return pos;
        }

        List<Integer> giveMes = new ArrayList<>();

        for (int i = 0; i < pos.length; i++) {
            giveMes.add(pos[i]);
        }

        int[] newPos = new int[10];
        for (int i = 0; i < 10; i++) {
            // Each pick removes the element, so the ten positions are distinct; for example 15
            // selected positions give 10 different ones.
            newPos[i] = giveMes.remove((int) (Math.random() * giveMes.size()));
        }

        return newPos;
    }

    private void upgradeQuality(DownloadTask task) {
        // Looks up the LocalMusic by music id, file id and elapsed time; a missing row does
        // nothing.
        LocalMusic localMusic = DownloadTaskDao.getLocalMusic(task.getEndOffset(), task.getTotalSize(), task.getElapsedTime());
        if (localMusic != null) {
            // Hash state 2 only shows the toast through UI message 6 with arg1 1; state 0 shows
            // loading and fixes the hash on the work looper; any other state downloads at once
            // with source 10015.
            if (localMusic.getHashFixState() != 2) {
                localMusic.setMimeType(task.getMimeType());
                localMusic.setSourceType(1006);
                localMusic.setSourcePath("/下载管理/单曲/升级音质");
                localMusic.setSourceTag(AppConfig.MODULE_DOWNLOADED);

                if (localMusic.getHashFixState() == 0) {
                    resumeDownloadTasks();
                    // arg2 0 leaves the source path as set here; upgradeAndDownload sends 1
                    // instead.
                    handler.obtainMessage(7, 0, 0, localMusic).sendToTarget();
                } else {
                    localMusic.setDownloadSource(10015);
                    String path = DownloadPaths.a("/mixes/down_c/default/");
                    DownloadTraceModel model = new DownloadTraceModel();
                    model.setSelectMode(DownloadTraceTypes.EasyTraceSourceType.Single);
                    model.setMediaType("单曲");
                    model.setExtraInfo("下载弹窗");
                    model.setItemType(1);
                    model.setMediaId(localMusic.getMixId());
                    downloadMusicWithSelector(localMusic, path, model);
                }
            } else {
                uiHandler.removeMessages(6);
                uiHandler.obtainMessage(6, 1, 0, new LocalMusic()).sendToTarget();
            }
        }
    }

    private void upgradeAndDownload(DownloadTask task) {
        // Same flow as upgradeQuality, except that message 7 carries arg2 1 so the fixed music
        // keeps the upgrade source path.
        LocalMusic localMusic = DownloadTaskDao.getLocalMusic(task.getEndOffset(), task.getTotalSize(), task.getElapsedTime());
        if (localMusic != null) {
            if (localMusic.getHashFixState() != 2) {
                localMusic.setMimeType(task.getMimeType());
                localMusic.setSourceType(1006);
                localMusic.setSourcePath("/下载管理/单曲/升级音质");
                localMusic.setSourceTag(AppConfig.MODULE_DOWNLOADED);

                if (localMusic.getHashFixState() == 0) {
                    resumeDownloadTasks();
                    handler.obtainMessage(7, 0, 1, localMusic).sendToTarget();
                } else {
                    localMusic.setDownloadSource(10015);
                    String path = DownloadPaths.a("/mixes/down_c/default/");
                    DownloadTraceModel model = new DownloadTraceModel();
                    model.setSelectMode(DownloadTraceTypes.EasyTraceSourceType.Single);
                    model.setMediaType("单曲");
                    model.setExtraInfo("下载弹窗");
                    model.setItemType(1);
                    model.setMediaId(localMusic.getMixId());
                    downloadMusicWithSelector(localMusic, path, model);
                }
            } else {
                uiHandler.removeMessages(6);
                uiHandler.obtainMessage(6, 1, 0, new LocalMusic()).sendToTarget();
            }
        }
    }

    final void downloadItem(Object object) {
        // false selects upgradeQuality; the cz6 menu item passes true for upgradeAndDownload.
        downloadItemWithCheck(object, false);
    }

    private void downloadItemWithCheck(Object object, boolean checkQuality) {
        // Gates in order: DisplayUtils.Q, then online state, then SD card; each failure shows its
        // own message.
        if (!DisplayUtils.Q(getActivity())) {
            showToast(R.string.c2a);
            return;
        }
        if (EnvManager.isOnline()) {
            if (DisplayUtils.isSdCardAvailable()) {

                // The object must be a DownloadTask; both callers pass one.
                DownloadTask task = (DownloadTask) object;
                if (checkQuality) {
                    upgradeAndDownload(task);
                } else {
                    upgradeQuality(task);
                }
            } else {
                showToast("没有SD卡，暂时不能下载哦");
            }
        } else {
            DisplayUtils.T(getActivity());
        }
    }

    private void openKaraoke(Object object) {
        if (!DisplayUtils.Q(getActivity())) {
            showToast(R.string.c2a);
            return;
        }
        if (EnvManager.isOnline()) {
            DownloadTask task = (DownloadTask) object;
            KGMusic kgmusic = KGMusicDao.getKGMusicById(task.getEndOffset());
            if (kgmusic != null) {
                // With no cached accompaniment, loading is shown and message 9 fetches one on the
                // work looper; UI message 7 then opens it or toasts.
                if (TextUtils.isEmpty(kgmusic.getAccompanyHash())) {
                    resumeDownloadTasks();
                    handler.obtainMessage(9, 0, 0, kgmusic).sendToTarget();
                } else {
                    RoomEnterUtil.a(kgmusic.getSingerName(), kgmusic.getSongName(),
                            kgmusic.getHashValue(), getActivity(), "ktv_ting_download_gorecord",
                            SourcePathTracer.a().a(getSourcePath()).a("下载管理").toString(), kgmusic.getMixId(), kgmusic.getAudioId());
                }
            }
        } else {
            DisplayUtils.T(getActivity());
        }
    }

    @Override
    public int getThisPage() {
        return 13;
    }

    private void updateTaskUi(DownloadTask task) {
        downloadHelper.showQualityFallbackDialog(task);
    }

    private void onTaskStateChanged(KGDownloadingInfo downloadingInfo, int error) {
        downloadHelper.onDownloadStateChanged(downloadingInfo, error);
    }

    private void onTaskProgress(KGDownloadingInfo downloadingInfo) {
        // Called from the binder thread through ProgressCallback; the helper updates its
        // downloading info from there.
        downloadHelper.updateDownloadingInfo(downloadingInfo);
    }


    @Override
    public List<DownloadTask> getDownloadTasks() {
        // Delegates the pending-task load with type 0 to the helper.
        return downloadHelper.getDownloadingTasks(0);
    }

    @Override
    public List<DownloadTask> getDownloadedTasks() {
        // The DB read is timed and logged under TAG only when debug logging is on.
        long now = System.currentTimeMillis();
        List<DownloadTask> list = DownloadTaskDao.getDownloadedMusic(0);
        if (DebugLog.e) {
            DebugLog.f(TAG, "" + (System.currentTimeMillis() - now));
        }
        return list;
    }

    @Override
    public List<DownloadTask> getDownloadingTasksByType() {
        return downloadHelper.loadDownloadTasks(0, FileHolderFactory.DOWNLOAD_HOLDER);
    }

    @Override
    public void refreshListUI() {
        // Collapses repeated redraw requests into one progress message 1.
        progressHandler.removeMessages(1);
        progressHandler.sendEmptyMessage(1);
    }

    public void resumeDownloadTasks() {
        downloadHelper.showLoading();
    }

    @Override
    public void dismissProgress() {
        downloadHelper.dismissLoading();
    }

    @Override
    public List<DownloadTask> getTasks() {
        return getCurrentTasks();
    }

    @Override
    public void showNetworkUnavailable() {
        showToast(R.string.no_network_toast);
    }

    @Override
    public void resetState() {
        // Only the selected ids are reset; the loaded lists stay.
        state.selectedIds.clear();
    }

    @Override
    public void refreshPayState() {
        refresh(true, true);
    }

    @Override
    public void switchQuality(DownloadTask task, boolean restart) {
        // Drops the task to standard quality and restarts it only when restart is true.
        task.setQuality(QualityLevel.QUALITY_STANDARD.getValue());
        if (restart) {
            downloadHelper.retryDownload(task, false);
        }
    }

    public void t() {

    }

    final void openMvPage(DownloadTask task) {
        if (task != null) {
            try {
                BackgroundServiceUtil.trace(new EasyTraceTask(getContext(), EasyTraceEvent.aj)
                        .b(8));
                BackgroundServiceUtil.trace(new EasyTraceTask(getContext(), EasyTraceEvent.amD)
                        .b(8).setSvar1("歌曲菜单"));

                final MvBatchDownloader downloader = new MvBatchDownloader(this);
                KGMusic kgmusic = KGMusicDao.getKGMusicById(task.getEndOffset());
                String source = getIdentifier();
                // An identifier equal to the literal 未知来源 is sent as an empty position; any
                // exception while building the MV list is logged and nothing opens.
                if (!TextUtils.isEmpty(source) && source.equals("未知来源")) {
                    source = "";
                }
                if (kgmusic != null) {
                    final ArrayList<MV> mvList = new ArrayList<>();
                    MV mv = new MV(getSourcePath());
                    mv.setMvName(kgmusic.getSongName());
                    mv.setSingerName(kgmusic.getSingerName());
                    mv.setMvHash(kgmusic.getMvHash());
                    mv.setHash(kgmusic.getHashValue());

                    mvList.add(mv);
                    final String song_pos = source;
                    // MvPlayHelper.checkFeeThenRun decides whether the runnable that opens the
                    // single MV runs.
                    MvPlayHelper.checkFeeThenRun(kgmusic.getMixId(), getSourcePath() + "/单曲", new Runnable() {
                        @Override
                        public void run() {
                            downloader.open(mvList, getSourcePath() + "/单曲", 0, song_pos, 2);
                        }
                    });
                }

            } catch (Exception e) {
                DebugLog.e(e);
            }
        }
    }

    final void shareMusic(DownloadTask task) {
        // Same gates as downloads: DisplayUtils.Q, then online; a missing music row shares
        // nothing.
        if (!DisplayUtils.Q(getApplicationContext())) {
            showToast(R.string.c2a);
            return;
        }
        if (EnvManager.isOnline()) {
            if (task != null) {
                KGMusic kgmusic = KGMusicDao.getKGMusicById(task.getEndOffset());
                if (kgmusic != null) {
                    kgmusic.setSourcePath(getSourcePath());
                    ShareSong song = ShareSong.fromKGMusic(kgmusic);
                    song.quality = 20;
                    song.shareUrl = "14";
                    song.shareImageUrl = "1";
                    Initiator initiator = Initiator.a(getPageKey());
                    ShareUtils.a(getContext(), initiator, song);
                }
            }
        } else {
            DisplayUtils.T(getContext());
        }
    }

    final void openComment(DownloadTask task) {
        // Comments are opened only when the task has a LocalMusic row.
        LocalMusic info = DownloadTaskDao.getLocalMusic(task.getEndOffset(), task.getTotalSize(), task.getElapsedTime());
        if (info != null) {
            CommentHelper.a(this, info.getHashValue(), info.getDisplayName(), 3, null, "播放展开栏", info);
        }
    }

    private void initAdapter() {
        // A single placeholder (-1) counts as 0; otherwise the pending size is used, so
        // [placeholder] gives 0, [] gives 0 and [a, b] gives 2. pendingTasks must already be
        // loaded.
        state.totalCount = state.pendingTasks.size() != 1 || state.pendingTasks.get(0).getEndOffset() != -1L ? state.pendingTasks.size() : 0;
        t();
        // The adapter is built once per fragment with its footer listeners, row listener and
        // scroll listener; later loads only reload its data.
        if (adapter == null) {
            adapter = new DownloadedSongAdapter(this, state.selectedTasks, state.fileById,
                    menuItemClickCallback, this, AnimationHelper.createMenu(this),
                    new FavTagHelper.FavTagInfo(getPageKey(), null, TAG, getContext().getMusicFeesDelegate()));
            adapter.setSourcePath("/下载管理/单曲");
            adapter.setFooterClickListeners(refreshClickListener, noopClickListener, playAllClickListener, batchClickListener);
            getRecyclerViewDelegate().setAdapter(adapter);
            getRecyclerViewDelegate().setupLayout();
            getRecyclerViewDelegate().applyScrollState();
            adapter.setItemActionListener(handleClickListener);
            recyclerView.addOnScrollListener(adapter.getScrollListener());
            recyclerView.setOnItemClickListener(this);
        } else {
            adapter.reload(state.selectedTasks, state.fileById);
        }

        if (billsHelper != null) {
            billsHelper.attachView(adapter);
            billsHelper.load();
        }

        updateCloudBackup(true);

        // When UserPrefs.u() holds at load time, download tips run and loginHandled stops the
        // login broadcast from repeating them.
        if (UserPrefs.u()) {
            handler.removeMessages(8);
            handler.sendEmptyMessage(8);
            loginHandled = true;
        }
        refreshFooterState();
    }


    final void playTasks(DownloadTask task) {

        // An empty list or a lone placeholder plays nothing.
        if (state.selectedTasks == null || state.selectedTasks.size() == 0) {
            return;
        }

        if (state.selectedTasks.size() == 1 && state.selectedTasks.get(0).getEndOffset() == -1L) {
            return;
        }
        HashSet<Long> blocked = new HashSet<>();
        // Unavailable songs are skipped only when the user hides them.
        if (!UserPrefs.isShowUnavailableSongs()) {
            ArrayList<DownloadTask> list = adapter.getUnavailableTasks();
            if (list != null) {
                for (DownloadTask t : list) {
                    blocked.add(t.getTotalSize());
                }
            }
        }
        System.currentTimeMillis();
        List<DownloadTask> vaildList = new ArrayList<>();
        for (DownloadTask temp : state.selectedTasks) {
            if (temp != null && temp.getEndOffset() != -1L) {
                // Example: [A, B(-1), C, D] with C unavailable and hidden gives [A, D]; if D is
                // the tapped task its source URL matches and playback starts at 1.
                if (!blocked.contains(temp.getTotalSize())) {
                    vaildList.add(temp);
                }
            }
        }
        long[] ids = new long[vaildList.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = vaildList.get(i).getTotalSize();
        }

        List<KGFile> files = FileQuery.getFilesByIds(ids);
        // No files in FileQuery means nothing plays.
        if (files == null || files.size() == 0) {
            return;
        }

        HashMap<Long, KGFile> fileMap = new HashMap<>();
        for (KGFile file : files) {
            fileMap.put(file.f(), file);
        }

        files.clear();
        int startIndex = 0;
        int i = 0;
        for (DownloadTask temp : vaildList) {
            if (fileMap.containsKey(temp.getTotalSize())) {
                KGFile songInfo = fileMap.get(temp.getTotalSize());
                if (songInfo != null) {
                    songInfo.setMimeType(temp.getMimeType());
                    songInfo.setSource(SourcePathTracer.DOWNLOADED);
                    songInfo.b(1006);
                    songInfo.n(1006);

                    if (task != null && task.getSourceUrl().equalsIgnoreCase(songInfo.i())) {
                        // The start index counts only tasks whose file was found, matching its
                        // position in files.
                        startIndex = i;
                    }
                }
                i++;
                files.add(songInfo);
            }
        }

        // Only for a null task with PlayModeSetting.getInstance().getPlayMode() equal to 3; the start is picked at
        // random in the range 0 to files.size() - 1.
        if (task == null && PlayModeSetting.getInstance().getPlayMode() == 3 && !files.isEmpty()) {
            startIndex = (new Random()).nextInt(files.size());
        }

        KGFile[] playId = new KGFile[files.size()];
        files.toArray(playId);
        Initiator initiator = Initiator.a(getPageKey());
        // -6L is the list id that onItemClickPlay checks to detect this page's queue.
        PlaybackServiceUtil.playFiles(getContext(), playId, startIndex, -6L, initiator, getContext().getMusicFeesDelegate());
    }


    public void onViewClick(View view) {
        int viewId = view.getId();
        // The edit button enters edit mode with the multi-select trace; the back view plays
        // everything with a null task, starting at 0 unless play mode 3 picks a random start.
        if (viewId == R.id.c3g) {
            enterEditMode(false);
        } else if (viewId == R.id.c7u) {
            ActionSheetHelper.animateToPlayNote(getContext(), view, new ActionSheetCallback() {
                @Override
                public void onAnimationEnd() {
                    playTasks(null);
                }
            });
        }
    }

    public void updateFavState(KGMusic music, boolean isMyLove, boolean mCurMusicCollect) {
        if (music == null) {
            return;
        }

        // Nothing happens without the collect playlist from FavTagHelper.d().
        Playlist playlist4Collect = FavTagHelper.d();
        if (playlist4Collect != null) {
            Initiator initiator = Initiator.a(getPageKey());

            int playListId = playlist4Collect.getListId();
            String hash = music.getHashValue();
            long mixId = music.getMixId();
            boolean exist = PlaylistSongDao.countSong(playListId, mixId, hash) > 0;
            // Not yet in the list: it is added unless UserPrefs.u(), mCurMusicCollect and not
            // isMyLove all hold, in which case nothing is done.
            if (!exist) {
                if (UserPrefs.u() && mCurMusicCollect && !isMyLove) {
                    DebugLog.d("wwhLogRecent", "file not exist and btn state is not fav ,do nothing");
                } else {
                    DebugLog.d("wwhLogRecent", "not exist hash:" + music.getHashValue());
                    List<KGMusic> musics = new ArrayList<KGMusic>();
                    musics.add(music);
                    CloudMusicModel model = new CloudMusicModel(true, true, null, "DownloadManagerFragment", false);
                    model.setCategory("歌曲列表");
                    CloudMusicUtil.getInstance().playMusicList(initiator, true, musics, playlist4Collect, model, getContext().getMusicFeesDelegate());
                    StatisticsReporter.a(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceEvent.aed).setSvar1("收藏"));
                }
            } else if (UserPrefs.u() && mCurMusicCollect && isMyLove) {
                DebugLog.d("wwhLogRecent", "file exist and btn state is fav ,do nothing");
            } else {
                CloudMusicItem cacheItem = PlaylistSongDao.getSongItem(playlist4Collect.getListId(), mixId, hash);
                if (cacheItem != null) {
                    PlayerUtils.fillMusicFrom(cacheItem.getMusic(), music);
                    List<CloudMusicItem> list = new ArrayList<CloudMusicItem>();
                    list.add(cacheItem);
                    DebugLog.d("wwhLogRecent", "delete hash:" + music.getHashValue());
                    CloudFavTraceModel model = CloudFavTraceModel.create("我喜欢", cacheItem.getMusic().getMixId(), "单曲", DownloadTraceTypes.EasyTraceSourceType.Single, list.size(), "歌曲列表");
                    boolean success = CloudMusicUtil.getInstance().deleteMusicsBySongs(getContext(), initiator,
                            list, playlist4Collect.getListId(), false, false, null, model, true);
                    // After a successful delete from an auto-download playlist, FavSongDownloader
                    // receives the song's hash, mix id and list id.
                    if (success && com.zaltatro.common.utils.WifiAutoDownloadManager.getInstance().isPlaylistAutoDownload(playlist4Collect.getListId())) {
                        FavSongDownloader.a().a(cacheItem.getMusic().getHashValue(), cacheItem.getMusic().getMixId(), playlist4Collect.getListId());
                    }
                }
                StatisticsReporter.a(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceEvent.aed).setSvar1("取消收藏"));
            }
        }
    }

    /**
     * greenrobot EventBus calls onEventMainThread handlers on the main thread while the fragment
     * is registered between onViewCreated and onDestroyView.
     */
    public void onEventMainThread(MusicFeesBuySuccessEvent event) {
        showToast("连接Wi-Fi时将开始下载");
    }

    public void onEventBackgroundThread(DownloadFileCheckEvent event) {
        // Runs on an EventBus background thread, so the validation against the cached tasks and
        // pay maps does not block the UI before the forced refresh.
        DownloadFileValidator.validate(state.pendingTasks, event.getCheckedTasks(), state.musicById, state.cacheByKey);
        refresh(true, false);
    }

    public void onEventMainThread(UnicomNotifyEvent event) {
        // Only this one Unicom action redraws the list.
        if ("notify_refresh_listen_slide_fragment".equals(event.getAction())) {
            t();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    public void onEventMainThread(CloudChangeEvent event) {
        if (event == null) {
            return;
        }
        // Only cloud change type 3 redraws the rows.
        if (event.type == 3) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    public void onEventMainThread(CloudRefreshEvent event) {
        // Any cloud refresh redraws the rows when an adapter exists.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

}
