package com.zaltatro.common.filemanager;

import android.net.Uri;

import com.zaltatro.common.database.DatabaseContract;

/** Contract of the third_songs table of the main database (the songs whose hash a third party changed), which FileContentProvider serves. */
public class ThirdSongsContract implements DatabaseContract {
    public static final String TABLE_NAME = "third_songs";
    public static final Uri contentUri = Uri.withAppendedPath(Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME),
            "com.zaltatro.common.filemanager.FileContentProvider");
}
