package com.zaltatro.common.base.interpolator;

import android.animation.TimeInterpolator;

/**
 * Interpolator of a view sliding out: it starts slowly and speeds up as it leaves (a cubic
 * ease-in), so the view is gone quickly at the end of the hide animation.
 */
public class SlideOutInterpolator implements TimeInterpolator {

    @Override
    public float getInterpolation(float input) {
        return input * input * input;
    }
}
