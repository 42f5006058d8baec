package com.zaltatro.android.app.player.recommend;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.netmusic.bills.classfication.entity.AlbumSong;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.widget.AbstractKGRecyclerAdapter;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;

/**
 * The popular playlists that hold the playing song, side by side: each one's cover, name and play
 * count; tapping one opens the playlist through the list's view.
 */
public class HotPlayListAdapter extends AbstractKGRecyclerAdapter<AlbumSong> {

    private final HotPlayListView listView;

    public HotPlayListAdapter(HotPlayListView listView) {
        this.listView = listView;
    }

    @Override
    public KGRecyclerView.ViewHolder onMakeViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.hot_playlist_item, parent, false);
        return new PlaylistHolder(itemView);
    }

    @Override
    public void onBoundViewHolder(KGRecyclerView.ViewHolder holder, int position) {
        ((PlaylistHolder) holder).bind(getItem(position));
    }

    /** One playlist's card. */
    class PlaylistHolder extends KGRecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView coverView;
        private final TextView nameView;
        private final TextView countView;
        private AlbumSong playlist;

        PlaylistHolder(View itemView) {
            super(itemView);
            coverView = (ImageView) itemView.findViewById(R.id.player_playlist_cover);
            nameView = (TextView) itemView.findViewById(R.id.player_playlist_name);
            countView = (TextView) itemView.findViewById(R.id.player_playlist_count);
            itemView.setOnClickListener(this);
        }

        /** The playlist's name is its song name field and its play count its file size field. */
        void bind(AlbumSong playlist) {
            this.playlist = playlist;
            if (playlist == null) {
                return;
            }
            nameView.setText(playlist.getSongName());
            countView.setText(StringUtils.formatCount(playlist.getFileSize()));
            String cover = !TextUtils.isEmpty(playlist.getCoverUrl()) ? playlist.getCoverUrl() : playlist.getCover();
            if (!TextUtils.isEmpty(cover)) {
                Glide.with(coverView.getContext()).load(cover).into(coverView);
            } else {
                Glide.clear(coverView);
                coverView.setImageDrawable(null);
            }
        }

        @Override
        public void onClick(View v) {
            try {
                DataCollector.getInstance().trackClick(v);
            } catch (Throwable ignored) {
                // collecting must never break the click
            }
            listView.openSpecialDetail(playlist);
        }
    }
}
