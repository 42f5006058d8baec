package com.zaltatro.framework.database;

import android.net.Uri;

import com.zaltatro.common.database.DatabaseContract;

/** Contract of the mvinfo table of the main database (the videos of the songs); DatabaseProvider serves it. */
public class MvInfoTable implements DatabaseContract {
    public static final String TABLE_NAME = "mvinfo";
    /** The base of the row URIs that an insert returns. */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
}
