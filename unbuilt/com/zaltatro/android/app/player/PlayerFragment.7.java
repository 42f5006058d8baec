package com.zaltatro.android.app.player;

import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.NavigationMoreUtils;
import com.zaltatro.android.app.player.settings.PlayerSettings;
import com.zaltatro.android.app.player.domain.func.data.TopAlphaEvent;
import com.zaltatro.android.app.player.domain.func.lbook.LongAudioStatsReporter;
import com.zaltatro.android.app.player.domain.func.view.BottomFuncView;
import com.zaltatro.android.app.player.domain.func.view.CtrlFuncView;
import com.zaltatro.android.app.player.domain.func.view.TitleFuncView;
import com.zaltatro.android.app.player.domain.menu.font.FontMenuDialog;
import com.zaltatro.android.app.player.domain.menu.font.api.FontRequestResult;
import com.zaltatro.android.app.player.domain.menu.font.util.FontFileUtils;
import com.zaltatro.android.app.player.domain.soclip.SoclipPortraitManager;
import com.zaltatro.android.app.player.event.PlayerEvent;
import com.zaltatro.android.app.player.event.PlayerEventBus;
import com.zaltatro.android.app.player.font.FontDownloader;
import com.zaltatro.android.app.player.font.FontListPresenter;
import com.zaltatro.android.app.player.font.FontListResult;
import com.zaltatro.android.app.player.musicpage.PlayerMusicLyricViewDelegate;
import com.zaltatro.android.app.player.musicpage.PlayerMusicTabLayout;
import com.zaltatro.android.app.player.musicpage.PlayerRealLyricLayout;
import com.zaltatro.android.app.player.musicpage.PlayerSwipeTabViewPagerLayout;
import com.zaltatro.android.app.player.musicpage.delegate.BasePageDelegate;
import com.zaltatro.android.app.player.musicpkg.ListenPromptBarDelegate;
import com.zaltatro.android.app.player.musicpkg.PlayerListenPanel;
import com.zaltatro.android.app.player.shortvideo.report.ContributeBtnManager;
import com.zaltatro.android.app.player.sv.PlayStateHolder;
import com.zaltatro.android.app.player.toppop.TopPopManager;
import com.zaltatro.android.app.player.view.LyricSelectView;
import com.zaltatro.android.app.player.view.PlayerFloatingButtonLayout;
import com.zaltatro.android.app.player.view.PlayerImageLayout;
import com.zaltatro.android.app.player.view.PlayerPercentRelativeLayout;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.common.fragment.KGLazyFragment;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.common.base.PageStateListener;
import com.zaltatro.common.base.page.PageId;
import com.zaltatro.common.base.uiframe.FragmentConfig;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.prefs.AudioEffectPreferences;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.TimeRecorder;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import com.zaltatro.framework.database.LyricInfoDao;
import com.zaltatro.framework.lyric.LyricData;
import com.zaltatro.framework.lyric.LyricManager;
import com.zaltatro.framework.lyric.display.type.LyricTextType;
import com.zaltatro.framework.lyric.info.LyricInfo;
import com.zaltatro.framework.lyric.protocol.LyricAuthorBean;
import com.zaltatro.framework.lyric4.BaseLyricView;
import com.zaltatro.framework.lyric4.view.LyricElement;
import com.zaltatro.framework.netmusic.radio.RadioSongLoader;
import com.zaltatro.framework.service.ipc.avatar.AvatarIpcFacade;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.setting.comment.SettingPreferences;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import de.greenrobot.event.EventBus;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

@PageId(135191141)
@FragmentConfig(id = 0)
public class PlayerFragment extends KGLazyFragment implements FontDownloader.FontDownloadView, FontListPresenter.FontListView, PlayerViewProvider, FontRequestListener, ListenPromptBarDelegate.PageResumeListener, PageStateListener, RadioSongLoader.RadioSongLoadListener {
    public static boolean sIsPlayerShown;
    private PlayerPercentRelativeLayout.Callback percentLayoutCallback;
    private PlayerPageCallback pageCallback;
    private BackgroundHandler backgroundHandler;
    private LyricSelectView lyricSelectView;
    private PlayerPresenter playerPresenter;
    private TimeRecorder timeRecorder;
    private PlayerPageManager pageManager;
    private boolean hasCustomSkin;
    public CtrlFuncView ctrlFuncView;
    private FontDownloader fontPresenter;
    public PlayerImageLayout playerImageLayout;
    private rx.l subscription;
    private PlayerFloatAdLayout floatAdLayout;
    private TitleFuncView titleFuncView;
    private boolean isViewCreated;
    private PlayerSwipeTabViewPagerLayout swipeTabLayout;
    private boolean isFirstResume;
    public boolean isActive = false;
    private boolean isLandscape = false;
    private int lastPagePosition = -1;
    private int lastScrollState = -1;
    private boolean isFirstLoad = true;
    private boolean isFirstShow = true;
    private boolean isLyricRequested = false;
    private boolean isPageHidden = false;
    /**
     * Declared volatile so that a write on one thread is seen by reads on others without locking.
     */
    private volatile boolean isDestroyed = false;
    private boolean isFirstVisible = true;

    /**
     * Keeps the lyric view's bottom boundary in step with the offset reported by the music tab
     * layout; it is registered in initSwipeTabViewPager.
     */
    private class LyricTabListener implements PlayerMusicTabLayout.PageOffsetListener {

        @Override
        public void onPositionChanged(int offset) {
            getMusicTabLayout().getLyricViewDelegate().setBottomBoundary(offset);
        }
    }

    public TopPopManager getTopPopManager() {
        return playerPresenter.getTopPopManager();
    }

    /**
     * After opening the more menu, the player menu is closed only if an instance already exists,
     * so none is created here.
     */
    public void showMoreMenu() {
        NavigationMoreUtils.showMore(this, "播放页", getSourcePath());
        if (PlayerMenuController.hasInstance()) {
            PlayerMenuController.getInstance().closeMenu(true, true);
        }
    }

    /**
     * At blur level 2, event 49 is posted before the text type switches. The type is chosen from
     * the types the lyric delegate reports as usable.
     */
    public void showTranslatedLyric() {
        if (PlayerSettings.blurLevel == 2) {
            PlayerEventBus.post(new PlayerEvent((short) 49));
        }
        setLyricTextType(getMusicTabLayout().getLyricViewDelegate().getCanUseTypes(),
                LyricTextType.Translation);
    }

    public void showOriginalLyric() {
        setLyricTextType(getMusicTabLayout().getLyricViewDelegate().getCanUseTypes(),
                LyricTextType.Origin);
    }

    @Override
    public void onFontListLoaded(FontListResult fontListResult) {
        // Only the first entry's default size is applied, so the list must hold at least one font.
        // The stored size progress is reset to 2 alongside it, and the menu slider is refreshed
        // only when the panel is both showing and shown.
        applyLyricTextSize((float) fontListResult.getData().get(0).getFontConf().getDefaultSize());
        getMusicTabLayout().getLyricViewDelegate().applyLyricStyleConfig(fontListResult);
        AudioEffectPreferences.getInstance().setLyricTextSizeProgress(2);
        if (LyricMenuPanel.isShowing() && LyricMenuPanel.getInstance().isPanelShown()) {
            LyricMenuPanel.getInstance().updateLyricSizeProgress();
        }
    }

    @Override
    public void onListFailed() {
        // On failure the size falls back to 16 with the same progress of 2. A network error, by
        // contrast, only reapplies the saved size settings and leaves size and progress untouched.
        applyLyricTextSize(16.0F);
        AudioEffectPreferences.getInstance().setLyricTextSizeProgress(2);

        if (LyricMenuPanel.isShowing() && LyricMenuPanel.getInstance().isPanelShown()) {
            LyricMenuPanel.getInstance().updateLyricSizeProgress();
        }

        getMusicTabLayout().getLyricViewDelegate().applyTextSizeSettings();
    }

    @Override
    public void onNetworkError() {
        getMusicTabLayout().getLyricViewDelegate().applyTextSizeSettings();
    }

    @Override
    public void onFontLoaded(final FontRequestResult.DataBean.FontsBean font) {
        // A font with payment 1 needs a logged-in user; without one the login page opens and
        // nothing is downloaded. A font already on disk is applied with both flags true. Any other
        // font goes through the dialog, and confirming downloads it with both flags false.
        if (font.getPayment() == 1 && !UserPrefs.hasValidUser()) {
            KGSystemUtil.startLoginFragment(getContext(), false, "付费");
        } else {
            //如果已经下载过了 就直接应用
            if (FontFileUtils.isDownloaded(font.getId())) {
                applyFont(font, true, true);
            } else {
                // The mode argument is 2 for paid fonts and 1 for free ones.
                FontMenuDialog dialog = new FontMenuDialog(getContext(), font, font.getPayment() == 1 ? 2 : 1, false);
                dialog.setActionListener(new FontMenuDialog.ActionCallback() {
                    @Override
                    public void onSelected() {
                        applyFont(font, false, false);
                        StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.FONT_DIALOG_CONFIRM)
                                .setSvar1("播放页")
                                .setSvar2(font.getName())
                                .setAbsSvar3("1")
                        );
                    }
                });
                dialog.show();
            }
        }
    }

    /**
     * The checks run in a fixed order: network reachable, app online, then traffic confirmation.
     * Each failing check shows its own message and returns without downloading. When confirmation
     * is needed, the download runs only after the user taps continue.
     */
    private void applyFont(final FontRequestResult.DataBean.FontsBean font, final boolean applyNow, final boolean saveOnly) {
        if (!DisplayUtils.isNetworkAvailable(getContext())) {
            ToastUtils.showError(getContext(), "未找到可用的网络连接");
            return;
        }
        if (!EnvManager.isOnline()) {
            DisplayUtils.showOfflineTip(getContext());
            return;
        }
        if (DisplayUtils.needTrafficConfirm(getContext())) {
            DisplayUtils.showTrafficConfirmDialog(getContext(), "继续浏览", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tracking call is wrapped in a catch-all so that a tracking failure
                    // cannot stop the download below it.
                    try {
                        DataCollector.getInstance().track(v);
                    } catch (Throwable e) {
                    }
                    fontPresenter.downloadFont(font, applyNow, saveOnly);
                }
            });
        } else {
            fontPresenter.downloadFont(font, applyNow, saveOnly);
        }
    }

    @Override
    public void onFontError() {
        ToastUtils.show(getContext(), "字体模板解析失败");
    }

    @Override
    public void onLoadError(String message) {
        if (DebugLog.isDebug()) {
            DebugLog.log("PlayerFragment", message);
        }
        ToastUtils.show(getContext(), "字体获取失败");
    }

    @Override
    public void showToast(String msg) {
        ToastUtils.show(getContext(), msg);
    }

    @Override
    public void showLoading() {
        showProgressDialog(12, true, "正在下载");
    }

    @Override
    public void hideLoading() {
        dismissProgressDialog();
    }

    /**
     * Passing true installs a long-press handler on lyric lines; passing false removes it by
     * setting null. The handler returns early when swiping is locked, lyric type is 3,
     * lyricPending is false, or the lyric has one line or fewer.
     */
    public void setLyricListenerEnabled(boolean enabled) {
        if (enabled) {
            getMusicTabLayout().getLyricViewDelegate().setCellLongClickListener(new BaseLyricView.CellLongClickListener() {

                @Override
                public void onCellLongClick(LyricElement element, int type, float y) {
                    if (isSwipeLocked())
                        return;

                    if (SettingPreferences.getInstance().getAppPlayLyricType() == 3) {
                        return;
                    }

                    if (!lyricPending) {
                        return;
                    }

                    // This check reads the data of the currently shown lyric view and is skipped
                    // when the layout or that view is null. The next check reads the global
                    // current lyric and is skipped when that is null.
                    if (getMusicTabLayout() != null && getMusicTabLayout().getLyricViewDelegate().getCurrentLyricView() != null) {
                        View lyricView = getMusicTabLayout().getLyricViewDelegate().getCurrentLyricView();
                        LyricData data = playerPresenter.getLyricData(lyricView);
                        if (data == null || data.getWords() == null || data.getWords().length <= 1) {
                            return;
                        }
                    }

                    LyricData lyricData = LyricManager.getInstance().getCurrentData();
                    if (lyricData != null && lyricData.getWords() != null && lyricData.getWords().length <= 1) {
                        return;
                    }
                    // The action always targets the multiple-line view, whichever view the checks
                    // above read.
                    View lyricView = getMusicTabLayout().getLyricViewDelegate().getMultipleLineView();
                    BackgroundServiceUtil.trace(new EasyTraceTask(KGApplication.getContext(), EasyTraceEvent.LYRIC_LONG_CLICK));
                    showLyricForView(lyricView, playerPresenter.getLyricData(lyricView), type);
                }
            });
        } else {
            getMusicTabLayout().getLyricViewDelegate().setCellLongClickListener(null);
        }
    }

    /**
     * Page 1 sets panel mode 3 and page 2 sets mode 4. Every other position, including 0, takes
     * its mode from the current background style.
     */
    private void updateListenPanelMode(int pos) {
        PlayerListenPanel listenPanel = getListenPanel();
        if (listenPanel != null) {
            if (pos == 1) {
                listenPanel.setListenPanelMode(3);
            } else if (pos == 2) {
                listenPanel.setListenPanelMode(4);
            } else {
                updateListenPanelByType(PlayerSettings.getCurrentStyle());
            }
        }
    }

    /**
     * The three album styles map to panel mode 2, and every other style maps to mode 3.
     */
    private void updateListenPanelByType(PlayStateHolder.BackgroundStyle style) {
        PlayerListenPanel listenPanel = getListenPanel();
        if (listenPanel != null) {
            switch (style) {
                case Album:
                case Album_SQUARE_BIG:
                case Album_SQUARE_SMALL:
                    listenPanel.setListenPanelMode(2);
                    break;
                default:
                    listenPanel.setListenPanelMode(3);
                    break;
            }

        }
    }

    /**
     * 初始化左右滑动切换标签组件
     */
    private void initSwipeTabViewPager() {
        swipeTabLayout = (PlayerSwipeTabViewPagerLayout) $(com.zaltatro.android.remix.R.id.lgb);
        swipeTabLayout.setup(this, new BasePageDelegate.PageCallback() {

            @Override
            public void onPageChanged(int position) {
                try {
                    //埋点
                    DataCollector.getInstance().track(this);
                } catch (Throwable e) {
                }
                handlePageSelected(position);
            }

            public void handlePageSelected(int position) {

                // The position and tab name are stored in the shared settings before the rest of
                // the page-change work reads them. Any page other than 0 also hides the portrait
                // clip.
                PlayerSettings.switchCount = position;
                PlayerSettings.userTag = swipeTabLayout.getCurrentItemName();

                if (position == 0) {
                    getFuncDelegate().setPageSelected(true);
                    updatePlayState(true);
                } else {
                    getFuncDelegate().setPageSelected(false);
                    updatePlayState(false);
                    SoclipPortraitManager.getInstance().setVisibleToUser(false);
                }

                // The landscape state changes only when the contribute player is ready. Page 0
                // clears it, and page 1 sets it only when there are three pages; any other case
                // leaves it as it was.
                if (ContributeBtnManager.isPlayerReady()) {
                    if (position == 0) {
                        playerPresenter.updateLandscapeState(false);
                    } else if (position == 1 && swipeTabLayout.getViewPagerCount() == 3) {
                        playerPresenter.updateLandscapeState(true);
                    }
                }
                if (DebugLog.DEBUG) {
                    DebugLog.log("PlayerFragment", "mPlayerSwipeTabViewPagerLayout --> onPageSelected: position" + position);
                }

                updateListenPanelMode(position);
                // Event type 1 carries the page count and hasCustomSkin, which is true only while
                // a drag reported through the state-1 callback is under way.
                EventBus.getDefault().post(new PlayerSwipeTabViewPagerLayout.SwipeTabEvent((short) 1, position, hasCustomSkin, swipeTabLayout.getViewPagerCount()));
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (DebugLog.DEBUG) {
                    DebugLog.log("PlayerFragment", "mPlayerSwipeTabViewPagerLayout -->onPageScrolled: position" + position + " positionOffset=" + positionOffset + " positionOffsetPixels=" + positionOffsetPixels);
                }
                BottomFuncView bottomFuncView = PlayerFragment.this.getBottomFuncView();
                CtrlFuncView ctrlFuncView = PlayerFragment.this.getCtrlFuncView();
                PlayerMusicTabLayout playerMusicTabLayout = PlayerFragment.this.getMusicTabLayout();
                PlayerRealLyricLayout realLyricLayout = PlayerFragment.this.getRealLyricLayout();
                View topPopLayout = PlayerFragment.this.getTopPopLayout();
                PlayerFloatingButtonLayout floatingButtonLayout = PlayerFragment.this.getFloatingButtonLayout();
                View tab_right_container = PlayerFragment.this.getMusicTabLayout().getPlayerFloatingButtonLayout().getRightContainer();

                if (position == 1) {
                    if (ContributeBtnManager.isPlayerReady() && swipeTabLayout != null && swipeTabLayout.getViewPagerCount() == 3) {
                        float alpha = 0;
                        // The fade runs linearly over the first half of the swipe and then stays
                        // at 0. Offset 0 gives 1, 0.25 gives 0.5, and 0.5 or more gives 0.
                        if (positionOffset < 0.5) {
                            alpha = 1 - positionOffset * 2;
                        }
                        if (ctrlFuncView != null) {
                            ctrlFuncView.setVisibility(View.VISIBLE);
                            ctrlFuncView.setAlpha(alpha);
                        }
                        if (realLyricLayout != null) {
                            realLyricLayout.setVisibility(View.VISIBLE);
                            realLyricLayout.setAlpha(alpha);
                        }
                        if (tab_right_container != null) {
                            tab_right_container.setVisibility(View.INVISIBLE);
                        }
                        if (floatingButtonLayout != null) {
                            floatingButtonLayout.refreshVisibility();
                            floatingButtonLayout.setAlpha(alpha);
                        }
                        playerPresenter.setTitleAlpha(alpha);
                        if (bottomFuncView != null) {
                            bottomFuncView.setVisibility(View.INVISIBLE);
                        }
                        if (topPopLayout != null) {
                            topPopLayout.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        if (bottomFuncView != null) {
                            bottomFuncView.setVisibility(View.INVISIBLE);
                        }
                        if (ctrlFuncView != null) {
                            ctrlFuncView.setVisibility(View.INVISIBLE);
                        }
                        if (realLyricLayout != null) {
                            realLyricLayout.setVisibility(View.INVISIBLE);
                        }
                        if (floatingButtonLayout != null) {
                            floatingButtonLayout.setVisibility(View.INVISIBLE);
                        }
                        playerPresenter.setTitleAlpha(0);
                    }

                } else if (position == 2) {
                    if (bottomFuncView != null) {
                        bottomFuncView.setVisibility(View.INVISIBLE);
                    }
                    if (ctrlFuncView != null) {
                        ctrlFuncView.setVisibility(View.INVISIBLE);
                    }
                    if (realLyricLayout != null) {
                        realLyricLayout.setVisibility(View.INVISIBLE);
                    }
                    if (floatingButtonLayout != null) {
                        floatingButtonLayout.setVisibility(View.INVISIBLE);
                    }
                    playerPresenter.setTitleAlpha(0);

                } else if (position == 0) {
                    // The float ad is hidden as soon as the swipe away from page 0 has started,
                    // and shown again only at an offset of exactly 0.
                    if (positionOffset > 0) {
                        floatAdLayout.setVisibility(View.GONE);
                    } else {
                        floatAdLayout.setVisibility(View.VISIBLE);
                    }
                    if (ContributeBtnManager.isPlayerReady() && swipeTabLayout != null && swipeTabLayout.getViewPagerCount() == 3) {
                        float degree = 0;
                        // The fade here depends on direction. If the current index is 0, degree
                        // stays 0 until the halfway point and then rises to 1, so offset 0.75
                        // gives 0.5. Otherwise it reaches 1 by halfway, so offset 0.25 gives 0.5,
                        // and it stays 1 after that.
                        if (swipeTabLayout.getCurrentIndex() == 0) {
                            if (positionOffset >= 0.5) {
                                degree = (positionOffset - 0.5F) * 2;
                            }
                        } else {
                            if (positionOffset <= 0.5) {
                                degree = positionOffset * 2;
                            } else {
                                degree = 1;
                            }
                        }
                        float alpha = 1 - degree;

                        // Only the bottom row and the right container scale the fade by the
                        // overlay alpha; alpha 0.5 with overlay 0.8 gives 0.4. The top pop layout
                        // takes the unscaled alpha. Controls, floating buttons, lyrics and title
                        // stay fully opaque in this three-page case.
                        float contributeBtnAlpha = alpha * PlayerSettings.getOverlayAlpha();

                        if (bottomFuncView != null) {
                            bottomFuncView.setVisibility(View.VISIBLE);
                            bottomFuncView.setAlpha(contributeBtnAlpha);
                        }
                        if (tab_right_container != null) {
                            tab_right_container.setVisibility(View.VISIBLE);
                            tab_right_container.setAlpha(contributeBtnAlpha);
                        }
                        if (topPopLayout != null) {
                            topPopLayout.setVisibility(View.VISIBLE);
                            topPopLayout.setAlpha(alpha);
                        }
                        if (ctrlFuncView != null) {
                            ctrlFuncView.setVisibility(View.VISIBLE);
                            ctrlFuncView.setAlpha(1);
                        }
                        if (floatingButtonLayout != null) {
                            floatingButtonLayout.refreshVisibility();
                            floatingButtonLayout.setAlpha(1);
                        }
                        if (realLyricLayout != null) {
                            realLyricLayout.setVisibility(View.VISIBLE);
                            realLyricLayout.setAlpha(1);
                        }
                        playerPresenter.setTitleAlpha(1);
                    } else {
                        float alpha = 0;
                        if (positionOffset < 0.5) {
                            alpha = 1 - positionOffset * 2;
                        }
                        if (bottomFuncView != null) {
                            bottomFuncView.setVisibility(View.VISIBLE);
                            // In this branch the bottom row is capped by the overlay alpha rather
                            // than scaled by it: min(0.5, 0.8) gives 0.5.
                            bottomFuncView.setAlpha(Math.min(alpha, PlayerSettings.getOverlayAlpha()));
                        }
                        if (playerMusicTabLayout != null) {
                            playerMusicTabLayout.setPageChangeTranslationY(0);
                        }
                        if (ctrlFuncView != null) {
                            ctrlFuncView.setVisibility(View.VISIBLE);
                            ctrlFuncView.setAlpha(alpha);
                        }
                        if (floatingButtonLayout != null) {
                            floatingButtonLayout.refreshVisibility();
                            floatingButtonLayout.setAlpha(alpha);
                        }
                        if (realLyricLayout != null) {
                            realLyricLayout.setVisibility(View.VISIBLE);
                            realLyricLayout.setAlpha(alpha);
                        }
                        playerPresenter.setTitleAlpha(alpha);
                    }

                }
            }

            @Override
            public void onPageSelected(int state) {
                if (DebugLog.DEBUG) {
                    DebugLog.log("PlayerFragment", "mPlayerSwipeTabViewPagerLayout -->onPageScrollStateChanged: state=" + state);
                }
                // 1: the user started dragging
                if (state == 1) {
                    hasCustomSkin = true;
                }
            }

            @Override
            public void onPageScrollStateChanged(int position) {
                if (DebugLog.DEBUG) {
                    DebugLog.log("PlayerFragment", "mPlayerSwipeTabViewPagerLayout -->mPlayerSwipeTabViewPagerLayout --> onPageSelectedAfterAnimation: position" + position);
                }
                // This runs on every call, so the flag stays true only between a state-1 callback
                // above and the next call here.
                hasCustomSkin = false;
            }

            @Override
            public void onTabClicked(int position) {
                EventBus.getDefault().post(new PlayerSwipeTabViewPagerLayout.SwipeTabEvent((short) 2, position, swipeTabLayout.getViewPagerCount()));
                LongAudioStatsReporter.reportTabClick(swipeTabLayout.getTabTitle(position));
            }
        });

        // Initial state: panel mode comes from the background style, title alpha starts at 1.0,
        // and the lyric long-press handler is enabled.
        updateListenPanelMode(0);

        getMusicTabLayout().setOnGlobalLayoutListener(new LyricTabListener());

        PlayerEventBus.post(new TopAlphaEvent((short) 16, 1.0F));

        setLyricListenerEnabled(true);
        getMusicTabLayout().getLyricViewDelegate().setLyricDataLoadListener(new BaseLyricView.LyricDataLoadListener() {

            @Override
            public void onLyricDataLoaded(LyricData lyricData) {
                if (lyricData != null) {
                    final List<LyricTextType> lyricLanguages = lyricData.getLanguageTypes();
                    // The language list is captured before posting. The post runs the UI updates
                    // on the main thread whichever thread delivers the callback.
                    new SafeHandler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            setLyricTextType(lyricLanguages, resolveLyricLanguage(lyricLanguages));
                            updateLanguageList(lyricLanguages);
                            // The language trace fires only when the bubble can show, initParams
                            // returns false, blur level is 1 and the fragment is showing.
                            if (lyricSelectView.canShowBubble() && !swipeTabLayout.initParams() && PlayerSettings.blurLevel == 1 && isPlayerFragmentShowing()) {
                                traceLyricLanguage();
                            }
                            // The bubble view is passed only at blur level 1; at other levels the
                            // toggle gets null.
                            LyricSelectView bubbleView = PlayerSettings.blurLevel == 1 ? lyricSelectView : null;
                            toggleLyricSelect(bubbleView);
                            loadCurrentLyric();
                        }
                    });
                } else {
                    // Without lyric data, only the original language is offered.
                    List<LyricTextType> types = new ArrayList<>(1);
                    types.add(LyricTextType.Origin);
                    updateLanguageList(types);
                }
                // This event is posted at once on the calling thread, so it can arrive before the
                // posted language update has run.
                EventBus.getDefault().post(new PlayerUiEvents.LyricEvent((short) 31));
            }
        });
        getMusicTabLayout().getLyricViewDelegate().setLyricMakerListener(new PlayerMusicLyricViewDelegate.LyricMakerClickListener() {

            @Override
            public void onLyricMakerClick(ArrayList<LyricAuthorBean> lyricMakerAuthors, int lyricId) {
                StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.LYRIC_MAKER_CLICK).setSh(PlaybackServiceUtil.getCurrentHashValue()));
                startLyricContributor(lyricMakerAuthors, lyricId);
            }
        });
    }

    private void loadCurrentLyric() {
        final String hashId = AvatarIpcFacade.getAvatarName();
        if (TextUtils.isEmpty(hashId))
            return;
        Observable.just(hashId)
                .subscribeOn(Schedulers.io())
                .map(new Func1<String, LyricInfo>() {

                    @Override
                    public LyricInfo call(String hashId) {
                        return LyricInfoDao.queryByHash(hashId);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<LyricInfo>() {

                    @Override
                    public void call(LyricInfo lyricInfo) {
                        getMusicTabLayout().getLyricViewDelegate().setLyricAuthors(buildLyricAuthors(lyricInfo));
                        String copyRight = buildCopyrightText(lyricInfo);
                        getMusicTabLayout().getLyricViewDelegate().setCopyRightText(copyRight);
                    }
                });
    }

    /**
     * Returns at most three authors in a fixed order: the first of type 0, 1 or 4, then the first
     * of type 2, then the first of type 3. All others are dropped, and ties go to list order. For
     * types [3, 2, 2, 1] the result is [1, first 2, 3]. Null info or an empty author list gives an
     * empty list, never null.
     */
    private ArrayList<LyricAuthorBean> buildLyricAuthors(LyricInfo lyricInfo) {
        ArrayList<LyricAuthorBean> authorBeans = new ArrayList<LyricAuthorBean>();
        if (lyricInfo == null) {
            return authorBeans;
        }
        List<LyricAuthorBean> lyricAuthors = lyricInfo.getAuthors();
        if (lyricAuthors == null || lyricAuthors.size() == 0) {
            return authorBeans;
        }

        for (LyricAuthorBean author : lyricAuthors) {
            if (author.getAuthorType() == 0 || author.getAuthorType() == 1 || author.getAuthorType() == 4) {
                authorBeans.add(author);
                break;
            }
        }
        for (LyricAuthorBean author : lyricAuthors) {
            if (author.getAuthorType() == 2) {
                authorBeans.add(author);
                break;
            }
        }
        for (LyricAuthorBean author : lyricAuthors) {
            if (author.getAuthorType() == 3) {
                authorBeans.add(author);
                break;
            }
        }
        return authorBeans;
    }

}
