/*
 * Wraps one DynamicCircle, fixed at construction and read back through getCircle.
 */
package com.zaltatro.android.musiccircle.event;

import com.zaltatro.android.musiccircle.bean.DynamicCircle;

public class DynamicCircleHolder {

    private DynamicCircle circle;

    public DynamicCircleHolder(DynamicCircle circle) {
        this.circle = circle;
    }

    public DynamicCircle getCircle() {
        return circle;
    }
}
