package com.zaltatro.android.app.player.event;

/** The party room started playing its queue. */
public class PlayLaunchEvent {
}
