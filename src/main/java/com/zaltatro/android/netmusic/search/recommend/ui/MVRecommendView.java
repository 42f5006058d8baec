/*
 * Row view for one MV. It inflates its layout, loads the cover through Glide with a default
 * placeholder, shows the genre value as the title and shows the song name as the description.
 */
package com.zaltatro.android.netmusic.search.recommend.ui;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.common.R;

public class MVRecommendView extends BaseRecommendView<MV> {
    private ImageView coverView;
    private TextView nameView;
    private TextView descView;

    public MVRecommendView(Context context, MV data) {
        super(context, data);
        // Called here rather than by the base constructor, after data is stored, because bindView
        // reads data.
        bindView();
    }

    @Override
    protected void bindView() {
        inflate(getContext(), R.layout.item_mv_recommend_view, this);
        coverView = (ImageView) findViewById(R.id.image_view_pic);
        nameView = (TextView) findViewById(R.id.text_view_mv_name);
        descView = (TextView) findViewById(R.id.text_view_mv_desc);

        com.bumptech.glide.Glide.with(getContext())
                .load(data.getCoverUrl())
                .placeholder(R.drawable.ic_search_default_mv)
                .into(coverView);
        nameView.setText(data.getGenreValue());
        // Downloaded items get a "by " prefix before the song name; others show the song name as
        // is.
        if (data.isDownloaded()) {
            descView.setText("by " + data.getSongName());
        } else {
            descView.setText(data.getSongName());
        }
    }
}
