package com.zaltatro.android.app.player.event;

/** Asks the player page (in a debug build) to report its like state for exposure checks. */
public class ExposureTracker {
}
