/*
 * Shows a one-time overlay that teaches vertical swiping. It plays two GIFs and scrolls the
 * VerticalViewPager down and back up in a loop. Play-state broadcasts, VideoDataEvent and
 * ToggleEvent start or cancel a 15-second timer. When the timer fires, tryShowGuide checks the
 * stored shown flag, the static suppression flag, the lyrics page, loaded CC data, playback, the
 * next video's subtype and the CC entry setting before showGuide runs. A click hides the overlay
 * and stores the shown flag, while MaskHideEvent hides it without storing. The constructor
 * registers with EventBus and the broadcast helper, so release must be called to undo both.
 */
package com.zaltatro.android.app.player.shortvideo.delegate2;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.bumptech.glide.f.b.m;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.player.PlayerFragment;
import com.zaltatro.android.app.player.settings.PlayerSettings;
import com.zaltatro.android.app.player.shortvideo.entity.SvCCVideo;
import com.zaltatro.android.app.player.shortvideo.event.ToggleEvent;
import com.zaltatro.android.app.player.shortvideo.event.VideoDataEvent;
import com.zaltatro.android.app.player.shortvideo.event.misc.MaskHideEvent;
import com.zaltatro.android.app.player.shortvideo.presenter.PlayerCCTabPresenter;
import com.zaltatro.android.remix.R;
import com.zaltatro.babu.widget.VerticalViewPager;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.fanxing.ums.UmsAgent;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.setting.comment.SettingPreferences;

import de.greenrobot.event.EventBus;

import java.util.Random;

/**
 * 垂直滚动引导遮罩控制器
 */
public class ScrollGuideController {

    /**
     * Preference flag. Once it is true, no timer is scheduled and tryShowGuide stops at its first
     * check, across app restarts.
     */
    private static final String KEY_HAS_SHOW_GUIDE = "key_sv_cc_scroll_has_showed_guide";
    /**
     * Stores the outcome drawn for config value 1: 2 means show, 3 means hide, -1 means not drawn
     * yet.
     */
    private static final String KEY_CONFIG_FOR_RANDOM_SHOW_GUIDE = "key_sv_cc_scroll_config_random_show_guide";

    /**
     * 内部布局
     */
    private View guideView;
    /**
     * Targets for the two guide GIFs. The loop listener restarts their GifDrawables on each new
     * pass of the scroll sequence.
     */
    private ImageView firstGuideImage, secondGuideImage;

    /**
     * 依赖的Fragment以及视频列表提供者
     */
    private PlayerFragment playerFragment;
    /**
     * Supplies the page state, the video list and the current index, all checked before the guide
     * may show.
     */
    private PlayerCCTabPresenter videoListProvider;

    /**
     * 操纵ViewPager滚动的动画
     */
    private ObjectAnimator pauseStartAnimator, slideDownAnimator, pauseAnimator, slideUpAnimator;
    /**
     * Plays the four ObjectAnimators in order and restarts itself through loopAnimatorListener.
     */
    private AnimatorSet guideAnimator;

    /**
     * 引导动画所滚动的ViewPager
     */
    private VerticalViewPager viewPager;

    /**
     * Static, so suppressing in one controller affects every instance in the process.
     */
    private static boolean guideSuppressed = false;

    /**
     * 引导是否正在显示
     */
    private boolean guideVisible;

    /**
     * 延时展示引导的计时器等待中
     */
    private boolean autoHidePending = false;

    // 延时到达后尝试展示引导
    private Runnable showGuideRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs on the main thread once the delay posted by scheduleAutoHide has passed.
            tryShowGuide();
        }
    };

    private ValueAnimator.AnimatorUpdateListener scrollUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // The animators have no target object, so this listener is what turns the animated
            // value into a pager scroll offset in pixels.
            float value = (Float) animation.getAnimatedValue();
            if (viewPager != null) {
                viewPager.scrollTo(0, (int) value);
            }
        }
    };

    private Animator.AnimatorListener loopAnimatorListener = new Animator.AnimatorListener() {

        // Android calls onAnimationEnd after onAnimationCancel, so this flag is what stops a
        // cancelled loop from restarting.
        private boolean cancelled;

        @Override
        public void onAnimationStart(Animator animator) {
            // 新的动画开始时重置标记
            cancelled = false;
        }

        @Override
        public void onAnimationCancel(Animator animator) {
            cancelled = true;
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            if (!cancelled) {
                //如果动画没有被取消，就执行下一次
                animator.start();

                // Each GIF is stopped and started again with every new loop.
                if (firstGuideImage.getDrawable() instanceof GifDrawable) {
                    GifDrawable animatable = (GifDrawable) firstGuideImage.getDrawable();
                    animatable.stop();
                    animatable.start();
                }
                if (secondGuideImage.getDrawable() instanceof GifDrawable) {
                    GifDrawable animatable = (GifDrawable) secondGuideImage.getDrawable();
                    animatable.stop();
                    animatable.start();
                }
            }
        }

        @Override
        public void onAnimationRepeat(Animator animator) {
        }

    };

    private BroadcastReceiver playStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Play-state changes matter only while the guide could still appear and is not on
            // screen.
            if (!hasShownGuide()
                    && !guideSuppressed
                    && !guideVisible
                    && "com.zaltatro.android.music.playstatechanged".equals(action)) {
                // Each playing broadcast restarts the 15-second wait, and any other state cancels
                // it.
                if (PlaybackServiceUtil.isPlaying()) {
                    scheduleAutoHide();
                } else {
                    cancelAutoHide();
                }
            }
        }
    };

    public ScrollGuideController(PlayerFragment playerFragment, ViewStub ccGuideLayout, PlayerCCTabPresenter videoListProvider, VerticalViewPager viewPager) {
        this.playerFragment = playerFragment;
        this.videoListProvider = videoListProvider;
        this.viewPager = viewPager;

        // A ViewStub can be inflated only once, so each stub serves a single controller.
        guideView = ccGuideLayout.inflate();
        firstGuideImage = (ImageView) guideView.findViewById(R.id.m80);
        secondGuideImage = (ImageView) guideView.findViewById(R.id.m82);

        guideView.setOnClickListener(new View.OnClickListener() {
            public void handleGuideClick(View v) {
                UmsAgent.onEventWithTwoParams(KGCommonApplication.getContext(), "dk_ting_player_sv_guide_click", "", "1", "");
                // A tap counts as having seen the guide, so the flag is stored and the guide never
                // shows again.
                hideGuide(true);
            }

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable ignored) {
                }
                handleGuideClick(v);
            }
        });

        // Registered here and undone in release.
        EventBus.getDefault().register(this);
        registerPlayStateReceiver();

        createAnimators();
    }

    public void pauseGuideAnimations() {
        // Does nothing while the guide is hidden.
        if (!guideVisible) {
            return;
        }
        if (null != guideAnimator) {
            // Cancelling sets the loop listener's flag, so the sequence does not restart by
            // itself.
            guideAnimator.cancel();
        }
        if (firstGuideImage.getDrawable() instanceof GifDrawable) {
            GifDrawable animatable = (GifDrawable) firstGuideImage.getDrawable();
            if (animatable.isRunning()) {
                animatable.stop();
            }
        }
        if (secondGuideImage.getDrawable() instanceof GifDrawable) {
            GifDrawable animatable = (GifDrawable) secondGuideImage.getDrawable();
            if (animatable.isRunning()) {
                animatable.stop();
            }
        }
    }

    public void resumeGuideAnimations() {
        if (!guideVisible) {
            return;
        }
        if (null != guideAnimator) {
            if (guideAnimator.isRunning()) {
                guideAnimator.cancel();
            }
            // Starting again replays the sequence from its first step instead of resuming
            // mid-scroll. start also resets the listener's cancelled flag.
            guideAnimator.start();
        }
        // Each GIF is stopped if running and then started, so both play after a resume.
        if (null != firstGuideImage && null != firstGuideImage.getDrawable() && firstGuideImage.getDrawable() instanceof GifDrawable) {
            GifDrawable animatable = (GifDrawable) firstGuideImage.getDrawable();
            if (animatable.isRunning()) {
                animatable.stop();
            }
            animatable.start();
        }
        if (null != secondGuideImage && null != secondGuideImage.getDrawable() && secondGuideImage.getDrawable() instanceof GifDrawable) {
            GifDrawable animatable = (GifDrawable) secondGuideImage.getDrawable();
            if (animatable.isRunning()) {
                animatable.stop();
            }
            animatable.start();
        }
    }

    public void release() {
        EventBus.getDefault().unregister(this);
        unregisterPlayStateReceiver();
        cancelAutoHide();
        // guideAnimator is created in the constructor, so it is set here.
        guideAnimator.cancel();
    }

    public static void setGuideSuppressed(boolean suppressed) {
        // Suppressing also stores the shown flag, so the guide stays off even after suppression is
        // lifted.
        guideSuppressed = suppressed;
        if (suppressed) {
            SettingPreferences.getInstance().writeBoolean(KEY_HAS_SHOW_GUIDE, true);
        }
    }

    private void tryShowGuide() {
        // Cleared first so a later event can schedule the timer again, even when one of the checks
        // below fails.
        autoHidePending = false;
        if (hasShownGuide()) {
            return;
        }
        if (guideSuppressed) {
            return;
        }
        if (guideVisible) {
            return;
        }
        // 必须在歌词页面
        if (!videoListProvider.isLyricsPageShown()) {
            return;
        }
        // CC数据必须已加载
        if (!videoListProvider.isSvCCDataLoaded()) {
            return;
        }
        // 音乐必须正在播放
        if (!PlaybackServiceUtil.isPlaying()) {
            return;
        }
        if (!isNextVideoEligible()) {
            return;
        }
        if (!PlayerSettings.isShowCcEntry()) {
            return;
        }
        showGuide();
    }

    public static boolean hasShownGuide() {
        return SettingPreferences.getInstance().readBoolean(KEY_HAS_SHOW_GUIDE, false);
    }

    private void markGuideShown() {
        SettingPreferences.getInstance().writeBoolean(KEY_HAS_SHOW_GUIDE, true);
    }

    private boolean isNextVideoEligible() {
        if (videoListProvider.getVideoList() == null || videoListProvider.getVideoList().isEmpty()) {
            return false;
        }
        // Example: with 3 videos at index 1, the next index is 2, which exists. At index 2 the
        // next index is 3, past the list, so the result is false.
        int nextIndex = videoListProvider.getIndex() + 1;
        if (videoListProvider.getVideoList().size() <= nextIndex) {
            return false;
        }
        SvCCVideo nextVideo = videoListProvider.getVideoAt(nextIndex);
        int subtype = 0;
        // A next video with no info entries keeps subtype 0 and is not eligible. Only the first
        // info entry's subtype is compared with 68 and 74.
        if (nextVideo != null && nextVideo.mVideoInfos != null && nextVideo.mVideoInfos.size() > 0) {
            subtype = nextVideo.mVideoInfos.get(0).getSubtype();
        }
        return subtype == 68 || subtype == 74;
    }

    private void createAnimators() {
        // The scroll depth is 14% of screen height; for example, 2000 px gives 280 px.
        float topMargin = DisplayUtils.getScreenHeight() * 0.14f;
        // Holds at 0 for 300 ms. It has no update listener, so the pager does not move.
        pauseStartAnimator = ObjectAnimator.ofFloat(null, "translationY", 0, 0);
        pauseStartAnimator.setDuration(300);

        // Scrolls the pager down to topMargin over 800 ms, slowing toward the end.
        slideDownAnimator = ObjectAnimator.ofFloat(null, "translationY", 0, topMargin);
        slideDownAnimator.addUpdateListener(scrollUpdateListener);
        slideDownAnimator.setInterpolator(new DecelerateInterpolator());
        slideDownAnimator.setDuration(800);

        // Holds at topMargin for 400 ms. slideUpAnimator then speeds back to 0 over 1000 ms.
        pauseAnimator = ObjectAnimator.ofFloat(null, "translationY", topMargin, topMargin);
        pauseAnimator.setDuration(400);

        slideUpAnimator = ObjectAnimator.ofFloat(null, "translationY", topMargin, 0);
        slideUpAnimator.addUpdateListener(scrollUpdateListener);
        slideUpAnimator.setInterpolator(new AccelerateInterpolator());
        slideUpAnimator.setDuration(1000);

        guideAnimator = new AnimatorSet();
        guideAnimator.playSequentially(pauseStartAnimator, slideDownAnimator, pauseAnimator, slideUpAnimator);
        guideAnimator.addListener(loopAnimatorListener);
    }

    public void showGuide() {
        // A null fragment shows nothing. This method itself does not check the shown or suppressed
        // flags; only tryShowGuide does.
        if (playerFragment == null) {
            return;
        }
        Glide.with(playerFragment).load("http://images.example/519a4117fdfcf1c6996415dd4878e0a2.webp").asGif().into(new m(firstGuideImage, playerFragment));
        Glide.with(playerFragment).load("http://images.example/9d3a3c6c2701ed2e5bfb89336711b405.webp").asGif().into(new m(secondGuideImage, playerFragment));
        guideView.setVisibility(View.VISIBLE);
        guideAnimator.start();
        // guideVisible blocks new timers and lets pause, resume and MaskHideEvent act on the
        // guide. Showing does not store the shown flag by itself.
        guideVisible = true;
        UmsAgent.onEventWithTwoParams(KGCommonApplication.getContext(), "dk_ting_player_sv_guide", "", "1", "");
    }

    public void hideGuide(boolean markAsShown) {
        guideView.setVisibility(View.GONE);
        // Resets any scroll offset left by an animation that stopped mid-slide.
        viewPager.scrollTo(0, 0);
        if (markAsShown) {
            markGuideShown();
        }
        // Cancelling sets the listener's flag, so the loop stops for good.
        guideAnimator.cancel();
        guideVisible = false;
        autoHidePending = false;
    }

    /**
     * 收到该事件时，若引导尚未展示且没有等待中的计时器，则启动延时展示引导的计时器
     */
    public void onEventMainThread(VideoDataEvent event) {
        if (event == null) {
            return;
        }
        // Unlike the broadcast and ToggleEvent paths, this leaves a pending timer running instead
        // of restarting it.
        if (!hasShownGuide()
                && !guideSuppressed
                && !guideVisible
                && !autoHidePending) {
            scheduleAutoHide();
        }
    }

    /**
     * 蒙层退出事件，隐藏引导（不标记已展示）
     */
    public void onEventMainThread(MaskHideEvent event) {
        if (event == null) {
            return;
        }
        // The shown flag is not stored, so a later timer may show the guide again.
        if (guideVisible) {
            hideGuide(false);
        }
    }

    private void scheduleAutoHide() {
        // Cancelling first keeps a single pending runnable, so each call restarts the full 15 000
        // ms wait.
        cancelAutoHide();
        autoHidePending = true;
        guideView.postDelayed(showGuideRunnable, 15_000);
    }

    private void cancelAutoHide() {
        autoHidePending = false;
        // removeCallbacks drops the runnable only if it has not run yet.
        guideView.removeCallbacks(showGuideRunnable);
    }

    private void registerPlayStateReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zaltatro.android.music.playstatechanged");
        BroadcastHelper.registerReceiver(playStateReceiver, filter);
    }

    private void unregisterPlayStateReceiver() {
        BroadcastHelper.unregisterReceiver(playStateReceiver);
    }

    /**
     * 新用户命中策略（中心控制）：
     * 2、必现
     * 1、随机50%概率出现，随机结果会被保存
     * 3、禁止出现
     */
    public static boolean shouldShowGuideRandomly() {
        // Example for value 1: the first call with nothing stored draws once and stores 2 or 3,
        // and later calls reuse that value. A value of 2 or 3 resets the store to -1, so a return
        // to 1 draws again. Any other value returns false and leaves the store untouched.
        int configValue = ConfigManager.getInstance().getInt(AppConstants.SV_CC_SCROLL_GUIDE_CONFIG);
        if (configValue == 2) { //中心控制亮绿灯
            SettingPreferences.getInstance().writeInt(KEY_CONFIG_FOR_RANDOM_SHOW_GUIDE, -1);
            return true;
        }
        if (configValue == 3) { //中心控制亮红灯
            SettingPreferences.getInstance().writeInt(KEY_CONFIG_FOR_RANDOM_SHOW_GUIDE, -1);
            return false;
        }
        if (configValue == 1) { //中心控制亮蓝灯
            int showGuide = SettingPreferences.getInstance().readInt(KEY_CONFIG_FOR_RANDOM_SHOW_GUIDE, -1);
            if (showGuide == -1) {
                //随机展示
                boolean randomShowGuide = new Random().nextBoolean();
                showGuide = randomShowGuide ? 2 : 3;
                SettingPreferences.getInstance().writeInt(KEY_CONFIG_FOR_RANDOM_SHOW_GUIDE, showGuide);
            }
            if (showGuide == 2) {
                return true;
            }
        }
        return false;
    }

    /**
     * 收到该事件时，若可展示CC入口则启动延时展示引导的计时器，否则取消
     */
    public void onEventMainThread(ToggleEvent event) {
        // Nothing happens once the guide has been shown, is suppressed or is already on screen.
        if (!hasShownGuide() && !guideSuppressed && !guideVisible) {
            if (PlayerSettings.isShowCcEntry()) {
                scheduleAutoHide();
            } else {
                cancelAutoHide();
            }
        }
    }

}
