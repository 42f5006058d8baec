package com.zaltatro.android.albumsquare.square.entity;

/**
 * A post on the user's own album page: an AlbumVideoEntity with its review state.
 */
public class AlbumMineEntity extends AlbumVideoEntity {
    private static final long serialVersionUID = 1L;

    public int video_status;
}
