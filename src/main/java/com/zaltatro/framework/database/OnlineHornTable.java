package com.zaltatro.framework.database;

import android.net.Uri;

import com.zaltatro.common.database.DatabaseContract;

/** Contract of the online_horn table of the main database (the online announcements); DatabaseProvider serves it. */
public class OnlineHornTable implements DatabaseContract {
    public static final String TABLE_NAME = "online_horn";
    /** The base of the row URIs that an insert returns. */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
}
