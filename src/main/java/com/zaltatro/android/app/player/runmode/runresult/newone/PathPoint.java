package com.zaltatro.android.app.player.runmode.runresult.newone;

/** A point of a run's route as drawn on the map view, in view pixels. */
public class PathPoint {
    public final double x;
    public final double y;

    public PathPoint(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
