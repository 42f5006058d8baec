package com.zaltatro.android.app.lyrics_video;

/** Zoom: each picture slowly zooms in across its beat and zooms in over 300 ms at the change. */
public class ZoomTrack extends LyricsTrack {
    public ZoomTrack() {
        super("缩放");
        defaultLayout.setScaleRange(1f, 1.15f);
        layouts.add(new LyricLayout().setTransition(300, LyricLayout.ANIMATION_ZOOM, LyricLayout.ANIMATION_ZOOM).setScaleRange(1f, 1.15f));
    }
}
