package com.zaltatro.android.app;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import com.badlogic.gdx.backends.android.AndroidFragmentApplication;
import com.zaltatro.android.advertise.cache.AdCacheCleaner;
import com.zaltatro.android.app.additionalui.AdditionalUiController;
import com.zaltatro.android.app.additionalui.minibar.MiniBarLayer;
import com.zaltatro.android.app.additionalui.playingbar2.PlayingBarPresenter;
import com.zaltatro.android.app.asset.AssetEntranceDelegate;
import com.zaltatro.android.app.boot.splash.BootSplashHelper;
import com.zaltatro.android.app.boot.splash.BootSplashManager;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.android.app.dialog.confirmdialog.InstallConfirmDialog;
import com.zaltatro.android.app.eq.data.EqDataLoader;
import com.zaltatro.android.app.fanxing.config.FanxingConfigTask;
import com.zaltatro.android.app.flexowebview.download.WebviewDownloadManager;
import com.zaltatro.android.app.flexowebview.event.FlexWebPayEvent;
import com.zaltatro.android.app.launch.LaunchReporter;
import com.zaltatro.android.app.minigame.ContinueDownloadDialog;
import com.zaltatro.android.app.minigame.utils.GameDownloadCache;
import com.zaltatro.android.app.module.ModuleDelegate;
import com.zaltatro.android.app.player.PlayerPreloader;
import com.zaltatro.android.app.player.PlayerUtils;
import com.zaltatro.android.app.player.domain.menu.font.utils.CheckNewFontUtils;
import com.zaltatro.android.app.player.domain.menu.font.utils.FontInitUtils;
import com.zaltatro.android.app.player.run.RunModeHelper;
import com.zaltatro.android.app.player.shortvideo.report.ContributeBtnManager;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.app.sleepcountdown.SleepCountdownDialog;
import com.zaltatro.android.app.splash.foresplash.ForeSplashLoader;
import com.zaltatro.android.app.splash.foresplash.ForeSplashState;
import com.zaltatro.android.app.startguide.recommend.GuideAppRecommendUtil;
import com.zaltatro.android.app.storage.StorageInitializer;
import com.zaltatro.android.appwidget.AppWidgetHelper;
import com.zaltatro.android.appwidget.WidgetProviders;
import com.zaltatro.android.audiobook.config.AudioBookConfig;
import com.zaltatro.android.audiobook.config.AudioBookPrefs;
import com.zaltatro.android.common.request.StartupRequest;
import com.zaltatro.android.common.utils.CacheUtils;
import com.zaltatro.android.common.utils.TimeCostMonitor;
import com.zaltatro.android.cpm.presenter.CommonCpmPresenter;
import com.zaltatro.android.denpant.helper.DenpantHelper;
import com.zaltatro.android.kuqun.KuqunManager;
import com.zaltatro.android.msgcenter.helper.MsgProtoConverter;
import com.zaltatro.android.mymusic.playlist.PlaylistHelper;
import com.zaltatro.android.netmusic.bills.singer.detail.SingerDetailCache;
import com.zaltatro.android.netmusic.bills.singer.song.SingerSongCache;
import com.zaltatro.android.netmusic.search.hint.SearchHintManager;
import com.zaltatro.android.plugin.loader.PluginPreloader;
import com.zaltatro.android.share.dynamic.delegate.DynamicShareManager;
import com.zaltatro.android.splash.SplashManager;
import com.zaltatro.android.permission.AppSystemUtils;
import com.zaltatro.android.update.UpdateManager;
import com.zaltatro.android.useraccount.AccountUtils;
import com.zaltatro.android.userCenter.invite.InviteManager;
import com.zaltatro.common.apm.core.ApmManager;
import com.zaltatro.common.app.AppBootHandler;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.app.foreground.AppForegroundMonitor;
import com.zaltatro.common.app.foreground.AppStateListener;
import com.zaltatro.common.base.FlexowebBaseUI;
import com.zaltatro.common.broadcast.BroadcastUtil;
import com.zaltatro.common.config.ConfigStore;
import com.zaltatro.common.config.ConfigUpdater;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.datacollect.DataCollectInitializer;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.popdialogs.PopDialog;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.fees.MusicFeesManager;
import com.zaltatro.common.filemanager.FileManagerHelper;
import com.zaltatro.common.instruction.Instruction;
import com.zaltatro.common.location.LocationConfig;
import com.zaltatro.common.location.LocationSource;
import com.zaltatro.common.notify.NotificationHelper;
import com.zaltatro.common.permission.PermissionTraceOp;
import com.zaltatro.common.player.manager.MessageManager;
import com.zaltatro.common.preferences.PreferenceMigrator;
import com.zaltatro.common.preferences.PreferenceStore;
import com.zaltatro.common.prefs.CommonSettingPrefs;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.privacy.PrivacyDialog;
import com.zaltatro.common.privacy.PrivacyManager;
import com.zaltatro.common.privacy.PrivacyNotice;
import com.zaltatro.common.push.oppo.OppoPushHelper;
import com.zaltatro.common.push.sdk.PushSdkManager;
import com.zaltatro.common.push.vivo.VivoPushHelper;
import com.zaltatro.common.service.state.ServiceStateHelper;
import com.zaltatro.common.share.model.WeChatShareHelper;
import com.zaltatro.common.statistics.StatisticsManager;
import com.zaltatro.common.statistics.task.base.TraceTask;
import com.zaltatro.common.statistics.upload.TraceUploader;
import com.zaltatro.common.useraccount.UserAccountHelper;
import com.zaltatro.common.useraccount.store.AccountStore;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.ConfigManager;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.common.utils.LocationHelper;
import com.zaltatro.common.utils.LogCollector;
import com.zaltatro.common.youngmode.YoungModeDialog;
import com.zaltatro.common.youngmode.YoungModeManager;
import com.zaltatro.device.DeviceInfoHelper;
import com.zaltatro.fanxing.allinone.base.common.utils.AppContext;
import com.zaltatro.fanxing.allinone.watch.gift.GiftResourceHelper;
import com.zaltatro.fanxing.netdetect.NetDetectManager;
import com.zaltatro.fanxing.ums.UmsReporter;
import com.zaltatro.framework.audioad.manager.AudioAdManager;
import com.zaltatro.framework.common.utils.UninstallObserver;
import com.zaltatro.framework.config.RemoteConfigLoader;
import com.zaltatro.framework.database.FontDao;
import com.zaltatro.framework.database.utils.MusicNameRevert;
import com.zaltatro.framework.font.FontEntity;
import com.zaltatro.framework.musicfees.feeconfig.FeeConfigManager;
import com.zaltatro.framework.musicfees.feesmgr.FeesCacheManager;
import com.zaltatro.framework.musicfees.feesmgr.FeesSyncManager;
import com.zaltatro.framework.musicfees.feesmgr.cache.FeesCache;
import com.zaltatro.framework.musicfees.limitedfree.KubiBuyRecordManager;
import com.zaltatro.framework.musicfees.musicv3.MusicV3Manager;
import com.zaltatro.framework.mymusic.cloudtool.FragmentArgs;
import com.zaltatro.framework.service.ServiceEvent;
import com.zaltatro.framework.service.ipc.core.IpcHelper;
import com.zaltatro.framework.service.ipc.player.state.PlayStateHelper;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.service.util.ServiceLog;
import com.zaltatro.framework.setting.preference.KGCheckBoxPreference;
import com.zaltatro.framework.setting.prefs.SettingPrefs;
import com.zaltatro.framework.specialradio.SongListRadioEffect;
import com.zaltatro.framework.statistics.easytrace.TraceEventIds;
import com.zaltatro.framework.statistics.easytrace.TraceEvents;
import com.zaltatro.framework.statistics.easytrace.task.AppLaunchEvent;
import com.zaltatro.framework.statistics.easytrace.task.TraceEventTask;
import com.zaltatro.framework.statistics.kpi.KpiPlayCount;
import com.zaltatro.framework.tasksys.TaskSysManager;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;

public class MediaActivity extends FrameworkActivity implements AndroidFragmentApplication.Callbacks,
                                                                                AppCallback, GuideAppRecommendUtil.VersionGuideCallBack, ActivityCallbacks {
    private class InstructionHandler extends com.zaltatro.common.instruction.InstructionHandler {
        public InstructionHandler(String str) {
            super(str);
        }

        @Override
        public void handleInstruction(Instruction inst) {
            super.handleInstruction(inst);
            // After the base handling, only instruction code 5 sends a KPI play count.
            if (inst.code == 5) {
                StatisticsManager.send(new KpiPlayCount(MediaActivity.this));
            }
        } // func - handleInstruction
    } // class - InstructionHandler

    /**
     * A weak reference lets the activity be collected. Callers must handle get() returning null.
     */
    public static WeakReference<MediaActivity> instance;
    private static final String TAG = MediaActivity.class.getName();
    private static boolean sInitialized = false;
    public static boolean foreground;
    private MessageDialog confirmDialog;
    private boolean isMsgListenerRegistered;
    private SleepCountdownDialog sleepCountdownDialog;
    private YoungModeDialog afManager;
    int floatRecId;
    private PopDialog dialog;
    BootHelper helper2;
    private MarketGuideDialog mediaPanel;
    private ModuleDelegate moduleDelegate;
    private Subscription subscription2;
    private PlaybackMessageHandler handler;

    private CommonCpmPresenter cpmHelper;
    private Runnable pendingRunnable;
    private Runnable deferredRunnable;

    private AdditionalUiController additionalUi;
    private PlayingBarPresenter playingBar;
    private MiniBarLayer additionalUiController;

    private Subscription connectSubscription;
    private ContinueDownloadDialog miniGame;
    private final int REQUEST_PLAYER;
    private final int REQUEST_PLAYLIST;
    private final int requestCodeR;
    private final int REQUEST_LOGIN;
    private final int REQUEST_DOWNLOAD;
    private final int REQUEST_SCAN;
    private final int REQUEST_VIP;
    private final int REQUEST_ALBUM;
    private final int REQUEST_FOLDER;
    private final int requestCodeE;
    private final int REQUEST_PERMISSION;
    private UiHandler uiHandler;
    private MainHelper mainHelper;
    private AppBootHandler appHandler;

    private boolean hasNavigated;
    private Runnable pendingRunnable2;
    private BroadcastReceiver receiver;
    DenpantHelper denpantHelper;
    private Map<BluetoothDevice, Long> deviceTimestamps;
    private long lastRecordTime;
    private UpdateHelper bottomBar;

    public interface ActionCallback {
        void onDone();
    }

    @Override
    protected void onCreateAsync(Bundle savedInstanceState) {
        final TimeCostMonitor timeCost = new TimeCostMonitor("MediaActivity");
        timeCost.start();
        super.onCreateAsync(savedInstanceState);

        PreferenceManager2.getInstance().setLaunchFlag(false);

        IpcHelper.registerCallback("@2:@manual:PlaybackManager", pendingRunnable2);
        StoragePaths.initResourcePaths();
        timeCost.logPosition("onCreateAsync");


        // Without a valid user, the stored account is overwritten with an empty string. With one,
        // purchase records for that user id load asynchronously.
        if (!UserPrefs.hasValidUser()) {
            AccountStore.save("");
        } else {
            KubiBuyRecordManager.getInstance().loadRecordAsync(UserPrefs.getValidUserId());
        }
        // This is called only for its side effect; the returned instance is not kept.
        FeeConfigManager.getInstance();
        MusicFeesManager.getInstance().init();

        PrivacyManager.getInstance().addListener(new PrivacyManager.PrivacyListener() {

            @Override
            public void onNotice(final PrivacyNotice notice) {
                // Null notices are ignored. Each non-null notice gets its own dialog, with a
                // callback that resets the pending notice.
                if (notice != null) {
                    PrivacyDialog dialog = new PrivacyDialog(MediaActivity.this, notice, new Runnable() {
                        @Override
                        public void run() {
                            PrivacyManager.getInstance().resetNotice();
                        }
                    }, true) ;

                    dialog.showNotice();

                }
            }
        });
        ContributeBtnManager.clearContributeFlags();

        // Cached assets are loaded only for a valid user.
        if (UserPrefs.hasValidUser()) {
            AssetEntranceDelegate.getInstance().loadCachedAsset();
        }

        // The effect download waits until the IPC connection is up.
        IpcHelper.runWhenConnected(new Runnable() {
            @Override
            public void run() {
                SongListRadioEffect.downloadEffect();
            }
        });
    }

    @Override
    public void onFirstFace() {
        final TimeCostMonitor timeCost = new TimeCostMonitor("MediaActivity");
        timeCost.start();
        super.onFirstFace();

        appHandler.markFirstFace();
        BootSplashHelper.getInstance().unregister(appHandler);

        if (DebugLog.enabled) {
            DebugLog.trace("MediaFirstFace", "ts:" + SystemClock.elapsedRealtime());
        }

        // firstStart is true when no earlier launch is recorded. The splash start below receives
        // it.
        boolean firstStart = !PreferenceStore.hasLaunchedBefore();
        Log.e("tomsen-boot", "firstStart = " + firstStart);

        BootSplashHelper.getInstance().start(getSavedInstanceState(), firstStart);
        BootSplashManager.getInstance().notifyFirstFace();

        MsgProtoConverter.handlePushIntent(this, getIntent());
        NotificationHelper.getInstance().handleIntent(this, getIntent());
        EnvManager.setActivityIndex(1);

        timeCost.logPosition("onFirstFace");

        // The presenter is created 1000 ms after first face, so cpmHelper is null until that
        // runnable runs.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                cpmHelper = CommonCpmPresenter.create(getPlayingBarContainer());
                cpmHelper.load();
            }
        }, 1000);

    }

    @Override
    protected void onAppStart() {
        final TimeCostMonitor timeCost = new TimeCostMonitor("MediaActivity");
        timeCost.start();
        super.onAppStart();
        PushSdkManager.initPush();

        // Log collection and trimming of the log and crash cache directories happen only when
        // storage is ready. Both directories use the same limit.
        if(DisplayUtils.isStorageReady(KGApplication.getContext())){
            LogCollector.getInstance().init(KGApplication.getContext());
            FileUtils2.trimDir(new File(StoragePaths.LOG_CACHE_DIR), 5);
            FileUtils2.trimDir(new File(StoragePaths.CRASH_CACHE_DIR), 5);

            StorageInitializer.init();

        }

        // Because of the OR, this cleanup runs on every start where storage is ready, not only
        // after an upgrade install.
        if (DisplayUtils.isStorageReady(KGCommonApplication.getContext()) || SettingPrefs.getInstance().isUpgradeInstall()) {
            if (DebugLog.enabled) {
                DebugLog.info("hjk","升级覆盖安装");
            }
            WebviewDownloadManager.clearDownload("http://cdn-a.example/apk/game_v50_1.0.1.92.apk");
            WebviewDownloadManager.clearDownload("https://cdn-b.example/apk/game_v50_1.0.1.92.apk");
            WebviewDownloadManager.clearDownload("http://cdn-a.example/apk/game_v50_1.0.1.96.apk");
            WebviewDownloadManager.clearDownload("http://cdn-a.example/apk/game_v51_1.0.1.101.apk");
            GameDownloadCache.getInstance().clear();
        }
        UserPrefs.setSwitchState(PreferenceManager2.getInstance().getSwitchState());
        UserPrefs.setModeState(YoungModeManager.getInstance().getModeState());
        KGApplication.doAfterFirstFace();

        SettingPrefs.getInstance().setQrCodeShow(false);

        // The home-playlist flag is set only when playlist data exists and the flag is not already
        // set.
        if (CommonSettingPrefs.getInstance().hasPlaylistData() && !PreferenceManager2.getInstance().isHomePlaylistSet()) {
            PreferenceManager2.getInstance().setHomePlaylist(true);
        }

        if (!DisplayUtils.isNetworkAvailable()) {
            showToast(com.zaltatro.android.remix.R.string.c2d);
        }

        // An update check is scheduled only if none has been recorded yet.
        if (!PreferenceManager2.getInstance().hasCheckedUpdate()) {
            scheduleUpdate(2);
        }

        RemoteConfigLoader.getInstance().load();

        FlexowebBaseUI.handleBossTrafficDeeplink(getIntent(), getDelegate());

        setStarted(true);

        uiHandler.sendEmptyMessage(55);

        uiHandler.sendEmptyMessage(38);

        Intent intent = new Intent("com.zaltatro.android.app_start");
        BroadcastUtil.send(intent);

        StartupTask task = new StartupTask();
        task.execute();

        BackgroundExecutor.getInstance().execute(new CrashReportTask());

        InviteManager.getInstance().refresh();

        DataCollector.getInstance().start();

        LocationHelper locationHelper = LocationHelper.getInstance();
        locationHelper.setMode(LocationConfig.Mode.Battery_Saving);
        locationHelper.requestLocation(null, LocationSource.create("MediaActivity"));
        ApmManager.getInstance().init(1);

        ForeSplashLoader.preload();
        // The saved fore-splash state must be read and applied before it is reset to 0. Swapping
        // these two lines would always apply 0.
        SplashManager.apply(ForeSplashState.getInstance().getState());
        ForeSplashState.getInstance().setState(0);

        PlayerPreloader.preload();
        timeCost.logPosition("onFirstFaceAsync");

        FeesCacheManager.getInstance().init();
        MusicV3Manager.getInstance().init();
        FeesSyncManager.getInstance().sync();

        AudioBookConfig.init();
        AudioBookConfig.loadCache();

        TaskSysManager.getInstance().start();

        // Run mode is restored only when the saved run state is Run.
        if (SettingPrefs.getInstance().getRunState() == RunModeHelper.Mode.Run) {
            PlayerUtils.startRunMode();
        }

        checkYoungMode(true);

        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                new LaunchReporter().report();
            }
        });
        UserPrefs.setStartupValue(PreferenceManager2.getInstance().getStartupValue());
    }

    @Override
    protected void onSecondaryStart() {
        super.onSecondaryStart();
        new ExposureTracker().track(this, getIntent());
        UserAccountHelper.init();
        AudioBookPrefs.init();
    }


    @Override
    protected void onFirstFaceAsync() {
        super.onFirstFaceAsync();
        MusicNameRevert.revert();
        PermissionTraceOp.handlePermissionTrace();
        FeesCache.getInstance().load();
        DeviceInfoHelper.with(this).collect();
        // Retries every 2 seconds until the IPC connection is ready
        Runnable startTask = new Runnable() {
            @Override
            public void run() {
                if(IpcHelper.isConnected()) {

                    DataCollectInitializer.getInstance().attach(KGApplication.getAttachApplication());
                    // The action can be null. The extra is read under the key "isWiget" exactly as
                    // spelled, defaulting to false.
                    BackgroundServiceUtil.trace(appendSwitchStats(new AppLaunchEvent(activityContext,
                                                                                     getIntent().getAction(), getIntent().getBooleanExtra("isWiget", false))));

                    StartupStatisticsReporter app = new StartupStatisticsReporter();
                    app.report();
                } else {
                    if (!isFinishing()) {
                        // Removing this runnable before reposting keeps at most one retry queued,
                        // so failed attempts never pile up. Once the activity is finishing, the
                        // loop stops rescheduling, so it ends even if the connection never comes.
                        uiHandler.removeCallbacks(this);
                        uiHandler.postDelayed(this, 2000);
                    }
                }
            }
        };
        // Posting at the front of the queue runs the first check ahead of the messages queued
        // below. When IPC is already connected, the launch trace is sent before them.
        uiHandler.postAtFrontOfQueue(startTask);

        // Catching Throwable, not just Exception, means any failure in this init, including a
        // linkage error, is swallowed. The rest of the startup sequence still runs.
        try {
            WeChatShareHelper.init();
        } catch (Throwable e) {

        }
        uiHandler.sendEmptyMessageDelayed(56, 1 * 1000);

        // Any earlier message 54 still queued is dropped first, so only this one is handled.
        // obtainMessage(what, obj) puts the boxed Integer 1 in obj, not in arg1.
        uiHandler.removeMessages(54);
        uiHandler.obtainMessage(54, 1)
                .sendToTarget();

        MessageManager.init();
        // The flag is set only after MessageManager.init returns without throwing.
        isMsgListenerRegistered = true;

        // The error action is required. In RxJava 1, subscribing without onError turns an emitted
        // error into OnErrorNotImplementedException, which is thrown instead of just logged. The
        // subscription is kept in a field so it can be unsubscribed.
        connectSubscription = Observable.b(2L, TimeUnit.SECONDS).subscribe(new Action1<Long>() {
            @Override
            public void call(Long l) {
                SearchHintManager.fetch();
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable e) {
                e.printStackTrace();
            }
        });

        // The same dedupe applies to 91: only one instance stays queued.
        uiHandler.removeMessages(91);
        uiHandler.sendEmptyMessage(91);

        uiHandler.sendEmptyMessageDelayed(74,  5*1000);

        scheduleDelayedCheck();

        uiHandler.sendEmptyMessageDelayed(89, 5 * 1000);
        uiHandler.sendEmptyMessageDelayed(79, 10 * 1000);
        uiHandler.sendEmptyMessageDelayed(68, 15 * 1000);

        uiHandler.sendEmptyMessage(93);
        uiHandler.sendEmptyMessageDelayed(94, 60 * 1000);

        SplashManager.cleanUp();

        EqDataLoader.load();

        new AbnormalReporter().report(this);
        CacheUtils.cleanUp();
        new FanxingConfigTask().execute();

        UninstallObserver.start(getApplication());

        BootSplashManager.getInstance().notifyFirstFaceAsync();

        // These three messages go to the playback handler, not uiHandler.
        handler.sendEmptyMessage(62);

        handler.sendEmptyMessageDelayed(95, 1000);

        handler.sendEmptyMessageDelayed(97, 1000);



        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The wifi check and both bar refreshes run on the background executor, not the
                // main thread. On wifi the bar does a full refresh and also updates feedback
                // state; otherwise it does the offline refresh only.
                if (DisplayUtils.isWifiConnected(MediaActivity.this)) {
                    bottomBar.refresh(true);
                    updateUserFeedbackState();
                } else {
                    bottomBar.refreshOffline();
                }
            }
        });


        DataCollector.getInstance().upload();
        ConfigUpdater.getInstance().update();

        // The dpi is sent as a decimal string, and the ABI is lowercased.
        TraceUploader.trace(new TraceTask(KGCommonApplication.getContext(), TraceEvents.DEVICE_INFO)
                        .setSvar1(""+ DisplayUtils.getDpi(this))
                        .setSvar2(Build.CPU_ABI.toLowerCase()));

        uiHandler.sendEmptyMessageDelayed(80, 10000);
        new StartupRequest().send();
        uiHandler.sendEmptyMessage(81);
        uiHandler.sendEmptyMessage(82);
        uiHandler.sendEmptyMessage(85);
        DynamicShareManager.getInstance().init();
        // Push registration waits 60 000 ms, and runs only if uiHandler still processes the
        // message.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                OppoPushHelper.register(KGCommonApplication.getContext());
                VivoPushHelper.register(KGCommonApplication.getContext());
            }
        }, 60 * 1000);
        SingerSongCache.clean(this);

        // TimeUnit converts 15 seconds to 15 000 ms.
        uiHandler.sendEmptyMessageDelayed(83, TimeUnit.SECONDS.toMillis(15));
        // The notification check runs only on API 19 (KITKAT) and above, and is reported as "1" or
        // "0".
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
            boolean notificationEnabled = AppSystemUtils.isNotificationEnabled(this);
            UmsReporter.onEvent(this,"fx_live_tab_push",null,notificationEnabled?"1":"0",null);
        }
        // The flag is set to 1 before the dialog shows, so the prompt appears at most once for the
        // stored path. If the file at "path" is gone, the flag stays 0 and the check repeats on
        // the next launch.
        if (ConfigManager.get("install").getInt("installed") == 0) {
            if (new File(ConfigManager.get("install").getString("path")).exists()) {
                ConfigManager.get("install").putInt("installed", 1);
                new InstallConfirmDialog(this, ConfigManager.get("install").getString("path"), ConfigManager.get("install").getString("version"), ConfigManager.get("install").getString("apk_hash"), ConfigManager.get("install").getInt("version_number")).show();
            }
        }

        SingerDetailCache.clean();
        uiHandler.sendEmptyMessageDelayed(87, 3500);

        TraceUploader.trace(new TraceEventTask(TraceEventIds.LAUNCH_SETTINGS)
                        .setSvar1(CommonSettingPrefs.getInstance().isAutoPlayOn() ? "1":"0")
                        .setSvar2("启动Tunely")
                        .setAbsSvar3(CommonSettingPrefs.getInstance().isResumePlayOn() ? "1":"0")
                        .setIvar1(CommonSettingPrefs.getInstance().isLyricSwitchOn() ? "1":"0")
                        .setIvarr2(CommonSettingPrefs.getInstance().isOfflineModeOn() ? "1":"0")
                        .setSvar4(Build.MANUFACTURER == null ? "unknown" : Build.MANUFACTURER)
        );

        TraceUploader.trace(new TraceEventTask(TraceEventIds.LAUNCH_SWITCH_STATE).setSvar1(CommonSettingPrefs.getInstance().isCarBluetoothOn() ? "打开":"关闭").setSvar2("启动"));

        reportStartupStat();
        reportWidgetStat();
        reportFontStat();
        UpdateManager.getInstance().check(getApplicationContext());
        FontInitUtils.init();

        if(DebugLog.enabled) {
            DebugLog.debug(TAG, "search bar keyword get app start");
        }
        AudioBookConfig.refresh();
        CheckNewFontUtils.check(ConfigStore.getInstance().getConfig(AppConstants.FONT_CONFIG_KEY));
        registerAppFrontListener();
        // Ad cache cleanup runs on the background executor, off the UI thread.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                AdCacheCleaner.clean();
            }
        });
        AudioAdManager.getInstance().init();

        // A migration failure is caught and logged only when debug logging is on, so the init
        // calls after it still run.
        try {
            PreferenceMigrator.migrate();
        } catch (Exception e) {
            if(DebugLog.enabled) {
                DebugLog.error(e);
            }
        }
        FileManagerHelper.getInstance().init();
        GiftResourceHelper.init(getApplication());
        AppContext.init(KGCommonApplication.getAttachApplication());
        NetDetectManager.start();
        initNotificationPrefs();
        PluginPreloader.getInstance().preload();
    }

    // Applies the default notification settings once
    private void initNotificationPrefs(){
        // The initialized flag is written last. The defaults are therefore applied only on the
        // first launch that gets this far, and if any earlier call throws, the whole block runs
        // again next time.
        if (!CommonSettingPrefs.getInstance().isNotificationInitialized()){
            NotificationHelper.getInstance().setEnabled(true,null);
            CommonSettingPrefs.getInstance().setNotificationEnabled(true);
            NotificationHelper.getInstance().setPushEnabled(true);
            CommonSettingPrefs.getInstance().setPushEnabled(true);
            CommonSettingPrefs.getInstance().setPushSoundEnabled(true);
            // Cached checkbox states are cleared after the new notification and push values are
            // stored.
            KGCheckBoxPreference.StateCache.getInstance().clear();
            CommonSettingPrefs.getInstance().setNotificationInitialized(true);
        }
    }

    /**
     * 应用启动统计
     */
    private void reportStartupStat(){
        TraceUploader.trace(new TraceEventTask(TraceEventIds.LAUNCH_CAR_MODE)
                   .setIvar1(DisplayUtils.isCarMode(activityContext) ? "1" : "0"));
    }

    private void registerAppFrontListener(){
        AppForegroundMonitor.getInstance().addListener(new AppStateListener.Callback() {
            @Override
            public void onBringToFront(boolean huaweiResume) {
                ServiceLog.write("MediaActivity", "onAppBringToFront");
            }

            @Override
            public void onThrowToBehind(boolean huaweiPause) {
                ServiceLog.write("MediaActivity", "onAppThrowToBehind");
            }
        });

        ServiceLog.write("MediaActivity", "CarLyricOpen: " + CommonSettingPrefs.getInstance().isCarLyricOpen());
    }

    private void reportFontStat(){
        FontEntity sysBgEntity = FontDao.getCurrentFont();
        String fontName = "默认字体";
        // A null current font, or one with id -1, keeps the default name.
        if(sysBgEntity != null && sysBgEntity.getId() != -1){
            fontName = sysBgEntity.getName();
        }

        TraceUploader.trace(new TraceEventTask(TraceEventIds.LAUNCH_FONT)
                .setSvar1(CommonSettingPrefs.getInstance().isFontSwitchOn() ? "打开":"关闭")
                .setSvar2(fontName)
                .setAbsSvar3("启动"));
    }

    /**桌面小部件情况上报*/
    private void reportWidgetStat(){
        boolean provider1Added = AppWidgetHelper.isWidgetAdded(getApplicationContext(), WidgetProviders.provider1Component);
        boolean provider2Added = AppWidgetHelper.isWidgetAdded(getApplicationContext(), WidgetProviders.provider2Component);
        boolean provider4Added = AppWidgetHelper.isWidgetAdded(getApplicationContext(), WidgetProviders.provider4Component);

        StringBuilder sb = new StringBuilder();
        if (provider1Added) sb.append("1,");
        if (provider2Added) sb.append("2,");
        // provider4 is reported as "3", not "4".
        if (provider4Added) sb.append("3,");
        // The list has no trailing comma, and the length check keeps delete from running on an
        // empty builder, where delete(-1, 0) would throw. For example, provider1 and provider4
        // added gives "1,3," and then "1,3". None added gives "".
        if (sb.length() > 0) sb.delete(sb.length()-1, sb.length());

        // svar1 is "1" when any of the three widgets is added, otherwise "0".
        TraceUploader.trace(new TraceEventTask(TraceEventIds.LAUNCH_WIDGET)
                         .setSvar1(provider1Added||provider2Added||provider4Added ? "1" : "0")
                         .setSvar2(sb.toString()));

        getPlayingBarContainer();
    }

    public void onEventMainThread(ServiceEvent event) {
        ServiceStateHelper.refresh();
    }


    public void onEventMainThread(FragmentArgs bundle) {
        PlaylistHelper.openCreatePlaylist(bundle.getFragment(), bundle.getArgs());

    }


    public void onEventBackgroundThread(FlexWebPayEvent event) {
        // The literal is the receiver, so a null event.result just fails the match instead of
        // throwing. Only "1", in any case, refreshes user info.
        if("1".equalsIgnoreCase(event.result)) {
            if(DebugLog.enabled) {
                DebugLog.trace("qrt-log", "NormalFlexWebPayFinishEvent event:" + event.result);
            }
            AccountUtils.refreshUserInfo(false);
        }
    }

    /**
     * This reports hasNavigated, which onResumed sets to true.
     */
    public boolean isInForeground() {
        return hasNavigated;
    }

    @Override
    protected void onResumed() {
        super.onResumed();
        // This is set on each resume, before any of the UI refreshes below; isInForeground reads
        // it.
        hasNavigated = true;

        // The kuqun state is refreshed only while in a room and when the bar is not already
        // showing it.
        if(KuqunManager.getInstance().isInKuqunRoom() && !playingBar.isKuqunShown()){
            refreshKuqunState();
        }

        // The playing bar is refreshed only once the service is initialized and has a path, a
        // positive audio id, or active playback. An audio id of 0 or below counts as nothing
        // loaded.
        if (PlaybackServiceUtil.isInitialized() && (PlaybackServiceUtil.getPath() != null || PlaybackServiceUtil.getAudioId() > 0 || PlaybackServiceUtil.isPlaying()) ) {
            playingBar.updateState();
            PlayStateHelper.syncState();
            BroadcastUtil.send(new Intent("com.zaltatro.android.music.musicservicecommand.change_avatar"));
        }
        additionalUiController.onResume();
        additionalUiController.updateVisibility();
        additionalUi.onResume();
        // The extra onPlaying call is made only for radio playback.
        if (PlaybackServiceUtil.isPlayingRadio()) {
            additionalUi.onPlaying();
        }
    }
}
