/*
 * Event bundling a user id with three playlist lists, kept apart as created, collected and
 * subscribed.
 */
package com.zaltatro.android.userCenter.event;

import com.zaltatro.android.common.entity.Playlist;

import java.util.ArrayList;

public class PlaylistsEvent
{
    private long userId;
    private ArrayList<Playlist> createdPlaylists;
    private ArrayList<Playlist> collectedPlaylists;
    private ArrayList<Playlist> subscribedPlaylists;

    public PlaylistsEvent(long userId, ArrayList<Playlist> createdPlaylists, ArrayList<Playlist> collectedPlaylists, ArrayList<Playlist> subscribedPlaylists)
    {
        // The lists are stored by reference and the getters hand back those same objects. A
        // receiver that changes one therefore changes it for the sender and for every other
        // receiver, and any list passed as null stays null.
        this.userId = userId;
        this.createdPlaylists = createdPlaylists;
        this.collectedPlaylists = collectedPlaylists;
        this.subscribedPlaylists = subscribedPlaylists;
    }

    public long getUserId()
    {
        return userId;
    }

    public ArrayList<Playlist> getCreatedPlaylists()
    {
        return createdPlaylists;
    }

    public ArrayList<Playlist> getCollectedPlaylists()
    {
        return collectedPlaylists;
    }

    public ArrayList<Playlist> getSubscribedPlaylists()
    {
        return subscribedPlaylists;
    }

}
