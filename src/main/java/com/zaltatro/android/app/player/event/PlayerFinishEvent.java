package com.zaltatro.android.app.player.event;

/** The player page finished (closed). */
public class PlayerFinishEvent {
}
