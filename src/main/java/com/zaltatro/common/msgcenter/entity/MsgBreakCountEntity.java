package com.zaltatro.common.msgcenter.entity;

import com.zaltatro.common.utils.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A message of type -4: how many messages a conversation holds beyond what was sent ("count"),
 * with the last of them ("msg"). A message that can't be read gives an entity without a message.
 */
public class MsgBreakCountEntity {
    public int count;
    public MsgEntity msg;

    public static MsgBreakCountEntity parse(String message, long myuid) {
        MsgBreakCountEntity entity = new MsgBreakCountEntity();
        try {
            JSONObject json = new JSONObject(message);
            entity.count = json.optInt("count");
            JSONObject msgJson = json.optJSONObject("msg");
            if (msgJson != null) {
                entity.msg = MsgEntity.buildFromJson(msgJson, myuid, true);
            }
        } catch (JSONException | RuntimeException e) {
            DebugLog.logError(e);
        }
        return entity;
    }
}
