package com.zaltatro.framework.database;

import android.net.Uri;

import com.zaltatro.common.database.DatabaseContract;

/** Contract of the valid_local_recentplay table of the main database (the local songs played lately); DatabaseProvider serves it. */
public class ValidLocalRecentPlayTable implements DatabaseContract {
    public static final String TABLE_NAME = "valid_local_recentplay";
    /** The base of the row URIs that an insert returns. */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
}
