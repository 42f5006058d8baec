package com.zaltatro.android.launcher;

/** What the home screen answers about itself. */
public interface LauncherCallbacks {
    /** Whether the shortcut sits on the desk row. */
    boolean hasShortcut(int shortcutId);
}
