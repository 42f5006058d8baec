package com.zaltatro.framework.database;

import android.net.Uri;

import com.zaltatro.common.database.DatabaseContract;

/** Contract of the splash_show_log table of the main database (the splash screens shown); DatabaseProvider serves it. */
public class SplashShowLogTable implements DatabaseContract {
    public static final String TABLE_NAME = "splash_show_log";
    /** The base of the row URIs that an insert returns. */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
}
