package com.zaltatro.android.app.guide.x5;

/** The guide moves on to a step (1: the bottom bar went away). */
public class GuideStepEvent {
    public final int step;

    public GuideStepEvent(int step) {
        this.step = step;
    }
}
