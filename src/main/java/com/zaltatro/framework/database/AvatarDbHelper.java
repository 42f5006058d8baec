package com.zaltatro.framework.database;

import android.content.ContentValues;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.avatar.helper.AvatarDirHelper;
import com.zaltatro.framework.database.authorid.AuthorDao;
import com.zaltatro.framework.database.authorid.AuthorInfoContract;

import java.io.File;

/** The singers (authors) the avatar service named, kept in author_info, and whether portraits of them are kept. */
public final class AvatarDbHelper {
    private AvatarDbHelper() {
    }

    /** Whether portraits of the singer were kept before: its folder of full-screen pictures holds files. */
    public static boolean hasPortraitRecord(int authorId, String authorName) {
        if (authorId <= 0 || StoragePaths.fsSingerResDir == null) {
            return false;
        }
        File[] files = new File(AvatarDirHelper.getAuthorDir(StoragePaths.fsSingerResDir, authorId)).listFiles();
        if (files == null) {
            return false;
        }
        for (File file : files) {
            if (file.isFile() && file.length() > 0) {
                return true;
            }
        }
        return false;
    }

    /** Keeps the singer's id and name in author_info, once: a singer already kept under the id stays. */
    public static void saveAuthorRecord(int authorId, String authorName) {
        if (authorId <= 0 || authorName == null || authorName.length() == 0) {
            return;
        }
        if (AuthorDao.getAuthorName(authorId) != null) {
            return;
        }
        try {
            ContentValues values = new ContentValues();
            values.put("authorId", authorId);
            values.put("author_name", authorName);
            KGCommonApplication.getContext().getContentResolver().insert(AuthorInfoContract.authorInfoUri, values);
        } catch (Exception e) {
            DebugLog.printException(e);
        }
    }
}
