package com.zaltatro.common.msgcenter.helper;

import android.database.Cursor;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.msgcenter.entity.MsgEntity;
import com.zaltatro.common.msgcenter.follow.MsgContract;
import com.zaltatro.common.msgcenter.follow.MsgExtraContract;
import com.zaltatro.common.utils.DebugLog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What the message store still owes the server: how far each tag is read here, and the messages
 * deleted here (kept in msg marked isdelete until the server has deleted them too).
 */
public class MsgSyncStore {

    /** How far tag is read here (msg_extra's loc_rd_msgid), 0 when it is not. */
    public static long getReadMsgId(String tag, long myuid) {
        Cursor cursor = null;
        try {
            cursor = KGCommonApplication.getContext().getContentResolver().query(MsgExtraContract.remoteContentUri,
                    new String[]{"loc_rd_msgid"}, "myuid = ? AND tag = ?", new String[]{String.valueOf(myuid), tag}, null);
            return cursor != null && cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getLong(0) : 0;
        } catch (Exception e) {
            DebugLog.printStackTrace(e);
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * The messages deleted here that the server still holds, newest first; with newestPerTag only
     * the newest of each tag, which stands for the tag's deletion up to it.
     */
    public static ArrayList<MsgEntity> getPendingMsgs(long myuid, boolean newestPerTag) {
        Map<String, MsgEntity> byTag = new LinkedHashMap<String, MsgEntity>();
        ArrayList<MsgEntity> all = new ArrayList<MsgEntity>();
        Cursor cursor = null;
        try {
            cursor = KGCommonApplication.getContext().getContentResolver().query(MsgContract.remoteContentUri,
                    new String[]{"tag", "msgid", "uid", "addtime"}, "myuid = ? AND isdelete = 1",
                    new String[]{String.valueOf(myuid)}, "msgid DESC");
            while (cursor != null && cursor.moveToNext()) {
                MsgEntity msg = new MsgEntity();
                msg.tag = cursor.getString(0);
                msg.msgid = cursor.getLong(1);
                msg.uid = cursor.getLong(2);
                msg.addtime = cursor.getLong(3);
                msg.myuid = myuid;
                msg.isDelete = true;
                all.add(msg);
                if (!byTag.containsKey(msg.tag)) {
                    byTag.put(msg.tag, msg);
                }
            }
        } catch (Exception e) {
            DebugLog.printStackTrace(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return newestPerTag ? new ArrayList<MsgEntity>(byTag.values()) : all;
    }

    /** The server has deleted them too: the deleted messages' rows go. */
    public static int clearPendingMsgs(long myuid) {
        try {
            return KGCommonApplication.getContext().getContentResolver().delete(MsgContract.remoteContentUri,
                    "myuid = ? AND isdelete = 1", new String[]{String.valueOf(myuid)});
        } catch (Exception e) {
            DebugLog.printStackTrace(e);
            return 0;
        }
    }
}
