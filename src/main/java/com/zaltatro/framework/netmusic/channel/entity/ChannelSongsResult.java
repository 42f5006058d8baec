package com.zaltatro.framework.netmusic.channel.entity;

import com.zaltatro.android.common.entity.KGSong;

import java.util.ArrayList;

/** The songs the radio service handed for one channel, with the channel's cover picture. */
public class ChannelSongsResult {
    private final int channelId;
    private final int sourceType;
    private final String coverUrl;
    private final ArrayList<KGSong> songs;

    public ChannelSongsResult(int channelId, int sourceType, String coverUrl, ArrayList<KGSong> songs) {
        this.channelId = channelId;
        this.sourceType = sourceType;
        this.coverUrl = coverUrl;
        this.songs = songs == null ? new ArrayList<KGSong>() : songs;
    }

    public int getChannelId() {
        return channelId;
    }

    public int getSourceType() {
        return sourceType;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public ArrayList<KGSong> getSongs() {
        return songs;
    }

    /** The same list object as getSongs, as Channel gives it. */
    public ArrayList<KGSong> getSongList() {
        return songs;
    }
}
