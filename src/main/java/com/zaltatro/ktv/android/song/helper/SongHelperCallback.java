package com.zaltatro.ktv.android.song.helper;

/** A karaoke song as the song helpers see it: known by its song id. */
public interface SongHelperCallback {
    int getSongId();
}
