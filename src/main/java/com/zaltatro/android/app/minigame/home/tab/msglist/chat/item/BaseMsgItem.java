/*
 * Wraps one chat list entry's payload with a timestamp and an id; each instance gets a random UUID
 * string when constructed, which setUuid can overwrite, and subclasses report their view type
 * through getItemType.
 */
package com.zaltatro.android.app.minigame.home.tab.msglist.chat.item;

import java.util.UUID;

/**
 * 消息Item封装
 */
public abstract class BaseMsgItem<T> {

    protected T data;
    private long timestamp;
    private String uuid;

    public BaseMsgItem(T data) {
        this.data = data;
        uuid = UUID.randomUUID().toString();
    }

    public T getData() {
        return data;
    }

    public abstract int getItemType();

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getUuid() {
        return uuid;
    }

}
