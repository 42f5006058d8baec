package com.zaltatro.android.mymusic.playlist.contract;

/** The playlist's details (counts, editing state) as a page reports them for statistics. */
public interface PlaylistInfoContract {

    interface View {
        /** The source path that statistics of this page carry. */
        String getStatisticsSource();

        /** Whether the page holds edits not yet saved. */
        boolean isModified();
    }

    interface Presenter {
        /** Stops results from reaching the page. */
        void detach();
    }
}
