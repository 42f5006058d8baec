/*
 * Runs a vertical pager of short videos tied to the playing song, together with a lyric layout, a
 * bottom menu bar, a recommend view, loading and empty views and a one-time switch toast.
 * setPlayerFragment leads to initViews, which builds all views once, and setUserVisibleHint then
 * drives handleSvMode to open or close the mode after an optional delay. Song progress from
 * PlaybackServiceUtil reaches the adapter through onPlayProgress, updateProgress and
 * refreshSvDataByTime; drag refreshes pass through SvUiHandler messages 1 and 2. EventBus events
 * are received between the registration in initEventBus and the unregistration in onDestroyView.
 * The base presenter is cast to PlayerCCTabPresenter throughout.
 */
package com.zaltatro.android.app.player.shortvideo.fragment;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.adjump.AdUnifiedJumper;
import com.zaltatro.android.ads.statistics.AdUnionStatistics;
import com.zaltatro.android.ads.statistics.model.AdSysUnionEntity;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.android.app.flexowebview.entity.StringHolder;
import com.zaltatro.android.app.flexowebview.entity.StringIntHolder;
import com.zaltatro.android.app.player.PlayerFragment;
import com.zaltatro.android.app.player.domain.func.equalizer.PlayerScrollableController;
import com.zaltatro.android.app.player.domain.func.equalizer.SvPlayerController;
import com.zaltatro.android.app.player.domain.func.data.MarginChangedEvent;
import com.zaltatro.android.app.player.domain.func.event.PlayerModeEvent;
import com.zaltatro.android.app.player.domain.func.data.ViewConfig;
import com.zaltatro.android.app.player.domain.func.title.TitleFuncMainView;
import com.zaltatro.android.app.player.longaudio.LongAudioUtils;
import com.zaltatro.android.app.player.settings.PlayerSettings;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.app.player.sv.SvModeUtils;
import com.zaltatro.android.app.player.musicpage.PlayerLyricLayout;
import com.zaltatro.android.app.player.musicpage.PlayerRealLyricLayout;
import com.zaltatro.android.app.player.musicpage.PlayerPageListener;
import com.zaltatro.android.app.player.shortvideo.delegate2.RecommendViewDelegate;
import com.zaltatro.android.app.player.shortvideo.delegate2.ScrollGuideController;
import com.zaltatro.android.app.player.shortvideo.adapter.SvCCVideoVerticalPagerAdapter;
import com.zaltatro.android.app.player.shortvideo.ccplayview.v3.SvCCPlayDelegateV2;
import com.zaltatro.android.app.player.shortvideo.ccvideo.playrecord.SvPlayRecordReporter;
import com.zaltatro.android.app.player.shortvideo.contract.SvPlayerHost;
import com.zaltatro.android.app.player.shortvideo.cache.ContributeBtnManager;
import com.zaltatro.android.app.player.shortvideo.event.AdClickEvent;
import com.zaltatro.android.app.player.shortvideo.event.IndexedView;
import com.zaltatro.android.app.player.shortvideo.event.RecommendHideEvent;
import com.zaltatro.android.app.player.shortvideo.event.ToggleEvent;
import com.zaltatro.android.app.player.shortvideo.event.GuideEvent;
import com.zaltatro.android.app.player.shortvideo.event.ui.NoSvDataEvent;
import com.zaltatro.android.app.player.shortvideo.cctab.view.CcTabController;
import com.zaltatro.android.app.player.shortvideo.cctab.view.CcTabMenuLayout;
import com.zaltatro.android.app.player.shortvideo.ccvideo.entity.SvCCMusicSwitchInfo;
import com.zaltatro.android.app.player.shortvideo.playrate.PlayRatePresenter;
import com.zaltatro.android.app.player.shortvideo.presenter.PlayerCCTabPresenter;
import com.zaltatro.android.app.player.shortvideo.report.ShortVideoReporter;
import com.zaltatro.android.app.player.shortvideo.entity.SvCCVideo;
import com.zaltatro.android.app.player.shortvideo.entity.SvVideoInfoEntity;
import com.zaltatro.android.app.player.shortvideo.view.ScrollFrameLayout;
import com.zaltatro.android.app.player.view.ShortVideoNewLyricView;
import com.zaltatro.android.remix.R;
import com.zaltatro.babu.widget.VerticalViewPager;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.mvp.BaseMvpFrameLayout;
import com.zaltatro.common.base.mvp.BasePresenter;
import com.zaltatro.common.base.mvp.MvpView;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ThreadUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.fanxing.base.global.GlobalUser;
import com.zaltatro.fanxing.shortvideo.helper.ShortVideoAnimatorHelper;
import com.zaltatro.fanxing.shortvideo.download.DkDownloadManager;
import com.zaltatro.fanxing.ums.UmsAgent;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.shortvideo.widget.SvCCLoadingImageView;
import com.zaltatro.shortvideorecord.config.ShortVideoSettings;
import com.zaltatro.svplayer.log.PlayerLog;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 播放页竖屏MV标签页布局：承载视频分页、歌词、底部菜单栏等视图。
 */
public class PlayerCCTabLayout extends BaseMvpFrameLayout implements PlayerPageListener,
        SvPlayerHost.SvRefreshListener, ScrollFrameLayout.OnScrollListener, MvpView {

    /**
     * Delay used by setUserVisibleHint before it calls handleSvMode when PlayerSettings.enableBlur
     * is true; otherwise the call is posted with no delay. The field is static, so every instance
     * shares it.
     */
    private static int DELAY_MS = 270;

    /**
     * Set true by the first initViews call, and no code in this class clears it, so initViews
     * builds the views only once. The before-play listener in showSwitchToast also reads it and
     * skips the toast when it is false.
     */
    private boolean isAlive;

    /**
     * Debounces drag refreshes. Message 1 drops any pending message 2 and schedules a new one 200
     * ms later, and message 2 calls refreshSvDataByTime. For example, drags at 0, 50 and 100 ms
     * each send message 1, and only one refresh runs, at about 300 ms.
     */
    public static class SvUiHandler extends Handler {
        /**
         * Weak, so messages still queued do not keep the listener alive; handleMessage drops them
         * once it has been collected.
         */
        WeakReference<SvPlayerHost.SvRefreshListener> activityRef;

        public SvUiHandler(SvPlayerHost.SvRefreshListener basePlayActivity) {
            this.activityRef = new WeakReference<>(basePlayActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            SvPlayerHost.SvRefreshListener fragment = activityRef.get();
            if (fragment == null) {
                return;
            }
            // 1：拖动刷新请求，延迟200ms后以消息2统一按进度重刷
            switch (msg.what) {
                case 1:
                    if (DebugLog.isEnabled()) {
                        DebugLog.log("PlayerCCTabFragment", "handleMessage: SCHEDULE_USER_DRAG_SEEK_MSG");
                    }
                    // Restarts the wait, so only the last request in a burst gets through to
                    // message 2.
                    removeMessages(2);
                    sendEmptyMessageDelayed(2, 200L);
                    break;
                case 2:
                    if (DebugLog.isEnabled()) {
                        DebugLog.log("PlayerCCTabFragment", "handleMessage: SCHEDULE_USER_DRAG_SEEK_MSG");
                    }
                    fragment.refreshSvDataByTime();
                    break;
            }
        }
    }

    /**
     * Created in initViews only when the random check passes and the guide has not been shown yet;
     * otherwise it stays null, which is why each use checks for null.
     */
    private ScrollGuideController svPlayerHelper;// 处理滑屏引导

    /**
     * Gates the loading view in uploadLoadViewState. initViews and onResume set it true, and
     * onPause sets it false.
     */
    private boolean isResumed = false;

    /**
     * Lets the first long-audio open update the state flags even when data had to be requested
     * (openType 0); handleSvMode clears it after that first run.
     */
    private boolean firstLoad = true;

    private ScrollFrameLayout scrollLayout;

    /**
     * Last pager position. It is updated on every scroll state change and by setViewPageIndex, and
     * restoreViewPageIndex goes back to it when the mode opens.
     */
    private int currentPageIndex;

    /**
     * Built on the first showToastAnimation call and reused by later calls.
     */
    private AnimatorSet toastAnimator;
    private TextView toastView;
    private VerticalViewPager viewPager;
    private TextView emptyMvText;
    private View emptyMvView;
    private SvCCLoadingImageView ccLoadingView;
    private SvCCVideoVerticalPagerAdapter pagerAdapter;
    private ImageView bgImageView;//默认背景
    private ViewStub emptyStub;
    private RecommendViewDelegate recommendController;
    private CcTabController funcBarController;// 底部菜单栏控制
    private PlayerLyricLayout lyricLayout;

    /**
     * When true, onPlayProgress does not push the song position to the adapter's neighbour pages.
     */
    private boolean isScrollBlocked;

    private PlayerFragment playerFragment;
    /**
     * Once createSvPresenter has run, this is the same object as the base presenter field, typed
     * for setPlayerFragment.
     */
    private PlayerCCTabPresenter svPresenter;
    private View loadingMaskView;
    /**
     * Number of positions from the end that triggers loadMoreData. With 10 items, reaching item 8
     * loads more (10 - 2 <= 8), while item 7 does not.
     */
    private int preloadThreshold = 2;

    /**
     * Goes through createSvPresenter so that the typed svPresenter field is also set.
     */
    @Override
    protected BasePresenter createPresenter() {
        return createSvPresenter();
    }

    /**
     * Passes playerFragment as it is at this point; if it is not set yet, setPlayerFragment
     * forwards it to the presenter later.
     */
    protected PlayerCCTabPresenter createSvPresenter() {
        this.svPresenter = new PlayerCCTabPresenter(this);
        this.svPresenter.setPlayerFragment(playerFragment);
        return svPresenter;
    }

    /**
     * Unlike the two XML constructors, this one also calls initParams.
     */
    public PlayerCCTabLayout(Context context) {
        super(context);
        initParams();
    }

    public PlayerCCTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayerCCTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Inflating with this layout as the root attaches the content to it and returns the root.
     */
    @Override
    protected View inflateLayout(Context context) {
        return LayoutInflater.from(getContext()).inflate(R.layout.b1q, this);
    }

    @Override
    protected void onInitLayout() {
    }

    @Override
    protected void initEventBus(View contentView) {
        // A Handler built with no Looper argument is bound to the Looper of the calling thread, so
        // initEventBus must run on the thread that is meant to handle drag refreshes.
        this.uiHandler = new SvUiHandler(this);
        // A failed register is printed and ignored, so the layout still builds without its event
        // handlers.
        try {
            EventBus.getDefault().register(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Null until initEventBus runs. It is used by refreshSvByDrag, clearLoadingMask,
     * setVideoVisible, and uploadLoadViewState when that is called off the main thread.
     */
    private SvUiHandler uiHandler;

    /**
     * Opens or closes the short-video mode. It first returns when the mode is unsupported, the
     * presenter is missing, or an open needs the youth warning. It then reports the click and
     * chooses its branch by PlayerSettings.isLongAudio(), which setUserVisibleHint sets before
     * posting this call. Both branches end by saving the mode and posting the title and mode
     * events.
     */
    public void handleSvMode(boolean isSvModeOpen, boolean isUserClick) {
        if (!SvModeUtils.isSupportSvMode() || presenter == null) {
            return;
        }

        if (isSvModeOpen && ((PlayerCCTabPresenter) presenter).checkNeedYoungWarn()) {
            if (DebugLog.enabled) {
                DebugLog.log("PlayerCCTabFragment", "onResume needShowYoungWarn true");
            }
            return;
        }

        if (playerFragment != null) {
            // ccTabBar is set in initBottomBar, which runs from initViews, so initViews must
            // already have run.
            playerFragment.addPercentChildView(ccTabBar.getInflatedView());
        }

        ((PlayerCCTabPresenter) presenter).reportSvButtonClick(isSvModeOpen, isUserClick);
        if (DebugLog.enabled) {
            DebugLog.log("PlayerCCTabFragment", "handlerSVMode: isHasSvCCData= " + ((PlayerCCTabPresenter) presenter).isSvCCDataLoaded() + "  isSvModeOpen =" + isSvModeOpen + "  isUserClick= " + isUserClick);
        }
        // 0 means the open path had to request data because none was loaded, and 1 means data was
        // already there or the mode is closing. For example, opening with no data gives 0, so
        // state flags are only updated on the first load.
        int openType = 1;

        if (isSvModeOpen) {
            if (!((PlayerCCTabPresenter) presenter).isSvCCDataLoaded()) {
                ((PlayerCCTabPresenter) presenter).updateSvData(false);
                openType = 0;
            } else {
                ((PlayerCCTabPresenter) presenter).prefetchNextSv();
            }
        }

        // Runs on both the open and close paths, before PlayerSettings.isLongAudio() is consulted.
        ShortVideoSettings.init(KGCommonApplication.getContext(), false);

        // isLongAudio was set to the same value as isSvModeOpen by setUserVisibleHint, so this
        // branch normally follows the open or close request.
        if (PlayerSettings.isLongAudio()) {
            SvModeUtils.resetNetworkToast();
            ShortVideoReporter.startPlayTimer();
            // Returns the pager to the page that was last shown before the mode was closed.
            this.restoreViewPageIndex();

            // Skipped when data is still loading (openType 0), except on the very first open, when
            // firstLoad forces the flags and the pending play source to be updated once.
            if (openType != 0 || firstLoad) {
                ((PlayerCCTabPresenter) presenter).updateSvStateFlags(true, false);
                ((PlayerCCTabPresenter) presenter).reportPendingPlaySource();
                firstLoad = false;
            }

            prefetchAndRefresh();

            if (DebugLog.enabled) {
                DebugLog.warn("PlayerCCTabFragment", "handlerSVMode: isSvModeOpen=" + isSvModeOpen);
            }

            // The login call runs on the background executor, so it does not hold up this
            // main-thread path.
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    GlobalUser.login(KGApplication.getContext(), 9);
                }
            });
            if (recommendController != null) {
                recommendController.attachEventBus();
            }

            ContributeBtnManager.getInstance().startMvTimer();

            // 提示
            if (!PreferenceManager2.getInstance().isShortVideoTipsShowed() && !PlayerSettings.isCcSwitchEnabled()) {
                PreferenceManager2.getInstance().setShortVideoTipsShowed();
            }
            // Hands the current position and music wrapper to the play-rate presenter, the
            // play-record reporter and this presenter, all at the moment the mode opens.
            PlayRatePresenter.getInstance().setMusic(PlaybackServiceUtil.getCurrentPosition(), PlaybackServiceUtil.getCurKGMusicWrapper());
            SvPlayRecordReporter.getInstance().setMusicWrapper(PlaybackServiceUtil.getCurKGMusicWrapper());
            ((PlayerCCTabPresenter) presenter).setCurrentMusicWrapper(PlaybackServiceUtil.getCurKGMusicWrapper());

            // Only arms the toast; the toast appears after the next video starts to play.
            showSwitchToast();

        } else {
            // Close path: closes the menu, stops reporting and playback, hides the current page,
            // then releases the recommend view, the timer, the loading view and the neighbour
            // pages.
            if (funcBarController != null && funcBarController.isMenuVisible()) {
                funcBarController.closeMenu();
            }

            ShortVideoReporter.reportPlayStay(2);
            if (isUserClick) {
                refreshAdapter();
            }
            // pagerAdapter is used here without a null check, so initViews must have run before
            // the mode is closed.
            getShortVideoAdapter().pauseAll();
            ((PlayerCCTabPresenter) presenter).onSvRelease();

            // Clearing the visible hint of the primary page takes it out of its visible state once
            // the mode is closed.
            Fragment currentFragment = null;
            if (pagerAdapter != null) {
                currentFragment = pagerAdapter.getPrimaryFragment();
            }
            if (currentFragment != null) {
                currentFragment.setUserVisibleHint(false);
            }

            resetPlayingMusicState();
            if (funcBarController.isMenuVisible()) {
                funcBarController.closeMenu();
            }
            if (recommendController != null) {
                recommendController.destroy();
            }

            ContributeBtnManager.getInstance().setTimerCancelled(true);
            setLoadViewVisible(false);
            stopLongAudioPlay();

        }
        // ADJUST SETTING
        PreferenceManager2.getInstance().setSvModeEnabled(isSvModeOpen);
        // EVENT
        EventBus.getDefault().post(new TitleFuncMainView.TitleFuncEvent((short) 1));
        EventBus.getDefault().post(new PlayerModeEvent((short) 6, Boolean.valueOf(isSvModeOpen)));
    }

    /**
     * Shows the switch toast once for each lvid. It needs the CC switch on, switch info with an
     * lvid and a toast text, a lvid not yet shown, and a pager adapter. The toast view is placed
     * under the swipe tab plus the status bar plus 2dp. For example, with a tab bottom of 120 px,
     * a status bar of 60 px and density 3, topMargin is 120 + 60 + 6 = 186.
     */
    private void showSwitchToast() {
        if (!PlayerSettings.isCcSwitchEnabled() ||
                PlayerSettings.getSwitchInfo() == null) {
            return;
        }
        final SvCCMusicSwitchInfo.SwitchInfo switchInfo = PlayerSettings.getSwitchInfo();
        if (!TextUtils.isEmpty(switchInfo.lvid)
                && !TextUtils.isEmpty(switchInfo.toast)
                && !PlayerSettings.hasShownToast(KGCommonApplication.getContext(), switchInfo.lvid)//已经提示就不再提示
                && pagerAdapter != null) {
            // 1. 显示toast
            if (toastView == null) {
                // A ViewStub can be inflated only once, so the inflated toast view is kept in
                // toastView and later calls reuse it.
                toastView = (TextView) emptyStub.inflate().findViewById(R.id.mm2);
            }
            View tabView = playerFragment.getTitleFuncView().getTitleFuncMainView().swipeTabView;
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) toastView.getLayoutParams();
            int margin = DisplayUtils.dipToPixels(2.0F);
            layoutParams.topMargin = tabView.getBottom() + DisplayUtil.getStatusBarHeight(getContext()) + margin;
            toastView.setText(switchInfo.toast);
            toastView.requestLayout();

            // The check is repeated when playback starts, so once showToastAnimation has recorded
            // the lvid, later starts do nothing.
            pagerAdapter.setBeforePlayListener(new SvCCPlayDelegateV2.BeforeStartPlayListener() {
                @Override
                public void onBeforeStartPlay() {// 显示一遍就不让它再显示
                    if (isAlive && !PlayerSettings.hasShownToast(KGCommonApplication.getContext(), switchInfo.lvid)) {
                        // Posted one second later on the player fragment's handler.
                        getUIHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showToastAnimation(switchInfo.lvid);
                            }
                        }, 1000L);
                        pagerAdapter.releaseNeighbors();
                    }
                }
            });
        }
    }

    /**
     * Releases the adapter's neighbour pages; does nothing before initViews has created the
     * adapter.
     */
    private void stopLongAudioPlay() {
        if (pagerAdapter != null) {
            pagerAdapter.releaseNeighbors();
        }
    }

    /**
     * Plays the toast as two parts in a row. First it fades in and moves down by 10dp over 1300 ms
     * with deceleration. Then, after a 2000 ms pause, it fades out and moves back over 320 ms with
     * acceleration, about 3.6 s in all. At density 3 the offset is 30 px.
     */
    private void showToastAnimation(String videoId) {
        if (toastAnimator == null) {
            int offset = DisplayUtils.dipToPixels(10.0F);
            // BY SHOW
            final AnimatorSet showAnimator = new AnimatorSet();
            Animator translationUp = ObjectAnimator.ofFloat(toastView, "translationY", 0.0F, offset);
            Animator alphaUp = ObjectAnimator.ofFloat(toastView, "alpha", 0f, 1f);
            showAnimator.playTogether(translationUp, alphaUp);
            showAnimator.setDuration(1300L);
            showAnimator.setInterpolator(new DecelerateInterpolator());
            // BY HIDE
            final AnimatorSet hideAnimator = new AnimatorSet();
            Animator translationDown = ObjectAnimator.ofFloat(toastView, "translationY", offset, 0.0F);
            Animator alphaDown = ObjectAnimator.ofFloat(toastView, "alpha", 1f, 0f);
            hideAnimator.playTogether(translationDown, alphaDown);
            hideAnimator.setDuration(320L);
            hideAnimator.setStartDelay(2000L);
            hideAnimator.setInterpolator(new AccelerateInterpolator());
            // ANIMATOR
            toastAnimator = new AnimatorSet();
            toastAnimator.playSequentially(showAnimator, hideAnimator);
        }
        // When the animation is already running, nothing happens and the id is not recorded.
        if (!toastAnimator.isRunning()) {
            toastView.setVisibility(View.VISIBLE);
            toastAnimator.start();
            // A cancelled animation hides the toast view, so it does not stay half shown.
            toastAnimator.addListener(new ShortVideoAnimatorHelper.AnimatorEndListener() {
                @Override
                public void onAnimationCancel(Animator animation) {
                    toastView.setVisibility(View.INVISIBLE);
                }
            });
            PlayerSettings.addShownToast(KGCommonApplication.getContext(), videoId);
        }
    }

    /**
     * When the CC switch is on, turns it off and records the current song id through
     * addShownToastId; it does nothing when the switch is already off.
     */
    private void resetPlayingMusicState() {
        if (PlayerSettings.isCcSwitchEnabled()) {
            PlayerSettings.setCcSwitchEnabled(false);
            KGMusicWrapper currentMusic = PlaybackServiceUtil.getCurKGMusicWrapper();
            if (currentMusic != null) {
                PlayerSettings.addShownToastId("" + currentMusic.getId());
            }
        }
    }


    /**
     * Returns null when there is no adapter or when the primary page is not an SvCCPlayerFragment.
     */
    public SvCCPlayerFragment getCurFragment() {
        SvCCPlayerFragment fragment = null;
        if (pagerAdapter != null) {
            Fragment current = pagerAdapter.getPrimaryFragment();
            if (current instanceof SvCCPlayerFragment) {
                fragment = (SvCCPlayerFragment) current;
            }
        }
        return fragment;
    }

    public boolean isPlayerScrollable() {
        return playerFragment.isSvShowing();
    }

    /**
     * A null list is ignored; any other list is appended to the adapter's videos.
     */
    public void setMoreCCData(List<SvCCVideo> list) {
        if (list != null) {
            pagerAdapter.appendVideoList(list);
        }
    }

    /**
     * Reads the song position from the playback service instead of using the time argument, and
     * pushes it to the adapter for the given video id.
     */
    public void onPlayProgress(int videoId, long time) {
        if (pagerAdapter != null) {
            if (!isScrollBlocked) {
                pagerAdapter.updateNeighborPts(videoId, PlaybackServiceUtil.getCurrentPosition());
            }
        }
    }

    /**
     * Calls prepareCurrent on the adapter, when it exists.
     */
    public void pauseAdapter() {
        if (pagerAdapter != null) {
            pagerAdapter.prepareCurrent();
        }
    }

    /**
     * Returns null until initViews has created the adapter.
     */
    public SvVideoInfoEntity.DataBean getOneSliceSvInfo() {
        if (pagerAdapter == null) {
            return null;
        }
        return pagerAdapter.getCurrentVideoInfo();
    }

    /**
     * Forwards the fragment to the presenter and then builds the views. initViews uses the
     * fragment's music tab and child fragment manager, so the fragment passed in must be non-null.
     */
    public void setPlayerFragment(PlayerFragment playerFragment) {
        this.playerFragment = playerFragment;
        if (svPresenter != null) {
            svPresenter.setPlayerFragment(playerFragment);
        }
        initViews();
    }

    /**
     * Builds everything once, in this order: lyric and container views, the pager with its adapter
     * and listeners, the recommend delegate, the logger, the bottom bar, a switch check, a delayed
     * background load and the optional scroll guide.
     */
    public void initViews() {
        if (isAlive) return;//只初始化一次
        isAlive = true;
        lyricLayout = (PlayerLyricLayout) contentView.findViewById(R.id.isi);

        // Links this lyric layout to the lyric view inside the player fragment's music tab.
        lyricLayout.setRealLyricView((PlayerRealLyricLayout) playerFragment.getMusicTabLayout().findViewById(R.id.lgw));
        loadingMaskView = contentView.findViewById(R.id.cqz);
        emptyStub = (ViewStub) contentView.findViewById(R.id.ljo);
        scrollLayout = (ScrollFrameLayout) contentView.findViewById(R.id.gh8);
        bgImageView = (ImageView) contentView.findViewById(R.id.ljn);
        scrollLayout.setOnScrollListener(this);
        viewPager = (VerticalViewPager) contentView.findViewById(R.id.gh_);
        ccLoadingView = (SvCCLoadingImageView) contentView.findViewById(R.id.m8l);
        ccLoadingView.preferPageId(222768691);

        // Built on the player fragment's child fragment manager, so the video pages follow that
        // fragment's lifecycle.
        pagerAdapter = new SvCCVideoVerticalPagerAdapter(playerFragment.getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Keeps one page on each side of the current page alive.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setManualPageChangeListener(new VerticalViewPager.ManualPageChangeListener() {

            @Override
            public void onManualPageChange(boolean isScrollDown) {
                if (DebugLog.isEnabled())
                    DebugLog.log("PlayerCCTabFragment", "manualPageChange: ");
                // The target is one page past the current page in the scroll direction, and the
                // swipe is reported only when that target is inside the list. For example, with 5
                // videos at item 4, scrolling down gives target 5, and since 5 <= 5 nothing is
                // reported.
                int currentIndex = viewPager.getCurrentItem();
                int targetIndex = isScrollDown ? currentIndex + 1 : currentIndex - 1;
                List<SvCCVideo> videoList = ((PlayerCCTabPresenter) presenter).getVideoList();
                if (videoList == null || videoList.size() <= targetIndex || targetIndex < 0)
                    return;
                ((PlayerCCTabPresenter) presenter).reportSvUpDown(isScrollDown, currentIndex);
            }

            @Override
            public void onScrollStart() {
            }

            @Override
            public void onScrollEnd() {
                // Posted when a manual scroll ends, for the scroll guide.
                EventBus.getDefault().post(new GuideEvent());
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Any change of scroll state suppresses the scroll guide.
                ScrollGuideController.setGuideSuppressed(true);
                // State 1 is ViewPager's dragging state and state 0 its idle state.
                if (state == 1) {//开始滑
                    ShortVideoReporter.reportCatalogOps(6);
                    UmsAgent.onEventWithTwoParams(KGCommonApplication.getContext(), "dk_ting_player_switch_catalog_click", "", "8", "");
                }
                currentPageIndex = viewPager.getCurrentItem();
                if (state == 0) {//停止滑
                    // When the pager comes to rest within preloadThreshold items of the end, more
                    // data is requested.
                    if ((pagerAdapter.getCount() - preloadThreshold <= viewPager.getCurrentItem())) {
                        ((PlayerCCTabPresenter) presenter).loadMoreData();
                    }
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }


        });
        // The recommend view lives in the player fragment's music tab; hiding it posts a
        // RecommendHideEvent with code 0.
        recommendController = new RecommendViewDelegate(playerFragment.getMusicTabLayout(),
                new RecommendViewDelegate.RecommendCallback() {
                    @Override
                    public Context getHostContext() {
                        return PlayerCCTabLayout.this.getContext();
                    }

                    @Override
                    public void onRecommendHide() {
                        EventBus.getDefault().post(new RecommendHideEvent(0));
                    }

                });
        topicGuideStub = (ViewStub) contentView.findViewById(R.id.isj);
        initSvLogger();
        initBottomBar((ViewStub) contentView.findViewById(R.id.isf));
        // The music/short-video switch check runs here only when not in long-audio mode; onResume
        // repeats the same check.
        if (!PlayerSettings.isLongAudio()) {
            ((PlayerCCTabPresenter) presenter).checkMusicSvSwitch(500, false);
        }
        // The background image load is put off by 50 ms after the views are built.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                loadBgImage();
            }
        }, 50L);

        if (ScrollGuideController.shouldShowGuideRandomly() && !ScrollGuideController.hasShownGuide()) {
            svPlayerHelper = new ScrollGuideController(playerFragment, playerFragment.getSeventhViewStub(), (PlayerCCTabPresenter) presenter, viewPager);
        }
        // Lets uploadLoadViewState show the loading view right away, before the first onResume.
        isResumed = true;
    }

    /**
     * Loads the empty-tab drawable on the io scheduler and applies it on the main thread. Both
     * callbacks check the image view and the player fragment again, because they run later, after
     * the layout may have been torn down. On error, the same resource is set directly on the main
     * thread.
     */
    private void loadBgImage() {
        if (bgImageView == null || playerFragment == null || !playerFragment.isAlive()) return;
        Observable.just(Integer.valueOf(com.zaltatro.common.R.drawable.bg_player_cc_tab_empty))
                .subscribeOn(Schedulers.io())
                .map(new Func1<Integer, Drawable>() {
                    @Override
                    public Drawable call(Integer resId) {
                        return getBgDrawable(resId);
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new rx.Observer() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (bgImageView != null && playerFragment != null && playerFragment.isAlive()) {
                            bgImageView.setImageResource(com.zaltatro.common.R.drawable.bg_player_cc_tab_empty);
                        }
                    }

                    @Override
                    public void onNext(Object value) {
                        Drawable drawable = (Drawable) value;
                        if (bgImageView != null && playerFragment != null && playerFragment.isAlive()) {
                            bgImageView.setImageDrawable(drawable);
                        }
                    }
                });
    }

    /**
     * Any exception from the resource lookup is swallowed and null is returned.
     */
    private Drawable getBgDrawable(int resId) {
        Drawable drawable = null;
        try {
            DebugLog.trace("getBgDrawable 1");
            drawable = KGApplication.getContext().getResources().getDrawable(resId);
            DebugLog.trace("getBgDrawable 2");
        } catch (Exception e) {

        }
        return drawable;
    }

    /**
     * Reattaches the same adapter to the pager, then shows the background icon only when the pager
     * has no items.
     */
    public void resetAdapter() {
        viewPager.setAdapter(pagerAdapter);
        setEmptyIconVisible(viewPager.getCount() <= 0);
    }

    private CcTabMenuLayout ccTabBar;
    private ViewStub topicGuideStub;
    private View topicGuideView;

    /**
     * Replaces the adapter's whole video list, unlike setMoreCCData, which appends.
     */
    public void setCCData(List<SvCCVideo> list) {
        pagerAdapter.setVideoList(list);
    }

    /**
     * The player fragment's handler, used for the toast delay, the loading mask and the topic
     * guide.
     */
    public PlayerFragment.PlayerRefHandler getUIHandler() {
        return playerFragment.getPlayerHandler();
    }

    /**
     * Positions of zero or below are ignored; otherwise the current pager item is synced to the
     * time.
     */
    public void updateProgress(long time) {
        if (pagerAdapter != null) {
            if (time > 0) {
                pagerAdapter.syncPts(viewPager.getCurrentItem(), time);
            }
        }
    }

    public int getCurrentItem() {
        // Returns 0 before initViews and after releaseSvPlayer has cleared viewPager.
        return viewPager == null ? 0 : viewPager.getCurrentItem();
    }

    public void hideRecommendView() {
        if (recommendController != null) {
            recommendController.hideRecommendView();
        }
    }

    /**
     * Hides the empty MV view. The pager is shown again only when CC is enabled, and the
     * background icon then shows only if the pager has no items.
     */
    public void hideEmptyView() {
        if (DebugLog.enabled) {
            DebugLog.info("PlayerCCTabFragment", "goneEmptyView");
        }
        setEmptyMvViewVisible(false);
        if (viewPager != null && PlayerSettings.isCcEnabled()) {
            viewPager.setVisibility(View.VISIBLE);
            setEmptyIconVisible(viewPager.getCount() <= 0);
        }
    }

    /**
     * Needs both views. INVISIBLE keeps the image's place in the layout.
     */
    public void setEmptyIconVisible(boolean show) {
        if (viewPager != null && bgImageView != null) {
            bgImageView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Closes the menu, shows the empty MV view only when the CC entry is shown, and swaps the
     * pager for the background. funcBarController must exist, so initViews must have run.
     */
    public void showEmptyView() {
        if (DebugLog.enabled) {
            DebugLog.info("PlayerCCTabFragment", "visibleEmptyView");
        }
        if (funcBarController.isMenuVisible()) {
            funcBarController.closeMenu();
        }
        if (PlayerSettings.isShowCcEntry()){
            setEmptyMvViewVisible(true);
        }
        if (viewPager != null) {
            viewPager.setVisibility(View.INVISIBLE);
            bgImageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Moves the lyric layout to the top margin carried by the event.
     */
    public void onEventMainThread(MarginChangedEvent event) {
        if (lyricLayout != null) {
            lyricLayout.setTopMargin(event.getTopMargin());
        }
    }
    public void onEventMainThread(NoSvDataEvent event) {
        // Acts only while CC is disabled: closes the menu and shows the empty MV view.
        if (!PlayerSettings.isCcEnabled()){
            if (funcBarController.isMenuVisible()) {
                funcBarController.closeMenu();
            }
            setEmptyMvViewVisible(true);
        }
    }

    /**
     * Inflates the empty stub the first time it is shown and keeps the result. The message depends
     * on whether long audio is playing.
     */
    private void setEmptyMvViewVisible(boolean b) {
        if (b) {
            if (emptyMvView == null) {
                ViewStub emptyStub = (ViewStub) contentView.findViewById(R.id.ise);
                emptyMvView = emptyStub.inflate();
                emptyMvText = (TextView) emptyMvView.findViewById(R.id.iqm);
            }
            if (LongAudioUtils.isLongAudioPlaying()) {
                emptyMvText.setText("暂无竖屏MV");
            } else {
                emptyMvText.setText("该歌曲暂无竖屏MV");
            }
            PlayerUtils.showViews(new View[]{emptyMvView});
        } else {
            PlayerUtils.hideViews(new View[]{emptyMvView});
        }
    }

    private PlayerCCTabPresenter.SvPlayerLogger svLogger;

    /**
     * Registers a new logger with PlayerLog; initViews calls this once.
     */
    private void initSvLogger() {
        svLogger = new PlayerCCTabPresenter.SvPlayerLogger();
        PlayerLog.registerLogger(svLogger);
    }

    /**
     * Goes back to the page last stored in currentPageIndex.
     */
    public void restoreViewPageIndex() {
        setViewPageIndex(currentPageIndex);
    }

    /**
     * 显示对应视频
     */
    public void setViewPageIndex(int position) {
        // Jumps to the page without animation, asking for more data when it lands near the end,
        // then moves the visible hint from the old page to the new one. For example, moving from
        // page 3 to page 5 with 7 items gives 7 - 2 <= 5, so more data is loaded; page 3 loses its
        // hint, and page 5 gets it only in long-audio mode.
        this.currentPageIndex = position;
        if (viewPager != null) {
            if (DebugLog.enabled)
                DebugLog.log("PlayerCCTabFragment", "setViewPageIndex: targetIndex=" + position + " mViewPager.getCurrentItem()=" + viewPager.getCurrentItem());
            if (viewPager.getCurrentItem() != position) {
                viewPager.setCurrentItem(position, false);
                if ((pagerAdapter.getCount() - preloadThreshold <= viewPager.getCurrentItem())) {
                    ((PlayerCCTabPresenter) presenter).loadMoreData();
                }
            }
            Fragment newFragment = null;
            if (pagerAdapter != null) {
                newFragment = pagerAdapter.getPrimaryFragment();
                // The index of the page that currently holds the visible hint, which can differ
                // from the pager's current item.
                int oldIndex = pagerAdapter.findUserVisibleIndex();
                if (DebugLog.isEnabled()) {
                    DebugLog.log("PlayerCCTabFragment", "setViewPageIndex: oldVisibleIndex=" + oldIndex + ",targetIndex=" + position);
                }
                if (position != oldIndex) {
                    Fragment oldFragment = pagerAdapter.getFragmentAt(oldIndex);
                    if (oldFragment != null) {
                        oldFragment.setUserVisibleHint(false);
                    }
                }
            }
            if (newFragment != null) {
                // The new page is marked visible only in long-audio mode and only if it is not
                // already visible.
                if (PlayerSettings.isLongAudio() && !newFragment.getUserVisibleHint()) {
                    newFragment.setUserVisibleHint(true);
                }
            }
        }
        // Runs even when viewPager is null, so the recommend view still follows the adapter's
        // current video.
        updateRecommendFromAdapter();
    }

    @Override
    public void onDestroyView() {
        // Unregisters from events before releasing the player, so event handlers do not run
        // against released parts; then releases the menu bar, settings and guide.
        super.onDestroyView();
        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        releaseSvPlayer();
        if (funcBarController != null) {
            funcBarController.release();
        }
        PlayerSettings.reset();
        if (svPlayerHelper != null) {
            svPlayerHelper.release();
        }
    }

    /**
     * Stops every player in the adapter, clears the presenter's video list and the pager's views,
     * then sets viewPager to null. After this, getCurrentItem returns 0 and methods that check
     * viewPager skip their pager work. Ends with a call to the presenter's playNext.
     */
    private void releaseSvPlayer() {
        if (DebugLog.enabled) {
            DebugLog.log("PlayerCCTabFragment", "releaseSvPlayer");
        }
        stopAndReleaseSvPlayer();
        List<SvCCVideo> videoList = ((PlayerCCTabPresenter) presenter).getVideoList();
        if (videoList != null) {
            videoList.clear();
        }
        if (viewPager != null) {
            viewPager.removeAllViews();
            viewPager = null;
        }
        ((PlayerCCTabPresenter) presenter).playNext();
    }

    /**
     * 停止并释放短视频播放器对象
     */
    public void stopAndReleaseSvPlayer() {
        if (DebugLog.enabled) {
            DebugLog.info("PlayerCCTabFragment", "stopAndReleaseSVPlayer");
        }
        // Stops and releases every player the adapter holds; does nothing before initViews.
        if (pagerAdapter != null) {
            pagerAdapter.stopAndReleaseAll();
        }

    }

    public void updateLyricData() {
        if (DebugLog.enabled) {
            DebugLog.log("PlayerCCTabFragment", "updateLyricData");
        }

    }

    /**
     * False when there is no adapter; otherwise the adapter reports whether the current video is
     * playing.
     */
    public boolean getCurSvLivingState() {
        return pagerAdapter != null && pagerAdapter.isCurrentPlaying();
    }

    /**
     * Kept as one instance so that posting it and removing it with removeCallbacks refer to the
     * same Runnable.
     */
    private Runnable hideLoadingMaskTask = new Runnable() {
        @Override
        public void run() {
            if (loadingMaskView != null) {
                loadingMaskView.setVisibility(View.GONE);
            }
        }
    };

    /** Hides the loading mask at once; a pending hide is dropped. */
    public void clearLoadingMask() {
        if (uiHandler != null) {
            uiHandler.removeCallbacks(hideLoadingMaskTask);
        }
        hideLoadingMaskTask.run();
    }

    /**
     * Forwards the adapter's current video to updateRecommendView; does nothing without an
     * adapter.
     */
    private void updateRecommendFromAdapter() {
        if (pagerAdapter != null) {
            updateRecommendView(pagerAdapter.getCurrentVideoInfo());
        }
    }

    /**
     * A null bean hides the recommend view and a non-null one updates it. In both cases a visible
     * ViewConfig is posted, with the video id as title or null.
     */
    public void updateRecommendView(SvVideoInfoEntity.DataBean dataBean) {
        if (DebugLog.enabled) {
            DebugLog.log("PlayerCCTabFragment", "updateRecommendView dataBean:" + (dataBean != null ? dataBean.toString() : " is null"));
        }
        if (recommendController != null) {
            if (dataBean != null) {
                recommendController.updateRecommendView(dataBean);
            } else {
                recommendController.hideRecommendView();
            }
        }
        EventBus.getDefault().post(new ViewConfig().setVisible(true).setTitle(dataBean == null ? null : dataBean.video_id));
    }

    @Override
    public void onPause() {
        // Cleared first so that setLoadViewVisible below goes down the hide path of
        // uploadLoadViewState.
        isResumed = false;
        ContributeBtnManager.getInstance().setTimerCancelled(true);
        if (DebugLog.enabled) {
            DebugLog.log("PlayerCCTabFragment", "onPause");
        }
        // The current page is paused and then reloaded, in that order.
        if (pagerAdapter != null) {
            pagerAdapter.onPauseCurrent();
        }
        if (pagerAdapter != null) {
            pagerAdapter.reloadCurrent();
        }
        ShortVideoReporter.reportPlayStay(2);

        // Records play source 1 when leaving the page.
        PlayerSettings.setCcPlaySource(1);
        setLoadViewVisible(false);
        if (svPlayerHelper != null) {
            svPlayerHelper.pauseGuideAnimations();
        }
    }

    /**
     * Re-enables the timer, then returns early if the lyrics page is showing and the youth warning
     * is needed. Otherwise it refreshes, runs the switch check outside long audio, then picks one
     * of three cases: data loaded in long audio, no CC data yet, or CC data in long audio. Guide
     * animations resume at the end.
     */
    @Override
    public void onResume() {
        isResumed = true;
        if (DebugLog.enabled) {
            DebugLog.log("PlayerCCTabFragment", "onResume: " + "isHasSvCCData="
                    + ((PlayerCCTabPresenter) presenter).isSvCCDataLoaded() + " isAlive=" + isAlive + " isPlayerShortVideoTipsShowed="
                    + PreferenceManager2.getInstance().isShortVideoTipsShowed());
        }
        ContributeBtnManager.getInstance().setTimerCancelled(false);
        if (((PlayerCCTabPresenter) presenter).isLyricsPageShown() && ((PlayerCCTabPresenter) presenter).checkNeedYoungWarn()) {
            if (DebugLog.enabled) {
                DebugLog.log("PlayerCCTabFragment", "onResume needShowYoungWarn true");
            }
            // This early return also leaves the guide animations paused.
            return;
        }
        if (PlayerSettings.isLongAudioEnabled()) {
            prefetchAndRefresh();
        }
        if (!PlayerSettings.isLongAudio()) {
            ((PlayerCCTabPresenter) presenter).checkMusicSvSwitch(500, false);
        }
        // The first case unmutes and marks the presenter prepared. The second fetches data, but
        // only in long audio and not during an ad. The third resumes the current page and updates
        // the state flags.
        if (((PlayerCCTabPresenter) presenter).isSvDataLoaded() && PlayerSettings.isLongAudio()) {
            ((PlayerCCTabPresenter) presenter).setPrepared(true);
            ((PlayerCCTabPresenter) presenter).setMuted(false);
        } else if (!((PlayerCCTabPresenter) presenter).isSvCCDataLoaded()) {
            if (PlaybackServiceUtil.isPlayingAd()) {
                if (DebugLog.enabled) {
                    DebugLog.log("PlayerCCTabFragment", "onResume isPlayAD");
                }
                // While an ad plays, nothing more runs, including the guide resume below.
                return;
            }
            if (PlayerSettings.isLongAudio()) {
                ((PlayerCCTabPresenter) presenter).updateSvDataWithCheck(false);
            }
        } else if (PlayerSettings.isLongAudio()) {
            if (DebugLog.enabled) {
                DebugLog.info("PlayerCCTabFragment", "onResume mScrollLayout:" + (scrollLayout != null ? scrollLayout.getVisibility() : -1));
            }
            if (pagerAdapter != null) {
                pagerAdapter.onResumeCurrent();
            }
            ((PlayerCCTabPresenter) presenter).updateSvStateFlags(false, true);
        }

        if (svPlayerHelper != null) {
            svPlayerHelper.resumeGuideAnimations();
        }

    }

    /**
     * Releases the current video, then resets it when visible or clears the adapter when hidden.
     * Every callback and message on uiHandler is dropped, including a pending drag refresh, so
     * uiHandler must already exist from initEventBus.
     */
    public void setVideoVisible(boolean visible) {
        if (pagerAdapter != null) {
            pagerAdapter.releaseCurrentVideo();
            if (visible) {
                pagerAdapter.resetCurrentVideo();
            } else {
                pagerAdapter.clearAll();
            }
        }
        uiHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Passes the flag to the adapter's current page; does nothing without an adapter.
     */
    public void setLoadingVisible(boolean loadingVisible) {
        if (pagerAdapter != null) {
            pagerAdapter.setCurrentFlag(loadingVisible);
        }
    }

    public PlayerScrollableController getPlayerScrollableController() {
        return playerFragment.getFuncDelegate();
    }

    /**
     * Resets the current video first and then releases it, the reverse of the order used in
     * setVideoVisible.
     */
    public void resumeAdapter() {
        if (pagerAdapter != null) {
            pagerAdapter.resetCurrentVideo();
            pagerAdapter.releaseCurrentVideo();
        }
    }

    public void refreshAdapter() {
        if (pagerAdapter != null) {
            pagerAdapter.clearCurrentState();
        }
    }

    /**
     * Refreshes the current page through the adapter; called when the mode opens and on resume
     * when long audio is enabled.
     */
    public void prefetchAndRefresh() {
        if (pagerAdapter != null) {
            pagerAdapter.refreshCurrent();
        }
    }


    /**
     * Returns true only when scrolling with a negative direction while on the last video. For
     * example, with 3 videos at item 2, 3 <= 2 + 1 gives true. A null list or a direction of zero
     * or more gives false.
     */
    @Override
    public boolean canScroll(float dir) {
        boolean canScroll;
        List<SvCCVideo> mVideoList = ((PlayerCCTabPresenter) presenter).getVideoList();

        if (DebugLog.enabled) {
            DebugLog.log("PlayerCCTabFragment", "canScroll: dir=" + dir + " mvideolistSize=" + (mVideoList != null ? mVideoList.size() : 0) + " (getCurrentItem()+1)=" + (getCurrentItem() + 1));
        }

        if (dir < 0.0f && mVideoList != null && mVideoList.size() <= getCurrentItem() + 1) {
            canScroll = true;
        } else {
            canScroll = false;
        }
        return canScroll;
    }

    /**
     * 广告点击
     */

    private void handleAdClick(SvVideoInfoEntity.DataBean adDataBean) {
        // Non-ad or null data is logged and skipped, so only ad videos open a jump.
        if (adDataBean == null) {
            DebugLog.warn("PlayerCCTabFragment", "adDataBean null");
            return;
        }
        if (!adDataBean.isAdVideo()) {
            DebugLog.warn("PlayerCCTabFragment", "not adVideo");
            return;
        }
        // Uses the hosting MediaActivity when the context is one; otherwise it falls back to the
        // instance that MediaActivity holds statically.
        if (getContext() instanceof MediaActivity) {
            AdUnifiedJumper.jumpFromShortVideo(MediaActivity.class.cast(getContext()), adDataBean);
        } else {
            AdUnifiedJumper.jumpFromShortVideo(MediaActivity.instance.get(), adDataBean);
        }
        // After the jump, the click is sent both to the ad union statistics and as a trace event
        // with the ad id.
        AdUnionStatistics.reportAsync(new AdSysUnionEntity(adDataBean.getAdId(), "click", "short_video"));
        StatisticsReporter.report(new StatisticsEvent(getContext(), EasyTraceKeys.SV_AD_CLICK).setSvar1("" + adDataBean.getAdId()));
    }

    public void onEventMainThread(AdClickEvent adClickEvent) {
        // isTouchInScrollArea returns false for every event, so each ad click event reaches
        // handleAdClick.
        if (!isTouchInScrollArea(adClickEvent.getTouchEvent())) {
            handleAdClick(adClickEvent.getDataBean());
        }
        // An open menu is closed and reported with catalog op 7.
        if (funcBarController.isMenuVisible()) {
            ShortVideoReporter.reportCatalogOps(7);
            funcBarController.closeMenu();
        }
    }

    public void onEventMainThread(ToggleEvent event) {
        // Ignored while a song is loaded and CC is enabled; otherwise the event's flag chooses the
        // empty view or the pager.
        if (PlaybackServiceUtil.getCurKGMusicWrapper() != null && PlayerSettings.isCcEnabled()) {
            return;
        }
        if (event.enabled) {
            showEmptyView();
        } else {
            hideEmptyView();
        }
    }


    /**
     * Returns -1 when there is no adapter or no current video info.
     */
    private int getCurVideoDataType() {
        SvVideoInfoEntity.DataBean dataBean = pagerAdapter != null ? pagerAdapter.getCurrentVideoInfo() : null;
        return dataBean != null ? dataBean.dataType : -1;
    }

    public boolean isFromPlayTrack() {
        // False when there is no adapter or no current video info.
        SvVideoInfoEntity.DataBean dataBean = pagerAdapter != null ? pagerAdapter.getCurrentVideoInfo() : null;
        return dataBean != null && dataBean.isFromPlayTrack;
    }

    public void refreshRecommend() {
        // Hides the loading mask through the player handler, but only while long audio is enabled
        // and the mask is showing.
        if (loadingMaskView != null && PlayerSettings.isLongAudioEnabled() && loadingMaskView.getVisibility() == View.VISIBLE) {
            getUIHandler().post(hideLoadingMaskTask);
        }
    }

    public void onEventMainThread(StringHolder value) {
        // Reports a download cancel with source code 1 only for the holder value that names the
        // recommend short video.
        if (value != null && TextUtils.equals("recommend_shortvideo", value.value)) {
            UmsAgent.onEventWithTwoParams(KGCommonApplication.getContext(), "dk__download_cancel", "", "1", "" + DkDownloadManager.getInstance().getSavedSource());
        }
    }

    /**
     * 用户拖拽刷新
     */
    public void refreshSvByDrag() {
        if (DebugLog.enabled) {
            DebugLog.log("PlayerCCTabFragment", "refreshSVByDrag");
        }
        // Takes the same presenter lock as refreshSvDataByTime; then clears both messages and
        // sends message 1, which starts the 200 ms wait in SvUiHandler.
        synchronized ((PlayerCCTabPresenter) presenter) {
            if (uiHandler != null) {
                uiHandler.removeMessages(1);
                uiHandler.removeMessages(2);
                uiHandler.sendEmptyMessage(1);
            }
        }
    }

    /**
     * 按当前歌曲播放进度同步视频
     */
    @Override
    public void refreshSvDataByTime() {
        // Holds the presenter lock while it reads the song position and seeks the nearby videos to
        // it, so this refresh does not overlap with a drag request being queued.
        synchronized ((PlayerCCTabPresenter) presenter) {
            long curPlayerPosition = PlaybackServiceUtil.getCurrentPosition();
            if (pagerAdapter != null) {
                ShortVideoReporter.reportPlayer(5);
                pagerAdapter.seekNearbyVideos(curPlayerPosition);
            }
        }
    }

    public void setLoadViewVisible(boolean isVisible) {
        // Error type -1 marks the no-error state, the same value initLoadingView uses.
        showLoadingView(isVisible, -1);
    }

    /** Puts the loading view back to its first state for a new list of videos: showing, with no error. */
    public void initLoadingView() {
        showLoadingView(true, -1);
    }

    public void showLoadingView(final boolean showLoading, final int errorType) {
        // Always passes false for cancelDownload.
        uploadLoadViewState(showLoading, false, errorType);
    }

    /**
     * On the main thread the loading view is hidden when the entry is off, the layout is not
     * resumed, the song is not playing, or there is no network, and pending load info is cancelled
     * only for the missing network. When none of these holds, the error type and visibility are
     * applied.
     */
    public void uploadLoadViewState(final boolean showLoading, final boolean cancelDownload, final int errorType) {
        boolean isEnableLoadView = SvModeUtils.isSvEntryOn();
        boolean isPlaying = PlaybackServiceUtil.isPlaying();
        final boolean isNetOk = DisplayUtil.hasNetwork(KGCommonApplication.getContext());
        if (DebugLog.isEnabled()) {
            DebugLog.warn("PlayerCCTabFragment", "uploadLoadViewState mCCLoadingImageView " + "showLoading= "
                    + showLoading + ",errorType=" + errorType + ",isEnableLoadView=" + isEnableLoadView
                    + ",mIsResume=" + isResumed + ",cancel=" + cancelDownload + ",isNetOk=" + isNetOk + ",isPlaying=" + isPlaying);
        }
        // Views may only be touched on the main thread, so calls from other threads are re-posted
        // through uiHandler; if uiHandler is null they are dropped.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            if (!isEnableLoadView
                    || (!isResumed)
                    || (!isPlaying) || (!isNetOk)) {
                if (ccLoadingView != null && ccLoadingView.getVisibility() != View.GONE) {
                    if (!isNetOk) {
                        ccLoadingView.cancelLoadInfo();
                    }
                    ccLoadingView.setVisibility(View.GONE);
                }
                return;
            }
            if (ccLoadingView != null) {
                ccLoadingView.setErrorType(errorType);
                ccLoadingView.setVisibility(showLoading ? View.VISIBLE : View.GONE);
                if (cancelDownload) {
                    ccLoadingView.cancelLoadInfo();
                }
            }
        } else {
            if (uiHandler != null) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showLoadingView(showLoading, errorType);
                    }
                });
            }
        }
    }

    /**
     * Skips when the song is playing and within 500 of its duration, in the position's units. For
     * example, a duration of 200000 and a position of 199700 give 300 < 500, so nothing happens.
     * Otherwise the adapter follows the play state and the loading view is updated.
     */
    public void switchSvPlayState() {
        boolean isPlaying = PlaybackServiceUtil.isPlaying();
        long curPos = PlaybackServiceUtil.getCurrentPosition();
        long duration = PlaybackServiceUtil.getDuration();
        boolean isOver = Math.abs(duration - curPos) < 500L;
        if (DebugLog.isEnabled()) {
            DebugLog.log("PlayerCCTabFragment", "switchSVPlayState : curpos="
                    + curPos + ",duration=" + duration + ",isPlaying = "
                    + isPlaying + ",isEnd=" + isOver);
        }
        if (isPlaying && isOver) {
            return;
        }
        if (isPlaying) {
            resumePlayback();
        } else {
            pausePlayback();
        }
        toggleLoadViewState(isPlaying);
    }

    /**
     * Pauses every page in the adapter, not only the current one.
     */
    public void pausePlayback() {
        if (pagerAdapter != null) {
            pagerAdapter.pauseAll();
        }
    }

    public void resumePlayback() {
        if (pagerAdapter != null) {
            pagerAdapter.onResumeCurrent();
        }
    }

    /**
     * When the loading view is visible and data is available, the loading view switches itself;
     * otherwise the view is shown or hidden by the play state through showLoadingView.
     */
    public void toggleLoadViewState(boolean isPlaying) {
        boolean enable = ccLoadingView != null && ccLoadingView.getVisibility() == View.VISIBLE;
        if (DebugLog.isEnabled()) {
            DebugLog.log("PlayerCCTabFragment", "toggleLoadViewState，" +
                    "enable= " + enable + ",mHasSvCCData=" + ((PlayerCCTabPresenter) presenter).isSvDataAvailable() + ",show=" + isPlaying);
        }
        if (enable && ((PlayerCCTabPresenter) presenter).isSvDataAvailable()) {
            ccLoadingView.onToggleShow(isPlaying);
        } else {
            showLoadingView(isPlaying, -1);
        }
    }

    /**
     * False before initViews, since the loading view does not exist yet.
     */
    public boolean isLoadViewShowing() {
        return ccLoadingView != null && ccLoadingView.getVisibility() == View.VISIBLE;
    }

    /**
     * Code 1 shows the topic guide after 300 ms, inflating it and wiring its buttons only the
     * first time. Code 2 posts an IndexedView with no view, sets display mode 2 and reports the
     * click.
     */
    public void onEventMainThread(final StringIntHolder value) {
        if (value.code == 1) {
            getUIHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (topicGuideView == null) {
                        /** 下载入口 BEGIN */
                        topicGuideView = topicGuideStub.inflate();
                        topicGuideView.setVisibility(View.VISIBLE);
                        // Made clickable so that taps on the guide content do not reach the views
                        // under it.
                        View topicGuideContent = topicGuideView.findViewById(R.id.ljr);
                        topicGuideContent.setClickable(true);
                        topicGuideContent.setFocusable(true);
                        topicGuideContent.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // 先吞住事件
                            }
                        });
                        TextView topicGuideText = (TextView) topicGuideView.findViewById(R.id.lju);
                        topicGuideText.setText(value.text);

                        final View closeButton = topicGuideView.findViewById(R.id.ljs);
                        closeButton.setOnClickListener(new View.OnClickListener() {
                            public void closeGuide(View v) {
                                topicGuideView.setVisibility(View.GONE);
                                UmsAgent.onEventWithTwoParams(KGCommonApplication.getContext(), "dk__download_cancel", "", "2", "" + DkDownloadManager.getInstance().getSavedSource());
                            }

                            @Override
                            public void onClick(View v) {
                                try {
                                    // Collection errors are ignored so that the close still
                                    // happens.
                                    DataCollector.getInstance().collect(v);
                                } catch (Throwable th) {

                                }
                                closeGuide(v);
                            }
                        });
                        View downloadButton = topicGuideView.findViewById(R.id.ljv);
                        downloadButton.setOnClickListener(new View.OnClickListener() {
                            public void downloadClick(View v) {
                                // With no network only a toast is shown. Otherwise the source is
                                // set, the close button is hidden, and the guide view is posted
                                // inside an IndexedView.
                                if (NetworkUtils.isNetworkAvailable(getContext())) {
                                    DkDownloadManager.getInstance().setDownloadSource(1);
                                    closeButton.setVisibility(INVISIBLE);
                                    EventBus.getDefault().post(new IndexedView(1, topicGuideView));
                                    DkDownloadManager.getInstance().setDisplayMode(1);
                                    UmsAgent.onEventWithTwoParams(KGCommonApplication.getContext(), "dk__download_click", "", "1", "" + DkDownloadManager.getInstance().getSavedSource());
                                } else {
                                    ToastUtils.showToast(getContext(), R.string.n1);
                                }
                            }

                            @Override
                            public void onClick(View v) {
                                try {
                                    DataCollector.getInstance().collect(v);
                                } catch (Throwable th) {

                                }
                                downloadClick(v);
                            }
                        });
                        /** 下载入口 END */
                    }
                    // These parts are made visible on every show, because an earlier download tap
                    // may have hidden the close button.
                    topicGuideView.findViewById(R.id.ljt).setVisibility(View.VISIBLE);
                    topicGuideView.findViewById(R.id.ljs).setVisibility(View.VISIBLE);
                    topicGuideView.setVisibility(View.VISIBLE);
                    UmsAgent.onEventWithTwoParams(KGCommonApplication.getContext(), "fx_short_video_topic_detail_guide_dialog_show", "", "1", "");
                }
            }, 300L);
        } else if (value.code == 2) {
            EventBus.getDefault().post(new IndexedView(1, null));
            DkDownloadManager.getInstance().setDisplayMode(2);
            UmsAgent.onEventWithTwoParams(KGCommonApplication.getContext(), "dk__download_click", "", "2", "" + DkDownloadManager.getInstance().getSavedSource());
        }

    }

    public SvCCVideoVerticalPagerAdapter getShortVideoAdapter() {
        return pagerAdapter;
    }

    /**
     * Casts the base presenter, which createSvPresenter set to a PlayerCCTabPresenter.
     */
    public SvPlayerController getSvPresenter() {
        return (SvPlayerController) presenter;
    }


    /**
     * The enableBlur value is read before the flag is set true below. The first call is therefore
     * posted with no delay, and later calls wait DELAY_MS, which is 270. The posted task calls
     * handleSvMode only when the lyrics-page state matches isOpen, and it passes the read value as
     * isUserClick. isLongAudio is set at once, before the task runs.
     */
    @Override
    public void setUserVisibleHint(final boolean isOpen) {
        final boolean enableBlur = PlayerSettings.enableBlur;
        ThreadUtils.postToMainThreadDelayed(new Runnable() {
            @Override
            public void run() {
                if (presenter == null) {
                    return;
                }
                if (((PlayerCCTabPresenter) presenter).isLyricsPageShown() && isOpen) {
                    handleSvMode(true, enableBlur);
                } else if (!((PlayerCCTabPresenter) presenter).isLyricsPageShown() && !isOpen) {
                    handleSvMode(false, enableBlur);
                }
            }
        }, PlayerSettings.enableBlur ? DELAY_MS : 0L);

        PlayerSettings.setLongAudio(isOpen);
        PlayerSettings.enableBlur = true;

    }

    // 设置底部菜单栏
    private void initBottomBar(ViewStub viewStub) {
        // Builds the menu layout from the stub and a controller that drives it through the
        // presenter; called from initViews.
        ccTabBar = new CcTabMenuLayout(getContext(), contentView, viewStub);
        funcBarController = new CcTabController(getSvPresenter(), ccTabBar);
        funcBarController.init();
    }

    /**
     * Null until setPlayerFragment has been called.
     */
    public PlayerFragment getPlayerFragment() {
        return playerFragment;
    }


    public ShortVideoNewLyricView getLyricView() {
        return null;
    }


    @Override
    public void onScrollChanged(float dx, float dy) {
    }


    @Override
    public void onLoadStart() {

    }

    private boolean isTouchInScrollArea(MotionEvent ev) {
        return false;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onScrollEnd(float scrollPercent) {

    }
}
