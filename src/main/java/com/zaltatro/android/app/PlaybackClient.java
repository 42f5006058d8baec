package com.zaltatro.android.app;

/** A client of the playback service that the main screen may hold; the screen reaches the service through PlaybackServiceUtil. */
public class PlaybackClient {
}
