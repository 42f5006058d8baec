package com.zaltatro.android.app.common.comment;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import com.zaltatro.android.app.common.comment.entity.CommentEntity;

/**
 * The bounce of a comment's like or oppose button when it is pressed. The listener hears the end,
 * when the row is rebound to the new state; a press with no animation ends at once.
 */
public class LikeAnimHelper {
    private static final long DURATION = 300L;

    public interface OnAnimEndListener {
        void onAnimEnd(CommentEntity entity);
    }

    /**
     * Bounces view for a like; an unlike bounces only when animateUnlike. animation is the page's own
     * animation for the button, or null for the default bounce.
     */
    public static void playLikeAnim(boolean animateUnlike, CommentEntity entity, View view, boolean like,
                                    Animation animation, OnAnimEndListener listener) {
        play(entity, view, like || animateUnlike, animation, listener);
    }

    /** Bounces view when the comment is opposed; taking the oppose back ends at once. */
    public static void playOpposeAnim(CommentEntity entity, View view, boolean oppose, OnAnimEndListener listener) {
        play(entity, view, oppose, null, listener);
    }

    private static void play(final CommentEntity entity, View view, boolean animate, Animation animation,
                             final OnAnimEndListener listener) {
        if (view == null || !animate) {
            if (listener != null) {
                listener.onAnimEnd(entity);
            }
            return;
        }
        Animation bounce = animation;
        if (bounce == null) {
            bounce = new ScaleAnimation(1.0f, 1.3f, 1.0f, 1.3f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            bounce.setDuration(DURATION / 2);
            bounce.setRepeatCount(1);
            bounce.setRepeatMode(Animation.REVERSE);
        }
        bounce.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation a) {
            }

            @Override
            public void onAnimationEnd(Animation a) {
                if (listener != null) {
                    listener.onAnimEnd(entity);
                }
            }

            @Override
            public void onAnimationRepeat(Animation a) {
            }
        });
        view.clearAnimation();
        view.startAnimation(bounce);
    }
}
