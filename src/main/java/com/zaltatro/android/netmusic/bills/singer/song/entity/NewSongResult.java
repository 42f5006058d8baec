package com.zaltatro.android.netmusic.bills.singer.song.entity;

import com.zaltatro.android.common.entity.KGMusic;

import java.util.ArrayList;
import java.util.List;

/**
 * The new songs of the followed singers that the new-song popup offers: status 1 when the service
 * answered, and the songs in the order they are shown.
 */
public class NewSongResult {
    public int status;
    public List<KGMusic> musicList = new ArrayList<KGMusic>();
}
