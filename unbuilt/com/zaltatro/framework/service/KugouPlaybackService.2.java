package com.zaltatro.framework.service;
import android.content.Context;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.Looper;
import com.zaltatro.android.kuqun.KuqunManager;
import com.zaltatro.android.kuqun.kuqunMembers.helper.KuqunMemberHelper;
import com.zaltatro.android.lyric.LyricRefreshHandle;
import com.zaltatro.android.lyric.utils.RomUtils;
import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.exceptionreport.ExceptionReporter;
import com.zaltatro.common.module.fm.FmModule;
import com.zaltatro.common.permission.KGPermission;
import com.zaltatro.common.player.syncplayer.PartyManager;
import com.zaltatro.common.prefs.AudioEffectPreferences;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.statistics.core.StatisticsManager;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.KGLog;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.youngmode.YoungModeManager;
import com.zaltatro.framework.audioad.manager.AdInfoManager;
import com.zaltatro.framework.audioad.util.AdReportUtils;
import com.zaltatro.framework.service.aidl.PlaybackServiceStub;
import com.zaltatro.framework.service.fm.FmManager;
import com.zaltatro.framework.service.fm.KGFmPlaybackServiceUtil;
import com.zaltatro.framework.service.ipc.api.player.state.PlayerStateHelper;
import com.zaltatro.framework.service.ipc.core.IpcHelper;
import com.zaltatro.framework.service.notification.fav.FavSongHelper;
import com.zaltatro.framework.service.ringtone.KGRingtonePlaybackServiceUtil;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.DebugLog;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.service.util.PlayerHelper;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

public class KugouPlaybackService extends PlaybackServiceStub {

    public KugouPlaybackService.PlaybackHandler playbackHandler;

    private PartyManager syncPlayer;

    private HandlerThread handlerThread;

    private PlayerManager playbackController;

    private PlayerHelper serviceUtil;

    public final int ktvSeekType;

    public final int delayedMessageWhat;

    // 上次通过通知栏切换桌面歌词的时间，用于防止连续点击
    private long lastPositionMs;

    private Context context;

    /**
     * The three flag blocks below run before the ad gate, so they update preferences even for a
     * command that is later rejected. A null intent is ignored.
     */
    @Override
    public void dispatchCommand(Intent intent) {
        if (intent == null) {
            return;
        }
        DebugLog.log("KugouPlaybackService", "dispatchCommand: " + intent);

        final String action = intent.getAction();


        final String command = intent
                .getStringExtra("command");

        // Any non-null "command" extra matches here, even an unknown one, not only the listed
        // widget and notification actions.
        if (command != null
                || "com.zaltatro.android.music.musicservicecommand.next.from.widget".equals(action)
                || "com.zaltatro.android.music.musicservicecommand.previous.from.widget".equals(action)
                || "com.zaltatro.android.music.musicservicecommand.togglepause.from.widget".equals(action)
                || "com.zaltatro.android.music.musicservicecommand.switch_playmode.from.widget".equals(action)
                || "com.zaltatro.android.music.musicservicecommand.switch_minilyric".equals(action)
                || "com.zaltatro.android.music.musicservicecommand.open.mini_lyric.from.noti".equals(action)
                || "com.zaltatro.android.music.musicservicecommand.close_mini_lyric.from.noti".equals(action)) {
            PreferenceManager2.getInstance()
                    .setFromLauncher(false);
        }

        // The flag is set only if something was already playing before the toggle is processed.
        if (command != null
                || "com.zaltatro.android.music.musicservicecommand.togglepause.from.widget".equals(action)
                || "com.zaltatro.android.music.musicservicecommand.togglepause.from.noti".equals(action)) {
            if (PlaybackServiceUtil.isPlaying()) {
                UserPrefs.setKey171Enabled(true);
            }
        }

        if (command != null
                || "com.zaltatro.android.music.musicservicecommand.next.from.widget".equals(action)
                || "com.zaltatro.android.music.musicservicecommand.previous.from.widget".equals(action)
                || "com.zaltatro.android.music.musicservicecommand.togglepause.from.widget".equals(action)) {
            PreferenceManager2.getInstance().setFromWidget(true);
            PreferenceManager2.getInstance()
                    .setFromApp(false);
        }

        // While an audio ad plays, only play, pause, stop, toggle and exit pass, plus next and
        // previous when the queue is not active. Everything else is dropped here, including lyric,
        // play-mode and favourite actions.
        boolean pass = !PlaybackServiceUtil.isAudioAdPlaying();
        if (!pass) {
            // 广告播放中只放行部分命令
            if ("togglepause".equals(command)
                    || "com.zaltatro.android.music.musicservicecommand.togglepause.from.widget".equals(action)
                    || "com.zaltatro.android.music.musicservicecommand.togglepause.from.noti".equals(action)
                    || "pause".equals(command)
                    || "stop".equals(command)
                    || "com.zaltatro.android.music.musicservicecommand.pause".equals(action)
                    || "play".equals(command)
                    || "com.zaltatro.android.music.musicservicecommand.exit_kugou_by_statusbar".equals(action)) {
                pass = true;
            } else if (!getPlaybackManager().isQueueActive()
                    && ("next".equals(command)
                    || "com.zaltatro.android.music.musicservicecommand.next".equals(action)
                    || "com.zaltatro.android.music.musicservicecommand.next.from.widget".equals(action)
                    || "com.zaltatro.android.music.musicservicecommand.next.from.noti".equals(action)
                    || "previous".equals(command)
                    || "com.zaltatro.android.music.musicservicecommand.previous".equals(action)
                    || "com.zaltatro.android.music.musicservicecommand.previous.from.widget".equals(action)
                    || "com.zaltatro.android.music.musicservicecommand.previous.from.noti".equals(action))) {
                pass = true;
            }
        }

        if (!pass) {
            return;
        }

        // Branches are checked in order, and a "command" extra takes the same path as the matching
        // action. An intent that matches nothing falls through with no effect.
        if ("next".equals(command)
                || "com.zaltatro.android.music.musicservicecommand.next".equals(action)
                || "com.zaltatro.android.music.musicservicecommand.next.from.widget".equals(action)
                || "com.zaltatro.android.music.musicservicecommand.next.from.noti".equals(action)) {
            NotificationActionHandler.handleNotificationAction(action, intent);
            if (!PlaybackServiceUtil.isKuqunPlaying() && !KuqunMemberHelper.isMemberMode()
                    && !KuqunManager.getInstance().isActive()) {
                if (PlayerStateHelper.getCurrentState() == 6) {
                    return;
                }
                if (PlaybackServiceUtil.isSecondPlayerPlay() && !PlaybackServiceUtil.isKuqunPlayingLiveShow()) {
                    PlaybackServiceUtil.pauseKGSecondPlayer();
                }
                // While an ad plays, next never reaches playNext. The ad is skipped only when the
                // queue is inactive, and the method returns either way.
                if (PlaybackServiceUtil.isAudioAdPlaying()) {
                    if (!getPlaybackManager().isQueueActive()) {
                        AdInfoManager.getInstance()
                                .onSkip();
                        AdReportUtils.report("skip");
                        getPlaybackManager().skipAdToNext();
                    }
                    return;
                }

                if (intent.getBooleanExtra("fromFM", false)) {
                    KGFmPlaybackServiceUtil.nextKGFm(0);
                    FmModule.trace(7, 0L, 0L, 0, 0);
                    return;
                }

                // The queue is reloaded only when it is null or empty. playNext runs even if the
                // reload leaves it empty.
                if (getPlaybackManager().getQueue() == null
                        || getPlaybackManager().getQueue().size() == 0) {
                    getPlaybackManager().reloadQueue();
                }
                // Example: the notification action gives 125 and the widget action gives 127. The
                // bare base action with command "next" gives 133, and any other intent gives 0.
                int playFrom = "com.zaltatro.android.music.musicservicecommand.next.from.noti".equals(action) ? 125
                        : "com.zaltatro.android.music.musicservicecommand.next.from.widget".equals(action) ? 127
                        : "com.zaltatro.android.music.musicservicecommand".equals(action) ? 133 : 0;
                getPlaybackManager().playNext(playFrom);
                showDeskLyricView();
                if (KGLog.DEBUG) {
                    KGLog.debug("hch-desklyric",
                            "KugouPlaybackService onStartCommand fm线控和通知栏事件处理 下一曲 showDeskLyric");
                }
                if ("com.zaltatro.android.music.musicservicecommand.next.from.widget".equals(action)) {
                    EasyTraceTask.trace(action, intent);
                }
            }
        } else if ("previous".equals(command)
                || "com.zaltatro.android.music.musicservicecommand.previous".equals(action)
                || "com.zaltatro.android.music.musicservicecommand.previous.from.widget".equals(action)
                || "com.zaltatro.android.music.musicservicecommand.previous.from.noti".equals(action)) {
            NotificationActionHandler.handleNotificationAction(action, intent);
            // The running-mode tip blocks previous but not next.
            if (PlaybackServiceUtil.isRunnerRunning() && !PlaybackServiceUtil.isRuningMode()) {
                KGCommonApplication.showLongMsg(context.getString(R.string.show_tips_on_running_radio_prev));
                return;
            } else if (!PlaybackServiceUtil.isKuqunPlaying() && !KuqunMemberHelper.isMemberMode()
                    && !KuqunManager.getInstance().isActive()) {
                if (PlayerStateHelper.getCurrentState() == 6) {
                    return;
                }
                // Unlike next, the ad check comes before pausing the second player. After the ad
                // is skipped, the queue is cleared and execution continues, so the empty-queue
                // reload below runs before playPrevious.
                if (PlaybackServiceUtil.isAudioAdPlaying()) {
                    if (getPlaybackManager().isQueueActive()) {
                        return;
                    }

                    AdInfoManager.getInstance()
                            .onSkip();
                    AdReportUtils.report("skip");
                    getPlaybackManager().clearQueue();
                }
                if (PlaybackServiceUtil.isSecondPlayerPlay() && !PlaybackServiceUtil.isKuqunPlayingLiveShow()) {
                    PlaybackServiceUtil.pauseKGSecondPlayer();
                }

                if (intent.getBooleanExtra("fromFM", false)) {
                    KGFmPlaybackServiceUtil.prevKGFm(0);
                    FmModule.trace(7, 0L, 0L, 0, 0);
                    return;
                }

                if (getPlaybackManager().getQueue() == null
                        || getPlaybackManager().getQueue().size() == 0) {
                    getPlaybackManager().reloadQueue();
                }


                // The same mapping as next, offset by one: notification 124, widget 126, bare base
                // action 132, otherwise 0.
                int playFrom = "com.zaltatro.android.music.musicservicecommand.previous.from.noti".equals(action) ? 124
                        : "com.zaltatro.android.music.musicservicecommand.previous.from.widget".equals(action) ? 126
                        : "com.zaltatro.android.music.musicservicecommand".equals(action) ? 132 : 0;
                getPlaybackManager().playPrevious(playFrom);

                showDeskLyricView();
                if (KGLog.DEBUG) {
                    KGLog.debug("hch-desklyric",
                            "KugouPlaybackService onStartCommand fm线控和通知栏事件处理 上一曲 showDeskLyric");
                }
                if ("com.zaltatro.android.music.musicservicecommand.previous.from.widget".equals(action)) {
                    EasyTraceTask.trace(action, intent);
                }
            }
        } else if ("togglepause".equals(command)
                   || "com.zaltatro.android.music.musicservicecommand.togglepause.from.widget".equals(action)
                   || "com.zaltatro.android.music.musicservicecommand.togglepause.from.noti".equals(action)) {
            NotificationActionHandler.handleNotificationAction(action, intent);
            // The type codes for processPlayPause are 3 for toggle, 2 for pause or stop, and 1 for
            // play.
            processPlayPause(intent, command, 3);
        } else if ("pause".equals(command)
                   || "stop".equals(command)
                   || "com.zaltatro.android.music.musicservicecommand.pause".equals(action)) {
            processPlayPause(intent, command, 2);
        } else if ("play".equals(command)) {
            processPlayPause(intent, command, 1);
        } else if ("com.zaltatro.android.music.musicservicecommand.switch_playmode".equals(action)
                   || "switchplaymode".equals(command)
                   || "com.zaltatro.android.music.musicservicecommand.switch_playmode.from.noti".equals(action)
                   || "com.zaltatro.android.music.musicservicecommand.switch_playmode.from.widget".equals(action)) {
            if (KGLog.DEBUG) {
                KGLog.debug("Notifigation", action);
            }

            // playmode stays -1 when there are no extras or no "PlayMode" key, and -1 is passed to
            // setPlayMode2 unchanged.
            int playmode = -1;
            if (intent.getExtras() != null) {
                if (intent.getExtras().getBoolean("com.zaltatro.android.STATUSBAR_FLAG")) {
                    BackgroundServiceUtil.trace(new EasyTraceTask(
                                                        context, EasyTraceEvent.STATUSBAR_SWITCH_PLAY_MODE));
                }
                playmode = intent.getExtras().getInt("PlayMode", -1);
            }

            getPlaybackManager().setPlayMode2(playmode);

            EasyTraceTask.trace(action, intent);

        } else if ("com.zaltatro.android.music.musicservicecommand.switch_minilyric".equals(action)) {
            BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.music.toggle_minilyric"));

            EasyTraceTask.trace(action, intent);

        } else if ("com.zaltatro.android.music.musicservicecommand.exit_kugou_by_statusbar".equals(action)) {
            NotificationActionHandler.handleNotificationAction(action, intent);
            StatisticsManager.getInstance().flush();
            KGCommonApplication.exit();
        } else if ("com.zaltatro.android.music.musicservicecommand.unlock.mini_lyric.from.noti".equals(action)) {
            NotificationActionHandler.handleNotificationAction(action, intent);
            DisplayUtils.unlockMiniLyric(context);

            // 通知桌面歌词解锁
            Intent intent2 = new Intent("com.zaltatro.android.minilyric.islock");
            intent2.putExtra("is_lock_extra", false);
            intent2.putExtra("is_from_notification", true);
            BroadcastHelper.sendBroadcast(intent2);
        } else if ("com.zaltatro.android.music.musicservicecommand.open.mini_lyric.from.noti".equals(action)) {
            // This shares the 1000 ms debounce with the close action through lastPositionMs. The
            // timestamp is updated only when a tap is accepted, so a rejected tap does not extend
            // the window. Channel config can suppress this action entirely.
            if (System.currentTimeMillis() - lastPositionMs > 1000L
                    && !DisplayUtils.getChannelConfig()
                    .isNoShowLockScreenByChannel()) {
                NotificationActionHandler.handleNotificationAction(action, intent);
                lastPositionMs = System.currentTimeMillis();
                boolean into_minilyric = AudioEffectPreferences
                        .getInstance().isDesktopLyric();

                // 缺少悬浮窗权限时提示并请求开启
                if (!into_minilyric && RomUtils.isSpecialRom()
                        && (!KGPermission.hasFloatWindowPermission(context) || RomUtils.isFloatPermissionLimited())) {
                    ToastUtils.show(context, "请先打开酷狗，开启悬浮框权限");
                    BroadcastHelper.sendBroadcast(
                            new Intent("com_zaltatro_android_open_desktop_lyric_permission"));
                } else {
                    // This flips the stored flag instead of forcing it on, so an "open" tap while
                    // the lyric is already on turns it off.
                    AudioEffectPreferences.getInstance()
                            .setDesktopLyric(!into_minilyric);
                    showDeskLyricView();
                    BroadcastHelper.sendBroadcast(
                            new Intent("com_zaltatro_android_switch_lyric_status"));

                    BackgroundServiceUtil.trace(new EasyTraceTask(context, EasyTraceEvent.NOTIF_OPEN_MINI_LYRIC));
                    if (KGLog.DEBUG) {
                        KGLog.debug("zkzhou",
                                        "statistics_notif_open_mini_lyric");
                    }
                }
            }
        } else if ("com.zaltatro.android.music.musicservicecommand.close_mini_lyric.from.noti".equals(action)) {
            // Close also flips the flag instead of forcing it off. The view is hidden before the
            // flag changes.
            if (System.currentTimeMillis() - lastPositionMs > 1000L) {
                // 通知栏收起歌词
                NotificationActionHandler.handleNotificationAction(action, intent);
                lastPositionMs = System.currentTimeMillis();
                hideDeskLyricView();
                boolean into_minilyric = AudioEffectPreferences
                        .getInstance().isDesktopLyric();
                AudioEffectPreferences.getInstance()
                        .setDesktopLyric(!into_minilyric);
                BroadcastHelper.sendBroadcast(
                        new Intent("com_zaltatro_android_switch_lyric_status"));

                BackgroundServiceUtil.trace(new EasyTraceTask(context, EasyTraceEvent.NOTIF_CLOSE_MINI_LYRIC));
                if (KGLog.DEBUG) {
                    KGLog.debug("zkzhou",
                                    "statistics_notif_close_mini_lyric");
                }
            }
        } else if ("com.zaltatro.android.music.musicservicecommand.fav_song_from_noti".equals(action)) {
            // Young mode blocks favouriting before any song data is read.
            if (YoungModeManager.isYoungMode()) {
                ToastUtils.show(
                        KGCommonApplication.getContext(),
                        "青少年模式下不可使用该功能。");
                return;
            }

            // 来自通知栏的收藏
            FavSongHelper notificationHelper = FavSongHelper.getInstance();
            notificationHelper.favSong(PlaybackServiceUtil.getHashvalue(),
                                        PlaybackServiceUtil.getDisplayName());
        } else if ("com.zaltatro.android.music.musicservicecommand.unlike_song_from_noti".equals(action)) {
            NotificationActionHandler.resetGuessYouLike();
        }
    }


    /**
     * Requests are handled by the first matching owner, in this order: the state-6 check, kuqun,
     * audio ad, FM, ringtone and then the main player. Each earlier owner returns, so later owners
     * never see the request, and only the main-player path reaches the final toggle-button
     * broadcast.
     */
    private void processPlayPause(Intent intent, String cmd, int type) {
        DebugLog.log("KugouPlaybackService", "processPlayPause-cmd = " + cmd
                                                 + ", action = " + intent.getAction()
                                                 + ", type = " + type);
        // This is set before the state-6 check, so it is recorded even when the request is
        // dropped.
        UserPrefs.setKey188Enabled(true);

        final boolean isToggle = type == 3;
        final boolean isPlay = type == 1;
        final boolean isPause = type == 2;

        if (PlayerStateHelper.getCurrentState() == 6) {
            return;
        }

        // Pause alone leaves the second player running. Only play and toggle pause it.
        if ((isToggle || isPlay) && PlaybackServiceUtil.isSecondPlayerPlay() && !PlaybackServiceUtil.isKuqunPlayingLiveShow()) {
            PlaybackServiceUtil.pauseKGSecondPlayer();
        }

        // Kuqun takes the request when it is playing, in member mode, or active while not playing.
        if (PlaybackServiceUtil.isKuqunPlaying() || KuqunMemberHelper.isMemberMode() ||
                (KuqunManager.getInstance().isActive() && !PlaybackServiceUtil.isKuqunPlaying())) {

            if (KuqunMemberHelper.isMemberMode()) {
                PlaybackServiceUtil.setKuqunStatus(1);
            }

            if (KGLog.DEBUG) {
                KGLog.debug("wu", "in service is playing:" + PlaybackServiceUtil.isPlaying());
            }


            if (KGLog.DEBUG) {
                KGLog.debug("wu", "inited:" + PlaybackServiceUtil.isInitialized());
            }
            // When the player is not initialized, kuqun playback is posted for every type,
            // including pause.
            if (PlaybackServiceUtil.isInitialized()) {
                boolean isPlaying = PlaybackServiceUtil.isPlaying();

                if ((isToggle || isPause) && isPlaying) {
                    if (KGLog.DEBUG) {
                        KGLog.info("wu", "pauseKuqun");
                    }
                    PlaybackServiceUtil.pauseKuqun();
                } else if ((isToggle || isPlay) && !isPlaying) {
                    if (KuqunMemberHelper.isMemberMode()
                            || (KuqunManager.getInstance().isActive() && !PlaybackServiceUtil.isKuqunPlaying())) {
                        if (KGLog.DEBUG) {
                            KGLog.info("wu", "playKuqun by sp");
                        }
                        PlaybackServiceUtil.playKuqun(KuqunManager.getInstance().getKuqunId(),
                                                             null, "");
                    } else {
                        if (KGLog.DEBUG) {
                            KGLog.info("wu", "playKuqun by bg");
                        }
                        PlaybackServiceUtil.playKuqun(
                                PlaybackServiceUtil.getCurrentKuqunId(),
                                null, "");
                    }
                }
            } else {
                IpcHelper.post("@2:@manual:PlaybackManager", new Runnable() {
                    @Override
                    public void run() {
                        PlaybackServiceUtil.playKuqun(KuqunManager.getInstance().getKuqunId(),
                                                             null, "");
                    }
                });
            }
            return;
        }

        // The requested type is not consulted for ads. The ad's own paused state decides, so
        // "play" on a running ad pauses it.
        if (PlaybackServiceUtil.isAudioAdPlaying()) {
            if (PlaybackServiceUtil.isAudioAdPaused()) {
                PlaybackServiceUtil.resumeAudioAd(getPlayFrom2(intent.getAction(), cmd));
            } else {

                PlaybackServiceUtil.pauseAudioAd(getPlayFrom2(intent.getAction(), cmd));
            }
            return;
        }

        if (intent.getBooleanExtra("fromFM", false)) {
            // Buffering counts as playing, so pause stops FM while it is still buffering.
            final boolean isPlaying = KGFmPlaybackServiceUtil.isKGFmPlaying() || KGFmPlaybackServiceUtil.isKGFmBuffering();

            if ((isToggle || isPause) && isPlaying) {
                KGFmPlaybackServiceUtil.stopKGFm();
                FmModule.trace(7, 0L, 0L, 0, 0);
            } else if ((isToggle || isPlay) && !isPlaying) {
                BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.music.pause.ringtone.make"));

                KGFmPlaybackServiceUtil.playKGFm();
            }
            return;
        }

        if (intent.getBooleanExtra("fromRingtone", false)) {
            final boolean isPlaying =
                KGRingtonePlaybackServiceUtil.isPlayingRingtone();
            if ((isToggle || isPause) && isPlaying) {
                getPlayerHelper().askStop();
            } else if ((isToggle || isPlay) && !isPlaying) {
                getPlayerHelper().play();
            }
            return;
        }

        boolean isPlaying = getPlaybackManager().isPlaying();
        // Loading mode only shows a tip. The toggle-button broadcast below is still sent.
        if (getPlaybackManager().isLoadingMode()) {
            KGCommonApplication.showLongMsg(
                    context.getString(R.string.show_tips_on_loading_mode));
        } else if ((isToggle || isPause) && isPlaying) {
            //点击暂停
            if (!getPlaybackManager().isBuffering()) {
                getPlaybackManager().pause(getPauseFrom(intent.getAction(), cmd));
            } else {
                getPlaybackManager().stopBuffering();
            }
            // Stop is pause plus a seek to 0, applied after the pause.
            if ("stop".equals(cmd)) {
                getPlaybackManager().seekTo(0);
            }
            LyricRefreshHandle.getInstance().pauseRefresh();
        } else if ((isToggle || isPlay) && !isPlaying) {
            //点击播放
            if (getPlaybackManager().getQueue() != null
                    && getPlaybackManager().getQueue().size() > 0) {
                // 通知铃声制作栏目暂停
                BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.music.pause.ringtone.make"));
                // An unprepared player is reported, but play is still attempted.
                if (!getPlaybackManager().isPrepared()) {
                    ExceptionReporter.getInstance().report(11673765, 1);
                }
                getPlaybackManager().play(getPlayFrom2(intent.getAction(), cmd));
            } else {
                if (KGLog.DEBUG) {
                    KGLog.warn("KugouPlaybackService", "reload Queue");
                }

                if (KGLog.DEBUG) {
                    KGLog.warn("KugouPlaybackService", "reload Queue end");
                }

                if (getPlaybackManager().getQueue() != null
                        && getPlaybackManager().getQueue().size() > 0) {
                    getPlaybackManager().setQueueRestored(true);
                    if (!getPlaybackManager().isRestorePlaying()) {
                        getPlaybackManager().play(getPlayFrom2(intent.getAction(), cmd));
                    }
                    if (KGLog.DEBUG) {
                        KGLog.warn("KugouPlaybackService", "reload Queue end getKGPlayerManager().play(getPlayFrom(intent.getAction(), cmd))");
                    }
                }
            }
            // The desktop lyric is shown and refresh resumed even when the queue was empty and
            // nothing was played.
            showDeskLyricView();
            if (KGLog.DEBUG) {
                KGLog.debug("hch-desklyric",
                                "KugouPlaybackService onStartCommand fm线控和通知栏事件处理 暂停 showDeskLyric");
            }
            LyricRefreshHandle.getInstance().resumeRefresh();
        }

        BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.music.minilyric_toggle_button"));
    }

    /**
     * The command wins over the action. "togglepause" or "play" gives 5, the widget toggle gives
     * 4, the notification toggle gives 3, and anything else gives 0. Example: a "pause" command
     * that resumes a paused ad passes 0.
     */
    private int getPlayFrom2(String action, String cmd) {
        if ("togglepause".equals(cmd) || "play".equals(cmd)) {
            return 5;
        }
        if ("com.zaltatro.android.music.musicservicecommand.togglepause.from.widget".equals(action)) {
            return 4;
        } else if ("com.zaltatro.android.music.musicservicecommand.togglepause.from.noti".equals(action)) {
            return 3;
        }

        return 0;
    }

    /**
     * The same mapping as getPlayFrom2, except "pause" and "stop" also give 5 and "play" gives 0.
     */
    private int getPauseFrom(String action, String cmd) {
        if ("togglepause".equals(cmd) || "pause".equals(cmd) || "stop".equals(cmd)) {
            return 5;
        }
        if ("com.zaltatro.android.music.musicservicecommand.togglepause.from.widget".equals(action)) {
            return 4;
        } else if ("com.zaltatro.android.music.musicservicecommand.togglepause.from.noti".equals(action)) {
            return 3;
        }
        return 0;
    }


    private PlayerManager getPlaybackManager() {
        return playbackController;
    }

    private PlayerHelper getPlayerHelper() {
        return serviceUtil;
    }

    private PartyManager getSyncPlayer() {
        return syncPlayer;
    }

    private FmManager getFmManager() {
        return FmManager.getInstance();
    }

    /**
     * Synchronized so concurrent callers create and start only one thread. HandlerThread.getLooper
     * waits until the thread's looper exists. The thread is not quit here.
     */
    private synchronized Looper getBackgroundLooper() {
        if (handlerThread == null) {
            handlerThread = new HandlerThread("KugouPLaybackService$backgroundThread");
            handlerThread.start();
        }
        return handlerThread.getLooper();
    }

    @Override
    public void saveQueue(boolean save) {
        getPlaybackManager().saveQueue(save);
    }
}
