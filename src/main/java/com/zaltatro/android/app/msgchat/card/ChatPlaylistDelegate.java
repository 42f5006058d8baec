package com.zaltatro.android.app.msgchat.card;

import com.zaltatro.android.app.msgchat.adapter.BaseChatMsgAdapter;
import com.zaltatro.android.common.delegate.DelegateFragment;

/** The card of a shared playlist (msgtype 252) in a private chat: the list's line in the bubble. */
public class ChatPlaylistDelegate extends ChatDefaultDelegate {

    /** The kind of playlist the chat's shared lists open as. */
    private final int playlistType;

    public ChatPlaylistDelegate(DelegateFragment fragment, BaseChatMsgAdapter adapter, int playlistType) {
        super(fragment.getContext(), adapter);
        this.playlistType = playlistType;
    }

    public int getPlaylistType() {
        return playlistType;
    }
}
