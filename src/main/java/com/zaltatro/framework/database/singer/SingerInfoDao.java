/*
 * Keeps singer id, name and avatar URL in the singer_info table through the content resolver,
 * updating a row that already exists and inserting one otherwise. saveSinger checks isSingerExist,
 * then calls updateSinger or insertSinger. saveAvatars, saveMyMusicSingers and saveSingerInfo turn
 * three entity types into saveSinger calls and run them on BackgroundExecutor, so they return
 * before anything is written. getCount and clearAll support a full reset, and getCount also logs
 * the row totals around the delete. Failures are caught, logged in debug builds and turned into
 * return values.
 */
package com.zaltatro.framework.database.singer;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.zaltatro.android.mymusic.entity.MyMusicSingerEntity;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.framework.avatar.entity.AuthorAvatarEntity;
import com.zaltatro.framework.netmusic.bills.entity.SingerInfo;
import com.zaltatro.common.utils.CollectionUtils;

import java.util.List;

public class SingerInfoDao {


    public static long getCount() {
        Cursor cursor = null;
        try {

            // The aggregate is aliased as count so it can be read by column name; if there is no
            // cursor, or an exception is thrown, the method returns 0.
            cursor = KGCommonApplication.getContext().getContentResolver().query(SingerInfoTable.singerInfoUri, new String[]{"count (*) as count "}, null, null, null);

            if (cursor != null && cursor.moveToNext()) {

                return cursor.getInt(cursor.getColumnIndex("count"));
            }

        } catch (Exception e) {
            if (DebugLog.isDebug) {
                DebugLog.logThrowable("w_follow_tag", e);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }

    public static int clearAll() {

        int update_line = 0;
        // getCount runs a real query, so these debug lines add two extra queries to each clear.
        if (DebugLog.isDebug)
            DebugLog.print("w_follow_tag", "前总数+" + getCount());
        try {
            // With no selection every row is deleted; the result is the row count the resolver
            // reports, or 0 if it threw.
            update_line = KGCommonApplication.getContext().getContentResolver().delete(SingerInfoTable.singerInfoUri, null, null);
            if (DebugLog.isDebug)
                DebugLog.print("w_follow_tag", "后总数+" + getCount());
        } catch (Exception e) {
            if (DebugLog.isDebug) {
                DebugLog.logThrowable("w_follow_tag", e);
            }
        }
        return update_line;
    }


    public static boolean updateSinger(int singerId, String name, String avatar) {
        boolean success = false;

        ContentValues cv = new ContentValues();
        // An empty name or avatar is left out of the values, so an update keeps the stored value
        // instead of blanking it; for example, updateSinger(7, "", url) changes only Avatar.
        if (!StringUtils.isEmpty(name)) {
            cv.put("singer_name", name);
        }
        if (!StringUtils.isEmpty(avatar)) {
            cv.put("Avatar", avatar);
        }

        int update_line = 0;
        try {
            // singer_id is a TEXT column and is matched against the id's string form, so 7 matches
            // the stored text "7".
            update_line = KGCommonApplication.getContext().getContentResolver().update(SingerInfoTable.singerInfoUri, cv, "singer_id = ? ", new String[]{String.valueOf(singerId)});
        } catch (Exception e) {
            if (DebugLog.isDebug) {
                DebugLog.logThrowable("w_follow_tag", e);
            }
        }
        if (update_line >= 1) {
            success = true;
        }

        return success;
    }

    public static long insertSinger(int singerId, String name, String avatar) {

        long id = -1;

        ContentValues cv = new ContentValues();
        cv.put("singer_id", singerId);

        if (!StringUtils.isEmpty(name)) {
            cv.put("singer_name", name);
        }
        if (!StringUtils.isEmpty(avatar)) {
            cv.put("Avatar", avatar);
        }

        Uri uri = null;
        try {
            uri = KGCommonApplication.getContext().getContentResolver().insert(SingerInfoTable.singerInfoUri, cv);

        } catch (Exception e) {
            if (DebugLog.isDebug) {
                DebugLog.logThrowable("w_follow_tag", e);
            }
        }
        if (uri != null) {
            // Returns the row id parsed from the inserted URI, or -1 if the insert threw or
            // returned null.
            id = ContentUris.parseId(uri);
        }
        return id;
    }

    /**
     * @param singerId
     * @return 是否已经在表中.
     */
    public static boolean isSingerExist(int singerId) {
        boolean isFollowing = false;

        Cursor cursor = null;
        try {
            cursor = KGCommonApplication.getContext().getContentResolver().query(SingerInfoTable.singerInfoUri, new String[]{"singer_id"}, "singer_id = ? ", new String[]{String.valueOf(singerId)}, null);
            if (cursor != null && cursor.moveToNext()) {
                isFollowing = true;
                // Any matching row counts as existing; returning here still closes the cursor in
                // finally.
                return isFollowing;
            }

        } catch (Exception e) {
            if (DebugLog.isDebug) {
                DebugLog.logThrowable("w_follow_tag", e);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return isFollowing;
    }

    public static boolean saveSinger(int singerId, String name, String avatar) {
        boolean success = true;
        if (isSingerExist(singerId)) {
            success = updateSinger(singerId, name, avatar);
            if (DebugLog.isDebug) {
                DebugLog.print("w_follow_tag", "SingerInfoDao update singerId" + singerId + " " + success);
            }
        } else {
            long id = insertSinger(singerId, name, avatar);
            if (DebugLog.isDebug) {
                DebugLog.print("w_follow_tag", "SingerInfoDao update singerId" + singerId + " " + id);
            }
            // A new row counts as saved only with a positive row id; for an existing row, success
            // means the update changed at least one row.
            success = id > 0;
        }
        return success;
    }


    /**
     * 保存作者头像
     * @param authorAvatars
     */
    public static void saveAvatars(final List<AuthorAvatarEntity> authorAvatars) {
        // A null or empty list returns at once, without scheduling any work.
        if (CollectionUtils.isEmpty(authorAvatars))
            return;
        BackgroundExecutor.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                // The list is iterated later on the background thread, so the loop can see changes
                // the caller makes after this call returns; null entries are skipped.
                for (AuthorAvatarEntity li : authorAvatars) {
                    if (li != null)
                        saveSinger(li.authorId, li.authorName, li.getAvatarUrl());
                }
            }
        });

    }

    public static void saveMyMusicSingers(final List<MyMusicSingerEntity> singers) {
        if (CollectionUtils.isEmpty(singers))
            return;
        BackgroundExecutor.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                // Follows the same pattern as saveAvatars, taking the id, name and image from each
                // singer entity.
                for (MyMusicSingerEntity li : singers) {
                    if (li != null)
                        saveSinger(li.getSingerId(), li.getSingerName(), li.getSingerImg());
                }
            }
        });

    }

    public static void saveSingerInfo(final SingerInfo singerInfo) {

        if (singerInfo == null)
            return;
        BackgroundExecutor.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                // The long id is narrowed to int, which keeps only its low 32 bits; an id of
                // 4294967297 would be saved as 1.
                saveSinger((int) singerInfo.singerId, singerInfo.singerName, singerInfo.imgUrl);
            }
        });
    }
}
