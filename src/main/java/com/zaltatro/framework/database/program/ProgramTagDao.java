/*
 * Remembers which secondary tag was chosen for each radio album, in program_tags_info. saveTag is
 * the entry point. It looks up the album's stored tag through findTag and queryByAlbumId, then
 * does nothing, updates the tag, or inserts a new row. Reads go through readTags, which returns
 * null rather than an empty list when the cursor is null or reading fails.
 */
package com.zaltatro.framework.database.program;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.feeswitch.RadioAlbumTag;
import com.zaltatro.common.utils.CursorUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class ProgramTagDao {

    /**
     * 通过专辑id查询采用的标签
     */
    public static RadioAlbumTag queryByAlbumId(long aid) {
        Cursor cursor = null;
        List<RadioAlbumTag>  list = null;
        try {
            // Sorting by _ID puts the earliest inserted row for the album first, and that row is
            // the one returned when several exist.
            cursor = KGCommonApplication.getContext().getContentResolver().query(ProgramTagsTable.contentUri, null, ProgramTagsTable.PRO_ALBUMID + " =?", new String[]{aid + ""}, ProgramTagsTable._ID);
            list = readTags(cursor);
        } catch (Exception e) {
            DebugLog.e(e);
        } finally {
            CursorUtils.close(cursor);
        }

        if (CollectionUtils.isNotEmpty(list)) {
            return list.get(0);
        }

        return null;
    }

    /**
     *  更新专辑采用的二级标签
     */
    public static boolean updateTag(RadioAlbumTag albumTag) {
        if (null != albumTag && albumTag.getAlbumId() > 0) {
            ContentValues cv = new ContentValues();
            // Only a positive tag id is written; with 0 or less the values stay empty and the
            // method returns false before any update.
            if (albumTag.getTagId() > 0) {
                cv.put(ProgramTagsTable.PRO_SEC_TAG_ID, albumTag.getTagId());
            }

            if (cv.size() <= 0) return false;

            // Updates every row for the album, not only the one queryByAlbumId returns. This call
            // sits outside any try, so resolver exceptions reach the caller.
            int count = KGCommonApplication.getContext().getContentResolver().update(ProgramTagsTable.contentUri,
                    cv,
                    ProgramTagsTable.PRO_ALBUMID + " = ?",
                    new String[]{albumTag.getAlbumId() + ""});
            return count > 0;
        }
        return false;
    }

    /**
     * 插入跟专辑采用的二级标签关系
     */
    public static long insertTag(RadioAlbumTag albumTag) {
        long result = -1;

        if (null != albumTag && albumTag.getAlbumId() > 0) {
            ContentValues cv = new ContentValues();
            cv.put(ProgramTagsTable.PRO_ALBUMID, albumTag.getAlbumId());
            // Unlike updateTag, this writes the tag id even when it is 0 or negative.
            cv.put(ProgramTagsTable.PRO_SEC_TAG_ID, albumTag.getTagId());
            Uri uri = KGCommonApplication.getContext().getContentResolver().insert(ProgramTagsTable.contentUri, cv);
            if (null != uri) {
                // The new row id is the last path segment of the Uri the provider returns; -1
                // stays when the album id is invalid or no Uri comes back.
                result = ContentUris.parseId(uri);
            }
        }

        return result;
    }

    /**
     * 查询专辑采用的标签
     */
    private static RadioAlbumTag findTag(long aid) {
        if (aid <= 0) return null;
        return queryByAlbumId(aid);
    }

    /**
     * 保存专辑采用的二级标签
     */
    public static boolean saveTag(RadioAlbumTag albumTag) {
        boolean result = false;

        if (null == albumTag || albumTag.getAlbumId() <= 0) return result;

        RadioAlbumTag temp = findTag(albumTag.getAlbumId());
        if (null != temp) {
            // Equal tag ids count as success with no write. Example: with tag 5 stored and a new
            // tag of 0, the ids differ, so updateTag runs, finds no positive tag id and returns
            // false, and 5 stays stored.
            if (temp.getTagId() != albumTag.getTagId()) {
                result = updateTag(albumTag);
            } else {
                result = true;
            }

        } else if (insertTag(albumTag) > 0) {
           result = true;
        }


        return result;
    }

    private static ArrayList<RadioAlbumTag> readTags(Cursor cursor) {
        ArrayList<RadioAlbumTag> result = null;
        if (cursor != null) {
            try {
                result = new ArrayList<>(cursor.getCount());
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {

                    RadioAlbumTag item = new RadioAlbumTag();
                    item.setUpdateTime(cursor.getInt(cursor.getColumnIndexOrThrow(ProgramTagsTable._ID)));
                    item.setAlbumId(cursor.getLong(cursor.getColumnIndexOrThrow(ProgramTagsTable.PRO_ALBUMID)));
                    item.setTagId(cursor.getInt(cursor.getColumnIndexOrThrow(ProgramTagsTable.PRO_SEC_TAG_ID)));


                    result.add(item);
                    cursor.moveToNext();

                }
            } catch (Exception e) {
               DebugLog.e(e);
               // A read failure discards the rows already read and returns null, which
               // queryByAlbumId treats the same as no match.
               result = null;
            } finally {
                CursorUtils.close(cursor);
            }
        }
        return result;
    }


}
