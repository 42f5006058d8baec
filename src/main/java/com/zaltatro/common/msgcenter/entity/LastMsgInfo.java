package com.zaltatro.common.msgcenter.entity;

import com.zaltatro.common.utils.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

public class LastMsgInfo {
    public MsgEntity lastMsg;
    public RelationshipEntity relation;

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
            msgInfo.relation = parseRelation(object, msgInfo.lastMsg == null ? null : msgInfo.lastMsg.tag);
            return msgInfo;
        } catch (JSONException e) {
            DebugLog.e(e);
            return null;
        }
    }

    /**
     * The relation with the other side of the conversation, read from the same object as
     * "lastmsg" with the field names of the relationship request (relation, userid, nickname,
     * headUrl, is_star, m_nickname, m_headUrl, groupName). Without a message tag there is no
     * conversation to relate to, so the result is null.
     */
    static RelationshipEntity parseRelation(JSONObject object, String tag) {
        if (object == null || tag == null) {
            return null;
        }
        RelationshipEntity entity = new RelationshipEntity();
        entity.status = 1;
        entity.relation = object.optInt("relation");
        entity.userId = object.optLong("userid");
        entity.nickname = object.optString("nickname");
        entity.headUrl = object.optString("headUrl");
        entity.isStar = object.optInt("is_star");
        entity.mNickname = object.optString("m_nickname");
        entity.mHeadUrl = object.optString("m_headUrl");
        entity.groupName = object.optString("groupName");
        return entity;
    }
}
