package com.zaltatro.android.app.msgchat.card;

import com.zaltatro.android.app.msgchat.adapter.BaseChatMsgAdapter;
import com.zaltatro.android.common.delegate.DelegateFragment;

/** The card of a notice (msgtype 260) in a private chat: the message's line in the bubble. */
public class ChatNoticeDelegate extends ChatDefaultDelegate {

    public ChatNoticeDelegate(DelegateFragment fragment, BaseChatMsgAdapter adapter) {
        super(fragment.getContext(), adapter);
    }
}
