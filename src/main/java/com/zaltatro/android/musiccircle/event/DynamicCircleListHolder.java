/*
 * Holds a list of DynamicCircle objects that starts null. setDynamicCircles stores the given
 * reference and returns this, so it chains after new.
 */
package com.zaltatro.android.musiccircle.event;

import com.zaltatro.android.musiccircle.bean.DynamicCircle;

import java.util.List;

public class DynamicCircleListHolder {

    private List<DynamicCircle> dynamicCircles = null;

    public DynamicCircleListHolder setDynamicCircles(List<DynamicCircle> dynamicCircles) {
        this.dynamicCircles = dynamicCircles;
        return this;
    }

    public List<DynamicCircle> getDynamicCircles() {
        return dynamicCircles;
    }
}
