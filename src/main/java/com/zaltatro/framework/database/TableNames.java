package com.zaltatro.framework.database;

import android.net.Uri;

import com.zaltatro.common.database.DatabaseContract;

/**
 * The song table of the main database and the column that keys its rows: a song is found by its
 * standard hash (hashValue), which m4a_hash, hash_320 and sq_hash stand beside.
 */
public class TableNames implements DatabaseContract {

    private static final String SONG_TABLE = "kugou_songs";
    private static final String HASH_COLUMN = "hashValue";
    /** The base of the row URIs that an insert into the song table returns. */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + SONG_TABLE);

    /** The hash column by the name that the song contracts give it (ProviderContract.Songs.getDatabaseName). */
    public static String getName() {
        return HASH_COLUMN;
    }

    public static String getHashColumn() {
        return HASH_COLUMN;
    }

    public static String getHashColumnName() {
        return HASH_COLUMN;
    }

    /** The column that identifies the same song across the v6 and v7 files. */
    public static String keyColumn() {
        return HASH_COLUMN;
    }
}
