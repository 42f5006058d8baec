package com.zaltatro.android.musiccircle.event;

import android.graphics.Point;

/**
 * Posted on the EventBus by the dynamic guide overlay on each touch-up: where the touch ended, in
 * the overlay's coordinates, and whether a receiver has already handled it.
 */
public class GuideTouchEvent {
    private boolean handled;
    private Point touchPoint;

    public GuideTouchEvent setHandled(boolean handled) {
        this.handled = handled;
        return this;
    }

    public GuideTouchEvent setTouchPoint(Point touchPoint) {
        this.touchPoint = touchPoint;
        return this;
    }

    public boolean isHandled() {
        return handled;
    }

    public Point getTouchPoint() {
        return touchPoint;
    }
}
