package com.zaltatro.android.app.lyrics_video;

/** Shake: each picture shakes for 200 ms as it comes in on the beat. */
public class ShakeTrack extends LyricsTrack {
    public ShakeTrack() {
        super("抖动");
        layouts.add(new LyricLayout().setTransition(200, LyricLayout.ANIMATION_NONE, LyricLayout.ANIMATION_NONE).setAnimationMode(LyricLayout.MODE_SHAKE).setOffset(0.02f, 0.02f));
    }
}
