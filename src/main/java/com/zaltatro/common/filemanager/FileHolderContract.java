package com.zaltatro.common.filemanager;

import android.net.Uri;

import com.zaltatro.common.database.DatabaseContract;

/** Contract of the file_holder table of the main database (who keeps each file), which FileContentProvider serves. */
public class FileHolderContract implements DatabaseContract {
    public static final String TABLE_NAME = "file_holder";
    public static final Uri contentUri = Uri.withAppendedPath(Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME),
            "com.zaltatro.common.filemanager.FileContentProvider");
}
