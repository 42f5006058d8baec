package com.zaltatro.android.app.player.helper;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.LinearInterpolator;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Turns the round cover of the player page: one full turn every 20 seconds while the song plays.
 * Each view keeps its own animator; pausing keeps the angle it reached.
 */
public class ImageAnimHelper {
    private static final long TURN_DURATION = 20000L;
    private static final Map<View, ObjectAnimator> ROTATIONS = new WeakHashMap<>();

    /** Starts the view turning from its present angle after delay ms, or resumes it. */
    public static void resetAnimation(View view, long delay) {
        if (view == null) {
            return;
        }
        ObjectAnimator animator = ROTATIONS.get(view);
        if (animator != null && animator.isStarted()) {
            if (animator.isPaused()) {
                animator.resume();
            }
            return;
        }
        float from = view.getRotation() % 360f;
        animator = ObjectAnimator.ofFloat(view, "rotation", from, from + 360f);
        animator.setDuration(TURN_DURATION);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setStartDelay(Math.max(0, delay));
        ROTATIONS.put(view, animator);
        animator.start();
    }

    /** Whether the view is turning now (not paused). */
    public static boolean isRotating(View view) {
        ObjectAnimator animator = view == null ? null : ROTATIONS.get(view);
        return animator != null && animator.isStarted() && !animator.isPaused();
    }

    /** Stops the view at the angle it reached; resetAnimation turns it on from there. */
    public static void pause(View view) {
        ObjectAnimator animator = view == null ? null : ROTATIONS.get(view);
        if (animator != null && animator.isStarted()) {
            animator.pause();
        }
    }

    /** Stops the view turning and, with reset, turns it back upright. */
    public static void stop(View view, boolean reset) {
        ObjectAnimator animator = view == null ? null : ROTATIONS.remove(view);
        if (animator != null) {
            animator.cancel();
        }
        if (reset && view != null) {
            view.setRotation(0f);
        }
    }

    /** The views that have been set turning, for stopping them all. */
    static Iterable<View> views() {
        return new java.util.ArrayList<>(ROTATIONS.keySet());
    }
}
