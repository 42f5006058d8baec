package com.zaltatro.android.app.msgchat.card;

import com.zaltatro.android.app.msgchat.adapter.BaseChatMsgAdapter;
import com.zaltatro.android.common.delegate.DelegateFragment;

/** The card of a music message (msgtype 223) in a private chat: the message's line in the bubble. */
public class ChatMusicDelegate extends ChatDefaultDelegate {

    public ChatMusicDelegate(DelegateFragment fragment, BaseChatMsgAdapter adapter) {
        super(fragment.getContext(), adapter);
    }
}
