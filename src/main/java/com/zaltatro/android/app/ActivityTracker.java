package com.zaltatro.android.app;

/** The main screen's record of the screens opened over it. */
public class ActivityTracker {
}
