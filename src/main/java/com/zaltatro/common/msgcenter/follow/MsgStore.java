package com.zaltatro.common.msgcenter.follow;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.msgcenter.entity.MsgEntity;
import com.zaltatro.common.msgcenter.entity.MsgExtra;
import com.zaltatro.common.msgcenter.entity.MsgExtra.TimeRange;
import com.zaltatro.common.msgcenter.entity.MsgReadRecord;
import com.zaltatro.common.msgcenter.entity.MsgTagRange;
import com.zaltatro.common.msgcenter.entity.MsgTagHelper;
import com.zaltatro.common.userinfo.entity.FriendEntity;
import com.zaltatro.common.utils.DebugLog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The message center's local store, behind the app's provider: the messages (msg, one row per
 * msgid, myuid and tag; a deleted message keeps its row with isdelete 1), the ranges of ids known
 * to be continuous (msg_con, oldid to newid per myuid and tag) and the read state of each tag
 * (msg_extra: loc_rd_msgid read here, ser_rd_msgid / ser_max_msgid / ser_unread_count as the
 * server last told). Message lists come newest first. A failing query reads as "nothing stored".
 */
public class MsgStore {

    private static final String TAG = "MsgStore";
    private static final String BY_MSG = "tag = ? AND myuid = ? AND msgid = ?";
    private static final String BY_TAG = "tag = ? AND myuid = ?";
    private static final String BY_EXTRA = "myuid = ? AND tag = ?";

    private static ContentResolver resolver() {
        return KGCommonApplication.getContext().getContentResolver();
    }

    private static String[] args(Object... values) {
        String[] result = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = String.valueOf(values[i]);
        }
        return result;
    }

    private static Cursor query(Uri uri, String[] columns, String selection, String[] selectionArgs, String order) {
        try {
            return resolver().query(uri, columns, selection, selectionArgs, order);
        } catch (Exception e) {
            DebugLog.printStackTrace(e);
            return null;
        }
    }

    private static int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        try {
            return resolver().update(uri, values, selection, selectionArgs);
        } catch (Exception e) {
            DebugLog.printStackTrace(e);
            return 0;
        }
    }

    private static int delete(Uri uri, String selection, String[] selectionArgs) {
        try {
            return resolver().delete(uri, selection, selectionArgs);
        } catch (Exception e) {
            DebugLog.printStackTrace(e);
            return 0;
        }
    }

    private static long insert(Uri uri, ContentValues values) {
        try {
            Uri row = resolver().insert(uri, values);
            // the provider answers the new row's id, -1 when the row was refused
            return row == null ? -1 : ContentUris.parseId(row);
        } catch (Exception e) {
            DebugLog.printStackTrace(e);
            return -1;
        }
    }

    /** The first column of the first row as a long, or fallback when there is none. */
    private static long queryLong(Uri uri, String column, String selection, String[] selectionArgs, long fallback) {
        Cursor cursor = query(uri, new String[]{column}, selection, selectionArgs, null);
        if (cursor == null) {
            return fallback;
        }
        try {
            return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getLong(0) : fallback;
        } finally {
            cursor.close();
        }
    }

    private static int count(Uri uri, String selection, String[] selectionArgs) {
        return (int) queryLong(uri, "count(*)", selection, selectionArgs, 0);
    }

    private static List<MsgEntity> readMsgs(Cursor cursor) {
        List<MsgEntity> list = new ArrayList<MsgEntity>();
        if (cursor == null) {
            return list;
        }
        try {
            while (cursor.moveToNext()) {
                MsgEntity msg = new MsgEntity();
                msg.uid = cursor.getLong(cursor.getColumnIndexOrThrow("uid"));
                msg.tag = cursor.getString(cursor.getColumnIndexOrThrow("tag"));
                msg.msgid = cursor.getLong(cursor.getColumnIndexOrThrow("msgid"));
                msg.message = cursor.getString(cursor.getColumnIndexOrThrow("message"));
                msg.addtime = cursor.getLong(cursor.getColumnIndexOrThrow("addtime"));
                msg.myuid = cursor.getLong(cursor.getColumnIndexOrThrow("myuid"));
                msg.isLast = cursor.getInt(cursor.getColumnIndexOrThrow("islast")) == 1;
                msg.type = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
                msg.sendState = cursor.getInt(cursor.getColumnIndexOrThrow("sendstate"));
                msg.isDelete = cursor.getInt(cursor.getColumnIndexOrThrow("isdelete")) == 1;
                msg.isMsgDone = cursor.getInt(cursor.getColumnIndexOrThrow("isMsgDone")) == 1;
                msg.showType = cursor.getInt(cursor.getColumnIndexOrThrow("showType"));
                msg.msgtype = cursor.getInt(cursor.getColumnIndexOrThrow("msgtype"));
                list.add(msg);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    private static ContentValues toValues(MsgEntity msg) {
        ContentValues cv = new ContentValues();
        cv.put("uid", msg.uid);
        cv.put("tag", msg.tag);
        cv.put("msgid", msg.msgid);
        cv.put("message", msg.message == null ? "" : msg.message);
        cv.put("addtime", msg.addtime);
        cv.put("myuid", msg.myuid);
        cv.put("islast", msg.isLast ? 1 : 0);
        cv.put("type", msg.type);
        cv.put("sendstate", msg.sendState);
        cv.put("isdelete", msg.isDelete ? 1 : 0);
        cv.put("isMsgDone", msg.isMsgDone ? 1 : 0);
        cv.put("showType", msg.showType);
        cv.put("msgtype", msg.msgtype);
        return cv;
    }

    /**
     * The store's first start: messages left sending when the process ended are marked failed,
     * so that the user can send them again.
     */
    public static void init() {
        ContentValues cv = new ContentValues();
        cv.put("sendstate", MsgEntity.SEND_STATE_FAIL);
        update(MsgContract.remoteContentUri, cv, "sendstate = ?", args(MsgEntity.SEND_STATE_PRE));
    }

    // ---- messages ----

    /** Inserts msg; -1 when a message of that msgid, myuid and tag is stored already or the insert fails. */
    public static long insertMsg(MsgEntity msg) {
        if (msg == null || TextUtils.isEmpty(msg.tag)) {
            return -1;
        }
        if (count(MsgContract.remoteContentUri, BY_MSG, args(msg.tag, msg.myuid, msg.msgid)) > 0) {
            return -1;
        }
        return insert(MsgContract.remoteContentUri, toValues(msg));
    }

    /** Stores the messages of tag that are not stored yet; true when at least one was new. */
    public static boolean saveMsgList(String tag, long myuid, List<MsgEntity> msgs) {
        if (TextUtils.isEmpty(tag) || msgs == null) {
            return false;
        }
        boolean saved = false;
        for (MsgEntity msg : msgs) {
            if (msg == null) {
                continue;
            }
            if (TextUtils.isEmpty(msg.tag)) {
                msg.tag = tag;
            }
            msg.myuid = myuid;
            saved |= insertMsg(msg) > 0;
        }
        return saved;
    }

    public static boolean saveMessages(String tag, long myuid, List<MsgEntity> msgs) {
        return saveMsgList(tag, myuid, msgs);
    }

    /** A placeholder that keeps an emptied conversation in the list. */
    public static long saveEmptyMsg(MsgEntity msg) {
        return insertMsg(msg);
    }

    /**
     * Stores received messages; the ones that extend the tag's continuous ids (timeRange, which
     * isNewRange says was just opened) widen its stored range.
     */
    public static void saveContinuousMsgs(long myuid, List<MsgEntity> msgs, boolean isNewRange, TimeRange timeRange) {
        if (msgs == null || msgs.isEmpty()) {
            return;
        }
        String tag = null;
        for (MsgEntity msg : msgs) {
            if (msg == null) {
                continue;
            }
            msg.myuid = myuid;
            insertMsg(msg);
            tag = msg.tag;
        }
        // a widened range joins the stored one it overlaps; a new one is stored as it is
        if (tag != null && timeRange != null) {
            saveRange(tag, myuid, timeRange.start, timeRange.end);
        }
    }

    /** Stores the messages fetched for start..end and records that range as continuous. */
    public static void updateRange(String tag, long myuid, List<MsgEntity> msgs, long start, long end) {
        saveMsgList(tag, myuid, msgs);
        saveRange(tag, myuid, start, end);
    }

    /**
     * Up to limit messages of tag, newest first, older than beforeMsgId (all when it is 0 or
     * less). Unless ignoreRange, only the ones in the continuous range that reaches the newest
     * asked for, so a gap is fetched from the server rather than skipped. sentOnly leaves out
     * messages still sending or failed; withDeleted keeps the deleted ones.
     */
    public static List<MsgEntity> queryMsgs(String tag, long myuid, long beforeMsgId, int limit,
                                            boolean ignoreRange, boolean sentOnly, boolean withDeleted) {
        if (TextUtils.isEmpty(tag)) {
            return new ArrayList<MsgEntity>();
        }
        StringBuilder where = new StringBuilder(BY_TAG);
        List<String> whereArgs = new ArrayList<String>();
        whereArgs.add(tag);
        whereArgs.add(String.valueOf(myuid));
        if (beforeMsgId > 0) {
            where.append(" AND msgid < ?");
            whereArgs.add(String.valueOf(beforeMsgId));
        }
        if (!ignoreRange) {
            long newest = beforeMsgId > 0 ? beforeMsgId - 1 : getLastMsgId(tag, myuid);
            TimeRange range = queryTimeRange(tag, myuid, newest);
            if (range == null) {
                return new ArrayList<MsgEntity>();
            }
            where.append(" AND msgid >= ?");
            whereArgs.add(String.valueOf(range.start));
        }
        if (sentOnly) {
            where.append(" AND sendstate NOT IN (?, ?)");
            whereArgs.add(String.valueOf(MsgEntity.SEND_STATE_PRE));
            whereArgs.add(String.valueOf(MsgEntity.SEND_STATE_FAIL));
        }
        if (!withDeleted) {
            where.append(" AND isdelete = 0");
        }
        Cursor cursor = query(MsgContract.remoteContentUri, null, where.toString(),
                whereArgs.toArray(new String[0]), "msgid DESC LIMIT " + Math.max(limit, 0));
        return readMsgs(cursor);
    }

    /**
     * The messages of tag between afterMsgId and beforeMsgId (either bound left out when 0 or
     * less) that stand outside the continuous ranges: the ones sent or shown only here.
     */
    public static List<MsgEntity> queryNonConMsgs(String tag, long myuid, long beforeMsgId, long afterMsgId, int limit) {
        StringBuilder where = new StringBuilder(BY_TAG + " AND isdelete = 0 AND (type IN (?, ?, ?) OR sendstate IN (?, ?))");
        List<String> whereArgs = new ArrayList<String>();
        whereArgs.add(tag);
        whereArgs.add(String.valueOf(myuid));
        whereArgs.add(String.valueOf(MsgEntity.TYPE_YUNYIN));
        whereArgs.add(String.valueOf(MsgEntity.TYPE_YUNYIN_USR_SPEC));
        whereArgs.add(String.valueOf(MsgEntity.TYPE_SHOW_ONLY));
        whereArgs.add(String.valueOf(MsgEntity.SEND_STATE_PRE));
        whereArgs.add(String.valueOf(MsgEntity.SEND_STATE_FAIL));
        if (beforeMsgId > 0) {
            where.append(" AND msgid < ?");
            whereArgs.add(String.valueOf(beforeMsgId));
        }
        if (afterMsgId > 0) {
            where.append(" AND msgid > ?");
            whereArgs.add(String.valueOf(afterMsgId));
        }
        Cursor cursor = query(MsgContract.remoteContentUri, null, where.toString(),
                whereArgs.toArray(new String[0]), "msgid DESC LIMIT " + Math.max(limit, 0));
        return readMsgs(cursor);
    }

    /** The newest message of tag, or null. */
    public static MsgEntity queryMsg(long myuid, String tag) {
        List<MsgEntity> msgs = queryMsgs(tag, myuid, -1, 1, true, false, false);
        return msgs.isEmpty() ? null : msgs.get(0);
    }

    /** The signed-in user's messages of that id, whatever their tag. */
    public static List<MsgEntity> queryByMsgId(long msgId) {
        return readMsgs(query(MsgContract.remoteContentUri, null, "myuid = ? AND msgid = ? AND isdelete = 0",
                args(UserPrefs.getValidUserId(), msgId), null));
    }

    /**
     * The place of the message among the tag's messages, newest first; -1 when it is not stored
     * (a deleted one counts as stored).
     */
    public static int indexOfMsg(String tag, long myuid, long msgId) {
        if (TextUtils.isEmpty(tag) || count(MsgContract.remoteContentUri, BY_MSG, args(tag, myuid, msgId)) == 0) {
            return -1;
        }
        return count(MsgContract.remoteContentUri, BY_TAG + " AND msgid > ?", args(tag, myuid, msgId));
    }

    public static int findMessageIndex(String tag, long myuid, long msgId) {
        return indexOfMsg(tag, myuid, msgId);
    }

    /** Whether the signed-in user has a message of that id stored already, whatever its tag. */
    public static boolean isOldMsgId(long msgId) {
        return msgId > 0 && count(MsgContract.remoteContentUri, "myuid = ? AND msgid = ?",
                args(UserPrefs.getValidUserId(), msgId)) > 0;
    }

    /** The tag of the signed-in user's message of that id, or null. */
    public static String getTagByMsgId(long msgId) {
        Cursor cursor = query(MsgContract.remoteContentUri, new String[]{"tag"}, "myuid = ? AND msgid = ?",
                args(UserPrefs.getValidUserId(), msgId), null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /** The newest msgid stored for tag, -1 when there is none. */
    public static long getLastMsgId(String tag, long myuid) {
        return queryLong(MsgContract.remoteContentUri, "max(msgid)", BY_TAG, args(tag, myuid), -1);
    }

    /** Whether msgs are the first of tag that the user gets: none of tag is stored yet. */
    public static boolean isFirstLoad(String tag, long myuid, List<MsgEntity> msgs) {
        return msgs != null && !msgs.isEmpty() && getLastMsgId(tag, myuid) < 0;
    }

    /** The signed-in user's newest msgid of tag, 0 when there is none. */
    public static long getMaxMsgId(String tag) {
        return queryLong(MsgContract.remoteContentUri, "max(msgid)", BY_TAG, args(tag, UserPrefs.getValidUserId()), 0);
    }

    /** When the newest message of tag was added (seconds), 0 when there is none. */
    public static long getLastAddTime(String tag, long myuid) {
        Cursor cursor = query(MsgContract.remoteContentUri, new String[]{"addtime"}, BY_TAG, args(tag, myuid),
                "msgid DESC LIMIT 1");
        if (cursor == null) {
            return 0;
        }
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /** Of ids, the ones whose message the user deleted here. */
    public static Set<Long> getDeletedMsgIds(Set<Long> ids, long myuid) {
        Set<Long> deleted = new HashSet<Long>();
        if (ids == null || ids.isEmpty()) {
            return deleted;
        }
        Cursor cursor = query(MsgContract.remoteContentUri, new String[]{"msgid"}, "myuid = ? AND isdelete = 1",
                args(myuid), null);
        if (cursor == null) {
            return deleted;
        }
        try {
            while (cursor.moveToNext()) {
                long id = cursor.getLong(0);
                if (ids.contains(id)) {
                    deleted.add(id);
                }
            }
        } finally {
            cursor.close();
        }
        return deleted;
    }

    public static boolean hasLocalMsgs(long myuid) {
        return count(MsgContract.remoteContentUri, "myuid = ?", args(myuid)) > 0;
    }

    public static boolean hasLocalData() {
        return count(MsgContract.remoteContentUri, null, null) > 0;
    }

    /** Marks msgId the oldest message of tag's history: paging stops there. */
    public static void saveLatestMsgId(long myuid, String tag, long msgId) {
        ContentValues cv = new ContentValues();
        cv.put("islast", 1);
        update(MsgContract.remoteContentUri, cv, BY_MSG, args(tag, myuid, msgId));
    }

    public static boolean updateMsgContent(long myuid, String tag, long msgId, String message) {
        ContentValues cv = new ContentValues();
        cv.put("message", message == null ? "" : message);
        return update(MsgContract.remoteContentUri, cv, BY_MSG, args(tag, myuid, msgId)) > 0;
    }

    /** The message sent under msgId went through: it counts as sent. */
    public static boolean updateSendState(String tag, long myuid, long msgId) {
        ContentValues cv = new ContentValues();
        cv.put("sendstate", MsgEntity.SEND_STATE_DONE);
        return update(MsgContract.remoteContentUri, cv, BY_MSG, args(tag, myuid, msgId)) > 0;
    }

    /**
     * The row stored under msgId gives way to the copy the send answered with: the local stand-in
     * of a sent message, or the pushed copy that came in before the send's answer.
     */
    public static boolean updateSentMsgId(String tag, long myuid, long msgId) {
        return delete(MsgContract.remoteContentUri, BY_MSG, args(tag, myuid, msgId)) > 0;
    }

    /** Marks the message sent under msgId with sendState; message, when given, replaces its content. */
    public static boolean markSendFailed(long myuid, String tag, long msgId, String message, int sendState) {
        ContentValues cv = new ContentValues();
        cv.put("sendstate", sendState);
        if (message != null) {
            cv.put("message", message);
        }
        return update(MsgContract.remoteContentUri, cv, BY_MSG, args(tag, myuid, msgId)) > 0;
    }

    /** Deletes the signed-in user's message msgId of tag; the row stays, marked deleted. */
    public static boolean deleteMsgById(String tag, long msgId) {
        ContentValues cv = new ContentValues();
        cv.put("isdelete", 1);
        return update(MsgContract.remoteContentUri, cv, BY_MSG, args(tag, UserPrefs.getValidUserId(), msgId)) > 0;
    }

    /** Deletes all the signed-in user's messages of tag; the rows stay, marked deleted. */
    public static boolean deleteAllByTag(String tag) {
        ContentValues cv = new ContentValues();
        cv.put("isdelete", 1);
        return update(MsgContract.remoteContentUri, cv, BY_TAG, args(tag, UserPrefs.getValidUserId())) > 0;
    }

    /** Clears the conversation of tag: its messages and ranges go. */
    public static boolean deleteByTag(String tag, long myuid) {
        delete(MsgConContract.remoteContentUri, BY_TAG, args(tag, myuid));
        return delete(MsgContract.remoteContentUri, BY_TAG, args(tag, myuid)) > 0;
    }

    /**
     * Deletes the conversations of tags: cleared outright with isClearMsg, else marked deleted.
     * Telling the server (network) is the caller's part. Gives how many tags had messages.
     */
    public static int deleteMsgsByTags(long myuid, String[] tags, boolean isClearMsg, boolean network) {
        if (tags == null) {
            return 0;
        }
        int deleted = 0;
        for (String tag : tags) {
            if (TextUtils.isEmpty(tag)) {
                continue;
            }
            boolean done;
            if (isClearMsg) {
                done = deleteByTag(tag, myuid);
            } else {
                ContentValues cv = new ContentValues();
                cv.put("isdelete", 1);
                done = update(MsgContract.remoteContentUri, cv, BY_TAG, args(tag, myuid)) > 0;
            }
            if (done) {
                deleted++;
            }
        }
        return deleted;
    }

    /** The signed-in user's stored messages of tag in short: sender, id, time and type. */
    public static List<MsgExtra> queryMsgExtras(long myuid, String tag) {
        List<MsgExtra> extras = new ArrayList<MsgExtra>();
        for (MsgEntity msg : queryMsgs(tag, myuid, -1, Integer.MAX_VALUE, true, false, false)) {
            MsgExtra extra = new MsgExtra();
            extra.extraUid = msg.uid;
            extra.extraTag = msg.tag;
            extra.extraMsgid = msg.msgid;
            extra.extraAddtime = msg.addtime;
            extra.extraMyuid = msg.myuid;
            extra.extraMsgtype = msg.msgtype;
            extras.add(extra);
        }
        return extras;
    }

    /**
     * Per tag, the messages that arrived since limitTime (seconds): the lowest and highest id and
     * how many, for the server's check; at most maxTags tags, those with the newest messages first.
     */
    public static ArrayList<MsgTagRange> queryCheckInfos(long myuid, long limitTime, int maxTags) {
        Map<String, MsgTagRange> byTag = new LinkedHashMap<String, MsgTagRange>();
        Cursor cursor = query(MsgContract.remoteContentUri, new String[]{"tag", "msgid"}, "myuid = ? AND addtime >= ?",
                args(myuid, limitTime), "msgid DESC");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String tag = cursor.getString(0);
                    long msgId = cursor.getLong(1);
                    MsgTagRange range = byTag.get(tag);
                    if (range == null) {
                        if (byTag.size() >= maxTags) {
                            continue;
                        }
                        range = new MsgTagRange(tag, msgId, msgId, 0);
                        byTag.put(tag, range);
                    }
                    range.min = msgId;
                    range.total++;
                }
            } finally {
                cursor.close();
            }
        }
        return new ArrayList<MsgTagRange>(byTag.values());
    }

    // ---- continuous ranges ----

    /** The stored continuous range of tag that holds msgId, or null. */
    public static TimeRange queryTimeRange(String tag, long myuid, long msgId) {
        Cursor cursor = query(MsgConContract.remoteContentUri, new String[]{"oldid", "newid"},
                BY_TAG + " AND oldid <= ? AND newid >= ?", args(tag, myuid, msgId, msgId), "newid DESC");
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? new TimeRange(cursor.getLong(0), cursor.getLong(1)) : null;
        } finally {
            cursor.close();
        }
    }

    /** Records start..end as continuous for tag, joined with the stored ranges it touches. */
    public static void saveRange(String tag, long myuid, long start, long end) {
        if (TextUtils.isEmpty(tag)) {
            return;
        }
        TimeRange range = new TimeRange(Math.min(start, end), Math.max(start, end));
        Cursor cursor = query(MsgConContract.remoteContentUri, new String[]{"oldid", "newid"},
                BY_TAG + " AND oldid <= ? AND newid >= ?", args(tag, myuid, range.end, range.start), null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    range = new TimeRange(Math.min(range.start, cursor.getLong(0)), Math.max(range.end, cursor.getLong(1)));
                }
            } finally {
                cursor.close();
            }
        }
        delete(MsgConContract.remoteContentUri, BY_TAG + " AND oldid <= ? AND newid >= ?",
                args(tag, myuid, range.end, range.start));
        ContentValues cv = new ContentValues();
        cv.put("myuid", myuid);
        cv.put("tag", tag);
        cv.put("oldid", range.start);
        cv.put("newid", range.end);
        insert(MsgConContract.remoteContentUri, cv);
    }

    // ---- read state ----

    private static long readExtra(long myuid, String tag, String column, long fallback) {
        return queryLong(MsgExtraContract.remoteContentUri, column, BY_EXTRA, args(myuid, tag), fallback);
    }

    private static boolean writeExtra(long myuid, String tag, ContentValues cv) {
        if (TextUtils.isEmpty(tag)) {
            return false;
        }
        if (update(MsgExtraContract.remoteContentUri, cv, BY_EXTRA, args(myuid, tag)) > 0) {
            return true;
        }
        cv.put("myuid", myuid);
        cv.put("tag", tag);
        return insert(MsgExtraContract.remoteContentUri, cv) > 0;
    }

    public static boolean hasSyncRecord(long myuid, String tag) {
        return count(MsgExtraContract.remoteContentUri, BY_EXTRA, args(myuid, tag)) > 0;
    }

    /** Everything of tag up to msgId counts as read here. */
    public static boolean updateLastReadId(long myuid, String tag, long msgId) {
        ContentValues cv = new ContentValues();
        cv.put("loc_rd_msgid", msgId);
        return writeExtra(myuid, tag, cv);
    }

    /** All of tag's stored messages count as read. */
    public static boolean markTagRead(long myuid, String tag) {
        long last = getLastMsgId(tag, myuid);
        return last >= 0 && updateLastReadId(myuid, tag, Math.max(last, readExtra(myuid, tag, "loc_rd_msgid", 0)));
    }

    public static boolean clearTagUnread(String tag, long myuid) {
        return markTagRead(myuid, tag);
    }

    /** The messages of tag up to msgId count as read; a later read mark stays. */
    public static boolean clearTagUnreadBefore(String tag, long myuid, long msgId) {
        return updateLastReadId(myuid, tag, Math.max(msgId, readExtra(myuid, tag, "loc_rd_msgid", 0)));
    }

    /** Keeps what the server says of a tag's reading: its newest message, how far read, and the unread count. */
    public static boolean saveReadRecord(long myuid, MsgReadRecord record) {
        if (record == null || TextUtils.isEmpty(record.tag)) {
            return false;
        }
        ContentValues cv = new ContentValues();
        cv.put("ser_rd_msgid", record.readMsgId);
        cv.put("ser_max_msgid", Math.max(record.msgId, record.lastMsgId));
        cv.put("ser_unread_count", record.count);
        return writeExtra(myuid, record.tag, cv);
    }

    /**
     * The tags read further here than the server knows: extraMsgid is the server's read id,
     * extraAddtime the one read here, which the caller reports.
     */
    public static List<MsgExtra> queryUnsyncedRecords(long myuid) {
        List<MsgExtra> records = new ArrayList<MsgExtra>();
        Cursor cursor = query(MsgExtraContract.remoteContentUri, new String[]{"tag", "ser_rd_msgid", "loc_rd_msgid"},
                "myuid = ? AND loc_rd_msgid > ifnull(ser_rd_msgid, 0)", args(myuid), null);
        if (cursor == null) {
            return records;
        }
        try {
            while (cursor.moveToNext()) {
                MsgExtra record = new MsgExtra();
                record.extraUid = myuid;
                record.extraMyuid = myuid;
                record.extraTag = cursor.getString(0);
                record.extraMsgid = cursor.getLong(1);
                record.extraAddtime = cursor.getLong(2);
                records.add(record);
            }
        } finally {
            cursor.close();
        }
        return records;
    }

    /**
     * Per tag, its newest message and how many are unread: past both the read mark here and the
     * server's. needSys keeps the system tags; unreadOnly leaves out the tags read to the end.
     */
    public static List<Pair<MsgEntity, Integer>> getUnreadPairs(long myuid, boolean needSys, boolean unreadOnly) {
        return unreadPairs(myuid, null, needSys, unreadOnly);
    }

    public static List<Pair<MsgEntity, Integer>> getUnreadPairsNoTag(long myuid, boolean needSys) {
        return unreadPairs(myuid, null, needSys, true);
    }

    /** The unread pair of tag, or of each tag under it when tag ends with ':'. */
    public static List<Pair<MsgEntity, Integer>> queryContinuousPairs(long myuid, String tag) {
        return unreadPairs(myuid, tag, true, false);
    }

    private static List<Pair<MsgEntity, Integer>> unreadPairs(long myuid, String tagFilter, boolean needSys, boolean unreadOnly) {
        List<Pair<MsgEntity, Integer>> pairs = new ArrayList<Pair<MsgEntity, Integer>>();
        Set<String> tags = new HashSet<String>();
        Cursor cursor = query(MsgContract.remoteContentUri, new String[]{"tag"}, "myuid = ? AND isdelete = 0", args(myuid), null);
        if (cursor == null) {
            return pairs;
        }
        try {
            while (cursor.moveToNext()) {
                tags.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        for (String tag : tags) {
            if (tagFilter != null && !(tagFilter.endsWith(":") ? tag.startsWith(tagFilter) : tag.equals(tagFilter))) {
                continue;
            }
            if (!needSys && MsgTagHelper.isPrefixedSystemTag(tag)) {
                continue;
            }
            MsgEntity last = queryMsg(myuid, tag);
            if (last == null) {
                continue;
            }
            long readId = Math.max(readExtra(myuid, tag, "loc_rd_msgid", 0), readExtra(myuid, tag, "ser_rd_msgid", 0));
            int unread = count(MsgContract.remoteContentUri, BY_TAG + " AND isdelete = 0 AND msgid > ?", args(tag, myuid, readId));
            if (unreadOnly && unread == 0) {
                continue;
            }
            pairs.add(new Pair<MsgEntity, Integer>(last, unread));
        }
        return pairs;
    }

    // ---- the checks the message service answers ----

    /** The users whom uid follows. */
    public static List<FriendEntity> queryFriends(long uid) {
        List<FriendEntity> friends = new ArrayList<FriendEntity>();
        Cursor cursor = query(FollowUserTable.contentUri, new String[]{"uid"}, "myuid = ?", args(uid), null);
        if (cursor == null) {
            return friends;
        }
        try {
            while (cursor.moveToNext()) {
                FriendEntity friend = FriendEntity.create();
                friend.setUserId(String.valueOf(cursor.getLong(0)));
                friends.add(friend);
            }
        } finally {
            cursor.close();
        }
        return friends;
    }

    /** Whether myuid may chat with friendId: any channel but 0 (open to all) needs myuid to follow friendId. */
    public static boolean isMsgEnabled(long myuid, long friendId, int channelMode) {
        return channelMode == 0 || count(FollowUserTable.contentUri, "myuid = ? AND uid = ?", args(myuid, friendId)) > 0;
    }

    /**
     * The conversation tag of uid counts as read up to time (milliseconds): true when its read
     * mark moved.
     */
    public static boolean hasFollowFlag(long time, String tag, long uid) {
        long lastRead = queryLong(MsgContract.remoteContentUri, "max(msgid)", BY_TAG + " AND addtime <= ?",
                args(tag, uid, time / 1000L), -1);
        return lastRead >= 0 && clearTagUnreadBefore(tag, uid, lastRead);
    }

    /** Whether tag of uid holds messages added after time (milliseconds) that are not read yet. */
    public static boolean isBlockedMsg(long time, String tag, long uid) {
        long readId = Math.max(readExtra(uid, tag, "loc_rd_msgid", 0), readExtra(uid, tag, "ser_rd_msgid", 0));
        return count(MsgContract.remoteContentUri, BY_TAG + " AND isdelete = 0 AND addtime > ? AND msgid > ?",
                args(tag, uid, time / 1000L, readId)) > 0;
    }

    /** Whether uid keeps a conversation under tag. */
    public static boolean isFriendRecorded(long uid, String tag) {
        return count(MsgContract.remoteContentUri, BY_TAG + " AND isdelete = 0", args(tag, uid)) > 0;
    }
}
