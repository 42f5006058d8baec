package com.zaltatro.android.app.msgchat.card;

import com.zaltatro.android.app.msgchat.adapter.BaseChatMsgAdapter;
import com.zaltatro.android.common.delegate.DelegateFragment;

/** The card of a game invitation message (msgtype 274) in a private chat: the message's line in the bubble. */
public class ChatEventDelegate extends ChatDefaultDelegate {

    public ChatEventDelegate(DelegateFragment fragment, BaseChatMsgAdapter adapter) {
        super(fragment.getContext(), adapter);
    }
}
