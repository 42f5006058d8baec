package com.zaltatro.android.app.miniapp.widget.discretescrollview.transform;

import android.view.View;

/** The point of an item that it is scaled about, on one axis. */
public class Pivot {

    public static final int AXIS_X = 0;
    public static final int AXIS_Y = 1;

    private final int axis;
    /** The pivot as a share of the item's size: 0 its start, 0.5 its centre, 1 its end. */
    private final float fraction;

    public Pivot(int axis, float fraction) {
        this.axis = axis;
        this.fraction = fraction;
    }

    public static Pivot center(int axis) {
        return new Pivot(axis, 0.5f);
    }

    public void applyTo(View view) {
        if (axis == AXIS_X) {
            view.setPivotX(view.getWidth() * fraction);
        } else {
            view.setPivotY(view.getHeight() * fraction);
        }
    }
}
