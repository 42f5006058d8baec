package com.zaltatro.android.app.msgchat.card;

import com.zaltatro.android.app.msgchat.adapter.BaseChatMsgAdapter;
import com.zaltatro.android.common.delegate.DelegateFragment;

/** The card of a song list message (msgtype 267) in a private chat: the message's line in the bubble. */
public class ChatSongListDelegate extends ChatDefaultDelegate {

    public ChatSongListDelegate(DelegateFragment fragment, BaseChatMsgAdapter adapter) {
        super(fragment.getContext(), adapter);
    }
}
