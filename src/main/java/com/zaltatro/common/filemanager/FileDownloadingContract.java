package com.zaltatro.common.filemanager;

import android.net.Uri;

import com.zaltatro.common.database.DatabaseContract;

/** Contract of the file_downloading table of the main database (the download state of each file), which FileContentProvider serves. */
public class FileDownloadingContract implements DatabaseContract {
    public static final String TABLE_NAME = "file_downloading";
    public static final Uri contentUri = Uri.withAppendedPath(Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME),
            "com.zaltatro.common.filemanager.FileContentProvider");
}
