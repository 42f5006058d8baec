package com.zaltatro.android.app.msgchat.card;

import com.zaltatro.android.app.msgchat.adapter.BaseChatMsgAdapter;
import com.zaltatro.android.common.delegate.DelegateFragment;

/** The card of a shared opus message (msgtype 253) in a private chat: the message's line in the bubble. */
public class ChatSingerDelegate extends ChatDefaultDelegate {

    public ChatSingerDelegate(DelegateFragment fragment, BaseChatMsgAdapter adapter) {
        super(fragment.getContext(), adapter);
    }
}
