package com.zaltatro.common.database;

import android.net.Uri;

import com.zaltatro.common.database.DatabaseContract;

/** Contract of the mv_care_list table of the main database (the videos each user follows), which FileContentProvider serves. */
public class MvCareListContract implements DatabaseContract {
    public static final String TABLE_NAME = "mv_care_list";
    public static final Uri contentUri = Uri.withAppendedPath(Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME),
            "com.zaltatro.common.filemanager.FileContentProvider");
}
