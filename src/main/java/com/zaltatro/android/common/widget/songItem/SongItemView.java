package com.zaltatro.android.common.widget.songItem;

import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.common.widget.MenuGridView;
import com.zaltatro.android.remix.R;

/** The views of a song row of the lists ({@code R.layout.a4r}), as {@link SongItemCreator} makes them. */
public final class SongItemView {

    private SongItemView() {
    }

    /** A song row: the song item, the view under it that pages fill, and the menu grid below. */
    public static class SongItemHolder {
        private final ViewGroup rootView;
        public SongItem songItem;
        public View contentView;
        public MenuGridView menuGrid;

        public SongItemHolder(ViewGroup rootView) {
            this.rootView = rootView;
            songItem = (SongItem) rootView.findViewById(R.id.fd);
            contentView = rootView.findViewById(R.id.a5k);
            View grid = rootView.findViewById(R.id.fq);
            menuGrid = grid instanceof MenuGridView ? (MenuGridView) grid : null;
        }

        public ViewGroup getRootView() {
            return rootView;
        }
    }
}
