package com.zaltatro.android.app.msgchat.card;

import com.zaltatro.android.app.msgchat.adapter.BaseChatMsgAdapter;
import com.zaltatro.android.common.delegate.DelegateFragment;

/** The card of a shared card message (msgtype 213) in a private chat: the message's line in the bubble. */
public class ChatCardDelegate extends ChatDefaultDelegate {

    public ChatCardDelegate(DelegateFragment fragment, BaseChatMsgAdapter adapter) {
        super(fragment.getContext(), adapter);
    }
}
