package com.zaltatro.android.app.msgchat.card;

import com.zaltatro.android.app.msgchat.adapter.BaseChatMsgAdapter;
import com.zaltatro.android.common.delegate.DelegateFragment;

/** The card of a transfer message (msgtype 272) in a private chat: the message's line in the bubble. */
public class ChatTransferDelegate extends ChatDefaultDelegate {

    public ChatTransferDelegate(DelegateFragment fragment, BaseChatMsgAdapter adapter) {
        super(fragment.getContext(), adapter);
    }
}
