package com.zaltatro.android.app.msgchat.card;

import android.content.Context;

import com.zaltatro.android.app.msgchat.adapter.BaseChatMsgAdapter;

/** The card of a shared contact (msgtype 210) in a private chat: the message's line in the bubble. */
public class ChatContactDelegate extends ChatDefaultDelegate {

    public ChatContactDelegate(Context context, BaseChatMsgAdapter adapter) {
        super(context, adapter);
    }
}
