package com.zaltatro.framework.database;

import android.net.Uri;

import com.zaltatro.common.database.DatabaseContract;

/** Contract of the kg_singer_user table of the main database (the singers known as users), which FileContentProvider serves. */
public class KgSingerUserContract implements DatabaseContract {
    public static final String TABLE_NAME = "kg_singer_user";
    public static final Uri contentUri = Uri.withAppendedPath(Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME),
            "com.zaltatro.common.filemanager.FileContentProvider");
}
