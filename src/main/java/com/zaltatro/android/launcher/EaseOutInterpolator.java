package com.zaltatro.android.launcher;

/** Posted on the EventBus when the hot seats ("more") open or close. */
public class EaseOutInterpolator {
    public final boolean moreOpen;

    public EaseOutInterpolator(boolean moreOpen) {
        this.moreOpen = moreOpen;
    }
}
