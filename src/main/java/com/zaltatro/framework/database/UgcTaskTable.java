package com.zaltatro.framework.database;

import android.net.Uri;

import com.zaltatro.common.database.DatabaseContract;

/** Contract of the ugctask table of the main database (the user upload tasks); DatabaseProvider serves it. */
public class UgcTaskTable implements DatabaseContract {
    public static final String TABLE_NAME = "ugctask";
    /** The base of the row URIs that an insert returns. */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
}
