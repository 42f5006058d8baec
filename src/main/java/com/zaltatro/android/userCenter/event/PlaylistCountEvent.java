package com.zaltatro.android.userCenter.event;

public class PlaylistCountEvent
{
    private long playlistId;
    private int count;
    private long time;

    public PlaylistCountEvent(long playlistId, int count, long time)
    {
        this.playlistId = playlistId;
        this.count = count;
        this.time = time;
    }

    public long getPlaylistId()
    {
        return playlistId;
    }

    public int getCount()
    {
        return count;
    }

    public long getTime() { return time; }
}
