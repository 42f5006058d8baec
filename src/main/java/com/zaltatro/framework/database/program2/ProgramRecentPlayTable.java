package com.zaltatro.framework.database.program2;

import android.net.Uri;

import com.zaltatro.common.database.DatabaseContract;

/** Contract of the program_recentplay table of the main database (the long-audio programs played lately); DatabaseProvider serves it. */
public class ProgramRecentPlayTable implements DatabaseContract {
    public static final String TABLE_NAME = "program_recentplay";
    /** The base of the row URIs that an insert returns. */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
}
