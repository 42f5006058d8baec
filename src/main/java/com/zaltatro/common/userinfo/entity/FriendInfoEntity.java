package com.zaltatro.common.userinfo.entity;

import java.util.List;

/** The friend-info answer: the asking user's id, nickname and picture, and the friends asked about. */
public class FriendInfoEntity {
    private long userId;
    private String nickname;
    private String pic;
    private List<FriendEntity> friendList;

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public List<FriendEntity> getFriendList() {
        return friendList;
    }

    public void setFriendList(List<FriendEntity> friendList) {
        this.friendList = friendList;
    }
}
