/*
 * Shows scene playlists as square cover cards in a flow list and opens a playlist's song list when
 * its card is tapped. On every bind the adapter resizes the cover container to the width computed
 * in the constructor. It then lets the holder fill the cover, the three texts and the click
 * handler from the bound ScenePlaylist. Adapter and holders share the host fragment: it gives the
 * context for inflation and image loading, and its arguments and navigation are used on click.
 */
package com.zaltatro.android.netmusic.discovery.special.master.adapter2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.discovery.adapter.RecyclerFlowAdapter;
import com.zaltatro.android.recommend.scene.SceneSongListFragment;
import com.zaltatro.android.recommend.scene.enity.ScenePlaylist;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.glide.CoverCardTransformation;
import com.zaltatro.glide.MaskColorTransformation;

public class ScenePlaylistAdapter extends RecyclerFlowAdapter<ScenePlaylist> {
    DelegateFragment fragment;

    public ScenePlaylistAdapter(DelegateFragment fragment) {
        super(fragment.getContext());
        this.fragment = fragment;
        // itemWidth is computed once here, before any bind, because applyCoverSize and the cover
        // transformation in the holder both read it.
        computeItemWidth();
    }

    @Override
    public KGRecyclerView.ViewHolder onMakeViewHolder(ViewGroup parent, int viewType) {
        return new ScenePlaylistViewHolder(fragment, LayoutInflater.from(context).inflate(R.layout.ae9, parent, false));
    }

    @Override
    public void onBoundViewHolder(KGRecyclerView.ViewHolder vh, int position) {
        if (vh instanceof ScenePlaylistViewHolder) {
            // Only this holder type gets the resize, and the container is forced square: an
            // itemWidth of 300 px gives a 300 x 300 cover area. Recycled views are resized again
            // on each bind.
            applyCoverSize((ScenePlaylistViewHolder) vh);
        }
        vh.refresh(getItem(position), position);
    }

    private void applyCoverSize(ScenePlaylistViewHolder holder) {
        if (holder == null) {
            return;
        }
        View coverContainer = holder.itemView.findViewById(R.id.h6d);
        ViewGroup.LayoutParams lp = coverContainer.getLayoutParams();
        lp.height = itemWidth;
        lp.width = itemWidth;
        coverContainer.setLayoutParams(lp);
    }

    public class ScenePlaylistViewHolder extends KGRecyclerView.ViewHolder {
        DelegateFragment fragment;
        ImageView cover;
        TextView titleText;
        TextView subtitleText;
        TextView extraText;

        public ScenePlaylistViewHolder(DelegateFragment ft, View itemView) {
            super(itemView);
            fragment = ft;
            cover = (ImageView) itemView.findViewById(R.id.ft8);
            titleText = (TextView) itemView.findViewById(R.id.ft9);
            subtitleText = (TextView) itemView.findViewById(R.id.ft_);
            extraText = (TextView) itemView.findViewById(R.id.dpk);
        }

        @Override
        public void refresh(Object model, int position) {
            // Models that are not ScenePlaylist are skipped entirely, so a recycled view would
            // keep its previous image, texts and click listener.
            if (model instanceof ScenePlaylist) {
                final ScenePlaylist playlist = (ScenePlaylist) model;
                // One drawable serves as placeholder while loading and as fallback when coverUrl
                // is null. The bitmap first gets a mask in the black_20 color, then the card
                // transformation sized to itemWidth.
                Glide.with(fragment.getContext()).load(playlist.coverUrl).fallback(R.drawable.fqx)
                        .placeholder(R.drawable.fqx).bitmapTransform(new BitmapTransformation[]{
                        new MaskColorTransformation(fragment.getContext(),
                                fragment.getResources().getColor(com.zaltatro.common.R.color.black_20)),
                        new CoverCardTransformation(fragment.getContext(), itemWidth)
                })
                        .into(cover);

                titleText.setText(playlist.titleEn);
                subtitleText.setText(playlist.titleCn);
                extraText.setText(playlist.subTitle);

                // A new listener is set on each bind so it captures the playlist bound to this
                // view now.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Failures in click tracking are swallowed so they cannot stop the
                            // navigation below.
                            DataCollector.getInstance().trackClick(v);
                        } catch (Throwable ignored) {
                        }
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("BUNDLE_KEY_SCENE_LIST", playlist);
                        bundle.putString("BUNDLE_KEY_EXPOSE_R", "主题歌单-歌单广场");
                        // The host fragment's own arguments are tagged before the new fragment
                        // starts, which needs getArguments() to be non-null.
                        fragment.getArguments().putString("key_custom_identifier", "主题歌单/");
                        fragment.startFragment(SceneSongListFragment.class, bundle);
                    }
                });
            }
        }
    }
}
