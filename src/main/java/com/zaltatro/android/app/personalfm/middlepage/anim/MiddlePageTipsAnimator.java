/*
 * Shows and hides two tip labels, one for listening to the whole song and one for adding 30
 * seconds, as a pair: they fade in while sliding up, or fade out in place. show writes the label
 * texts and checks the playback conditions. It then either makes both labels visible at once or
 * posts a delayed runnable that checks again and calls animateIn. animateIn and animateOut share
 * the animating flag, so neither starts while an animation is running; the flag is cleared on end
 * or cancel. The static hasAnimated flag is shared by every instance and decides whether
 * showDelayed waits 3000 ms or posts with no delay.
 */
package com.zaltatro.android.app.personalfm.middlepage.anim;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.support.v4.view.animation.PathInterpolatorCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.android.app.personalfm.middlepage.MiddlePageTipsHelper;
import com.zaltatro.android.app.personalfm.middlepage.PersonalFmMiddlePage;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.mymusic.MyMusicHelper;
import com.zaltatro.common.prefs.AudioEffectPreferences;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

/**
 * 听整首、增加30秒 提示动画
 */
public class MiddlePageTipsAnimator {

    /**
     * Static, so it is shared across instances for the life of the process: animateIn sets it and
     * showDelayed reads it.
     */
    private static boolean hasAnimated = false;
    private TextView listenTip; // 听整首视图
    private TextView addTimeTip; // 增加30秒视图
    /**
     * True from the start of animateIn or animateOut until that animator's onAnimationEnd or
     * onAnimationCancel, so a hide requested during a fade-in is dropped rather than queued.
     */
    private boolean animating = false;

    public MiddlePageTipsAnimator(TextView listenTip, TextView addTimeTip) {
        this.listenTip = listenTip;
        this.addTimeTip = addTimeTip;
    }

    public void showDelayed() {
        // Always takes the animated path; it waits 3000 ms until any instance has run animateIn,
        // and uses a zero delay after that.
        show(true, hasAnimated ? 0 : 3000);
    }

    // 设置tips文案
    public void updateTipTexts() {
        // The current song's file name goes to the tips helper only when a song exists and its
        // name is non-empty; otherwise the helper keeps whatever it held before.
        MiddlePageTipsHelper tipsHelper = PersonalFmMiddlePage.getInstance().getTipsHelper();
        KGSong currentSong = PersonalFmMiddlePage.getInstance().getCurrentSong();
        if(currentSong != null) {
            String filename = currentSong.getFileName();
            if(!TextUtils.isEmpty(filename)) {
                tipsHelper.setFileName(filename);
            }
        }
        addTimeTip.setText("增加30秒"); // 增加30秒
        listenTip.setText("听整首"); // 听整首
    }

    public void show(boolean useAnimation, long delay) {
        updateTipTexts();
        // Only listenTip's visibility is checked, so a visible listen tip counts as both tips
        // already being shown.
        if (!animating && canShow() && listenTip.getVisibility() != View.VISIBLE
                && !PlaybackServiceUtil.isTipsBlocked()) {
            if (!useAnimation) {
                addTimeTip.setVisibility(View.VISIBLE);
                listenTip.setVisibility(View.VISIBLE);
            } else {
                // The conditions are checked again inside the runnable because playback may stop
                // or tips may become blocked during the delay; a repeated animating check is not
                // needed here because animateIn returns early on its own.
                listenTip.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (canShow() && listenTip.getVisibility() != View.VISIBLE
                                && !PlaybackServiceUtil.isTipsBlocked()) {
                            animateIn();
                        }
                    }
                }, delay);
            }
        }
    }

    private boolean canShow() {
        // All three must hold: personal FM is playing, the playback service reports playing, and
        // the stored personal FM mode equals 1282.
        return MyMusicHelper.isPersonalFmPlaying() && PlaybackServiceUtil.isPlaying()
                && AudioEffectPreferences.getInstance().getPersonalFmMode() == 1282;
    }

    private void animateIn() {
        if (animating) return;
        // Set before the animator starts, so later showDelayed calls use zero delay even if this
        // animation is cancelled.
        hasAnimated = true;
        animating = true;
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(400);
        // The 20 dp start offset is converted to pixels; for example, at a density of 3 this gives
        // 60 px below the resting position.
        final int offset = DisplayUtil.dpToPx(listenTip.getContext(), 20);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // Both views are moved down and made transparent before they become visible, so
                // they do not show for a frame at their final position.
                listenTip.setTranslationY(offset);
                listenTip.setAlpha(0);
                listenTip.setVisibility(View.VISIBLE);
                addTimeTip.setTranslationY(offset);
                addTimeTip.setAlpha(0);
                addTimeTip.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                animating = false;
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                animating = false;
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        // This cubic Bezier has a second control-point y of 1.27, so the value briefly exceeds 1;
        // the translation then turns slightly negative and the tips rise past their resting place
        // before settling.
        animator.setInterpolator(PathInterpolatorCompat.create(0.17f, 0.89f, 0.32f, 1.27f));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                // One value drives both opacity and position; for example, at 0.5 with a 60 px
                // offset, both tips are half opaque and 30 px below rest.
                float alpha = (float) animator.getAnimatedValue();
                listenTip.setAlpha(alpha);
                listenTip.setTranslationY(offset * (1 - alpha));
                addTimeTip.setAlpha(alpha);
                addTimeTip.setTranslationY(offset * (1 - alpha));
            }
        });
        animator.start();
    }

    /**
     * Fades only and does not move the views; it runs even when the tips are already gone, briefly
     * making them visible during the fade.
     */
    public void animateOut() {
        if (animating) return;
        animating = true;
        ValueAnimator animator = ValueAnimator.ofFloat(1, 0);
        animator.setDuration(400);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // The views are forced visible so the fade can be seen when this is called on tips
                // that were hidden.
                listenTip.setVisibility(View.VISIBLE);
                addTimeTip.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Alpha is reset to 1 after the views are set to GONE, so a later non-animated
                // show displays them at full opacity.
                animating = false;
                listenTip.setAlpha(1);
                listenTip.setVisibility(View.GONE);
                addTimeTip.setAlpha(1);
                addTimeTip.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                // On cancel the tips stay visible at full opacity instead of being hidden.
                animating = false;
                listenTip.setAlpha(1);
                addTimeTip.setAlpha(1);
            }

            @Override
            public void onAnimationRepeat(Animator animator) { }
        });
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                float alpha = (float) animator.getAnimatedValue();
                listenTip.setAlpha(alpha);
                addTimeTip.setAlpha(alpha);
            }
        });
        animator.start();
    }
}
