package com.zaltatro.android.skin.widget;

/**
 * Where a theme stands for the user, and so what its button offers: download it, wait for it,
 * use it, say it is in use, or update it (while in use or not).
 */
public enum ThemeState {
    DOWNLOAD,
    DOWNLOADING,
    USE,
    USING,
    UPDATE,
    UPDATE_USING
}
