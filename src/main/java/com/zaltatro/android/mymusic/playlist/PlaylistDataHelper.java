package com.zaltatro.android.mymusic.playlist;

/** What a playlist's song list tells about its data. */
public class PlaylistDataHelper {

    /** Told when the songs of a list were replaced, so their count may have changed. */
    public interface DataChangeListener {
        void onDataChanged();
    }
}
