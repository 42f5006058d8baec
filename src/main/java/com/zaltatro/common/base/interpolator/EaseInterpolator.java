package com.zaltatro.common.base.interpolator;

import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

/**
 * The plain "ease" curve of expanding lists and turning arrows: a quick start that slows
 * gently to the end (the cubic Bezier 0.25, 0.1, 0.25, 1).
 */
public class EaseInterpolator implements Interpolator {

    private final Interpolator curve = new PathInterpolator(0.25f, 0.1f, 0.25f, 1f);

    @Override
    public float getInterpolation(float input) {
        return curve.getInterpolation(input);
    }
}
