package com.zaltatro.framework.database.authorid;

import android.database.Cursor;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DebugLog;

/**
 * Reads the singers' names and ids kept in the author_info table (authorId, author_name).
 */
public class AuthorDao {

    /** The kept name of the singer with the id, or null when none is kept. */
    public static String getAuthorName(int authorId) {
        Cursor cursor = null;
        try {
            cursor = KGCommonApplication.getContext().getContentResolver().query(AuthorInfoContract.authorInfoUri,
                    new String[]{"author_name"}, "authorId = ?", new String[]{String.valueOf(authorId)}, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            DebugLog.printException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /** The kept id of the singer with the name, or -1 when none is kept. */
    public static int getAuthorId(String authorName) {
        if (authorName == null || authorName.length() == 0) {
            return -1;
        }
        Cursor cursor = null;
        try {
            cursor = KGCommonApplication.getContext().getContentResolver().query(AuthorInfoContract.authorInfoUri,
                    new String[]{"authorId"}, "author_name = ?", new String[]{authorName}, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
        } catch (Exception e) {
            DebugLog.printException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return -1;
    }
}
