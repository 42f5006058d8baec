package com.zaltatro.android.common.widget.wheel;

/**
 * Told when a WheelView starts and stops scrolling (registered through addScrollListener).
 */
public interface WheelScrollListener {
    void onScrollingStarted(WheelView wheelView);

    void onScrollingFinished(WheelView wheelView);
}
