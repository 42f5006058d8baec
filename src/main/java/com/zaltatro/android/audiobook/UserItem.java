package com.zaltatro.android.audiobook;

import com.zaltatro.android.audiobook.entity.AIUserData;

import java.util.List;

/**
 * A cell of a user's AI-read radio, with the list of radios it was shown among.
 */
public class UserItem extends SingleRowItem<AIUserData> {
    private final List<AIUserData> userList;
    private long ownerId;

    public UserItem(AIUserData userData, List<AIUserData> userList) {
        setData(userData);
        this.userList = userList;
    }

    public AIUserData getUserData() {
        return getData();
    }

    public List<AIUserData> getUserList() {
        return userList;
    }

    /** The user whose radio it is. */
    public long getUserId() {
        return ownerId;
    }

    public void setOwnerId(long ownerId) {
        this.ownerId = ownerId;
    }
}
