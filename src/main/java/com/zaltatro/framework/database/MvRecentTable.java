package com.zaltatro.framework.database;

import android.net.Uri;

import com.zaltatro.common.database.DatabaseContract;

/** Contract of the mv_recent table of the main database (the videos watched lately); DatabaseProvider serves it. */
public class MvRecentTable implements DatabaseContract {
    public static final String TABLE_NAME = "mv_recent";
    /** The base of the row URIs that an insert returns. */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
}
