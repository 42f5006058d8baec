/*
 * Groups a list of DynamicCircle objects under a title, both fixed at construction. The list
 * reference is stored as given, so later changes to it show through getCircles.
 */
package com.zaltatro.android.musiccircle.event;

import com.zaltatro.android.musiccircle.bean.DynamicCircle;

import java.util.List;

public class DynamicCircleGroup {
    private String title;
    private List<DynamicCircle> circles;

    public DynamicCircleGroup(String title, List<DynamicCircle> circles) {
        this.title = title;
        this.circles = circles;
    }

    public String getTitle() {
        return title;
    }

    public List<DynamicCircle> getCircles() {
        return circles;
    }
}
