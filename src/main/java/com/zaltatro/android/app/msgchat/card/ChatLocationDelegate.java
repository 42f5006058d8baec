package com.zaltatro.android.app.msgchat.card;

import com.zaltatro.android.app.msgchat.adapter.BaseChatMsgAdapter;
import com.zaltatro.android.common.delegate.DelegateFragment;

/** The card of a location message (msgtype 251) in a private chat: the message's line in the bubble. */
public class ChatLocationDelegate extends ChatDefaultDelegate {

    public ChatLocationDelegate(DelegateFragment fragment, BaseChatMsgAdapter adapter) {
        super(fragment.getContext(), adapter);
    }
}
