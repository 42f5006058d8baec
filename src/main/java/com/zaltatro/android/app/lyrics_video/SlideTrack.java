package com.zaltatro.android.app.lyrics_video;

/** Slide: the pictures slide in from alternate sides over 400 ms. */
public class SlideTrack extends LyricsTrack {
    public SlideTrack() {
        super("滑动");
        layouts.add(new LyricLayout().setTransition(400, LyricLayout.ANIMATION_SLIDE, LyricLayout.ANIMATION_SLIDE).setOffset(1f, 0f));
        layouts.add(new LyricLayout().setTransition(400, LyricLayout.ANIMATION_SLIDE, LyricLayout.ANIMATION_SLIDE).setOffset(-1f, 0f));
    }
}
