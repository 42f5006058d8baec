/*
 * Player view that also carries one AlbumVideoEntity; setVideoData stores it as given and
 * getVideoData returns it, or null until it is set.
 */
package com.zaltatro.android.albumsquare.square.view;

import android.content.Context;
import android.util.AttributeSet;

import com.zaltatro.android.albumsquare.square.entity.AlbumVideoEntity;
import com.zaltatro.svplayer.api.SVPlayerView;

public class AlbumSVPlayerView extends SVPlayerView {
    private AlbumVideoEntity videoData;

    public AlbumSVPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlbumSVPlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setVideoData(AlbumVideoEntity videoData) {
        this.videoData = videoData;
    }

    public AlbumVideoEntity getVideoData()
    {
        return videoData;
    }
}
