/*
 * Lists SingerAlbum items in a RecyclerView, one row each with a cover image loaded through Glide
 * and a title and subtitle that are hidden when empty. onMakeViewHolder inflates a row, and both
 * onBoundViewHolder and the holder's refresh call bindAlbum.
 */
package com.zaltatro.android.app.player.rightpage.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.AbstractKGRecyclerAdapter;
import com.zaltatro.common.widget.KGCornerImageView;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.netmusic.bills.entity.SingerAlbum;

public class SingerAlbumAdapter extends AbstractKGRecyclerAdapter<SingerAlbum> {
    private LayoutInflater inflater;

    public SingerAlbumAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public KGRecyclerView.ViewHolder onMakeViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.b19, parent, false);
        return new AlbumViewHolder(itemView);
    }

    @Override
    public void onBoundViewHolder(KGRecyclerView.ViewHolder holder, int position) {
        AlbumViewHolder viewHolder = (AlbumViewHolder) holder;
        viewHolder.bindAlbum(getItem(position), position);
    }

    public class AlbumViewHolder extends KGRecyclerView.ViewHolder {
        private View itemView;
        private KGCornerImageView cover;
        private TextView titleView;
        private TextView subtitleView;
        /**
         * Holds the Glide target of the latest bind, so that a callback can tell whether it still
         * belongs to the album currently shown.
         */
        private com.bumptech.glide.request.target.SimpleTarget<com.bumptech.glide.load.resource.drawable.GlideDrawable> coverTarget;

        /**
         * Casts to SingerAlbum, so any other object type throws ClassCastException.
         */
        @Override
        public void refresh(Object object, int position) {
            this.bindAlbum((SingerAlbum) object, position);
        }

        public AlbumViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            findViews();
        }

        private void findViews() {
            cover = (KGCornerImageView) itemView.findViewById(R.id.epr);
            titleView = (TextView) itemView.findViewById(R.id.dn3);
            subtitleView = (TextView) itemView.findViewById(R.id.djh);
        }

        public void bindAlbum(SingerAlbum album, int pos) {
            // A null album returns early, leaving whatever the row showed before.
            if (null == album) {
                return;
            }
            // The placeholder is set before loading, so a reused row does not keep showing the
            // previous album's cover while the new one loads.
            cover.setImageResource(R.drawable.f3c);
            // The "{size}" token in the URL is replaced with 150; a missing or empty URL loads ""
            // instead.
            String img = TextUtils.isEmpty(album.getImgUrl()) ? "" : album.getImgUrl().replace("{size}", "150");
            com.bumptech.glide.Glide.with(cover.getContext()).load(img)
                                    .placeholder(R.drawable.f3c)
                                    .override(DisplayUtils.dip2px(85.0F), DisplayUtils.dip2px(120.0F))
                                    .into(coverTarget = new com.bumptech.glide.request.target.SimpleTarget<com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
                                @Override
                                public void onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource,
                                        com.bumptech.glide.request.animation.GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> glideAnimation) {
                                    // coverTarget is reassigned on every bind before the load
                                    // starts. A late result from an earlier load on a recycled row
                                    // therefore fails this check and cannot overwrite the newer
                                    // cover.
                                    if (this != coverTarget) {
                                        return;
                                    }
                                    if (resource != null) {
                                        cover.setImageDrawable(resource);
                                    }
                                }
                            });
            if (!TextUtils.isEmpty(album.getAlbumName())) {
                titleView.setText(album.getAlbumName());
                titleView.setVisibility(View.VISIBLE);
            } else {
                titleView.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(album.getSubtitle())) {
                subtitleView.setText(album.getSubtitle());
                subtitleView.setVisibility(View.VISIBLE);
            } else {
                subtitleView.setVisibility(View.GONE);
            }
        }
    }
}
