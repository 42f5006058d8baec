package com.zaltatro.android.app.lyrics_video;

/** Classic: each picture fills the view and cuts to the next on the beat. */
public class ClassicTrack extends LyricsTrack {
    public ClassicTrack() {
        super("经典");

    }
}
