package com.zaltatro.android.app;

/**
 * The main screen's delegate object, made with the screen; the screen's page handling runs through
 * its framework delegate (ViewPagerFrameworkDelegate), so this one holds no state of its own.
 */
public class MediaActivityDelegate {
}
