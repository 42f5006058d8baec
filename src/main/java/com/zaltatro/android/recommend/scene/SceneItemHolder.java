/*
 * Binds one themed playlist card. Glide loads the cover under a black_20 mask colour with a fixed
 * fallback and placeholder, and the three text views show the English title, the Chinese title and
 * the intro. A click first reports to DataCollector, then opens SceneSongListFragment with the
 * playlist in the bundle. The holder keeps the host fragment and a source identifier, so the click
 * can write that identifier into the fragment's own arguments before navigating.
 */
package com.zaltatro.android.recommend.scene;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.recommend.scene.enity.ScenePlaylist;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.glide.MaskColorTransformation;

public class SceneItemHolder {

    /**
     * The view ids are looked up once here, so itemView must contain all four views.
     */
    public SceneItemHolder(final DelegateFragment delegateFragment, View itemView, String sourceIdentifier) {
        this.itemView = itemView;
        this.fragment = delegateFragment;
        cover = (ImageView) itemView.findViewById(R.id.ft8);
        title = (TextView) itemView.findViewById(R.id.ft9);
        subtitle = (TextView) itemView.findViewById(R.id.ft_);
        description = (TextView) itemView.findViewById(R.id.fta);
        this.sourceIdentifier = sourceIdentifier;
    }

    public void bind(final ScenePlaylist _item) {
        // The check only fails for null, so a null item leaves the views and any earlier click
        // listener unchanged.
        if (_item instanceof ScenePlaylist) {
            final ScenePlaylist item = _item;
            Glide.with(fragment.getContext()).load(item.coverUrl)
                    .fallback(R.drawable.fqx)
                    .placeholder(R.drawable.fqx)
                    .bitmapTransform(new BitmapTransformation[]{new MaskColorTransformation(fragment.getContext(), fragment.getResources().getColor(com.zaltatro.common.R.color.black_20))})
                    .into(cover);
            title.setText(item.titleEn);
            subtitle.setText(item.titleCn);
            description.setText(item.subTitle);

            itemView.setOnClickListener(new View.OnClickListener() {
                public void openSceneList(View view) {
                    Bundle data = new Bundle();
                    data.putParcelable("BUNDLE_KEY_SCENE_LIST", item);
                    data.putBoolean("flag_new_instance",true);
                    data.putString("BUNDLE_KEY_EXPOSE_R","主题歌单-更多推荐");
                    // This writes into the host fragment's arguments, not the new bundle, so it
                    // relies on the host having been started with arguments.
                    fragment.getArguments().putString("key_custom_identifier", sourceIdentifier);
                    fragment.startFragment(SceneSongListFragment.class, data);
                }

                @Override
                public void onClick(View view) {
                    // A tracking failure of any kind is swallowed, so the list still opens.
                    try {
                        DataCollector.getInstance().trackClick(view);
                    } catch (Throwable e) {

                    }
                    openSceneList(view);
                }
            });
        }
    }

    ImageView cover;
    TextView title;
    TextView subtitle;
    TextView description;
    View itemView;
    DelegateFragment fragment;
    String sourceIdentifier;
}
