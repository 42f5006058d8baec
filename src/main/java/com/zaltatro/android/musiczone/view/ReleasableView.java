package com.zaltatro.android.musiczone.view;

/**
 * A view inside a music-zone page that holds something to let go of (a player, a running
 * animation, a loading image) when the page goes; the page's clean-up walks its views and calls
 * release on each one of these.
 */
public interface ReleasableView {

    void release();
}
