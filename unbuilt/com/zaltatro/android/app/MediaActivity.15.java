package com.zaltatro.android.app;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.badlogic.gdx.backends.android.AndroidFragmentApplication;
import com.zaltatro.android.app.additionalui.AdditionalUiController;
import com.zaltatro.android.app.additionalui.avatar.AvatarController;
import com.zaltatro.android.app.additionalui.playingbar2.PlayingBarPresenter;
import com.zaltatro.android.app.BootHelper;
import com.zaltatro.android.app.card.AppCardController;
import com.zaltatro.android.app.crossplatform.ConnectInfoHelper;
import com.zaltatro.android.app.miniapp.utils.MiniAppUtil;
import com.zaltatro.android.app.miniapp.utils.SongJsonUtil;
import com.zaltatro.android.app.minigame.MiniGameController;
import com.zaltatro.android.app.personalfm.cache.PersonalFmCache;
import com.zaltatro.android.app.personalfm.middlepage.MiddlePageFragment;
import com.zaltatro.android.app.personalfm.middlepage.MiddlePageManager;
import com.zaltatro.android.app.personalfm.preload.PersonalFmPreloader;
import com.zaltatro.android.app.playbar.PlayBarEvent2;
import com.zaltatro.android.app.player.PlayerCountHelper;
import com.zaltatro.android.app.player.climax.state.ClimaxPointHolder;
import com.zaltatro.android.app.player.domain.queue.QueueConstants;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.app.remixflutter.RemixTraceKeys;
import com.zaltatro.android.app.remixflutter.channel.SignTokenStore;
import com.zaltatro.android.app.remixflutter.datacenter.bi.RemixTraceTask;
import com.zaltatro.android.app.remixflutter.model.FlagHolder;
import com.zaltatro.android.app.sleepcountdown.SleepCountdownDialog;
import com.zaltatro.android.app.startguide.recommend.GuideAppRecommendUtil;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.kuqun.kuqunMembers.helper.KuqunMemberHelper;
import com.zaltatro.android.lyric.LyricRefreshHandle;
import com.zaltatro.android.mymusic.PersonalFmHelper;
import com.zaltatro.android.mymusic.personalfm.DailyBillsPreference;
import com.zaltatro.android.mymusic.personalfm.MusicPreFetchEvent;
import com.zaltatro.android.netmusic.bills.singer.song.NewSongPopupHelper;
import com.zaltatro.android.netmusic.discovery.dailybills.DailyBillPlaySongCounter;
import com.zaltatro.android.recommend.RecommendUtil;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.module.fm.FmModule;
import com.zaltatro.common.module.fm.model.RadioEntry;
import com.zaltatro.common.playback.position.PlaybackPositionManager;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.prefs.AudioEffectPreferences;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.skin.SkinDrawables;
import com.zaltatro.common.statistics.PlaybackStatistics;
import com.zaltatro.common.statistics.StatisticsManager;
import com.zaltatro.common.statistics.reporter.StatisticsReporter;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.IntentExtras;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.utils.UiHelper;
import com.zaltatro.datacollect.DataReporter;
import com.zaltatro.framework.avatar.protocol.AvatarDownloadApm;
import com.zaltatro.framework.lyric.LyricManager;
import com.zaltatro.framework.musicfees.limitedfree.LimitedFreeUtil;
import com.zaltatro.framework.netmusic.label.NetMusicChecker;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.entity.MusicConInfo;
import com.zaltatro.framework.service.fm.KGFmPlaybackServiceUtil;
import com.zaltatro.framework.service.ipc.core.alarm.MusicAlarmProxy;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.specialradio.PlaybackStateRestorer;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.framework.statistics.kpi.KpiPlayCount;
import com.zaltatro.framework.tasksys.TaskSysManager;

import de.greenrobot.event.EventBus;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class MediaActivity extends FrameworkActivity implements
        AndroidFragmentApplication.Callbacks, AppCallback,
        GuideAppRecommendUtil.VersionGuideCallBack, ActivityCallbacks {

    /** 静态MediaActivity实例 */
    public static WeakReference<MediaActivity> instance;

    private static final String TAG = MediaActivity.class.getName();

    private static boolean sInitialized = false;

    public static boolean foreground;

    private rx.l subscription;
    private UiHelper helper;
    private QueryRequest.Listener adController;
    private SleepCountdownDialog sleepCountdownDialog;
    ActivityHelper activityHelper;
    private rx.l subscription2;
    private BackgroundHandlerTask backgroundHandlerTask;
    private com.zaltatro.android.cpm.presenter.CommonCpmPresenter cpmHelper;
    private Runnable pendingRunnable;
    private Runnable deferredRunnable;
    private AppCardController cardController;
    private AdditionalUiController additionalUi;
    private PlayingBarPresenter playingBar;
    private AvatarController additionalUiController;
    private MiniGameController miniGame;
    NotificationManager notificationManager;

    private final int REQUEST_LOGIN;
    private final int REQUEST_PLAYER;
    private final int REQUEST_DOWNLOAD;
    private final int REQUEST_SEARCH;
    private final int REQUEST_SCAN;
    private final int REQUEST_VIP;
    private final int REQUEST_RING;
    private final int REQUEST_SHARE;
    private final int REQUEST_SETTING;
    private final int REQUEST_PERMISSION;

    private boolean hasPendingRefresh;
    private UIHandler uiHandler;
    private AppConfigKeys startupHelper;
    private PlaybackClient dataHelper;
    private BootHelper bootController;
    com.zaltatro.android.denpant.helper.DenpantHelper denpantHelper;
    private long lastRecordTime;
    private UpdateHelper bottomBar;

    public interface ActionCallback {
        void onDone();
    }

    private class InstructionHandler extends
            com.zaltatro.common.instruction.InstructionHandler {

        public InstructionHandler(String activityName) {
            super(activityName);
        }

        @Override
        public void handleInstruction(com.zaltatro.common.instruction.Instruction instruction) {
            super.handleInstruction(instruction);
            // Instruction code 5 additionally posts a KPI play count, after the base handling.
            if (instruction.code == 5) {
                StatisticsManager
                        .post(new KpiPlayCount(MediaActivity.this));
            }
        }

    }

    /**
     * Dispatches playback and mini-app broadcasts by action. The first group is handled whatever
     * player is active, and the rest only when the KG FM player is not in use.
     */
    private class PlaybackReceiver extends BroadcastReceiver {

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
                                        PlaybackServiceUtil.playRunningRadio(bpm, true, null);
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
                    additionalUiController.setThemeColor(SkinDrawables.getThemeColor(appContext));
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
                    if (LimitedFreeUtil.isLimitedFree(intent)) {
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
                if (!PersonalFmHelper.isPlayingPersonalFm() && !NetMusicChecker.isEnabled()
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
                    DailyBillsPreference.getInstance().addPlayCount();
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
                    RemixTraceTask task = new RemixTraceTask(RemixTraceKeys.PLAY_SONG);
                    if (SignTokenStore.getInstance().getPrimaryToken() == null) {
                        task.svar1 = "主动播放";
                    } else {
                        task.svar1 = SignTokenStore.getInstance().getPrimaryToken();
                    }
                    task.special_id = SignTokenStore.getInstance().getSecondaryToken();
                    task.fo = wrapper.getKGMusic().getSourceFrom();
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
                if (PersonalFmHelper.isPlayingPersonalFm()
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
                        PersonalFmCache.saveSongs(songs);
                        if (addInfo) {
                            PersonalFmCache
                                    .saveConInfos(infos);
                        }
                    }
                } else if (!NetMusicChecker.isEnabled()) {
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
                bootController.reloadQueue();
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
                if (PersonalFmHelper.isPlayingPersonalFm() && !KGFmPlaybackServiceUtil.isCurrentUseKGFmPlayer()) {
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
                MiniAppUtil.openVipH5(appContext, intent);
            } else if ("com.zaltatro.android.action.action_mini_open_pay_album_h5".equals(action)) {
                MiniAppUtil.openPayAlbumH5(MediaActivity.this, intent);
            } else if ("com.zaltatro.android.action.action_mini_open_entrance".equals(action)) {
                MiniAppUtil.openEntrance(MediaActivity.this, intent);
            } else if ("com.zaltatro.android.action.action_mini_open_player".equals(action)) {
                // The player page is opened with the given data before launching fragment 2.
                Bundle data = intent.getBundleExtra("datas");
                openPlayerPage(data);
                FragmentLauncher.launch(2);
            }
        }
    }

}
