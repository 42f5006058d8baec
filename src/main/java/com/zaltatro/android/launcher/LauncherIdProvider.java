package com.zaltatro.android.launcher;

/** The id of the home-screen shortcut that a page offers to add. */
public interface LauncherIdProvider {
    String getId();
}
