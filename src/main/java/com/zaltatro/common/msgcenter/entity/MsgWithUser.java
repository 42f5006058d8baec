package com.zaltatro.common.msgcenter.entity;

import com.zaltatro.common.userinfo.entity.FriendEntity;

/**
 * A message that shows the user it came from: whether it names one, the user's id, and the
 * friend data that the list fills in for it.
 */
public interface MsgWithUser {

    boolean hasUser();

    long getUserId();

    void setFriendEntity(FriendEntity friendEntity);
}
