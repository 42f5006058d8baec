package com.zaltatro.android.albumsquare.square.entity;

/** The server's answer for a user's album page head. */
public class AlbumMineUserInfoResponse {
    public int status;
    public DataBean data;

    public static class DataBean {
        public AlbumMineUserInfoEntity info;
    }
}
