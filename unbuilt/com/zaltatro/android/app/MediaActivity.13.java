package com.zaltatro.android.app;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;

import com.badlogic.gdx.backends.android.AndroidFragmentApplication;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.app.startguide.recommend.GuideAppRecommendUtil;
import com.zaltatro.android.musiccircle.MusicZoneUtils;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.module.dlna.tools.IDLNATools;
import com.zaltatro.common.msgcenter.entity.MsgEntity;
import com.zaltatro.common.msgcenter.entity.MsgSystemEntity;
import com.zaltatro.common.permission.PermissionHandler;
import com.zaltatro.common.preferences.CommonPrefs;
import com.zaltatro.common.preferences.SettingPrefs;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FavTagHelper;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.StorageUtils;
import com.zaltatro.common.utils.SystemUtils;
import com.zaltatro.common.widget.NavigationMoreWindow;
import com.zaltatro.framework.database.RecentPlaylistManager;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.kpi.KpiPlaybackState;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;

public class MediaActivity extends FrameworkActivity implements AndroidFragmentApplication.Callbacks,
        AppCallback, GuideAppRecommendUtil.VersionGuideCallBack, ActivityCallbacks {
    /**
     * Held weakly so this static field does not keep a finished activity in memory. The popup
     * managers receive it to reach the activity.
     */
    public static WeakReference<MediaActivity> weakReference;
    private static final String TAG = MediaActivity.class.getName();
    private com.zaltatro.android.app.dialog.AppDialog appDialog;
    private com.zaltatro.common.utils.FanxingGuideHelper helper;
    private boolean isMsgListenerRegistered;
    private NavigationMoreWindow navigationMoreWindow;
    private com.zaltatro.android.msgcenter.utils.MsgHelper msgHelper;
    BootHelper helper2;
    private com.zaltatro.android.app.module.ModuleHelper moduleHelper;
    private rx.l subscription;
    private PlaybackMessageHandler handler;
    private com.zaltatro.android.cpm.presenter.CommonCpmPresenter cpmHelper;
    private Runnable pendingRunnable;
    private Runnable delayedRunnable;
    private com.zaltatro.android.app.additionalui.playingbar2.PlayingBarPresenter playingBar;
    private com.zaltatro.android.app.minigame.MiniGameHelper miniGameHelper;
    private final int defaultCode;
    private final int startCode;
    private final int resultCode;
    private final int baseCode;
    private final int initCode;
    private AppStateHelper stateHelper;
    private BroadcastReceiver receiver;
    private Map<BluetoothDevice, Long> bluetoothConnectTimes;
    public String currentSource;
    private BottomBarController bottomBar;

    public interface ActionCallback {
        void onDone();
    }

    private class InstructionHandler extends com.zaltatro.common.instruction.BaseInstructionHandler {
        public InstructionHandler(String name) {
            super(name);
        }

        @Override
        public void handleInstruction(com.zaltatro.common.instruction.Instruction instruction) {
            // The base handling runs first. Type 5 additionally dispatches a play-count KPI.
            super.handleInstruction(instruction);
            if (instruction.type == 5) {
                com.zaltatro.common.statistics.StatisticsManager.dispatch(new com.zaltatro.framework.statistics.kpi.KpiPlayCount(MediaActivity.this));
            }
        }
    }

    /**
     * Runs each piece of background work by its `what` code. Cases that end in `return` rather
     * than `break` skip the timing log at the end of this method.
     */
    private class MediaHandler extends com.zaltatro.framework.common.utils.stacktrace.SafeHandler {
        /**
         * The first wifi-connected network message counts as the initial state. Only later ones
         * call `SplashManager.onEnvReady()`. The flag lives per handler instance.
         */
        private boolean firstRun = true;

        @Override
        public void handleMessage(Message msg) {
            // Start time for the debug timing log at the end; only cases that `break` reach it.
            long now = SystemClock.elapsedRealtime();
            switch (msg.what) {
                case 18: {
                    Message modeMessage = Message.obtain();
                    modeMessage.what = 75;
                    if (MediaActivity.this.playingBar != null && MediaActivity.this.playingBar.isUnicomNetSong()) {
                        modeMessage.arg1 = 1;
                    } else {
                        modeMessage.arg1 = 0;
                    }
                    if (MediaActivity.this.handler != null) {
                        // Earlier pending 75 messages are removed so only the newest mode is
                        // delivered. A null playing bar gives arg1 0.
                        MediaActivity.this.handler.removeMessages(75);
                        MediaActivity.this.handler.sendMessage(modeMessage);
                    }

                    ConnectivityManager connectivityManager = (ConnectivityManager) MediaActivity.this.getSystemService("connectivity");
                    if (connectivityManager != null) {
                        // Any exception here ends the rest of this block silently, skipping later
                        // statistics and stop steps. It is logged only in debug builds.
                        try {
                            // Types 0 and 1 are `ConnectivityManager.TYPE_MOBILE` and `TYPE_WIFI`.
                            // Any other connected network type leaves `networkAvailable` false.
                            NetworkInfo mobileNetwork = connectivityManager.getNetworkInfo(0);
                            NetworkInfo wifiNetwork = connectivityManager.getNetworkInfo(1);
                            NetworkUtils.checkNetwork();
                            boolean mobileConnected = mobileNetwork != null && mobileNetwork.isConnected();
                            boolean wifiConnected = wifiNetwork != null && wifiNetwork.isConnected();
                            boolean networkAvailable = mobileConnected || wifiConnected;
                            com.zaltatro.common.datacollect.DataCollector.getEventCollector()
                                    .collect(com.zaltatro.common.datacollect.vo.NetworkStateVo.of(networkAvailable));
                            EventBus.getDefault().post(new com.zaltatro.android.cpm.NetworkChangeEvent(mobileConnected, wifiConnected));
                            if (networkAvailable) {
                                if (wifiConnected) {
                                    IDLNATools.sSearchDeviceStatisticsByDLNATask();
                                    if (this.firstRun) {
                                        this.firstRun = false;
                                    } else {
                                        com.zaltatro.android.splash.SplashManager.onEnvReady();
                                    }
                                }
                                if (DebugLog.DEBUG) {
                                    DebugLog.log("net_state", "before getHasAppStartSent");
                                }
                                // The app-start KPI and reconnect report are sent only while the
                                // environment flag says it has not yet gone out.
                                if (!EnvManager.getHasAppStartSent()) {
                                    com.zaltatro.common.statistics.StatisticsManager.send(new com.zaltatro.framework.statistics.kpi.KpiAppStartTask(MediaActivity.this, true));
                                    com.zaltatro.common.datacollect.kpi.KpiStartupReporter.getInstance().reportReconnect();
                                }
                                LaunchSourceTracker.track(MediaActivity.this.getIntent());
                                com.zaltatro.framework.statistics.utils.DailyStatisticUtil.runDailyReport();
                                if (EnvManager.isDayUseFailResend()) {
                                    com.zaltatro.common.statistics.StatisticsManager.send(new KpiPlaybackState(MediaActivity.this.mContext));
                                }
                            } else {
                                // When no network is available, playback IPC is disabled and all
                                // downloads are told to stop. With no `ConnectivityManager`, only
                                // the stop broadcast is sent.
                                com.zaltatro.framework.service.ipc.client.playback.PlaybackIpcClient.getInstance().setEnabled(false);
                                com.zaltatro.common.broadcast.BroadcastHelper.send(new Intent("com.zaltatro.android.action.all_download_stop"));
                            }
                        } catch (Exception e) {
                            if (DebugLog.isDebug()) {
                                DebugLog.e(e);
                            }
                        }
                    } else {
                        com.zaltatro.common.broadcast.BroadcastHelper.send(new Intent("com.zaltatro.android.action.all_download_stop"));
                    }

                    // This check is separate from the one above, so the confirm dialog is
                    // dismissed even when the block above threw.
                    if (!SystemUtils.hasNetwork(KGCommonApplication.getContext())) {
                        com.zaltatro.android.app.dialog.confirmdialog.ConfirmDialogManager.getInstance().dismiss();
                    }
                    // `bottomBar` is used without a null check and must be set before network
                    // messages arrive.
                    MediaActivity.this.bottomBar.refresh(false);
                    if (!MediaActivity.this.isMsgListenerRegistered) {
                    }
                    break;
                }
                case 19: {
                    com.zaltatro.android.advertise.core.AdvertiseManager.getInstance().load(KGCommonApplication.getContext());
                    break;
                }
                case 33: {
                    if (DebugLog.DEBUG) {
                        DebugLog.d("CheckIpEvent", "CheckIpEvent checkSource = " + msg.arg1);
                    }
                    com.zaltatro.common.network.checkip.CheckIpManager.getInstance().checkIp(false, msg.arg1);
                    break;
                }
                case 34: {
                    if (!com.zaltatro.common.business.unicom.core.UnicomUtils.isEnabled()) {
                        return;
                    }
                    // Parental mode or carrier type 1 ends the handling before `msg.obj` is read.
                    if (UserPrefs.isParentalPatternEnabled()
                            || com.zaltatro.common.business.carrier.CarrierManager.getInstance().getCarrierType() == 1) {
                        return;
                    }
                    // `msg.obj` must be a non-null Boolean; unboxing null throws.
                    if ((Boolean) msg.obj) {
                        if (com.zaltatro.common.business.unicom.UnicomManager.getInstance().getStatus() != 1
                                && com.zaltatro.common.business.carrier.CarrierManager.getInstance().getCarrierType() != 1) {
                            com.zaltatro.framework.setting.comment.SettingPreferences.getInstance().putBoolean("getDialogAutho", true);
                        }
                    } else {
                        MediaActivity.this.handleHotSkinStatus(msg.arg1);
                    }
                    break;
                }
                case 68: {
                    // Prepare and start run before check.
                    com.zaltatro.android.support.core.SupportManager.getInstance().prepare();
                    com.zaltatro.android.support.core.SupportManager.getInstance().start();
                    net.wequick.small.k.a().n();
                    net.wequick.small.k.a().o();
                    com.zaltatro.android.support.core.SupportManager.getInstance().check();
                    if (ConfigManager.getInstance().getBoolean(com.zaltatro.common.config.ConfigKeys.H5_BIND_PHONE_SWITCH, false)) {
                        // The route "96" loads only with the config switch on (default off), and
                        // then when there is no valid user or the stored phone-bound flag is
                        // false.
                        boolean phoneBound = com.zaltatro.common.environment.CommonStats.getInstance().getBoolean(10115, false);
                        if (DebugLog.DEBUG) {
                            DebugLog.log("install_check", "请求手机绑定H5离线包,是否绑定手机号:" + phoneBound);
                        }
                        if (!UserPrefs.hasValidUser() || !phoneBound) {
                            // `getFragmentHost()` supplies the host the route loads into.
                            com.zaltatro.android.app.miniapp.utils.MiniAppRouteLoader.loadAppRoute("96", 3, MediaActivity.this.getFragmentHost());
                        }
                    }
                    break;
                }
                case 69: {
                    com.zaltatro.android.kuqun.KuqunUtils.handleMsgEntities((MsgEntity[]) msg.obj);
                    break;
                }
                case 93: {
                    if (!SettingPrefs.getInstance().isLocalMusicSynced()) {
                        com.zaltatro.android.mymusic.localmusic.LocalMusicController.getInstance().scan();
                    }
                    break;
                }
                case 94: {
                    com.zaltatro.android.kuqun.KuqunUtils.refresh();
                    break;
                }
                case 22: {
                    if (com.zaltatro.common.business.unicom.core.UnicomUtils.isEnabled()) {
                        MediaActivity.this.handleHotSkinStatus(UserPrefs.getUnicomStatus());
                        break;
                    }
                    com.zaltatro.common.utils.IntervalChecker.mark(com.zaltatro.common.utils.IntervalKeys.UNICOM_AUTH, false);
                    break;
                }
                case 25: {
                    String downloadPath = CommonPrefs.getInstance().getDownloadPath();
                    // This runs only on API 19 and later, and only until the storage check status
                    // reads "STATUS_CHECKED".
                    if (Build.VERSION.SDK_INT >= 19 && !CommonPrefs.getInstance()
                            .getStorageCheckStatus().equals("STATUS_CHECKED")) {
                        ArrayList storageRoots = com.zaltatro.android.common.utils.StorageRootUtils.getStorageRoots();
                        // Paths on the first storage root are left alone. `get(0)` requires at
                        // least one root.
                        if (downloadPath.startsWith((String) storageRoots.get(0))) {
                            return;
                        }
                        // Move a download path on a secondary storage into the app's own directory there
                        for (int i = 1; i < storageRoots.size(); i++) {
                            // Each secondary root is first checked for the app's own directory, so
                            // a path already inside it stops the scan unchanged.
                            if (downloadPath.startsWith((String) storageRoots.get(i)
                                    + "/Android/data/com.zaltatro.android.remix")) {
                                return;
                            }
                            // Only a custom path on a secondary root is reset. From API 19, apps
                            // can write to secondary external storage only inside their own
                            // app-specific directory. Example: "/storage/X/music" becomes
                            // "/storage/X/Android/data/com.zaltatro.android.remix/kgmusic/download",
                            // and the custom flag is cleared.
                            if (downloadPath.startsWith((String) storageRoots.get(i))
                                    && CommonPrefs.getInstance().isCustomDownloadPath()) {
                                CommonPrefs.getInstance().setCustomDownloadPath(false);
                                CommonPrefs.getInstance().setDownloadPath((String) storageRoots.get(i)
                                        + "/Android/data/com.zaltatro.android.remix/kgmusic/download");
                                return;
                            }
                        }
                    }
                    break;
                }
                case 36:
                case 58: {
                    // Cases 36 and 58 broadcast playback end only when the queue is empty.
                    if (PlaybackServiceUtil.getQueueSize() == 0) {
                        if (DebugLog.DEBUG) {
                            DebugLog.log("localmusicdelete", "MediaActivity:send com.zaltatro.android.music.playbackend");
                        }
                        com.zaltatro.common.broadcast.BroadcastHelper.send(new Intent("com.zaltatro.android.music.playbackend"));
                    }
                    break;
                }
                case 38: {
                    com.zaltatro.framework.scan.ScanManager.getInstance().scan();
                    break;
                }
                case 47: {
                    com.zaltatro.android.app.dialog.confirmdialog.ConfirmTipsDialog tipsDialog = new com.zaltatro.android.app.dialog.confirmdialog.ConfirmTipsDialog(MediaActivity.this);
                    if (tipsDialog.shouldShow()) {
                        com.zaltatro.android.app.check.protocol.CheckRequestPackage requestPackage = new com.zaltatro.android.app.check.protocol.CheckRequestPackage();
                        com.zaltatro.android.app.check.protocol.CheckResponsePackage responsePackage = new com.zaltatro.android.app.check.protocol.CheckResponsePackage();
                        com.zaltatro.common.network.KGHttpClient httpClient = com.zaltatro.common.network.KGHttpClient.getInstance();
                        try {
                            // The request runs synchronously on this handler's thread. If it
                            // fails, the error is logged and the unfilled response still decides
                            // whether the tips dialog shows.
                            httpClient.request(requestPackage, (com.zaltatro.common.network.protocol.ResponsePackage) responsePackage);
                        } catch (Exception e) {
                            DebugLog.e(e);
                        }
                        if (responsePackage.isNeedShow()) {
                            tipsDialog.show();
                        }
                    }
                    break;
                }
                case 71: {
                    // Nothing more is done when that package is already installed.
                    if (SystemUtils.isAppInstalled(MediaActivity.this, "com.zaltatro.fanxing")) {
                        return;
                    }
                    com.zaltatro.common.utils.FanxingGuideHelper.GuideInfo guideInfo = com.zaltatro.common.utils.FanxingGuideHelper.getGuideInfo();
                    if (guideInfo != null && guideInfo.isDownloadEnabled() && !guideInfo.isDownloaded()) {
                        // The guide helper is created lazily and reused across messages.
                        if (MediaActivity.this.helper == null) {
                            MediaActivity.this.helper = com.zaltatro.common.utils.FanxingGuideHelper.newInstance();
                        }
                        // The package downloads only on an available wifi connection; otherwise
                        // any running download is stopped. Either way this returns without showing
                        // a guide.
                        if (NetworkUtils.isNetworkAvailable(MediaActivity.this.mContext)
                                && NetworkUtils.isWifi(MediaActivity.this.mContext)) {
                            MediaActivity.this.helper.startDownload(guideInfo.getUrl(), guideInfo.getFileName(), guideInfo.getMd5(),
                                    String.valueOf(guideInfo.getVersion()), guideInfo.getTitle(), guideInfo.getDesc(), guideInfo.getIcon(),
                                    true);
                        } else {
                            MediaActivity.this.helper.stopDownload();
                        }
                        return;
                    }
                    if (!com.zaltatro.common.utils.FanxingGuideHelper.needShowGuide(guideInfo)) {
                        return;
                    }
                    // The guide is shown through message 72, carrying the guide info as `obj`.
                    Message guideMessage = MediaActivity.this.handler.obtainMessage();
                    guideMessage.what = 72;
                    guideMessage.obj = guideInfo;
                    MediaActivity.this.handler.sendMessage(guideMessage);
                    break;
                }
                case 74: {
                    // Three conditions must all hold: storage permission, a current skin id of
                    // `Integer.MIN_VALUE`, and no request made yet today.
                    if (PermissionHandler.hasStoragePermission(MediaActivity.this.getApplicationContext())
                            && com.zaltatro.common.skinpro.manager.SkinManager.getInstance().getCurrentSkinId() == Integer.MIN_VALUE
                            && !DateUtils.isToday(CommonPrefs.getInstance().getSkinPreRequestTime())) {
                        // If the stored content is not a number, the id stays 0.
                        int skinId = 0;
                        try {
                            skinId = Integer.parseInt(com.zaltatro.common.skinpro.utils.SkinUtils.readContent(com.zaltatro.common.skinpro.utils.SkinUtils.getSkinIdPath()));
                        } catch (NumberFormatException e) {
                        }
                        // The request time is stored before the task runs, so a failing request is
                        // not retried the same day.
                        CommonPrefs.getInstance().setSkinPreRequestTime(System.currentTimeMillis());
                        new com.zaltatro.android.skin.task.SkinRequestTask(skinId, true, null).execute();
                    }
                    break;
                }
                case 85: {
                    FavTagHelper.getInstance().sync();
                    break;
                }
                case 87: {
                    com.zaltatro.common.statistics.report.StatisticsReporter.report(new com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask(com.zaltatro.framework.statistics.easytrace.TraceKeys.FEATURE_SWITCH)
                            .setSvar1(CommonPrefs.getInstance().isFeatureSwitchOn() ? "开" : "关"));
                    break;
                }
                case 89: {
                    if (DebugLog.DEBUG) {
                        DebugLog.d("auto_cache", "启动时检查是否自动清除缓存");
                    }
                    int clearDays = SettingPrefs.getInstance().getAutoClearCacheDays();
                    // A value of zero or below, or `Integer.MAX_VALUE`, turns automatic cleaning
                    // off.
                    if (clearDays > 0 && clearDays != Integer.MAX_VALUE) {
                        long lastClearTime = SettingPrefs.getInstance().getLastAutoClearCacheTime();
                        if (lastClearTime > 0L) {
                            // The `1L` forces long arithmetic. For example, 30 days is 30 *
                            // 86,400,000 = 2,592,000,000 ms, which would overflow an int (max
                            // 2,147,483,647). Cleaning runs only once last clear time plus the
                            // period is earlier than now. With 7 days, that is the first message
                            // more than 604,800,000 ms after the last clean.
                            if (clearDays * 1L * 24L * 60L * 60L * 1000L + lastClearTime >= System.currentTimeMillis()) {
                                if (DebugLog.DEBUG) {
                                    DebugLog.d("auto_cache", "启动时未到自动清理时间，不处理");
                                }
                                break;
                            }
                            if (DebugLog.DEBUG) {
                                DebugLog.d("auto_cache", "启动时需要执行自动清理本地缓存操作");
                            }
                            com.zaltatro.android.setting.util.CacheCleaner.clearImageCache(MediaActivity.this.getActivity());
                            com.zaltatro.android.setting.util.CacheCleaner.clearWebCache(MediaActivity.this.getActivity());
                            com.zaltatro.android.setting.util.CacheCleaner.clearLyricCache();
                            com.zaltatro.android.setting.util.CacheCleaner.clearAudioCache();
                            com.zaltatro.android.setting.util.CacheCleaner.clearAvatarCache();
                            com.zaltatro.android.setting.util.CacheCleaner.clearSkinCache();
                            com.zaltatro.android.setting.util.CacheCleaner.clearTempFiles();
                            SettingPrefs.getInstance().setLastAutoClearCacheTime(System.currentTimeMillis());
                            break;
                        }
                        // When no clean has ever been recorded (time 0), only the current time is
                        // stored, so the first clean happens one full period later.
                        if (DebugLog.DEBUG) {
                            DebugLog.d("auto_cache", "从未清理过，记录当前时间");
                        }
                        SettingPrefs.getInstance().setLastAutoClearCacheTime(System.currentTimeMillis());
                    }
                    break;
                }
                case 91: {
                    if (!SettingPrefs.getInstance().isOtherUserPlaylistCleared()) {
                        // This one-time cleanup is marked done only after the delete call returns.
                        RecentPlaylistManager.deleteOtherUserPlaylists(UserPrefs.getValidUserId(), 0);
                        SettingPrefs.getInstance().setOtherUserPlaylistCleared(true);
                    }
                    break;
                }
                case 96: {
                    com.zaltatro.common.skinpro.manager.SkinManager.getInstance().setSkinMode(6);
                    break;
                }
                case 9000: {
                    com.zaltatro.android.useraccount.AccountHelper.update(true);
                    break;
                }
                case 54: {
                    // `msg.obj` must be a non-null Integer. The state is refreshed before the
                    // proxy is applied, the proxy is applied only for state 1, and the other proxy
                    // manager is always refreshed.
                    int simState = (Integer) msg.obj;
                    com.zaltatro.common.business.unicom.core.UnicomStateUtils.refresh(MediaActivity.this.getApplicationContext(), true);
                    if (1 == simState) {
                        com.zaltatro.flow.SimInfo simInfo = com.zaltatro.common.business.unicom.core.UnicomSimState.getInstance(MediaActivity.this.mContext)
                                .getSimInfo();
                        com.zaltatro.common.business.unicom.core.UnicomProxyManager.getInstance(MediaActivity.this.mContext)
                                .apply(simInfo);
                    }
                    com.zaltatro.common.business.chiannet.proxy.ChinanetProxyManager.getInstance().refresh();
                    break;
                }
                case 55: {
                    MediaActivity.this.processPendingTask();
                    break;
                }
                case 56: {
                    // Paid users are skipped. Otherwise the start waits for wifi unless
                    // `EnvManager.isOnline()` holds.
                    if (!UserPrefs.isPaidUser()) {
                        if (!EnvManager.isOnline()) {
                            if (DebugLog.DEBUG) {
                                DebugLog.log("auto_down", "仅wifi下载");
                            }

                            if (NetworkUtils.isWifi(MediaActivity.this)) {
                                com.zaltatro.android.ksplugin.QualityHelper.start();
                            }
                        } else {
                            if (DebugLog.DEBUG) {
                                DebugLog.log("auto_down", "任意下载");
                            }

                            com.zaltatro.android.ksplugin.QualityHelper.start();
                        }
                    }
                    break;
                }
                case 63: {
                    // Update times are zeroed, versions set to -1 and the cached info string
                    // emptied together, so no partial user-info state remains.
                    SettingPrefs.getInstance().setUserInfoUpdateTime(0L);
                    SettingPrefs.getInstance().setUserInfoVersion(-1L);
                    SettingPrefs.getInstance().setUserExtraUpdateTime(0L);
                    SettingPrefs.getInstance().setUserExtraVersion(-1L);
                    SettingPrefs.getInstance().putString("user_personal_info", "");
                    break;
                }
                case 64: {
                    if (DebugLog.DEBUG) {
                        DebugLog.d("msg_center", "收到 MediaActivity WORK_GET_NEW_MSG消息");
                    }

                    MsgEntity[] msgs = (MsgEntity[]) msg.obj;
                    ArrayList<MsgSystemEntity> specialMessageList = new ArrayList<>();
                    // A null or empty array posts nothing.
                    if (msgs != null && msgs.length > 0) {
                        com.zaltatro.common.useraccount.entity.UserAccountEntity upgradeEvent = null;
                        for (int i = 0; i < msgs.length; i++) {
                            String tag = msgs[i].tag;
                            if (!TextUtils.isEmpty(tag)) {
                                if (TextUtils.equals("general", tag) && msgs[i].msgtype == 4) {
                                    DebugLog.d("invite_msg", "接收到有新增乐听注册帐号的消息后,主动去服务端拉取数据msg:" + msgs[i].toString());
                                    com.zaltatro.android.userCenter.invite.ContactInviteManager.getInstance().refreshContacts();
                                    // This `return` leaves the whole handler: later entries in the
                                    // batch are not processed, and the unread and special-message
                                    // events below are not posted for this batch.
                                    return;
                                }
                                if (TextUtils.equals("comments", tag) || TextUtils.equals("star", tag) || TextUtils.equals("tome", tag)) {
                                    com.zaltatro.android.app.common.comment.helper.CommentManager.getInstance().refreshUnread();
                                }
                                if (TextUtils.equals("musichubmsg", tag)) {
                                    MusicZoneUtils.onMusicHubMsg(false);
                                }
                                if (TextUtils.equals("mcomment2", tag)) {
                                    MusicZoneUtils.onCommentMsg();
                                }
                                if (TextUtils.equals("musiceventnoti", tag) && msgs[i].msgtype == -11) {
                                    MusicZoneUtils.onMusicEventNotice();
                                }
                                if (TextUtils.equals("musicflownotice", tag) && msgs[i].msgtype == -11) {
                                    MusicZoneUtils.onMusicFlowNotice();
                                    com.zaltatro.android.musiccircle.Utils.DynamicBadgeManager.getInstance().refreshBadge();
                                }
                                MediaActivity.this.handlePopupLoginMsg(msgs[i], tag);
                                com.zaltatro.android.kuqun.KuqunUtils.forwardMsgEntity(msgs[i]);
                                if ("special".equals(tag)) {
                                    MsgSystemEntity msgSystemEntity = com.zaltatro.android.msgcenter.helper.MsgAvatarUtils.parseSystemEntity(msgs[i].message);
                                    if (msgSystemEntity != null) {
                                        msgSystemEntity.setKey("recommend");
                                        if (msgSystemEntity.jumpType == 2) {
                                            specialMessageList.add(msgSystemEntity);
                                        }
                                    }
                                } else if ("uupgrade".equals(tag) && upgradeEvent == null) {
                                    upgradeEvent = new com.zaltatro.common.useraccount.entity.UserAccountEntity(4);
                                    EventBus.getDefault().post(upgradeEvent);
                                } else if (tag.startsWith("mixeschat:")
                                        && SystemUtils.getCurrentTime() / 1000L - msgs[i].addtime <= 60L
                                        && msgs[i].msgtype == 274
                                        && msgs[i].uid != msgs[i].myuid) {
                                    com.zaltatro.android.app.dialog.popup.MsgPopupManager.getInstance(MediaActivity.weakReference).showChatPopup(msgs[i]);
                                }
                                com.zaltatro.android.kuqun.KuqunUtils.handleMsgEntity(msgs[i]);
                                if ("fxeventnotify".equals(tag) && msgs[i].msgtype == -5) {
                                    com.zaltatro.common.fxdialog.FxDialogManager.getInstance().show(msgs[i]);
                                }
                                if (!msgs[i].oldMsg) {
                                    int type = ConfigManager.getInstance().getInt(com.zaltatro.android.app.AppConfigKeys.AD_MSG_SWITCH);
                                    if (DebugLog.DEBUG) {
                                        DebugLog.d("msg_center", "msgs[i].msgtype:" + msgs[i].msgtype);
                                    }
                                    // Ad popups appear only for messages that are not old, have
                                    // msgtype 1 and carry the tag "advertisement".
                                    if ((msgs[i].msgtype != 302 || type != 1) && msgs[i].msgtype == 1 && "advertisement".equals(msgs[i].tag)) {
                                        com.zaltatro.android.app.dialog.popup.MsgPopupManager.getInstance(MediaActivity.weakReference).showAdPopup(msgs[i]);
                                    }
                                }
                            }
                        }

                        // Both events are posted once per non-empty batch, even when no tag
                        // matched. The special list may be empty.
                        EventBus.getDefault().post(new com.zaltatro.common.msgcenter.badge.UnreadEvent(true));
                        EventBus.getDefault().post(new com.zaltatro.common.event.msg.SpecialMsgEvent().setMsgList(specialMessageList));
                    }
                    break;
                }
                case 65: {
                    // Queued duplicates are removed so a burst of 65 messages sends a single
                    // command.
                    this.removeMessages(65);
                    com.zaltatro.framework.service.ipc.client.command.ServiceCommand.send(7, false, 0L);
                    break;
                }
                case 66: {
                    MsgEntity[] entities = (MsgEntity[]) msg.obj;
                    break;
                }
                case 77: {
                    // Only arg1 == 1 means true; any other value means false.
                    boolean value = msg.arg1 == 1;
                    MediaActivity.this.applyEqForCurrentSong(value);
                    break;
                }
                case 78: {
                    MediaActivity.this.runDeferredCheck();
                    break;
                }
                case 79: {
                    // `Throwable` is caught because a failed native load surfaces as an
                    // `UnsatisfiedLinkError`, which is an `Error` and not an `Exception`. The
                    // "installfail" key forms a small cycle: the reinstall button stores "false",
                    // and the next successful load turns it back to "true" and reports the
                    // recovery once.
                    try {
                        String installFail = com.zaltatro.common.utils.KeyValueCache.get(KGCommonApplication.getContext())
                                .getString("installfail");
                        com.zaltatro.common.so.SoLoader.load(KGCommonApplication.getContext(),
                                com.zaltatro.common.so.NativeLibs.LIB_APKPATCHLIBRARY);
                        if ("false".equals(installFail)) {
                            com.zaltatro.common.utils.KeyValueCache.get(KGCommonApplication.getContext())
                                    .put("installfail", "true");
                            com.zaltatro.crash.CrashReporter.report(new UnsatisfiedLinkError("reInstall APK success,so is normal work!!!"));
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                        int libCount = 0;
                        try {
                            // `list()` gives null when the directory is missing or unreadable; the
                            // resulting exception is swallowed, so that case also counts as zero
                            // libraries.
                            libCount = new File("/data/data/com.zaltatro.android.remix/lib").list().length;
                        } catch (Exception ignored) {
                        }
                        // Native libraries are missing: offer to reinstall the installed APK
                        if (libCount == 0 && e.getMessage() != null) {
                            com.zaltatro.common.dialog8.popdialogs.PopMessageDialog reinstallDialog = new com.zaltatro.common.dialog8.popdialogs.PopMessageDialog(MediaActivity.this);
                            reinstallDialog.setTitleVisible(false);
                            reinstallDialog.setButtonMode(0);
                            reinstallDialog.setNegativeHint("重新安装");
                            reinstallDialog.setMessage("检测到安装过程出现错误，部分功能可能无法正常使用，请尝试重新安装。如果重新安装后仍无法正常使用，请重启手机后再次尝试重新安装乐听");
                            reinstallDialog.getNegativeButton().setOnClickListener(new View.OnClickListener() {
                                public void handleClick(View view) {
                                    try {
                                        ApplicationInfo applicationInfo = MediaActivity.this.getApplicationInfo();
                                        if (applicationInfo != null) {
                                            if (DebugLog.isDebug()) {
                                                DebugLog.d("install_check", "sourceDir " + applicationInfo.sourceDir);
                                            }
                                            // "false" is stored only after the install was
                                            // started, so the next successful library load reports
                                            // the recovery.
                                            SystemUtils.installApk(MediaActivity.this, applicationInfo.sourceDir);
                                            com.zaltatro.common.utils.KeyValueCache.get(KGCommonApplication.getContext())
                                                    .put("installfail", "false");
                                            return;
                                        }
                                    } catch (Exception e1) {
                                        e1.printStackTrace();
                                    }
                                }

                                @Override
                                public void onClick(View view) {
                                    try {
                                        // Click tracking failures are ignored so that they can
                                        // never block the reinstall.
                                        com.zaltatro.common.datacollect.DataCollector.getInstance().trackClick(view);
                                    } catch (Throwable ignored) {
                                    }
                                    handleClick(view);
                                }
                            });
                            reinstallDialog.show();
                            if (DebugLog.isDebug()) {
                                DebugLog.log("install_check", "Reinstall dialog is show");
                            }
                        }
                    }
                    return;
                }
                case 80: {
                    EventBus.getDefault().post(new com.zaltatro.android.mymusic.event.MyMusicRefreshEvent(2, 0));
                    break;
                }
                case 81: {
                    com.zaltatro.common.accessibility.AccessibilityHelper.getInstance().register(MediaActivity.this);
                    break;
                }
                case 82: {
                    if (com.zaltatro.common.accessibility.AccessibilityHelper.getInstance().shouldShowGuide(MediaActivity.this)) {
                        com.zaltatro.common.accessibility.AccessibilityHelper.getInstance().showGuide(MediaActivity.this);
                    }
                    break;
                }
                case 83: {
                    boolean autoClean = SystemUtils.isAutoCleanEnabled();
                    // Bytes are converted to MB by two divisions by 1024; for example,
                    // 5,368,709,120 bytes gives 5120 MB. A size of 0 never counts as low.
                    long availableSize = StorageUtils.getAvailableExternalSize() / 1024L / 1024L;
                    boolean lowMemory = availableSize > 0L && availableSize < com.zaltatro.android.setting.cache.CacheSizeConfig.getLowSpaceLimit();
                    // Message 84 is sent unless auto-clean is on and space is not low, that is,
                    // when auto-clean is off or space is low.
                    if (autoClean && !lowMemory) {
                        break;
                    }
                    MediaActivity.this.handler.sendEmptyMessage(84);
                    break;
                }
                default:
                    break;
            }

            // Reached only through `break`, so early returns are never timed.
            if (DebugLog.DEBUG) {
                Log.d("msg_thread", "MediaActivity msg what: " + msg.what + " time: " + (SystemClock.elapsedRealtime() - now));
            }
        }
    }
}
