/*
 * Builds and drives the player's title bar: back, share, setting and map buttons, the singer and
 * song/tag views, a swipe tab strip and a share-mission animation. The nested presenter receives
 * event-bus events and maps their codes onto the view's visibility and alpha methods, which read
 * player state from PlayerSettings, PlaybackServiceUtil and TitleStateUtil. Button clicks go the
 * other way, posting PlaybackCommand or PlayerMoreClickEvent through PlayerEventBus. Each time the
 * bar gets a non-zero size it writes PlayerSettings.titleHeight and broadcasts it in a
 * MarginChangedEvent. The share click calls into the player fragment, so setPlayerFragment must
 * run before the bar can take clicks.
 */
package com.zaltatro.android.app.player.domain.func.title;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.player.PlayerFragment;
import com.zaltatro.android.app.player.settings.PlayerSettings;
import com.zaltatro.android.app.player.event.DlnaStateEvent;
import com.zaltatro.android.app.player.event.PlayerEvent;
import com.zaltatro.android.app.player.event.PlayerEventBus;
import com.zaltatro.android.app.player.domain.func.data.MarginChangedEvent;
import com.zaltatro.android.app.player.domain.func.data.PlaybackCommand;
import com.zaltatro.android.app.player.domain.func.data.PlayerMoreClickEvent;
import com.zaltatro.android.app.player.domain.func.view.PlayerShareMissionAnimView;
import com.zaltatro.android.app.player.domain.func.view.shadowview.ShadowViewUtils;
import com.zaltatro.android.app.player.domain.lyric.event.LyricChangeEvent;
import com.zaltatro.android.app.player.longaudio.LongAudioUtils;
import com.zaltatro.android.app.player.musicpage.PlayerSwipeTabViewPagerLayout;
import com.zaltatro.android.app.player.event.PlayerStatusEvent;
import com.zaltatro.android.app.player.sv.PlayerTrace;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.app.player.view.PlayerSingerView;
import com.zaltatro.android.app.player.widget.PlayerAuthorFollowTextView;
import com.zaltatro.android.app.player.widget.PlayerImageButton;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.mvp.BaseMvpRelativeLayout;
import com.zaltatro.common.base.mvp.BasePresenter;
import com.zaltatro.common.base.mvp.MvpView;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.prefs.AudioEffectPreferences;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.swipeTab.SwipeTabView;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.rx.RxViewUtil;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import de.greenrobot.event.BaseEventBusEvent;
import de.greenrobot.event.EventBus;

import java.util.concurrent.TimeUnit;

/**
 * 标题栏视图
 *
 */
public class TitleFuncMainView extends BaseMvpRelativeLayout implements MvpView {
    /**
     * 返回按钮
     */
    private ImageButton backButton;
    /**
     * 分享按钮
     */
    public PlayerImageButton shareButton;
    /**
     * 地图按钮
     */
    private ImageButton mapButton;
    /**
     * 设置按钮
     */
    private PlayerImageButton settingButton;
    /**
     * 分享按钮图标
     */
    private int shareIconRes;
    /**
     * Container on the right side; setTabVisible always gives it the opposite visibility to
     * swipeTabView.
     */
    private ViewGroup rightGroup;
    /**
     * 歌手视图
     */
    private PlayerSingerView singerView;
    /**
     * 歌曲与标签视图
     */
    private PlayerSongAndTagView songAndTagView;

    private PlayerAuthorFollowTextView authorFollowText;

    /**
     * Its visibility gates both showShareMissionAnim (acts only while GONE) and
     * setShareMissionAnimAlpha (acts only while VISIBLE).
     */
    private PlayerShareMissionAnimView shareMissionAnimView;

    /**
     * Shared by the back, share and setting buttons and dispatched by comparing the clicked view
     * with the fields; the map button has its own throttled handler in bindClicks.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // Any Throwable from data collection is swallowed, so the button action below still
            // runs.
            try {
                DataCollector.getInstance().collect(view);
            } catch (Throwable e) {
            }

            int id = view.getId();
            if (view == settingButton) {
                // Setting and share return early while operations are blocked; the back branch has
                // no such check.
                if (PlaybackServiceUtil.isOperationBlocked()) {
                    return;
                }

                PlayerEventBus.post(new PlaybackCommand((short) 5));
                StatisticsReporter.report(new StatisticsEvent(KGApplication.getContext(), EasyTraceKeys.PLAYER_SETTING_CLICK));
            } else if (view == shareButton) {
                if (PlaybackServiceUtil.isOperationBlocked()) {
                    return;
                }

                PlayerTrace.report(EasyTraceEvent.PLAYER_SHARE_CLICK);

                PlayerEventBus.post(new PlayerMoreClickEvent((short) 2));
                // The flag is set by setShareMissionAnimAlpha while the mission animation is fully
                // visible, so a share click at that time also marks the share tip as shown.
                if (PlayerSettings.isToastShown()) {
                    StatisticsReporter.report(EasyTraceKeys.SHARE_TIP_CLICK);
                    PreferenceManager2.getInstance().setShareTipShown(true);
                    PlayerSettings.markDailyTipShown();

                }
                // playerFragment is used without a null check here.
                playerFragment.resetTitleFunc();
            } else if (view == backButton) {
                BackgroundServiceUtil.trace(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceEvent.PLAYER_BACK_CLICK));
                PlayerEventBus.post(new PlaybackCommand((short) 1));
            }
        }
    };

    /**
     * Runs stopAnimation when it is posted; stopAnimation removes any pending copy so it does not
     * fire a second time.
     */
    Runnable stopAnimationTask = new Runnable() {
        @Override
        public void run() {
            stopAnimation();
        }
    };

    private View shadowDivider;

    /**
     * stopAnimation does nothing while this is null.
     */
    private AnimationDrawable animDrawable = null;

    private PlayerFragment playerFragment;
    // 最近一次设置的分享任务动画透明度（取整），1 为可见
    private int shareMissionState = 1;

    public TitleFuncMainView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TitleFuncMainView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected View createView(Context context) {
        // attachToRoot is true, so the returned view is this layout with the inflated children
        // added to it.
        return LayoutInflater.from(context).inflate(R.layout.c83, this, true);
    }

    @Override
    protected void initViews(View view) {
        swipeTabView = (SwipeTabView) contentView.findViewById(R.id.lkd);
        swipeTabView.setTabItemColor(Color.WHITE);

        rightGroup = (ViewGroup) contentView.findViewById(R.id.lke);
        initButtons();
        bindClicks();
        // Kept in a field so setupSharingButtonResource can restore this icon later.
        shareIconRes = R.drawable.e1a;
        shareButton.setImageResource(shareIconRes);
    }

    protected TitleFuncPresenter newPresenter() {
        return new TitleFuncPresenter(this);
    }

    @Override
    protected BasePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    protected void initData() {
    }

    private void initButtons() {
        backButton = (ImageButton) contentView.findViewById(R.id.co_);
        backButton.setContentDescription("\u8fd4\u56de");
        shareButton = (PlayerImageButton) contentView.findViewById(R.id.cok);
        settingButton = (PlayerImageButton) contentView.findViewById(R.id.lkg);
        mapButton = (ImageButton) contentView.findViewById(R.id.cog);
        singerView = (PlayerSingerView) contentView.findViewById(R.id.ct4);
        songAndTagView = (PlayerSongAndTagView) contentView.findViewById(R.id.c63);
        shadowDivider = contentView.findViewById(R.id.c62);
        authorFollowText = (PlayerAuthorFollowTextView) contentView.findViewById(R.id.lkf);
        shareMissionAnimView = (PlayerShareMissionAnimView) contentView.findViewById(R.id.lki);

        // 设置歌手视图最大宽度
        int width = DisplayUtil.getScreenWidth(KGCommonApplication.getContext()) - DisplayUtil.dip2px(KGCommonApplication.getContext(), 140.0F);
        // Caps the singer view at the screen width minus 140dp; for example, if 140dp is 420px on
        // a 1080px-wide screen, the cap is 660px.
        singerView.setMaxWidth(width);
        songAndTagView.getSongView().setTextSize(DisplayUtils.dpToPx(18.0F));
        // The interceptor reports true whenever song switching is not disabled.
        songAndTagView.setIntercepter(new PlayerSongAndTagView.AdvanceInterceptor() {
            @Override
            public boolean shouldIntercept() {
                return !PlaybackServiceUtil.isSongSwitchDisabled();
            }
        });
    }

    /**
     * Assumes the parent supplies MarginLayoutParams, or the cast throws; the new margin reaches
     * titleHeight only on a later onSizeChanged.
     */
    public void setMarginTop(int topMargin) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) getLayoutParams();
        params.topMargin = topMargin;
        requestLayout();
    }

    public void setPlayerFragment(PlayerFragment playerFragment) {
        this.playerFragment = playerFragment;
    }

    public PlayerSongAndTagView getPlayerSongAndTagView() {
        return songAndTagView;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int measuredHeight = getMeasuredHeight();
        int measuredWidth = getMeasuredWidth();
        // Skips the pass where the view has no size yet, so titleHeight is never set from a zero
        // measurement.
        if (measuredWidth != 0 && measuredHeight != 0) {
            // 记录标题栏占用的高度并通知其他模块
            PlayerSettings.titleHeight = measuredHeight
                    + ((ViewGroup.MarginLayoutParams) getLayoutParams()).topMargin - DisplayUtils.dpToPx(15.0F);
            // Posted on the default EventBus, not PlayerEventBus; e.g. a height of 150px with a
            // 60px top margin and 15dp = 45px gives titleHeight 165.
            EventBus.getDefault().post(new MarginChangedEvent(measuredWidth, PlayerSettings.titleHeight));
        }
    }

    private void bindClicks() {
        backButton.setOnClickListener(clickListener);
        shareButton.setOnClickListener(clickListener);
        // 地图按钮点击节流，1 秒内只响应一次
        RxViewUtil.clicks(mapButton).throttleFirst(1L, TimeUnit.SECONDS).subscribe(new rx.functions.Action1() {
            @Override
            public void call(Object o) {
                onMapClicked((Void) o);
            }

            public void onMapClicked(Void v) {
                // The map click is throttled by the Rx chain above, so at most one command is
                // posted per second.
                PlayerEventBus.post(new PlaybackCommand((short) 20));
            }
        });
        settingButton.setOnClickListener(clickListener);
    }

    /**
     * The presenter handles code 1 (restore the share icon) and code 2 (apply shadow, with a
     * Boolean as argument 0); other codes are ignored.
     */
    public static class TitleFuncEvent extends BaseEventBusEvent {
        public TitleFuncEvent(short what) {
            this.what = what;
        }
    }

    /**
     * Each handler except the lyric one returns at once when no view is attached; the lyric
     * handler never touches the view.
     */
    public static class TitleFuncPresenter extends BasePresenter<TitleFuncMainView> {
        public TitleFuncPresenter(TitleFuncMainView view) {
            super(view);
        }

        public void onEventMainThread(TitleFuncEvent event) {
            if (getView() == null) return;

            switch (event.getWhat()) {
                case 1:
                    getView().setupSharingButtonResource(true);
                    break;
                case 2:
                    // Argument 0 must be a Boolean; a null argument throws when it is unboxed.
                    getView().setShadowView((Boolean) event.getArgument(0));
                    break;
                default:
                    break;
            }
        }

        public void onEventMainThread(PlayerEvent event) {
            if (getView() == null) {
                return;
            }
            // For type 51 it re-runs the layout and copies the overlay alpha onto the share, back
            // and map buttons; the setting button is left alone.
            if (event.type == 51) {
                getView().updateLayout(!TitleStateUtil.isTitleHidden(), !PlaybackServiceUtil.isSongSwitchDisabled());
                final float currentAlpha = PlayerSettings.getOverlayAlpha();
                getView().shareButton.setAlpha(currentAlpha);
                getView().backButton.setAlpha(currentAlpha);
                getView().mapButton.setAlpha(currentAlpha);
            }
        }

        public void onEvent(LyricChangeEvent event) {
            // For type 19, and only while the DLNA icon is shown, it posts a state event that is
            // active when any of the DLNA, remote or external players is in use.
            if (event.type == 19) {
                if (PlaybackServiceUtil.isDlnaIconShow()) {
                    DlnaStateEvent dlnaStateEvent = new DlnaStateEvent(2);
                    dlnaStateEvent.setDlnaActive(PlaybackServiceUtil.isUsingDLNAPlayer() || PlaybackServiceUtil.isUsingRemotePlayer() || PlaybackServiceUtil.isUsingExternalPlayer());
                    EventBus.getDefault().post(dlnaStateEvent);
                }
            }
        }

        public void onEventMainThread(PlayerStatusEvent event) {
            TitleFuncMainView self = getView();
            if (self == null) {
                return;
            }
            switch (event.getWhat()) {
                case 1:
                    self.refreshTitleState();
                    break;
                case 2:
                    self.initParams();
                    break;
                case 3:
                    self.hideBarState();
                    break;
                case 7:
                case 11:
                    self.updateLayout(!TitleStateUtil.isTitleHidden(), !PlaybackServiceUtil.isSongSwitchDisabled());
                    // An empty queue also stops the share-mission animation.
                    if (PlaybackServiceUtil.getQueueSize() == 0) {
                        self.resetShareMission();
                    }
                    break;
                case 5:
                    // The theme is compared with "LongAudio".equals, so a null theme takes the
                    // else branch.
                    String theme = (String) event.getArgument(0);
                    if (self.playerFragment != null) {
                        PlayerSwipeTabViewPagerLayout viewPagerLayout = self.playerFragment.getSwipeTabViewPager();
                        if (viewPagerLayout != null && viewPagerLayout.isRelatedPage()) {
                            // On the related page, share is hidden for every theme; only the
                            // setting button depends on the theme.
                            if ("LongAudio".equals(theme)) {
                                self.setButtonShareVisible(View.GONE);
                                self.settingButton.setVisibility(View.GONE);
                            } else {
                                self.setButtonShareVisible(View.GONE);
                                self.settingButton.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    // Runs whether or not a fragment is set.
                    self.updateLayout(!TitleStateUtil.isTitleHidden(), !PlaybackServiceUtil.isSongSwitchDisabled());
                    break;
                case 20:
                    self.setTabVisible(false);
                    break;
                default:
                    break;
            }
        }

        public void onEventMainThread(PlayerSwipeTabViewPagerLayout.SwipeTabEvent event) {
            if (getView() == null) return;
            if (event.getWhat() == 1) {
                // Argument 0 must be an Integer page index: page 0 makes the mission animation
                // fully visible and any other page hides it with alpha 0.
                int pagerIndex = (Integer) event.getArgument(0);
                if (pagerIndex != 0) {
                    getView().setShareMissionAnimAlpha(0f);
                } else {
                    getView().setShareMissionAnimAlpha(1f);
                }
            }
        }
    }

    /**
     * Applies the shadow to the singer, song/tag, back, share and author views; the setting and
     * map buttons are not included.
     */
    public void setShadowView(boolean shadow) {
        singerView.setShadowView(shadow);
        ShadowViewUtils.setShadow(songAndTagView, shadow);
        ShadowViewUtils.setShadow(backButton, shadow);
        ShadowViewUtils.setShadow(shareButton, shadow);
        ShadowViewUtils.setShadow((View) authorFollowText, shadow);
    }

    /**
     * 设置分享按钮图片资源
     *
     * @param animated 为 true 时才重设图标
     */
    public void setupSharingButtonResource(boolean animated) {
        // With false this method changes nothing.
        if (animated) {
            if (shareButton != null) {
                shareButton.setImageResource(shareIconRes);
            }
        }
    }

    /**
     * Acts only when an AnimationDrawable is held: it stops it, puts back the static share icon,
     * turns off the cc switch and removes any pending stopAnimationTask.
     */
    public void stopAnimation() {
        if (shareButton != null && animDrawable != null) {
            animDrawable.stop();
            setupSharingButtonResource(true);
            PlayerSettings.setCcSwitchEnabled(false);
            removeCallbacks(stopAnimationTask);
        }
    }

    /**
     * The map shows only when outdoor run mode is on and the argument is VISIBLE. Share is hidden
     * when the argument is VISIBLE; otherwise it is shown unless blurLevel is 3, in which case its
     * visibility is left as it was.
     */
    public void setMapVisible(int visible) {
        // 没有开启室外开关，默认隐藏
        if (!AudioEffectPreferences.getInstance().isOutsideRunMode()) {
            mapButton.setVisibility(View.GONE);
        } else {
            // 开启室外开关，缺省则显示
            mapButton.setVisibility(visible == View.VISIBLE ? View.VISIBLE : View.GONE);
        }

        if (visible == View.VISIBLE) {
            shareButton.setVisibility(View.GONE);
        } else {
            if (3 != PlayerSettings.blurLevel) {
                shareButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The map button wins: a request to show share is ignored while the map is visible, while
     * hiding always applies. Without a map button the value is applied directly.
     */
    public void setButtonShareVisible(int visible) {
        if (shareButton == null) {
            return;
        }
        if (mapButton == null) {
            shareButton.setVisibility(visible);
            return;
        }
        if (visible == View.VISIBLE) {
            if (mapButton.getVisibility() != View.VISIBLE) {
                shareButton.setVisibility(visible);
            }
        } else {
            shareButton.setVisibility(visible);
        }
    }

    /**
     * 设置返回按钮是否可见
     *
     * @param showBack 是否显示返回
     */
    public void setBackBtnVisiable(boolean showBack) {
        PlayerUtils.setViewsVisible(showBack, new View[]{backButton});
    }

    /**
     * @param alpha 大于0时可见
     */
    public void setRightShareIcon(float alpha) {
        // Visible alpha is capped at the overlay alpha; e.g. 0.8 with overlay 0.5 gives 0.5.
        if (alpha > 0) {
            shareButton.setVisibility(View.VISIBLE);
            float imgAlpha = Math.min(alpha, PlayerSettings.getOverlayAlpha());
            shareButton.setAlpha(imgAlpha);
        } else {
            shareButton.setVisibility(View.GONE);
        }
    }

    /**
     * @param alpha 大于0时可见
     */
    public void setRightSettingIcon(float alpha) {
        // While long audio plays, the setting button stays hidden whatever the alpha.
        if (alpha > 0 && !LongAudioUtils.isLongAudioPlaying()) {
            settingButton.setVisibility(View.VISIBLE);
            settingButton.setAlpha(alpha);
        } else {
            settingButton.setVisibility(View.GONE);
        }
    }

    /**
     * 根据基数值（0~1）alpha显示右上角按钮
     */
    public void setTitleAlpha(float alpha) {
        // Cross-fades the two icons around 0.5. For 0.75, setting hides and share gets 0.5. For
        // 0.25, share hides and setting gets 0.5. At exactly 0.5 both get 0 and both are hidden.
        if (alpha > 0.5) {
            setRightSettingIcon(0);
            setRightShareIcon(alpha * 2 - 1);
        } else {
            setRightShareIcon(0);
            setRightSettingIcon(1 - alpha * 2);
        }
        shadowDivider.setAlpha(alpha);
    }

    /**
     * Shows back and, on the related page, share unless long audio is playing. It then re-runs the
     * layout and makes the mission animation fully visible.
     */
    public void refreshTitleState() {
        setBackBtnVisiable(true);
        boolean isShowShare = true;

        if (playerFragment != null) {
            PlayerSwipeTabViewPagerLayout viewPagerLayout = playerFragment.getSwipeTabViewPager();
            if (viewPagerLayout != null && viewPagerLayout.isRelatedPage()) {
                isShowShare = !LongAudioUtils.isLongAudioPlaying();
            }
        }

        setButtonShareVisible(isShowShare ? View.VISIBLE : View.GONE);

        boolean showSwipe = !TitleStateUtil.isTitleHidden();
        boolean isSongPlaying = !PlaybackServiceUtil.isSongSwitchDisabled();
        updateLayout(showSwipe, isSongPlaying);

        setShareMissionAnimAlpha(1f);
    }

    /**
     * showSwipe drives both the tab/right-group swap and the song/tag view; the divider follows
     * isSongPlaying alone.
     */
    private void updateLayout(boolean showSwipe, boolean isSongPlaying) {
        setTabVisible(showSwipe);
        songAndTagView.setVisibility(showSwipe ? View.VISIBLE : View.GONE);
        shadowDivider.setVisibility(isSongPlaying ? View.VISIBLE : View.GONE);
    }

    /**
     * Same button setup as refreshTitleState, but the divider is hidden and the mission animation
     * is set to alpha 0.
     */
    public void initParams() {
        setBackBtnVisiable(true);
        setButtonShareVisible(View.VISIBLE);
        updateLayout(!TitleStateUtil.isTitleHidden(), false);
        setShareMissionAnimAlpha(0f);
    }

    /**
     * Hides back and share, keeps the divider visible and sets the mission animation to alpha 0.
     */
    public void hideBarState() {
        setBackBtnVisiable(false);
        setButtonShareVisible(View.GONE);
        updateLayout(!TitleStateUtil.isTitleHidden(), true);
        setShareMissionAnimAlpha(0f);
    }

    public SwipeTabView swipeTabView;

    public void setTabVisible(boolean val) {
        // true hides the swipe tab and shows the right group, and false does the reverse, so
        // exactly one of the two is visible.
        swipeTabView.setVisibility(val ? View.GONE : View.VISIBLE);

        rightGroup.setVisibility(val ? View.VISIBLE : View.GONE);
    }

    public void showShareMissionAnim() {
        // Starts only from GONE, so repeated calls neither restart the animation nor report it
        // twice.
        if (shareMissionAnimView != null && shareMissionAnimView.getVisibility() == GONE) {
            StatisticsReporter.report(EasyTraceKeys.SHARE_MISSION_SHOW);
            shareMissionAnimView.startAnimation();
        }

    }

    /**
     * 重置分享任务
     */
    public void resetShareMission() {
        if (shareMissionAnimView != null) {
            shareMissionAnimView.stopAnimation();
        }

    }

    /**
     * Acts only while the animation view is VISIBLE. The show statistic is reported only when
     * going from state 0 to alpha 1.
     */
    public synchronized void setShareMissionAnimAlpha(float alpha) {
        if (shareMissionAnimView != null && shareMissionAnimView.getVisibility() == VISIBLE) {
            if (alpha == 1f && shareMissionState == 0) {
                StatisticsReporter.report(EasyTraceKeys.SHARE_MISSION_SHOW);
            }
            // The int cast truncates, so any alpha below 1 (e.g. 0.5) is stored as 0; only alpha 1
            // (or more) sets the toast flag below.
            shareMissionState = (int) alpha;
            shareMissionAnimView.setAlpha(alpha);
            PlayerSettings.setToastShown(shareMissionState == 1);
        }
    }
}
