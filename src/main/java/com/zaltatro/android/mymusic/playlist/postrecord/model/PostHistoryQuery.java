/*
 * User, token and paging values for the JSON request body; source is sent only when it is 5.
 */
package com.zaltatro.android.mymusic.playlist.postrecord.model;

// 投稿记录请求参数
public class PostHistoryQuery {
    public long userId;
    public String token;
    public int page;
    public int pageSize;
    public int source;
}
