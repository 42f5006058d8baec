package com.zaltatro.common.base.animation;

import android.view.animation.Interpolator;

/**
 * An ease-out curve: fast at the start, slowing to a stop (cubic, 1 - (1 - t)^3).
 */
public class EaseOutInterpolator implements Interpolator {

    @Override
    public float getInterpolation(float input) {
        float rest = 1f - input;
        return 1f - rest * rest * rest;
    }
}
