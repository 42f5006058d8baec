/*
 * Abstract adapter over AlbumContentEntity items; subclasses must supply video playback, updates
 * of the title, position and count shown for a video, and play-status and progress changes, while
 * the layout resource id goes straight to the superclass.
 */
package com.zaltatro.android.albumsquare.square.adapter;

import com.zaltatro.android.albumsquare.square.entity.AlbumContentEntity;
import com.zaltatro.android.albumsquare.square.entity.AlbumVideoEntity;

public abstract class AlbumContentAdapter extends com.a.a.a.a.b_2<AlbumContentEntity, com.a.a.a.a.c_2> {

    public AlbumContentAdapter(int layoutResId) {
        super(layoutResId);
    }

    public abstract void playVideo(AlbumVideoEntity entity);

    public abstract void updateVideoInfo(String title, int position, int count);

    /**
     * 通知播放状态改变
     */
    public abstract void onPlayStatusChanged(boolean isPlaying, long progress);
}
