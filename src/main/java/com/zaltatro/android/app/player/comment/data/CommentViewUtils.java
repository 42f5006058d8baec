package com.zaltatro.android.app.player.comment.data;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.OvershootInterpolator;

/**
 * The little "pop" that a like gives its heart (or the comment it likes): the view grows and
 * springs back once. Every entry point plays the same animation on the view it is given; a null
 * view is left alone.
 */
public class CommentViewUtils {
    private static final long DURATION_MS = 300;

    /** Pops the like button of a comment that was just liked. */
    public static void highlightComment(View likeView) {
        pop(likeView);
    }

    public static void playLikeAnimation(View likeView) {
        pop(likeView);
    }

    /** Pops a like icon after its state changed. */
    public static void scaleIcon(View icon) {
        pop(icon);
    }

    public static void showLikeAnimation(View likeView) {
        pop(likeView);
    }

    private static void pop(View view) {
        if (view == null) {
            return;
        }
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(view, "scaleX", 1f, 1.3f, 1f),
                ObjectAnimator.ofFloat(view, "scaleY", 1f, 1.3f, 1f));
        set.setInterpolator(new OvershootInterpolator());
        set.setDuration(DURATION_MS);
        set.start();
    }
}
