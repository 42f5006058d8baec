package com.zaltatro.framework.database.program2;

import android.net.Uri;

import com.zaltatro.common.database.DatabaseContract;

/** Contract of the program_chapter_info table of the main database (the chapter order of the long-audio songs); DatabaseProvider serves it. */
public class ProgramChapterInfoTable implements DatabaseContract {
    public static final String TABLE_NAME = "program_chapter_info";
    /** The base of the row URIs that an insert returns. */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
}
