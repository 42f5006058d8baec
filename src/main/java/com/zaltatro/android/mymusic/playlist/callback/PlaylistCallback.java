package com.zaltatro.android.mymusic.playlist.callback;

/** Hears a song list's rows being picked (added to the play queue from the row). */
public interface PlaylistCallback {
    void onSelectionChanged();
}
