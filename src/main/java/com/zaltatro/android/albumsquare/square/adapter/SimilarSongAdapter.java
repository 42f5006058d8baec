/*
 * Shows at most two songs from an AlbumSimilarSongEntity, each with a cover, a "name - singer"
 * line and a story-count line. A tap on a row's detail button passes the holder's current adapter
 * position and that song to an optional listener. Unlike the other adapters, it extends the
 * standard RecyclerView.Adapter with a typed holder. The entity is only set in the constructor and
 * is read from on every bind and count.
 */
package com.zaltatro.android.albumsquare.square.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.albumsquare.square.content.inter.ConversationClickListener;
import com.zaltatro.android.albumsquare.square.entity.AlbumSimilarSongEntity;
import com.zaltatro.android.app.tabting.rclayout.RoundImageView;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.widget.KGTransTextView;

import java.util.Locale;

public class SimilarSongAdapter extends RecyclerView.Adapter<SimilarSongAdapter.SimilarSongViewHolder> {

    /**
     * Set only by the constructor; a null value yields an empty list through getItemCount.
     */
    private AlbumSimilarSongEntity similarSongs;
    private ConversationClickListener<AlbumSimilarSongEntity.DataBean> songClickListener;

    public SimilarSongAdapter(AlbumSimilarSongEntity similarSongs) {
        this.similarSongs = similarSongs;
    }

    public void setSongClickListener(ConversationClickListener<AlbumSimilarSongEntity.DataBean> songClickListener) {
        this.songClickListener = songClickListener;
    }

    @Override
    public SimilarSongViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SimilarSongViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.cv, parent, false));
    }

    @Override
    public void onBindViewHolder(final SimilarSongViewHolder holder, final int position) {
        final AlbumSimilarSongEntity.DataBean song = similarSongs.getData().get(position);
        // The placeholder drawable is shown until the cover URL loads.
        com.bumptech.glide.Glide.with(holder.itemView.getContext()).load(song.getSong_img()).placeholder(R.drawable.y).into(holder.cover);
        String song_name = song.getSong_name();
        // The singer is appended only when non-empty, e.g. "Rain" and "Lee" give "Rain - Lee",
        // while an empty singer leaves just "Rain".
        if (!TextUtils.isEmpty(song.getSinger())) {
            song_name = song_name.concat(" - ").concat(song.getSinger());
        }
        holder.songNameView.setText(song_name);
        // Formats the total with the default locale, so a total of 12 gives "共12篇音乐故事".
        holder.storyCountView.setText(String.format(Locale.getDefault(), "共%d篇音乐故事", song.getTotal()));

        holder.detailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                    // click tracking must never break the click itself
                }

                if (songClickListener != null) {
                    // Reads the adapter position at click time rather than the bound one, so it
                    // follows later moves; it is RecyclerView.NO_POSITION (-1) once the holder is
                    // detached.
                    songClickListener.onItemClick(holder.getAdapterPosition(), song);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        if (similarSongs == null) return 0;

        // Caps the row count at two, e.g. five songs show 2 rows and one song shows 1.
        return Math.min(similarSongs.getData().size(), 2);
    }


    public static class SimilarSongViewHolder extends RecyclerView.ViewHolder {
        private RoundImageView cover;
        private TextView songNameView;
        private TextView storyCountView;
        private KGTransTextView detailButton;

        public SimilarSongViewHolder(View itemView) {
            super(itemView);

            cover = (RoundImageView) itemView.findViewById(R.id.eku);
            songNameView = (TextView) itemView.findViewById(R.id.dxo);
            storyCountView = (TextView) itemView.findViewById(R.id.eyg);
            detailButton = (KGTransTextView) itemView.findViewById(R.id.eyh);
        }
    }
}
