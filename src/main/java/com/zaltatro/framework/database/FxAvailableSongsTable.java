package com.zaltatro.framework.database;

import android.net.Uri;

import com.zaltatro.common.database.DatabaseContract;

/** Contract of the fxavailablesongs table of the main database (the songs available to the live rooms); DatabaseProvider serves it. */
public class FxAvailableSongsTable implements DatabaseContract {
    public static final String TABLE_NAME = "fxavailablesongs";
    /** The base of the row URIs that an insert returns. */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
}
