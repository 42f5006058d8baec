/*
 * Drives the player page's vertical scrolling and the related-recommendations panel under it. The
 * pager reports each new offset through listeners set in initViews, and onScrollYChanged moves the
 * cover, lyric frames, title, footer and panel by that offset and fades two backgrounds.
 * showRelateRec opens the panel and animateHideRelate folds it. Both animate a bottom margin
 * through applyBottomMargin and share scrollOffset, which is above zero only while the panel is
 * open. EventBus events reach the onEventMainThread overloads and adjust margins, touch and panel
 * state, while lifecycle calls (onResume, onShowRecommend, onReset, onStart, onStop) enable or
 * lock pager touch and set the rectangle the pager ignores.
 */
package com.zaltatro.android.app.player.domain.func.equalizer;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.common.comment.helper.CommentSkinColors;
import com.zaltatro.android.app.player.LyricMenuPanel;
import com.zaltatro.android.app.player.PlayerFragment;
import com.zaltatro.android.app.player.PlayerMenuController;
import com.zaltatro.android.app.player.settings.PlayerSettings;
import com.zaltatro.android.app.player.domain.PlayerDomainBase;
import com.zaltatro.android.app.player.domain.func.data.MarginChangedEvent;
import com.zaltatro.android.app.player.domain.func.data.ScrollActionEvent;
import com.zaltatro.android.app.player.domain.func.data.TopAlphaEvent;
import com.zaltatro.android.app.player.domain.func.title.TitleTopPlayerView;
import com.zaltatro.android.app.player.domain.menu.MenuHolder;
import com.zaltatro.android.app.player.domain.menu.PlayerMenuPanel;
import com.zaltatro.android.app.player.domain.menu.PlayerMenuPanel2;
import com.zaltatro.android.app.player.domain.menu.font.FontMenuHolder;
import com.zaltatro.android.app.player.domain.soclip.SoclipEvent;
import com.zaltatro.android.app.player.domain.soclip.SoclipPortraitManager;
import com.zaltatro.android.app.player.musicpage.PlayerMusicTabLayout;
import com.zaltatro.android.app.player.recommend.RecommendEvent;
import com.zaltatro.android.app.player.recommend.RecommendManager;
import com.zaltatro.android.app.player.recommend.RelateRecommendController;
import com.zaltatro.android.app.player.recommend.weight.OnSizeChangeRelativeLayout;
import com.zaltatro.android.app.player.shortvideo.report.ContributeBtnManager;
import com.zaltatro.android.app.player.sv.PlayStateHolder;
import com.zaltatro.android.app.player.toppop.FxBubbleLayoutNew;
import com.zaltatro.android.app.player.toppop.PlayerImageAnimator;
import com.zaltatro.android.app.player.toppop.TopPopLayout;
import com.zaltatro.android.app.player.toppop.manager.TopPopPosition;
import com.zaltatro.android.app.player.view.FakeTopFrameLayout;
import com.zaltatro.android.app.player.view.PlayerFloatingButtonLayout;
import com.zaltatro.android.app.player.view.PlayerImageLayout;
import com.zaltatro.android.app.player.view.PlayerRecommendView;
import com.zaltatro.android.app.player.view.ScrollablePlayerRelativeLayout;
import com.zaltatro.android.app.player.view.ShortVideoNewLyricView;
import com.zaltatro.android.app.player.view.VerticalPagerRelativeLayout;
import com.zaltatro.android.netmusic.discovery.helper.DiscoveryHelper;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.exceptionreport.ExceptionReporter;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import android.support.percent.PercentRelativeLayout;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import com.zaltatro.framework.lyric4.BaseLyricView;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;

import de.greenrobot.event.BaseEventBusEvent;
import de.greenrobot.event.EventBus;

import java.util.Locale;

/**
 * 播放页上下滑动的控制器：处理相关推荐面板的显示隐藏，以及各页面View随滑动的位移和透明度
 */
public class PlayerScrollableController extends PlayerDomainBase {
    /**
     * Absolute scroll distance of 100 dp. Once it is reached, isScrolledAway latches true, so a
     * later return to offset 0 folds the open panel.
     */
    private static final int SCROLL_THRESHOLD = DisplayUtils.dp(100);
    /**
     * Static and volatile, so it is shared by every instance. It is set when scheduleRelateShow
     * schedules a show and cleared when animateHideRelate folds the panel.
     */
    public static volatile boolean isRelateRecRequested = false;//保存对象的歌曲相关推荐状态
    /**
     * Static copy of the last top margin from a type 23 TopAlphaEvent, the same value written into
     * the lyric views' margin params.
     */
    public static float lyricTopMargin = 0.0f;

    private VerticalPagerRelativeLayout pager;//播放头页
    private RelateRecommendController relateRecController;
    private View fragmentView;
    private FakeTopFrameLayout fakeMusicTopFrame;//音乐页-头部
    private FrameLayout songRecLayout;//音乐页-相关推荐
    private OnSizeChangeRelativeLayout recommendLayout;
    private FakeTopFrameLayout fakePhotoTopFrame;//相册页-头部

    private PlayerImageLayout photoSwitcher;//相册页-主体
    private FakeTopFrameLayout fakeTopFrame;//相册页-底部
    private PlayerImageLayout musicImageLayout;//音乐页-主体
    private View musicTabLayout;//音乐页-主体背景
    private View topBlackView;//音乐页-主体背景-透明背景
    private View footerView;//音乐页-底部
    private View titleView;
    private PlayerFragment fragment;
    private PlayerMusicTabLayout tabLayout;
    private FxBubbleLayoutNew.StateListener topPopListener;
    /**
     * Negative distance computed in updateTopOffset. It stays 0 until that posted runnable runs,
     * and updateBackgroundAlpha fades between it and zero.
     */
    private int topOffset = 0;
    /**
     * Rectangle passed to the pager as the area to ignore. It is built lazily by initSlideRect and
     * swapped for a screen-based fallback by setIgnoreRect when empty.
     */
    private Rect ignoreRect = null;
    /**
     * Taken from the top pop layout in updateZhiboRect. onResume reuses it while its height is
     * above 1 and recomputes it otherwise.
     */
    private Rect zhiboRect = null;

    /**
     * Height the panel is opened by, with 0 meaning closed. showRelateRec sets it, and callers of
     * animateHideRelate zero it afterwards. updateViewAlpha, applyBottomMargin's caller chain and
     * scheduleRelateRec all read it.
     */
    private int scrollOffset = 0;
    /**
     * Armed by resetLayout and consumed once by scheduleRelateRec, so a panel folded by a reset
     * can reopen a single time.
     */
    private boolean autoResume = false;
    /**
     * Offset last handled by onScrollYChanged. The scroll listener drops repeats of it, and
     * applyBottomMargin uses it to place the music header.
     */
    private int currentOffsetY = 0;

    private ValueAnimator showAnimator = null;
    private ValueAnimator hideAnimator = null;
    //是否已安排显示相关推荐
    private boolean isShow = false;
    //相关推荐是否已经执行过隐藏动画
    private boolean isAnimationOut = false;
    /**
     * 30 dp, used two ways: the distance from the maximum scroll over which topBlackView fades,
     * and the height scheduleRelateShow opens the panel by.
     */
    private float maxOffset = DisplayUtils.dp(30);
    /**
     * True from showRelateRec until animateHideRelate. scheduleRelateRec reopens only while it is
     * true.
     */
    private boolean isShowSongRec = false;//是否显示歌曲推荐
    /**
     * Message 5 is sent 1 s after every scroll end, and earlier pending copies are removed first,
     * so resetSimilarSong runs once after scrolling settles. Returning false lets the handler do
     * its default handling too.
     */
    private Handler mHandler = new SafeHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 5) {
                relateRecController.resetSimilarSong();
            }
            return false;
        }
    });
    //显示相关推荐后，是否已滑动超过阈值
    private boolean isScrolledAway = false;


    /**
     * initViews runs here and casts the fragment's content view, so that view must already exist
     * and be a VerticalPagerRelativeLayout.
     */
    public PlayerScrollableController(PlayerFragment fragment, PlayerMusicTabLayout tabLayout) {
        this.fragment = fragment;
        this.fragmentView = fragment.getContentView();
        this.tabLayout = tabLayout;
        initViews();
    }

    /**
     * Besides requesting layouts, recommendLayout gets fresh params whose width is the current
     * screen width and whose height wraps its content.
     */
    public void refreshLayouts() {
        tabLayout.requestLayout();
        photoSwitcher.requestLayout();
        recommendLayout.requestLayout();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(DisplayUtil.getScreenWidth(KGApplication.getContext()), ViewGroup.LayoutParams.WRAP_CONTENT);
        recommendLayout.setLayoutParams(params);

        if (relateRecController != null) {
            relateRecController.getSimilarSongView().requestLayout();
        }
    }

    //音乐页-相关推荐
    private void showBottomPanel(int offset) {
        // Nothing is shown while no song is current. The panel is created lazily on first use,
        // then placed offset pixels down and made visible.
        if (PlaybackServiceUtil.getCurKGMusicWrapper() == null)
            return;

        if (songRecLayout != null) {
            songRecLayout.setTranslationY(offset);
            songRecLayout.setVisibility(View.VISIBLE);
            return;
        }
        createBottomPanel();
        songRecLayout.setTranslationY(offset);
        songRecLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Only hidden with GONE, so the same panel is reused by showBottomPanel instead of being
     * rebuilt.
     */
    public void hideBottomPanel() {
        if (songRecLayout != null) songRecLayout.setVisibility(View.GONE);
    }

    /**
     * 处理播放器在垂直滚动过程中产生的回调
     */
    public void onScrollYChanged(final int offsetY) {
        // Latches once per shown panel, and only showRelateRec clears it.
        if (!isScrolledAway && Math.abs(offsetY) >= SCROLL_THRESHOLD) {
            isScrolledAway = true;
        }
        //回到顶部时收起相关推荐
        if (offsetY == 0 && currentOffsetY != 0 && scrollOffset > 0 && isScrolledAway) {
            // Reached only on arrival at offset 0 from some other offset, with the panel open and
            // after the page went at least SCROLL_THRESHOLD away since the panel was shown.
            animateHideRelate();
            scrollOffset = 0;
        }
        // Scrolled up more than 40 dp selects position 15, otherwise position 1. For example, an
        // offset of -50 dp gives 40 - 50 = -10 dp, which is below 0.
        if (DisplayUtil.dpToPx(fragment.getContext(), 40) + offsetY < 0) {
            relateRecController.setPosition(15);
        } else {
            relateRecController.setPosition(1);
        }
        updateViewAlpha(offsetY);
        updateBackgroundAlpha(offsetY);
        final int additionDownY;
        // When the top pop position is 1, the cover gets no extra drop. Otherwise it is pushed
        // down by the image animator's margin in pixels, and only photoSwitcher receives this
        // addition.
        if (TopPopPosition.getInstance().getPosition() == 1) {
            additionDownY = 0;
        } else {
            additionDownY = PlayerImageAnimator.getInstance().getMarginPx();
        }
        if (DebugLog.enabled) {
            DebugLog.log("PlayerScrollableController", String.format(Locale.CHINA, "TopPopLeftStater.state:%d,additionDownY:%d", TopPopPosition.getInstance().getPosition(), additionDownY));
        }
        photoSwitcher.setTranslationY(offsetY + additionDownY);

        fakeTopFrame.setChildTranslationY(offsetY);
        fakePhotoTopFrame.setChildTranslationY(offsetY);

        //ShortVideo的Main
        if (getShortVideoLyricView() != null) {
            getShortVideoLyricView().getFakeTopFrameLayout().setChildTranslationY(offsetY);
        }
        fragment.getTitleFuncView().setViewTopTitleTranslationY(offsetY);
        // Subtracting scrollOffset keeps the music header lifted by the panel height while the
        // panel is open, matching applyBottomMargin's currentOffsetY - curY.
        fakeMusicTopFrame.setChildTranslationY(offsetY - scrollOffset);
        musicTabLayout.setTranslationY(offsetY);
        titleView.setTranslationY(offsetY);
        musicImageLayout.setTranslationY(offsetY);
        footerView.setTranslationY(offsetY);
        // Other subscribers receive every offset as a SoclipEvent with what 2.
        EventBus.getDefault().post(new SoclipEvent((short) 2, offsetY));
        if (songRecLayout != null) {
            songRecLayout.setTranslationY(offsetY);
        }
        if (DebugLog.enabled) {
            DebugLog.log("PlayerScrollableController", "onScrollerYChanged: curY=" + offsetY +
                    " currentScrollY=" + currentOffsetY + " getMaxScrollY=" + pager.getMaxScrollY());
        }
        // Lyric touch and the lyric listener are on only at the maximum scroll. Leaving it,
        // detected because currentOffsetY still holds the previous offset, turns them off and
        // dismisses any popup.
        if (offsetY == pager.getMaxScrollY()) {
            fragment.setLyricListenerEnabled(true);
            tabLayout.enableLyricTouch();
        } else if (currentOffsetY == pager.getMaxScrollY()) {
            fragment.setLyricListenerEnabled(false);
            tabLayout.disableLyricTouch();
            fragment.dismissPopup();
        }
        relateRecController.scheduleSimilarLoad();
        // Must stay last, because the checks above compare against the previous offset.
        currentOffsetY = offsetY;
    }

    private void initViews() {
        pager = (VerticalPagerRelativeLayout) fragmentView;
        fakeTopFrame = (FakeTopFrameLayout) pager.findViewById(R.id.lgf);//最外层图片主体可滑动
        fakePhotoTopFrame = tabLayout.getFakeTopFrameLayout();
        photoSwitcher = tabLayout.getPhotoSwitcher();
        musicTabLayout = tabLayout.findViewById(R.id.llb);
        titleView = tabLayout.findViewById(R.id.lla);
        topBlackView = tabLayout.findViewById(R.id.llc);
        fakeMusicTopFrame = (FakeTopFrameLayout) tabLayout.findViewById(R.id.llf);//歌词背景title+歌词可滑动
        musicImageLayout = (PlayerImageLayout) pager.findViewById(R.id.cnt);
        footerView = tabLayout.findViewById(R.id.cpv);

        pager.setScrollListener(new ScrollablePlayerRelativeLayout.ScrollListener() {
            @Override
            public void onScrollChanged(int offsetY) {
                // Repeats of the last offset are dropped, so position, alpha and event work run
                // only on real movement.
                if (offsetY == currentOffsetY)
                    return;

                onScrollYChanged(offsetY);
                EventBus.getDefault().post(new ScrollablePlayerRelativeLayout.ScrollPositionEvent((short) 1, offsetY));
            }

            @Override
            public void onScrollEnd(int offsetY) {
                // Debounces the similar-song reset to one run, 1 s after the last scroll end.
                mHandler.removeMessages(5);
                mHandler.sendEmptyMessageDelayed(5, 1000);
                if (relateRecController != null) {
                    relateRecController.reportExposure();
                }
            }
        });

        pager.setOnPageSwitchListener(new VerticalPagerRelativeLayout.PageSwitchListener() {
            @Override
            public void onSwitchToDiscovery() {
                DiscoveryHelper.getInstance().refresh();
            }

            @Override
            public void onSwitchToMain() {
                fragment.stopPlayerAnimation();
                BackgroundServiceUtil.trace(new StatisticsEvent(KGApplication.getContext(), EasyTraceEvent.PLAYER_SWITCH_PAGE));
            }
        });

        pager.setOnPageChangeListener(new VerticalPagerRelativeLayout.PageChangeListener() {
            @Override
            public void onPageScrollStart() {
                // The loading indicator is hidden only in sv mode, and only when the fragment has
                // a function helper.
                if (ContributeBtnManager.isSupportSvMode()) {
                    SvPlayerController functionHelper = fragment.getFuncHelper();
                    if (functionHelper != null)
                        functionHelper.hideLoading();
                }
                // While the page scrolls, the recommend controller is inactive and the fragment's
                // horizontal sliding is on. onPageScrollEnd reverses both.
                relateRecController.onRecommendHidden(false);
                relateRecController.setActive(false);
                fragment.updateAutoPlay(true, true);
                fragment.getSwipeTabViewPager().setSlidingEnabled(true);
                if (fragment.hasResume()) {
                    SoclipPortraitManager.getInstance().setVisibleToUser(true);
                }
            }

            @Override
            public void onPageScrollEnd(boolean curUI) {
                // Recommendations are cleared unless a show was scheduled and no hide animation
                // has run since.
                if (!isShow || isAnimationOut) {
                    RecommendManager.getInstance().clearRecommend();
                }
                hideBottomPanel();
                // When curUI is true, the controller is pointed at the current song and refreshed
                // before being reactivated.
                if (curUI) {
                    relateRecController.onSongChanged(PlaybackServiceUtil.getCurKGMusicWrapper());
                    relateRecController.scheduleRefresh(true);
                    relateRecController.onRecommendHidden(true);
                }
                relateRecController.setActive(true);
                fragment.updateAutoPlay(false, true);
                fragment.cancelPendingMessage();
                fragment.notifyTitleRefresh();
                fragment.getSwipeTabViewPager().setSlidingEnabled(false);
                SoclipPortraitManager.getInstance().setVisibleToUser(false);
            }
        });

        // The offset is computed in a posted runnable, so topOffset is only valid after the next
        // layout pass.
        updateTopOffset();

        initRecommend();

        pager.setBackgroundColor(Color.BLACK);
    }

    /**
     * 根据根View和标题栏的高度计算顶部偏移量
     */
    public void updateTopOffset() {
        // Posted so the heights are measured first. The formula is topOffset = -(content height -
        // title height - root height / 3). For example, root 1800, content 1800 and title 120 give
        // -(1800 - 120 - 600) = -1080.
        final View topView = fragment.getView();
        if (topView != null) {
            topView.post(new Runnable() {
                @Override
                public void run() {
                    int topLength = topView.getMeasuredHeight() / 3;
                    int totalLength = fragmentView.getMeasuredHeight();
                    int tabHeight = fragment.getTitleFuncView().getHeight();
                    topOffset = -(totalLength - tabHeight - topLength);
                    fragment.getTitleFuncView().setViewTopTranslationYOffset(topOffset);
                    if (pager != null) {
                        pager.refreshPageOffset();
                    }
                }
            });
        }
    }

    /**
     * Does nothing until createBottomPanel has built the panel.
     */
    public void setBottomPanelPosition(final int offset, final float alpha) {
        if (songRecLayout != null) {
            songRecLayout.setTranslationY(offset);
            songRecLayout.setAlpha(alpha);
        }
    }

    /**
     * Builds a black, bottom-aligned, horizontally centred panel holding a PlayerRecommendView. It
     * is added at the stub's index, so the stub and later siblings draw above it. Without the stub
     * it is appended last.
     */
    public void createBottomPanel() {
        if (pager == null) {
            return;
        }
        songRecLayout = new FrameLayout(pager.getContext());
        songRecLayout.setBackgroundColor(Color.BLACK);
        songRecLayout.setVisibility(View.GONE);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
        PercentRelativeLayout.LayoutParams params = new PercentRelativeLayout.LayoutParams(-1, -2);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        songRecLayout.setLayoutParams(params);
        songRecLayout.setPadding(0, 0, 0, DisplayUtils.dp(4));

        PlayerRecommendView recommendView = new PlayerRecommendView(pager.getContext());
        FrameLayout.LayoutParams parms = new FrameLayout.LayoutParams(-1, -2);
        parms.gravity = 0x11;
        recommendView.setLayoutParams(parms);

        songRecLayout.addView(recommendView);
        ViewStub stub = (ViewStub) pager.findViewById(R.id.cow);
        if (stub != null) {
            VerticalPagerRelativeLayout playerRelativeLayout = pager;
            playerRelativeLayout.addView(songRecLayout, playerRelativeLayout.indexOfChild(stub));
        } else {
            pager.addView(songRecLayout);
        }
    }

    /**
     * Above topOffset the background is opaque black. Otherwise alpha = 255 - (int)(|currentY -
     * topOffset| / |topOffset| * 255). For example, topOffset -1000 and currentY -250 give 0.75,
     * so alpha is 255 - 191 = 64, and at 0 the alpha is 0.
     */
    private void updateBackgroundAlpha(int currentY) {
        if (currentY < topOffset) {
            musicTabLayout.setBackgroundColor(Color.BLACK);
        } else {
            float totalLength = Math.abs(topOffset);
            float correctScale = Math.abs(currentY - topOffset) / totalLength;
            int alpha = 255;
            alpha -= (int) (correctScale * 255);
            musicTabLayout.setBackgroundColor(CommentSkinColors.setColorAlpha(Color.BLACK, alpha));
        }
    }

    /**
     * With the panel closed, alpha is the distance from the maximum scroll divided by maxOffset,
     * capped at 1. For example, 15 dp from max gives 0.5, and at max it is 0, which hides the
     * view. With the panel open, alpha stays 1.
     */
    private void updateViewAlpha(int currentY) {
        float value = 1.0f;
        if (scrollOffset < 1) {
            float scale = Math.abs(currentY - pager.getMaxScrollY());
            if (scale > maxOffset) {
                scale = 1.0f;
            } else {
                scale = scale / maxOffset;
            }
            value = scale;
        }
        setAlphaView(value);
    }

    //透明度渐变
    private void setAlphaView(float alpha) {
        // Zero or below sets GONE and above zero sets VISIBLE. Visibility is only written when it
        // differs.
        if (alpha > 0) {
            topBlackView.setAlpha(alpha);
            if (topBlackView.getVisibility() != View.VISIBLE) {
                topBlackView.setVisibility(View.VISIBLE);
            }
        } else {
            topBlackView.setAlpha(alpha);
            if (topBlackView.getVisibility() != View.GONE) {
                topBlackView.setVisibility(View.GONE);
            }
        }
    }

    //数据更新的时候更新相关推荐列表数据
    public void onEventMainThread(RecommendEvent event) {
        // A type 258 event refreshes recommendations only when the pager is off its first page.
        if (event.type == 258 && !pager.isAtFirstPage()) {
            relateRecController.scheduleRefresh(true);
        }
    }

    public void onEventMainThread(TopAlphaEvent event) {
        if (event.type == 16) {
            PlayerFragment fragment = this.fragment;
            // Events are ignored while the fragment disallows the player page.
            if (fragment != null && !fragment.isPlayerPageAllowed()) {
                return;
            }
            // Alpha is 1 minus the event value. The header footer turns INVISIBLE at alpha 0 or
            // below, so it keeps its space in the layout.
            float alpha = 1 - event.getValue();
            if (DebugLog.enabled) {
                DebugLog.log("PlayerScrollableController", "onEventMainThread:TopEvent-->" + " alpha=" + alpha);
            }
            if (fakeMusicTopFrame != null) {
                View headView = fakeMusicTopFrame.getFooterView();
                headView.setAlpha(alpha);
                if (alpha <= 0) {
                    headView.setVisibility(View.INVISIBLE);
                } else {
                    headView.setVisibility(View.VISIBLE);
                }
            }
            if (fakeTopFrame != null) {
                fakeTopFrame.setAlpha(alpha);
                if (songRecLayout != null) {
                    songRecLayout.setAlpha(alpha);
                }
            }
            if (songRecLayout != null)
                songRecLayout.setAlpha(alpha);

            View view = fragment.getTitleFuncView();
            if (view != null) {
                // The title view is painted black only at full alpha and while its title bar is
                // shown.
                if (fragment.getTitleFuncView().isTitleBarShown() &&
                        !(alpha < 1)) {
                    view.setBackgroundColor(Color.BLACK);
                }
            }
        } else if (event.type == 23) {
            // For type 23, the value is a top margin in pixels, truncated to int when written into
            // the lyric views' margin params.
            lyricTopMargin = event.getValue();
            View lyricView = tabLayout.getSlideLyricView();
            if (lyricView != null && lyricView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) lyricView.getLayoutParams()).topMargin = (int) event.getValue();
            }

            if (getShortVideoLyricView() != null) {
                BaseLyricView slideLyricView = getShortVideoLyricView().getSlideLyricView();
                if (slideLyricView != null && slideLyricView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                    ((ViewGroup.MarginLayoutParams) slideLyricView.getLayoutParams()).topMargin = (int) event.getValue();
                }
            }
        }
    }

    public void onEventMainThread(TitleTopPlayerView.TitleTopEvent event) {
        // Only what 4 is handled, and only with an Integer first argument, a height. The
        // first-page padding becomes minus that height, and the recommendation minimum height
        // becomes the root height minus it.
        switch (event.getWhat()) {
            case 4:
                if (event.getArgument(0) instanceof Integer) {
                    int height = (int) event.getArgument(0);
                    pager.setHeightFirstPagePadding(-height);
                    relateRecController.setMinHeight(fragment.getView().getMeasuredHeight() - height);
                }
                break;
        }
    }

    /**
     * 标题高度发生变化
     */
    public void onEventMainThread(final MarginChangedEvent event) {
        // The photo and short-video frames take the margin at once. fakeTopFrame and the music
        // frame take it in posted runnables, and the title view is made visible together with
        // fakeTopFrame.
        final int height = event.getMargin();
        if (DebugLog.enabled)
            DebugLog.logD("PlayerScrollableController", "onEventMainThread: TitleSizeEvent-->" + "height=" + height);
        fakePhotoTopFrame.setTopMargin(height);

        if (getShortVideoLyricView() != null) {
            getShortVideoLyricView().getFakeTopFrameLayout().setTopMargin(height);
        }

        fakeTopFrame.post(new Runnable() {
            @Override
            public void run() {
                fakeTopFrame.setTopMargin(height);
                fragment
                        .getTitleFuncView().setVisibility(View.VISIBLE);
            }
        });

        fakeMusicTopFrame.post(new Runnable() {
            @Override
            public void run() {
                fakeMusicTopFrame.setTopMargin(height);
            }
        });
    }

    /**
     * May return null, which is why every caller checks before use.
     */
    public ShortVideoNewLyricView getShortVideoLyricView() {
        return fragment.getShortVideoLyricView();
    }

    public void onEventMainThread(ScrollActionEvent event) {
        // Actions: 1 expands the pager and marks recommendations not hidden; 2 schedules a show
        // once the interval has passed; 3 and 4 enable or disable touch; 5 folds the panel; 6
        // traces and stops scrolling; 7 collapses.
        switch (event.getAction()) {
            case 1:
                pager.setExpanded(true);
                if (relateRecController != null)
                    relateRecController.onRecommendHidden(false);
                break;
            case 2:
                if (shouldShowRelateRec()) {
                    scheduleRelateShow();
                }
                break;
            case 3:
                enableTouchIfAllowed(true);
                break;
            case 4:
                setTouchLocked(false);
                break;
            case 5:
                animateHideRelate();
                scrollOffset = 0;
                break;
            case 6:
                BackgroundServiceUtil.trace(new StatisticsEvent(KGApplication.getContext(), EasyTraceEvent.PLAYER_SWITCH_PAGE));
                stopPager();
                break;
            case 7:
                pager.collapse();
                break;
        }
    }

    public void onPlayStateChanged(PlayStateHolder.BackgroundStyle style) {
        // The Run style folds the panel visually. Other styles try to reopen it, and album styles
        // also relayout the photo frames.
        if (style == PlayStateHolder.BackgroundStyle.Run) { //开始播放
            resetLayout();
        } else {
            scheduleRelateRec();//启动推荐
            if (PlayerSettings.isAlbumStyle(style)) {
                fakePhotoTopFrame.post(new Runnable() {
                    @Override
                    public void run() {
                        if (getShortVideoLyricView() != null) {
                            getShortVideoLyricView().getFakeTopFrameLayout().requestLayout();
                        }
                        fakePhotoTopFrame.requestLayout();
                    }
                });
            }
        }
    }

    //控制相关推荐的展示间隔（按配置的天数）
    private boolean shouldShowRelateRec() {
        // Compares the last show time, written by showRelateRec, with the configured days
        // converted to ms. The 24L literal keeps the product in long, so 3 days gives 259,200,000
        // ms. The check is strict, so a gap of exactly the interval returns false.
        long last = PreferenceManager2.getInstance().getLong(
                "SHOW_PLAYER_RELATE_REC_PRE", 0);
        long interval = ConfigManager.getInstance().getIntConfig(
                AppConstants.PLAYER_RELATE_REC_INTERVAL_DAYS
        ) * 24L * 60L * 60L * 1000L;
        if (System.currentTimeMillis() - last > interval) {
            return true;
        } else {
            return false;
        }
    }

    //显示底部列表弹框
    public void showRecommendView(View recommendView, int scrollOffset) {
        // The view becomes the music header's footer content. It animates open only for a positive
        // offset, posted to the pager, so initRecommend's call with 0 just attaches it.
        if (recommendView == null)
            return;
        fakeMusicTopFrame.setFooterContent(recommendView);
        if (scrollOffset > 0) {//动画显示底部列表弹框
            final int showOffset = scrollOffset;
            pager.post(new Runnable() {
                @Override
                public void run() {
                    showRelateRec(showOffset);
                }
            });
        }
    }

    public void resetLayout() {
        // Margins drop to 0 without animation, topBlackView hides and the bottom panel goes.
        // scrollOffset and isShowSongRec are kept, so scheduleRelateRec can reopen the panel at
        // the same height.
        applyBottomMargin(0);
        if (fakePhotoTopFrame != null) {
            fakePhotoTopFrame.post(new Runnable() {
                @Override
                public void run() {
                    if (getShortVideoLyricView() != null) {
                        getShortVideoLyricView().getFakeTopFrameLayout().requestLayout();
                    }
                    fakePhotoTopFrame.requestLayout();
                    fakeTopFrame.requestLayout();
                }
            });
        }

        setAlphaView(0);
        hideBottomPanel();
        autoResume = true;
    }

    /** The full lyric fills the page: the related recommendations panel folds away. */
    public void onNormalMode() {
        resetLayout();
    }

    /** Back to the cover with its short lyric: a panel folded away by a reset may come back. */
    public void onShortMode() {
        scheduleRelateRec();
    }

    /** Whether the page shows the song itself, not the related recommendations panel. */
    public boolean isShowingSong() {
        return !isShowSongRec;
    }

    /**
     * Reopens only when the panel is marked shown, has a height and autoResume is armed.
     * autoResume is cleared at once, so repeated calls within the 300 ms delay post only one
     * reopen.
     */
    public void scheduleRelateRec() {
        if (isShowSongRec) {
            if (scrollOffset > 0) {
                if (autoResume) {
                    new SafeHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showRelateRec(scrollOffset);
                        }
                    }, 300);
                    autoResume = false;
                }
            }
        }
    }

    public void animateHideRelate() {
        // No-op while closed. The margin animates from scrollOffset to 0 over the default
        // duration, and alpha follows curY / offset. scrollOffset itself is left for the caller to
        // zero.
        if (scrollOffset < 1) {
            return;
        }
        hideBottomPanel();
        isRelateRecRequested = false;
        isAnimationOut = true;
        // Captured as a float so curY / offset is a float division.
        final float offset = scrollOffset;
        if (showAnimator != null && showAnimator.isRunning())
            showAnimator.cancel();
        hideAnimator = ValueAnimator.ofInt(scrollOffset, 0);
        hideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int curY = (int) animation.getAnimatedValue();
                applyBottomMargin(curY);
                float mScrollPercent = curY / offset;
                setAlphaView(mScrollPercent);
            }
        });
        if (hideAnimator.isRunning())
            hideAnimator.cancel();
        // The page's bottom padding is removed before the animation starts, not at its end.
        pager.setHeightFirstPagePaddingBottom(0);
        hideAnimator.start();
        isShowSongRec = false;
    }

    //相关推荐显示动画
    public void showRelateRec(int offset) {
        if (!pager.canShowRecommend())
            return;
        // Clears the latch, so the page must scroll SCROLL_THRESHOLD away again before returning
        // to 0 folds the panel.
        isScrolledAway = false;
        this.scrollOffset = offset;

        if (showAnimator != null && showAnimator.isRunning())
            showAnimator.cancel();
        // Over 500 ms the margin grows from 0 to the offset while the panel slides up by the same
        // fraction. For example, offset 90 and curY 30 give alpha 0.333 and a panel translation of
        // 60.
        showAnimator = ValueAnimator.ofInt(0, this.scrollOffset);
        showAnimator.setDuration(500);
        showAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int curY = (int) animation.getAnimatedValue();
                applyBottomMargin(curY);

                // The float cast avoids integer division, which would give 0 on every frame before
                // the last.
                float mScrollPercent = curY / (float) scrollOffset;
                setAlphaView(mScrollPercent);
                setBottomPanelPosition(scrollOffset - curY, mScrollPercent);
            }
        });
        // The panel becomes visible at the full offset before the animation starts, so the first
        // frame shows it below the page.
        showBottomPanel(this.scrollOffset);
        showAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

                // The fake frames are relaid out only after the animation ends normally.
                requestLayouts();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        if (showAnimator.isRunning())
            showAnimator.cancel();
        // Padding is set to the full height before the animation starts.
        pager.setHeightFirstPagePaddingBottom(this.scrollOffset);
        showAnimator.start();
        isShowSongRec = true;
        // This timestamp is what shouldShowRelateRec measures the interval from.
        PreferenceManager2.getInstance().putLong("SHOW_PLAYER_RELATE_REC_PRE", System.currentTimeMillis());
    }

    private void initRecommend() {
        // Inflated without a parent and at least one screen tall. On every size change, the
        // pager's minimum scroll becomes minus its height, so the page can scroll up exactly over
        // the list.
        recommendLayout = (OnSizeChangeRelativeLayout) LayoutInflater.from(fragment.getContext()).inflate(R.layout.c7o, null);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -2);
        recommendLayout.setLayoutParams(params);
        recommendLayout.setClickable(true);
        recommendLayout.setBackgroundColor(Color.BLACK);
        recommendLayout.setMinimumHeight(DisplayUtil.getScreenHeight(fragment.getContext()));

        relateRecController = new RelateRecommendController(recommendLayout, fragment);
        recommendLayout.setOnChangedListener(new OnSizeChangeRelativeLayout.OnChangedListener() {
            @Override
            public void onChanged(int w, int h) {
                pager.setMinScrollY(-h);
            }
        });
        showRecommendView(recommendLayout, 0);
    }

    public void scheduleRelateShow() {
        // isShow is never cleared in this class, so at most one show is scheduled per controller.
        // After 1 s it opens the panel by maxOffset.
        if (isShow == false) {
            new SafeHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollOffset = (int) maxOffset;
                    showRelateRec(scrollOffset);
                }
            }, 1000);
            isRelateRecRequested = true;
            isShow = true;
        }
    }


    /**
     * Layout requests are posted, so they run after the current frame's work.
     */
    private void requestLayouts() {
        fakeTopFrame.post(new Runnable() {
            @Override
            public void run() {
                fakeTopFrame.requestLayout();
            }
        });

        fakePhotoTopFrame.post(new Runnable() {
            @Override
            public void run() {
                fakePhotoTopFrame.requestLayout();
                if (getShortVideoLyricView() != null) {
                    getShortVideoLyricView().getFakeTopFrameLayout().requestLayout();
                }
            }
        });
    }

    //设置相关推荐的位置
    private void applyBottomMargin(int curY) {
        // Sets the fake frames' bottom margin to curY, posts a ScrollEvent with curY, shifts the
        // music header to currentOffsetY - curY and moves topBlackView up by curY. The casts
        // assume margin params.
        ViewGroup.LayoutParams params = fakeTopFrame.getLayoutParams();
        if (params != null) {
            ((ViewGroup.MarginLayoutParams) params).bottomMargin = curY;
            fakeTopFrame.setLayoutParams(params);
        }

        EventBus.getDefault().post(new ScrollEvent((short) 1, curY));

        params = fakePhotoTopFrame.getLayoutParams();
        if (params != null) {
            ((ViewGroup.MarginLayoutParams) params).bottomMargin = curY;
            fakePhotoTopFrame.setLayoutParams(params);
        }
        if (fakeMusicTopFrame.getChildAt(0).getLayoutParams() != null) {
            fakeMusicTopFrame.setChildTranslationY(currentOffsetY - curY);
        }
        if (topBlackView != null) {
            topBlackView.setTranslationY(-curY);
        }
    }

    /** Whether the player page can be scrolled now, as {@link #setScrollEnabled} left its touch. */
    public boolean isScrollable() {
        return pager != null && pager.isTouchEnabled();
    }

    /** Whether the function area (the recommendations under the player) can be reached now: the page scrolls. */
    public boolean isFuncEnabled() {
        return isScrollable();
    }

    /**
     * 设置滑动状态
     */
    public void setScrollEnabled(boolean enable) {
        // Enabling applies only when no menu or panel is open, no Run style is active and a song
        // is current, and is otherwise ignored. Disabling always applies.
        if (enable) {
            if (isAnyPanelShowing() && !isPlaying() && PlaybackServiceUtil.getCurKGMusicWrapper() != null) {
                pager.setTouchEnabled(enable);
            }
        } else {
            pager.setTouchEnabled(enable);
        }
    }

    @Override
    protected String getSimpleTag() {
        return getClass().getSimpleName();
    }

    public void onResume() {
        // Touch is enabled first, then hideBottomIfPlaying and hideBottomIfNoMusic can lock it
        // again, and the panel may reopen last.
        if (!fragment.isSwipeLocked()) {
            setScrollEnabled(true);
        }
        if (zhiboRect != null && zhiboRect.height() > 1) {
            if (pager != null)
                pager.setRectIgnore(zhiboRect);
        } else {
            updateZhiboRect();
        }
        hideBottomIfPlaying();
        hideBottomIfNoMusic();
        scheduleRelateRec();
    }

    private void updateZhiboRect() {
        if (tabLayout == null || pager == null) {
            return;
        }
        // Only blur level 2 uses this rectangle. The listener is created once and registered again
        // on each call, and every state change recomputes the rectangle.
        if (PlayerSettings.blurLevel != 2) {
            return;
        }
        PlayerFloatingButtonLayout buttonLayout = tabLayout.getPlayerFloatingButtonLayout();
        if (buttonLayout == null) {
            return;
        }
        TopPopLayout topPopLayout = buttonLayout.getTopPopLayout();
        if (topPopLayout == null) {
            return;
        }
        zhiboRect = topPopLayout.getZhiboListRect();
        pager.setRectIgnore(zhiboRect);

        if (topPopListener == null) {
            topPopListener = new FxBubbleLayoutNew.StateListener() {
                @Override
                public void onStateChanged(int i) {
                    updateZhiboRect();
                }
            };
        }
        topPopLayout.setFxUiListener(topPopListener);
    }

    /**
     * 刷新滑动区域中需要忽略的矩形
     */
    public void onShowRecommend() {

        if (!fragment.isSwipeLocked()) {
            setScrollEnabled(true);
        }
        if (fakePhotoTopFrame != null) {
            // The rectangle is built after a post when it is missing or empty and reapplied
            // otherwise. Without the photo frame, the stored value, possibly null, is passed
            // through.
            if (ignoreRect == null || ignoreRect.height() < 1) {
                fakePhotoTopFrame.post(new Runnable() {
                    @Override
                    public void run() {
                        initSlideRect();
                    }
                });
            } else {
                setIgnoreRect(ignoreRect);
            }
        } else {
            setIgnoreRect(ignoreRect);
        }
        hideBottomIfPlaying();
        hideBottomIfNoMusic();
        scheduleRelateRec();
    }

    private void initSlideRect() {
        // Runs from left 0 across the photo frame's width, with its top at the status bar height
        // scaled by fraction c4 and its height that of the slide lyric view. It waits for a post
        // when that height is not measured yet.
        ignoreRect = new Rect();
        ignoreRect.left = 0;
        ignoreRect.top = (int) (DisplayUtils.getStatusBarHeight(fragment.getContext()) * fragment.getResources().getFraction(R.fraction.c4, 1, 1));
        ignoreRect.right = ignoreRect.left + fakePhotoTopFrame.getMeasuredWidth();

        if (tabLayout.getSlideLyricViewHeight() < 1) {
            tabLayout.getSlideLyricView().post(new Runnable() {
                @Override
                public void run() {
                    ignoreRect.bottom = ignoreRect.top + tabLayout.getSlideLyricViewHeight();
                    setIgnoreRect(ignoreRect);
                }
            });
        } else {
            ignoreRect.bottom = ignoreRect.top + tabLayout.getSlideLyricViewHeight();
            setIgnoreRect(ignoreRect);
        }

    }

    /**
     * A null rectangle passes straight to the pager. One under 1 px wide or high is reported, and
     * with a fragment it is replaced by a full-width rectangle from screen height × c4 down to
     * screen height minus height × c1, which is also stored in ignoreRect.
     */
    public void setIgnoreRect(Rect rect) {
        if (rect != null) {
            if (rect.width() < 1 || rect.height() < 1) {
                if (fragment != null) {
                    ExceptionReporter.getInstance().report(11388025, "DEVICE ID:" + DisplayUtils.getDeviceId(fragment.getContext())
                            + " , SDK VERSION: " + Build.VERSION.SDK_INT + " , User Id: " + UserPrefs.getValidUserId());
                    int[] screenSize = DisplayUtils.getScreenSize(fragment.getActivity());

                    Rect slideRect = new Rect();
                    slideRect.left = 0;
                    slideRect.right = screenSize[0];
                    slideRect.top = (int) (screenSize[1] * fragment.getResources().getFraction(R.fraction.c4, 1, 1));
                    slideRect.bottom = (int) (screenSize[1] - screenSize[1] * fragment.getResources().getFraction(R.fraction.c1, 1, 1));
                    ignoreRect = slideRect;
                    rect = slideRect;
                } else {
                    ExceptionReporter.getInstance().report(11388025, "DEVICE ID: NULL , SDK VERSION: " + Build.VERSION.SDK_INT + " , User Id: " + UserPrefs.getValidUserId());
                }
            }
        }
        pager.setRectIgnore(rect);
    }

    /**
     * Locks touch and collapses, clears the ignore rectangle, applies both lock checks and then
     * resets the layout, which arms autoResume.
     */
    public void onReset() {
        setTouchLocked(true);
        setIgnoreRect(null);
        hideBottomIfPlaying();
        hideBottomIfNoMusic();
        resetLayout();
    }

    /**
     * The collapse is posted, so it runs after the pager's pending work.
     */
    public void postCloseTouch() {
        if (pager != null) {
            pager.post(new Runnable() {
                @Override
                public void run() {
                    pager.setExpanded(false);
                }
            });
        }
    }

    public void onPageChanged() {
        // Page 2 is traced as a page switch. The recommend controller is told on every call
        // whether the first page is showing.
        if (pager != null && pager.getCurrentPage() == 2) {
            BackgroundServiceUtil.trace(new StatisticsEvent(KGApplication.getContext(), EasyTraceEvent.PLAYER_SWITCH_PAGE));
        }
        relateRecController.onPlayerShow(isOnFirstPage());
    }


    //设置触摸锁定
    public void setTouchLocked(boolean locked) {
        // locked only decides whether the pager also collapses. Touch is disabled in both cases.
        if (locked)
            pager.setExpanded(false);
        pager.setTouchEnabled(false);
    }

    /**
     * Acts only when no menu or panel is open, optionally collapsing the pager before enabling
     * touch.
     */
    public void enableTouchIfAllowed(boolean canExpand) {
        if (isAnyPanelShowing()) {
            if (canExpand) {
                pager.setExpanded(false);
            }
            pager.setTouchEnabled(true);
        }
    }

    /**
     * Returns true only when none of the six menus or panels checked below is showing, and false
     * as soon as one is visible.
     */
    private boolean isAnyPanelShowing() {
        if (PlayerMenuController.getInstance() != null && PlayerMenuController.getInstance().isMenuVisible())
            return false;
        if (LyricMenuPanel.getInstance() != null && LyricMenuPanel.getInstance().isPanelShown())
            return false;

        if (MenuHolder.getInstance() != null && MenuHolder.getInstance().isShowing())
            return false;
        if (PlayerMenuPanel2.getInstance() != null && PlayerMenuPanel2.getInstance().isShowing())
            return false;
        if (FontMenuHolder.getInstance() != null && FontMenuHolder.getInstance().isShowing())
            return false;
        if (PlayerMenuPanel.getInstance() != null && PlayerMenuPanel.getInstance().isOverlayVisible())
            return false;
        return true;
    }

    public boolean isOnFirstPage() {
        return pager.isAtFirstPage();
    }

    public boolean isPlaying() {
        // The Run background style counts as playing, and both setScrollEnabled and
        // hideBottomIfPlaying rely on it.
        return PlayerSettings.getCurrentStyle() == PlayStateHolder.BackgroundStyle.Run;
    }

    public void hideBottomIfNoMusic() {
        // Without a current song, touch is locked and the pager collapses.
        if (PlaybackServiceUtil.getCurKGMusicWrapper() == null)
            setTouchLocked(true);
    }

    public void hideBottomIfPlaying() {
        // While playing, touch is locked and the pager collapses.
        if (isPlaying())
            setTouchLocked(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        relateRecController.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The pager is told to hide before the recommend controller.
        if (pager != null)
            pager.onHide();
        relateRecController.onHide();
    }

    public void refreshRecommend() {
        relateRecController.onResumeWithPlay(isOnFirstPage());
    }

    public void updateRecommend() {
        relateRecController.onPageHide(isOnFirstPage());
    }

    public void stopPager() {
        pager.stopScroll();
    }

    public void onTextChanged(String text) {
    }

    /**
     * Posted by applyBottomMargin with what 1 and the current bottom margin as its only argument.
     */
    public static class ScrollEvent extends BaseEventBusEvent {
        public ScrollEvent(short what, Object... arg) {
            super(what, arg);
        }
    }
}
