package com.zaltatro.framework.database;

import android.net.Uri;

import com.zaltatro.common.database.DatabaseContract;

/** Contract of the listencache table of the main database (the songs kept in the listening cache); DatabaseProvider serves it. */
public class ListenCacheTable implements DatabaseContract {
    public static final String TABLE_NAME = "listencache";
    /** The base of the row URIs that an insert returns. */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
}
