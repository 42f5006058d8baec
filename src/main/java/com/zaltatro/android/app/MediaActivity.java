package com.zaltatro.android.app;

import com.zaltatro.android.app.player.sv.PlayStateHolder;

import android.app.Dialog;
import android.app.NotificationManager;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import com.badlogic.gdx.backends.android.AndroidFragmentApplication;
import com.zaltatro.android.app.additionalui.AdditionalUiController;
import com.zaltatro.android.app.additionalui.minibar.MiniBarLayer;
import com.zaltatro.android.app.additionalui.playingbar2.PlayingBarPresenter;
import com.zaltatro.android.app.remixflutter.view.RemixPlayerPageFragment;
import com.zaltatro.android.app.startguide.recommend.GuideAppRecommendUtil;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.widget.FragmentWidgets;
import com.zaltatro.android.useraccount.UserAccountManager;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.app.StartupTimer;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.userCenter.ProgressRecord;
import com.zaltatro.common.utils.AppInitializer;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.widget.NavigationMoreWindow;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.fm.KGFmPlaybackServiceUtil;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import de.greenrobot.event.EventBus;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import android.graphics.PixelFormat;
import android.support.v4.app.KGFragmentExpHandler;
import com.zaltatro.android.app.boot.splash.BootSplashManager;
import com.zaltatro.android.audiobook.n.AnchorEntranceManager;
import com.zaltatro.android.app.child.ChildModeManager;
import com.zaltatro.android.app.clipboardcmd.ClipBoardCmdManager;
import com.zaltatro.android.app.asset.AssetEntranceDelegate;
import com.zaltatro.android.app.fanxing.live.head.ClassifyAlertManager;
import com.zaltatro.android.app.remixflutter.channel.ChannelManager;
import com.zaltatro.android.app.remixflutter.convert.MusicConverter;
import com.zaltatro.android.app.remixflutter.model.TrackEntry;
import com.zaltatro.android.app.remixflutter.bridge2.FlutterInitializer;
import com.zaltatro.android.app.remixflutter.bridge2.ShareSongParser;
import com.zaltatro.android.app.remixflutter.view.FlutterContainerFragment;
import com.zaltatro.android.app.setting.ParentalModeChangeEvent;
import com.zaltatro.android.app.tabting.xrec.data.item.OneShotAdEntity;
import com.zaltatro.android.app.voicehelper.VoiceHelperController;
import com.zaltatro.android.audiobook.asset.download.manager.AssetDownloadManager;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.cpm.core.CpmManager;
import com.zaltatro.android.lyric.LyricRefreshHandle;
import com.zaltatro.android.msgcenter.helper.FollowUserManager;
import com.zaltatro.android.mymusic.LocalMusicManager;
import com.zaltatro.android.mymusic.MyMusicHelper;
import com.zaltatro.android.share.countersign.CountersignHelper;
import com.zaltatro.android.skin.SkinHelper;
import com.zaltatro.android.splash.oneshot.OneShotController;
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
import com.zaltatro.common.skinpro.manager.SkinManager;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.AppUtils;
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
import com.zaltatro.crash.common.util.StackTraceUtils;
import com.zaltatro.framework.audioad.event.AudioAdEvent;
import com.zaltatro.framework.share.common.ShareUtils;
import com.zaltatro.framework.share.entity.ExtendTrace;
import com.zaltatro.framework.share.entity.ShareList;
import com.zaltatro.framework.share.entity.ShareSong;
import com.zaltatro.framework.statistics.kpi.KpiPlayCount;
import com.zaltatro.framework.uiframe.UiFrame;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;
import com.zaltatro.android.advertise.cache.AdCacheCleaner;
import com.zaltatro.android.app.boot.splash.BootSplashHelper;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.dialog.confirmdialog.InstallConfirmDialog;
import com.zaltatro.android.app.eq.data.EqDataLoader;
import com.zaltatro.android.app.fanxing.config.FanxingConfigTask;
import com.zaltatro.android.app.flexowebview.download.WebviewDownloadManager;
import com.zaltatro.android.app.flexowebview.event.FlexWebPayEvent;
import com.zaltatro.android.app.launch.LaunchReporter;
import com.zaltatro.android.app.minigame.ContinueDownloadDialog;
import com.zaltatro.android.app.minigame.utils.GameDownloadCache;
import com.zaltatro.android.app.player.PlayerPreloader;
import com.zaltatro.android.app.player.PlayerUtils;
import com.zaltatro.android.app.player.domain.menu.font.utils.CheckNewFontUtils;
import com.zaltatro.android.app.player.domain.menu.font.utils.FontInitUtils;
import com.zaltatro.android.app.player.run.RunModeHelper;
import com.zaltatro.android.app.player.shortvideo.report.ContributeBtnManager;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.app.sleepcountdown.SleepCountdownDialog;
import com.zaltatro.android.app.splash.foresplash.ForeSplashRequester;
import com.zaltatro.android.app.splash.foresplash.ForeSplashState;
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
import com.zaltatro.common.app.foreground.AppForegroundMonitor;
import com.zaltatro.common.app.foreground.AppStateListener;
import com.zaltatro.common.base.FlexowebBaseUI;
import com.zaltatro.common.config.ConfigStore;
import com.zaltatro.common.config.ConfigUpdater;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.datacollect.DataCollectInitializer;
import com.zaltatro.common.dialog8.popdialogs.PopDialog;
import com.zaltatro.common.musicfees.dispatch.MusicFeesManager;
import com.zaltatro.common.filemanager.FileManagerHelper;
import com.zaltatro.common.location.LocationOptions;
import com.zaltatro.common.location.CellParams;
import com.zaltatro.common.notify.NotificationHelper;
import com.zaltatro.common.permission.PermissionTraceOp;
import com.zaltatro.common.msgcenter.MsgManager;
import com.zaltatro.common.preferences.PreferenceMigrator;
import com.zaltatro.common.preferences.PreferenceStore;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.privacy.PrivacyDialog;
import com.zaltatro.common.privacy.PrivacyManager;
import com.zaltatro.common.privacy.PrivacyNotice;
import com.zaltatro.common.push.oppo.OppoPushManager;
import com.zaltatro.common.push.sdk.PushSdkManager;
import com.zaltatro.common.push.vivo.VivoPushManager;
import com.zaltatro.common.service.state.ServiceStateHelper;
import com.zaltatro.common.share.model.WeChatShareHelper;
import com.zaltatro.common.statistics.StatisticsManager;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.common.useraccount.store.AccountStore;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.common.utils.LocationHelper;
import com.zaltatro.common.utils.LogCollector;
import com.zaltatro.fanxing.allinone.base.common.utils.AppContext;
import com.zaltatro.fanxing.allinone.watch.gift.GiftResourceHelper;
import com.zaltatro.fanxing.netdetect.NetDetectManager;
import com.zaltatro.fanxing.ums.UmsAgent;
import com.zaltatro.framework.audioad.AudioAdManager;
import com.zaltatro.framework.common.utils.UninstallObserver;
import com.zaltatro.common.config.ConfigUpdater;
import com.zaltatro.framework.database.FontDao;
import com.zaltatro.framework.database.utils.MusicNameRevert;
import com.zaltatro.framework.font.FontEntity;
import com.zaltatro.framework.musicfees.feeconfig.FeeConfigManager;
import com.zaltatro.framework.musicfees.feesmgr.FeesCacheManager;
import com.zaltatro.framework.musicfees.feesmgr.FeesSyncManager;
import com.zaltatro.framework.musicfees.feesmgr.cache.FeesCache;
import com.zaltatro.framework.musicfees.limitedfree.KubiBuyRecordManager;
import com.zaltatro.framework.musicfees.musicv3.MusicFeesV3Manager;
import com.zaltatro.framework.mymusic.cloudtool.FragmentArgs;
import com.zaltatro.framework.service.ServiceEvent;
import com.zaltatro.framework.service.ipc.core.IpcHelper;
import com.zaltatro.framework.service.ipc.player.state.PlayStateHelper;
import com.zaltatro.framework.service.util.ServiceLog;
import com.zaltatro.framework.setting.preference.KGCheckBoxPreference;
import com.zaltatro.framework.specialradio.SongListRadioEffect;
import com.zaltatro.framework.statistics.easytrace.TraceEventIds;
import com.zaltatro.framework.statistics.easytrace.TraceEvents;
import com.zaltatro.framework.statistics.easytrace.task.AppLaunchEvent;
import com.zaltatro.framework.statistics.easytrace.task.TraceEventTask;
import com.zaltatro.framework.tasksys.TaskSysManager;
import java.io.File;
import java.util.concurrent.TimeUnit;
import rx.Observable;
import rx.Subscription;
import android.media.AudioManager;
import com.zaltatro.android.app.flexowebview.KugouWebCallBackUtil;
import com.zaltatro.android.app.floattask.TaskItemEntity;
import com.zaltatro.android.app.minigame.home.MgrFragment;
import com.zaltatro.android.app.startguide.GuideActivity;
import com.zaltatro.android.app.startskinmode.NewSelectDefaultSkinActivity;
import com.zaltatro.android.app.userfeedback.history.event.FbMsgReceiver;
import com.zaltatro.common.prefs.AudioEffectPreferences;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.ViewPagerFrameworkDelegate;
import com.zaltatro.common.business.unicom.UnicomManager;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.msgcenter.MsgCenterManager;
import com.zaltatro.common.msgcenter.entity.MsgListener2;
import com.zaltatro.common.utils.IntentExtras;
import com.zaltatro.framework.statistics.easytrace.task.RemixPlaybackTask;
import android.content.DialogInterface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.app.dialog.FanxingInstallDialog;
import com.zaltatro.android.app.drivemode.view.DriveModeGuideDialog;
import com.zaltatro.android.app.eq.CarBluetoothDialog;
import com.zaltatro.android.app.eq.EqTraceEvents;
import com.zaltatro.android.app.eq.util.EqFlags;
import com.zaltatro.android.app.eq.entity.ViperCarEntity;
import com.zaltatro.android.app.eq.fragment.EQSettingFragment;
import com.zaltatro.android.app.eq.fragment.navi.ViperCarNavigator;
import com.zaltatro.android.app.fanxing.PlayerDisplayStateEvent;
import com.zaltatro.android.app.flexowebview.KGImmersionWebFragment;
import com.zaltatro.android.advertise.jump.AdvertiseJumper;
import com.zaltatro.android.netmusic.bills.SingerDetailFragment;
import com.zaltatro.android.netmusic.bills.classfication.AlbumDetailFragment;
import com.zaltatro.android.setting.activity.MoreFragment;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.utils.AppInstallChecker;
import com.zaltatro.common.utils.AppResumeHelper;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.PreferenceUtils;
import com.zaltatro.common.utils.ThreadUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.utils.TipStatus;
import com.zaltatro.common.utils.TipStatusHelper;
import com.zaltatro.framework.musicfees.MusicPackageAdInfo;
import com.zaltatro.framework.netmusic.label.manager.LabelManager;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import org.json.JSONException;
import org.json.JSONObject;
import com.zaltatro.android.ads.gdt.GdtWebDownloader;
import com.zaltatro.android.ads.gdt.notification.GdtNotificationManager;
import com.zaltatro.android.app.boot.state.BootStateManager;
import com.zaltatro.android.app.crossplatform.ConnectInfoHelper;
import com.zaltatro.android.app.crossplatform.PlaySourceTracker;
import com.zaltatro.android.app.dialog.manager.DialogQueueManager;
import com.zaltatro.android.app.eq.util.EqHelper;
import com.zaltatro.android.app.pair.ForegroundEvent;
import com.zaltatro.android.app.event.SkinRestoreEvent;
import com.zaltatro.android.app.fanxing.live.head.LiveHeadManager;
import com.zaltatro.android.app.flexowebview.KGFelxoWebFragment;
import com.zaltatro.android.app.guide.x5.X5GuideHelper;
import com.zaltatro.android.app.marketguide.MarketGuideDialog;
import com.zaltatro.android.app.marketguide.MarketGuideTrigger;
import com.zaltatro.android.app.miniapp.main.page.game.gameover.msg.GameOverMsgManager;
import com.zaltatro.android.app.playbar.PlayBarEvent;
import com.zaltatro.android.app.player.helper.MediaPlayerHelper;
import com.zaltatro.android.app.player.domain.dlna.DlnaConnectManager;
import com.zaltatro.android.app.player.domain.queue.PlayQueueHelper;
import com.zaltatro.android.app.player.event.PlayerStateEvent;
import com.zaltatro.android.app.player.helper.PlayerCacheManager;
import com.zaltatro.android.app.n.ProgressDialogHelper;
import com.zaltatro.android.app.splash.foresplash.ResumeToForeSplashManager;
import com.zaltatro.android.audioidentify.helper.AudioIdentifyHelper;
import com.zaltatro.android.common.utils.ActionSheetHelper;
import com.zaltatro.android.common.utils.DataChecks;
import com.zaltatro.android.cpm.core.CpmHelper;
import com.zaltatro.android.download.DownloadManager2;
import com.zaltatro.android.download.DownloadManagerFragment;
import com.zaltatro.android.msgcenter.fxonlinemsg.FxArtistOnlineMsgHelper;
import com.zaltatro.android.mv.download.MvManager;
import com.zaltatro.android.mymusic.localmusic.LocalMusicHelper;
import com.zaltatro.android.netmusic.bills.singer.main.display.SingerPageNavigator;
import com.zaltatro.android.netmusic.bills.singer.musician.helper.MusicianEntryManager;
import com.zaltatro.android.netmusic.bills.singer.song.NewSongPopupHelper;
import com.zaltatro.android.netmusic.discovery.helper.DiscoveryHelper;
import com.zaltatro.android.netmusic.search.SearchPlayManager;
import com.zaltatro.android.useraccount.helper.UserAccountHelper;
import com.zaltatro.common.app.AppStateHandler;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.business.unicom.stat.UnicomStatHelper;
import com.zaltatro.common.feeswitch.DirectJumpDialogManager;
import com.zaltatro.common.event.OpenUrlEvent;
import com.zaltatro.common.fxdialog.FxDialogManager;
import com.zaltatro.common.instruction.BaseInstructionHandler;
import com.zaltatro.common.module.fm.FmModule;
import com.zaltatro.common.module.list.ListMusicUtil;
import com.zaltatro.common.msgcenter.MsgCenterManager;
import com.zaltatro.common.msgcenter.entity.MsgListener2;
import com.zaltatro.android.aiRead.make.EasyTraceReporter;
import com.zaltatro.common.useraccount.entity.UserData;
import com.zaltatro.common.widget.base.NavigationBarCompat;
import com.zaltatro.fanxing.main.state.RoomListState;
import com.zaltatro.fanxing.shortvideo.ShortVideoController;
import com.zaltatro.framework.lyric.LyricManager;
import com.zaltatro.framework.lyric2.core.Lyric2Manager;
import com.zaltatro.framework.musicfees.feesmgr.FeesManager;
import com.zaltatro.framework.musicfees.musicv3.MusicFeesV3Manager;
import com.zaltatro.framework.musicfees.ui.DialogUtils;
import com.zaltatro.framework.mymusic.cloudtool.CloudMusicUtil;
import com.zaltatro.framework.scan.ScanManager;
import com.zaltatro.framework.service.util.ServiceListenerManager;
import com.zaltatro.framework.setting.comment.SettingPreferences;
import com.zaltatro.common.statistics.StatisticsManager;
import com.zaltatro.framework.tasksys.CouponTaskManager;
import com.zaltatro.ktv.android.common.helper.KtvSessionManager;
import com.zaltatro.ktv.segue.SegueText;
import com.zaltatro.ktv.push.handler.KtvPushHelper;
import android.net.Uri;
import android.view.Menu;
import android.view.MenuItem;
import com.zaltatro.android.app.common.comment.helper.CommentUtils;
import com.zaltatro.android.app.crossplatform.history.CrossPlatformHistory;
import com.zaltatro.android.app.fanxing.live.KanLiveFragmentOut;
import com.zaltatro.android.app.lockscreen.event.LiveEntranceEvent;
import com.zaltatro.android.app.tabting.XTingMainFragment;
import com.zaltatro.android.audioidentify.download.FufuRadarAppDownloader;
import com.zaltatro.android.concerts.ui.ConcertListFragment;
import com.zaltatro.android.concerts.ui.ConcertsDetailsFragment;
import com.zaltatro.android.denpant.AvatorPendantManager;
import com.zaltatro.android.denpant.PendantUtils;
import com.zaltatro.android.denpant.dialog.PendantDialog;
import com.zaltatro.android.denpant.event.DismissPendantDialogEvent;
import com.zaltatro.android.denpant.event.PendantUpdateEvent;
import com.zaltatro.android.denpant.event.ShowPendantDialogEvent;
import com.zaltatro.android.msgcenter.event.MsgJumpEvent;
import com.zaltatro.android.msgcenter.event.MsgJumpResumeEvent;
import com.zaltatro.android.netmusic.search.SearchMainFragment;
import com.zaltatro.android.qrcodescan.QRCodeScanFragment;
import com.zaltatro.android.qrcodescan.UserQRCodeFragment;
import com.zaltatro.android.userCenter.invite.addfriend.AddFriendFragment;
import com.zaltatro.android.useraccount.UserInfoLoader;
import com.zaltatro.android.useraccount.vip.VipPageCloseHandler;
import com.zaltatro.common.base.TabRequestEvent;
import com.zaltatro.common.business.unicom.entity.UnicomResultEvent;
import com.zaltatro.common.events.CommonEvent;
import com.zaltatro.common.utils.NetworkChecker;
import com.zaltatro.common.network.event.NetworkStateEvent;
import com.zaltatro.common.useraccount.entity.UserAccountMessage;
import com.zaltatro.common.useraccount.event.LoginEvent;
import com.zaltatro.common.userinfo.BindPhoneChecker;
import com.zaltatro.common.userinfo.SetOrBindPhoneActivity;
import com.zaltatro.common.utils.ActivityHelper;
import com.zaltatro.common.widget.ActionItem;
import com.zaltatro.common.widget.TitleQuickActionWindow;
import com.zaltatro.framework.musicfees.vip.VipPageCloseEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import android.webkit.URLUtil;
import com.zaltatro.android.app.flexowebview.KugouWebUtils;
import com.zaltatro.android.app.jump.ConfigFetcher;
import com.zaltatro.android.app.jump.ConfigResponse;
import com.zaltatro.android.app.miniapp.route.MiniAppRouteUtils;
import com.zaltatro.android.app.miniapp.route.MiniAppShortCutEntity;
import com.zaltatro.android.app.splash.shortcut.ShortcutHandler;
import com.zaltatro.android.audioidentify.AudioIdentifyResultFragment;
import com.zaltatro.android.audioidentify.NewAudioIdentifyFragment;
import com.zaltatro.android.audioidentify.invoke.ShiquInvokeHandler;
import com.zaltatro.android.audioidentify.helper.PlaybackHelper;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.mymusic.playlist.MyCloudMusicListFragment;
import com.zaltatro.android.mymusic.playlist.MyCloudPlayListFragment;
import com.zaltatro.android.third.api.KGMusicApiService;
import com.zaltatro.common.module.navigation.ModuleNavigator;
import com.zaltatro.common.permission.Action;
import com.zaltatro.common.utils.NumberParser;
import com.zaltatro.common.utils.RoomEnterUtil;
import com.zaltatro.fanxing.delegate.FanxingModule;
import com.zaltatro.fanxing.delegate.IFanxingTargetWrapperManager;
import com.zaltatro.fanxing.delegate.SimpleErrorAction1;
import com.zaltatro.fanxing.enterproxy.EnterRequest;
import com.zaltatro.fanxing.enterproxy.Source;
import com.zaltatro.fanxing.media.IFanxingMediaModule;
import com.zaltatro.fanxing.media.wrapper.FanxingMediaWrapper;
import com.zaltatro.framework.share.common.ShareBundleUtil;
import com.zaltatro.framework.statistics.kpi.KpiReportTask;
import com.zaltatro.framework.statistics.kpi.PushOpenKpiTask;
import com.zaltatro.framework.statistics.kpi.entity.KpiShareEntity;
import com.zaltatro.ktv.level.EmptyCallback;
import com.zaltatro.ktv.level.KtvDialogFactory;
import com.zaltatro.ktv.level.KtvModuleManager;
import com.zaltatro.sdk.external.base.push.service.MessageDispatcher;
import java.net.URLDecoder;
import rx.android.schedulers.AndroidSchedulers;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothProfile;
import android.content.ContentUris;
import android.os.Environment;
import android.os.Message;
import com.zaltatro.android.app.eq.EqBroadcaster;
import com.zaltatro.android.app.eq.EqController;
import com.zaltatro.android.app.eq.EqStateEvent;
import com.zaltatro.android.app.eq.fragment.commu.ViperCommunityFragment;
import com.zaltatro.android.app.feature.AppFeatureHelper;
import com.zaltatro.android.app.player.event.PlayerEvent;
import com.zaltatro.android.common.entity.LocalSongInfo;
import com.zaltatro.android.download.DownloadErrorChecker;
import com.zaltatro.android.kuqun.kuqunMembers.helper.KuqunMemberHelper;
import com.zaltatro.common.permission.KGCommonRational;
import com.zaltatro.common.feeswitch.MixPrivilegeUtils;
import com.zaltatro.common.utils.KeyValueStore;
import com.zaltatro.framework.database.authorid.AuthorIdHelper;
import com.zaltatro.framework.database.media.CursorQueryHelper;
import com.zaltatro.framework.musicfees.check.FeeGate;
import com.zaltatro.framework.musicfees.vip.VipStatusChecker;
import com.zaltatro.framework.scan.ScanFilterUtil;
import com.zaltatro.framework.scan.ScanFilterUtil;
import com.zaltatro.framework.scan.ScanUtil;
import java.util.Arrays;
import org.json.JSONArray;
import rx.functions.Func1;
import com.zaltatro.android.app.child.ChildPlayerPageFragment;
import com.zaltatro.android.app.miniapp.utils.SongJsonUtil;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.skin.upgrade.SkinUpgradeManager;
import com.zaltatro.android.userCenter.UserInfoUtils;
import com.zaltatro.common.msgcenter.entity.MsgEntity;
import com.zaltatro.common.msgcenter.entity.MsgPopupLoginEntity;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.useraccount.app.KgUserLoginAndRegActivity;
import com.zaltatro.common.userinfo.session.LoginHelper;
import com.zaltatro.common.utils.FanxingInfoManager;
import com.zaltatro.common.utils.FlagKeys;
import com.zaltatro.common.utils.FlagStore;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.framework.database.KGPlayListDao;
import android.app.ActivityManager;
import android.content.res.Configuration;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import com.zaltatro.android.advertise.data.AdConfigLoader;
import com.zaltatro.android.app.additionalui.AdditionalLayout;
import com.zaltatro.android.app.deeplink.DeepLinkManager;
import com.zaltatro.android.app.fanxing.FxOpenPushGiftEvent;
import com.zaltatro.android.app.flexowebview.FlexoResultDispatcher;
import com.zaltatro.android.app.lockscreen.CancelNotificationEvent;
import com.zaltatro.android.app.lockscreen.LockScreenActivity;
import com.zaltatro.android.app.marketguide.MarketGuideConfigHelper;
import com.zaltatro.android.app.marketguide.MarketGuidePrefs;
import com.zaltatro.android.app.minigame.home.LoginCompleteEvent;
import com.zaltatro.android.app.minigame.share.DailyTaskHelper;
import com.zaltatro.android.app.player.PlayerFragment;
import com.zaltatro.android.app.player.PlayerPageManager;
import com.zaltatro.android.app.player.runmode.RunModeDialog;
import com.zaltatro.android.app.player.runmode.RunModeEvent;
import com.zaltatro.android.app.remixflutter.model.MutableTask;
import com.zaltatro.android.app.remixflutter.model.Task;
import com.zaltatro.android.app.splash.foresplash.ForeSplashManager;
import com.zaltatro.android.app.userfeedback.FeedbackTipHelper;
import com.zaltatro.android.common.widget.SkinWidget;
import com.zaltatro.android.netmusic.bills.rankinglist.RankingTotal;
import com.zaltatro.android.netmusic.bills.singer.musician.task.TaskTipManager;
import com.zaltatro.android.netmusic.discovery.cache.DiscoveryCacheHelper;
import com.zaltatro.android.share.countersign.event.CountersignColorEvent;
import com.zaltatro.android.share.countersign.event.CountersignDismissEvent;
import com.zaltatro.common.base.ktvplayingbar.KtvPlayingBar;
import com.zaltatro.common.config.ConfigUpdatedEvent;
import com.zaltatro.common.event.SecondaryColorEvent;
import com.zaltatro.common.utils.SecretAccess;
import com.zaltatro.framework.avatar.protocol.AvatarDownloadApm;
import com.zaltatro.framework.avatar.protocol.AvatarProtocol;
import com.zaltatro.framework.mymusic.cloudlist.event.FeedbackCountEvent;
import com.zaltatro.framework.service.util.PlaybackObserverManager;
import com.zaltatro.framework.statistics.easytrace.task.FragmentExitTask;
import com.tencent.tauth.Tencent;
import java.util.concurrent.Executors;
import android.os.Looper;
import android.os.RemoteException;
import com.zaltatro.android.app.pair.Marker2;
import com.zaltatro.android.app.miniapp.MiniAppLauncher;
import com.zaltatro.android.app.minigame.achievement.GameLifeFragment;
import com.zaltatro.android.app.msgchat.revenuechat.adapter.RevenueChatAdapter;
import com.zaltatro.android.app.msgchat.revenuechat.entity.RevenueChatMsgEntity;
import com.zaltatro.android.app.personalfm.middlepage.PersonalFmMiddlePage;
import com.zaltatro.android.app.playbar.PlayBarEvent2;
import com.zaltatro.android.app.player.domain.fxavailablesongs.FxAvailableSongsManager;
import com.zaltatro.android.common.event.CouponUpdateEvent;
import com.zaltatro.android.kuqun.KuqunUtils;
import com.zaltatro.android.msgcenter.MessageNavigator;
import com.zaltatro.android.msgcenter.entity.MsgCommentEntity;
import com.zaltatro.android.msgcenter.event.MsgCenterEvent;
import com.zaltatro.android.msgcenter.helper.MsgAvatarUtils;
import com.zaltatro.android.msgcenter.presenter.CommentCenterPresenter;
import com.zaltatro.android.mymusic.ValidLocalMusicRecord;
import com.zaltatro.android.mymusic.event.SelectAllEvent;
import com.zaltatro.android.mymusic.event.ValidMusicEvent;
import com.zaltatro.android.mymusic.localmusic.LocalNoExistMusicFragment;
import com.zaltatro.android.netmusic.bills.SpecialDetailFragment;
import com.zaltatro.android.notify.MsgNotifyClickHandler;
import com.zaltatro.android.recommend.SpecialRecommendLoader;
import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.apm.ApmReporter2;
import com.zaltatro.common.base.maincontainer.PlayerBarEvent;
import com.zaltatro.common.msgcenter.badge.EchoGroupCache;
import com.zaltatro.common.msgcenter.entity.MsgMultiListEntity;
import com.zaltatro.common.msgcenter.entity.NotificationMsgEntity;
import com.zaltatro.common.msgcenter.entity.MsgSystemEntity;
import com.zaltatro.common.msgcenter.entity.MsgTagHelper;
import com.zaltatro.common.network.event.NetworkEvent;
import com.zaltatro.common.player.base.PlayerEventAdapter;
import com.zaltatro.common.push.PushMessageEvent;
import com.zaltatro.common.statistics.trace.StatisticsKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.common.utils.EncodeUtils;
import com.zaltatro.common.utils.NumberParser2;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import com.zaltatro.framework.specialradio.SpecialRadioManager;
import com.zaltatro.framework.statistics.easytrace.task.ValidLocalMusicTask;
import com.zaltatro.ktv.android.common.msg.KtvMsgNavigator;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.format.DateUtils;
import com.zaltatro.android.musiccircle.MusicZoneUtils;
import com.zaltatro.common.module.dlna.tools.IDLNATools;
import com.zaltatro.common.prefs.AudioEffectPreferences;
import com.zaltatro.common.preferences.SettingPrefs;
import com.zaltatro.common.utils.FavTagHelper;
import com.zaltatro.common.utils.StorageUtils;
import com.zaltatro.common.utils.SystemUtils;
import com.zaltatro.framework.database.RecentPlaylistManager;
import com.zaltatro.framework.statistics.kpi.KpiPlaybackState;
import android.content.IntentFilter;
import com.zaltatro.android.app.BootHelper;
import com.zaltatro.android.app.miniapp.utils.MiniAppUtil;
import com.zaltatro.android.app.personalfm.cache.PersonalFmCache;
import com.zaltatro.android.app.personalfm.middlepage.MiddlePageFragment;
import com.zaltatro.android.app.personalfm.middlepage.MiddlePageManager;
import com.zaltatro.android.app.personalfm.preload.PersonalFmPreloader;
import com.zaltatro.android.app.player.PlayerCountHelper;
import com.zaltatro.android.app.player.climax.state.ClimaxPointHolder;
import com.zaltatro.android.app.player.domain.queue.QueueConstants;
import com.zaltatro.android.app.remixflutter.RemixStatEvent;
import com.zaltatro.android.app.remixflutter.channel.SignTokenStore;
import com.zaltatro.android.app.remixflutter.datacenter.bi.RemixTraceTask;
import com.zaltatro.android.app.remixflutter.model.FlagHolder;
import com.zaltatro.android.mymusic.MyMusicHelper;
import com.zaltatro.android.mymusic.personalfm.DailyBillsPreference;
import com.zaltatro.android.mymusic.personalfm.MusicPreFetchEvent;
import com.zaltatro.android.netmusic.discovery.dailybills.DailyBillPlaySongCounter;
import com.zaltatro.android.recommend.RecommendUtil;
import com.zaltatro.common.module.fm.model.RadioEntry;
import com.zaltatro.common.playback.position.PlaybackPositionManager;
import com.zaltatro.common.skinpro.manager.SkinManager;
import com.zaltatro.common.statistics.PlaybackStatistics;
import com.zaltatro.common.utils.UiHelper;
import com.zaltatro.datacollect.DataReporter;
import com.zaltatro.framework.musicfees.limitedfree.LimitedFreeUtil;
import com.zaltatro.framework.netmusic.label.NetMusicChecker;
import com.zaltatro.framework.service.entity.MusicConInfo;
import com.zaltatro.framework.service.ipc.core.alarm.MusicAlarmProxy;
import com.zaltatro.framework.specialradio.PlaybackStateRestorer;
import com.zaltatro.common.constant.KGIntent;
import com.zaltatro.common.entity.CrashReportData;
import com.zaltatro.common.entity.SoCrashInfo;
import com.zaltatro.common.useraccount.app.RegBaseFragment;
import com.zaltatro.crash.CrashReporter;
import com.zaltatro.framework.analysis.local.LocalMusicNumStatistics;
import com.zaltatro.framework.database.LocalMusicDao;
import com.zaltatro.framework.statistics.utils.CrashHandler;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.support.v4.app.NotificationCompat;
import com.zaltatro.android.app.eq.audiopolicy.PolicyEntity;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.download.stat.DownloadTraceModel;
import com.zaltatro.android.mymusic.FavAudioListFragment;
import com.zaltatro.android.mymusic.localmusic.LocalMusicFragment;
import com.zaltatro.android.netmusic.bills.AbsRanklistNetSongListFragment;
import com.zaltatro.android.netmusic.bills.classfication.BillsClassficationFragment;
import com.zaltatro.android.netmusic.bills.newsongpublish.NewSongPublishMainFragment;
import com.zaltatro.common.permission.KGPermission;
import com.zaltatro.common.userCenter.ReviewPicUtils;
import com.zaltatro.fanxing.diversion.FxDiversionFilterHelper;
import com.zaltatro.framework.lyric.LyricDownloaderApm;
import com.zaltatro.framework.musicfees.entity.MusicTransParamEnenty;
import com.zaltatro.framework.mymusic.cloudtool.CloudFavTraceModel;
import com.zaltatro.framework.mymusic.cloudtool.CloudMusicModel;
import com.zaltatro.framework.statistics.easytrace.entity.MusicActionTaskData;
import com.zaltatro.framework.statistics.easytrace.task.FavoriteTraceTask;
import com.zaltatro.framework.statistics.kpi.KpiReporter;
import java.io.Serializable;
import com.zaltatro.android.app.dialog.PowerSettingGuideDialog;
import com.zaltatro.android.monthlyproxy.UnicomProxyHelper;
import com.zaltatro.android.setting.util.LowMemoryUtil;

public class MediaActivity extends FrameworkActivity implements
		AndroidFragmentApplication.Callbacks, AppCallback,
		GuideAppRecommendUtil.VersionGuideCallBack, ActivityCallbacks {

	public interface ActionCallback {
		void onDone();
	}

	// posts the activity KPI when instruction 5 arrives
	private class StatisticsWorker extends com.zaltatro.common.instruction.InstructionHandler {
		public StatisticsWorker(String name) {
			super(name);
		}

		@Override
		public void handleInstruction(com.zaltatro.common.instruction.Instruction instruction) {
			super.handleInstruction(instruction);
			if (instruction.what == 5) {
				com.zaltatro.common.statistics.StatisticsManager.send(
						new com.zaltatro.framework.statistics.kpi.ActivityKpiTask(MediaActivity.this));
			}
		}
	}

	/**
	 * Held weakly so that this static field never keeps a finished activity alive. Readers must
	 * allow for get() returning null.
	 */
	public static WeakReference<MediaActivity> instance;
	private static final String TAG = MediaActivity.class.getName();
	private static int sLaunchCount = 0;
	private static boolean sInitialized = false;
	/** This activity, under the names that the merged parts of the class give it. */
	private final MediaActivity activityContext = this;
	private final MediaActivity hostActivity = this;
	private final MediaActivity mContext = this;
	/** The application's context, from onCreate on. */
	private Context appContext;

	/** The main screen's page, through which the merged parts open pages and switch tabs. */
	private MainFragmentContainer getFragmentHost() {
		return getMainFragmentContainer();
	}
	public static boolean foreground;
	private rx.Subscription pendingSubscription;
	public com.zaltatro.android.app.player.controller.PlayerController playerController;
	private long startTime;
	private com.zaltatro.android.app.dialog.DialogHelper dialogHelper;
	private com.zaltatro.common.utils.ActivityHelper helper;
	private QueryHelper.QueryRequest adController;
	private GuideAppRecommendUtil guideAppRecommendUtil;
	private com.zaltatro.common.msgcenter.entity.MsgEntity msgEntity;
	private boolean isGuideShown;
	private StatisticsWorker statisticsWorker;
	private NavigationMoreWindow navigationMoreWindow;
	private com.zaltatro.common.dialog8.popdialogs.PopDialog popDialog;
	private Dialog currentDialog;
	private com.zaltatro.android.msgcenter.helper.MsgCenterHelper msgCenterHelper;
	private com.zaltatro.common.monitor.MonitorHelper monitorHelper;
	String sourcePath;
	String sourceName;
	int sourceType;
	private Runnable pendingRunnable;
	private com.zaltatro.common.dialog8.popdialogs.PopDialog confirmDialog;
	private com.zaltatro.common.dialog8.popdialogs.PopDialog tipsDialog;
	private com.zaltatro.android.mymusic.localmusic.scan.LocalMusicScanner localMusicScanner;
	private com.zaltatro.android.app.guide.x5.X5GuideHelper x5GuideHelper;
	KuqunPlayerHelper kuqunPlayerHelper;
	private FmPlayStateListener fmPlayStateListener;
	private com.zaltatro.android.skin.SkinManager skinManager;
	private Bundle savedBundle;
	private FragmentWidgets skinWidget;
	private ActionCallback callback;
	private rx.Subscription loadSubscription;
	private PlaybackMessageHandler handler;
	private com.zaltatro.android.cpm.manager.CpmManager cpmManager;
	private Runnable checkRunnable;
	private Runnable refreshRunnable;
	private AdditionalUiController additionalUi;
	private PlayingBarPresenter playingBar;
	private com.zaltatro.android.app.player.climax.AudioClimaxPresenter climaxPresenter;
	private com.zaltatro.android.app.VolumePopupWindow volumePopupWindow;
	private MiniBarLayer miniBarLayer;
	private com.zaltatro.android.mymusic.MyMusicManager myMusicManager;
	private rx.Subscription checkSubscription;
	private ContinueDownloadDialog miniGame;
	private AccountUtils accountUtils;
	private rx.Subscription taskSubscription;
	NotificationManager notificationManager;
	private UserAccountManager userAccountManager;
	private final int MSG_20;
	private final int MSG_21;
	private final int MSG_22;
	private final int MSG_35;
	private final int MSG_55;
	private final int MSG_26;
	private final int MSG_4;
	private final int MSG_68;
	private final int MSG_63;
	private final int MSG_64;
	private final int MSG_65;
	private final int MSG_66;
	private final int MSG_69;
	private final int MSG_75;
	private final int MSG_76;
	private final int MSG_77;
	private final int MSG_78;
	private final int MSG_79;
	private final int MSG_80;
	private long lastCheckTime;
	private boolean isPaused;
	private MediaHandler mediaHandler;
	private final boolean debugMode;
	private ActivityStateHolder stateHolder;
	private MediaActivityDelegate delegate;
	private StartupTimer appHandler;
	private boolean hasNavigated;
	private com.zaltatro.android.app.boot.PlayerStateNotifier playerStateNotifier;
	private Runnable refreshTasksRunnable;
	private boolean receiverRegistered;
	private BroadcastReceiver receiver;
	private boolean playbackReceiverRegistered;
	private ActionReceiver actionReceiver;
	private boolean actionReceiverRegistered;
	private boolean bluetoothRegistered;
	com.zaltatro.android.denpant.entity.DenpantInfo denpantInfo;
	private Map<BluetoothDevice, Long> bluetoothConnectTimes;
	private long lastConnectTime;
	private long lastDisconnectTime;
	private PlaybackReceiver playbackReceiver;
	private boolean pendingPlayer;
	private boolean playerShown;
	public String extraSource;
	private boolean miniShown;
	private ActivityTracker activityTracker;
	private int lastState;
	private PlayingBarPresenter.PlayingBarStateProvider barCallback;
	private PlayingBarPresenter.PlayingBarListener barListener;

	static {
		// Runs once when the class loads, before any instance is built, and marks the app as not
		// in the foreground.
		AppInitializer.init(null);
		foreground = false;
	}

	public MediaActivity() {
		MSG_20 = 20;
		MSG_21 = 21;
		MSG_22 = 22;
		MSG_35 = 35;
		MSG_55 = 55;
		MSG_26 = 26;
		MSG_4 = 4;
		MSG_68 = 68;
		MSG_63 = 63;
		MSG_64 = 64;
		MSG_65 = 65;
		MSG_66 = 66;
		MSG_69 = 69;
		MSG_75 = 75;
		MSG_76 = 76;
		MSG_77 = 77;
		MSG_78 = 78;
		MSG_79 = 79;
		MSG_80 = 80;
		lastCheckTime = -1L;
		isPaused = false;
		mediaHandler = null;
		debugMode = false;
		stateHolder = new ActivityStateHolder();
		delegate = new MediaActivityDelegate();
		appHandler = new StartupTimer(102);
		hasNavigated = false;
		playerStateNotifier = new com.zaltatro.android.app.boot.PlayerStateNotifier() {
			@Override
			public void onQueueReloaded() {
				if (DebugLog.DEBUG) {
					DebugLog.debug("devlog",
							"mPlayerStateNotifyer.onQueueReloaded(), mPlayingBar = "
							+ String.valueOf(MediaActivity.this.playingBar));
				}
				// Without a playing bar there is nothing to refresh. The mini bar is skipped too
				// in that case.
				if (MediaActivity.this.playingBar == null) {
					return;
				}
				String displayName = PlaybackServiceUtil.getDisplayName();
				MediaActivity.this.playingBar.setBarEnabled(true);
				MediaActivity.this.playingBar.refreshState();
				MediaActivity.this.playingBar.refreshCover();
				// During a live kuqun session the bar's song display is left as it is. Enabling
				// and refreshing still happen.
				if (!com.zaltatro.android.kuqun.kuqunMembers.helper.KuqunMemberHelper.isInKuqunLive()) {
					// An empty display name means the queue has nothing to show, so the bar shows
					// its empty state. A kuqun stream playing with a name leaves the song info
					// untouched.
					if (TextUtils.isEmpty(displayName)) {
						MediaActivity.this.playingBar.showEmptyState(true, PlaybackServiceUtil.isPlayChannelMusic());
					} else if (!PlaybackServiceUtil.isKuqunPlaying()) {
						MediaActivity.this.playingBar.showEmptyState(false, PlaybackServiceUtil.isPlayChannelMusic());
						MediaActivity.this.playingBar.setSongInfo(PlaybackServiceUtil.getCurrentMusicInfo(), displayName);
					}
				}
				// The mini bar is refreshed only when the kuqun player is not the one playing.
				if (!PlaybackServiceUtil.isKuqunPlaying()) {
					MediaActivity.this.miniBarLayer.refresh();
				}
			}
		};
		refreshTasksRunnable = new Runnable() {
			@Override
			public void run() {
				com.zaltatro.framework.musicfees.feesmgr.FeesManager.getInstance().release();
				com.zaltatro.framework.tasksys.TaskSysManager.getInstance().forceUpdate(true);
			}
		};
		receiverRegistered = false;
		receiver = null;
		playbackReceiverRegistered = false;
		actionReceiver = new ActionReceiver();
		actionReceiverRegistered = false;
		bluetoothRegistered = false;
		denpantInfo = null;
		bluetoothConnectTimes = new HashMap<>();
		lastConnectTime = -1L;
		lastDisconnectTime = -1L;
		playbackReceiver = new PlaybackReceiver();
		pendingPlayer = false;
		playerShown = false;
		extraSource = null;
		miniShown = false;
		activityTracker = new ActivityTracker();
		lastState = -1;
		barCallback = new PlayingBarPresenter.PlayingBarStateProvider() {
			@Override
			public boolean isPlayerExpanded() {
				int state = MediaActivity.this.getCurrentPageState();
				// Page states 3, 4 and 5 all count as the player being expanded.
				return state == 3 || state == 4 || state == 5;
			}

			@Override
			public boolean shouldShowPlayingState() {
				// The bar shows its playing state only when music or FM is playing, the player
				// fragment is not showing, and the page state is 2.
				return (PlaybackServiceUtil.isPlaying() || KGFmPlaybackServiceUtil.isKGFmPlaying())
						&& !MediaActivity.this.isPlayerShowing() && MediaActivity.this.getCurrentPageState() == 2;
			}

			@Override
			public com.zaltatro.android.kuqun.player.KuqunPlayer getKuqunPlayer(boolean radioState) {
				return MediaActivity.this.kuqunPlayerHelper.getPlayer(MediaActivity.this.getBaseContext(),
						MediaActivity.this.handler, radioState);
			}
		};
		barListener = new PlayingBarPresenter.PlayingBarListener() {
			@Override
			public void onClose() {
				MediaActivity.this.getDelegate().setPlayingBarShown(false);
			}

			@Override
			public void onPlayerClick(boolean flag) {
				BackgroundServiceUtil.trace(new com.zaltatro.framework.statistics.easytrace.task.ClickTraceTask(
						KGApplication.getContext(),
						com.zaltatro.framework.statistics.easytrace.TraceTypes.PLAYING_BAR_CLICK));
				MediaActivity.this.openPlayer();
			}

			@Override
			public void onItemClick(View view, int position) {
				Bundle bundle = new Bundle();
				// Marks the player page as opened from a playing bar item rather than from the bar
				// itself.
				bundle.putBoolean("player_from_bar", true);
				MediaActivity.this.openPlayerPage(bundle);
			}

			@Override
			public void onIdle() {}
		};
		// Nothing reads these request codes, message ids and config values yet: they start at zero.
		REQUEST_PLAYER = 0;
		this.REQUEST_PLAYLIST = 0;
		this.requestCodeR = 0;
		this.REQUEST_LOGIN = 0;
		this.REQUEST_DOWNLOAD = 0;
		this.REQUEST_SCAN = 0;
		this.REQUEST_VIP = 0;
		this.REQUEST_ALBUM = 0;
		this.REQUEST_FOLDER = 0;
		this.requestCodeE = 0;
		this.REQUEST_PERMISSION = 0;
		this.msgWhatInit = 0;
		this.msgWhatRefresh = 0;
		this.msgWhatGuide = 0;
		this.msgWhatUnicom = 0;
		this.requestCodeLogin = 0;
		this.requestCode = 0;
		this.presetCode = 0;
		this.presetFlag = 0;
		this.presetLevel = 0;
		this.presetMode = 0;
		this.requestPlaylistCode = 0;
		this.requestLoginCode = 0;
		this.REQUEST_SEARCH = 0;
		this.REQUEST_RESULT = 0;
		this.REQUEST_EXTRA = 0;
		this.REQUEST_SHARE = 0;
		this.defaultCode = 0;
		this.startCode = 0;
		this.resultCode = 0;
		this.baseCode = 0;
		this.initCode = 0;
		this.REQUEST_RING = 0;
		this.REQUEST_SETTING = 0;
		this.REQUEST_LYRIC = 0;
		this.REQUEST_BLUETOOTH = 0;
		firstConfigValue = 0;
		secondConfigValue = 0;
		thirdConfigValue = 0;
		fourthConfigValue = 0;
		fifthConfigValue = 0;
		// The timer starts as the last step of construction, after every listener and helper field
		// above has been set.
		appHandler.start();
	}

	public void onEventBackgroundThread(
			com.zaltatro.android.kuqun.kuqunchat.event.KuqunChatEvent event) {

		// Runs on the EventBus background thread. A failure is logged and swallowed so later
		// events are still delivered. Without a playing bar, radio state is taken as false.
		try {
			kuqunPlayerHelper
					.getPlayer(
							getBaseContext(),
							handler,
							playingBar != null ? playingBar
									.isRadioState() : false).setState(
							0);
		} catch (Exception e) {
			DebugLog.error(e);
		}

	}

	public void onEventMainThread(
			com.zaltatro.android.app.dialog.confirmdialog.ConfirmDialogEvent event) {
		// Falls back to the application context when no current context is registered.
		Context context = AppContextHolder.getInstance().getCurrentContext();
		if (context == null) {
			context = KGCommonApplication.getContext();
		}
		new com.zaltatro.android.app.dialog.confirmdialog.ConfirmDialog(context,
				event.getTitle(), com.zaltatro.common.utils.ConfigManager.of("install").getString(
						"version"), event.getMessage(), event.getExtra()).show();
	}

	public void onEvent(com.zaltatro.common.useraccount.app.KuqunJumpEvent event) {
		if (event == null) {
			return;
		}
		// A home jump always opens the kuqun home. A room jump needs a positive room id, otherwise
		// the event is ignored.
		if (event.isHome()) {
			com.zaltatro.android.kuqun.KuqunEntry.openHome("/H5");
		} else if (!event.isHome() && event.getRoomId() > 0) {
			com.zaltatro.android.kuqun.KuqunEntry.openRoom(getHostActivity(), event.getRoomId(), "/H5");
		}
	}

	public void onEvent(ProgressRecord record) {
		if (record == null) {
			return;
		}
		// Status 0 carries no relation change and is ignored.
		if (record.getProgress() == 0) {
			return;
		}
		com.zaltatro.common.userCenter.RoomUser relation = new com.zaltatro.common.userCenter.RoomUser();
		relation.setUserIdNum(record.getTimestamp());
		com.zaltatro.common.userCenter.UserInfoRelationDao.setRelation(relation,
				com.zaltatro.common.environment.CommonEnvManager.getUserId(), record.getProgress());
		// Created on first use and kept for later records.
		if (msgCenterHelper == null) {
			msgCenterHelper = new com.zaltatro.android.msgcenter.helper.MsgCenterHelper();
		}
		msgCenterHelper.update(record.getTimestamp(), record.getProgress());
		new com.zaltatro.android.musiccircle.helper.FollowStateHelper().update(record.getTimestamp(), record.getProgress());
	}

	public void onEventMainThread(com.zaltatro.framework.musicfees.vip.VipStateEvent event) {
		if (event == null) {
			return;
		}
		com.zaltatro.android.useraccount.VipEventHandler.handle(event);
	}

	public void onEventMainThread(com.zaltatro.android.audiobook.event.AudioBookGuideEvent event) {
		com.zaltatro.android.audiobook.helper.AudioBookGuideHelper.show(this);
	}

	public void onEventMainThread(com.zaltatro.android.audiobook.programselect.event.ProgramSelectEvent event) {
		syncMusicFees(true, false, true);
	}

	public void onEventMainThread(com.zaltatro.android.audiobook.event.AudioBookFeesEvent event) {
		syncMusicFees(true, false, true);
	}

	public void onEventMainThread(com.zaltatro.android.app.event.MusicFeesSyncEvent event) {
		syncMusicFees(event.isFees(), event.isVip(), false);
	}

	public void onEventMainThread(com.zaltatro.common.event.RadioActionEvent event) {
		// Only the special action is forwarded. Every other radio action is dropped here.
		if (com.zaltatro.common.event.RadioActionEvent.ACTION_SPECIAL.equals(event.action)) {
			com.zaltatro.framework.specialradio.SpecialRadioManager.getInstance().onRadioActionChanged(event.action);
		}
	}

	public void onEventMainThread(com.zaltatro.android.app.remixflutter.comment.CommentPanelEvent event) {
		// Only closing the comment panel posts a visibility change. Opening posts nothing.
		if (event.closed) {
			EventBus.getDefault().post(new com.zaltatro.android.app.player.event.PlayerVisibilityEvent(false));
		}
	}

	public void onEventMainThread(com.zaltatro.android.app.remixflutter.model.PageInfo event) {
		// Songs keep the event's order, and each one is tagged with the event's source before
		// playback.
		if (event != null && event.items != null) {
			KGMusic[] musics = new KGMusic[event.items.size()];
			int index = 0;
			String source = event.cursor;
			for (HashMap<String, Object> map : event.items) {
				KGMusic music = com.zaltatro.android.app.remixflutter.convert.MusicConverter.toKGMusic(map);
				music.setSource(source);
				musics[index] = music;
				index++;
			}
			Initiator initiator = Initiator.create(547735225L, "");
			// random play mode starts at a random song
			if (event.pageSize == 1 && PlaybackServiceUtil.getPlayMode() == com.zaltatro.common.player.base.PlayMode.RANDOM) {
				// For play type 1 in random mode, the event's start index is overwritten with a
				// random index from 0 to length - 1.
				event.pageIndex = new Random().nextInt(musics.length);
			}
			PlaybackServiceUtil.playMusics(KGApplication.getContext(), musics, event.pageIndex, -3L, initiator,
					getMusicFeesDelegate());
		}
	}

	public void onEventMainThread(com.zaltatro.android.app.remixflutter.view.PlayingBarEvent event) {
		// Type 2 is forwarded only when a playing bar exists. Type 1 is forwarded directly.
		if (event != null && event.type == 2) {
			PlayingBarPresenter playingBar = this.playingBar;
			if (playingBar != null) {
				playingBar.onRemixEvent(event);
				return;
			}
		}
		if (event.type == 1) {
			this.playingBar.onRemixEvent(event);
		}
	}

	public void onEventMainThread(com.zaltatro.android.app.remixflutter.model.SongListState event) {
		if (event.favorite && event.song != null) {
			KGMusic music = event.song.toMusic();
			// With a song name the display name becomes "singer - song". Otherwise the existing
			// display name is kept.
			music.setDisplayName(music.getSongName() != null
					? music.getSingerName() + " - " + music.getSongName() : music.getDisplayName());
			music.setSourceInfo(event.song.getSourceInfo());
			insertAndPlay(Initiator.create(547735225L, ""), music);
			// The remix player page is opened through a delayed event, and only when it is not
			// already the current fragment.
			if (!(FragmentLauncher.getCurrentFragment() instanceof RemixPlayerPageFragment)) {
				EventBus.getDefault().post(new com.zaltatro.android.app.remixflutter.model.Task(new Runnable() {
					@Override
					public void run() {
						FragmentLauncher.startFragment(RemixPlayerPageFragment.class, null, true);
					}
				}));
			}
		} else if (event.songs != null) {
			// Only the first song of the list is played.
			KGMusic music = com.zaltatro.android.app.remixflutter.convert.MusicConverter.toKGMusic(event.songs.get(0));
			insertAndPlay(Initiator.create(547735225L, ""), music);
		}
	}

	/**
	 * Inserts the song right after the current item of the queue and plays it.
	 */
	protected void insertAndPlay(Initiator initiator, KGMusic music) {
		// All queue work runs on the background executor, so the caller returns before playback
		// changes.
		BackgroundExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				if (music == null) {
					return;
				}
				KGMusicWrapper curKGMusicWrapper = PlaybackServiceUtil.getCurKGMusicWrapper();
				int currentIndex = 0;
				// A song with the current item's mix id is restarted from 0 instead of being
				// queued again.
				if (curKGMusicWrapper != null && music.getMixId() == curKGMusicWrapper.getMixId()) {
					if (DebugLog.DEBUG) {
						DebugLog.info("devlog",
								"\u5f53\u524d\u6b4c\u66f2\u5df2\u5728\u64ad\u653e \u4e0d\u6dfb\u52a0\u66ff\u6362\u961f\u5217");
					}
					PlaybackServiceUtil.seek(0);
					PlaybackServiceUtil.play();
					return;
				}
				List list = new ArrayList<>();
				// The queue is rebuilt only when audio ads are enabled and the player is not on a
				// channel, special queue or kuqun stream. In every other case the list stays
				// empty, and the new song plays as a one-item queue.
				findCurrent: {
					if (com.zaltatro.framework.audioad.AudioAdManager.isEnabled()
							&& !PlaybackServiceUtil.isPlayChannelMusic()
							&& !PlaybackServiceUtil.isSpecialQueue() && !PlaybackServiceUtil.isKuqunPlaying()) {
						KGMusicWrapper[] queueWrapper = PlaybackServiceUtil.getQueueWrapper();
						if (queueWrapper != null) {
							Collections.addAll(list, queueWrapper);
						}
						// The current item is captured before duplicates are removed, because
						// removal shifts positions. Its new index is searched for below.
						int queuePosition = PlaybackServiceUtil.getCurrentIndex(true);
						KGMusicWrapper current;
						if (queuePosition >= 0 && queuePosition < list.size()) {
							current = (KGMusicWrapper) list.get(queuePosition);
						} else {
							current = null;
						}
						// drop the same song from the queue, by mix id or else by hash
						String hashValue = music.getHashValue();
						long mixId = music.getMixId();
						if (hashValue != null) {
							Iterator iterator = list.iterator();
							while (iterator.hasNext()) {
								KGMusicWrapper item = (KGMusicWrapper) iterator.next();
								if (item != null && !item.isPlaceholder()) {
									long itemMixId;
									if (item.getKGMusic() != null) {
										itemMixId = item.getKGMusic().getMixId();
									} else {
										itemMixId = 0L;
									}
									// When both songs carry a positive mix id, only the mix ids
									// are compared and the hash check is skipped. Null items and
									// placeholders are never removed.
									if (itemMixId > 0L && mixId > 0L) {
										if (itemMixId == mixId) {
											iterator.remove();
										}
										continue;
									}
									String itemHash;
									if (item.getKGMusic() != null) {
										itemHash = item.getKGMusic().getHashValue();
									} else {
										itemHash = null;
									}
									// Falls back to the wrapper's own hash when the song's hash is
									// empty.
									if (TextUtils.isEmpty(itemHash)) {
										itemHash = item.getHashValue();
									}
									if (hashValue.equals(itemHash)) {
										iterator.remove();
									}
								}
							}
						}
						// The current item is found again only if both it and the matching entry
						// are inserted or temporary and their hash codes agree. Leaving the block
						// by break keeps that index.
						if (current != null) {
							for (; currentIndex < list.size(); currentIndex++) {
								KGMusicWrapper item = (KGMusicWrapper) list.get(currentIndex);
								if (item != null && (current.isInserted() || current.isTemporary())
										&& (item.isInserted() || item.isTemporary())
										&& current.hashCode() == item.hashCode()) {
									break findCurrent;
								}
							}
						}
					}
					// Reached when the current item was not found, or when the queue was not
					// rebuilt. Insertion then goes to position 0.
					currentIndex = -1;
				}
				// The new song goes right after the current item. Example: with the current item
				// at index 1 in [A, B, C], the song is placed at 2, giving [A, B, new, C]. When
				// the current item is not found in a non-empty list, it goes to the front.
				int insertPos = currentIndex + 1;
				music.setSourceFlag(257);
				list.add(insertPos, new KGMusicWrapper(music, music.getSource(), initiator));
				KGMusicWrapper[] wrappers = (KGMusicWrapper[]) list.toArray(new KGMusicWrapper[list.size()]);
				// The tracker is reset before the new queue is handed to playback. Playback starts
				// at the inserted song.
				com.zaltatro.common.player.queue.PlayQueueTracker.getInstance().reset();
				PlaybackServiceUtil.playAll(KGApplication.getContext(), wrappers, insertPos, -3L, false,
						MediaActivity.this.getMusicFeesDelegate());
			}
		});
	}

	public void onEventMainThread(com.zaltatro.android.app.remixflutter.event.ShareDialogEvent event) {
		com.zaltatro.android.app.remixflutter.view.RemixShareDialog.Params params =
				new com.zaltatro.android.app.remixflutter.view.RemixShareDialog.Params();
		params.title = event.title;
		params.content = event.content;
		params.imageUrl = event.imageUrl;
		params.url = event.url;
		params.songName = event.songName;
		params.singerName = event.singerName;
		params.hash = event.hash;
		params.mixId = event.mixId;
		params.albumId = event.albumId;
		params.source = event.source;
		params.extra = event.extra;
		params.fromPlayer = true;
		new com.zaltatro.android.app.remixflutter.view.RemixShareDialog(this, params).show();
	}
    private YoungModeDialog afManager;
    private MessageDialog extraPopDialog;
    BootHelper bootHelper;
    private SkinHelper skinHelper;
    private rx.Subscription subscription;
    private MyMusicHelper myMusicHelper;
    private UserAccountManager userAccount;
    private final int firstConfigValue;
    private final int secondConfigValue;
    private final int thirdConfigValue;
    private final int fourthConfigValue;
    private final int fifthConfigValue;
    private MediaHandler uiHandler;
    private MediaDataHelper dataHelper;
    private Runnable delayedRunnable;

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

    /** A Flutter page's share of a UGC activity: its card (MethodChannelHandler's ugcActivityShare). */
    public void onEventMainThread(com.zaltatro.android.app.remixflutter.model.UploadParams params) {
        com.zaltatro.android.app.remixflutter.view.ShareDialog.ShareInfo info =
                new com.zaltatro.android.app.remixflutter.view.ShareDialog.ShareInfo();
        info.shareId = params.objectId;
        info.avatarUrl = params.userAvatar;
        info.nickname = params.nickName;
        info.coverUrl = params.cover;
        info.title = params.content;
        info.subtitle = params.songTitle;
        info.colorHex = params.color;
        info.likeCount = params.favCount;
        info.listenCount = params.commentCount;
        info.hideButtons = params.hideSaveImage;
        new com.zaltatro.android.app.remixflutter.view.ShareDialog(this, info).show();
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
                    list.setSongs(musics);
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
                    list.setSongs(musics);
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
        LoginHelper.getInstance().clearLoginState();
        MainFragmentContainer mainFragmentContainer = getMainFragmentContainer();
        if (mainFragmentContainer != null) {
            mainFragmentContainer.switchToTab(98);
            FragmentLauncher.startFragment(MainFragmentContainer.class, null);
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
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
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
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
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
        appContext = getApplicationContext();
        FragmentLauncher.setLaunchMode(1);
        if (DebugLog.enabled) {
            DebugLog.info("MediaActivityLifecycle", "onCreate");
        }
        // Startup markers bracket each phase, and the startup timer is stopped last so that it
        // covers the whole of onCreate.
        appHandler.mark("onCreate() start");
        DataCollector.getInstance().flush();
        DataCollector.getStatistics().record(DataEvent.EventType.AppStart);
        KGCommonApplication.setIsRestore(savedInstanceState != null);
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
        startupHelper = new StartupHelper(this);
        bottomBar = new UpdateHelper(this);
        guideRecommendUtil = new GuideAppRecommendUtil(this, this);

        handler = new PlaybackMessageHandler();
        mHandler = handler;
        uiHandler = new MediaHandler(BackgroundExecutor.getInstance().getLooper());
        skinHelper = new SkinHelper(this);

        // The user skin is applied only outside child mode. Child mode switches to its own skin
        // further down.
        if (!ChildModeManager.isChildMode()) {
            skinHelper.apply();
        }
        actionReceiver.registerActions();
        playbackReceiver.registerActions();

        dataHelper = new MediaDataHelper();
        dataHelper.connect();

        LyricRefreshHandle.getInstance().start();
        LocalMusicManager.init();
        AssetDownloadManager.init();
        // Registration is needed for the onEventMainThread handlers of this class to receive
        // events.
        EventBus.getDefault().register(this);
        ClassifyAlertManager.getInstance().register();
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
            com.zaltatro.android.app.remixflutter.datacenter.DataCollector.init();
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
                    MainFragmentContainer.switchTab(1, 1, true);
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
                                String stackTrace = StackTraceUtils.getStackTraceString(exp);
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
    private class InstructionHandler extends com.zaltatro.common.instruction.InstructionHandler {
        public InstructionHandler(String str) {
            super(str);
        }

        @Override
        public void handleInstruction(Instruction inst) {
            super.handleInstruction(inst);
            // After the base handling, only instruction code 5 sends a KPI play count.
            if (inst.what == 5) {
                StatisticsManager.send(new KpiPlayCount(MediaActivity.this));
            }
        } // func - handleInstruction
    }
    private boolean isMsgListenerRegistered;
    private SleepCountdownDialog sleepCountdownDialog;
    int floatRecId;
    private FanxingInstallDialog dialog;
    BootHelper helper2;
    private MarketGuideDialog mediaPanel;
    private Subscription subscription2;

    private CommonCpmPresenter cpmHelper;
    private Runnable deferredRunnable;
    private MiniBarLayer additionalUiController;

    private Subscription connectSubscription;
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
    private MainHelper mainHelper;
    private Runnable pendingRunnable2;
    DenpantHelper denpantHelper;
    private Map<BluetoothDevice, Long> deviceTimestamps = new HashMap<>();
    private long lastRecordTime;
    private UpdateHelper bottomBar;

    @Override
    protected void onCreateAsync(Bundle savedInstanceState) {
        final TimeCostMonitor timeCost = new TimeCostMonitor("MediaActivity");
        timeCost.start();
        super.onCreateAsync(savedInstanceState);

        PreferenceManager2.getInstance().setLaunchFlag(false);

        IpcHelper.registerCallback("@2:@manual:PlaybackManager", pendingRunnable2);
        StoragePaths.initResourcePaths();
        timeCost.logCost("onCreateAsync");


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

                    dialog.show();

                }
            }
        });
        ContributeBtnManager.clearMvInfo();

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

        timeCost.logCost("onFirstFace");

        // The presenter is created 1000 ms after first face, so cpmHelper is null until that
        // runnable runs.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                cpmHelper = CommonCpmPresenter.getInstance(getMainFragmentContainer());
                cpmHelper.showDialog();
            }
        }, 1000);

    }

    @Override
    protected void onAppStart() {
        final TimeCostMonitor timeCost = new TimeCostMonitor("MediaActivity");
        timeCost.start();
        super.onAppStart();
        PushSdkManager.init();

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
            WebviewDownloadManager.removeDownloadTask("http://cdn-a.example/apk/game_v50_1.0.1.92.apk");
            WebviewDownloadManager.removeDownloadTask("https://cdn-b.example/apk/game_v50_1.0.1.92.apk");
            WebviewDownloadManager.removeDownloadTask("http://cdn-a.example/apk/game_v50_1.0.1.96.apk");
            WebviewDownloadManager.removeDownloadTask("http://cdn-a.example/apk/game_v51_1.0.1.101.apk");
            GameDownloadCache.getInstance().clearDownloadJson();
        }
        UserPrefs.setSwitchState(PreferenceManager2.getInstance().getSwitchState());
        UserPrefs.setModeState(YoungModeManager.isYoungModeOn() ? 1 : 0);
        KGApplication.doAfterFirstFace();

        SettingPrefs.getInstance().setQrCodeShow(false);

        // The home-playlist flag is set only when playlist data exists and the flag is not already
        // set.
        if (SettingPrefs.getInstance().hasPlaylistData() && !PreferenceManager2.getInstance().isHomePlaylistSet()) {
            PreferenceManager2.getInstance().setHomePlaylist(true);
        }

        if (!DisplayUtils.isNetworkAvailable()) {
            showToast(com.zaltatro.android.remix.R.string.c2d);
        }

        // An update check is scheduled only if none has been recorded yet.
        if (!PreferenceManager2.getInstance().hasCheckedUpdate()) {
            scheduleUpdate(2);
        }

        ConfigUpdater.getInstance().update();

        FlexowebBaseUI.handleBossTrafficDeeplink(getIntent(), getDelegate());

        setStarted(true);

        uiHandler.sendEmptyMessage(55);

        uiHandler.sendEmptyMessage(38);

        Intent intent = new Intent("com.zaltatro.android.app_start");
        BroadcastHelper.send(intent);

        StartupTask task = new StartupTask();
        task.execute();

        BackgroundExecutor.getInstance().execute(new CrashReportTask());

        InviteManager.getInstance().startListening();

        DataCollector.getInstance().start();

        LocationHelper locationHelper = LocationHelper.getInstance();
        locationHelper.setLocationMode(LocationOptions.LocationAccuracy.Battery_Saving);
        locationHelper.startLocation(null, CellParams.create("MediaActivity"));
        ApmManager.getInstance().init(1);

        ForeSplashRequester.getInstance().prefetchForeSplash();
        // The saved fore-splash state must be read and applied before it is reset to 0. Swapping
        // these two lines would always apply 0.
        SplashManager.apply(ForeSplashState.getInstance().getState());
        ForeSplashState.getInstance().setState(0);

        PlayerPreloader.preload();
        timeCost.logCost("onFirstFaceAsync");

        FeesCacheManager.getInstance().init();
        MusicFeesV3Manager.getInstance().init();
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
        MusicNameRevert.fixIfNeeded();
        PermissionTraceOp.handlePermissionTrace();
        FeesCache.getInstance().load();
        com.zaltatro.common.datacollect.senter.DeviceInfo2.getInstance().collect();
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
            WeChatShareHelper.registerApp2();
        } catch (Throwable e) {

        }
        uiHandler.sendEmptyMessageDelayed(56, 1 * 1000);

        // Any earlier message 54 still queued is dropped first, so only this one is handled.
        // obtainMessage(what, obj) puts the boxed Integer 1 in obj, not in arg1.
        uiHandler.removeMessages(54);
        uiHandler.obtainMessage(54, 1)
                .sendToTarget();

        MsgManager.getInstance().registerReceiver();
        // The flag is set only after MsgManager.registerReceiver returns without throwing.
        isMsgListenerRegistered = true;

        // The error action is required. In RxJava 1, subscribing without onError turns an emitted
        // error into OnErrorNotImplementedException, which is thrown instead of just logged. The
        // subscription is kept in a field so it can be unsubscribed.
        connectSubscription = Observable.timer(2L, TimeUnit.SECONDS).subscribe(new Action1<Long>() {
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

        SplashManager.flushReports();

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
        StatisticsReporter.trace(new EasyTraceTask(KGCommonApplication.getContext(), TraceEvents.DEVICE_INFO)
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
                OppoPushManager.preloadRegister(KGCommonApplication.getContext());
                VivoPushManager.tryStart(KGCommonApplication.getContext());
            }
        }, 60 * 1000);
        SingerSongCache.clean(this);

        // TimeUnit converts 15 seconds to 15 000 ms.
        uiHandler.sendEmptyMessageDelayed(83, TimeUnit.SECONDS.toMillis(15));
        // The notification check runs only on API 19 (KITKAT) and above, and is reported as "1" or
        // "0".
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
            boolean notificationEnabled = AppSystemUtils.isNotificationEnabled(this);
            UmsAgent.onEventWithTwoParams(this,"fx_live_tab_push",null,notificationEnabled?"1":"0",null);
        }
        // The flag is set to 1 before the dialog shows, so the prompt appears at most once for the
        // stored path. If the file at "path" is gone, the flag stays 0 and the check repeats on
        // the next launch.
        if (com.zaltatro.common.utils.ConfigManager.get("install").getInt("installed") == 0) {
            if (new File(com.zaltatro.common.utils.ConfigManager.get("install").getString("path")).exists()) {
                com.zaltatro.common.utils.ConfigManager.get("install").putInt("installed", 1);
                new InstallConfirmDialog(this, com.zaltatro.common.utils.ConfigManager.get("install").getString("path"), com.zaltatro.common.utils.ConfigManager.get("install").getString("version"), com.zaltatro.common.utils.ConfigManager.get("install").getString("apk_hash"), com.zaltatro.common.utils.ConfigManager.get("install").getInt("version_number")).show();
            }
        }

        SingerDetailCache.clean();
        uiHandler.sendEmptyMessageDelayed(87, 3500);

        StatisticsReporter.trace(new TraceEventTask(TraceEventIds.LAUNCH_SETTINGS)
                        .setSvar1(SettingPrefs.getInstance().isAutoPlayOn() ? "1":"0")
                        .setSvar2("启动Tunely")
                        .setAbsSvar3(SettingPrefs.getInstance().isResumePlayOn() ? "1":"0")
                        .setIvar1(SettingPrefs.getInstance().isLyricSwitchOn() ? "1":"0")
                        .setIvarr2(SettingPrefs.getInstance().isOfflineModeOn() ? "1":"0")
                        .setSvar4(Build.MANUFACTURER == null ? "unknown" : Build.MANUFACTURER)
        );

        StatisticsReporter.trace(new TraceEventTask(TraceEventIds.LAUNCH_SWITCH_STATE).setSvar1(SettingPrefs.getInstance().isCarBluetoothOn() ? "打开":"关闭").setSvar2("启动"));

        reportStartupStat();
        reportWidgetStat();
        reportFontStat();
        UpdateManager.getInstance().reportUpgradeLaunch(getApplicationContext());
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
        GiftResourceHelper.processFxGiftResourceDir(getApplication());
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
        if (!SettingPrefs.getInstance().isNotificationInitialized()){
            NotificationHelper.getInstance().setEnabled(true,null);
            SettingPrefs.getInstance().setNotificationEnabled(true);
            NotificationHelper.getInstance().setPushEnabled(true);
            SettingPrefs.getInstance().setPushEnabled(true);
            SettingPrefs.getInstance().setPushSoundEnabled(true);
            // The new notification and push values are pushed out to the notification settings
            // after they are stored.
            KGCheckBoxPreference.SwitchNotifier.create().applySwitch();
            SettingPrefs.getInstance().setNotificationInitialized(true);
        }
    }

    /**
     * 应用启动统计
     */
    private void reportStartupStat(){
        StatisticsReporter.trace(new TraceEventTask(TraceEventIds.LAUNCH_CAR_MODE)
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

        ServiceLog.write("MediaActivity", "CarLyricOpen: " + SettingPrefs.getInstance().isCarLyricOpen());
    }

    private void reportFontStat(){
        FontEntity sysBgEntity = FontDao.getCurrentFont();
        String fontName = "默认字体";
        // A null current font, or one with id -1, keeps the default name.
        if(sysBgEntity != null && sysBgEntity.getId() != -1){
            fontName = sysBgEntity.getName();
        }

        StatisticsReporter.trace(new TraceEventTask(TraceEventIds.LAUNCH_FONT)
                .setSvar1(SettingPrefs.getInstance().isFontSwitchOn() ? "打开":"关闭")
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
        StatisticsReporter.trace(new TraceEventTask(TraceEventIds.LAUNCH_WIDGET)
                         .setSvar1(provider1Added||provider2Added||provider4Added ? "1" : "0")
                         .setSvar2(sb.toString()));

        getMainFragmentContainer();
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
            BroadcastHelper.send(new Intent("com.zaltatro.android.music.musicservicecommand.change_avatar"));
        }
        additionalUiController.onResume();
        additionalUiController.updateVisibility();
        additionalUi.onResume();
        // The extra onPlaying call is made only for radio playback.
        if (PlaybackServiceUtil.isPlayingRadio()) {
            additionalUi.onPlaying();
        }
    }
	public com.zaltatro.android.app.player.helper.MediaPlayerHelper mediaPlayer;
	private GuideAppRecommendUtil guideRecommendUtil;
	private MsgListener2 messageListener;
	private boolean hasResumed;
	private NavigationMoreWindow moreWindow;
	private Dialog feeDialog;
	String appName;
	private com.zaltatro.common.dialog8.popdialogs.MessageDialog popDialogManager;
	private com.zaltatro.android.mymusic.localmusic.playlistguide.PlayListGuideManager localMusicHelper;
	MainPageHelper mainPageHelper;
	private FmPlayStateListener fmStateListener;
	private Runnable runnable;
	private final int msgWhatInit;
	private final int msgWhatRefresh;
	private final int msgWhatGuide;
	private final int msgWhatUnicom;
	private boolean hasHandledStart;
	private StartupHelper startupHelper;
	private boolean isBound;
	public String launchSource;
	private boolean isDialogShowing;

	@Override
	protected void initAfterCreate() {
		this.messageListener = new MessageCenterListener(this);

		MsgCenterManager.registerListener("system", this.messageListener);
		MsgCenterManager.registerListener("comments", this.messageListener);
		MsgCenterManager.registerListener("fans", this.messageListener);
		MsgCenterManager.registerListener("collect", this.messageListener);
		MsgCenterManager.registerListener("mixeschat:", this.messageListener);
		MsgCenterManager.registerListener("star", this.messageListener);
		// Without a playing bar, both its setup and the audio-climax restore are skipped. The
		// restore runs only when recreating from saved state.
		if (playingBar != null) {
			initPlayingBar();
			playingBar.getPlayModeHelper().update("");
			if (savedInstanceState != null) {
				if (DebugLog.isDebug) {
					DebugLog.log("AudioClimaxPresenter", "background_service_connected");
				}
				restoreAudioClimaxState();
			}
		}

		BackgroundExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				com.zaltatro.framework.service.ipc.core.util.SongNameParser.init();
			}
		});

		int news = ConfigManager.getInstance().getInt(ConfigKeys.UPDATE_SUCCESS_FLAG);
		// Only flag value 1 reports a successful update, with the version code and flag as
		// strings.
		if (news == 1) {
			com.zaltatro.common.datacollect.kpi.KpiStartupReporter.getInstance().reportConfigSent("update success in mediaActivity",
					"" + ConfigManager.getInstance().getInt(ConfigKeys.UPDATE_VERSION_CODE),
					"" + ConfigManager.getInstance().getInt(ConfigKeys.UPDATE_SUCCESS_FLAG));
		}

		// 上报信息
		BackgroundExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				com.zaltatro.common.statistics.StatisticsManager.getInstance().flush();
			}
		});
		// The UUID is refreshed before it is written.
		com.zaltatro.common.datacollect.kpi.UuidManager.getInstance().refreshUuid();
		com.zaltatro.common.datacollect.kpi.UuidManager.getInstance().writeUuid();

		BackgroundExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				if (DebugLog.isDebug) {
					DebugLog.log("trace-", "msg-register start");
				}
				FbMsgReceiver.register();
				com.zaltatro.ktv.android.common.minibar.KtvMiniBarManager.getInstance(MediaActivity.this).setHandler(uiHandler);
				com.zaltatro.ktv.android.common.minibar.KtvMiniBarManager.getInstance(MediaActivity.this).register();
				com.zaltatro.ktv.android.common.minibar.KtvMiniBarManager.init();
				com.zaltatro.android.app.miniapp.main.page.game.gameover.msg.GameOverMsgManager.getInstance()
						.register(false, MgrFragment.class.getName());
			}
		});

		com.zaltatro.common.utils.FileListUtil.init();
		initBackgroundServices();
		IntentRouter.handle(getIntent());
		com.zaltatro.common.datacollect.DataCollector.getInstance().start();
		com.zaltatro.android.advertise.AdvertiseManager.init(this);
		EventBus.getDefault().post(new com.zaltatro.android.app.event.PairStateEvent());
		com.zaltatro.android.netmusic.ablumstore.AlbumConcertLauncher.preloadAlbumConcert();
		disableWyfEffectWithoutHeadset();
		initFmPlayback();
		runLaunchTasks();
		registerPlaybackStatsListener();
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// isBound is read when this runnable runs, not when it is posted, so a later
				// onNewIntent can still change the value passed.
				processIntentExtras2(!isBound);
			}
		});
		startupHelper.start();
		// The progress reset and kuqun listener run on the handler and recheck the playing bar
		// then, because it may still be null when posted.
		if (!KGFmPlaybackServiceUtil.isCurrentUseKGFmPlayer()) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (playingBar != null) {
						if (!DisplayUtils.isLiteMode()) {
							playingBar.resetProgress();
						}
						listenKuqunStatusChange();
					}
				}
			});
		}
		// Radio state is captured now and is false when there is no playing bar.
		PlaybackServiceUtil.registKuqunPlayCallback(bootHelper.createPlayCallback(this.getBaseContext(), handler,
				playingBar != null && playingBar.isRadioState()));
		// The last channel is restored only when channel music is playing and the service has none
		// set.
		if (PlaybackServiceUtil.isPlayChannelMusic() && PlaybackServiceUtil.getCurrentChannel() == null) {
			PlaybackServiceUtil.setCurrentChannel(com.zaltatro.framework.service.notification.NotificationSupport.getLastChannel());
		}
		// The history playlist is loaded only when special radio is playing and the service has
		// none.
		if (PlaybackServiceUtil.isPlaySpecialRadio() && PlaybackServiceUtil.getSpecialRadioPlaylist() == null) {
			PlaybackServiceUtil.setSpecialRadioPlaylist(
					com.zaltatro.framework.specialradio.util.RadioPlayerUtils.loadChannelMusicsHistory());
		}
		if (com.zaltatro.android.app.player.runmode.player.RunModePlayerManager.isRuningMode()) {
			EventBus.getDefault().post(new com.zaltatro.android.app.player.runmode.RunModeSwitchEvent());
			EventBus.getDefault().post(new com.zaltatro.android.app.player.runmode.RunControlEvent((short) 9));
			EventBus.getDefault().post(new com.zaltatro.android.app.player.event.PlayStateEvent(
					com.zaltatro.android.app.player.sv.PlayStateHolder.BackgroundStyle.Run));
		} else {
			// Outside run mode, both run playback and the runner radio service are stopped.
			PlaybackServiceUtil.stopRun();
			PlaybackServiceUtil.stopRunnerRadioService();
		}


		this.localMusicHelper = new com.zaltatro.android.mymusic.localmusic.playlistguide.PlayListGuideManager(this);

		BackgroundExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				// Interruption is ignored; the sync still runs after the delay.
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
				}
				try {
					// 同步间隔配置以天为单位，换算成毫秒
					com.zaltatro.android.recommend.black.BlackListManager.getInstance(19).trySync(getBaseContext(), false,
							(long) (ConfigManager.getInstance().getFloat(ConfigKeys.BLACKLIST_SYNC_DAYS, 7.0F) * 24 * 60 * 60 * 1000));
				} catch (Exception e) {
					AppUtils.logError("黑名单同步抛出异常");
				}
			}
		});

	}

	/**
	 * 开启播放打点
	 */
	private void registerPlaybackStatsListener() {
		// Only event 6 is subscribed. onEvent checks it again and ignores anything else.
		int[] statsLevels = new int[] { 6 };
		com.zaltatro.framework.service.ipc.core.callback.IpcCallback statsCallback =
				new com.zaltatro.framework.service.ipc.core.callback.IpcCallback() {
			@Override
			public void onEvent(int event, Bundle statsArgs) {
				if (event == 6) {
					// Any exception, including a null statsArgs or a failure in sending, is
					// printed and the event dropped.
					try {
						String pictureNum = statsArgs.getString("fo");
						String state_status = statsArgs.getString("st");
						String playTime = statsArgs.getString("spt");
						String dur = statsArgs.getString("duation");
						String mixsongid = statsArgs.getString("mixSongId");
						String hash = statsArgs.getString("hash");
						String songname = statsArgs.getString("songName");
						String specialId = statsArgs.getString("special_global_id");
						com.zaltatro.datacollect.bi.use.TraceFunction elf = new com.zaltatro.datacollect.bi.use.TraceFunction(
								20104, "-", "播放", "播放结束");
						RemixPlaybackTask rTask = new RemixPlaybackTask(elf);
						rTask.setFunction(elf);
						rTask.fo = pictureNum;
						rTask.sty = "1";
						rTask.duration = dur;
						rTask.spt = playTime;
						rTask.st = state_status;
						rTask.hash = hash;
						rTask.svar1 = songname;
						rTask.mixsongid = mixsongid;
						rTask.special_id = specialId;
						com.zaltatro.datacollect.DataReporter.reportTrace(rTask);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
		com.zaltatro.framework.service.ipc.core.callback.IpcCallbackRegistry.getInstance().register(statsLevels, statsCallback);
	}

	private void applySkinIfNeeded() {
		int currentSkinId = com.zaltatro.common.skinpro.manager.SkinManager.getInstance().getPendingSkinId();

		if (currentSkinId > 0 && PermissionHandler.hasStoragePermission(getApplicationContext())) {
			// Upgraded users (upgrade time above zero) who have not chosen a skin are skipped
			// here. showGuideActivity2 sends them to the skin picker instead.
			if(PreferenceStore.isSkinSelected() || SettingPrefs.getInstance().getUpgradeTime() <= 0) {
				com.zaltatro.android.skin.apply.SkinApplier.getInstance().applySkin(currentSkinId);
			}
		}

	}

	/**
	 * @param newGuide 是否展示新手引导页
	 */
	public void showGuideActivity2(boolean newGuide) {
		Log.d(TAG, "showGuideActivity: " + PreferenceStore.isGuideFinished());
		if (!PreferenceStore.isGuideFinished()) {
			com.zaltatro.common.utils.PathUtils.isFirstLaunch = true;
			guideRecommendUtil.update();
			isDialogShowing = true;
			// The guide is marked finished before any screen opens, so later calls take the else
			// branch even if the guide is left early.
			PreferenceStore.setGuideFinished(true);
			SettingPrefs.getInstance().setGuideShowing(true);
			SettingPrefs.getInstance().setNewUserGuide(true);
			// Restricted or low-level devices (level 10 or below) get no guide or skin screen, but
			// the flags above and below are still written.
			if (!DisplayUtils.isRestrictedDevice() && DisplayUtils.getDeviceLevel() > 10) {
				//新用户  引导页
				if (newGuide) {
					Intent indent = new Intent(this, GuideActivity.class);
					indent.putExtra("showApp", true);
					indent.putExtra("is_show_guide", true);
					indent.putExtra("from_type", 100);
					indent.putExtra("from_media_activity", true);
					startActivityForResult(indent, 100);
				} else if (!PreferenceStore.isSkinSelected() && SettingPrefs.getInstance().getUpgradeTime() > 0) {
					//老用户  换肤页
					Intent indent = new Intent(this, NewSelectDefaultSkinActivity.class);
					indent.putExtra("from_media_activity", true);
					startActivityForResult(indent, 100);
				}
				// Set even when neither screen was started, which happens when newGuide is false
				// and a skin is already selected or there is no upgrade time.
				isGuideShown = true;
				overridePendingTransition(0, 0);
				initRefreshReceiver();
				applySkinIfNeeded();
			}
			UnicomManager.getInstance().putBoolean("active_dialog_show", true);
			com.zaltatro.common.utils.FlagFileUtils.writeFlag(com.zaltatro.common.utils.PathUtils.GUIDE_FLAG_PATH, false);
		} else {
			if (DebugLog.isDebug) {
				DebugLog.log("HotSkinPushManager", "MSG_UNICOM_CHECK_STATUS");
			}
			isDialogShowing = false;
			SettingPrefs.getInstance().setGuideShowing(false);
			// The guide is already done, so the flags are cleared and message 22 is sent instead.
			uiHandler.sendEmptyMessage(22);
		}
	}

	private void initRefreshReceiver() {
		// The receiver is built once; later calls keep the existing instance.
		if (receiver == null) {
			receiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					refreshNavState(true);
					ViewPagerFrameworkDelegate delegate = getDelegate();
					if (delegate != null) {
						delegate.showCurrentMenuFragment();
					}

					AbsFrameworkFragment fragment = getDelegate().getTopFragment();
					if(fragment != null && fragment instanceof ListenSlideFragment){
						((ListenSlideFragment) fragment).updateSkin(true);
					}
				}
			};
		}
	}

	private void unregisterRefreshReceiver(){
		// The field is read once so the null check and the unregister use the same reference.
		BroadcastReceiver receiver = this.receiver;
		if (receiver != null) {
			com.zaltatro.common.broadcast.BroadcastHelper.unregisterReceiver(receiver);
		}
	}

	/**
	 * 统计联通代理弹窗次数
	 */
	private void updateUnicomDialogCount(){
		int count = SettingPrefs.getInstance().getIntSetting("SecondProxyDialogTime", 0);
		if (DebugLog.isDebug) {
			DebugLog.d("UnicomDialogCount", "count"+count);
		}
		if (isUnicomDialogNeeded()) {
			SettingPrefs.getInstance().putIntSetting("SecondProxyDialogTime", ++count);
			if (DebugLog.isDebug) {
				DebugLog.d("UnicomDialogCount", "count"+count);
			}
		}
		// Sets the flag on every retryLimit-th counted display: with a limit of 3, that is counts
		// 3, 6, 9 and so on. retryLimit must not be zero. The second check stops the untouched
		// starting count of 0 from matching when no dialog is needed.
		if (count % com.zaltatro.android.monthlyproxy.UnicomProxyHelper.retryLimit == 0 && isUnicomDialogNeeded()) {
			SettingPrefs.getInstance().putBooleanSetting("getDialogAutho", true);
		}
	}

	private boolean isUnicomDialogNeeded(){
		return com.zaltatro.common.business.unicom.util.UnicomSimUtils.isUnicomSim(
				com.zaltatro.common.business.base.config.BusinessConfigManager.getInstance().getSimOperator())
				&& UnicomManager.getInstance().getProxyState() != 1
				&& com.zaltatro.common.business.proxy.BusinessStateManager.getInstance().getState() != 1;
	}


	// 每七天附加一次开关状态统计
	private com.zaltatro.common.statistics.trace.task.StatisticsEvent appendSwitchStats(
			com.zaltatro.common.statistics.trace.task.StatisticsEvent event) {
		long lastLogTime = SettingPrefs.getInstance().getLastSwitchStatTime();
		long currentTime = System.currentTimeMillis();
		int close_origin = 0;
		int close_reverse = 0;
		int open_longdistance = 0;
		if (AudioEffectPreferences.getInstance().isOriginClosed()) {
			close_origin = 1;

		}
		if (AudioEffectPreferences.getInstance().isReverseClosed()) {
			close_reverse = 1;
		}
		if (AudioEffectPreferences.getInstance().isLongDistanceOpen()) {
			open_longdistance = 1;
		}

		if (DebugLog.isDebug) {
			DebugLog.log("stat8", "发送消息开关统计，上次统计时间：" + lastLogTime + "现在时间：" + currentTime);
		}

		StringBuilder result = new StringBuilder();
		// Due when no time was ever stored (zero or less) or at least 604,800,000 ms (7 × 24 ×
		// 3600 × 1000) have passed. A stored time later than now, as after a clock change, skips
		// the stats until the clock passes it. The product still fits in an int.
		if ((lastLogTime <= 0) || ((lastLogTime > 0) && (lastLogTime <= currentTime) && (currentTime - lastLogTime >= 1000 * 3600 * 24 * 7))) {
			SettingPrefs.getInstance().setLastSwitchStatTime(currentTime);
			if (DebugLog.isDebug) {
				DebugLog.log("stat8", "开始发送消息开关统计");
			}
			// svar1 is "close_origin,open_longdistance,close_reverse", each 0 or 1; for example
			// "1,0,1" means origin closed, long distance off, reverse closed. When the stats are
			// not due, the event is returned unchanged.
			event.setSvar1(result.append(close_origin).append(",").append(open_longdistance).append(",").append(close_reverse).toString());
		}
		return event;

	}

	/**
	 * 未插耳机时关闭音效
	 */
	private void disableWyfEffectWithoutHeadset() {
		BackgroundExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				if (AudioEffectPreferences.getInstance().isViperEqOpen()) {
					// Runs on a background thread. The effect is turned off in both the service
					// and the stored preference only for selection 0 with neither wired nor A2DP
					// output.
					if (AudioEffectPreferences.getInstance().getViperEqSelect() == 0
							&& !audioManager.isWiredHeadsetOn()
							&& !audioManager.isBluetoothA2dpOn()) {
						PlaybackServiceUtil.setWYFEffectEnable(false);
						AudioEffectPreferences.getInstance().setWyfEffectEnable(false);
					}
				}
			}
		});
	}

	public void onEventMainThread(com.zaltatro.android.app.player.musicpkg.MusicFeesEvent event) {
		com.zaltatro.common.musicfees2.MusicFeesLauncher.startSingleFees(event.getData(), getMusicFeesDelegate());
	}

	public void onEventMainThread(com.zaltatro.common.network.event.ServerConfigRefreshEvent msg) {
		// The field is copied locally so the null check and the call use the same object.
		com.zaltatro.android.app.additionalui.minibar.MiniBarLayer additionalUiController = this.additionalUiController;
		if (additionalUiController != null) {
			additionalUiController.refresh();
		}
	}

	public void onEventMainThread(com.zaltatro.common.business.proxy.ProxyEvents.UnicomProxyEvent event) {
		MediaHandler uiHandler = this.uiHandler;
		if (uiHandler != null) {
			// Removing before sending collapses a burst of proxy events into one pending message
			// 18.
			uiHandler.removeMessages(18);
			this.uiHandler.sendEmptyMessage(18);
		}
	}

	public void onEventMainThread(com.zaltatro.common.event.fee.FeeEvent event) {
		com.zaltatro.framework.musicfees.check.FeeCheckHelper.check(MediaActivity.this);
	}

	public void onEventMainThread(com.zaltatro.common.event.DelegateChangeEvent msg) {
		if (DebugLog.isDebug) {
			DebugLog.log("MediaActivity", "EnsureKtvMiniBarEvent " + msg.isShow());
		}

		initKtvPlayingBar();
		getDelegate().setKtvMiniBarVisible(msg.isShow());
	}

	public void onEventMainThread(com.zaltatro.common.base.event.AudioClimaxDelegateChangeEvent msg) {
		if (DebugLog.isDebug) {
			DebugLog.log("MediaActivity", "EnsureAIMiniBarEvent " + msg.isShow());
		}
		addAiReadPlayBar();
		getDelegate().switchAiMiniBar(getCurrentFragment().hasPlayingBar(), msg.isShow(), getCurrentFragment().isAIRadioType());
	}


	/*增加AI朗读的bar*/
	private void addAiReadPlayBar(){
		// The AI bar is created only when the delegate has none. Without additionalUi it is not
		// attached, so the next event tries again.
		if (getDelegate().getAiMiniBar() == null) {
			com.zaltatro.android.aiRead.playbar.AiReadPlayBar playerBar = new com.zaltatro.android.aiRead.playbar.AiReadPlayBar(this);
			com.zaltatro.android.app.additionalui.AdditionalUiController additionalUi = this.additionalUi;
			if (additionalUi != null) {
				additionalUi.setAiMiniBar(playerBar);
				getDelegate().setAiMiniBar(playerBar);
			}
		}
	}

	private void runLaunchTasks() {
		com.zaltatro.android.launch.LaunchTaskManager.run();
	}

	private void initFmPlayback() {
		if (fmStateListener == null) {
			fmStateListener = new FmPlayStateListener(this);
		}
		KGFmPlaybackServiceUtil.addKGKGFmPlayStateListener(fmStateListener);
		boolean fmEnabled = ConfigManager.getInstance().getBoolean(ConfigKeys.FM_ENABLED);
		if (SettingPrefs.getInstance().isFmMode()) {
			// When FM mode is stored but FM is disabled in config, the mode is cleared and the
			// queue emptied. The method returns before the FM mode or listeners' data is set up.
			if (!fmEnabled) {
				SettingPrefs.getInstance().setFmMode(false);
				PlaybackServiceUtil.removeAllTrack();
				return;
			}
			SettingPrefs.getInstance()
					.setFmMode(true);
			// FM data is only initialized once the playback service is up. A paused FM gets
			// initData(true) plus a playing-bar refresh on the handler.
			if (PlaybackServiceUtil.isInitialized()) {
				if (KGFmPlaybackServiceUtil.isKGFmPlaying()) {
					if (DebugLog.isDebug) {
						DebugLog.log("fmlog", "FMMethodsUtils.initData(false)");
					}
					com.zaltatro.common.module.fm.FMMethodsUtils.initData(false);
					com.zaltatro.common.broadcast.BroadcastHelper.sendBroadcast(
							new Intent("android.kugou.fm.playdata.complete.init"), true);
				} else {
					if (DebugLog.isDebug) {
						DebugLog.log("fmlog", "FM init beta");
					}
					com.zaltatro.common.module.fm.FMMethodsUtils.initData(true);
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (playingBar != null) {
								playingBar.refreshFmState();
							}
						}
					});
				}
			}
		}
	}

	public com.zaltatro.android.app.player.helper.MediaPlayerHelper getMediaPlayer() {
		// Created on first call and reused afterwards.
		if (mediaPlayer == null) {
			mediaPlayer = new com.zaltatro.android.app.player.helper.MediaPlayerHelper(this);
		}
		return mediaPlayer;
	}

	@Override
	protected void onPlaybackServiceBound() {
		super.onPlaybackServiceBound();
		com.zaltatro.android.app.additionalui.playingbar2.PlayingBarPresenter playingBar = this.playingBar;
		if (playingBar != null) {
			playingBar.getProgressPresenter().reset();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		if (DebugLog.isDebug) {
			DebugLog.log("=========" + IntentExtras.getStringExtra(intent, "test"));
		}
		if (DebugLog.isDebug) {
			DebugLog.log(TAG, ": intent=====" + intent.getDataString());
		}
		// The web callback sees the new intent before super.onNewIntent and setIntent. After
		// setIntent, getIntent() returns this intent.
		if (KugouWebCallBackUtil.getCallBack() != null) {
			KugouWebCallBackUtil.getCallBack().onNewIntent(intent);
		}
		super.onNewIntent(intent);
		setIntent(intent);
		com.zaltatro.android.msgcenter.push.MsgPushHandler.handleIntent(this, intent);
		// The delegate dispatches the intent only when the notification helper did not consume it.
		if (!NotificationHelper.getInstance().handleIntent(this, intent)) {
			getDelegate().openFragmentFromIntent(intent);
		}
		// For the show_playpage action, pending fees resume only when the intent is not
		// from_kumusicapi. Every other action always resumes them.
		if ("com.zaltatro.android.show_playpage".equals(intent.getAction())
				? !intent.getBooleanExtra("from_kumusicapi", false) : true) {
			getMusicFeesDelegate().resumePendingFees();
		}
		if (DebugLog.isDebug) {
			DebugLog.log("trace6", "onNewIntent >>");
		}
		// Before the playback service is initialized, only the flag is set and extras are not
		// processed here. Once it is initialized, extras are processed at once with false.
		if (!PlaybackServiceUtil.isInitialized()) {
			isBound = true;
		} else {
			processIntentExtras2(false);
		}
		com.zaltatro.android.app.splash.foresplash.ForeSplashCache.getInstance().onMediaActivityStart(this);
		if (intent.getBooleanExtra("KEY_EXTRA_SHOW_PUBLIS_PROGRESS", false)) {
			com.zaltatro.fanxing.shortvideo.ShortVideoHelper.showPublishProgress(this, 1);
		}
	}

	public void showFloatTask(int iconResId, String text) {
		// Null or empty text adds nothing and leaves appName as is.
		if (!TextUtils.isEmpty(text)) {
			TaskItemEntity itemEntity = new TaskItemEntity();
			itemEntity.setTaskType(7);
			itemEntity.setTaskState(2);
			itemEntity.setLabel(text);
			itemEntity.setDesc("");
			itemEntity.setIconId(iconResId);
			PlaybackServiceUtil.addFloatTask(itemEntity);
			appName = null;
		}
	}

	private void showMusicFeesDialog(final String cmd){
		if(!canShowMusicFees()){
			return;
		}
		// The key is cleared before the empty-command check, so an empty cmd still clears it. When
		// canShowMusicFees() is false, the key is left alone.
		com.zaltatro.common.environment.UserPrefs.setKey10109Value("");
		if(TextUtils.isEmpty(cmd)){
			return;
		}
		// A dialog already showing for the same command is kept. Otherwise the old one is
		// dismissed first, so at most one fee dialog is held.
		if (com.zaltatro.framework.musicfees.ui.DialogUtils.isShowing(feeDialog)
				&& com.zaltatro.android.audiobook.detail.pay.PurchaseUtils.isCurrentFeeDialog(feeDialog, cmd)) {
			return;
		}
		com.zaltatro.framework.musicfees.ui.DialogUtils.dismiss(feeDialog);
		feeDialog = com.zaltatro.android.audiobook.detail.pay.AudioBookPayApi.showPayDialog(cmd, getActivity());
	}

	private void handleFeeInfoIntent(Intent intent) {
		String objectExtra = intent.getStringExtra("key.fee.info.json");
		if (TextUtils.isEmpty(objectExtra)) {
			return;
		}
		com.zaltatro.framework.musicfees.task.ProgramPayParams info =
				com.zaltatro.framework.musicfees.task.ProgramPayParams.newInstance().fromJson(objectExtra);

		// The hash must be non-empty and equal the current track's hash, ignoring case. Otherwise
		// nothing resumes.
		if (info != null && !TextUtils.isEmpty(info.getCurrentHash()) &&
				info.getCurrentHash().equalsIgnoreCase(PlaybackServiceUtil.getCurrentHashvalue())) {
			//付费后继续
			PlaybackServiceUtil.resumeAfterPay();
		}


	}

    @Override
    protected void onDelayInit() {
        super.onDelayInit();
        if (getIntent() == null || TextUtils.isEmpty(getIntent().getDataString()) || DisplayUtils.isLaunchedFromRecents(this)) {
            if (getWindow() == null) {
                return;
            }
            if (Build.VERSION.SDK_INT > 28) {
                getWindow().getDecorView().post(new Runnable() {
                    @Override
                    public void run() {
                        ClipBoardCmdManager.getInstance().tryShowClipBoardCmdDialog12();
                    }
                });
            } else {
                ClipBoardCmdManager.getInstance().tryShowClipBoardCmdDialog12();
            }
        }
    }

    @Override
    protected void doOnResume() {
        super.doOnResume();
        AppResumeHelper.onResume();
    }

    @Override
    public void onDisplayStateChanged(boolean isContinue, boolean mIsScreenLocked) {
        AppCallback.super.onDisplayStateChanged(isContinue, mIsScreenLocked);

        if (!isContinue && !mIsScreenLocked) {
            if (playingBar != null && playingBar.isAdPlaying()) {
                if (DebugLog.DEBUG) {
                    DebugLog.log("");
                }

                LyricRefreshHandle.getInstance().refresh();
            }
        }

        if (!mIsScreenLocked) {
            EventBus.getDefault().post(new PlayerDisplayStateEvent(false));
            //正在播放时，延迟200毫秒通知播放条刷新
            if (PlaybackServiceUtil.isPlaying() || KGFmPlaybackServiceUtil.isKGFmPlaying()) {
                if (uiHandler != null) {
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            EventBus.getDefault().post(new PlayBarEvent2(306, null));
                        }
                    }, 200L);
                }
            }
        }
    }

    YsVipTransInfo ysVipTransInfo;
    private rx.Subscription secondarySubscription;

    private boolean showDriveModePromo() {
        if (PreferenceManager2.getInstance().hasShownDriveModeGuide()) {
            return false;
        }
        if (UserPrefs.isPopupSuppressed()) {
            return true;
        }
        AbsFrameworkFragment absFrameworkFragment = getCurrentFragment();
        if (absFrameworkFragment instanceof MainFragmentContainer) {
            int key = ((MainFragmentContainer) absFrameworkFragment).getCurrentTabIndex();
            if (key != 2 && key != 99) {
                return false;
            } else {
                com.bumptech.glide.Glide.with(KGCommonApplication.getContext())
                        .load("http://img.example/commendpic/20190409/20190409150716522142.png")
                        .into(new com.bumptech.glide.request.target.SimpleTarget<com.bumptech.glide.load.resource.drawable.GlideDrawable>() {

                            @Override
                            public void onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource,
                                    com.bumptech.glide.request.animation.GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> glideAnimation) {

                                if (!LabelManager.getInstance().isDriveModeGuideAllowed()) {
                                    return;
                                }
                                AbsFrameworkFragment absFrameworkFragment = MediaActivity.this.getCurrentFragment();
                                if (absFrameworkFragment instanceof MainFragmentContainer) {
                                    int key = ((MainFragmentContainer) absFrameworkFragment).getCurrentTabIndex();
                                    if (key != 2 && key != 99) {
                                        return;
                                    }
                                }

                                DriveModeGuideDialog dialog = new DriveModeGuideDialog(MediaActivity.this.getActivity());
                                dialog.setImage(resource);
                                dialog.setClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            DataCollector.getInstance().trackClick(v);
                                        } catch (Throwable e) {
                                        }
                                        if (v.getId() == R.id.fia) {
                                            UserPrefs.setDriveModeEntered(true);
                                            MediaActivity.this.getDelegate().startDriveMode(true);
                                        }
                                    }
                                });
                                dialog.showDialog();
                                StatisticsReporter.reportEvent(EasyTraceKeys.DRIVE_MODE_GUIDE_SHOW);
                            }
                        });
            }
        } else {
            return false;
        }
        return true;
    }

    private void showMiniGameGuide() {
        String gameDownJson = GameDownloadCache.getInstance().getDownloadJson();
        if (DebugLog.DEBUG) {
            DebugLog.d("", "gameDownJson : " + gameDownJson);
        }
        String packageName;

        if (!TextUtils.isEmpty(gameDownJson)) {
            try {
                JSONObject jsonObject = new JSONObject(gameDownJson);
                packageName = jsonObject.optString("pkgName", "");
                if (TextUtils.isEmpty(packageName)) {
                    return;
                }

                if (!AppInstallChecker.isInstalled(this, packageName)) {
                    Boolean gameDownGuide = PreferenceUtils.getBoolean(this.getActivity(), "sp_game_guide_download_is_show", false);
                    if (!gameDownGuide) {
                        //还没弹过
                        if (miniGame == null) {
                            miniGame = new ContinueDownloadDialog(getActivity(), gameDownJson);

                            miniGame.setListener(new ContinueDownloadDialog.DownloadCallback() {

                                @Override
                                public void onDownloadRequested(String gameDownloadUrl) {
                                    if (!NetworkUtils.isNetworkAvailable(MediaActivity.this.getActivity())) {
                                        ToastUtils.show(MediaActivity.this.getActivity(), "未找到可用的网络连接");
                                    } else {
                                        showGameDownloadDialog(gameDownloadUrl);
                                        miniGame.dismiss();
                                    }
                                }
                            });
                            miniGame.showDialog();
                            //记录弹过
                            PreferenceUtils.putBoolean(getActivity(), "sp_game_guide_download_is_show", true);
                        }
                    } else {
                        //未下载但已经弹过一次引导弹窗此时清除缓存数据并不在下载
                        if (DebugLog.DEBUG) {
                            DebugLog.d("", "未下载但已经弹过一次引导弹窗此时清除缓存数据并不在下载 ");
                        }
                        GameDownloadCache.getInstance().clearDownloadJson();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    private void showGameDownloadDialog(final String gameDownloadUrl) {
        MessageDialog messageDialog = new MessageDialog(getActivity());
        int dimensionPixelSize = getActivity().getResources().getDimensionPixelSize(com.zaltatro.common.R.dimen.dialog8_bottom_area_text_size);
        messageDialog.setButtonTextSize(dimensionPixelSize + DisplayUtils.dp2px(1.0f));
        messageDialog.setTitleVisible(false);
        messageDialog.setMessage("");
        messageDialog.setNegativeHint("");
        messageDialog.setPositiveHint("");
        messageDialog.setCanceledOnTouchOutside(false);
        messageDialog.setOnDialogClickListener(new DialogClickListener() {

            @Override
            public void onPositiveClick() {
                if (!TextUtils.isEmpty(gameDownloadUrl)) {
                    WebviewDownloadManager.getInstance().checkDownload(gameDownloadUrl);
                }

            }

            @Override
            public void onNegativeClick() {
                //重新显示之前的引导弹窗
                if (miniGame != null) {
                    if (!miniGame.isShowing()) {
                        miniGame.show();
                    }
                }

            }

            @Override
            public void onOptionClick(DialogOption dialogOption) {

            }
        });
        messageDialog.show();
    }


    private final int requestCodeLogin;
    private final int requestCode;

    private boolean showViperCarEqDialog() {
        if (UserPrefs.isPopupSuppressed()) {
            return true;
        }
        if (!EqFlags.isFlagSet(4096)) {
            return false;
        }
        ViewPagerFrameworkDelegate viewPagerFrameworkDelegate = this.getDelegate();
        if (viewPagerFrameworkDelegate != null) {
            if (viewPagerFrameworkDelegate.findFragmentByClass(EQSettingFragment.class) != null) {
                return false;
            }
        }

        final CarBluetoothDialog carBluetoothDialog = new CarBluetoothDialog(mContext, R.style.ew);
        final String[] traceValue = new String[]{""};
        carBluetoothDialog.setCanceledOnTouchOutside(true);
        carBluetoothDialog.setContentView(R.layout.ly);
        String carBT = "识别到你已连接汽车蓝牙，推荐你使用汽车专属音效";
        SpannableString spannableString = new SpannableString(carBT);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(com.zaltatro.common.R.color.dark_blue)),
                7, 11, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView textView = (TextView) carBluetoothDialog.findViewById(R.id.dzp);
        textView.setText(spannableString);
        View cancel = carBluetoothDialog.findViewById(R.id.ay_);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                traceValue[0] = "";
                carBluetoothDialog.dismiss();
            }
        });
        carBluetoothDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                EqFlags.clearFlag(4096);
                StatisticsReporter.report(new EasyTraceTask(EqTraceEvents.EVENT_14075).setSvar1(traceValue[0]));
            }
        });
        final ViperCarEntity.Brand UZUS_AUDI = new ViperCarEntity.Brand("", "", 21, 20);
        final ViperCarEntity.Brand UZUS_HONDA = new ViperCarEntity.Brand("", "", 87, 3);
        final ViperCarEntity.Brand UZUS_VOLKSWAGEN = new ViperCarEntity.Brand("", "", 3, 24);
        final ViperCarEntity.Brand UZUS_HYUNDAI = new ViperCarEntity.Brand("", "", 9, 22);
        View.OnClickListener onClickListener;
        onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                traceValue[0] = "";
                carBluetoothDialog.dismiss();
                ViperCarEntity.Brand brand = null;
                switch (v.getId()) {
                    case R.id.fg6:
                        brand = UZUS_AUDI;
                        break;
                    case R.id.fg7:
                        brand = UZUS_HONDA;
                        break;
                    case R.id.fg8:
                        brand = UZUS_VOLKSWAGEN;
                        break;
                    case R.id.fg9:
                        brand = UZUS_HYUNDAI;
                        break;
                }
                if (brand != null) {
                    ViperCarEntity.CarInfo currentCarInfo = ViperCarEntity.getCurrentCarInfo();
                    int index = 0;
                    if (currentCarInfo != null) {
                        index = currentCarInfo.getCarIndex();
                    }
                    ViperCarNavigator.openBrandEq(MediaActivity.this.getCurrentFragment(), brand, index, false,
                            AudioEffectPreferences.getInstance().isViperCarOpen());
                } else {
                    ViperCarNavigator.openCarList(MediaActivity.this.getCurrentFragment());
                }
            }
        };
        ImageView imgAudio = (ImageView) carBluetoothDialog.findViewById(R.id.fg6),
                imgHonda = (ImageView) carBluetoothDialog.findViewById(R.id.fg7),
                imgLincoln = (ImageView) carBluetoothDialog.findViewById(R.id.fg8),
                imgHyundai = (ImageView) carBluetoothDialog.findViewById(R.id.fg9);
        com.bumptech.glide.Glide.with(getActivity()).load(UZUS_AUDI.getImageUrl()).into(imgAudio);
        com.bumptech.glide.Glide.with(getActivity()).load(UZUS_HONDA.getImageUrl()).into(imgHonda);
        com.bumptech.glide.Glide.with(getActivity()).load(UZUS_VOLKSWAGEN.getImageUrl()).into(imgLincoln);
        com.bumptech.glide.Glide.with(getActivity()).load(UZUS_HYUNDAI.getImageUrl()).into(imgHyundai);
        imgAudio.setOnClickListener(onClickListener);
        imgHonda.setOnClickListener(onClickListener);
        imgLincoln.setOnClickListener(onClickListener);
        imgHyundai.setOnClickListener(onClickListener);

        View more = carBluetoothDialog.findViewById(R.id.ffv);
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                traceValue[0] = "";
                carBluetoothDialog.dismiss();
                ViperCarNavigator.openCarList(MediaActivity.this.getCurrentFragment());
            }
        });
        Window dialogWindow = carBluetoothDialog.getWindow();
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = DisplayUtil.dip2px(getBaseContext(), 265.0F);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        dialogWindow.setAttributes(lp);
        StatisticsReporter.reportEvent(EqTraceEvents.EVENT_14074);
        carBluetoothDialog.show();
        return true;
    }


    private boolean showCarLyricDialog() {
        if (PreferenceManager2.getInstance().hasShownCarLyricDialog()) {
            return false;
        }
        if (AudioEffectPreferences.getInstance().isCarLyric()) {
            return false;
        }
        if (UserPrefs.isPopupSuppressed()) {
            return true;
        }
        final MessageDialog dialog = new MessageDialog(mContext);
        dialog.setTitleVisible(false);
        dialog.setMessage("您已连接上车载蓝牙设备，请问是否打开车载歌词。");
        dialog.setOnDialogClickListener(new DialogClickListener() {
            @Override
            public void onPositiveClick() {
                Intent it = new Intent(mContext, MoreFragment.class);
                it.putExtra("scroll_to_preference_key", "CAR_LYRIC");
                it.putExtra("show_tips_preference_key", "CAR_LYRIC");
                mContext.startActivity(it);

            }

            @Override
            public void onNegativeClick() {
            }

            @Override
            public void onOptionClick(DialogOption option) {
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                PreferenceManager2.getInstance().setCarLyricDialogShown(true);
            }
        });
        dialog.showDialog();
        return true;
    }

    private void openAlbumOrSingerPage(MusicPackageAdInfo musicPackageAdInfo) {

        switch (musicPackageAdInfo.getPageType()) {
            //专辑
            case 1: {
                Bundle arg = new Bundle();
                arg.putInt("albumid", musicPackageAdInfo.getAlbumId());
                arg.putString("singer", musicPackageAdInfo.getSingerName());
                arg.putString("mTitle", musicPackageAdInfo.getTitle());
                arg.putString("mTitleClass", musicPackageAdInfo.getTitle());
                arg.putInt("singerid", musicPackageAdInfo.getSingerId());
                if (musicPackageAdInfo.getIdentifier() != null) {
                    arg.putString("key_identifier", musicPackageAdInfo.getIdentifier());
                }
                FragmentLauncher.showFragment(AlbumDetailFragment.class, arg);
                break;
            }
            //歌手
            case 2: {
                Bundle arg = new Bundle();
                arg.putString("singer_search", musicPackageAdInfo.getSingerName());
                arg.putInt("singer_id_search", musicPackageAdInfo.getSingerId());
                if (musicPackageAdInfo.getIdentifier() != null) {
                    arg.putString("key_identifier", musicPackageAdInfo.getIdentifier());
                }
                FragmentLauncher.startFragment(SingerDetailFragment.class, arg, true);
                break;
            }
            default:
                break;
        }
    }

    private void openWebAd(MusicPackageAdInfo musicPackageAdInfo) {
        Bundle bundle = new Bundle(2);
        bundle.putString("web_url", musicPackageAdInfo.getWebUrl());
        bundle.putString("web_title", musicPackageAdInfo.getWebTitle());
        if (musicPackageAdInfo.getIdentifier() != null) {
            bundle.putString("key_identifier", musicPackageAdInfo.getIdentifier());
        }
        FragmentLauncher.startFragment(KGImmersionWebFragment.class, bundle, true);
    }

    private void handleAdvertiseClick(MusicPackageAdInfo musicPackageAdInfo) {
        if (musicPackageAdInfo.getAdData() != null) {
            AdvertiseJumper.jump(musicPackageAdInfo.getAdSource(), musicPackageAdInfo.getAdData(), getDelegate().getTopFragment(), this);
        }
    }

    private void dispatchAdClick(MusicPackageAdInfo musicPackageAdInfo) {
        if (musicPackageAdInfo != null) {
            switch (musicPackageAdInfo.getActionType()) {
                //打开网页
                case 1:
                    openWebAd(musicPackageAdInfo);
                    break;
                //打开专辑/歌手
                case 2:
                    openAlbumOrSingerPage(musicPackageAdInfo);
                    break;
                //广告跳转
                case 3:
                    handleAdvertiseClick(musicPackageAdInfo);
                    break;
                default:
                    break;
            }
        }
    }

    private void refreshCarModeState() {
        getPlayerAdapter().setPending(true);
        ThreadUtils.runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                boolean isRadio = playingBar == null ? false : playingBar.isRadioState();
                getPlayerAdapter().setRadioMode(isRadio);
            }
        });
    }

    private boolean handleHotSkinStatus(int status) {

        switch (status) {
            case 1:
                if (DebugLog.DEBUG) {
                    DebugLog.d("HotSkinPushManager", "Constants.TIP_STATUS_REACTIVE");
                }
                handler.sendEmptyMessage(20);
                return true;
            case 2:
                if (DebugLog.DEBUG) {
                    DebugLog.d("HotSkinPushManager", "Constants.TIP_STATUS_DEAD_LINE");
                }
                handler.sendEmptyMessage(21);
                return true;
            case 0://INIT
                if (DebugLog.DEBUG) {
                    DebugLog.d("HotSkinPushManager", "Constants.INIT");
                }
                handler.sendEmptyMessage(35);
                break;
            default:
                TipStatusHelper.setEnabled(TipStatus.TIP_STATUS_CLEAR, false);
                break;
        }
        return false;
    }
	private InstructionHandler instructionHandler;
	String floatTitle;
	private PlaybackMessageHandler mHandler;
	private Runnable pendingTask;
	private MarketGuideTrigger mCardController;
	private Subscription loginSubscription;
	private final int presetCode;
	private final int presetFlag;
	private final int presetLevel;
	private final int presetMode;
	private Runnable playbackManagerTask;
	private BroadcastReceiver notificationBroadcastReceiver;
	private boolean pendingFlag;

	/**
	 * The handler is created lazily on the first resume. onDestroy clears it only if it exists.
	 */
	private InstructionHandler getInstructionHandler()
	{
		if (instructionHandler == null)
		{
			instructionHandler = new InstructionHandler(
					"PlayerServiceHandler");
		}
		return instructionHandler;
	}

	@Override
	protected void onResume3()
	{
		super.onResume3();

		// The web callback may be absent, so it is checked for null each time.
		if (KugouWebCallBackUtil.getCallBack() != null)
		{
			KugouWebCallBackUtil.getCallBack().onActivityResume();
		}

		// The playing state follows the bar's buffering flag unless the service is initialized and
		// the KG FM player is in use, in which case it is always true. With no playing bar the
		// state is false.
		if (!PlaybackServiceUtil.isInitialized() || !KGFmPlaybackServiceUtil.isCurrentUseKGFmPlayer()) {
			if (playingBar == null || !playingBar.isBufferingState()) {
				updatePlayingState(false);
			}else {
				updatePlayingState(true);
			}
		}else {
			updatePlayingState(true);
		}

		// Instruction 5 is handled in InstructionHandler, which reports a play-count KPI on the
		// handler's own thread.
		getInstructionHandler().sendEmptyInstruction(5);

		// The check is refreshed only when the home menu is hidden, the checks are enabled, and the
		// reported screen width differs from the real width.
		if (!isMenuShowing() && DataChecks.isEnabled())
		{
			if (DisplayUtils.getScreenWidth(mContext) != DisplayUtils.getRealScreenWidth(mContext))
			{
				DataChecks.refresh(mContext, false, true);
			}
		}

		LyricRefreshHandle.getInstance().resume();
		BroadcastHelper.sendBroadcast(new Intent("action_update_unicom_view"));

		if (playingBar != null)
			playingBar.getLifecycleHelper().onResume();

		DiscoveryHelper.getInstance().onResume();

		PlaybackServiceUtil.setAppInBackground(false);
		
		com.zaltatro.android.audiobook.helper.AudioBookDialogGuard.handlePendingDialog(this);
		
		com.zaltatro.common.youngmode.YoungModeManager.refreshState();

		// On newer systems the clipboard is only readable once the window has focus
		if (Build.VERSION.SDK_INT > 28)
		{
			getWindow().getDecorView().post(new Runnable()
			{
				@Override
				public void run()
				{
					ClipBoardCmdManager.getInstance().tryShowClipBoardCmdDialog12();
				}
			});
		}else {
			ClipBoardCmdManager.getInstance().tryShowClipBoardCmdDialog12();
		}

		// The float task is shown again on each resume, but only once appName is non-empty.
		if (!TextUtils.isEmpty(appName)) {
			Log.d("zhangsanccccc", "setupFloat: 5="+floatTitle);
			showFloatTask(floatRecId,floatTitle);
		}
		// Registered here and unregistered in onPause, so it is active only while the activity is
		// resumed.
		DirectJumpDialogManager.getInstance().onActivityResume(this);
		// Paired with MusicianEntryManager.onPause() and onDestroy().
		MusicianEntryManager.onResume();
	}

	@Override
	public void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		NavigationBarCompat.applyTranslucentNavigation(getWindow());
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		// The translucent navigation flag is added again on each focus change.
		if (NavigationBarCompat.isTranslucentNavigationBar())
		{
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
	}

	@Override
	protected void onPause()
	{

		super.onPause();
		if (DebugLog.isDebugMode)
		{
			DebugLog.logFile("MediaActivityLifecycle","onPause");
		}

		if(KugouWebCallBackUtil.getCallBack() != null)
		{
			KugouWebCallBackUtil.getCallBack().onActivityPause();
		}

		DataCollector.getInstance().onActivityPause(this);

		Log.d("zhangsan","MediaActivity onPause: ");

		// The pause report is skipped while booting, while the guide is shown, or when
		// DisplayUtils says to skip it.
		if (!BootStateManager.getInstance().isBooting() &&
				!isGuideShown && !DisplayUtils.shouldSkipPauseReport())
		{
			this.appHandler.onActivityPause();
		}

		if (playingBar != null)
			playingBar.getLifecycleHelper().onPause();

		// This check is repeated below. Both steps run only while the bar is buffering and the app
		// is not exiting. One marks FM as interrupted, and the other stores the KG FM queue
		// position minus one, which gives -1 when the position is 0.
		if (playingBar != null && playingBar.isBufferingState() && !isAppExiting()) {
			SettingPreferences.getInstance().setFmInterrupted(true);
		}

		if (playingBar != null && playingBar.isBufferingState() && !isAppExiting()) {
			FmModule.setQueuePosition(KGFmPlaybackServiceUtil.getKGFmQueuePosition() -1);
		}

		EventBus.getDefault().post(new PlayBarEvent2(304, null));

		DirectJumpDialogManager.getInstance().onActivityPause(this);
		MusicianEntryManager.onPause();

	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		if (DebugLog.isDebugEnabled())
			DebugLog.logDebug(TAG, "onSaveInstanceState-->onSaveInstanceState,");
		super.onSaveInstanceState(outState);
		// These keys must match the ones read in onRestoreInstanceState. "m_is_old" holds the VIP
		// type code.
		outState.putLong("userid", UserPrefs.getValidUserId());
		outState.putString("username", UserPrefs.getUserName());
		outState.putString("nickname", UserPrefs.getNickname());
		outState.putString("userimageurl", UserPrefs.getBoundPhone());
		outState.putInt("m_is_old", UserPrefs.getVipTypeCode());
		outState.putBoolean("isSendStatist", UnicomStatHelper.isSendStatist);
		if (playingBar != null)
			playingBar.getLifecycleHelper().onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		if (DebugLog.isDebugEnabled())
			DebugLog.logDebug(TAG, "onRestoreInstanceState-->savedInstanceState=," + savedInstanceState);
		super.onRestoreInstanceState(savedInstanceState);
		UserData user = UserData.newInstance();
		// Android only calls this method with a non-null bundle. A missing key reads back as 0,
		// null or false, and that value is still saved as the user.
		long userId = savedInstanceState.getLong("userid");
		String userName = savedInstanceState.getString("username");
		String nickName = savedInstanceState.getString("nickname");
		String userImage = savedInstanceState.getString("userimageurl");
		int m_is_old = savedInstanceState.getInt("m_is_old");
		user.setUserId(userId);
		user.setNickname(nickName);
		user.setUserName(userName);
		user.setAvatarUrl(userImage);
		user.setMIsOld(m_is_old);

		UnicomStatHelper.isSendStatist = savedInstanceState.getBoolean("isSendStatist");
		// The user is saved only after every field is filled in from the bundle.
		UserPrefs.saveUserData(user);
		if (playingBar != null)
			playingBar.getLifecycleHelper().onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void finish()
	{
		// When there is no playing bar, the callback is built in non-radio mode.
		final boolean isRadio = playingBar == null ? false : playingBar.isRadioState();
		PlaybackServiceUtil.unregistKuqunPlayCallback(bootHelper.createPlayCallback(getBaseContext(), mHandler, isRadio));
		KGFmPlaybackServiceUtil.removeKGKGFmPlayStateListener(fmStateListener);
		if (DebugLog.isDebugMode)
			DebugLog.logDebug("Exit001", "MediaActivity.finish end");
		super.finish();
	}

	@Override
	protected void onDestroy()
	{
		// Several fields below, such as playbackReceiver, actionReceiver, dataHelper,
		// mHandler and guideRecommendUtil, are used without null checks. They must have been set
		// during creation.
		super.onDestroy();

		CouponTaskManager.getInstance().resetInstance();

		MyMusicHelper.reset();
		MyMusicHelper.release();

		DiscoveryHelper.getInstance().release();

		DeviceManager.getInstance().release();

		reportAudioRouteEnd();
		KGSystemUtil.setMediaActivityAlive(false);
		DownloadManagerFragment.onAppExit();

		if (skinHelper != null)
		{
			skinHelper.release();
		}
		// The field is nulled after release so later code sees no player.
		if (mediaPlayer != null)
		{
			mediaPlayer.release();
			mediaPlayer = null;
		}

		// The sleep dialog is dismissed only if it is still showing.
		if (sleepCountdownDialog != null && sleepCountdownDialog.isShowing())
			sleepCountdownDialog.dismiss();
		StatisticsManager.getInstance().flush();
		EventBus.getDefault().unregister(this);

		LiveHeadManager.getInstance().release();

		FxArtistOnlineMsgHelper.release();

		GameOverMsgManager.getInstance().unregister(MgrFragment.class.getName() + ":msg");

		KtvSessionManager.clear();
		KtvSessionManager.getInstance(this).release();

		MsgCenterManager.unregisterListener("TAG_ALL", messageListener);

		// The key must be the same one used with IpcHelper.runWhenReady for this task.
		IpcHelper.cancelWhenReady("@2:@manual:PlaybackManager", playbackManagerTask);
		playbackReceiver.unregister();
		actionReceiver.unregisterActions();
		dataHelper.release();
		LocalMusicManager.clearCache();

		com.zaltatro.android.audiobook.asset.download.manager.AssetDownloadManager.release();
		LyricRefreshHandle.getInstance().release();
		CloudMusicUtil.getInstance().unregisterReceiver();
		// A failure while releasing downloads is logged and does not stop the rest of the
		// teardown.
		try
		{
			DownloadManager2.getInstance().release();
		} catch (Exception e)
		{
			DebugLog.logException(e);
		}
		// A failure to unregister is ignored so the teardown continues.
		try
		{
			guideRecommendUtil.unregisterReceiver();
		} catch (Exception e)
		{
		}
		mHandler.removeCallbacksAndMessages(null);
		// The handler exists only if onResume3 ever ran.
		if (instructionHandler != null)
			instructionHandler.removeCallbacksAndInstructions(null);
		ListMusicUtil.clear();
		if (DebugLog.isDebugMode)
			DebugLog.logVerbose("test", "media onDestroy--->");
		LocationHelper.getInstance().destroy();
		PreferenceStore.flush();
		if (additionalUi != null)
			additionalUi.clearPanels();

		ScanManager.getInstance().stop();
		// The static channel mode is reset, so it does not carry over into the next launch.
		com.zaltatro.android.app.player.settings.PlayerSettings.channelMode = "Normal";
		LyricManager.getInstance().clearCache();
		LyricManager.getInstance().release();
		Lyric2Manager.release();
		AudioIdentifyHelper.release();
		ActionSheetHelper.dismissAll();
		PlayQueueHelper.getInstance(this).release();
		getDelegate().release();
		MvManager.getInstance().release();
		SearchPlayManager.release();
		InviteManager.getInstance().stopListening();
		FxDialogManager.getInstance().release();
		EqHelper.release();

		FeesManager.getInstance().release();

		FeesCacheManager.getInstance().clear();

		MusicFeesV3Manager.getInstance().clear();

		AnchorEntranceManager.getInstance().release();
		ResumeToForeSplashManager.destroyInstance();

		DialogQueueManager.clear();

		AppContextHolder.release();

		UnicomStatHelper.cancelRequests();

		if (ActivityForegroundTracker.getInstance() != null)
		{
			ActivityForegroundTracker.getInstance().release();
		}

		ShortVideoController.release();

		SettingPreferences.getInstance().putBoolean("configChange", false);

		// Each subscription is unsubscribed only if it was created.
		if (connectSubscription != null)
			connectSubscription.unsubscribe();
		if (subscription2 != null)
			subscription2.unsubscribe();
		if (loginSubscription != null)
			loginSubscription.unsubscribe();
		if (subscription != null)
			subscription.unsubscribe();
		if (accountUtils != null)
			accountUtils.release();
		SingerPageNavigator.refreshSingerCache();
		if (cpmHelper != null)
			cpmHelper.onDestroy();
		DialogUtils.dismiss(feeDialog);
		UserAccountHelper.release();
		PlayerCacheManager.getInstance().clear();

		if (x5GuideHelper != null)
		{
			x5GuideHelper.release();
		}
		RoomListState.reset();

		if (localMusicHelper != null)
			localMusicHelper.unregister();
		ClipBoardCmdManager.getInstance().cancelCheck();

		if (mCardController != null)
		{
			ServiceListenerManager.getInstance().removeListener(mCardController);
		}

		ProgressDialogHelper.unsubscribe();
		ProgressDialogHelper.clearReferences();

		AssetEntranceDelegate.getInstance().release();
		unregisterRefreshReceiver();
		if (mediaPanel != null)
			mediaPanel.dismiss();
		GdtWebDownloader.release();

		GdtNotificationManager.release();
		MusicianEntryManager.onDestroy();

		NewSongPopupHelper.dismissDialog();

	}

	public void onEventMainThread(DlnaConnectManager.QrScanEvent event) {
		// A progress dialog is shown only when no DLNA dialog is already up.
		if (!DlnaConnectManager.isDialogShowing()) {
			showProgressDialog();
		}
	}
	public void onEventMainThread(DlnaConnectManager.LinkFailEvent event) {
		// The progress dialog is closed before the failure dialog is shown, so the two are never
		// on screen together.
		dismissProgressDialog();
		DlnaConnectManager.showDialog(getActivity(),event.getReason());
	}


	/**
	 * Only a move to the foreground matters here. The restore is attempted only when the restore
	 * switch is on and the network is available. It waits for the PlaybackManager IPC to be ready
	 * and then runs off the main thread.
	 */
	public void onEventMainThread(final ForegroundEvent event)
	{
		if (!event.isBackground)
		{
			if (!ConnectInfoHelper.isRestoreConnectionSwitchOpen())
				return;
			if (!NetworkUtils.isNetworkAvailable(this))
				return;
			IpcHelper.runWhenReady("@2:@manual:PlaybackManager", new Runnable() {
				@Override
				public void run() {
					BackgroundExecutor.getInstance().execute(new Runnable() {
						@Override
						public void run() {
							ConnectInfoHelper.tryRestoreConnection("MediaActivity onEventMainThread foreGroundEvent");
						}
					});
				}
			});

		}
	}

	public void onEventMainThread(OpenUrlEvent urlEvent)
	{
		// A null event or an empty URL is ignored. Otherwise the built URL opens in a web fragment
		// started from the current fragment.
		if (urlEvent != null)
		{
			if (!TextUtils.isEmpty(urlEvent.getUrl()))
			{
				String url = NavigationUtils.buildWebUrl(urlEvent.getUrl());
				Bundle bundle = new Bundle();
				bundle.putString("web_url", url);
				getCurrentFragment().startFragment(KGFelxoWebFragment.class, bundle);
			}
		}
	}

	public void onEventMainThread(OpenUrlEvent.PcQrScanEvent event)
	{
		// Records the play source for tracking.
		PlaySourceTracker.setSource("\u626b\u9177\u72d7PC\u957f\u94fe\u4e8c\u7ef4\u7801");
	}

	/**
	 * 播放条同步显示状态事件
	 *
	 * @param event
	 */
	public void onEventMainThread(PlayerStateEvent event)
	{
		if (event == null) {
			return;
		}
		boolean sync = false;
		// The playing bar takes the event only while its page is resumed or when the event hides
		// it. sync ends up true only when the bar took a visible event, and in that case the
		// bottom tab is skipped. A hide event therefore reaches both views, and a show event
		// reaches the tab only when the bar could not take it.
		if (playingBar != null && (playingBar.isPageResume() || !event.isVisible())) {
			sync = event.isVisible();
			playingBar.syncState(event.getState());
		}

		if (sync)
			return;

		if (additionalUi != null && additionalUi.bottomTabView != null && (additionalUi.bottomTabView.isPageResume() || !event.isVisible()))
			additionalUi.bottomTabView.syncState(event.getState());
	}

	/**
	 * 恢复自定义皮肤
	 */
	public void onEventMainThread(SkinRestoreEvent event)
	{
		if (DebugLog.isDebugEnabled())
			DebugLog.logDebug("SkinEngine", "\u6062\u590d\u81ea\u5b9a\u4e49\u76ae\u80a4\u6536\u5230eventbus:" + event.isInvalid());

		// A valid skin event only closes any open expiry prompt.
		if (!event.isInvalid())
		{
			if (popDialog != null && popDialog.isShowing())
			{
				popDialog.dismiss();
			}
		}
		else
		{
			// An invalid skin raises no prompt for a paid user with a valid account, when
			// isKey143Enabled is true, or while the prompt is already showing. That last check
			// keeps the dialog from being built twice.
			if ((UserPrefs.hasValidUser() && UserPrefs.isPaidUser()) || UserPrefs
					.isKey143Enabled())
			{
				return;
			}
			if (popDialog != null && popDialog.isShowing())
			{
				return;
			}
			popDialog = new MessageDialog(this);
			((MessageDialog) popDialog).setMessage(
					"\u4f1a\u5458\u76ae\u80a4\u65e0\u6cd5\u7ee7\u7eed\u4f7f\u7528\uff0c\u8bf7\u68c0\u67e5\u662f\u5426\u5df2\u9000\u51fa\u767b\u5f55\u6216\u4f1a\u5458\u5df2\u8fc7\u671f\u3002");
			popDialog.setTitleVisible(false);
			popDialog.setCanceledOnTouchOutside(false);
			popDialog.setPositiveHint("\u770b\u770b\u522b\u7684\u76ae\u80a4");
			popDialog.setNegativeHint("\u5173\u95ed");
			// Clicks do not auto-dismiss, so each click handler dismisses the dialog itself.
			popDialog.setDismissOnClickView(false);
			popDialog.setOnDialogClickListener(new DialogClickListener()
			{
				@Override
				public void onOptionClick(DialogOption cmd)
				{

				}

				@Override
				public void onPositiveClick()
				{
					// The flag must be set before dismiss(), because the dismiss listener reads it
					// to decide whether to report the dismiss trace.
					popDialog.setPositiveClicked(true);
					popDialog.dismiss();
					
                    EasyTraceReporter.report(new EasyTraceTask(EasyTraceKeys.SKIN_EXPIRED_DIALOG_POSITIVE));
					NavigationUtils.startSkinFragment(getCurrentFragment());
				}

				@Override
				public void onNegativeClick()
				{
					popDialog.dismiss();
				}
			});
			popDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
			{
				@Override
				public void onDismiss(DialogInterface dialog)
				{
					// A close without a positive click counts as a dismiss, whether it came from
					// the negative button or from back.
					if(!popDialog.isPositiveClicked()){
						EasyTraceReporter.report(new EasyTraceTask(EasyTraceKeys.SKIN_EXPIRED_DIALOG_DISMISS));
					}
				}
			});
			popDialog.show();
			// Reported after show(), so the show trace counts only dialogs that were actually
			// shown.
			EasyTraceReporter.report(new EasyTraceTask(EasyTraceKeys.SKIN_EXPIRED_DIALOG_SHOW));
		}
	}

	public void onEventMainThread(SegueText segueText) {
		// The push is handled only when the title is non-empty. The subtitle is passed as it
		// stands and may be null.
		if (segueText != null && !TextUtils.isEmpty(segueText.title))
		{
			KtvPushHelper.handlePush(segueText.title,segueText.subtitle);
		}
	}
    
    private Bundle pendingBundle;

	private class KpiInstructionHandler extends InstructionHandler {

		public KpiInstructionHandler(String tag) {
			super(tag);
		}

		@Override
		public void handleInstruction(Instruction cmd) {
			super.handleInstruction(cmd);
			if ( cmd.what == 5 ){
				StatisticsManager.send(new KpiPlayCount(MediaActivity.this));
			}
		}
	}


	public void onEventMainThread(TabRequestEvent event) {
		int source = event.getSource();
		if (source == 0) {

			EasyTraceTask task = new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceEvent.CLICK_SEARCH);
			String fo = "";
			if (event.getPage() == 1) {
				fo = "";
			} else if (event.getPage() == 2) {
				fo = "";
			} else if (event.getPage() == 3) {
				fo = "/发现/电台听书";
			} else if (event.getPage() == 4) {
				fo = "";
			} else if (event.getPage() == 5) {
				fo = "";
			} else if (event.getPage() == 6) {
				fo = "";
			}
			task.setFo(fo);
			BackgroundServiceUtil.trace(task);

			Bundle data = new Bundle();
			data.putString("search_entrance", fo);
			if (getFragmentHost().getMainTingFragment() != null && getFragmentHost().getMainTingFragment() instanceof XTingMainFragment) {
				XTingMainFragment fragment = (XTingMainFragment) getFragmentHost().getMainTingFragment();
				if (fragment != null && fragment.getCurrentPosition()==2) {
					data.putBoolean("isFromToProgram", true);
				} else if (fragment != null && fragment.getCurrentPosition()==1){
					data.putBoolean("", true);
				}
			}

			getFragmentHost().startFragment(SearchMainFragment.class, data, true);
		} else if (source == 2) {
			showMusicFeesDialog(event.getData());
			BackgroundServiceUtil.trace(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceEvent.CLICK_MUSIC_FEES));

		} else if (source == 1 && event.shouldRefresh()) {
			getDelegate().setLeftMenuVisible(true);
		}
	}

	private void showMoreMenu(View view) {

		if (moreWindow == null){
			moreWindow = new NavigationMoreWindow(getActivity(),
					com.zaltatro.common.R.layout.kg_navigation_more_layout,
					new TitleQuickActionWindow.TitleMenuItemClickListener() {
						@Override
						public void onMenuItemClick(MenuItem item) {
							switch (item.getItemId()) {
								case com.zaltatro.android.remix.R.id.bg_:
									if (!NetworkChecker.isAvailable()) {
										NetworkChecker.showNetworkTip(1009);
										return;
									}
									Bundle bundle = new Bundle();
									bundle.putString("from_source", "");
									NavigationMoreUtils.startAudioIdentify(getFragmentHost(), bundle);

									//统计
									BackgroundServiceUtil.trace(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceEvent.CLICK_AUDIO_IDENTIFY));
									BackgroundServiceUtil.trace(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceEvent.AUDIO_IDENTIFY_ENTRY).setFo(""));
									String svar1 = FufuRadarAppDownloader.isAppInstalled() ? "" : "";
									BackgroundServiceUtil.trace(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceKeys.AUDIO_IDENTIFY_APP_STATE).setSvar1(svar1));


									break;
								case com.zaltatro.android.remix.R.id.bie:
									getFragmentHost().startFragment(QRCodeScanFragment.class, null, true);

									//统计
									BackgroundServiceUtil.trace(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceEvent.CLICK_SCAN_QR_CODE));
									PlaySourceTracker.setSource("");
									CrossPlatformHistory.getInstance().reset();
									break;
								case com.zaltatro.android.remix.R.id.bg9:
									if (!UserPrefs.hasValidUser()) {
										KGSystemUtil.startLoginFragment(MediaActivity.this, true, "");
										return;
									}
									getFragmentHost().startFragment(AddFriendFragment.class, null, true);

									//统计
									BackgroundServiceUtil.trace(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceEvent.CLICK_ADD_FRIEND));
									break;
								case com.zaltatro.android.remix.R.id.bha:
									if (!UserPrefs.hasValidUser()) {
										NavigationUtils.startLoginFragment(MediaActivity.this, "");
										return;
									}
									Bundle bundle2 = new Bundle();
									bundle2.putString("fromFo", "右上角加好友二维码");
									getFragmentHost().startFragment(UserQRCodeFragment.class, bundle2, true);
									//统计
									BackgroundServiceUtil.trace(new EasyTraceTask(KGCommonApplication.getContext(),
											EasyTraceEvent.CLICK_MY_QR_CODE).setIvar1(String.valueOf(3)));

									break;
							}
							moreWindow.dismiss();
						}
					});
		}

		Menu menu = DisplayUtils.createMenu(KGApplication.getContext());
		menu.clear();
		menu.add(
				Menu.NONE,
				com.zaltatro.android.remix.R.id.bg_,
				0,
				com.zaltatro.common.R.string.kg_navigation_audio_indentify_string).setIcon(com.zaltatro.common.R.drawable.kg_navigation_music_indentify);
		menu.add(
				Menu.NONE,
				com.zaltatro.android.remix.R.id.bie,
				0,
				com.zaltatro.common.R.string.kg_navigation_scan_qr_code_string).setIcon(com.zaltatro.android.remix.R.drawable.chk);

		menu.add(
				Menu.NONE,
				com.zaltatro.android.remix.R.id.bg9,
				0,
				com.zaltatro.common.R.string.kg_navigation_add_friend_string).setIcon(com.zaltatro.android.remix.R.drawable.cha);
		menu.add(
				Menu.NONE,
				com.zaltatro.android.remix.R.id.bha,
				0,
				com.zaltatro.common.R.string.kg_navigation_my_qr_code_string).setIcon(com.zaltatro.android.remix.R.drawable.chg);

		moreWindow.clearAllActionItems();
		for (int i = 0, size = menu.size(); i < size; i++) {
			moreWindow.addActionItem(new ActionItem(menu.getItem(i)));
		}
		moreWindow.showAlignRight(view);
	}

    public void onEventMainThread(LiveEntranceEvent event) {
	    Bundle bundle = new Bundle();
	    bundle.putBoolean("flag_new_instance", true);
	    bundle.putString("source", event.getSource());
	    getFragmentHost().startFragmentFromRecent(KanLiveFragmentOut.class, bundle, true);
    }
    
    public void onEventMainThread(PendantUpdateEvent event) {

		if (event != null) {

			AvatorPendantManager.getInstance().updatePendant(event.getData());

		}
	}

	public void onEventMainThread(LoginEvent event) {

		if (BindPhoneChecker.needBindPhone()) {

			if (LoginEvent.TYPE_MAIN == event.type) {
				getAccountUtils().checkBindPhone(getActivity(), true);
			} else if (BindPhoneChecker.needBindPhone()) {
				SetOrBindPhoneActivity.start(getActivity());
			}
		}
	}

	public void onEventMainThread(ShowPendantDialogEvent event) {
		if(!PendantUtils.isPendantEnabled()){
			return;
		}
		if (denpantHelper != null && denpantHelper.isShowing())
			return;
		denpantHelper = new PendantDialog(getActivity());
		denpantHelper.show();
	}
	
	public void onEventMainThread(DismissPendantDialogEvent event) {
		if (denpantHelper != null && denpantHelper.isShowing())
			denpantHelper.dismiss();
	}
	
	/**
	 * 通知中心消息跳转
	 */
	public void onEventMainThread(MsgJumpEvent event){
		Bundle data = (Bundle) event.data;
		MainFragmentContainer mainFragmentContainer = getFragmentHost().getMainFragmentContainer();
		if(getFragmentHost() instanceof MainFragmentContainer) {
			if (event.type == 1) {
				getFragmentHost().getMainFragmentContainer().switchToTab(2);
				data.putInt("key_from_type", 2);
				data.putString("extra_key_from", "通知中心推送消息/演出详情页");
				getFragmentHost().getMainFragmentContainer().startFragment(
				        ConcertsDetailsFragment.class, data, true);
			} else if (event.type == 2) {
				data.putInt("key_from_type", 2);
				getFragmentHost().getMainFragmentContainer().switchToTab(2);
				getFragmentHost().getMainFragmentContainer().startFragment(
				        ConcertListFragment.class, data,
						true);
			}
		} else {
		    //演出消息
			mainFragmentContainer.showMainFragment(false);
			getFragmentHost().getMainFragmentContainer().switchToTab(2);
			pendingBundle = data;
		}
	}
	
	public void onEventMainThread(VipPageCloseEvent event) {
		if (event.getType() == 1) {
			VipPageCloseHandler.getInstance().onPageClose(event);
		}

	}
	
	public void onEventMainThread(MsgJumpResumeEvent event) {
		if (pendingBundle == null) {
			return;
		}
		int msgType = pendingBundle.getInt("key_jump_from_msg_type");
		if (msgType == 1) {
			pendingBundle.putInt("key_from_type", 2);
			pendingBundle.putString("extra_key_from", "通知中心推送消息/演出详情页");
			getFragmentHost().getMainFragmentContainer().startFragment(
			        ConcertsDetailsFragment.class, pendingBundle, true);
		} else if (msgType == 2) {
			pendingBundle.putInt("key_from_type", 2);
			getFragmentHost().getMainFragmentContainer().startFragment(
			        ConcertListFragment.class, pendingBundle,
					true);
		}
		pendingBundle = null;
	}

	public void onEventMainThread(CommonEvent event) {
		if (CommonEvent.KEY_UPDATE.equals(event.key)) {
			UserInfoLoader.getInstance().load(activityContext, uiHandler);
		}
	}

	public void onEventMainThread(UnicomResultEvent event) {

		if (DebugLog.isDebug){
			DebugLog.debug("TrafficMonthlyUtil", "onEventMainThread");
		}

		int requestId = event.code;
		if (803 == requestId){
			if(UserPrefs.isKey44Enabled()){
				UserPrefs.setKey44Enabled(false);
				ToastUtils.show(getActivity(), false, getActivity().getResources().getString(com.zaltatro.common.R.string.kg_china_net_invalid_tips));
			}
		}
	}
	
	public void onEventMainThread(NetworkStateEvent event) {
		int status = event.getState();
		scheduleUpdate(status);
	}

    private void scheduleUpdate(int status) {
        uiHandler.removeMessages(33);
        uiHandler.obtainMessage(33, status, 0).sendToTarget();
    }
	
	public void onEventMainThread(UserAccountMessage event) {
		if (DebugLog.isDebug)
			DebugLog.trace("", event.getMessage());
		if ("msg_realtimepush_fail".equals(event.getMessage())) {
			KGSystemUtil.showLoginTipsDialog(activityContext);
		} else if ("msg_get_kgmusicsprivilege_fail".equals(event.getMessage())) {
			KGSystemUtil.showLoginTipsDialog(activityContext);
		}
	}

	private void traceViewAction(String action, Uri uri){
		long start = System.currentTimeMillis();

		if (Intent.ACTION_VIEW.equals(action) && uri != null){
			String scheme = uri.getScheme();
			if (!TextUtils.isEmpty(scheme) && scheme.startsWith("")){
				CommentUtils.traceLaunch(uri.toString(), false);
			}
			else {
                CommentUtils.setStartupTraced(true);
            }
		}
		else {
            CommentUtils.setStartupTraced(true);
        }

		if (DebugLog.isDebug){
			DebugLog.info("log.test", "Trace time = "+(System.currentTimeMillis()-start));
		}
	}
    private final int requestPlaylistCode;
    private final int requestLoginCode;
    public String currentSource;
    private int lastSwitchPosition;
    String sourceTag;

    public interface ReadyCallback {
        void onReady();
    }

    private void processIntentExtras2(final boolean safe) {
        if (DebugLog.enabled) {
            DebugLog.debug("tracer7", "processIntentExtras() call");
        }
        Intent intent = getIntent();
        if (!safe && intent != null && !TextUtils.isEmpty(intent.getDataString()) && !DisplayUtils.shouldSkipClipboardCheck(this)) {
            ClipBoardCmdManager.getInstance().setNeedCheck(false);
        }

        if (intent != null) {

            String roomid = IntentExtras.getString(intent, "KEY_ROOMID");
            if (!TextUtils.isEmpty(roomid)) {
                intent.putExtra("KEY_ROOMID", "");
                setIntent(intent);
                AbsFrameworkFragment frag = getCurrentFragment();
                if (frag instanceof MainFragmentContainer) {
                    ((MainFragmentContainer) frag).switchTab(2);
                }
                RoomEnterUtil.enterPcRoom(activityContext, roomid, Source.OTHER);
            } else {

                if (com.zaltatro.common.utils.IntentExtras.getBoolean(intent, "toGameCenter", false)) {
                    ModuleNavigator.openGameCenter(this, com.zaltatro.common.utils.IntentExtras.getString(intent, "jumpData"), false, 1);
                } else if (com.zaltatro.common.utils.IntentExtras.getBoolean(intent, "", false)) {
                    Bundle opt = new Bundle();
                    String opt2 = com.zaltatro.common.utils.IntentExtras.getString(intent, "toH5AreaTitle");
                    String url = com.zaltatro.common.utils.IntentExtras.getString(intent, "");

                    if (FragmentLauncher.getTopFragment() instanceof KGImmersionWebFragment) {

                        String s = ((KGImmersionWebFragment) FragmentLauncher.getTopFragment()).getTitleDelegate().getTitleText();
                        String pageTag = ((KGImmersionWebFragment) FragmentLauncher.getTopFragment()).getPageTag();
                        if ((url == null || !url.equals(pageTag)) && (opt2 == null || !opt2.equals(s))) {
                            JSONObject o = new JSONObject();
                            try {
                                o.put("url", url);
                                o.put("title", url);
                                o.put("hasBar", 1);
                                ((KGImmersionWebFragment) FragmentLauncher.getTopFragment()).openUrlByInner(o.toString());

                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                        }

                    } else if (FragmentLauncher.getTopFragment() instanceof KGFelxoWebFragment) {

                        String s = ((KGFelxoWebFragment) FragmentLauncher.getTopFragment()).getTitleDelegate().getTitleText();
                        String pageTag = ((KGFelxoWebFragment) FragmentLauncher.getTopFragment()).getPageTag();

                        if ((url == null || !url.equals(pageTag)) && (opt2 == null || !opt2.equals(s))) {
                            JSONObject o = new JSONObject();
                            try {
                                o.put("url", url);
                                o.put("title", url);
                                o.put("hasBar", 1);
                                ((KGFelxoWebFragment) FragmentLauncher.getTopFragment()).openUrlByInner(o.toString());

                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                        }
                    } else {
                        opt.putString("web_url", com.zaltatro.common.utils.IntentExtras.getString(intent, ""));
                        opt.putString("web_title", com.zaltatro.common.utils.IntentExtras.getString(intent, "toH5AreaTitle"));
                        FragmentLauncher.startFragment(KGImmersionWebFragment.class, opt);
                    }

                    BackgroundServiceUtil.trace(
                            new EasyTraceTask(EasyTraceEvent.OPEN_H5_AREA).setIvar1(com.zaltatro.common.utils.IntentExtras.getString(intent, "toH5AreaTitle")));
                }
            }


            String action = intent.getAction();
            traceViewAction(action, intent.getData());
            if ("com.zaltatro.mixes.push.VIEW_OPPO".equals(action) && intent.getExtras() != null) {
                MessageDispatcher.onOPNotificationMessageClicked(this, getIntent());
            } else if (Intent.ACTION_VIEW.equals(action) && intent.getData() != null
                    && intent.getData().toString().startsWith("customscheme://com.zaltatro.android.mixes/notify_detail")) {
                MessageDispatcher.onHWNotificationMessageClicked(this, getIntent());
            } else if ("com.zaltatro.android.show_playpage".equals(action)) {
                openPlayerFromIntent(intent);
            } else if ("com.zaltatro.android.show_dailybill_page".equals(action)) {
                NavigationUtils.openDailyBillFromScheme(getCurrentFragment(), true);
            } else if ("com.zaltatro.android.show_localmusic_page".equals(action)) {
                NavigationUtils.startLocalAudiosMain(getCurrentFragment(), true);
            } else if ("com.zaltatro.android.action.search_from_xf".equals(action)) {
                startSearchFromIntent(intent);
            } else if ("com.zaltatro.android.action.invoke_for_shiqu_app".equals(action)) {
                ShiquInvokeHandler.handle(intent, this, safe);
            } else if ("com.zaltatro.android.action.invoke_for_subapp".equals(action)) {
                sendDelayedMessage();
                openFragment(null, MyCloudPlayListFragment.class, null, false, false, false);
            } else if ("com.zaltatro.android.action.callup_for_scheme".equals(action)) {
                NavigationUtils.openByH5(this, intent.getStringExtra("data"), safe);
            } else if ("com.zaltatro.android.action.invoke_for_message_push".equals(action)) {
                Bundle bundle = null;
                int ctype = com.zaltatro.common.utils.IntentExtras.getInt(intent, "ctype", Integer.MIN_VALUE);
                bundle = com.zaltatro.common.utils.IntentExtras.getBundle(intent, "pushargs");
                if (bundle != null) {
                    if (ctype == 2) {
                        bundle.putString("key_identifier", "");
                        openFragment(null, AlbumDetailFragment.class, bundle, false, false, false);
                    } else if (ctype == 1) {
                        bundle.putString("key_identifier", "");
                        openFragment(null, MyCloudMusicListFragment.class, bundle, false, false, false);
                    }
                }
                int push_id = SettingPreferences.getInstance().getLastMessagePushContentId();
                StatisticsManager.submit(new PushOpenKpiTask(this.getActivity(), "open", push_id));
            } else if (Intent.ACTION_VIEW.equals(action)
                    && intent.getData() != null
                    && (intent.getData().toString().startsWith("mixesurl://start.fanxing")
                    || intent.getData().toString().startsWith("mixesurl://start.fanxing")
                    || intent.getData().toString().startsWith("mixesurl://start.fanxing"))) {
                try {
                    final String enterUrl = intent.getData().toString();
                    if (DebugLog.enabled) {
                        DebugLog.info("fx_share", "进入看模块链接: " + enterUrl);
                    }
                    AbsFrameworkFragment frag = getCurrentFragment();
                    if (frag instanceof MainFragmentContainer) {
                        ((MainFragmentContainer) frag).switchTab(2);
                    }
                    FanxingMediaWrapper.loadModule().flatMap(new rx.functions.Func1<IFanxingMediaModule, rx.Observable<?>>() {
                        @Override
                        public rx.Observable<?> call(IFanxingMediaModule iFanxingMediaModule) {
                            return iFanxingMediaModule.handleEnterUrl(activityContext, new EnterRequest.Builder().fromUrl(enterUrl));
                        }

                    }).flatMap(new rx.functions.Func1<Object, rx.Observable<IFanxingTargetWrapperManager>>() {
                        @Override
                        public rx.Observable<IFanxingTargetWrapperManager> call(Object o) {
                            return FanxingModule.getInstanceAsynchronous();
                        }

                    }).subscribe(new rx.functions.Action1<IFanxingTargetWrapperManager>() {
                              @Override
                              public void call(IFanxingTargetWrapperManager manager) {
                                  manager.getFanxingTargetWrapper().handleShareEntrance(activityContext, enterUrl);
                              }
                          },
                            new SimpleErrorAction1());
                    intent.setData(null);

                } catch (Exception e) {
                }

            } else if (Intent.ACTION_VIEW.equals(action)
                    && intent.getData() != null
                    && intent.getData().toString().startsWith("mixesurl://start.weixin")) {//微信社区分享
                try {
                    if (NavigationUtils.openByH5(this, URLDecoder.decode(intent.getData().toString(), "UTF-8"), safe)) {
                        return;
                    }
                    String URL = URLDecoder.decode(intent.getData().toString(), "UTF-8");

                    if (URL.indexOf("isbill=true") != -1) {// 是歌单
                        if (URL.indexOf("mixesurl://start.weixin?") != -1) {
                            URL = URL.replace("mixesurl://start.weixin?", "");
                            String[] split = URL.split("&");
                            int billId = Integer.MIN_VALUE;
                            int billtype = Integer.MIN_VALUE;
                            long suid = Integer.MIN_VALUE;
                            int slid = Integer.MIN_VALUE;
                            int singid = Integer.MIN_VALUE;
                            String cname = "";
                            String description = "";
                            String shareUrl = "";
                            String singer = "";
                            for (String str : split) {

                                if (str.contains("")) {
                                    String[] id = str.split("=");
                                    billId = NumberParser.parseInt(id[1]);
                                } else if (str.contains("ctype=")) {// 普通歌单
                                    String[] id = str.split("=");
                                    billtype = NumberParser.parseInt(id[1]);

                                } else if (str.contains("cname=")) { // 歌单名称
                                    String[] name_type = str.split("=");
                                    cname = URLDecoder.decode(name_type[1]);


                                } else if (str.contains("singer=")) {
                                    String[] singer_type = str.split("=");
                                    singer = URLDecoder.decode(singer_type[1]);

                                } else if (str.contains("description=")) { // 描述
                                    String[] d_type = str.split("=");
                                    description = URLDecoder.decode(d_type[1]);
                                } else if (str.contains("")) {
                                    String[] s_type = str.split("=");
                                    shareUrl = URLDecoder.decode(s_type[1]);
                                } else if (str.contains("suid=")) {
                                    String[] suid_type = str.split("=");
                                    suid = NumberParser.parseInt(suid_type[1]);
                                } else if (str.contains("slid=")) {
                                    String[] slid_type = str.split("=");

                                    slid = NumberParser.parseInt(slid_type[1]);

                                } else if (str.contains("singerid=")) {
                                    String[] s_type = str.split("=");
                                    singid = NumberParser.parseInt(s_type[1]);

                                }
                            }
                            if (DebugLog.enabled) {
                                DebugLog.info("test1", shareUrl + "");
                            }
                            Bundle bundle = new Bundle();
                            if (billtype == 2) {
                                //专辑跳转专辑界面
                                bundle = ShareBundleUtil.buildAlbumBundle(activityContext, billId, cname, description, shareUrl, singid, singer);
                                bundle.putBoolean("isauto_play", true);// 自动播放
                                openFragment(null, AlbumDetailFragment.class, bundle, false, false, false);

                            } else if (billtype == 1) {
                                //进入我的界面
                                bundle = ShareBundleUtil.buildPlaylistBundle(billId, cname, shareUrl, suid, slid);
                                bundle.putBoolean("isauto_play", true);// 自动播放
                                openFragment(null, MyCloudMusicListFragment.class, bundle, false, false, false);


                            } else if (billtype == Integer.MIN_VALUE) {
                                //个人的歌单详情页面
                                bundle = ShareBundleUtil.buildUserPlaylistBundle(cname, shareUrl, suid, slid);
                                bundle.putBoolean("isauto_play", true);// 自动播放
                                openFragment(null, MyCloudMusicListFragment.class, bundle, false, false, false);
                            }


                        }
                    } else {
                        String substring = URL.substring(URL.indexOf("=") + 1, URL.length());
                        String hash_shareUrl = substring.substring(0, substring.indexOf("&"));
                        String substring2 = substring.substring(substring.indexOf("=") + 1, substring.length());
                        String sharename = substring2.substring(0, substring2.indexOf("&") == -1 ? substring2.length() : substring2.indexOf("&"));
                        KGSong kgSong = new KGSong("");
                        kgSong.setDisplayName(sharename);
                        kgSong.setHashValue(hash_shareUrl);
                        kgSong.setSourceType(1);
                        PlaybackServiceUtil.playSongs(getApplicationContext(), new KGSong[]{kgSong}, 0, -3L, Initiator.create(2097152L), MediaActivity.this.getMusicFeesDelegate());
                        openPlayer();

                        //上报KPI
                        KpiShareEntity kpiShareEntity = new KpiShareEntity();
                        kpiShareEntity.setSongName(sharename);
                        kpiShareEntity.setType(1);
                        kpiShareEntity.setSource(2);
                        kpiShareEntity.setHash(hash_shareUrl);
                        StatisticsManager.submit(new KpiReportTask(MediaActivity.this.getApplicationContext(), kpiShareEntity));
                    }

                } catch (Exception e) {
                    DebugLog.printException(e);
                }
            } else if (Intent.ACTION_VIEW.equals(action)
                    && intent.getData() != null
                    && (intent.getData().toString().startsWith("")
                    || intent.getData().toString().startsWith("")
                    || intent.getData().toString().startsWith(""))) {
                try {
                    final String enterUrl = intent.getData().toString();

                    if (DebugLog.enabled) {
                        DebugLog.info("", enterUrl + "");
                    }
                    AbsFrameworkFragment frag = getCurrentFragment();
                    if (frag instanceof MainFragmentContainer) {
                        ((MainFragmentContainer) frag).switchTab(3);
                    }
                    KtvModuleManager.observeModule("").subscribe(new rx.functions.Action1<KtvDialogFactory>() {

                        public void call(KtvDialogFactory ktvDialogFactory) {
                            ktvDialogFactory.getKtvTarget().handleEnterUrl(enterUrl);
                        }
                    }, new EmptyCallback(false));
                    intent.setData(null);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (DisplayUtils.isSmsShareIntent(intent)) {//短信分享
                try {
                    final String url = intent.getData().toString();
                    if (DebugLog.enabled) {
                        DebugLog.info("MediaActivity", "短信链接拉起: " + url);
                    }
                    subscription2 = rx.Observable
                            .just(0)
                            .subscribeOn(Schedulers.io())
                            .map(new rx.functions.Func1<Integer, ConfigResponse>() {
                                @Override
                                public ConfigResponse call(Integer integer) {
                                    return (new ConfigFetcher()).fetchConfigWith(url, true);
                                }
                            })
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new rx.functions.Action1<ConfigResponse>() {
                                @Override
                                public void call(ConfigResponse response) {
                                    String svar1;
                                    if (response != null && URLUtil.isNetworkUrl(response.data)) {
                                        KugouWebUtils.openWebFragment("", response.data);
                                        svar1 = "";
                                    } else {
                                        svar1 = "";
                                    }
                                    StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.SMS_LINK_OPEN)
                                            .setSvar1(svar1)
                                            .setSvar2(url));
                                }
                            }, new rx.functions.Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.SMS_LINK_OPEN)
                                            .setSvar2(url));
                                }
                            });
                } catch (Exception e) {
                    e.printStackTrace();

                    final String url = intent.getData() != null ? intent.getData().toString() : "";
                    StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.SMS_LINK_OPEN)
                            .setSvar2(url));
                }
            } else if (Intent.ACTION_VIEW.equals(action)
                    && intent.getData() != null
                    && intent.getData().toString().startsWith("")) {//加载web页面
                String url = intent.getStringExtra("url");
                if (!TextUtils.isEmpty(url)) {
                    Bundle opt = new Bundle();
                    opt.putBoolean("felxo_fragment_has_menu", false);
                    opt.putString("web_url", url);
                    FragmentLauncher.startFragment(KGFelxoWebFragment.class, opt);
                }

            } else if ("kugou.intent.action.SHORTCUT".equals(action)) {//快捷方式
                ShortcutHandler.handle(intent);
            } else if (Intent.ACTION_VIEW.equals(action)
                    && intent.getData() != null
                    && (intent.getData().toString().startsWith("kmain")
                    || intent.getData().toString().startsWith("")
                    || intent.getData().toString().startsWith("kmaout"))) {//小程序单页面路由
                MiniAppRouteUtils.routeByUrl(intent.getData().toString());
            } else if ("app_route_action".equals(action)) {//外部接入的小程序路由
                String route = intent.getStringExtra("app_route_path");
                String name = intent.getStringExtra("app_route_name");
                String icon = intent.getStringExtra("app_route_icon");
                String desc = intent.getStringExtra("app_route_desc");
                String company = intent.getStringExtra("app_route_company");
                String proc = intent.getStringExtra("app_route_proc");
                int gameId = intent.getIntExtra("app_route_game_id", 0);
                int players = intent.getIntExtra("app_route_players", 0);
                int version = intent.getIntExtra("app_route_game_version", 0);
                boolean mute = intent.getBooleanExtra("app_route_mute_voice", false);

                MiniAppShortCutEntity toOpen = new MiniAppShortCutEntity();
                toOpen.setName(name);
                toOpen.setIcon(icon);
                toOpen.setDesc(desc);
                toOpen.setCompany(company);
                toOpen.setProc(proc);
                toOpen.setRoute(route);
                toOpen.setGameId(gameId);
                toOpen.setPlayers(players);
                toOpen.setAppVersion(version);
                toOpen.setMuteVoice(mute);

                MiniAppRouteUtils.openShortcut(this, toOpen);
            } else if (Intent.ACTION_VIEW.equals(action)
                    && intent.getData() != null
                    && intent.getData().toString().startsWith("")) {
                PopupMenuFactory.handleUri(this, intent.getData(), safe);
            } else if (Intent.ACTION_VIEW.equals(action)
                    && intent.getData() != null
                    && intent.getData().toString().startsWith("kugou://active.aidl")) {
                Intent s_intent = new Intent();
                s_intent.setClass(this, KGMusicApiService.class);
                s_intent.putExtra("scheme", intent.getData().toString());
                startService(s_intent);
            } else if ("show_record_permission".equals(action)) {
                com.zaltatro.common.permission.KGPermission.with(this).runtime()
                        .permission("android.permission.RECORD_AUDIO")
                        .onGranted(new Action<List<String>>() {
                            @Override
                            public void onAction(List<String> data) {
                                ToastUtils.show(getApplicationContext(), "已获取录音权限，请重新进行识曲");
                            }
                        }).onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> data) {
                        ToastUtils.show(getApplicationContext(), "");
                    }
                }).start();
            } else if ("show_audio_identify_result".equals(action)) {
                if (intent.getExtras() == null) return;
                KGSong kgSong = intent.getExtras().getParcelable("kgsong");
                if (kgSong == null) return;
                if (getCurrentFragment() != null && getActivity() != null) {
                    if (PlaybackServiceUtil.comparePlaySongAndInputSong(kgSong)) {
                        if (!PlaybackServiceUtil.isPlaying()) {
                            PlaybackServiceUtil.play();
                        }
                    } else {
                        PlaybackHelper.playAfterQueue(kgSong, getCurrentFragment().getPageKey(), getActivity());
                    }
                    openPlayer();
                }
            } else if ("show_login_view".equals(action)) {
                NavigationUtils.startLoginFragment(activityContext, "");
            } else if ("com.zaltatro.android.music_identify_open_fragment".equals(action)) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("is_from_music_identify_notification", true);
                NavigationMoreUtils.startAudioIdentify(getCurrentFragment(), bundle);
            } else if ("com.zaltatro.android.music_identify_show_main_result".equals(action)) {
                if (!intent.getBooleanExtra("is_result", false)) {
                    if (getCurrentFragment() != null
                            && getCurrentFragment() instanceof NewAudioIdentifyFragment) return;
                    Bundle bundle = new Bundle();
                    bundle.putString("from_source", "");
                    NavigationMoreUtils.startAudioIdentify(getCurrentFragment(), bundle);
                } else {
                    Bundle bundle = intent.getBundleExtra("result_bundle");
                    if (bundle != null
                            && getCurrentFragment() != null) {
                        getCurrentFragment().startFragmentFromRecent(AudioIdentifyResultFragment.class, bundle, true);
                    }
                }
            } else {
                final Uri data = intent.getData();
                if (data != null && data.toString().length() > 0) {
                    handleOpenMusicIntent(intent);
                }
            }
        }

        if (safe) {
            reloadQueueIfEmpty();
            if (!UserPrefs.hasValidUser()) {
                if (null != intent && null != intent.getData() && intent.getData().toString().startsWith("mixesurl://start.weixin")) {
                    if (DebugLog.isEnabled())
                        DebugLog.debug("", "start from H5, ignore login jump");
                    return;
                }
                NavigationUtils.startFlutterMainPage();
            }
        }
    }
    private YoungModeDialog youngModeDialog;
    private final int REQUEST_SEARCH;
    private boolean hasPendingRefresh;
    /**
     * Start of wired-headset playback in milliseconds. 0 means it is not being timed, and the
     * speaker clock then stays eligible to restart.
     */
    private long headsetStartTime;

    /**
     * The kuqun url, name and id are pushed to the playback service before the bar is updated. A
     * null bar skips only the UI part.
     */
    private void refreshKuqunState() {
        KuqunMemberHelper.setEnabled(true);
        PlaybackServiceUtil.setKuqunUrl(KuqunManager.getInstance().getUrl());
        PlaybackServiceUtil.setKuqunName(KuqunManager.getInstance().getName());
        PlaybackServiceUtil.setCurrentKuqunId(KuqunManager.getInstance().getId());
        PlayingBarPresenter bar = this.playingBar;
        if (bar != null) {
            bar.hideBuffering();
            this.playingBar.onPlayingStart();
        }
    }

    /**
     * The queue is reloaded only when it is empty. Failures, including rejection by the executor,
     * are logged rather than thrown.
     */
    static void reloadQueueIfEmpty() {
        try {
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    if (PlaybackServiceUtil.isQueueEmpty()) {
                        PlaybackServiceUtil.reloadQueue();
                    }
                }
            });
        } catch (Throwable e1) {
            DebugLog.error(e1);
        }
    }

    private void startSearchFromIntent(Intent intent) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isFromXF", true);
        bundle.putString(IntentExtras.getString(intent, "singer"), "");
        bundle.putString(IntentExtras.getString(intent, "songName"), "");
        bundle.putInt("searchType", 1);
        openFragment(null, SearchMainFragment.class, bundle, false, false, false);
    }

    private void handleOpenMusicIntent(Intent intent) {
        // A null data URI, or any failure while resolving, is caught below. The method then only
        // logs and returns.
        try {
            Uri uri = intent.getData();
            String filePath = uri.toString();
            String scheme = uri.getScheme();
            if ("file".equals(scheme)) {
                filePath = uri.getPath();
                // Legacy paths such as "/sdcard/a.mp3" are rewritten onto the real external
                // storage root.
                if (filePath.startsWith("/sdcard")) {
                    filePath = filePath.replaceFirst("/sdcard", Environment.getExternalStorageDirectory().toString());
                }
            } else {
                String resolvedPath;
                if (!TextUtils.isEmpty(filePath) && filePath.matches("content://([0-9]@)?media/.*")) {
                    LocalSongInfo songInfo = CursorQueryHelper.queryTrackById(this,
                            ContentUris.parseId(Uri.parse(filePath)));
                    if (songInfo != null) {
                        resolvedPath = songInfo.getFilePath();
                        this.hasPendingRefresh = true;
                        filePath = resolvedPath;
                    }
                } else if (!TextUtils.isEmpty(filePath)
                        && filePath.contains("content://com.android.fileexplorer.myprovider/external_files")) {
                    String path = uri.getPath();
                    if (!TextUtils.isEmpty(path) && path.startsWith("/external_files")) {
                        // "/external_files" is 15 characters, so "/external_files/Music/a.mp3"
                        // becomes externalRoot + "/Music/a.mp3".
                        String trimmedPath = path.substring(15, path.length());
                        resolvedPath = StoragePaths.externalRoot + trimmedPath;
                        ExceptionReporter.getInstance().report(11353401, filePath);
                        filePath = resolvedPath;
                    }
                }
            }
            String resolvedPath;
            // This only applies to content URIs whose path is still not a usable file. It asks the
            // resolver for the real path and keeps it only when that path is valid.
            if ("content".equals(scheme) && !FileUtils2.isValidPath(filePath)
                    && FileUtils2.isValidPath(resolvedPath = CursorQueryHelper.queryPathByUri(this, uri))) {
                if (DebugLog.enabled) {
                    DebugLog.info("lzm", "handleOpenMusic-getFilePathByContentUri: " + resolvedPath);
                }
            } else {
                resolvedPath = filePath;
            }
            if (FileUtils2.isValidPath(resolvedPath)) {
                playFilePath(resolvedPath);
            } else if ("content".equals(scheme)) {
                String fallbackPath = resolvedPath;
                BackgroundExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        String finalPath = fallbackPath;
                        String copiedPath = CursorQueryHelper.copyPathByUri(MediaActivity.this, uri);
                        if (FileUtils2.isValidPath(copiedPath)) {
                            if (DebugLog.enabled) {
                                DebugLog.info("lzm", "handleOpenMusic-copyAndGetFilePathByContentUri: " + copiedPath);
                            }
                            finalPath = copiedPath;
                        }
                        MediaActivity.this.playFilePath(finalPath);
                    }
                });
            }
            // Replacing the intent means a later getIntent() no longer carries this URI. This is
            // reached even when nothing was played. It is skipped when an exception was thrown.
            setIntent(new Intent());
            return;
        } catch (Exception e1) {
            if (DebugLog.enabled) {
                DebugLog.info("MediaActivity", "couldn't start playback: " + e1);
            }
            return;
        }
    }

    /**
     * Each branch that goes on to play sets hasPendingRefresh. A rejected file shows a toast and
     * returns before any playback work is queued.
     */
    private void playFilePath(String path) {
        if (ScanFilterUtil.isKgmOrKgma(path)) {
            // These formats play either when the fee gate allows them or when the logged-in user
            // is a VIP.
            if (FeeGate.isEnabled() && !canPlayEncryptedMusic()) {
                showToast(com.zaltatro.common.R.string.info_play_failure_unsupported_encrypt);
                return;
            }
            this.hasPendingRefresh = true;
        } else if (ScanFilterUtil.isKgEncrypted(path)) {
            if (ScanFilterUtil.isPlainAudio(path)) {
                this.hasPendingRefresh = true;
            } else {
                // An encrypted path that is not plain audio plays only when the listen-book VIP
                // switch is on.
                if (!MixPrivilegeUtils.isListenBookVipEnabled()) {
                    showToast(com.zaltatro.common.R.string.info_play_failure_unsupported_encrypt);
                    return;
                }
                this.hasPendingRefresh = true;
            }
        } else {
            if (!ScanFilterUtil.isAudioPath(path)) {
                showToast(com.zaltatro.common.R.string.info_play_failure_unsupported);
                return;
            }
            this.hasPendingRefresh = true;
        }
        // The play source is set before playback starts, so the play is attributed to it.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                PlaybackServiceUtil.setPlaySource(15);
                PlaybackServiceUtil.playWithFees(path, MediaActivity.this.getMusicFeesDelegate());
            }
        });
    }

    /**
     * Without a valid session this is always false, and the VIP check is skipped.
     */
    private boolean canPlayEncryptedMusic() {
        if (PreferenceManager2.getInstance().isSessionValid()) {
            return VipStatusChecker.checkVip(PreferenceManager2.getInstance().getUserId());
        }
        return false;
    }

    /**
     * With neither A2DP nor a wired headset active, sound goes to the speaker, so startTime marks
     * when that route began.
     */
    private void detectBluetoothAudio() {
        AudioManager systemService = (AudioManager) getSystemService("audio");
        if (!systemService.isBluetoothA2dpOn() && !systemService.isWiredHeadsetOn()) {
            this.startTime = System.currentTimeMillis();
            return;
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // getDefaultAdapter returns null on devices without Bluetooth.
        if (adapter == null) {
            return;
        }
        // The proxy connects asynchronously. Only the first connected A2DP device is looked at,
        // and the proxy is closed once it has been read.
        adapter.getProfileProxy(this, new BluetoothProfile.ServiceListener() {
            @Override
            public void onServiceConnected(int profileType, BluetoothProfile profile) {
                // 2 is BluetoothProfile.A2DP. The proxy is requested and closed with the same
                // value.
                if (profileType == 2) {
                    List<BluetoothDevice> connectedDevices = ((BluetoothA2dp) profile).getConnectedDevices();
                    if (connectedDevices != null && !connectedDevices.isEmpty()) {
                        BluetoothDevice device = connectedDevices.get(0);
                        if (device != null) {
                            BluetoothClass bluetoothClass = device.getBluetoothClass();
                            // Audio/video or uncategorized device class
                            if (bluetoothClass != null && (bluetoothClass.getMajorDeviceClass() == 1024
                                    || bluetoothClass.getMajorDeviceClass() == 7936)) {
                                UserPrefs.setKey10106Value(device.getName());
                                ViperCommunityFragment.carName = device.getName();
                                MediaActivity.this.checkCarBluetoothDialog(device, true);
                                MediaActivity.this.traceBluetoothState(connectedDevices.get(0), true);
                            }
                        }
                    }
                    adapter.closeProfileProxy(2, profile);
                }
            }

            @Override
            public void onServiceDisconnected(int profileType) {}
        }, 2);
    }

    /**
     * Called with connected=true when a device appears. The connect time is kept per device, so
     * the disconnect path can report how long each one was used.
     */
    private void traceBluetoothState(BluetoothDevice device, boolean connected) {
        if (connected && device != null) {
            this.deviceTimestamps.put(device, System.currentTimeMillis());
            // A running speaker clock is reported and zeroed when a device connects, so that time
            // is not counted again later.
            if (this.startTime > 0L) {
                long elapsedSeconds = (System.currentTimeMillis() - this.startTime) / 1000L;
                BackgroundServiceUtil.trace(new EasyTraceTask(this.activityContext,
                        EasyTraceEvent.ROUTE_EVENT).setIvar1(String.valueOf(elapsedSeconds))
                        .setSvar1("\u626c\u58f0\u5668").setSvar2("\u626c\u58f0\u5668").setAbsSvar3(Build.MODEL)
                        .setSvar4(String.valueOf(DisplayUtils.getNetworkType())));
                this.startTime = 0L;
            }
            return;
        }
        // Disconnect path. A null device reports and then drops every tracked device. A named
        // device reports only the entries whose name equals its own; entries with empty names are
        // skipped.
        BluetoothDevice matchedDevice = null;
        for (Map.Entry<BluetoothDevice, Long> entry : this.deviceTimestamps.entrySet()) {
            BluetoothDevice key = entry.getKey();
            String name = key.getName();
            if (device != null && (TextUtils.isEmpty(name) || !name.equals(device.getName()))) {
                continue;
            }
            if (device != null) {
                matchedDevice = key;
            }
            // Integer seconds, truncated: connected at 10,000 ms and now 75,500 ms gives 65.
            long elapsedSeconds = (System.currentTimeMillis() - entry.getValue().longValue()) / 1000L;
            BluetoothClass bluetoothClass = key.getBluetoothClass();
            String deviceClassName = bluetoothClass != null ? String.valueOf(bluetoothClass.getDeviceClass()) : "";
            BackgroundServiceUtil.trace(new EasyTraceTask(this.activityContext,
                    EasyTraceEvent.ROUTE_EVENT).setIvar1(String.valueOf(elapsedSeconds)).setSvar1(name)
                    .setSvar2(deviceClassName).setAbsSvar3(Build.MODEL).setSvar4(String.valueOf(DisplayUtils.getNetworkType())));
        }
        // Only the last matching entry is removed. When no Bluetooth device is left and no headset
        // is being timed, the speaker clock starts again. A null device never restarts it here,
        // because matchedDevice stays null.
        if (matchedDevice != null) {
            this.deviceTimestamps.remove(matchedDevice);
            if (this.deviceTimestamps.size() == 0 && this.headsetStartTime == 0L) {
                this.startTime = System.currentTimeMillis();
            }
        }
        if (device == null) {
            this.deviceTimestamps.clear();
        }
    }

    /**
     * Reports every audio route still being timed: the speaker, then the wired headset, then all
     * tracked Bluetooth devices via the null-device path.
     */
    private void reportAudioRouteEnd() {
        if (this.startTime > 0L) {
            long elapsedSeconds = (System.currentTimeMillis() - this.startTime) / 1000L;
            BackgroundServiceUtil.trace(new EasyTraceTask(this.activityContext,
                    EasyTraceEvent.ROUTE_EVENT).setIvar1(String.valueOf(elapsedSeconds))
                    .setSvar1("\u626c\u58f0\u5668").setSvar2("\u626c\u58f0\u5668").setAbsSvar3(Build.MODEL)
                    .setSvar4(String.valueOf(DisplayUtils.getNetworkType())));
            this.startTime = 0L;
        }
        if (this.headsetStartTime > 0L) {
            long elapsedSeconds = (System.currentTimeMillis() - this.headsetStartTime) / 1000L;
            BackgroundServiceUtil.trace(new EasyTraceTask(this.activityContext,
                    EasyTraceEvent.ROUTE_EVENT).setIvar1(String.valueOf(elapsedSeconds))
                    .setSvar1("\u6709\u7ebf\u8033\u673a").setSvar2("\u6709\u7ebf\u8033\u673a").setAbsSvar3(Build.MODEL)
                    .setSvar4(String.valueOf(DisplayUtils.getNetworkType())));
        }
        traceBluetoothState((BluetoothDevice) null, false);
    }

    private void initBackgroundServices() {
        DownloadErrorChecker.check();
        AppFeatureHelper.init(KGCommonApplication.getContext());
        DownloadManager2.getInstance().stop();
        com.zaltatro.framework.scan.ScanManager.getInstance().scan();
        ConfigUpdater.getInstance().executeSafe();
        SplashManager.onFileServiceInit();
    }

    /**
     * Picks an EQ preset for the current song, matching by author id first and then by singer
     * name. Nothing changes while the EQ settings screen is showing or party mode is on.
     */
    private void applyEqForCurrentSong(boolean allowDelay) {
        if (EQSettingFragment.isShowing) {
            DebugLog.info(TAG, "try switch viper fail for setting");
            return;
        }
        if (PlaybackServiceUtil.isPartyMode()) {
            if (DebugLog.enabled) {
                DebugLog.info(TAG, "try switch viper fail for party");
            }
            return;
        }
        // The per-song lookup runs only when prepareEq(true, false) succeeds.
        if (EqController.getInstance().prepareEq(true, false)) {
            KGMusicWrapper curKGMusicWrapper = PlaybackServiceUtil.getCurKGMusicWrapper();
            if (curKGMusicWrapper == null) {
                return;
            }
            List list = AuthorIdHelper.queryAuthorIds(curKGMusicWrapper.getSongName(),
                    curKGMusicWrapper.getHashValue(), curKGMusicWrapper.getMixSongId());
            EqController.EqPreset preset = null;
            if (list != null && list.size() > 0) {
                if (DebugLog.enabled) {
                    DebugLog.info(TAG, "swith eq singerId =" + list);
                }
                preset = EqController.getInstance().findPresetBySingerIds(list);
                // Once a lookup by author id or singer name has been tried, no delayed retry is
                // scheduled, even if no preset was found.
                allowDelay = false;
            } else {
                String singerName = curKGMusicWrapper.getSingerName();
                if (!TextUtils.isEmpty(singerName)) {
                    if (DebugLog.enabled) {
                        DebugLog.info(TAG, "switch eq singerName =" + singerName);
                    }
                    String[] singerNames = singerName.split("\u3001");
                    preset = EqController.getInstance().findPresetBySingerNames(Arrays.asList(singerNames));
                    allowDelay = false;
                }
            }
            if (preset != null && FileUtils2.isNotEmpty(preset.name)) {
                EqBroadcaster.send(new EqStateEvent(true, 1, preset, true));
                return;
            }
            // With no author ids and an empty singer name, the song is checked again after 1000 ms
            // through message 77 on uiHandler.
            if (allowDelay) {
                if (DebugLog.enabled) {
                    DebugLog.info(TAG, "switch eq delay for " + curKGMusicWrapper.getSongName());
                }
                MediaHandler mediaHandler = this.uiHandler;
                mediaHandler.sendMessageDelayed(Message.obtain(mediaHandler, 77, 0, 0), 1000L);
                return;
            }
            // There is no return after this event, so the saved effect preference below is still
            // broadcast. The same happens when prepareEq returns false.
            EqBroadcaster.send(new EqStateEvent(-1));
        }
        // The checks are in priority order, and only the first open effect is broadcast.
        if (AudioEffectPreferences.getInstance().isViperEqOpen()) {
            EqBroadcaster.send(new EqStateEvent(true, 0));
        } else if (AudioEffectPreferences.getInstance().isViperCarOpen()) {
            EqBroadcaster.send(new EqStateEvent(true, 2));
        } else if (AudioEffectPreferences.getInstance().isNormalEqOpen()) {
            EqBroadcaster.send(new EqStateEvent(true, 3));
        } else if (AudioEffectPreferences.getInstance().isViperAmbientSoundOpen()) {
            EqBroadcaster.send(new EqStateEvent(true, 4));
        }
    }

    /**
     * Enabling needs the auto-enable preference and the record-audio permission. If the permission
     * is missing, it is requested first, and a denial shows a dialog instead.
     */
    private void toggleViperEcho(Context context, boolean enable) {
        if (enable) {
            if (!AudioEffectPreferences.getInstance().isViperEchoAutoEnable()) {
                return;
            }
            if (!KGPermission.hasPermissions(context, "android.permission.RECORD_AUDIO")) {
                KGPermission.with(context).runtime().permission("android.permission.RECORD_AUDIO")
                        .rationale(new KGCommonRational.Builder(this).setTitleResId(com.zaltatro.android.remix.R.string.nn)
                        .setContentResId(com.zaltatro.common.R.string.comm_rational_record_content_viper_echo)
                        .setLocationResId(com.zaltatro.android.remix.R.string.no).build()).onDenied(new Action() {
                    @Override
                    public void onAction(Object o1) {
                        handleDenied((List) o1);
                    }

                    public void handleDenied(List<String> list) {
                        String string = context.getString(com.zaltatro.common.R.string.permission_denied_record_echo);
                        PermissionHandler.showCameraPermissionDialog(context, string);
                    }
                }).onGranted(new Action() {
                    @Override
                    public void onAction(Object o1) {
                        handleGranted((List) o1);
                    }

                    public void handleGranted(List<String> list) {
                        MediaActivity.this.enableViperEchoAuto(context);
                    }
                }).start();
            } else {
                enableViperEchoAuto(context);
            }
        } else if (EnvManager.isViperEchoEnabled()) {
            EnvManager.setViperEchoEnabled(false);
            if (PlaybackServiceUtil.isViperEnabled()) {
                PlaybackServiceUtil.setViperEnabled(false);
            }
            BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.action.viper_echo"));
        }
    }

    /**
     * Auto-enable happens only on Wi-Fi. Otherwise the call does nothing, even after the
     * permission was granted.
     */
    private void enableViperEchoAuto(Context context) {
        if (!DisplayUtils.isWifiConnected(context)) {
            return;
        }
        EnvManager.setViperEchoEnabled(true);
        PlaybackServiceUtil.setViperEnabled(true);
        ToastUtils.show(context, com.zaltatro.common.R.string.viper_echo_toast_auto);
        BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.action.viper_echo"));
        StatisticsReporter.report(new EasyTraceTask(EqTraceEvents.VIPER_ECHO_AUTO_OPEN));
    }

    private void checkCarBluetoothDialog(BluetoothDevice device, boolean connected) {
        // Devices without a name are ignored, because matching is done on the name.
        if (TextUtils.isEmpty(device.getName())) {
            return;
        }
        // Each call replaces the stored subscription.
        this.subscription = DeviceManager.getInstance().fetchCarInfo(device)
                .observeOn(Schedulers.io())
                .map(new Func1() {
                    @Override
                    public Object call(Object o1) {
                        return matchCarBluetoothName((String) o1);
                    }

                    // 1 if the name is a known car device, 0 if not, -1 if the list is not available
                    public Integer matchCarBluetoothName(String bluetoothName) {
                        try {
                            JSONArray array = KeyValueStore.getStore(MediaActivity.this.activityContext)
                                    .getArray("bluetooth_name");
                            if (array != null && array.length() > 0) {
                                int matchResult = 0;
                                int index = 0;
                                while (true) {
                                    int found;
                                    if (index < array.length()) {
                                        JSONObject jsonObject = array.getJSONObject(index);
                                        String title = jsonObject.optString("title", "");
                                        int type = jsonObject.optInt("type", -1);
                                        if (TextUtils.isEmpty(title) || type != 1
                                                || !bluetoothName.toLowerCase().equals(title.toLowerCase())) {
                                            index++;
                                            continue;
                                        }
                                        found = 1;
                                    } else {
                                        found = 0;
                                    }
                                    return found != 0 ? 1 : matchResult;
                                }
                            }
                            return -1;
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                            return -1;
                        }
                    }
                }).observeOn(AndroidSchedulers.mainThread()).map(new Func1() {
                    @Override
                    public Object call(Object o1) {
                        return handleCarMatchResult((Integer) o1);
                    }

                    public Object handleCarMatchResult(Integer integer) {
                        // A missing or empty name list, or a JSON error, ends the chain without UI
                        // changes.
                        if (integer.intValue() == -1) {
                            if (DebugLog.enabled) {
                                DebugLog.info(MediaActivity.TAG, "checkShouldShowCarBluetoothDialog: car list not ready");
                            }
                            return null;
                        }
                        if (integer.intValue() == 1) {
                            LabelManager.getInstance().setShowLabel(true);
                            EventBus.getDefault().post(new PlayerEvent((short) 132));
                            // At most one prompt is shown: the viper car EQ dialog first, then the
                            // car lyric dialog, then the drive mode promotion.
                            if (MediaActivity.this.showViperCarEqDialog()) {
                                return null;
                            }
                            if (MediaActivity.this.showCarLyricDialog()) {
                                return null;
                            }
                            MediaActivity.this.showDriveModePromo();
                        }
                        return null;
                    }
                }).subscribe();
    }

    /**
     * Kuqun state is read on a background thread. Every playing-bar change is posted back to the
     * UI thread.
     */
    private void listenKuqunStatusChange() {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (KuqunManager.getInstance().isInKuqun()) {
                    if (DebugLog.enabled) {
                        DebugLog.debug("yabin", "StatusChangeListener-->onReceive,");
                    }
                    if (MediaActivity.this.playingBar != null && !MediaActivity.this.playingBar.isRadioState()) {
                        MediaActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MediaActivity.this.refreshKuqunState();
                            }
                        });
                    }
                }
                // When neither the member helper nor kuqun is active, the normal playing bar is
                // restored. Otherwise the service is told the app opened in a kuqun state.
                if (!KuqunMemberHelper.isEnabled() && !KuqunManager.getInstance().isInKuqun()) {
                    MediaActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (MediaActivity.this.playingBar == null) {
                                return;
                            }
                            // The bar restarts only if the service has a path, a positive audio
                            // id, or is playing. The status, ad and position refreshes below
                            // always run.
                            if (PlaybackServiceUtil.getPath() != null || PlaybackServiceUtil.getAudioId() > 0L
                                    || PlaybackServiceUtil.isPlaying()) {
                                MediaActivity.this.playingBar.startPlayback(true, PlaybackServiceUtil.isPlayChannelMusic());
                                MediaActivity.this.playingBar.refreshPlayButton();
                                BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.music.musicservicecommand.change_avatar"));
                            }
                            MediaActivity.this.playingBar.onPlayStatusChanged();
                            MediaActivity.this.playingBar.refreshAudioAd();
                            MediaActivity.this.playingBar.syncPosition(true);
                            MediaActivity.this.additionalUiController.refreshLayout();
                        }
                    });
                } else {
                    if (DebugLog.enabled) {
                        DebugLog.debug("yabin",
                                "StatusChangeListener-->onReceive, PlaybackServiceUtil.isKuqunPlaying()="
                                + PlaybackServiceUtil.isKuqunPlaying());
                    }
                    PlaybackServiceUtil.setOpenAppKuqunState(true);
                    MediaActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (MediaActivity.this.playingBar != null) {
                                MediaActivity.this.playingBar.onPlayingStart();
                                MediaActivity.this.additionalUiController.refreshLayout();
                            }
                        }
                    });
                }
            }
        });
    }
    BootHelper kuqunHelper;

    private class ActivityInstructionHandler extends InstructionHandler {

        public ActivityInstructionHandler(String userId) {
            super(userId);
        }

        @Override
        public void handleInstruction(Instruction instruction) {
            super.handleInstruction(instruction);
            // The base handling runs first. Code 5 additionally sends a play count task.
            if (instruction.what == 5) {
                StatisticsManager.sendTask(new KpiPlayCount(MediaActivity.this));
            }
        }
    }
    private final int REQUEST_RESULT;
    private final int REQUEST_EXTRA;
    private boolean isMusicCleared;

    private boolean isPendingAd;

    /**
     * Runs off the main thread. Radio mode is read once, and the old callback is unregistered
     * before the new one is registered.
     */
    private void refreshKuqunPlayCallback() {

        BackgroundExecutor.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                boolean isRadio = (playingBar != null && playingBar.isRadioMode());
                PlaybackServiceUtil.unregistKuqunPlayCallback(bootHelper.getKuqunPlayCallback(getBaseContext(),
                        handler, isRadio));
                PlaybackServiceUtil.registKuqunPlayCallback(bootHelper.getKuqunPlayCallback(getBaseContext(), handler,
                        isRadio));
            }
        });

    }

    private void sendDelayedMessage() {
        // Posts message 10 to the handler one second later.
        handler.sendEmptyMessageDelayed(10, 1000);
    }

    /**
     * 创建新的本地收藏列表：然后播放
     */
    private void playFromIntent(Intent intent) {
        if (intent == null)
            return;

        Initiator initiator = Initiator.create(4194304L);
        String playlistName = IntentExtras.getString(intent, "title");
        boolean saveAsList = IntentExtras.getBoolean(intent, "isCreatePlaylist", false);
        boolean playList = IntentExtras.getBoolean(intent, "isPlay", false);
        // The position is made non-negative and then wrapped by the list size at play time, e.g.
        // position -7 with 5 songs gives 7 % 5 = 2.
        int index = Math.abs(IntentExtras.getInt(intent, "position", 0));
        String listStr = IntentExtras.getString(intent, "data");

        // Both the title and the data are required even when the list is only played and not
        // saved.
        if (TextUtils.isEmpty(playlistName) || TextUtils.isEmpty(listStr))
            return;
        ArrayList<KGSong> songList = parseSongsJson(listStr);
        if (songList == null || songList.size() == 0)
            return;
        // Saving runs before playing, and both run when both flags are set.
        if (saveAsList) {
            // 创建本地收藏列表
            createLocalPlaylist(initiator, playlistName, songList);
        }
        if (playList) {
            KGSong[] songs = new KGSong[songList.size()];
            songList.toArray(songs);
            PlaybackServiceUtil.playAll(this, songs, index % songs.length, 0, initiator,
                    getMusicFeesDelegate());
        }


    }

    /**
     * 播放小程序传入的歌曲列表
     */
    private void playMiniMusic(Bundle mBundle) {
        if (DebugLog.isDebug)
            DebugLog.info(TAG, "setMiniMusic extra:" + mBundle);
        Initiator initiator = Initiator.create(4194304L);
        // The index defaults to 0 when absent. It is wrapped by the list size after the 1000-song
        // cap, e.g. index 1003 with 1000 songs plays song 3.
        int index = mBundle.getInt("index");
        String listStr = mBundle.getString("lists");
        if (TextUtils.isEmpty(listStr)) {
            return;
        }
        List<KGSong> songList = SongJsonUtil.parseSongs(listStr);
        if (songList == null || songList.size() == 0) {
            return;
        }
        // At most 1000 songs are passed on. subList keeps only the first 1000 parsed entries.
        if (songList.size() > 1000) {
            songList = songList.subList(0, 1000);
        }
        KGSong[] songs = new KGSong[songList.size()];
        songList.toArray(songs);
        PlaybackServiceUtil.playAll(this, songs, index % songs.length, -3,
                initiator, getMusicFeesDelegate());
    }

    /**
     * 插入小程序传入的歌曲到播放列表
     */
    private void insertMiniMusic(Bundle mBundle) {
        if (DebugLog.isDebug)
            DebugLog.info(TAG, "insertMiniMusic extra:" + mBundle);
        Initiator initiator = Initiator.create(4194304L);
        String listStr = mBundle.getString("lists");
        // Defaults to inserting without starting playback.
        boolean isPlayNow = mBundle.getBoolean("play", false);
        if (DebugLog.isDebug)
            DebugLog.info(TAG, "insertMiniMusic isPlayNow=" + isPlayNow);
        if (TextUtils.isEmpty(listStr)) {
            return;
        }

        List<KGSong> songList = SongJsonUtil.parseSongs(listStr);
        if (songList == null || songList.size() == 0)
            return;
        if (songList.size() > 1000) {
            songList = songList.subList(0, 1000);
        }
        KGSong[] songs = new KGSong[songList.size()];
        songList.toArray(songs);
        PlaybackServiceUtil
                .insertPlay(this, songs, isPlayNow, initiator, getMusicFeesDelegate());
    }

    /**
     * 解析歌曲JSON内容，然后返回一个List对象
     */
    private ArrayList<KGSong> parseSongsJson(String json) {
        // Returns null for empty input or any parse error. Entries without "hash" are skipped, so
        // a non-null result can still be empty. Missing "extname" falls back to "mp3".
        if (TextUtils.isEmpty(json))
            return null;
        else {
            try {
                JSONArray songsArray = new JSONArray(json);
                JSONObject songJson;
                KGSong song;
                ArrayList<KGSong> songList = new ArrayList<KGSong>();
                int len = songsArray.length();
                for (int i = 0; i < len; i++) {
                    song = new KGSong("未知来源");
                    // A non-object element throws here. The catch below then drops the whole list
                    // and returns null, not just this entry.
                    songJson = (JSONObject) songsArray.get(i);
                    if (songJson.has("hash")) {
                        song.setHashValue(songJson.getString("hash"));
                        if (songJson.has("filename"))
                            song.setDisplayName(songJson.getString("filename"));
                        if (songJson.has("mp3size"))
                            song.setSize(songJson.getLong("mp3size"));
                        if (songJson.has("bitrate"))
                            song.setBitrate(songJson.getInt("bitrate"));
                        if (songJson.has("m4asize"))
                            song.setM4aSize(songJson.getInt("m4asize"));
                        if (songJson.has("extname"))
                            song.setExtName(songJson.getString("extname"));
                        else
                            song.setExtName("mp3");// 默认为mp3歌曲
                        if (songJson.has("timelength"))
                            song.setDuration(songJson.getLong("timelength"));
                        if (songJson.has("type"))
                            song.setType(songJson.getInt("type"));
                        songList.add(song);
                    }
                }
                return songList;
            } catch (Exception e) {
                return null;
            }
        }
    }


    private void showSkinUpgradeDialog() {
        popDialogManager = new com.zaltatro.common.dialog8.popdialogs.MessageDialog(this);
        popDialogManager.setButtonMode(2);
        popDialogManager.setPositiveHint(getString(com.zaltatro.common.R.string.skin_vip_update_dialog_positive));
        popDialogManager.setNegativeHint(getString(com.zaltatro.common.R.string.skin_vip_update_dialog_negative));
        popDialogManager.setTitleVisible(false);
        popDialogManager.setMessage(com.zaltatro.common.R.string.skin_vip_update_dialog_message);
        popDialogManager.setCanceledOnTouchOutside(false);
        // Clicking a button does not close this dialog by itself, so every branch below that
        // should close it calls dismiss explicitly.
        popDialogManager.setDismissOnClickView(false);
        popDialogManager.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                SkinUpgradeManager.getInstance().notifyDialogDismissed(4);
            }
        });
        popDialogManager.setOnDialogClickListener(new com.zaltatro.common.dialog8.DialogClickListener() {
            @Override
            public void onPositiveClick() {
                // The positive button's label doubles as the dialog state. "取消" is set below once
                // an upgrade has started, so a second positive click cancels the upgrade instead
                // of starting another one. With "我知道了" the click only dismisses.
                if ("我知道了".equals(popDialogManager.getPositiveHint().toString())) {
                    popDialogManager.dismiss();
                    return;
                }

                if ("取消".equals(popDialogManager.getPositiveHint().toString())) {
                    com.zaltatro.common.skinpro.report.SkinErrorReporter
                            .report("皮肤升级弹窗点击去掉升级。", "皮肤更新", true);
                    SkinUpgradeManager.getInstance()
                            .cancelUpgrade();
                    popDialogManager.dismiss();
                    return;
                }
                // If the upgrade already finished, the dialog is bound to the manager once more
                // before it is dismissed.
                if (SkinUpgradeManager.getInstance()
                        .isUpgradeFinished()) {
                    SkinUpgradeManager.getInstance()
                            .bindDialog(popDialogManager,
                                    popDialogManager.getTitleView());
                    popDialogManager.dismiss();
                    return;
                }

                // This starts the upgrade and turns the dialog into a progress view. The title
                // starts at "0%", the button mode is single and the positive label becomes the
                // cancel label checked above.
                SkinUpgradeManager.getInstance().startUpgrade(4);
                popDialogManager.getTitleView()
                        .setTextColor(SkinManager2.getInstance()
                                .getColor(SkinColorType.HEADLINE_TEXT));
                popDialogManager.setTitle("0%");
                popDialogManager.setMessage("正在为你更新个性皮肤...");
                popDialogManager.setPositiveHint("取消");
                popDialogManager.setButtonMode(1);
                SkinUpgradeManager.getInstance()
                        .bindDialog(popDialogManager,
                                popDialogManager.getTitleView());
            }

            @Override
            public void onNegativeClick() {
                SkinManager.getInstance().setSkipUpdate(true);//暂不更新
                popDialogManager.dismiss();
            }

            @Override
            public void onOptionClick(com.zaltatro.common.dialog8.DialogOption option) {

            }
        });
    }

    private void showSkinNoUpdateDialog() {
        com.zaltatro.common.dialog8.popdialogs.MessageDialog confirmDialog = new com.zaltatro.common.dialog8.popdialogs.MessageDialog(
                this);
        // Stored in the field so showNoUpdateDialog reuses this instance.
        this.confirmDialog = confirmDialog;
        confirmDialog.setButtonMode(2);
        confirmDialog.setTitle(com.zaltatro.common.R.string.skin_vip_no_update_dialog_title);
        confirmDialog.setPositiveHint(getString(com.zaltatro.common.R.string.skin_vip_no_update_dialog_positive));
        confirmDialog.setNegativeHint(getString(com.zaltatro.common.R.string.skin_vip_no_update_dialog_negative));
        confirmDialog.setMessage(com.zaltatro.common.R.string.skin_vip_no_update_dialog_message);
        confirmDialog.setOnDialogClickListener(new com.zaltatro.common.dialog8.DialogClickListener() {

            @Override
            public void onPositiveClick() {
                NavigationUtils.startSkinFragment(getCurrentFragment());
                EasyTraceTask task = new EasyTraceTask(activityContext,
                        EasyTraceEvent.SKIN_NO_UPDATE_CONFIRM);
                BackgroundServiceUtil.trace(task);
            }

            @Override
            public void onNegativeClick() {
                EasyTraceTask task = new EasyTraceTask(activityContext,
                        EasyTraceEvent.SKIN_NO_UPDATE_CANCEL);
                BackgroundServiceUtil.trace(task);
            }

            @Override
            public void onOptionClick(com.zaltatro.common.dialog8.DialogOption option) {

            }
        });
    }

    /**
     * The pending flag is cleared and the shown flag set before showing. The dialog is built once
     * and reused on later calls.
     */
    public void showNoUpdateDialog() {

        PreferenceManager2.getInstance().setSkinDialogPending(false);
        FlagStore.put(FlagKeys.SKIN_DIALOG_SHOWN, true);
        if (confirmDialog == null) {
            showSkinNoUpdateDialog();
        }
        EasyTraceTask task = new EasyTraceTask(activityContext,
                EasyTraceEvent.SKIN_NO_UPDATE_SHOW);
        BackgroundServiceUtil.trace(task);
        confirmDialog.show();
    }

    /**
     * The shown flag is set first. The dialog is built only on the first call and then reused.
     */
    public void showUpdateDialog() {
        FlagStore.put(FlagKeys.SKIN_DIALOG_SHOWN, true);
        if (popDialogManager == null) {
            showSkinUpgradeDialog();
        }
        popDialogManager.show();
    }

    /**
     * 保存歌曲列表到本地收藏夹
     */
    private void createLocalPlaylist(Initiator initiator, String playlistName,
                                     ArrayList<KGSong> songList) {
        Message msg = handler.obtainMessage();
        msg.what = 11;
        if (TextUtils.isEmpty(playlistName)) {
            msg.obj = getString(com.zaltatro.common.R.string.tip_create_new_playlist_failure_null);
            msg.sendToTarget();
            return;
        }
        // 判断是否重复
        if (KGPlayListDao.hasPlaylistWithName(playlistName, 1)) {
            msg.obj = getString(com.zaltatro.common.R.string.tip_create_new_playlist_failure_Repeat);
            msg.sendToTarget();
            return;
        } else {
            // 创建新记录
            Playlist list = new Playlist();
            list.setListName(playlistName);
            list.setPosition(1);
            list.setShareCount(1);
            list.setPermission(0);
            Uri uri = KGPlayListDao.insertPlaylist(list);
            if (uri == null) {
                msg.obj = "本地收藏创建失败";
                msg.sendToTarget();
            } else {
                // The new row id is read back from the insert Uri to load the saved playlist.
                int id = (int) ContentUris.parseId(uri);
                Playlist favPlaylist = new Playlist();
                favPlaylist = KGPlayListDao.getPlaylistById((long) id);
                CloudMusicUtil.getInstance().favoriteMusics(initiator, true,
                        KGMusic.fromSongs(songList), favPlaylist, false, false,
                        null, TAG, false, getMusicFeesDelegate(), "其他");
            }
        }
    }

    /**
     * The dialog is created only on the first call, so later calls keep the callback given first.
     */
    private void showInstallDialog(FanxingInfoManager.FanxingInfo callback) {
        if (dialog == null) {
            dialog = new FanxingInstallDialog(this, callback);
        }
        FanxingInfoManager.dialogShowing = true;
        dialog.show();
    }


    /**
     * 显示收藏结果
     */
    public void showFavoriteResult(boolean showNumber, boolean addToLocal, String playlistName,
                                   int rs) {
        Message msg = handler.obtainMessage();
        msg.what = 11;
        // On success the broadcast is sent for every rs. rs 1, or any value not listed, sends
        // message 11 with a null obj.
        if (showNumber) {
            BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.add_local_fav_success"));
            if (rs == 0) {
                msg.obj = "成功添加歌曲到" + playlistName;
            } else if (rs == 2) {
                String tip = getResources()
                        .getString(com.zaltatro.android.remix.R.string.add_fav_result_tip);
                msg.obj = tip;
            } else if (rs == 1) {
                // 不设置提示内容
            } else if (rs == 3) {
                String tip = getResources()
                        .getString(com.zaltatro.common.R.string.is_off_net);
                msg.obj = tip;
            } else if (rs == 4) {
                msg.obj = "网络存在问题，部分歌曲收藏失败";
            }
            msg.sendToTarget();
        } else {
            msg.obj = "添加歌曲到" + playlistName + "失败";
            msg.sendToTarget();
        }
    }


    /**
     * 打开播放详情页面
     */
    public void openPlayerPage(Bundle data) {
        // The field is copied to a local before the null check and use.
        PlayingBarPresenter playingBar = this.playingBar;
        if (playingBar != null) {
            playingBar.isBusy();
        }
        if (ChildModeManager.isChildMode()) {
            FragmentLauncher.startFragment(ChildPlayerPageFragment.class, null, true);
        } else {
            FragmentLauncher.startFragment(RemixPlayerPageFragment.class, null, true);
        }
    }

    private void openPlayerFromIntent(Intent intent) {
        Bundle data = new Bundle();
        if (intent.getExtras() != null) {
            data.putAll(intent.getExtras());
        }
        boolean busy = playingBar != null && playingBar.isBusy();
        showPlayerPage(busy, true, data);
    }

    /**
     * 打开播放详情页面
     */
    public void openPlayer() {
        // In child mode this starts the child player page directly, so none of the events,
        // location or preference updates in showPlayerPage happen.
        boolean busy = playingBar != null && playingBar.isBusy();
        if (ChildModeManager.isChildMode()) {
            FragmentLauncher.startFragment(ChildPlayerPageFragment.class, null, true);
        } else {
            showPlayerPage(busy, true, null);
        }
    }

    /**
     * Falls back to Y = 0 when there is no playing bar presenter. Entries from data are added
     * after the start position, so a "start_location_key_y" in data replaces it.
     */
    public void showPlayerPage(boolean isBusy, boolean withAnim, Bundle data) {
        EventBus.getDefault()
                .post(new PlayBarEvent2(304, null));
        EventBus.getDefault()
                .post(new PlayerDisplayStateEvent(true));
        //获取miniBar容器的Y坐标
        int[] location = {0, 0};
        if (getPlayingBarLayer() != null) {
            location = getPlayingBarLayer().getLocation();
        }
        Bundle args = new Bundle();
        args.putInt("start_location_key_y", location[1]);
        if (data != null) {
            args.putAll(data);
        }

        // Right after the music was cleared, this passes false once and then resets the flag, so
        // later calls pass true again.
        showPlayerFragment(!isMusicCleared, withAnim, args);

        if (isMusicCleared) {
            isMusicCleared = false;
        }
        // The switch busy state is only updated for animated openings.
        if (withAnim) {
            if (isBusy) {
                setSwitchBusy(true);
            } else {
                setSwitchBusy(false);
            }
        }
        SettingPreferences.getInstance().setPlayerPageOpened(true);
        if (additionalUiController != null) {
            additionalUiController.hide();
        }
        LyricManager.getInstance().setLyricKey("");
    }

    /**
     * Reports the same flag that onPlayerStateChanged sets and onPanelToggled clears.
     */
    public boolean isMiniShown() {
        return isPendingAd;
    }

    /**
     * The status widget is shown and the playing bar hidden only on the first change after a panel
     * toggle. Later changes keep isPendingAd true and leave the widget as it is.
     */
    @Override
    public void onPlayerStateChanged(int status) {
        if (!isPendingAd) {
            getStatusWidget().setStatus(status);
            getStatusWidget().show();
            if (playingBar != null) {
                playingBar.setVisibleState(false);
            }
        }
        isPendingAd = true;
    }

    /**
     * 当首页菜单出现/推出时调用
     *
     * @param show 是否显示
     */
    @Override
    public void onPanelToggled(boolean show) {
        // Hides the status widget only if it was shown by onPlayerStateChanged, then clears the
        // flag. The playing bar is updated only when the panel is shown.
        if (isPendingAd)
            getStatusWidget().hide();
        isPendingAd = false;
        if (playingBar != null && show) {
            playingBar.updateVisibility(true);
        }
    }


    @Override
    public FragmentWidgets getStatusWidget() {
        if (skinWidget == null) {
            skinWidget = new FragmentWidgets(this);
        }
        return skinWidget;
    }

    /**
     * Acts only on "popup" messages of msgtype 505 whose mid equals the encoded IMEI and whose
     * local_logintime equals the stored login time. Any mismatch leaves the session as it is.
     */
    private void handlePopupLoginMsg(MsgEntity msgEntity, String msgName) {
        if ("popup".equals(msgName)) {
            MsgPopupLoginEntity entity = MsgPopupLoginEntity.buildFromJson(msgEntity.message);
            if (entity != null && entity.msgtype == 505) {
                if (DebugLog.isDebug)
                    DebugLog.debug("torahlog",
                            "MediaActivity-->doPopupLoginMsg,imei=" + StringUtils
                                    .encode(DisplayUtils.getImei(
                                            KGApplication.getContext()))
                                    + "nmid=" + entity.mid
                                    + "nlogintime=" + UserPrefs.getLoginTime()
                                    + "nentiy.local_logintime=" + entity.local_logintime);
                if (StringUtils.encode(
                        DisplayUtils
                                .getImei(KGApplication.getContext()))
                        .equals(entity.mid)
                        && UserPrefs.getLoginTime()
                        .equals(entity.local_logintime)) {

                    // The new login time and the nickname are read before the login state is
                    // cleared and the user is logged out. Both are then passed to the login
                    // screen.
                    String nlogintime = entity.logintime;
                    String nickname = UserPrefs.getNickname();

                    LoginHelper.getInstance().clearLoginState();
                    UserInfoUtils.logoutUser();
                    DebugLog.print("被踢下线");
                    Intent intent = new Intent(activityContext, KgUserLoginAndRegActivity.class);
                    // CLEAR_TOP with SINGLE_TOP reuses a login activity already in the task rather
                    // than stacking a new one.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra("activity_index_key", 18);
                    intent.putExtra("title_key",
                            activityContext.getString(com.zaltatro.android.remix.R.string.popup_login_title));
                    intent.putExtra("go_to_cloud_key", false);
                    intent.putExtra("reason_of_show_login_fragment", "popup_login");

                    intent.putExtra("popup_login_nickname", nickname);
                    intent.putExtra("popup_login_time", nlogintime);
                    intent.putExtra("login_source_type", "手动登录");

                    activityContext.startActivity(intent);
                }
            }
        }
    }
    private final int REQUEST_SHARE;
    private PlaybackClient playbackClient;
    ActivityHelper activityHelper;
    private BroadcastReceiver broadcastReceiver;
    private MarketGuideTrigger cardController;
    private Runnable minigameRunnable;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        DebugLog.debug("devone", "keyCode2:" + keyCode);
        switch (keyCode) {
            case KeyEvent.KEYCODE_HOME:
                DataCollector.getInstance().collect(DataEvent.EventType.HomePress);
                break;
            case KeyEvent.KEYCODE_BACK:
                DataCollector.getInstance().collect(DataEvent.EventType.BackPress);
                break;
            default:
                break;
        }
        // 拦截迷你栏dialog
        if (additionalUiController != null && additionalUiController.handleKeyDown()) {
            return true;
        }

        // 拦截全屏悬浮页面
        if (keyCode == KeyEvent.KEYCODE_BACK && additionalUiController != null && additionalUiController.isShowing()
                && !isMenuShowing()) {
            additionalUiController.dismiss();
            return true;
        }

        // 菜单(即更多界面)
        if (keyCode == KeyEvent.KEYCODE_BACK && additionalUi != null && additionalUi.isMenuPanelShowing()) {
            additionalUi.dismissMenuPanelIfShowing();
            return true;
        }

        boolean key = super.onKeyDown(keyCode, event);
        // Volume, back, menu and media keys are handled here only when the framework did not
        // consume the key. The return value stays the framework's unless a case returns true
        // itself.
        if (!key && keyCode != KeyEvent.KEYCODE_HOME) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    boolean isKtvRoom = false;
                    boolean b = isPlayerShowing() && PlayerPageManager.getInstance() != null
                            && PlayerPageManager.getInstance().isKtvRoom();
                    if (b) {
                        isKtvRoom = true;
                    }

                    BootSplashManager.getInstance().userInteracted = true;
                    ForeSplashManager.getInstance().userInteracted = true;
                    // Volume keys are taken over only when the Kugou decoder is supported.
                    // Otherwise the method falls through and returns false, so the system changes
                    // the volume.
                    if (PlaybackServiceUtil.isUserDecodePlayer()) {
                        // In a KTV room the key is swallowed and the volume does not change.
                        if (isKtvRoom) {
                            return true;
                        }
                        // DLNA output is driven by the code passed to setDLNAVolume; the down and
                        // up keys pass different codes.
                        if (PlaybackServiceUtil.isUsingDLNAPlayer()) {
                            PlaybackServiceUtil.setDLNAVolume(25);
                        } else {
                            if (getVolumnPopupWindow() != null) {
                                showVolumnWindow();
                                // The new level is the current level minus one step. The key is
                                // still consumed when no popup window exists.
                                getVolumnPopupWindow().setVolume(
                                        DisplayUtils.getCurrentVolume(this) - DisplayUtils.getVolumeStep());
                            }
                        }
                        return true;
                    }
                    break;
                case KeyEvent.KEYCODE_VOLUME_UP:
                    boolean isKtvRoom1 = false;
                    boolean b2 = isPlayerShowing() && PlayerPageManager.getInstance() != null
                            && PlayerPageManager.getInstance().isKtvRoom();
                    if (b2) {
                        isKtvRoom1 = true;
                    }

                    BootSplashManager.getInstance().userInteracted = true;
                    ForeSplashManager.getInstance().userInteracted = true;
                    if (PlaybackServiceUtil.isUserDecodePlayer()) {
                        // This check runs before the KTV test, so the headset warning can appear
                        // even when the key is then swallowed. Each press starts a new
                        // single-thread executor.
                        Executors.newSingleThreadExecutor().execute(new Runnable() {
                            @Override
                            public void run() {
                                if (PlaybackServiceUtil.getKuqunDjLiveStatus()
                                        && !DisplayUtils.isHeadsetPlugged(activityContext)) {
                                    showToast("已开启语音直播，音量增加会影响语音效果，请戴上耳机");
                                }
                            }
                        });

                        if (isKtvRoom1) {
                            return true;
                        }
                        if (PlaybackServiceUtil.isUsingDLNAPlayer()) {
                            PlaybackServiceUtil.setDLNAVolume(24);
                        } else {
                            if (getVolumnPopupWindow() != null) {
                                showVolumnWindow();
                                getVolumnPopupWindow().setVolume(
                                        DisplayUtils.getCurrentVolume(this) + DisplayUtils.getVolumeStep());
                            }
                        }
                        return true;
                    }
                    break;
                case KeyEvent.KEYCODE_BACK:
                    boolean local = true;
                    // The back press is consumed here only when the queue panel actually dismissed
                    // something and neither the player nor the menu is showing.
                    if (additionalUiController != null && additionalUiController.dismiss()) {
                        local = false;
                    }

                    if (!isPlayerShowing() && !isMenuShowing() && !local)
                        return true;
                    break;
                case KeyEvent.KEYCODE_MENU:
                    // The menu toggles only when the current fragment declares one. Otherwise the
                    // key falls through.
                    if (getCurrentFragment() != null && getCurrentFragment().hasMenu()) {
                        if (isMenuShowing()) {
                            hideMenu(true);
                        } else {
                            showMenu(true);
                        }
                        return true;
                    }
                    break;
                // 86 is KeyEvent.KEYCODE_MEDIA_STOP. During a ringing or active call it pauses
                // playback instead of stopping.
                case 86:
                    TelephonyManager tm = (TelephonyManager) KGCommonApplication.getContext()
                            .getSystemService(Context.TELEPHONY_SERVICE);
                    if (DebugLog.isDebug) {
                        DebugLog.log("Callstate" + tm.getCallState());
                    }
                    // Playback is paused only when the call state is not idle and something is
                    // playing.
                    if (tm != null) {
                        int state = tm.getCallState();
                        if (state != TelephonyManager.CALL_STATE_IDLE) {
                            if (PlaybackServiceUtil.isPlaying()) {
                                PlaybackServiceUtil.pause(39);
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        return key;
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        // A long press on the menu key is consumed so the framework never acts on it.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }
        return super.onKeyLongPress(keyCode, event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        PlaybackServiceUtil.notifyConfigurationChanged();
        // All of this runs only on devices that support rotation. Portrait closes the more window,
        // and every change refreshes the skin and broadcasts the skin change.
        if (DisplayUtils.supportsRotation()) {
            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                if (moreWindow != null && moreWindow.isShowing()) {
                    moreWindow.dismiss();
                }
            }
            SkinManager2.getInstance().refresh();
            BroadcastHelper.sendBroadcast(new Intent("action.com.kugou.android.skin.changed"));
        }
    }

    @Override
    public void onFinishAll() {
        super.onFinishAll();
        FragmentExitTask.traceFragmentExit(2);
    }

    @Override
    public void onFinishFragment(int finishTag) {
        super.onFinishFragment(finishTag);
        // Only finishTag 0 is handled. Fragments of source type 2 or 3 keep the discovery cache.
        // Any other type clears it, including when there is no current fragment, which counts as
        // type 0.
        if (finishTag == 0) {
            AbsFrameworkFragment fragment = getCurrentFragment();
            int type = 0;
            if (fragment != null)
                type = fragment.getFragmentSourceType();

            if (type == 2 || type == 3) {
                if (DebugLog.isDebug) {
                    DebugLog.trace("devfour-onFinishFragment", "detectMemory");
                }
            } else {
                DiscoveryCacheHelper.clearCache(null);
                if (DebugLog.isDebug) {
                    DebugLog.trace("devfour-onFinishFragment", "clearCache");
                }
            }
        }
    }

    @Override
    public void dismissTaskTip() {
        TaskTipManager.dismissPopup();
    }

    @Override
    public void onMainPageEntered() {
        super.onMainPageEntered();
        if (this.additionalUiController != null) {
            this.additionalUiController.dismiss();
        }

        // The flag keeps the discovery refresh to at most one call when both the playing bar and
        // the bottom tab report a resumed page.
        boolean hasSetResumed = false;
        if (this.playingBar != null) {
            this.playingBar.onFeeStateChanged(null);
            if (this.playingBar.isPageResume()) {
                hasSetResumed = true;
                DiscoveryHelper.getInstance().refresh();
            }
        }
        if (this.additionalUi != null) {
            this.additionalUi.bottomTabView.onFeeStateChanged(null);
            if (this.additionalUi.bottomTabView.isPageResume() && !hasSetResumed) {
                DiscoveryHelper.getInstance().refresh();
            }
        }
        FragmentExitTask.traceFragmentExit(4);
    }

    @Override
    public void onMainPageReturned() {
        super.onMainPageReturned();
        if (additionalUiController != null) {
            additionalUiController.dismiss();
        }
        // Same single-refresh rule as on entering the main page; only the trace code differs.
        boolean hasSetResumed = false;
        if (playingBar != null) {
            playingBar.onFeeStateChanged(null);

            if (playingBar.isPageResume()) {
                hasSetResumed = true;
                DiscoveryHelper.getInstance().refresh();
            }
        }
        if (additionalUi != null) {
            additionalUi.bottomTabView.onFeeStateChanged(null);
            if (additionalUi.bottomTabView.isPageResume() && !hasSetResumed) {
                DiscoveryHelper.getInstance().refresh();
            }
        }
        FragmentExitTask.traceFragmentExit(5);
    }

    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        if (additionalUi != null) {
            additionalUi.refreshSkin();
        }
        if (skinWidget != null) {
            skinWidget.refreshSkin();
        }
        updateSkin(false);
        BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.music.musicservicecommand.change_avatar"));
        DeepLinkManager.onSkinChanged();
        MyCloudMusicListFragment.clearCache();
    }

    @Override
    public void onNewBundle(Bundle bundle) {
        super.onNewBundle(bundle);
    }

    public boolean isSkinDialogShowing() {
        return isDialogShowing;
    }

    public void setDismissCallback(ActionCallback callback) {
        this.callback = callback;
    }

    @Override
    public void dismissCallBack() {
        if (DebugLog.isDebug) DebugLog.debug("HotSkinPushManager", "dismissCallBack");
        // The flag is cleared before the callback runs. The callback is kept, so a later dismiss
        // calls it again.
        isDialogShowing = false;
        if (this.callback != null) {
            this.callback.onDone();
        }
    }

    /**
     * 开启后台检测
     */
    private void scheduleDelayedCheck() {
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (DisplayUtils.isScreenOn() && !DisplayUtils.isAppOnForeground(MediaActivity.this)) {
                    // The message is sent only if after ten seconds the screen is on and the app
                    // is in the background. Old 76 messages are removed first so at most one is
                    // queued.
                    Message msg = Message.obtain();
                    msg.what = 76;
                    handler.removeMessages(76);
                    handler.sendMessage(msg);
                }
            }
        }, TimeUnit.SECONDS.toMillis(10));
    }

    /**
     * 此方法来调用fragment的onActivityResult
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult: ==========================");
        // FlexoWebview的回调
        if (FlexoResultDispatcher.getInstance().handleActivityResult(requestCode, resultCode, data)) return;
        if (KugouWebCallBackUtil.getCallBack() != null)
            KugouWebCallBackUtil.getCallBack().onActivityResult(requestCode, resultCode, data);
        if (data != null) Tencent.onActivityResultData(requestCode, resultCode, data, null);

        // Code 999 from request 100 closes the skin dialog state and runs the stored dismiss
        // callback.
        if (requestCode == 100 && resultCode == 999) {
            dismissCallBack();
        }
        getAccountUtils().handleActivityResult(requestCode, resultCode, data);

        if (requestCode == 101) {
            Log.d(TAG, "onActivityResult: showGuideActivity(): resultCode: " + resultCode);
            // Result 300 opens the guide with true and 301 with false. Any other result for
            // request 101 is ignored.
            if (resultCode == 300) {
                showGuideActivity2(true);
            } else if (resultCode == 301) {
                showGuideActivity2(false);
            }
        }

        if (requestCode == 1000 || requestCode == 1001) {
            EventBus.getDefault().post(new FxOpenPushGiftEvent(requestCode));
        }

        // This runs last, so fragments receive the result after every activity-level handler.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private boolean isLockScreenOnTop() {
        return getTopActivityClassName().endsWith(LockScreenActivity.class.getSimpleName());
    }

    private String getTopActivityClassName() {
        // With no running task the name is empty, so the lock-screen check returns false. The
        // match compares the end of the short class name with the simple name.
        List<ActivityManager.RunningTaskInfo> info = SecretAccess.getRunningTasks(1);
        if (info != null && info.size() > 0)
            return info.get(0).topActivity.getShortClassName();
        return "";
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (DebugLog.isDebug) {
                DebugLog.info("devthree-dispatchTouchEvent", "ACTION_DOWN on MediaActivity");
            }
            // The boot splash may consume the touch. Otherwise every ACTION_DOWN queues message 65
            // after 500 ms, and these messages are not de-duplicated.
            if (BootSplashManager.getInstance().handleTouch(event, this)) {
                return true;
            }
            uiHandler.sendEmptyMessageDelayed(65, 500L);
        }
        return super.dispatchTouchEvent(event);
    }

    private boolean isWifiConnected;

    public void onEvent(ConfigUpdatedEvent event) {
        if (DebugLog.isDebug) DebugLog.debug("devtwo_admaster", "config is updated");
        // The sticky event is removed so a later registration does not receive it again. Message
        // 19 is cleared before sending so only one is queued.
        EventBus.getDefault().removeStickyEvent(event);
        uiHandler.removeMessages(19);
        uiHandler.sendEmptyMessage(19);
        // The ad config load runs off the posting thread.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                AdConfigLoader.load();
            }
        });
    }

    /**
     * onEvent handlers run on the posting thread. Each handler here keeps only the latest runnable
     * and overwrites any earlier one.
     */
    public void onEvent(LoginCompleteEvent event) {
        minigameRunnable = event.runnable;
    }

    public void onEvent(Task task) {
        deferredRunnable = task.task;
    }

    public void onEvent(MutableTask task) {
        pendingRunnable = task.task;
    }

    private void dispatchAvatar(AvatarDownloadApm.AvatarApm avatar) {
        if (avatar != null) {
            // Nothing is requested while Kuqun is playing. Background styles not listed below
            // request nothing either.
            if (PlaybackServiceUtil.isKuqunPlaying()) return;// 在酷群直接过滤，不需要下载资源和展示
            PlayStateHolder.BackgroundStyle style = SettingPreferences.getInstance().getAlbumScreenAvatarDft();
            switch (style) {
                case None:
                case Album:
                case Album_SQUARE_BIG:
                case Album_SQUARE_SMALL:
                case Run:
                    AvatarProtocol.getInstance().downloadAvatar(avatar);
                    break;
                case SoClip:
                case FullScreen:
                    AvatarProtocol.getInstance().downloadClipAvatar(avatar);
                    break;
            }
        }
    }

    public void onEventMainThread(CountersignColorEvent event) {
        if (additionalUiController != null) {
            additionalUiController.updateColorType(MiniBarLayer.primaryColorType);
        }
    }

    public void onEventMainThread(CancelNotificationEvent event) {
        if (notificationManager != null) {
            notificationManager.cancel(2000);
        }
    }

    public void onEventMainThread(CountersignDismissEvent event) {
        if (additionalUiController != null) {
            additionalUiController.dismiss();
        }
    }

    public void onEventMainThread(SecondaryColorEvent event) {
        if (additionalUiController != null) {
            additionalUiController.updateColorType(MiniBarLayer.secondaryColorType);
        }
    }

    public void onEventMainThread(RankingTotal event) {
        // Assumes the main fragment exists when the event arrives on the main thread.
        getDelegate().getMainContainer().setRankingTotal(event.getTotal());
    }

    private void updateUserFeedbackState() {
        // The bar is hidden first so that it reappears only when the network is currently
        // available.
        if (bottomBar.isShowing()) {
            bottomBar.hide();
        }
        if (DisplayUtil.isNetworkAvailable(getActivity())) {
            bottomBar.show();
        }
        String userFeedbackState = SettingPreferences.getInstance().getNeedUploadFeedbackFiles();
        // The stored state has the form flag_text_count. For "true__5" the split gives ["true",
        // "", "5"], so the tip shows " " with count 5. A count that is not a number falls back to
        // 0, and a first part other than "true" shows no tip.
        String[] result = userFeedbackState.split("_");
        int defaultNumber = 0;
        if (result != null && result.length > 0 && Boolean.parseBoolean(result[0])) {
            if (result.length > 2) {
                try {
                    defaultNumber = Integer.parseInt(result[2]);
                } catch (NumberFormatException e) {
                    defaultNumber = 0;
                }
            }
            FeedbackTipHelper.showTip(TextUtils.isEmpty(result[1]) ? " " : result[1], false, defaultNumber);
        }
    }

    /**
     * This runs on the EventBus background thread and shows the count with a blank text.
     */
    public void onEventBackgroundThread(FeedbackCountEvent event) {
        FeedbackTipHelper.showTip(" ", false, event.getCount());
    }

    public void onEventMainThread(RunModeEvent event) {
        if (!isWifiConnected && KGSystemUtil.isMediaActivityAlive()) {
            final RunModeDialog runModeDialog = new RunModeDialog();
            // The flag holds what show() returned, and a true result blocks further dialogs for
            // later events. Only the two buttons reset it; an option click leaves it set.
            isWifiConnected = runModeDialog.show(this, new DialogClickListener() {
                @Override
                public void onPositiveClick() {
                    isWifiConnected = false;
                    runModeDialog.confirm();
                }

                @Override
                public void onNegativeClick() {
                    isWifiConnected = false;
                    FragmentLauncher.startFragment(PlayerFragment.class, null);
                }

                @Override
                public void onOptionClick(DialogOption dialogOption) {

                }
            });
        }
    }

    public com.zaltatro.android.app.additionalui.playingbar2.PlayingBarPresenter getPlayingBarLayer() {
        return playingBar;
    }

    /**
     * The network came up with no popup showing: the check that asks the server for a tips dialog
     * (message 47) runs now on the background handler.
     */
    private void runDeferredCheck() {
        uiHandler.removeMessages(47);
        uiHandler.sendEmptyMessage(47);
    }

    /** Once the start has settled: the pending recommended-app install check (message 27). */
    private void runDeferredTask() {
        handler.removeMessages(27);
        handler.sendEmptyMessage(27);
    }

    /** The panels that the screen reaches beside the bar: the queue panel under its second name. */
    private void initPanels() {
        if (additionalUi != null) {
            miniBarLayer = additionalUi.getQueuePanel();
        }
    }

    /** Marks the climax of the song playing on the playing bar; made on first use. */
    private com.zaltatro.android.app.player.climax.AudioClimaxPresenter getPlayerAdapter() {
        if (climaxPresenter == null) {
            climaxPresenter = new com.zaltatro.android.app.player.climax.AudioClimaxPresenter(playingBar);
        }
        return climaxPresenter;
    }

    /** Shows again the climax point that the song playing had before the screen was recreated. */
    private void restoreAudioClimaxState() {
        if (playingBar != null && ClimaxPointHolder.climaxPoint != 0.0f) {
            playingBar.setClimaxPoint((int) (ClimaxPointHolder.climaxPoint * 100));
        }
    }

    /** The bar shows the song playing, its state and its place once the service is bound. */
    private void initPlayingBar() {
        playingBar.updateState();
        playingBar.refreshCover();
    }

    /** The bar shows buffering while the song is busy, else the play button for its state. */
    private void updatePlayingState(boolean busy) {
        if (playingBar == null) {
            return;
        }
        if (busy) {
            playingBar.showBuffering();
        } else {
            playingBar.refreshPlayButton();
        }
    }

    /** A fee dialog is shown only over the screen in front. */
    private boolean canShowMusicFees() {
        return isActivityResumed() && !isFinishing();
    }

    /** The page in front takes the new skin too. */
    private void updateSkin(boolean force) {
        AbsFrameworkFragment fragment = getCurrentFragment();
        if (fragment instanceof ListenSlideFragment) {
            ((ListenSlideFragment) fragment).updateSkin(force);
        }
    }

    /** The level shown by the volume keys' window; made once the screen has a window. */
    private com.zaltatro.android.app.VolumePopupWindow getVolumnPopupWindow() {
        if (volumePopupWindow == null && getWindow() != null && getWindow().getDecorView().getWindowToken() != null) {
            volumePopupWindow = new com.zaltatro.android.app.VolumePopupWindow(this);
        }
        return volumePopupWindow;
    }

    private void showVolumnWindow() {
        getVolumnPopupWindow().show(getWindow().getDecorView());
    }

    @Override
    protected void setupAdditionalUi() {
        super.setupAdditionalUi();
        // The controller must be attached before the playing bar and queue panel are read from it.
        // Every later step in this method relies on those three fields.
        AdditionalUiController additionalUiController = new AdditionalUiController(this, barCallback, barListener);
        additionalUiController.attachTo(this, getRootLayout());
        this.additionalUi = additionalUiController;
        this.playingBar = this.additionalUi.getPlayingBar();
        // The local variable shadows the field of the same name. The local is the new
        // AdditionalUiController, and the shadow views below come from it. The field is the
        // MiniBarLayer queue panel read on this line.
        this.additionalUiController = this.additionalUi.getQueuePanel();

        // A value of -1 or below means no tab position has been recorded yet, so the resumed state
        // is left alone. Zero sets it to false and any positive value sets it to true.
        if (this.lastSwitchPosition > -1) {
            this.additionalUi.setResumed(this.lastSwitchPosition > 0);
        }

        ActionSheetHelper.setNoteViews(additionalUiController.getFirstShadowView(),
                additionalUiController.getSecondShadowView());

        AbsFrameworkFragment fragment = getCurrentFragment();
        if (fragment != null) {
            this.playingBar.setPlayingBarVisible(fragment.hasPlayingBar());

            // Source type 3 attaches the KTV mini bar and type 1 the AI reading bar. Other types
            // get neither.
            if (fragment.getFragmentSourceType() == 3) {
                initKtvPlayingBar();
                getDelegate().showKtvMiniBar(fragment.hasKtvMiniBar());
            } else if (fragment.getFragmentSourceType() == 1) {
                addAiReadPlayBar();
                getDelegate().attachAiReadBar(fragment);
            }
        }

        initGuideHelper();

        checkGrayscaleVersion();

        initMiniGameTask();
    }

    private void initMiniGameTask() {
        // A missing switch value counts as enabled (default 1). Each call registers a new playback
        // listener.
        boolean stochastic = ConfigManager.getInstance().getInt(AppConstants.MINI_GAME_SWITCH, 1) == 1;
        if (DailyTaskHelper.isTaskDoneToday(1) || !stochastic) {
            return;
        }

        com.zaltatro.android.app.minigame.GamePlaybackListener playbackListener = new com.zaltatro.android.app.minigame.GamePlaybackListener();
        PlaybackObserverManager.getInstance().addObserver(playbackListener);
    }

    private void checkGrayscaleVersion() {
        if (!MarketGuideConfigHelper.isGuideEnabled()) return;

        if (DebugLog.isDebug) DebugLog.trace("devfive", "上个非灰度版本:" + MarketGuidePrefs.getInstance().getCurrentVersion() + "  是否灰度" + DisplayUtils.isGrayVersion());

        // Show counters are reset only when the stored version differs and this is not a gray
        // build, so gray builds never reset them.
        if (MarketGuidePrefs.getInstance().getCurrentVersion() != DisplayUtils.getVersionCode(this)
                && !DisplayUtils.isGrayVersion()) {

            MarketGuidePrefs.getInstance().setPlayTimeCurrentVersion(0);
            MarketGuidePrefs.getInstance().setShownCurrentVersion(false);
            MarketGuidePrefs.getInstance().setCurrentVersion(DisplayUtils.getVersionCode(this));
        }

        if (DebugLog.isDebug) DebugLog.trace("devfive", "此版本是否已经展示过:" + MarketGuidePrefs.getInstance().isShownCurrentVersion());
        if (!MarketGuidePrefs.getInstance().isShownCurrentVersion()) {
            // The trigger instance is reused across calls, but it is added as an observer on each
            // call while the guide is unshown.
            if (cardController == null) {
                cardController = new MarketGuideTrigger();
            }
            PlaybackObserverManager.getInstance().addObserver(cardController);
        }
    }

    private void initGuideHelper() {
        x5GuideHelper = new X5GuideHelper(this, getFragmentContainer(), getAdditionalLayout());
    }

    public AdditionalLayout getAdditionalLayout() {
        // Valid only after setupAdditionalUi has set additionalUi.
        return additionalUi.additionalLayout;
    }

    private void initKtvPlayingBar() {
        // A bar is created only when the delegate has none. If additionalUi is null nothing is
        // stored, so the next call tries again.
        if (getDelegate().getKtvPlayingBar() == null) {
            KtvPlayingBar aiMiniBar = new KtvPlayingBar(this);
            if (additionalUi != null) {
                additionalUi.setAiMiniBar(aiMiniBar);
                getDelegate().setKtvPlayingBar(aiMiniBar);
            }
        }
    }


    /**
     * A PlayerBarEvent can arrive before additionalUi exists. In that case the state is kept in
     * lastSwitchPosition so it can be applied later.
     */
    public void onEventMainThread(PlayerBarEvent event) {
        if (event == null) {
            return;
        }

        if (additionalUi == null) {
            // 1 means resumed and 0 means paused.
            lastSwitchPosition = event.resumed ? 1 : 0;
            return;
        }

        // -1 marks that the state was delivered directly and nothing is pending.
        lastSwitchPosition = -1;
        additionalUi.setResumed(event.resumed);
    }

    public void onEventBackgroundThread(CouponUpdateEvent event) {
        if (1 == event.type) {
            if (DebugLog.DEBUG) {
                DebugLog.info("lyx-log", "\u70b9\u6b4c\u5238 \u66f4\u65b0\u6570\u636e\u5e93==");
            }
            FxAvailableSongsManager.updateDatabase(true);
        }
    }

    /**
     * The report is sent at most once, gated by the recorded send time. Both the local result
     * (type 1) and the cloud result (type 2) must arrive first, in either order. Other types
     * change no flags.
     */
    public void onEventBackgroundThread(ValidMusicEvent msg) {
        DebugLog.debug("wqn_valid", "valid1：" + msg.getType());
        if (!KuqunUtils.hasRecentSend(getActivity(), "ValidLocalMusicRecord_send_time")) {
            if (!myMusicHelper.isCloudChecked() || !myMusicHelper.isLocalChecked()) {
                if (msg.getType() == 1) {
                    myMusicHelper.setLocalChecked(true);
                    myMusicHelper.setRecordData(msg.getData());
                } else if (msg.getType() == 2) {
                    myMusicHelper.setCloudChecked(true);
                    if (DebugLog.DEBUG) {
                        DebugLog.debug("wqn_valid", "play list set true");
                    }
                }

                DebugLog.debug("wqn_valid", "valid2：" + msg.getType() + " local : " + myMusicHelper.isLocalChecked() + " cloud : " + myMusicHelper.isCloudChecked());
                if (myMusicHelper.isCloudChecked() && myMusicHelper.isLocalChecked()) {//都获取到之后
                    DebugLog.debug("wqn_valid", "valid3：" + msg.getType());

                    myMusicHelper.prepareReport();
                    // The time is recorded before tracing, so later events stop at the first check
                    // and cannot send a second report.
                    KuqunUtils.saveSendTime(getActivity(), "ValidLocalMusicRecord_send_time");
                    BackgroundServiceUtil.trace(new ValidLocalMusicTask(getApplicationContext(), myMusicHelper));
                }
            }
        }
    }

    /**
     * KTV-tagged pushes use their own navigator. Everything else is dispatched with an empty app
     * id and no click report.
     */
    public void onEventMainThread(PushMessageEvent pushEvent) {
        MsgEntity msgEntity = pushEvent.getMsgEntity();

        if (msgEntity == null) {
            return;
        }

        if (MsgTagHelper.isKtvTag(msgEntity.tag)) {
            KtvMsgNavigator.open(this, msgEntity);
        } else {
            dispatchPushMessage(msgEntity, "", false);
        }
    }

    /**
     * Only type 1 acts, and only when there is a current fragment to start from.
     */
    public void onEventMainThread(SelectAllEvent event) {
        if (event != null && event.type == 1) {
            AbsFrameworkFragment fragment = FragmentLauncher.getCurrentFragment();
            if (fragment != null) {
                fragment.startFragment(LocalNoExistMusicFragment.class, null);
            }
        }
    }

    public void onEventMainThread(Marker2 marker) {
    }

    public void onEventMainThread(NetworkEvent event) {
    }


    private void dispatchPushMessage(MsgEntity msgentity, String appId, boolean needReportAppId) {
        if (msgentity == null || msgentity.tag == null) {
            return;
        }
        int err = 0;

        boolean isSpecial = msgentity.tag.startsWith("special");
        if (isSpecial) {
            MsgSystemEntity entity = MsgAvatarUtils.parseSystemMsg(msgentity.message);
            if (entity == null) {
                return;
            }
            err = entity.jumpType;
            // This check sits outside the else-if chain below, so a type 39 entity still runs
            // through those comparisons.
            if (err == 39) {
                if (entity.jumpInfo != null) {
                    String curContent = entity.jumpInfo.iconUrl;
                    if (curContent != null) {
                        // The content must split into exactly two parts on '='. For example,
                        // "id=123" browses list 123, while "a=b=c" is ignored. A non-numeric value
                        // is logged and dropped.
                        String[] listInfo = curContent.split("=");
                        if (listInfo != null && listInfo.length == 2) {
                            try {
                                SpecialRecommendLoader.continueBrowse(FragmentLauncher.getCurrentFragment(), Long.valueOf(listInfo[1]));
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
            if (entity.jumpType == 32) {
                // Type 32 ends in PersonalFmMiddlePage.open on the current fragment, with 1200 ms
                // passed to the chain. The emitted empty string is only cast and is never used.
                rx.Observable.just("")
                        .subscribeOn(Schedulers.io())
                        .delay(1200L, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new rx.functions.Action1() {
                            @Override
                            public void call(Object value) {
                                openPersonalFm((String) value);
                            }

                            public void openPersonalFm(String ss) {
                                PersonalFmMiddlePage.open(FragmentLauncher.getCurrentFragment(), "推送");
                            }
                        });
            } else if (entity.jumpType == 33) {
                MessageNavigator.openMessageCenter();
            } else if (entity.jumpType == 37) {
                if (DisplayUtil.getSdkVersion() <= 23) {
                    ToastUtils.showToast(KGCommonApplication.getContext(), "当前系统不支持");
                } else if (entity.jumpInfo != null && !TextUtils.isEmpty(entity.jumpInfo.iconUrl)) {
                    // The content has the form "id=<id>&path=<path>". For example,
                    // "id=abc&path=pages/index" gives the id "abc" and the path "pages/index";
                    // without '&' the path is empty.
                    String content = entity.jumpInfo.iconUrl;
                    String[] infos = content.split("&");
                    String id = infos[0].replace("id=", "");
                    String path = infos.length > 1 ? infos[1].replace("path=", "") : "";
                    MiniAppLauncher.openLocalApp(FragmentLauncher.getCurrentFragment(), false, id, path, 0, "11");
                }
            } else if (entity.jumpType == 1) {//打开应用内网页
                // With no extra the dispatch ends here, so no click report is made.
                if (entity.jumpInfo == null) {
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putString("web_url", entity.jumpInfo.iconUrl);
                bundle.putString("web_title", entity.title);
                // The msgid is passed as a string.
                bundle.putString("web_bi_msg_id", "" + msgentity.msgid);
                FragmentLauncher.startFragment(KGFelxoWebFragment.class, bundle);
            } else if (entity.jumpType == 2 && entity.jumpInfo != null) {
                Bundle bundle = new Bundle();
                bundle.putInt("activity_index_key", 19);
                bundle.putInt("list_id", entity.jumpInfo.type);
                bundle.putInt("source_type", 3);
                bundle.putLong("list_user_id", entity.jumpInfo.objectId);
                // A non-empty global collection id is sent instead of specialid. The two are never
                // both put in the bundle.
                if (!TextUtils.isEmpty(entity.jumpInfo.data)) {
                    bundle.putString("global_collection_id", entity.jumpInfo.data);
                } else {
                    bundle.putInt("specialid", entity.jumpInfo.flag);
                }
                bundle.putInt("list_type", 2);
                bundle.putBoolean("from_discovery", true);
                FragmentLauncher.startFragment(SpecialDetailFragment.class, bundle);
            } else if (entity.jumpType == 3 && entity.jumpInfo != null) {//跳转专辑
                // A positive album_audio_id in songInfo plays the album directly. Otherwise the
                // content is read as an album id.
                if (entity.jumpInfo != null && entity.jumpInfo.json != null && NumberParser2.parseInt(entity.jumpInfo.json
                        .optString("album_audio_id")) > 0) {
                    CommentUtils.playAlbumFromJson(entity.jumpInfo.json, "新歌通知栏推送");
                } else {
                    int albumId = -1;
                    if (!TextUtils.isEmpty(entity.jumpInfo.iconUrl)) {
                        albumId = Integer.valueOf(entity.jumpInfo.iconUrl);
                    }
                    Bundle bundle = new Bundle();
                    // An empty content leaves -1, and no page is opened.
                    if (albumId != -1) {
                        bundle.putInt("albumid", albumId);
                        FragmentLauncher.startFragment(AlbumDetailFragment.class, bundle);
                    }
                }
            } else if (entity.jumpType == 20) {
                MsgNotifyClickHandler.jumpToFanxingRoom(this, entity);
            } else if (entity.jumpType == 18) {
                MsgNotifyClickHandler.showMvMessage(2, entity);
            }
        } else if (msgentity.tag.equals("notification")) {
            NotificationMsgEntity notice = MsgAvatarUtils.parseNotificationMsg(msgentity.message);
            notice.msgId = msgentity.msgid + "";
            err = parseJumpType(msgentity);
            MessageNavigator.openNotification(getFragment(), notice, 3);
        } else if ("mchat:1356336959".equals(msgentity.tag)) {
            RevenueChatMsgEntity revenue = new RevenueChatMsgEntity(msgentity);
            // Only message type 29 is handled. Inner type 0 opens the rank page. Type 4 with
            // interact == 1 opens the interacting user's game page, and other type 4 messages open
            // intent_type 4. Type 2 opens intent_type 2.
            if (revenue.getMsgType() == 29) {
                if (revenue.getInt("type") == 0) {
                    Bundle bdl = new Bundle();
                    bdl.putBoolean("rankActivity", true);
                    FragmentLauncher.startFragment(MgrFragment.class, bdl);
                } else if (revenue.getInt("type") == 4) {
                    if (revenue.interact == 1) {
                        openGameLifeFragment(getFragment().getHostContext(),
                                revenue.interactUserId + "",
                                "",
                                revenue.avatarUrl);
                    } else {
                        Bundle bdl = new Bundle();
                        bdl.putInt("intent_type", 4);
                        FragmentLauncher.startFragment(MgrFragment.class, bdl);
                    }
                } else if (revenue.getInt("type") == 2) {
                    Bundle bdl = new Bundle();
                    bdl.putInt("intent_type", 2);
                    FragmentLauncher.startFragment(MgrFragment.class, bdl);
                }
            }
        } else if (msgentity.tag.startsWith("mchat:") || msgentity.tag.startsWith("mixeschat:") || msgentity.tag
                .equals("comments") || msgentity.tag.equals("star")
                || msgentity.tag.equals("tome")) {
            // The event is posted before navigation. Jump type 31 opens the article instead of the
            // chat page.
            MsgCenterEvent msgCenterEvent = new MsgCenterEvent(2, msgentity.tag);
            EventBus.getDefault().post(msgCenterEvent);
            Bundle bundle_chat = new Bundle();
            bundle_chat.putString("msg_tag", msgentity.tag);
            bundle_chat.putBoolean("key_need_fetch_msg", true);
            err = parseJumpType(msgentity);
            if (err == 31) {
                RevenueChatMsgEntity revenueChatEntity = new RevenueChatMsgEntity(msgentity);
                RevenueChatAdapter.openArticleJump(revenueChatEntity);
            } else {
                NavigationUtils.startMessageCenterFragment(bundle_chat);
            }
        } else if (TextUtils.equals(msgentity.tag, "comment_push")) {
            ArrayList<MsgEntity> list = new ArrayList<MsgEntity>();
            list.add(msgentity);
            ArrayList<MsgCommentEntity> listResult = CommentCenterPresenter.parseMessages(list, false);
            // No parsed entity ends the dispatch with no report.
            if (listResult == null || listResult.size() < 1) {
                return;
            }
            MsgCommentEntity entity = listResult.get(0);
            // Only jump type 13 opens the comment, but any parsed jump type is reported.
            if (entity.jumpType == 13) {
                CommentUtils.openMsgComment(entity);
            }
            err = entity.jumpType;
        } else if (TextUtils.equals(msgentity.tag, "singer:780333")) {//新专辑推荐
            RevenueChatMsgEntity rcd = new RevenueChatMsgEntity(msgentity);
            // This needs songinfo with a positive album_audio_id. err is set only when the album
            // is played.
            if (rcd.extra != null && rcd.extra.data != null && rcd.extra.data.optJSONObject("songinfo") != null
                    && NumberParser2.parseInt(rcd.extra.data.optJSONObject("songinfo")
                    .optString("album_audio_id")) > 0) {
                err = rcd.getMsgType();
                CommentUtils.playAlbumFromJson(rcd.extra.data.optJSONObject("songinfo"), "新专上线通知栏");
            }
        }

        // The click time is in milliseconds, and err goes into svar4.
        if (needReportAppId) {
            EasyTraceTask event_app = new EasyTraceTask(KGCommonApplication.getContext(), StatisticsKeys.PUSH_MSG_CLICK);
            event_app.setIvar1("" + msgentity.msgid);
            event_app.setIvarr2(msgentity.tag);
            event_app.setIvar3("" + System.currentTimeMillis());
            event_app.setIvar4("" + msgentity.addtime);
            event_app.setIvar5("1");
            event_app.setIvar6("" + msgentity.msgtype);
            event_app.setAbsSvar3(appId);
            event_app.setSvar4("" + err);
            String customer = EncodeUtils.encode(DisplayUtils.getManufacturer()).toLowerCase();
            // "plat_other" is set only when appId equals the push app id and the lowercased,
            // encoded manufacturer is not the one listed.
            if (appId.equals(DisplayUtils.getPushAppId()) && !customer.equals("xiaomi")) {
                event_app.setAbsSvar5("plat_other");
            }
            StatisticsReporter.report(event_app);
        }
    }

    /**
     * Network availability is checked first, then online mode. The user id goes into the bundle as
     * a string.
     */
    private void openGameLifeFragment(Context context, String kugouId, String userName, String userAvatar) {
        if (!NetworkUtils.isNetworkAvailable(KGCommonApplication.getContext())) {
            ToastUtils.showMessage(KGCommonApplication.getContext(), com.zaltatro.android.remix.R.string.network_unavailable);
        } else if (!EnvManager.isOnline()) {
            DisplayUtils.showOfflineDialog(context);
        } else {
            AbsFrameworkFragment fragment = MiniAppLauncher.getTopFragment();
            if (fragment != null) {
                Bundle bundle = new Bundle();
                bundle.putString("kugouId", kugouId);
                bundle.putString("userName", userName);
                bundle.putString("userAvatar", userAvatar);
                fragment.startFragment(GameLifeFragment.class, bundle);
            } else {
                // Having no top fragment here is treated as an assertion failure.
                AppUtils.fail();
            }
        }
    }

    /**
     * Only notification, "mchat:" and "mixeschat:" tags are read. The message JSON has a "jump"
     * field that is itself a JSON string with an int "type". For example, {"jump":"{\"type\":31}"}
     * gives 31. A missing or malformed value, including a jump with no "type", gives 0. The tag
     * must be non-null, and the callers have already checked it.
     */
    private int parseJumpType(MsgEntity msgentity) {
        boolean isNotification = TextUtils.equals("notification", msgentity.tag);
        int jumpType = 0;
        if (isNotification || msgentity.tag.startsWith("mchat:") || msgentity.tag.startsWith("mixeschat:")) {
            try {
                String jump = new JSONObject(msgentity.message).optString("jump");
                if (!TextUtils.isEmpty(jump)) {
                    jumpType = new JSONObject(jump).getInt("type");
                }
            } catch (JSONException e) {
                // malformed message: no jump type
            }
        }
        return jumpType;
    }

    @Override
    protected void onResume() {
        // The activity state is set before super.onResume runs.
        FragmentLauncher.setActivityState(1);
        // The lifecycle channel is told about the resume only when the channel manager reports it
        // is ready.
        if (ChannelManager.getInstance().isInitialized()) {
            com.idlefish.flutterboost.c_2.do__3().byte__2().getLifecycleChannel().appIsResumed();
        }
        super.onResume();
    }

    /**
     * This does nothing outside radio mode. After restoring, 304 is posted so the play bar
     * refreshes.
     */
    private void restoreSpecialRadio() {
        if (!PlaybackServiceUtil.isRadioMode()) {
            return;
        }
        SpecialRadioManager.getInstance().restore(this);
        EventBus.getDefault().post(new PlayBarEvent2(304, null));
    }

    @Override
    public void exit() {
    }

    @Override
    public int getStatusBarActionType() {
        return 0;
    }

    @Override
    public boolean onTrackballEvent(MotionEvent event) {
        // Returning true consumes every trackball event.
        return true;
    }


    /**
     * A weak reference is used so that message-center callbacks do not keep the activity alive.
     */
    private static class MessageCenterListener extends MsgListener2 {
        private WeakReference<MediaActivity> activityRef;

        public MessageCenterListener(MediaActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public int onMsgPreSent(final long msgid, final MsgEntity msgentity, int currentState)
                throws RemoteException {
            if (DebugLog.DEBUG) {
                DebugLog.info("onPushMessage", "发送中-----fakeMsgId=" + msgid + "||onMsgPreSent:" + msgentity
                        .toString());
            }
            // Forwarding to the channel happens on the UI thread.
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ChannelManager.getInstance().sendMessage(MsgProtoConverter.toMessageInfo(msgentity, msgid));
                }
            });
            return super.onMsgPreSent(msgid, msgentity, currentState);
        }

        @Override
        public int onMsgSent(final long msgid, MsgEntity msgentity, final boolean isSuc, final int errorCode,
                     String errorMsg, int currentState) throws RemoteException {
            if (DebugLog.DEBUG) {
                DebugLog.debug("onPushMessage", "发送后-----isSuc=" + isSuc + "|errorCode=" + errorCode);
            }
            // On failure the entity is replaced with a fresh one that holds only the msgid, send
            // state 3 and the "mixeschat:" tag. The received entity's contents are not forwarded.
            if (!isSuc) {
                msgentity = new MsgEntity();
                msgentity.sendState = 3;
                msgentity.msgid = msgid;
                msgentity.tag = "mixeschat:";
                if (DebugLog.DEBUG) {
                    DebugLog.debug("onPushMessage", "发送失败msgid: " + msgid);
                }
            }
            final MsgEntity entity = msgentity;
            if (DebugLog.DEBUG) {
                DebugLog.debug("onPushMessage",
                        "fakeMsgId=" + msgid + "||onMsgSent:" + entity.toString());
            }

            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Error code 4010 shows the mutual-follow toast before forwarding.
                    if (errorCode == 4010) {
                        ToastUtils.showMessage(KGApplication.getContext(), "需要相互关注才能发私信");
                    }
                    ChannelManager.getInstance().sendMessage(MsgProtoConverter.toMessageInfo(entity, msgid));
                }
            });

            // Always returns 1, unlike onMsgPreSent, which returns whatever the base class
            // returns.
            return 1;
        }

        @Override
        public int onNewMsgs(final MsgEntity[] entities, boolean hasMore, int currentState)
                throws RemoteException {
            // If any entity in the batch has the current user's id, the whole batch is kept from
            // the channel, not just that entity.
            boolean isSent = false;
            long userid = UserPrefs.getValidUserId();
            for (MsgEntity msgEntity : entities) {
                if (msgEntity.uid == userid) {
                    isSent = true;
                    break;
                }
            }
            if (DebugLog.DEBUG) {
                DebugLog.debug("onPushMessage", " 是否本人发送 isSentByMe =  " + isSent);
            }

            if (!isSent) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        for (com.zaltatro.android.app.remixflutter.channel.proto.Message.MessageInfo msgInfo
                                : MsgProtoConverter.toMessageInfos(entities)) {
                            ChannelManager.getInstance().sendMessage(msgInfo);
                        }
                    }
                });
            }

            // Forwarding to the channel above runs even after the activity is gone. Only the
            // handler messages need the activity, and 0 is returned when it has been collected.
            MediaActivity activity = activityRef.get();
            if (activity == null) {
                return 0;
            }

            if (entities.length > 0) {
                // arg1 is 0 when checkState(2, currentState) holds, and 1 otherwise.
                int head = checkState(2, currentState) ? 0 : 1;
                // The same array goes out as message 64 and as 66. An empty batch sends neither,
                // but still returns 1.
                Message message = new Message();
                message.what = 64;
                message.obj = entities;
                message.arg1 = head;
                activity.uiHandler.sendMessage(message);
                activity.uiHandler.obtainMessage(66, entities).sendToTarget();
            }
            return 1;
        }

        @Override
        public void onEchoMsg(String[] groupIds)
                throws RemoteException {
            super.onEchoMsg(groupIds);
            // Every group id with an echo message is added to the cache.
            for (String groupId : groupIds) {
                if (DebugLog.DEBUG) {
                    DebugLog.info("tomwu_kuqun", "MediaActivity, Has echo msg in group@" + groupId);
                }
                EchoGroupCache.getInstance().addId(groupId);
            }
        }

        @Override
        public void onMultiList(MsgMultiListEntity msgMultiListEntity)
                throws RemoteException {
            super.onMultiList(msgMultiListEntity);
            MediaActivity activity = activityRef.get();
            if (msgMultiListEntity != null && msgMultiListEntity.msgLists != null && msgMultiListEntity.msgLists
                    .size() > 0) {
                MsgEntity[] entities = new MsgEntity[msgMultiListEntity.msgLists.size()];
                for (int i = 0; i < entities.length; i++) {
                    // Only the first entity of each list is taken.
                    entities[i] = msgMultiListEntity.msgLists.get(i)[0];
                }
            }
        }

    }

    /**
     * Holds the activity weakly. Each FM callback does nothing once the activity is collected.
     */
    private static class FmPlayStateListener extends PlayerEventAdapter {

        private WeakReference<MediaActivity> activityRef;

        public FmPlayStateListener(MediaActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        private void sendUpdateStateMsg(MediaActivity activity, int fmPlayStateCode) {
            if (DebugLog.DEBUG) {
                DebugLog.debug("kelplog KGFmPlayStateListener", "sendUpdateStateMsg --- fmPlayStateCode:"
                        + fmPlayStateCode);
            }
            // Pending -1 messages are dropped first, so only the latest state inside the 10 ms
            // window arrives. For example, buffering and then play within 10 ms delivers only the
            // play code.
            activity.handler.removeMessages(-1);
            activity.handler.sendMessageDelayed(activity.handler
                    .obtainMessage(-1, fmPlayStateCode, 0), 10L);
        }

        @Override
        public void onFmPlay() throws RemoteException {
            MediaActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // The time point is recorded before the state message is queued.
            ApmReporter2.getInstance().recordTimePoint(ApmDataEnum.APM_ENITER_FM_PLAY, -2L);
            sendUpdateStateMsg(activity, 13142);
        }

        @Override
        public void onFmPrepared() throws RemoteException {
            MediaActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            sendUpdateStateMsg(activity, 13143);
        }

        @Override
        public void onFmBuffering() throws RemoteException {
            MediaActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            sendUpdateStateMsg(activity, 13140);
        }

        @Override
        public void onFmPause() throws RemoteException {
            MediaActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // A pause is reported only when the playback service is not initialized, or when
            // neither kuqun playback nor the audio player is in use. onFmStop uses the same rule.
            if ((!PlaybackServiceUtil.isInitialized()) || ((!PlaybackServiceUtil.isKuqunPlaying()) &&
                    (!PlaybackServiceUtil
                    .isCurrentUseAudioPlayer()))) {
                sendUpdateStateMsg(activity, 13144);
            }
        }

        @Override
        public void onFmProgress(int playtime, int mode) throws RemoteException {
            MediaActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            sendUpdateStateMsg(activity, 13145);
        }

        @Override
        public void onFmStop() throws RemoteException {
            MediaActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            if ((!PlaybackServiceUtil.isInitialized()) || ((!PlaybackServiceUtil.isKuqunPlaying()) &&
                    (!PlaybackServiceUtil
                    .isCurrentUseAudioPlayer()))) {
                sendUpdateStateMsg(activity, 13141);
            }
        }
    }

    private class MediaHandler extends SafeHandler {
        /**
         * firstRun starts true.
         */
        private boolean firstRun = true;

        public MediaHandler(Looper looper) {
            super(looper);
        }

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
                            NetworkUtils.checkNetwork(KGApplication.getContext());
                            boolean mobileConnected = mobileNetwork != null && mobileNetwork.isConnected();
                            boolean wifiConnected = wifiNetwork != null && wifiNetwork.isConnected();
                            boolean networkAvailable = mobileConnected || wifiConnected;
                            com.zaltatro.common.datacollect.DataCollector.getEventCollector()
                                    .collect(com.zaltatro.common.datacollect.vo.NetworkStateVo.of(networkAvailable));
                            EventBus.getDefault().post(new com.zaltatro.common.network.event.NetworkChangeEvent(mobileConnected, wifiConnected));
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
                                com.zaltatro.framework.service.ipc.client.stat.PlaybackIpcClient.getInstance().setEnabled(false);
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
                    com.zaltatro.android.advertise.AdvertiseManager.getInstance().load(KGCommonApplication.getContext());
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
                    com.zaltatro.android.kuqun.KuqunUtils.checkCacheExpiry();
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
                    String downloadPath = AudioEffectPreferences.getInstance().getDownloadPath();
                    // This runs only on API 19 and later, and only until the storage check status
                    // reads "STATUS_CHECKED".
                    if (Build.VERSION.SDK_INT >= 19 && !AudioEffectPreferences.getInstance()
                            .getStorageCheckStatus().equals("STATUS_CHECKED")) {
                        ArrayList storageRoots = com.zaltatro.common.scan.ScanManager.getStoragePaths();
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
                                    && AudioEffectPreferences.getInstance().isCustomDownloadPath()) {
                                AudioEffectPreferences.getInstance().setCustomDownloadPath(false);
                                AudioEffectPreferences.getInstance().setDownloadPath((String) storageRoots.get(i)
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
                        com.zaltatro.common.network.NetworkManager httpClient = com.zaltatro.common.network.NetworkManager.getInstance();
                        try {
                            // The request runs synchronously on this handler's thread. If it
                            // fails, the error is logged and the unfilled response still decides
                            // whether the tips dialog shows.
                            httpClient.request(requestPackage, (com.zaltatro.common.network.protocol.ResponseHandler) responsePackage);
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
                            && !DateUtils.isToday(AudioEffectPreferences.getInstance().getSkinPreRequestTime())) {
                        // If the stored content is not a number, the id stays 0.
                        int skinId = 0;
                        try {
                            skinId = Integer.parseInt(com.zaltatro.common.skinpro.utils.SkinUtils.readContent(com.zaltatro.common.skinpro.utils.SkinUtils.getSkinIdPath()));
                        } catch (NumberFormatException e) {
                        }
                        // The request time is stored before the task runs, so a failing request is
                        // not retried the same day.
                        AudioEffectPreferences.getInstance().setSkinPreRequestTime(System.currentTimeMillis());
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
                            .setSvar1(AudioEffectPreferences.getInstance().isFeatureSwitchOn() ? "开" : "关"));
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
                            com.zaltatro.android.setting.util.CacheCleaner.cleanImageCache(MediaActivity.this.getActivity());
                            com.zaltatro.android.setting.util.CacheCleaner.clearWebCache(MediaActivity.this.getActivity());
                            com.zaltatro.android.setting.util.CacheCleaner.cleanLyricCache();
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
                    com.zaltatro.android.useraccount.AccountUtils.refreshUserInfo(true);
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
                    MediaActivity.this.runDeferredTask();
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
                                    int type = ConfigManager.getInstance().getInt(com.zaltatro.android.app.config.AppConfigKeys.AD_MSG_SWITCH);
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
                        String installFail = com.zaltatro.common.utils.KeyValueStore.getStore(KGCommonApplication.getContext())
                                .getString("installfail");
                        com.zaltatro.common.libloader.NativeLibLoader.load(KGCommonApplication.getContext(),
                                com.zaltatro.common.libloader.NativeLibName.LIB_APKPATCHLIBRARY);
                        if ("false".equals(installFail)) {
                            com.zaltatro.common.utils.KeyValueStore.getStore(KGCommonApplication.getContext())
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
                                            com.zaltatro.common.utils.KeyValueStore.getStore(KGCommonApplication.getContext())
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
    /**
     * Held weakly so this static field does not keep a finished activity in memory. The popup
     * managers receive it to reach the activity.
     */
    public static WeakReference<MediaActivity> weakReference;
    private com.zaltatro.android.msgcenter.utils.MsgHelper msgHelper;
    private final int defaultCode;
    private final int startCode;
    private final int resultCode;
    private final int baseCode;
    private final int initCode;
    private AppStateHelper stateHelper;
    /**
     * Static but weak, so holding it does not keep a destroyed activity in memory. get() can
     * return null once the activity is collected, so callers check before use.
     */
    public static WeakReference<MediaActivity> instanceRef;

    // Receives the playback, alarm and mini-app broadcasts that the player sends.
    private class PlaybackReceiver extends BroadcastReceiver {
        /**
         * One filter carries every action, and the receiver sees only the actions listed here. A
         * new player broadcast has no effect on this activity until its action is added.
         */
        public void registerActions() {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.zaltatro.android.music.startbuffer");
            filter.addAction("com.zaltatro.android.music.playbackcomplete");
            filter.addAction("com.zaltatro.android.music.playstatechanged");
            filter.addAction("com.zaltatro.android.music.metachanged");
            filter.addAction("com.zaltatro.android.music.listen_part_changed");
            filter.addAction("com.zaltatro.android.music.ad_mode_changed");
            filter.addAction("com.zaltatro.android.music.nextsong");
            filter.addAction("com.zaltatro.android.music.playbackend");
            filter.addAction("com.zaltatro.android.music.avatarchanged");
            filter.addAction("com.zaltatro.android.music.queuechanged");
            filter.addAction("com.zaltatro.android.play_buffering");
            filter.addAction("com.zaltatro.android.buffering_resume_play");
            filter.addAction("com.zaltatro.android.cancel_buffering");
            filter.addAction("com.zaltatro.android.reload_queue");
            filter.addAction("com.zaltatro.android.action.playback_service_initialized");
            filter.addAction("com.zaltatro.android.action.show_offline_dialog");
            // An action matches only when it is identical to the sender's string, so these
            // unprefixed names stay exactly as written. Renaming one on either side silently stops
            // delivery.
            filter.addAction("music_alarm_stop_action");
            filter.addAction("music_alarm_click_next_after_timing");
            filter.addAction("com.zaltatro.android.action.traffic.protection");
            filter.addAction("com.zaltatro.android.turn_on_loading_radio_mode");
            filter.addAction("com.zaltatro.android.turn_off_loading_radio_mode");
            filter.addAction("com.zaltatro.recovery.playing.bar.album");
            filter.addAction("com.zaltatro.android.update_fav_btn_state");
            filter.addAction("music_alarm_refresh_progressbar");
            filter.addAction("com.zaltatro.android.update_audio_list");
            filter.addAction("com.zaltatro.android.music.meta.had.changed");
            filter.addAction("com.zaltatro.android.music.musicservicecommand.calcu_music_hash_finish");
            filter.addAction("com.zaltatro.android.action.notify_refresh_climax_point_again");
            filter.addAction("com.zaltatro.android.action.network_has_ready");
            filter.addAction("com.zaltatro.android.play_queue_cycle");
            filter.addAction("com.zaltatro.android.intercept_cycle");
            filter.addAction("com.zaltatro.android.use_coupon_failed");
            filter.addAction("com.zaltatro.android.action.action_mini_app_add_play_queue");
            filter.addAction("com.zaltatro.android.action.action_mini_app_insert_play_queue");

            // Collect and uncollect actions are registered in pairs for each item type, so both
            // directions of a change reach this receiver.
            filter.addAction("com.zaltatro.android.action.action_mini_collect_music");
            filter.addAction("com.zaltatro.android.action.action_mini_uncollect_music");
            filter.addAction("com.zaltatro.android.action.action_mini_collect_music_sheet");
            filter.addAction("com.zaltatro.android.action.action_mini_uncollect_music_sheet");
            filter.addAction("com.zaltatro.android.action.action_mini_collect_album");
            filter.addAction("com.zaltatro.android.action.action_mini_uncollect_album");
            filter.addAction("com.zaltatro.android.action.action_mini_collect_mv");
            filter.addAction("com.zaltatro.android.action.action_mini_uncollect_mv");
            filter.addAction("com.zaltatro.android.action.action_mini_open_vip_h5");
            filter.addAction("com.zaltatro.android.action.action_mini_open_pay_album_h5");
            filter.addAction("com.zaltatro.android.action.action_mini_open_entrance");
            filter.addAction("com.zaltatro.android.action.action_mini_open_player");
            BroadcastHelper.registerReceiver(this, filter);
        }

        /**
         * Removes the registration made in registerActions, through the same helper and the same
         * receiver object.
         */
        public void unregister() {
            BroadcastHelper.unregisterReceiver(this);
        }

        @Override
        public void onReceive(Context context, Intent intent1) {
            Intent intent = intent1;
            String action = intent.getAction();
            if (DebugLog.isDebug) {
                DebugLog.debug("TEST", "media,action:" + action);
            }
            // There is no return here. After the startup helper is notified, flow goes on to the
            // FM check. If the FM player is not in use, it reaches the empty branch for the same
            // action further down, so it matches nothing else.
            if ("com.zaltatro.android.action.playback_service_initialized".equals(action)) {
                startupHelper.onServiceInitialized();
            } else if ("com.zaltatro.android.action.show_offline_dialog".equals(action)) {
                // The offline dialog is shown only while in the foreground and connected, and only
                // if DisplayUtils allows it.
                if (!isInBackground()) {
                    if (NetworkUtils.isNetworkConnected(MediaActivity.this) &&
                            DisplayUtils.shouldShowOfflineDialog(MediaActivity.this)) {
                        DisplayUtils.showOfflineDialog(MediaActivity.this);
                    }
                }
                return;
            } else if ("music_alarm_stop_action".equals(action)
                    || "music_alarm_click_next_after_timing".equals(action)
                    ) {
                // The selected position is read before being reset to -1, so the trace below
                // records the choice that just ended.
                int selectedPosition = EnvManager.getMusicAlarmSelectedPosition();
                EnvManager.setMusicAlarmSelectedPosition(-1);
                MusicAlarmProxy.getInstance().cancel();
                if (sleepCountdownDialog != null && sleepCountdownDialog.isShowing()) {
                    sleepCountdownDialog.dismiss();
                }
                // showToast defaults to true and passive defaults to false. A passive stop only
                // shows the cancel message and sends no trace.
                if (IntentExtras.getBoolean(intent, "showToast", true)) {
                    if (IntentExtras.getBoolean(intent, "passive", false)) {
                        ToastUtils.showShort(appContext, "定时功能已取消");
                    } else {
                        ToastUtils.showShort(appContext, "定时结束，已停止播放");
                        EasyTraceTask traceTask = new EasyTraceTask(
                                EasyTraceKeys.SLEEP_TIMER_STOP_PLAY);
                        // svar2 is "flag,minutes". The duration is in milliseconds and the integer
                        // division truncates. For example, 1,800,000 ms gives 30 and 90,000 ms
                        // gives 1.
                        traceTask.setSvar2((selectedPosition == 5 ? 1 : 0)
                                + ","
                                + (int) (EnvManager.getMusicAlarmDuration() / 60 / 1000));
                        traceTask.setAbsSvar3(String.valueOf(0));
                        traceTask.setSvar1(PreferenceManager2.getInstance().isTimingFlagOn() ? "1" : "0");
                        StatisticsReporter.report(traceTask);
                    }
                }
                return;
            } else if ("com.zaltatro.android.action.traffic.protection".equals(action)) {
                // Traffic protection dialogs are shown only while the activity is not in the
                // background.
                if (!isInBackground()) {
                    if (intent.getExtras() != null) {
                        String from = intent.getStringExtra("from");
                        // The running-radio case returns even when the dialog is not shown, so it
                        // never falls through to the generic traffic dialog below. The bpm falls
                        // back to the default from preferences.
                        if (!StringUtils.isEmpty(from) && from.equals("running_radio") && PlaybackServiceUtil.isRunnerRunning()) {
                            final int bpm = intent.getIntExtra("bpm", PreferenceManager2.getInstance().getDefaultBpm());
                            if (DisplayUtils.shouldShowTrafficProtection(MediaActivity.this)) {
                                // The inner broadcast is sent before the dialog opens, so
                                // listeners are notified even if the dialog is dismissed without a
                                // click.
                                BroadcastHelper.sendInnerBroadcast(new Intent("com.zaltatro.android.action.traffic.protection.miniapp"));
                                DisplayUtils.showTrafficProtectionDialog(MediaActivity.this, "继续播放", new View.OnClickListener() {
                                    public void onClickImpl(View v) {
                                        PlaybackServiceUtil.startRunnerRadioService(true, bpm);
                                    }

                                    @Override
                                    public void onClick(View v) {
                                        // Data collection is wrapped so that any Throwable from it
                                        // cannot stop the click action from running.
                                        try {
                                            DataCollector.getInstance().onClick(v);
                                        } catch (Throwable ignored) {
                                        }
                                        onClickImpl(v);
                                    }
                                });
                            }
                            return;
                        }
                    }
                    if (DisplayUtils.shouldShowTrafficProtection(MediaActivity.this)) {
                        BroadcastHelper.sendInnerBroadcast(new Intent("com.zaltatro.android.action.traffic.protection.miniapp"));
                        DisplayUtils.showTrafficProtectionDialog(MediaActivity.this, "继续播放", new View.OnClickListener() {
                            public void onClickImpl(View v) {
                                // Without a network the click does nothing and the dialog's action
                                // is lost.
                                if (!NetworkUtils.isNetworkAvailable(appContext)) {
                                    return;
                                }
                                // In buffering state, KG FM is restarted instead of re-downloading
                                // the current song.
                                if (playingBar != null && playingBar.isBufferingState()) {
                                    KGFmPlaybackServiceUtil.playKGFm();
                                } else {
                                    /**
                                     * 重新下载当前播放的音乐 并继续播放
                                     */
                                    PlaybackServiceUtil.retryDownloadAndPlayMusic();
                                    /**
                                     * 继续播放音乐
                                     */
                                    PlaybackServiceUtil.play();
                                    // The lyric state is reset and refresh is restarted only after
                                    // play, so the lyrics start again from the first row for the
                                    // re-downloaded track.
                                    LyricManager.getInstance().reset();
                                    PlaybackServiceUtil.resetLyricRowIndex();
                                    LyricRefreshHandle.getInstance().resetRefresh();
                                    LyricRefreshHandle.getInstance().startRefresh();
                                    /**
                                     * 同步播放进度条
                                     */
                                    if (playingBar != null) {
                                        playingBar.syncPosition(false);
                                    }
                                }
                            }

                            @Override
                            public void onClick(View v) {
                                try {
                                    DataCollector.getInstance().onClick(v);
                                } catch (Throwable ignored) {
                                }
                                onClickImpl(v);
                            }
                        });
                    }
                }
                return;
            } else if ("com.zaltatro.recovery.playing.bar.album".equals(action)) {
                // Album recovery needs the playing bar; without it the action is dropped.
                if (playingBar == null) {
                    return;
                }
                boolean bufferingState = playingBar.isBufferingState();
                if (KGFmPlaybackServiceUtil.isCurrentUseKGFmPlayer() || bufferingState) {
                    RadioEntry entry = FmModule.getCurrentRadio();
                    if (entry != null) {
                        playingBar.setLyricData(entry.getImageUrl(), true, false);
                    }
                }
                if (PlaybackServiceUtil.isKuqunPlaying() || bufferingState || KuqunMemberHelper.isMemberMode()) {
                    playingBar.getLiveController().setPlaying(true);
                    playingBar.playSong(PlaybackServiceUtil.getKuqunUrl());
                }
                return;
            }

            // Only the actions handled above are processed while the KG FM player is in use. Every
            // action from here on is dropped in that case, so a new action that must always be
            // handled has to be placed above this check.
            if (KGFmPlaybackServiceUtil.isCurrentUseKGFmPlayer()) {
                return;
            }
            if (DebugLog.isDebug) {
                DebugLog.debug("TEST", "media,action:" + action + "isUsingFM false");
            }

            if ("com.zaltatro.android.music.playstatechanged".equals(action)) {
                // Play-state handling needs the playing bar; without it nothing is updated.
                if (playingBar == null) {
                    return;
                }
                com.zaltatro.android.mv.download.MvManager.getInstance().onPlayStateChanged();
                PlaybackStatistics.setPlaying(PlaybackServiceUtil.isPlaying());
                // There are three cases: buffering refreshes the avatar and theme before starting
                // playback, radio state updates channels and live mode, and anything else just
                // starts playback.
                if (playingBar.isBufferingState()) {
                    BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.music.musicservicecommand.change_avatar"));
                    additionalUiController.refresh();
                    additionalUiController.setThemeColor(SkinManager.getThemeColor(appContext));
                    additionalUi.refreshAvatar();
                    playingBar.startPlayback(true, PlaybackServiceUtil.isPlayChannelMusic());
                } else if (playingBar.isRadioState()) {
                    additionalUiController.setMode(0);
                    additionalUiController.setChannel(0);
                    additionalUiController.update();
                    if (KuqunMemberHelper.isMemberMode()) {
                        boolean liveMode;
                        if (additionalUiController.isLiveMode()) {
                            liveMode = true;
                        } else {
                            liveMode = false;
                        }
                        additionalUiController.setLiveMode(liveMode, true);
                    }
                    // When live status is new but nothing plays, the bar shows the default album
                    // art, its action button is disabled, and event 304 is posted.
                    if (!PlaybackServiceUtil.isPlaying() && PlaybackServiceUtil.getKuqunMemberNewLiveStatus()) {
                        playingBar.resetAlbumArt(appContext.getResources().getDrawable(com.zaltatro.common.R.drawable.skin_kg_ic_playing_bar_play_default));
                        playingBar.setActionButtonEnabled(false);
                        EventBus.getDefault().post(new PlayBarEvent2(304, null));
                    } else {
                        playingBar.refreshPlayButton();
                    }
                } else {
                    playingBar.startPlayback(true, PlaybackServiceUtil.isPlayChannelMusic());
                }
                additionalUiController.refreshState();
                playingBar.seekPlayback(1L);
                // The deferred task runs only once, on the first play-state change that finds
                // playback running. It is cleared so a later change cannot run it again.
                if (PlaybackServiceUtil.isPlaying() && deferredRunnable != null) {
                    deferredRunnable.run();
                    deferredRunnable = null;
                }
                // The background channel follows the current song only when channels are enabled
                // and neither channel music nor the KG FM player is playing.
                if (additionalUiController.isChannelEnabled() && !PlaybackServiceUtil.isPlayChannelMusic() && !KGFmPlaybackServiceUtil.isCurrentUseKGFmPlayer()) {
                    int channelId = additionalUiController.getChannel(PlaybackServiceUtil.getCurrentHashvalue());
                    additionalUiController.setChannel(channelId);
                    additionalUiController.update();
                }
                PlaybackPositionManager.getInstance().release();
                NewSongPopupHelper.onPlayChanged();
            } else if ("com.zaltatro.android.music.playbackcomplete".equals(action)) {
                if (playingBar == null) {
                    return;
                }
                // While a refresh is pending, the play button is left as it is on playback
                // completion.
                if (!hasPendingRefresh) {
                    playingBar.refreshPlayButton();
                }
            } else if ("com.zaltatro.android.music.ad_mode_changed".equals(action)) {
                if (playingBar != null) {
                    playingBar.refreshAudioAd();
                }
            } else if ("com.zaltatro.android.music.listen_part_changed".equals(action)) {
                if (playingBar != null) {
                    //播放状态刷新
                    playingBar.onPlayStatusChanged();
                    if (LimitedFreeUtil.isRefreshIntent(intent)) {
                        playingBar.onStateRefresh();
                    }
                }
                if (playingBar != null) {
                    playingBar.refreshAudioAd();
                }
            } else if ("com.zaltatro.android.music.metachanged".equals(action)) {
                // && binds tighter than ||. The personal FM flags are cleared when neither
                // personal FM nor NetMusicChecker is active, or whenever the KG FM player is in
                // use.
                if (!MyMusicHelper.isPersonalFmPlaying() && !NetMusicChecker.isActive()
                        || KGFmPlaybackServiceUtil.isCurrentUseKGFmPlayer()) {
                    UserPrefs.setPersonalFmPlaying(false);
                    UserPrefs.setPersonalFmLoaded(false);
                }
                MiddlePageManager.getInstance().refresh();

                /*
                 * 统计日推歌曲播放次数
                 */
                String songSource = PlaybackServiceUtil
                        .getSongSource();
                if (songSource != null && songSource.contains("每日歌曲推荐")) {
                    DailyBillPlaySongCounter.getInstance().count(
                            PlaybackServiceUtil.getHashvalue());
                }

                if (RecommendUtil.isRecommendSource(PlaybackServiceUtil.getSongSource())) {
                    DailyBillsPreference.getInstance().saveLastActiveRecommendTime();
                }
                PersonalFmPreloader.getInstance().preload((Context) MediaActivity.this);
                PlayerCountHelper.getInstance().setNeedReport(false);
                // The EQ and the mode toggle run on the background executor, so they may finish
                // after the UI updates below.
                BackgroundExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        applyEqForCurrentSong(true);
                        PlaybackStateRestorer.getInstance()
                                .toggleModes();
                    }
                });
                // The steps above run even without a playing bar. Everything below needs it.
                if (playingBar == null) {
                    return;
                }
                playingBar.refreshSharePanel();
                // The live stream is restarted only when it is stopped, using the current kuqun
                // url as both the controller url and the played song.
                if ((PlaybackServiceUtil.isKuqunPlaying() || playingBar.isRadioState()) && playingBar.getLiveController().isStopped()) {
                    playingBar.getLiveController().setPlaying(true);
                    String liveUrl = PlaybackServiceUtil.getKuqunUrl();
                    playingBar.getLiveController().setUrl(liveUrl);
                    playingBar.playSong(liveUrl);
                }
                playingBar.refreshPlayButton();

                String display = IntentExtras.getString(intent, "display");
                IntentExtras.getString(intent, "artist");
                IntentExtras.getString(intent, "track");

                KGMusicWrapper wrapper = PlaybackServiceUtil.getCurKGMusicWrapper();
                if (wrapper != null) {
                    playingBar.setMixSongId(wrapper.getMixSongId());
                }
                // One play trace is sent per play id. The svar1 field falls back to "主动播放" when
                // there is no primary token. The tokens are cleared after reporting, so the next
                // song falls back again unless a new token is stored.
                if (lastRecordTime != PlaybackServiceUtil.getCurrentPlayId() && wrapper != null && PlaybackServiceUtil.getCurrentKGMusic() != null) {
                    RemixTraceTask task = new RemixTraceTask(RemixStatEvent.PLAY_SONG);
                    if (SignTokenStore.getInstance().getPrimaryToken() == null) {
                        task.svar1 = "主动播放";
                    } else {
                        task.svar1 = SignTokenStore.getInstance().getPrimaryToken();
                    }
                    task.special_id = SignTokenStore.getInstance().getSecondaryToken();
                    task.fo = wrapper.getKGMusic().getSourcePath();
                    task.mixsongid = String.valueOf(PlaybackServiceUtil.getCurrentKGMusic().getMixSongId());
                    task.hash = PlaybackServiceUtil.getCurrentKGMusic().getHashValue();
                    task.sty = "1";
                    DataReporter.reportTrace(task);
                    SignTokenStore.getInstance().clearTokens();
                }
                // This is updated even when no trace was sent, for example when the wrapper was
                // null. A later metachanged for the same play id therefore reports nothing.
                lastRecordTime = PlaybackServiceUtil.getCurrentPlayId();
                playingBar.onMusicWrapperChanged(wrapper);
                // In kuqun member mode, the title and playback state of the bar are not touched
                // here.
                if (!KuqunMemberHelper.isMemberMode()) {
                    // With no display name, the bar takes its title itself. Otherwise the display
                    // name is shown for the current play id.
                    if (TextUtils.isEmpty(display)) {
                        playingBar.startPlayback(true, PlaybackServiceUtil.isPlayChannelMusic());
                    } else {
                        playingBar.startPlayback(false, PlaybackServiceUtil.isPlayChannelMusic());
                        playingBar.updateTitleWithName(PlaybackServiceUtil.getCurrentPlayId(), display);
                    }
                }
                // The bar is made visible only when the delegate has one and it is hidden, and a
                // FlagHolder(true) event announces that.
                if (getDelegate().hasPlayingBar() && !playingBar.isPlayingBarVisible()) {
                    playingBar.setPlayingBarVisible(true);
                    EventBus.getDefault().post(new FlagHolder(true));
                }
                playingBar.setProgress2(0);
                PlaybackPositionManager.getInstance().onMetaChanged();
                // The climax point is reset only when it is set, so the bar is not updated for
                // every song.
                if (ClimaxPointHolder.climaxPoint != 0.0f) {
                    ClimaxPointHolder.climaxPoint = 0.0f;
                    playingBar.setClimaxPoint(0);
                }
                if (PlaybackServiceUtil.isInitialized() && PlaybackServiceUtil.isNetPlay()) {
                    playingBar.setSecondaryProgress2(0);
                }
                // Event 307 is posted only for initialized, non-kuqun, non-radio playback.
                if (PlaybackServiceUtil.isInitialized() && !PlaybackServiceUtil.isKuqunPlaying() && !playingBar.isRadioState()) {
                    EventBus.getDefault().post(new PlayBarEvent2(307, null));
                }
                // In radio state, everything below is skipped: the channel refresh, the personal
                // FM queue handling, refreshQueueState and the new-song popup.
                if (playingBar.isRadioState()) {
                    additionalUiController.setChannel(0);
                    return;
                }
                if (additionalUiController.isChannelEnabled() && !PlaybackServiceUtil.isPlayChannelMusic() && !KGFmPlaybackServiceUtil.isCurrentUseKGFmPlayer()) {
                    int bgChannel = additionalUiController.getChannel(PlaybackServiceUtil.getCurrentHashvalue());
                    additionalUiController.setChannel(bgChannel);
                    additionalUiController.update();
                } else {
                    additionalUiController.refresh();
                }
                // The personal FM cache gets at most three songs, starting at the current
                // position. For example, with playPos 5 and 7 wrappers only positions 5 and 6 are
                // saved, so 2 songs. When addInfo is set, the con infos are collected in step with
                // the songs, one per song in the same order.
                if (MyMusicHelper.isPersonalFmPlaying()
                        && !KGFmPlaybackServiceUtil.isCurrentUseKGFmPlayer()) {
                    PlaybackServiceUtil.setPersonalFmQueue(true);
                    MiddlePageManager.getInstance().resetQueue();
                    MiddlePageManager.getInstance().setPlayPos(
                            PlaybackServiceUtil.getPlayPos());
                    KGMusicWrapper[] wrappers = PlaybackServiceUtil.getQueueWrapper();
                    int playPos = PlaybackServiceUtil.getPlayPos();
                    ArrayList<KGSong> songs = new ArrayList<KGSong>();
                    ArrayList<MusicConInfo> infos = new ArrayList<MusicConInfo>();
                    boolean addInfo = AudioEffectPreferences.getInstance()
                            .getPersonalFmMode() == 1282;
                    // With an empty queue or a negative position, nothing is saved, and the
                    // previous cache contents are left as they are.
                    if (wrappers.length > 0 && playPos >= 0) {
                        int size = 0;
                        for (int i = playPos; i < wrappers.length
                                && size < 3; i++, size++) {
                            songs.add(wrappers[i].getKGMusic()
                                    .toKGSong());
                            if (addInfo) {
                                infos.add(PlaybackServiceUtil
                                        .getMusicConInfo(wrappers[i]
                                                .getHashValue()));
                            }
                        }
                        PersonalFmCache.saveNextSongs(songs);
                        if (addInfo) {
                            PersonalFmCache
                                    .saveMusicInfo(infos);
                        }
                    }
                } else if (!NetMusicChecker.isActive()) {
                    PlaybackServiceUtil.setPersonalFmQueue(false);
                } else {
                    PlaybackServiceUtil.setPersonalFmQueue(true);
                }
                if (playingBar != null) playingBar.refreshQueueState();
                NewSongPopupHelper.onPlayChanged();
            } else if ("com.zaltatro.android.music.meta.had.changed".equals(action)
                    || "com.zaltatro.android.action.notify_refresh_climax_point_again".equals(action)) {
                if (DebugLog.isDebug) {
                    DebugLog.trace("AudioClimaxPresenter", "action: " + action);
                }
                foreground = true;
                // The hash is cleared here. The calc_music_hash_finish action sets it again.
                getPlayerAdapter().setHash(null);
                refreshCarModeState();
            } else if ("com.zaltatro.android.music.musicservicecommand.calcu_music_hash_finish".equals(action)) {
                foreground = true;
                getPlayerAdapter().setHash(intent.getStringExtra("hash"));
                // The car mode state is refreshed only once both the calculation and the request
                // are finished. Otherwise a later completion is expected to trigger it.
                if (!getPlayerAdapter().isCalculating() && !getPlayerAdapter().isRequesting()) {
                    if (DebugLog.isDebug) {
                        DebugLog.trace("AudioClimaxPresenter", "calculate_music_finish_action");
                    }
                    refreshCarModeState();
                }
            } else if ("com.zaltatro.android.music.nextsong".equals(action)) {
                if (additionalUiController != null) {
                    additionalUiController.setChannels(null);
                    additionalUiController.refresh();
                }
            } else if ("com.zaltatro.android.reload_queue".equals(action)) {
                bootHelper.reloadQueue();
                if (adController != null) adController.onReload();
            } else if ("com.zaltatro.android.music.playbackend".equals(action)) {
                if (playingBar == null) {
                    return;
                }
                // The progress is reset and live is marked stopped unless kuqun is playing, live
                // is running and the bar is in radio state, all three at once.
                if (!PlaybackServiceUtil.isKuqunPlaying() || playingBar.getLiveController().isStopped() || !playingBar.isRadioState()) {
                    playingBar.getLiveController().setStopped(true);
                    playingBar.resetProgress();
                }
            } else if ("com.zaltatro.android.music.avatarchanged".equals(action)) {
                // Avatar changes are dropped when there is no additional UI.
                if (additionalUi == null) {
                    return;
                }
                // 头像发生了变化
                String barAvatar = IntentExtras.getString(intent, "bar_avatar");
                if (DebugLog.isDebug) {
                    String hash = IntentExtras.getString(intent, "hash");
                    String curHash = PlaybackServiceUtil.getPlayingHashvalue();
                    DebugLog.debug(TAG, "onReceive: notifyAvatarChanged hash=" + hash + " curHashvalue=" + curHash + " avatarPath=" + barAvatar);
                }
                additionalUi.onAvatarChanged(barAvatar);
                // The download APM extra is optional and is dispatched only when present.
                AvatarDownloadApm.AvatarApm download = (AvatarDownloadApm.AvatarApm) intent.getParcelableExtra(
                        "download_apm");
                if (download != null) {
                    dispatchAvatar(download);
                }
            } else if ("com.zaltatro.android.music.startbuffer".equals(action)) {
                if (DebugLog.isDebug) {
                    DebugLog.trace("playingBarBuffering", "KugouPlaybackService.START_BUFFER");
                }
                if (playingBar != null) {
                    playingBar.showBuffering();
                }
            } else if ("com.zaltatro.android.play_buffering".equals(action)) {
                if (DebugLog.isDebug) {
                    DebugLog.trace("playingBarBuffering", "KugouPlaybackService.PLAY_BUFFERING");
                }
                if (playingBar != null) {
                    playingBar.cancelRefresh();
                }
            } else if ("com.zaltatro.android.buffering_resume_play".equals(action)) {
                if (playingBar == null) {
                    return;
                }
                if (!playingBar.isBufferingState() && !playingBar.isRadioState()) {
                    if (DebugLog.isDebug) {
                        DebugLog.trace("playingBarBuffering", "KugouPlaybackService.BUFFERING_RESUME_PLAY");
                    }
                    playingBar.cancelRefresh();
                    TaskSysManager.getInstance().refreshTasks();
                }
            } else if ("com.zaltatro.android.cancel_buffering".equals(action)) {
                if (playingBar != null) {
                    playingBar.cancelRefresh();
                }
            } else if ("com.zaltatro.android.action.playback_service_initialized".equals(action)) {
                // handled at the top of onReceive
            } else if ("com.zaltatro.android.turn_on_loading_radio_mode".equals(action)) {
                if (playingBar != null) {
                    playingBar.onBufferingStart();
                }
            } else if ("com.zaltatro.android.turn_off_loading_radio_mode".equals(action)) {
                if (playingBar != null) {
                    playingBar.resetProgress();
                }
            } else if ("com.zaltatro.android.music.queuechanged".equals(action)) {
                if (playingBar == null) {
                    return;
                }
                additionalUiController.refresh();

                String display = IntentExtras.getString(intent, "display");
                IntentExtras.getString(intent, "artist");
                IntentExtras.getString(intent, "track");
                // Playback is restarted only when the bar is not buffering and the radio state and
                // member mode disagree, or when in radio state and member mode with no kuqun
                // playing.
                if (!playingBar.isBufferingState() &&
                        ((playingBar.isRadioState() && !KuqunMemberHelper.isMemberMode())
                        || (!playingBar.isRadioState() && KuqunMemberHelper.isMemberMode())
                        || (!PlaybackServiceUtil.isKuqunPlaying() && playingBar.isRadioState() && KuqunMemberHelper.isMemberMode()))) {
                    if (TextUtils.isEmpty(display)) {
                        playingBar.startPlayback(true, PlaybackServiceUtil.isPlayChannelMusic());
                    } else {
                        playingBar.startPlayback(false, PlaybackServiceUtil.isPlayChannelMusic());
                        playingBar.updateTitleWithName(PlaybackServiceUtil.getCurrentPlayId(), display);
                    }
                }

                // Removing before sending keeps at most one message 36 queued, so a burst of queue
                // changes is handled once.
                uiHandler.removeMessages(36);
                uiHandler.sendEmptyMessage(36);
                TaskSysManager.getInstance().onQueueChanged();

                ConnectInfoHelper.recordQueueChangedIfKGPlayOffline();
            } else if ("com.zaltatro.android.update_fav_btn_state".equals(action)
                    || "com.zaltatro.android.update_audio_list".equals(action)) {
                if (additionalUiController != null) {
                    String state = intent.getStringExtra("fav_raise");
                    // Changes raised from the queue or marked "*" do not refresh the additional
                    // UI.
                    if (QueueConstants.FAV_FROM_QUEUE.equals(state) || "*".equals(state))
                        return;
                    additionalUiController.refresh();
                }
            } else if ("music_alarm_refresh_progressbar".equals(action)) {
                if (playingBar != null) {
                    playingBar.syncPosition(false);
                }
            } else if (action.equals("com.zaltatro.android.action.network_has_ready")) {
                // The network popup is requested only if it may be shown now and is not already
                // up. Message 78 is coalesced like message 36.
                if (DisplayUtils.canShowNetworkPopup(getActivity())) {
                    bottomBar.setNetworkReady(true);
                    if (!bottomBar.isPopupShown()) {
                        uiHandler.removeMessages(78);
                        uiHandler.sendEmptyMessage(78);
                    }
                }
            } else if (action.equals("com.zaltatro.android.play_queue_cycle")) {
                if (MyMusicHelper.isPersonalFmPlaying() && !KGFmPlaybackServiceUtil.isCurrentUseKGFmPlayer()) {
                    ToastUtils.show(getActivity(), "因网络异常，已开始为你循环播放");
                }
            } else if (action.equals("com.zaltatro.android.intercept_cycle")) {
                // The prefetch event is posted and the fetching flag cleared before the toast. The
                // toast is skipped while the middle page is showing, and the cycle intercept is
                // reset in every case.
                MusicPreFetchEvent preFetchEvent = new MusicPreFetchEvent(279);
                preFetchEvent.selected = true;
                EventBus.getDefault().post(preFetchEvent);
                MiddlePageManager.getInstance().isFetching = false;
                if (!MiddlePageFragment.isShowing) {
                    ToastUtils.show(getActivity(), "正在获取歌曲，请稍候");
                }
                UserPrefs.resetCycleIntercept();
            } else if (action.equals("com.zaltatro.android.use_coupon_failed")) {
                if (DebugLog.isDebug) {
                    DebugLog.trace("dev-log", "使用券失败强制更新接口");
                }
                String id = IntentExtras.getString(intent, "couponID");
                TaskSysManager.getInstance().removeCoupon(id);
                TaskSysManager.getInstance().forceUpdate(true);
            } else if ("com.zaltatro.android.action.action_mini_app_add_play_queue".equals(action)) {
                if (DebugLog.isDebug) {
                    DebugLog.trace(TAG, "ACTION_MINI_APP_ADD_PLAY_QUEUE");
                }
                // A missing music list is ignored. Queue changes run on the background executor,
                // off the receiver's thread.
                final Bundle musicList = intent.getBundleExtra("music_list_data");
                if (musicList != null) {
                    BackgroundExecutor.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            playMiniMusic(musicList);
                        }
                    });
                }
            } else if ("com.zaltatro.android.action.action_mini_app_insert_play_queue".equals(action)) {
                if (DebugLog.isDebug) {
                    DebugLog.trace(TAG, "ACTION_MINI_APP_INSERT_PLAY_QUEUE");
                }
                final Bundle insertList = intent.getBundleExtra("music_list_data");
                if (insertList != null) {
                    final boolean isCopyList = intent.getBooleanExtra("is_copy_list", false);
                    BackgroundExecutor.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            // A copied list is converted from JSON and inserted directly. A null
                            // or empty list inserts nothing.
                            if (isCopyList) {
                                ArrayList jsonList = insertList.getParcelableArrayList("insert_lists");
                                if (jsonList != null && jsonList.size() > 0) {
                                    KGMusic[] songs = SongJsonUtil.toKGMusics(jsonList);
                                    Initiator initiator = Initiator.create(4194304L);
                                    PlaybackServiceUtil.insertPlay(appContext,
                                            songs, false, initiator, getMusicFeesDelegate());
                                }
                            } else {
                                insertMiniMusic(insertList);
                            }
                        }
                    });
                }
            } else if ("com.zaltatro.android.action.action_mini_collect_music".equals(action)) {
                SongJsonUtil.collectMusic(intent, getMusicFeesDelegate());
            } else if ("com.zaltatro.android.action.action_mini_uncollect_music".equals(action)) {
                SongJsonUtil.uncollectMusic(intent);
            } else if ("com.zaltatro.android.action.action_mini_collect_music_sheet".equals(action)) {
                SongJsonUtil.collectMusicSheet(intent, getMusicFeesDelegate(), MediaActivity.this);
            } else if ("com.zaltatro.android.action.action_mini_uncollect_music_sheet".equals(action)) {
                SongJsonUtil.uncollectMusicSheet(intent, appContext);
            } else if ("com.zaltatro.android.action.action_mini_collect_album".equals(action)) {
                SongJsonUtil.collectAlbum(intent, getMusicFeesDelegate(), MediaActivity.this);
            } else if ("com.zaltatro.android.action.action_mini_uncollect_album".equals(action)) {
                SongJsonUtil.uncollectAlbum(intent, appContext);
            } else if ("com.zaltatro.android.action.action_mini_collect_mv".equals(action)) {
                SongJsonUtil.collectMv(appContext, intent);
            } else if ("com.zaltatro.android.action.action_mini_uncollect_mv".equals(action)) {
                SongJsonUtil.uncollectMv(intent);
            } else if ("com.zaltatro.android.action.action_mini_open_vip_h5".equals(action)) {
                MiniAppUtil.openVipFromIntent(appContext, intent);
            } else if ("com.zaltatro.android.action.action_mini_open_pay_album_h5".equals(action)) {
                MiniAppUtil.handlePayAlbumIntent(MediaActivity.this, intent);
            } else if ("com.zaltatro.android.action.action_mini_open_entrance".equals(action)) {
                MiniAppUtil.openMiniAppEntrance(MediaActivity.this, intent);
            } else if ("com.zaltatro.android.action.action_mini_open_player".equals(action)) {
                // The player page is opened with the given data before launching fragment 2.
                Bundle data = intent.getBundleExtra("datas");
                openPlayerPage(data);
                FragmentLauncher.launch(2);
            }
        }
    }
    private MediaHandler backgroundHandlerTask;
    private final int REQUEST_RING;
    private final int REQUEST_SETTING;
    private BootHelper bootController;

	private class ActionReceiver extends BroadcastReceiver {
		private boolean firstSimEvent = true;

		public void registerActions() {
			// Builds the full action list each call. Registering twice without unregistering in
			// between would register this receiver twice.
			IntentFilter intentfilter = new IntentFilter();
			intentfilter.addAction("com.zaltatro.android.get_config_complete");
			intentfilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
			intentfilter.addAction("com.zaltatro.android.update_queue");
			intentfilter.addAction("com.zaltatro.android.action.kingcard_downgrade");
			intentfilter.addAction("com.zaltatro.android.song.change.name.success");
			intentfilter.addAction("com.zaltatro.android.show_forbidden_tips");
			intentfilter.addAction("com.zaltatro.android.action.audio_list_changed");
			intentfilter.addAction("com.zaltatro.android.action_sdcard_enough_space");
			intentfilter.addAction(KGIntent.SLEEP_MODE_DIALOG);
			intentfilter.addAction("com.zaltatro.android.no_network_toast.action");
			intentfilter.addAction("com.zaltatro.android.action.wifi.transfer.goto.local");
			intentfilter.addAction("com.zaltatro.android.action_unicom_proxy_tip");
			intentfilter.addAction("com.zaltatro.android.action_unicom_go_to_buy");
			intentfilter.addAction("com.zaltatro.android.action_unicom_traffic_dialog");
			intentfilter.addAction("com.zaltatro.android.action_singer_detail_open");
			intentfilter.addAction("com.zaltatro.android.action.ACTION_CHECK_KUGOU_UPDATE");
			intentfilter.addAction("android.intent.action.HEADSET_PLUG");
			intentfilter.addAction("com.zaltatro.android.user_logout");
			intentfilter.addAction("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED");
			intentfilter.addAction("com.zaltatro.android.action_play_gray_list_music");
			intentfilter.addAction("com.zaltatro.android.action_update_gray_list_music_display");
			intentfilter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
			intentfilter.addAction("android.kugou.fm.poll.newdatas");// 轮询
			intentfilter.addAction("android.kugou.fm.playdata.complete.init");// 数据完成后
			intentfilter.addAction("android.kugou.fm.playdata.complete.refresh");// 列表数据完成后
			intentfilter.addAction("android.intent.action.cloudmusic.success");
			intentfilter.addAction("android.intent.action.cloudmusic.failed");
			intentfilter.addAction("com.zaltatro.android.cloud_music_delete_success");
			intentfilter.addAction("com.zaltatro.android.add_net_fav_success");
			intentfilter.addAction("com.zaltatro.android.action.ACTION_DOWNLOAD_SONG_FINISH");
			intentfilter.addAction("com.zaltatro.android.mediatransfer.wifi_connect_success");
			intentfilter.addAction("om.kugou.android.action.ACTION_PLAYBACK_REMOVE_SONG");
			intentfilter.addAction("login_token_err");
			intentfilter.addAction("com.zaltatro.android.action.token_is_null");
			intentfilter.addAction("com.zaltatro.android.action.token_illegal");
			intentfilter.addAction("com.zaltatro.android.ACTION_BROADCAST_FILE_NOTIFY");
			intentfilter.addAction("com.zaltatro.android.OfflineManager.offline_finish");
			intentfilter.addAction("com.zaltatro.android.action.show_vip_speed_off_dialog");
			intentfilter.addAction("com.zaltatro.android.vip_bar_show");
			intentfilter.addAction("action_push_logout_dialog");
			intentfilter.addAction("action_go_to_vip");
			intentfilter.addAction("android.intent.action.ACTION_PLAYER_INSER_SECESS");
			intentfilter.addAction("android.intent.action.cloudmusic.fail.fav.outofspace");
			intentfilter.addAction("android.intent.action.cloudmusic.fail.song.outofspace");
			intentfilter.addAction("com.zaltatro.android.start_play_mv_fragment");
			intentfilter.addAction("com.zaltatro.android.start_ringtone_fragment");
			intentfilter.addAction("action_media_act_hide_splash_from_other_act");
			intentfilter.addAction("com.zaltatro.android.user_login_success");

			intentfilter.addAction("action_login_activity_cancel");
			intentfilter.addAction("com.zaltatro.android.action.buy_vip_success");
			intentfilter.addAction("music.download.dialog.jump.ad");
			intentfilter.addAction("android.intent.action.lock.screen.jump.to.livelist");
			intentfilter.addAction("android.intent.action.SCREEN_OFF");
			intentfilter.addAction("android.intent.action.SCREEN_ON");
			intentfilter.addAction("android.intent.action.fx.artist.online.notice");
			intentfilter.addAction("com.zaltatro.android.netsong_read_to_add");
			intentfilter.addAction("com.zaltatro.android.action.show.fee.program.dialog");
			intentfilter.addAction("com.zaltatro.android.action.restart.fee.program");

			intentfilter.addAction("action_music_fees_buy_success");
			intentfilter.addAction("com.zaltatro.android.action.buy_music_success");

			intentfilter.addAction("com.zaltatro.android.music.lyrloadfail");
			intentfilter.addAction("com.zaltatro.android.music.lyrloadsuccess");
			intentfilter.addAction("action_music_not_prepare");

			String ro_product_model = DisplayUtil.getDeviceModel();
			// Device model can be null, so it is checked before contains(); these three hardware
			// actions are added only on models whose name contains "Kugou-K9".
			if (ro_product_model != null && ro_product_model.contains("Kugou-K9")) {
				intentfilter.addAction("com.zaltatro.hw.adv.bt.keyevent");
				intentfilter.addAction("com.zaltatro.hw.action.s.dibble.sing");
				intentfilter.addAction("com.zaltatro.hw.action.s.download.sing");
			}

			intentfilter.addAction("android.intent.action.cloudmusic.call.login.action");
            intentfilter.addAction("com.zaltatro.android.start_comment_fragment");
            intentfilter.addAction("com.zaltatro.android.start_search_fragment");
            intentfilter.addAction("android.intent.action.player.manager.call.login.action");
            intentfilter.addAction("android.intent.action.SIM_STATE_CHANGED");
            intentfilter.addAction("com.zaltatro.android.download_current_song");

			intentfilter.addAction("headset_double_click_action"); // 耳机双击头时发送的广播
			intentfilter.addAction(RegBaseFragment.LOGIN_RESULT_ACTION);
			intentfilter.addAction("action_login_activity_finish");
			intentfilter.addAction("com.zaltatro.android.action_standrad_sim_status_change");
			intentfilter.addAction(Intent.ACTION_DATE_CHANGED);
			intentfilter.addAction("com.zaltatro.android.action.skin.auto.update");

			intentfilter.addAction("com.zaltatro.android.share_weibo");
			intentfilter.addAction("com.zaltatro.android.player_pause");
			intentfilter.addAction("com.zaltatro.android.share");
			intentfilter.addAction("com.zaltatro.android.action.listen_play_time");
			intentfilter.addAction("action_show_audio_identify");
			intentfilter.addAction("com.zaltatro.android.spp_open_dj_flash");
			intentfilter.addAction("com.zaltatro.android.x5.exit");
			intentfilter.addAction("com.zaltatro.android.LOCKSCREEN");

			intentfilter.addAction("com.zaltatro.android.download_net_music_fail");
			intentfilter.addAction("com.zaltatro.android.action.download_mv_complete");
			intentfilter.addAction("com.zaltatro.android.PLAYSONG");
			intentfilter.addAction("com.zaltatro.android.KUGOUPLAYFLOAT");

			intentfilter.addAction("com.zaltatro.android.action.action_kgpc_user_operation_play");
			intentfilter.addAction("com.zaltatro.android.music.reload_queue_finish");
			intentfilter.addAction("com.zaltatro.android.music.reload_queue_change");
			intentfilter.addAction("com.zaltatro.android.miniapp.closewifi");

			intentfilter.addAction("com.zaltatro.android.action.download_program_complete");
			intentfilter.addAction("com.zaltatro.android.action.cache_complete");

			intentfilter.addAction("android.intent.action.cloudmusic.modify.success");
			// 混推接收
			intentfilter.addAction("com.zaltatro.android.mixes.push.message");
			intentfilter.addAction("com.zaltatro.android.mixes.push.message.click");
			// All actions go into one filter and one registration, so unregisterActions() removes
			// every one of them in a single call. Calling it without a prior registerActions() has
			// no matching registration.
			BroadcastHelper.registerReceiver(this, intentfilter);
		}

		public void unregisterActions() {
			BroadcastHelper.unregisterReceiver(this);
		}

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            boolean debugEnabled = DebugLog.enabled;
            // Stays "" unless the MV branch assigns it.
            String sourceName = "";
            if (debugEnabled) {
                DebugLog.info("onReceive", "" + action);
            }
            if ("android.net.conn.CONNECTIVITY_CHANGE".equals(action)) {
                com.zaltatro.freeflow.FreeFlowChecker.check();
                if (MediaActivity.this.uiHandler != null) {
                    // Removing the pending 18 before sending keeps a burst of connectivity
                    // broadcasts down to one queued message 18.
                    MediaActivity.this.uiHandler.removeMessages(18);
                    MediaActivity.this.uiHandler.sendEmptyMessage(18);
                }
                if (MediaActivity.this.playingBar != null) {
                    MediaActivity.this.playingBar.onNetworkChanged();
                }
                com.zaltatro.common.webviewproxy.proxy.flowcontrol.FlowControlManager.getInstance().onNetworkChanged();
                com.zaltatro.common.kingcard.core.KingCardManager.getInstance().refreshState();
                EventBus.getDefault().post(new com.zaltatro.common.webviewproxy.proxy.event.WebViewProxyEvent());
                com.zaltatro.common.business.card.CardStateManager.getInstance().checkState();
                // Reconnection runs only when the cross-platform feature is enabled and network
                // settings are usable. It waits until the IPC service for PlaybackManager is
                // connected, then hands the reconnect to the background executor so the receiver
                // thread is not blocked.
                if (com.zaltatro.android.app.crossplatform.ConnectInfoHelper.isRestoreConnectionSwitchOpen() && NetworkUtils.isAvailableNetSetting(MediaActivity.this)) {
                    com.zaltatro.framework.service.ipc.core.IpcHelper.runWhenReady("@2:@manual:PlaybackManager", new Runnable() {
                        @Override
                        public void run() {
                            BackgroundExecutor.getInstance().execute(new Runnable() {
                                @Override
                                public void run() {
                                    com.zaltatro.android.app.crossplatform.ConnectInfoHelper.tryRestoreConnection("MediaActivity CONNECTIVITY_ACTION isAvalidNetSetting");
                                }
                            });
                        }
                    });
                }
            } else if (!"com.zaltatro.android.mixes.push.message".equals(action)
                    && !"com.zaltatro.android.mixes.push.message.click".equals(action)) {
                // Every action except connectivity and the two mixes.push actions reaches this
                // point. The two push actions get no handling anywhere in this first chain.
                if ("android.intent.action.SIM_STATE_CHANGED".equals(action)) {
                    com.zaltatro.freeflow.FreeFlowChecker.check();
                    // The first SIM_STATE_CHANGED this receiver instance sees is only recorded,
                    // not acted on. Every later one reposts message 54 with a 600 ms delay.
                    // Removing the pending 54 first means a burst of SIM changes yields one
                    // message, carrying the boxed Integer 0 as obj.
                    if (!firstSimEvent) {
                        MediaActivity.this.uiHandler.removeMessages(54);
                        Message message = Message.obtain();
                        message.what = 54;
                        message.obj = 0;
                        MediaActivity.this.uiHandler.sendMessageDelayed(message, 600L);
                    } else {
                        firstSimEvent = false;
                    }
                } else if ("com.zaltatro.android.action.kingcard_downgrade".equals(action)) {
                    com.zaltatro.common.business.card.CardStateManager.getInstance().handleDowngrade(MediaActivity.this);
                } else if (!"com.zaltatro.android.get_config_complete".equals(action)
                        && "com.zaltatro.android.song.change.name.success".equals(action)
                        && IntentExtras.getLong(intent, "_id", Long.MIN_VALUE) == PlaybackServiceUtil.getAudioId()
                        && MediaActivity.this.playingBar != null) {
                    // Runs only for change.name.success, and only when the renamed song's _id
                    // equals the playing audio id. A missing _id extra reads as Long.MIN_VALUE.
                    MediaActivity.this.playingBar.updateSongName(PlaybackServiceUtil.getPlayType(), PlaybackServiceUtil.getDisplayName());
                }
            }
            if ("com.zaltatro.android.show_forbidden_tips".equals(action)) {
                if (!MediaActivity.this.forbiddenTipsShown && KGSystemUtil.isMediaActivityAlive()) {
                    new ForbiddenTipsDialog();
                    IntentExtras.getInt(intent, "forbidden_type", 1000);
                    MediaActivity.this.forbiddenTipsShown = false;
                }
            } else if (!"com.zaltatro.android.action.audio_list_changed".equals(action)) {
                if ("com.zaltatro.android.action_sdcard_enough_space".equals(action)) {
                    MediaActivity.this.showToast(com.zaltatro.common.R.string.sdcard_enough_fail);
                } else if (KGIntent.START_MUSIC_ALARM.equals(action)) {
                    DebugLog.log("|zkzhou_musicalarm", "receive broadcast and show dialog");
                    // An alarm dialog already showing is dismissed first, so only the new one
                    // remains.
                    if (MediaActivity.this.sleepCountdownDialog != null && MediaActivity.this.sleepCountdownDialog.isShowing()) {
                        MediaActivity.this.sleepCountdownDialog.dismiss();
                    }
                    MediaActivity activity = MediaActivity.this;
                    activity.sleepCountdownDialog = new com.zaltatro.android.app.sleepcountdown.SleepCountdownDialog(activity.hostActivity);
                    MediaActivity.this.sleepCountdownDialog.setTitle(com.zaltatro.common.R.string.music_alarm_title);
                    MediaActivity.this.sleepCountdownDialog.setPositiveHint("\u77e5\u9053\u4e86");
                    MediaActivity.this.sleepCountdownDialog.setSingleButton();
                    MediaActivity.this.sleepCountdownDialog.show();
                } else if ("com.zaltatro.android.no_network_toast.action".equals(action)) {
                    MediaActivity.this.showToast(com.zaltatro.android.remix.R.string.c2a);
                } else if ("com.zaltatro.android.action.wifi.transfer.goto.local".equals(action)) {
                    // The cast requires the current fragment to be a DelegateFragment; any other
                    // type throws ClassCastException.
                    NavigationUtils.startLocalAudios((AbsFrameworkFragment) (DelegateFragment) MediaActivity.this.getCurrentFragment());
                } else if ("com.zaltatro.android.action_unicom_proxy_tip".equals(action)) {
                    Message message = Message.obtain();
                    message.what = 34;
                    message.arg1 = IntentExtras.getInt(intent, "tip_key", 0);
                    message.obj = IntentExtras.getBoolean(intent, "isFromGuideActivity", false);
                    // Only the latest unicom tip stays queued: arg1 holds the tip key and obj the
                    // boxed isFromGuideActivity flag.
                    MediaActivity.this.uiHandler.removeMessages(34);
                    MediaActivity.this.uiHandler.sendMessage(message);
                } else if ("com.zaltatro.android.action_unicom_go_to_buy".equals(action)) {
                    AbsFrameworkFragment fragment = MediaActivity.this.getCurrentFragment();
                    if (fragment != null) {
                        // Only give_vip_entry equal to 1 counts as true. A missing extra reads as
                        // 0.
                        boolean giveVipEntry = IntentExtras.getInt(intent, "give_vip_entry", 0) == 1;
                        NavigationMoreUtils.goToUnicomBuy(fragment.getActivity(), IntentExtras.getString(intent, "from"), giveVipEntry);
                        if (IntentExtras.getBoolean(intent, "from_chainnet", false)) {
                            // Chain-net purchases open the buy page but skip the source
                            // statistics.
                            return;
                        }
                        int unicomSource = IntentExtras.getInt(intent, "unicom_source_key", -1);
                        // Only unicom sources 3 and 4 are counted, as stat codes 39 and 40. Other
                        // sources send nothing.
                        if (unicomSource == 3) {
                            com.zaltatro.common.statistics.StatisticsManager.send(new com.zaltatro.common.business.unicom.UnicomStatTask(KGApplication.getContext(),
                                    39));
                        } else if (unicomSource == 4) {
                            com.zaltatro.common.statistics.StatisticsManager.send(new com.zaltatro.common.business.unicom.UnicomStatTask(KGApplication.getContext(),
                                    40));
                        }
                    }
                } else if ("com.zaltatro.android.action_unicom_traffic_dialog".equals(action)) {
                    if (KGSystemUtil.isMediaActivityAlive()) {
                        boolean isWifi = IntentExtras.getBoolean(intent, "iswifi", true);
                        String traffic = IntentExtras.getString(intent, "traffic");
                        int type = IntentExtras.getInt(intent, "type", 0);
                        com.zaltatro.android.monthlyproxy.TrafficDialogHelper.show(MediaActivity.this, traffic, isWifi, type);
                    }
                } else if ("com.zaltatro.android.action_singer_detail_open".equals(action)) {
                    AbsFrameworkFragment fragment = MediaActivity.this.getCurrentFragment();
                    if (fragment != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("singer_search", IntentExtras.getString(intent, "singer_search"));
                        bundle.putBoolean("from_music_identify", true);
                        int singerId = IntentExtras.getInt(intent, "singer_id_search", 0);
                        // A singer id is passed only when positive. A missing extra (0) leaves the
                        // key out of the bundle.
                        if (singerId > 0) {
                            bundle.putInt("singer_id_search", singerId);
                        }
                        fragment.startFragment(SingerDetailFragment.class, bundle);
                    }
                } else if ("com.zaltatro.android.action.ACTION_CHECK_KUGOU_UPDATE".equals(action)) {
                    MediaActivity activity = MediaActivity.this.hostActivity;
                    new com.zaltatro.android.update.AutoUpdateChecker(activity, null).shouldUpdate();
                } else if ("android.kugou.fm.poll.newdatas".equals(action)) {
                    // FM info updates need a playing bar in FM mode, a current radio and a
                    // non-null channel name.
                    if (MediaActivity.this.playingBar == null) {
                        return;
                    }
                    if (!MediaActivity.this.playingBar.isFmMode()) {
                        return;
                    }
                    RadioEntry entry = com.zaltatro.common.module.fm.FmModule.getCurrentRadio();
                    if (entry == null) {
                        return;
                    }
                    String radioName = com.zaltatro.common.module.fm.FmModule.getRadioName();
                    String channelName = com.zaltatro.common.module.fm.FmModule.getChannelName();
                    String audioName = entry.getName();
                    if (channelName == null) {
                        return;
                    }
                    // The radio name is preferred as title and the channel name is used when it is
                    // empty.
                    String title = TextUtils.isEmpty(radioName) ? channelName : radioName;
                    MediaActivity.this.playingBar.updateFmInfo(PlaybackServiceUtil.getPlayType(), audioName, title);
                } else if ("android.kugou.fm.playdata.complete.init".equals(action)) {
                    if (DebugLog.enabled) {
                        DebugLog.debug("xhc", "FM init OK");
                    }
                    if (MediaActivity.this.playingBar == null) {
                        return;
                    }
                    MediaActivity.this.playingBar.setFmReady(true);
                    // The channel id is set before the FM module refreshes, so the refresh uses
                    // the current channel.
                    com.zaltatro.common.module.fm.FmModule.setChannelId(KGFmPlaybackServiceUtil.getKGFmCurrentChannelId());
                    com.zaltatro.common.module.fm.FmModule.refresh();
                    MediaActivity.this.playingBar.refreshFmView();
                } else if ("android.kugou.fm.playdata.complete.refresh".equals(action)) {
                    if (DebugLog.enabled) {
                        DebugLog.debug("xhc", "FM refresh");
                    }
                    if (MediaActivity.this.playingBar == null) {
                        return;
                    }
                    MediaActivity.this.playingBar.setFmReady(true);
                    // A refresh closes an open mini-bar panel before the FM module refreshes.
                    if (MediaActivity.this.additionalUiController.isPanelShowing()) {
                        MediaActivity.this.additionalUiController.closePanel();
                    }
                    com.zaltatro.common.module.fm.FmModule.setChannelId(KGFmPlaybackServiceUtil.getKGFmCurrentChannelId());
                    com.zaltatro.common.module.fm.FmModule.refresh();
                } else if ("com.zaltatro.android.action.ACTION_DOWNLOAD_SONG_FINISH".equals(action)) {
                    // Program downloads refresh the program manager, and all other downloads
                    // refresh the general refresher.
                    if (com.zaltatro.framework.musicfees.task.PurchaseUtils.isLongAudio(intent.getIntExtra("download_audio_type", 0))) {
                        com.zaltatro.android.download.ProgramDownloadManager.getInstance().refresh();
                        com.zaltatro.android.download.ProgramDownloadManager.getInstance().notifyChanged();
                    } else {
                        com.zaltatro.android.download.DownloadRefresher.getInstance().refresh();
                        com.zaltatro.android.download.DownloadRefresher.getInstance().notifyChanged();
                    }
                    // The mini-bar refresh is posted to the handler rather than run inline in the
                    // receiver.
                    MediaActivity.this.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (MediaActivity.this.additionalUiController != null) {
                                MediaActivity.this.additionalUiController.refreshState();
                            }
                        }
                    });
                } else if ("com.zaltatro.android.mediatransfer.wifi_connect_success".equals(action)) {
                    System.out.println("TransferSongActivity---> MediaActivity");
                    try {
                        // The transfer module stays marked in the crash reporter after a
                        // successful launch. It is cleared only when the class cannot be found.
                        com.zaltatro.crash.CrashReporter.getInstance(KGCommonApplication.getContext()).markModule(com.zaltatro.common.module.ModuleInfo.TRANSFER);
                        Class clazz = Class.forName("com.zaltatro.android.mediatransfer.pctransfer.activity.TransferSongActivity");
                        Intent intent1 = new Intent(MediaActivity.this, clazz);
                        MediaActivity.this.startActivity(intent1);
                    } catch (ClassNotFoundException e2) {
                        com.zaltatro.crash.CrashReporter.getInstance(KGCommonApplication.getContext()).clearModule();
                        DebugLog.error(e2);
                    }
                } else if ("android.intent.action.HEADSET_PLUG".equals(action)) {
                    int state = IntentExtras.getInt(intent, "state", -1);
                    // Only 0 (unplugged) and 1 (plugged), the platform values of the HEADSET_PLUG
                    // state extra, are collected. A missing extra (-1) is not collected.
                    if (state == 0 || state == 1) {
                        com.zaltatro.common.datacollect.DataCollector.getInstance().collect(com.zaltatro.common.datacollect.vo.HeadsetInfo.create(state));
                    }
                    MediaActivity activity = MediaActivity.this;
                    // Called for every HEADSET_PLUG, before the state checks. Any state other than
                    // 1, including the -1 used when the extra is missing, turns the echo off.
                    activity.toggleViperEcho(activity.getActivity(), state == 1);
                    if (state == 0) {
                        ViperCommunityFragment.deviceName = "";
                        // headsetStartTime of -1 means no HEADSET_PLUG has been handled yet. The
                        // first unplug only sets it to 0 and returns, which skips the duration
                        // trace and all effect switching below.
                        if (MediaActivity.this.headsetStartTime == -1L) {
                            MediaActivity.this.headsetStartTime = 0L;
                            return;
                        }
                        String productName = IntentExtras.getString(intent, "name");
                        // Wired listening time in whole seconds. For example, plugged at 1,000,000
                        // ms and unplugged at 1,090,000 ms gives 90.
                        long interval = (System.currentTimeMillis() - MediaActivity.this.headsetStartTime) / 1000L;
                        BackgroundServiceUtil.trace(new com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask(MediaActivity.this.hostActivity,
                                com.zaltatro.framework.statistics.easytrace.TraceItems.HEADSET_DURATION).setIvar1(String.valueOf(interval))
                                .setSvar1(productName == null ? "\u6709\u7ebf\u8033\u673a" : productName)
                                .setSvar2("\u6709\u7ebf\u8033\u673a").setAbsSvar3(Build.MODEL).setSvar4(DisplayUtils.getDisplayInfo()));
                        MediaActivity.this.headsetStartTime = 0L;
                        // Speaker timing restarts on unplug only when no Bluetooth device is
                        // tracked in deviceTimestamps. Otherwise audio is assumed to keep going to
                        // that device.
                        if (MediaActivity.this.deviceTimestamps.size() == 0) {
                            MediaActivity.this.startTime = System.currentTimeMillis();
                        }
                    } else if (state == 1) {
                        ViperCommunityFragment.deviceName = Build.MANUFACTURER;
                        // The first plug seen only records the plug time and returns. No speaker
                        // trace is sent and no effect is changed for it.
                        if (MediaActivity.this.headsetStartTime == -1L) {
                            MediaActivity.this.headsetStartTime = System.currentTimeMillis();
                            return;
                        }
                        // Speaker listening time ends when a headset is plugged in
                        if (MediaActivity.this.startTime > 0L) {
                            // Speaker listening time in seconds, sent only when a speaker timer
                            // was running (startTime > 0). The timer is then reset to 0 so the
                            // same span is never reported twice.
                            long interval = (System.currentTimeMillis() - MediaActivity.this.startTime) / 1000L;
                            BackgroundServiceUtil.trace(new com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask(MediaActivity.this.hostActivity,
                                    com.zaltatro.framework.statistics.easytrace.TraceItems.HEADSET_DURATION).setIvar1(String.valueOf(interval))
                                    .setSvar1("\u626c\u58f0\u5668").setSvar2("\u626c\u58f0\u5668")
                                    .setAbsSvar3(Build.MODEL).setSvar4(DisplayUtils.getDisplayInfo()));
                            MediaActivity.this.startTime = 0L;
                        }
                        // Wired headset timing starts at plug-in and is read back at the next
                        // unplug.
                        MediaActivity.this.headsetStartTime = System.currentTimeMillis();
                    }
                    // Effect switching below is skipped while the effect lock state is positive or
                    // effects are disabled in preferences.
                    if (com.zaltatro.common.environment.CommonEnvManager.getEffectLockState() > 0) {
                        return;
                    }
                    if (!com.zaltatro.common.prefs.AudioEffectPreferences.getInstance().isEffectEnabled()) {
                        return;
                    }
                    int mode = com.zaltatro.common.prefs.AudioEffectPreferences.getInstance().getEffectMode();
                    if (DebugLog.enabled) {
                        DebugLog.debug(MediaActivity.TAG, "onReceive: headset plug state=" + state + ", mode=" + mode);
                    }
                    // Effect mode -10 and mode 0 are the only modes handled here. Any other mode
                    // leaves effects untouched on plug changes.
                    if (mode != -10) {
                        if (mode == 0) {
                            // "audio" is Context.AUDIO_SERVICE.
                            AudioManager systemService = (AudioManager) MediaActivity.this.getSystemService("audio");
                            // In mode 0 the effect is turned off on unplug only when no A2DP
                            // Bluetooth output is active, so Bluetooth listening keeps it. On
                            // plug-in it is turned on and remembered as opened only if it was not
                            // already on.
                            if (state == 0 && !systemService.isBluetoothA2dpOn()) {
                                PlaybackServiceUtil.setWYFEffectEnable(false);
                            } else if (state == 1 && !PlaybackServiceUtil.isWYFEffectEnable()) {
                                PlaybackServiceUtil.setWYFEffectEnable(true);
                                com.zaltatro.common.prefs.AudioEffectPreferences.getInstance().setWyfEffectEnable(true);
                            }
                        }
                    } else {
                        AudioManager systemService = (AudioManager) MediaActivity.this.getSystemService("audio");
                        // In mode -10 any wired plug or unplug sets the current preset's value to
                        // 127 and reapplies it, unless A2DP Bluetooth output is on.
                        if ((state == 0 || state == 1) && !systemService.isBluetoothA2dpOn()) {
                            com.zaltatro.android.app.eq.EqBroadcaster.EqPreset preset = com.zaltatro.android.app.eq.EqBroadcaster.getCurrentPreset();
                            preset.value = 127;
                            com.zaltatro.android.app.eq.EqBroadcaster.applyPreset(preset);
                        }
                    }
                } else if ("om.kugou.android.action.ACTION_PLAYBACK_REMOVE_SONG".equals(action)) {
                    // An empty or missing song key removes nothing.
                    String songKey = IntentExtras.getString(intent, "songkey");
                    if (!TextUtils.isEmpty(songKey)) {
                        ScanUtil.SongRemover.remove(songKey);
                    }
                } else if ("login_token_err".equals(action)) {
                    // A token error clears the stored login state after opening login.
                    // token_is_null and token_illegal below only open login and keep the stored
                    // state.
                    NavigationUtils.showTokenExpiredDialog(MediaActivity.this.hostActivity, "\u5176\u4ed6",
                            MediaActivity.this.getString(com.zaltatro.android.remix.R.string.bf9));
                    com.zaltatro.common.environment.CommonEnvManager.setLoggedIn(false);
                    com.zaltatro.common.preferences.UserPreferences.getInstance().setLoginToken("0");
                    com.zaltatro.common.preferences.UserPreferences.getInstance().setVipLevel(0);
                    com.zaltatro.common.preferences.UserPreferences.getInstance().setMusicPackType(0);
                } else if ("com.zaltatro.android.action.token_is_null".equals(action)) {
                    NavigationUtils.showTokenExpiredDialog(MediaActivity.this.hostActivity, "\u5176\u4ed6",
                            MediaActivity.this.getString(com.zaltatro.android.remix.R.string.bfa));
                } else if ("com.zaltatro.android.action.token_illegal".equals(action)) {
                    NavigationUtils.showTokenExpiredDialog(MediaActivity.this.hostActivity, "\u5176\u4ed6",
                            MediaActivity.this.getString(com.zaltatro.android.remix.R.string.bf9));
                } else if ("com.zaltatro.android.ACTION_BROADCAST_FILE_NOTIFY".equals(action)) {
                    new ExposureTracker().track(MediaActivity.this, intent);
                } else if (!"com.zaltatro.android.OfflineManager.offline_finish".equals(action)) {
                    if ("com.zaltatro.android.user_logout".equals(action)) {
                        com.zaltatro.datacollect.DataCollectSdk.setUserId("");
                        com.zaltatro.common.push.sdk.PushSdkManager.onLogout();
                        MediaActivity.this.scheduleUpdate(2);
                        // Kuqun playback is paused when the service reports it playing, or when
                        // the playing bar is in kuqun mode.
                        if (PlaybackServiceUtil.isKuqunPlaying()
                                || MediaActivity.this.playingBar != null && MediaActivity.this.playingBar.isKuqunMode()) {
                            PlaybackServiceUtil.pauseKuqun();
                        }
                        com.zaltatro.common.msgcenter.badge.UnreadCountManager.getInstance().reset();
                        EventBus.getDefault().post(new com.zaltatro.common.useraccount.UserLogoutEvent());
                        com.zaltatro.android.app.personalfm.middlepage.PersonalFmMiddlePage.getInstance().getState().reset();
                        com.zaltatro.android.app.personalfm.middlepage.PersonalFmMiddlePage.getInstance().clear();
                        com.zaltatro.android.mymusic.meet.AccidentMeetManager.getInstance().setEnabled(false);
                        com.zaltatro.android.app.common.comment.helper.CommentFollowManager.isDataLoaded = false;
                        com.zaltatro.common.msgcenter.badge.MsgBadgeController.refresh();
                        com.zaltatro.common.preferences.UserPreferences.getInstance().setThirdToken("");
                        com.zaltatro.common.preferences.UserPreferences.getInstance().setThirdOpenId("");
                        com.zaltatro.common.preferences.UserPreferences.getInstance().setThirdNickname("");
                        com.zaltatro.android.app.common.comment.helper.CommentConfigPrefs.getInstance().setEnabled(false);
                        com.zaltatro.framework.musicfees.limitedfree.LimitedFreeUtil.refreshIfLimitedFree();
                        com.zaltatro.fanxing.shortvideo.ShortVideoController.reset();
                        com.zaltatro.common.dialog8.manager.DialogShowManager.getInstance().onLogout();
                        com.zaltatro.common.config.ConfigUpdater.getInstance().update();
                        com.zaltatro.android.app.asset.AssetEntranceDelegate.getInstance().clearCurrentAsset();
                        ReviewPicUtils.setReviewPicFlag(true);
                        com.zaltatro.android.albumsquare.AlbumDraftManager.getInstance().clearInstance();
                        MediaActivity.this.resetAfterLogout();
                        // With no playing bar, logout handling stops here, before the love state
                        // refresh, the young-mode reset and the cross-platform account change.
                        if (MediaActivity.this.playingBar == null) {
                            return;
                        }
                        MediaActivity.this.playingBar.refreshLoveState();
                        if (DebugLog.isEnabled()) {
                            DebugLog.info("xfeng", "checkYoungModoCloudInfo:logout");
                        }
                        com.zaltatro.common.youngmode.YoungModeManager.enabled = false;
                        MediaActivity.this.checkYoungMode(false);
                        com.zaltatro.android.app.crossplatform.ConnectInfoHelper.recordConnectState(1);
                    } else if ("action_push_logout_dialog".equals(action)) {
                        com.zaltatro.framework.useraccount.PushLogoutDialog.show((Context) MediaActivity.this.hostActivity);
                    } else if ("android.bluetooth.adapter.action.STATE_CHANGED".equals(action)) {
                        // Adapter state 10 is BluetoothAdapter.STATE_OFF. Turning Bluetooth off
                        // clears the stored device name, while other adapter states leave it
                        // alone.
                        switch (intent.getIntExtra("android.bluetooth.adapter.extra.STATE", 0)) {
                            case 10:
                                com.zaltatro.common.environment.CommonEnvManager.setBluetoothDeviceName("");
                                break;
                            default:
                                break;
                        }
                    } else if ("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED".equals(action)) {
                        int state = IntentExtras.getInt(intent, "android.bluetooth.profile.extra.STATE", 0);
                        BluetoothDevice device = (BluetoothDevice) IntentExtras.getParcelable(intent, "android.bluetooth.device.extra.DEVICE");
                        if (device != null) {
                            BluetoothClass bluetoothClass = device.getBluetoothClass();
                            // Only Bluetooth major device classes 1024 (AUDIO_VIDEO) and 7936
                            // (UNCATEGORIZED) update the device name, car dialog and traces. Other
                            // classes, and intents with no device, still get message 46 below.
                            if (bluetoothClass != null && (bluetoothClass.getMajorDeviceClass() == 1024
                                    || bluetoothClass.getMajorDeviceClass() == 7936)) {
                                // Profile state 2 is BluetoothProfile.STATE_CONNECTED. The next
                                // branch treats 3 (disconnecting) and 0 (disconnected) alike, and
                                // 1 (connecting) changes nothing here.
                                if (state == 2) {
                                    String name = device.getName();
                                    com.zaltatro.common.environment.CommonEnvManager.setBluetoothDeviceName(name);
                                    ViperCommunityFragment.deviceName = name;
                                    MediaActivity.this.checkCarBluetoothDialog(device, false);
                                    MediaActivity.this.traceBluetoothState(device, true);
                                } else if (state == 3 || state == 0) {
                                    ViperCommunityFragment.deviceName = "";
                                    MediaActivity.this.traceBluetoothState(device, false);
                                    com.zaltatro.framework.netmusic.carmode.state.CarModeManager.getInstance().setConnected(false);
                                    com.zaltatro.common.environment.CommonEnvManager.setBluetoothDeviceName("");
                                }
                            }
                        }
                        // Message 46 carries the raw profile state in arg1 and is sent 500 ms
                        // later for every A2DP change, whatever the device class.
                        Message message = new Message();
                        message.what = 46;
                        message.arg1 = state;
                        MediaActivity.this.handler.sendMessageDelayed(message, 500L);
                    } else if ("android.intent.action.cloudmusic.success".equals(action)) {
                        String tag = IntentExtras.getString(intent, "android.intent.action.cloudmusic.success.tag");
                        int result = IntentExtras.getInt(intent, "android.intent.action.cloudmusic.fail.result", 0);
                        CloudMusicModel model = (CloudMusicModel) IntentExtras.getParcelable(intent,
                                "android.intent.action.cloudmusic.success.model");
                        CloudFavTraceModel favTraceModel = (CloudFavTraceModel) IntentExtras.getParcelable(intent,
                                "android.intent.action.cloudmusic.fav.trace.model");
                        // With no playing bar the whole success handling returns here, including
                        // the result dialog, recovery trace, favourite sync and statistics below.
                        if (MediaActivity.this.playingBar == null) {
                            return;
                        }
                        if (favTraceModel.getListName().equals("\u6211\u559c\u6b22")) {
                            MediaActivity.this.playingBar.refreshLoveState();
                        }
                        // && binds tighter than ||. The result dialog shows when the tag equals
                        // this class's TAG, or when the tag is empty and result is non-zero.
                        if (tag.equals(MediaActivity.TAG) || TextUtils.isEmpty(tag) && result != 0) {
                            boolean flag = IntentExtras.getBoolean(intent, "android.intent.action.cloudmusic.success.flag", true);
                            boolean isShowDialog = IntentExtras.getBoolean(intent, "android.intent.action.cloudmusic.success.isshowdialog", true);
                            String playListName = IntentExtras.getString(intent, "android.intent.action.cloudmusic.success.playlistname");
                            MediaActivity.this.showFavoriteResult(flag, isShowDialog, playListName, result);
                        }
                        // A recovery trace is sent only for saves coming from
                        // BackupAndRecoveryFragment whose success flag is true.
                        if (model != null && "BackupAndRecoveryFragment".equals(model.getName())
                                && IntentExtras.getBoolean(intent, "android.intent.action.cloudmusic.success.flag", false)) {
                            com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask mark = new com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask(MediaActivity.this,
                                    com.zaltatro.framework.statistics.easytrace.TraceItems.RECOVERY_FAV,
                                    "\u6062\u590d\u52a9\u624b-\u6536\u85cf");
                            mark.setSource("\u672c\u5730\u97f3\u4e50/\u6062\u590d\u52a9\u624b");
                            BackgroundServiceUtil.trace(mark);
                        }
                        if (intent.getBooleanExtra("android.intent.action.cloudmusic.success.flag", false)) {
                            com.zaltatro.android.netmusic.bills.singer.song.NewSongPopupHelper.onFavAdded();
                            if (favTraceModel.getListName().equals("\u6211\u559c\u6b22")) {
                                try {
                                    // The unchecked cast only fails while iterating, when an
                                    // element is not a MusicActionTaskData. The catch then skips
                                    // the remaining adds and the FavChangeEvent post, but the
                                    // statistics below still run.
                                    for (MusicActionTaskData data : (ArrayList<MusicActionTaskData>) (ArrayList) intent.getSerializableExtra("MusicActionTask_key_music_data")) {
                                        com.zaltatro.android.mymusic.personalfm.PersonalFmFavHelper.getInstance().addFav(data.music);
                                    }
                                    EventBus.getDefault().post(new com.zaltatro.android.mymusic.personalfm.PersonalFmFavHelper.FavChangeEvent());
                                } catch (ClassCastException e2) {}
                            }
                            String playListName = intent.getStringExtra("android.intent.action.cloudmusic.success.playlistname");
                            // Read as (!A && !B) || name == null || !name.equals(literal). The
                            // prefix is skipped only when the tag is "PlayerFragment" or contains
                            // PlayQueueHelper.TAG, and the list name equals the same literal
                            // compared at line 520. In every other case, including a null name,
                            // the prefix is prepended.
                            if (!tag.equals("PlayerFragment")
                                    && !tag.contains(com.zaltatro.android.app.player.domain.queue.PlayQueueHelper.TAG)
                                    || playListName == null || !playListName.equals("\u6211\u559c\u6b22")) {
                                playListName = "\u6211\u7684\u6b4c\u5355" + playListName;
                            }
                            com.zaltatro.framework.statistics.easytrace.task.DownloadTraceTypes.EasyTraceSourceType selectMode = (com.zaltatro.framework.statistics.easytrace.task.DownloadTraceTypes.EasyTraceSourceType) intent.getSerializableExtra("android.intent.action.cloudmusic.success.select.mode");
                            int sourceType = intent.getIntExtra("android.intent.action.cloudmusic.cloud_from_type", 0);
                            // A list id of -1 skips both the multi-select and the favourite
                            // statistics.
                            if (favTraceModel.getListId() != -1) {
                                com.zaltatro.framework.statistics.easytrace.task.MultiSelectTrace.trace(MediaActivity.this,
                                        com.zaltatro.framework.statistics.easytrace.TraceItems.CLOUD_FAV,
                                        (ArrayList) intent.getSerializableExtra("MusicActionTask_key_music_data"),
                                        playListName, selectMode);
                                FavoriteTraceTask.traceFav(MediaActivity.this,
                                        (ArrayList) intent.getSerializableExtra("MusicActionTask_key_music_data"),
                                        playListName, selectMode, favTraceModel, sourceType);
                            }
                        }
                    } else if ("android.intent.action.cloudmusic.failed".equals(action)) {
                        // A limit tip needs both needNotify and isFromLimit, plus a positive
                        // maxCount. When msg is empty, a default text with maxCount inserted is
                        // used.
                        if (intent.getBooleanExtra("needNotify", false) && intent.getBooleanExtra("isFromLimit", false)) {
                            int limitCount = intent.getIntExtra("maxCount", 0);
                            if (limitCount > 0) {
                                String msg = intent.getStringExtra("msg");
                                CloudMusicUtil.getInstance()
                                        .showAlertDialog(MediaActivity.this.hostActivity,
                                        TextUtils.isEmpty(msg)
                                        ? "\u8be5\u6b4c\u5355\u6536\u85cf\u6b4c\u66f2\u8d85\u8fc7\u4e0a\u9650"
                                        + limitCount
                                        + "\uff0c\u65e0\u6cd5\u6536\u85cf\uff0c\u8bf7\u5220\u9664\u540e\u518d\u6dfb\u52a0\u3002"
                                        : msg);
                            }
                        }
                    } else if ("com.zaltatro.android.cloud_music_delete_success".equals(action)) {
                        CloudFavTraceModel delFavTraceModel = (CloudFavTraceModel) intent.getParcelableExtra("del_cloud_music_trace_model");
                        ArrayList datas = (ArrayList) intent.getSerializableExtra("MusicActionTask_key_music_data");
                        FavoriteTraceTask.traceDelete(MediaActivity.this, datas, delFavTraceModel);
                        if (MediaActivity.this.additionalUi != null) {
                            MediaActivity.this.additionalUi.hideMenuPanel();
                        }
                        com.zaltatro.android.netmusic.bills.singer.song.NewSongPopupHelper.onFavAdded();
                        if (MediaActivity.this.playingBar == null) {
                            return;
                        }
                        MediaActivity.this.playingBar.refreshLoveState();
                    } else if ("android.intent.action.cloudmusic.modify.success".equals(action)) {
                        if (MediaActivity.this.playingBar == null) {
                            return;
                        }
                        MediaActivity.this.playingBar.refreshLoveState();
                    } else if ("com.zaltatro.android.add_net_fav_success".equals(action)) {
                        boolean isDelete = intent.getBooleanExtra("is_delete", false);
                        boolean isMulti = intent.getBooleanExtra("is_multi", false);
                        if (isDelete) {
                            if (!isMulti) {
                                CloudFavTraceModel delFavTraceModel = (CloudFavTraceModel) intent.getParcelableExtra("del_cloud_music_trace_model");
                                if (delFavTraceModel != null) {
                                    FavoriteTraceTask.traceDeleteSingle(delFavTraceModel);
                                }
                            } else {
                                ArrayList models = intent.getParcelableArrayListExtra("multi_del_cloud_music_trace_model");
                                if (models != null && !models.isEmpty()) {
                                    FavoriteTraceTask.traceDeleteMulti(models);
                                }
                            }
                        }
                        if (MediaActivity.this.additionalUi != null) {
                            MediaActivity.this.additionalUi.hideMenuPanel();
                        }
                        com.zaltatro.android.netmusic.bills.singer.song.NewSongPopupHelper.onFavAdded();
                    } else if ("com.zaltatro.android.action.show_vip_speed_off_dialog".equals(action)) {
                        com.zaltatro.framework.musicfees.VipSpeedOffHelper.show(MediaActivity.this.hostActivity);
                    } else if ("com.zaltatro.android.action.show.fee.program.dialog".equals(action)) {
                        MediaActivity.this.showMusicFeesDialog(intent.getStringExtra("key.fee.info.json"));
                    } else if (!"action_music_fees_buy_success".equals(action)
                            && !"com.zaltatro.android.action.buy_music_success".equals(action)
                            && !"com.zaltatro.android.action.restart.fee.program".equals(action)) {
                        // The two music-fees success actions and restart.fee.program are excluded
                        // just above and get no handling in this chain.
                        if ("action_go_to_vip".equals(action)) {
                            System.out.println("gotovip");
                            NavigationUtils.gotoVipFragment(MediaActivity.this);
                        } else if ("android.intent.action.ACTION_PLAYER_INSER_SECESS".equals(action)) {
                            boolean playFee = IntentExtras.getBoolean(intent, "audioType", false);
                            int sucessCount = IntentExtras.getInt(intent, "insertCount", 0);
                            int allCount = IntentExtras.getInt(intent, "allCount", 0);
                            int noExistCount = IntentExtras.getInt(intent, "noExitstmpCount", 0);
                            boolean playNow = IntentExtras.getBoolean(intent, "playNow", false);
                            // The coupon toast takes precedence over every count-based toast
                            // below.
                            if (IntentExtras.getBoolean(intent, "use_coupon", false)) {
                                MediaActivity activity = MediaActivity.this;
                                activity.showToast(activity.getString(com.zaltatro.common.R.string.use_coupon_listen_vip_song_tips));
                            } else if (sucessCount > 0 && sucessCount == allCount || sucessCount < allCount && sucessCount > 0 && noExistCount == 0) {
                                // This branch covers all songs inserted (e.g. 5 of 5), and partial
                                // inserts with none missing (e.g. 3 of 5, noExist 0). With playNow
                                // set, no toast or dialog is shown.
                                if (!playNow) {
                                    MediaActivity activity = MediaActivity.this;
                                    activity.showIconToast(activity.hostActivity.getResources()
                                            .getDrawable(com.zaltatro.android.remix.R.drawable.dp0),
                                            MediaActivity.this.getString(playFee
                                            ? com.zaltatro.common.R.string.play_at_once_tips_program
                                            : com.zaltatro.common.R.string.play_at_once_tips, Integer.valueOf(sucessCount)), 0);
                                    KGSystemUtil.showPlayLaterTipDialog(MediaActivity.this);
                                }
                            } else if (sucessCount == 0 && allCount > 0 && noExistCount == 0) {
                                // No song inserted, with none missing (e.g. 0 of 5, noExist 0),
                                // shows the fee failure toast and the play-later dialog.
                                String msg = com.zaltatro.framework.musicfees.utils.FeeTypeUtils.formatProgramText(MediaActivity.this.getString(com.zaltatro.common.R.string.fees_insert_play_faile_fee),
                                        playFee);
                                MediaActivity activity = MediaActivity.this;
                                activity.showIconToast(activity.hostActivity.getResources()
                                        .getDrawable(com.zaltatro.android.remix.R.drawable.doy), msg, 0);
                                KGSystemUtil.showPlayLaterTipDialog(MediaActivity.this);
                            } else if (sucessCount < allCount && sucessCount > 0 && noExistCount > 0) {
                                // Partial insert with some songs missing (e.g. 3 of 5, noExist 2)
                                // shows the half-success toast with the inserted count.
                                MediaActivity activity = MediaActivity.this;
                                activity.showIconToast(activity.hostActivity.getResources()
                                        .getDrawable(com.zaltatro.android.remix.R.drawable.dp0),
                                        MediaActivity.this.getString(playFee
                                        ? com.zaltatro.common.R.string.localmusic_inser_play_half_sucess_program
                                        : com.zaltatro.common.R.string.localmusic_inser_play_half_sucess,
                                        Integer.valueOf(sucessCount)), 0);
                                KGSystemUtil.showPlayLaterTipDialog(MediaActivity.this);
                            } else if (allCount > 0 && sucessCount == 0 && noExistCount == allCount) {
                                // Every song missing (e.g. 0 of 5, noExist 5) shows the failure
                                // toast without the play-later dialog. Mixed cases such as 0 of 5
                                // with noExist 2 match no branch and show nothing.
                                String msg = com.zaltatro.framework.musicfees.utils.FeeTypeUtils.formatProgramText(MediaActivity.this.getString(com.zaltatro.common.R.string.localmusic_inser_play_failed),
                                        playFee);
                                MediaActivity activity = MediaActivity.this;
                                activity.showIconToast(activity.hostActivity.getResources()
                                        .getDrawable(com.zaltatro.android.remix.R.drawable.doy), msg, 0);
                            }
                        } else if ("android.intent.action.cloudmusic.fail.fav.outofspace".equals(action)) {
                            // VIP users (vip type 1 or higher) get the VIP wording, and everyone
                            // else gets the default out-of-space text.
                            String defaultMsg = context.getString(com.zaltatro.common.R.string.kg_fav_out_of_space);
                            String errorMsg = com.zaltatro.common.environment.CommonEnvManager.getVipType() >= 1
                                    ? context.getString(com.zaltatro.common.R.string.kg_vip_fav_out_of_space) : defaultMsg;
                            MediaActivity.this.dismissProgressDialog();
                            String message = errorMsg;
                            // The dialog is built on the UI thread because onReceive may run
                            // elsewhere. The lock-screen broadcast after it is sent at once,
                            // without waiting for the dialog.
                            MediaActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    com.zaltatro.common.dialog8.popdialogs.MessageDialog dialog = new com.zaltatro.android.app.dialog.vip.VipTipDialog(MediaActivity.this,
                                            MediaActivity.this.getString(com.zaltatro.common.R.string.kg_dialog_title_tip)
                                            + message);
                                    dialog.setTitle(com.zaltatro.android.remix.R.string.q6);
                                    dialog.setMessage(message);
                                    dialog.setButtonMode(2);
                                    dialog.setPositiveHint("\u5f00\u901aVIP");
                                    dialog.setOnDialogClickListener(new com.zaltatro.common.dialog8.DialogClickListener() {
                                        @Override
                                        public void onPositiveClick() {
                                            com.zaltatro.framework.statistics.kpi.entity.KpiEntity entity = new com.zaltatro.framework.statistics.kpi.entity.KpiEntity();
                                            entity.setPageId(2018);
                                            entity.setFromId(3013);
                                            entity.setTypeId(4001);
                                            KpiReporter.report(new com.zaltatro.framework.statistics.kpi.KpiClickTask(entity));
                                            com.zaltatro.framework.musicfees.MusicFeeDispatcher.startVipPurchase(MediaActivity.this, 1, 2, 2, null,
                                                    2018, "");
                                        }

                                        @Override
                                        public void onNegativeClick() {}

                                        @Override
                                        public void onOptionClick(com.zaltatro.common.dialog8.DialogOption option) {}
                                    });
                                    dialog.show();
                                }
                            });
                            com.zaltatro.common.broadcast.BroadcastHelper.send(new Intent("android.intent.action.cloudmusic.fail.fav.outofspace.lock_screen"));
                        } else if ("android.intent.action.cloudmusic.fail.song.outofspace".equals(action)) {
                            // Same flow as the favourite case, differing only in the VIP string.
                            // It forwards the same favourite lock-screen action.
                            String defaultMsg = context.getString(com.zaltatro.common.R.string.kg_fav_out_of_space);
                            String errorMsg = com.zaltatro.common.environment.CommonEnvManager.getVipType() >= 1
                                    ? context.getString(com.zaltatro.common.R.string.kg_song_vip_out_of_space) : defaultMsg;
                            MediaActivity.this.dismissProgressDialog();
                            String message = errorMsg;
                            MediaActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    com.zaltatro.common.dialog8.popdialogs.MessageDialog dialog = new com.zaltatro.android.app.dialog.vip.VipTipDialog(MediaActivity.this,
                                            MediaActivity.this.getString(com.zaltatro.common.R.string.kg_dialog_title_tip)
                                            + message);
                                    dialog.setTitle(com.zaltatro.android.remix.R.string.q6);
                                    dialog.setMessage(message);
                                    dialog.setButtonMode(2);
                                    dialog.setPositiveHint("\u5f00\u901aVIP");
                                    dialog.setOnDialogClickListener(new com.zaltatro.common.dialog8.DialogClickListener() {
                                        @Override
                                        public void onPositiveClick() {
                                            com.zaltatro.framework.statistics.kpi.entity.KpiEntity entity = new com.zaltatro.framework.statistics.kpi.entity.KpiEntity();
                                            entity.setPageId(2018);
                                            entity.setFromId(3013);
                                            entity.setTypeId(4001);
                                            KpiReporter.report(new com.zaltatro.framework.statistics.kpi.KpiClickTask(entity));
                                            com.zaltatro.framework.musicfees.MusicFeeDispatcher.startVipPurchase(MediaActivity.this, 1, 2, 2, null,
                                                    2018, "");
                                        }

                                        @Override
                                        public void onNegativeClick() {}

                                        @Override
                                        public void onOptionClick(com.zaltatro.common.dialog8.DialogOption option) {}
                                    });
                                    dialog.show();
                                }
                            });
                            com.zaltatro.common.broadcast.BroadcastHelper.send(new Intent("android.intent.action.cloudmusic.fail.fav.outofspace.lock_screen"));
                        } else if ("android.intent.action.cloudmusic.call.login.action".equals(action)) {
                            com.zaltatro.common.statistics.report.StatisticsReporter.reportItem(com.zaltatro.framework.statistics.easytrace.TraceEvents.FAV_CALL_LOGIN);
                            if (com.zaltatro.android.app.dialog.LoginGuideDialog.shouldShow()) {
                                com.zaltatro.android.app.dialog.LoginGuideDialog dialog = new com.zaltatro.android.app.dialog.LoginGuideDialog(MediaActivity.this.hostActivity);
                                dialog.setOnLoginListener(new com.zaltatro.android.app.dialog.LoginGuideDialog.OnLoginListener() {
                                    @Override
                                    public void onLogin() {
                                        NavigationUtils.startLoginFragment(MediaActivity.this.hostActivity, "\u6536\u85cf");
                                    }
                                });
                                dialog.show();
                            } else {
                                NavigationUtils.startLoginFragment(MediaActivity.this.hostActivity, "\u6536\u85cf");
                            }
                        } else if ("android.intent.action.player.manager.call.login.action".equals(action)) {
                            NavigationUtils.startLoginFragment(MediaActivity.this.hostActivity, "\u5176\u4ed6");
                        } else if ("com.zaltatro.android.start_ringtone_fragment".equals(action)) {
                            if (DebugLog.enabled) {
                                DebugLog.debug("hch-privilage", "recieve ACTION_START_RINGTONE");
                            }
                            KGSong song = (KGSong) intent.getExtras().getParcelable("kgSong");
                            boolean isFromSearch = intent.getExtras().getBoolean("isFromSearch");
                            new com.zaltatro.framework.musicfees.check.ringtone.RingtoneFeeChecker<>(MediaActivity.this, song).start(isFromSearch);
                        } else if ("com.zaltatro.android.start_play_mv_fragment".equals(action)) {
                            Bundle extras = intent.getExtras();
                            // The bundle needs the app class loader to unparcel the KGSong list.
                            extras.setClassLoader(getClass().getClassLoader());
                            ArrayList songList = extras.getParcelableArrayList("kgSongs");
                            int pos = extras.getInt("audioSelectedPos", 0);
                            AbsFrameworkFragment fragment = MediaActivity.this.getCurrentFragment();
                            // MV playback starts only from a DelegateFragment, because the source
                            // path comes from it.
                            if (fragment == null || !(fragment instanceof DelegateFragment)) {
                                return;
                            }
                            String sourcePath = ((DelegateFragment) fragment).getSourcePath();
                            // For detail and list fragments, the source name is the last path
                            // segment, e.g. "a/b/c" gives "c". A path without "/" is used whole.
                            if (!(fragment instanceof AlbumDetailFragment)
                                    && !(fragment instanceof SingerDetailFragment)
                                    && !(fragment instanceof SpecialDetailFragment)
                                    && !(fragment instanceof BillsClassficationFragment)
                                    && !(fragment instanceof NewSongPublishMainFragment)
                                    && !(fragment instanceof FavAudioListFragment)
                                    && !(fragment instanceof MyCloudMusicListFragment)) {
                                // Search fragments name the lyrics sub page (index 9) differently
                                // from the single-song one. Other fragment types leave sourceName
                                // as "".
                                if (fragment instanceof SearchMainFragment) {
                                    SearchMainFragment searchFragment = (SearchMainFragment) fragment;
                                    sourceName = searchFragment.getSubPage() == searchFragment.getTabIndex(9) ? "\u641c\u7d22/\u6b4c\u8bcd"
                                            : "\u641c\u7d22/\u5355\u66f2";
                                } else if (fragment instanceof LocalMusicFragment) {
                                    sourceName = sourcePath;
                                } else if (fragment instanceof AbsRanklistNetSongListFragment) {
                                    sourceName = ((AbsRanklistNetSongListFragment) fragment).getTitle();
                                }
                            } else {
                                sourceName = sourcePath.substring(sourcePath.lastIndexOf("/") + 1, sourcePath.length());
                            }
                            com.zaltatro.android.app.player.sv.MvPlayHelper.openMvFromSongListWithName(songList, sourcePath, pos, sourceName, 2);
                        } else if (!"action_media_act_hide_splash_from_other_act".equals(action)) {
                            // hide_splash_from_other_act is excluded just above and gets no
                            // handling here.
                            if ("action_login_activity_cancel".equals(action)) {
                                com.zaltatro.common.dialog8.manager.DialogShowManager.getInstance().onLoginCancel();
                            } else if ("com.zaltatro.android.user_login_success".equals(action)) {
                                com.zaltatro.datacollect.DataCollectSdk.setUserId(String.valueOf(com.zaltatro.common.environment.CommonEnvManager.getUserId()));
                                if (DebugLog.enabled) {
                                    DebugLog.debug("HotSkinPushManager", "USER_LOGIN_SUCCESS_ACTION");
                                }
                                // With no playing bar the rest of login handling returns here,
                                // including the pending loginSuccessAction, which then stays set
                                // until a later login.
                                if (MediaActivity.this.playingBar == null) {
                                    return;
                                }
                                MediaActivity.this.playingBar.refreshLoveState();
                                com.zaltatro.framework.service.ipc.access.user.UserIpc.notifyLogin();
                                com.zaltatro.common.msgcenter.badge.MsgBadgeController.refresh();
                                com.zaltatro.common.push.sdk.PushSdkManager.onLoginSuccess();
                                com.zaltatro.common.dialog8.manager.DialogShowManager.getInstance().onLogin();
                                com.zaltatro.android.netmusic.discovery.dailybills.DailyBillManager.getInstance().onLoginState(1, MediaActivity.this);
                                // loginSuccessAction is one-shot. It is run and then cleared, so
                                // the next login does not repeat it.
                                if (MediaActivity.this.loginSuccessAction != null) {
                                    MediaActivity.this.loginSuccessAction.run();
                                    MediaActivity.this.loginSuccessAction = null;
                                }
                                int loginMode = intent.getIntExtra("key_login_mode", 1);
                                boolean jumpUrl = intent.getBooleanExtra("key_login_jump_url", false);
                                // fromFees is 1 only when the source extra equals the
                                // MusicFeesCenterUtils literal. A missing extra gives 0.
                                int fromFees = intent.hasExtra("source")
                                        && "source_from_MusicFeesCenterUtils".equals(intent.getStringExtra("source"))
                                        ? 1 : 0;
                                // Read from the same key_login_mode extra as loginMode, so
                                // isModeTwo is simply loginMode == 2.
                                boolean isModeTwo = intent.getIntExtra("key_login_mode", 1) == 2;
                                MediaActivity.this.getLoginHelper()
                                        .onLoginSuccess(fromFees != 0 || jumpUrl, isModeTwo, loginMode, MediaActivity.this.getLoginSource(), true,
                                        MediaActivity.this);
                                // When key_login_type is true, the user info, limited-free, config
                                // and asset refreshes are skipped.
                                if (!intent.getBooleanExtra("key_login_type", false)) {
                                    com.zaltatro.android.useraccount.AccountUtils.refreshUserInfo(true);
                                    com.zaltatro.framework.musicfees.limitedfree.KubiBuyRecordManager.getInstance()
                                            .loadRecordAsync(com.zaltatro.common.environment.CommonEnvManager.getUserId());
                                    com.zaltatro.framework.musicfees.limitedfree.LimitedFreeUtil.refreshIfLimitedFree();
                                    com.zaltatro.common.config.ConfigUpdater.getInstance().update();
                                    com.zaltatro.android.app.asset.AssetEntranceDelegate.getInstance().queryMyAsset(false);
                                }
                                new UserInfoRefresher().refresh();
                                com.zaltatro.common.msgcenter.badge.UnreadCountManager.getInstance().reset();
                                EventBus.getDefault().post(new com.zaltatro.common.useraccount.UserLoginEvent());
                                if (MediaActivity.this.additionalUiController != null) {
                                    MediaActivity.this.additionalUiController.refreshState();
                                }
                                com.zaltatro.android.app.personalfm.middlepage.PersonalFmMiddlePage.getInstance().getState().reset();
                                NavigationUtils.resumePendingLogin(MediaActivity.this.getCurrentFragment());
                                com.zaltatro.android.app.common.comment.helper.CommentConfigPrefs.getInstance().setEnabled(false);
                                com.zaltatro.framework.tasksys.TaskSysManager.getInstance().clearAll();
                                com.zaltatro.framework.tasksys.TaskSysManager.getInstance().forceUpdate(true);
                                if (DebugLog.isEnabled()) {
                                    DebugLog.info("xfeng", "checkYoungModoCloudInfo:login");
                                }
                                boolean youngModeEnabled = com.zaltatro.common.youngmode.YoungModeManager.enabled;
                            } else if ("music.download.dialog.jump.ad".equals(action)) {
                                intent.setExtrasClassLoader(KGApplication.getContext().getClassLoader());
                                if (intent.hasExtra("ad_info")) {
                                    MusicPackageAdInfo adInfo = (MusicPackageAdInfo) intent.getParcelableExtra("ad_info");
                                    MediaActivity.this.dispatchAdClick(adInfo);
                                }
                            } else if ("android.intent.action.lock.screen.jump.to.livelist".equals(action)) {
                                // True only when the extra is present and true. In that case the
                                // jump can still be intercepted by FxDiversionFilterHelper.
                                if (Boolean.TRUE.equals(intent.getBooleanExtra("NEED_CONFIRM_JUMP_2_KAN_LIVE_LIST",
                                        false))) {
                                    long roomId = com.zaltatro.fanxing.diversion.DiversionUtils.parseRoomId(intent.getStringExtra("KEY_ROOM_ID"));
                                    Source defaultSource = Source.OTHER;
                                    Serializable serializableExtra = intent.getSerializableExtra("KEY_SOURCE");
                                    // A missing or non-Source extra falls back to Source.OTHER.
                                    Source source = serializableExtra != null && serializableExtra instanceof Source
                                            ? (Source) serializableExtra : defaultSource;
                                    // An intercepted jump returns before the lock-screen jump
                                    // event is posted.
                                    if (FxDiversionFilterHelper.interceptJump(MediaActivity.this, roomId, source)) {
                                        return;
                                    }
                                }
                                EventBus.getDefault()
                                        .post(new com.zaltatro.android.app.lockscreen.event.LockScreenJumpEvent("fx_click_ting_lock_screen_bubble"));
                            } else if ("android.intent.action.SCREEN_ON".equals(action)) {
                                com.zaltatro.android.mv.screen.ScreenStateManager.screenOn = true;
                                com.zaltatro.android.mv.screen.ScreenStateManager.getInstance().onScreenOn();
                            } else if ("android.intent.action.SCREEN_OFF".equals(action)) {
                                com.zaltatro.android.mv.screen.ScreenStateManager.screenOn = false;
                            } else if ("android.intent.action.fx.artist.online.notice".equals(action)) {
                                MediaActivity activity = MediaActivity.this;
                                // Starting MediaActivity from itself brings the app to the front
                                // before the jump event is posted with an empty source.
                                activity.startActivity(new Intent(activity, MediaActivity.class));
                                EventBus.getDefault().post(new com.zaltatro.android.app.lockscreen.event.LockScreenJumpEvent(""));
                            } else if ("com.zaltatro.android.action.buy_vip_success".equals(action)) {
                                MediaActivity.this.scheduleUpdate(4);
                                com.zaltatro.common.dialog8.manager.DialogShowManager.getInstance().onBuyVip();
                            } else if (!"com.zaltatro.android.action.buy_lbook_vip_success".equals(action)) {
                                // buy_lbook_vip_success is excluded just above and gets no
                                // handling here.
                                if ("com.zaltatro.android.netsong_read_to_add".equals(action)) {
                                    intent.getStringExtra("songHash");
                                    boolean isLocal = intent.getBooleanExtra("songIsLocal", false);
                                    KGSong song = (KGSong) intent.getParcelableExtra("song");
                                    if (song != null && !isLocal) {
                                        com.zaltatro.android.mymusic.NetSongAdder.add(song);
                                    }
                                } else if ("com.zaltatro.android.music.lyrloadsuccess".equals(action)) {
                                    DebugLog.debug("zwkk", "load success");
                                    LyricDownloaderApm.LyricApm apm = (LyricDownloaderApm.LyricApm) intent.getParcelableExtra("download_apm");
                                    if (apm != null) {
                                        // Lyrics count as visible only while the player fragment
                                        // is showing and the lyric view is visible.
                                        boolean isVisible = MediaActivity.this.isPlayerShowing() && com.zaltatro.framework.lyric.LyricManager.getInstance().isLyricVisible();
                                        com.zaltatro.framework.lyric.LyricManager.getInstance().reportLoad(apm, isVisible);
                                    }
                                    com.zaltatro.common.utils.ThreadUtils.runInBackground(new Runnable() {
                                        @Override
                                        public void run() {
                                            com.zaltatro.framework.lyric.entity.LyricInfo lyrics = com.zaltatro.framework.database.LyricDao.queryByHash(com.zaltatro.framework.service.ipc.access.lyric.LyricIpc.getCurrentHash());
                                            // The download trace is sent only when the stored
                                            // lyrics for the current hash have at least one line.
                                            if (lyrics != null && lyrics.getLines() != null && lyrics.getLines().size() != 0) {
                                                int lyricId = lyrics.getLyricId();
                                                BackgroundServiceUtil.trace(new com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask(MediaActivity.this.getActivity(),
                                                        com.zaltatro.framework.statistics.easytrace.TraceItems.LYRIC_DOWNLOADED)
                                                        .setSn(PlaybackServiceUtil.getDisplayName())
                                                        .setSh(PlaybackServiceUtil.getCurrentHash()).setKid(String.valueOf(lyricId))
                                                        .setFo("/\u64ad\u653e\u9875/"));
                                            }
                                        }
                                    });
                                } else if ("com.zaltatro.android.music.lyrloadfail".equals(action)) {
                                    LyricDownloaderApm.LyricApm apm = (LyricDownloaderApm.LyricApm) intent.getParcelableExtra("download_apm");
                                    if (apm != null) {
                                        boolean isVisible = MediaActivity.this.isPlayerShowing() && com.zaltatro.framework.lyric.LyricManager.getInstance().isLyricVisible();
                                        com.zaltatro.framework.lyric.LyricManager.getInstance().reportLoad(apm, isVisible);
                                    }
                                } else if ("action_music_not_prepare".equals(action)) {
                                    LyricDownloaderApm.LyricApm apm = (LyricDownloaderApm.LyricApm) intent.getParcelableExtra("apm");
                                    if (apm != null) {
                                        boolean isVisible = MediaActivity.this.isPlayerShowing() && com.zaltatro.framework.lyric.LyricManager.getInstance().isLyricVisible();
                                        com.zaltatro.framework.lyric.LyricManager.getInstance().reportNotPrepared(apm, isVisible);
                                    }
                                } else if ("com.zaltatro.android.start_comment_fragment".equals(action)) {
                                    Bundle extras = intent.getExtras();
                                    extras.setClassLoader(getClass().getClassLoader());
                                    KGSong song = (KGSong) extras.getParcelable("kgSong");
                                    AbsFrameworkFragment fragment = MediaActivity.this.getCurrentFragment();
                                    if (fragment == null) {
                                        return;
                                    }
                                    ExtendTrace extendTrace;
                                    // Share details are attached only when the song has an MV
                                    // hash.
                                    if (song != null && !TextUtils.isEmpty(song.getMvHash())) {
                                        extendTrace = new ExtendTrace();
                                        extendTrace.setName(song.getSongName());
                                        extendTrace.setPageType(6);
                                        extendTrace.setShareType(2);
                                        extendTrace.setSubtitle(song.getMvHash());
                                    } else {
                                        extendTrace = null;
                                    }
                                    com.zaltatro.android.app.common.comment.helper.CommentHelper.openComment(fragment, song.getHashValue(),
                                            song.getDisplayName(), 3, null, null, song, extendTrace);
                                } else if ("com.zaltatro.android.start_search_fragment".equals(action)) {
                                    Bundle extras = intent.getExtras();
                                    MediaActivity.this.getCurrentFragment().startFragment(SearchMainFragment.class, extras, true);
                                } else if ("com.zaltatro.android.download_current_song".equals(action)) {
                                    if (DebugLog.enabled) {
                                        DebugLog.debug(MediaActivity.TAG,
                                                "voice helper keyguardManager \u4e0b\u8f7d\u5f53\u524d\u6b4c\u66f2");
                                    }
                                    KGMusicWrapper curKGMusicWrapper = PlaybackServiceUtil.getCurKGMusicWrapper();
                                    // The current song is downloaded only when a wrapper with
                                    // music exists. The trace model records a single-song download
                                    // of count 1.
                                    if (curKGMusicWrapper != null && curKGMusicWrapper.getMusic() != null) {
                                        KGMusic music = curKGMusicWrapper.getMusic();
                                        DownloadTraceModel model = new DownloadTraceModel();
                                        model.setSelectMode(com.zaltatro.framework.statistics.easytrace.task.DownloadTraceTypes.EasyTraceSourceType.Single);
                                        model.setMediaType("\u5355\u66f2");
                                        model.setExtraInfo("\u4e0b\u8f7d\u5f39\u7a97");
                                        model.setItemType(1);
                                        model.setExtraData(music.getMusicFeeInfo());
                                        MediaActivity.this.downloadMusicWithSelectorWithType(curKGMusicWrapper.getSource(),
                                                music, null, false, false, model, 5);
                                    }
                                } else if (RegBaseFragment.LOGIN_RESULT_ACTION.equals(action)) {
                                    // DailyBillManager gets login state 1 on success, 2 on a login
                                    // result and 3 when the login activity finishes.
                                    com.zaltatro.android.netmusic.discovery.dailybills.DailyBillManager.getInstance().onLoginState(2, MediaActivity.this);
                                    com.zaltatro.common.useraccount.app.UserStatusHelper.queryFromIntent(intent);
                                } else if ("action_login_activity_finish".equals(action)) {
                                    com.zaltatro.android.netmusic.discovery.dailybills.DailyBillManager.getInstance().onLoginState(3, MediaActivity.this);
                                    NavigationUtils.clearPendingLogin();
                                } else if ("com.zaltatro.android.action_standrad_sim_status_change".equals(action)) {
                                    com.zaltatro.common.kingcard.core.KingCardManager.getInstance().refreshState();
                                } else if ("com.zaltatro.android.action.skin.auto.update".equals(action)) {
                                    MediaActivity.this.applySkinIfNeeded();
                                }
                            }
                        }
                    }
                } else {
                    // Only offline_finish reaches this else, since it is the action excluded by
                    // the test above.
                    MediaActivity.this.handleOfflineFinish(intent);
                }
            }
            if ("com.zaltatro.hw.adv.bt.keyevent".equals(action)) {
                if (IntentExtras.getInt(intent, "KEYEVENT", 0) == 1) {
                    // Key events within 700 ms of the previous one are dropped.
                    if (com.zaltatro.ktv.common.click.ClickUtil.isFastClick(700)) {
                        return;
                    }
                    AbsFrameworkFragment fragment = MediaActivity.this.getCurrentFragment();
                    if (fragment instanceof MainFragmentContainer) {
                        ((MainFragmentContainer) fragment).switchTab(3);
                    }
                    // Record screens are closed by simple class name before the KTV controller
                    // page is opened.
                    if (fragment != null && ("RecordFragment".equals(fragment.getClass().getSimpleName())
                            || "RecordPlayFragment".equals(fragment.getClass().getSimpleName()))) {
                        fragment.finish();
                    }
                    com.zaltatro.ktv.level.KtvModuleManager.observeModule("ACTION_HW_KTV_CONTROLLER").subscribe(new rx.functions.Action1() {
                        @Override
                        public void call(Object o1) {
                            handle((com.zaltatro.ktv.level.KtvDialogFactory) o1);
                        }

                        public void handle(com.zaltatro.ktv.level.KtvDialogFactory provider) {
                            provider.getKtvTarget().startFragmentFromRecent("SongMainFragment", null);
                        }
                    }, new com.zaltatro.ktv.level.EmptyCallback());
                }
            } else if (!"com.zaltatro.hw.action.s.dibble.sing".equals(action)
                    && !"com.zaltatro.hw.action.s.download.sing".equals(action)) {
                // The dibble and download sing actions skip this chain and are handled in the
                // final else below.
                if ("android.intent.action.DATE_CHANGED".equals(action)) {
                    com.zaltatro.android.netmusic.discovery.dailybills.widget.DailyBillDateHelper.onDateChanged(MediaActivity.this.getActivity());
                } else if ("com.zaltatro.android.share_weibo".equals(action)) {
                    com.zaltatro.common.share.weibo.WeiboShareHelper.onShare();
                } else if ("com.zaltatro.android.player_pause".equals(action)) {
                    // Nothing happens until the playback service is initialized. FM is checked
                    // first and paused on its own.
                    if (PlaybackServiceUtil.isInitialized()) {
                        if (!KGFmPlaybackServiceUtil.isKGFmPlaying() && !KGFmPlaybackServiceUtil.isKGFmBuffering()) {
                            // When neither playing nor buffering, only PlayerPauseEvent(2) is
                            // posted and no pause is requested.
                            if (!PlaybackServiceUtil.isBuffering() && !PlaybackServiceUtil.isPlaying()) {
                                EventBus.getDefault().post(new com.zaltatro.common.event.PlayerPauseEvent(2));
                            } else {
                                PlaybackServiceUtil.pause(38);
                            }
                        } else {
                            KGFmPlaybackServiceUtil.pauseKGFm();
                        }
                    }
                } else if ("com.zaltatro.android.share".equals(action)) {
                    String title = intent.getStringExtra("title");
                    String json = intent.getStringExtra("json");
                    Initiator initiator = (Initiator) intent.getParcelableExtra("Initiator");
                    // The x5Share flag is stored before the share starts.
                    ConfigManager.getInstance().putBoolean("x5Share", true);
                    MediaActivity activity = MediaActivity.this;
                    ShareUtils.shareFromWeb(activity, null, activity.getActivity().getApplicationContext(), initiator,
                            json, title, null, null, null);
                } else if ("com.zaltatro.android.action.listen_play_time".equals(action)) {
                    // ListenReporter runs only when needReport is set.
                    // DailyBillPlaySongCounter.report always runs and receives the flag itself.
                    if (intent.getBooleanExtra("needReport", false)) {
                        com.zaltatro.android.listen.report.ListenReporter.report(intent.getStringExtra("reportInfo"),
                                intent.getStringExtra("globalId"), intent.getIntExtra("specialId", -1),
                                intent.getLongExtra("play_duration", 0L), intent.getStringExtra("song_hash"));
                    }
                    DailyBillPlaySongCounter.getInstance()
                            .report(intent.getBooleanExtra("needReport", false), intent.getIntExtra("specialId", -1),
                            intent.getStringExtra("globalId"), intent.getLongExtra("play_duration", 0L),
                            intent.getStringExtra("reportInfo"));
                    String source = intent.getStringExtra("source");
                    // The daily recommendation counter counts a song only when the source contains
                    // the daily-list path literal. A null source is skipped.
                    if (source != null && source.contains("/\u6bcf\u65e5\u6b4c\u66f2\u63a8\u8350")) {
                        DailyBillPlaySongCounter.getInstance().count(intent.getStringExtra("song_hash"));
                    }
                    if (DebugLog.isEnabled()) {
                        DebugLog.debug("ACTION_LISTEN_PLAY_TIME", intent.getStringExtra("song_hash"));
                    }
                    com.zaltatro.android.app.personalfm.report.PersonalFmReporter.reportPlayTime(intent.getStringExtra("song_hash"),
                            intent.getLongExtra("play_duration", 0L), intent.getIntExtra("personal_fm_mode", 1281),
                            intent.getIntExtra("guessYouLikeMark", 0), intent.getStringExtra("source"),
                            intent.getIntExtra("songSource", 0));
                } else if ("action_show_audio_identify".equals(action)) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("is_start_identify", true);
                    bundle.putString("from_source", intent.getStringExtra("from_source"));
                    NavigationMoreUtils.startAudioIdentify(MediaActivity.this.getCurrentFragment(), bundle);
                } else if ("com.zaltatro.android.spp_open_dj_flash".equals(action)) {
                    // Party mode blocks the DJ key entirely, before any state is read.
                    if (PlaybackServiceUtil.isPartyMode()) {
                        ToastUtils.show(KGApplication.getContext(),
                                "\u4e00\u952e\u6d3e\u5bf9\u6682\u4e0d\u652f\u6301\u4e00\u952eDJ\u95ea\u706f");
                        return;
                    }
                    boolean flashLightOn = PlaybackServiceUtil.isFlashLightOn();
                    boolean djEffectOn = PlaybackServiceUtil.isDjEffectOn();
                    String traceName;
                    // When both DJ effect and flash light are off, the key turns both on. If
                    // either is on, the else branch turns both off.
                    if (!flashLightOn && !djEffectOn) {
                        if (PlaybackServiceUtil.isQueueEmpty()) {
                            ToastUtils.showRes(KGApplication.getContext(), com.zaltatro.android.remix.R.string.csc);
                            return;
                        }
                        // Playback is started before the video-mode and special-radio checks, so
                        // those early returns leave the song playing even though DJ stays off.
                        if (!PlaybackServiceUtil.isPlaying()) {
                            PlaybackServiceUtil.play();
                        }
                        if (PlaybackServiceUtil.isVideoMode()) {
                            ToastUtils.show(KGApplication.getContext(),
                                    "\u89c6\u9891\u6a21\u5f0f\u6682\u4e0d\u652f\u6301\u4e00\u952eDJ\u95ea\u706f");
                            return;
                        }
                        if (PlaybackServiceUtil.isSpecialRadioPlaying()) {
                            ToastUtils.show(KGApplication.getContext(), com.zaltatro.framework.specialradio.tips.SpecialRadioTips.getDjUnsupportedTip());
                            return;
                        }
                        int djEffectType = PlaybackServiceUtil.getDjEffectType();
                        int flashLightType = PlaybackServiceUtil.getFlashLightType();
                        // While PlayerFragment is in the stack, it is told to switch DJ mode
                        // through the event. The policy checks below run only when it is absent.
                        if (MediaActivity.this.getDelegate().findFragmentByClass(PlayerFragment.class) != null) {
                            EventBus.getDefault().post(new com.zaltatro.android.app.player.event.DjModeEvent("\u786c\u4ef6", djEffectType, flashLightType));
                        } else {
                            KGMusicWrapper curWrapper = PlaybackServiceUtil.getCurKGMusicWrapper();
                            if (curWrapper == null) {
                                ToastUtils.showRes(KGApplication.getContext(), com.zaltatro.android.remix.R.string.csc);
                                return;
                            }
                            // The cached policy is checked synchronously first, and a restricted
                            // song refuses to switch on. The request below then re-checks once the
                            // policy has loaded.
                            PolicyEntity entity = PlaybackServiceUtil.getAudioPolicy(curWrapper.getMixId(), curWrapper.getHash(), curWrapper.getAlbumId(), curWrapper.getFeeType());
                            if (entity != null && entity.isEffectDisabled()) {
                                ToastUtils.show(KGApplication.getContext(),
                                        "\u5f53\u524d\u6b4c\u66f2\u6682\u4e0d\u652f\u6301\u4e00\u952eDJ\u95ea\u706f");
                                return;
                            }
                            if (!djEffectOn) {
                                boolean effectEnabled = com.zaltatro.common.prefs.AudioEffectPreferences.getInstance().isEffectEnabled();
                                // Effect mode -8 is switched via applyMode(1) before DJ is
                                // enabled. This happens only when the effect lock state is 0 and
                                // effects are enabled.
                                if (com.zaltatro.common.environment.CommonEnvManager.getEffectLockState() == 0 && effectEnabled
                                        && com.zaltatro.common.prefs.AudioEffectPreferences.getInstance().getEffectMode() == -8) {
                                    com.zaltatro.android.app.eq.EqBroadcaster.applyMode(1);
                                }
                                PlaybackServiceUtil.setDjEffectEnabled(true);
                                com.zaltatro.common.statistics.report.StatisticsReporter.report(new com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask(com.zaltatro.android.app.eq.EqTraceEvents.EVENT_13830)
                                        .setSvar1("\u6253\u5f00").setSvar2(com.zaltatro.android.app.eq.EqBroadcaster.getDjEffectName(djEffectType)));
                            }
                            if (!flashLightOn) {
                                PlaybackServiceUtil.setFlashLightEnabled(true);
                                com.zaltatro.common.statistics.report.StatisticsReporter.report(new com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask(com.zaltatro.android.app.eq.EqTraceEvents.EVENT_13829)
                                        .setSvar1("\u6253\u5f00").setSvar2(com.zaltatro.android.app.eq.EqBroadcaster.getFlashLightName(flashLightType)));
                            }
                            PlaybackServiceUtil.requestAudioPolicy(curWrapper.getMixId(), curWrapper.getHash(), curWrapper.getAlbumId(), curWrapper.getFeeType(),
                                    new com.zaltatro.android.app.eq.audiopolicy.AudioPolicyManager.PolicyCallback() {
                                @Override
                                public void onPolicyResult(PolicyEntity loadedEntity) {
                                    // The callback ignores a missing or changed current song, and
                                    // does nothing if the user has already turned both DJ and
                                    // flash off.
                                    KGMusicWrapper currentWrapper = PlaybackServiceUtil.getCurKGMusicWrapper();
                                    if (currentWrapper == null) {
                                        return;
                                    }
                                    // The song may have changed while the policy was loading
                                    if (!currentWrapper.isSameSong(curWrapper)) {
                                        return;
                                    }
                                    boolean flashOn = PlaybackServiceUtil.isFlashLightOn();
                                    boolean djOn = PlaybackServiceUtil.isDjEffectOn();
                                    if (!flashOn && !djOn) {
                                        return;
                                    }
                                    // A restricted policy reverses the switch-on. Each of DJ and
                                    // flash is turned off only if it is still on.
                                    if (loadedEntity != null && loadedEntity.isEffectDisabled()) {
                                        EventBus.getDefault()
                                                .post(new com.zaltatro.android.app.player.event.DjModeEvent("\u786c\u4ef6", true));
                                        EventBus.getDefault().post(new com.zaltatro.android.app.player.event.DjLightRefreshEvent());
                                        ToastUtils.show(KGApplication.getContext(),
                                                "\u5f53\u524d\u6b4c\u66f2\u6682\u4e0d\u652f\u6301\u4e00\u952eDJ\u95ea\u706f");
                                        if (PlaybackServiceUtil.isFlashLightOn()) {
                                            PlaybackServiceUtil.setFlashLightEnabled(false);
                                        }
                                        if (PlaybackServiceUtil.isDjEffectOn()) {
                                            PlaybackServiceUtil.setDjEffectEnabled(false);
                                        }
                                    }
                                }
                            });
                        }
                        traceName = "\u4e00\u952eDJ\u5168\u5f00";
                    } else {
                        int djEffectType = PlaybackServiceUtil.getDjEffectType();
                        int flashLightType = PlaybackServiceUtil.getFlashLightType();
                        // The mode event is posted before the switches, so listeners update first.
                        // Each switch is turned off and traced only if it is currently on.
                        EventBus.getDefault().post(new com.zaltatro.android.app.player.event.DjModeEvent("\u786c\u4ef6", true));
                        if (PlaybackServiceUtil.isFlashLightOn()) {
                            PlaybackServiceUtil.setFlashLightEnabled(false);
                            com.zaltatro.common.statistics.report.StatisticsReporter.report(new com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask(com.zaltatro.android.app.eq.EqTraceEvents.EVENT_13829)
                                    .setSvar1("\u5173\u95ed").setSvar2(com.zaltatro.android.app.eq.EqBroadcaster.getFlashLightName(flashLightType)));
                        }
                        if (PlaybackServiceUtil.isDjEffectOn()) {
                            boolean effectEnabled = com.zaltatro.common.prefs.AudioEffectPreferences.getInstance().isEffectEnabled();
                            if (com.zaltatro.common.environment.CommonEnvManager.getEffectLockState() == 0 && effectEnabled) {
                                int mode = com.zaltatro.common.prefs.AudioEffectPreferences.getInstance().getEffectMode();
                                // Mode -8 is reapplied when DJ is turned off, under the same lock
                                // and enabled conditions as switching on.
                                if (mode == -8) {
                                    com.zaltatro.android.app.eq.EqBroadcaster.applyMode(mode);
                                }
                            }
                            PlaybackServiceUtil.setDjEffectEnabled(false);
                            com.zaltatro.common.statistics.report.StatisticsReporter.report(new com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask(com.zaltatro.android.app.eq.EqTraceEvents.EVENT_13830)
                                    .setSvar1("\u5173\u95ed").setSvar2(com.zaltatro.android.app.eq.EqBroadcaster.getDjEffectName(djEffectType)));
                        }
                        traceName = "\u4e00\u952eDJ\u5168\u5173";
                    }
                    // Reached only when no check above returned. traceName is set on both the on
                    // and off paths.
                    com.zaltatro.common.statistics.report.StatisticsReporter.report(new com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask(com.zaltatro.android.app.eq.EqTraceEvents.EVENT_14126)
                            .setSvar1(traceName));
                } else if ("com.zaltatro.android.x5.exit".equals(action)) {
                    Intent intent1 = new Intent(MediaActivity.this, MediaActivity.class);
                    intent1.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    MediaActivity.this.startActivity(intent1);
                } else if ("com.zaltatro.android.LOCKSCREEN".equals(action)) {
                    NotificationChannel channel = com.zaltatro.framework.service.notification.NotificationChannels.getChannel("lockscreen");
                    // The full-screen lock-screen notification is posted only when the
                    // "lockscreen" channel exists with importance 4
                    // (NotificationManager.IMPORTANCE_HIGH) and the app is not in its error state.
                    if (channel != null && channel.getImportance() == 4 && !MediaActivity.this.isAppError()) {
                        Intent intent1 = new Intent(MediaActivity.this, LockScreenActivity.class);
                        // 134217728 is PendingIntent.FLAG_UPDATE_CURRENT, so an existing pending
                        // intent with request code 0 is reused with the new extras.
                        PendingIntent pendingIntent = PendingIntent.getActivity(MediaActivity.this, 0, intent1, 134217728);
                        Notification notification = new NotificationCompat.Builder(MediaActivity.this, "lockscreen")
                                .setSmallIcon(com.zaltatro.android.remix.R.drawable.be8)
                                .setContentTitle("\u8fde\u7eed\u70b9\u51fb\u4e24\u4e0b\u6253\u5f00\u9501\u5c4f\u6b4c\u8bcd")
                                .setWhen(System.currentTimeMillis()).setAutoCancel(true).setSound(null).setVibrate(null)
                                .setPriority(1).setFullScreenIntent(pendingIntent, true).build();
                        // 16 is Notification.FLAG_AUTO_CANCEL. The assignment replaces every flag
                        // the builder set with this one alone.
                        notification.flags = 16;
                        MediaActivity activity = MediaActivity.this;
                        KGCommonApplication.getContext();
                        activity.notificationManager = (NotificationManager) activity.getSystemService("notification");
                        // The fixed id 2000 means each new lock-screen notification replaces the
                        // previous one rather than stacking.
                        MediaActivity.this.notificationManager.notify(2000, notification);
                    }
                } else if ("com.zaltatro.android.download_net_music_fail".equals(action)) {
                    long fileSize = intent.getLongExtra("fileSize", 0L);
                    com.zaltatro.android.setting.storage.StorageTipHelper.checkSongSpace(MediaActivity.this.hostActivity, fileSize);
                } else if ("com.zaltatro.android.action.download_mv_complete".equals(action)) {
                    com.zaltatro.android.setting.storage.StorageTipHelper.checkSpace(MediaActivity.this.hostActivity, 1000L, 3);
                } else if ("com.zaltatro.android.PLAYSONG".equals(action)) {
                    com.zaltatro.android.common.utils.PlaySongHelper.handle(com.zaltatro.common.environment.CommonEnvManager.getPlaySongParam());
                    // Playback start and seek are delayed 1500 ms after handling the play-song
                    // parameters. The position extra is narrowed from long to int.
                    if (intent.getBooleanExtra("isPlay", false)) {
                        MediaActivity.this.uiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                PlaybackServiceUtil.play();
                                PlaybackServiceUtil.seek((int) intent.getLongExtra("position", 0L));
                            }
                        }, 1500L);
                    }
                } else if (!"com.zaltatro.android.action_play_gray_list_music".equals(action)) {
                    // play_gray_list_music is excluded just above and gets no handling here.
                    if ("com.zaltatro.android.action_update_gray_list_music_display".equals(action)) {
                        // The fee check runs in the background on a KGMusic holding only mix id,
                        // album id, hash and the display parameters. Missing extras read as 0 or
                        // null.
                        com.zaltatro.common.utils.ThreadUtils.runInBackground(new Runnable() {
                            @Override
                            public void run() {
                                Bundle extras = intent.getExtras();
                                long albumId = extras.getLong("albumid");
                                long mixId = extras.getLong("mixid");
                                int display = extras.getInt("display");
                                int displayRate = extras.getInt("displayRate");
                                String hash = extras.getString("hash");
                                KGMusic music = new KGMusic();
                                music.setMixId(mixId);
                                music.setAlbumId(albumId);
                                music.setHashValue(hash);
                                MusicTransParamEnenty transParam = new MusicTransParamEnenty();
                                transParam.setDisplayRate(displayRate);
                                transParam.setDisplay(display);
                                music.setTransParam(transParam);
                                KGMusicWrapper wrapper = new KGMusicWrapper(music, "");
                                com.zaltatro.common.musicfees.dispatch.MusicFeesManager.getInstance().addTask(new com.zaltatro.framework.musicfees.SingleWrapperFeeTask(wrapper));
                            }
                        });
                    } else if ("com.zaltatro.android.KUGOUPLAYFLOAT".equals(action)) {
                        boolean isUsing = intent.getBooleanExtra("isUsing", false);
                        // The label is copied into lastPlayFloatLabel as well. Both fields and
                        // playFloatRecId are overwritten by every KUGOUPLAYFLOAT intent.
                        MediaActivity.this.playFloatLabel = intent.getStringExtra("label");
                        MediaActivity activity = MediaActivity.this;
                        activity.lastPlayFloatLabel = activity.playFloatLabel;
                        MediaActivity.this.playFloatRecId = intent.getIntExtra("recId", 0);
                        if (!KGPermission.hasFloatWindowPermission(MediaActivity.this)) {
                            int requestCount = com.zaltatro.android.app.miniapp.utils.FloatPermissionCounter.getInstance().getCount();
                            // The permission dialog is offered at most three times, for stored
                            // counts 0, 1 and 2. The count grows each time it is shown, whatever
                            // the user answers.
                            if (requestCount < 3) {
                                com.zaltatro.android.desktoplyric.FloatPermissionDialog.show(MediaActivity.this,
                                        new com.zaltatro.android.app.floatwindow.FloatPermissionSource(), 0,
                                        new com.zaltatro.android.desktoplyric.FloatPermissionDialog.Callback() {
                                    @Override
                                    public void onGranted() {
                                        // The fields are read at grant time, so a newer
                                        // KUGOUPLAYFLOAT arriving before the grant decides what is
                                        // shown.
                                        if (isUsing) {
                                            MediaActivity.this.showFloatTask(MediaActivity.this.playFloatRecId, MediaActivity.this.playFloatLabel);
                                        }
                                    }

                                    @Override
                                    public void onDenied() {}
                                });
                                com.zaltatro.android.app.miniapp.utils.FloatPermissionCounter.getInstance().setCount(requestCount + 1);
                            }
                        } else if (isUsing) {
                            MediaActivity activity1 = MediaActivity.this;
                            activity1.showFloatTask(activity1.playFloatRecId, MediaActivity.this.playFloatLabel);
                        }
                    } else if ("com.zaltatro.android.action.action_kgpc_user_operation_play".equals(action)) {
                        int playPosition = intent.getIntExtra("key_kgpc_user_play_position", 0);
                        boolean playVersion2 = intent.getBooleanExtra("key_kgpc_play_version_2_0", true);
                        boolean exitRadioMode = intent.getBooleanExtra("key_kgpc_exit_radio_mode", false);
                        KGMusicWrapper musicWrapper = (KGMusicWrapper) intent.getParcelableExtra("key_kgpc_user_play_music");
                        rx.Observable.just(Integer.valueOf(playPosition)).observeOn(Schedulers.io()).subscribe(new rx.functions.Action1() {
                            @Override
                            public void call(Object o1) {
                                handle((Integer) o1);
                            }

                            public void handle(Integer integer) {
                                musicWrapper.prepareForPlay();
                                // In channel playback the song is located by mix id. If it is
                                // absent, a one-song queue is built instead.
                                if (PlaybackServiceUtil.isPlayChannelMusic()) {
                                    KGMusicWrapper[] wrappers = PlaybackServiceUtil.getQueue();
                                    int index = com.zaltatro.android.app.additionalui.minibar.queue.QueueUtils.indexOfMixId(wrappers, musicWrapper.getMixId());
                                    if (index < 0) {
                                        wrappers = com.zaltatro.android.app.additionalui.minibar.queue.QueueUtils.createQueue(musicWrapper);
                                        index = com.zaltatro.android.app.additionalui.minibar.queue.QueueUtils.indexOf(wrappers, musicWrapper);
                                    }
                                    // exitRadioMode plays the queue as a normal list with -2L.
                                    // Otherwise it stays in the current channel with -4L.
                                    if (exitRadioMode) {
                                        PlaybackServiceUtil.playAll(KGCommonApplication.getContext(), wrappers, index,
                                                -2L, true, MediaActivity.this.getMusicFeesDelegate());
                                    } else {
                                        PlaybackServiceUtil.playChannel(KGApplication.getContext(), wrappers, index,
                                                PlaybackServiceUtil.getChannelId(), -4L,
                                                MediaActivity.this.getMusicFeesDelegate(), false);
                                    }
                                } else {
                                    boolean useVersion2 = playVersion2;
                                    int i = 0;
                                    // With the 2.0 flow, which is the default when the extra is
                                    // missing, an existing queue entry with the same mix id is
                                    // played in place. Only when none matches is the queue
                                    // replaced by a new one.
                                    if (useVersion2) {
                                        KGMusicWrapper[] wrappers = PlaybackServiceUtil.getQueue();
                                        if (wrappers != null) {
                                            for (; i < wrappers.length; i++) {
                                                if (wrappers[i].getMixId() == musicWrapper.getMixId()) {
                                                    PlaybackServiceUtil.playAt(i);
                                                    return;
                                                }
                                            }
                                        }
                                        KGMusicWrapper[] newQueue = com.zaltatro.android.app.additionalui.minibar.queue.QueueUtils.createQueue(musicWrapper);
                                        int newIndex = com.zaltatro.android.app.additionalui.minibar.queue.QueueUtils.indexOf(newQueue, musicWrapper);
                                        PlaybackServiceUtil.playAll(KGCommonApplication.getContext(), newQueue, newIndex,
                                                -2L, true, MediaActivity.this.getMusicFeesDelegate());
                                    } else {
                                        // Without the 2.0 flow the song is inserted into the
                                        // current queue instead of replacing it.
                                        KGMusicWrapper[] wrappers = {musicWrapper};
                                        PlaybackServiceUtil.insertPlay(KGCommonApplication.getContext(), wrappers, true,
                                                false, true, MediaActivity.this.getMusicFeesDelegate());
                                    }
                                }
                            }
                        });
                    } else if ("com.zaltatro.android.music.reload_queue_finish".equals(action)) {
                        if (DebugLog.enabled) {
                            DebugLog.info("luson", "receive RELOAD_QUEUE_FINISH");
                        }
                        com.zaltatro.android.adjump.AdUnifiedJumperBase.onQueueReloaded();
                        if (MediaActivity.this.playingBar == null) {
                            return;
                        }
                        MediaActivity.this.playingBar.onQueueReloaded();
                    } else if ("com.zaltatro.android.miniapp.closewifi".equals(action)) {
                        boolean isOffline = intent.getBooleanExtra("isOffline", false);
                        AudioEffectPreferences.getInstance().setOfflineMode(!isOffline);
                        NetworkUtils.notifyOfflineModeChanged();
                    } else if ("com.zaltatro.android.action.download_program_complete".equals(action)) {
                        com.zaltatro.android.mymusic.program.LongAudioPreference.getInstance().setProgramUpdated(true);
                        com.zaltatro.android.mymusic.program.LongAudioPreference.getInstance().setDownloadUpdated(true);
                    } else if ("com.zaltatro.android.music.reload_queue_change".equals(action)) {
                        if (DebugLog.enabled) {
                            DebugLog.debug("lmf", "\u64ad\u653e\u961f\u5217\u66f4\u65b0");
                        }
                        if (MediaActivity.this.playingBar == null) {
                            return;
                        }
                        com.zaltatro.android.app.remixflutter.view.QueueChangeInfo changeInfo = new com.zaltatro.android.app.remixflutter.view.QueueChangeInfo();
                        // Type 1 is the only change kind this receiver reports to the playing bar.
                        changeInfo.type = 1;
                        MediaActivity.this.playingBar.onQueueChanged(changeInfo);
                    }
                }
            } else {
                int songId = IntentExtras.getInt(intent, "SONGID", 0);
                String hashKey = IntentExtras.getString(intent, "HASHKEY");
                String songName = IntentExtras.getString(intent, "SONGNAME");
                String singerName = IntentExtras.getString(intent, "SIGERNAME");
                if (DebugLog.enabled) {
                    DebugLog.debug(MediaActivity.TAG,
                            "Intent: songId" + songId + "hashKey:" + hashKey + "songName:" + songName + "singerName:" + singerName);
                }
                // KTV entry needs a positive song id, a non-empty hash key and canStartKtv().
                // Otherwise both sing actions are dropped.
                if (songId > 0 && !TextUtils.isEmpty(hashKey) && MediaActivity.this.canStartKtv()) {
                    if ("com.zaltatro.hw.action.s.dibble.sing".equals(action)) {
                        AbsFrameworkFragment fragment = MediaActivity.this.getCurrentFragment();
                        // An open record screen is finished first, and the KTV record is entered
                        // 300 ms later. Without a handler the entry happens at once, even if a
                        // record screen is open.
                        if (MediaActivity.this.handler != null && fragment != null && ("RecordFragment"
                                .equals(fragment.getClass().getSimpleName())
                                || "RecordPlayFragment".equals(fragment.getClass().getSimpleName()))) {
                            fragment.finish();
                            MediaActivity.this.handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    RoomEnterUtil.enterKtvRecord(songId, singerName, songName, hashKey, MediaActivity.this, "MediaActivity", "MediaActivity");
                                }
                            }, 300L);
                        } else {
                            RoomEnterUtil.enterKtvRecord(songId, singerName, songName, hashKey, MediaActivity.this, "MediaActivity", "MediaActivity");
                        }
                    } else if ("com.zaltatro.hw.action.s.download.sing".equals(action)) {
                        RoomEnterUtil.startKtvDownload(MediaActivity.this, songId, hashKey, songName, singerName);
                    }
                }
            }
        }

	}

	/**
	 * Background job run at startup. It sends pending crash logs, reports any saved native crash
	 * once, reports the local song count once a day, and reports an initialization failure.
	 * Everything it needs comes from the application context, since it is static and holds no
	 * activity reference.
	 */
	private static class CrashReportTask implements Runnable {

		@Override
		public void run() {
			Context context = KGCommonApplication.getContext();
			// Pending crash logs are checked and sent before the reporter is initialized for this
			// session.
			CrashHandler.checkAndSendCrashLog();
			CrashReporter.init(context, false);

			SoCrashInfo soInfo = DebugLog.getSoCrashInfo();
			if (DebugLog.isDebug) {
				DebugLog.debug("vz-so-exception", "handlermessage soinfo " + soInfo);
			}
			// Only a record with non-empty content is reported. A null record or one with empty
			// content is skipped but still cleared below.
			if ((soInfo != null) && !TextUtils.isEmpty(soInfo.getContent())) {

				CrashReportData crashReportData = new CrashReportData(soInfo.getContent(), soInfo.getDetail());
				crashReportData.setTitle("<br />重启后Logcat中C崩溃日志:");
				crashReportData.setCode(String.valueOf(1003));
				crashReportData.setType("native");

				CrashReporter.getInstance(context).report(crashReportData.getContent(), crashReportData.getType());
				if (DebugLog.isDebug) {
					DebugLog.log("SO exception : " + soInfo.getContent());
				}
			}
			// Cleared whether or not a report was sent, so a stored native crash record is
			// reported at most once and the next start begins empty.
			DebugLog.clearSoCrashInfo();

			// 本地歌曲数量统计
			if (!DateUtils.isToday(SettingPreferences.getInstance().getLocalMusicStatTime())) {
				// The stat time is stored before counting and reporting. If either of those
				// throws, the day is already marked and the count is not retried until the next
				// calendar day.
				SettingPreferences.getInstance().setLocalMusicStatTime(System.currentTimeMillis());
				LocalMusicNumStatistics local = new LocalMusicNumStatistics(context);
				int localMusicNum = LocalMusicDao.countLocalKGMusics();
				local.report(localMusicNum);
				if (DebugLog.isDebug) {
					DebugLog.info("zzk", "LocalMusicNumStatistics: " + localMusicNum);
				}
			}

			// Reports a caught initialization error only when the initializer did not succeed. The
			// trailing true is passed only on this report call.
			if (!AppInitializer.isInitSuccess()) {
				CrashReportData crashReportData = DebugLog.createCrashData(AppInitializer.getInitError());
				crashReportData.setTitle("<br> 被catch住的值的注意的崩溃,kgkey.so <br>");
				// Any exception from the reporter is swallowed here, so this last step cannot make
				// run() throw.
				try {
					CrashReporter.getInstance(KGCommonApplication.getContext()).report(crashReportData.getContent(), crashReportData.getType(), true);
				} catch (Exception e) {
				}
			}

		}

	}
    String playFloatLabel;
    String lastPlayFloatLabel;
    int playFloatRecId;
    /**
     * Run once on the next successful login, and only if the playing bar exists then. It is
     * cleared after running.
     */
    private Runnable loginSuccessAction;
    private final int REQUEST_LYRIC;
    private final int REQUEST_BLUETOOTH;
    private boolean forbiddenTipsShown;

    /**
     * Dispatches on msg.what; the playing-bar branches return early when playingBar is null, so
     * those messages are dropped rather than kept for later.
     */
    class PlaybackMessageHandler extends com.zaltatro.framework.common.utils.stacktrace.SafeHandler {
        private void handleFmPlayState(android.os.Message msg) {
            // FM state updates that arrive before the playing bar exists are discarded, not
            // queued.
            if (playingBar == null) {
                return;
            }
            switch (msg.arg1) {
                // The debug trace names this the on-play state: it stops the buffering indicator,
                // marks the bar active and records the FM entry event with "sty" "1" and "state_2"
                // "3".
                case 13140:
                    if (DebugLog.isDebug) {
                        DebugLog.trace("playingBarBuffering", "FMPlayStateCode.STATE_ONPLAY");
                    }
                    playingBar.hideBuffering();
                    playingBar.setIdle(false);
                    com.zaltatro.common.apm.ApmReporter2.getInstance().putFlag(com.zaltatro.common.apm.ApmDataEnum.APM_ENITER_FM_PLAY, true);
                    com.zaltatro.common.apm.ApmReporter2.getInstance().putString(com.zaltatro.common.apm.ApmDataEnum.APM_ENITER_FM_PLAY, "sty", "1");
                    com.zaltatro.common.apm.ApmReporter2.getInstance().putString(com.zaltatro.common.apm.ApmDataEnum.APM_ENITER_FM_PLAY, "state_2", "3");
                    com.zaltatro.common.apm.ApmReporter2.getInstance().recordWithUser(com.zaltatro.common.apm.ApmDataEnum.APM_ENITER_FM_PLAY, -2L);
                    break;
                case 13142:
                    playingBar.showBuffering();
                    playingBar.setIdle(false);
                    break;
                // Same record call as the on-play branch, but the flag is false and "fs" is set to
                // "1" first; the bar is also marked idle.
                case 13145:
                    playingBar.hideBuffering();
                    playingBar.setIdle(true);
                    com.zaltatro.common.apm.ApmReporter2.getInstance().putFlag(com.zaltatro.common.apm.ApmDataEnum.APM_ENITER_FM_PLAY, false);
                    com.zaltatro.common.apm.ApmReporter2.getInstance().putString(com.zaltatro.common.apm.ApmDataEnum.APM_ENITER_FM_PLAY, "fs", String.valueOf(1));
                    com.zaltatro.common.apm.ApmReporter2.getInstance().putString(com.zaltatro.common.apm.ApmDataEnum.APM_ENITER_FM_PLAY, "sty", "1");
                    com.zaltatro.common.apm.ApmReporter2.getInstance().putString(com.zaltatro.common.apm.ApmDataEnum.APM_ENITER_FM_PLAY, "state_2", "3");
                    com.zaltatro.common.apm.ApmReporter2.getInstance().recordWithUser(com.zaltatro.common.apm.ApmDataEnum.APM_ENITER_FM_PLAY, -2L);
                    break;
                // Only the buffering indicator changes here; the idle state is left as it was.
                case 13143:
                    playingBar.hideBuffering();
                    break;
                case 13141:
                    playingBar.hideBuffering();
                    playingBar.setIdle(true);
                    break;
                case 13144:
                    playingBar.hideBuffering();
                    playingBar.setIdle(true);
                    break;
            }
        }

        @Override
        public void handleMessage(final android.os.Message msg) {
            switch (msg.what) {
                // FM playback state change
                case -1:
                    handleFmPlayState(msg);
                    break;
                case 75: {
                    if (playingBar == null) {
                        return;
                    }
                    {
                        // Only an arg1 of 1 shows the view; every other value hides it.
                        boolean visible = msg.arg1 == 1;
                        playingBar.setUnicomViewVisible(visible);
                        break;
                    }
                }
                case 27:
                    // The pending flag is cleared only after tracking runs, so while
                    // guideRecommendUtil is null the check stays pending for a later message.
                    if (guideRecommendUtil != null && com.zaltatro.common.preferences.SettingPrefs.getInstance().isRecommendInstallCheckPending()) {
                        guideRecommendUtil.trackRecommendAppInstallState();
                        com.zaltatro.common.preferences.SettingPrefs.getInstance().setRecommendInstallCheckPending(false);
                    }
                    break;
                case 26:
                    UnicomProxyHelper.setSecondDialog(true);
                    UnicomProxyHelper.showActiveDialog(activityContext);
                    break;
                case 21:
                    com.zaltatro.common.statistics.StatisticsManager.post(new com.zaltatro.common.business.unicom.UnicomTask(MediaActivity.this, 8));
                    break;
                case 20:
                    UnicomProxyHelper.showProxyDialog(MediaActivity.this, true);
                    break;
                case 35:
                    UnicomProxyHelper.showProxyDialog(MediaActivity.this, false);
                    break;
                case 60:
                    if (playingBar == null) {
                        return;
                    }
                    // The 400 ms enable animation and onControlEnabled run once, only while the
                    // control view is still disabled.
                    if (!playingBar.getControlView().isEnabled()) {
                        com.zaltatro.common.utils.ViewUtils.animateEnable(playingBar.getControlView(), 400);
                        playingBar.onControlEnabled();
                    }
                    if (playingBar.isActive()) {
                        // The cover is reloaded only when the holder reports it needs an update or
                        // is stale; refreshKuqun still runs on every message while the bar is
                        // active.
                        if (playingBar.getKuqunHolder().needsUpdate() || playingBar.getKuqunHolder().isStale()) {
                            playingBar.getKuqunHolder().setUrl(PlaybackServiceUtil.getKuqunUrl());
                            playingBar.getKuqunHolder().setUpdated(true);
                            playingBar.loadKuqunCover(PlaybackServiceUtil.getKuqunUrl());
                        }
                        playingBar.refreshKuqun();
                        if (PlaybackServiceUtil.isKuqunMode()) {
                            playingBar.showKuqunTitle(PlaybackServiceUtil.getKuqunInfo(), PlaybackServiceUtil.getDisplayName());
                        }
                        additionalUiController.updateLayer();
                    }
                    break;
                case 61:
                    if (playingBar != null) {
                        playingBar.clearKuqun();
                    }
                    break;
                case 62: {
                    // Copies the stored sync flag into FlagStore so both hold the same value.
                    boolean enabled = com.zaltatro.common.preferences.AppPrefs.getInstance().getSyncFlag();
                    com.zaltatro.common.utils.FlagStore.put(com.zaltatro.common.utils.FlagKeys.SYNC_FLAG, enabled);
                    break;
                }
                case 72: {
                    MsgEntity obj = (MsgEntity) msg.obj;
                    parseJumpType(obj);
                    break;
                }
                case 46: {
                    final int newState = msg.arg1;
                    // Bluetooth changes are ignored unless the effect setting is on and
                    // getKey70Value() is zero or negative.
                    if (!com.zaltatro.common.preferences.SettingPrefs.getInstance().isBluetoothEffectEnabled()) break;
                    if (com.zaltatro.common.environment.UserPrefs.getKey70Value() > 0) break;
                    final int mode = com.zaltatro.common.preferences.SettingPrefs.getInstance().getEffectMode();
                    if (DebugLog.isDebug) {
                        DebugLog.debug(TAG, "handleMessage: bluethooth change state=" + newState + ", mode=" + mode);
                    }
                    switch (mode) {
                        case -10: {
                            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                            // The connecting state is excluded, and a wired headset suppresses the
                            // reset on every other state.
                            if ((newState == BluetoothProfile.STATE_CONNECTED || newState == BluetoothProfile.STATE_DISCONNECTING || newState == BluetoothProfile.STATE_DISCONNECTED)
                                    && !audioManager.isWiredHeadsetOn()) {
                                // The current preset is read when the runnable runs, 500 ms later,
                                // not when the message arrives.
                                postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        EqBroadcaster.EqPreset eqPreset = EqBroadcaster.getCurrentPreset();
                                        eqPreset.value = 0x7f;
                                        EqBroadcaster.applyPreset(eqPreset);
                                    }
                                }, 500);
                            }
                            break;
                        }
                        case 0: {
                            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                            // The effect is switched on only if A2DP is actually on when
                            // connected. It is switched off only on a full disconnect with no
                            // wired headset. Other states leave it unchanged.
                            if (newState == BluetoothProfile.STATE_CONNECTED && audioManager.isBluetoothA2dpOn()) {
                                if (DebugLog.isDebug) {
                                    DebugLog.debug("PanBC-STATE_CONNECTED", "true");
                                }
                                PlaybackServiceUtil.setWYFEffectEnable(true);
                            } else if (newState == BluetoothProfile.STATE_DISCONNECTED
                                    && !audioManager.isWiredHeadsetOn()) {
                                PlaybackServiceUtil.setWYFEffectEnable(false);
                            }
                            break;
                        }
                        default:
                            break;
                    }

                    break;
                }
                case 84: {
                    // shown at most once per process
                    if (!sInitialized) {
                        // sInitialized is static, so the dialog stays suppressed across activity
                        // recreation for the life of the process.
                        LowMemoryUtil.showLowMemoryDialog(MediaActivity.this, 0L, 1);
                        sInitialized = true;
                    }
                    break;
                }
                case 95:
                    runDeferredTask();
                    break;
                case 97:
                    // Removes only the entry for the current user, keyed as "upload_video_key"
                    // followed by the user key.
                    com.zaltatro.common.utils.KeyValueStore.getStore(KGCommonApplication.getContext(), "upload_video_data")
                            .remove("upload_video_key" + com.zaltatro.common.environment.UserPrefs.getUserKey());
                    break;
                case 10:
                    // playFromIntent runs off the main thread, and getIntent() is read when
                    // the task executes, not when the message was handled.
                    BackgroundExecutor.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            playFromIntent(getIntent());
                        }
                    });
                    break;
                case 12:
                    com.zaltatro.common.broadcast.BroadcastHelper.send(new Intent("com.zaltatro.android.music.musicservicecommand.change_avatar"));
                    break;
                case 11:
                    // Messages whose obj is not a String are ignored without a toast.
                    if (msg.obj != null && msg.obj instanceof String) {
                        showToast((String) msg.obj);
                    }
                    break;
                case 76:
                    // The guide is not shown once the activity is finishing; any exception from
                    // building or showing it is swallowed and printed only in debug builds.
                    try {
                        if (!isFinishing()) {
                            new PowerSettingGuideDialog(MediaActivity.this).show();
                        }
                    } catch (Exception e) {
                        if (DebugLog.isDebug) e.printStackTrace();
                    }

                    break;
            }
        }
    }

    /**
     * A web page of the frame paused (AbsBaseFlexoWebFragment.onPause). The first commit gives the main
     * screen nothing to do then: it keeps its state.
     */
    public void onWebFragmentPause() {
    }
}
