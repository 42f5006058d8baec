/*
 * Drives the player's overlay menu that turns a desktop lyric and its lock on or off. One shared
 * instance, made by create and dropped by release, inflates a view from the fragment and routes
 * its child views' clicks to one listener. refreshState copies the AudioEffectPreferences flags
 * onto the two switches and shows or hides the lock row, either at once or by sliding it with
 * SlideAnimation. show and hide toggle the blurred overlay and register its view with the
 * fragment, and show also asks for a color through a player event. Clicks are throttled, then
 * update preferences, the playback service and a status broadcast before the switches are redrawn.
 */
package com.zaltatro.android.app.player.domain.menu;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

import com.zaltatro.android.app.player.LyricMenuPanel;
import com.zaltatro.android.app.player.PlayerFragment;
import com.zaltatro.android.app.player.event.PlayerEvent;
import com.zaltatro.android.app.player.event.PlayerEventBus;
import com.zaltatro.android.app.player.event.callback.BackgroundTask;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.common.widget.KGSlideMenuSkinLayout;
import com.zaltatro.android.desktoplyric.FloatPermissionDialog;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.prefs.AudioEffectPreferences;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.AppUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.blur.BlurringView;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.TraceItems;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.framework.statistics.easytrace.task.ClickTraceTask;

public class PlayerMenuPanel implements View.OnClickListener {
    /**
     * Shared instance: null until create runs and null again after release.
     */
    private static volatile PlayerMenuPanel sInstance;
    Context context;
    private View closeView;
    private KGSlideMenuSkinLayout desktopLyricSwitch;
    private KGSlideMenuSkinLayout lockLyricSwitch;
    private View slideContainer;
    private View inflatedView;
    private PlayerFragment fragment;
    private View playlistView;
    private View lyricView;
    private BlurringView blurringView;
    private View blurOverlay;
    private View backView;
    /**
     * Time in milliseconds of the last click handleClick accepted; later clicks within 500 ms of
     * it are dropped.
     */
    private long lastClickTime;

    /**
     * fragment must be assigned before initViews, which inflates its view and reads the context
     * taken here.
     */
    private PlayerMenuPanel(PlayerFragment playerFragment) {
        this.fragment = playerFragment;
        this.context = playerFragment.getContext();

        initViews();
    }

    public static PlayerMenuPanel getInstance() {
        return sInstance;
    }

    public static boolean hasInstance() {
        return sInstance != null;
    }

    /**
     * If an instance already exists it is returned unchanged, so the fragment passed in a second
     * call is ignored until release runs.
     */
    public static PlayerMenuPanel create(PlayerFragment playerFragment) {
        if (sInstance == null) {
            sInstance = new PlayerMenuPanel(playerFragment);
        }
        return sInstance;
    }

    /**
     * Clears fragment and context on the old object before dropping it, so a panel held elsewhere
     * no longer reaches the fragment; methods that use fragment must not be called on it
     * afterwards.
     */
    public static void release() {
        if (sInstance == null) {
            return;
        }
        sInstance.fragment = null;
        sInstance.context = null;
        sInstance = null;
    }

    private void initViews() {
        // Every findView below searches inside this view, and returns null while it is unset.
        inflatedView = fragment.getFourthViewStub().inflate();
        blurOverlay = findView(R.id.cov);
        backView = findView(R.id.cq3);
        playlistView = findView(R.id.cq2);
        lyricView = findView(R.id.li_);
        slideContainer = findView(R.id.lic);

        desktopLyricSwitch = (KGSlideMenuSkinLayout) findView(R.id.lib);
        lockLyricSwitch = (KGSlideMenuSkinLayout) findView(R.id.lie);
        desktopLyricSwitch.setSpecialPagePaletteEnable(true);
        desktopLyricSwitch.setUseAlphaBg(false);
        lockLyricSwitch.setSpecialPagePaletteEnable(true);
        lockLyricSwitch.setUseAlphaBg(false);

        closeView = findView(R.id.cq0);
        blurringView = (BlurringView) findView(R.id.cpz);

        // playlistView and blurOverlay have no branch in handleClick, so their clicks are only
        // collected and traced.
        backView.setOnClickListener(this);
        playlistView.setOnClickListener(this);
        lockLyricSwitch.setOnClickListener(this);
        desktopLyricSwitch.setOnClickListener(this);
        closeView.setOnClickListener(this);
        blurOverlay.setOnClickListener(this);

        // Syncs the switches with stored preferences without animation when the panel is first
        // built.
        refreshState(false);
    }

    public void refreshState(boolean isSlide) {
        if (AudioEffectPreferences.getInstance().isDesktopLyric()) {// 桌面歌词状态-打开
            desktopLyricSwitch.setChecked(true);
            desktopLyricSwitch.refreshSwitchState();

            // The lock switch is only updated while the desktop lyric is on; when it is off the
            // lock row is hidden and keeps its old checked state.
            if (AudioEffectPreferences.getInstance().isDesktopLyricLocked()) {
                lockLyricSwitch.setChecked(true);
            } else {
                lockLyricSwitch.setChecked(false);
            }
            lockLyricSwitch.refreshSwitchState();

            if (isSlide) {
                // Mode 0 slides the row in: its bottom margin goes from minus the 56 dp height, in
                // pixels, to 0.
                SlideAnimation sa = new SlideAnimation(slideContainer, DisplayUtils.dip2px(context, 56.0f), 0);
                slideContainer.startAnimation(sa);
            } else {
                // Margin is reset to 0 because a finished collapse leaves the row VISIBLE with a
                // negative margin, and only this branch restores it without animation.
                slideContainer.setVisibility(View.VISIBLE);
                ((LinearLayout.LayoutParams) slideContainer.getLayoutParams()).bottomMargin = 0;
                slideContainer.requestLayout();
            }
        } else {// 桌面歌词状态-关闭
            desktopLyricSwitch.setChecked(false);
            desktopLyricSwitch.refreshSwitchState();

            if (isSlide) {
                // Mode 1 pushes the row out with a negative margin; afterwards it stays VISIBLE
                // rather than GONE.
                SlideAnimation sa = new SlideAnimation(slideContainer, DisplayUtils.dip2px(context, 56.0f), 1);
                slideContainer.startAnimation(sa);
            } else {
                slideContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Moves the target by rewriting its LinearLayout bottom margin on each frame and requesting
     * layout, so the target's layout params must be LinearLayout.LayoutParams or the constructor's
     * cast fails.
     */
    private class SlideAnimation extends Animation {

        private View target;
        /** 0展开，1收缩 */
        private int mode;
        private int distance;
        private LinearLayout.LayoutParams layoutParams;

        /**
         * applyTransformation can be called with f = 1 more than once, and this flag makes the
         * final margin be set only once.
         */
        private boolean finished = false;

        private SlideAnimation(View target, int distance, int mode) {
            this.setDuration(200);
            this.target = target;
            this.distance = distance;
            this.layoutParams = (LinearLayout.LayoutParams) target.getLayoutParams();
            this.mode = mode;
        }

        @Override
        protected void applyTransformation(float f, Transformation t) {
            super.applyTransformation(f, t);
            if (f < 1.0f) {
                switch (mode) {
                    case 0:
                        if (target != null) {
                            target.setVisibility(View.VISIBLE);
                            // With distance 168 and f = 0.5 the margin is -168 + 84 = -84; at f =
                            // 0 it is -168.
                            layoutParams.bottomMargin = -distance + (int) (distance * f);
                            target.requestLayout();
                        }
                        break;
                    case 1:
                        if (target != null) {
                            target.setVisibility(View.VISIBLE);
                            // With distance 168 and f = 0.5 the margin is -84, the same point an
                            // expansion passes at half time.
                            layoutParams.bottomMargin = -(int) (distance * f);
                            target.requestLayout();
                        }
                        break;
                    default:
                        break;
                }
            } else if (!finished) {
                switch (mode) {
                    case 0:// 展开
                        if (target != null) {
                            target.setVisibility(View.VISIBLE);
                            layoutParams.bottomMargin = 0;
                            target.requestLayout();
                        }
                        break;
                    case 1:// 收缩
                        if (target != null) {
                            target.setVisibility(View.VISIBLE);
                            layoutParams.bottomMargin = -distance;
                            target.requestLayout();
                        }
                        break;
                    default:
                        break;
                }
                finished = true;
            }
        }
    }

    public void setOverlayColor(int color) {
        blurringView.setOverlayColor(color);
        // The overlay is invalidated now and once more after 500 ms, so it is drawn twice with the
        // new color.
        blurringView.postDelayed(new Runnable() {
            @Override
            public void run() {
                blurringView.invalidate();
            }
        }, 500);
        blurringView.invalidate();
    }

    public void show(Animation animation) {
        // hide unregisters the same view, so show and hide calls should be paired.
        fragment.registerIgnoredView(inflatedView);
        blurringView.setBlurredView(fragment.getDisplayView());
        // Re-reads preferences on every show, so the switches match any change made while the
        // panel was hidden.
        refreshState(false);

        blurOverlay.setVisibility(View.VISIBLE);
        blurOverlay.startAnimation(animation);


        // The callback passes its first value to setOverlayColor; with null or fewer than two
        // values it reports an unexpected state and leaves the color unchanged.
        PlayerEventBus.post(new PlayerEvent((short) 81, new BackgroundTask<Void>(new Void[0]) {
            @Override
            public void onResult(Object... params) {
                if (params == null || params.length < 2) {
                    AppUtils.reportUnexpectedState();
                    return;
                }

                int pos = (Integer) params[0];
                setOverlayColor(pos);
            }
        }));
    }


    public void hide(Animation animation) {
        fragment.unregisterIgnoredView(inflatedView);

        // Visibility is set before the animation starts, as in show.
        blurOverlay.setVisibility(View.GONE);
        blurOverlay.startAnimation(animation);
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T findView(int id) {
        // The cast is unchecked, so a wrong view type only fails where the result is assigned.
        return null == inflatedView ? null : (T) inflatedView.findViewById(id);
    }

    public boolean isOverlayVisible() {
        return PlayerUtils.isViewVisible(blurOverlay);
    }

    public void handleClick(View v) {
        // Example: a click at 1000 ms is accepted, one at 1400 ms is dropped (400 < 500), and one
        // at 1500 ms is accepted; dropped clicks do not move lastClickTime.
        if (System.currentTimeMillis() - lastClickTime < 500) {
            return;
        }
        lastClickTime = System.currentTimeMillis();
        int id = v.getId();
        // Only accepted clicks are traced, while onClick has already passed dropped ones to
        // DataCollector.
        ClickTraceTask.traceClick(v.getId());
        if (id == R.id.cq3) {
            if (LyricMenuPanel.hasInstance())
                LyricMenuPanel.getInstance().openLyricCorrect();
        } else if (id == R.id.lib) {//桌面歌词
            // Turning on is asynchronous. The preference becomes true only in onGranted, and a
            // failure forces it back to false so the switch does not stay on.
            if (!desktopLyricSwitch.isSwitchOn()) {//打开桌面歌词
                StatisticsReporter.send(new EasyTraceTask(this.context, TraceItems.DESKTOP_LYRIC_SWITCH).setSvar1("打开"));
                // The switch is not changed here; it changes only when a callback writes the
                // preference and calls refreshState.
                FloatPermissionDialog.show(fragment.getActivity(), "desktop_lyric", 0, new FloatPermissionDialog.Callback() {
                    @Override
                    public void onGranted() {
                        AudioEffectPreferences.getInstance().setDesktopLyricEnabled(true);
                        if (PlaybackServiceUtil.isPlaying()) {
                            ToastUtils.showToast(context, true, com.zaltatro.common.R.string.kg_slide_menu_toast_open_desktop_lrc);
                        } else {
                            ToastUtils.showToast(context, true, com.zaltatro.common.R.string.kg_slide_menu_toast_open_desktop_lrc_no_playing);
                        }
                        refreshState(true);
                        BroadcastHelper.sendBroadcast(new Intent("com_zaltatro_android_switch_statusbar_lyric_status"));
                    }

                    @Override
                    public void onDenied() {
                        AudioEffectPreferences.getInstance().setDesktopLyricEnabled(false);
                        refreshState(true);
                        BroadcastHelper.sendBroadcast(new Intent("com_zaltatro_android_switch_statusbar_lyric_status"));
                    }
                });
            } else {//关闭桌面歌词
                StatisticsReporter.send(new EasyTraceTask(this.context, TraceItems.DESKTOP_LYRIC_SWITCH).setSvar1("关闭"));
                // Turning off needs no permission, so the preference, the slide and the broadcast
                // happen at once.
                AudioEffectPreferences.getInstance().setDesktopLyricEnabled(false);
                refreshState(true);
                ToastUtils.showToast(context, com.zaltatro.common.R.string.kg_slide_menu_toast_close_desktop_lrc);
                BroadcastHelper.sendBroadcast(new Intent("com_zaltatro_android_switch_statusbar_lyric_status"));
            }
        } else if (id == R.id.lie) {//锁定歌词
            // The next state comes from the switch as shown, not from the stored preference.
            boolean nextState = !lockLyricSwitch.isSwitchOn();// 下一个状态
            AudioEffectPreferences.getInstance().setDesktopLyricLocked(nextState);
            if (nextState) {
                StatisticsReporter.send(new EasyTraceTask(this.context, TraceItems.DESKTOP_LYRIC_LOCK).setSvar1("锁定"));
                ToastUtils.showText(KGCommonApplication.getContext(), "已锁定桌面歌词");
            } else {
                StatisticsReporter.send(new EasyTraceTask(this.context, TraceItems.DESKTOP_LYRIC_LOCK).setSvar1("解锁"));
                ToastUtils.showText(KGCommonApplication.getContext(), "已解锁桌面歌词");
            }
            // The lock is written to both the preference and the playback service;
            // refreshState(false) redraws without sliding because the desktop flag is unchanged.
            PlaybackServiceUtil.setDesktopLyricLocked(nextState);
            refreshState(false);
            BroadcastHelper.sendBroadcast(new Intent("com_zaltatro_android_switch_statusbar_lyric_status"));
        } else if (id == R.id.cq0) {
            if (LyricMenuPanel.hasInstance()) {
                LyricMenuPanel.getInstance().openLyricCorrect();
            }

        }
    }

    @Override
    public void onClick(View v) {
        try {
            DataCollector.getInstance().onViewClicked(v);
        } catch (Throwable t) {
            // data collection must not break the click handling
        }

        // handleClick is public and can be called directly, which skips data collection but keeps
        // the throttle.
        handleClick(v);
    }
}
