package com.zaltatro.android.albumsquare.square.entity;

/** The server's answer for one post: status 1 and the post, or status 0 and an error text. */
public class AlbumSingleContentResponse {
    public int status;
    public String error;
    public AlbumContentEntity data;
}
