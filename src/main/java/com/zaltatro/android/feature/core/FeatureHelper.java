package com.zaltatro.android.feature.core;

/** Access to the optional feature modules of the player; none is installed in this build. */
public class FeatureHelper {
}
