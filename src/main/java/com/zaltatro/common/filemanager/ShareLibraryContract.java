package com.zaltatro.common.filemanager;

import android.net.Uri;

import com.zaltatro.common.database.DatabaseContract;

/** Contract of the sharelibrary table of the main database (the files shared to the library, by path), which FileContentProvider serves. */
public class ShareLibraryContract implements DatabaseContract {
    public static final String TABLE_NAME = "sharelibrary";
    public static final Uri contentUri = Uri.withAppendedPath(Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME),
            "com.zaltatro.common.filemanager.FileContentProvider");
}
