package com.zaltatro.android.app.player;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewStub;
import com.zaltatro.android.app.miniapp.main.stack.StackTaskStarter;
import com.zaltatro.android.app.player.settings.PlayerSettings;
import com.zaltatro.android.app.player.domain.accompaniment.AccompanimentManager;
import com.zaltatro.android.app.player.domain.func.event.FuncClickEvent;
import com.zaltatro.android.app.player.domain.func.event.FuncTitleEvent;
import com.zaltatro.android.app.player.domain.func.view.CtrlFuncView;
import com.zaltatro.android.app.player.domain.fxavailablesongs.FxAvailableSongsManager;
import com.zaltatro.android.app.player.domain.info.SongInfoManager;
import com.zaltatro.android.app.player.domain.menu.BlurMaskMenu;
import com.zaltatro.android.app.player.domain.menu.MenuHolder;
import com.zaltatro.android.app.player.domain.menu.MoreMenuPanel;
import com.zaltatro.android.app.player.domain.menu.PlayerMenuPanel;
import com.zaltatro.android.app.player.domain.menu.font.FontMenuHolder;
import com.zaltatro.android.app.player.domain.soclip.SoclipManager;
import com.zaltatro.android.app.player.event.ChangeStatusEvent;
import com.zaltatro.android.app.player.event.FragmentPauseEvent;
import com.zaltatro.android.app.player.event.GoHotConfig;
import com.zaltatro.android.app.player.event.PlayerEventBus;
import com.zaltatro.android.app.player.musicpage.PlayerMusicTabLayout;
import com.zaltatro.android.app.player.musicpage.PlayerSwipeTabViewPagerLayout;
import com.zaltatro.android.app.player.musicpkg.ListenPromptBarDelegate;
import com.zaltatro.android.app.player.presenter.font.FontDownloadPresenter;
import com.zaltatro.android.app.player.font.FontListPresenter;
import com.zaltatro.android.app.player.rightpage.RightPageLayout;
import com.zaltatro.android.app.player.runmode.event.RunModeEvents;
import com.zaltatro.android.app.player.runmode.player.RunModePlayerManager;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.app.player.view.DoubleClickView;
import com.zaltatro.android.app.player.view.LyricOptionsPopup;
import com.zaltatro.android.app.player.view.LyricSelectView;
import com.zaltatro.android.app.player.view.PlayerGuideView;
import com.zaltatro.android.app.player.view.PlayerImageLayout;
import com.zaltatro.android.app.player.view.PlayerLyricMenuIconView;
import com.zaltatro.android.app.player.view.SimilarSongTipsView;
import com.zaltatro.android.audiobook.mainv2.expose.ExposeHelper;
import com.zaltatro.android.common.fragment.KGLazyFragment;
import com.zaltatro.android.common.utils.DataChecks;
import com.zaltatro.android.lyric.LyricRefreshHandle;
import com.zaltatro.android.share.PromotingSharingView;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.app.monitor.TimeTracer;
import com.zaltatro.common.base.BackKeyHandler;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.base.uiframe.FragmentConfig;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.environment.CommonEnvManager;
import com.zaltatro.common.environment.EnvironmentFlags;
import com.zaltatro.common.statistics.upload.StatisticsUploader;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.worker.InstructionHandler;
import com.zaltatro.fanxing.shortvideo.ShortVideoController;
import com.zaltatro.framework.avatar.entity.AvatarAlbumEntity;
import com.zaltatro.framework.common.utils.NetworkHelper;
import com.zaltatro.framework.database.AlbumEntityDao;
import com.zaltatro.framework.lyric.LyricManager;
import com.zaltatro.framework.lyric.LyricVisibilityManager;
import com.zaltatro.framework.netmusic.radio.RadioSongLoader;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.notification.dispatch.PlaybackEventDispatcher;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.setting.comment.SettingPreferences;
import com.zaltatro.framework.statistics.easytrace.KGTraceIds;
import com.zaltatro.framework.statistics.easytrace.TraceEvents;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import de.greenrobot.event.EventBus;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

@FragmentId(id = 135191141)
@FragmentConfig(mode = 0)
public class PlayerFragment extends KGLazyFragment implements FontDownloadPresenter.FontDownloadView,
        FontListPresenter.FontListView, PlayerViewProvider, PlayerPageCallback,
        ListenPromptBarDelegate.PageResumeListener, BackKeyHandler,
        RadioSongLoader.LoadCallback {
	public static boolean debugEnabled;

    /**
     * Message id on playerHandler for the delayed top-bar refresh. It is always removed before
     * being re-sent, so at most one is pending.
     */
    private static final int SCHEDULE_LYRIC_REFRESH = 88;

	private DoubleClickView doubleClickView;
	private long lastResumeTime;
	private PlayerRefHandler playerHandler;
	private PlayerMessageHandler handler;
	private PlayerInstructionHandler audioIdInstructor;
	private FragmentReceiver playStateReceiver;
	private LyricSelectView lyricSelectView;
	private PlayerPresenter playerPresenter;

	private NetworkHelper networkHelper;
	private View contentView2;
	SimilarSongTipsView similarSongTipsView;
	private rx.l subscription;
	private LyricOptionsPopup lyricViewHolder;
	private FontListPresenter fontListPresenter;
	public CtrlFuncView ctrlFuncView;
	public PlayerImageLayout imageLayout;
	private PlayerSwipeTabViewPagerLayout swipeTabLayout;

	/**
	 * Forwards the music tab page offset to the lyric view delegate.
	 */
	private class LyricTabListener implements PlayerMusicTabLayout.PageOffsetListener {
		@Override
		public void onPositionChanged(int position) {
			getMusicTabLayout().getLyricViewDelegate().setPageOffset(position);
		}
	}

    private AuthorFollowHelper authorFollowHelper;

    public boolean isActive = false;
    private PlayerGuideView guideView = null;
    private String currentHash = null;
    private String currentPath = null;
    private boolean isPlayingNow = false;

    private boolean hasLoadedLyric = false;
    private int authorTabMode = 1;
    private boolean hasShownGuide = false;

    private boolean allowBackgroundTrace = true;
    private Bundle savedState = null;

    private PlaybackEventDispatcher.Listener playbackListener = new PlaybackEventDispatcher.Listener() {};

    /**
     * Remembered non-xfull mode: 1 (full) or 2 (normal), written by enterFullLyricMode and
     * enterNormalLyricMode. Leaving state 3 returns to this mode, and it defaults to 2.
     */
    private int lyricDisplayMode = 2;

    private boolean isLyricSwitching = false;
    private boolean isLoadingLyric2 = false;
    private boolean isAnimating = false;
    private int currentPageIndex = 0;
    private String currentSourcePath = null;
    private ViewStub emptyViewStub = null;
    private PromotingSharingView sharingView = null;

    @Override
    public void onFragmentFirstStart() {
        super.onFragmentFirstStart();
        logMessage("onFragmentFirstStart");

		LyricRefreshHandle.getInstance().resume();
		LyricRefreshHandle.getInstance().refresh();
		playerPresenter.onFirstStart();

        // The data check runs only when the usable screen height differs from the real screen
        // height.
        if (isPlayerFragmentShowing() && DataChecks.isEnabled()
                && DisplayUtils.getScreenHeight((Context) getContext()) != DisplayUtils.getRealScreenHeight(getContext())) {
            DataChecks.check(getContext(), false, true);
        }
    }

	@Override
	public void onSlideScrollToLeftCallback() {
		super.onSlideScrollToLeftCallback();
		StatisticsUploader.upload(new EasyTraceTask(KGTraceIds.PLAYER_SLIDE_LEFT));
	}

	@Override
    public void onSlideCallback(boolean slidetoleft) {
        super.onSlideCallback(slidetoleft);
        logMessage("onSlideCallback--toleft=" + slidetoleft);

		// false means the player is being left and true means it is being entered.
		if (!slidetoleft) {
			traceSwipeExit();
		} else {
			if (RunModePlayerManager.isRuningMode()) {
				BackgroundServiceUtil.trace(new EasyTraceTask(TraceEvents.RUN_MODE_ENTER_PLAYER));
			}

            EventBus.getDefault().post(new GoHotConfig());
			restoreTabState();
			    // authorTabMode 1 means no task is started.
			    if (authorTabMode != 1) {
				    StackTaskStarter.getInstance().startTask(
						    KGCommonApplication.getContext(), authorTabMode);
			    }
		}
    }

    @Override
    public void onBeforeEnterFragmentCallback(boolean slidetoleft) {
        logMessage("onBeforeEnterFragmentCallback--toleft=" + slidetoleft);
        // Status 3 is posted while playing and 5 otherwise, so listeners see the playback state
        // before the page appears.
        if (PlaybackServiceUtil.isPlaying())
            EventBus.getDefault().post(new ChangeStatusEvent(3, 0));
        else {
            EventBus.getDefault().post(new ChangeStatusEvent(5, 0));
        }
		// The floating button is reset before being shown so it does not keep state from a
		// previous visit.
		if (playerPresenter != null && playerPresenter.getFloatingButtonLayout() != null) {
			playerPresenter.getFloatingButtonLayout().resetState();
            playerPresenter.getFloatingButtonLayout().setShowing(true);
        }

		if (!slidetoleft) {
			restoreTabState();
        }
    }

    /**
     * Only runs while the menu is visible, and the result is handled on the main thread. A null
     * entity clears the album so the previous song's album is not shown. Errors are printed only,
     * and the menu keeps whatever it showed.
     */
    private void fillMenuAlbumInfo(final boolean resetCache) {
        if (PlayerMenuController.hasInstance() && PlayerMenuController.getInstance().isMenuVisible()) {
            KGMusicWrapper musicWrapper = PlaybackServiceUtil.getCurKGMusicWrapper();
            createAvatarObservable(musicWrapper)
                    .a(AndroidSchedulers.mainThread())
                    .subscribe(new Action1() {
                        @Override
                        public void call(Object albumEntity) {
                            if (DebugLog.isDebug) {
                                DebugLog.d("devLog", "fill menu album info done : " + (albumEntity == null));
                            }

                            if (albumEntity != null) {
                                PlayerMenuController.getInstance().updateAlbum(((AvatarAlbumEntity) albumEntity).getAlbumId(), resetCache);
                            } else {
                                PlayerMenuController.getInstance().clearAlbum();
                            }
                        }
                    }, new Action1() {
                        @Override
                        public void call(Object throwable) {
                            ((Throwable) throwable).printStackTrace();
                        }
                    });

        }
    }

    private void refreshMenuAlbum(boolean isnativeImageLoadOnly) {
        if (PlayerMenuController.hasInstance() && PlayerMenuController.getInstance().isMenuVisible()) {
            updateSongArt(PlaybackServiceUtil.getCurKGMusicWrapper(), isnativeImageLoadOnly);
        }
    }

    /**
     * Looks up album info on the io scheduler. It tries the audio id first, then falls back to
     * hash, display name and singer when the id finds nothing. A null wrapper fails the predicate
     * below before any lookup runs.
     */
    private Observable<AvatarAlbumEntity> createAvatarObservable(final KGMusicWrapper musicWrapper) {
        return Observable.just(musicWrapper)
                .b(new Func1<KGMusicWrapper, Boolean>() {
                    @Override
                    public Boolean call(KGMusicWrapper musicWrapper) {
                        return musicWrapper != null;
                    }
                })
                .b(Schedulers.io())
                .d(new Func1<KGMusicWrapper, AvatarAlbumEntity>() {
                    @Override
                    public AvatarAlbumEntity call(KGMusicWrapper musicWrapper) {
                        AvatarAlbumEntity albumEntity = AlbumEntityDao.query((int) musicWrapper.getAudioId());
                        if (albumEntity == null)
                            albumEntity = AlbumEntityDao.query(musicWrapper.getHashValue(), musicWrapper.getDisplayName(), musicWrapper.getSingerName());
                        return albumEntity;
                    }
                });
    }

    @Override
    public void onDestroyView() {
        logMessage("onDestroyView");

        BroadcastHelper.unregisterReceiver(playStateReceiver);
        if (audioIdInstructor != null) {
            audioIdInstructor.removeCallbacksAndInstructions(null);
        }

        playerPresenter.release();
        PlayerMenuController.release();
        LyricMenuPanel.release();
        MenuHolder.release();
        MoreMenuPanel.release();
        BlurMaskMenu.release();
        FontMenuHolder.release();
        PlayerMenuPanel.release();
        EventBus.getDefault().post(new ChangeStatusEvent(2));
        PlaybackEventDispatcher.getInstance().unregister((short) 1, playbackListener);

        if (this.networkHelper != null)
            this.networkHelper.release();
		PlayerSettings.reset();
        SongInfoManager.getInstance().release();
        FxAvailableSongsManager.getInstance().release();
        playerPresenter.getFollowDelegate().destroy();
        if (getPopLayout() != null) {
            getPopLayout().dismiss();
        }
		releaseResources();
        super.onDestroyView();
    }

	public PlayerRefHandler getPlayerHandler() {
		return playerHandler;
	}

	/**
	 * Created lazily on first use and bound to the work looper.
	 */
	Handler getMessageHandler() {
        if (handler == null) {
            synchronized (this) {
                if (handler == null)
                    handler = new PlayerMessageHandler(getWorkLooper(), this);
            }
        }

        return handler;
    }

    /**
     * This locks on the class, not the instance, so creation is serialized across every
     * PlayerFragment. getMessageHandler locks on the instance instead.
     */
    public InstructionHandler getInstructionHandler() {
        if (audioIdInstructor == null) {
            synchronized (PlayerFragment.class) {
                if (audioIdInstructor == null)
                    audioIdInstructor = new PlayerInstructionHandler("PlayerFragmentLightWork", this);
            }
        }

        return audioIdInstructor;
    }

    /**
     * Clears all per-song UI state so nothing from the previous track stays visible while the next
     * one loads.
     */
    private void resetPlayerState() {
        if (DebugLog.isDebug) {
            DebugLog.trace("PlayerFragment");
        }
        EventBus.getDefault().post(new PlayerViewEvents.UiEvent((short) 20));
        BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.ACTION_RESET_AVATAR"));
        currentHash = null;
        currentPath = null;

        // Instruction 5 is the delayed lyric hide from scheduleLyricHide. Dropping it keeps an old
        // timer from firing on the new song.
        getInstructionHandler().removeInstructions(5);
        LyricManager.getInstance().clear();
        getPlayerHandler().removeMessages(8);
        getInstructionHandler().removeInstructions(6);
        // Removing before sending leaves exactly one pending instruction 6.
        getInstructionHandler().sendEmptyInstruction(6);
        setLyricLoading(true);

        getCtrlFuncView().resetViews();

        // Passing false refreshes the top bar immediately instead of after 2000 ms.
        scheduleLyricRefresh(false);
        PlayerEventBus.post(new FuncClickEvent((short) 48, Boolean.valueOf(false)));
        PlayerEventBus.post(new FuncTitleEvent((short) 17));
        playerPresenter.setLyricTitle((String) null);
        playerPresenter.clearLyric();
        updatePanelStatus();
        playerPresenter.resetCover();
        toggleLyricSelect((View) null);
        playerPresenter.setCurrentFile(null);
        playerPresenter.setSongInfo((String) null, (String) null);

        ctrlFuncView.hidePlayModeViews();

        playerPresenter.setMvEnabled(false);
        applyLyricState(false);
        updateDefaultLyricMsg(false);

        EventBus.getDefault().post(new RightPageLayout.RightPageEvent(RightPageLayout.RightPageEvent.ACTION_RESET));

        if (PlayerMenuController.hasInstance() && PlayerMenuController.getInstance().isMenuVisible()) {
            PlayerMenuController.getInstance().resetMenu();
            PlayerMenuController.getInstance().clearAlbum();
        }
        getAuthorFollowHelper().setFollowState(0);

        SoclipManager.getInstance().stop();
    }

    /**
     * Does nothing unless PlayerFragment is the current fragment. With delay, repeated calls
     * coalesce into one refresh 2000 ms after the last call. When the service asks for an
     * immediate refresh, the top bar refreshes at once and any pending delayed message is left in
     * place.
     */
    private void scheduleLyricRefresh(boolean delay) {
        if (!(getCurrentFragment() instanceof PlayerFragment))
            return;

        if (PlaybackServiceUtil.shouldRefreshImmediately()) {
            refreshTopBar();
        } else {
            playerHandler.removeMessages(SCHEDULE_LYRIC_REFRESH);
            if (delay)
                playerHandler.sendEmptyMessageDelayed(SCHEDULE_LYRIC_REFRESH, 2000L);
            else
                refreshTopBar();
        }
    }

    /**
     * Only relevant for the DLNA player. It broadcasts only when the play state differs from the
     * last seen value, which is refreshed on every call.
     */
    private void updatePlayStateBroadcast() {
        if (!PlaybackServiceUtil.isUsingDLNAPlayer())
            return;
        if (isPlayingNow != PlaybackServiceUtil.isPlaying()) {
            BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.music.playstatechanged"));
        }
        isPlayingNow = PlaybackServiceUtil.isPlaying();
    }

    private void pauseLyricRefresh() {
        playerPresenter.getLyricRefresher().pause();
    }

    /**
     * Lyric refresh is paused here only when the fragment is not marked active.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (!isActive)
			pauseLyricRefresh();
        playerPresenter.onPause();
    }

    @Override
    public void onSlideAfterAnimationCallback(boolean slidetoleft) {
        super.onSlideAfterAnimationCallback(slidetoleft);
    }

    @Override
	public void onFragmentPause() {
        // Guard so the teardown block runs once per resume even if onFragmentPause is called
        // repeatedly. The statements after the block run on every call.
        if (isFragmentResumed) {
            super.onFragmentPause();
            isFragmentResumed = false;
			LyricVisibilityManager.getInstance().setVisible(false);
            logMessage("onFragmentPause");
            onPlayerHidden();
            refreshLyricState();
            dismissPopupMenus();
            dismissPopup();
			DisplayUtils.restoreWindow(getActivity());
            onSwipeExit();
            recordPlayDuration();
            pauseLyricRefresh();
            if (isFragmentResumed) {
                PlayerUtils.setViewKeepScreenOn(getView(), false);
            }
            playerPresenter.onFragmentPause();
            hasLoadedLyric = true;
            CommonEnvManager.getInstance().setConfig(82, 0);
            getInstructionHandler().removeInstructions(4);
            isFragmentResumed = false;
			LyricVisibilityManager.getInstance().setVisible(false);
        }
        // Runs on every call, including calls when the fragment was already paused.
        playerPresenter.onPageHidden();

        EnvironmentFlags.set(0, EnvironmentFlags.PLAYER_FLAG);
        EventBus.getDefault().post(new FragmentPauseEvent());
		ShortVideoController.setPlayerState(true, 1);
        removeHandlerMessage();
        postTitleRefresh();
        SoclipManager.getInstance().setActive(false);
        ExposeHelper.reportExpose(getRightPageLayout());
    }

    public void dismissPopup() {
        if (lyricViewHolder != null && lyricViewHolder.isShowing()) {
            lyricViewHolder.dismiss();
        }
    }

    /**
     * Counts only stays longer than 3000 ms toward the current player style. For example, resumed
     * at 10,000 and paused at 14,500 adds 4,500 ms, while pausing at 12,000 discards the 2,000 ms.
     * Nothing is recorded while lastResumeTime is still 0.
     */
    private void recordPlayDuration() {
        if (lastResumeTime > 0L) {
            long duration = System.currentTimeMillis() - lastResumeTime;
            if (duration > 3000L) {
                SettingPreferences.getInstance()
                        .addStayDuration(SettingPreferences.getInstance().getPlayerStyle(), duration);
                SettingPreferences.getInstance().setLastStyle(SettingPreferences.getInstance().getPlayerStyle());
            }
            // Reset even when the stay was discarded, so the next call measures from here.
            lastResumeTime = System.currentTimeMillis();
        }
    }

    /**
     * With notifyChange, state 1 and state 2 swap, and state 3 returns to lyricDisplayMode. With
     * showFirstOpenTipWhenOpenLyric, the state is forced to 3 instead. The resulting state is
     * applied below in either case.
     */
    public void updateLyricState(boolean isShowLoadingAnim, boolean notifyChange, boolean showFirstOpenTipWhenOpenLyric) {
        DebugLog.print("player.updateLyricState", "notifyChange:" + isShowLoadingAnim + "/" + notifyChange + "/" + showFirstOpenTipWhenOpenLyric + "///" + PlayerSettings.lyricState);
        SettingPreferences preferences = SettingPreferences.getInstance();
        if (notifyChange) {
            if (showFirstOpenTipWhenOpenLyric) {
                preferences.setLyricMode(lyricDisplayMode);
                EventBus.getDefault().post(new PlayerLyricMenuIconView.IconEvent((short) 1, Integer.valueOf(8)));
                getMusicTabLayout().getLyricViewDelegate().setFullLyricEnabled(false);
                PlayerSettings.lyricState = 3;
                EventBus.getDefault().post(new ChangeStatusEvent(4));
                setTipViewVisible(false, true);
            } else {
                // Recorded only on a toggle, not when state 3 is forced.
                PlayerSettings.lastLyricState = PlayerSettings.lyricState;
                switch (PlayerSettings.lyricState) {
                    case 1:
                        preferences.setLyricMode(2);
                        PlayerSettings.lyricState = 2;
                        EventBus.getDefault().post(new PlayerLyricMenuIconView.IconEvent((short) 1, Integer.valueOf(8)));
                        EventBus.getDefault().post(new ChangeStatusEvent(4));
                        break;
                    case 2:
                        preferences.setLyricMode(1);
                        PlayerSettings.lyricState = 1;
                        EventBus.getDefault().post(new ChangeStatusEvent(1));
                        break;
                    case 3:
						AccompanimentManager.getInstance().cancelPending();
						EventBus.getDefault().post(new PlayerLyricMenuIconView.IconEvent((short) 1, Integer.valueOf(8)));
						getMusicTabLayout().getLyricViewDelegate().setFullLyricEnabled(false);
                        preferences.setLyricMode(lyricDisplayMode);
                        PlayerSettings.lyricState = lyricDisplayMode;
                        if (PlayerSettings.lyricState == 2 && PlayerMenuController.hasInstance()) {
                            PlayerMenuController.getInstance().showLyricLayer();
                        }

                        if (lyricDisplayMode == 2) {
                            EventBus.getDefault().post(new ChangeStatusEvent(4));
                        } else if (lyricDisplayMode == 1) {
                            EventBus.getDefault().post(new ChangeStatusEvent(1));
                        }
                        break;
                    default:
                        break;
                }
                setTipViewVisible(true, true);
                // lyricDisplayMode is only updated later by the enter*Mode methods, so here it
                // still holds the previous mode. The trace therefore fires only when toggling from
                // state 2 to state 1.
                if (lyricDisplayMode == 2 && PlayerSettings.lyricState == 1) {
                    StatisticsUploader.upload(new EasyTraceTask(KGCommonApplication.getContext(), KGTraceIds.LYRIC_MODE_SWITCH).setScidAlbumid("" + PlaybackServiceUtil.getCurAlbumId()));
                }
            }
        }

        // States outside 1–3 leave the display mode unchanged.
        switch (PlayerSettings.lyricState) {
            case 1:
                // isFullLyricMode is true only for state 3, and state 1 leaves it false.
                isFullLyricMode = false;
                enterFullLyricMode();
                updateAutoPlay(false, true);
                break;
            case 2:
                isFullLyricMode = false;
                enterNormalLyricMode();
                updateAutoPlay(true, true);
                break;
            case 3:
                isFullLyricMode = true;
                enterXFullLyricMode();
                updateAutoPlay(false, true);
                break;
        }

		getMusicTabLayout().refreshTabs();
		lyricSelectView.setClickable(true);
		if (isShowLoadingAnim) {
            maybeScheduleLyricHide();
        }
        // In normal play mode the refresher is disabled. Otherwise it is paused and reset, so it
        // restarts from a clean position.
        if (isNormalPlayMode()) {
            playerPresenter.getLyricRefresher().setEnabled(false);
        } else {
            playerPresenter.getLyricRefresher().pause();
            playerPresenter.getLyricRefresher().reset();
        }
    }
    private boolean isFullLyricMode = false;

    public boolean isFullLyricMode() {
        return isFullLyricMode;
    }

    /**
     * Sliding is disabled so a swipe cannot leave the xfull lyric. lyricDisplayMode is left
     * untouched, so a later toggle returns to the previous mode.
     */
    private void enterXFullLyricMode() {
		TimeTracer.trace("setXFullLyricStatus");
		PlayerSettings.lyricState = 3;
		if (similarSongTipsView != null) {
			similarSongTipsView.setVisibility(View.GONE);
		}

        playerPresenter.enterXFullLyricMode();
        swipeTabLayout.setSlidingEnabled(false);

		setDelegateEnabled(false);
        if (DebugLog.isDebug) {
            DebugLog.log("dev_lyric", "setLanguage: 5");
        }
        updateLyricViewSelection(false);

        updateViewVisibility();

        // The guide flag is consumed only while the player is showing.
        if (SettingPreferences.getInstance().isXFullGuidePending()
                && isPlayerFragmentShowing()) {
            SettingPreferences.getInstance().setXFullGuidePending(false);
        }

        syncLyricProgress();
        doubleClickView.setVisibility(View.VISIBLE);
        // Remove-then-send keeps a single message 70 queued.
        playerHandler.removeMessages(70);
        playerHandler.sendEmptyMessage(70);
		getMusicTabLayout().getLyricViewDelegate().onEnterXFullMode();
        postTitleRefresh();
		TimeTracer.trace("setXFullLyricStatus");
	}

    /**
     * The delegate's full-mode hook is posted 200 ms later when a handler exists, and called
     * directly otherwise.
     */
    private void enterFullLyricMode() {
		TimeTracer.trace("setFullLyricStatus");
		PlayerSettings.lyricState = 1;
        playerPresenter.enterFullLyricMode();
        swipeTabLayout.setSlidingEnabled(true);

		setDelegateEnabled(true);
        resetTabIndex();

        updateViewVisibility();
        if (DebugLog.isDebug) {
            DebugLog.log("dev_lyric", "setLanguage: 3");
        }
		getMusicTabLayout().getLyricViewDelegate().setFullLyricEnabled(true);
        updateLyricViewSelection(true);
        if (SettingPreferences.getInstance().isFullGuidePending()
                && isPlayerFragmentShowing()) {
            SettingPreferences.getInstance().setFullGuidePending(false);
        }

        // Remembered so that leaving state 3 comes back to full mode.
        lyricDisplayMode = 1;
        doubleClickView.setVisibility(View.GONE);
        if (getPlayerHandler() == null) {
			getMusicTabLayout().getLyricViewDelegate().onEnterFullMode();
        } else {
            getPlayerHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
					getMusicTabLayout().getLyricViewDelegate().onEnterFullMode();
                }
            }, 200L);
        }

        if (SettingPreferences.getInstance().isSettingPanelShown()) {
            SettingPreferences.getInstance().setSettingPanelShown(false);
        }
		TimeTracer.trace("setFullLyricStatus");
	}

    private void enterNormalLyricMode() {
        PlayerSettings.lyricState = 2;
        playerPresenter.enterNormalLyricMode();
        swipeTabLayout.setSlidingEnabled(true);

		setDelegateEnabled(true);
        resetTabIndex();

		updateLyricViewSelection(false);

        updateViewVisibility();
        // Remembered so that leaving state 3 comes back to normal mode.
        lyricDisplayMode = 2;
        doubleClickView.setVisibility(View.GONE);
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        if (DebugLog.isDebug) {
            DebugLog.log("dev_guide", "setMenuVisibility: " + menuVisible);
        }
    }

    /**
     * No hide timer in states 1 and 3, because those states keep the lyric on screen.
     */
    private void maybeScheduleLyricHide() {

        if (isLyricFullscreenState()) {

        } else {
            scheduleLyricHide();
        }
    }

    /**
     * Remove-then-send restarts the 15 s timer. Calls at 0 s and 5 s hide the lyric once, at 20 s.
     */
    private void scheduleLyricHide() {
        getInstructionHandler().removeInstructions(5);
        getInstructionHandler().sendEmptyInstructionDelayed(5, 15000L);
    }

    private boolean isLyricFullscreenState() {
        if (DebugLog.isDebug) {
            DebugLog.print("isLyricStateFullMode", "" + SettingPreferences.getInstance().getPlayerStyle());
        }

		// True for state 3 (xfull) and state 1 (full).
		return PlayerSettings.lyricState == 3 || PlayerSettings.lyricState == 1;
    }

    private boolean isAlbumLyricMode()
    {
        if (DebugLog.isDebug) {
            DebugLog.print("isLyricStateAlbumMode", "" + SettingPreferences.getInstance().getPlayerStyle());
        }

		return PlayerSettings.lyricState == 1;
    }

    /**
     * The new player style displays the image layout, and the older style displays the swipe tab
     * layout.
     */
    public View getDisplayView() {
		if (PlayerSettings.isNewPlayerStyle()) {
            return imageLayout;
        }
        return swipeTabLayout;
    }

    /**
     * Clears the switching, loading and animating flags, resets the page index to 0, and sends no
     * trace.
     */
    private void applyLyricState(boolean isLyricSwitching) {
        applyLyricSettings(isLyricSwitching, false, false, 0, false);
    }

    private void applyLyricSettings(boolean isLyricSwitching, boolean isLoadingLyric2, boolean isAnimating, int currentPageIndex, boolean notify) {
        this.isLyricSwitching = isLyricSwitching;
        this.isLoadingLyric2 = isLoadingLyric2;
        this.isAnimating = isAnimating;
        this.currentPageIndex = currentPageIndex;

		getMusicTabLayout().getLyricViewDelegate().setLyricSwitching(isLyricSwitching);

        updateViewVisibility();
        // Traces only when notify is set, choosing the loading variant while the second lyric is
        // loading.
        if (notify) {
            if (this.isLoadingLyric2)
                BackgroundServiceUtil.trace(new EasyTraceTask(getContext(), TraceEvents.LYRIC_SWITCH_LOADING));
            else
                BackgroundServiceUtil.trace(new EasyTraceTask(getContext(), TraceEvents.LYRIC_SWITCH));
        }

        // The tip is posted only while a lyric switch is in progress.
        if (isLyricSwitching) {
            EventBus.getDefault().post(new RunModeEvents.TipEvent((short) 1,
                    getResources().getString(com.zaltatro.android.remix.R.string.bqd)));
        }
    }
}
