package com.zaltatro.android.common.utils;

import android.view.animation.Interpolator;

/**
 * Ease-out: fast at the start, slowing to a stop (a quadratic curve, 1 - (1 - t)^2).
 */
public class EaseOutInterpolator implements Interpolator {

    @Override
    public float getInterpolation(float input) {
        float rest = 1f - input;
        return 1f - rest * rest;
    }
}
