/*
 * A PK invite message that is only received: buildJson returns null. parseJson reads the base
 * fields and then maps flat top-level keys of the same object into a PkInviteEntity.
 */
package com.zaltatro.android.app.msgchat.content;

import com.zaltatro.common.msgcenter.entity.PkInviteEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class PkInviteMsg extends BaseContentMsg {
    /**
     * 直接解析的消息
     */
    public PkInviteMsg(String msg) {
        super(msg);
    }

    @Override
    public String buildJson() {
        return null;
    }

    @Override
    public void parseJson(String message) {
        try {
            JSONObject jb = new JSONObject(message);
            readBaseJson(jb);
            // Invite keys sit at the top level beside the base fields, so the same JSONObject
            // serves both reads.
            invite = parseInvite(jb);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Null until parseJson succeeds; a malformed message leaves it null.
     */
    private PkInviteEntity invite;

    /**
     * Returns null only for a null object; otherwise always an entity, with opt defaults of 0 or
     * an empty string for missing keys.
     */
    private PkInviteEntity parseInvite(JSONObject json) {
        if (json == null)
            return null;

        long invitePkId = json.optLong("invitePkId");
        int invitePlayerId = json.optInt("invitePlayerId");
        String nickname = json.optString("nickname");
        String alert = json.optString("alert");
        String shareDesc = json.optString("shareDesc");
        PkInviteEntity entity2 = new PkInviteEntity();
        entity2.alert = alert;
        entity2.invitePkId = invitePkId;
        entity2.invitePlayerId = invitePlayerId;
        entity2.shareDesc = shareDesc;
        entity2.nickname = nickname;
        entity2.headImg = json.optString("headImg");
        return entity2;
    }

    public PkInviteEntity getInvite() {
        return invite;
    }

}
