/*
 * Static helpers that read and write chat messages through the app's ContentResolver at
 * FxMsgColumns.CONTENT_URI. Entities are turned into ContentValues for writes, and cursor rows are
 * turned back into MsgEntity for reads. Most failures are logged and reported as -1 or null
 * instead of being thrown, so callers test the return values.
 */
package com.zaltatro.fanxing.msgcenter.provider;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.msgcenter.entity.MsgEntity;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.fanxing.msgcenter.entity.FxChatBaseMsgEntity;

import java.util.ArrayList;
import java.util.List;

public class FxMsgDao {
    /**
     * Returns the row id parsed from the Uri the provider returns, or -1 for null input, a null
     * Uri or an exception.
     */
    public static long insert2(FxChatBaseMsgEntity msg) {
        if (null == msg) {
            return -1;
        }
        ContentValues cv = toContentValues(msg);
        try {
            Uri resultUri = KGCommonApplication.getContext().getContentResolver().insert(FxMsgColumns.CONTENT_URI, cv);
            if (null != resultUri) {
                return ContentUris.parseId(resultUri);
            }
        } catch (Exception e) {
            DebugLog.e(e);
        }
        return -1;
    }

    /**
     * Returns the provider's inserted-row count, or -1 for null or empty input or on an exception.
     */
    public static int bulkInsert2(List<FxChatBaseMsgEntity> msgs) {
        if (null == msgs || msgs.size() == 0) {
            return -1;
        }
        int size = msgs.size();
        ContentValues[] cvArray = new ContentValues[size];
        int count = 0;
        for (int i = 0; i < size; i++) {
            FxChatBaseMsgEntity msg = msgs.get(i);
            ContentValues cv = toContentValues(msg);
            cvArray[i] = cv;
        }
        try {
            count = KGCommonApplication.getContext().getContentResolver().bulkInsert(FxMsgColumns.CONTENT_URI, cvArray);
        } catch (Exception e) {
            count = -1;
            DebugLog.e(e);
        }
        return count;
    }

    /**
     * When msgId is 0 or less the msgid clause is left out, so every row that matches the tag and
     * owner is removed. Returns the number of deleted rows, or -1 on an exception.
     */
    public static long deleteMsg(String tag, long myuid, long msgId) {
        Pair<String, String[]> kvPair = buildSelection(tag, myuid, msgId);
        String where = kvPair.first;
        String[] args = kvPair.second;
        int affectRows = -1;
        try {
            affectRows = KGCommonApplication.getContext().getContentResolver().
                    delete(FxMsgColumns.CONTENT_URI, where, args);
        } catch (Exception e) {
            DebugLog.e(e);
        }
        return affectRows;
    }

    /**
     * Returns the first row with this requestId for the owner, or null. The query call itself is
     * outside the try block, so an exception it throws reaches the caller.
     */
    public static MsgEntity queryByRequestId(String requestId, long myuid) {
        String where = "requestId = ? AND myuid = ?";
        String[] selectionArgs = new String[]{requestId, String.valueOf(myuid)};
        Cursor pCursor = KGCommonApplication.getContext().getContentResolver().query(FxMsgColumns.CONTENT_URI, null, where, selectionArgs, null);
        if (pCursor != null) {
            try {
                List<MsgEntity> msgList = cursorToMsgList(pCursor);
                if (null != msgList && !msgList.isEmpty()) {
                    return msgList.get(0);
                }
            } catch (Exception e) {
                DebugLog.e(e);
            } finally {
                pCursor.close();
            }
        }
        return null;
    }

    /**
     * Only the first row of the aggregate is read. The result is -1 when the cursor is null or
     * empty, or when the query throws.
     */
    public static long queryMaxMsgId(String tag, long myuid) {
        long maxid = -1;
        String where = "tag = ? AND myuid = ?";
        String[] selectionArgs = new String[]{tag, String.valueOf(myuid)};
        String[] resultColumns = new String[]{"Max(msgid) as maxid"};
        Cursor pCursor = null;
        try {
            pCursor = KGCommonApplication.getContext().
                    getContentResolver().query(FxMsgColumns.CONTENT_URI, resultColumns
                    , where, selectionArgs, null);
            if (pCursor != null) {
                pCursor.moveToFirst();
                while (!pCursor.isAfterLast()) {
                    maxid = pCursor.getLong(0);
                    break;
                }
            }
        } catch (Exception e) {
            DebugLog.e(e);
        } finally {
            if (pCursor != null) {
                pCursor.close();
            }
        }
        return maxid;
    }

    /**
     * The result is the stored sendstate of the first matching row, or -1 when msgid is 0, nothing
     * matches, or an error occurs; FxMsgSupport uses this as an existence test.
     */
    public static long querySendState(String tag, long myuid, long msgid) {
        if (msgid == 0) {
            return -1;
        }
        String where = "msgid = ? AND myuid = ? AND tag = ?";
        String[] selectionArgs = new String[]{String.valueOf(msgid), String.valueOf(myuid), String.valueOf(tag)};
        Cursor pCursor = null;
        try {
            pCursor = KGCommonApplication.getContext().
                    getContentResolver().query(FxMsgColumns.CONTENT_URI, null, where, selectionArgs, null);
            if (pCursor != null) {
                try {
                    if (pCursor.moveToFirst()) {
                        int sendState = pCursor.getInt(pCursor.getColumnIndex("sendstate"));
                        return sendState;
                    }
                } catch (Exception e) {
                    DebugLog.e(e);
                } finally {
                    pCursor.close();
                }
            }
        } catch (Exception e) {
            DebugLog.e(e);
        }
        return -1;
    }


    /**
     * Each clause appends one "?" and one argument, so placeholders and arguments stay in step.
     * Example: tag "fxchat:4_9", myuid 9, msgid 58 gives the tag clause, the owner clause that
     * also accepts null or non-positive owners, and "msgid = ?", with args
     * ["fxchat:4_9","9","58"]. A negative myuid drops the owner clause, and myuid 0 is matched
     * exactly.
     */
    private static Pair<String, String[]> buildSelection(String tag, long myuid, long msgid) {
        String where = "";
        List<String> whereArgs = new ArrayList();
        if (!TextUtils.isEmpty(tag)) {
            if (!TextUtils.isEmpty(where)) {
                where += " and ";
            }
            where += "tag = ? ";
            whereArgs.add(tag);
        }

        if (myuid >= 0) {
            if (!TextUtils.isEmpty(where)) {
                where += " and ";
            }
            if (myuid > 0) {
                where = where + "(myuid = ? OR myuid IS NULL OR myuid <= 0) ";
            } else {
                where += "myuid = ?";
            }
            whereArgs.add(String.valueOf(myuid));
        }

        if (msgid > 0) {
            if (!TextUtils.isEmpty(where)) {
                where += " and ";
            }
            where += "msgid = ? ";
            whereArgs.add(String.valueOf(msgid));
        }

        return new Pair(where, whereArgs.toArray(new String[whereArgs.size()]));
    }


    /**
     * Reads a fixed set of columns from each row and always closes the cursor. A missing column
     * makes getColumnIndexOrThrow throw, which is caught, and the rows read before it are
     * returned.
     */
    private static List<MsgEntity> cursorToMsgList(Cursor cursor) {
        List<MsgEntity> msgs = new ArrayList<MsgEntity>();
        try {
            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    MsgEntity msg = new MsgEntity();
                    msg.uid = cursor.getLong(
                            cursor.getColumnIndexOrThrow("uid"));
                    msg.tag = cursor.getString(
                            cursor.getColumnIndexOrThrow("tag"));
                    msg.msgid = cursor.getLong(
                            cursor.getColumnIndexOrThrow("msgid"));
                    msg.message = cursor.getString(
                            cursor.getColumnIndexOrThrow("message"));
                    msg.addtime = cursor.getLong(
                            cursor.getColumnIndexOrThrow("addtime"));
                    msg.myuid = cursor.getLong(
                            cursor.getColumnIndexOrThrow("myuid"));
                    msg.sendState = cursor.getInt(
                            cursor.getColumnIndexOrThrow("sendstate"));
                    msg.isDelete =
                            cursor.getInt(cursor.getColumnIndexOrThrow("isdelete")) != 0;
                    msg.msgtype = cursor.getInt(
                            cursor.getColumnIndexOrThrow("msgtype"));
                    msgs.add(msg);
                    cursor.moveToNext();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return msgs;
    }


    /**
     * These column names must match those used in the selections and in cursorToMsgList, such as
     * "sendstate", "msgid" and "requestId".
     */
    private static ContentValues toContentValues(FxChatBaseMsgEntity msg) {

        ContentValues cv = new ContentValues();
        cv.put("uid", msg.uid);
        cv.put("tag", msg.tag);
        cv.put("msgid", msg.msgid);
        cv.put("message", msg.message);
        cv.put("addtime", msg.addtime);
        cv.put("myuid", msg.myuid);
        cv.put("islast", msg.isLast);
        cv.put("type", msg.type);
        cv.put("sendstate", msg.sendState);
        cv.put("isdelete", msg.isDelete);
        cv.put("isMsgDone", msg.isMsgDone);
        cv.put("showType", msg.showType);
        cv.put("msgtype", msg.msgtype);
        cv.put("fxChatType", msg.fxChatType);
        cv.put("fxMsgType", msg.fxMsgType);
        cv.put("requestId", msg.requestId);

        return cv;
    }
}
