/*
 * A game invitation as a chat message. Outgoing messages are built from a GameInviteInfo with type
 * 274 and a fixed alert text. buildJson writes the base fields and then every invite field into
 * one flat JSON object. Incoming messages come in through the string constructor, and parseJson
 * reads the same keys back. The keys in buildJson and parseJson must stay identical or invites
 * will not round-trip.
 */
package com.zaltatro.android.app.msgchat.content;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏邀请消息
 */

public class GameInviteMsg extends BaseContentMsg {
    /**
     * Immutable: every field is final and set only by the constructor, so changing a value means
     * building a new instance.
     */
    public static class GameInviteInfo {
        public final int appClassify;
        public final int gameId;
        public final int players;
        public final long inviteUid;
        public final String inviteName;
        public final String inviteAvatar;
        public final int inviteMode;
        public final long acceptUid;
        public final String route;
        public final String iconUrl;
        public final String label;
        public final String desc;
        public final String company;
        public final int appVersion;
        public final String randomString;

        public GameInviteInfo(int appClassify, int gameId, int players, long inviteUid,
                              String inviteName, String inviteAvatar, int inviteMode, long acceptUid,
                              String route, String iconUrl, String label, String desc, String company,
                              int appVersion, String randomString) {
            this.appClassify = appClassify;
            this.gameId = gameId;
            this.players = players;
            this.inviteUid = inviteUid;
            this.inviteName = inviteName;
            this.inviteAvatar = inviteAvatar;
            this.inviteMode = inviteMode;
            this.acceptUid = acceptUid;
            this.route = route;
            this.iconUrl = iconUrl;
            this.label = label;
            this.desc = desc;
            this.company = company;
            this.appVersion = appVersion;
            this.randomString = randomString;
        }
    }

    /**
     * Set by the invite constructor or by a successful parseJson; a JSONException during parsing
     * leaves it unchanged.
     */
    private GameInviteInfo invite;

    /**
     * 直接解析的消息
     */
    public GameInviteMsg(String msg) {
        super(msg);
    }

    /**
     * The room-related arguments go to the base fields: rcId to label, rcSource to source, rcHash
     * to hash.
     */
    public GameInviteMsg(GameInviteInfo invite, int entrance, String rcId, int rcSource, String rcHash) {
        msgType = 274;
        label = rcId;
        alert = "邀请你一起玩游戏，马上加入吧！";
        this.entrance = entrance;
        source = rcSource;
        this.invite = invite;
        hash = rcHash;
    }

    @Override
    public String buildJson() {
        JSONObject jb = new JSONObject();
        try {
            // Base fields go in first; because put replaces existing keys, any invite key with the
            // same name as a base key ends up holding the invite's value.
            writeBaseJson(jb);

            // Needs invite to be non-null; a null invite throws NullPointerException here, which
            // the JSONException handler does not catch.
            jb.put("appClassify", invite.appClassify);
            jb.put("appVersion", invite.appVersion);
            jb.put("gameId", invite.gameId);
            jb.put("players", invite.players);
            jb.put("inviteUid", invite.inviteUid);
            jb.put("inviteName", invite.inviteName);
            jb.put("inviteAvatar", invite.inviteAvatar);
            jb.put("inviteMode", invite.inviteMode);
            jb.put("acceptUid", invite.acceptUid);
            jb.put("route", invite.route);
            jb.put("iconUrl", invite.iconUrl);
            jb.put("label", invite.label);
            jb.put("desc", invite.desc);
            jb.put("company", invite.company);
            jb.put("randomString", invite.randomString);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jb.toString();
    }

    public GameInviteInfo getInvite() {
        return invite;
    }

    @Override
    public void parseJson(String message) {
        try {
            JSONObject jb = new JSONObject(message);
            readBaseJson(jb);
            // Missing keys take the opt defaults: for {"gameId":7} the result has gameId 7,
            // players 0, inviteUid 0 and an empty inviteName.
            invite = new GameInviteInfo(
                    jb.optInt("appClassify"),
                    jb.optInt("gameId"),
                    jb.optInt("players"),
                    jb.optLong("inviteUid"),
                    jb.optString("inviteName"),
                    jb.optString("inviteAvatar"),
                    jb.optInt("inviteMode"),
                    jb.optLong("acceptUid"),
                    jb.optString("route"),
                    jb.optString("iconUrl"),
                    jb.optString("label"),
                    jb.optString("desc"),
                    jb.optString("company"),
                    jb.optInt("appVersion"),
                    jb.optString("randomString")
            );
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
