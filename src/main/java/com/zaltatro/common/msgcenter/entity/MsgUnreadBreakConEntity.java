package com.zaltatro.common.msgcenter.entity;

import com.zaltatro.common.utils.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A message of type -3: where a conversation's run of unread messages breaks off. Its "record"
 * object is the conversation's read record (as MsgReadRecordParser reads one) and its "msg" object
 * the last message before the break. It is valid with both.
 */
public class MsgUnreadBreakConEntity {
    public MsgReadRecord readRecord;
    public MsgEntity msg;

    public boolean isValid() {
        return readRecord != null && msg != null;
    }

    /** The entity of message; null when message is no JSON object. */
    public static MsgUnreadBreakConEntity parse(String message, long myuid) {
        try {
            JSONObject json = new JSONObject(message);
            MsgUnreadBreakConEntity entity = new MsgUnreadBreakConEntity();
            entity.readRecord = MsgReadRecordParser.parseRecord(json.optJSONObject("record"));
            JSONObject msgJson = json.optJSONObject("msg");
            if (msgJson != null) {
                entity.msg = MsgEntity.buildFromJson(msgJson, myuid, true);
            }
            return entity;
        } catch (JSONException | RuntimeException e) {
            DebugLog.logError(e);
            return null;
        }
    }
}
