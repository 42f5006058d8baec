/*
 * Wraps a single DynamicCircle, set once in the constructor and exposed read-only through its
 * getter.
 */
package com.zaltatro.android.musiccircle;

import com.zaltatro.android.musiccircle.bean.DynamicCircle;

public class CircleHolder {

    private DynamicCircle circle;

    public CircleHolder(DynamicCircle circle) {
        this.circle = circle;
    }

    public DynamicCircle getCircle() {
        return circle;
    }
}
