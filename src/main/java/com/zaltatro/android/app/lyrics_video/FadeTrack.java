package com.zaltatro.android.app.lyrics_video;

/** Fade: each picture fades into the next over 500 ms. */
public class FadeTrack extends LyricsTrack {
    public FadeTrack() {
        super("渐变");
        layouts.add(new LyricLayout().setTransition(500, LyricLayout.ANIMATION_FADE, LyricLayout.ANIMATION_FADE));
    }
}
