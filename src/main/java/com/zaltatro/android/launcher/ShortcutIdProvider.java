package com.zaltatro.android.launcher;

/** Gives the id of a shortcut whose id is known only when it is asked for. */
public interface ShortcutIdProvider {
    int getShortcutId();
}
