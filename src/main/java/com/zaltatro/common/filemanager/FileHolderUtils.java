package com.zaltatro.common.filemanager;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.framework.database.DatabaseHelperV7;
import com.zaltatro.framework.database.wrapper.DatabaseWrapper;

/** The holders of the files (table file_holder: who keeps each file, such as offline lists and downloads). */
public class FileHolderUtils {
    /** Drops every holder of the files; returns how many holder rows went. */
    public static int removeFiles(long[] fileIds) {
        DatabaseWrapper db = DatabaseHelperV7.getHelper(KGCommonApplication.getContext()).getWritableDatabase();
        int count = 0;
        for (long fileId : fileIds) {
            count += db.delete("file_holder", "fileid = ?", new String[]{String.valueOf(fileId)});
        }
        return count;
    }
}
