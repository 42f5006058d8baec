package com.zaltatro.android.audiobook;

/**
 * A tab page hosted in a parent page: told when the parent switches tabs and when it is the one
 * selected.
 */
public interface PageCallback {

    /** The parent switched to the tab at index (this page's or another's). */
    void onTabChanged(int index);

    /** This page became the selected tab. */
    void onTabSelected();
}
