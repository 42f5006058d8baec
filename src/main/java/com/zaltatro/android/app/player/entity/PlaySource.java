package com.zaltatro.android.app.player.entity;

import android.text.TextUtils;

/**
 * The song list a song plays from, named by its page key ("local_music_page",
 * "download_manage_page" ...): the page that asks for the song's live entry and that the
 * playing-item switches (PlayingItemUtil) are read for.
 */
public class PlaySource {
    private final String entry;

    public PlaySource(String entry) {
        this.entry = entry;
    }

    public String getEntry() {
        return entry;
    }

    /** The page the song plays from. */
    public String getPlayFrom() {
        return entry;
    }

    /** The mark a live-entry query carries for the entry: the page key itself, or "" for none. */
    public static String getEntryMark(String entry) {
        return TextUtils.isEmpty(entry) ? "" : entry;
    }
}
