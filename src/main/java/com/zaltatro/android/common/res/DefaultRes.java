package com.zaltatro.android.common.res;

/** The pictures a page shows while its own have not loaded. */
public class DefaultRes {
    /** A playlist's cover. */
    public static final int COVER = com.zaltatro.common.R.drawable.playlist_default_icon_without_song_large;
}
