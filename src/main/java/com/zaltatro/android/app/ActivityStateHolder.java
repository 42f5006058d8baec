package com.zaltatro.android.app;

/** The main screen's lifecycle state, kept apart from the screen. */
public class ActivityStateHolder {
}
