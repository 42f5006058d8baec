package com.zaltatro.common.base.interpolator;

import android.animation.TimeInterpolator;

/**
 * Interpolator of a view sliding in: it enters fast and slows down as it settles (a cubic
 * ease-out), the mirror of {@link SlideOutInterpolator}.
 */
public class SlideInInterpolator implements TimeInterpolator {

    @Override
    public float getInterpolation(float input) {
        float remaining = 1f - input;
        return 1f - remaining * remaining * remaining;
    }
}
