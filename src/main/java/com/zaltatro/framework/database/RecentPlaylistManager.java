/*
 * Reads and writes the recent playlist table through the content resolver, storing each row in a
 * TrackInfo whose fields are reused for table columns: getChannels is list_id, getFilePath
 * list_name, getPriority is_album, getDuration user_id, getModifiedTime list_user_id, getCodec
 * source_type, getLabel global_id, and so on. savePlaylist writes that mapping and readPlaylists
 * reverses it, so both must change together. savePlaylist calls hasPlaylist to choose between
 * update and insert, and before an insert it trims rows so that at most 100 remain. savePlaylist
 * and updateSingerNameByUser can post a PlaylistRefreshEvent on the default EventBus.
 */
package com.zaltatro.framework.database;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.entity.TrackInfo;
import com.zaltatro.android.mymusic.event.PlaylistRefreshEvent;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.CursorUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.database.upgrade.migration.GlobalIdMigration;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RecentPlaylistManager {

    /**
     * Joins with a comma and a space, so {3, 7} gives "3, 7"; null or empty input gives null.
     */
    private static String joinIds(int[] ids) {
        if (ids == null || ids.length == 0) {
            return null;
        }
        StringBuilder idString = new StringBuilder();
        for (int id : ids) {
            if (idString.length() != 0) {
                idString.append(", ");
            }
            idString.append(id);
        }
        return idString.toString();
    }

    public static List<TrackInfo> queryAlbumsByIds(int[] ids, long userId) {
        // Matches rows whose is_album is one of the ids and that belong to userId; if FLAG_TWO is
        // among the ids, FLAG_TWO rows of every user match too. With no ids the IN list reads
        // null, which matches no row.
        String where = "is_album IN ( " + joinIds(ids) + " ) " + " and (" + "user_id=" + userId + " or " + "is_album=" + TrackInfo.FLAG_TWO + ")";
        // Most recently played first, at most 100 rows.
        String sortOrder = "lastplaytime" + " DESC LIMIT 100";
        Cursor cursor = null;
        try {
            // A failed query leaves cursor null, and readPlaylists then returns an empty list.
            cursor = KGCommonApplication.getContext().getContentResolver().query(RecentPlaylistTable.recentPlaylistUri, null, where, null, sortOrder);
        } catch (Exception ignored) {
        }
        return readPlaylists(cursor);
    }

    public static List<TrackInfo> queryPlaylists(int type, long userId) {
        // Defaults: the wider user filter and the 100-row limit.
        return queryPlaylists(type, userId, false, true);
    }

    public static List<TrackInfo> queryPlaylists(int type, long userId, boolean needCreateAndCollect, boolean needLimit) {
        return queryPlaylistsWithOptions(type, userId, needCreateAndCollect, needLimit, false);
    }

    public static List<TrackInfo> queryPlaylistsWithOptions(int type, long userId, boolean needCreateAndCollect, boolean needLimit, boolean needDesc) {
        // Rows of this type owned by userId, plus rows of any user whose source_type is not 0.
        String where = "is_album=" + type + " and (" + "user_id=" + userId + " or " + "source_type" + "!=0" + ")";
        // needLimit wins over needDesc: true gives the newest 100; otherwise needDesc gives newest
        // first with no limit; with both false the order is ascending lastplaytime.
        String sortOrder = "lastplaytime" + (needLimit ? " DESC LIMIT 100" : needDesc ? " DESC" : "");

        // Narrows the filter to rows the user owns with source_type 0, dropping other users' rows.
        if (needCreateAndCollect) {
            where = "is_album=" + type + " and " + "user_id=" + userId + " and " + "source_type" + "=0";
        }
        Cursor cursor = null;
        try {
            cursor = KGCommonApplication.getContext().getContentResolver().query(RecentPlaylistTable.recentPlaylistUri, null, where, null, sortOrder);
        } catch (Exception ignored) {
        }
        return readPlaylists(cursor);
    }

    public static long savePlaylist(TrackInfo trackInfo, boolean postEvent) {
        ContentValues values = new ContentValues();
        values.put("list_id", trackInfo.getChannels());
        values.put("list_name", trackInfo.getFilePath());
        // list_count is written only when positive, so an update keeps the stored count when the
        // track carries 0.
        if (trackInfo.getBitrate() > 0) {
            values.put("list_count", trackInfo.getBitrate());
        }
        if (GlobalIdMigration.isColumnAdded()) {
            values.put("global_id", trackInfo.getLabel());
        }
        values.put("list_user_id", trackInfo.getModifiedTime());
        values.put("source_type", trackInfo.getCodec());
        values.put("list_source", trackInfo.getRetryCount());
        values.put("list_type", trackInfo.getSampleRate());
        values.put("list_img", trackInfo.getArtistName());
        values.put("lastplaytime", trackInfo.getStartTime());
        values.put("user_id", trackInfo.getDuration());
        values.put("special_id", trackInfo.getSequence());
        values.put("singer_name", trackInfo.getHash());
        values.put("is_album", trackInfo.getPriority());
        values.put("musiclib_id", trackInfo.getStatus());

        // Decides update versus insert; the update filters below resolve each case to the same
        // rule as hasPlaylist, so they target the row it found.
        boolean hasPlaylist = hasPlaylist(trackInfo);
        long result = -1;
        if (hasPlaylist) {
            String[] whereArgs;
            String where;
            // For list_source 5 with a usable global_id, any row whose global_id starts with the
            // part before the last underscore matches: label "abc_12" gives the pattern "abc%",
            // which also matches "abc_3". FLAG_TWO rows skip this case.
            if (trackInfo.getRetryCount() == 5 && GlobalIdMigration.isColumnAdded() && !stripSuffix(trackInfo.getLabel()).isEmpty() && trackInfo.getPriority() != TrackInfo.FLAG_TWO) {
                whereArgs = new String[1];
                String globalId = trackInfo.getLabel();
                whereArgs[0] = stripSuffix(globalId) + "%";
                where = "global_id" + " like ? ";
            } else if (trackInfo.getPriority() == TrackInfo.FLAG_TWO) {
                // FLAG_TWO rows match by list, type and source alone, with no user filter, so a
                // row saved under another user_id is updated too.
                whereArgs = new String[3];
                whereArgs[0] = "" + trackInfo.getChannels();
                whereArgs[1] = "" + trackInfo.getPriority();
                whereArgs[2] = "" + trackInfo.getCodec();
                where = "list_id =? and is_album =? and source_type =?";
            } else if (trackInfo.getPriority() == TrackInfo.FLAG_ONE && trackInfo.getCodec() != 0) {
                // FLAG_ONE with a non-zero source_type also matches global_id and the list owner.
                whereArgs = new String[5];
                whereArgs[0] = "" + trackInfo.getChannels();
                whereArgs[1] = "" + trackInfo.getPriority();
                whereArgs[2] = "" + trackInfo.getLabel();
                whereArgs[3] = "" + trackInfo.getModifiedTime();
                whereArgs[4] = "" + trackInfo.getCodec();
                where = "list_id =? and is_album =? and global_id =? and list_user_id =? and source_type =?";
            } else {
                // Fallback: same list, type and source for this user_id.
                whereArgs = new String[4];
                whereArgs[0] = "" + trackInfo.getChannels();
                whereArgs[1] = "" + trackInfo.getPriority();
                whereArgs[2] = "" + trackInfo.getCodec();
                whereArgs[3] = "" + trackInfo.getDuration();
                where = "list_id =? and is_album =? and source_type =? and user_id =?";
            }
            try {
                ContentResolver resolver = KGCommonApplication.getContext().getContentResolver();
                // update returns the number of rows changed, and that number becomes the result.
                result = resolver.update(RecentPlaylistTable.recentPlaylistUri, values, where, whereArgs);
            } catch (Exception e) {
                DebugLog.logException(e);
            }
        } else {
            // All rows of this type visible to this user, newest first and unlimited; the count
            // includes other users' rows with non-zero source_type, because that query's filter
            // does.
            List<TrackInfo> allPlaylists = queryPlaylistsWithOptions(trackInfo.getPriority(), trackInfo.getDuration(), false, false, true);
            // keep at most 100 entries including the one about to be inserted
            if (allPlaylists.size() >= 100) {
                List<Integer> ids = new ArrayList<>();
                // Indexes from 99 on are the oldest: with 105 rows, indexes 99 to 104 are deleted,
                // 99 remain, and the insert brings the total to 100. getTrackIndex holds the _id
                // that readPlaylists set.
                for (int i = 99; i < allPlaylists.size(); ++i) {
                    ids.add(allPlaylists.get(i).getTrackIndex());
                }
                deletePlaylistsByIds(ids);
            }
            try {
                ContentResolver resolver = KGCommonApplication.getContext().getContentResolver();
                // insert returns the new row's URI, and its last segment is the row id returned.
                Uri uri = resolver.insert(RecentPlaylistTable.recentPlaylistUri, values);
                if (uri != null) {
                    result = ContentUris.parseId(uri);
                }
            } catch (Exception e) {
                DebugLog.logException(e);
            }
        }
        // result is -1 on failure, a row count after an update, or a row id after an insert; the
        // event carries the is_album value.
        if (result > 0 && postEvent) {
            EventBus.getDefault().post(new PlaylistRefreshEvent(trackInfo.getPriority()));
        }
        return result;
    }

    /**
     * Sets singer_name on every row whose list_user_id is userId, across all users and types.
     */
    public static long updateSingerNameByUser(long userId, String singerName, boolean postEvent) {
        ContentValues values = new ContentValues();
        values.put("singer_name", singerName);
        long result = -1;
        try {
            ContentResolver resolver = KGCommonApplication.getContext().getContentResolver();
            result = resolver.update(RecentPlaylistTable.recentPlaylistUri, values, "list_user_id =?", new String[]{String.valueOf(userId)});
        } catch (Exception e) {
            DebugLog.logException(e);
        }
        if (result > 0 && postEvent) {
            // Event type is fixed at 1 whatever rows changed.
            EventBus.getDefault().post(new PlaylistRefreshEvent(1));
        }
        return result;
    }

    public static boolean hasPlaylist(TrackInfo trackInfo) {
        String where;
        String[] whereArgs = null;
        // Same global_id prefix match as savePlaylist, but without excluding FLAG_TWO; the
        // FLAG_TWO block below overrides it.
        if (trackInfo.getRetryCount() == 5 && GlobalIdMigration.isColumnAdded() && !stripSuffix(trackInfo.getLabel()).isEmpty()) {
            whereArgs = new String[1];
            String globalId = trackInfo.getLabel();
            whereArgs[0] = stripSuffix(globalId) + "%";
            where = "global_id" + " like ?";
        } else if (trackInfo.getPriority() == TrackInfo.FLAG_ONE && trackInfo.getCodec() != 0) {
            whereArgs = new String[5];
            whereArgs[0] = "" + trackInfo.getChannels();
            whereArgs[1] = "" + trackInfo.getPriority();
            whereArgs[2] = "" + trackInfo.getLabel();
            whereArgs[3] = "" + trackInfo.getModifiedTime();
            whereArgs[4] = "" + trackInfo.getCodec();
            where = "list_id =? and is_album =? and global_id =? and list_user_id =? and source_type =?";
        } else {
            where = "list_id = " + trackInfo.getChannels() + " and is_album = " + trackInfo.getPriority() + " and source_type = " + trackInfo.getCodec() + " and user_id = " + trackInfo.getDuration();
        }

        // Overrides any earlier case for FLAG_TWO, matching savePlaylist's rule; when neither this
        // nor the first two cases apply, the values sit directly in the where text and whereArgs
        // stays null.
        if (trackInfo.getPriority() == TrackInfo.FLAG_TWO) {
            whereArgs = new String[3];
            whereArgs[0] = "" + trackInfo.getChannels();
            whereArgs[1] = "" + trackInfo.getPriority();
            whereArgs[2] = "" + trackInfo.getCodec();
            where = "list_id =? and is_album =? and source_type =?";
        }

        Cursor cursor = null;
        try {
            ContentResolver resolver = KGCommonApplication.getContext().getContentResolver();
            cursor = resolver.query(RecentPlaylistTable.recentPlaylistUri, null, where, whereArgs, null);
            // Any matching row counts; on an exception or a null cursor the method returns false,
            // which sends savePlaylist to insert.
            return cursor != null && cursor.getCount() > 0;
        } catch (Exception e) {
            DebugLog.logException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    public static int updateSingerName(int listId, String name) {
        // Only FLAG_ONE rows whose source_type is 3; resolver exceptions are not caught here.
        String where = "list_id =? and source_type =? and is_album =" + TrackInfo.FLAG_ONE;
        String[] whereArgs = new String[]{"" + listId, "" + 3};

        ContentValues values = new ContentValues();
        values.put("singer_name", name);
        return KGCommonApplication.getContext().getContentResolver().update(RecentPlaylistTable.recentPlaylistUri, values, where, whereArgs);
    }

    public static int updatePlaylistName(int listId, String name) {
        // user_id and list_user_id must both equal the current valid user id, so only lists that
        // user owns and recorded are renamed.
        String where = "list_id =? and user_id =? and list_user_id"
				+ " =? and is_album =" + TrackInfo.FLAG_ONE;
        String[] whereArgs = new String[]{"" + listId, "" + UserPrefs.getValidUserId(), ""
				+ UserPrefs.getValidUserId()
		};

        ContentValues values = new ContentValues();
        values.put("list_name", name);
        return KGCommonApplication.getContext().getContentResolver().update(RecentPlaylistTable.recentPlaylistUri, values, where, whereArgs);
    }

    /**
     * Sets count and cover together on the list owned and recorded by userId;
     * refreshPlaylistCovers writes server values through this.
     */
    public static int updatePlaylistCover(int listId, int count, String cover, long userId) {
        String where = "list_id =? and user_id =? and list_user_id =? and is_album =" + TrackInfo.FLAG_ONE;
        String[] whereArgs = new String[]{"" + listId, "" + userId, "" + userId};

        ContentValues values = new ContentValues();
        values.put("list_count", count);
        values.put("list_img", cover);
        return KGCommonApplication.getContext().getContentResolver().update(RecentPlaylistTable.recentPlaylistUri, values, where, whereArgs);
    }

    public static int updatePlaylistInfo(int listId, String name, String cover) {
        String where = "list_id =? and user_id =? and list_user_id =? and is_album =" + TrackInfo.FLAG_ONE;
        String[] whereArgs = new String[]{"" + listId, "" + UserPrefs.getValidUserId(), "" + UserPrefs.getValidUserId()};
        ContentValues values = new ContentValues();
        // Null or empty name and cover are skipped, so either one can be updated alone.
        if (!TextUtils.isEmpty(name)) {
            values.put("list_name", name);
        }
        if (!TextUtils.isEmpty(cover)) {
            values.put("list_img", cover);
        }
        // Neither given: return -1 without touching the table.
        if (values.size() == 0) {
            return -1;
        }
        return KGCommonApplication.getContext().getContentResolver().update(RecentPlaylistTable.recentPlaylistUri, values, where, whereArgs);
    }

    public static int deleteAlbumPlaylists(int type) {
        // Rows of this type for the current user, plus any row with non-zero source_type and every
        // FLAG_TWO row.
        String where = "is_album=" + type + " and (user_id=" + UserPrefs.getValidUserId() + " or source_type!=0 or is_album=" + TrackInfo.FLAG_TWO + ")";
        return KGCommonApplication.getContext().getContentResolver().delete(RecentPlaylistTable.recentPlaylistUri, where, null);
    }

    public static int deletePlaylist(Playlist playlist) {
        // is_album is the literal 1 here, not FLAG_ONE; getListId fills list_id and getObjectId
        // fills list_user_id.
        String where = "list_id =? and is_album =1 and list_user_id =? and user_id =" + UserPrefs.getValidUserId();
        return KGCommonApplication.getContext().getContentResolver().delete(RecentPlaylistTable.recentPlaylistUri, where, new String[]{"" + playlist.getListId(), playlist.getObjectId() + ""});
    }

    public static int deletePlaylistById(int id) {
        return deletePlaylistsByIds(new int[]{id});
    }

    public static int deletePlaylistsByIds(List<Integer> ids) {
        // Null or empty returns -1 and deletes nothing.
        if (ids == null || ids.size() == 0) {
            return -1;
        }
        // Builds "_id in (3,7," and then drops the last comma, so ids [3, 7] give "_id in (3,7)".
        StringBuilder where = new StringBuilder();
        where.append("_id");
        where.append(" in (");
        int i = 0;
        while (true) {
            if (i >= ids.size()) {
                break;
            }
            Integer id = ids.get(i);
            where.append(id);
            where.append(",");
            ++i;
        }
        where.deleteCharAt(where.length() - 1);
        where.append(")");

        return KGCommonApplication.getContext().getContentResolver().delete(RecentPlaylistTable.recentPlaylistUri, where.toString(), null);
    }

    /**
     * Same result as the list overload, for an array.
     */
    public static int deletePlaylistsByIds(int[] ids) {
        if (ids == null || ids.length == 0) {
            return -1;
        }
        StringBuilder where = new StringBuilder();
        where.append("_id");
        where.append(" in (");
        for (int id : ids) {
            where.append(id);
            where.append(",");
        }
        where.deleteCharAt(where.length() - 1);
        where.append(")");
        return KGCommonApplication.getContext().getContentResolver().delete(RecentPlaylistTable.recentPlaylistUri, where.toString(), null);
    }

    /**
     * Reverses savePlaylist's column mapping; _id goes into the track index, which the trimming in
     * savePlaylist reads back.
     */
    private static List<TrackInfo> readPlaylists(Cursor cursor) {
        List<TrackInfo> playlists = new ArrayList<>();
        if (cursor != null) {
            try {
                // On an empty cursor moveToFirst leaves it after the last row, so the loop does
                // not run.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    TrackInfo trackInfo = new TrackInfo();
                    // getColumnIndexOrThrow throws for a missing column; the catch then keeps the
                    // rows read so far.
                    trackInfo.setTrackIndex(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
                    if (GlobalIdMigration.isColumnAdded()) {
                        trackInfo.setLabel(cursor.getString(cursor.getColumnIndexOrThrow("global_id")));
                    }
                    trackInfo.setChannels(cursor.getInt(cursor.getColumnIndexOrThrow("list_id")));
                    trackInfo.setFilePath(cursor.getString(cursor.getColumnIndexOrThrow("list_name")));
                    trackInfo.setRetryCount(cursor.getInt(cursor.getColumnIndexOrThrow("list_source")));
                    trackInfo.setCodec(cursor.getInt(cursor.getColumnIndexOrThrow("source_type")));
                    trackInfo.setBitrate(cursor.getInt(cursor.getColumnIndexOrThrow("list_count")));
                    trackInfo.setArtistName(cursor.getString(cursor.getColumnIndexOrThrow("list_img")));
                    trackInfo.setHash(cursor.getString(cursor.getColumnIndexOrThrow("singer_name")));
                    trackInfo.setSampleRate(cursor.getInt(cursor.getColumnIndexOrThrow("list_type")));
                    trackInfo.setDuration(cursor.getLong(cursor.getColumnIndexOrThrow("user_id")));
                    trackInfo.setSequence(cursor.getInt(cursor.getColumnIndexOrThrow("special_id")));
                    trackInfo.setModifiedTime(cursor.getLong(cursor.getColumnIndexOrThrow("list_user_id")));
                    trackInfo.setStartTime(cursor.getLong(cursor.getColumnIndexOrThrow("lastplaytime")));
                    trackInfo.setPriority(cursor.getInt(cursor.getColumnIndexOrThrow("is_album")));
                    trackInfo.setStatus(cursor.getInt(cursor.getColumnIndexOrThrow("musiclib_id")));
                    playlists.add(trackInfo);
                    cursor.moveToNext();
                }
            } catch (Exception e) {
                DebugLog.logException(e);
            } finally {
                // The cursor is closed here, so callers hand over ownership of it.
                cursor.close();
            }
        }
        return playlists;
    }

    public static int countPlaylists(int type, long userId) {
        ContentResolver resolver = KGCommonApplication.getContext().getContentResolver();
        String where = "is_album=" + type;
        // Only FLAG_ONE narrows the count to the user's rows or non-zero source_type; other types
        // are counted across all users.
        if (type == TrackInfo.FLAG_ONE) {
            where = "is_album=" + type + " and (" + "user_id=" + userId + " or " + "source_type"
					+ "!=0)";
        }
        Cursor cursor = null;
        try {
            cursor = resolver.query(RecentPlaylistTable.recentPlaylistUri, new String[]{"count(*) as count"}, where,
					null, null
			);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // count(*) yields one row with one column.
                    return cursor.getInt(0);
                }
            }
        } catch (Exception e) {
            DebugLog.logThrowable(e);
        } finally {
            CursorUtils.closeQuietly(cursor);
        }
        // Also 0 when the query fails.
        return 0;
    }

    public static int deleteOtherUserPlaylists(long userId, int sourceType) {
        // Deletes rows of other users that are FLAG_ONE with a different source_type, and other
        // users' FLAG_TWO rows. Example: with userId 10 and sourceType 0, a FLAG_ONE row of user
        // 20 with source_type 2 is deleted, and one with source_type 0 stays.
        String where = "user_id!=" + userId + " and " +
                "(" + "(" + "source_type" + "!=" + sourceType + " and is_album=" + TrackInfo.FLAG_ONE + ")" + " or " + "(is_album=" + TrackInfo.FLAG_TWO + " and " + "user_id!=" + userId + ")" + ")";
        try {
            return KGCommonApplication.getContext().getContentResolver().delete(RecentPlaylistTable.recentPlaylistUri, where, null);
        } catch (Exception e) {
            DebugLog.logException(e);
            // -1 marks failure, distinct from 0 rows deleted.
            return -1;
        }
    }

    /**
     * "abc_12" gives "abc"; no underscore, or one only at index 0, gives "", and callers then
     * do not match by prefix. Null input throws.
     */
    public static String stripSuffix(String in) {
        // lastIndexOf takes the last underscore, so "a_b_1" gives "a_b".
        int index = in.lastIndexOf("_");
        if (index > 0) {
            return in.substring(0, index);
        }
        return "";
    }


    public static void refreshPlaylistCovers(List<TrackInfo> localLists, long userId) {
        // Nothing to refresh without lists or a positive user id.
        if (localLists.isEmpty() || userId <= 0) {
            return;
        }
        ArrayList<Integer> serverIdList = new ArrayList<>();

        HashMap<Integer, TrackInfo> trackInfoSparseArray = new HashMap<>();
        for (TrackInfo trackInfo : localLists) {
            // Only rows with list_type 0 recorded under this user; they are keyed by list_id, and
            // a repeated list_id keeps the later row in the map.
            if (trackInfo.getSampleRate() == 0 && trackInfo.getDuration() == userId) {
                serverIdList.add(trackInfo.getChannels());
                trackInfoSparseArray.put(trackInfo.getChannels(), trackInfo);
            }
        }
        // Copies the ids into a long[] for the DAO call.
        long[] serverIds = new long[serverIdList.size()];
        int c = 0;
        for (int id : serverIdList) {
            serverIds[c] = id;
            c++;
        }
        // A null or empty answer leaves every list unchanged.
        ArrayList<Playlist> remoteList = KGPlayListDao.getPlaylistsByIds(serverIds, true);
        ArrayList<TrackInfo> localChangedLists = new ArrayList<>();
        if (remoteList != null && remoteList.size() > 0) {

            //更新本地数据库
            for (Playlist playlist : remoteList) {
                TrackInfo trackInfo = trackInfoSparseArray.get(playlist.getListId());
                if (trackInfo != null) {
                    // Counts as changed when song counts differ or covers differ, with null and
                    // empty covers treated as equal: local "x" against remote "" is a change,
                    // while null against "" is not.
                    if (
                            trackInfo.getBitrate() != playlist.getSongCount()

                                    || (!TextUtils.isEmpty(trackInfo.getArtistName()) && TextUtils.isEmpty(playlist.getUrl(-1)))
                                    || (TextUtils.isEmpty(trackInfo.getArtistName()) && !TextUtils.isEmpty(playlist.getUrl(-1)))
                                    || (!TextUtils.isEmpty(trackInfo.getArtistName()) && !TextUtils.isEmpty(playlist.getUrl(-1)) && !trackInfo.getArtistName().equals(playlist.getUrl(-1))
                                    )
                            ) {
                        // These setters change the caller's own TrackInfo objects, because the map
                        // holds the same references as localLists.
                        trackInfo.setBitrate(playlist.getSongCount());
                        trackInfo.setArtistName(playlist.getUrl(-1));
                        localChangedLists.add(trackInfo);
                    }
                }
            }

        }
        //更新数据库
        if (!localChangedLists.isEmpty()) {
            for (TrackInfo trackInfo : localChangedLists) {
                DebugLog.log("devtwoCover", "更新数据库：" + trackInfo.getFilePath());
                // One update per changed list, matched by list_id with both user columns set to
                // userId.
                updatePlaylistCover(trackInfo.getChannels(), trackInfo.getBitrate(), trackInfo.getArtistName(), userId);
            }
        }

    }
}
