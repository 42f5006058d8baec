package com.zaltatro.common.filemanager;

import android.net.Uri;

import com.zaltatro.common.database.DatabaseContract;

/** Contract of the mvplaycount table (how often each video was played), which FileContentProvider serves. */
public class MvPlayCountContract implements DatabaseContract {
    public static final String TABLE_NAME = "mvplaycount";
    public static final Uri contentUri = Uri.withAppendedPath(Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME),
            "com.zaltatro.common.filemanager.FileContentProvider");
    /** mvhash is unique, so each video has at most one play-count row. */
    public static final String createTableSql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME
            + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,mvhash TEXT COLLATE NOCASE UNIQUE,playcount INTEGER DEFAULT 0);";
}
