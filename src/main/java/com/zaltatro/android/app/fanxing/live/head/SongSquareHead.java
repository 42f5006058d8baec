package com.zaltatro.android.app.fanxing.live.head;

/** The song-square entry of a live list: it remembers the user's first tap on it. */
public interface SongSquareHead {

    /** The user tapped the song square. */
    void onFirstClick();

    /** The song square was tapped before. */
    boolean isFirstClicked();
}
