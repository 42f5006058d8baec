package com.zaltatro.framework.netmusic.bills.protocol.model;

import com.zaltatro.android.common.entity.KGSong;

import java.util.ArrayList;

/** A page of a singer's songs: whether it loaded, how many songs there are in all, and the page's songs. */
public class ListResult {
    public boolean success;
    public int totalCount;
    public ArrayList<KGSong> songs = new ArrayList<>();
}
