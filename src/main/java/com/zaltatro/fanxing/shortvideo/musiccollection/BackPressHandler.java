package com.zaltatro.fanxing.shortvideo.musiccollection;

/** A fragment that takes over the Back key of the activity that holds it. */
public interface BackPressHandler {
    void handleBackPressed();
}
