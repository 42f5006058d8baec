package com.zaltatro.ktv.android.common.activity;

import android.os.SystemClock;
import android.view.View;

/** A click listener that drops the clicks coming within the interval after the last one it let through. */
public abstract class ThrottleClickListener implements View.OnClickListener {
    private final long intervalMillis;
    private long lastClickTime;

    public ThrottleClickListener(long intervalMillis) {
        this.intervalMillis = intervalMillis;
    }

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime != 0 && now - lastClickTime < intervalMillis) {
            return;
        }
        lastClickTime = now;
        onThrottledClick(v);
    }

    /** A click that passed the interval. */
    protected abstract void onThrottledClick(View v);
}
