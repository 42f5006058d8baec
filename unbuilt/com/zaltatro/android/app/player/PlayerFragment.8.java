package com.zaltatro.android.app.player;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import com.zaltatro.android.app.NavigationMoreUtils;
import com.zaltatro.android.app.player.domain.ad.AdManager;
import com.zaltatro.android.app.player.domain.audioinfo.AudioInfoLoader;
import com.zaltatro.android.app.player.domain.func.lbook.PlayerStateUtils;
import com.zaltatro.android.app.player.domain.func.data.TopAlphaEvent;
import com.zaltatro.android.app.player.domain.func.view.PlayerTopMvView;
import com.zaltatro.android.app.player.domain.func.view.TitleFuncView;
import com.zaltatro.android.app.player.domain.fxavailablesongs.FxAvailableSongsManager;
import com.zaltatro.android.app.player.domain.lyric.event.LyricEvent;
import com.zaltatro.android.app.player.domain.soclip.SoclipPortraitManager;
import com.zaltatro.android.app.player.event.PlayStateEvent;
import com.zaltatro.android.app.player.event.PlayerEventBus;
import com.zaltatro.android.app.player.event.PlayerNotifyEvent;
import com.zaltatro.android.app.player.event.PlayerRefreshEvent;
import com.zaltatro.android.app.player.event.callback.BackgroundTask;
import com.zaltatro.android.app.player.event.callback.PlayerCallbackEvent;
import com.zaltatro.android.app.player.font.FontDownloader;
import com.zaltatro.android.app.player.font.FontListPresenter;
import com.zaltatro.android.app.player.longaudio.LongAudioUtils;
import com.zaltatro.android.app.player.lyric.contributor.LyricContributorFragment;
import com.zaltatro.android.app.player.musicpage.PlayerMusicTabLayout;
import com.zaltatro.android.app.player.musicpage.PlayerSwipeTabViewPagerLayout;
import com.zaltatro.android.app.player.musicpkg.ListenPromptBarDelegate;
import com.zaltatro.android.app.player.runmode.RunModeEvents;
import com.zaltatro.android.app.player.settings.PlayerSettings;
import com.zaltatro.android.app.player.toppop.state.PlaceholderState;
import com.zaltatro.android.app.player.sv.ArgumentUtils;
import com.zaltatro.android.app.player.sv.MvPlayHelper;
import com.zaltatro.android.app.player.sv.PlayStateHolder;
import com.zaltatro.android.app.player.sv.PlayStateHolder.BackgroundStyle;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.app.player.view.LyricSelectView;
import com.zaltatro.android.app.player.view.PlayerAccCompanyView;
import com.zaltatro.android.app.player.view.PlayerPercentRelativeLayout;
import com.zaltatro.android.app.player.view.PlayerTipsPopup;
import com.zaltatro.android.app.player.view.SimilarSongTipsView;
import com.zaltatro.android.common.fragment.KGLazyFragment;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.mv.event.MvStateEvent;
import com.zaltatro.android.netmusic.discovery.helper.DiscoveryHelper;
import com.zaltatro.android.soclip.plugin.SoclipPluginUtil;
import com.zaltatro.common.base.FragmentVisibilityListener;
import com.zaltatro.common.base.uiframe.FragmentConfig;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.exceptionreport.ExceptionReporter;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.BitmapUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ParamsChecker;
import com.zaltatro.common.utils.TaskScheduler;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.lyric.LyricData;
import com.zaltatro.framework.lyric.LyricManager;
import com.zaltatro.framework.lyric.LyricView;
import com.zaltatro.framework.lyric.core.model.LyricTextType;
import com.zaltatro.framework.lyric.info.LyricInfo;
import com.zaltatro.framework.lyric.protocol.LyricAuthorBean;
import com.zaltatro.framework.lyric2.NewLyricView;
import com.zaltatro.framework.lyric4.BaseLyricView;
import com.zaltatro.framework.netmusic.radio.RadioSongLoader;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.ipc.core.util.SongNameParser;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.setting.comment.SettingPreferences;
import com.zaltatro.framework.specialradio.event.RadioStateEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.framework.statistics.source.SourcePathTracer;
import com.zaltatro.framework.track.op.TrackOperation;
import de.greenrobot.event.EventBus;
import java.util.ArrayList;
import java.util.List;

@com.zaltatro.common.base.FragmentId(id = 135191141)
@FragmentConfig(value = 0)
public class PlayerFragment extends KGLazyFragment implements FontDownloader.FontDownloadView,
        FontListPresenter.FontListView, PlayerViewProvider, PlayerHost,
        ListenPromptBarDelegate.PageResumeListener, FragmentVisibilityListener,
        RadioSongLoader.RadioSongLoadListener {

    public static boolean sPlayerOpened;
    private View contentRootView;
    private PlayerPercentRelativeLayout percentLayout;
    private PlayerHandler playerHandler;
    private LyricSelectView lyricSelectView;
    private PlayerPresenter playerPresenter;
    SimilarSongTipsView similarSongTipsView;
    private TaskScheduler taskScheduler;
    private PlayerPageState pageState;
    private String ccPlayTag;
    private PlayerFloatAdLayout floatAdLayout;
    private TitleFuncView titleFuncView;
    private PlayerSwipeTabViewPagerLayout swipeTabLayout;
    public boolean isActive = false;
    private boolean isViewReady = false;
    private int pendingTabIndex = -1;
    private PlayerTipsPopup tipsPopup = null;
    private String lastLyricHash = null;
    private Bitmap albumBitmap = null;
    private boolean isFirstVisible = true;
    private boolean isEqEnabled = true;
    private boolean isPendingRefresh = false;
    private boolean hasLoadedLyric = false;
    private boolean canShowGuide = true;
    private String lastPlayMode = "";
    private boolean isAutoScroll = true;
    private boolean isMiniPlayer = false;
    private LyricTextType lyricLanguage = LyricTextType.Origin;
    private boolean isLyricSwitching = false;
    private String currentSourcePath = null;

    private class LyricTabListener implements PlayerMusicTabLayout.PageOffsetListener {
        @Override
        public void onPageOffset(int i) {
            PlayerFragment.this.getMusicTabLayout().getLyricViewDelegate().updatePageOffset(i);
        }
    }

    private String buildCopyrightText(LyricInfo lyricInfo) {
        if (lyricInfo == null) {
            return "";
        }
        boolean isKSong = lyricInfo.getType() == 1;

        if (isKSong) {
            String composed = lyricInfo.getAuthors();
            if (!TextUtils.isEmpty(composed)) {
                String[] authors = composed.split(";");
                StringBuilder sb = new StringBuilder();
                for (String author : authors) {
                    sb.append(author).append("");
                }
                sb.deleteCharAt(sb.length() - 1);
                return sb.toString() + "版权所有，翻唱翻录必究";
            }
        }

        return "";
    }

    private void startLyricContributor(ArrayList<LyricAuthorBean> lyricAuthorbeans, int authorIndex) {
        if (!DisplayUtils.isAvailable(getContext())) {
            showToast(com.zaltatro.android.remix.R.string.c1l);
        } else {
            if (!UserPrefs.hasValidUser()) {
                StatisticsReporter.trace(EasyTraceKeys.LYRIC_CONTRIBUTOR_LOGIN);
                KGSystemUtil.startLoginFragment(getContext(), false, "");
            } else {
                Bundle options = new Bundle();
                options.putParcelableArrayList("key_lyric_author_list", lyricAuthorbeans);
                options.putParcelable("key_lyric_data", getFullLyricData());
                options.putString("key_song_hash", PlaybackServiceUtil.getCurrentHashvalue());
                options.putInt("key_author_index", authorIndex);
                String composeName = PlaybackServiceUtil.getDisplayName();
                String songName, singerName;
                songName = singerName = null;
                if (!TextUtils.isEmpty(composeName)) {
                    singerName = SongNameParser.split(composeName)[0];
                    songName = SongNameParser.split(composeName)[1];
                }
                options.putString("key_song_name", songName);
                options.putString("key_singer_name", singerName);
                startFragment(LyricContributorFragment.class, options);
            }
        }
    }

    private boolean isNormalPlayMode() {
        return LongAudioUtils.isLongAudio() == false
                && PlaybackServiceUtil.isSpecialPlayMode() == false
                && PlaybackServiceUtil.isExternalPlayMode() == false
                && PlayerSettings.blurLevel != 3;
    }

    public boolean canUseTabSwipe() {
        BackgroundStyle mode = PlayerSettings.getAvatarType();
        return mode != BackgroundStyle.Run
                && mode != BackgroundStyle.DRIVE
                && mode != BackgroundStyle.SoClip
                && (PlayerSettings.blurLevel == 2)
                && !PlayerSettings.isRestricted()
                && !isCcPlayFlag()
                && !SoclipPortraitManager.getInstance().isPortraitShowing()
                && playerPresenter.getTabController().isReady()
                && swipeTabLayout.initParams()
                && !playerPresenter.getLyricPresenter().isShowing();
    }

    public void stopPlayerAnimation() {
        if (playerPresenter != null) {
            playerPresenter.getAnimationController().stop();
        }
    }

    /**
     * 如果Tab初始化了就切到默认页面
     */
    public void runAfterTabReset(Runnable task) {
        if (swipeTabLayout.initParams()) {
            swipeTabLayout.setCurrentItem(0);
            if (null != task) {
                swipeTabLayout.postDelayed(task, 400);
            }
        } else if (task != null) {
            task.run();
        }
    }

    public void updateFloatingPanel(boolean state) {
        if (!LongAudioUtils.isLongAudio() && !PlaybackServiceUtil.isExternalPlayMode()
                && !PlaybackServiceUtil.isSpecialPlayMode()) {
            AdManager.getInstance().setEnabled(!state);
        }
    }

    private void callPlayerSafely() {
        try {
            playerPresenter.syncPlayState();
        } catch (Exception e) {
            ExceptionReporter.getInstance().report(11679236, e);
            e.printStackTrace();
        }
    }

    public void refreshSoclipState() {
        if (LongAudioUtils.isLongAudioSource()) {
            return;
        }
        if (!PlaybackServiceUtil.isAudioInfoAvailable()) {
            return;
        }
        AudioInfoLoader.getInstance().load();
    }

    public void requestPointSongEntrance() {
        if (DebugLog.isDebug) {
            DebugLog.debug("", "去查询要不要显示点歌入口：");
        }

        if (3 == PlayerSettings.blurLevel) {
            if (DebugLog.isDebug) {
                DebugLog.debug("", "是全屏不去查==");
            }
            return;
        }

        PlayerEventBus.post(new PlayerCallbackEvent((short) 4,
                new BackgroundTask<Integer>(new Integer[0]) {
                    @Override
                    public void onResult(Object... params) {
                        ParamsChecker.check(params);
                        String song_name = ArgumentUtils.cast(params[0]);
                        String singer_name = ArgumentUtils.cast(params[1]);

                        if (DebugLog.isDebug) {
                            DebugLog.debug("", "" + song_name);
                        }
                        FxAvailableSongsManager.getInstance().query(song_name, singer_name);
                    }
                }));
    }

    public void setLyricEnabled(boolean enable) {
        if (DebugLog.isDebug) {
            DebugLog.trace("");
        }
        playerPresenter.getLyricPresenter().setEnabled(enable);
    }

    public void onEventMainThread(PlaceholderState event) {
        if (isFragmentShowing() || isActive) {
            playerPresenter.getLyricPresenter().refresh();
        }
    }

    private void updateLyricViewSelection(boolean isRequestLanguage) {

        if (lyricSelectView != null && lyricLanguage != lyricSelectView.getLanguage()) {
            lyricSelectView.setLanguage(lyricLanguage);
        }

        View contentView = getContentView();
        LyricSelectView selectView = null;

        //歌詞語言 buttun
        if (contentView != null && isRequestLanguage && (PlayerSettings.blurLevel == 1)) {
            List<LyricTextType> types;
            if (contentView instanceof NewLyricView) {
                types = ((NewLyricView) getContentView()).getCanUseType();
            } else if (contentView instanceof BaseLyricView) {
                types = ((BaseLyricView) getContentView()).getCanUseType();
            } else {
                types = null;
            }

            try {
                updateLanguageList(types);
                if (types != null && types.size() > 1) {
                    selectView = lyricSelectView;
                    traceLyricLanguage();//统计语言类型
                }
            } catch (Exception e) {
                DebugLog.error(e);
            }
        }
        toggleLyricSelect(selectView);
    }

    public void switchPlayMode(String mode) {
        if (DebugLog.isDebug)
            DebugLog.debug("", "switchPlayMode cur=:" + PlayerSettings.currentPlayMode + "//new=" + mode);
        if (!(mode == null || !PlayerSettings.setChannelMode(mode))) {
            playerPresenter.switchPlayMode(mode);
            onPlayModeChanged(mode);
        }
    }

    /**
     * 播放模式改变时
     */
    public void onPlayModeChanged(String newPlayMode) {
        if ("LongAudio".equals(lastPlayMode) && !newPlayMode.equals("LongAudio")) {
            leaveLongAudioMode();
        } else if (!"LongAudio".equals(lastPlayMode) && newPlayMode.equals("LongAudio")
                && !LongAudioUtils.isLongAudioSource()) {
            resetPlayerViewsForLongAudio();
        }
        lastPlayMode = newPlayMode;
    }

    private void refreshLongAudioMode() {
        if (LongAudioUtils.isLongAudio()) {
            resetPlayerViewsForLongAudio();
            refreshSoclipState();
        } else {
            restoreFuncAvatarType();
        }
    }

    private void leaveLongAudioMode() {
        getMusicTabLayout().getLyricViewDelegate().restoreLyric();
        getMusicTabLayout().getLyricViewDelegate().refreshLyric();

        if (isMiniPlayer) {
            isMiniPlayer = false;
            switchSvTab(true, true, 9);
        }
        restoreFuncAvatarType();
    }

    public void setDelegateEnabled(boolean delegateEnabled) {
        isAutoScroll = delegateEnabled;
        getDelegate().setSlideEnabled(this, delegateEnabled);
    }

    public boolean isDelegateEnabled() {
        return isAutoScroll;
    }

    /**
     * 恢复封面类型
     */
    private void restoreFuncAvatarType() {
        if (!LongAudioUtils.isLongAudioSource() && PlayerStateUtils.hasSavedAvatarType()) {
            BackgroundStyle avatarType = PlayerStateUtils.getSavedAvatarType();
            PlayerStateUtils.clearSavedAvatarType();
            if (BackgroundStyle.Album_SQUARE_SMALL != avatarType)
                onModeSelected(avatarType);
        }
    }

    private void resetPlayerViewsForLongAudio() {
        PlayerStateUtils.saveAvatarType();
        if (PlayerSettings.getAvatarType() != BackgroundStyle.Album_SQUARE_SMALL) {
            onModeSelected(BackgroundStyle.Album_SQUARE_SMALL);
        }
        EventBus.getDefault().post(new PlayerTopMvView.TopMvEvent((short) 1, 8, 0L));
        EventBus.getDefault().post(new PlayerAccCompanyView.AccompanyCompanyEvent((short) 2, false));
        EventBus.getDefault().post(new PlayerEvents.PlayerEvent((short) 13));
    }

    private void updateDefaultLyricMsg(boolean hasLyric) {

        View view = getLyricView();
        String msg;
        if (hasLyric) {
            msg = getResources().getString(com.zaltatro.common.R.string.kg_playingbar_default_loading_lrc);
        } else {
            msg = getResources().getString(com.zaltatro.android.remix.R.string.bqd);
        }

        if (view != null && view instanceof LyricView)
            ((LyricView) getLyricView()).setDefaultMsg(msg);
        EventBus.getDefault().post(new RunModeEvents.RunEvent((short) 17, msg));
        if (isLyricSwitching)
            EventBus.getDefault().post(new RunModeEvents.RunEvent((short) 1,
                    (getResources().getString(com.zaltatro.android.remix.R.string.bqd))));
    }

    public void onEventMainThread(PlayerRefreshEvent event) {
        if (PlayerSettings.getAvatarType() != BackgroundStyle.SoClip) {
            onModeSelected(PlayStateHolder.fromKey(""));
        }
    }

    public void onEventMainThread(PlayStateEvent event) {
        onModeSelected(event.getAvatarType());
    }

    public void onEventMainThread(RadioStateEvent event) {
        if (event.getWasRunning()) {
            SettingPreferences.getInstance().saveAvatarValue(PlayStateHolder.getDefault().value);

            if (PlayerSettings.isTabSwitchable()) {
                swipeTabLayout.selectTab(0, false);
            }

            if (event.getUserInitiated()) {
                playerPresenter.resetViews();
                showPlayerViews();
                getMusicTabLayout().exitRunMode();
            }
            isEqEnabled = true;
            percentLayout.setBackgroundColor(0xff999999);
            updatePlayStateBroadcast(false);
        } else {
            if (event.getPlaying()) {
                switchPlayMode(PlayerUtils.getInstance().playMode);
                playerPresenter.updatePlayMode(false, PlaybackServiceUtil.getPlayMode());
                playerPresenter.updateDisplayName(PlaybackServiceUtil.getDisplayName());
                playerPresenter.updatePlayingState(PlaybackServiceUtil.isPlaying());
                registerSpecialModeListener();
                if (BitmapUtils.isValid(albumBitmap)) {
                    showBlurBitmap(albumBitmap);
                }
            }
            onModeSelected(PlayStateHolder.fromValue(SettingPreferences.getInstance().getSavedAvatarValue()));
        }
    }

    public void onModeSelected(BackgroundStyle mode) {
        BackgroundStyle cur;
        cur = PlayerSettings.getAvatarType();
        if (DebugLog.isDebug)
            DebugLog.info("PlayerFragment", "onModeSelected: curAvatarType=" + cur + " targetAvatarType=" + mode);
        if (cur != mode) {
            if ((mode == BackgroundStyle.Run || !LongAudioUtils.isLongAudioRestricted()
                    || mode == BackgroundStyle.Album_SQUARE_SMALL)) {

                if (mode == BackgroundStyle.Run || mode == BackgroundStyle.DRIVE) {
                    stopPlayerAnimation();
                } else {
                    DiscoveryHelper.getInstance().release();
                }

                if (mode == BackgroundStyle.DRIVE) {
                    if (PlaybackServiceUtil.isDriveBlocked()) {
                        ToastUtils.show(getContext(), "");
                    } else {
                        NavigationMoreUtils.startDriveMode(this, "");
                    }
                    return;
                }

                if (SoclipPortraitManager.getInstance().isEnabled()) {
                    if (mode != BackgroundStyle.SoClip) {
                        SoclipPortraitManager.getInstance().stop();
                    } else if (!SoclipPluginUtil.getInstance().isLoadedAndRegistered()) {
                        onModeSelected(BackgroundStyle.FullScreen);
                        return;
                    } else {
                        SoclipPortraitManager.getInstance().start();
                    }
                }

                if (!"KuqunMode".equals(PlayerUtils.getInstance().playMode)) {
                    if (cur == BackgroundStyle.Run) {
                        getMusicTabLayout().exitRunMode();
                    } else if (mode == BackgroundStyle.Run) {
                        getMusicTabLayout().enterRunMode();
                    }

                    if (mode == BackgroundStyle.Run) {
                        if (cur != BackgroundStyle.Run) {
                            SettingPreferences.getInstance().setLastAvatarValue(cur.value);
                        }
                    } else {
                        SettingPreferences.getInstance().setLastAvatarValue(mode.value);
                    }
                }

                PlayerSettings.setAvatarType(mode);
                SettingPreferences.getInstance().setAvatarType(mode);

                SettingPreferences.getInstance().setPreviousAvatarType(cur);

                TrackOperation trace;
                trace = new TrackOperation();
                switch (mode) {
                    case FullScreen:
                        trace.trace(EasyTraceEvent.FULLSCREEN_SELECTED, "");
                        // 不 break，继续走下面的
                    case SoClip:
                        playerPresenter.setTopViewVisibility(8);
                        updatePlayState(true);
                        break;
                    case Album:
                    case Album_SQUARE_BIG:
                    case Album_SQUARE_SMALL:
                        trace.trace(EasyTraceEvent.ALBUM_SELECTED, "");
                        playerPresenter.setTopViewVisibility(8);
                        updatePlayState(true);
                        break;
                    case None:
                        trace.trace(EasyTraceEvent.NONE_SELECTED, "");
                        playerPresenter.setTopViewVisibility(8);
                        updatePlayState(true);
                        break;
                    case Run:
                        trace.trace(EasyTraceEvent.RUN_SELECTED, "");
                        getSwipeTabLayout().setCurrentItem(0);
                        playerPresenter.setTopViewVisibility(8);
                        updatePlayState(false);
                        break;
                    default:
                        break;
                }
                updateListenPanelByType(mode);
                updatePlayMode();
                playerPresenter.getTabController().onAvatarTypeChanged(mode);
                PlayerEventBus.post(new PlayerNotifyEvent((short) 51));
                return;
            }
        }
    }

    private void showPlayerViews() {
        if (!PlaybackServiceUtil.isSpecialPlayMode() && swipeTabLayout.getCurrentIndex() == 0) {
            PlayerUtils.showViews(new View[]{getBottomFuncView()});
        }
        PlayerUtils.showViews(new View[]{getFakeTopLyricLayout(), getFloatingButtonLayout()});
        swipeTabLayout.setSlidingEnabled(true);
    }

    private void hidePlayerViews() {
        PlayerUtils.hideViews(new View[]{getBottomFuncView()});
        PlayerUtils.hideViews(getFakeTopLyricLayout(), getFloatingButtonLayout());
        swipeTabLayout.setSlidingEnabled(false);
    }

    public void reportLyricStatistics() {
        KGMusicWrapper musicWrapper = PlaybackServiceUtil.getCurKGMusicWrapper();
        String keysWord = musicWrapper == null ? "" : musicWrapper.getKeyword();
        String sourcePath = SourcePathTracer.create().append(keysWord + getSourcePath()).append("")
                .toString();
        MvPlayHelper.report(PlaybackServiceUtil.getCurrentSongInfo(), currentSourcePath, getCurrentFragment(),
                sourcePath, PlaybackServiceUtil.getHashvalue());
    }

    public void onLyricShown() {
        if (getMusicTabLayout() == null || getMusicTabLayout().getLyricViewDelegate().getCurrentLyricView() == null)
            return;
        View view = getMusicTabLayout().getLyricViewDelegate().getCurrentLyricView();
        LyricData lyricData = playerPresenter.getLyricData(view);
        showLyricForView(view, lyricData, -1);
        PlayerEventBus.post(new LyricEvent((short) 18));
        playerHandler.sendEmptyMessageDelayed(37, 500L);
        if (SettingPreferences.getInstance().getLyricType() != 1) {
            BackgroundServiceUtil.trace(new EasyTraceTask(getContext(), EasyTraceEvent.LYRIC_SHOWN));
        }
    }

    public void onEventMainThread(MvStateEvent event) {
        updatePlayStateBroadcast();
    }

    private void setLyricTypeOrigin() {

        List<LyricTextType> types = new ArrayList<>(1);
        types.add(LyricTextType.Origin);
        if (getContentView() instanceof NewLyricView) {
            NewLyricView lyricView = (NewLyricView) getContentView();
            lyricView.getCanUseType().clear();
            lyricView.getCanUseType().addAll(types);
        }
        EventBus.getDefault().post(new PlayerEvents.PlayerEvent((short) 27, types));
        updateLanguageList(types);

    }

    private void postPlayerFuncEvent() {
        PlayerEventBus.post(new TopAlphaEvent((short) 4));
    }

    private LyricData getLyricDataFromView(View lyricView) {

        LyricData lyricData = null;
        if (lyricView == null) {
            return lyricData;
        } else if (lyricView instanceof NewLyricView) {
            lyricData = ((NewLyricView) lyricView).getLyricData();
        } else if (lyricView instanceof LyricView) {
            lyricData = ((LyricView) lyricView).getLyricData();
        } else if (lyricView instanceof BaseLyricView) {
            lyricData = ((BaseLyricView) lyricView).getLyricData();
        }

        return lyricData;
    }

    /**
     * 显示歌词语言切换选项
     */
    private void showLyricForView(View lyricView, LyricData lyricData, int id) {
        if (lyricData == null || lyricData.getLanguages() == null || lyricData.getLanguages().length <= 1) {
            return;
        }

        // 当前歌词只有一种语言时不显示
        LyricData currentLyricData = LyricManager.getInstance().getCurrentLyricData();
        if (currentLyricData != null && currentLyricData.getLanguages() != null
                && currentLyricData.getLanguages().length <= 1) {
            return;
        }

        openLyricSelector(lyricView, lyricData, id);
    }

}
