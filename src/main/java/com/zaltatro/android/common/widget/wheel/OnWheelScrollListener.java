package com.zaltatro.android.common.widget.wheel;

/**
 * Told when a WheelView starts and stops scrolling (registered through addScrollingListener).
 */
public interface OnWheelScrollListener {
    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
