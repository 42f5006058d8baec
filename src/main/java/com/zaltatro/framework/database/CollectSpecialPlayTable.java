package com.zaltatro.framework.database;

import android.net.Uri;

import com.zaltatro.common.database.DatabaseContract;

/** Contract of the collect_special_play table of the main database (the plays of collected playlists); DatabaseProvider serves it. */
public class CollectSpecialPlayTable implements DatabaseContract {
    public static final String TABLE_NAME = "collect_special_play";
    /** The base of the row URIs that an insert returns. */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
}
