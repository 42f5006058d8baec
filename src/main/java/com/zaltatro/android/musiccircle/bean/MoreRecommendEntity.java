package com.zaltatro.android.musiccircle.bean;

/** Whether the feed shows the "more recommended" entry (display 1). */
public class MoreRecommendEntity {
    private int display;

    public int getDisplay() {
        return display;
    }

    public void setDisplay(int display) {
        this.display = display;
    }
}
