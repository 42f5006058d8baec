package com.zaltatro.android.app;
import android.content.BroadcastReceiver;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v4.app.KGFragmentExpHandler;
import android.text.TextUtils;

import com.badlogic.gdx.backends.android.AndroidFragmentApplication;
import com.zaltatro.android.app.additionalui.AdditionalUiController;
import com.zaltatro.android.app.boot.splash.BootSplashManager;
import com.zaltatro.android.app.child.ChildModeManager;
import com.zaltatro.android.app.clipboardcmd.ClipBoardCmdManager;
import com.zaltatro.android.app.asset.AssetEntranceDelegate;
import com.zaltatro.android.app.fanxing.live.head.ClassifyAlertManager;
import com.zaltatro.android.app.minigame.MiniGameManager;
import com.zaltatro.android.app.module.ModuleController;
import com.zaltatro.android.app.module.ModuleHelper;
import com.zaltatro.android.app.remixflutter.channel.ChannelManager;
import com.zaltatro.android.app.remixflutter.convert.MusicConverter;
import com.zaltatro.android.app.remixflutter.datacenter.DataCenter;
import com.zaltatro.android.app.remixflutter.model.TrackEntry;
import com.zaltatro.android.app.remixflutter.bridge2.FlutterInitializer;
import com.zaltatro.android.app.remixflutter.bridge2.ShareSongParser;
import com.zaltatro.android.app.remixflutter.view.FlutterContainerFragment;
import com.zaltatro.android.app.setting.ParentalModeChangeEvent;
import com.zaltatro.android.app.startguide.recommend.GuideAppRecommendUtil;
import com.zaltatro.android.app.tabting.xrec.data.item.OneShotAdEntity;
import com.zaltatro.android.app.voicehelper.VoiceHelperController;
import com.zaltatro.android.audiobook.asset.download.manager.AssetDownloadManager;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.cpm.core.CpmManager;
import com.zaltatro.android.lyric.LyricRefreshHandle;
import com.zaltatro.android.msgcenter.helper.FollowUserManager;
import com.zaltatro.android.mymusic.LocalMusicManager;
import com.zaltatro.android.mymusic.MyMusicHelper;
import com.zaltatro.android.share.countersign.CountersignHelper;
import com.zaltatro.android.skin.SkinHelper;
import com.zaltatro.android.splash.oneshot.OneShotController;
import com.zaltatro.common.app.StartupTimer;
import com.zaltatro.android.useraccount.UserAccountManager;
import com.zaltatro.android.useraccount.event.AccountStateEvent;
import com.zaltatro.android.voicehelper.DeviceManager;
import com.zaltatro.common.app.StartupMarker;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.base.MainFragmentContainer;
import com.zaltatro.common.base.uiframe.UiFrameController;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.datacollect.kpi.DataEvent;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.exceptionreport.ExceptionReporter;
import com.zaltatro.common.instruction.Instruction;
import com.zaltatro.common.instruction.InstructionHandler;
import com.zaltatro.common.permission.KGPermission;
import com.zaltatro.common.permission.PermissionHandler;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.setting.SettingPrefs;
import com.zaltatro.common.skinpro.manager.SkinManager;
import com.zaltatro.common.skinpro.util.SkinUtils;
import com.zaltatro.common.statistics.StatisticsReporter;
import com.zaltatro.common.useraccount.utils.AccountUtils;
import com.zaltatro.common.utils.AppUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.NumberParser;
import com.zaltatro.common.utils.ActivityMonitor;
import com.zaltatro.common.youngmode.EditYoungModeResponse;
import com.zaltatro.common.youngmode.GetYoungModeResponse;
import com.zaltatro.common.youngmode.YoungModeDialog;
import com.zaltatro.common.youngmode.YoungModeEvent;
import com.zaltatro.common.youngmode.YoungModeManager;
import com.zaltatro.common.youngmode.YoungModePrefs;
import com.zaltatro.common.youngmode.YoungModeRepository;
import com.zaltatro.crash.handler.util.StackTraceUtils;
import com.zaltatro.framework.audioad.event.AudioAdEvent;
import com.zaltatro.framework.musicfees.musicv3.MusicFeesManager;
import com.zaltatro.framework.share.common.ShareUtils;
import com.zaltatro.framework.share.entity.ExtendTrace;
import com.zaltatro.framework.share.entity.ShareList;
import com.zaltatro.framework.share.entity.ShareSong;
import com.zaltatro.framework.statistics.kpi.KpiPlayCount;
import com.zaltatro.framework.uiframe.UiFrame;

import de.greenrobot.event.EventBus;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class MediaActivity extends FrameworkActivity implements AndroidFragmentApplication.Callbacks, AppCallback, GuideAppRecommendUtil.VersionGuideCallBack, ActivityCallbacks {

    public static WeakReference<MediaActivity> instance;
    private static boolean sInitialized = false;
    private QueryHelper.QueryRequest adController;
    private MessageDialog popDialog;
    private FollowUserManager msgCenterHelper;
    private YoungModeDialog afManager;
    private MessageDialog extraPopDialog;
    BootHelper bootHelper;
    private SkinHelper skinHelper;
    private ModuleController moduleController;
    private rx.l subscription;
    private BackgroundHandlerTask handler;
    private CpmManager cpmManager;
    private Runnable pendingRunnable;
    private ModuleHelper moduleHelper;
    private AdditionalUiController additionalUi;
    private MyMusicHelper myMusicHelper;
    private MiniGameManager miniGameManager;
    private AccountUtils accountUtils;
    private UserAccountManager userAccount;
    private final int firstConfigValue;
    private final int secondConfigValue;
    private final int thirdConfigValue;
    private final int fourthConfigValue;
    private final int fifthConfigValue;
    private MediaHandler uiHandler;
    private MediaDataHelper dataHelper;
    private StartupMarker appHandler;
    private Runnable delayedRunnable;
    private BroadcastReceiver receiver;
    private ActionReceiver actionReceiver;
    private PlaybackReceiver playbackReceiver;

    public interface ActionCallback {
        void onAction();
    }

    private class MediaInstructionHandler extends InstructionHandler {

        public MediaInstructionHandler(String id) {
            super(id);
        }

        @Override
        public void handleInstruction(Instruction ins) {
            super.handleInstruction(ins);
            // Default handling runs first. Instruction type 5 additionally reports a play count.
            if (ins.type == 5) {
                StatisticsReporter.report(new KpiPlayCount(MediaActivity.this));
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (DebugLog.enabled) {
            DebugLog.info("MediaActivityLifecycle", "onStart");
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (DebugLog.enabled) {
            DebugLog.info("MediaActivityLifecycle", "onStop");
        }

        // The Flutter pause notice is sent only after the channel manager reports that it is
        // initialized.
        if (ChannelManager.getInstance().isInitialized()) {
            com.idlefish.flutterboost.c_2.do__3()
                    .byte__2()
                    .getLifecycleChannel()
                    .appIsPaused();
        }
    }

    /**
     * Flutter页面发起的分享
     */
    public void onEventMainThread(TrackEntry event) {
        if (event == null || event.data == null) {
            return;
        }

        if (event.index == 1) { //歌单分享
            int specialId = 0;
            Object id = event.data.get("specialId");
            if (id != null) {
                specialId = (Integer) id;
            }

            String globalId = null;
            Object id1 = event.data.get("globalId");
            if (id1 != null) {
                globalId = (String) id1;
            }

            String listName = null;
            Object listNameObj = event.data.get("listName");
            if (listNameObj != null) {
                listName = (String) listNameObj;
            }

            String image = null;
            Object imageObject = event.data.get("icon");
            if (imageObject != null) {
                // The icon URL carries a "{size}" placeholder that is filled with 120, e.g.
                // "img/{size}/a.jpg" becomes "img/120/a.jpg".
                image = ((String) imageObject).replace("{size}", "120");
            }

            long oid = 0;
            Object oidObj = event.data.get("oid");
            if (oidObj != null) {
                // oid and orid arrive as strings; unparsable text falls back to 0, and orid is
                // narrowed to int after parsing.
                oid = NumberParser.parseLongOrDefault((String) oidObj, 0);
            }

            int orid = 0;
            Object oridObj = event.data.get("orid");
            if (oridObj != null) {
                orid = (int) NumberParser.parseLongOrDefault((String) oridObj, 0);
            }

            String oname = null;
            Object onameObj = event.data.get("oname");
            if (onameObj != null) {
                oname = (String) onameObj;
            }

            int source = 0;
            Object sourceObj = event.data.get("source");
            if (sourceObj != null) {
                source = (Integer) sourceObj;
            }

            int aid = 0;
            Object aidObj = event.data.get("aid");
            if (aidObj != null) {
                aid = (Integer) aidObj;
            }

            String intro = null;
            Object introObj = event.data.get("intro");
            if (introObj != null) {
                intro = (String) introObj;
            }

            ExtendTrace extendTrace = new ExtendTrace();
            Initiator initiator = Initiator.create(547735225L, "");
            // Source 2 builds an album share keyed by aid; every other source builds a playlist
            // share keyed by specialId and globalId.
            if (source == 2) {
                ShareList list = ShareUtils.shareAlbumShareList(this, aid, listName, image, image, oname, event.title);
                list.setSource(source);
                list.setPosition(event.position);
                list.setOrid(orid);
                list.setOid(oid);
                list.setSpecialId(specialId);
                list.setGlobalId(globalId);

                Object musicListObj = event.data.get("musicList");
                if (musicListObj != null) {
                    ArrayList<HashMap> musicList = (ArrayList<HashMap>) musicListObj;
                    ArrayList<KGMusic> musics = new ArrayList<>();
                    for (int i = 0; i < musicList.size(); i++) {
                        KGMusic music = MusicConverter.toKGMusic(musicList.get(i));
                        musics.add(music);
                    }
                    list.setMusicList(musics);
                }

                // Flutter callbacks are suspended before the native share UI opens, in both
                // branches.
                FlutterContainerFragment.suspendFlutterCallbacks();
                CountersignHelper.shareAlbum(getActivity(), initiator, aid, list, null);
            } else {
                ShareList list = ShareUtils.shareSpecialBillShareList(this, specialId, globalId, listName, image, image, oid, orid, "", oname, "", false, extendTrace);
                list.setSource(source);
                list.setIntro(intro);
                list.setPosition(event.position);

                Object musicListObj = event.data.get("musicList");
                if (musicListObj != null) {
                    ArrayList<HashMap> musicList = (ArrayList<HashMap>) musicListObj;
                    ArrayList<KGMusic> musics = new ArrayList<>();
                    for (int i = 0; i < musicList.size(); i++) {
                        KGMusic music = MusicConverter.toKGMusic(musicList.get(i));
                        musics.add(music);
                    }
                    list.setMusicList(musics);
                }

                FlutterContainerFragment.suspendFlutterCallbacks();
                CountersignHelper.shareSpecial(getActivity(), initiator, specialId, globalId, list, null, "");
            }
        }

        if (event.index == 2) {// 单曲分享
            ShareSong shareSong = ShareSongParser.parseShareSong(event.data);
            if (event.selected) {
                shareSong.fromRecentlyPlay = true;
                // When the share comes from recently played, "recentlyPlayId" must be a numeric
                // String; a missing or non-numeric value makes Long.valueOf throw
                // NumberFormatException.
                shareSong.recentlyPlayId = Long.valueOf((String) event.data.get("recentlyPlayId"));
            }
            FlutterContainerFragment.suspendFlutterCallbacks();
            Initiator initiator = Initiator.create(547735225L, "");
            ShareUtils.shareSong(getActivity(), initiator, shareSong);
        }
    }

    private void syncMusicFees(final boolean isDefault, boolean autoPlay, boolean needReRequest) {
        // Nothing is synced without a valid user. Fees are synced only for auto-play that does not
        // need a re-request.
        if (UserPrefs.hasValidUser()) {
            AssetEntranceDelegate.getInstance().queryMyAsset(isDefault);
            if (autoPlay && !needReRequest) {
                MusicFeesManager.getInstance().syncFees();
            }
        }
    }

    public void onEventMainThread(AudioAdEvent event) {
        if (additionalUi != null) {
            additionalUi.clearAvatar();
        }
    }

    public void onEventMainThread(YoungModeEvent event) {
        // A single dialog is reused and its text is updated, and it is not shown again while
        // already visible.
        if (afManager == null) {
            afManager = new YoungModeDialog(getActivity(), event.getTitle(), event.getMessage());
        } else {
            afManager.update(event.getTitle(), event.getMessage());
        }

        if (afManager.isShowing()) return;
        afManager.show();
    }

    public void onEventMainThread(AccountStateEvent event) {
        if (event == null) return;

        // Login state is cleared before switching tab. The switch is skipped when there is no main
        // container.
        clearLoginState();
        MainFragmentContainer mainFragmentContainer = getAppDelegate().getMainFragmentContainer();
        if (mainFragmentContainer != null) {
            mainFragmentContainer.switchToTab(98);
            FragmentLauncher.launchFragment(MainFragmentContainer.class, null);
        }
    }

    public AccountUtils getAccountUtils() {
        // Created on first call and reused afterwards.
        if (accountUtils == null) {
            accountUtils = new AccountUtils();
        }
        return accountUtils;
    }

    public UserAccountManager getUserAccountManager() {
        if (userAccount == null) {
            userAccount = new UserAccountManager();
        }
        return userAccount;

    }

    public void setAdController(QueryHelper.QueryRequest controller) {
        adController = controller;
    }

    private void checkYoungMode(boolean isFromThirdparty) {
        if (DebugLog.isDebug()) {
            DebugLog.info("alex", "getYoungModeInfo:start check cloud young mode");
        }
        // Without a network nothing is checked. A user id of 0 is sent when no valid user is
        // logged in.
        if (!DisplayUtils.isNetworkAvailable()) {
            DebugLog.info("alex", "getYoungModeInfo:no NetWork");
            return;
        }
        long userId = 0;
        if (UserPrefs.hasValidUser()) {
            userId = UserPrefs.getValidUserId();
            YoungModeManager.enabled = true;
        }
        // With no local cloud password, the cloud state is fetched. Otherwise an overdue local
        // setting is cleared and a still-valid one is uploaded.
        if(TextUtils.isEmpty(UserPrefs.getKey113Value())){
            fetchYoungModeInfo(userId);
        } else {
            if(UserPrefs.isParentalPatternOverdue()){
                clearYoungModeInfo();
            } else {
                int remainDays = SettingPrefs.getInstance().getParentalPeriodDays();
                // Pushes the locally set parental password to the cloud with an absolute expiry in
                // seconds: remaining days * 86400 plus the set time in seconds, minus the timezone
                // offset. E.g. 7 days, set at 1,700,000,000,000 ms, offset 28,800 gives 604,800 +
                // 1,700,000,000 - 28,800 = 1,700,576,000. The sum is narrowed to int.
                updateCloudYoungMode(UserPrefs.getKey113Value(), (int) (remainDays * 24 * 3600 + SettingPrefs.getInstance().getParentalSetTimeMillis() / 1000 - DisplayUtils.getTimezoneOffsetSeconds()));
            }
        }
    }

    private void updateCloudYoungMode(String cloudPassword, int expiredAt) {
        long userId = 0L;
        if (UserPrefs.hasValidUser()) {
            userId = UserPrefs.getValidUserId();
        }

        final long finalUserId = userId;
        YoungModeRepository youngModeRepository = new YoungModeRepository();
        // Both the work and the callbacks run on the io scheduler, so these handlers are off the
        // main thread and the change event is posted from there.
        youngModeRepository
                .editYoungMode(userId, cloudPassword, "add", expiredAt)
                .b(Schedulers.io())
                .a(Schedulers.io())
                .subscribe(new Action1<EditYoungModeResponse>() {
                    @Override
                    public void call(EditYoungModeResponse editResponse) {
                        if(DebugLog.isDebug()){
                            DebugLog.debug("alex", "updateCloudYoungMode success:" + editResponse.toString());
                        }
                        if(editResponse.getError_code() == 0){
                            // Saving must come before clearYoungModeInfo, because the save reads
                            // the cloud password and period days that the clear then erases.
                            saveYoungModePwd(SettingPrefs.getInstance().getCloudPasswordValue(),SettingPrefs.getInstance().getParentalPeriodDays());
                            clearYoungModeInfo();
                            EventBus.getDefault().post(new ParentalModeChangeEvent());
                        } else if(editResponse.getError_code() == 31733){
                            fetchYoungModeInfo(finalUserId);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if(DebugLog.isDebug()){
                            DebugLog.debug("alex", "updateCloudYoungMode exception:" + throwable.toString());
                        }
                    }
                });

    }

    private void fetchYoungModeInfo(long userId) {
        YoungModeRepository youngModeRepository = new YoungModeRepository();
        youngModeRepository
                .getYoungMode(userId)
                .b(Schedulers.io())
                .a(Schedulers.io())
                .subscribe(new Action1<GetYoungModeResponse>() {
                    @Override
                    public void call(GetYoungModeResponse response) {
                        if (DebugLog.isDebug()) {
                            DebugLog.info("alex", "getYoungModeInfo success:" + response.toString());
                        }
                        // Local cloud fields are reset only when the request status is 1. The
                        // change event and the success flag are also set only in that case.
                        if (response.getStatus() == 1) {
                            clearYoungModeInfo();
                            if (response.getData().getStatus() == 1) {
                                if (!TextUtils.isEmpty(response.getData().getPwd())) {
                                    // An expiry of -1 is stored as -1 (never expires). Otherwise
                                    // seconds are turned into fractional days, e.g. 129,600 s with
                                    // zero offset gives 1.5.
                                    if (response.getData().getExpired_at() == -1) {//永不过期
                                        saveYoungModePwd(response.getData().getPwd(), -1);
                                    } else {
                                        saveYoungModePwd(response.getData().getPwd(), (response.getData().getExpired_at() - DisplayUtils.getTimezoneOffsetSeconds()) / 86400f);
                                    }
                                }
                            } else if (response.getData().getStatus() == 0) {
                                // A cloud status of 0 stores an empty password with the value -2.
                                saveYoungModePwd("", -2);
                            }
                            EventBus.getDefault().post(new ParentalModeChangeEvent());
                            YoungModePrefs.getInstance().setCloudPasswordGetSuccess(true);
                        }

                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (DebugLog.isDebug()) {
                            DebugLog.debug("alex", "getYoungModeInfo throw exception:" + throwable.toString());
                        }
                    }
                });

    }

    /**
     * The set time is stamped with the current time, so the stored expiry is measured from this
     * call.
     */
    private void saveYoungModePwd(String pwd, float expiredDays) {
        UserPrefs.setKey181Value(pwd);
        YoungModePrefs.getInstance().setParentalPatternPwdCloud(pwd);
        YoungModePrefs.getInstance().setCloudPasswordOverdueRemainTime(expiredDays);
        YoungModePrefs.getInstance().setCloudPasswordOverdueSetTime(System.currentTimeMillis());
    }

    /**
     * Resets every cloud parental field, using -2 as the status and -1 as the expiry time.
     */
    private void clearYoungModeInfo() {
        SettingPrefs.getInstance().setCloudPassword("");
        UserPrefs.setKey113Value("");
        SettingPrefs.getInstance().setCloudAccount("");
        SettingPrefs.getInstance().setCloudPasswordStatus(-2);
        SettingPrefs.getInstance().setCloudPasswordExpireTime(-1L);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The launch mode and the restore flag are set before super.onCreate so they are already
        // in place while the framework restores state.
        FragmentLauncher.setLaunchMode(1);
        if (DebugLog.enabled) {
            DebugLog.info("MediaActivityLifecycle", "onCreate");
        }
        // Startup markers bracket each phase, and the startup timer is stopped last so that it
        // covers the whole of onCreate.
        appHandler.mark("onCreate() start");
        DataCollector.getInstance().flush();
        DataCollector.getStatistics().record(DataEvent.EventType.AppStart);
        KGApplication.setIsRestore(savedInstanceState != null);
        super.onCreate(savedInstanceState);
        appHandler.mark("super.onCreate() end");
        initialize(savedInstanceState);
        appHandler.mark("handleOnCreate() end");
        appHandler.mark("onCreate() end");
        StartupTimer.stopForAppStartUp();
    }

    private void initialize(Bundle savedInstanceState) {
        // Held weakly so the static field does not keep a destroyed activity alive.
        instance = new WeakReference<MediaActivity>(this);
        //register ActivityMonitor
        ActivityMonitor.getInstance().register(this);
        KGSystemUtil.setMediaActivityAlive(true);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);

        bootHelper = new BootHelper(this);

        handler = new BackgroundHandlerTask();
        uiHandler = new MediaHandler(BackgroundExecutor.getInstance().getLooper());
        skinHelper = new SkinHelper(this);

        // The user skin is applied only outside child mode. Child mode switches to its own skin
        // further down.
        if (!ChildModeManager.isChildMode()) {
            skinHelper.apply();
        }
        actionReceiver.registerActions();
        playbackReceiver.registerActions();

        dataHelper.connect();

        LyricRefreshHandle.getInstance().start();
        LocalMusicManager.init();
        AssetDownloadManager.init();
        // Registration is needed for the onEventMainThread handlers of this class to receive
        // events.
        EventBus.getDefault().register(getClassLoader(), this.getClass().getName(), this);
        ClassifyAlertManager.getInstance().prepare();
        setupExpHandler();
        UiFrameController.getInstance().setUiFrame(UiFrame.getDefault());

        initPanels();
        myMusicHelper = new MyMusicHelper();
        detectBluetoothAudio();
        //语音助手
        DeviceManager.getInstance().register(this);
        DeviceManager.getInstance().setVoiceHelper(new VoiceHelperController(this));
        //剪贴板命令词
        ClipBoardCmdManager.getInstance().setActivity(this);
        // A non-null bundle means the app was restored rather than started normally. The skin
        // permission, Flutter and DataCenter set-up that normal startup would have done is
        // repeated here.
        if (savedInstanceState != null) {
            if (DebugLog.isDebug()) {
                DebugLog.debug("samStartUp", "启动时未走正常生命周期，需要额外处理换肤权限问题");
            }
            requestStoragePermission();
            FlutterInitializer.init(KGApplication.getAttachApplication());
            DataCenter.init();
        }

        if (ChildModeManager.childModeActive) {
            SkinManager.getInstance().switchSkin(5);
        }

        boolean showOneShot = getIntent().getBooleanExtra("extra_key_have_oneshot", false);
        if (showOneShot) {
            OneShotController.getInstance().showOneShot(this);

            OneShotController.getInstance().updateTargetView(this);
            OneShotAdEntity adEntity = OneShotController.getInstance().getAdEntity();
            // A one-shot ad aimed at the live tab either shows that fragment when a tab is already
            // showing or selects tab 98.
            if (adEntity != null && adEntity.isLiveTabReco()) {
                MainFragmentContainer mainFragmentContainer = getDelegate().getMainContainer();
                if (mainFragmentContainer.isShowingTab()) {
                    MainFragmentContainer.showFragment(1, 1, true);
                } else {
                    mainFragmentContainer.selectTab(98);
                }
            }
        }
    }

    private void requestStoragePermission() {
        // Per its log, this branch runs when storage permission is already granted, and the skin
        // is re-applied through a message sent 500 ms later.
        if (KGPermission.uCantAskMePermissionState(getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE")) {
            if (DebugLog.isDebug()) {
                DebugLog.debug("samStartUp", "有存储权限，但因为是异常启动，需要重新执行换肤");
            }
            uiHandler.sendEmptyMessageDelayed(96, 500L);
        } else {
            // 纯色或默认皮肤直接重新换肤，其他皮肤需要先申请存储权限
            if (SkinUtils.isPureColorSkin() || SkinUtils.isDefaultSkin()) {
                if (DebugLog.isDebug()) {
                    DebugLog.debug("samStartUp", "使用纯色或者默认皮肤，重新换一次皮肤。");
                }
                SkinManager.getInstance().switchSkin(4);
            } else {
                if (DebugLog.isDebug()) {
                    DebugLog.debug("samStartUp", "没有权限,并且非默认皮肤，申请权限");
                }
                PermissionHandler.requestPermission(getActivity(),
                        "android.permission.WRITE_EXTERNAL_STORAGE", "",
                        new Runnable() {
                            @Override
                            public void run() {
                                if (DebugLog.isDebug()) {
                                    DebugLog.debug("samStartUp", "通过权限，需要重新执行一次换肤逻辑");
                                }
                                SkinManager.getInstance().switchSkin(3);
                            }
                        }, new Runnable() {
                            @Override
                            public void run() {
                                if (DebugLog.isDebug()) {
                                    DebugLog.debug("samStartUp", "拒绝权限，恢复默认皮肤");
                                }
                                SkinManager.getInstance().resetToDefault();
                            }
                        }, false);
            }
        }
    }

    private void setupExpHandler() {
        KGFragmentExpHandler.getInstance()
                .setFragmentExpListener(new KGFragmentExpHandler.OnFragmentExpListener() {
                    @Override
                    public void onExp(Exception exp) {
                        // In debug builds the exception is only logged. Otherwise it is reported,
                        // with a null exception sent as "Null".
                        if (DebugLog.enabled) {
                            exp.printStackTrace();
                            AppUtils.logError("", exp);
                        } else {
                            try {
                                String stackTrace = StackTraceUtils.format(exp, 0, true);
                                ExceptionReporter.getInstance().report(11864184, null == exp ? "Null" : exp.getClass().getSimpleName() + stackTrace);
                            } catch (Exception e) {
                            }
                        }
                    }
                });
    }

    @Override
    protected void onUiFrameworkLoaded() {
        super.onUiFrameworkLoaded();

        try {
            // The login page is skipped when the activity is opened from the song-identify
            // shortcut, and it is deferred while a one-shot animation plays.
            if (getIntent().getBooleanExtra("is_start_identify", false)) {

                DebugLog.info("onUiFrameworkLoaded", "用户直接从快捷方式跳转时识曲页。不启动登陆页");
            } else if (getIntent().getBooleanExtra("extra_key_have_oneshot", false)) {
                DebugLog.info("onUiFrameworkLoaded", "oneShot 动画结束后再展示登录页");
            } else {
                DisplayUtils.showLoginPage(getActivity());
            }
        } catch (Exception e) {
            AppUtils.printState();
        }
        BootSplashManager.getInstance().attach(this);
    }
}
