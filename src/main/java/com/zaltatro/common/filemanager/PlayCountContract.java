package com.zaltatro.common.filemanager;

import android.net.Uri;

import com.zaltatro.common.database.DatabaseContract;

/** Contract of the playcount table of the main database (how often each file was played), which FileContentProvider serves. */
public class PlayCountContract implements DatabaseContract {
    public static final String TABLE_NAME = "playcount";
    public static final Uri contentUri = Uri.withAppendedPath(Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME),
            "com.zaltatro.common.filemanager.FileContentProvider");
}
