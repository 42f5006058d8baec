/*
 * Public, mutable holder for a message entity with an int type, a count and a read flag, all set
 * by the constructor.
 */
package com.zaltatro.android.msgcenter.model;

import com.zaltatro.common.msgcenter.entity.MessageEntity;

public class FriendApplyInfo {
    public int type;
    public MessageEntity entity;
    public int count;
    public boolean isRead;

    public FriendApplyInfo(int type, MessageEntity entity, int count, boolean isRead) {
        this.type = type;
        this.entity = entity;
        this.count = count;
        this.isRead = isRead;
    }
}
