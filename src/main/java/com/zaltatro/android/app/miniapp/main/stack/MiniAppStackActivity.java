/*
 * Hosts a mini-app stack screen and keeps a playing bar and queue panel in step with the playback
 * services. onCreate builds a MiniAppStackPresenter, lets it read the launch intent to get
 * activityId, and registers for EventBus events. The presenter then drives the screen through the
 * StackViewCallbacks methods, such as attachAdditionalUi, showLoading and onStackDismissed.
 * Playback broadcasts reach forwardBroadcast, which updates the shared playingBar, playBarView and
 * additionalUi fields. Those fields are set only in attachAdditionalUi and stay null when the
 * presenter hides the playbar, so most handlers check them first. onDestroy undoes the
 * registrations and sets the presenter to null.
 */
package com.zaltatro.android.app.miniapp.main.stack;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.zaltatro.android.app.AppCallback;
import com.zaltatro.android.app.FrameworkActivity;
import com.zaltatro.android.app.additionalui.AdditionalUiController;
import com.zaltatro.android.app.additionalui.minibar.MiniBarLayer;
import com.zaltatro.android.app.additionalui.playingbar2.PlayingBarPresenter;
import com.zaltatro.android.app.deeplink.DeepLinkManager;
import com.zaltatro.android.app.fanxing.PlayerDisplayStateEvent;
import com.zaltatro.android.app.miniapp.main.permission.PermissionActivity1;
import com.zaltatro.android.app.miniapp.proxy.MiniAppTaskEvent;
import com.zaltatro.android.app.personalfm.cache.PersonalFmCache;
import com.zaltatro.android.app.personalfm.preload.PersonalFmPreloader;
import com.zaltatro.android.app.personalfm.middlepage.PersonalFmMiddlePage;
import com.zaltatro.android.app.playbar.PlayBarEvent2;
import com.zaltatro.android.app.player.PlayerCountHelper;
import com.zaltatro.android.app.player.climax.state.ClimaxPointHolder;
import com.zaltatro.android.audiobook.event.AudioBookGuideEvent;
import com.zaltatro.android.audiobook.helper.AudioBookDialogGuard;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.utils.ActionSheetHelper;
import com.zaltatro.android.common.widget.FragmentWidgets;
import com.zaltatro.android.kuqun.KuqunManager;
import com.zaltatro.android.kuqun.kuqunMembers.helper.KuqunMemberHelper;
import com.zaltatro.android.lyric.LyricRefreshHandle;
import com.zaltatro.android.mv.download.MvManager;
import com.zaltatro.android.mymusic.MyMusicHelper;
import com.zaltatro.android.mymusic.personalfm.DailyBillsPreference;
import com.zaltatro.android.mymusic.playlist.MyCloudMusicListFragment;
import com.zaltatro.android.netmusic.discovery.dailybills.DailyBillPlaySongCounter;
import com.zaltatro.android.recommend.RecommendUtil;
import com.zaltatro.android.share.countersign.event.CountersignEvent;
import com.zaltatro.common.app.monitor.core.AppMonitor;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.exceptionreport.ExceptionReporter;
import com.zaltatro.common.module.fm.FmModule;
import com.zaltatro.common.permission.PermissionActivity;
import com.zaltatro.common.permission.PermissionGlobalSetting;
import com.zaltatro.common.prefs.AudioEffectPreferences;
import com.zaltatro.common.skinpro.manager.SkinManager;
import com.zaltatro.common.statistics.PlaybackStatistics;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.IntentExtras;
import com.zaltatro.framework.avatar.protocol.AvatarDownloadApm;
import com.zaltatro.framework.musicfees.limitedfree.LimitedFreeUtil;
import com.zaltatro.framework.netmusic.label.NetMusicChecker;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.entity.MusicConInfo;
import com.zaltatro.framework.service.fm.KGFmPlaybackServiceUtil;
import com.zaltatro.framework.service.ipc.avatar.AvatarIpcFacade;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.setting.comment.SettingPreferences;
import com.zaltatro.framework.tasksys.TaskSysManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

@FragmentId(id = 430623612)
class MiniAppStackActivity extends FrameworkActivity implements StackContract.StackViewCallbacks, AppCallback {
    private static final String TAG = MiniAppStackActivity.class.getSimpleName();
    /**
     * Created in initController and set to null at the end of onDestroy, so any code that may run
     * after destruction must check it.
     */
    public MiniAppStackPresenter stackController;
    /**
     * Holds the value returned by handleIntent. It is compared with MiniAppTaskEvent task ids,
     * passed to MiniAppJumper, and reported to FragmentLauncher and to the playback service's
     * activity state.
     */
    protected int activityId;

    /**
     * Taken from the queue panel of the attached additional UI. It stays null when
     * attachAdditionalUi skips attaching.
     */
    private MiniBarLayer playBarView;
    /**
     * Tracks whether the loading dialog is currently shown. Repeated showLoading calls therefore
     * show it once, and hideLoading dismisses it only if it was shown.
     */
    private boolean isLoading = false;
    private PlayingBarPresenter playingBar;
    /**
     * Created lazily by getLoadingDialog, so it is null until first use; onSkinAllChanged relies
     * on that null check.
     */
    private FragmentWidgets loadingDialog;
    private AdditionalUiController additionalUi;
    public String pendingSource = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The presenter must exist before handleIntent runs. Both run before super.onCreate, so
        // activityId is set before the framework's own creation work starts.
        initController();
        activityId = stackController.handleIntent(this, getIntent());
        super.onCreate(savedInstanceState);
        // Makes PermissionActivity1 the process-wide permission class while this activity lives;
        // onDestroy restores PermissionActivity.
        PermissionGlobalSetting.setProcessPermissionClass(PermissionActivity1.class);
        // Uses the same enter and exit animation pair as the finish path in the MiniAppTaskEvent
        // handler.
        overridePendingTransition(com.zaltatro.android.remix.R.anim.h, com.zaltatro.android.remix.R.anim.i);
        // Needed for the three onEventMainThread handlers. It is paired with the unregister call
        // in onDestroy.
        EventBus.getDefault().register(this);
        stackController.onCloseStack();
    }

    @Override
    public void setTheme(int resid) {
        // Ignores resid and always applies the same fixed style, whatever theme a caller asks for.
        super.setTheme(com.zaltatro.android.remix.R.style.a3);
    }

    private void initController(){
        stackController = new MiniAppStackPresenter();
        stackController.setValue(this);
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(MiniAppTaskEvent event) {
        // Finishes when the event targets this activity's id, or when the id is -1, which matches
        // every registered stack activity. For example, with activityId 5, task ids 5 and -1
        // finish it and 7 is ignored.
        if (event.taskId == activityId || event.taskId == -1) {
            finish();
            overridePendingTransition(com.zaltatro.android.remix.R.anim.h, com.zaltatro.android.remix.R.anim.i);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only updates what getIntent returns. handleIntent is not called again, so activityId
        // keeps the value it got in onCreate.
        setIntent(intent);
    }

    @Override
    public void onStackOpen(Bundle args) {
        // Hands the arguments, tagged with this activity's id, to MiniAppJumper for dispatch.
        MiniAppJumper.dispatchAction(activityId, args);
    }

    @Override
    public void attachAdditionalUi(AdditionalUiController ui) {
        // When the presenter hides the playbar, nothing is attached and playingBar, playBarView
        // and additionalUi stay null. This is why later handlers check them.
        if(!stackController.shouldHidePlaybar()) {
            ui.attachTo(this, getRootLayout());
            additionalUi = ui;
            playingBar = ui.getPlayingBar();
            playBarView = ui.getQueuePanel();
            ActionSheetHelper.setNoteViews(ui.getFirstShadowView(), ui.getSecondShadowView());
            // The stack screen never shows the bottom tab bar, even though the shared UI carries
            // one.
            ui.bottomTabView.setVisibility(View.GONE);
            ui.setResumed(false);
            if (playingBar != null) {
                playingBar.onPlayStatusChanged();
            }
            if (playingBar != null) {
                playingBar.refreshAudioAd();
            }
            // Both the play status and the audio ad are refreshed before the navigation state, so
            // the bar shows current playback as soon as it is attached.
            refreshNavState(false);
        }
    }

    @Override
    public void setPlaybarVisible(boolean visible) {
        // The delegate may be absent; in that case the call is silently skipped. The two trailing
        // flags are always passed as false.
        if (getDelegate() != null) {
            getDelegate().setPlayingBarVisibility(visible, false, false);
        }
    }

    @Override
    public void onAdditionalUiDetached() {

    }

    @Override
    public void showPlaybar(boolean b, boolean b1, Bundle bundle) {
        // Passes all three arguments straight to showPlayerFragment.
        showPlayerFragment(b,b1,bundle);
    }

    @Override
    public void onStackClose(Bundle args) {
        try {
            // Starts BaseMiniAppStackFragment through the delegate. Reflection failures are
            // printed and not rethrown, so onStackClose never throws them to the presenter.
            getDelegate().startMiniAppFragment(BaseMiniAppStackFragment.class, args);
        } catch (java.lang.InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void setupAdditionalUi() {
        super.setupAdditionalUi();
        if (stackController != null) {
            // Lets the presenter decide how to show the additional UI once the framework's own
            // setup has run.
            stackController.showAdditionalUi(this);
        }
    }

    @Override
    public boolean canAttachAdditionalUi() {
        // True only when either the main player or the FM player is playing, the player page is
        // not showing, and the page state equals 2. For example, playing with the player page open
        // gives false.
        return (PlaybackServiceUtil.isPlaying() ||
                KGFmPlaybackServiceUtil.isKGFmPlaying()) && !isPlayerShowing() && getCurrentPageState() == 2;
    }

    @Override
    public void onStackShown() {
        if (playBarView != null) {
            playBarView.onShown();
        }
    }

    @Override
    protected void onUiFrameworkLoaded() {
        super.onUiFrameworkLoaded();
        // The presenter is null after onDestroy, and this callback can still arrive then.
        if(stackController == null)
            return;
        if(!stackController.shouldHidePlaybar()) {
            // When a kuqun session is active and the bar is not in radio state, the kuqun details
            // are copied into the playback service first.
            if (KuqunManager.getInstance().isKuqunActive() && !playingBar.isRadioState()) {
                updateKuqunState();
            }
            // Refreshes the play button and the avatar only when the service is initialized and
            // has something loaded: a path, a positive audio id, or active playback. For example,
            // a null path with audio id 0 still qualifies while playing.
            if
            (
                PlaybackServiceUtil.isInitialized()
                && (PlaybackServiceUtil.getPath() != null || PlaybackServiceUtil.getAudioId() > 0 || PlaybackServiceUtil.isPlaying())
            ){
                playingBar.refreshPlayButton();
                AvatarIpcFacade.cancelAvatar();
                BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.music.musicservicecommand.change_avatar"));
            }
            playBarView.refresh();
            playBarView.refreshQueue();
            additionalUi.refreshAvatar();
            // Runs after refreshAvatar, so when the service asks for the avatar to be cleared, the
            // clear wins.
            if (PlaybackServiceUtil.shouldClearAvatar()) {
                additionalUi.clearAvatar();
            }
            playingBar.syncPosition(true);
        }
    }

    private void updateKuqunState() {
        // Sets member mode and copies the kuqun url, name and id into the playback service before
        // touching the bar, so the bar restarts with the new values in place.
        KuqunMemberHelper.setMemberMode(true);
        PlaybackServiceUtil.setKuqunUrl(KuqunManager.getInstance().getKuqunUrl());
        PlaybackServiceUtil.setKuqunName(KuqunManager.getInstance().getKuqunName());
        PlaybackServiceUtil.setCurrentKuqunId(KuqunManager.getInstance().getKuqunId());
        if (playingBar != null) {
            playingBar.hideBuffering();
            playingBar.onPlayingStart();
        }
    }

    @Override
    public void onStackDismissed() {
        // Without a playing bar, the player opens with buffering off and queue position info {0,
        // 0}.
        boolean needOpenBuffering = playingBar != null && playingBar.isBufferingState();
        int[] queuePosInfo = playingBar == null ? new int[]{0, 0} : playingBar.getQueuePosInfo();
        stackController.showPlayer(needOpenBuffering, queuePosInfo);
    }

    @Override
    public void forwardBroadcast(Context context, Intent intent) {
        // Dispatches on the broadcast action, one branch per action. Branches that need the bar
        // return early while it is unattached.
        String action = intent.getAction();
        if ("com.zaltatro.android.music.playstatechanged".equals(action)) {
            if (playingBar == null)
                return;
            // MV and statistics updates run only while a bar is attached, because of the return
            // above.
            MvManager.getInstance().onPlayStateChanged();
            PlaybackStatistics.recordPlayState(PlaybackServiceUtil.isPlaying());
            // Chooses one of three cases. Buffering refreshes the avatar, panel colour and
            // playback. Radio resets the panel to mode 0 and entry 0. Any other state just
            // restarts playback.
            if (playingBar.isBufferingState()) {
                BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.music.musicservicecommand.change_avatar"));
                playBarView.refresh();
                playBarView.setBarColor(SkinManager.getThemeColor(getApplicationContext()));
                additionalUi.refreshAvatar();
                playingBar.startPlayback(true, PlaybackServiceUtil.isPlayChannelMusic());
            } else if (playingBar.isRadioState()) {
                playBarView.setMode(0);
                playBarView.setSelection(0);
                playBarView.notifyChanged();
                // In member mode, re-applies the current expanded state with the second flag set
                // to true.
                if (KuqunMemberHelper.isMemberMode()) {
                    boolean cur = playBarView.isExpanded();
                    playBarView.setExpanded(cur, true);
                }
                // When nothing plays but a new live status is reported, the default album art is
                // shown, the action button is disabled and event 304 is posted; otherwise only the
                // play button is refreshed.
                if (!PlaybackServiceUtil.isPlaying() && PlaybackServiceUtil.getKuqunMemberNewLiveStatus()) {
                    playingBar.resetAlbumArt(getApplicationContext().getResources().getDrawable(com.zaltatro.common.R.drawable.skin_kg_ic_playing_bar_play_default));
                    playingBar.setActionButtonEnabled(false);
                    EventBus.getDefault().post(new PlayBarEvent2(304, null));
                } else {
                    playingBar.refreshPlayButton();
                }
            } else {
                playingBar.startPlayback(true, PlaybackServiceUtil.isPlayChannelMusic());
            }
            playBarView.refreshState();
            playingBar.seekPlayback(1L);
            // Queue-mode selection follows the current track's hash only for normal queue
            // playback, not for channel music or the FM player.
            if (playBarView.isQueueMode() && !PlaybackServiceUtil.isPlayChannelMusic()
                    && !KGFmPlaybackServiceUtil.isCurrentUseKGFmPlayer()) {
                int playMode = playBarView.findPosition(PlaybackServiceUtil.getCurrentHashvalue());
                playBarView.setSelection(playMode);
                playBarView.notifyChanged();
            }

        } else if ("com.zaltatro.android.music.metachanged".equals(action)) {
            // Precedence groups this as (not personal FM and not net music) or FM player. For
            // example, personal FM mode while the FM player is in use still clears both personal
            // FM flags.
            if (!MyMusicHelper.isPersonalFmMode() && !NetMusicChecker.isActive()
                    || KGFmPlaybackServiceUtil.isCurrentUseKGFmPlayer()) {
                UserPrefs.setPersonalFmPlaying(false);
                UserPrefs.setPersonalFmLoaded(false);
            }
            PersonalFmMiddlePage.getInstance().onSongChanged();
            String source = PlaybackServiceUtil.getSongSource();
            // Counts the song only when its source contains the fixed label; a null source skips
            // the count.
            if (source != null && source.contains("每日歌曲推荐")) {
                DailyBillPlaySongCounter.getInstance().count(PlaybackServiceUtil.getHashvalue());
            }
            if (RecommendUtil.isRecommendSource(PlaybackServiceUtil.getSongSource())) {
                DailyBillsPreference.getInstance().saveLastActiveRecommendTime();
            }
            // Preloading and the player counter reset run before the null check, so they happen
            // even when no bar is attached.
            PersonalFmPreloader.getInstance().preload((Context) this);
            PlayerCountHelper.getInstance().setActive(false);
            if (playingBar == null)
                return;
            playingBar.refreshSharePanel();
            // For kuqun or radio playback with an enabled play-mode helper, the helper is
            // activated and the kuqun url is played through the bar.
            if ((PlaybackServiceUtil.isKuqunPlaying() || playingBar.isRadioState()) && playingBar.getPlayModeHelper().isEnabled()) {
                playingBar.getPlayModeHelper().setActive(true);
                String path = PlaybackServiceUtil.getKuqunUrl();
                playingBar.getPlayModeHelper().setUrl(path);
                playingBar.playSong(path);
            }
            playingBar.refreshPlayButton();
            // Only the display extra is used. An empty display restarts playback with the first
            // flag true; otherwise it restarts with false and shows the display text as the title.
            String display = IntentExtras.getStringExtra(intent, "display");
            IntentExtras.getStringExtra(intent, "artist");
            IntentExtras.getStringExtra(intent, "track");
            if (!KuqunMemberHelper.isMemberMode()) {
                if (TextUtils.isEmpty(display)) {
                    playingBar.startPlayback(true, PlaybackServiceUtil.isPlayChannelMusic());
                } else {
                    playingBar.startPlayback(false, PlaybackServiceUtil.isPlayChannelMusic());
                    playingBar.updateTitleWithName(PlaybackServiceUtil.getCurrentPlayId(), display);
                }
            }
            playingBar.setProgress2(0);
            // The climax point is static shared state, reset here so the new song does not inherit
            // the previous one's marker.
            if (ClimaxPointHolder.climaxPoint != 0.0f) {
                ClimaxPointHolder.climaxPoint = 0.0f;
                playingBar.setClimaxPoint(0);
            }

            // The secondary progress is reset only for initialized network playback.
            if (PlaybackServiceUtil.isInitialized() && PlaybackServiceUtil.isNetPlay()) {
                playingBar.setSecondaryProgress2(0);
            }

            if (PlaybackServiceUtil.isInitialized() && !PlaybackServiceUtil.isKuqunPlaying() && !playingBar.isRadioState()) {
                EventBus.getDefault().post(new PlayBarEvent2(307, null));
            }

            // Radio state stops here, so queue selection and the recommend-mode settings below are
            // skipped for radio.
            if (playingBar.isRadioState()) {
                playBarView.setSelection(0);
                return;
            }
            if (playBarView.isQueueMode()
                    && !PlaybackServiceUtil.isPlayChannelMusic()
                    && !KGFmPlaybackServiceUtil.isCurrentUseKGFmPlayer()) {
                int playMode = playBarView.findPosition(PlaybackServiceUtil.getCurrentHashvalue());
                playBarView.setSelection(playMode);
                playBarView.notifyChanged();
            } else {
                playBarView.refresh();
            }
            // In personal FM mode, without the FM player, the middle page is reset to the play
            // position and the upcoming songs are cached.
            if (MyMusicHelper.isPersonalFmMode() && !KGFmPlaybackServiceUtil.isCurrentUseKGFmPlayer()) {
                PlaybackServiceUtil.setRecommendMode(true);
                PersonalFmMiddlePage.getInstance().reset();
                PersonalFmMiddlePage.getInstance().setPlayPosition(PlaybackServiceUtil.getPlayPos());
                KGMusicWrapper[] queue = PlaybackServiceUtil.getQueueWrapper();
                int playPos = PlaybackServiceUtil.getPlayPos();
                ArrayList<KGSong> kgSongs = new ArrayList<>();
                ArrayList<MusicConInfo> infos = new ArrayList<>();
                // isTrans is true when the personal FM mode equals 1282. Only then are conversion
                // infos collected, one per cached song, in the same order as kgSongs.
                boolean isTrans = AudioEffectPreferences.getInstance().getPersonalFmMode() == 1282;
                if (queue.length > 0 && playPos >= 0) {
                    // cache at most the current song and the next two
                    int i;
                    // Stops at the queue end or after three songs. For example, with a queue of 10
                    // and playPos 8, i takes 0 and 1, caching positions 8 and 9.
                    for (i = 0; playPos + i < queue.length && i < 3; i++) {
                        KGSong song = queue[playPos + i].getMusic().toKGSong();
                        kgSongs.add(song);
                        if (isTrans) {
                            MusicConInfo info = PlaybackServiceUtil.getMusicConInfo(queue[playPos + i].getConvertKey());
                            infos.add(info);
                        }
                    }
                    // Saved only when the queue is non-empty and playPos is non-negative;
                    // otherwise the cache is left untouched.
                    PersonalFmCache.saveNextSongs(kgSongs);
                    if (isTrans) {
                        PersonalFmCache.saveMusicInfo(infos);
                    }
                }
            } else if (NetMusicChecker.isActive()) {
                // Net music keeps recommend mode on, and every other case turns it off.
                PlaybackServiceUtil.setRecommendMode(true);
            } else {
                PlaybackServiceUtil.setRecommendMode(false);
            }
        } else if ("com.zaltatro.android.music.queuechanged".equals(action)) {
            if (playingBar == null)
                return;
            playBarView.refresh();
            String display = IntentExtras.getStringExtra(intent, "display");
            IntentExtras.getStringExtra(intent, "artist");
            IntentExtras.getStringExtra(intent, "track");
            if (!playingBar.isBufferingState()) {
                // Restarts playback when radio state and member mode disagree, or when both are
                // set while no kuqun plays. For example, radio with member mode while kuqun is
                // playing does not restart. Nothing restarts while buffering.
                if ((playingBar.isRadioState() && !KuqunMemberHelper.isMemberMode())
                        || (!playingBar.isRadioState() && KuqunMemberHelper.isMemberMode())
                        || (!PlaybackServiceUtil.isKuqunPlaying() && playingBar.isRadioState() && KuqunMemberHelper.isMemberMode())
                ) {
                    if (TextUtils.isEmpty(display)) {
                        playingBar.startPlayback(true, PlaybackServiceUtil.isPlayChannelMusic());
                    } else {
                        playingBar.startPlayback(false, PlaybackServiceUtil.isPlayChannelMusic());
                        playingBar.updateTitleWithName(PlaybackServiceUtil.getCurrentPlayId(), display);
                    }
                }
            }
            // Notifies the task system on every queue change, whether or not playback restarted.
            TaskSysManager.getInstance().onQueueChanged();
        } else if ("com.zaltatro.android.music.avatarchanged".equals(action)) {
            if (additionalUi == null)
                return;
            // The avatar path is applied even if it is null; the download metrics go to the
            // presenter only when present.
            String path = IntentExtras.getStringExtra(intent, "bar_avatar");
            if (DebugLog.isDebug) {
                String hash = IntentExtras.getStringExtra(intent, "hash");
                String currentHash = PlaybackServiceUtil.getPlayingHashvalue();
                DebugLog.debug(TAG, "onReceive: notifyAvatarChanged hash=" + hash + " curHashvalue=" + currentHash + " avatarPath=" + path);
            }
            additionalUi.onAvatarChanged(path);
            AvatarDownloadApm.AvatarApm apm = intent.getParcelableExtra("download_apm");
            if (apm != null){
                stackController.applyAvatar(apm);
            }
        } else if ("com.zaltatro.android.music.ad_mode_changed".equals(action)) {
            if (playingBar != null)
                playingBar.refreshAudioAd();
        } else if ("com.zaltatro.android.music.listen_part_changed".equals(action)) {
            if (playingBar != null) {
                playingBar.onPlayStatusChanged();
                // A refresh intent also triggers a full state refresh after the play-status
                // update.
                if (LimitedFreeUtil.isRefreshIntent(intent)) {
                    playingBar.onStateRefresh();
                }
            }
            if (playingBar != null)
                playingBar.refreshAudioAd();
        } else if ("com.zaltatro.android.play_buffering".equals(action)) {
            if (DebugLog.isDebug) {
                DebugLog.trace("playingBarBuffering", "KugouPlaybackService.PLAY_BUFFERING");
            }
            if (playingBar != null)
                playingBar.cancelRefresh();
        } else if ("com.zaltatro.android.buffering_resume_play".equals(action)) {
            if (playingBar == null)
                return;
            // Resuming from buffering is ignored while the bar itself is buffering or in radio
            // state.
            if (playingBar.isBufferingState() || playingBar.isRadioState())
                return;
            if (DebugLog.isDebug) {
                DebugLog.trace("playingBarBuffering", "KugouPlaybackService.BUFFERING_RESUME_PLAY");
            }
            playingBar.cancelRefresh();
            TaskSysManager.getInstance().onBufferingResume();
        } else if ("com.zaltatro.android.cancel_buffering".equals(action)) {
            if (playingBar != null)
                playingBar.cancelRefresh();
        }
    }

    @Override
    public void onPlayerStateChanged(boolean init, boolean preparedFail) {
        super.onPlayerStateChanged(init, preparedFail);

        // Lyrics are refreshed only for a successful, non-initial state change while the bar shows
        // lyrics.
        if(!init && !preparedFail && playingBar!=null && playingBar.isLyricVisible()){
            if (DebugLog.isDebug) {
                DebugLog.log("cwt log 刷新歌词");
            }
            LyricRefreshHandle.getInstance().refresh();
        }

        // On any change that did not fail preparation, posts a display-state event. If something
        // is playing, event 306 follows 200 ms later through a Handler on the calling thread's
        // looper.
        if(!preparedFail){
            EventBus.getDefault().post(new PlayerDisplayStateEvent(false));

            if (PlaybackServiceUtil.isPlaying()
                    || KGFmPlaybackServiceUtil.isKGFmPlaying()) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new PlayBarEvent2(306, null));
                    }
                }, 200L);
            }
        }

    }

    @Override
    protected void onResume() {
        // The current id is updated before super.onResume and the activity state after it, in that
        // order.
        FragmentLauncher.updateCurrentId(activityId);
        super.onResume();
        PlaybackServiceUtil.setActivityState(activityId, 1);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Reports state 2 to the playback service, the counterpart of state 1 set in onResume.
        PlaybackServiceUtil.setActivityState(activityId, 2);
        if (playingBar != null) {
            playingBar.getLifecycleHelper().onPause();
        }
        // While the bar is buffering and the app is not exiting, FM is marked interrupted and the
        // FM queue position is stored one back. For example, FM position 4 is stored as 3.
        if (playingBar != null && playingBar.isBufferingState() && !isAppExiting()) {
            SettingPreferences.getInstance().setFmInterrupted(true);
        }
        if (playingBar != null && playingBar.isBufferingState() && !isAppExiting()) {
            FmModule.setQueuePosition(KGFmPlaybackServiceUtil.getKGFmQueuePosition() - 1);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The current id is updated before super.onDestroy, mirroring onResume.
        FragmentLauncher.updateCurrentId(activityId);
        super.onDestroy();

        if (additionalUi != null) {
            additionalUi.clearPanels();
        }

        // The delegate is released and the presenter's value cleared; clearValue pairs with
        // setValue in initController.
        getDelegate().release();
        stackController.clearValue();
        // Restores the default permission class that onCreate replaced.
        PermissionGlobalSetting.setProcessPermissionClass(PermissionActivity.class);
        EventBus.getDefault().unregister(this);
        // Callbacks that arrive after destruction must check for null here, as setupAdditionalUi
        // and onUiFrameworkLoaded do.
        stackController = null;
        FragmentLauncher.setClickTimeStorage(2);

        // Monitor failures are reported with a fixed code and not rethrown, so destruction always
        // completes.
        try {
            AppMonitor.getInstance().onActivityDestroyed(this);
        } catch (Exception e) {
            ExceptionReporter.getInstance().report(11864184, e);
        }
    }

    @Override
    public void showLoading(int loadType) {
        // Only the first call while not loading applies loadType and shows the dialog; later calls
        // just keep isLoading true. The bar is made non-interactive when the dialog appears.
        if (!isLoading) {
            getLoadingDialog().setLoadType(loadType);
            getLoadingDialog().show();
            if (playingBar != null) {
                playingBar.setInteractive(false);
            }
        }
        isLoading = true;
    }

    @Override
    public void hideLoading(boolean refresh) {
        // Dismisses only a dialog that was shown. Passing refresh with an attached bar also
        // updates its radio mode.
        if (isLoading) {
            getLoadingDialog().dismiss();
        }
        isLoading = false;
        if (playingBar != null && refresh) {
            playingBar.updateRadioMode(true);
        }
    }

    @Override
    public FragmentWidgets getLoadingDialog() {
        // Creates the dialog on first use and reuses it for every later call.
        if (loadingDialog == null) {
            loadingDialog = new FragmentWidgets(this);
        }
        return loadingDialog;
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(CountersignEvent event) {
        if (playBarView != null) {
            // Switches the queue panel to the primary colour type when a countersign event
            // arrives, if the panel is attached.
            playBarView.setColorType(MiniBarLayer.primaryColorType);
        }
    }

    @Override
    protected void onSkinAllChanged() {
        // After a skin change, refreshes the additional UI and loading dialog, the navigation
        // state, the avatar, deep-link skin, and the cloud music list cache.
        super.onSkinAllChanged();
        if (additionalUi != null) {
            additionalUi.refreshSkin();
        }
        if (loadingDialog != null) {
            loadingDialog.refreshSkin();
        }
        refreshNavState(false);
        BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.music.musicservicecommand.change_avatar"));
        DeepLinkManager.refreshSkin();
        MyCloudMusicListFragment.clearCache();
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(AudioBookGuideEvent event) {
        // Shows the audiobook dialog whenever the guide event arrives on the main thread.
        AudioBookDialogGuard.showAudioBookDialog(this);
    }

    @Override
    protected void onForegroundEnter() {
        // Forwards foreground entry to the bar's lifecycle helper; onPause and onForegroundExit
        // forward the matching steps.
        super.onForegroundEnter();
        if (playingBar != null) {
            playingBar.getLifecycleHelper().onEnter();
        }
    }

    @Override
    protected void onForegroundExit() {
        super.onForegroundExit();
        if (playingBar != null) {
            playingBar.getLifecycleHelper().onExit();
        }
    }
}
