package com.zaltatro.android.app.msgchat.card;

import com.zaltatro.android.app.msgchat.adapter.BaseChatMsgAdapter;
import com.zaltatro.android.common.delegate.DelegateFragment;

/** The card of a red packet message (msgtype 271) in a private chat: the message's line in the bubble. */
public class ChatRedPacketDelegate extends ChatDefaultDelegate {

    public ChatRedPacketDelegate(DelegateFragment fragment, BaseChatMsgAdapter adapter) {
        super(fragment.getContext(), adapter);
    }
}
