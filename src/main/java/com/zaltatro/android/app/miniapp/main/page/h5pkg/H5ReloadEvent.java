package com.zaltatro.android.app.miniapp.main.page.h5pkg;

/**
 * Asks the H5 page to rebuild itself with its current arguments.
 */
public class H5ReloadEvent {
}
