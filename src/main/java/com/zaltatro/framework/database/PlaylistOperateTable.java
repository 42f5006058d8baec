/*
 * Describes the playlist operate table behind the shared content provider: its content URIs, two
 * migrations that add a playlist_operate text column and an audio_type integer column, and checks
 * for whether each column exists in the live table. Each check queries the provider and keeps the
 * answer in a static Boolean, so later calls read no database. The playlist_operate check stores
 * its answer even when the query fails, so a failure reads as false until the process restarts.
 * The audio_type check stores only answers from a non-null cursor and queries again otherwise.
 */
package com.zaltatro.framework.database;

import android.database.Cursor;
import android.net.Uri;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.database.DatabaseContract;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.database.contract.ProviderContract;
import com.zaltatro.framework.database.upgrade.migration.AddColumnMigration;
import com.zaltatro.framework.database.upgrade.migration.TableMigration;

public class PlaylistOperateTable implements DatabaseContract, ProviderContract.ProviderColumns {
    public static final String className = DatabaseProvider.class.getName();
    /**
     * Base URI for the table; playlistOperateUri adds the provider's class name as one more path
     * segment, and every query here goes through that longer URI.
     */
    public static final Uri contentUri = Uri.parse("content://" + AUTHORITY + "/" + "kugou_playlist_operate");
    public static final Uri playlistOperateUri = Uri.withAppendedPath(contentUri, className);
    /**
     * Same class-name segment, added to the shared BASE_URI instead of the table URI.
     */
    public static final Uri playlistOperateTagUri = Uri.withAppendedPath(BASE_URI, className);

    /**
     * null means not yet checked; queryPlaylistOperateColumn sets it once and nothing here clears
     * it.
     */
    private static Boolean hasPlaylistOperateColumn = null;

    /**
     * Migration keyed by a fixed identifier string and the given schema version; it names the
     * table and column along with the ALTER statement that adds a TEXT column.
     */
    public static final TableMigration getPlaylistOperateMigration(int version) {
        return new AddColumnMigration("a58f63fa-2614-11ea-9765-f01898251ec1",version,"kugou_playlist_operate","playlist_operate",
                "ALTER TABLE kugou_playlist_operate ADD COLUMN playlist_operate TEXT ");
    }

    public static boolean queryPlaylistOperateColumn(){
        if (hasPlaylistOperateColumn == null) {
            Cursor cursor = null;
            boolean hasColumn = false;
            try {
                cursor = KGCommonApplication.getContext().getContentResolver().query(playlistOperateUri, null, null, null, null);
                // getColumnIndex returns -1 for an absent column, so any index of 0 or above
                // counts as present; a null cursor counts as absent.
                hasColumn = cursor!=null && cursor.getColumnIndex("playlist_operate") > -1 ;
            } catch (Exception e) {
                DebugLog.logException(e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                if(DebugLog.isDebugEnabled){
                    DebugLog.debug("devone_sql","playlistop is over 111");
                }
            }
            // Also runs after the catch, so an exception caches false.
            hasPlaylistOperateColumn = hasColumn;
        }
        if(DebugLog.isDebugEnabled){
            DebugLog.debug("devone_sql","playlistop is over 222");
        }
        return hasPlaylistOperateColumn;
    }

    /**
     * Adds audio_type with default -1, so rows that existed before the upgrade read -1.
     */
    public static final TableMigration getAudioTypeMigration(int version) {
        return new AddColumnMigration("457646ec-5ae0-11ea-aebb-b20e6e8f1fd0",version,"kugou_playlist_operate","audio_type",
                "ALTER TABLE kugou_playlist_operate ADD COLUMN audio_type INTEGER DEFAULT -1 ");
    }

    /**
     * Three states: null for unknown or for a failed last query, then true or false.
     */
    private static Boolean audioTypeColumnCache = null;

    public static boolean hasAudioTypeColumn() {
        if (audioTypeColumnCache == null) {
            queryAudioTypeColumn();
        }
        // queryAudioTypeColumn leaves the cache null when the query throws or returns no cursor;
        // report false then and query again on the next call.
        if (audioTypeColumnCache == null) {
            return false;
        }
        return audioTypeColumnCache;
    }

    public static void queryAudioTypeColumn() {
        Cursor cursor = null;
        try {
            // an empty result is enough, only the column layout is read
            cursor = KGCommonApplication.getContext().getContentResolver().query(playlistOperateUri, null, null, null, "_id limit 0");
            if (cursor != null) {
                audioTypeColumnCache = cursor.getColumnIndex("audio_type") > 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
