package com.zaltatro.android.app.minelist;

import com.zaltatro.common.fxdialog.model.FollowArtistRoomInfo;

import java.util.List;

/**
 * The "followed artists" row of the mine list. A header row (visible false) tells how many of them
 * are live (count, shown while countVisible); a list row (visible true) holds the artists loaded,
 * whether the last load succeeded and whether it was a load of more.
 */
public class FollowArtistItem {
    public boolean visible;
    public int count;
    public boolean countVisible;
    public List<FollowArtistRoomInfo> artists;
    public boolean success;
    public boolean loadingMore;
}
