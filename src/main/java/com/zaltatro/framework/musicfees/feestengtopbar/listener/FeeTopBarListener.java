package com.zaltatro.framework.musicfees.feestengtopbar.listener;

import com.zaltatro.android.common.entity.KGSong;

/**
 * A fee top bar (the bar that offers the music package over a list of fee songs), told through
 * FeeTopBarListenerRegistry when the song changes and when the user's rights may have changed.
 */
public interface FeeTopBarListener {
    /** show: the bar is asked for; song: the song now played, if any. */
    void onSongChanged(boolean show, KGSong song);

    /** The songs of the bar may have changed: show it only while some still need the package. */
    void updateVisibility();

    /** The user may have become a VIP: the bar goes. */
    void hideIfPlaying();

    /** What the registry sends to its listeners; the same as onSongChanged. */
    default void onTopBarUpdate(boolean show, KGSong song) {
        onSongChanged(show, song);
    }
}
