package com.zaltatro.android.app.msgchat.adapter;

/** What a chat message's menu does with the message through the chat's list adapter. */
public interface ChatMsgListener<T> {

    /** Removes the message from the list and from storage; false when nothing was removed. */
    boolean deleteItem(T data);

    /** Sends the message again, as a failed message is resent. */
    void shareMessage(T msg);
}
