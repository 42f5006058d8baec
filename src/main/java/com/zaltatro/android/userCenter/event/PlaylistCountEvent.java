package com.zaltatro.android.userCenter.event;

public class PlaylistCountEvent
{
    private long playlistId;
    private int count;
    private long time;
    /** Which list the count is of (1 the favourite playlists page, 3 the MV list), when posted by type. */
    private int type;
    /** The user whose list it is, and the post id the list now has. */
    private long userId;
    private long postId;

    public PlaylistCountEvent()
    {
    }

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

    public void setCount(int count) { this.count = count; }

    public int getType() { return type; }

    public void setType(int type) { this.type = type; }

    public long getUserId() { return userId; }

    public void setUserId(long userId) { this.userId = userId; }

    public long getPostId() { return postId; }

    public void setPostId(long postId) { this.postId = postId; }
}
