package com.zaltatro.android.app.msgchat.card;

import com.zaltatro.android.app.msgchat.adapter.BaseChatMsgAdapter;
import com.zaltatro.android.common.delegate.DelegateFragment;

/** The card of a comment message (msgtype 273) in a private chat: the message's line in the bubble. */
public class ChatCommentDelegate extends ChatDefaultDelegate {

    public ChatCommentDelegate(DelegateFragment fragment, BaseChatMsgAdapter adapter) {
        super(fragment.getContext(), adapter);
    }
}
