package com.zaltatro.dto.sing.scommon;

/**
 * A user as the sing module's rows show them (room members, feed authors): id, name, avatar, and
 * the id of the original user when the row stands for someone else's content.
 */
public interface IKRoomUsers {

    long getUserId();

    String getUserName();

    String getUserAvatar();

    long getOriUserId();
}
