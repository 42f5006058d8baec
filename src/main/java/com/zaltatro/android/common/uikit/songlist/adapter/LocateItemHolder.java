/*
 * Row holder for the currently playing song, built from its own layout. The data provider binds
 * and refreshes its views the same way as a normal song row, but a tap goes to playback control.
 */
package com.zaltatro.android.common.uikit.songlist.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.uikit.songlist.editmode.SongListDelegate;
import com.zaltatro.android.remix.R;

public class LocateItemHolder extends BaseSongHolder {

    public LocateItemHolder(SongListDelegate presenter, ViewGroup parent) {
        super(presenter, LayoutInflater.from(presenter.getFragment().getContext()).inflate(R.layout.clj, parent, false));
        // Binds the row's views into viewCache once, so each refresh only updates them.
        presenter.getDataProvider().bindSongItem(itemView, viewCache);
    }

    @Override
    protected void onItemClick(View v) {
        // A tap on the playing row plays or pauses it. It never toggles selection.
        presenter.getDataProvider().togglePlayback();
    }

    @Override
    public void refresh(Object item, int position) {
        music = (KGMusic) item;
        this.position = position;
        // A null item leaves the views as they were from the last bind.
        if (music == null) {
            return;
        }
        presenter.getDataProvider().refreshSongItem(viewCache, music, position);
    }
}
