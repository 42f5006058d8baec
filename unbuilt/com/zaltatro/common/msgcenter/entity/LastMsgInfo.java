package com.zaltatro.common.msgcenter.entity;

import com.zaltatro.common.utils.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

public class LastMsgInfo {
    public MsgEntity lastMsg;
    public ExposureTracker relation;

    public LastMsgInfo() {
    }

    public boolean isValid() {
        return this.relation != null && this.lastMsg != null;
    }

    /**
     * Returns null when the input or its "lastmsg" object fails to parse. relation is parsed with
     * the last message's tag, or with null when no message was built, so callers check isValid.
     */
    public static LastMsgInfo fromJson(String json, long myUserId) {
        try {
            JSONObject object = new JSONObject(json);
            LastMsgInfo msgInfo = new LastMsgInfo();
            msgInfo.lastMsg = MsgEntity.buildFromJson(object.getJSONObject("lastmsg"), myUserId, false);
            msgInfo.relation = ExposureTracker.parse(object, msgInfo.lastMsg == null ? null : msgInfo.lastMsg.tag);
            return msgInfo;
        } catch (JSONException e) {
            DebugLog.e(e);
            return null;
        }
    }
}
