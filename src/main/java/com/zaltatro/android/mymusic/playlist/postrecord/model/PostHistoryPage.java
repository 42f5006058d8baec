/*
 * One parsed page of post history: server status, error code, paging counts and playlists.
 */
package com.zaltatro.android.mymusic.playlist.postrecord.model;

import java.util.List;

public class PostHistoryPage {
    public int total;
    public int page;
    public int pageSize;
    public int status;
    public int errorCode;
    public List<PlaylistInfo> items;
}
