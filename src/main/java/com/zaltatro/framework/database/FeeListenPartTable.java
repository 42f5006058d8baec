package com.zaltatro.framework.database;

import android.net.Uri;

import com.zaltatro.common.database.DatabaseContract;

/** Contract of the fee_listen_part table of the main database (the free-listening parts of paid songs); DatabaseProvider serves it. */
public class FeeListenPartTable implements DatabaseContract {
    public static final String TABLE_NAME = "fee_listen_part";
    /** The base of the row URIs that an insert returns. */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
}
