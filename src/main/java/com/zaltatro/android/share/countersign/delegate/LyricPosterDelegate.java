package com.zaltatro.android.share.countersign.delegate;

/** The lyric poster of the lyric share page: what its view reports back. */
public class LyricPosterDelegate {

    /** Told once the poster's picture is loaded and shown. */
    public interface Callback {
        void onLoaded();
    }
}
