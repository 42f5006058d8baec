package com.zaltatro.android.app.player.shortvideo.event;

/** The short video's track played to its end. */
public class TrackCompleteEvent {
}
