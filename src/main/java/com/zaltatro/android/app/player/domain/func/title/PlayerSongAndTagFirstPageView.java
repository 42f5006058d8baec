/*
 * Specialises the song title view for the player's first page, inflating R.layout.c86 and sizing
 * the title from the screen width rather than the measured view width. updateTitleWidth sets a max
 * width that leaves 140dp on the right while PlayerStateController.isShowing() is true, and 90dp
 * otherwise. It also subtracts two icon widths when the advance icon is visible. On a play/pause
 * event, expandTitleWidth animates the max width up to the 90dp-margin width.
 */
package com.zaltatro.android.app.player.domain.func.title;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.zaltatro.android.app.player.domain.fanxing.PlayerStateController;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DisplayUtils;

public class PlayerSongAndTagFirstPageView extends PlayerSongAndTagView {
    private int screenWidth;

    private int collapsedWidth;

    private int trailingWidth;

    public PlayerSongAndTagFirstPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayerSongAndTagFirstPageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected View createView(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.c86, this);
    }

    @Override
    protected void initView(View rootView) {
        super.initView(rootView);
        screenWidth = KGCommonApplication.getContext().getResources().getDisplayMetrics().widthPixels;
        collapsedWidth = DisplayUtils.dpToPx(140);
        trailingWidth = DisplayUtils.dpToPx(90);
        // This replaces the 29.5dp icon width that the parent's initView has just set, so it must
        // run after super.initView.
        iconWidth = DisplayUtils.dpToPx(34.5f);
    }

    @Override
    protected void expandTitleWidth() {
        int newWidth = screenWidth - trailingWidth;
        // Runs only when the title grows; if the width is already at or above the target, for
        // example after an earlier expand, nothing happens.
        if (titleMaxWidth2 < newWidth) {
            // The marquee pauses while the width changes and resumes in onAnimationEnd, which also
            // pins the exact final width.
            songView.pauseMarquee();
            ValueAnimator animator = ValueAnimator.ofInt(titleMaxWidth2, newWidth);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    Integer value = (Integer) animation.getAnimatedValue();
                    songView.setMaxWidth(value);
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    songView.setMaxWidth(newWidth);
                    songView.resumeMarquee();
                }
            });
            animator.setInterpolator(new DecelerateInterpolator());
            animator.setDuration(400);
            animator.start();
            // The new width is recorded when the animation starts, not when it ends. A second
            // play/pause during the 400ms animation therefore finds no growth needed and starts no
            // second animator.
            titleMaxWidth2 = newWidth;
        }
    }

    private int titleMaxWidth2;

    @Override
    public void updateTitleWidth() {
        // While the live pop shows at the bar's right, the title leaves it the wider room.
        if (PlayerStateController.isShowing()) {
            titleMaxWidth2 = screenWidth - collapsedWidth;
        } else {
            titleMaxWidth2 = screenWidth - trailingWidth;
        }
        if (advanceIcon.getVisibility() == View.VISIBLE) {
            // Example at density 2 on a 720px screen, not showing: 720 - 180 = 540, and a visible
            // icon takes 2 * 69, leaving 402.
            titleMaxWidth2 -= (2 * iconWidth);
        }
        songView.setMaxWidth(titleMaxWidth2);
    }
}
