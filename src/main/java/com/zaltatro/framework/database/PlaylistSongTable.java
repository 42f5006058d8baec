package com.zaltatro.framework.database;

import android.content.Context;
import android.net.Uri;

import com.zaltatro.common.database.DatabaseContract;
import com.zaltatro.framework.database.upgrade.ColumnUtils;
import com.zaltatro.framework.database.upgrade.migration.AddColumnMigration;
import com.zaltatro.framework.database.upgrade.migration.TableMigration;
import com.zaltatro.framework.database.upgrade.migration.VersionedMigration;
import com.zaltatro.framework.database.contract.ProviderContract;
import com.zaltatro.framework.database.wrapper.DatabaseWrapper;

public class PlaylistSongTable implements DatabaseContract, ProviderContract.ProviderColumns {
    public static final String className = DatabaseProvider.class.getName();
    public static final Uri contentUri = Uri.parse("content://" + AUTHORITY + "/" + "playlistsong");
    public static final Uri playlistSongUri = Uri.withAppendedPath(contentUri, className);
    public static final Uri playlistSongTagUri = Uri.withAppendedPath(BASE_URI, className);
    /**
     * Same object as contentUri, under a constant-style name.
     */
    public static final Uri CONTENT_URI = contentUri;

    public static TableMigration getMusicCloudMigration(int version) {
        // Unlike the AddColumnMigration ones, this migration checks the live schema itself before
        // altering it.
        return new VersionedMigration("1f8fb280-db4d-11e7-b8f7-26000c19c401", version) {
            @Override
            public void onUpgrade(Context context, DatabaseWrapper database) {
                // SQLite rejects ADD COLUMN for a column that already exists, so this check keeps
                // a rerun of the upgrade from failing.
                if (!ColumnUtils.hasColumn(database, "playlistsong", "is_music_cloud")) {
                    database.execSQL("ALTER TABLE playlistsong ADD COLUMN is_music_cloud INTEGER DEFAULT 0 ");
                }
            }
        };
    }

    /**
     * Default -1 fills audio_type in every row that existed before the upgrade.
     */
    private static String audioTypeSql= "ALTER TABLE playlistsong ADD COLUMN audio_type INTEGER DEFAULT -1";
    public static final TableMigration getAudioTypeMigration(int version) {
        return new AddColumnMigration("4d76facf-7f91-11ea-bf62-e0d55e1f52d0",version,"playlistsong","audio_type",
                audioTypeSql);
    }

    /** copyright_status: 1 once the copyright check found the row a copy of a song already in its list; 0 before. */
    public static final String copyrightStatusSql = "ALTER TABLE playlistsong ADD COLUMN copyright_status INTEGER DEFAULT 0";
    /**
     * Reuses the statement above; the table and column names given here must match the ones inside
     * it.
     */
    public static final TableMigration getCopyrightStatusMigration(int version) {
        return new AddColumnMigration("3a4df966-f8b8-11f1-b88e-02fc00000001", version, "playlistsong", "copyright_status",
                copyrightStatusSql);
    }
}
