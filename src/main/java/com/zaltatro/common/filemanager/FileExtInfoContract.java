package com.zaltatro.common.filemanager;

import android.net.Uri;

import com.zaltatro.common.database.DatabaseContract;

/** Contract of the file_exteninfo table of the main database (extra information about each file), which FileContentProvider serves. */
public class FileExtInfoContract implements DatabaseContract {
    public static final String TABLE_NAME = "file_exteninfo";
    public static final Uri contentUri = Uri.withAppendedPath(Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME),
            "com.zaltatro.common.filemanager.FileContentProvider");
}
