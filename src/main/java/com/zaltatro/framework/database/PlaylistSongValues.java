package com.zaltatro.framework.database;

import android.content.ContentValues;

/** The values of a playlistsong row: the song in the list, with the times it was added and last changed. */
public class PlaylistSongValues {
    public static ContentValues create(long playlistId, long songId, long addTime, long updateTime) {
        ContentValues values = new ContentValues();
        values.put("plistid", playlistId);
        values.put("songid", songId);
        values.put("addtime", addTime);
        values.put("updatetime", updateTime);
        return values;
    }
}
