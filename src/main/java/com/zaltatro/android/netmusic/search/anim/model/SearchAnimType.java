package com.zaltatro.android.netmusic.search.anim.model;

/**
 * Which search entrance the animation is shown on: songs, videos or audiobooks.
 */
public enum SearchAnimType {
    SONG,
    MV,
    AUDIOBOOK
}
