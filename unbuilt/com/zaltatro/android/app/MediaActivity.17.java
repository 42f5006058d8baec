package com.zaltatro.android.app;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.badlogic.gdx.backends.android.AndroidFragmentApplication;
import com.zaltatro.android.app.eq.audiopolicy.PolicyEntity;
import com.zaltatro.android.app.eq.fragment.commu.ViperCommunityFragment;
import com.zaltatro.android.app.lockscreen.LockScreenActivity;
import com.zaltatro.android.app.player.PlayerFragment;
import com.zaltatro.android.app.startguide.recommend.GuideAppRecommendUtil;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.download.stat.DownloadTraceModel;
import com.zaltatro.android.mymusic.FavAudioListFragment;
import com.zaltatro.android.mymusic.localmusic.LocalMusicFragment;
import com.zaltatro.android.mymusic.playlist.MyCloudMusicListFragment;
import com.zaltatro.android.netmusic.bills.AbsRanklistNetSongListFragment;
import com.zaltatro.android.netmusic.bills.SingerDetailFragment;
import com.zaltatro.android.netmusic.bills.SpecialDetailFragment;
import com.zaltatro.android.netmusic.bills.classfication.AlbumDetailFragment;
import com.zaltatro.android.netmusic.bills.classfication.BillsClassficationFragment;
import com.zaltatro.android.netmusic.bills.newsongpublish.NewSongPublishMainFragment;
import com.zaltatro.android.netmusic.discovery.dailybills.DailyBillPlaySongCounter;
import com.zaltatro.android.netmusic.search.SearchMainFragment;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.MainFragmentContainer;
import com.zaltatro.common.constant.KGIntent;
import com.zaltatro.common.module.fm.model.RadioEntry;
import com.zaltatro.common.permission.overlay.setting.CheckFloatWindowPermissionUtils;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.userCenter.ReviewPicUtils;
import com.zaltatro.common.useraccount.app.RegBaseFragment;
import com.zaltatro.common.utils.RoomEnterUtil;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.IntentExtras;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.utils.ConfigManager;
import com.zaltatro.fanxing.diversion.FxDiversionFilterHelper;
import com.zaltatro.fanxing.enterproxy.Source;
import com.zaltatro.framework.lyric.LyricDownloaderApm;
import com.zaltatro.framework.musicfees.MusicPackageAdInfo;
import com.zaltatro.framework.musicfees.entity.MusicTransParamEnenty;
import com.zaltatro.framework.mymusic.cloudtool.CloudFavTraceModel;
import com.zaltatro.framework.mymusic.cloudtool.CloudMusicModel;
import com.zaltatro.framework.mymusic.cloudtool.CloudMusicUtil;
import com.zaltatro.framework.scan.ScanUtil;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.fm.KGFmPlaybackServiceUtil;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.share.common.ShareUtils;
import com.zaltatro.framework.share.entity.ExtendTrace;
import com.zaltatro.framework.statistics.easytrace.entity.MusicActionTaskData;
import com.zaltatro.framework.statistics.easytrace.task.FavoriteTraceTask;
import com.zaltatro.framework.statistics.kpi.KpiReporter;

import de.greenrobot.event.EventBus;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;
import rx.schedulers.Schedulers;

/**
 * Main activity. Its ActionReceiver turns app-wide broadcasts into playing-bar updates, dialogs,
 * playback commands and statistics.
 */
public class MediaActivity extends FrameworkActivity implements AndroidFragmentApplication.Callbacks,
        com.zaltatro.android.app.AppCallback, GuideAppRecommendUtil.VersionGuideCallBack, ActivityCallbacks {
    public static WeakReference<MediaActivity> instance;
    private static final String TAG = MediaActivity.class.getName();
    private rx.l subscription;
    /**
     * Speaker listening start in ms. 0 means no speaker timing is running.
     */
    private long startTime;
    private InstructionHandler instructionHandler;
    private com.zaltatro.common.dialog8.popdialogs.MessageDialog popDialog;
    private com.zaltatro.android.app.sleepcountdown.SleepCountdownDialog sleepCountdownDialog;
    private com.zaltatro.android.msgcenter.helper.FollowUserManager msgCenterHelper;
    String playFloatLabel;
    String lastPlayFloatLabel;
    int playFloatRecId;
    /**
     * Run once on the next successful login, and only if the playing bar exists then. It is
     * cleared after running.
     */
    private Runnable loginSuccessAction;
    BootHelper bootHelper;
    private com.zaltatro.android.app.marketguide.MarketGuideTrigger cardController;
    private rx.l subscription2;
    private PlaybackMessageHandler handler;
    private com.zaltatro.android.cpm.presenter.CommonCpmPresenter cpmHelper;
    private Runnable pendingRunnable;
    private Runnable pendingRunnable2;
    private com.zaltatro.android.app.marketguide.MarketGuideDialog mediaPanel;
    private com.zaltatro.android.app.additionalui.AdditionalUiController additionalUi;
    private com.zaltatro.android.app.additionalui.playingbar2.PlayingBarPresenter playingBar;
    private com.zaltatro.android.app.additionalui.minibar.MiniBarLayer additionalUiController;
    private com.zaltatro.android.app.minigame.ContinueDownloadDialog miniGame;
    NotificationManager notificationManager;
    private final int REQUEST_SEARCH;
    private final int requestCodeR;
    private final int REQUEST_LOGIN;
    private final int REQUEST_VIP;
    private final int REQUEST_LYRIC;
    private final int REQUEST_RING;
    private final int REQUEST_ALBUM;
    private final int REQUEST_FOLDER;
    private final int requestCodeE;
    private final int REQUEST_BLUETOOTH;
    private final int REQUEST_PERMISSION;
    private MediaHandler uiHandler;
    private PlaybackClient dataHelper;
    private Runnable deferredRunnable;
    private BroadcastReceiver receiver;
    private boolean forbiddenTipsShown;
    com.zaltatro.android.denpant.helper.DenpantHelper denpantHelper;
    /**
     * Its size is checked on wired unplug, and the speaker timer restarts only when it is empty.
     */
    private Map<BluetoothDevice, Long> deviceTimestamps;
    /**
     * -1 means no HEADSET_PLUG handled yet. Otherwise it holds the wired plug time in ms, or 0
     * while no wired timing is running.
     */
    private long headsetStartTime;
    private long lastRecordTime;

    public interface ActionCallback {
        void onDone();
    }

    private class InstructionHandler extends com.zaltatro.common.instruction.InstructionQueue {
        public InstructionHandler(String queueName) {
            super(queueName);
        }

        @Override
        public void handleInstruction(com.zaltatro.common.instruction.Instruction instruction) {
            // Default instruction handling runs first. Type 5 additionally sends a play-count KPI
            // at once instead of queuing it.
            super.handleInstruction(instruction);
            if (instruction.type == 5) {
                com.zaltatro.common.statistics.StatisticsManager.sendNow(new com.zaltatro.framework.statistics.kpi.KpiPlayCount(MediaActivity.this));
            }
        }
    }

    /**
     * Receives app-wide broadcasts and dispatches on the action string through three chains that
     * run one after another for every intent: the network and SIM chain, the large chain starting
     * at show_forbidden_tips, and the chain starting at the hardware key event. A return inside
     * any branch ends onReceive, so it also skips every later chain.
     */
    private class ActionReceiver extends BroadcastReceiver {
        /**
         * Lets the first SIM_STATE_CHANGED received be ignored. It is per receiver instance, so a
         * new receiver ignores its own first event again.
         */
        private boolean firstSimEvent = true;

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
                if (com.zaltatro.android.app.crossplatform.ConnectInfoHelper.isEnabled() && NetworkUtils.isAvailableNetSetting(MediaActivity.this)) {
                    com.zaltatro.framework.service.ipc.core.IpcServiceHelper.runAfterConnected("@2:@manual:PlaybackManager", new Runnable() {
                        @Override
                        public void run() {
                            BackgroundExecutor.getInstance().execute(new Runnable() {
                                @Override
                                public void run() {
                                    com.zaltatro.android.app.crossplatform.ConnectInfoHelper.reconnect("MediaActivity CONNECTIVITY_ACTION isAvalidNetSetting");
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
                    NavigationUtils.startLocalMusic((AbsFrameworkFragment) (DelegateFragment) MediaActivity.this.getCurrentFragment());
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
                    MediaActivity activity = (MediaActivity) MediaActivity.this.hostActivity;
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
                    if (com.zaltatro.framework.musicfees.utils.FeeTypeUtils.isProgram(intent.getIntExtra("download_audio_type", 0))) {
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
                        com.zaltatro.common.crash.CrashReporter.getInstance(KGCommonApplication.getContext()).markModule(com.zaltatro.common.crash.ModuleInfo.TRANSFER);
                        Class clazz = Class.forName("com.zaltatro.android.mediatransfer.pctransfer.activity.TransferSongActivity");
                        Intent intent1 = new Intent(MediaActivity.this, clazz);
                        MediaActivity.this.startActivity(intent1);
                    } catch (ClassNotFoundException e2) {
                        com.zaltatro.common.crash.CrashReporter.getInstance(KGCommonApplication.getContext()).clearModule();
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
                        BackgroundServiceUtil.trace(new com.zaltatro.framework.statistics.easytrace.task.TraceTask(MediaActivity.this.hostActivity,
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
                            BackgroundServiceUtil.trace(new com.zaltatro.framework.statistics.easytrace.task.TraceTask(MediaActivity.this.hostActivity,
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
                                com.zaltatro.common.prefs.AudioEffectPreferences.getInstance().setWyfEffectOpened(true);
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
                    NavigationUtils.startLoginWithTip(MediaActivity.this.hostActivity, "\u5176\u4ed6",
                            MediaActivity.this.getString(com.zaltatro.android.remix.R.string.bf9));
                    com.zaltatro.common.environment.CommonEnvManager.setLoggedIn(false);
                    com.zaltatro.common.preferences.UserPreferences.getInstance().setLoginToken("0");
                    com.zaltatro.common.preferences.UserPreferences.getInstance().setVipLevel(0);
                    com.zaltatro.common.preferences.UserPreferences.getInstance().setMusicPackType(0);
                } else if ("com.zaltatro.android.action.token_is_null".equals(action)) {
                    NavigationUtils.startLoginWithTip(MediaActivity.this.hostActivity, "\u5176\u4ed6",
                            MediaActivity.this.getString(com.zaltatro.android.remix.R.string.bfa));
                } else if ("com.zaltatro.android.action.token_illegal".equals(action)) {
                    NavigationUtils.startLoginWithTip(MediaActivity.this.hostActivity, "\u5176\u4ed6",
                            MediaActivity.this.getString(com.zaltatro.android.remix.R.string.bf9));
                } else if ("com.zaltatro.android.ACTION_BROADCAST_FILE_NOTIFY".equals(action)) {
                    new ExposureTracker().track(MediaActivity.this, intent);
                } else if (!"com.zaltatro.android.OfflineManager.offline_finish".equals(action)) {
                    if ("com.zaltatro.android.user_logout".equals(action)) {
                        com.zaltatro.datacollect.DataCollectSdk.onLogout();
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
                        com.zaltatro.framework.musicfees.limitedfree.LimitedFreeUtil.refresh();
                        com.zaltatro.fanxing.shortvideo.ShortVideoController.reset();
                        com.zaltatro.common.dialog8.manager.DialogShowManager.getInstance().onLogout();
                        com.zaltatro.common.config.ConfigUpdater.getInstance().update();
                        com.zaltatro.android.app.asset.AssetEntranceDelegate.getInstance().clear();
                        ReviewPicUtils.clearDraft(true);
                        com.zaltatro.android.albumsquare.square.draft.AlbumDraftManager.clear();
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
                        com.zaltatro.android.app.crossplatform.ConnectInfoHelper.onAccountChanged(1);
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
                        if (model != null && "BackupAndRecoveryFragment".equals(model.getSourcePage())
                                && IntentExtras.getBoolean(intent, "android.intent.action.cloudmusic.success.flag", false)) {
                            com.zaltatro.framework.statistics.easytrace.task.TraceTask mark = new com.zaltatro.framework.statistics.easytrace.task.TraceTask(MediaActivity.this,
                                    com.zaltatro.framework.statistics.easytrace.TraceItems.RECOVERY_FAV,
                                    "\u6062\u590d\u52a9\u624b-\u6536\u85cf");
                            mark.setSource("\u672c\u5730\u97f3\u4e50/\u6062\u590d\u52a9\u624b");
                            BackgroundServiceUtil.trace(mark);
                        }
                        if (intent.getBooleanExtra("android.intent.action.cloudmusic.success.flag", false)) {
                            com.zaltatro.android.netmusic.bills.singer.song.NewSongPopupHelper.onFavSuccess(tag);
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
                            com.zaltatro.framework.statistics.easytrace.task.MultiSelectTrace.Mode selectMode = (com.zaltatro.framework.statistics.easytrace.task.MultiSelectTrace.Mode) intent.getSerializableExtra("android.intent.action.cloudmusic.success.select.mode");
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
                                        .showLimitTip(MediaActivity.this.hostActivity,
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
                        com.zaltatro.android.netmusic.bills.singer.song.NewSongPopupHelper.refresh();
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
                        com.zaltatro.android.netmusic.bills.singer.song.NewSongPopupHelper.refresh();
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
                                            com.zaltatro.framework.musicfees.FeesNavigator.goToBuyVip(MediaActivity.this, 1, 2, 2, null,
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
                                            com.zaltatro.framework.musicfees.FeesNavigator.goToBuyVip(MediaActivity.this, 1, 2, 2, null,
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
                                    sourceName = searchFragment.getSubPage() == searchFragment.getPageIndex(9) ? "\u641c\u7d22/\u6b4c\u8bcd"
                                            : "\u641c\u7d22/\u5355\u66f2";
                                } else if (fragment instanceof LocalMusicFragment) {
                                    sourceName = sourcePath;
                                } else if (fragment instanceof AbsRanklistNetSongListFragment) {
                                    sourceName = ((AbsRanklistNetSongListFragment) fragment).getRankName();
                                }
                            } else {
                                sourceName = sourcePath.substring(sourcePath.lastIndexOf("/") + 1, sourcePath.length());
                            }
                            com.zaltatro.android.app.player.sv.MvPlayHelper.play(songList, sourcePath, pos, sourceName, 2);
                        } else if (!"action_media_act_hide_splash_from_other_act".equals(action)) {
                            // hide_splash_from_other_act is excluded just above and gets no
                            // handling here.
                            if ("action_login_activity_cancel".equals(action)) {
                                com.zaltatro.common.dialog8.manager.DialogShowManager.getInstance().onLoginCancel();
                            } else if ("com.zaltatro.android.user_login_success".equals(action)) {
                                com.zaltatro.datacollect.DataCollectSdk.onLogin(String.valueOf(com.zaltatro.common.environment.CommonEnvManager.getUserId()));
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
                                com.zaltatro.common.push.sdk.PushSdkManager.onLogin();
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
                                    com.zaltatro.common.userinfo.UserInfoManager.getInstance().refresh();
                                    com.zaltatro.framework.musicfees.limitfree.LimitedFreeManager.getInstance()
                                            .update(com.zaltatro.common.environment.CommonEnvManager.getUserId());
                                    com.zaltatro.framework.musicfees.limitedfree.LimitedFreeUtil.refresh();
                                    com.zaltatro.common.config.ConfigUpdater.getInstance().update();
                                    com.zaltatro.android.app.asset.AssetEntranceDelegate.getInstance().refresh();
                                }
                                new UserInfoRefresher().refresh();
                                com.zaltatro.common.msgcenter.badge.UnreadCountManager.getInstance().reset();
                                EventBus.getDefault().post(new com.zaltatro.common.useraccount.UserLoginEvent());
                                if (MediaActivity.this.additionalUiController != null) {
                                    MediaActivity.this.additionalUiController.refreshState();
                                }
                                com.zaltatro.android.app.personalfm.middlepage.PersonalFmMiddlePage.getInstance().getState().reset();
                                NavigationUtils.onLoginRefresh(MediaActivity.this.getCurrentFragment());
                                com.zaltatro.android.app.common.comment.helper.CommentConfigPrefs.getInstance().setEnabled(false);
                                com.zaltatro.framework.tasksys.TaskSystem.reset();
                                com.zaltatro.framework.tasksys.TaskSystem.getInstance().refresh();
                                if (DebugLog.isEnabled()) {
                                    DebugLog.info("xfeng", "checkYoungModoCloudInfo:login");
                                }
                                boolean youngModeEnabled = com.zaltatro.common.youngmode.YoungModeManager.enabled;
                            } else if ("music.download.dialog.jump.ad".equals(action)) {
                                intent.setExtrasClassLoader(KGApplication.getContext().getClassLoader());
                                if (intent.hasExtra("ad_info")) {
                                    MusicPackageAdInfo adInfo = (MusicPackageAdInfo) intent.getParcelableExtra("ad_info");
                                    MediaActivity.this.showMusicPackageAd(adInfo);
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
                                        boolean isVisible = MediaActivity.this.isPlayerFragmentShowing() && com.zaltatro.framework.lyric.LyricManager.getInstance().isLyricVisible();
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
                                                BackgroundServiceUtil.trace(new com.zaltatro.framework.statistics.easytrace.task.TraceTask(MediaActivity.this.getActivity(),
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
                                        boolean isVisible = MediaActivity.this.isPlayerFragmentShowing() && com.zaltatro.framework.lyric.LyricManager.getInstance().isLyricVisible();
                                        com.zaltatro.framework.lyric.LyricManager.getInstance().reportLoad(apm, isVisible);
                                    }
                                } else if ("action_music_not_prepare".equals(action)) {
                                    LyricDownloaderApm.LyricApm apm = (LyricDownloaderApm.LyricApm) intent.getParcelableExtra("apm");
                                    if (apm != null) {
                                        boolean isVisible = MediaActivity.this.isPlayerFragmentShowing() && com.zaltatro.framework.lyric.LyricManager.getInstance().isLyricVisible();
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
                                        model.setSourceType(com.zaltatro.framework.statistics.easytrace.task.MultiSelectTrace.Mode.Single);
                                        model.setSourceName("\u5355\u66f2");
                                        model.setDialogName("\u4e0b\u8f7d\u5f39\u7a97");
                                        model.setCount(1);
                                        model.setMusicInfo(music.getMusicFeeInfo());
                                        MediaActivity.this.downloadMusicWithSelectorWithType(curKGMusicWrapper.getSource(),
                                                music, null, false, false, model, 5);
                                    }
                                } else if (RegBaseFragment.LOGIN_RESULT_ACTION.equals(action)) {
                                    // DailyBillManager gets login state 1 on success, 2 on a login
                                    // result and 3 when the login activity finishes.
                                    com.zaltatro.android.netmusic.discovery.dailybills.DailyBillManager.getInstance().onLoginState(2, MediaActivity.this);
                                    com.zaltatro.common.useraccount.app.UserStatusHelper.handleLoginResult(intent);
                                } else if ("action_login_activity_finish".equals(action)) {
                                    com.zaltatro.android.netmusic.discovery.dailybills.DailyBillManager.getInstance().onLoginState(3, MediaActivity.this);
                                    NavigationUtils.onLoginFinished();
                                } else if ("com.zaltatro.android.action_standrad_sim_status_change".equals(action)) {
                                    com.zaltatro.common.kingcard.core.KingCardManager.getInstance().refreshState();
                                } else if ("com.zaltatro.android.action.skin.auto.update".equals(action)) {
                                    MediaActivity.this.autoUpdateSkin();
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
                    com.zaltatro.ktv.bridge.KtvBridge.load("ACTION_HW_KTV_CONTROLLER").a(new rx.b.b_2() {
                        @Override
                        public void call(Object o1) {
                            handle((com.zaltatro.ktv.bridge.KtvProvider) o1);
                        }

                        public void handle(com.zaltatro.ktv.bridge.KtvProvider provider) {
                            provider.getKtvTarget().startFragmentFromRecent("SongMainFragment", null);
                        }
                    }, new com.zaltatro.ktv.bridge.KtvErrorAction());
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
                        if (com.zaltatro.android.app.player.state.PlayerModeState.isVideoMode()) {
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
                        if (MediaActivity.this.getDelegate().findFragment(PlayerFragment.class) != null) {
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
                            if (entity != null && entity.isRestricted()) {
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
                                com.zaltatro.common.statistics.report.StatisticsReporter.report(new com.zaltatro.framework.statistics.easytrace.task.TraceTask(com.zaltatro.android.app.eq.EqTraceItems.DJ_EFFECT)
                                        .setSvar1("\u6253\u5f00").setSvar2(com.zaltatro.android.app.eq.EqBroadcaster.getDjEffectName(djEffectType)));
                            }
                            if (!flashLightOn) {
                                PlaybackServiceUtil.setFlashLightEnabled(true);
                                com.zaltatro.common.statistics.report.StatisticsReporter.report(new com.zaltatro.framework.statistics.easytrace.task.TraceTask(com.zaltatro.android.app.eq.EqTraceItems.FLASH_LIGHT)
                                        .setSvar1("\u6253\u5f00").setSvar2(com.zaltatro.android.app.eq.EqBroadcaster.getFlashLightName(flashLightType)));
                            }
                            PlaybackServiceUtil.requestAudioPolicy(curWrapper.getMixId(), curWrapper.getHash(), curWrapper.getAlbumId(), curWrapper.getFeeType(),
                                    new com.zaltatro.android.app.eq.audiopolicy.AudioPolicyManager.PolicyCallback() {
                                @Override
                                public void onPolicyLoaded(PolicyEntity loadedEntity) {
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
                                    if (loadedEntity != null && loadedEntity.isRestricted()) {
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
                            com.zaltatro.common.statistics.report.StatisticsReporter.report(new com.zaltatro.framework.statistics.easytrace.task.TraceTask(com.zaltatro.android.app.eq.EqTraceItems.FLASH_LIGHT)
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
                            com.zaltatro.common.statistics.report.StatisticsReporter.report(new com.zaltatro.framework.statistics.easytrace.task.TraceTask(com.zaltatro.android.app.eq.EqTraceItems.DJ_EFFECT)
                                    .setSvar1("\u5173\u95ed").setSvar2(com.zaltatro.android.app.eq.EqBroadcaster.getDjEffectName(djEffectType)));
                        }
                        traceName = "\u4e00\u952eDJ\u5168\u5173";
                    }
                    // Reached only when no check above returned. traceName is set on both the on
                    // and off paths.
                    com.zaltatro.common.statistics.report.StatisticsReporter.report(new com.zaltatro.framework.statistics.easytrace.task.TraceTask(com.zaltatro.android.app.eq.EqTraceItems.ONE_KEY_DJ)
                            .setSvar1(traceName));
                } else if ("com.zaltatro.android.x5.exit".equals(action)) {
                    Intent intent1 = new Intent(MediaActivity.this, MediaActivity.class);
                    intent1.addFlags(536870912);
                    intent1.setFlags(67108864);
                    MediaActivity.this.startActivity(intent1);
                } else if ("com.zaltatro.android.LOCKSCREEN".equals(action)) {
                    NotificationChannel channel = com.zaltatro.framework.service.notification.NotificationChannels.get("lockscreen");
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
                                com.zaltatro.framework.musicfees.feesmgr.FeesManager.getInstance().check(wrapper).execute();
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
                        if (!CheckFloatWindowPermissionUtils.checkHasPermission(MediaActivity.this)) {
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
                                            MediaActivity.this.showFloatPlayer(MediaActivity.this.playFloatRecId, MediaActivity.this.playFloatLabel);
                                        }
                                    }

                                    @Override
                                    public void onDenied() {}
                                });
                                com.zaltatro.android.app.miniapp.utils.FloatPermissionCounter.getInstance().setCount(requestCount + 1);
                            }
                        } else if (isUsing) {
                            MediaActivity activity1 = MediaActivity.this;
                            activity1.showFloatPlayer(activity1.playFloatRecId, MediaActivity.this.playFloatLabel);
                        }
                    } else if ("com.zaltatro.android.action.action_kgpc_user_operation_play".equals(action)) {
                        int playPosition = intent.getIntExtra("key_kgpc_user_play_position", 0);
                        boolean playVersion2 = intent.getBooleanExtra("key_kgpc_play_version_2_0", true);
                        boolean exitRadioMode = intent.getBooleanExtra("key_kgpc_exit_radio_mode", false);
                        KGMusicWrapper musicWrapper = (KGMusicWrapper) intent.getParcelableExtra("key_kgpc_user_play_music");
                        rx.e_2.a(Integer.valueOf(playPosition)).a(Schedulers.io()).b(new rx.b.b_2() {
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
                        com.zaltatro.common.preferences.CommonPreferences.getInstance().putBoolean("OFFLINE_MODE", !isOffline);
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
}
