package com.zaltatro.android.albumsquare.square.entity;

/** The album square server's plain answer to an action (like, share, delete): status 1 is success. */
public class AlbumComResponse {
    public int status;
    public int error_code;
    public String error;
}
