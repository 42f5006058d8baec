/*
 * Stores and looks up the author ids tied to a song, keyed by hash, file name and mix song id,
 * through the content resolver at authorIdTypeUri. Ids are kept in one text column joined by '#'
 * in joinIds and parsed back by splitIds. Each write path first calls queryAuthorIds, which reads
 * and may also patch a matched row that lacks a hash or mix song id. It then either inserts a row
 * through saveAuthorInfo or rewrites the id list through doUpdate, and AuthorInfo carries the
 * insert values with empty strings for absent names or hashes.
 */
package com.zaltatro.framework.database.authorid;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.AppUtils;
import com.zaltatro.common.utils.CursorUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AuthorIdHelper {
    /**
     * Returns false without touching the database when there are no ids or when neither a file
     * name nor a hash is set. If a matching row already has ids, it returns true and never changes
     * that row's ids.
     */
    public static boolean saveAuthorInfo(AuthorInfo authorInfo) {
        if (!hasIds(authorInfo.authorIds) || (TextUtils.isEmpty(authorInfo.file_name) && TextUtils.isEmpty(authorInfo.hash))) {
            return false;
        }
        if (hasIds(queryAuthorIds(authorInfo.file_name, authorInfo.hash, authorInfo.mixSongId))) {
            return true;
        }
        if (DebugLog.isDebug) {
            DebugLog.debug("tvk_log", "insertAuthorInfo");
        }
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("hash", authorInfo.hash);
            contentValues.put("fileName", authorInfo.file_name);
            contentValues.put("authorId", joinIds(authorInfo.authorIds));
            contentValues.put("modified_time", Long.valueOf(System.currentTimeMillis()));
            // mixsongid is written only for positive ids, so the column is left unset otherwise.
            if (authorInfo.mixSongId > 0) {
                contentValues.put("mixsongid", Long.valueOf(authorInfo.mixSongId));
            }
            KGCommonApplication.getContext().getContentResolver().insert(AuthorIdContract.authorIdTypeUri, contentValues);
            return true;
        } catch (Exception e) {
            DebugLog.printException(e);
            return false;
        }
    }

    /**
     * Replaces one author id, i, with i2 in the stored list: with stored "5#7", i = 7 and i2 = 9,
     * the row becomes "5#9". An empty hash or an i2 of zero returns false. If no row is found or i
     * is zero, a new row holding only i2 is saved instead, and saveAuthorInfo skips that save when
     * a row with ids already exists.
     */
    public static boolean updateAuthorId(String hash, int i, int i2, String str, long mixSongId) {
        if (TextUtils.isEmpty(hash) || i2 == 0) {
            return false;
        }
        List<Integer> queryAuthorIds = queryAuthorIds(str, hash, mixSongId);
        if (DebugLog.isDebug) {
            DebugLog.debug("tvk_log", "updateOneAuthorIdByHash");
        }
        if (queryAuthorIds != null && i != 0) {
            // Only the first occurrence of i is replaced. When i is absent, the list is written
            // back unchanged, and success depends only on a row matching the hash and file name.
            for (int i3 = 0; i3 < queryAuthorIds.size(); i3++) {
                if (queryAuthorIds.get(i3) == i) {
                    queryAuthorIds.set(i3, i2);
                    break;
                }
            }
            if (doUpdate(queryAuthorIds, hash, str, mixSongId) > 0) {
                return true;
            }
            return false;
        } else {
            List<Integer> list = new ArrayList<>(1);
            list.add(Integer.valueOf(i2));
            return saveAuthorInfo(AuthorInfo.create(list, str, hash, mixSongId));
        }
    }

    /**
     * Replaces the whole id list: it inserts when no ids are stored and rewrites when the stored
     * list differs. It returns false when the list is null or empty, when it equals what is
     * stored, or when an exception is caught. Example: stored [3, 4] with new [3, 4] gives false
     * and no write; new [3, 5] writes "3#5".
     */
    public static boolean updateAuthorIds(List<Integer> list, String hash, String str, long mixSongId) {
        AppUtils.checkList(list);
        if (DebugLog.isDebug) {
            DebugLog.debug("tvk_log", "updateAuthorIdByHash");
        }
        try {
            if (hasIds(list)) {
                List<Integer> queryAuthorIds = queryAuthorIds(str, hash, mixSongId);
                if (!hasIds(queryAuthorIds)) {
                    if (saveAuthorInfo(AuthorInfo.create(list, str, hash, mixSongId))) {
                        return true;
                    } else {
                        return false;
                    }
                } else if (!list.equals(queryAuthorIds)) {
                    if (doUpdate(list, hash, str, mixSongId) > 0) {
                        return true;
                    } else {
                        return false;
                    }
                }
            }
        } catch (Exception e) {
            DebugLog.printException(e);
        }
        return false;
    }

    /**
     * Rewrites authorId on rows whose hash and fileName both equal the arguments. mixsongid is
     * written but not matched, so a row found only by mix song id is not updated. Returns the
     * updated row count, or -1 after an exception, and callers treat only a positive count as
     * success.
     */
    private static int doUpdate(List<Integer> list, String hash, String str, long mixSongId) {
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("authorId", joinIds(list));
            if (mixSongId > 0) {
                contentValues.put("mixsongid", Long.valueOf(mixSongId));
            }
            StringBuilder sb = new StringBuilder();
            sb.append("hash");
            sb.append(" = ?");
            sb.append(" AND ");
            sb.append("fileName");
            sb.append(" = ?");
            // String.valueOf turns a null hash into the text "null"; a missing file name is matched as empty.
            int update = KGCommonApplication.getContext().getContentResolver().update(AuthorIdContract.authorIdTypeUri, contentValues, sb.toString(), new String[]{String.valueOf(hash), TextUtils.isEmpty(str) ? "" : str});
            DebugLog.debug("tvk_log", "doUpdate --> success " + update + " " + sb.toString());
            return update;
        } catch (Exception e) {
            DebugLog.printException(e);
            return -1;
        }
    }

    /**
     * A null list and an empty list both count as having no ids.
     */
    private static boolean hasIds(List<Integer> list) {
        return list != null && list.size() > 0;
    }

    /**
     * Example: [12, 34, 5] becomes "12#34#5"; one id gives no separator, and an empty list gives
     * "".
     */
    private static String joinIds(List<Integer> list) {
        StringBuilder sb = new StringBuilder();
        int size = list.size();
        for (int i = 0; i < size; i++) {
            sb.append(list.get(i));
            if (i < size - 1) {
                sb.append("#");
            }
        }
        return sb.toString();
    }

    /**
     * An empty or null string gives null. Parsing stops at the first token that is not an int and
     * keeps what came before, so "12#x#5" gives [12] and "x#5" gives an empty list.
     */
    public static List<Integer> splitIds(String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        List<Integer> arrayList = new ArrayList<>(1);
        try {
            for (String parseInt : str.split("#")) {
                arrayList.add(Integer.valueOf(Integer.parseInt(parseInt)));
            }
        } catch (NumberFormatException e) {
            DebugLog.printException(e);
        }
        return arrayList;
    }

    /**
     * When only a hash is given, an empty file name is matched; when only a file name is given,
     * the text "null" stands in for the hash. Returns null when both are empty.
     */
    public static List<Integer> queryAuthorIds(String str, String hash, long mixSongId) {
        String str2;
        String str3;
        // Stand-in id when no mix song id is known
        if (mixSongId <= 0) {
            mixSongId = -1970170741;
        }
        if (!TextUtils.isEmpty(str) && !TextUtils.isEmpty(hash)) {
            str2 = str;
            str3 = hash;
        } else if (TextUtils.isEmpty(str) || !TextUtils.isEmpty(hash)) {
            str2 = "";
            if (TextUtils.isEmpty(hash)) {
                return null;
            }
            str3 = hash;
        } else {
            str2 = str;
            str3 = "null";
        }
        Cursor cursor = null;
        try {
            DebugLog.debug("tvk_log", "getAuthorId " + str2 + " | " + str3 + " --  " + mixSongId);
            // A row qualifies by the mix song id alone or by the exact file name and hash pair.
            // Rows come back sorted by hash ascending, and the first accepted row decides the
            // result.
            cursor = KGCommonApplication.getContext().getContentResolver().query(AuthorIdContract.authorIdTypeUri, new String[]{"_id", "authorId", "hash", "fileName", "mixsongid"}, "mixsongid =? OR (fileName =? AND hash =?) ", new String[]{String.valueOf(mixSongId), str2, str3}, "hash ASC");
            if (cursor != null) {
                // On an empty cursor, moveToFirst leaves it after the last row, so the loop does
                // not run and null is returned.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    String string = cursor.getString(cursor.getColumnIndexOrThrow("hash"));
                    String string2 = cursor.getString(cursor.getColumnIndexOrThrow("fileName"));
                    DebugLog.debug("tvk_log", "getAuthorId match " + str2 + " | " + string2 + " --  " + str3 + " | " + string);
                    // A row is skipped only when its hash and its file name are both non-empty and
                    // both differ from the query's. This drops rows that matched by mix song id
                    // but carry another hash and name.
                    if (!TextUtils.isEmpty(string) && !TextUtils.equals(string, str3) && !TextUtils.isEmpty(string2) && !TextUtils.equals(string2, str2)) {
                        cursor.moveToNext();
                    } else {
                        String string3 = cursor.getString(cursor.getColumnIndexOrThrow("authorId"));
                        long j = cursor.getLong(cursor.getColumnIndexOrThrow("mixsongid"));
                        // Fill in a missing hash or mix song id on the matching row
                        if (!TextUtils.isEmpty(str2) && !"null".equals(str3) && ("null".equals(string) || TextUtils.isEmpty(string) || (j <= 0 && mixSongId > 0))) {
                            // The patch is applied only when the stored file name equals the
                            // query's, and, by the check above, only when the query has both a
                            // file name and a real hash.
                            if (TextUtils.equals(str2, string2)) {
                                int i = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                                ContentValues contentValues = new ContentValues();
                                if ("null".equals(string) || TextUtils.isEmpty(string)) {
                                    contentValues.put("hash", str3);
                                    DebugLog.info("tvk_log", "getAuthorId put HASH > " + str3);
                                }
                                if (j <= 0 && mixSongId > 0) {
                                    contentValues.put("mixsongid", Long.valueOf(mixSongId));
                                    DebugLog.info("tvk_log", "getAuthorId put MIX_SONG_ID > " + mixSongId);
                                }
                                KGCommonApplication.getContext().getContentResolver().update(AuthorIdContract.authorIdTypeUri, contentValues, "_id = ?", new String[]{String.valueOf(i)});
                            }
                        }
                        DebugLog.debug("tvk_log", "getAuthorId return " + string3);
                        // Returns the first accepted row's ids without looking further, even when
                        // its authorId is empty and splitIds yields null.
                        return splitIds(string3);
                    }
                }
            }
        } catch (Exception e) {
            DebugLog.printException(e);
        } finally {
            // The finally block closes the cursor on every exit, including the early return above.
            CursorUtils.close(cursor);
        }
        DebugLog.info("tvk_log", "getAuthorId return null [ " + str2 + " |  --  " + str3);
        return null;
    }

    /**
     * Uses the same key rules as queryAuthorIds but never writes to the database. It accepts a row
     * when its hash is empty or equal to the query's, or when its file name is empty or equal.
     * Accepted rows whose authorId is blank are passed over instead of returned.
     */
    public static List<Integer> queryAuthorIdsByFile(String str, String str2, long j) {
        String str3;
        String str4;
        if (j <= 0) {
            j = -1970170741;
        }
        Cursor cursor = null;
        if (!TextUtils.isEmpty(str) && !TextUtils.isEmpty(str2)) {
            str4 = str;
            str3 = str2;
        } else if (TextUtils.isEmpty(str) || !TextUtils.isEmpty(str2)) {
            str4 = "";
            if (TextUtils.isEmpty(str2)) {
                return null;
            }
            str3 = str2;
        } else {
            str4 = str;
            str3 = "null";
        }
        try {
            cursor = KGCommonApplication.getContext().getContentResolver().query(AuthorIdContract.authorIdTypeUri, new String[]{"_id", "authorId", "hash", "fileName", "mixsongid"}, "mixsongid =? OR (fileName =? AND hash =?) ", new String[]{String.valueOf(j), str4, str3}, "hash ASC");
            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    String string = cursor.getString(cursor.getColumnIndexOrThrow("hash"));
                    String string2 = cursor.getString(cursor.getColumnIndexOrThrow("fileName"));
                    DebugLog.debug("rendall", "getAuthorId match " + str4 + " | " + string2 + " --  " + str3 + " | " + string);
                    if (TextUtils.isEmpty(string) || TextUtils.equals(string, str3)
                            || TextUtils.isEmpty(string2) || TextUtils.equals(string2, str4)) {
                        String string3 = cursor.getString(cursor.getColumnIndexOrThrow("authorId"));
                        DebugLog.debug("rendall", "getAuthorId return " + string3);
                        if (!StringUtils.isBlank(string3)) {
                            return splitIds(string3);
                        }
                    }
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            DebugLog.printException(e);
        } finally {
            CursorUtils.close(cursor);
        }
        DebugLog.info("rendall", "getAuthorId return null [ " + str4 + " |  --  " + str3);
        return null;
    }

    public static final class AuthorInfo implements Serializable {
        public List<Integer> authorIds;
        public String file_name;
        public String hash;
        public long mixSongId;

        /**
         * A null or empty file name or hash becomes "", so a saved row stores an empty string in
         * those columns. The id list is kept by reference.
         */
        public static AuthorInfo create(List<Integer> list, String fileName, String hash, long mixSongId) {
            AuthorInfo authorInfo = new AuthorInfo();
            authorInfo.file_name = TextUtils.isEmpty(fileName) ? "" : fileName;
            authorInfo.hash = TextUtils.isEmpty(hash) ? "" : hash;
            authorInfo.authorIds = list;
            authorInfo.mixSongId = mixSongId;
            return authorInfo;
        }
    }
}
