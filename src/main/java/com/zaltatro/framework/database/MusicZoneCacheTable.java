package com.zaltatro.framework.database;

import android.net.Uri;

import com.zaltatro.common.database.DatabaseContract;

/** Contract of the music_zone_cache table of the main database (the cached music-zone counts); DatabaseProvider serves it. */
public class MusicZoneCacheTable implements DatabaseContract {
    public static final String TABLE_NAME = "music_zone_cache";
    /** The base of the row URIs that an insert returns. */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
}
