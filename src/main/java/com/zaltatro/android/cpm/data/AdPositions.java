package com.zaltatro.android.cpm.data;

/**
 * Stand-in for the ad positions the pop-up ad window is queried for: the ad service isn't part
 * of this build, so no position is asked for.
 */
public class AdPositions {

    private AdPositions() {
    }

    /** The pop-up ad positions to query; none in this build. */
    public static Integer[] getIds() {
        return new Integer[0];
    }
}
