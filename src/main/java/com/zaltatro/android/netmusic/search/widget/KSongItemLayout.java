/*
 * Shows one feed item in a list row: a cover image, the singer, the song name and a listen count.
 * initView inflates the row and looks up the four views once in the constructor. setKSongEntity
 * fills them from a PageResponse.FeedItem and keeps that item in songEntity.
 */
package com.zaltatro.android.netmusic.search.widget;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.netmusic.search.exposure.CountFormatter;
import com.zaltatro.android.remix.R;
import com.zaltatro.framework.netmusic.entity.PageResponse;

/**
 * 用来进行绘制list item的layout类
 */
public class KSongItemLayout extends RelativeLayout {


    private ImageView coverView;
    private TextView singerView;
    private TextView songNameView;
    private TextView durationView;

    private PageResponse.FeedItem songEntity;


    public KSongItemLayout(Context context) {
        this(context, null);
    }

    public KSongItemLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KSongItemLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.a0m, this);
        coverView = (ImageView) findViewById(R.id.dj_);
        singerView = (TextView) findViewById(R.id.gbt);
        songNameView = (TextView) findViewById(com.zaltatro.common.R.id.tv_song_name);
        durationView = (TextView) findViewById(R.id.ept);
    }

    /**
     * Expects an item with non-null song and singer names, since toString is called on both. Each
     * name goes through CountFormatter.recolorText with the item's highlight color and is then
     * parsed as HTML, so markup in the result becomes styled text.
     */
    public void setKSongEntity(PageResponse.FeedItem feedItem){
        this.songEntity = feedItem;
        String songName = this.songEntity.getSongName().toString();
        String singerName=this.songEntity.getSingerName().toString();
        singerView.setText(Html.fromHtml(CountFormatter.recolorText(singerName,this.songEntity.getHighlightColor())));
        songNameView.setText(Html.fromHtml(CountFormatter.recolorText(songName,this.songEntity.getHighlightColor())));
        // The view named for duration shows the formatted listen count and is hidden when the
        // count is zero or less.
        if (this.songEntity.getListenCount() > 0) {
            durationView.setText(CountFormatter.formatCount(this.songEntity.getListenCount()));
            durationView.setVisibility(VISIBLE);
        } else {
            durationView.setVisibility(GONE);
        }
        // Glide shows the placeholder until the cover loads into coverView.
        com.bumptech.glide.Glide.with(getContext()).load(this.songEntity.getCoverUrl()).placeholder(R.drawable.e39).into(coverView);
    }

}
