package com.zaltatro.android.audiobook.detail.sort;

import android.content.Context;
import android.content.SharedPreferences;

import com.zaltatro.common.app.KGCommonApplication;

/**
 * Remembers, per album, the order its chapter list was last sorted in (0 oldest first, 1 newest
 * first), so the list opens that way again. Writes to the disk, so it belongs off the main thread.
 */
public final class AlbumSortRecorder {

    private static final String PREFS = "audiobook_album_sort";

    private AlbumSortRecorder() {
    }

    private static SharedPreferences prefs() {
        return KGCommonApplication.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void record(int albumId, int sortOrder) {
        prefs().edit().putInt(String.valueOf(albumId), sortOrder).apply();
    }

    /** The order last recorded for the album, 0 when none was. */
    public static int get(int albumId) {
        return prefs().getInt(String.valueOf(albumId), 0);
    }
}
