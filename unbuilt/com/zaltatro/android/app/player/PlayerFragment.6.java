package com.zaltatro.android.app.player;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.LongSparseArray;
import android.view.View;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zaltatro.android.app.player.domain.accompaniment.AccompanimentManager;
import com.zaltatro.android.app.player.domain.adplayback.PlayerAudioAdController;
import com.zaltatro.android.app.player.domain.func.equalizer.PlayerScrollableController;
import com.zaltatro.android.app.player.domain.func.equalizer.SvPlayerController;
import com.zaltatro.android.app.player.domain.func.data.PlayerMoreClickEvent;
import com.zaltatro.android.app.player.domain.func.data.TopAlphaEvent;
import com.zaltatro.android.app.player.domain.func.view.CtrlFuncView;
import com.zaltatro.android.app.player.domain.func.view.PlayerXFullLyricView;
import com.zaltatro.android.app.player.domain.link.LinkEvents;
import com.zaltatro.android.app.player.event.CoverRotateEvent;
import com.zaltatro.android.app.player.event.PlayerEventBus;
import com.zaltatro.android.app.player.lyric.LyricResult;
import com.zaltatro.android.app.player.font.FontDownloader;
import com.zaltatro.android.app.player.font.FontListPresenter;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.app.player.helper.SvPlayerUtils;
import com.zaltatro.android.app.player.longaudio.LongAudioUtils;
import com.zaltatro.android.app.player.musicpage.PlayerMusicTabLayout;
import com.zaltatro.android.app.player.musicpage.PlayerSwipeTabViewPagerLayout;
import com.zaltatro.android.app.player.musicpkg.ListenPromptBarDelegate;
import com.zaltatro.android.app.player.settings.PlayModes;
import com.zaltatro.android.app.player.settings.PlayerSettings;
import com.zaltatro.android.app.player.shortvideo.report.ContributeBtnManager;
import com.zaltatro.android.app.player.toppop.PlayerImageAnimator;
import com.zaltatro.android.app.player.view.DoubleClickView;
import com.zaltatro.android.app.player.view.LyricFailLayout;
import com.zaltatro.android.app.player.view.LyricSelectView;
import com.zaltatro.android.app.player.view.PlayerImageLayout;
import com.zaltatro.android.app.player.view.PlayerPercentRelativeLayout;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.fragment.KGLazyFragment;
import com.zaltatro.android.lyric.control.LyricController;
import com.zaltatro.common.base.AbsFrameworkActivity;
import com.zaltatro.common.base.PageStateProvider;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.base.uiframe.FragmentConfig;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.ConfirmDialog;
import com.zaltatro.common.prefs.AudioEffectPreferences;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ThreadUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.worker.Instruction;
import com.zaltatro.framework.lyric.model.type.LyricTextType;
import com.zaltatro.framework.lyric4.MultipleLineLyricView;
import com.zaltatro.framework.netmusic.radio.RadioSongLoader;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.notification.dispatch.ServiceEventDispatcher;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.setting.comment.SettingPreferences;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

@FragmentId(id = 135191141)
@FragmentConfig(value = 0)
public class PlayerFragment extends KGLazyFragment implements FontDownloader.FontDownloadView,
        FontListPresenter.FontListView, PlayerViewProvider, PlayerEventListener,
        ListenPromptBarDelegate.PageResumeListener, PageStateProvider, RadioSongLoader.RadioSongLoadListener {

    public static boolean sPlayerOpened;
    private PlayerMessageHandler messageHandler;
    private PlayerRefHandler refHandler;
    private PlayerInstructionHandler instructionHandler;

    private LyricSelectView lyricSelectView;
    private LyricFailLayout lyricFailLayout;
    private DoubleClickView doubleClickView;
    private PlayerPercentRelativeLayout percentLayout;
    private LyricSelectView.OnTypeChangeListener lyricSelectListener;
    private PlayerPercentRelativeLayout.PreTouchListener swipeTabListener;
    private Subscription subscription;


    private ServiceEventDispatcher.OnServiceEventListener serviceEventListener = new ServiceEventDispatcher.OnServiceEventListener() {};
    private PlayerContract playerPresenter;
    private LongSparseArray<String> idTextMap;

    /**
     * The top offset is updated on every change. A full relayout happens only when needed, and the
     * image width is reset before the layouts are refreshed and the relayout is requested.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        if (DisplayUtils.needRelayoutOnConfigChange()) {
            imageLayout.resetLayoutWidth();
            playerPresenter.getFuncPresenter().refreshLayouts();
            getPlayerContentView().requestRelayout();
        }
        playerPresenter.getFuncPresenter().updateTopOffset();
    }

    private class LyricTabListener implements PlayerMusicTabLayout.PageOffsetListener {

        @Override
        public void onPositionChanged(int position) {
            getPlayerContentView().getLyricViewDelegate().onTabPositionChanged(position);
        }
    }

    /**
     * While auto-rotation is off in preferences, every event type ends in a stop. Types other than
     * 1 to 7 are ignored. The delay from the event is used only by types 3, 4 and 7.
     */
    public void onEventMainThread(CoverRotateEvent sendBaseInfoEvent) {

        if (!AudioEffectPreferences.getInstance().isAutoRotateIcon()) {
            stopCoverRotation();
            return;
        }
        logD("onEvent--->eventType=" + sendBaseInfoEvent.type);
        long l = sendBaseInfoEvent.delay;
        switch (sendBaseInfoEvent.type) {

            case 1:
                suspendCoverRotation();
                break;
            case 2:
                stopCoverRotation();
                break;
            case 3:
                startCoverRotation(l);
                break;
            case 4:
                if (isViewReady() && !isCovered() && isPlayerFragmentShowing()) {
                    if (PlaybackServiceUtil.isPlaying() && showExtraInfo) {
                        resetCoverRotation();
                        postCoverRotation(l);
                    } else {
                        holdCoverRotation();
                    }
                }
                // The block is cleared here even when the view is not ready or is covered. Only
                // this case lifts the block that case 6 sets.
                SvPlayerUtils.setRotationBlocked(false);
                break;
            case 5:
                if (isViewReady() && !isCovered() && isPlayerFragmentShowing()) {
                    holdCoverRotation();
                }
                break;
            case 6:
                SvPlayerUtils.setRotationBlocked(true);
                stopCoverRotation();
                break;
            case 7:
                // Case 6 sets this block, and it holds until a type 4 event clears it.
                if (SvPlayerUtils.isRotationBlocked()) {
                    stopCoverRotation();
                } else {
                    if (PlaybackServiceUtil.isPlaying() && showExtraInfo) {
                        startCoverRotation(l);
                    } else {
                        suspendCoverRotation();
                    }
                }
                break;
        }
    }

    /**
     * Starts are only scheduled while the view is ready, not covered and the player page is
     * showing.
     */
    private void startCoverRotation(long time) {
        if (isViewReady() && !isCovered() && isPlayerFragmentShowing()) {
            postCoverRotation(time);
        }
    }

    private void resetCoverRotation() {
        SvPlayerUtils.resetRotation();
    }

    /**
     * Holding applies only to a cover that is rotating right now. A stopped cover is left as it
     * is.
     */
    private void holdCoverRotation() {
        if (getPlayerContentView().getPhotoSwitcher().getRoundImageView().isRotating()) {
            SvPlayerUtils.holdRotation(getPlayerContentView().getPhotoSwitcher().getRoundImageView());
        }
    }

    /**
     * In special mode a scheduled start becomes a stop. Otherwise the start is delayed by the
     * event's delay.
     */
    private void postCoverRotation(long time) {
        if (PlaybackServiceUtil.isInSpecialMode()) {
            stopCoverRotation();
        } else {
            refHandler.postDelayed(resetRoundImageRunnable, time);
        }
    }

    /**
     * The pending start is removed as well, so a delayed start cannot resume rotation after a
     * pause.
     */
    private void suspendCoverRotation() {
        SvPlayerUtils.pauseRotation();
        refHandler.removeCallbacks(resetRoundImageRunnable);
    }

    /**
     * As with pausing, any pending delayed start is cancelled so rotation stays stopped.
     */
    private void stopCoverRotation() {
        SvPlayerUtils.stopRotation();
        refHandler.removeCallbacks(resetRoundImageRunnable);
    }

    public boolean isActive = false;
    public PlayerImageLayout imageLayout;
    private Bitmap skinBitmap;
    private boolean isSavingSkin;
    private boolean hasInitialized;
    public CtrlFuncView ctrlFuncView;

    private boolean isPaused = false;
    private String currentPath = null;

    private PlayerSwipeTabViewPagerLayout swipeTabLayout;
    private PlayerFloatAdLayout floatAdLayout;
    private PlayerXFullLyricView fullLyricView;
    private LyricFailLayout.OnLyricFailActionClickListener lyricFailCallback;

    private boolean isFirstVisible = true;
    private boolean isAutoRefresh = true;

    private DoubleClickView.OnDoubleClickListener doubleClickListener = new DoubleClickView.OnDoubleClickListener() {
        @Override
        public void onDoubleClick() {
            // A double tap acts only at blur level 3. Single taps are ignored.
            if (PlayerSettings.blurLevel == 3) {
                handleDoubleClick();
            }
        }

        @Override
        public void onSingleClick() {}
    };
    private boolean isInLyricMode = false;
    private boolean isFirstLoad = true;
    private LyricTextType lyricLanguage = LyricTextType.Origin;
    private boolean isViewCreated = false;
    /**
     * Skips the refresh once the root layout is gone, so a late post does nothing.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (getRootLayout() != null) {
                refreshPlayerViews();
            }
        }
    };
    private boolean isLyricSynced = false;

    public View getLyricFailLayout() {
        return lyricFailLayout;
    }

    public void initListeners() {
        lyricSelectListener = new LyricSelectView.OnTypeChangeListener() {

            @Override
            public void onTypeChanged(LyricTextType lyricTextType) {
                switchLyricType();
                refreshLyricTypeView();
                lyricSelectView.setAlpha(PlayerSettings.getOverlayAlpha());
            }

            @Override
            public void onTypesLoaded(List<LyricTextType> list) {

            }
        };

        lyricFailCallback = new LyricFailLayout.OnLyricFailActionClickListener() {

            @Override
            public void onMakeLyricClick() {
                makeLyric("无歌词/歌词制作");
            }

            @Override
            public void onSearchLyricClick() {
                BackgroundServiceUtil.trace(new EasyTraceTask(PlayerFragment.this.getContext(), EasyTraceEvent.LYRIC_FAIL_SEARCH).setSn(PlaybackServiceUtil.getDisplayName()).
                        setSh(PlaybackServiceUtil.getCurrentHash()).setSt(String.valueOf(PlaybackServiceUtil.getDuration())));
                requestLyricSearch();
            }

            @Override
            public void onShareClick() {
                showLyricMenu();
                BackgroundServiceUtil.trace(new EasyTraceTask(PlayerFragment.this.getContext(), EasyTraceEvent.LYRIC_FAIL_MORE));
            }
        };
        // This tap listener never intercepts touches.
        swipeTabListener = new PlayerPercentRelativeLayout.SimpleTapListener(getApplicationContext()) {
            @Override
            public boolean canIntercept() {
                return false;
            }
        };

    }



    /**
     * The next type is worked out from the current type and lyricLanguage, then applied as a
     * change from the current type.
     */
    private void switchLyricType() {
        LyricTextType nextType = LyricController.cycleType(getPlayerContentView().getLyricViewDelegate().getLyricTextType(), lyricLanguage);
        applyLyricTypeChange(getPlayerContentView().getLyricViewDelegate().getLyricTextType(), nextType);
    }

    /**
     * Removing before sending collapses repeated taps into a single pending message 2.
     */
    private void requestLyricSearch() {
        messageHandler.removeMessages(2);
        messageHandler.sendEmptyMessage(2);
    }

    /**
     * A null result shows nothing. A repeated report gets its own message.
     */
    private void showFeedbackResult(LyricResult lyricResult) {
        if (lyricResult != null) {
            if (lyricResult.isRepeated()) {
                ToastUtils.show(getContext(), getContext().getResources().getString(com.zaltatro.android.remix.R.string.lyric_feedback_repeated));
            } else {
                ToastUtils.show(getContext(), "提交成功，我们将马上处理");
            }
        }
    }

    private void bindListeners() {
        lyricSelectView.setOnTypeChangeListener(lyricSelectListener);
        lyricFailLayout.setOnLyricFailActionClickListener(lyricFailCallback);
        getPlayerContentView().getLyricViewDelegate().setOnLyricFailActionClickListener(lyricFailCallback);
        doubleClickView.setOnDoubleClickListener(doubleClickListener);
        percentLayout.setOnPreTouchEventListener(swipeTabListener);
        // The listener is registered for service event type 1.
        ServiceEventDispatcher.getInstance().register((short) 1, serviceEventListener);
    }

    /**
     * Any pending message 70 and any toast on screen are cleared before the state changes. The
     * accompaniment is turned off while long audio plays and on otherwise.
     */
    private void handleDoubleClick() {
        refHandler.removeMessages(70);
        ToastUtils.cancel();
        if (!LongAudioUtils.isLongAudioPlaying())
            AccompanimentManager.getInstance().setEnabled(true);
        else {
            AccompanimentManager.getInstance().setEnabled(false);
        }
        updateLyricState(true, true, false);

        loadDataAsync(true, false, false);
        updateBottomBar();
        if (ContributeBtnManager.isEnabled()) {
            getFuncHelper().hideLoading();
        }
    }

    /**
     * The callback may hide or toggle the MV entrance. Errors are only logged, so the entrance
     * then stays as it was.
     */
    private void loadDataAsync(boolean updateLyricData, final boolean checkMvEntrance, final boolean updateEntrance) {
        Observable
                .just((Object) null)
                .b(Schedulers.io())
                .b(new Func1<Object, Boolean>() {
                    @Override
                    public Boolean call(Object o) {
                        return !PlaybackServiceUtil.isMvUnsupported();
                    }
                })
                .d(new Func1<Object, Boolean>() {
                    @Override
                    public Boolean call(Object o) {
                        return hasMv();
                    }
                })
                .a(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean isHaveMv) {
                        if (updateEntrance) {
                            onMvEntranceToggled(isHaveMv);
                        }
                        // With checkMvEntrance, the entrance is only ever hidden here, never
                        // shown.
                        if (checkMvEntrance && !isHaveMv)
                            hideMvEntrance();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        DebugLog.printException(throwable);
                    }
                });
    }

    /**
     * 设置既定语言后处理
     */
    private void saveLanguageConfig(List<LyricTextType> lists, LyricTextType lyricTextType) {
        if (DebugLog.isDebug) {
            DebugLog.debug("xyz_lyric", "config handleSetLanguageConfig language: " + lyricTextType);
        }
        // Mirrors resolveLyricLanguage. With two types, a boolean is stored for Translation, or
        // for Transliteration when Translation is absent. With three types, the type itself is
        // stored. Other sizes store nothing.
        if (lists.size() == 2) {
            if (LyricController.containsType(lists, LyricTextType.Translation)) {
                SettingPreferences.getInstance().setPlayerLyricTranslateType(lyricTextType == LyricTextType.Translation);
            } else if (LyricController.containsType(lists, LyricTextType.Transliteration)) {
                SettingPreferences.getInstance().setPlayerLyricTransliterationType(lyricTextType == LyricTextType.Transliteration);
            }
        } else if (lists.size() == 3) {
            SettingPreferences.getInstance().setPlayerLyricMultiType(lyricTextType);
        }
    }

    /**
     * Null when there is no full lyric view.
     */
    public MultipleLineLyricView getLyricView() {
        return fullLyricView != null ? fullLyricView.getLyricView() : null;
    }

    /**
     * Two types give the stored choice or Origin. Three types give the stored multi type. Any
     * other size, or two types with neither Translation nor Transliteration, gives Origin.
     */
    private LyricTextType resolveLyricLanguage(List<LyricTextType> list) {
        if (list.size() == 2) {
            if (LyricController.containsType(list, LyricTextType.Translation)) {
                return SettingPreferences.getInstance().isPlayerLyricTranslateType() ? LyricTextType.Translation :
                        LyricTextType.Origin;
            }
            if (LyricController.containsType(list, LyricTextType.Transliteration)) {
                return SettingPreferences.getInstance().isPlayerLyricTransliterationTypeNew() ? LyricTextType.Transliteration :
                        LyricTextType.Origin;
            }
        } else if (list.size() == 3) {
            return SettingPreferences.getInstance().getPlayerLyricMultiType();
        }
        return LyricTextType.Origin;
    }

    /**
     * blurLevel is a static field, so it is saved with the instance state to be put back when the
     * view is restored.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (outState != null) {
            outState.putInt("LyricState", PlayerSettings.blurLevel);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            // On restore, group mode is dropped to Normal at once. The real mode is then fetched
            // again, and only Radio or KuqunMode is written back, so a "Normal" result leaves
            // Normal in place.
            if ("KuqunMode".equals(PlayerSettings.channelMode)) {
                playerPresenter.stopRadio();
                // The old mode is read before it is overwritten, because the presenter is told
                // which mode it is leaving.
                String contentMode = PlayerSettings.channelMode;
                PlayerSettings.channelMode = "Normal";
                playerPresenter.onModeChanged(contentMode);
                PlayerUtils.getPlayContentModeInfo().fetchContentMode(new PlayModes.OnModeResultListener() {
                    @Override public void onResult(String s) {
                        switch (s) {
                            case "Normal":
                                break;
                            case "Radio":
                            case "KuqunMode":
                                PlayerSettings.setChannelMode(s);
                                break;
                        }
                    }
                });
            }
            if (DebugLog.isDebug) {
                DebugLog.info("xyz_dev8", "onViewStateRestored");
            }
            // When the key is missing, the level falls back to 2, which is the same value normal
            // lyric mode sets.
            PlayerSettings.blurLevel = savedInstanceState.getInt("LyricState", 2);
            playerPresenter.updateSongAndSinger(PlaybackServiceUtil.getDisplayName());
            playerPresenter.refreshCurrentSong();
            refreshPlayerViews();
            playerPresenter.updateAudioAd();
        }
    }


    /**
     * The values 16 and 14 are the defaults passed for the lyric text and translation sizes. The
     * same text size is applied alone first and then together with the translation size.
     */
    private void initNormalLyricMode() {
        KGMusicWrapper KGmusic = PlaybackServiceUtil.getCurKGMusicWrapper();
        if (KGmusic != null) {
            playerPresenter.postSongChanged(KGmusic);
            playerPresenter.updateAuthorFollowState(KGmusic.getAuthorId());
        }
        resetLyricView();
        swipeTabLayout.setCurrentItem(0);
        float lyricTextSize = AudioEffectPreferences.getInstance().getSlideLyricViewTextSize(16.0f);
        float lyricTransSize = AudioEffectPreferences.getInstance().getSlideLyricViewTransSize(14.0f);
        applyLyricTextSize(lyricTextSize);
        applyLyricSizes(lyricTextSize, lyricTransSize);
        imageLayout.setIsRoundImage(false);
        PlayerImageAnimator.resetLayout(imageLayout);
        PlayerEventBus.post(new PlayerMoreClickEvent((short) 48, Boolean.valueOf(false)));
        playerPresenter.refreshCurrentSong();
        playerPresenter.updateAudioAd();
        playerPresenter.setProgressVisible(false);
        // With "scale", the zoom is fixed at 1.0 and animation type 2 is used. Any other enabled
        // type uses the stored zoom rate with type 3. With animation disabled, the zoom is 1.0 and
        // type 1 is used.
        if (AudioEffectPreferences.getInstance().isLyricAnimationEnable()) {
            if (AudioEffectPreferences.getInstance().getLyricAnimationType().equals("scale")) {
                getLyricView().setTextHighLightZoom(1.0f);
                getLyricView().setAnimationType(2);
            } else {
                getLyricView().setTextHighLightZoom(AudioEffectPreferences.getInstance().getSlideLyricViewZoomRate());
                getLyricView().setAnimationType(3);
            }
        } else {
            getLyricView().setTextHighLightZoom(1.0f);
            getLyricView().setAnimationType(1);
        }
        // The in-memory level changes at once. The stored lyric type is written on a worker
        // thread, so it may land later.
        PlayerSettings.blurLevel = 2;
        ThreadUtils.runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                SettingPreferences.getInstance().setAppPlayLyricType(2);
            }
        });
        updateLyricState(false, false, false);
        Rect rect = new Rect();

        getContext().getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        getPlayerContentView().getLyricViewDelegate().setLyricLanguage(lyricLanguage);
        switch (PlayerSettings.getCoverMode()) {
            case Album:
            case Album_SQUARE_BIG:
            case Album_SQUARE_SMALL:
                BackgroundServiceUtil.trace(new EasyTraceTask(getContext(), EasyTraceEvent.LYRIC_MODE_ALBUM).setSource("播放页"));
                break;
            case FullScreen:
            case SoClip:
                BackgroundServiceUtil.trace(new EasyTraceTask(getContext(), EasyTraceEvent.LYRIC_MODE_FULLSCREEN).setSource("\u64ad\u653e\u9875"));
                break;
            case None:
                BackgroundServiceUtil.trace(new EasyTraceTask(getContext(), EasyTraceEvent.LYRIC_MODE_NONE).setSource("\u64ad\u653e\u9875"));
                break;
            // Run mode hides the player views unless the content mode is KuqunMode. No trace is
            // sent for it.
            case Run:
                if (!"KuqunMode".equals(PlayerUtils.getPlayContentModeInfo().contentMode))
                    hidePlayerViews();
                break;

        }
    }


    private void refreshLyricDisplay() {
        syncLyricData();
        applyLyricColor();
    }


    public void refreshBufferingState() {
        KGSong kgSong = PlaybackServiceUtil.getCurKGSong();
        // A lyric refresh is flagged only while buffering a song whose source is 1. A missing song
        // counts as not buffering.
        if (PlaybackServiceUtil.isBuffering() && kgSong != null && kgSong.getSongSource() == 1) {
            scheduleLyricRefresh(true);
        } else {
            scheduleLyricRefresh(false);
        }
    }

    /**
     * The stored color is passed through validateColor, so a value outside the preset list never
     * reaches onLyricColorChanged.
     */
    private void applyLyricColor() {
        int color = AudioEffectPreferences.getInstance().getLyticFrontColor();
        if (DebugLog.isDebug) {
            DebugLog.debug("xyz_dev8", "lyric color " + color);
        }
        onLyricColorChanged(validateColor(color));
    }


    @Override
    public boolean isPageResume() {
        // The host activity must be an AbsFrameworkActivity, or the cast throws. Both
        // showExtraInfo and the activity's resumed state must hold.
        return showExtraInfo && ((AbsFrameworkActivity) getActivity()).isActivityResumed();
    }

    /**
     * For long audio, the top bar stays off in preferences and its alpha is pushed to 0.
     */
    public void onEventMainThread(LinkEvents.LinkSuccessEvent linkSuccessEvent) {
        updateLinkState();
        if (PlayerSettings.isLongAudio()) {
            PreferenceManager2.getInstance().setShowLongAudioTopBar(false);
            PlayerEventBus.post(new TopAlphaEvent((short) 6, 0.0F));
        }
    }

    /**
     * No dialog is shown while skin changes are blocked or when canSetSkin is false.
     */
    public void showSetSkinDialog() {
        if (DisplayUtils.isSkinChangeBlocked()) {
            return;
        }
        // The path and wrapper are captured when the dialog is built. The skin is therefore saved
        // for the song shown then, even if the track changes while the dialog is open or the image
        // loads.
        final String path = currentPath;
        final KGMusicWrapper wrapper = PlaybackServiceUtil.getCurKGMusicWrapper();
        if (canSetSkin()) {
            ConfirmDialog dialog = new ConfirmDialog(getActivity());
            dialog.setCanceledOnTouchOutside(false);
            dialog.setTitleVisible(false);
            dialog.setMessage("\u5c06\u8be5\u6b4c\u624b\u5199\u771f\u8bbe\u4e3a\u81ea\u5b9a\u4e49\u76ae\u80a4\uff1f");
            dialog.setNegativeHint("\u53d6\u6d88");
            dialog.setPositiveHint("\u8bbe\u4e3a\u76ae\u80a4");
            dialog.setOnDialogClickListener(new DialogClickListener() {
                @Override
                public void onPositiveClick() {
                    // Set before the image load starts, because both the load callbacks and
                    // saveSkin read this flag.
                    PlayerFragment.this.isSavingSkin = true;
                    PlayerFragment fragment = PlayerFragment.this;
                    fragment.showProgressDialog(true, fragment.getResources().getString(com.zaltatro.common.R.string.skin_custom_saving));
                    if (SettingPreferences.getInstance().isSkinBackgroundEnabled()) {
                        Glide.with(PlayerFragment.this.getActivity())
                                .load("http://img.player.example/commendpic/20200508/20200508184754473498.jpg").j()
                                .format(DecodeFormat.PREFER_ARGB_8888).into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                                // The dialog may have been handled already while the image was loading
                                if (PlayerFragment.this.isSavingSkin) {
                                    PlayerFragment.this.skinBitmap = bitmap;
                                    PlayerFragment.this.saveSkin(wrapper, path);
                                }
                            }

                            @Override
                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                super.onLoadFailed(e, errorDrawable);
                                // On failure the save still goes ahead without a background
                                // bitmap. saveSkin's own flag check keeps this from repeating a
                                // save that already ran.
                                PlayerFragment.this.skinBitmap = null;
                                PlayerFragment.this.saveSkin(wrapper, path);
                            }
                        });
                    } else {
                        PlayerFragment.this.saveSkin(wrapper, path);
                    }
                }

                @Override
                public void onNegativeClick() {}

                @Override
                public void onOptionClick(DialogOption option) {}
            });
            dialog.show();
        }
    }

    /**
     * Falls back to the default lyric color when the given one is not a preset.
     */
    public int validateColor(int color) {
        for (int i = 0; i < PlayerSettings.lyricColors.length; i++) {
            if (color == PlayerSettings.lyricColors[i]) {
                return color;
            }
        }
        return -10630913;
    }

    /**
     * Runs at most once per positive click: the flag is cleared before anything is sent, so a
     * second image callback cannot queue a second save. Any pending instruction 65 is removed
     * first, so only the newest wrapper and path stay queued.
     */
    private void saveSkin(KGMusicWrapper wrapper, String path) {
        if (isSavingSkin) {
            isSavingSkin = false;
            instructionHandler.removeInstructions(65);
            Instruction instruction = instructionHandler.obtainInstruction();
            instruction.what = 65;
            Bundle bundle = new Bundle();
            bundle.putParcelable("wrapper", wrapper);
            bundle.putString("path", path);
            instruction.setData(bundle);
            instruction.send();
        }
    }

    /**
     * Returns null until the presenter exists.
     */
    public PlayerScrollableController getFuncDelegate() {
        return playerPresenter == null ? null : playerPresenter.getFuncPresenter();
    }

    /**
     * Returns null until the presenter exists.
     */
    public SvPlayerController getFuncHelper() {
        return playerPresenter == null ? null : playerPresenter.getShortVideoHelper();
    }

    /**
     * The delay has already been applied by postDelayed, so rotation starts with no further wait.
     */
    Runnable resetRoundImageRunnable = new Runnable() {

        @Override
        public void run() {
            SvPlayerUtils.startRotation(getPlayerContentView().getPhotoSwitcher().getRoundImageView(), 0L);
        }

    };

    public PlayerAudioAdController getPlayerInfo() {
        return playerPresenter.getBottomHelper();
    }

}
