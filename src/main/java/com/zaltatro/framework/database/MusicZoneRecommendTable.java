package com.zaltatro.framework.database;

import android.net.Uri;

import com.zaltatro.common.database.DatabaseContract;

/** Contract of the musiczone_recommend table of the main database (the recommended music-zone posts); DatabaseProvider serves it. */
public class MusicZoneRecommendTable implements DatabaseContract {
    public static final String TABLE_NAME = "musiczone_recommend";
    /** The base of the row URIs that an insert returns. */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
}
