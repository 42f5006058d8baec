package com.zaltatro.framework.database;

import android.net.Uri;

import com.zaltatro.common.database.DatabaseContract;

/** Contract of the short_video_rec_statis table of the main database (the short-video recommendation events); DatabaseProvider serves it. */
public class ShortVideoRecStatisTable implements DatabaseContract {
    public static final String TABLE_NAME = "short_video_rec_statis";
    /** The base of the row URIs that an insert returns. */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
    /** The raw-SELECT form (the main database's provider): the query's selection is a whole SELECT. */
    public static final Uri tertiaryUri = tertiaryBaseUri;
}
