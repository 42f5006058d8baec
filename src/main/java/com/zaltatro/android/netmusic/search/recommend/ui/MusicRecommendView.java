/*
 * Row view for one song. It inflates its layout, loads the cover through Glide with a default
 * placeholder, and shows the song name with a singer line below it.
 */
package com.zaltatro.android.netmusic.search.recommend.ui;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.R;

public class MusicRecommendView extends BaseRecommendView<KGSong> {
    private ImageView coverView;
    private TextView nameView;
    private TextView descView;

    public MusicRecommendView(Context context, KGSong data) {
        super(context, data);
        // Runs after the base constructor has stored data, which bindView reads.
        bindView();
    }

    @Override
    protected void bindView() {
        inflate(getContext(), R.layout.item_music_recommend_view, this);
        coverView = (ImageView) findViewById(R.id.image_view_pic);
        nameView = (TextView) findViewById(R.id.text_view_music_name);
        descView = (TextView) findViewById(R.id.text_view_music_desc);

        com.bumptech.glide.Glide.with(getContext())
                .load(data.getCoverUrl())
                .placeholder(R.drawable.ic_search_default_cover)
                .into(coverView);
        nameView.setText(data.getSongName());
        // With an album the description reads singer, dash, album, e.g. "A - B"; a null or empty
        // album name leaves only the singer name.
        if (!TextUtils.isEmpty(data.getAlbumName())) {
            descView.setText(data.getSingerName() + " - " + data.getAlbumName());
        } else {
            descView.setText(data.getSingerName());
        }
    }
}
