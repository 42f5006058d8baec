package com.zaltatro.framework.database;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.entity.PlaylistSong;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.framework.mymusic.cloudlist.TrackList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The playlists of kugou_playlists, read and written through the app's provider
 * (PlaylistTable.contentUri). A playlist's list id is its row id; its songs are in playlistsong
 * (PlaylistSongDao).
 */
public class KGPlayListDao {

    /** The accounts that the signed-in user's rows are stored under, and the "?" placeholders for an IN list of them. */
    public static class AccountSelection {
        public final List<String> accountIds = new ArrayList<String>();
        public String placeholders = "";
    }

    public static class SelectionArgs {
        /** The arguments followed by the more ones. */
        public static String[] append(String[] args, List<String> more) {
            List<String> all = new ArrayList<String>();
            if (args != null) {
                all.addAll(Arrays.asList(args));
            }
            all.addAll(more);
            return all.toArray(new String[all.size()]);
        }
    }

    /** The signed-in user's accounts: the user id, and the user name that older rows were stored under. */
    public static AccountSelection getAccountSelection() {
        AccountSelection selection = new AccountSelection();
        selection.accountIds.add(String.valueOf(UserPrefs.getValidUserId()));
        String name = UserPrefs.getUserName();
        if (name != null && !name.isEmpty() && !selection.accountIds.contains(name)) {
            selection.accountIds.add(name);
        }
        StringBuilder placeholders = new StringBuilder();
        for (int i = 0; i < selection.accountIds.size(); i++) {
            placeholders.append(i == 0 ? "?" : ",?");
        }
        selection.placeholders = placeholders.toString();
        return selection;
    }

    private static ContentResolver resolver() {
        return KGCommonApplication.getContext().getContentResolver();
    }

    static ContentValues toValues(Playlist playlist) {
        ContentValues values = new ContentValues();
        values.put("name", playlist.getListName());
        // The type column holds the position (1 the device's, 2 the cloud's), as the database's first rows do.
        values.put("type", playlist.getPosition());
        values.put("list_type", playlist.getListType());
        values.put("global_id", playlist.getGlobalId());
        values.put("version", playlist.getVersion());
        values.put("weight", playlist.getSortIndex());
        values.put("status", playlist.getState());
        // The creator of a collected list (its object id, as the bridge and the collect path give it), its
        // list there and its source (1 a playlist, 2 an album, whose id is the origin id).
        values.put("list_create_userid", playlist.getObjectId() > 0 ? String.valueOf(playlist.getObjectId()) : playlist.getUserId());
        values.put("list_create_listid", String.valueOf(playlist.getOriginId()));
        values.put("list_create_source", playlist.getSource());
        values.put("list_album_id", playlist.getSource() == 2 ? playlist.getOriginId() : 0);
        values.put("list_create_username", playlist.getUserName());
        values.put("list_special_id", playlist.getSpecialId());
        values.put("list_ico", playlist.getIconUrl());
        values.put("list_intro", playlist.getIntro());
        values.put("list_create_time", playlist.getCreateTime());
        values.put("modified_date", playlist.getUpdateTime());
        values.put("is_private", playlist.isPrivate() ? 1 : 0);
        values.put("pub_type", playlist.getPubType());
        values.put("create_type", playlist.getCreateType());
        values.put("multi_periods", playlist.isMultiIssue() ? 1 : 0);
        return values;
    }

    static Playlist fromCursor(Cursor c) {
        Playlist playlist = new Playlist();
        playlist.setListId(c.getInt(c.getColumnIndexOrThrow("_id")));
        playlist.setListName(c.getString(c.getColumnIndexOrThrow("name")));
        playlist.setType(c.getInt(c.getColumnIndexOrThrow("type")));
        playlist.setPosition(playlist.getType());
        playlist.setListType(c.getInt(c.getColumnIndexOrThrow("list_type")));
        playlist.setGlobalId(c.getString(c.getColumnIndexOrThrow("global_id")));
        playlist.setVersion(c.getInt(c.getColumnIndexOrThrow("version")));
        playlist.setSortIndex(c.getInt(c.getColumnIndexOrThrow("weight")));
        playlist.setState(c.getInt(c.getColumnIndexOrThrow("status")));
        playlist.setUserId(c.getString(c.getColumnIndexOrThrow("list_create_userid")));
        playlist.setObjectId(com.zaltatro.common.utils.StringUtils.parseLong(playlist.getUserId(), 0));
        playlist.setOriginId((int) com.zaltatro.common.utils.StringUtils.parseLong(c.getString(c.getColumnIndexOrThrow("list_create_listid")), 0));
        playlist.setSource(c.getInt(c.getColumnIndexOrThrow("list_create_source")));
        playlist.setUserName(c.getString(c.getColumnIndexOrThrow("list_create_username")));
        playlist.setSpecialId(c.getInt(c.getColumnIndexOrThrow("list_special_id")));
        playlist.setIconUrl(c.getString(c.getColumnIndexOrThrow("list_ico")));
        playlist.setIntro(c.getString(c.getColumnIndexOrThrow("list_intro")));
        playlist.setCreateTime(c.getLong(c.getColumnIndexOrThrow("list_create_time")));
        playlist.setUpdateTime(c.getLong(c.getColumnIndexOrThrow("modified_date")));
        playlist.setPrivate(c.getInt(c.getColumnIndexOrThrow("is_private")) == 1);
        playlist.setPubType(c.getInt(c.getColumnIndexOrThrow("pub_type")));
        playlist.setCreateType(c.getInt(c.getColumnIndexOrThrow("create_type")));
        playlist.setMultiIssue(c.getInt(c.getColumnIndexOrThrow("multi_periods")) == 1);
        playlist.setEdited(c.getInt(c.getColumnIndexOrThrow("is_edit")) == 1);
        playlist.setOfflineState(offlineStates().getInt(String.valueOf(playlist.getListId()), 0));
        playlist.setServerListId(c.getInt(c.getColumnIndexOrThrow("list_id")));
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

    /** The playlists of the ids: the server's list ids (list_id) with byServerId, else the row ids. */
    public static ArrayList<Playlist> getPlaylistsByIds(long[] ids, boolean byServerId) {
        if (ids == null || ids.length == 0) {
            return new ArrayList<Playlist>();
        }
        StringBuilder in = new StringBuilder();
        String[] args = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            in.append(i == 0 ? "?" : ",?");
            args[i] = String.valueOf(ids[i]);
        }
        return query((byServerId ? "list_id" : "_id") + " IN (" + in + ")", args);
    }

    /** The playlists of one type, or of every type when type is -1. */
    public static ArrayList<Playlist> getPlaylists(int type) {
        return type == -1 ? query(null, null) : query("type = ?", new String[]{String.valueOf(type)});
    }

    /** Stores the playlist, with the server's list id (favoriteCount) once it has one. */
    public static int updatePlaylist(Playlist playlist) {
        ContentValues values = toValues(playlist, playlist.getFavoriteCount() > 0);
        values.put("modified_date", System.currentTimeMillis());
        return resolver().update(PlaylistTable.contentUri, values, "_id = ?",
                new String[]{String.valueOf(playlist.getListId())});
    }

    /** Removes the playlist and its songs. */
    public static int deletePlaylist(long listId) {
        PlaylistSongDao.deleteAllSongs(listId);
        return resolver().delete(PlaylistTable.contentUri, "_id = ?", new String[]{String.valueOf(listId)});
    }

    /** The first playlist of the type with this name, or null. */
    public static Playlist getPlaylistByName(String name, int type) {
        ArrayList<Playlist> found = query("name = ? AND type = ?", new String[]{name, String.valueOf(type)});
        return found.isEmpty() ? null : found.get(0);
    }

    /** Every playlist of the type with this name. */
    public static ArrayList<Playlist> getPlaylistsByName(String name, int type) {
        return query("name = ? AND type = ?", new String[]{name, String.valueOf(type)});
    }

    /** The playlist with this global collection id, or null when none (or the id is empty). */
    public static Playlist getByGlobalCollectionId(String globalCollectionId) {
        if (globalCollectionId == null || globalCollectionId.length() == 0) {
            return null;
        }
        ArrayList<Playlist> found = query("global_id = ?", new String[]{globalCollectionId});
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * The playlist with the global collection id {@code key} (byGlobalId), else the one with the
     * special id given as text in {@code key}; null when none.
     */
    public static Playlist queryPlaylist(boolean byGlobalId, String key) {
        if (byGlobalId) {
            return getByGlobalCollectionId(key);
        }
        ArrayList<Playlist> found = query("list_special_id = ?", new String[]{key});
        return found.isEmpty() ? null : found.get(0);
    }

    public static boolean hasPlaylistWithName(String name, int type) {
        return getPlaylistByName(name, type) != null;
    }

    /** Whether a playlist of the type was made from the album already. */
    public static boolean hasAlbumPlaylist(int albumId, int type) {
        return !query("list_album_id = ? AND type = ?",
                new String[]{String.valueOf(albumId), String.valueOf(type)}).isEmpty();
    }

    /**
     * How many favorited net playlists (list type 1) of the type stand for the creator's list:
     * its creator's user id, the creator's list id and the source it came from.
     */
    public static int countNetPlaylist(long creatorUserId, int creatorListId, int type, int source) {
        return query("list_type = 1 AND type = ? AND list_create_userid = ? AND list_create_listid = ? AND list_create_source = ?",
                new String[]{String.valueOf(type), String.valueOf(creatorUserId), String.valueOf(creatorListId),
                        String.valueOf(source)}).size();
    }

    /** How many playlists are tied to the music library list (list_musiclib_id). */
    public static int countByMusicLibId(int musicLibId) {
        return count("list_musiclib_id = ?", new String[]{String.valueOf(musicLibId)});
    }

    /** The row id of the playlist that stands for the creator's list (as countNetPlaylist matches it), 0 when none. */
    public static int findPlaylistId(long creatorUserId, int creatorListId, int type, int source) {
        return firstId("type = ? AND list_create_userid = ? AND list_create_listid = ? AND list_create_source = ?",
                new String[]{String.valueOf(type), String.valueOf(creatorUserId), String.valueOf(creatorListId),
                        String.valueOf(source)});
    }

    /** The row id of the playlist of the type made from the album (list_album_id), 0 when none. */
    public static long queryPlaylistId(int albumId, int type) {
        return firstId("list_album_id = ? AND type = ?", new String[]{String.valueOf(albumId), String.valueOf(type)});
    }

    /** How many playlists stand for the fixed (special) id (list_special_id), as findPlaylistIdByFixedId matches them. */
    public static int countPlaylistsBySpecialId(int specialId) {
        return count("list_special_id = ?", new String[]{String.valueOf(specialId)});
    }

    /** The row id of the playlist with the fixed (special) id, 0 when none (a list without one has 0). */
    public static int findPlaylistIdByFixedId(int fixedId) {
        return fixedId <= 0 ? 0 : firstId("list_special_id = ?", new String[]{String.valueOf(fixedId)});
    }

    private static int firstId(String selection, String[] args) {
        Cursor c = resolver().query(PlaylistTable.contentUri, new String[]{"_id"}, selection, args, "_id ASC");
        if (c == null) {
            return 0;
        }
        try {
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    /** The largest order weight of the list's songs (the index after which new songs go), 0 for an empty list. */
    public static int getLastIndex(int listId) {
        Cursor c = resolver().query(PlaylistSongTable.playlistSongUri, new String[]{"cloudfileorderweight"},
                "plistid = ?", new String[]{String.valueOf(listId)}, "cloudfileorderweight DESC");
        if (c == null) {
            return 0;
        }
        try {
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    /** Whether each list is kept for offline play (1) or not, by list id; the table has no column of it. */
    private static android.content.SharedPreferences offlineStates() {
        return KGCommonApplication.getContext().getSharedPreferences("playlist_offline_state", android.content.Context.MODE_PRIVATE);
    }

    /** Marks the list as kept for offline play (1) or not (0). */
    public static void updateOfflineState(int listId, int state) {
        offlineStates().edit().putInt(String.valueOf(listId), state).apply();
    }

    public static int updateSongTotal(int listId, int songCount) {
        return updateSongCount(listId, songCount);
    }

    public static Playlist findByName(String name, int type) {
        return getPlaylistByName(name, type);
    }

    public static Playlist findByName(String name) {
        return getPlaylistByName(name);
    }

    /** The row id of the first playlist of the type with the name, 0 when none. */
    public static int getPlaylistIdByName(String name, int type) {
        return firstId("name = ? AND type = ?", new String[]{name == null ? "" : name, String.valueOf(type)});
    }

    /** Every stored playlist, of every type. */
    public static ArrayList<Playlist> getAllPlaylists() {
        return getPlaylists(-1);
    }

    /** The playlists of the position (type): 1 the device's own, 2 the signed-in user's cloud lists. */
    public static ArrayList<Playlist> getPlaylistsByPosition(int type) {
        return getPlaylists(type);
    }

    /** How many playlists of the type are collected (list type 1) with collected, else self-built (list type 0). */
    public static int getPlaylistCount(int type, boolean collected) {
        return count("type = ? AND list_type = ?", new String[]{String.valueOf(type), collected ? "1" : "0"});
    }

    /** How many playlists of the type have the name. */
    public static int getPlaylistCount(String name, int type) {
        return count("name = ? AND type = ?", new String[]{name == null ? "" : name, String.valueOf(type)});
    }

    /** How many self-built playlists the device holds for a guest (type 1). */
    public static int getLocalPlaylistCount() {
        return getPlaylistCount(1, false);
    }

    /** The list ids of the playlists collected from others (list_type 1). */
    public static java.util.List<Integer> i() {
        java.util.List<Integer> ids = new ArrayList<>();
        Cursor c = resolver().query(PlaylistTable.contentUri, new String[]{"_id"}, "list_type = ?", new String[]{"1"}, null);
        if (c == null) {
            return ids;
        }
        try {
            while (c.moveToNext()) {
                ids.add(c.getInt(0));
            }
        } finally {
            c.close();
        }
        return ids;
    }

    private static int count(String selection, String[] args) {
        Cursor c = resolver().query(PlaylistTable.contentUri, new String[]{"_id"}, selection, args, null);
        if (c == null) {
            return 0;
        }
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }

    /** The order that the list's songs are shown in (list_sort); 0 when the list has no row. */
    public static int getSortMode(int listId) {
        Cursor c = resolver().query(PlaylistTable.contentUri, new String[]{"list_sort"}, "_id = ?",
                new String[]{String.valueOf(listId)}, null);
        if (c == null) {
            return 0;
        }
        try {
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    /** Stores the order that the list's songs are shown in (list_sort). */
    public static int saveSortMode(long listId, int sortMode) {
        ContentValues values = new ContentValues();
        values.put("list_sort", sortMode);
        return resolver().update(PlaylistTable.contentUri, values, "_id = ?", new String[]{String.valueOf(listId)});
    }

    /** The server's list id (list_id) of the list with the row id; 0 when there is none. */
    public static int queryCloudListId(long listId) {
        Cursor c = resolver().query(PlaylistTable.contentUri, new String[]{"list_id"}, "_id = ?",
                new String[]{String.valueOf(listId)}, null);
        if (c == null) {
            return 0;
        }
        try {
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    /** Stores the list's new name on its row. */
    public static int updatePlaylistInfo(long listId, String name) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        return resolver().update(PlaylistTable.contentUri, values, "_id = ?", new String[]{String.valueOf(listId)});
    }

    /** Stores the list's name and introduction on its row. */
    public static int updateBaseInfo(Playlist playlist) {
        ContentValues values = new ContentValues();
        values.put("name", playlist.getListName());
        values.put("list_intro", playlist.getIntro());
        return resolver().update(PlaylistTable.contentUri, values, "_id = ?", new String[]{String.valueOf(playlist.getListId())});
    }

    /** Stores the publish type that the server gave the list (pub_type). */
    public static int updatePublishStatus(Playlist playlist) {
        ContentValues values = new ContentValues();
        values.put("pub_type", playlist.getPubStatus());
        return resolver().update(PlaylistTable.contentUri, values, "_id = ?", new String[]{String.valueOf(playlist.getListId())});
    }

    /** Stores the list's publish (sync) flag of the server's is_publish on its row (post_state). */
    public static int updateSyncFlag(Playlist playlist) {
        ContentValues values = new ContentValues();
        values.put("post_state", playlist.isSyncFlag() ? 1 : 0);
        return resolver().update(PlaylistTable.contentUri, values, "_id = ?", new String[]{String.valueOf(playlist.getListId())});
    }

    /** Stores whether the user chose the list's cover (is_custom_pic). */
    public static int updateLocalFlags(Playlist playlist) {
        ContentValues values = new ContentValues();
        values.put("is_custom_pic", playlist.hasCustomCover() ? 1 : 0);
        return resolver().update(PlaylistTable.contentUri, values, "_id = ?", new String[]{String.valueOf(playlist.getListId())});
    }

    /** Stores whether the list holds an edit not yet sent to the server (is_edit). */
    public static int updateEditState(Playlist playlist) {
        ContentValues values = new ContentValues();
        values.put("is_edit", playlist.isEdited() ? 1 : 0);
        return resolver().update(PlaylistTable.contentUri, values, "_id = ?", new String[]{String.valueOf(playlist.getListId())});
    }

    /**
     * Turns the list's download-on-wifi on (1) or off (0); the flag is kept where its readers
     * (WifiAutoDownloadManager.isPlaylistAutoDownload) look for it.
     */
    public static void updateAutoDownload(long listId, int autoDownload) {
        com.zaltatro.common.utils.WifiAutoDownloadManager.getInstance()
                .setPlaylistAutoDownload((int) listId, autoDownload == 1);
    }

    /** Stores the version of the list's songs that the server last gave. */
    public static int updateDataVersion(int listId, int dataVersion) {
        ContentValues values = new ContentValues();
        values.put("version", dataVersion);
        return resolver().update(PlaylistTable.contentUri, values, "_id = ?", new String[]{String.valueOf(listId)});
    }

    /**
     * The user creatorUserId has a new nickname: every playlist that user made now shows it as its
     * creator's name. Returns the rows changed.
     */
    public static int updatePlaylistName(long creatorUserId, String creatorName) {
        ContentValues values = new ContentValues();
        values.put("list_create_username", creatorName);
        return resolver().update(PlaylistTable.contentUri, values, "list_create_userid = ?",
                new String[]{String.valueOf(creatorUserId)});
    }

    /** The playlist that stands for the server's list cloudListId made by the user creatorUserId, null when none. */
    public static Playlist queryPlaylist(int cloudListId, long creatorUserId) {
        ArrayList<Playlist> found = query("list_id = ? AND list_create_userid = ?",
                new String[]{String.valueOf(cloudListId), String.valueOf(creatorUserId)});
        return found.isEmpty() ? null : found.get(0);
    }

    public static Playlist getPlaylist(long listId) {
        return getPlaylistById(listId);
    }

    public static ArrayList<Playlist> queryPlaylistsByType(int type) {
        return getPlaylists(type);
    }

    /** The row id and the stored version of the playlist with the server's list id; {-1, -1} when none. */
    public static int[] queryIdAndVersion(int cloudListId) {
        Cursor c = resolver().query(PlaylistTable.contentUri, new String[]{"_id", "version"}, "list_id = ?",
                new String[]{String.valueOf(cloudListId)}, null);
        if (c == null) {
            return new int[]{-1, -1};
        }
        try {
            return c.moveToFirst() ? new int[]{c.getInt(0), c.getInt(1)} : new int[]{-1, -1};
        } finally {
            c.close();
        }
    }

    /** Stores the version that the server gave the list, found by its server list id. */
    public static int updateCloudListVersion(int cloudListId, int version) {
        ContentValues values = new ContentValues();
        values.put("version", version);
        return resolver().update(PlaylistTable.contentUri, values, "list_id = ?", new String[]{String.valueOf(cloudListId)});
    }

    /** Stores the cover (icon url) the server now has for its list cloudListId on that list's row. */
    public static int updateIconUrl(int cloudListId, String iconUrl) {
        ContentValues values = new ContentValues();
        values.put("list_ico", iconUrl);
        return resolver().update(PlaylistTable.contentUri, values, "list_id = ?", new String[]{String.valueOf(cloudListId)});
    }

    /** Stores the list's cover (its icon url) on the device only. */
    public static int updatePlaylistCoverLocal(Playlist playlist) {
        ContentValues values = new ContentValues();
        values.put("list_ico", playlist.getIconUrl());
        return resolver().update(PlaylistTable.contentUri, values, "_id = ?", new String[]{String.valueOf(playlist.getListId())});
    }

    /** Stores the version of the list that its songs were last synced at (0: sync again). */
    public static int updateSyncVersion(int listId, int version) {
        return updateDataVersion(listId, version);
    }

    public static int updateListVersion(int listId, int version) {
        return updateDataVersion(listId, version);
    }

    /** Stores how many songs the server's list holds. */
    public static int updateSongCount(int listId, int songCount) {
        ContentValues values = new ContentValues();
        values.put("num_of_songs", songCount);
        return resolver().update(PlaylistTable.contentUri, values, "_id = ?", new String[]{String.valueOf(listId)});
    }

    /** The playlists of the type (each with its song count). */
    public static ArrayList<Playlist> getPlaylists(int type, boolean withSongCount) {
        return getPlaylists(type);
    }

    public static ArrayList<Playlist> queryPlaylists(int type, boolean withSongCount) {
        return getPlaylists(type);
    }

    /** The playlists of the position (type: 1 the device's, 2 the cloud's) that are self-built (list type 0) or collected (1). */
    public static ArrayList<Playlist> getPlaylistsByType(int type, int listType) {
        return query("type = ? AND list_type = ?", new String[]{String.valueOf(type), String.valueOf(listType)});
    }

    /**
     * The self-built (list type 0) or collected (1) playlists of the position (type), each with its
     * song count, in their stored order.
     */
    public static ArrayList<Playlist> getPlaylists(int listType, int type, boolean withSongCount, boolean withHidden) {
        return getPlaylistsByType(type, listType);
    }

    /** The playlists of the position (type) that are self-built (list type 0) or collected (1), in their stored order. */
    public static ArrayList<Playlist> getPlaylists(int type, boolean withSongCount, int listType) {
        return getPlaylistsByType(type, listType);
    }

    /** Stores the playlists' order as shown: each one's weight is its place in the list. */
    public static int saveSortOrder(List<Playlist> playlists) {
        int count = 0;
        for (int i = 0; i < playlists.size(); i++) {
            Playlist playlist = playlists.get(i);
            playlist.setSortIndex(i);
            ContentValues values = new ContentValues();
            values.put("weight", i);
            count += resolver().update(PlaylistTable.contentUri, values, "_id = ?",
                    new String[]{String.valueOf(playlist.getListId())});
        }
        return count;
    }

    /** The row id of the first playlist with the name, -1 when none. */
    public static long queryIdByName(String name) {
        Cursor c = resolver().query(PlaylistTable.contentUri, new String[]{"_id"}, "name = ?", new String[]{name}, "_id ASC");
        if (c == null) {
            return -1;
        }
        try {
            return c.moveToFirst() ? c.getLong(0) : -1;
        } finally {
            c.close();
        }
    }

    /** The values of the playlist; fromCloud adds the server's list id (favoriteCount). */
    private static ContentValues toValues(Playlist playlist, boolean fromCloud) {
        ContentValues values = toValues(playlist);
        if (fromCloud) {
            values.put("list_id", playlist.getFavoriteCount());
        }
        return values;
    }

    /** Adds the playlist; returns its row id (also set as its list id), -1 when it failed. */
    public static long insertPlaylist(Playlist playlist, boolean fromCloud) {
        ContentValues values = toValues(playlist, fromCloud);
        values.put("add_date", System.currentTimeMillis());
        Uri uri = resolver().insert(PlaylistTable.contentUri, values);
        if (uri == null) {
            return -1;
        }
        playlist.setListId((int) ContentUris.parseId(uri));
        return playlist.getListId();
    }

    public static int updatePlaylist(Playlist playlist, boolean fromCloud) {
        ContentValues values = toValues(playlist, fromCloud);
        values.put("modified_date", System.currentTimeMillis());
        return resolver().update(PlaylistTable.contentUri, values, "_id = ?",
                new String[]{String.valueOf(playlist.getListId())});
    }

    /** Stores the server's playlists that have a local row. */
    public static int updatePlaylists(List<Playlist> playlists) {
        int count = 0;
        for (Playlist playlist : playlists) {
            count += updatePlaylist(playlist, true);
        }
        return count;
    }

    /** Adds the server's playlists that have no local row yet. */
    public static int insertPlaylists(List<Playlist> playlists) {
        int count = 0;
        for (Playlist playlist : playlists) {
            if (insertPlaylist(playlist, true) > 0) {
                count++;
            }
        }
        return count;
    }

    /**
     * A name for a list collected into the user's lists that no other list has: the name itself
     * when it is free, else the name with the suffix, then with the suffix and 2, 3 ... added. An
     * empty name falls back to the list's own name (fallbackName).
     */
    public static String getUniqueName(String name, String suffix, String fallbackName) {
        String base = (name == null || name.length() == 0) ? fallbackName : name;
        if (base == null || getPlaylistByName(base) == null) {
            return base;
        }
        String candidate = base + suffix;
        for (int n = 2; getPlaylistByName(candidate) != null; n++) {
            candidate = base + suffix + n;
        }
        return candidate;
    }

    /** The first playlist with the name, of any type, or null. */
    public static Playlist getPlaylistByName(String name) {
        ArrayList<Playlist> found = query("name = ?", new String[]{name});
        return found.isEmpty() ? null : found.get(0);
    }

    /** Whether the user's account holds playlists synced from the cloud (type 2 lists synced with the user). */
    public static boolean hasCloudPlaylists(long userId) {
        return count("type = ? AND (',' || list_sync_user_ids) LIKE ?",
                new String[]{"2", "%," + userId + ",%"}) > 0;
    }

    /** Stores the ids (comma separated) of the users whose accounts the playlist was synced with. */
    public static int updatePlaylistSyncUsers(int listId, String userIds) {
        ContentValues values = new ContentValues();
        values.put("list_sync_user_ids", userIds);
        return resolver().update(PlaylistTable.contentUri, values, "_id = ?", new String[]{String.valueOf(listId)});
    }

    public static int getSongCount(int listId) {
        return PlaylistSongDao.getSongCount(listId);
    }

    /** Whether the playlist is the user's own "我喜欢" list (list type 0, the self-built lists). */
    public static boolean isMyFavorite(Playlist playlist) {
        return playlist != null
                && "我喜欢".equals(playlist.getListName())
                && playlist.getListType() == 0;
    }

    /** Whether the playlist is the user's own "默认收藏" list (list type 0, the self-built lists). */
    public static boolean isDefaultFavorite(Playlist playlist) {
        return playlist != null
                && "默认收藏".equals(playlist.getListName())
                && playlist.getListType() == 0;
    }

    /** The number of rows of the table behind the uri that match the selection. */
    public static int getCount(Uri uri, String selection, String[] args) {
        Cursor c = resolver().query(uri, null, selection, args, null);
        if (c == null) {
            return 0;
        }
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }

    /** The "我喜欢" list: {1 when there is one else 0, its server list id, its version}. */
    public static int[] getFavListInfo() {
        for (Playlist playlist : getPlaylists(-1)) {
            if (isMyFavorite(playlist)) {
                return new int[]{1, playlist.getFavoriteCount(), playlist.getVersion()};
            }
        }
        return new int[]{0, -1, -1};
    }

    /**
     * Stores each entry's cover (icon) on its list (playlistId); an entry without an icon resets
     * the cover when clearEmpty is set and is skipped otherwise.
     */
    public static int saveCoverInfos(List<PlaylistSong> covers, boolean clearEmpty) {
        int count = 0;
        for (PlaylistSong cover : covers) {
            if (!clearEmpty && (cover.getIcon() == null || cover.getIcon().isEmpty())) {
                continue;
            }
            ContentValues values = new ContentValues();
            values.put("list_ico", cover.getIcon());
            count += resolver().update(PlaylistTable.contentUri, values, "_id = ?",
                    new String[]{String.valueOf(cover.getPlaylistId())});
        }
        return count;
    }

    /** The playlists of the type whose server list ids are among cloudIds. */
    public static ArrayList<Playlist> queryPlaylistsByCloudIds(int type, int[] cloudIds) {
        if (cloudIds == null || cloudIds.length == 0) {
            return new ArrayList<Playlist>();
        }
        StringBuilder in = new StringBuilder();
        String[] args = new String[cloudIds.length + 1];
        args[0] = String.valueOf(type);
        for (int i = 0; i < cloudIds.length; i++) {
            in.append(i == 0 ? "?" : ",?");
            args[i + 1] = String.valueOf(cloudIds[i]);
        }
        return query("type = ? AND list_id IN (" + in + ")", args);
    }

    /**
     * Removes the local lists that were synced from the server (server list id above 0) and that
     * the server's version overview (one track a list, its list id as song id) no longer holds.
     */
    public static int removeStalePlaylists(List<Playlist> locals, List<TrackList.Track> tracks) {
        java.util.HashSet<Integer> serverIds = new java.util.HashSet<Integer>();
        if (tracks != null) {
            for (TrackList.Track track : tracks) {
                if (track != null) {
                    serverIds.add(track.getSongId());
                }
            }
        }
        int count = 0;
        for (Playlist local : locals) {
            if (local.getFavoriteCount() > 0 && !serverIds.contains(local.getFavoriteCount())) {
                count += deletePlaylist(local.getListId());
            }
        }
        return count;
    }

    /**
     * Stores what the server's version overview tells of each list besides its song version: its
     * global collection id (the track's song name) and publish type (the track's mark).
     */
    public static int updateVersions(List<TrackList.Track> tracks) {
        int count = 0;
        if (tracks == null) {
            return count;
        }
        for (TrackList.Track track : tracks) {
            if (track == null) {
                continue;
            }
            ContentValues values = new ContentValues();
            values.put("global_id", track.getSongName());
            values.put("pub_type", track.getMark());
            count += resolver().update(PlaylistTable.contentUri, values, "list_id = ?",
                    new String[]{String.valueOf(track.getSongId())});
        }
        return count;
    }

    /**
     * The playlists of the position (type) and list type (0 self-built, 1 collected) whose source
     * (list_create_source: 1 a playlist, 2 an album) is one of sources, at most limit of them (0: all).
     */
    public static ArrayList<Playlist> queryPlaylists(int type, boolean withSongCount, int listType, int limit, int[] sources) {
        StringBuilder selection = new StringBuilder("type = ? AND list_type = ?");
        List<String> args = new ArrayList<String>();
        args.add(String.valueOf(type));
        args.add(String.valueOf(listType));
        if (sources != null && sources.length > 0) {
            selection.append(" AND list_create_source IN (");
            for (int i = 0; i < sources.length; i++) {
                selection.append(i == 0 ? "?" : ",?");
                args.add(String.valueOf(sources[i]));
            }
            selection.append(")");
        }
        ArrayList<Playlist> playlists = query(selection.toString(), args.toArray(new String[0]));
        while (limit > 0 && playlists.size() > limit) {
            playlists.remove(playlists.size() - 1);
        }
        return playlists;
    }
}
