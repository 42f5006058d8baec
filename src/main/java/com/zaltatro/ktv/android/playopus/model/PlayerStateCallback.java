package com.zaltatro.ktv.android.playopus.model;

/**
 * Posted when the opus player's state changed (started, paused, stopped), so the lists that show
 * a playing mark on their opus rows redraw it.
 */
public class PlayerStateCallback {
}
