package com.zaltatro.framework.database;

import android.net.Uri;

import com.zaltatro.common.database.DatabaseContract;

/** Contract of the personalrecommend table of the main database (the listening events sent for recommendations); DatabaseProvider serves it. */
public class PersonalRecommendTable implements DatabaseContract {
    public static final String TABLE_NAME = "personalrecommend";
    /** The base of the row URIs that an insert returns. */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
}
