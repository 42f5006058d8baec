package com.zaltatro.android.netmusic.bills.classfication.adapter;

import android.view.Menu;
import android.view.View;

import com.zaltatro.android.common.adapter.CommentListCallback;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.netmusic.bills.songlist.SongListAdapter;

import java.util.ArrayList;
import java.util.List;

/** The songs of an album's page: a song list in the album's (or a playlist's) mode. */
public class AlbumDetailAdapter extends SongListAdapter {

    public AlbumDetailAdapter(DelegateFragment fragment, boolean z, View.OnClickListener clickListener,
                              CommentListCallback menuCallback, Menu menu, Menu menu2, short mode) {
        super(fragment, z, clickListener, menuCallback, menu, menu2, mode);
    }

    public KGSong getSong(int position) {
        return getSongAt(position);
    }

    public KGSong[] getSongArray() {
        return getSongs();
    }

    /** The songs that are out (not only announced: publish state 3), in list order. */
    public KGSong[] getPlayableSongs() {
        List<KGSong> playable = new ArrayList<KGSong>();
        for (KGSong song : getSongs()) {
            if (song != null && song.getPublishState() != 3) {
                playable.add(song);
            }
        }
        return playable.toArray(new KGSong[0]);
    }

    /** The row's menu opens, or closes when it is open. */
    public void toggleMenu(int position) {
        toggleSong(position);
    }

    public void setAdapterListener(AdapterListener listener) {
        setSongListener(listener);
    }

    /** The local playlist the album is kept as (for its songs' offline state). */
    public void setPlaylistId(int playlistId) {
        setPlaylist(playlistId);
    }
}
