/*
 * RecyclerView adapter that shows other playlists, each as a cover image, play count, name and
 * featured tag inflated from one layout. The cover's width and height are fixed from imageSize
 * when each holder is constructed. This means setImageSize must be called before holders are
 * created, and later calls only affect new holders. Binding formats the icon URL, hands it to
 * Glide and toggles the count and tag views per item.
 */
package com.zaltatro.android.netmusic.bills.special.superior.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.mymusic.playlist.PlaylistActions;
import com.zaltatro.android.netmusic.bills.special.superior.entity.OtherPlaylist;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.AbstractKGRecyclerAdapter;
import com.zaltatro.common.widget.PlaylistTagView;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;

public class OtherPlaylistAdapter extends AbstractKGRecyclerAdapter<OtherPlaylist> {

    private LayoutInflater inflater;
    /**
     * Stays 0 until setImageSize is called; holders created before then get a 0-by-0 cover.
     */
    private int imageSize;
    private Context context;

    public OtherPlaylistAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    public void setImageSize(int imageSize) {
        this.imageSize = imageSize;
    }

    @Override
    public KGRecyclerView.ViewHolder onMakeViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.bbu, parent, false);
        return new PlaylistViewHolder(view);
    }

    @Override
    public void onBoundViewHolder(KGRecyclerView.ViewHolder holder, int position) {
        PlaylistViewHolder viewHolder = (PlaylistViewHolder) holder;
        OtherPlaylist item = getItem(position);
        // A null item leaves the holder showing whatever it was last bound to.
        if (item != null) {
            viewHolder.bindData(item);
        }
    }

    private class PlaylistViewHolder extends KGRecyclerView.ViewHolder<OtherPlaylist> {
        private ImageView coverView;
        private TextView nameView;
        private TextView playCountView;
        private View playCountContainer;
        private PlaylistTagView tagView;

        public PlaylistViewHolder(View view) {
            super(view);

            playCountContainer = view.findViewById(R.id.gm3);
            nameView = (TextView) view.findViewById(R.id.jdc);
            playCountView = (TextView) view.findViewById(R.id.jda);
            coverView = (ImageView) view.findViewById(R.id.jd9);
            tagView = (PlaylistTagView) view.findViewById(R.id.jdb);
            // Applied once per holder; bindData later switches to the small gold style for
            // featured items.
            tagView.applyLargeBlueStyle();
            // The cast requires the cover's parent in the layout to be a FrameLayout.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) coverView.getLayoutParams();
            layoutParams.width = OtherPlaylistAdapter.this.imageSize;
            layoutParams.height = OtherPlaylistAdapter.this.imageSize;
            coverView.setLayoutParams(layoutParams);
        }

        public void bindData(OtherPlaylist playlist) {
            // Without an icon URL, the empty string is passed to Glide unchanged.
            String imageUrl = "";
            if (!TextUtils.isEmpty(playlist.getIconUrl())) {
                imageUrl = DisplayUtils.formatImageUrl(context, playlist.getIconUrl(), 1, false);
            }
            // crossFade takes milliseconds, so covers fade in over half a second.
            Glide.with(context).load(imageUrl)
                    .placeholder(R.drawable.f3c)
                    .error(R.drawable.f07)
                    .crossFade(500)
                    .into(coverView);


            // Only a positive value shows the count row, formatted by
            // PlaylistActions.formatCountWan; zero or negative hides the whole container.
            if (playlist.getListId2() > 0) {
                playCountContainer.setVisibility(View.VISIBLE);
                playCountView.setText(PlaylistActions.formatCountWan(playlist.getListId2()));
            } else {
                playCountContainer.setVisibility(View.GONE);
            }

            nameView.setText(playlist.getListName());

            if (playlist.isFeatured()) {
                tagView.setVisibility(View.VISIBLE);
                tagView.applySmallGoldStyle();
            } else {
                tagView.setVisibility(View.GONE);
            }

        }
    }
}
