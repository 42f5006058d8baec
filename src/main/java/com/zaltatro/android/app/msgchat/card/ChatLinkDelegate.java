package com.zaltatro.android.app.msgchat.card;

import com.zaltatro.android.app.msgchat.adapter.BaseChatMsgAdapter;
import com.zaltatro.android.common.delegate.DelegateFragment;

/** The card of a link message (msgtype 262) in a private chat: the message's line in the bubble. */
public class ChatLinkDelegate extends ChatDefaultDelegate {

    public ChatLinkDelegate(DelegateFragment fragment, BaseChatMsgAdapter adapter) {
        super(fragment.getContext(), adapter);
    }
}
