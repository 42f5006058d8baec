package com.zaltatro.android.launcher;

/** What the phone's launcher allows: whether a home-screen shortcut of the given id can be added. */
public interface LauncherConfig {
    boolean isShortcutSupported(String shortcutId);
}
