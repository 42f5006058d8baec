package com.zaltatro.ktv.android.song.helper;

/**
 * Hears the karaoke module's song-info page that a caller opens for a song; a caller that needs
 * no answer hands an instance that overrides nothing.
 */
public interface SongInfoCallback {
}
