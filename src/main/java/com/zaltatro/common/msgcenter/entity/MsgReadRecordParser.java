package com.zaltatro.common.msgcenter.entity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the read records that an offline message carries: its "records" array, one object a tag
 * ("tag", "msgid", "readmsgid", "lastmsgid", "addtime", "count", "msgtype", "status", and
 * "needsplit" 1 for a tag "a:b" that stands for two). An object without a tag is skipped; a message
 * without records gives an empty list.
 */
public class MsgReadRecordParser {

    public final List<MsgReadRecord> records = new ArrayList<MsgReadRecord>();

    public static MsgReadRecordParser parse(JSONObject json) {
        MsgReadRecordParser parser = new MsgReadRecordParser();
        JSONArray array = json == null ? null : json.optJSONArray("records");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                MsgReadRecord record = parseRecord(array.optJSONObject(i));
                if (record != null) {
                    parser.records.add(record);
                }
            }
        }
        return parser;
    }

    /** One record, or null for a missing object or one without a tag. */
    public static MsgReadRecord parseRecord(JSONObject item) {
        if (item == null || item.optString("tag", "").length() == 0) {
            return null;
        }
        MsgReadRecord record = new MsgReadRecord();
        record.tag = item.optString("tag");
        record.msgId = item.optLong("msgid");
        record.readMsgId = item.optLong("readmsgid");
        record.lastMsgId = item.optLong("lastmsgid");
        record.addTime = item.optLong("addtime");
        record.count = item.optInt("count");
        record.msgType = item.optInt("msgtype");
        record.status = item.optInt("status");
        record.needSplit = item.optInt("needsplit") == 1;
        return record;
    }
}
