package com.zaltatro.android.app.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.player.PlayerMenuController;
import com.zaltatro.android.app.lockscreen.LockScreenActivity;
import com.zaltatro.android.app.player.domain.dlna.DlnaPlayerManager;
import com.zaltatro.android.app.player.domain.func.equalizer.SvPlayerController;
import com.zaltatro.android.app.player.domain.func.data.TopAlphaEvent;
import com.zaltatro.android.app.player.domain.func.title.TitleTopPlayerView;
import com.zaltatro.android.app.player.domain.func.view.CtrlFuncView;
import com.zaltatro.android.app.player.domain.func.view.PlayerTopEqView;
import com.zaltatro.android.app.player.domain.func.view.TitleFuncView;
import com.zaltatro.android.app.player.domain.fxavailablesongs.FxAvailableSongsManager;
import com.zaltatro.android.app.player.domain.lyric.event.LyricChangeEvent;
import com.zaltatro.android.app.player.domain.menu.PlayerMenuPanel;
import com.zaltatro.android.app.player.domain.soclip.SoclipPortraitManager;
import com.zaltatro.android.app.player.entity.AuthorFollowEntity;
import com.zaltatro.android.app.player.event.FeedContract;
import com.zaltatro.android.app.player.event.PlayerEventBus;
import com.zaltatro.android.app.player.event.PlayerStateEvent;
import com.zaltatro.android.app.player.longaudio.LongAudioUtils;
import com.zaltatro.android.app.player.mode.PlayModeHelper;
import com.zaltatro.android.app.player.settings.PlayerSettings;
import com.zaltatro.android.app.player.musicpage.PlayerMusicTabLayout;
import com.zaltatro.android.app.player.musicpage.PlayerSwipeTabViewPagerLayout;
import com.zaltatro.android.app.player.recommend.RecommendEvent;
import com.zaltatro.android.app.player.shortvideo.config.ShortVideoConfig;
import com.zaltatro.android.app.player.shortvideo.entity.SvVideoInfoEntity;
import com.zaltatro.android.app.player.toppop.TopPopDataKeeper;
import com.zaltatro.android.app.player.toppop.manager.TopPopPosition;
import com.zaltatro.android.app.player.sv.PlayStateHolder;
import com.zaltatro.android.app.player.util.PlayerPageState;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.app.player.sv.SvModeUtils;
import com.zaltatro.android.app.player.view.LyricFailLayout;
import com.zaltatro.android.app.player.view.PlayerImageLayout;
import com.zaltatro.android.app.player.view.PlayerPercentRelativeLayout;
import com.zaltatro.android.app.player.view.SimilarSongTipsView;
import com.zaltatro.android.common.entity.Channel;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.fragment.KGLazyFragment;
import com.zaltatro.android.common.utils.DataChecks;
import com.zaltatro.android.ksplugin.DisplayIntervalUtil;
import com.zaltatro.android.lyric.LyricRefreshHandle;
import com.zaltatro.android.share.countersign.event.ShowPlayQueueEvent;
import com.zaltatro.android.voicehelper.state.VoiceHelperState;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.msgcenter.entity.MsgEntity;
import com.zaltatro.common.preferences.SharedPreferencesPlaybackHelper;
import com.zaltatro.common.statistics.trace.StatisticsKeys;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.utils.AppUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.IntentExtras;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ResourceCache;
import com.zaltatro.common.utils.ThreadUtils;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.framework.avatar.entity.AuthorBaseInfo;
import com.zaltatro.framework.database.authorid.AuthorIdHelper;
import com.zaltatro.framework.musicfees.core.entity.FeeSourceHolder;
import com.zaltatro.framework.musicfees.limitedfree.LimitedFreeUtil;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.ipc.avatar.AvatarIpcFacade;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.LongAudioUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.ringtone.RingtoneUtil;
import de.greenrobot.event.EventBus;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Player page. FragmentReceiver turns playback, lyric, account and device broadcasts into view and
 * presenter updates.
 */
@com.zaltatro.common.base.page.PageId(id = 135191141)
@com.zaltatro.common.base.uiframe.FragmentConfig(mode = 0)
public class PlayerFragment extends KGLazyFragment implements com.zaltatro.android.app.player.font.FontDownloader.FontDownloadView,
        com.zaltatro.android.app.player.font.FontListPresenter.FontListView, PlayerViewProvider, PlayerPageListener,
        com.zaltatro.android.app.player.musicpkg.ListenPromptBarDelegate.PageResumeListener,
        com.zaltatro.common.base.PageLifecycleCallback,
        com.zaltatro.framework.netmusic.loader.RadioSongLoader.RadioSongLoadListener {

    /**
     * Gates the fixToggleLike call on the add-to-dao broadcast.
     */
    public static boolean debugEnabled;
    private LyricFailLayout lyricFailLayout;
    private PlayerPercentRelativeLayout.OnPercentChangeListener percentChangeListener;
    private PlayerInstructionHandler instructionHandler;
    private FragmentReceiver fragmentReceiver;
    private PlayerController playerPresenter;
    SimilarSongTipsView similarSongTipsView;
    private ArrayList<AuthorBaseInfo> authorInfoList;
    /**
     * A null or empty list is treated as not yet loaded, and the network broadcasts reload it.
     */
    private volatile List<AuthorFollowEntity> authorFollowList;
    private ResourceCache resourceCache;
    private PlayerPageHelper pageHelper;
    private String currentLyricHash;
    public CtrlFuncView ctrlFuncView;
    public PlayerImageLayout playerImageLayout;
    private rx.l subscription;
    private PlayerFloatAdLayout floatAdLayout;
    private TitleFuncView titleFuncView;
    private boolean blurPending2;
    private PlayerSwipeTabViewPagerLayout swipeTabLayout;
    private boolean isDownloading;
    public boolean isActive = false;
    private boolean viewInitialized = false;
    private int savedTabIndex = -1;
    private int savedPageIndex = -1;
    private int savedPosition = -1;
    private String currentPath = null;
    private boolean isRestored = false;
    private boolean isSkinChanged = false;
    private boolean isFirstEnter = true;
    private int displayMode = 1;
    private int lastDisplayMode = 1;
    private boolean songStatePrimed = false;
    private boolean songStateChecked = false;
    private boolean songStateHandled = false;
    private boolean allowBackgroundTrace = true;
    private boolean needRefreshOnResume = true;
    /**
     * The panel status is updated only while a panel view exists, since the view may be gone by
     * the time this runs.
     */
    private Runnable panelStatusRunnable = new Runnable() {
        @Override
        public void run() {
            if (PlayerFragment.this.getPanelView() != null) {
                PlayerFragment.this.updatePanelStatus();
            }
        }
    };
    public String currentLyricText = null;
    private boolean isFavorite = false;
    private boolean hasNoLyric = false;
    private volatile boolean isLoadingLyric3 = false;

    /**
     * Forwards the music tab offset to the lyric view so it can follow the selected tab.
     */
    private class LyricTabListener implements PlayerMusicTabLayout.PageOffsetListener {
        @Override
        public void onPositionChanged(int position) {
            getLyricHost().getLyricViewDelegate().setTabPosition(position);
        }
    }

    /**
     * The receiver holds the fragment only weakly, so a registration that outlives the page does
     * not keep the fragment in memory.
     */
    static class FragmentReceiver extends BroadcastReceiver {
        private final WeakReference<PlayerFragment> fragmentRef;

        FragmentReceiver(PlayerFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts are dropped once the fragment has been collected or is no longer alive.
            // Every branch below can therefore assume a live fragment.
            final PlayerFragment fragment = fragmentRef.get();
            if (null == fragment || !fragment.isAlive()) return;
            String action = intent.getAction();
            if (DebugLog.enabled)
                DebugLog.info("TEST", "player,action:" + action);
            // Each play-mode change adds a mode listener that updates the controls for the
            // reported mode. Mode names other than the four below leave the controls untouched.
            // The speed control is hidden only in Kuqun mode.
            if ("com.zaltatro.android.music.playmodechanged".equals(action)) {
                PlayerUtils.getPlayContentModeInfo().addModeListener(new PlayModeHelper.ModeListener() {
                    @Override
                    public void onModeChanged(String modeName) {
                        switch (modeName) {
                            case "Normal":
                                fragment.playerPresenter.updatePlayMode(false, PlaybackServiceUtil.getPlayMode());
                                fragment.playerPresenter.setSpeedVisibility(true);
                                fragment.playerPresenter.updateSongAndSinger(PlaybackServiceUtil.getDisplayName());
                                break;
                            case "Radio":
                                Channel channel = PlaybackServiceUtil.getCurrentPlayChannel();
                                String channelName = channel == null ? null : channel.getChannelName();
                                fragment.playerPresenter.updateRadioChannel(channelName);
                                fragment.playerPresenter.updatePlayMode(true, PlaybackServiceUtil.getPlayMode());
                                fragment.playerPresenter.updateSongAndSinger(PlaybackServiceUtil.getDisplayName());
                                fragment.playerPresenter.setSpeedVisibility(true);
                                break;
                            case "KuqunMode":
                                fragment.playerPresenter.updateRadioName(PlaybackServiceUtil.getKuqunName(),
                                        PlaybackServiceUtil.getKuqunUrl());
                                fragment.playerPresenter.updatePlayMode(true, PlaybackServiceUtil.getPlayMode());
                                fragment.playerPresenter.setSpeedVisibility(false);
                                break;
                            case "LongAudio":
                                // Long audio shows the radio-style mode only when LongAudioUtil
                                // reports radio style.
                                fragment.playerPresenter.updatePlayMode(LongAudioUtil.isRadioStyle(),
                                        PlaybackServiceUtil.getPlayMode());
                                fragment.playerPresenter.updateSongAndSinger(PlaybackServiceUtil.getDisplayName());
                                break;
                        }
                    }
                });
            } else if ("com.zaltatro.android.music.playstatechanged".equals(action)) {
                // Play-state updates are ignored until a presenter exists.
                if (fragment.playerPresenter == null) return;
                boolean isPlaying = PlaybackServiceUtil.isPlaying();
                // isSkinChanged holds the last playing state this receiver saw. The lyric view is
                // switched only on a real transition, so repeated play-state broadcasts with the
                // same state do not restart it. Lines are refreshed only when playback starts.
                if (isPlaying != fragment.isSkinChanged) {
                    fragment.isSkinChanged = PlaybackServiceUtil.isPlaying();
                    if (fragment.isSkinChanged) {
                        if (DebugLog.enabled) DebugLog.debug("PlayerFragment", "play state changed playing");
                        fragment.getLyricHost().getLyricViewDelegate().setPlayingState(true);
                        fragment.getLyricHost().getLyricViewDelegate().refreshLines();
                    } else {
                        if (DebugLog.enabled) DebugLog.debug("PlayerFragment", "play state changed stop");
                        fragment.getLyricHost().getLyricViewDelegate().setPlayingState(false);
                    }
                }
                fragment.scheduleLyricRefresh(false);
                fragment.playerPresenter.setProgressVisible(PlaybackServiceUtil.isPlaying());
                if (DebugLog.enabled) DebugLog.info("TEST", "startLyricRefresh:" + action);
                LyricRefreshHandle.a().b();
                if (DebugLog.enabled) DebugLog.info("TEST", "startLyricRefresh1:" + action);
                fragment.switchPlayMode(PlayerUtils.getPlayContentModeInfo().modeName);
                // Radio and Kuqun keep the stored channel mode and only re-register the
                // special-mode listener. Any other stored mode is overwritten with the current
                // content mode.
                if ("Radio".equals(PlayerSettings.channelMode) || "KuqunMode".equals(PlayerSettings.channelMode)) {
                    fragment.registerSpecialModeListener();
                } else {
                    PlayerSettings.setChannelMode(PlayerUtils.getPlayContentModeInfo().modeName);
                }
                // This check runs after the overwrite above, so it also catches a current content
                // mode of "SpecialRadio" that was just stored.
                if ("SpecialRadio".equals(PlayerSettings.channelMode)) {
                    fragment.registerSpecialModeListener();
                }
                // Removing before sending keeps at most one pending instruction 4. A burst of
                // broadcasts then collapses into a single update instead of queueing one per
                // broadcast.
                fragment.getInstructionHandler().removeInstructions(4);
                fragment.getInstructionHandler().sendEmptyInstruction(4);
                EventBus.getDefault().post(new PlayerStateEvent(7));
                if (PlayerMenuController.getInstance() != null
                        && PlayerMenuController.getInstance().isMenuVisible()) {
                    PlayerMenuController.getInstance().refreshMenuView();
                }
                if (PlayerSettings.isLongAudioEnabled() && fragment.isFragmentShown() && fragment.getFuncHelper() != null) {
                    fragment.getFuncHelper().showLoading();
                }
                fragment.getPlayerInfo().refreshInfo();
                fragment.playerPresenter.onTitleTopClick();
            } else if ("com.zaltatro.android.music.playbackcomplete".equals(action)) {
                fragment.playerPresenter.setProgressVisible(PlaybackServiceUtil.isPlaying());
            } else if ("com.zaltatro.android.action.eq.change".equals(action)) {
                EventBus.getDefault().post(new PlayerPresenter.PlayerEvent((short) 19));
            } else if ("com.zaltatro.android.music.special_radio_mode_changed".equals(action)) {
                fragment.refreshPlayerState();
            } else if ("com.zaltatro.android.action.eq.enter".equals(action)) {
                EventBus.getDefault().post(new PlayerTopEqView.TopEqEvent((short) 1));
            } else if ("com.zaltatro.android.action_unicom_proxy_tip".equals(action)) {
            } else if ("com.zaltatro.android.buffering_resume_play".equals(action)) {
                fragment.playerPresenter.updateSongAndSinger(PlaybackServiceUtil.getDisplayName());
                fragment.playerPresenter.refreshCurrentSong();
                fragment.scheduleLyricRefresh(false);
                fragment.playerPresenter.setProgressVisible(PlaybackServiceUtil.isPlaying());
                // Instruction 6 is coalesced the same way as instruction 4, here and in the queue
                // broadcasts below.
                fragment.getInstructionHandler().removeInstructions(6);
                fragment.getInstructionHandler().sendEmptyInstruction(6);
            } else if ("com.zaltatro.android.music.listen_part_changed".equals(action)) {
                fragment.updatePanelStatus();
                if (LimitedFreeUtil.isRefreshIntent(intent)) {
                    fragment.playerPresenter.refreshCurrentSong();
                }
            } else if ("com.zaltatro.android.music.ad_mode_changed".equals(action)) {
                fragment.playerPresenter.updateAudioAd();
                fragment.getInstructionHandler().removeInstructions(4);
                fragment.getInstructionHandler().sendEmptyInstruction(4);
            } else if ("com.zaltatro.android.dj_flash_refresh".equals(action)) {
                EventBus.getDefault().post(new FeedContract());
            } else if ("com.zaltatro.android.music.metachanged".equals(action)) {
                AppUtils.clearPendingState();
                fragment.blurPending2 = true;
                if (fragment.similarSongTipsView != null) {
                    fragment.similarSongTipsView.setVisibility(View.GONE);
                }
                // A new song starts in the no-lyric, not-loading state until a lyric load
                // broadcast arrives.
                fragment.hasNoLyric = true;
                fragment.isLoadingLyric3 = false;
                fragment.scheduleLyricRefresh(PlaybackServiceUtil.isBuffering());
                fragment.toggleLyricSelect((View) null);
                fragment.resetLyricViews();
                if (LyricMenuPanel.hasInstance()) {
                    LyricMenuPanel.getInstance()
                            .refreshMenuItems();
                }
                fragment.getAuthorFollowHelper().setMode(2);
                fragment.resetSongViews();
                if (fragment.isSwipePageOpen()) {
                    fragment.reportSourceId();
                }
                // On a song change, the mode listener also switches the play mode before updating
                // the mode-specific controls. "SpecialRadio" is handled here but not in the
                // playmodechanged listener above.
                PlayerUtils.getPlayContentModeInfo().addModeListener(new PlayModeHelper.ModeListener() {
                    @Override
                    public void onModeChanged(String modeName) {
                        fragment.switchPlayMode(modeName);

                        switch (modeName) {
                            case "Normal":
                                fragment.playerPresenter.updatePlayMode(false, PlaybackServiceUtil.getPlayMode());
                                fragment.playerPresenter.setSpeedVisibility(true);
                                break;
                            case "SpecialRadio":
                                fragment.playerPresenter.updatePlayMode(true, PlaybackServiceUtil.getPlayMode());
                                fragment.playerPresenter.setSpeedVisibility(false);
                                break;
                            case "Radio":
                                Channel channel = PlaybackServiceUtil.getCurrentPlayChannel();
                                String channelName = channel == null ? null : channel.getChannelName();
                                fragment.playerPresenter.updateRadioChannel(channelName);
                                fragment.playerPresenter.updatePlayMode(true, PlaybackServiceUtil.getPlayMode());
                                fragment.playerPresenter.updateSongAndSinger(PlaybackServiceUtil.getDisplayName());
                                fragment.playerPresenter.setSpeedVisibility(true);
                                break;
                            case "KuqunMode":
                                fragment.playerPresenter.updateRadioName(PlaybackServiceUtil.getKuqunName(),
                                        PlaybackServiceUtil.getKuqunUrl());
                                fragment.playerPresenter.updatePlayMode(true, PlaybackServiceUtil.getPlayMode());
                                fragment.playerPresenter.setSpeedVisibility(false);
                                break;
                            case "LongAudio":
                                fragment.playerPresenter.updatePlayMode(LongAudioUtil.isRadioStyle(),
                                        PlaybackServiceUtil.getPlayMode());
                                break;
                        }
                    }
                });
                fragment.getCtrlFuncView().resetSeekerUi();
                fragment.getInstructionHandler().removeInstructions(1);
                fragment.getInstructionHandler().sendEmptyInstruction(1);
                AvatarIpcFacade.setAvatarTimeout(0L);
                LyricRefreshHandle.a().b();
                // Background tracing is turned off only while the swipe page is open and
                // initParams returns false. Nothing in this receiver turns it back on.
                if (fragment.isSwipePageOpen() && !fragment.swipeTabLayout
                        .initParams()) {
                    fragment.allowBackgroundTrace = false;
                }
                fragment.playerPresenter.updateSongAndSinger(PlaybackServiceUtil.getDisplayName());
                fragment.playerPresenter.refreshCurrentSong();
                // Instruction 5 is only cancelled here and not re-sent, so any pending one for the
                // previous song is dropped.
                fragment.getInstructionHandler().removeInstructions(5);
                fragment.scheduleDefaultPath();
                PlayerEventBus.post(new LyricChangeEvent((short) 18));
                // The view pager and right page state are reset only when a current music wrapper
                // exists.
                if (PlaybackServiceUtil.getCurKGMusicWrapper() != null) {
                    fragment.resetViewPager();
                    fragment.postRightPageState(true, false, false);
                }
                fragment.playerPresenter.getAvailableSongsHelper().refresh();
                fragment.getCtrlFuncView().refreshClimaxPoint();
                if (fragment.isFragmentShown() || fragment.isActive) {
                    fragment.requestPointSongEntrance();
                    if (fragment.getFxSingerLayout() != null) {
                        fragment.getFxSingerLayout().setSingerInfo(false, "");
                    }
                }
                if (DebugLog.enabled) {
                    DebugLog.trace("cwt log startQueryAdvertisementOrSong from META_CHANGED");
                }
                // The top pop data and its position are per song, so both are cleared on every
                // song change.
                TopPopDataKeeper.getInstance().clear();
                TopPopPosition.getInstance().reset();
                if (fragment.isFragmentShown() || fragment.isActive) {
                    fragment.setLyricEnabled(true);
                }

                if (PlayerMenuController.hasInstance()) {
                    PlayerMenuController.getInstance().refreshMenu();
                    if (PlayerMenuController.getInstance().isMenuVisible()) {
                        fragment.refreshMenuAlbum(true);
                    }
                }
                fragment.playerPresenter.updateFavoriteState(fragment.isFavorite);
                fragment.playerPresenter.onEnterRunMode();

                if (!fragment.isSoclipReady()) {
                    fragment.refreshSoclipState();
                }
                // The three song-state flags are cleared so their checks run again for the new
                // song.
                fragment.songStatePrimed = false;
                fragment.songStateChecked = false;
                fragment.songStateHandled = false;
                fragment.refreshMvEntrance();
                EventBus.getDefault().post(new PlayerStateEvent(6));

                // The current lyric text survives a song change only while Kuqun is playing.
                if (!PlaybackServiceUtil.isKuqunPlaying()) {
                    fragment.currentLyricText = null;
                }
                fragment.loadAuthorFollowAndShow(false, fragment.isFragmentShown() || fragment.isActive);
                fragment.refreshCurrentLyric();
                // Short-video handling applies only when its player is ready and a func helper
                // exists. A pending hash is consumed once: it is passed to handleShortVideo and
                // then cleared together with isDownloading, so the next song change takes the
                // prepare or playNext path.
                if (ShortVideoConfig.isPlayerReady()) {
                    SvPlayerController svController = fragment.getFuncHelper();
                    if (svController != null) {
                        fragment.playerPresenter.getTopPopList().refresh();
                        fragment.refreshShortVideoMode();
                        if (fragment.isFragmentShown()) {
                            // With no pending hash and no download in progress, long audio only
                            // marks the controller prepared. Otherwise the controller is prepared
                            // when preloading on wifi applies, and skips ahead with playNext when
                            // it does not.
                            if (TextUtils.isEmpty(fragment.currentLyricHash)
                                    && !fragment.isDownloading) {
                                if (PlayerSettings.isLongAudio()) {
                                    svController.setPrepared(true);
                                } else {
                                    if (SvModeUtils.shouldPreloadOnWifi()) {
                                        svController.setPrepared(true);
                                    } else {
                                        svController.playNext();
                                    }
                                }

                            } else {
                                if (DebugLog.enabled) {
                                    DebugLog.verbose("xtc_ShortVideoController",
                                            "META_CHANGED vstrId:" + fragment.currentLyricHash + ","
                                                    + "isSvModeOpen" + PlayerSettings.isLongAudio());
                                }
                                fragment.handleShortVideo(fragment.currentLyricHash, fragment.isDownloading, 0);
                                fragment.currentLyricHash = "";
                                fragment.isDownloading = false;
                            }
                        } else {
                            svController.playNext();
                        }
                    }
                }
                fragment.postTitleRefresh();
                fragment.playerPresenter.refreshTitleInfo();
                EventBus.getDefault().post(new PlayerPresenter.PlayerEvent((short) 11));
                if (SoclipPortraitManager.getInstance().isActive()) {
                    SoclipPortraitManager.getInstance().reset();
                }
            } else if (action.equals("com.zaltatro.android.music.meta.had.changed")) {

                fragment.playerPresenter.updateFavoriteState(fragment.isFavorite);
                fragment.refreshCurrentLyric();
                if (!fragment.swipeTabLayout
                        .initParams()) {
                    PlayerEventBus.post(new TopAlphaEvent((short) 18));
                }
                EventBus.getDefault().post(new TitleTopPlayerView.TitleTopEvent((short) 1));
                // The soclip refresh waits 500 ms and happens only when soclip is active, the
                // voice helper is inactive and the fragment has resumed.
                if (SoclipPortraitManager.getInstance().isActive()
                        && !VoiceHelperState.isActive()
                        && fragment.hasResume()) {
                    ThreadUtils.postToMainThreadDelayed(new Runnable() {
                        @Override
                        public void run() {
                            SoclipPortraitManager.getInstance().onSongChanged();
                        }
                    }, 500L);
                }
            } else if ("com.zaltatro.android.music.musicservicecommand.calcu_music_hash_finish".equals(action)) {
                String hash = intent.getStringExtra("hash");

                EventBus.getDefault().post(new PlayerPresenter.PlayerEvent((short) 12, hash));
                fragment.playerPresenter.updateAuthorFollowState(hash);
                fragment.callPlayerSafely();
            } else if ("com.zaltatro.android.music.music_hash_updated".equals(action)) {
                fragment.refreshMvEntrance();
            } else if ("com.zaltatro.android.action.download_complete".equals(action)
                    || "com.zaltatro.android.action.ACTION_DOWNLOAD_SONG_FINISH".equals(action)) {
                fragment.refreshCurrentLyric();
                fragment.playerPresenter.updateFavoriteState(fragment.isFavorite);
            } else if ("com.zaltatro.android.music.playbackend".equals(action)) {
                fragment.resetPlayerState();
            } else if ("com.zaltatro.android.music.lyrstartload".equals(action)) {
                // The lyric broadcasts move two flags. Start-load sets hasNoLyric true and
                // isLoadingLyric3 false. Load success and load fail clear both. "Not prepare" sets
                // isLoadingLyric3 true and leaves hasNoLyric as it was.
                fragment.applyLyricState(false);

                fragment.hasNoLyric = true;
                fragment.isLoadingLyric3 = false;
                AvatarIpcFacade.setAvatarTimeout(0L);
                LyricRefreshHandle.a().b();
            } else if ("com.zaltatro.android.music.lyrloadsuccess".equals(action)) {
                fragment.hasNoLyric = false;
                fragment.isLoadingLyric3 = false;
                fragment.applyLyricState(false);
                fragment.syncLyricData();
                fragment.setLyricVisible(false);
                fragment.handleLongAudio();
            } else if ("action_music_not_prepare".equals(action)) {
                fragment.isLoadingLyric3 = true;
                fragment.notifyLyricLoaded();
                fragment.handleLongAudio();
            } else if ("com.zaltatro.android.music.lyrloadfail".equals(action)) {

                fragment.hasNoLyric = false;
                fragment.isLoadingLyric3 = false;
                // Fail settings are applied only with a non-empty queue and no ad playing. The
                // extras default to false, false and 0 when absent.
                if (!PlaybackServiceUtil.isQueueEmpty()) {
                    if (!PlaybackServiceUtil.isPlayingAd()) {
                        fragment.applyLyricSettings(true, intent.getBooleanExtra("lyrc_empty", false),
                                intent.getBooleanExtra("lyrc_ugc", false),
                                intent.getIntExtra("lyric_ugc_count", 0), true);
                    }
                }
                fragment.handleLongAudio();
            } else if ("com.zaltatro.android.delete_audio_over".equals(action)) {
                fragment.getInstructionHandler().removeInstructions(1);
                fragment.getInstructionHandler().sendEmptyInstruction(1);
            } else if ("com.zaltatro.android.update_fav_btn_state".equals(action)) {
                fragment.handleFavRaise(intent, fragment);
            } else if ("com.zaltatro.android.action.playback_service_initialized".equals(action)) {
                // If the service is not ready, the player state is reset and the receiver returns
                // without any of the trailing checks.
                if (DisplayUtils.isServiceReady()) {
                    fragment.registerPlayStateListener();
                } else {
                    fragment.resetPlayerState();
                    return;
                }
            } else if ("com.zaltatro.android.song.change.name.success".equals(action)) {
                // A missing id defaults to Long.MIN_VALUE. The title is refreshed only when the
                // renamed audio id equals the one playing.
                long audioId = intent.getLongExtra("_id", Long.MIN_VALUE);

                if (audioId == PlaybackServiceUtil.getAudioId())
                    fragment.playerPresenter.updateSongAndSinger(PlaybackServiceUtil.getDisplayName());

            } else if ("com.zaltatro.android.ACTION_SEEK_BAR_PROGRESS_CHANGED".equals(action)) {
                fragment.getInstructionHandler().removeInstructions(4);
                fragment.getInstructionHandler().sendEmptyInstruction(4);
                if (PlayerSettings.isLongAudioEnabled() && fragment.getFuncHelper() != null) {
                    fragment.getFuncHelper().resetPlayer();
                }
                fragment.getPlayerInfo().onSeekBarChanged();
            } else if ("com.zaltatro.android.music.avatarchanged".equals(action)) {
                String avatar = intent.getStringExtra("bar_avatar");
                PlayerSwipeTabViewPagerLayout swipeTab = fragment.swipeTabLayout;
                if (swipeTab != null) {
                    swipeTab.setRecommendBlurBg(avatar);
                }
                fragment.getInstructionHandler().removeInstructions(24);

                // Only the newest avatar is kept pending: any earlier instruction 24 is removed
                // first.
                fragment.getInstructionHandler().obtainInstruction(24, avatar).send();
                EventBus.getDefault().post(new TitleTopPlayerView.TitleTopEvent((short) 3, avatar));

            } else if ("com.zaltatro.android.music.avatarfullscreenrepeat".equals(action)) {
                fragment.traceSingerPhoto(fragment.currentPath);
            } else if ("com.zaltatro.android.music.queuechanged".equals(action)) {
                fragment.getInstructionHandler().removeInstructions(6);
                fragment.getInstructionHandler().sendEmptyInstruction(6);
                PlayerEventBus.post(new TopAlphaEvent((short) 18));
            } else if ("com.zaltatro.android.reload_queue".equals(action)) {
                fragment.getInstructionHandler().removeInstructions(6);
                fragment.getInstructionHandler().sendEmptyInstruction(6);
            } else if ("com.zaltatro.android.play_buffering".equals(action)
                    || "com.zaltatro.android.music.startbuffer".equals(action)) {
                // Only quality bar position 0 triggers the check. Bundle.getInt returns 0 for a
                // missing key, so an absent "QualityBarPosition" also passes.
                if (intent.getExtras() != null && intent.getExtras().getInt("QualityBarPosition") == 0) {
                    // Checks on an io thread whether the current song streams from the network
                    Observable.just(Integer.valueOf(0)).subscribeOn(Schedulers.io()).map(new Func1() {
                        @Override
                        public Object call(Object o1) {
                            return isNetPlayback((Integer) o1);
                        }

                        public Boolean isNetPlayback(Integer integer) {
                            // For non-channel music, net playback also requires a current wrapper
                            // with a non-zero song id. Channel music relies on isNetPlay alone.
                            if (!PlaybackServiceUtil.isPlayChannelMusic()) {
                                KGMusicWrapper wrapper = PlaybackServiceUtil.getCurKGMusicWrapper();
                                return wrapper != null && wrapper.getSongId() != 0
                                        && PlaybackServiceUtil.isNetPlay();
                            }
                            return PlaybackServiceUtil.isNetPlay();
                        }
                    }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1() {
                        @Override
                        public void call(Object o1) {
                            onResult((Boolean) o1);
                        }

                        public void onResult(Boolean isNetPlay) {
                            // Lyric refresh is rescheduled only for network playback, but progress
                            // visibility is updated in either case.
                            if (isNetPlay) {
                                fragment.scheduleLyricRefresh(PlaybackServiceUtil.isBuffering());
                            }
                            fragment.playerPresenter.setProgressVisible(PlaybackServiceUtil.isPlaying());
                        }
                    }, new Action1() {
                        @Override
                        public void call(Object o1) {
                            onError((Throwable) o1);
                        }

                        public void onError(Throwable e1) {
                            DebugLog.printException(e1);
                        }
                    });
                }
                if (ShortVideoConfig.isPlayerReady()
                        && PlayerSettings.isLongAudioEnabled() && fragment.getFuncHelper() != null) {
                    fragment.getFuncHelper().onBufferingStart();
                }
            } else if ("com.zaltatro.android.cancel_buffering".equals(action)) {
                fragment.scheduleLyricRefresh(false);
                fragment.playerPresenter.setProgressVisible(PlaybackServiceUtil.isPlaying());
            } else if ("com.zaltatro.android.turn_on_loading_radio_mode".equals(action)) {
                fragment.scheduleLyricRefresh(true);
                fragment.playerPresenter.setProgressVisible(PlaybackServiceUtil.isPlaying());
            } else if ("com.zaltatro.android.turn_off_loading_radio_mode".equals(action)) {
                fragment.scheduleLyricRefresh(false);
                fragment.playerPresenter.setProgressVisible(PlaybackServiceUtil.isPlaying());
            } else if ("com.zaltatro.android.cloud_music_delete_success".equals(action)) {
                fragment.handleFavRaise(intent, fragment);
            } else if ("android.intent.action.HEADSET_PLUG".equals(action)) {
                // The HEADSET_PLUG "state" extra is 1 for plugged and 0 for unplugged. The default
                // of 2 keeps a malformed value out of both branches.
                if (intent.hasExtra("state")) {
                    int state = intent.getIntExtra("state", 2);
                    if (state == 1 || state == 0) {
                        // Audio output is updated only on plug-in with DataChecks available, while
                        // the menu volume is refreshed on both plug and unplug.
                        if (state == 1 && DataChecks.isAvailable()) {
                            DataChecks.updateAudioOutput(fragment.getContext(), false, true);
                        }
                        if (PlayerMenuController.hasInstance()) {
                            PlayerMenuController.getInstance().refreshVolumeState(false);
                        }
                    }
                }
            } else if ("com.zaltatro.android.action.ACTION_SHOW_PLAY_QUEUE".equals(action)) {
                fragment.getInstructionHandler().removeInstructions(6);
                fragment.getInstructionHandler().sendEmptyInstruction(6);
                EventBus.getDefault().post(new ShowPlayQueueEvent());
            } else if ("android.intent.action.cloudmusic.success".equals(action)) {
                String tag = intent.getStringExtra("android.intent.action.cloudmusic.success.tag");
                if (tag.equals("PlayerFragment")) {
                    boolean flag = intent.getBooleanExtra("android.intent.action.cloudmusic.success.flag", true);
                    boolean isshowdialog = intent.getBooleanExtra("android.intent.action.cloudmusic.success.isshowdialog", true);
                    int code = intent.getIntExtra("android.intent.action.cloudmusic.fail.result", 0);
                    if (DebugLog.enabled)
                        DebugLog.debug("PlayerPresenter", "onReceive: CLOUD_MUSIC_SUCCESS");
                    String from = IntentExtras.getStringExtra(intent, "fav_raise");

                    // The final flag is true when the "fav_raise" extra is "PlayerFragment" or the
                    // wildcard "*".
                    fragment.sendAudioListUpdate(flag, isshowdialog, code, "PlayerFragment".equals(from) || "*".equals(from));
                }
            } else if ("android.intent.action.success_add_music_to_dao".equals(action)) {
                if (DebugLog.enabled)
                    DebugLog.debug("PlayerPresenter", "onReceive: RESULT_OF_SUCCESS_ADD_MUSIC_TO_DAO");
                // fixToggleLike runs only when the static debugEnabled switch is on.
                if (PlayerFragment.debugEnabled)
                    fragment.fixToggleLike();
            } else if ("com.zaltatro.android.action.play_from_h5".equals(action)) {
                fragment.playerPresenter.handleH5Play(intent, fragment);
            } else if ("com.zaltatro.android.action.local_audio_change".equals(action)) {
                fragment.refreshCurrentLyric();
            } else if ("action_music_fees_buy_success".equals(action)
                    || "com.zaltatro.android.action.buy_music_success".equals(action)) {
                fragment.refreshSoclipState();
            } else if ("com.zaltatro.android.user_login_success".equals(action)) {
                if (DebugLog.enabled) {
                    DebugLog.info("wuLogin", "login and into chatFragment");
                }
                // Message 55 is sent only once the fragment is ready. The refreshes after it run
                // regardless.
                if (fragment.isReady()) {
                    fragment.getHandler().sendEmptyMessage(55);
                }

                fragment.refreshCurrentLyric();
                fragment.refreshSoclipState();
                fragment.loadAuthorFollow(false);
                FxAvailableSongsManager.getInstance().setMessage((MsgEntity) null);
                EventBus.getDefault().post(new RecommendEvent(256));
                fragment.loadCustomFont();

                // The float window update is posted 500 ms later on the fragment handler rather
                // than run inline.
                fragment.getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fragment.getTopPopManager().updateFloatWindow(PlayerSettings.isLongAudio(), false);
                    }
                }, 500L);

            } else if ("com.zaltatro.android.user_logout".equals(action)) {
                fragment.markAuthorsUnfollowed();
                EventBus.getDefault().post(new RecommendEvent(257));
                // On logout, the func helper is unprepared only for long audio on a shown fragment
                // with the short-video player ready.
                if (ShortVideoConfig.isPlayerReady() && fragment.isFragmentShown()
                        && PlayerSettings.isLongAudio()) {
                    if (fragment.getFuncHelper() != null) {
                        fragment.getFuncHelper().setPrepared(false);
                    }
                }
                fragment.loadCustomFont();
                fragment.playerPresenter.getTopPopPresenter().refreshList();
                fragment.getTopPopManager().hideFloatWindow();
            } else if ("com.zaltatro.android.action.notify_refresh_climax_point".equals(action)) {
                fragment.getCtrlFuncView().refreshClimaxPoint();
            } else if ("android.intent.action.SCREEN_OFF".equals(action)) {
                fragment.logMessage("receive intent - screen off");
            } else if ("android.intent.action.SCREEN_ON".equals(action)) {
                fragment.logMessage("receive intent -- screen on");
            } else if ("android.intent.action.USER_PRESENT".equals(action)) {
                fragment.logMessage("receive intent -- unlock screen");
                if (PlaybackServiceUtil.isPlaying()) {
                    if (!PlayerPageState.isLocked() && fragment.isPageVisible) {
                        EventBus.getDefault().post(new PlayerStateEvent(3));
                    }
                }
            } else if ("com.zaltatro.android.music.dlnavolumechanged".equals(action)) {
                int volume = intent.getIntExtra("volume", 0);
                if (PlayerMenuController.hasInstance()
                        && PlayerMenuController.getInstance().isMenuVisible()
                        && PlaybackServiceUtil.isUsingDLNAPlayer()) {
                    // The DLNA volume arrives on a 0..100 scale and is mapped onto the menu's
                    // volume range, rounding up. For example, volume 37 with a maximum of 15 gives
                    // 0.37 * 15 = 5.55, so the progress is 6. Any non-zero volume therefore shows
                    // at least one step.
                    int progress = (int) Math.ceil(1.0f * volume / 100 * PlayerMenuController.getInstance().getVolumeMax());

                    if (DebugLog.enabled) {
                        DebugLog.info("DLNA", "DLNA_VOLUME_CHANGED volume = " + volume + " progress = " + progress);
                    }
                    PlayerMenuController.getInstance().setVolumeProgress(progress);
                }
            } else if ("com.zaltatro.android.music.avatar.download.task.done".equals(action)) {
                SoclipPortraitManager.getInstance().onSongChanged();
            } else if ("com.zaltatro.android.music.avatarfullscreenchanged".equals(action)) {
                String path = intent.getStringExtra("full_screen_avatar");
                int key = intent.getIntExtra("apm_key", 0);
                // With no background style, or with the Run style while long audio is active, the
                // incoming avatar path is replaced by the default path. Otherwise the path is
                // kept, and while the lock screen is showing the APM key is zeroed.
                PlayStateHolder.BackgroundStyle style = PlayerSettings.getCurrentStyle();

                if (style != PlayStateHolder.BackgroundStyle.None) {

                    if (!LongAudioUtils.isLongAudioActive()
                            || style != PlayStateHolder.BackgroundStyle.Run) {
                        if (LockScreenActivity.isShowing)
                        {
                            DebugLog.debug("vz-apm-PlayerFragment", "AVATAR_FULL_SCREEN_CHANGED 写真模式下锁屏存在播放页的写真图APM不统计");
                            key = 0;
                        }
                    } else {
                        path = "default_full_path";
                    }
                } else {
                    path = "default_full_path";
                }

                // styleOverride remembers the last style passed on. The presenter hears about a
                // run-mode change only when the style actually differs, and the stored style is
                // updated right after.
                if (style != PlayerSettings.styleOverride) {
                    fragment.playerPresenter.onRunModeChanged(style);
                    PlayerSettings.styleOverride = style;
                }
                if (DebugLog.enabled)
                    DebugLog.info("PlayerFragment", "onReceive: currentFullPath=" + path);
                fragment.applyFullScreenAvatar(path, false, key);
                fragment.scheduleLyricHide();
            } else if ("com.zaltatro.android.action.author_base_detail".endsWith(action)) {
                fragment.authorInfoList = intent
                        .getParcelableArrayListExtra("com.zaltatro.android.action.author_base_detail");
            } else if ("com.zaltatro.android.dlna_devicestate_change".equals(action)) {
                boolean show = intent.getBooleanExtra("DLNA_SHOW", false);
                DlnaPlayerManager.getInstance().setPlayerVisible(show);
            } else if ("com.zaltatro.android.dlnafunctionchange".equals(action)) {
                DlnaPlayerManager.getInstance().onPause();
            } else if ("com.zaltatro.android.action.SWITCH_TO_LOCALPLAYER".equals(action)) {
                boolean fromKgpc = intent.getBooleanExtra("key_is_from_kgpc", false);
                DlnaPlayerManager.getInstance().setPlaybackEnabled(fromKgpc);
            } else if ("android.kugou.fm.playdata.complete.init".equals(action)) {

            } else if ("android.net.conn.CONNECTIVITY_CHANGE".equals(action)) {
                if (NetworkUtils.isConnected(KGCommonApplication.getContext())) {
                    // After reconnecting, the follow list is reloaded only if it is still null or
                    // empty. A list already loaded is kept.
                    if (fragment.authorFollowList == null || fragment.authorFollowList.size() == 0) {
                        fragment.loadAuthorFollow(false);
                    }
                    if (PlayStateHolder.getBackgroundStyle() == PlayStateHolder.BackgroundStyle.SoClip) {
                        SoclipPortraitManager.getInstance().onSongChanged();
                    }
                }
                // Any network type other than wifi, including none, marks the DLNA player ready.
                if (!"wifi".equals(DisplayUtils.getNetworkType(context))) {
                    DlnaPlayerManager.getInstance().setPlayerReady(true);
                }
            } else if ("com.zaltatro.android.action.net_mode_changed".equals(action)) {
                // This mirrors the connectivity branch: with data saver off, an empty follow list
                // is reloaded.
                if (!DisplayUtil.isDataSaverOn(KGCommonApplication.getContext())) {
                    if (fragment.authorFollowList == null
                            || fragment.authorFollowList.size() == 0) {
                        fragment.loadAuthorFollow(false);
                    }
                }
            } else if ("com.zaltatro.android.action.kgpc_linkable_state_update".equals(action)) {
                boolean isNotify = intent.getBooleanExtra("key_kgpc_linkable_refresh_notify", false);
                if (isNotify) {
                    DlnaPlayerManager.getInstance().setPlayerReady(false);
                }
            } else if ("com.zaltatro.android.action.action_cross_platform_state".equals(action)) {
                boolean state = intent.getBooleanExtra("state", false);
                DlnaPlayerManager.getInstance().setSessionActive(state);
                if (state && PlayerSettings.isLongAudio()) {
                    SharedPreferencesPlaybackHelper.getInstance().setCrossPlatformEnabled(false);
                    PlayerEventBus.post(new TopAlphaEvent((short) 6, 0f));
                }
            } else if ("com.zaltatro.android.action.sleep.alarm.timer".equals(action)
                    || "music_alarm_stop_action".equals(action)
                    || "music_alarm_start_caculate_remain_time".equals(action)
                    ) {
                if (PlayerMenuController.hasInstance()) {
                    PlayerMenuController.getInstance().refreshMenu();
                }

            } else if ("action_fetch_singer_info".equals(action)) {
                AuthorIdHelper.AuthorInfo2 authorDBInfo = (AuthorIdHelper.AuthorInfo2) intent.getSerializableExtra("authorDBInfo");
                DebugLog.info("PlayerFragment", "ACTION_FETCH_SINGER_INFO authorDBInfo --> mixID " + authorDBInfo.mixId + " curr_MID = " + PlaybackServiceUtil.getCurrentMixId());

                // Singer info for a song other than the one playing is ignored.
                if (authorDBInfo.mixId != PlaybackServiceUtil.getCurrentMixId()) return;

                // Both the incoming author ids and the current follow list must be non-empty
                // before their first entries are compared.
                if (CollectionUtils.isEmpty(authorDBInfo.authorIds) || CollectionUtils.isEmpty(fragment.authorFollowList))
                    return;

                // The follow list is reloaded only when the first author differs. Later entries
                // are not compared.
                if (authorDBInfo.authorIds.get(0).intValue() != fragment.authorFollowList.get(0).authorId) {
                    fragment.loadAuthorFollow(false);
                }

            } else if ("com_zaltatro_android_switch_lyric_status".equals(action)
                    || "com.zaltatro.android.music.minilyricchanged".equals(action)
                    || "com.zaltatro.android.minilyric.islock".equals(action)) {
                if (PlayerMenuPanel.hasInstance() && PlayerMenuPanel.getInstance().isOverlayVisible()) {
                    if (DebugLog.enabled)
                        DebugLog.debug("PlayerFragment", "desk lyric status changed update view");
                    PlayerMenuPanel.getInstance().refreshState(false);
                }
            } else if ("com.zaltatro.android.action.clean_channel".equals(action)) {
                fragment.switchPlayMode(PlayerUtils.getPlayContentModeInfo().modeName);
                fragment.playerPresenter.updateSongAndSinger(PlaybackServiceUtil.getDisplayName());
            } else if ("com.zaltatro.android.action.buy_vip_success".equals(action)) {
                Bundle extras = intent.getExtras();
                int source = extras.getInt("source", -1);
                if (source == 2115 && SoclipPortraitManager.getInstance().isActive()) {
                    // The "month" extra defaults to 0 when absent.
                    int month = extras.getInt("month", 0);
                    SoclipPortraitManager.getInstance().onVipPurchased(month);
                }
            }
            // This is a separate if rather than part of the else-if chain, so it also runs for
            // actions already handled above. "buy_music_success" therefore triggers both the
            // soclip refresh in the chain and this block. The lyric photo switcher and check time
            // are refreshed only for users with VIP or a trial, but the tip dialog is dismissed
            // either way.
            if ("com.zaltatro.android.action.music_package_state_change".equals(action)
                    || "com.zaltatro.android.action.vip_state_change".equals(action)
                    || "com.zaltatro.android.action.buy_music_success".equals(action)) {
                if (UserPrefs.hasVipOrTrial()) {
                    fragment.getLyricHost().getPhotoSwitcher().refresh();
                    SharedPreferencesPlaybackHelper.getInstance().setCheckTime(DisplayIntervalUtil.shouldShow());
                }
                fragment.dismissTipDialog();
            }
            // The ringtone flow needs long audio enabled, a current song, a func helper and video
            // info. It stops quietly when any of them is missing. The playback position is read at
            // the moment the broadcast arrives.
            if ("com.zaltatro.android.player_fragment_set_calling_video_ringtone".equals(action)) {
                if (PlayerSettings.isLongAudioEnabled()) {
                    KGSong song = PlaybackServiceUtil.getCurKGSong();
                    if (song == null) return;
                    if (fragment.getFuncHelper() == null) return;
                    KGFile file = intent.getParcelableExtra("kg_file_path");
                    SvVideoInfoEntity.DataBean data = fragment.getFuncHelper().getVideoInfo();
                    if (data == null) return;
                    long current_progress = fragment.getFuncHelper().getCurrentPosition();

                    BackgroundServiceUtil.trace(new StatisticsEvent(
                            KGApplication.getContext(),
                            StatisticsKeys.CALLING_VIDEO_RINGTONE
                    ).setSvar1(RingtoneUtil.getSourceName(FeeSourceHolder.getSource()))
                            .setIvar1(data.video_id)
                            .setIvarr2(file.getFileId() + "")
                    );

                    NavigationUtils.startVideoPreviewActivity(fragment.getActivity(),
                            data, song, file, current_progress, RingtoneUtil.getSourceName(FeeSourceHolder.getSource()));
                }
            }
        }
    }
}
