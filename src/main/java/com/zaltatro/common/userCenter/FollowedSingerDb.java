/*
 * Keeps the followed singers of one user in a content provider table keyed by user_id.
 * saveFollowedSingers replaces that user's rows wholesale: it maps each FollowedSingerInfo to
 * ContentValues, deletes the old rows through deleteFollowedSingers, then bulk inserts the new
 * ones. loadFollowedSingers queries the same rows and hands the cursor to cursorToSingers, which
 * maps the columns back to FollowedSingerInfo and closes the cursor. countFollowedSingers runs the
 * same query and reads only the row count. Both reads turn an exception into a log entry and an
 * empty or zero result.
 */
package com.zaltatro.common.userCenter;

import android.content.ContentValues;
import android.database.Cursor;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.userinfo.database.UserFollowSingerContract;
import com.zaltatro.framework.database.batch.BatchDbUtils;
import com.zaltatro.common.utils.DebugLog;

import java.util.ArrayList;

public class FollowedSingerDb {
    /**
     * Removes all rows of this user, with the id bound as a string selection argument; rows of
     * other users are untouched.
     */
    public static void deleteFollowedSingers(long userId) {
        KGCommonApplication.getContext().getContentResolver().delete(UserFollowSingerContract.userFollowSingerNameUri, "user_id = ?", new String[]{userId + ""});
    }

    /**
     * Returns -1 without touching the table for a null list, and -1 after clearing the user's rows
     * for an empty one, so an empty list still means the user follows nobody; otherwise the value
     * comes from bulkInsert.
     */
    public static long saveFollowedSingers(ArrayList<FollowedSingerInfo> arrayList, long userId) {
        if (arrayList == null) {
            return -1;
        }
        if (arrayList.size() == 0) {
            deleteFollowedSingers(userId);
            return -1;
        }
        int size = arrayList.size();
        ContentValues[] contentValuesArr = new ContentValues[size];
        for (int i = 0; i < size; i++) {
            FollowedSingerInfo singerInfo = arrayList.get(i);
            contentValuesArr[i] = new ContentValues();
            contentValuesArr[i].put("singer_addtime", Long.valueOf(singerInfo.getAddTime()));
            contentValuesArr[i].put("singer_id", Long.valueOf(singerInfo.getSingerId()));
            contentValuesArr[i].put("singer_name", singerInfo.getSingerName());
            contentValuesArr[i].put("pingyin_name", singerInfo.getPinyinName());
            contentValuesArr[i].put("pingyin_name_simple", singerInfo.getPinyinNameSimple());
            contentValuesArr[i].put("singer_pic", singerInfo.getSingerPic());
            contentValuesArr[i].put("singer_fans_num", Long.valueOf(singerInfo.getSingerFansNum()));
            // The owner id comes from the argument, not from the singer info, so every inserted
            // row belongs to userId.
            contentValuesArr[i].put("user_id", Long.valueOf(userId));
            contentValuesArr[i].put("singer_user_id", Long.valueOf(singerInfo.getSingerUserId()));
        }
        // The old rows go only after all values are built, so a getter throwing in the loop leaves
        // the stored list as it was; deleting before the insert keeps repeated saves from piling
        // up duplicate rows.
        deleteFollowedSingers(userId);
        return BatchDbUtils.bulkInsert(KGCommonApplication.getContext(),
                UserFollowSingerContract.userFollowSingerNameUri, contentValuesArr);
    }

    public static ArrayList<FollowedSingerInfo> loadFollowedSingers(long userId) {
        try {
            Cursor cursor = KGCommonApplication.getContext().getContentResolver().query(
                    UserFollowSingerContract.userFollowSingerNameUri, null, "user_id =?",
                    new String[]{String.valueOf(userId)}, null);
            // cursorToSingers closes the cursor itself, so this method needs no finally block.
            return cursorToSingers(cursor);
        } catch (Exception e) {
            DebugLog.e(e);
            return new ArrayList<>();
        }
    }

    /**
     * Counts by fetching all matching rows and reading getCount; a null cursor or any exception
     * gives 0, and the finally block closes the cursor either way.
     */
    public static int countFollowedSingers(long userId) {
        Cursor cursor = null;
        try {
            cursor = KGCommonApplication.getContext().getContentResolver().query(
                    UserFollowSingerContract.userFollowSingerNameUri, null, "user_id =?",
                    new String[]{String.valueOf(userId)}, null);
            int count = 0;
            if (cursor != null) {
                count = cursor.getCount();
            }
            return count;
        } catch (Exception e) {
            DebugLog.e(e);
            return 0;
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Returns an empty list for a null or already closed cursor; an exception while reading a row
     * keeps the rows added so far, and the cursor is closed on every path past the early return.
     */
    private static ArrayList<FollowedSingerInfo> cursorToSingers(Cursor cursor) {
        FollowedSingerInfo followedSingerInfo;
        ArrayList<FollowedSingerInfo> infos = new ArrayList<>();
        if (cursor == null || cursor.isClosed()) {
            return infos;
        }
        try {
            // On an empty cursor moveToFirst leaves it after the last row, so the loop body never
            // runs.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                followedSingerInfo = new FollowedSingerInfo();
                followedSingerInfo.setSingerId(cursor.getLong(cursor.getColumnIndex("singer_id")));
                followedSingerInfo.setSingerName(cursor.getString(cursor.getColumnIndex("singer_name")));
                followedSingerInfo.setUserId(cursor.getLong(cursor.getColumnIndex("user_id")));
                followedSingerInfo.setSingerPic(cursor.getString(cursor.getColumnIndex("singer_pic")));
                followedSingerInfo.setAddTime(cursor.getLong(cursor.getColumnIndex("singer_addtime")));
                followedSingerInfo.setPinyinName(cursor.getString(cursor.getColumnIndex("pingyin_name")));
                followedSingerInfo.setPinyinNameSimple(cursor.getString(cursor.getColumnIndex("pingyin_name_simple")));
                followedSingerInfo.setSingerFansNum(cursor.getLong(cursor.getColumnIndex("singer_fans_num")));
                followedSingerInfo.setSingerUserId(cursor.getInt(cursor.getColumnIndex("singer_user_id")));
                infos.add(followedSingerInfo);
                cursor.moveToNext();
            }
        } catch (Exception e) {
            DebugLog.e(e);
        } finally {
            try {
                cursor.close();
            } catch (Exception e) {
                DebugLog.e(e);
            }
        }
        return infos;
    }
}
