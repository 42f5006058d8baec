package com.zaltatro.common.msgcenter.entity;

/**
 * A sing-battle invitation received in chat: the battle and the player that invites, with the
 * inviter's name and picture, the alert text and the share description.
 */
public class PkInviteEntity {

    public long invitePkId;
    public int invitePlayerId;
    public String nickname;
    public String headImg;
    public String alert;
    public String shareDesc;
}
