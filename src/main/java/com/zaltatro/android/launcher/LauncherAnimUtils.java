package com.zaltatro.android.launcher;

import android.animation.AnimatorSet;

/** Animation helpers of the home screen. */
public final class LauncherAnimUtils {
    private LauncherAnimUtils() {
    }

    public static AnimatorSet createAnimatorSet() {
        return new AnimatorSet();
    }
}
