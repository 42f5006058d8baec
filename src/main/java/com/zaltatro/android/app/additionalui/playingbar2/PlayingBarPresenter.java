/*
 * Drives the mini playing bar. It wires a PlayingBarView (seek bar, lyric line, title, avatars,
 * buttons) to the state that PlaybackServiceUtil and related service helpers report, and pushes
 * results out to a menu panel, a share panel and registered listeners. Updates come from two
 * sources: EventBus events, which it receives from construction until release(), and direct calls
 * from the hosting screen. Shared state includes playState, of which only 0 (stopped) and 1
 * (playing) are assigned here while 2 is read as buffering and 3 as radio, plus pageResumed from
 * the page callbacks and the title span offsets that skin changes reuse. Several methods
 * dereference activity, playerMenu, menuPanel or stateProvider, so the host must call their
 * setters before those paths run.
 */
package com.zaltatro.android.app.additionalui.playingbar2;

import android.animation.FloatEvaluator;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zaltatro.android.ads.audioad.AudioAdStatisticsUtils;
import com.zaltatro.android.app.additionalui.AdditionalUiController;
import com.zaltatro.android.app.additionalui.menu.PlayerMenuController;
import com.zaltatro.android.app.additionalui.menupanel.MenuPanel;
import com.zaltatro.android.app.additionalui.menupanel.MenuPanelFeesEvent;
import com.zaltatro.android.app.additionalui.menupanel.MenuPanelStateEvent;
import com.zaltatro.android.app.additionalui.playingbar.BottomTabView;
import com.zaltatro.android.app.additionalui.playingbar2.helper.AvatarController;
import com.zaltatro.android.app.additionalui.playingbar2.helper.DefaultAvatarController;
import com.zaltatro.android.app.additionalui.playingbar2.helper.PhoneAvatarController;
import com.zaltatro.android.app.additionalui.playingbar2.helper.PlayModeHelper;
import com.zaltatro.android.app.additionalui.playingbar2.helper.SuffixAlphaSpan;
import com.zaltatro.android.app.msgchat.sharesong.ShareSongEvent;
import com.zaltatro.android.app.playbar.PlayBarEvent;
import com.zaltatro.android.app.playbar.PlayBarEvent2;
import com.zaltatro.android.app.playbar.PlayBarLyricEvent;
import com.zaltatro.android.app.player.musicpkg.MusicPkgRefreshEvent;
import com.zaltatro.android.app.player.musicpkg.MusicPkgStateEvent;
import com.zaltatro.android.app.player.runmode.RunControlEvent;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.app.player.view.PlayerGestureView;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.app.remixflutter.view.Size;
import com.zaltatro.android.audiobook.helper.AudioBookRefresher;
import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.horn.entity.FaneRewardHorn;
import com.zaltatro.android.kuqun.kuqunMembers.helper.KuqunMemberHelper;
import com.zaltatro.android.kuqun.player.KuqunPlayer;
import com.zaltatro.android.lyric.LyricRefreshHandle;
import com.zaltatro.android.mymusic.event.MyMusicChangedEvent;
import com.zaltatro.android.netmusic.radio.runner.GpsHelper;
import com.zaltatro.common.base.MainFragmentContainer;
import com.zaltatro.common.base.PageResumeChecker;
import com.zaltatro.common.base.uiframe.UiFrameManager;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.business.BusinessUtil;
import com.zaltatro.common.business.unicom.UnicomFlowHelper;
import com.zaltatro.common.module.fm.FmModule;
import com.zaltatro.common.module.fm.model.RadioEntry;
import com.zaltatro.common.musicfees2.MusicFeesLauncher;
import com.zaltatro.common.prefs.AudioEffectPreferences;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DeviceUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.BitmapUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.widget.KGMiniPlayingBarPlayBtnProgressBg;
import com.zaltatro.framework.audioad.entity.SimpleAudioAdInfo;
import com.zaltatro.framework.audioad.util.AdReportUtils;
import com.zaltatro.framework.avatar.protocol.AvatarProtocolManager;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import com.zaltatro.framework.lyric.LyricData;
import com.zaltatro.framework.lyric.LyricManager;
import com.zaltatro.framework.lyric4.FixLineLyricView;
import com.zaltatro.android.app.player.musicpkg.MusicFeesEvent;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.fm.KGFmPlaybackServiceUtil;
import com.zaltatro.framework.service.ipc.avatar.AvatarIpcFacade;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.specialradio.util.RadioUiHelper;

import de.greenrobot.event.EventBus;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Acts at once as the page-resume listener, the resume checker and the playing bar controller, so
 * the host can drive the whole bar through this single object.
 */
public class PlayingBarPresenter implements com.zaltatro.android.app.player.musicpkg.ListenPromptBarDelegate.PageResumeListener, PageResumeChecker,
        com.zaltatro.common.base.PlayingBarController {
    private Context context;
    private Resources resources;
    /**
     * Written only from outside. updateProgressFraction pushes fractions to it when it is set, but
     * getProgressBg returns the view's own background rather than this field.
     */
    public KGMiniPlayingBarPlayBtnProgressBg progressBg;
    private PlayModeHelper playModeController;
    private AvatarController avatarController;
    public PlayingBarCallback helper;
    private ShareClickListener shareClickListener;
    private PlayClickListener playClickListener;
    private SharePlayingBar sharePanel;
    private MenuPanel menuPanel;
    private ProgressController progressController;
    private AdditionalUiController host;
    private PlayingBarEventHandler eventHandler;
    /**
     * Package-private so that the helper classes in this package, which receive the presenter, can
     * reach the view directly.
     */
    PlayingBarView view;
    public LyricController lyricController;
    AbsBaseActivity activity;
    PlayingBarListener listener;
    /**
     * Holds the last text that updateTitleAndArtist built. onSkinChanged rebuilds the styled title
     * from it and from the offsets below.
     */
    public String displayText;
    /**
     * suffixStart and suffixEnd bound the dimmed part of displayText. For the name "Song" and
     * artist "Band" they are 5 and 13.
     */
    public int suffixStart;
    public int suffixEnd;

    /**
     * nameStart and nameEnd bound the name part of displayText, always starting at 0 and ending at
     * the name's length.
     */
    public int nameStart;
    public int nameEnd;

    private TextView titleView;

    /**
     * 默认图片
     */
    private boolean defaultAvatarShown = false;

    private PlayingBarLifecycle lifecycleHelper;
    PlayingBarStateProvider stateProvider;

    private BottomTabView bottomTab;
    /**
     * 播放状态
     */
    private int playState = 1;

    private FloatEvaluator evaluator = new FloatEvaluator();
    /**
     * Converted to pixels once, when the class loads, using the display density at that time.
     */
    public static final int DP_9_MARGIN = DisplayUtils.dipToPx(9.0F);
    /**
     * Holds only the check started by the latest startPlayback call, which replaces any earlier
     * one. release() unsubscribes it so the main-thread callback cannot touch the view afterwards.
     */
    private Subscription subscription;
    private FloatingDelegate floatingDelegate;
    public PlayerMenuController playerMenu;
    /**
     * The order of steps matters. The callback must exist before the view is built, and the event
     * handler before setupPlayingBar, which takes the seek and climax listeners from it. EventBus
     * registration comes after setup, so no event method runs against unwired views.
     */
    public PlayingBarPresenter(Context context, AdditionalUiController host) {
        DeviceUtil.bindLifecycle(this);
        this.context = context;
        this.host = host;
        helper = new PlayingBarCallback(this);
        view = new PlayingBarView(context, helper);
        lyricController = new LyricController(this, context);

        this.resources = context.getResources();
        eventHandler = new PlayingBarEventHandler(this);

        setupPlayingBar();

        EventBus.getDefault().register(this);
        // The lyric controller refreshes on a 7000 ms delay.
        lyricController.setRefreshDelay(7 * 1000L);
    }

    @Override
    public boolean isPageResume() {
        return pageResumed && activity.isActive();
    }

    public void setStateProvider(PlayingBarStateProvider stateProvider) {
        this.stateProvider = stateProvider;
    }

    public void setListener(PlayingBarListener listener) {
        this.listener = listener;
    }

    public void setActivity(AbsBaseActivity playerBaseActivity) {
        this.activity = playerBaseActivity;
    }

    public void setPlayerMenu(PlayerMenuController playerMenu) {
        this.playerMenu = playerMenu;
    }

    /** Opens the queue panel over the bar, or closes it when it is open. */
    public void toggleQueuePanel() {
        if (queuePanel == null) {
            return;
        }
        // A false result from dismiss() is taken to mean the panel was not open, so it is expanded
        // instead. A second call then closes it.
        if (!queuePanel.dismiss()) {
            queuePanel.setExpanded(true, true);
        }
    }

    public void setQueuePanel(com.zaltatro.android.app.additionalui.minibar.MiniBarLayer queuePanel) {
        this.queuePanel = queuePanel;
    }

    public void setBottomTab(BottomTabView bottomTab) {
        this.bottomTab = bottomTab;
    }


    /**
     * Records the touch for data collection and swallows any failure there, so collection can
     * never block touch handling. It then forwards the event to menuPanel and returns false so the
     * view still processes it. menuPanel must be set before the first touch arrives.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, final MotionEvent event) {
            try {
                com.zaltatro.common.datacollect.DataCollector.getInstance().recordTouch(v, event);
            } catch (Throwable ignore) {
            }
            return handleTouch(v, event);
        }

        private boolean handleTouch(View v, final MotionEvent event) {
            menuPanel.handleTouch(event);
            return false;
        }


    };

    public void setMenuPanel(MenuPanel menuPanel) {
        this.menuPanel = menuPanel;
    }

    /**
     * Takes a fraction from 0 to 1. For example, setProgress2(250) arrives here as 0.25 and
     * reaches both the progress background and the menu panel.
     */
    public void updateProgressFraction(float f) {
        if (progressBg != null) {
            progressBg.setFraction(f);
        }
        if (menuPanel != null) {
            menuPanel.setProgress(f);
        }
    }

    /**
     * Setup playing bar.
     */
    private void setupPlayingBar() {
        // The lyric colour depends on whether a current song exists. With no wrapper it is updated
        // for the empty case.
        view.updateLyricColor(PlaybackServiceUtil.getCurKGMusicWrapper() == null);
        LyricManager.getInstance().addLyricView(view.getLyricView());
        view.getLyricView().setCellRowMargin((int) PlayerUtils.dpToPx(context, 2.0F));
        view.getLyricView().setTextSize((int) PlayerUtils.spToPx(context, 12.0F));
        view.getLyricView().setVisibility(View.VISIBLE);
        // The lyric line takes the title's place in the bar, so the title view is hidden.
        view.getTitleView().setVisibility(View.GONE);
        //sync player视图状态
        long position = AvatarIpcFacade.getAvatarTime() + PlaybackServiceUtil.getCurrentPosition() + AvatarIpcFacade.getAvatarLength();
        LyricManager.getInstance().setPosition(position);
        LyricManager.getInstance().refresh();

        // The seek bar only displays progress: tap and drag are off, there is no thumb and it is
        // not clickable. With max 1000 the progress is per mille, and a full secondary progress
        // shows the whole track as available.
        view.getSeekBar().setDisableTapAndDrag(true);
        view.getSeekBar().setMax(1000);
        view.getSeekBar().setClickable(false);
        view.getSeekBar().setThumb(null);
        view.getSeekBar().setSecondaryProgress(1000);
        view.getSeekBar().setClimaxPointPosPercentage(0);
        view.getSeekBar().setFocusable(true);

        playClickListener = new PlayClickListener(this);
        view.getPlayButton().setOnClickListener(playClickListener);
        helper = new PlayingBarCallback(this);
        shareClickListener = new ShareClickListener(this);

        view.getQueueButton().setOnClickListener(shareClickListener);

        view.getSeekBar().setAudioClimaxPointClickListener(eventHandler.getClimaxListener());
        view.getSeekBar().setOnSeekBarChangeListener(eventHandler.getSeekListener());
        view.getSeekBar().init();
        // A single tap on the lyric reports visible=true, which the listener's default maps to
        // onPlayerClick(true). A double tap reports false, which maps to onClose(). Nothing
        // happens if no listener is set.
        view.setLyricViewClickListener2(new PlayerGestureView.OnLyricViewClickListener() {
            @Override
            public void onSingleTap(View v, MotionEvent e) {
                if (listener != null) {
                    listener.onVisibilityChanged(true);
                }
            }

            @Override
            public void onDoubleTap2() {
                if (listener != null) {
                    listener.onVisibilityChanged(false);
                }
            }
        });
        // Clicks anywhere on the bar are routed to a PlayingBarClickListener created with index 0.
        view.setOnClickListener(new PlayingBarClickListener(this, 0));
    }

    public void setPlayButtonEnabled(boolean enabled) {
        view.getPlayButton().setEnabled(enabled);
    }

    /**
     * Does not use defaultImage or touch any image. It marks the current page button as not
     * playing (tag false), re-applies its skin, and turns off the menu panel's play state, but
     * only when that button exists.
     */
    public void resetAlbumArt(Drawable defaultImage) {
        if (view.getCurrentPageNextButton() != null) {
            view.getCurrentPageNextButton().setTag(false);
            view.applyButtonSkin(view.getCurrentPageNextButton());
            if (menuPanel != null) {
                menuPanel.setPlayEnabled(false);
            }
        }
    }

    public void setActionButtonEnabled(boolean enabled) {
        if (view.getCurrentPageNextButton() != null) {
            view.getCurrentPageNextButton().setEnabled(enabled);
        }
    }

    /**
     * @param enabled
     *         是否启用/不启用
     */
    public void setProgressEnabled(boolean enabled) {
        view.getSeekBar().setEnabled(enabled);
    }

    public boolean isProgressEnabled() {
        return view.getSeekBar().isEnabled();
    }


    /**
     * Resets and restarts the shared lyric refresh handle, then records the "PlayingBar.lrc_show"
     * flag as true through the lyric controller.
     */
    private void showLyric() {
        LyricRefreshHandle.getInstance().reset();
        LyricRefreshHandle.getInstance().start();
        lyricController.putFlag("PlayingBar.lrc_show", true);
    }

    /**
     * Created on first use and bound to the current view. Later calls return the same instance.
     */
    private ProgressController getProgressController() {
        if (progressController == null) {
            progressController = new ProgressController(view);
        }
        return progressController;
    }

    public PlayModeHelper getPlayModeHelper() {
        if (playModeController == null) {
            playModeController = new PlayModeHelper();
        }
        return playModeController;
    }

    /**
     * Picks the phone controller only when the layout is phone and not pad, and the default
     * controller in every other case. The first choice is cached, so a later layout change does
     * not swap it.
     */
    public AvatarController getAvatarController() {
        if (avatarController == null) {
            if (UiFrameManager.getInstance().isPhoneLayout() && !UiFrameManager.getInstance().isPadLayout()) {
                avatarController = new PhoneAvatarController(view.getRootView(), view.getClickableLayout());
            } else {
                avatarController = new DefaultAvatarController(view.getRootView(), view.getClickableLayout());
            }
        }
        return avatarController;
    }

    public void onEventBackgroundThread(PlayBarEvent2 event) {
        if (!AudioEffectPreferences.getInstance().isAutoRotateIcon()) {
        }
    }

    public void onEventMainThread(MusicPkgRefreshEvent event) {
        refreshMusicPkg();
    }

    /**
     * Replies from the main thread. Code 297 gets the flag and the lyric data, code 304 gets the
     * flag alone, and other codes get no reply. hasData is false if either the lyric view or its
     * data is null.
     */
    public void onEventMainThread(PlayBarLyricEvent event) {
        FixLineLyricView view = this.view.getLyricView();
        LyricData lyricData = lyricController.getLyricData(view);
        boolean hasData = view != null && lyricData != null;
        switch (event.what) {
            case 297:
                event.reply(hasData, lyricData);
                break;
            case 304:
                event.reply(hasData);
                break;
        }
    }

    public void onEventMainThread(MusicFeesEvent event) {
        eventHandler.onEventMainThread(event);
    }

    /**
     * Pauses playback, then turns the panel's progress ratio into a duration. For example, a
     * 200000 ms song at ratio 0.3 gives 60000 ms. The current wrapper must be non-null and
     * activity set, as both are dereferenced before the fee flow starts with the wrapper's updated
     * play position.
     */
    public void onEventMainThread(MenuPanelFeesEvent event) {
        PlaybackServiceUtil.pause(40);
        long duration = (long) (PlaybackServiceUtil.getDuration() * event.getProgressRatio());
        KGMusicWrapper wrapper = PlaybackServiceUtil.getCurKGMusicWrapper();
        wrapper.setPlayPos(PlaybackServiceUtil.getPlayPos());
        MusicFeesLauncher.startFeesWithDuration(wrapper, activity.getMusicFeesDelegate(), event.getAction(), duration);
    }

    /**
     * When the song may be switched, the play button is cleared directly. Otherwise the selection
     * is recomputed from the special-radio state.
     */
    public void onEventMainThread(com.zaltatro.framework.specialradio.event.SwitchSongEvent event) {
        if (event.getCanSwitchSong()) {
            view.getPlayButton().setSelected(false);
        } else {
            updateSpecialRadioNextBtn();
        }
    }

    /**
     * Acts only when the ad is shown. A hidden-ad event leaves both buttons as they are.
     */
    public void onEventMainThread(com.zaltatro.framework.audioad.event.AudioAdStateEvent event) {
        if (event.isShown()) {
            com.zaltatro.framework.audioad.util.AudioAdUtils.setViewEnabled(view.getPlayButton(), true);
            com.zaltatro.framework.audioad.util.AudioAdUtils.setViewEnabled(view.getQueueButton(), true);
        }
    }

    /**
     * Code 8 turns run mode off and code 4 turns it on. Any other code is ignored.
     */
    public void onEventMainThread(RunControlEvent controlEvent) {
        switch (controlEvent.getWhat()) {
            case 8:
                view.updateRunMode(false);
                break;
            case 4:
                view.updateRunMode(true);
                break;
        }
    }

    /**
     * Runs on a background thread. It refreshes the share panel only once some PlayBarEvent has
     * created it.
     */
    public void onEventBackgroundThread(ShareSongEvent event) {
        if (sharePanel != null) {
            sharePanel.refresh();
        }
    }

    /**
     * The share panel is created and handed to the host once, on the first show. An empty message
     * leaves the previous one in place. Hiding does nothing if the panel was never created.
     */
    public void onEventMainThread(PlayBarEvent event) {
        if (event.show) {
            if (sharePanel == null) {
                sharePanel = new SharePlayingBar(context);
                host.setSharePlayingBar(sharePanel);
            }
            if (!TextUtils.isEmpty(event.message)) {
                sharePanel.setMessage(event.message);
            }
            sharePanel.show();
            sharePanel.refreshPanel();
        } else {
            if (sharePanel != null) {
                sharePanel.hide();
            }
        }
    }

    /**
     * Reads the position that the event handler tracks from the seek bar. When seek is true it
     * also passes that position to seekPlayback.
     */
    public long syncPosition(boolean seek) {
        long position = eventHandler.getProgress();
        if (seek) {
            seekPlayback(position);
        }
        return position;
    }

    /**
     * Moves the lyric only in two cases: the player panel is hidden while the service is
     * initialized and playing, or a net song is still downloading. stateProvider must be set,
     * since the first test reads it.
     */
    public void seekPlayback(long position) {
        if ((!stateProvider.isPanelVisible() && PlaybackServiceUtil.isInitialized() && PlaybackServiceUtil.isPlaying()) ||
                (PlaybackServiceUtil.isNetPlay() && !PlaybackServiceUtil.isDownloadFinish())) {
            lyricController.seekTo(position);
        }
    }


    void resetSeekState() {
        eventHandler.resetProgress();
    }

    public void refreshSharePanel() {
        if (sharePanel != null) {
            sharePanel.pause();
        }
    }

    /**
     * Zeroes and disables the seek bar and both progress backgrounds. It then refreshes the play
     * button and runs the stop path with a forced notification reset.
     */
    public void resetProgress() {
        view.getSeekBar().setEnabled(false);
        view.getSeekBar().setProgress(0);
        view.getSeekBar().setSecondaryProgress(0);
        view.getProgressButtonBg().setFraction(0.0F);
        updateProgressFraction(0.0F);
        refreshPlayButton();
        onPlaybackStopped(true);
    }

    /**
     * Moves to state 0 and progress mode 0, and shows the app name and slogan strings with the
     * default avatar. It also hides buffering, resets the notification only when forceReset is
     * true, and posts a PlayerStopEvent for other screens.
     */
    public void onPlaybackStopped(boolean forceReset) {
        playState = 0;
        getProgressController().setMode(0);
        view.getUnicomView().setVisibility(View.GONE);
        updateTitleAndArtist(0,
                resources.getString(com.qq.e.R.string.app_name),
                resources.getString(com.zaltatro.common.R.string.kugou_short_slogan));
        resetAvatarToDefault();
        hideBuffering();
        resetNotification(forceReset);
        EventBus.getDefault().post(new com.zaltatro.android.app.player.domain.func.data.PlayerStopEvent());
    }

    /**
     * The notification is reset only on request. The listener's playing-state callback, whose
     * default calls onIdle, runs in both cases.
     */
    private void resetNotification(boolean forceReset) {
        if (forceReset) {
            PlaybackServiceUtil.resetNotification();
        }
        if (listener != null) {
            listener.onPlayingStateChanged();
        }
    }

    public void playSong(String url) {
        playUrl(url, true);
    }

    /**
     * Goes on only when the bar is in radio state and the play mode helper is marked updating.
     * Otherwise the URL is dropped. If kuqun playback is not active, the URL from KuqunManager
     * replaces the one passed in. The updating mark is cleared before the lyric controller loads
     * the URL.
     */
    public void playUrl(String url, boolean disableCache) {
        if (!(isRadioState() && getPlayModeHelper().isUpdating())) {
            return;
        }
        if (PlaybackServiceUtil.isKuqunPlaying() == false && isRadioState()) {
            url = com.zaltatro.android.kuqun.KuqunManager.getInstance().getUrl();
        }
        getPlayModeHelper().setUpdating(false);
        lyricController.setData(url, disableCache);
    }

    /**
     * With clear set, a default image is applied to both avatars only in radio state. Otherwise
     * avatars are disabled and the helper is marked updating, and in both cases a fresh avatar is
     * requested. Without clear, only radio state does anything: it disables avatars, blanks the
     * display text and resets the playing state.
     */
    void updateAvatar(boolean clear, boolean forceReload, Drawable defaultImage) {
        if (clear) {
            if (defaultImage == null || !isRadioState()) {
                getPlayModeHelper().setUpdating(true);
                AvatarProtocolManager.getInstance().setAvatarEnabled(false);
            } else {
                view.getAvatarView().setImage(defaultImage, false);
                view.getSecondAvatarView().setImage(defaultImage, false);
                if (forceReload) {
                    onAvatarUpdated(0.0F);
                }
                AvatarProtocolManager.getInstance().setAvatarEnabled(true);
            }
            AvatarProtocolManager.getInstance().requestAvatar();
        } else {
            if (isRadioState()) {
                AvatarProtocolManager.getInstance().setAvatarEnabled(false);
                getPlayModeHelper().setUpdating(true);
                getPlayModeHelper().setDisplayText("");

                refreshPlayingState();
            }
        }
    }

    /**
     * Marks the helper updating and shows the default avatar. It asks for a new avatar only if
     * none is ready, and in every case hides the avatar display flag.
     */
    private void refreshPlayingState() {
        getPlayModeHelper().setUpdating(true);
        resetAvatarToDefault();

        if (!getPlayModeHelper().isAvatarReady()) {
            AvatarProtocolManager.getInstance().requestAvatar();
        }
        getPlayModeHelper().setAvatarVisible(false);
    }

    public void loadAlbumImage(String url, boolean force, boolean notify) {
        lyricController.loadAlbumImage(url, force, notify);
    }

    /**
     * Applies defaultImage only when clear is set and an image is given. post controls whether
     * PlayBarEvent2 code 308 goes out before the avatar request. Any other case falls back to the
     * default avatar.
     */
    void updateAvatarAndPost(boolean clear, boolean clearAvatar, boolean post, Drawable defaultImage) {
        if (clear && defaultImage != null) {
            view.getAvatarView().setImage(defaultImage, false);
            view.getSecondAvatarView().setImage(defaultImage, false);
            if (clearAvatar) {
                onAvatarUpdated(0.0F);
            }
            if (post) {
                EventBus.getDefault().post(new PlayBarEvent2(308, null));
            }
            AvatarProtocolManager.getInstance().requestAvatar();
        } else {
            resetAvatarToDefault();
        }
    }

    /**
     * Both avatar views get the skin's default drawable. An OutOfMemoryError while loading it is
     * swallowed, leaving whatever images were there and the flag unchanged.
     */
    public void resetAvatarToDefault() {
        try {
            if (DebugLog.debug) {
                DebugLog.logDebug("dev-avatarChange", "updateAlbumImageToDefault: ");
            }
            view.getAvatarView().setImage(SkinManager2.getInstance().getDrawable(
                    "skin_kg_playing_bar_default_avatar", com.zaltatro.android.remix.R.drawable.skin_kg_playing_bar_default_avatar
            ), true);
            view.getSecondAvatarView().setImage(SkinManager2.getInstance().getDrawable(
                    "skin_kg_playing_bar_default_avatar", com.zaltatro.android.remix.R.drawable.skin_kg_playing_bar_default_avatar
            ), true);
            defaultAvatarShown = false;
        } catch (OutOfMemoryError ignored) {
        }

    }

    /**
     * Decodes the file at the square album size. A null or invalid bitmap is only logged and is
     * still handed to both avatar views. PlayBarEvent2 code 308 is posted afterwards in every
     * case.
     */
    public void updateAlbumImage(String bitmapPath) {
        int w = resources.getDimensionPixelSize(com.zaltatro.common.R.dimen.playing_bar_album_size);
        int h = resources.getDimensionPixelSize(com.zaltatro.common.R.dimen.playing_bar_album_size);
        if (DebugLog.debug) {
            DebugLog.logInfo("dev-avatarChange", "updateAlbumImage: bitmapPath=" + bitmapPath);
        }
        Bitmap bitmap = BitmapUtils.decodeBitmap(bitmapPath, w, h, false);
        if (bitmap == null || !BitmapUtils.isValid(bitmap)) {
            if (DebugLog.debug) {
                DebugLog.logWarn("torahlog errorlog", "加载图片oom w h " + w + " " + h);
            }
        }
        if (DebugLog.debug) {
            DebugLog.logInfo("tst_dev8", "ao #set playbar img: " + bitmapPath);
        }
        view.getAvatarView().setImage(bitmap, false);
        view.getSecondAvatarView().setImage(bitmap, false);
        onAvatarUpdated(0.0F);

        EventBus.getDefault().post(new PlayBarEvent2(308, null));
    }
    /**
     * Written only by updatePageState. It is read by isPageResume and isActive.
     */
    private boolean pageResumed;

    /**
     * Does nothing unless the service is initialized and kuqun is not playing. It moves to state 1
     * and mode 1 and hides the play and queue buttons. The seek bar is enabled at once only when
     * noWaitLyric is set.
     */
    public void startPlayback(boolean force, boolean noWaitLyric) {
        if (PlaybackServiceUtil.isInitialized() && !(PlaybackServiceUtil.isKuqunPlaying())) {
            playState = 1;
            onAdStateChanged(true);
            view.setEnabledTouch(true);
            getProgressController().setMode(1);
            view.getPlayButton().setVisibility(View.GONE);
            view.getQueueButton().setVisibility(View.GONE);
            if (noWaitLyric) {
                view.getSeekBar().setEnabled(true);
            }
            // The getUnicomView() check runs on the io scheduler and the result is applied on the
            // main thread. The view is shown only when (noWaitLyric or a net song) holds and both
            // availability checks pass. Errors are only printed.
            subscription = Observable.just(noWaitLyric)
                    .subscribeOn(Schedulers.io())
                    .map(new Func1<Object, Boolean>() {
                        @Override
                        public Boolean call(Object aBoolean) {
                            return ((boolean) aBoolean || PlaybackServiceUtil.isNetSong())
                                    && UnicomFlowHelper.isUnicomFlowAvailable()
                                    && BusinessUtil.isAvailable();
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean aBoolean) {
                                view.getUnicomView().setVisibility(aBoolean ? View.VISIBLE : View.GONE);
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            throwable.printStackTrace();
                        }
                    });

            onPlaybackStarted(force);
        }
    }


    /**
     * With force set, the title is re-read from the service. Any pending lyric refresh is
     * cancelled, and the menu, listener and menu panel are reset. playerMenu must be set, as it is
     * dereferenced without a check.
     */
    private void onPlaybackStarted(boolean force) {
        if (force) {
            updateTitleWithName(PlaybackServiceUtil.getCurrentSongId(), PlaybackServiceUtil.getDisplayName());
        }
        cancelRefresh();
        refreshPlayingViews();
        getPlayModeHelper().setDisplayText("");
        playerMenu.reset();
        if (listener != null) {
            listener.onFinish();
        }
        if (menuPanel != null) {
            menuPanel.reset();
        }
    }

    /**
     * While an audio ad is current, the ad text and mark are shown, the listen mode is made
     * visible and the ad entry in the player menu is hidden. When the service reports controls
     * disabled, the play and queue buttons are dimmed to half alpha and disabled. With no ad, both
     * buttons return to full alpha and enabled state, and the special-radio selection is
     * recomputed.
     */
    public void refreshAudioAd() {
        refreshMusicPkg();
        SimpleAudioAdInfo currentAudioAdInfo = com.zaltatro.framework.audioad.util.AudioAdUtils.getCurrentAudioAdInfo();
        if (currentAudioAdInfo != null) {
            view.getAdTextView().setShowAdMark(currentAudioAdInfo.isShowAdMark());
            view.getAdTextView().setAdText(currentAudioAdInfo.getAdTitle());
            if (PlaybackServiceUtil.isAudioAdControlDisabled()) {
                view.getPlayButton().setAlpha(0.5f);
                view.getPlayButton().setEnabled(false);
                view.getPlayButton().setSelected(false);

                view.getQueueButton().setAlpha(0.5f);
                view.getQueueButton().setEnabled(false);
            }
            view.setListenModeVisibility(true);
            playerMenu.setAdVisible(false);
            onAdStateChanged(false);
            if (isPageResume()) {
                // 仅在前台界面处理
                AudioAdStatisticsUtils.sendTrackingStatistics(currentAudioAdInfo.getTrackingEntity(), "minicover");
            }
        } else {
            view.getPlayButton().setAlpha(1.0f);
            view.getPlayButton().setEnabled(true);

            view.getQueueButton().setAlpha(1.0f);
            view.getQueueButton().setEnabled(true);

            view.setListenModeVisibility(false);
            onAdStateChanged(true);
            updateSpecialRadioNextBtn();
        }
    }


    /**
     * 加播行下一首按钮显示
     */
    public void updateSpecialRadioNextBtn() {
        // Left alone while an ad plays, so the ad branch of refreshAudioAd keeps control of the
        // button.
        if (PlaybackServiceUtil.isAudioAdPlaying()) {
            return;
        }
        if (DebugLog.debug) {
            DebugLog.logVerbose("bar updateSpecialRadioNextBtn", "isPlaySpecialRadio:" +
                    PlaybackServiceUtil.isPlaySpecialRadio()
                    + ",canSwitchSong:" + RadioUiHelper.isForbiddenPlayback());
        }
        // The play button is selected only when a special radio plays and playback is not
        // forbidden. Every other case clears it.
        if (PlaybackServiceUtil.isPlaySpecialRadio()) {
            if (RadioUiHelper.isForbiddenPlayback()) {
                view.getPlayButton().setSelected(false);
            } else {
                view.getPlayButton().setSelected(true);
            }
        } else {
            view.getPlayButton().setSelected(false);
        }
    }

    /**
     * A blank name shows the app name and slogan strings at once. Otherwise the split runs on the
     * io scheduler and its result is applied on the main thread, so the title changes after this
     * call returns. The second element of the split becomes the name and the first the artist.
     */
    public void updateTitleWithName(final long id, final String name) {
        if (StringUtils.isBlank(name)) {
            updateTitleAndArtist(id, resources.getString(com.qq.e.R.string.app_name),
                    resources.getString(com.zaltatro.common.R.string.kugou_short_slogan));
        } else {
            Observable.just(name)
                    .subscribeOn(Schedulers.io())
                    .map(new Func1<String, String[]>() {
                        @Override
                        public String[] call(String s) {
                            return lyricController.splitName(s);
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<String[]>() {
                        @Override
                        public void call(String[] strings) {
                            updateTitleAndArtist(id, strings[1], strings[0]);
                        }
                    });

        }
    }

    public void refreshLyricView() {
        view.logQueueSize();
    }

    public void onPlayingChanged(boolean exitWithService) {
    }

    public void updateHashAndName() {
        view.updateHashStatus(PlaybackServiceUtil.getHashvalue(), PlaybackServiceUtil.getCurrentSongId());
    }

    public void bindFlutterView(Size size) {
        view.onChangeParams(size);
    }

    public void onProgressChanged(long position) {
        view.updateSong(position);
    }

    public void onMusicWrapperChanged(KGMusicWrapper wrapper) {
    }

    /**
     * Builds two strings. For "Song" and "Band", title is "Song-Band" and displayText is "Song  -
     * Band", with the suffix span covering indices 5 to 13. A null artist gives "Song-" and "Song
     * -  ". An empty name gives title "Band" and puts suffixStart at 1. A null name is treated as
     * empty.
     */
    public void updateTitleAndArtist(long id, String name, String artistName) {
        if (name == null)
            name = "";
        String title = "";
        if (TextUtils.isEmpty(name)) {
            title = artistName != null ? artistName : "";
        } else {
            if (artistName != null) {
                title = name;
                title = title + "-" + artistName;
            } else {
                title = name + "-";
            }
        }
        displayText = name + "  -  " + (artistName != null ? artistName : "");
        suffixStart = name.length() + 1;
        suffixEnd = displayText.length();

        nameStart = 0;
        nameEnd = name.length();
        SpannableStringBuilder spanDisplayText = new SpannableStringBuilder(displayText);

        spanDisplayText.setSpan(new SuffixAlphaSpan(0x99),
                suffixStart,
                suffixEnd,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The plain title serves only as the accessibility description of both avatars. The styled
        // text goes to titleView when that view exists.
        view.getAvatarView().setContentDescription(title);
        view.getSecondAvatarView().setContentDescription(title);
        if (titleView != null) {
            titleView.setText(spanDisplayText);
            titleView.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.PLAYINGBAR_PRIMARY_TEXT));
        }

        // After the bar changes, the current song's display info is refreshed, provided both the
        // wrapper and its song exist.
        KGMusicWrapper radioMusicWrapper = PlaybackServiceUtil.getCurKGMusicWrapper();
        if (radioMusicWrapper != null) {
            KGMusic kgMusic = radioMusicWrapper.getKGMusic();
            if (kgMusic != null) {
                kgMusic.updateDisplayInfo();
            }
        }
    }

    public void onPlayingAvatarChanged() {

    }

    public void cancelRefresh() {
        lyricController.cancelRefresh();
    }

    /**
     * Hiding buffering also refreshes the play button, so it reflects the real playing state once
     * buffering ends.
     */
    void toggleBuffering(boolean visible) {
        if (visible) {
            showBuffering();
        } else {
            hideBuffering();
            refreshPlayButton();
        }
    }

    /**
     * Switches the current page view in and the next button out, but only when the page view is
     * currently GONE. The environment and share panel are told about buffering in every case.
     */
    public void showBuffering() {
        if (view.getCurrentPageView() != null && view.getCurrentPageView().getVisibility() == View.GONE) {
            view.getCurrentPageView().setVisibility(View.VISIBLE);
            if (DebugLog.debug) {
                DebugLog.logInfo("dbg_playBar", "showBufferingView....");
            }

            if (view.getCurrentPageNextButton() != null) {
                view.getCurrentPageNextButton().setVisibility(View.GONE);
            }
        }

        // buffering
        setEnvBuffering(true);
    }

    /**
     * The mirror of showBuffering. It acts only when the page view is VISIBLE, then always clears
     * the buffering flag.
     */
    public void hideBuffering() {
        if (view.getCurrentPageView() != null && view.getCurrentPageView().getVisibility() == View.VISIBLE) {
            view.getCurrentPageView().setVisibility(View.GONE);
            if (DebugLog.debug) {
                DebugLog.logInfo("dbg_playBar", "hideBufferingView....");
            }

            if (view.getCurrentPageNextButton() != null) {
                view.getCurrentPageNextButton().setVisibility(View.VISIBLE);
            }
        }

        // buffering
        setEnvBuffering(false);
    }

    /**
     * The global environment flag is written only when playState is not 2. The share panel
     * receives the flag in either case.
     */
    private void setEnvBuffering(boolean buffering) {
        if (!isBufferingState()) {
            EnvManager.setBuffering(buffering);
        }
        if (sharePanel != null) {
            sharePanel.setBuffering(buffering);
        }
    }

    /**
     * The service's buffering state is read before showBuffering runs. When that state is true the
     * environment flag is set directly, which also covers state 2, where setEnvBuffering skips it.
     */
    public void onlyShowBuffering() {
        view.getUnicomView().setVisibility(View.GONE);
        boolean bufferFromPlay = PlaybackServiceUtil.isBuffering();
        showBuffering();
        if (bufferFromPlay){
            EnvManager.setBuffering(true);
        }
    }

    public void onBufferingDone() {
        view.getUnicomView().setVisibility(View.GONE);
        hideBuffering();
    }

    public void refreshPlayButton() {
        // The button offers play when the service is not initialized or nothing plays. It offers
        // pause while the service plays or the FM player plays or buffers.
        if (!PlaybackServiceUtil.isInitialized()) {
            updatePlayButton(true);
        } else if (PlaybackServiceUtil.isPlaying() || KGFmPlaybackServiceUtil.isKGFmPlaying() ||
                KGFmPlaybackServiceUtil.isKGFmBuffering()) {
            updatePlayButton(false);
        } else {
            updatePlayButton(true);
        }
        //有声读物
        AudioBookRefresher.refresh();
        // Every refresh closes an open menu panel, so callers of refreshPlayButton also close it.
        dismissMenu();
    }

    public void dismissMenu() {
        if (menuPanel != null) {
            if (menuPanel.isShowing()) {
                menuPanel.dismiss();
            }
        }
    }

    /**
     * play=true means the button offers play (tag false). It is then disabled while kuqun plays
     * with a live member status. play=false offers pause (tag true) and is always enabled. Any
     * failure is logged and not thrown, so callers continue.
     */
    public void updatePlayButton(boolean play) {
        try {
            if (view.getCurrentPageNextButton() != null) {
                if (play) {
                    boolean isKuqunPlayingWithOutBuffering = PlaybackServiceUtil.isKuqunPlaying() && (PlaybackServiceUtil
                            .getKuqunMemberNewLiveStatus());
                    view.getCurrentPageNextButton().setEnabled(!isKuqunPlayingWithOutBuffering);
                    view.getCurrentPageNextButton().setContentDescription(resources.getString(com.zaltatro.android.remix.R.string.cq));
                    view.getCurrentPageNextButton().setTag(false);
                } else {
                    view.getCurrentPageNextButton().setEnabled(true);
                    view.getCurrentPageNextButton().setContentDescription(resources.getString(com.zaltatro.common.R.string.accessibility_pause));
                    view.getCurrentPageNextButton().setTag(true);
                }
                view.applyButtonSkin(view.getCurrentPageNextButton());
            }
            notifyPlayState(play);
            if (menuPanel != null) {
                // The menu panel's play state is the opposite of the button: it is enabled while
                // playing.
                menuPanel.setPlayEnabled(!play);
            }
            onPlayStateSync(play);
        } catch (Throwable e) {
            DebugLog.logError(e);
            GpsHelper.logError("torahlog fatal", e);
        }
    }

    /**
     * Offering play posts code 304. Offering pause posts code 306 only when a navigation bar has
     * height and the state provider reports radio. The share panel always gets the state.
     */
    private void notifyPlayState(boolean play) {
        if (play) {
            EventBus.getDefault().post(new PlayBarEvent2(304, null));
        } else if (DisplayUtils.getNavigationBarHeight(context) > 0) {
            if(stateProvider != null && stateProvider.isPlayingRadio()) {
                EventBus.getDefault().post(new PlayBarEvent2(306, null));
            }
        }
        if (sharePanel != null) {
            sharePanel.setPlayState(play);
        }
    }

    public void refreshUnicomView() {
        if (PlaybackServiceUtil.isInitialized()) {
            if ((PlaybackServiceUtil.isNetPlay() && PlaybackServiceUtil.getCurrentPosition() >= 0) ||
                    (!PlaybackServiceUtil.isNetPlay() && PlaybackServiceUtil.getDuration() > 0) || (isBufferingState())) {
                PlaybackServiceUtil.isPlayChannelMusic();
            }
        }
    }

    private void onPlayStateSync(boolean started) {
    }

    /**
     * getUnicomView() follows the same three checks that isUnicomNetSong combines.
     */
    public void onPlayStatusChanged() {
        setUnicomViewVisible(isUnicomNetSong());
    }

    public boolean isUnicomNetSong(){
        return UnicomFlowHelper.isUnicomFlowAvailable()
                && PlaybackServiceUtil.isNetSong()
                && BusinessUtil.isAvailable();
    }
    public void setUnicomViewVisible(boolean unicomVisible) {
        view.getUnicomView().setVisibility(unicomVisible ?
                View.VISIBLE : View.GONE);
    }

    /**
     * Runs the skin-dependent steps again in order: colour registration, play button, lyric
     * colour, cover, event handler skin, and finally the title span rebuilt from the stored
     * offsets.
     */
    public void onSkinChanged() {
        SkinManager2.getInstance().registerColor("skin_playing_bar_progress", com.zaltatro.android.remix.R.color.skin_playing_bar_progress);
        refreshPlayButton();
        view.updateLyricColor(PlaybackServiceUtil.getCurKGMusicWrapper() == null);
        if (view.getRightLayout() != null) {
            // The navigation bar height comes from the right layout's measured height, which is 0
            // before that layout has been measured. MyMusicChangedEvent tells listeners to pick it
            // up.
            final int navigationHeight = view.getRightLayout().getMeasuredHeight();
            DeviceUtil.setNavBarHeight(navigationHeight);
            EventBus.getDefault().post(new MyMusicChangedEvent());
        }
        view.applySkinCover();
        eventHandler.refreshSkin();
        // 修改当前播放界面的主/副标题样式
        SpannableStringBuilder spanDisplayText = new SpannableStringBuilder(displayText != null ? displayText : "");
        spanDisplayText.setSpan(new SuffixAlphaSpan(0x99),
                suffixStart,
                suffixEnd,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (titleView != null) {
            titleView.setText(spanDisplayText);
            titleView.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.PLAYINGBAR_PRIMARY_TEXT));
        }
        if (view.getCurrentPageNextButton() != null) {
            view.applyButtonSkin(view.getCurrentPageNextButton(), view.getPlayButton(), view.getQueueButton());
        }
        view.getProgressButtonBg().updateSkin();
    }

    /**
     * Created on first use. The same instance is returned afterwards, so its listeners keep
     * working on this presenter.
     */
    public PlayingBarLifecycle getLifecycleHelper() {
        if (lifecycleHelper == null) {
            lifecycleHelper = new PlayingBarLifecycle();
        }
        return lifecycleHelper;
    }


    public View getAnchorView() {
        return view.getRootView();
    }

    @Override
    public View getPlayingBarView() {
        return getAnchorView();
    }

    public View getCoverView() {
        return view.getCoverImage();
    }

    /** This bar shows no play-mode button. */
    @Override
    public PlayModeView getPlayModeView() {
        return null;
    }

    /** This bar holds no play-mode button. */
    @Override
    public View getPlayModeContainer() {
        return null;
    }

    /**
     * Returns 20 in every case, whatever the listen and horn panels show.
     */
    public int getBottomHeight() {
        int absoluteHeight = 20;
        if(view.getListenPanel() != null) {
            view.getListenPanel().getVisibility();
        }
        if(view.getOnlineHornPanel() != null) {
            view.getOnlineHornPanel().getVisibility();
        }
        return absoluteHeight;
    }

    public ImageButton getPlayButton() {
        return view.getCurrentPageNextButton();
    }

    public KGMiniPlayingBarPlayBtnProgressBg getProgressBg() {
        return view.getProgressButtonBg();
    }

    public void setSecondaryProgress2(int secondaryProgress2) {
        this.view.getSeekBar().setSecondaryProgress(secondaryProgress2);
    }

    /**
     * Takes per-mille progress on the same 0 to 1000 scale as the seek bar. For example, 500 sets
     * the seek bar to 500 and both fractions to 0.5.
     */
    public void setProgress2(int progress2) {
        this.view.getSeekBar().setProgress(progress2);
        this.view.getProgressButtonBg().setFraction(progress2 / 1000f);
        updateProgressFraction(progress2 / 1000f);
    }

    public void setClimaxPoint(int percentage) {
        this.view.getSeekBar().setClimaxPointPosPercentage(percentage);
    }

    public int getPlayState() {
        return playState;
    }

    /**
     * Never true from the assignments shown here (0 and 1), only if playState receives 2 from
     * elsewhere.
     */
    public boolean isBufferingState() {
        return getPlayState() == 2;
    }

    public boolean isRadioState() {
        return getPlayState() == 3;
    }

    public void setDefaultMessage(String defaultMessage) {
        this.view.getLyricView().setDefaultMsg(defaultMessage);
    }

    public void clearLyric() {
        this.view.switchLyricVisibility(false);
        LyricManager.getInstance().clear();
    }

    public void setLyricVisible(boolean visible) {
        this.view.switchLyricVisibility(visible);
    }

    /**
     * Acts only while the lyric view has no lyric. It registers the view with LyricManager, then
     * broadcasts the sync request 500 ms later from the view's handler.
     */
    public void requestLyricSync() {
        if (!this.view.getLyricView().hasLyric()) {
            LyricManager.getInstance().addLyricView(this.view.getLyricView());
            this.view.getLyricView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.music.SYNC_LYRIC_DATA"));
                }
            }, 500);
        }
    }
    /**
     * Also acts only while no lyric is shown. It tags the change request with source value 2.
     */
    public void requestLyricChange() {
        if (!this.view.getLyricView().hasLyric()) {
            Intent basicIntent = new Intent("com.zaltatro.android.music.musicservicecommand.change_lyr");
            basicIntent.putExtra("source_apm_lyric_load", 2);
            BroadcastHelper.sendBroadcast(basicIntent);
        }
    }

    /**
     * Stops lifecycle work and event delivery first, then releases the helpers and the pending
     * check. LyricManager is a shared instance, so its lyrics and this view's registration are
     * dropped only when the main activity is no longer alive.
     */
    public void release() {
        getLifecycleHelper().onStop();
        EventBus.getDefault().unregister(this);
        lyricController.release();
        if (floatingDelegate != null) {
            floatingDelegate.release();
        }
        eventHandler.release();
        if(subscription != null) {
            subscription.unsubscribe();
        }
        if (!com.zaltatro.common.base.FragmentLauncher.isMainActivityAlive()) {
            if (this.avatarController instanceof DefaultAvatarController) {
                ((DefaultAvatarController) this.avatarController).releaseResources();
            }
            LyricManager.getInstance().clear();
            if (view.getLyricView() != null) {
                LyricManager.getInstance().removeLyricView(view.getLyricView());
            }
        }
    }

    /**
     * Resume and radio-mode changes pass their own flag to updatePageState, while suspend and stop
     * pass the inverse, so each callback keeps pageResumed in step with the avatar controller.
     */
    @Override
    public void onPageResume(boolean resume) {
        getAvatarController().onPageResume(resume);
        updatePageState(resume);
    }

    @Override
    public void onPageSuspend(boolean suspend) {
        getAvatarController().onPageSuspend(suspend);
        updatePageState(!suspend);
    }

    public void updateRadioMode(boolean mode) {
        getAvatarController().onRadioModeChanged(mode);
        updatePageState(mode);
    }

    @Override
    public void onPageStop(boolean stop) {
        getAvatarController().onPageStop(stop);
        updatePageState(!stop);
    }

    private void updatePageState(boolean resume) {
        // The flag passed becomes pageResumed: resume and a radio mode change pass their own,
        // suspend and stop the opposite of theirs. isPageResume then reads that value.
        pageResumed = resume;
        // A resume reports the ad cover statistic if an ad is playing. Any other state clears the
        // horn by passing null.
        if(resume) {
            checkPlayChannel();
        } else {
            onHornChanged(null);
        }
    }

    /**
     * Reports the "minicover" statistic only while an audio ad plays.
     */
    public void checkPlayChannel() {
        if(PlaybackServiceUtil.isAudioAdPlaying()) {
            AdReportUtils.sendCoverStatistics("minicover");
        }
    }

    @Override
    public boolean isDisplayed() {
        return getAvatarController().isDisplayed();
    }

    @Override
    public void onVisibilityChanged(boolean displayed) {
        getAvatarController().onVisibilityChanged(displayed);
    }

    @Override
    public void animateQueue() {
        if(this.view != null) {
            this.view.animateQueueButton();
        }
    }

    /**
     * Falls back to the origin {0, 0} when no view exists.
     */
    @Override
    public int[] getLocationOnScreen() {
        if(this.view != null) {
            return this.view.getLocationOnScreen();
        }
        return new int[]{0, 0};
    }

    private void onAdStateChanged(boolean enabled) {

    }

    public void refreshMusicPkg() {
    }

    public void onAvatarUpdated(float progress) {
    }

    public void onHornChanged(FaneRewardHorn hornInfo) {

    }

    public void onEventMainThread(MenuPanelStateEvent event) {
    }

    public void onEventMainThread(MusicPkgStateEvent event) {
    }

    public void onPlayingStateChanged() {
    }

    public void refreshPlayingViews() {
    }

    public boolean isExpanded() {
        return false;
    }


    // The members below are the ones the main screen (MediaActivity) drives the bar through.
    private boolean barEnabled = true;
    private boolean idle = true;
    private boolean fmReady;
    private boolean kuqunShown;
    private boolean playingBarVisible = true;
    /**
     * Set by syncState even while the bar is hidden.
     */
    private int displayState = View.VISIBLE;
    /**
     * A value above 0 overrides the wrapper's mix id in refreshLoveState.
     */
    private long mixSongId;
    private com.zaltatro.android.app.additionalui.minibar.MiniBarLayer queuePanel;
    private LiveController liveController;
    private KuqunHolder kuqunHolder;

    /**
     * Keeps the flag and enables or disables both the play button and the page action button
     * together.
     */
    public void setBarEnabled(boolean enabled) {
        barEnabled = enabled;
        setPlayButtonEnabled(enabled);
        setActionButtonEnabled(enabled);
    }

    public void refreshState() {
        refreshPlayButton();
        refreshUnicomView();
    }

    /**
     * The title update is asynchronous, while the button and position refreshes run now. The
     * position is read without seeking.
     */
    public void updateState() {
        updateTitleWithName(PlaybackServiceUtil.getCurrentSongId(), PlaybackServiceUtil.getDisplayName());
        refreshState();
        syncPosition(false);
    }

    /**
     * With no current song the default avatar is shown. Otherwise a new avatar is requested and
     * applied when it arrives.
     */
    public void refreshCover() {
        if (PlaybackServiceUtil.getCurKGMusicWrapper() == null) {
            resetAvatarToDefault();
        } else {
            AvatarProtocolManager.getInstance().requestAvatar();
        }
    }

    /**
     * An empty queue shows the app name and slogan with a disabled progress; otherwise the
     * progress is enabled and the unicom mark follows the playing channel song.
     */
    public void showEmptyState(boolean empty, boolean channelMusic) {
        // Here the lyric colour and the progress follow the empty flag directly, instead of the
        // service wrapper.
        view.updateLyricColor(empty);
        setProgressEnabled(!empty);
        if (empty) {
            updateTitleAndArtist(0,
                    resources.getString(com.qq.e.R.string.app_name),
                    resources.getString(com.zaltatro.common.R.string.kugou_short_slogan));
            resetAvatarToDefault();
            setUnicomViewVisible(false);
        } else {
            setUnicomViewVisible(channelMusic && isUnicomNetSong());
        }
    }

    /** The music info is the artist line shown after the display name. */
    public void setSongInfo(String musicInfo, String displayName) {
        updateTitleAndArtist(PlaybackServiceUtil.getCurrentSongId(), displayName, musicInfo);
    }

    public void updateSongName(int playType, String displayName) {
        updateTitleWithName(PlaybackServiceUtil.getCurrentSongId(), displayName);
    }

    public ProgressController getProgressPresenter() {
        return getProgressController();
    }

    public boolean isAdPlaying() {
        return PlaybackServiceUtil.isAudioAdPlaying();
    }

    /**
     * Marks the bar as playing and not idle, forces a title refresh through the start path, then
     * syncs the play button.
     */
    public void onPlayingStart() {
        playState = 1;
        idle = false;
        onPlaybackStarted(true);
        refreshPlayButton();
    }

    public boolean isRadioMode() {
        return isRadioState();
    }

    /** The bar is busy while it buffers. */
    public boolean isBusy() {
        // Also busy whenever the current page view is visible, which showBuffering brings about,
        // even if playState is not 2.
        return isBufferingState() || (view.getCurrentPageView() != null
                && view.getCurrentPageView().getVisibility() == View.VISIBLE);
    }

    /**
     * INVISIBLE keeps the bar's layout space, unlike setPlayingBarVisible, which uses GONE.
     */
    public void setVisibleState(boolean visible) {
        view.getRootView().setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /** Shows or hides the bar's content, but never while the current page has no playing bar. */
    public void updateVisibility(boolean visible) {
        if (playingBarVisible) {
            setVisibleState(visible);
        }
    }

    /**
     * GONE removes the bar from layout. The avatar controller is told through onVisibilityChanged,
     * and the flag gates later updateVisibility and syncState calls.
     */
    public void setPlayingBarVisible(boolean visible) {
        playingBarVisible = visible;
        view.getRootView().setVisibility(visible ? View.VISIBLE : View.GONE);
        onVisibilityChanged(visible);
    }

    public boolean isPlayingBarVisible() {
        return playingBarVisible;
    }

    @Override
    public void setVisible(boolean visible) {
        setPlayingBarVisible(visible);
    }

    @Override
    public void setVisibleAnimated(boolean visible) {
        // Behaves the same as setVisible: no animation runs here.
        setPlayingBarVisible(visible);
    }

    @Override
    public boolean isShowing() {
        return playingBarVisible;
    }

    /** A side menu over the pages covers the bar too, which then takes no touches. */
    @Override
    public void setMenuCovered(boolean covered) {
        setInteractive(!covered);
    }

    /** The display state of PlayerStateEvent: one of View's visibility values. */
    public void syncState(int state) {
        // The state is kept either way, but applied to the root view only while the bar is
        // visible.
        displayState = state;
        if (playingBarVisible) {
            view.getRootView().setVisibility(state);
        }
    }

    /**
     * The event itself is not read. Only the package and play button refreshes run.
     */
    public void onFeeStateChanged(MusicFeesEvent event) {
        refreshMusicPkg();
        refreshPlayButton();
    }

    public void onStateRefresh() {
        refreshAudioAd();
        refreshPlayButton();
    }

    /**
     * Stores the id and immediately re-applies the favourite state with it.
     */
    public void setMixSongId(long mixSongId) {
        this.mixSongId = mixSongId;
        refreshLoveState();
    }

    /** The like icon of the current song follows its favourite state. */
    public void refreshLoveState() {
        KGMusicWrapper wrapper = PlaybackServiceUtil.getCurKGMusicWrapper();
        if (wrapper != null) {
            // For example, a stored mixSongId of 0 falls back to the wrapper's own mix id, while
            // 42 is used as is. Nothing happens without a current song.
            view.updateHashStatus(wrapper.getHash(), mixSongId > 0 ? mixSongId : wrapper.getMixId());
        }
    }

    public void refreshQueueState() {
        // The queue button is enabled only while the queue holds at least one song.
        view.getQueueButton().setEnabled(PlaybackServiceUtil.getQueueSize() > 0);
    }

    /**
     * Refreshes the queue button, the song shown and the open queue panel, if one is set.
     */
    public void onQueueReloaded() {
        refreshQueueState();
        updateState();
        if (queuePanel != null) {
            queuePanel.refreshQueue();
        }
    }

    public void onQueueChanged(com.zaltatro.android.app.remixflutter.view.QueueChangeInfo changeInfo) {
        refreshQueueState();
        // Only change type 1 animates the queue button. A null change info refreshes the button
        // alone.
        if (changeInfo != null && changeInfo.type == 1) {
            animateQueue();
        }
    }

    /** Type 1 refreshes the song shown, type 2 its favourite state. */
    public void onRemixEvent(com.zaltatro.android.app.remixflutter.view.PlayingBarEvent event) {
        // Other event types are ignored.
        if (event.type == 1) {
            updateState();
        } else if (event.type == 2) {
            refreshLoveState();
        }
    }

    public void onBufferingStart() {
        onlyShowBuffering();
    }

    public void onNetworkChanged() {
        onPlayStatusChanged();
    }

    public boolean isFmMode() {
        return KGFmPlaybackServiceUtil.isCurrentUseKGFmPlayer();
    }

    public void refreshFmState() {
        refreshPlayButton();
        // The FM view refresh runs only while the FM player is in use. The play button refreshes
        // in any case.
        if (isFmMode()) {
            refreshFmView();
        }
    }

    /**
     * Until this is set true, refreshFmView does nothing.
     */
    public void setFmReady(boolean ready) {
        fmReady = ready;
    }

    public void refreshFmView() {
        // The current radio's cover loads without force or notify, and the play button refreshes
        // afterwards.
        if (!fmReady) {
            return;
        }
        RadioEntry entry = FmModule.getCurrentRadio();
        if (entry != null) {
            loadAlbumImage(entry.getCoverUrl(), false, false);
        }
        refreshPlayButton();
    }

    public void updateFmInfo(int playType, String audioName, String title) {
        // The title value goes into the artist slot of the bar and the audio name into the name
        // slot, with id 0.
        updateTitleAndArtist(0, audioName, title);
    }

    public void setLyricData(String imageUrl, boolean force, boolean notify) {
        loadAlbumImage(imageUrl, force, notify);
    }

    /** Idle: nothing plays, so the bar offers play. */
    public void setIdle(boolean idle) {
        this.idle = idle;
        // Going idle forces the play icon without asking the service. Leaving idle asks the
        // service through refreshPlayButton.
        if (idle) {
            updatePlayButton(true);
        } else {
            refreshPlayButton();
        }
    }

    public View getControlView() {
        return view.getPlayButton();
    }

    public void onControlEnabled() {
        setBarEnabled(true);
        refreshPlayButton();
    }

    public boolean isActive() {
        // True only when the last page callback resumed the page and the bar has not been hidden
        // with setPlayingBarVisible.
        return pageResumed && playingBarVisible;
    }

    public boolean isKuqunMode() {
        return PlaybackServiceUtil.isKuqunMode();
    }

    public boolean isKuqunShown() {
        return kuqunShown;
    }

    /**
     * Created on first use and kept, so clearKuqun resets the same holder that later checks read.
     */
    public KuqunHolder getKuqunHolder() {
        if (kuqunHolder == null) {
            kuqunHolder = new KuqunHolder();
        }
        return kuqunHolder;
    }

    public void loadKuqunCover(String url) {
        // Marks the play mode helper updating, so the resulting avatar request is treated as part
        // of a pending update.
        getPlayModeHelper().setUpdating(true);
        AvatarProtocolManager.getInstance().requestAvatar();
    }

    public void refreshKuqun() {
        // The flag follows the service's kuqun playback at the time of the call.
        kuqunShown = PlaybackServiceUtil.isKuqunPlaying();
        refreshPlayButton();
    }

    public void showKuqunTitle(String kuqunInfo, String displayName) {
        // Shows the kuqun info in the artist slot and marks kuqun as shown.
        kuqunShown = true;
        updateTitleAndArtist(0, displayName, kuqunInfo);
    }

    public void clearKuqun() {
        // Clears the flag, forgets the cover URL, marks the holder as needing an update and
        // restores the default avatar.
        kuqunShown = false;
        getKuqunHolder().setUrl(null);
        getKuqunHolder().setUpdated(false);
        resetAvatarToDefault();
    }

    public LiveController getLiveController() {
        if (liveController == null) {
            liveController = new LiveController();
        }
        return liveController;
    }

    public int[] getLocation() {
        return getLocationOnScreen();
    }

    /** Where the player opens from: the bar's place on the screen. */
    public int[] getQueuePosInfo() {
        return getLocationOnScreen();
    }

    public boolean isLyricVisible() {
        return view.getMenu().isLyricShown();
    }

    /** While a page loads the bar takes no touches. */
    public void setInteractive(boolean interactive) {
        view.setEnabledTouch(interactive);
    }

    /** The state of the kuqun live stream that the bar plays. */
    public static class LiveController {
        /**
         * Starts stopped. setPlaying(true) and setStopped(false) both clear it.
         */
        private boolean stopped = true;
        private String url;

        public void setPlaying(boolean playing) {
            stopped = !playing;
        }

        public void setStopped(boolean stopped) {
            this.stopped = stopped;
        }

        public boolean isStopped() {
            return stopped;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }

    /** The kuqun cover the bar shows: stale once the kuqun url moves on. */
    public static class KuqunHolder {
        private String url;
        private boolean updated;

        /**
         * True until setUpdated(true) is called. clearKuqun sets it back to false.
         */
        public boolean needsUpdate() {
            return !updated;
        }

        /**
         * A null URL from the service never counts as stale. For example, a held "a" against a
         * service "b" is stale, while a service "a" is not.
         */
        public boolean isStale() {
            String current = PlaybackServiceUtil.getKuqunUrl();
            return current != null && !current.equals(url);
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setUpdated(boolean updated) {
            this.updated = updated;
        }
    }

    /**
     * Non-static, so each instance works on the enclosing presenter's view and helpers.
     * getLifecycleHelper hands out one shared instance.
     */
    public class PlayingBarLifecycle {

        public void onStart() {

        }

        /**
         * Saves whether the lyric menu shows under the same key that restoreLyricState reads. The
         * bundle must be non-null.
         */
        public void onStart(Bundle bundle) {
            bundle.putBoolean("PlayingBar.lrc_show", view.getMenu().isLyricShown());
        }

        public void onStop() {
        }

        /** The host came back to the front: as onStart. */
        public void onEnter() {
            onStart();
        }

        /** The host left the front: as onStop. */
        public void onExit() {
            onStop();
        }

        public void onSaveInstanceState(Bundle outState) {
            onStart(outState);
        }

        public void onRestoreInstanceState(Bundle savedInstanceState) {
            restoreLyricState(savedInstanceState);
        }

        /**
         * Marks the avatar controller as resumed. All remaining steps run only if the root view's
         * tree observer is alive, so a dead observer skips the cover, kuqun, position and event
         * steps.
         */
        public void onResume() {
            final View rootView = getAnchorView();
            getAvatarController().setResumed(true);
            final ViewTreeObserver observer = rootView.getViewTreeObserver();
            if (observer != null && observer.isAlive()) {
                observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        // The listener only unregisters itself once the avatar has a measured
                        // width. Until then it runs on every layout pass.
                        if (view.getAvatarView().getMeasuredWidth() > 0 && observer.isAlive()) {
                            observer.removeGlobalOnLayoutListener(this);
                        }
                    }
                });

                // The FM cover reloads when the FM player is in use or the bar is in buffering
                // state, provided a current radio exists.
                if (KGFmPlaybackServiceUtil.isCurrentUseKGFmPlayer()
                        || isBufferingState()) {
                    RadioEntry currentEntry = FmModule
                            .getCurrentRadio();
                    if (currentEntry != null) {
                        if (DebugLog.debug) {
                            DebugLog.logInfo("dev-avatarChange", "onResume: refreshAlbumImage");
                        }
                        loadAlbumImage(currentEntry.getCoverUrl(), false, false);
                    }
                }

                if (PlaybackServiceUtil.isKuqunPlaying() || KuqunMemberHelper.isMember() || isRadioState()) {
                    // Marking the helper updating first is needed because playUrl returns early
                    // unless the helper is updating, and it also requires radio state.
                    getPlayModeHelper().setUpdating(true);
                    String playUrl = PlaybackServiceUtil.getKuqunUrl();
                    playUrl(playUrl, false);
                }

                if (stateProvider != null && stateProvider.isPlayingRadio()) {
                    lyricController.postRefresh(1000);
                }

                // Unlike updateState, the resume path seeks the lyric to the tracked position.
                syncPosition(true);
                checkPlayChannel();

                // The resume event goes out only when the top fragment is the main container.
                if (com.zaltatro.common.base.FragmentLauncher.getTopFragment() instanceof MainFragmentContainer) {
                    EventBus.getDefault().post(new PlayingBarResumeEvent());
                }
            }
        }

        public void onPause() {
            getAvatarController().setResumed(false);
        }

        /**
         * A saved true flag wins. Otherwise the stored preference decides, defaulting to false.
         * The lyric is shown in a posted runnable, so it runs after the current message. The title
         * refresh runs immediately and completes asynchronously.
         */
        public void restoreLyricState(Bundle savedInstanceState) {

            final boolean showLrc;
            if (savedInstanceState != null && savedInstanceState.getBoolean("PlayingBar.lrc_show")) {
                showLrc = true;
            } else {
                showLrc = AudioEffectPreferences.getInstance().readBoolean("PlayingBar.lrc_show", false);
            }

            new SafeHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (showLrc) {
                        showLyric();
                        LyricRefreshHandle.getInstance().refresh();
                    }
                }
            });

            updateTitleWithName(PlaybackServiceUtil.getCurrentSongId(), PlaybackServiceUtil.getDisplayName());
        }
    }

    /**
     * Listeners implement either the bar's own callbacks (onPlayingStateChanged, onVisibilityChanged,
     * onFinish) or the main screen's (onClose, onPlayerClick, onIdle); the bar calls its own, which
     * hand on to the main screen's.
     */
    public interface PlayingBarListener {
        default void onClose() {
        }

        default void onPlayerClick(boolean fromBar) {
        }

        default void onIdle() {
        }

        /**
         * By default a playing-state change is treated as going idle.
         */
        default void onPlayingStateChanged() {
            onIdle();
        }

        /** A tap on the bar's lyric opens the player; a double tap closes the bar. */
        default void onVisibilityChanged(boolean visible) {
            if (visible) {
                onPlayerClick(true);
            } else {
                onClose();
            }
        }

        /**
         * The only method without a default, so a lambda can implement the interface.
         */
        void onItemClick(View view, int position);

        /**
         * By default the end of a start sequence is also reported as idle.
         */
        default void onFinish() {
            onIdle();
        }
    }

    /**
     * Only getKuqunPlayer is required. isPanelVisible and isPlayingRadio fall back to the
     * expansion and playing-state hooks, and both fall back to false. seekPlayback,
     * notifyPlayState and onResume read them.
     */
    public interface PlayingBarStateProvider {

        default boolean isPlayerExpanded() {
            return false;
        }

        default boolean shouldShowPlayingState() {
            return false;
        }

        KuqunPlayer getKuqunPlayer(boolean indexOf);

        default boolean isPanelVisible() {
            return isPlayerExpanded();
        }

        default boolean isPlayingRadio() {
            return shouldShowPlayingState();
        }
    }
}
