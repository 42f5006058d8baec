package com.zaltatro.android.app.player.event;

/**
 * The lyric of the playing song was set from the lyric search results: success tells whether a
 * lyric now shows, so the player page reloads it.
 */
public class LyricSettingEvent {
    public final boolean success;

    public LyricSettingEvent(boolean success) {
        this.success = success;
    }
}
