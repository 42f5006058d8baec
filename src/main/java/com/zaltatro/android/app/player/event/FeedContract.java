package com.zaltatro.android.app.player.event;

/**
 * The sound effects in force changed outside the player page (the DJ and flash settings were
 * applied anew, or a special radio gave back the user's play state); the pages showing them refresh.
 */
public class FeedContract {
}
