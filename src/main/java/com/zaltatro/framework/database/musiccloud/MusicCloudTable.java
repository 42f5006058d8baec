/*
 * Publishes the content URIs for the music_cloud table and builds the migrations that add its
 * later columns to an existing table. Each factory returns a VersionedMigration built from a fixed
 * id string and the caller's version. In upgrade, each one checks the table with
 * ColumnUtils.hasColumn before every ALTER TABLE, so running it on a table that already has the
 * column changes nothing. The URI constants are static values built from the contract's authority
 * and the provider class name, and they hold no other state.
 */
package com.zaltatro.framework.database.musiccloud;

import android.content.Context;
import android.net.Uri;
import android.provider.BaseColumns;

import com.zaltatro.common.database.DatabaseContract;
import com.zaltatro.framework.database.DatabaseProvider;
import com.zaltatro.framework.database.upgrade.ColumnUtils;
import com.zaltatro.framework.database.upgrade.migration.TableMigration;
import com.zaltatro.framework.database.upgrade.migration.VersionedMigration;
import com.zaltatro.framework.database.wrapper.DatabaseWrapper;

public class MusicCloudTable implements BaseColumns, DatabaseContract {
    public static final String providerName = DatabaseProvider.class.getName();
    public static final Uri musicCloudUri = Uri.parse("content://" + authority + "/music_cloud");
    /** The table's URI, under which the DAO reads and writes it (the contract's own is the provider's root). */
    public static final Uri CONTENT_URI = musicCloudUri;
    public static final Uri musicCloudPathUri = Uri.withAppendedPath(musicCloudUri, providerName);
    public static final Uri musicCloudAltUri = Uri.withAppendedPath(DatabaseContract.altBaseUri, providerName);

    public static TableMigration migrationAddExtParams(int version) {
        return new VersionedMigration("17f2eb4c-aedc-11ea-9b3c-acde48001122", version) {
            @Override
            public void upgrade(Context context, DatabaseWrapper database) {
                // SQLite rejects ADD COLUMN for a name already in the table, so this check lets
                // the migration run against a table created with or without ext_params.
                if (!ColumnUtils.hasColumn(database, "music_cloud", "ext_params")) {
                    database.execSQL("ALTER TABLE music_cloud ADD COLUMN ext_params TEXT ");
                }
            }
        };
    }

    public static TableMigration migrationAddUploadColumns(int version) {
        return new VersionedMigration("0ba91600-049c-11e8-b16b-3417ebc48a57", version) {
            @Override
            public void upgrade(Context context, DatabaseWrapper database) {
                // Each of the three columns is checked on its own, so a table that already has
                // some of them only gets the missing ones. For example, with uploaded_length
                // present, only upload_id and upload_host are added.
                if (!ColumnUtils.hasColumn(database, "music_cloud", "uploaded_length")) {
                    // DEFAULT 0 gives rows that existed before the ALTER a value of 0 instead of
                    // NULL for uploaded_length and upload_id. upload_host has no default, so it
                    // reads NULL on those rows.
                    database.execSQL("ALTER TABLE music_cloud ADD COLUMN uploaded_length INTEGER DEFAULT 0 ");
                }
                if (!ColumnUtils.hasColumn(database, "music_cloud", "upload_id")) {
                    database.execSQL("ALTER TABLE music_cloud ADD COLUMN upload_id INTEGER DEFAULT 0 ");
                }
                if (!ColumnUtils.hasColumn(database, "music_cloud", "upload_host")) {
                    database.execSQL("ALTER TABLE music_cloud ADD COLUMN upload_host TEXT ");
                }
            }
        };
    }

    public static TableMigration migrationAddIsPause(int version) {
        return new VersionedMigration("6bf05d7d-21dc-11e8-84cf-784f43a2fb88", version) {
            @Override
            public void upgrade(Context context, DatabaseWrapper database) {
                // Existing rows read 0 for is_pause once the column is added, because of its
                // DEFAULT 0.
                if (!ColumnUtils.hasColumn(database, "music_cloud", "is_pause")) {
                    database.execSQL("ALTER TABLE music_cloud ADD COLUMN is_pause INTEGER DEFAULT 0 ");
                }
            }
        };
    }

    public static TableMigration migrationAddLocalFileHash(int version) {
        return new VersionedMigration("195858c0-63b9-11e8-97df-3417ebc48a57", version) {
            @Override
            public void upgrade(Context context, DatabaseWrapper database) {
                if (!ColumnUtils.hasColumn(database, "music_cloud", "local_file_hash")) {
                    database.execSQL("ALTER TABLE music_cloud ADD COLUMN local_file_hash TEXT ");
                }
            }
        };
    }

    public static TableMigration migrationAddFileName(int version) {
        return new VersionedMigration("d5ee3bd4-7459-11e8-9ed4-784f43a2fb88", version) {
            @Override
            public void upgrade(Context context, DatabaseWrapper database) {
                if (!ColumnUtils.hasColumn(database, "music_cloud", "file_name")) {
                    database.execSQL("ALTER TABLE music_cloud ADD COLUMN file_name TEXT ");
                }
            }
        };
    }

    public static TableMigration migrationAddNewMixId(int version) {
        return new VersionedMigration("49ce4770-1959-11e9-ba3a-e0d55e1fcc3b", version) {
            @Override
            public void upgrade(Context context, DatabaseWrapper database) {
                // As with the other INTEGER columns here, new_mix_id reads 0 on rows that existed
                // before the ALTER, and the check keeps a repeated run from failing on the
                // duplicate column.
                if (!ColumnUtils.hasColumn(database, "music_cloud", "new_mix_id")) {
                    database.execSQL("ALTER TABLE music_cloud ADD COLUMN new_mix_id INTEGER DEFAULT 0 ");
                }
            }
        };
    }
}
