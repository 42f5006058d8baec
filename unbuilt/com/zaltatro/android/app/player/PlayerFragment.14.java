package com.zaltatro.android.app.player;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewStub;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.deeplink.DeepLinkManager;
import com.zaltatro.android.app.eq.privilege.EqPrivilegeChecker;
import com.zaltatro.android.app.eq.widget.EqTipsDialog;
import com.zaltatro.android.app.miniapp.main.stack.MultiProcessOnlineMethodHelper;
import com.zaltatro.android.app.minigame.utils.GameDownloadCache;
import com.zaltatro.android.app.player.comment.PlayerCommentController;
import com.zaltatro.android.app.player.domain.SendLyricErrorDialog;
import com.zaltatro.android.app.player.domain.ad.AdManager;
import com.zaltatro.android.app.player.domain.func.event.FuncClickEvent;
import com.zaltatro.android.app.player.domain.func.view.CtrlFuncView;
import com.zaltatro.android.app.player.domain.fxavailablesongs.FxAvailableSongsManager;
import com.zaltatro.android.app.player.domain.fxavailablesongs.view.FxSingerLayout;
import com.zaltatro.android.app.player.domain.menu.BlurMaskMenu;
import com.zaltatro.android.app.player.domain.menu.MenuHolder;
import com.zaltatro.android.app.player.domain.menu.PlayerMenuPanel;
import com.zaltatro.android.app.player.domain.menu.PlayerMenuPanel2;
import com.zaltatro.android.app.player.domain.menu.font.FontMenuHolder;
import com.zaltatro.android.app.player.domain.poppanel.view.PlayerPopLayout;
import com.zaltatro.android.app.player.domain.soclip.SoclipPortraitManager;
import com.zaltatro.android.app.player.entity.AuthorFollowEntity;
import com.zaltatro.android.app.player.event.PlayerEventPoster;
import com.zaltatro.android.app.player.event.PlayerStateEvent;
import com.zaltatro.android.app.player.event.PlayerVisibleEvent;
import com.zaltatro.android.app.player.musicpage.PlayerMusicTabLayout;
import com.zaltatro.android.app.player.musicpkg.ListenPromptBarDelegate;
import com.zaltatro.android.app.player.presenter.font.FontDownloadPresenter;
import com.zaltatro.android.app.player.font.FontListPresenter;
import com.zaltatro.android.app.player.runmode.player.RunModePlayerManager;
import com.zaltatro.android.app.player.shortvideo.delegate2.ShortVideoAdapter;
import com.zaltatro.android.app.player.shortvideo.report.ContributeBtnManager;
import com.zaltatro.android.app.player.state.PlayerPageState;
import com.zaltatro.android.app.player.toppop.TopPopLayout;
import com.zaltatro.android.app.player.sv.PlayStateHolder;
import com.zaltatro.android.app.player.sv.PlaybackSpeedController;
import com.zaltatro.android.app.player.util.PlayerModeUtils;
import com.zaltatro.android.app.player.util.PlayerViewUtils;
import com.zaltatro.android.app.player.view.LyricSelectView;
import com.zaltatro.android.app.player.view.PlayerImageLayout;
import com.zaltatro.android.app.player.view.SimilarSongTipsView;
import com.zaltatro.android.app.player.widget.PlayerGuideWidget;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.audiobook.mainv2.expose.ExposeHelper;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.fragment.KGLazyFragment;
import com.zaltatro.android.lyric.LyricSearchResultFragment;
import com.zaltatro.android.netmusic.discovery.helper.DiscoveryHelper;
import com.zaltatro.android.share.PromotingSharingView;
import com.zaltatro.android.share.countersign.event.CsStatusEvent;
import com.zaltatro.common.apm.UiLoadReporter;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.FragmentCallback;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.base.maincontainer.PlayerBarEvent;
import com.zaltatro.common.datacollect.kpi.ReportScheduler;
import com.zaltatro.common.environment.CommonStats;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.event.player.menu.MenuRefreshEvent;
import com.zaltatro.common.statistics.PlayTimeStatistics;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.statistics.trace.task.PlayerTraceTask;
import com.zaltatro.common.useraccount.privilege.PrivilegeManager;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.KGAssert;
import com.zaltatro.fanxing.shortvideo.ShortVideoController;
import com.zaltatro.fanxing.ums.UmsAgent;
import com.zaltatro.framework.database.KGMusicDao;
import com.zaltatro.framework.lyric.LyricManager;
import com.zaltatro.framework.netmusic.common.NetMusicHelper;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.ipc.avatar.AvatarIpcFacade;
import com.zaltatro.framework.service.ipc.core.song.SongNameParser;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.SvTraceEvents;
import com.zaltatro.framework.statistics.easytrace.TraceEvents;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.framework.statistics.easytrace.task.FragmentExitTask;
import com.zaltatro.framework.statistics.kpi.SourceIdHelper;
import de.greenrobot.event.EventBus;
import java.util.List;

@com.zaltatro.common.base.page.PageId(id = 135191141)
@com.zaltatro.common.base.uiframe.UiFrameConfig(type = 0)
public class PlayerFragment extends KGLazyFragment implements FontDownloadPresenter.FontDownloadView,
        FontListPresenter.FontListView, PlayerViewProvider, PlayerPageContract,
        ListenPromptBarDelegate.PageResumeListener, FragmentCallback, NetMusicHelper.Callback {
    public static PlayerCommentController commentController;
    public static boolean debugEnabled;
    private long lastResumeTime;
    private PlayerRefHandler playerHandler;
    private PlayerPageCallback pageCallback;
    private PlayerTask playerTask;
    private LyricSelectView lyricSelectView;
    private PlayerPresenter playerPresenter;
    SimilarSongTipsView similarSongTipsView;
    private EqTipsDialog eqTipsDialog;
    private EqPrivilegeChecker eqPrivilegeChecker;
    private volatile List<AuthorFollowEntity> authorFollowList;
    private ShortVideoAdapter shortVideoAdapter;
    private PlayerGuideWidget guideWidget;
    private FontListPresenter fontManager;
    public CtrlFuncView ctrlFuncView;
    public PlayerImageLayout imageLayout;
    private rx.l floatWindowManager;
    private PlayerFloatAdLayout floatAdLayout;
    public boolean isActive = false;
    private boolean isInitialized = false;
    private int lastPageIndex = -1;
    private int lastTabIndex = -1;
    private boolean hasPendingAction = false;
    private boolean hasLoadedLyric = false;
    private int fromSource = 1;
    private int authorTabMode = 1;
    private boolean canHandleBack = true;
    private boolean specialExit = false;
    private boolean isFinishRequested = false;
    private boolean isLyricMode = false;
    private int pageScrollState = 0;
    private boolean isAutoRotate = true;
    private boolean isFirstStart = true;
    private ViewStub shareViewStub = null;
    private PromotingSharingView promotingSharingView = null;

    @Override
    public void onFragmentStop() {
        logMessage("onFragmentStop");
        super.onFragmentStop();
        // isAutoRotate is false only when openLyricSearch has just started the lyric search page.
        // That one stop skips message 51 and the view delegate's onStop, then restores the flag so
        // later stops run the full path.
        if (isAutoRotate) {
            // Removing before sending keeps at most one message 51 queued, even when stops come
            // quickly one after another.
            getMessageHandler().removeMessages(51);
            getMessageHandler().sendEmptyMessage(51);
            playerPresenter.getViewDelegate().onStop();
        } else {
            isAutoRotate = true;
        }
        isStopped = true;
        GameDownloadCache.getInstance().setStartTime(0L);
        stopPlayerAnimation();
        PlayerPageState.setShowing(false);
        resetTitleFunc();
        // Page state is kept while playback goes on in the background and is reset only when
        // nothing plays there.
        if (!PlaybackServiceUtil.isBackgroundPlaying()) {
            PlayerPageState.reset();
        }
        // player_from_bar is cleared on every stop so a later resume does not see it left over
        // from an earlier entry.
        if (getArguments() != null) {
            getArguments().putBoolean("player_from_bar", false);
        }
    }

    @Override
    public ViewStub getLyricStub() {
        return (ViewStub) $(com.zaltatro.android.remix.R.id.lgd);
    }

    @Override
    public ViewStub getPlayerStub() {
        return (ViewStub) $(com.zaltatro.android.remix.R.id.lge);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisibleToUser) {
            // Hiding the page sets source id 2006. reportSourceId overwrites it on the next
            // resume.
            UserPrefs.setSourceId(2006);
        }
        // The comment controller is cleared later on the UI thread, using the visibility captured
        // at this call.
        postToUi(new Runnable() {
            @Override
            public void run() {
                if (!isVisibleToUser && PlayerFragment.commentController != null) {
                    PlayerFragment.commentController = null;
                }
            }
        });
        // The visibility hint can arrive before the presenter exists, so it is forwarded only when
        // there is one.
        if (playerPresenter != null) {
            playerPresenter.getViewDelegate().setUserVisible(isVisibleToUser);
        }
    }

    @Override
    public void onFragmentResume() {
        // fromSource and authorTabMode are read again on every resume, because the arguments can
        // change between entries.
        fromSource = FragmentLauncher.getFromSource();
        try {
            if (getArguments() != null) {
                // tasktype defaults to 1, and 1 means the back key sends no task-back notice. A
                // failed read is only logged so that resume goes on.
                authorTabMode = getArguments().getInt("tasktype", 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A finishing fragment skips the view refresh block, but everything after it still runs on
        // each resume, including the playerPresenter calls.
        if (!isFragmentFinishing()) {
            checkShortVideo(getArguments());
            logMessage("onFragmentResume");
            showExtraInfo = true;
            LyricManager.getInstance().setPlayerVisible(true);
            super.onFragmentResume();
            ReportScheduler.report("\u64ad\u653e\u9875\u6253\u5f00");
            if (updateLyricViewDelegate() != null)
                updateLyricViewDelegate().getLyricViewDelegate().onResume();
            hasLoadedLyric = false;
            CommonStats.getInstance().setValue(82, 1);
            // Removing instruction 4 before sending it leaves a single pending copy.
            // onPersistentFragmentRestart does the same.
            getInstructionHandler().removeInstructions(4);
            getInstructionHandler().sendEmptyInstruction(4);

            FxAvailableSongsManager.getInstance().update(playerPresenter.getCurrentState());
            onPlayerShown();
            refreshLyricState();
            initPlayerViews();
            refreshLyricView();
            DisplayUtils.refreshActivity(getActivity());

            lastResumeTime = System.currentTimeMillis();
            if (PlayerMenuController.isCreated())
                PlayerMenuController.getInstance().onPageResume();
            refreshCurrentLyric();
            if (showExtraInfo) {
                PlayerViewUtils.setFullScreen(getView(), true);
            }
            playerPresenter.onResume();

            showExtraInfo = true;
            LyricManager.getInstance().setPlayerVisible(true);

            updateLyricMode(false);

            showEqTips();

            if (DebugLog.ENABLED) {
                DebugLog.info("mbx-log", "\u64ad\u653e\u9875-- onFragmentResume");
            }

            refreshSoclipState();

            callPlayerSafely();
            AdManager.getInstance().onPlayerResume(true, System.currentTimeMillis());

            PrivilegeManager.getInstance().refresh();

            // The followed-author list is loaded only when it is null or empty. Otherwise the
            // cached list just refreshes the floating panel. The field is volatile so a write from
            // any thread is seen here.
            if (authorFollowList != null && authorFollowList.size() != 0) {
                updateFloatingPanel(false);
            } else {
                loadAuthorFollowAndShow(false, true);
            }

            // The flag is one-shot. It is cleared before acting so a later resume does not open
            // sharing again.
            if (getArguments() != null && getArguments().getBoolean("goto_share_song", false)) {
                getArguments().putBoolean("goto_share_song", false);
                PlayerEventPoster.post(new FuncClickEvent((short) 2));
            }

            // The flag is also one-shot. The font menu is opened through message 85 after 500 ms
            // instead of right away.
            if (getArguments() != null && getArguments().getBoolean("key_auto_show_font_menu", false)) {
                getArguments().putBoolean("key_auto_show_font_menu", false);
                getMessageHandler().sendEmptyMessageDelayed(85, 500L);
            }
            playerPresenter.onResumeFinished();
        }

        updateSpecialRadioMode(true);

        // isFirstStart is set to false further down in this method, so the first resume never
        // sends this report and every later one does.
        if (ContributeBtnManager.isEnabled() && !isFirstStart) {
            // The total memory is divided by 1024 and rounded. For example, 7800 becomes 8 and is
            // sent as "8GB".
            String allMemory = Math.round(DisplayUtils.getTotalMemory(KGApplication.getContext()) / 1024f) + "GB";
            UmsAgent.onEventWithBuilder(
                    "dk_ting_player_sv_show",
                    UmsAgent.EventParams.create().put("storage", allMemory)
            );
            StatisticsReporter.send(new PlayerTraceTask(KGApplication.getContext(),
                    SvTraceEvents.PLAYER_SV_SHOW).setIvar1(allMemory));
            if (DebugLog.isEnabled()) {
                DebugLog.verbose("PlayerFragment",
                        "dk_ting_player_sv_show\u4e0eAB\u503c17087\u4e0a\u62a5: \u624b\u673a\u5168\u90e8\u5185\u5b58="
                        + allMemory);
            }
        }

        playerPresenter.refreshViews();

        if (getPageCallback() != null) {
            getPageCallback().onPageResume();
        }

        UserPrefs.setPageState(1, UserPrefs.DEFAULT_PAGE_STATE);
        UserPrefs.setCurrentPage(1);

        // Only while the screen is not locked
        if (PlaybackServiceUtil.isPlaying() && !PlayerModeUtils.isSpecialMode()) {
            if (!((KeyguardManager) getContext().getSystemService(Context.KEYGUARD_SERVICE)).inKeyguardRestrictedInputMode()) {
                EventBus.getDefault().post(new PlayerStateEvent(3));
            }
        }
        if (isActive) {
            isActive = false;
        }

        requestPointSongEntrance();

        playerPresenter.getViewDelegate().onResume();
        scheduleLyricHide();
        reportSourceId();
        PlayTimeStatistics.setPage(1);
        // Play time counting starts only if a song is playing when the page resumes.
        if (PlaybackServiceUtil.isPlaying()) {
            PlayTimeStatistics.start();
        }
        // In mode 3 with the Run background, resuming clears the presenter's running flag.
        if (PlayerPageState.currentMode == 3 &&
                PlayerPageState.getBackgroundStyle() == PlayStateHolder.BackgroundStyle.Run) {
            playerPresenter.setRunning(false);
        }
        PlaybackSpeedController.getInstance().refresh();
        ShortVideoController.notifyPlayerState(false, 1);

        DiscoveryHelper.getInstance().refresh();

        loadCustomFont();

        getTopPopManager().refresh();
        // Running mode hides the content (8 matches View.GONE), forces the Run background and
        // turns lyrics off, overriding what the refresh above set up.
        if (RunModePlayerManager.isRuningMode()) {
            playerPresenter.setContentVisibility(8);
            applyBackgroundStyle(PlayStateHolder.BackgroundStyle.Run);
            playerPresenter.setShowLyric(false);
        }

        // This must stay after the memory report above, which skips the first resume.
        isFirstStart = false;

        // Soclip is active only in portrait. Landscape deactivates it without starting it.
        if (SoclipPortraitManager.getInstance().isEnabled()) {
            if (getPlayerInfo().isPortrait()) {
                SoclipPortraitManager.getInstance().setActive(true);
                SoclipPortraitManager.getInstance().start();
            } else {
                SoclipPortraitManager.getInstance().setActive(false);
            }
        }
        ExposeHelper.reportExpose(getRightPageLayout());
        EventBus.getDefault().post(new PlayerEvents.RefreshEvent((short) 26));
        refreshPlayState();
        UiLoadReporter.getInstance().with(this).setModule(128).build().report();
    }

    private void initPlayerViews() {
        reportEasyTrace(getCurrentFragment());
        traceLyricLanguage();
        refreshPlayerView();
        lastResumeTime = System.currentTimeMillis();
        EventBus.getDefault().post(new CsStatusEvent());
        EventBus.getDefault().post(new PlayerVisibleEvent(true));
    }

    /**
     * Returns true only when authors is 1 and at least one entry has a positive userId and is
     * followed. A null list or null entries give false.
     */
    public boolean hasFollowingAuthor(int authors) {
        if (authors != 1) {
            return false;
        }
        List<AuthorFollowEntity> items = getAuthorFollowList();
        if (items != null) {
            for (AuthorFollowEntity item : items) {
                if (item != null && item.userId > 0L && item.isFollowed) {
                    return true;
                }
            }
        }
        return false;
    }

    private EqPrivilegeChecker getEqPrivilegeChecker() {
        if (eqPrivilegeChecker == null) {
            eqPrivilegeChecker = new EqPrivilegeChecker();
        }
        return eqPrivilegeChecker;
    }

    private void showEqTips() {
        // The check runs 1000 ms later, so it uses the privilege state at that time, not at
        // resume. Any tips dialog still showing is dismissed before the new one, so only one is
        // ever up.
        playerHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (PlayerFragment.this.getEqPrivilegeChecker().shouldShowTips()) {
                    if (PlayerFragment.this.eqTipsDialog != null && PlayerFragment.this.eqTipsDialog.isDialogShowing()) {
                        PlayerFragment.this.eqTipsDialog.dismiss();
                    }
                    PlayerFragment fragment = PlayerFragment.this;
                    fragment.eqTipsDialog = new EqTipsDialog(fragment.getContext(), 4, 3);
                    PlayerFragment.this.eqTipsDialog.show();
                }
            }
        }, 1000L);
    }

    @Override
    public void onPersistentFragmentRestart() {
        logMessage("onPersistentFragmentRestart");
        super.onPersistentFragmentRestart();
        if (playerPresenter != null) {
            playerPresenter.onRestart();
        }
        getInstructionHandler().removeInstructions(4);
        getInstructionHandler().sendEmptyInstruction(4);

        // The player bar is told to hide only when the main container is shown.
        if (FragmentLauncher.isMainContainerShown())
            EventBus.getDefault().post(new PlayerBarEvent(false));
    }

    /**
     * The current song's play source is used together with its hash. If there is no song, or its
     * source is empty, the page's source path is used with an empty hash. The result also
     * overwrites the 2006 set when the page was hidden.
     */
    private int reportSourceId() {
        int sourceIdSuffix;
        String curSourcePath, sourceFrom;
        KGMusicWrapper mCurMusic = PlaybackServiceUtil.getCurKGMusicWrapper();
        if (mCurMusic != null && !TextUtils.isEmpty(mCurMusic.getPlaySource())) {
            sourceFrom = mCurMusic.getPlaySource();
            curSourcePath = mCurMusic.getHashValue();
        } else {
            sourceFrom = getSourcePath();
            curSourcePath = "";
        }
        sourceIdSuffix = SourceIdHelper.getSourceIdSuffix(sourceFrom, curSourcePath);
        UserPrefs.setSourceId(sourceIdSuffix);
        if (DebugLog.ENABLED) {
            DebugLog.debug("nightowl", "sourceIdSuffix:" + sourceIdSuffix);
        }
        return sourceIdSuffix;
    }

    @Override
    public TopPopLayout getTopPopLayout() {
        return updateLyricViewDelegate().getPlayerFloatingButtonLayout().getTopPopLayout();
    }


    private void onSwipeExit() {
        PlayerViewUtils.resetStatusBar(getActivity());
        dismissPlayQueue();
        if (DebugLog.ENABLED) {
            DebugLog.print("\u53f3\u6ed1\u65f6\u64ad\u653e\u5217\u8868\u6d88\u5931");
        }

        // specialExit is one-shot and is reset before tracing. isFinishRequested is set only by
        // the back key, which tells key exits apart from swipe exits in svar1.
        if (specialExit) {
            specialExit = false;
            BackgroundServiceUtil.trace(new EasyTraceTask(getContext(), TraceEvents.PLAYER_EXIT_ALT));
        } else {
            String svar1 = isFinishRequested ? "\u70b9\u51fb\u7269\u7406\u6309\u952e\u9000\u51fa" : "\u6ed1\u52a8\u9000\u51fa";
            BackgroundServiceUtil.trace(new EasyTraceTask(getContext(), TraceEvents.PLAYER_EXIT)
                    .setSource("\u64ad\u653e\u9875").setSvar1(svar1));
        }
        EventBus.getDefault().post(new CsStatusEvent());
        EventBus.getDefault().post(new PlayerVisibleEvent(true));
        // Leaving mode 3 restores the default style unless the Run background is active, in which
        // case it is kept.
        if (PlayerPageState.currentMode == 3 && PlayerPageState.getBackgroundStyle() != PlayStateHolder.BackgroundStyle.Run) {
            restoreDefaultStyle();
        }
    }

    private void refreshLyricState() {
        // The presenter is expected to exist here, and a null one triggers an assertion.
        // Instruction 1 is sent only when there is a current song.
        if (playerPresenter != null) {
            playerPresenter.setLyricMode(isLyricMode);
        } else {
            KGAssert.fail();
        }
        if (getCurrentMusic() != null) {
            getInstructionHandler().sendEmptyInstruction(1);
        }
    }

    private void traceDefaultExit() {
        FragmentExitTask.traceFragmentExit(7);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        int code = event.getKeyCode();
        switch (code) {
            case KeyEvent.KEYCODE_BACK:
                // Any tasktype other than 1 notifies the other process on back, even when the key
                // is then handled further down.
                if (authorTabMode != 1) {
                    MultiProcessOnlineMethodHelper.getInstance().notifyTaskBack(KGCommonApplication.getContext(), authorTabMode);
                }
                // Deep link back handling comes before menus and page exit, and it consumes the
                // key.
                if (DeepLinkManager.isCreated() && DeepLinkManager.getInstance().shouldHandleBack(this)) {
                    DeepLinkManager.getInstance().handleBack(getActivity());
                    return true;
                }
                // While canHandleBack is false, back is swallowed and does nothing.
                if (!canHandleBack) {
                    return true;
                }
                // Open menus and panels are closed first, one per key press
                if (PlayerMenuController.isCreated() && PlayerMenuController.getInstance().isShowing()) {
                    PlayerMenuController.getInstance().hide();
                    return true;
                } else if (LyricMenuPanel.isCreated() && LyricMenuPanel.getInstance().isShowing()) {
                    LyricMenuPanel.getInstance().closeLyricMenu();
                    return true;
                } else if (MenuHolder.isCreated() && MenuHolder.getInstance().isShowing()) {
                    LyricMenuPanel.getInstance().closeMenuHolder();
                    return true;
                } else if (LyricMenuPanel.isCreated() && PlayerMenuPanel2.isCreated() && PlayerMenuPanel2.getInstance().isShowing()) {
                    LyricMenuPanel.getInstance().closeSecondaryPanel();
                    return true;
                } else if (BlurMaskMenu.isCreated() && BlurMaskMenu.getInstance().isShowing()) {
                    LyricMenuPanel.getInstance().closeBlurMaskMenu();
                    return true;
                } else if (FontMenuHolder.isCreated() && FontMenuHolder.getInstance().isShowing()) {
                    FontMenuHolder.getInstance().hide();
                    return true;
                } else if (PlayerMenuPanel.isCreated() && PlayerMenuPanel.getInstance().isShowing()) {
                    LyricMenuPanel.getInstance().closePlayerMenuPanel();
                    return true;
                } else if (isPlayerFragmentShowing()) {
                    // In mode 3, back switches the player style instead of leaving the page.
                    if (PlayerPageState.currentMode == 3) {
                        switchPlayerStyle(true, true, false);
                        return true;
                    }
                    isFinishRequested = true;
                    FragmentExitTask.traceFragmentExit(8);
                    dismissPlayQueue();

                    // The shared comment controller is detached and cleared before finish, so no
                    // static reference to this page is left behind.
                    if (commentController != null) {
                        commentController.detach(this, false);
                        commentController = null;
                    }

                    finish();
                    return true;
                } else {
                    // When the page is not showing, back falls through to the default handling.
                    break;
                }

            case KeyEvent.KEYCODE_VOLUME_UP:
                if (PlayerMenuController.isCreated() && PlayerMenuController.getInstance().isShowing()) {
                    PlayerMenuController.getInstance().volumeUp();

                    if (PlaybackServiceUtil.isUsingDLNAPlayer()) {
                        // The DLNA balance is the volume as a truncated percent of the maximum.
                        // For example, 7 of 15 gives 46.
                        PlaybackServiceUtil.setDLNAVolumeBalance(
                                (int) ((PlayerMenuController.getInstance().getVolume() * 1.0f) / PlayerMenuController.getInstance().getMaxVolume() * 100));
                    }
                }

                // The volume keys always go on to super, so the default volume handling still runs
                // after the menu has updated.
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (PlayerMenuController.isCreated() && PlayerMenuController.getInstance().isShowing()) {
                    PlayerMenuController.getInstance().volumeDown();

                    if (PlaybackServiceUtil.isUsingDLNAPlayer()) {
                        PlaybackServiceUtil.setDLNAVolumeBalance(
                                (int) ((PlayerMenuController.getInstance().getVolume() * 1.0f) / PlayerMenuController.getInstance().getMaxVolume() * 100));
                    }
                }

                break;
            case KeyEvent.KEYCODE_HOME:
                dismissPlayQueue();
                break;
            // The menu key is always consumed. In mode 3 it does nothing else.
            case KeyEvent.KEYCODE_MENU:
                if (PlayerPageState.currentMode == 3) {
                    return true;
                }
                toggleEqualizer();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The controller is created lazily. It is prepared before show, and the panels are refreshed
     * after it is on screen.
     */
    private void toggleEqualizer() {
        if (!PlayerMenuController.isCreated()) {
            PlayerMenuController.init(this);
        }
        if (!PlayerMenuController.getInstance().isShowing()) {
            PlayerMenuController.getInstance().prepare();
            PlayerMenuController.getInstance().show();
            refreshPanels(false);
        }
        else {
            PlayerMenuController.getInstance().hide();
        }
    }

    /**
     * EventBus calls onEventMainThread handlers on the main thread. The menu is refreshed only
     * while it is showing.
     */
    public void onEventMainThread(MenuRefreshEvent event) {
        PlayerMenuController menuController = PlayerMenuController.getInstance();
        if (menuController != null && menuController.isShowing()) {
            menuController.refresh();
        }
    }

    /**
     * The control bar is shown only outside the Run background, mode 3 and exclusive mode. Pausing
     * always hides it.
     */
    public void updatePlayState(boolean play) {
        if (play) {
            if (PlayerPageState.getBackgroundStyle() != PlayStateHolder.BackgroundStyle.Run &&
                    PlayerPageState.currentMode != 3
                    && !PlaybackServiceUtil.isExclusiveMode()) {
                playerPresenter.getControlBar().show(false);
            }
        } else {
            playerPresenter.getControlBar().hide(false);
        }
    }

    private void refreshPanels(boolean force) {
        refreshMenuPanel(force);
        refreshLyricPanel(force);
    }

    private class LyricTabListener implements PlayerMusicTabLayout.PageOffsetListener {

        @Override
        public void onPositionChanged(int index) {
            updateLyricViewDelegate().getLyricViewDelegate().setTabPosition(index);
        }
    }

    void openLyricSearch() {
        if (EnvManager.isOnline()) {
            String playSongPath = PlaybackServiceUtil.getDisplayName();
            // When there is no display name, the song is looked up in the database by mix id and
            // hash. No hash means no search.
            if (TextUtils.isEmpty(playSongPath)) {
                String curHash = PlaybackServiceUtil.getCurrentHashvalue();
                if (!TextUtils.isEmpty(curHash)) {
                    KGMusic song = KGMusicDao.getMusic(PlaybackServiceUtil.getCurrentMixId(), curHash);
                    if (song != null) {
                        playSongPath = song.getDisplayName();
                    }
                }
            }
            if (!TextUtils.isEmpty(playSongPath)) {
                String artistName = SongNameParser.parse(playSongPath)[0];
                String trackName = SongNameParser.parse(playSongPath)[1];
                KGMusicWrapper musicData = PlaybackServiceUtil.getCurKGMusicWrapper();
                // A missing song wrapper returns silently. The other failed checks show a toast,
                // in this order: network, empty search key, then duration -1, which means no
                // playing song.
                if (null == musicData) {
                    return;
                } else if (!DisplayUtils.isNetworkConnected(getContext())) {
                    showToast(com.zaltatro.common.R.string.network_error_find_avatar);
                } else if (TextUtils.isEmpty(artistName) && TextUtils.isEmpty(trackName)) {
                    showToast(com.zaltatro.common.R.string.no_search_key);
                } else if (musicData.getDuration() == -1L) {
                    showToast(com.zaltatro.common.R.string.no_playing_song);
                } else {
                    Bundle args = new Bundle();
                    args.putString("artist_name", artistName);
                    args.putString("track_name", trackName);
                    args.putLong("track_time", musicData.getDuration());
                    args.putString("hash", PlaybackServiceUtil.getPlayingHash());
                    args.putParcelable("kgSong", musicData);
                    args.putString("displayName", playSongPath);
                    args.putLong("mixId", PlaybackServiceUtil.getCurrentMixId());
                    args.putString("lyricPath", AvatarIpcFacade.getAvatarName());
                    startFragment(LyricSearchResultFragment.class, args);
                    // This makes the stop caused by the search page skip the stop handling in
                    // onFragmentStop once.
                    isAutoRotate = false;
                }
            }
        } else {
            DisplayUtils.showOfflineToast(getContext());
        }
    }

    void showLyricErrorDialog() {
        // An audio id of -1 means no song is playing. In that case only a long toast is shown.
        if (PlaybackServiceUtil.getAudioId() != -1L) {
            Intent intent = new Intent(getContext(), SendLyricErrorDialog.class);
            intent.putExtra("canSwipe", false);
            startActivity(intent);
        } else {
            showToastLong("\u5f53\u524d\u6ca1\u6709\u64ad\u653e\u6b4c\u66f2\uff0c\u65e0\u6cd5\u8fdb\u884c\u6b4c\u8bcd\u62a5\u9519");
        }
    }

    public PlayerPopLayout getPlayerPopLayout() {
        return (PlayerPopLayout) $(com.zaltatro.android.remix.R.id.crg);
    }

    @Override
    public FxSingerLayout getFxSingerLayout() {
        return (FxSingerLayout) updateLyricViewDelegate().findChildView(com.zaltatro.android.remix.R.id.lg_);
    }
}
