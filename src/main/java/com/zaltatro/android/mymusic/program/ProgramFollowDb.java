/*
 * Keeps one user's followed programs in the program_follow_list table, reading and writing only
 * through the app's content resolver. saveFollowList is the main sync path: it reads the stored
 * rows, deletes those missing from the incoming list, then upserts the incoming list in one batch.
 * Five optional columns (special tag, publish state, new-chapter count and two tab-click flags)
 * are probed once with an empty query, and the results are cached in static Boolean fields. Every
 * reader and writer checks those cached flags before touching a column, so the code also works
 * against tables that lack them. Several writers move their work to BackgroundExecutor when they
 * are called on the main thread.
 */
package com.zaltatro.android.mymusic.program;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.database.Cursor;

import com.zaltatro.android.mymusic.program.entity.LocalProgram;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.framework.database.batch.BatchDbUtils;
import com.zaltatro.framework.database.program.ProgramFollowTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ProgramFollowDb {
    /**
     * Used only by queryFollowList's raw statement; it selects every column of the table.
     */
    private static String projection = "program_follow_list. * ";
    /**
     * These cached probe results start as null, meaning the table has not been probed yet. The
     * matching has* accessor runs the detect* probe while the field is null and reports false when
     * it is still null afterwards, so a failed probe is tried again on the next call.
     */
    private static Boolean specialTagColumnFlag = null;
    private static Boolean publishColumnFlag = null;
    private static Boolean mineBarTabColumnFlag = null;
    private static Boolean newChapterColumnFlag = null;
    private static Boolean mineSubscriberColumnFlag = null;

    /**
     * Deletion runs first, against the rows read before any upsert. An empty followList deletes
     * nothing, because deleteMissingPrograms needs both lists non-empty, and upsertPrograms
     * returns -1, so the table is left unchanged. A null result from queryFollowList also skips
     * deletion.
     */
    public static void saveFollowList(long userId, List<LocalProgram> followList) {
        deleteMissingPrograms(queryFollowList(userId), followList);
        upsertPrograms(followList, userId);
    }

    /**
     * Indexes the new list by id, then collects stored entries whose id is absent. Example: stored
     * ids 1,2,3 and new ids 2,3,4 delete only id 1. The rows are deleted for the user from
     * UserPrefs.getValidUserId().
     */
    private static void deleteMissingPrograms(ArrayList<LocalProgram> oldList, List<LocalProgram> newList) {
        if (CollectionUtils.isNotEmpty(oldList) && CollectionUtils.isNotEmpty(newList)) {
            HashMap map = new HashMap();
            ArrayList<LocalProgram> localList = new ArrayList<>();
            for (LocalProgram local : newList) {
                map.put(Long.valueOf(local.getId()), local);
            }
            for (LocalProgram cur : oldList) {
                if (!map.containsKey(Long.valueOf(cur.getId()))) {
                    localList.add(cur);
                }
            }
            if (CollectionUtils.isNotEmpty(localList)) {
                deleteProgramsByIds(UserPrefs.getValidUserId(), localList);
            }
        }
    }

    /**
     * Builds one ContentProviderOperation per program and applies them all in a single batch. Each
     * program costs one findProgram query to choose between update and insert. It returns -1 for
     * empty or null input, or when anything throws; otherwise it returns the number of batch
     * results, which stays -1 if the batch returns null.
     */
    private static int upsertPrograms(List<LocalProgram> infos, long userId) {
        if (!CollectionUtils.isNotEmpty(infos)) {
            return -1;
        }
        int count = -1;
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        try {
            for (int i = 0; i < infos.size(); i++) {
                LocalProgram info = infos.get(i);
                ContentValues cv = new ContentValues();
                String where = "user_id" + "=" + userId + " AND " + "data_id" + "=" + String.valueOf(info.getId());
                LocalProgram hasProgram = findProgram(userId, info.getId());
                // An existing row gets only what putTabClickFlags writes: the new-chapter count
                // and the tab-click flags. Name, cover and chapter_count are not rewritten here.
                if (hasProgram != null) {
                    putTabClickFlags(cv, info, hasProgram);
                    ops.add(ContentProviderOperation.newUpdate(ProgramFollowTable.followListItemUri).withValues(cv).withSelection(where, null).build());
                } else {
                    // Setting position to the song count makes a fresh row's new_chapter_count
                    // equal its chapter_count. Example: songCount 12 stores chapter_count 12 and
                    // new_chapter_count 12, with both flags 0.
                    info.setPosition(info.getSongCount());
                    fillInsertValues(cv, info, userId);
                    ops.add(ContentProviderOperation.newInsert(ProgramFollowTable.followListItemUri).withValues(cv).build());
                }
            }
            ArrayList<ContentProviderResult> results = BatchDbUtils.applyBatch(KGCommonApplication.getContext(), ops);
            if (results != null) {
                count = results.size();
            }
        } catch (Exception e) {
            DebugLog.e((Throwable) e);
        }
        return count;
    }

    /**
     * Returns 0 when neither flag column exists. Otherwise it returns 1, however many rows change
     * and even if an exception is swallowed. Each stored program gets flag 1 when its position
     * (new_chapter_count, or chapter_count as fallback) exceeds chapter_count, and flag 0
     * otherwise. Example: 15 against 12 gives 1. The writes go to UserPrefs.getValidUserId(), not
     * to userId.
     */
    public static int updateNewChapterFlags(long userId) {
        int updateCount = 0;
        if (!hasMineBarTabColumn() && !hasMineSubscriberColumn()) {
            return updateCount;
        }
        try {
            updateCount = 1;
            List<LocalProgram> infos = queryFollowList(userId);
            if (CollectionUtils.isNotEmpty(infos)) {
                for (int i = 0; i < infos.size(); i++) {
                    LocalProgram info = infos.get(i);
                    ContentValues cv = new ContentValues();
                    String where = "user_id" + "=" + userId;
                    if (DebugLog.isDebug) {
                        DebugLog.d("TAG", "----info.getPosition() >----->>" + info.getPosition() + "----info.getSongCount()---->" + info.getSongCount());
                    }
                    if (info.getPosition() > info.getSongCount()) {
                        setTabClickFlags(info, 1, UserPrefs.getValidUserId());
                    } else {
                        setTabClickFlags(info, 0, UserPrefs.getValidUserId());
                    }
                }
            }
        } catch (Exception e) {
        }
        return updateCount;
    }

    /**
     * Compares the incoming program with its stored row. An incoming songCount above the stored
     * position sets both flags to 1. A count below the stored songCount sets them to 0, and
     * anything else leaves them untouched. Example: stored position 10 and chapter count 10;
     * incoming 12 gives flags 1 and new_chapter_count 12, incoming 8 gives flags 0, and incoming
     * 10 writes only new_chapter_count. The synchronized method and the inner block use the same
     * class monitor.
     */
    public static synchronized void putTabClickFlags(ContentValues values, LocalProgram localProgram, LocalProgram hasProgram) {
        synchronized (ProgramFollowDb.class) {
            if (hasNewChapterColumn() && localProgram.getSongCount() >= 0) {
                values.put("new_chapter_count", Integer.valueOf(localProgram.getSongCount()));
            }
            if (localProgram.getSongCount() > hasProgram.getPosition()) {
                if (hasMineSubscriberColumn()) {
                    values.put("is_mine_subscriber_tab_click", Integer.valueOf(1));
                }
                if (hasMineBarTabColumn()) {
                    values.put("is_mine_bar_tab_click", Integer.valueOf(1));
                }
            } else if (localProgram.getSongCount() < hasProgram.getSongCount()) {
                if (hasMineSubscriberColumn()) {
                    values.put("is_mine_subscriber_tab_click", Integer.valueOf(0));
                }
                if (hasMineBarTabColumn()) {
                    values.put("is_mine_bar_tab_click", Integer.valueOf(0));
                }
            }
        }
    }

    /**
     * On the main thread the update is queued and the method returns at once. The class lock
     * covers only the scheduling, not the later database write. On any other thread the update
     * runs inline while the lock is held.
     */
    public static synchronized void updateChapterCountAsync(final int dataId, final int chapterCount, final long userId) {
        synchronized (ProgramFollowDb.class) {
            if (DisplayUtils.isMainThread()) {
                BackgroundExecutor.getInstance().execute(new Runnable() {
                    public void run() {
                        ProgramFollowDb.updateChapterCountNow(dataId, chapterCount, userId);
                    }
                });
            } else {
                updateChapterCountNow(dataId, chapterCount, userId);
            }
        }
    }

    /**
     * Decides from the values already held in info, without re-reading the row. The bar-tab column
     * is written only when info.getFlag() differs from flag, and the subscriber column only when
     * info.getType() differs. When nothing differs it returns 0 without calling the resolver;
     * otherwise it returns the resolver's updated-row count for userId.
     */
    public static int setTabClickFlags(LocalProgram info, int flag, long userId) {
        int updateCount = 0;
        if (hasMineSubscriberColumn() || hasMineBarTabColumn()) {
            if (info != null) {
                String where = "user_id" + "=" + userId + " AND " + "data_id" + "=" + info.getId();
                ContentValues values = new ContentValues();
                if (hasMineBarTabColumn() && info.getFlag() != flag) {
                    values.put("is_mine_bar_tab_click", Integer.valueOf(flag));
                }
                if (!(!hasMineSubscriberColumn() || info == null || info.getType() == flag)) {
                    values.put("is_mine_subscriber_tab_click", Integer.valueOf(flag));
                }
                if (values == null || values.keySet() == null || values.keySet().size() <= 0) {
                    return 0;
                }
                return KGCommonApplication.getContext().getContentResolver().update(ProgramFollowTable.followListItemUri, values, where, null);
            }
        }
        return updateCount;
    }

    /**
     * Like setTabClickFlags, but it first reads the stored row. It returns 0 when the row is
     * absent, when neither column exists, or when both stored values already equal flag.
     */
    public static int setTabClickFlagsById(long dataId, int flag, long userId) {
        int updateCount = 0;
        if (hasMineSubscriberColumn() || hasMineBarTabColumn()) {
            LocalProgram localProgram = findProgram(userId, dataId);
            if (localProgram != null) {
                String where = "user_id" + "=" + userId + " AND " + "data_id" + "=" + dataId;
                ContentValues values = new ContentValues();
                if (hasMineBarTabColumn() && localProgram.getFlag() != flag) {
                    values.put("is_mine_bar_tab_click", Integer.valueOf(flag));
                }
                if (hasMineSubscriberColumn() && localProgram.getType() != flag) {
                    values.put("is_mine_subscriber_tab_click", Integer.valueOf(flag));
                }
                if (values.size() <= 0) {
                    return 0;
                }
                updateCount = KGCommonApplication.getContext().getContentResolver().update(ProgramFollowTable.followListItemUri, values, where, null);
            }
        }
        return updateCount;
    }

    /**
     * Only rows currently at 1 match, so the returned count is the number of flags actually
     * cleared for the current valid user. It returns 0 when the column is absent.
     */
    public static int clearMineBarTabClicks() {
        int updateCount = 0;
        if (!hasMineBarTabColumn()) {
            return updateCount;
        }
        String where = "user_id" + "=" + UserPrefs.getValidUserId() + " AND " + "is_mine_bar_tab_click" + "=" + 1;
        ContentValues values = new ContentValues();
        values.put("is_mine_bar_tab_click", Integer.valueOf(0));
        updateCount = KGCommonApplication.getContext().getContentResolver().update(ProgramFollowTable.followListItemUri, values, where, null);
        return updateCount;
    }

    /**
     * Same thread rule as the other async wrappers, but without taking the class lock.
     */
    public static void resetTabClickFlagsAsync() {
        if (DisplayUtils.isMainThread()) {
            BackgroundExecutor.getInstance().execute(new Runnable() {
                public void run() {
                    ProgramFollowDb.resetTabClickFlags();
                }
            });
        } else {
            resetTabClickFlags();
        }
    }

    /**
     * Zeroes whichever flag columns exist on every row of the current valid user, and returns the
     * resolver's count.
     */
    public static int resetTabClickFlags() {
        int updateCount = 0;
        if (hasMineBarTabColumn() || hasMineSubscriberColumn()) {
            String where = "user_id" + "=" + UserPrefs.getValidUserId();
            ContentValues values = new ContentValues();
            if (hasMineBarTabColumn()) {
                values.put("is_mine_bar_tab_click", Integer.valueOf(0));
            }
            if (hasMineSubscriberColumn()) {
                values.put("is_mine_subscriber_tab_click", Integer.valueOf(0));
            }
            updateCount = KGCommonApplication.getContext().getContentResolver().update(ProgramFollowTable.followListItemUri, values, where, null);
        }
        return updateCount;
    }

    /**
     * Writes chapter_count only when the row exists, the new count is non-negative, and it differs
     * from the stored songCount, which readProgram fills from chapter_count. Matching values cause
     * no write.
     */
    private static void updateChapterCountNow(int dataId, int chapterCount, long userId) {
        LocalProgram localProgram = findProgram(userId, (long) dataId);
        if (localProgram != null && localProgram.getSongCount() != chapterCount && chapterCount >= 0) {
            String where = "user_id" + "=" + userId + " AND " + "data_id" + "=" + dataId;
            ContentValues values = new ContentValues();
            values.put("chapter_count", Integer.valueOf(chapterCount));
            KGCommonApplication.getContext().getContentResolver().update(ProgramFollowTable.followListItemUri, values, where, null);
        }
    }

    /**
     * The argument order differs from the target method: this takes (songCount, userId,
     * newChapterCount) and forwards them as (songCount, newChapterCount, userId).
     */
    public static synchronized void updateNewChapterCountAsync(final int songCount, final long userId, final int newChapterCount) {
        synchronized (ProgramFollowDb.class) {
            if (DisplayUtils.isMainThread()) {
                BackgroundExecutor.getInstance().execute(new Runnable() {
                    public void run() {
                        ProgramFollowDb.updateNewChapterCount(songCount, newChapterCount, userId);
                    }
                });
            } else {
                updateNewChapterCount(songCount, newChapterCount, userId);
            }
        }
    }

    /**
     * The first argument is used as the row's data_id, both for the lookup and in the where
     * clause. The write happens only when the new count is non-negative and differs from the
     * stored position, which readProgram takes from new_chapter_count when that value is at least
     * 0.
     */
    public static void updateNewChapterCount(int songCount, int newChapterCount, long userId) {
        if (hasNewChapterColumn()) {
            LocalProgram localProgram = findProgram(userId, (long) songCount);
            if (localProgram != null && localProgram.getPosition() != newChapterCount && newChapterCount >= 0) {
                String where = "user_id" + "=" + userId + " AND " + "data_id" + "=" + songCount;
                ContentValues values = new ContentValues();
                values.put("new_chapter_count", Integer.valueOf(newChapterCount));
                KGCommonApplication.getContext().getContentResolver().update(ProgramFollowTable.followListItemUri, values, where, null);
            }
        }
    }

    /**
     * Fills every column for an insert. Optional columns are written only when they exist and the
     * value is in range: special_tag must be above 0, is_publish at least 0, and new_chapter_count
     * (from position) at least 0. Both tab flags start at 0, and collect_time comes from the
     * program's sequence.
     */
    public static synchronized void fillInsertValues(ContentValues contentValues, LocalProgram program, long userId) {
        synchronized (ProgramFollowDb.class) {
            contentValues.put("user_id", Long.valueOf(userId));
            contentValues.put("collect_time", Long.valueOf(program.getSequence()));
            if (hasSpecialTagColumn() && program.getSpecial_tag() > 0) {
                contentValues.put("special_tag", Integer.valueOf(program.getSpecial_tag()));
            }
            contentValues.put("data_id", Long.valueOf(program.getId()));
            contentValues.put("data_name", program.getName());
            contentValues.put("cover_img_url", program.getImgUrl());
            contentValues.put("chapter_count", Integer.valueOf(program.getSongCount()));
            if (hasPublishColumn() && program.getEnabled() >= 0) {
                contentValues.put("is_publish", Integer.valueOf(program.getEnabled()));
            }
            if (hasNewChapterColumn() && program.getPosition() >= 0) {
                contentValues.put("new_chapter_count", Integer.valueOf(program.getPosition()));
            }
            if (hasMineBarTabColumn()) {
                contentValues.put("is_mine_bar_tab_click", Integer.valueOf(0));
            }
            if (hasMineSubscriberColumn()) {
                contentValues.put("is_mine_subscriber_tab_click", Integer.valueOf(0));
            }
        }
    }

    /**
     * Goes through upsertPrograms, so a row that already exists by then is updated rather than
     * inserted. It returns the batch result count, or -1.
     */
    private static int insertProgram(LocalProgram info, long userId) {
        ArrayList<LocalProgram> infos = new ArrayList<>(1);
        infos.add(info);
        return upsertPrograms(infos, userId);
    }

    /**
     * Returns the first matching row ordered by _id. It returns null when nothing matches, the
     * cursor is null or closed, or the query throws. The cursor is closed on each of these paths.
     */
    public static LocalProgram findProgram(long userId, long programId) {
        String where = "user_id" + "=" + userId + " AND " + "data_id" + "=" + programId;
        Cursor cursor = null;
        try {
            cursor = KGCommonApplication.getContext().getContentResolver().query(ProgramFollowTable.followListItemUri, null, where, null, "_id");
            if (cursor == null || cursor.isClosed() || !cursor.moveToFirst()) {
                if (cursor != null) {
                    cursor.close();
                }
            } else {
                LocalProgram readFollowProgram = readProgram(cursor);
                cursor.close();
                return readFollowProgram;
            }
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * A userId of zero or below returns false without querying.
     */
    public static boolean isFollowing(long userId, long dataId) {
        boolean following = false;
        if (userId <= 0) {
            return false;
        }
        if (findProgram(userId, dataId) != null) {
            following = true;
        }
        return following;
    }

    /**
     * Returns null when the cursor is null or closed, or when the query throws. It returns an
     * empty list when no rows match, because moveToFirst on an empty cursor leaves isAfterLast
     * true and the loop is skipped.
     */
    public static ArrayList<LocalProgram> queryFollowList(long userId) {
        Cursor cursor = null;
        try {
            // The selection carries the whole statement for the raw-query uri.
            cursor = KGCommonApplication.getContext().getContentResolver().query(ProgramFollowTable.followListAltUri, null, "SELECT " + projection + " FROM program_follow_list WHERE " + "program_follow_list" + ".user_id" + " =?", new String[]{String.valueOf(userId)}, null);
            if (cursor == null || cursor.isClosed()) {
                return null;
            }
            ArrayList<LocalProgram> list = new ArrayList<>();
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                list.add(readProgram(cursor));
                cursor.moveToNext();
            }
            return list;
        } catch (Exception e) {
            DebugLog.e((Throwable) e);
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * userId is bound as a selection argument, while programId is concatenated into the clause.
     */
    private static int deleteProgram(long userId, long programId) {
        return KGCommonApplication.getContext().getContentResolver().delete(ProgramFollowTable.followListItemUri, "user_id" + "=? AND " + "data_id" + "=" + programId, new String[]{String.valueOf(userId)});
    }

    /**
     * Ids of zero or below are skipped, and each kept id is written with a leading comma. Example:
     * user 7 with ids 5, 0 and 9 builds "user_id=7 AND data_id IN (,5,9)", which the delete call
     * turns into "... IN (5,9)". It returns the resolver's deleted-row count, or 0 for null or
     * empty input.
     */
    public static int deleteProgramsByIds(long userId, List<LocalProgram> infos) {
        if (infos == null || infos.size() <= 0) {
            return 0;
        }
        StringBuilder builder = new StringBuilder();
        builder.append("user_id");
        builder.append("=").append(userId);
        builder.append(" AND ");
        builder.append("data_id");
        builder.append(" IN (");
        for (LocalProgram info : infos) {
            if (info.getId() > 0) {
                builder.append(",");
                builder.append(info.getId());
            }
        }
        builder.append(")");
        // Drops the comma written before the first id.
        return KGCommonApplication.getContext().getContentResolver().delete(ProgramFollowTable.followListItemUri, builder.toString().replaceFirst(",", ""), null);
    }

    /**
     * A row that is already stored counts as success without a write. Otherwise the result is true
     * only when the insert batch reports at least one result; -1 becomes false.
     */
    public static boolean ensureFollowed(long userId, LocalProgram program) {
        int count = 1;
        if (findProgram(userId, program.getId()) == null) {
            count = insertProgram(program, userId);
        }
        if (count > 0) {
            return true;
        }
        return false;
    }

    /**
     * A missing row counts as already unfollowed. Otherwise the result is true only when the
     * delete removed at least one row.
     */
    public static boolean unfollowProgram(long userId, long dataId) {
        if (findProgram(userId, dataId) == null) {
            return true;
        }
        if (deleteProgram(userId, dataId) > 0) {
            return true;
        }
        return false;
    }

    /**
     * Projects only _id and counts the rows with getCount. It returns 0 for a null or closed
     * cursor or an exception, and the cursor is closed in finally.
     */
    public static int countFollowed(long userId) {
        Cursor cursor = null;
        try {
            cursor = KGCommonApplication.getContext().getContentResolver().query(ProgramFollowTable.followListItemUri, new String[]{"_id"}, "user_id =? ", new String[]{String.valueOf(userId)}, null);
            int count;
            if (cursor == null || cursor.isClosed()) {
                count = 0;
                return 0;
            }
            count = cursor.getCount();
            return count;
        } catch (Exception e) {
            DebugLog.e((Throwable) e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }

    /**
     * Counts the user's rows whose bar-tab flag is 1. It returns 0 without querying when the
     * column is absent.
     */
    public static int countMineBarTabClicks(long userId) {
        Cursor cursor = null;
        if (!hasMineBarTabColumn()) {
            return 0;
        }
        try {
            String where = "user_id" + "=" + userId + " AND " + "is_mine_bar_tab_click" + "=" + 1;
            cursor = KGCommonApplication.getContext().getContentResolver().query(ProgramFollowTable.followListItemUri, new String[]{"_id"}, where, null, null);
            int count;
            if (cursor == null || cursor.isClosed()) {
                count = 0;
                return 0;
            }
            count = cursor.getCount();
            return count;
        } catch (Exception e) {
            DebugLog.e((Throwable) e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }

    /**
     * Counts the user's rows whose subscriber-tab flag is 1. It returns 0 without querying when
     * the column is absent.
     */
    public static int countMineSubscriberTabClicks(long userId) {
        Cursor cursor = null;
        if (!hasMineSubscriberColumn()) {
            return 0;
        }
        try {
            String where = "user_id" + "=" + userId + " AND " + "is_mine_subscriber_tab_click" + "=" + 1;
            cursor = KGCommonApplication.getContext().getContentResolver().query(ProgramFollowTable.followListItemUri, new String[]{"_id"}, where, null, null);
            int count;
            if (cursor == null || cursor.isClosed()) {
                count = 0;
                return 0;
            }
            count = cursor.getCount();
            return count;
        } catch (Exception e) {
            DebugLog.e((Throwable) e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }

    /**
     * Maps the current cursor row, so the caller must already have the cursor positioned. Position
     * comes from new_chapter_count when that column exists and holds a value of at least 0, and
     * from chapter_count otherwise. Example: -1 and 20 give position 20. songCount is set from
     * chapter_count unconditionally.
     */
    private static LocalProgram readProgram(Cursor cursor) {
        LocalProgram info = new LocalProgram();
        info.setAlbumId((long) cursor.getInt(cursor.getColumnIndexOrThrow("data_id")));
        info.setAlbumName(cursor.getString(cursor.getColumnIndexOrThrow("data_name")));
        info.setImgUrl(cursor.getString(cursor.getColumnIndexOrThrow("cover_img_url")));
        if (hasSpecialTagColumn()) {
            info.setSpecial_tag(cursor.getInt(cursor.getColumnIndexOrThrow("special_tag")));
        }
        if (hasPublishColumn()) {
            info.setEnabled(cursor.getInt(cursor.getColumnIndexOrThrow("is_publish")));
        }
        if (hasNewChapterColumn()) {
            int value = cursor.getInt(cursor.getColumnIndexOrThrow("new_chapter_count"));
            if (value >= 0) {
                info.setPosition(value);
            } else {
                info.setPosition(cursor.getInt(cursor.getColumnIndexOrThrow("chapter_count")));
            }
        } else {
            info.setPosition(cursor.getInt(cursor.getColumnIndexOrThrow("chapter_count")));
        }
        if (hasMineBarTabColumn()) {
            info.setFlag(cursor.getInt(cursor.getColumnIndexOrThrow("is_mine_bar_tab_click")));
        }
        if (hasMineSubscriberColumn()) {
            info.setType2(cursor.getInt(cursor.getColumnIndexOrThrow("is_mine_subscriber_tab_click")));
        }
        info.setSongCount(cursor.getInt(cursor.getColumnIndexOrThrow("chapter_count")));
        info.setSequence(cursor.getLong(cursor.getColumnIndexOrThrow("collect_time")));
        return info;
    }

    /**
     * Probes the table on first use and after any failed probe.
     */
    private static boolean hasSpecialTagColumn() {
        if (specialTagColumnFlag == null) {
            detectSpecialTagColumn();
        }
        return specialTagColumnFlag == null ? false : specialTagColumnFlag.booleanValue();
    }

    private static boolean hasMineBarTabColumn() {
        if (mineBarTabColumnFlag == null) {
            detectMineBarTabColumn();
        }
        return mineBarTabColumnFlag == null ? false : mineBarTabColumnFlag.booleanValue();
    }

    // An empty query, made only to read the table's column names.
    public static void detectMineBarTabColumn() {
        // The flag stays null when the query throws or returns a null cursor, so
        // hasMineBarTabColumn reports false and tries again later. "limit 0" rides on the
        // sort-order argument.
        Cursor cursor = null;
        try {
            cursor = KGCommonApplication.getContext().getContentResolver().query(ProgramFollowTable.followListItemUri, null, null, null, "_id limit 0");
            if (cursor != null) {
                mineBarTabColumnFlag = Boolean.valueOf(cursor.getColumnIndex("is_mine_bar_tab_click") > 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Probes the table on first use and after any failed probe.
     */
    private static boolean hasMineSubscriberColumn() {
        if (mineSubscriberColumnFlag == null) {
            detectMineSubscriberColumn();
        }
        return mineSubscriberColumnFlag == null ? false : mineSubscriberColumnFlag.booleanValue();
    }

    /**
     * Same empty-query probe, for the subscriber-tab column; the flag stays null on a failed
     * probe.
     */
    public static void detectMineSubscriberColumn() {
        Cursor cursor = null;
        try {
            cursor = KGCommonApplication.getContext().getContentResolver().query(ProgramFollowTable.followListItemUri, null, null, null, "_id limit 0");
            if (cursor != null) {
                mineSubscriberColumnFlag = Boolean.valueOf(cursor.getColumnIndex("is_mine_subscriber_tab_click") > 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Probes the table on first use and after any failed probe.
     */
    private static boolean hasNewChapterColumn() {
        if (newChapterColumnFlag == null) {
            detectNewChapterColumn();
        }
        return newChapterColumnFlag == null ? false : newChapterColumnFlag.booleanValue();
    }

    /**
     * Same empty-query probe, for new_chapter_count; the flag stays null on a failed probe.
     */
    public static void detectNewChapterColumn() {
        Cursor cursor = null;
        try {
            cursor = KGCommonApplication.getContext().getContentResolver().query(ProgramFollowTable.followListItemUri, null, null, null, "_id limit 0");
            if (cursor != null) {
                newChapterColumnFlag = Boolean.valueOf(cursor.getColumnIndex("new_chapter_count") > 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Same empty-query probe, for special_tag; the flag stays null on a failed probe.
     */
    public static void detectSpecialTagColumn() {
        Cursor cursor = null;
        try {
            cursor = KGCommonApplication.getContext().getContentResolver().query(ProgramFollowTable.followListItemUri, null, null, null, "_id limit 0");
            if (cursor != null) {
                specialTagColumnFlag = Boolean.valueOf(cursor.getColumnIndex("special_tag") > 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Probes the table on first use and after any failed probe.
     */
    private static boolean hasPublishColumn() {
        if (publishColumnFlag == null) {
            detectPublishColumn();
        }
        return publishColumnFlag == null ? false : publishColumnFlag.booleanValue();
    }

    /**
     * Same empty-query probe, for is_publish; the flag stays null on a failed probe.
     */
    public static void detectPublishColumn() {
        Cursor cursor = null;
        try {
            cursor = KGCommonApplication.getContext().getContentResolver().query(ProgramFollowTable.followListItemUri, null, null, null, "_id limit 0");
            if (cursor != null) {
                publishColumnFlag = Boolean.valueOf(cursor.getColumnIndex("is_publish") > 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
