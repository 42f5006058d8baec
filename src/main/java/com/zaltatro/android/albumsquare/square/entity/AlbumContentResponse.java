package com.zaltatro.android.albumsquare.square.entity;

import com.google.gson.JsonObject;

import java.util.ArrayList;

/**
 * One page of album square posts: status 1 on success, the posts, their total, and the session
 * that the next page's request sends back.
 */
public class AlbumContentResponse {
    public int status;
    public int total;
    public JsonObject session;
    public ArrayList<AlbumContentEntity> data;
}
