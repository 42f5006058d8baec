/*
 * Shows one scene playlist in the theme playlist row. refresh loads its cover through Glide with a
 * dark mask and fills three text lines. A click records tracking data and opens the playlist's
 * song list fragment with the playlist in the bundle.
 */
package com.zaltatro.android.app.tabting.holder;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.zaltatro.android.app.tabting.x.TingTrackUtils;
import com.zaltatro.android.app.tabting.feed.model.ThemePlaylistModel;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.recommend.scene.SceneSongListFragment;
import com.zaltatro.android.recommend.scene.enity.ScenePlaylist;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.glide.MaskColorTransformation;

/**
 * 主题歌单列表中的单个歌单
 */
public class ScenePlaylistHolder extends KGRecyclerView.ViewHolder {
    ImageView coverView;
    TextView nameView;
    TextView singerView;
    TextView playCountView;
    DelegateFragment fragment;
    /**
     * The model of the whole row, passed in at construction; clicks are tracked against it.
     */
    ThemePlaylistModel playlistSection;

    public ScenePlaylistHolder(DelegateFragment fragment, View itemView, ThemePlaylistModel playlistSection) {
        super(itemView);
        this.fragment = fragment;
        coverView = (ImageView) itemView.findViewById(R.id.ft8);
        nameView = (TextView) itemView.findViewById(R.id.ft9);
        singerView = (TextView) itemView.findViewById(R.id.ft_);
        playCountView = (TextView) itemView.findViewById(R.id.fta);
        this.playlistSection = playlistSection;
    }

    @Override
    public void refresh(Object data, int position) {
        // Data of any other type leaves the views and the previous click listener as they were.
        if (data instanceof ScenePlaylist) {
            final ScenePlaylist playlist = (ScenePlaylist) data;
            // One drawable serves as the placeholder while loading and as the fallback when
            // coverUrl is null; the mask transformation darkens the image with the black_20
            // colour.
            com.bumptech.glide.Glide.with(fragment.getContext()).load(playlist.coverUrl)
                    .fallback(R.drawable.fqx).placeholder(R.drawable.fqx)
                    .transform(new BitmapTransformation[]{new MaskColorTransformation(fragment.getContext(),
                            fragment.getResources().getColor(com.zaltatro.common.R.color.black_20))})
                    .into(coverView);
            nameView.setText(playlist.titleEn);
            singerView.setText(playlist.titleCn);
            playCountView.setText(playlist.subTitle);

            itemView.setOnClickListener(new View.OnClickListener() {
                public void handleClick(View v) {
                    // The subtitle is set before tracking, which reports it with the same section
                    // object.
                    playlistSection.subtitle = playlist.titleCn;
                    TingTrackUtils.trackClick(playlistSection, "全部", "进入主题歌单详情页");
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("BUNDLE_KEY_SCENE_LIST", playlist);
                    // The host fragment's own arguments receive its source path before the detail
                    // fragment starts.
                    fragment.getArguments().putString("key_custom_identifier", fragment.getSourcePath());
                    fragment.startFragment(SceneSongListFragment.class, bundle);

                }

                @Override
                public void onClick(View v) {
                    // Any Throwable from the collector is swallowed, so a tracking failure never
                    // stops the navigation in handleClick.
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable e) {}
                    handleClick(v);
                }
            });
        }
    }
}
