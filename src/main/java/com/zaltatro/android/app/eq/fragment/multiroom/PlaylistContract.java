/*
 * Pairs a playlist view, which lists song items and redraws them once their fees are known, with a
 * presenter that returns the songs picked and the playlist's name.
 */
package com.zaltatro.android.app.eq.fragment.multiroom;

import com.zaltatro.android.app.eq.fragment.EqFragmentListener;
import com.zaltatro.android.app.eq.fragment.EqFragmentView;
import com.zaltatro.android.common.entity.KGMusic;

import java.util.ArrayList;
import java.util.List;

public interface PlaylistContract {
    interface PlaylistView extends EqFragmentView<PlaylistPresenter> {
        void showSongs(List<SongListAdapter.SongItem2> songs);

        /** Redraws the rows, once the songs' fees are known. */
        void refreshSongs();
    }

    interface PlaylistPresenter extends EqFragmentListener {
        ArrayList<KGMusic> getSelectedSongs();

        String getPlaylistName();
    }
}
