package com.zaltatro.android.app.player;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.player.domain.PlayerDomainBase;
import com.zaltatro.android.app.player.domain.adplayback.PlayerAudioAdController;
import com.zaltatro.android.app.player.domain.func.equalizer.PlayerHornController;
import com.zaltatro.android.app.player.domain.func.equalizer.PlayerScrollableController;
import com.zaltatro.android.app.player.domain.func.equalizer.SvPlayerController;
import com.zaltatro.android.app.player.domain.func.view.CtrlFuncView;
import com.zaltatro.android.app.player.domain.func.view.PlayerDownloadButtonView;
import com.zaltatro.android.app.player.domain.fxavailablesongs.AvailableSongsHelper;
import com.zaltatro.android.app.player.domain.radio.PlayerRadioHelper;
import com.zaltatro.android.app.player.entity.AuthorFollowEntity;
import com.zaltatro.android.app.player.event.PlayerEventBus;
import com.zaltatro.android.app.player.settings.PlayerSettings;
import com.zaltatro.android.app.player.sv.PlayStateHolder;
import com.zaltatro.android.app.player.toppop.ShortVideoGuideForAnchorController;
import com.zaltatro.android.app.player.toppop.ShortVideoGuideForAnchorLayout;
import com.zaltatro.android.app.player.toppop.TopPopBannerPresenter;
import com.zaltatro.android.app.player.toppop.TopPopPanelController;
import com.zaltatro.android.app.player.toppop.TopPopViewHolder;
import com.zaltatro.android.app.player.toppop.comment_ad.CommentADForPlayPage;
import com.zaltatro.android.app.player.view.PlayerFloatingButtonLayout;
import com.zaltatro.android.lyric.LyricRefreshHandle;
import com.zaltatro.common.player.base.PlayMode;
import com.zaltatro.framework.lyric.LyricData;
import com.zaltatro.framework.lyric.LyricManager;
import com.zaltatro.framework.lyric4.BaseLyricView;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.notification.fav.FavSongHelper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The player screen's presenter. It holds the page's views through the PlayerViewProvider that the
 * player fragment hands it, reads the playing song from the playback service, and tells the
 * page's parts what happened through PlayerEvent on the player's EventBus.
 */
public class PlayerPresenter implements IPlayerPresenter {

    /** Keeps the run mode as the player's background style, so the running page counts as an ongoing run. */
    public static void saveRunMode() {
        com.zaltatro.android.app.player.settings.PlayerSettings.setCurrentStyle(
                com.zaltatro.android.app.player.sv.PlayStateHolder.BackgroundStyle.Run);
    }

    /** The name of the playing song (its track name), null without one. */
    public static String getCurSongName() {
        return com.zaltatro.framework.service.util.PlaybackServiceUtil.getTrackName();
    }

    private final PlayerViewProvider provider;
    private final BillFollowHelper billFollowHelper;
    private final PlayerRadioHelper radioHelper = new PlayerRadioHelper();
    private final List<PlayerDomainBase> parts = new ArrayList<>();
    private AvailableSongsHelper availableSongsHelper;
    private PlayerAudioAdController bottomHelper;
    private TopPopViewHolder qualityView;
    private TopPopBannerPresenter topPopList;
    private TopPopPanelController topPopPanel;
    private ShortVideoGuideForAnchorController guideController;
    private PlayerHornController hornController;
    private PlayerScrollableController scrollableController;
    private boolean mvEnabled;
    private boolean tipShown;
    private boolean adVisible;
    private String adInfo;
    private boolean mvPlaying;
    private boolean lyricEnabled = true;
    private CommentADForPlayPage.StatCmtData statCmtData;

    private Pair<Boolean, String> needTogglePair;
    private boolean followFailed;
    private boolean favorite;
    private boolean runMode;
    private boolean running;
    private boolean lyricMode;
    private boolean showLyric = true;
    private boolean accessible = true;
    private boolean pageShown;
    private String currentFile;
    private String lyricTitle;
    private String songName;
    private String singerName;
    private int lyricTopMargin;
    private List<AuthorFollowEntity> authors = new ArrayList<>();
    private PlayStateHolder.BackgroundStyle backgroundStyle;

    public PlayerPresenter(PlayerViewProvider provider) {
        this.provider = provider;
        this.billFollowHelper = new BillFollowHelper(provider.getContext());
    }

    private void post(int what, Object... arguments) {
        PlayerEventBus.post(new PlayerEvent((short) what, arguments));
    }

    // ---- lifecycle

    @Override
    public void onCreate() {
        if (provider.getFxSingerLayout() != null) {
            availableSongsHelper = new AvailableSongsHelper(provider.getFxSingerLayout());
        }
    }

    @Override
    public void onStart() {
        onCreate();
        PlayerEventBus.post(new LifecycleEvent(1));
    }

    @Override
    public void onFirstStart() {
        refreshCurrentSong();
        updatePlayState();
    }

    @Override
    public void onRestart() {
        refreshPageState();
    }

    @Override
    public void onResume() {
        for (PlayerDomainBase part : parts) {
            part.onResume();
        }
        PlayerEventBus.post(new LifecycleEvent(2));
    }

    @Override
    public void onResumeFinished() {
        updatePlayState();
    }

    @Override
    public void onPause() {
        for (PlayerDomainBase part : parts) {
            part.onPause();
        }
    }

    @Override
    public void onFragmentPause() {
        onPause();
    }

    @Override
    public void onPageShow() {
        pageShown = true;
        if (bottomHelper != null) {
            bottomHelper.onPageShown();
        }
    }

    @Override
    public void onPageHide() {
        pageShown = false;
        if (bottomHelper != null) {
            bottomHelper.onPageHidden();
        }
        PlayerEventBus.post(new LifecycleEvent(3));
    }

    @Override
    public void release() {
        for (PlayerDomainBase part : parts) {
            part.release();
        }
        parts.clear();
        releaseBottomHelper();
    }

    // ---- the playing song

    @Override
    public String getSource() {
        PlayerFragment fragment = provider.getPlayerFragment();
        return fragment == null ? null : fragment.getSourcePath();
    }

    @Override
    public String getCurrentSongName() {
        return songName;
    }

    @Override
    public String getCurrentSingerName() {
        return singerName;
    }

    @Override
    public void updateSongAndSinger(String message) {
        if (message == null) {
            songName = null;
            singerName = null;
        } else {
            // a display name reads "singer - song"
            int dash = message.indexOf(" - ");
            singerName = dash < 0 ? null : message.substring(0, dash);
            songName = dash < 0 ? message : message.substring(dash + 3);
        }
        post(15, PlaybackServiceUtil.getCurKGMusicWrapper(), message);
    }

    @Override
    public void setSongInfo(String songName, String singerName) {
        this.songName = songName;
        this.singerName = singerName;
    }

    @Override
    public void refreshCurrentSong() {
        updateSongAndSinger(PlaybackServiceUtil.getDisplayName());
        KGMusicWrapper wrapper = PlaybackServiceUtil.getCurKGMusicWrapper();
        if (wrapper != null) {
            postSongChanged(wrapper);
        }
    }

    @Override
    public void postSongChanged(KGMusicWrapper kgMusicWrapper) {
        post(16, kgMusicWrapper);
    }

    @Override
    public void onSongExit() {
        post(20);
        setLyricTitle(null);
        clearLyric();
        resetCover();
        setCurrentFile(null);
        setSongInfo(null, null);
    }

    @Override
    public void refreshPageState() {
        refreshCurrentSong();
        updatePlayState();
        postCtrlFuncEvent(false, PlaybackServiceUtil.getPlayMode());
    }

    @Override
    public void refreshState() {
        refreshPageState();
    }

    @Override
    public void refreshView() {
        refreshPageState();
    }

    @Override
    public void resetViews() {
        onSongExit();
        resetShortVideo();
    }

    @Override
    public void refreshControls() {
        updatePlayState();
    }

    @Override
    public void updatePlayState() {
        syncPlayState();
    }

    @Override
    public void syncPlayState() {
        if (bottomHelper != null) {
            bottomHelper.onPlayingChanged(PlaybackServiceUtil.isPlaying());
        }
    }

    @Override
    public int getCurrentState() {
        return PlaybackServiceUtil.getPlayState();
    }

    @Override
    public void setCurrentFile(String path) {
        currentFile = path;
    }

    @Override
    public void resetCover() {
        if (provider.getPlayerFragment() != null && provider.getPlayerFragment().imageLayout != null) {
            provider.getPlayerFragment().imageLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void restorePlayer() {
        refreshPageState();
    }

    // ---- favourite and download

    @Override
    public void updateFavoriteState(boolean fxIsFav) {
        favorite = fxIsFav;
    }

    @Override
    public void updateFavState(String hash, boolean fav) {
        String playing = PlaybackServiceUtil.getHashvalue();
        if (hash != null && playing != null && hash.equalsIgnoreCase(playing)) {
            updateFavoriteState(fav);
        }
    }

    @Override
    public void postStateChange(boolean isFav) {
        updateFavoriteState(isFav);
    }

    @Override
    public Pair<Boolean, String> getNeedTogglePair() {
        return needTogglePair;
    }

    @Override
    public void resetNeedTogglePair() {
        needTogglePair = null;
    }

    @Override
    public void toggleLike(String fx, boolean isLike) {
        needTogglePair = new Pair<>(isLike, fx);
        updateFavoriteState(isLike);
    }

    @Override
    public FavoriteHelper getFavoriteHelper() {
        return new FavoriteHelper() {
            @Override
            public void favorite() {
                if (favorite) {
                    return;
                }
                FavSongHelper.getInstance().favSong(PlaybackServiceUtil.getHashvalue(),
                        PlaybackServiceUtil.getDisplayName());
                updateFavoriteState(true);
            }

            @Override
            public void unfavorite(boolean showToast) {
                updateFavoriteState(false);
            }
        };
    }

    @Override
    public void downloadCurSong() {
        View button = findChild(provider.getBottomFuncView(), PlayerDownloadButtonView.class);
        if (button != null) {
            button.performClick();
        }
    }

    private static View findChild(View view, Class<? extends View> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findChild(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Override
    public void shareCurSong() {
        onSharePage();
    }

    @Override
    public void onSharePage() {
        View share = provider.getTitleFuncView() == null ? null : provider.getTitleFuncView().getBtnShare();
        if (share != null) {
            share.performClick();
        }
    }

    @Override
    public void postToneQuality(boolean isSupport) {
        if (!isSupport && qualityView() != null) {
            qualityView().hide();
        }
    }

    // ---- authors

    @Override
    public void updateAuthorFollowState(List<AuthorFollowEntity> entities) {
        authors = entities == null ? new ArrayList<AuthorFollowEntity>() : entities;
    }

    @Override
    public void updateAuthorFollowState(String hash) {
        String playing = PlaybackServiceUtil.getHashvalue();
        if (hash == null || playing == null || !hash.equalsIgnoreCase(playing)) {
            resetAuthorFollow();
        }
    }

    @Override
    public void resetAuthorFollow() {
        followFailed = false;
    }

    @Override
    public boolean isFollowFailed() {
        return followFailed;
    }

    @Override
    public void followBill(int id, final BillFollowHelper.BillCallback billCallback) {
        billFollowHelper.follow(id, result -> {
            followFailed = result == null || result.getResult() != 1;
            if (billCallback != null) {
                billCallback.onBillResult(result);
            }
        });
    }

    @Override
    public void unfollowBill(int id, final BillFollowHelper.BillCallback billCallback) {
        billFollowHelper.unfollow(id, result -> {
            followFailed = result == null || result.getResult() != 1;
            if (billCallback != null) {
                billCallback.onBillResult(result);
            }
        });
    }

    @Override
    public void openAuthorDetail(int authorId, String authorName) {
        showSingerDetail(authorId, getSource());
    }

    @Override
    public void showSingerDetail(int singerId, String source) {
        PlayerFragment fragment = provider.getPlayerFragment();
        if (fragment != null) {
            Bundle arguments = new Bundle();
            arguments.putString("user_info_source_page", source);
            NavigationUtils.startSingerDetail(fragment, singerId, arguments);
        }
    }

    // ---- play mode, radio, kuqun

    @Override
    public void postCtrlFuncEvent(boolean isExtra, PlayMode playMode) {
        PlayerEventBus.post(new CtrlFuncView.ControlEvent((short) 1, isExtra, playMode));
    }

    @Override
    public void onModeChanged(String mode) {
        post(5, mode);
    }

    @Override
    public void setSpeedVisibility(boolean flag) {
        post(flag ? 22 : 23);
    }

    @Override
    public void playRadio(int kind, int id) {
        radioHelper.play(kind, id);
    }

    @Override
    public void stopRadio() {
        radioHelper.stop();
    }

    @Override
    public PlayerRadioHelper getRadioHelper() {
        return radioHelper;
    }

    @Override
    public void updateRadioChannel(String channelname) {
        radioHelper.setChannelName(channelname);
        updateSongAndSinger(channelname);
    }

    @Override
    public void updateRadioName(String channelname, String radioName) {
        radioHelper.setChannelName(channelname);
        radioHelper.setRadioName(radioName);
    }

    @Override
    public String getChannelName() {
        if (!TextUtils.isEmpty(radioHelper.getChannelName())) {
            return radioHelper.getChannelName();
        }
        return PlaybackServiceUtil.getCurrentPlayChannel() == null ? null
                : PlaybackServiceUtil.getCurrentPlayChannel().getName();
    }

    @Override
    public void updateSpecialRadioNextBtn() {
        post(7);
    }

    @Override
    public void onSpecialRadioChanged() {
        post(11);
    }

    @Override
    public void refreshKuqunMode(boolean isKuqkun) {
        setSpeedVisibility(!isKuqkun);
    }

    // ---- run mode

    @Override
    public void onEnterRunMode() {
        runMode = true;
        updateRunModeView(true);
    }

    @Override
    public void enterRunMode() {
        saveRunMode();
        onEnterRunMode();
    }

    @Override
    public boolean startRunModeSwitch() {
        return !runMode && !running;
    }

    @Override
    public void onRunModeResume() {
        updateRunModeView(runMode);
    }

    @Override
    public void updateRunModeView(boolean enterRunMode) {
        runMode = enterRunMode;
        setRunModeViewVisibility(enterRunMode ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setRunModeViewVisibility(int visibility) {
        setMapVisibility(visibility);
    }

    @Override
    public void setRunning(boolean running) {
        this.running = running;
    }

    @Override
    public void onRunResult(boolean success) {
        setRunning(false);
        if (!success) {
            updateRunModeView(false);
        }
    }

    @Override
    public void setBackgroundStyle(PlayStateHolder.BackgroundStyle style) {
        backgroundStyle = style;
        PlayerSettings.setCurrentStyle(style);
        updateRunModeView(style == PlayStateHolder.BackgroundStyle.Run);
    }

    // ---- title, content and lyric

    @Override
    public void setTitleAlpha2(float alpha) {
        if (provider.getTitleFuncView() != null) {
            provider.getTitleFuncView().setTitleAlpha(alpha);
        }
    }

    @Override
    public void onTitleSlide(float positionOffset) {
        setTitleAlpha2(1 - positionOffset);
    }

    @Override
    public void updateTitleBar() {
        if (provider.getTitleFuncView() != null) {
            provider.getTitleFuncView().showTitleBar();
        }
    }

    @Override
    public void onTitleTopClick() {
        updateTitleBar();
    }

    @Override
    public void setMapVisibility(int visibility) {
        if (provider.getTitleFuncView() != null) {
            provider.getTitleFuncView().setMapVisible(visibility);
        }
    }

    @Override
    public void setTopViewVisibility(int visibility) {
        if (provider.getTitleFuncView() != null) {
            provider.getTitleFuncView().setVisibility(visibility);
        }
    }

    @Override
    public void setContentAlpha(float alpha) {
        if (provider.getBottomFuncView() != null) {
            provider.getBottomFuncView().setAlpha(alpha);
        }
    }

    @Override
    public void setContentVisibility(int visibility) {
        if (provider.getBottomFuncView() != null) {
            provider.getBottomFuncView().setVisibility(visibility);
        }
    }

    @Override
    public void setMusicTabVisible(boolean visible) {
        if (provider.getMusicTabLayout() != null) {
            provider.getMusicTabLayout().setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void setAccessibilityState(boolean enable) {
        accessible = enable;
        if (provider.getCtrlFuncView() != null) {
            provider.getCtrlFuncView().setImportantForAccessibility(enable);
        }
    }

    @Override
    public void setProgressVisible(boolean visibility) {
        if (provider.getCtrlFuncView() != null) {
            provider.getCtrlFuncView().setShowSeeker(visibility);
        }
    }

    @Override
    public void setPlayButtonEnabled(boolean enabled) {
        if (provider.getCtrlFuncView() != null) {
            provider.getCtrlFuncView().setPrevAndNextBtnStatus(enabled);
        }
    }

    @Override
    public void hideCtrlFuncView() {
        if (provider.getCtrlFuncView() != null) {
            provider.getCtrlFuncView().setVisibility(View.GONE);
        }
    }

    @Override
    public void setPitchEntryEnabled(boolean enabled) {
        if (provider.getCtrlFuncView() != null) {
            provider.getCtrlFuncView().setSpeedEntryEnabled(enabled);
        }
    }

    @Override
    public void setLyricTitle(String title) {
        lyricTitle = title;
    }

    @Override
    public void clearLyric() {
        LyricManager.getInstance().setLyricData(null);
    }

    @Override
    public LyricData getLyricData2(View view) {
        if (view instanceof BaseLyricView && ((BaseLyricView) view).getLyricData() != null) {
            return ((BaseLyricView) view).getLyricData();
        }
        return LyricManager.getInstance().getLyricData();
    }

    @Override
    public void setLyricMode(boolean lyricMode) {
        this.lyricMode = lyricMode;
    }

    @Override
    public void setShowLyric(boolean show) {
        showLyric = show;
    }

    @Override
    public void setLyricTopMargin(int margin) {
        lyricTopMargin = margin;
    }

    @Override
    public void enterNormalLyricMode() {
        setLyricMode(false);
    }

    @Override
    public void enterFullLyricMode() {
        setLyricMode(true);
    }

    @Override
    public void enterXFullLyricMode() {
        setLyricMode(true);
        setTitleAlpha2(0);
    }

    @Override
    public void updateLandscapeState(boolean isLandscape) {
        setTopViewVisibility(isLandscape ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onScrollChanged() {
        if (getFuncPresenter() != null) {
            getFuncPresenter().updateTopOffset();
        }
    }

    @Override
    public void onTabChanged(int tabCode) {
        onScrollChanged();
    }

    @Override
    public void setMvEnabled(boolean enabled) {
        mvEnabled = enabled;
    }

    @Override
    public void setMvSwitch(boolean show) {
        setMvEnabled(show);
    }

    @Override
    public void onSvModeOpen() {
        hideCtrlFuncView();
    }

    @Override
    public void exitSimilarMode() {
        refreshPageState();
    }

    @Override
    public void refreshTips() {
        if (getTopPopList() != null) {
            getTopPopList().clearHolder();
        }
    }

    @Override
    public void notifyGuideShown() {
        if (getTopPopPresenter() != null) {
            getTopPopPresenter().hideTopPop();
        }
    }

    @Override
    public void openLocalMusic() {
        if (provider.getPlayerFragment() != null) {
            NavigationUtils.startLocalAudios(provider.getPlayerFragment());
        }
    }

    @Override
    public void handleH5Play(Intent intent, PlayerFragment fragment) {
        if (intent != null) {
            updateSongAndSinger(PlaybackServiceUtil.getDisplayName());
        }
    }

    // ---- ads

    @Override
    public void updateAudioAd() {
        if (getBottomHelper() != null) {
            getBottomHelper().setPageVisible(pageShown);
        }
    }

    @Override
    public void setAdVisible(boolean visibility) {
        if (getBottomHelper() != null && !visibility) {
            getBottomHelper().hideAd();
        }
    }

    @Override
    public void onAdShow() {
        setAdVisible(true);
    }

    @Override
    public void onAdHide() {
        setAdVisible(false);
    }

    @Override
    public void setAdInfo(String adInfo) {
        this.adInfo = adInfo;
    }

    @Override
    public PlayerAudioAdController getBottomHelper() {
        if (bottomHelper == null && provider.getLyricStub() != null) {
            bottomHelper = new PlayerAudioAdController(provider.getContext(), provider.getLyricStub());
            parts.add(bottomHelper);
        }
        return bottomHelper;
    }

    @Override
    public void releaseBottomHelper() {
        if (bottomHelper != null) {
            bottomHelper.onPageDestroyed();
            bottomHelper = null;
        }
    }

    // ---- the page's parts

    @Override
    public TopPopViewHolder qualityView() {
        if (qualityView == null && provider.getPlayerStub() != null) {
            qualityView = new TopPopViewHolder(provider.getContext(), provider.getPlayerStub());
        }
        return qualityView;
    }

    @Override
    public BottomBar getBottomBar() {
        return new BottomBar() {
            @Override
            public boolean isShowing() {
                return provider.getBottomFuncView() != null
                        && provider.getBottomFuncView().getVisibility() == View.VISIBLE;
            }

            @Override
            public void hide() {
                setContentVisibility(View.GONE);
            }
        };
    }

    @Override
    public AvailableSongsHelper getAvailableSongsHelper() {
        if (availableSongsHelper == null) {
            availableSongsHelper = new AvailableSongsHelper(provider.getFxSingerLayout());
        }
        return availableSongsHelper;
    }

    @Override
    public TopPopBannerPresenter getTopPopList() {
        if (topPopList == null && provider.getPlayerFragment() != null) {
            topPopList = new TopPopBannerPresenter(provider.getPlayerFragment(), qualityView());
        }
        return topPopList;
    }

    private com.zaltatro.android.app.player.toppop.TopPopManager topPopManager;

    @Override
    public com.zaltatro.android.app.player.toppop.TopPopManager getTopPopManager() {
        if (topPopManager == null) {
            topPopManager = new com.zaltatro.android.app.player.toppop.TopPopManager(this);
        }
        return topPopManager;
    }

    @Override
    public TopPopPanelController getTopPopPresenter() {
        if (topPopPanel == null && provider.getTopPopLayout() != null) {
            topPopPanel = new TopPopPanelController(provider.getTopPopLayout(), provider.getPlayerFragment(), this);
            parts.add(topPopPanel);
        }
        return topPopPanel;
    }

    @Override
    public ShortVideoGuideForAnchorController getShortVideoGuideController() {
        if (guideController == null && provider.getPlayerStub() != null) {
            guideController = new ShortVideoGuideForAnchorController(this,
                    new ShortVideoGuideForAnchorLayout(provider.getContext(), provider.getPlayerStub()));
            parts.add(guideController);
        }
        return guideController;
    }

    @Override
    public PlayerHornController getFuncOperator() {
        if (hornController == null && provider.getOnlineHornPanel() != null) {
            hornController = new PlayerHornController(provider.getOnlineHornPanel(), provider.getPlayerFragment(),
                    getTopPopPresenter());
            parts.add(hornController);
        }
        return hornController;
    }

    @Override
    public PlayerScrollableController getFuncPresenter() {
        if (scrollableController == null && provider.getMusicTabLayout() != null) {
            scrollableController = new PlayerScrollableController(provider.getPlayerFragment(),
                    provider.getMusicTabLayout());
            parts.add(scrollableController);
        }
        return scrollableController;
    }

    @Override
    public SvPlayerController getShortVideoHelper() {
        return provider.getPlayerCCTab() == null ? null : provider.getPlayerCCTab().getSvPresenter();
    }

    @Override
    public void resetShortVideo() {
        if (getShortVideoHelper() != null) {
            getShortVideoHelper().resetPlayer();
        }
    }

    @Override
    public FloatingButton getFloatingButtonLayout() {
        final PlayerFloatingButtonLayout layout = provider.getPlayerFragment() == null ? null
                : provider.getPlayerFragment().getFloatingButtonLayout();
        if (layout == null) {
            return null;
        }
        return new FloatingButton() {
            @Override
            public void resetState() {
                layout.setScrollOffset(0);
                layout.setChilidTranslationY(0);
            }

            @Override
            public void setShowing(boolean showing) {
                layout.setVisibility(showing ? View.VISIBLE : View.GONE);
            }
        };
    }

    @Override
    public Stoppable getAnimationController() {
        return () -> setTitleAlpha2(1);
    }

    @Override
    public CommentAdDelegate getCommentAdDelegate() {
        return new CommentAdDelegate() {
            @Override
            public void onAdShown() {
                adVisible = true;
            }

            @Override
            public void setAdVisible(boolean visible) {
                adVisible = visible;
                if (!visible && getTopPopPresenter() != null) {
                    getTopPopPresenter().hideCommentAdView();
                }
            }

            @Override
            public void onScroll(float percent, float offset) {
                if (percent >= 1 && adVisible) {
                    setAdVisible(false);
                }
            }

            @Override
            public boolean isTipShown() {
                return tipShown;
            }

            @Override
            public void setTipShown(boolean shown) {
                tipShown = shown;
            }

            @Override
            public CommentADForPlayPage.StatCmtData getStatCmtData() {
                return statCmtData;
            }
        };
    }

    @Override
    public ControlBar getControlBar() {
        return new ControlBar() {
            @Override
            public void show(boolean animate) {
                if (provider.getCtrlFuncView() != null) {
                    provider.getCtrlFuncView().setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void hide(boolean animate) {
                hideCtrlFuncView();
            }
        };
    }

    @Override
    public Destroyable getFollowDelegate() {
        return this::resetAuthorFollow;
    }

    @Override
    public Refreshable getFuncController() {
        return this::refreshControls;
    }

    @Override
    public Refreshable getShortVideoDelegate() {
        return () -> {
            if (getShortVideoHelper() != null) {
                getShortVideoHelper().refresh();
            }
        };
    }

    @Override
    public KuqunController getKuqunController() {
        return new KuqunController() {
            @Override
            public void onMvStart() {
                mvPlaying = true;
                setSpeedVisibility(false);
            }

            @Override
            public void onMvStop() {
                if (mvPlaying) {
                    mvPlaying = false;
                    refreshKuqunMode(false);
                }
            }
        };
    }

    @Override
    public LiveRoomController getLiveRoomController() {
        return () -> {
            if (getTopPopPresenter() != null) {
                getTopPopPresenter().hideTopPop();
            }
        };
    }

    @Override
    public RoomDelegate getRoomDelegate() {
        return () -> {
            if (getTopPopPresenter() != null) {
                getTopPopPresenter().closePanel();
            }
        };
    }

    @Override
    public LyricHelper getLyricHelper() {
        return () -> lyricMode;
    }

    @Override
    public LyricPresenter getLyricPresenter() {
        return new LyricPresenter() {
            @Override
            public boolean isShowing() {
                return showLyric && lyricEnabled;
            }

            @Override
            public void setEnabled(boolean enabled) {
                lyricEnabled = enabled;
            }

            @Override
            public void refresh() {
                LyricRefreshHandle.getInstance().refresh();
            }
        };
    }

    @Override
    public LyricRefresher getLyricRefresher() {
        return new LyricRefresher() {
            @Override
            public void pause() {
                LyricRefreshHandle.getInstance().pauseRefresh();
            }

            @Override
            public void reset() {
                LyricRefreshHandle.getInstance().reset();
            }

            @Override
            public void setEnabled(boolean enabled) {
                if (enabled) {
                    LyricRefreshHandle.getInstance().resumeRefresh();
                } else {
                    LyricRefreshHandle.getInstance().pauseRefresh();
                }
            }
        };
    }

    @Override
    public SwipePresenter getSwipePresenter() {
        return () -> {
            if (getFuncPresenter() != null) {
                getFuncPresenter().refreshLayouts();
            }
        };
    }

    @Override
    public TabController getTabController() {
        return new TabController() {
            @Override
            public boolean isReady() {
                return provider.getMusicTabLayout() != null;
            }

            @Override
            public void onAvatarTypeChanged(PlayStateHolder.BackgroundStyle style) {
                backgroundStyle = style;
            }
        };
    }

    @Override
    public ViewDelegate getViewDelegate() {
        return new ViewDelegate() {
            @Override
            public void onResume() {
                PlayerPresenter.this.onResume();
            }

            @Override
            public void onStop() {
                onPause();
            }

            @Override
            public void setUserVisible(boolean visible) {
                if (visible) {
                    onPageShow();
                } else {
                    onPageHide();
                }
            }
        };
    }

    /**
     * One happening on the player screen: a code (what) and the arguments that go with it, read
     * by position.
     */
    public static class PlayerEvent {
        private final short what;
        private final Object[] arguments;

        public PlayerEvent(short what, Object... arguments) {
            this.what = what;
            this.arguments = arguments == null ? new Object[0] : arguments;
        }

        public short getWhat() {
            return what;
        }

        /** The argument at the position; null when the event carries fewer. */
        public Object getArgument(int index) {
            return index >= 0 && index < arguments.length ? arguments[index] : null;
        }
    }

    /** A lifecycle step of the player screen that its bars follow: 1 and 2 it shows, 3 it hides. */
    public static class LifecycleEvent {
        private final int what;

        public LifecycleEvent(int what) {
            this.what = what;
        }

        public int getWhat() {
            return what;
        }
    }
}
