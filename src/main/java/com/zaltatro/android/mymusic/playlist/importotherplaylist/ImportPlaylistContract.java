package com.zaltatro.android.mymusic.playlist.importotherplaylist;

import com.zaltatro.android.mymusic.playlist.importotherplaylist.entity.ImportPlaylistResult;

/**
 * The matching page of a playlist imported from another app's link and the presenter that reads
 * the playlist behind the link.
 */
public interface ImportPlaylistContract {

    /** The matching page. */
    interface View {
        /** Blocks the calling (worker) thread until the page has started. */
        void waitForfirstStart();

        /** The playlist could not be read: the server's error code (0 when none) and message. */
        void showErrView(int code, String msg);

        /** The playlist was read with its songs: the page hands it on. */
        void startResultFragment(ImportPlaylistResult result);
    }

    interface Presenter {
        /** Keeps a link the page went through, tried next when a fetch fails. */
        void addPendingUrl(String url);

        /** Reads the playlist behind the link off the main thread and answers the view. */
        void fetchPlaylist(String url);
    }
}
