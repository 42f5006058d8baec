package com.zaltatro.framework.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DebugLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the searchhistory table (see SearchHistoryTable) through the app's provider.
 * Keywords come back newest first.
 */
public class SearchHistoryDb {

    private static ContentResolver resolver() {
        return KGCommonApplication.getContext().getContentResolver();
    }

    public static List<String> queryAll() {
        List<String> keywords = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = resolver().query(SearchHistoryTable.BASE_URI, new String[]{"keyword"}, null, null, "_id DESC");
            while (cursor != null && cursor.moveToNext()) {
                String keyword = cursor.getString(0);
                if (keyword != null && !keywords.contains(keyword)) {
                    keywords.add(keyword);
                }
            }
        } catch (Exception e) {
            DebugLog.logError(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return keywords;
    }

    /** Stores the keyword as the newest entry, dropping an older copy of it. */
    public static void insert(String keyword) {
        try {
            deleteHistory(keyword);
            ContentValues values = new ContentValues();
            values.put("keyword", keyword);
            resolver().insert(SearchHistoryTable.BASE_URI, values);
        } catch (Exception e) {
            DebugLog.logError(e);
        }
    }

    /** Stores the keywords given newest first, so the first one ends up newest. */
    public static void insertAll(String[] keywords) {
        if (keywords == null) {
            return;
        }
        for (int i = keywords.length - 1; i >= 0; i--) {
            if (keywords[i] != null) {
                insert(keywords[i]);
            }
        }
    }

    public static void deleteHistory(String keyword) {
        try {
            resolver().delete(SearchHistoryTable.BASE_URI, "keyword = ?", new String[]{keyword});
        } catch (Exception e) {
            DebugLog.logError(e);
        }
    }

    /** Deletes each of the keywords; runs on the caller's thread. */
    public static void delete(String[] keywords) {
        if (keywords == null) {
            return;
        }
        for (String keyword : keywords) {
            if (keyword != null) {
                deleteHistory(keyword);
            }
        }
    }

    public static void clearAll() {
        try {
            resolver().delete(SearchHistoryTable.BASE_URI, null, null);
        } catch (Exception e) {
            DebugLog.logError(e);
        }
    }
}
