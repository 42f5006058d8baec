package com.zaltatro.android.app.msgchat.card;

import com.zaltatro.android.app.msgchat.adapter.BaseChatMsgAdapter;
import com.zaltatro.android.common.delegate.DelegateFragment;

/** The card of a picture message (msgtype 250) in a private chat: the message's line in the bubble. */
public class ChatAlbumDelegate extends ChatDefaultDelegate {

    public ChatAlbumDelegate(DelegateFragment fragment, BaseChatMsgAdapter adapter) {
        super(fragment.getContext(), adapter);
    }
}
