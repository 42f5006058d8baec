package com.zaltatro.framework.netmusic.loader;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.Channel;
import com.zaltatro.android.common.entity.KGSong;

/** Loads the songs of a radio, a list or a playlist, and hands them to its listener. */
public class RadioSongLoader {

    private DelegateFragment fragment;
    private RadioSongLoadListener listener;
    private String sourcePath;
    private boolean cancelled;

    public RadioSongLoader() {
    }

    /** A loader for the page, whose loads go to the listener and are counted under sourcePath. */
    public RadioSongLoader(DelegateFragment fragment, RadioSongLoadListener listener, String sourcePath) {
        this.fragment = fragment;
        this.listener = listener;
        this.sourcePath = sourcePath;
    }

    public DelegateFragment getFragment() {
        return fragment;
    }

    public RadioSongLoadListener getListener() {
        return cancelled ? null : listener;
    }

    public String getSourcePath() {
        return sourcePath;
    }

    public void setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
    }

    /** Results of loads still running are dropped: the listener hears nothing more. */
    public void cancel() {
        cancelled = true;
    }

    /** Lets go of the page and the listener: the loader hands nothing on any more. */
    public void release() {
        cancelled = true;
        listener = null;
        fragment = null;
    }

    /**
     * Hears the songs a load brings. A listener takes the kinds of load it starts; the others do
     * nothing.
     */
    public interface RadioSongLoadListener {
        /** Songs of a plain load. */
        default void onGetSongDataComplete(KGSong[] songs) {
        }

        /** Songs of a radio channel: outedCount and repeatCount tell how many were left out as played or repeated. */
        default void onGetRadioSongDataComplete(KGSong[] songs, int outedCount, int repeatCount, Channel channel) {
        }

        /** Songs to play, with the tag of the play and where they go. */
        default void onGetSongPlayDataComplete(KGSong[] songs, long playTag, int destSource) {
        }

        /** Songs of a special (a curated list). */
        default void onGetSpecialSongDataComplete(KGSong[] songs, long specialId, int type) {
        }

        /** Songs of a list, and the place to start at. */
        default void onGetListSongDataComplete(KGSong[] songs, long listId, int position) {
        }

        /** One page of songs of a collection. */
        default void onGetSongDataPage(KGSong[] songs, long collectionId, int page) {
        }

        /** Songs of a playlist and its total. */
        default void onGetPlaylistSongsComplete(KGSong[] songs, long total, int type) {
        }

        /** Songs to play once the link delay has passed, retrying at the given interval. */
        default void onGetSongDataWithDelay(KGSong[] songs, long downloadLinkDelay, int reconnectInterval) {
        }

        /** The load failed; songs holds what came before the error. */
        default void onGetSongDataFailed(KGSong[] songs, long errorId, int code) {
        }

        /** One batch of songs of a list, with the list's last update time and its source code. */
        default void onSongDataBatch(KGSong[] songs, long lastUpdateTime, int sourceCode) {
        }
    }
}
