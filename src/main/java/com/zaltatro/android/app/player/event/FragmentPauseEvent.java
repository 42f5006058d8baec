package com.zaltatro.android.app.player.event;

/** The player page paused (left the screen). */
public class FragmentPauseEvent {
}
