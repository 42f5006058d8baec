package com.zaltatro.common.base.interpolator;

import android.animation.TimeInterpolator;

/**
 * Interpolator of a view that pops in or out (scale and fade together): it starts slowly, speeds
 * up in the middle and settles slowly at the end (a cubic ease-in-out).
 */
public class EaseInterpolator2 implements TimeInterpolator {

    @Override
    public float getInterpolation(float input) {
        if (input < 0.5f) {
            return 4f * input * input * input;
        }
        float remaining = -2f * input + 2f;
        return 1f - remaining * remaining * remaining / 2f;
    }
}
