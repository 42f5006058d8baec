package com.zaltatro.framework.database;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.common.app.KGCommonApplication;

import java.util.ArrayList;

/**
 * The playlists of kugou_playlists, read and written through the app's provider
 * (PlaylistTable.contentUri). A playlist's list id is its row id; its songs are in playlistsong
 * (PlaylistSongDao).
 */
public class KGPlayListDao {

    private static ContentResolver resolver() {
        return KGCommonApplication.getContext().getContentResolver();
    }

    static ContentValues toValues(Playlist playlist) {
        ContentValues values = new ContentValues();
        values.put("name", playlist.getListName());
        values.put("type", playlist.getType());
        values.put("list_type", playlist.getListType());
        values.put("global_id", playlist.getGlobalId());
        values.put("version", playlist.getVersion());
        values.put("weight", playlist.getSortIndex());
        values.put("status", playlist.getState());
        values.put("list_create_userid", playlist.getUserId());
        values.put("list_create_username", playlist.getUserName());
        values.put("list_special_id", playlist.getSpecialId());
        values.put("list_ico", playlist.getIconUrl());
        values.put("list_intro", playlist.getIntro());
        values.put("list_create_time", playlist.getCreateTime());
        values.put("modified_date", playlist.getUpdateTime());
        values.put("is_private", playlist.isPrivate() ? 1 : 0);
        values.put("pub_type", playlist.getPubType());
        return values;
    }

    static Playlist fromCursor(Cursor c) {
        Playlist playlist = new Playlist();
        playlist.setListId(c.getInt(c.getColumnIndexOrThrow("_id")));
        playlist.setListName(c.getString(c.getColumnIndexOrThrow("name")));
        playlist.setType(c.getInt(c.getColumnIndexOrThrow("type")));
        playlist.setListType(c.getInt(c.getColumnIndexOrThrow("list_type")));
        playlist.setGlobalId(c.getString(c.getColumnIndexOrThrow("global_id")));
        playlist.setVersion(c.getInt(c.getColumnIndexOrThrow("version")));
        playlist.setSortIndex(c.getInt(c.getColumnIndexOrThrow("weight")));
        playlist.setState(c.getInt(c.getColumnIndexOrThrow("status")));
        playlist.setUserId(c.getString(c.getColumnIndexOrThrow("list_create_userid")));
        playlist.setUserName(c.getString(c.getColumnIndexOrThrow("list_create_username")));
        playlist.setSpecialId(c.getInt(c.getColumnIndexOrThrow("list_special_id")));
        playlist.setIconUrl(c.getString(c.getColumnIndexOrThrow("list_ico")));
        playlist.setIntro(c.getString(c.getColumnIndexOrThrow("list_intro")));
        playlist.setCreateTime(c.getLong(c.getColumnIndexOrThrow("list_create_time")));
        playlist.setUpdateTime(c.getLong(c.getColumnIndexOrThrow("modified_date")));
        playlist.setPrivate(c.getInt(c.getColumnIndexOrThrow("is_private")) == 1);
        playlist.setPubType(c.getInt(c.getColumnIndexOrThrow("pub_type")));
        playlist.setSongCount(PlaylistSongDao.getSongCount(playlist.getListId()));
        return playlist;
    }

    /**
     * The playlists of the cursor's rows (kugou_playlists of this or an older database); with
     * withSongCount each gets its song count from playlistsong. The cursor stays open.
     */
    public static ArrayList<Playlist> getPlaylistsFromCursor(Cursor c, boolean withSongCount) {
        ArrayList<Playlist> playlists = new ArrayList<Playlist>();
        if (c == null) {
            return playlists;
        }
        while (c.moveToNext()) {
            Playlist playlist = new Playlist();
            playlist.setListId(c.getInt(c.getColumnIndexOrThrow("_id")));
            playlist.setListName(c.getString(c.getColumnIndexOrThrow("name")));
            playlist.setType(c.getInt(c.getColumnIndexOrThrow("type")));
            playlist.setGlobalId(c.getString(c.getColumnIndexOrThrow("global_id")));
            playlist.setVersion(c.getInt(c.getColumnIndexOrThrow("version")));
            playlist.setSortIndex(c.getInt(c.getColumnIndexOrThrow("weight")));
            if (withSongCount) {
                playlist.setSongCount(PlaylistSongDao.getSongCount(playlist.getListId()));
            }
            playlists.add(playlist);
        }
        return playlists;
    }

    private static ArrayList<Playlist> query(String selection, String[] args) {
        ArrayList<Playlist> playlists = new ArrayList<Playlist>();
        Cursor c = resolver().query(PlaylistTable.contentUri, null, selection, args, "weight ASC, _id ASC");
        if (c == null) {
            return playlists;
        }
        try {
            while (c.moveToNext()) {
                playlists.add(fromCursor(c));
            }
        } finally {
            c.close();
        }
        return playlists;
    }

    /** Adds the playlist (its add date now); returns the new row's URI, whose id is the list id. */
    public static Uri insertPlaylist(Playlist playlist) {
        ContentValues values = toValues(playlist);
        values.put("add_date", System.currentTimeMillis());
        Uri uri = resolver().insert(PlaylistTable.contentUri, values);
        if (uri != null) {
            playlist.setListId((int) ContentUris.parseId(uri));
        }
        return uri;
    }

    public static Playlist getPlaylistById(long listId) {
        ArrayList<Playlist> found = query("_id = ?", new String[]{String.valueOf(listId)});
        return found.isEmpty() ? null : found.get(0);
    }

    /** The playlists of one type, or of every type when type is -1. */
    public static ArrayList<Playlist> getPlaylists(int type) {
        return type == -1 ? query(null, null) : query("type = ?", new String[]{String.valueOf(type)});
    }

    public static int updatePlaylist(Playlist playlist) {
        ContentValues values = toValues(playlist);
        values.put("modified_date", System.currentTimeMillis());
        return resolver().update(PlaylistTable.contentUri, values, "_id = ?",
                new String[]{String.valueOf(playlist.getListId())});
    }

    /** Removes the playlist and its songs. */
    public static int deletePlaylist(long listId) {
        PlaylistSongDao.deleteAllSongs(listId);
        return resolver().delete(PlaylistTable.contentUri, "_id = ?", new String[]{String.valueOf(listId)});
    }
}
